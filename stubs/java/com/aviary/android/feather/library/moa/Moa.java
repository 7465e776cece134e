// Stand-in for the Aviary SDK class com.aviary.android.feather.library.moa.Moa, written from its
// callers: EffectsPluginUtils synchronizes its native calls on mLock. Loading this class loads the
// native library (the stand-in built from stubs/native/moa.c) that EffectsPluginUtils' native
// methods live in.
package com.aviary.android.feather.library.moa;

public class Moa {

	static final Object mLock = new Object();

	static {
		System.loadLibrary("aviary_moa");
	}
}
