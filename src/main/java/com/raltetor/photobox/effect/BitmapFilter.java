/*
 * Applies one of four per-pixel colour formulas. All pixels are read into an int array, each
 * pixel's red, green and blue are rewritten in place, and the array is written into a new bitmap
 * of the same size. The public methods only choose the formula.
 */
package com.raltetor.photobox.effect;

import android.graphics.Bitmap;

/**
 * Quick colour effects for the gallery. Each returns a new ARGB_8888 bitmap and leaves the
 * source as it was; alpha is kept. A null source gives null.
 */
public class BitmapFilter {

	private static final int FLAME = 0;
	private static final int SEPIA = 1;
	private static final int TAHOE = 2;
	private static final int GRAY = 3;

	/**
	 * Warm fiery tone: red raised, green kept, blue cut down.
	 */
	public static Bitmap flame(Bitmap src) {
		return filter(src, FLAME);
	}

	/**
	 * Old-photograph brown tone.
	 */
	public static Bitmap sepia(Bitmap src) {
		return filter(src, SEPIA);
	}

	/**
	 * Cool lake tone: red lowered, green and blue lifted.
	 */
	public static Bitmap tahoe(Bitmap src) {
		return filter(src, TAHOE);
	}

	/**
	 * Black and white: every pixel gets R = G = B = its luminance.
	 */
	public static Bitmap gray(Bitmap src) {
		return filter(src, GRAY);
	}

	private static Bitmap filter(Bitmap src, int effect) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		// Holds the whole image at once: a 1000 x 1000 source takes 1,000,000 ints, about 4 MB.
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The unsigned shift makes alpha come out as 0 to 255 rather than negative.
			int a = p >>> 24;
			int r = (p >> 16) & 0xff;
			int g = (p >> 8) & 0xff;
			int b = p & 0xff;
			int nr, ng, nb;
			switch (effect) {
			case FLAME:
				nr = r * 14 / 10 + 20;
				ng = g;
				nb = b * 6 / 10;
				break;
			case SEPIA:
				// For example, pure white (255, 255, 255) gives 344, 306 and 238, so red and green
				// are capped at 255.
				nr = (r * 393 + g * 769 + b * 189) / 1000;
				ng = (r * 349 + g * 686 + b * 168) / 1000;
				nb = (r * 272 + g * 534 + b * 131) / 1000;
				break;
			case TAHOE:
				nr = r * 8 / 10;
				ng = g * 105 / 100 + 10;
				nb = b * 12 / 10 + 25;
				break;
			default:
				// The weights sum to 1000, so the result stays between 0 and 255; mid grey (128,
				// 128, 128) stays 128.
				nr = ng = nb = (r * 299 + g * 587 + b * 114) / 1000;
				break;
			}
			pixels[i] = (a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
		}
		Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		dst.setPixels(pixels, 0, width, 0, 0, width, height);
		return dst;
	}

	private static int clamp(int value) {
		// Only the top needs a cap: channels run from 0 to 255 and every weight and offset is
		// non-negative, so no formula gives a negative value.
		return value > 255 ? 255 : value;
	}
}
