// Stand-in for the Aviary SDK class com.aviary.android.feather.library.utils.ImageLoader, written
// from its caller: PhotoGalleryActivity loads the editor's output with it.
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

	/**
	 * Decodes the image at uri within maxWidth x maxHeight, halving it (BitmapFactory's sample
	 * size) until it fits. outSize, if given, receives the image's full width and height.
	 */
	public static Bitmap loadFromUri(Context context, Uri uri, int maxWidth, int maxHeight,
			int[] outSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			IOUtils.closeSilently(in);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Cannot decode " + uri);
		}
		if (outSize != null) {
			outSize[0] = options.outWidth;
			outSize[1] = options.outHeight;
		}

		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxWidth
				|| options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = context.getContentResolver().openInputStream(uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("Cannot decode " + uri);
			}
			return bitmap;
		} finally {
			IOUtils.closeSilently(in);
		}
	}
}
