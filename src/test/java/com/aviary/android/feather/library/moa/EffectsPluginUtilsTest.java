/*
 * Checks that EffectsPluginUtils installs a shared-library pack offered by another app's content
 * provider, registers it, reports it as installed and loaded, and removes it again. It also checks
 * that packs which cannot be installed are refused with a specific PluginError. PackProvider plays
 * the other app: offer sets the file name it reports and registers it under the package's
 * authority, and the tests then call EffectsPluginUtils with that package name.
 */
package com.aviary.android.feather.library.moa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.aviary.android.feather.library.moa.EffectsPluginUtils.PluginError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An effects plug-in pack offered by another app's content provider, over the native registry. */
@RunWith(RobolectricTestRunner.class)
public class EffectsPluginUtilsTest {

	/** The plug-in app's provider, as Aviary's packs offer it: a type, filename/new and filepath/new. */
	public static class PackProvider extends ContentProvider {
		/**
		 * Static, so each offer call changes what every registered PackProvider reports; null
		 * makes it report no file.
		 */
		static String filename;

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "vnd.android.cursor.item/vnd.aviary.effects";
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "filename" });
			// Only the path filename/new yields a row; any other path, or a null filename, gives
			// an empty cursor.
			if (filename != null && uri.getPath().equals("/filename/new"))
				cursor.addRow(new Object[] { filename });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				// Each open writes a fresh four-byte temp file, which the copy in the files
				// directory must match in length.
				File pack = File.createTempFile("pack", ".so");
				pack.deleteOnExit();
				FileOutputStream out = new FileOutputStream(pack);
				out.write(new byte[] { 0x7f, 'E', 'L', 'F' });
				out.close();
				return ParcelFileDescriptor.open(pack, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				// FileNotFoundException is the only checked exception openFile may throw, so the
				// I/O failure is rewrapped as one.
				throw new FileNotFoundException(e.getMessage());
			}
		}

		/**
		 * Writes play no part in the exchange, so insert, delete and update do nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static Context offer(String packagename, String filename) {
		PackProvider.filename = filename;
		// Registers the provider under the package name plus ".EffectsProvider" and returns the
		// application context that the tests pass on.
		Robolectric.setupContentProvider(PackProvider.class, packagename + ".EffectsProvider");
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void installsOfferedPackReportsItAndRemovesIt() {
		Context context = offer("com.example.effects", "libeffects.so");
		assertFalse(EffectsPluginUtils.installed("com.example.effects"));
		// The registry count before the install, since other packs may already be registered; the
		// checks below compare against it.
		long registered = EffectsPluginUtils.getRegistry();

		assertEquals(PluginError.NoError, EffectsPluginUtils.addSharedLibrary(context, "com.example.effects"));
		// The copy keeps the offered file name and lands in the app's files directory; 4 bytes is
		// the length openFile wrote.
		File copy = new File(context.getFilesDir(), "libeffects.so");
		assertEquals(4, copy.length());
		assertTrue(EffectsPluginUtils.installed("com.example.effects"));
		assertTrue(EffectsPluginUtils.fileIsLoaded(copy.getAbsolutePath()));
		assertEquals(registered + 1, EffectsPluginUtils.getRegistry());

		// Removing gives true the first time; a second remove of the same package finds nothing
		// and gives false.
		assertTrue(EffectsPluginUtils.removeSharedLibrary(context, "com.example.effects"));
		assertFalse(EffectsPluginUtils.installed("com.example.effects"));
		assertEquals(registered, EffectsPluginUtils.getRegistry());
		assertFalse(EffectsPluginUtils.removeSharedLibrary(context, "com.example.effects"));
	}

	@Test
	public void packsThatCannotBeInstalledReportWhy() {
		Context context = RuntimeEnvironment.getApplication();
		// No provider answers for this package, which gives UnknownError.
		assertEquals(PluginError.UnknownError, EffectsPluginUtils.addSharedLibrary(context, "com.example.absent"));
		offer("com.example.old", null);
		// A provider that reports no file name gives PluginTooOldError.
		assertEquals(PluginError.PluginTooOldError, EffectsPluginUtils.addSharedLibrary(context, "com.example.old"));
		offer("com.example.escaping", "../escaping.so");
		// A name with ".." would land outside the files directory; the install fails with
		// PluginLoadError, and no file appears in the parent directory.
		assertEquals(PluginError.PluginLoadError, EffectsPluginUtils.addSharedLibrary(context, "com.example.escaping"));
		assertFalse(new File(context.getFilesDir().getParentFile(), "escaping.so").exists());
		// Failed installs leave nothing marked installed.
		assertFalse(EffectsPluginUtils.installed("com.example.old"));
		assertFalse(EffectsPluginUtils.installed("com.example.escaping"));
	}
}
