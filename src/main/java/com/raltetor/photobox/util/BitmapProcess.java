/*
 * Masks a bitmap to a rounded rectangle. It paints the rounded shape onto a transparent canvas of
 * the same size, then draws the source only where that shape is opaque.
 */
package com.raltetor.photobox.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapProcess {

	/**
	 * Returns a new bitmap of the same size with its corners rounded by radius pixels; the
	 * corners outside the curve are transparent.
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The paint's default colour is opaque, so the shape's pixels have the full alpha that
		// SRC_IN keeps the source under.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// Only the pixels inside the rounded shape drawn above take the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
