/*
 * Stand-in for Aviary's native library libaviary_moa.so, written from its caller: the native
 * methods of com.aviary.android.feather.library.moa.EffectsPluginUtils (the library is loaded by
 * the Moa stand-in's static initializer). It runs no effects and loads no code: it keeps a registry
 * of the effects plug-in packages it was asked to load and the file each came from, so that
 * addSharedLibrary, installed, fileIsLoaded, removeSharedLibrary and getRegistry work.
 *
 *   n_load(package, file, outResult)  registers the package if the file can be opened for reading:
 *                                     returns its slot number (1..MAX_PLUGINS) and outResult[0] = 0
 *                                     (PluginError.NoError); otherwise returns 0 and outResult[0] =
 *                                     5 (PluginError.PluginLoadError).
 *   n_installed(package)              whether the package is registered.
 *   n_fileIsLoaded(file)              whether a registered package came from that file.
 *   n_unload(package)                 removes the package; false if it was not registered.
 *   n_getRegistry()                   the number of registered packages.
 *
 * Callers hold Moa.mLock around every call but n_getRegistry (EffectsPluginUtils' own lock), so
 * the registry needs no lock of its own. Plain C, for any machine gcc builds for.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_PLUGINS 32
#define MAX_NAME 512
#define PLUGIN_LOAD_ERROR 5

static char packages[MAX_PLUGINS][MAX_NAME];
static char files[MAX_PLUGINS][MAX_NAME];
static int used[MAX_PLUGINS];

/* The slot holding name in table, or -1. */
static int find(char table[][MAX_NAME], const char *name) {
	int i;
	for (i = 0; i < MAX_PLUGINS; i++) {
		if (used[i] && strcmp(table[i], name) == 0) {
			return i;
		}
	}
	return -1;
}

static int findString(JNIEnv *env, char table[][MAX_NAME], jstring name) {
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	int slot = find(table, s);
	(*env)->ReleaseStringUTFChars(env, name, s);
	return slot;
}

JNIEXPORT jboolean JNICALL
Java_com_aviary_android_feather_library_moa_EffectsPluginUtils_n_1installed(JNIEnv *env, jclass cls,
		jstring packagename) {
	return findString(env, packages, packagename) >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_aviary_android_feather_library_moa_EffectsPluginUtils_n_1fileIsLoaded(JNIEnv *env, jclass cls,
		jstring filename) {
	return findString(env, files, filename) >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL
Java_com_aviary_android_feather_library_moa_EffectsPluginUtils_n_1load(JNIEnv *env, jclass cls,
		jstring packagename, jstring filename, jintArray outResult) {
	const char *pkg = (*env)->GetStringUTFChars(env, packagename, NULL);
	const char *file = (*env)->GetStringUTFChars(env, filename, NULL);
	jint error = PLUGIN_LOAD_ERROR;
	jlong slot = 0;
	int i;

	if (strlen(pkg) < MAX_NAME && strlen(file) < MAX_NAME) {
		FILE *f = fopen(file, "rb");
		if (f != NULL) {
			fclose(f);
			i = find(packages, pkg);
			if (i < 0) {
				for (i = 0; i < MAX_PLUGINS && used[i]; i++) {
				}
			}
			if (i < MAX_PLUGINS) {
				strcpy(packages[i], pkg);
				strcpy(files[i], file);
				used[i] = 1;
				slot = i + 1;
				error = 0;
			}
		}
	}

	(*env)->ReleaseStringUTFChars(env, packagename, pkg);
	(*env)->ReleaseStringUTFChars(env, filename, file);
	(*env)->SetIntArrayRegion(env, outResult, 0, 1, &error);
	return slot;
}

JNIEXPORT jboolean JNICALL
Java_com_aviary_android_feather_library_moa_EffectsPluginUtils_n_1unload(JNIEnv *env, jclass cls,
		jstring packagename) {
	int slot = findString(env, packages, packagename);
	if (slot < 0) {
		return JNI_FALSE;
	}
	used[slot] = 0;
	packages[slot][0] = '\0';
	files[slot][0] = '\0';
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL
Java_com_aviary_android_feather_library_moa_EffectsPluginUtils_n_1getRegistry(JNIEnv *env, jclass cls) {
	jlong count = 0;
	int i;
	for (i = 0; i < MAX_PLUGINS; i++) {
		count += used[i];
	}
	return count;
}
