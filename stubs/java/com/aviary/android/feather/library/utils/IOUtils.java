// Stand-in for the Aviary SDK class com.aviary.android.feather.library.utils.IOUtils, written from
// its callers (EffectsPluginUtils).
package com.aviary.android.feather.library.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/** Closes c, ignoring null and any IOException. */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** Copies everything from in to out; neither stream is closed. */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
