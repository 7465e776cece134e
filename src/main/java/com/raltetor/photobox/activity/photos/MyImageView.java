/*
 * Keeps the photo's placement in a single Matrix; every change updates it and then pushes it with
 * setImageMatrix. The constructor starts at the fit scale. zoomTo scales about a point and
 * recentres, the timed zoomTo replays that through the Handler, and postTranslate pans with
 * vertical correction only. All bounds use PhotoGalleryActivity's static screen size, which must
 * be set before a view is built.
 */
package com.raltetor.photobox.activity.photos;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * One photo of PhotoGallery: shown fitted to PhotoGalleryActivity's screen size and centred, then
 * zoomed and panned through its image matrix (PhotoGallery drives it: pinch, double tap, scroll).
 */
public class MyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;
	/** The scale at which the whole photo fits the screen. */
	private float scaleRate;
	private Matrix matrix = new Matrix();
	private Handler handler = new Handler();

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);

		// For example, a 1600 x 1200 photo on a 480 x 800 screen gives min(0.3, 0.667) = 0.3, so
		// it is shown at 480 x 360.
		scaleRate = Math.min((float) PhotoGalleryActivity.screenWidth / imageWidth,
				(float) PhotoGalleryActivity.screenHeight / imageHeight);
		matrix.setScale(scaleRate, scaleRate);
		center(true, true);
		setImageMatrix(matrix);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public float getScaleRate() {
		return scaleRate;
	}

	/** The current scale of the photo, 1.0 being one image pixel per screen pixel. */
	public float getScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Every scale applied here is uniform and no rotation is ever set, so MSCALE_X alone is
		// the zoom.
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Scales the photo to scale about (centerX, centerY) in view coordinates, then centres it on
	 * each axis where it is smaller than the screen, or closes a gap at an edge where it is larger.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// postScale multiplies, so the factor is a ratio: going from 0.3 to 0.6 gives a delta of
		// 2.
		float delta = scale / getScale();
		matrix.postScale(delta, delta, centerX, centerY);
		center(true, true);
		setImageMatrix(matrix);
	}

	/** zoomTo in steps over durationMs milliseconds, run by the view's Handler. */
	public void zoomTo(final float scale, final float centerX, final float centerY,
			final float durationMs) {
		// The zoom is linear in time: going from 0.3 to 1.0 over 300 ms adds about 0.00233 per
		// millisecond.
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();

		handler.post(new Runnable() {
			public void run() {
				// Capped at durationMs, so the last step lands exactly on scale however late it
				// runs.
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < durationMs) {
					// Reposts about every 10 ms until the duration has passed; each step sets an
					// absolute scale, so late or missed steps do not add up.
					handler.postDelayed(this, 10);
				}
			}
		});
	}

	/**
	 * Pans the photo. Across it moves freely (PhotoGallery stops panning at the edges and hands the
	 * scroll to the Gallery); up and down it stays centred or keeps the screen covered.
	 */
	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		center(false, true);
		setImageMatrix(matrix);
	}

	private void center(boolean horizontal, boolean vertical) {
		float[] v = new float[9];
		matrix.getValues(v);
		float scale = v[Matrix.MSCALE_X];
		float dx = 0, dy = 0;
		if (horizontal) {
			dx = offset(v[Matrix.MTRANS_X], scale * imageWidth, PhotoGalleryActivity.screenWidth);
		}
		if (vertical) {
			dy = offset(v[Matrix.MTRANS_Y], scale * imageHeight, PhotoGalleryActivity.screenHeight);
		}
		matrix.postTranslate(dx, dy);
	}

	/** The shift that centres a side shorter than the screen, or closes a gap at either edge. */
	private static float offset(float start, float size, int screen) {
		if (size <= screen) {
			// For example, a photo 360 pixels high with its top at 0 on an 800-pixel screen moves
			// down by (800 - 360) / 2 - 0 = 220.
			return (screen - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (start + size < screen) {
			// For example, a photo 960 wide that starts at -600 ends at 360 on a 480 screen, so it
			// moves right by 120.
			return screen - (start + size);
		}
		return 0;
	}
}
