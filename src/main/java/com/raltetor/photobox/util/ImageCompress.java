/*
 * Chooses a power-of-2 inSampleSize for BitmapFactory from an image's measured bounds, doubling
 * the sample until the reduced image meets the given limits.
 */
package com.raltetor.photobox.util;

import android.graphics.BitmapFactory;

public class ImageCompress {

	/**
	 * Picks inSampleSize for options, whose outWidth and outHeight come from a decode with
	 * inJustDecodeBounds. The result is the smallest power of 2 (the decoder rounds other values
	 * down to one) at which the decoded image has a shorter side of at most minSideLength and at
	 * most maxNumOfPixels pixels. -1 means no limit for either; the result is at least 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int width = options.outWidth;
		int height = options.outHeight;
		int sampleSize = 1;
		// Bounds that were not measured, or a failed measure, give 1.
		if (width <= 0 || height <= 0) {
			return sampleSize;
		}
		while (true) {
			// The decoder rounds a partial block up, so the sides are rounded up here too.
			long w = (width + sampleSize - 1) / sampleSize;
			long h = (height + sampleSize - 1) / sampleSize;
			boolean sideFits = minSideLength == -1 || Math.min(w, h) <= minSideLength;
			boolean pixelsFit = maxNumOfPixels == -1 || w * h <= maxNumOfPixels;
			// Stopping at 1 x 1 ends the loop even when no sample meets the limits, e.g.
			// maxNumOfPixels 0. Example: 1000 x 600 with minSideLength 200 tries 1 (side 600) and
			// 2 (300), then returns 4 (250 x 150).
			if ((sideFits && pixelsFit) || (w == 1 && h == 1)) {
				return sampleSize;
			}
			sampleSize *= 2;
		}
	}
}
