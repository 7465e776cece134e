/*
 * Photo pager built on Gallery that adds pinch zoom, panning of a zoomed photo, and single versus
 * double tap detection for the image view that PhotoGalleryActivity exposes as currentImageView.
 * setActivity must be called before any touch or scroll arrives, because those handlers read the
 * view through that activity. A first tap starts a 300 ms Timer whose TimerTask posts message 1 to
 * the Handler, while a second tap inside that window posts message 2, so tap outcomes run on the
 * Handler's thread. Tap state lives in static fields, shared by every PhotoGallery instance, and
 * zoom, menu and tag state live in static fields of PhotoGalleryActivity.
 */
package com.raltetor.photobox.activity.photos;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.raltetor.photobox.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PhotoGallery extends Gallery {

	private MyImageView imageView;
	private GestureDetector gestureScanner;
	private PhotoGalleryActivity pga;
	/**
	 * Set by the first tap and cleared when the timer message arrives; while it is set, a further
	 * tap counts toward a double tap.
	 */
	private static boolean isClickOnce = false;
	/**
	 * Taps seen since the window opened; the timer's message fires a single click only when this
	 * is still exactly 1, so a double tap (count 2) suppresses it.
	 */
	private static int clickCount = 0;
	Timer timer;

	/**
	 * Runs tap outcomes on the thread that built this view: message 1 comes from the 300 ms
	 * TimerTask, message 2 straight from the second tap.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Log.d(9,
					"PhotoGallery handleMessage  msg.what :" + msg.what);

			switch (msg.what) {
			case 1:
				Log.d(9, "111111111111clickCount :"
						+ clickCount);
				if (clickCount == 1) {
					onOnceClick();
				}
				isClickOnce = false;
				// Resetting here closes the tap window; the cancelled Timer is dropped because a
				// cancelled java.util.Timer cannot schedule again, so the next first tap builds a
				// fresh one.
				clickCount = 0;
				timer.cancel();
				timer = null;
				break;
			case 2:
				// 得到double点击事件
				Log.d(9, "22222222222222clickCount :"
						+ clickCount);

				// Tap state is left alone here; the pending message 1 still arrives and resets it,
				// and because clickCount is then 2 it skips the single click.
				onDoubleClick();

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pinch zoom: baseValue holds the finger distance when the pinch starts and originalScale
		// holds the image scale at touch-down.
		this.setOnTouchListener(new OnTouchListener() {
			float baseValue;
			float originalScale;

			// 触摸事件
			public boolean onTouch(View view, MotionEvent event) {

				// 当前显示的应该是imageView
				imageView = pga.currentImageView;
				if (imageView != null) {
					Log.w(9, "onTouch");
					// 如果是第一个触点被按下
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Zero marks that no pinch distance has been recorded yet for this
						// gesture.
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					// 如果不是第一个触点，而是有两个触点点击
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& event.getPointerCount() == 2) {
						PhotoGalleryActivity.isHideTags = true;
						// 缩放图片
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y); // 计算两点的距离
						if (baseValue == 0) {
							// 去掉菜单
							pga.showMenu(false);
							PhotoGalleryActivity.zooming = true;
							baseValue = value;
						} else {
							// Example: fingers start 200 px apart at scale 0.5 and move to 300 px
							// apart, so scale is 1.5 and the view zooms to 0.75. The focus x is
							// getX(1) + getX(0) - getX(1), which is the first pointer's x, and y
							// works the same way.
							float scale = value / baseValue;  
							imageView.zoomTo (originalScale * scale, event.getX (1 ) + x, event.getY (1 ) + y);
							// Back at or below the fit scale, the photo no longer counts as
							// zoomed.
							if (imageView.getScale() <= imageView.getScaleRate()) {
								PhotoGalleryActivity.zooming = false;
							}
						}

					}
				}

				// Returning false leaves the event to Gallery's own handling, which is what drives
				// onScroll and onSingleTapUp.
				return false;
			}
		});
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 作此行方法，为了使PhotoGallery能Called PhotoGalleryActivity的Filp method.
	public void setActivity(PhotoGalleryActivity photoGalleryActivity) {
		pga = photoGalleryActivity;
	}

	// fling事件
	public boolean onFling(android.view.MotionEvent e1,
			android.view.MotionEvent e2, float velocityX, float velocityY) {

		// Returning false skips Gallery's fling, so moving between photos comes only from
		// onScroll.
		return false;

	};

	// 单击事件
	public boolean onSingleTapUp(MotionEvent e) {

		// A first tap opens a 300 ms window; a second tap while it is open and clickCount is 1
		// sends the double-tap message at once, and a third tap in the same window sends nothing
		// more.
		if (isClickOnce == false) {
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 300);

			isClickOnce = true;

		} else {
			if (clickCount == 1) {

				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);

			}
		}
		clickCount++;
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		imageView = pga.currentImageView;

		if (imageView != null) {

			float v[] = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(v);

			// Displayed size of the photo at its current scale, compared with the screen below.
			float width = imageView.getScale() * imageView.getImageWidth();
			float height = imageView.getScale() * imageView.getImageHeight();
			// A photo that fits the screen is never panned; the gesture goes to Gallery to move
			// between photos.
			if ((int) width <= PhotoGalleryActivity.screenWidth
					&& (int) height <= PhotoGalleryActivity.screenHeight) {
				pga.flip(21);
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				float left = v[Matrix.MTRANS_X];
				float right = left + width;
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);

				// Finger moving left: if the image's left edge is inside the screen or its right
				// edge has already been reached, the scroll pages the Gallery; otherwise the photo
				// pans by the scroll distance.
				if (distanceX > 0) { // 向左滚动，看右侧部分

					if (r.left > 0) {
						pga.flip(21);
						super.onScroll(e1, e2, distanceX, distanceY);

					} else if (right < PhotoGalleryActivity.screenWidth) {
						pga.flip(21);
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}

				} else if (distanceX < 0) { // 向右滚动
					// 看左侧部分
					if (r.right < PhotoGalleryActivity.screenWidth) {
						pga.flip(22);
						super.onScroll(e1, e2, distanceX, distanceY);

					} else if (left > 0) {
						pga.flip(22);
						super.onScroll(e1, e2, distanceX, distanceY);

					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}

				}
			}
		}
		return false;
	}

	private void onDoubleClick() {
		imageView = pga.currentImageView;
		// 若再次双击，则为了恢复原状
		if (imageView.getScale() > imageView.getScaleRate()) {
			imageView.zoomTo(imageView.getScaleRate(),
					PhotoGalleryActivity.screenWidth / 2,
					PhotoGalleryActivity.screenHeight / 2, 200f);
			PhotoGalleryActivity.zooming = false;
		}
		// 第一次双击，执行放大操作
		else {
			imageView.zoomTo(1.f, PhotoGalleryActivity.screenWidth / 2,
					PhotoGalleryActivity.screenHeight / 2, 200f);
			PhotoGalleryActivity.isHideTags = false;
		}
	}

	/**
	 * Uses the image view stored by the latest touch, scroll or double tap; the menu is toggled
	 * only while the photo is not zoomed in.
	 */
	private void onOnceClick() {
		Log.d(9, "onSingleTapUp: scaleRate = "
				+ imageView.getScaleRate());
		if (imageView.getScale() <= imageView.getScaleRate()) {
			PhotoGalleryActivity.zooming = false;

			if (pga != null) {

				if (!PhotoGalleryActivity.showMenuFlag) {
					// 设置Menu为Show
					pga.showMenu(true);
				} else {
					// 设置Menu为Hide
					pga.showMenu(false);
				}
			}
		}
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	// 触点事件
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			imageView = pga.currentImageView;
			// With no current image view the event is reported as unhandled and Gallery never sees
			// it.
			if (imageView == null)
				return false;

			float width = imageView.getScale() * imageView.getImageWidth();
			float height = imageView.getScale() * imageView.getImageHeight();

			if ((int) width <= PhotoGalleryActivity.screenWidth
					&& (int) height <= PhotoGalleryActivity.screenHeight) {

			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

}
