/*
 * A full-screen swipe viewer for the photo list shared from PhotoGridActivity, with like, share,
 * tag, comment and filter actions on the photo on screen. onCreate builds the gallery and starts
 * PhotoThread workers: one runs initData, one polls the gallery every 100 ms, and short-lived ones
 * load bitmaps for a window of indices around photoIndex or fetch the current photo's tags.
 * Workers write into the static mImgList slots and the photos' loaded flags, then post message
 * codes to handler so that views change only on the UI thread. A worker that finds its thread ID
 * replaced in lastGetBitmapThreadID or lastGetPhotoInfoThreadID by a newer worker stops, so only
 * the latest load is applied.
 */
package com.raltetor.photobox.activity.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.datastruct.Tag;
import com.raltetor.photobox.effect.BitmapFilter;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.tag.TagExecuter;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.util.reclaim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoGalleryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * With screen_size at 1, photoIndex / screen_size * screen_size equals photoIndex, and the
	 * modulo test in updatePhotoBitmap is always 0. Both values are handed to the reclaim
	 * constructor in initData.
	 */
	private final int screen_size = 1;
	private final int perloadSize = 2;
	private File mGalleryFolder;
	File mInputFile, mOutputFile;
	// Photo Gallery
	public PhotoGallery galleryView; // Custom PhotoGallery class
	/**
	 * This is the same list object as PhotoGridActivity.photoListNet (assigned in onCreate), so
	 * removals made here happen in that list too. Its indices match mImgList slot for slot.
	 */
	protected static List<Photo> photoListNet = null;
	private PhotoGalleryImageAdapter imageAdapter;
	private reclaim rcm;

	private static FPDDataCache fbcache = null;
	private String source;
	/**
	 * Index of the photo on screen. It is static so the static accessors below can read it, and it
	 * is -1 when the intent carries no photoIndex extra.
	 */
	public static int photoIndex;
	public int photoTotalNum;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Total before the last deletion. When it differs from photoTotalNum, updatePhotoBitmap
	 * refocuses even if the index is unchanged.
	 */
	private int lastPhotoTotalNum;
	/**
	 * Index the bitmap window was last focused on. initData sets it to -1 to mark that nothing has
	 * been loaded yet.
	 */
	private int lastUpdatePhotoIndex;// Old
	/**
	 * Bitmap shown for each photo index, or null where no bitmap is loaded or it was released.
	 * initUI sizes it to photoTotalNum, and it shrinks together with photoListNet when a photo is
	 * deleted.
	 */
	public static List<Bitmap> mImgList;

	public static boolean zooming = false;
	public static boolean isHideTags = true;
	public static boolean isHideDesc = true;

	public static boolean hideOrShowButtonDone = false;
	/**
	 * onResume reads and clears deletedPhotoButtonDone, and then drops the current photo from both
	 * lists.
	 */
	public static String deletedPhotoID = "";
	public static boolean deletedPhotoButtonDone = false;
	public static boolean showMenuFlag = false;

	public MyImageView currentImageView;

	// Like Share Tag button
	private Button RightButton;
	private ImageView LikeButton;
	private ImageView ShareButton;
	private ImageView TagButton;
	public TextView DescriptionTextView;
	private ImageView UntagButton;
	private ImageView CommentButton;
	private LinearLayout webViewContainer;
	public RelativeLayout tagContainer;
	public boolean canUntag = false;

	private LinearLayout rb;
	private RelativeLayout effectBar;
	private ImageView imgOrg;
	private ImageView imgFlame;
	private ImageView imgSepia;
	private ImageView imgTahoe;
	private ImageView imgBW;
	private ImageView imgMore;
	private static TextView titleText;
	private RelativeLayout rl;

	/**
	 * This class only reads and clears the two share flags, in onResume. shareDown on its own
	 * opens the message dialog; together with shareNoMessageDown it posts a fixed message instead.
	 */
	public static boolean shareNoMessageDown = false;
	public static boolean shareDown = false;

	/**
	 * onResume reads this flag to start download(), and downloadHandler clears it once the
	 * download thread reports back.
	 */
	static boolean download = false;
	/**
	 * Message codes for handler. Background threads post these so that the view work runs on the
	 * UI thread.
	 */
	private static final int SHOW_BIGPIC = 1001;
	private static final int MSG_UPDATEPHOTO = 998;
	private static final int MSG_SHARE_SUCCESS = 999;
	private static final int MSG_SHARE_ERROR = 1000;
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int MSG_UPDATETAG = 995;
	private static final int MSG_UPDATEINDEX = 996;
	private static final int MSG_REMOVESHOWTAG = 997;

	private static final int CREATE_SAYSOMETHING_DIALOG = 0;
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

	private ProgressDialog pBar;
	private ProgressDialog progressDialog;
	private String albumID;
	private DBManager dbManager;

	private static final int ACTION_REQUEST_FEATHER = 100;
	private static final String API_KEY = "YOUR_AVIARY_API_KEY";
	private static final String FOLDER_NAME = "aviary";

	// 0-Main Thread
	// 1-Init Data and ThreadList ,Called in the Main
	// 2- Called By Main or Thread 0
	// 3-Get Tag
	private final int ThreadMain = 0;
	private final int ThreadInit = 1;
	private final int ThreadUpdatePhotoBitmap = 2;
	private final int ThreadUpdatePhotoInfo = 3;

	/**
	 * The handler is created on the activity's thread, so handleMessage runs on the UI thread.
	 * Each worker that needs a view change posts here instead of touching views itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BIGPIC:
				galleryView.setAdapter(imageAdapter);
				galleryView.setSelection(photoIndex);
				break;
			case MSG_SHARE_SUCCESS:
				pBar.dismiss();
				Toast.makeText(PhotoGalleryActivity.this, "Done",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHARE_ERROR:
				pBar.dismiss();
				Toast.makeText(PhotoGalleryActivity.this, "Share ERROR",
						Toast.LENGTH_SHORT).show();
				break;
			// Applies the canUntag value a worker has just computed to the untag button, then
			// redraws the gallery items.
			case MSG_UPDATETAG:
				setUntagState();
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
				Log.e(9, "case MSG_UPDATETAG  isHideTags:" + isHideTags);
				break;
			case MSG_UPDATEPHOTO:
				setIndexText();
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
				break;
			// Posted by the polling loop when a single item fills the gallery and it differs from
			// photoIndex. The selection is read here, on the UI thread.
			case MSG_UPDATEINDEX:
				photoIndex = galleryView.getSelectedItemPosition();
				setIndexText();
				break;

			// Withdraws untag permission, hides the tags and redraws the gallery items.
			case MSG_REMOVESHOWTAG:
				canUntag = false;
				isHideTags = true;
				imageAdapter.notifyDataSetChanged();
				break;
			// Reuses the toast built by the like click. On the first arrival after a click (times
			// was reset to 0 there), the arrow image is inserted at index 0, which pushes the
			// spinner to index 1, where it is removed. Later arrivals do nothing until the next
			// like.
			case 220:
				Log.d(9, "onClick(View v):LikeButton");
				if(times == 0){
					times++;
					ImageView img = new ImageView(getApplicationContext());
					img.setImageResource(R.drawable.ic_pulltorefresh_arrow);
					 LinearLayout toastView = (LinearLayout) toast.getView();  
				        toastView.setOrientation(LinearLayout.VERTICAL);  
				        toastView.addView(img,0);
				        toastView.removeViewAt(1);  
					toast.show();
				}
				break;
			}
		}
	};

	/**
	 * Receives the report from the download thread started in download() and closes its spinner on
	 * the UI thread.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				progressDialog.dismiss();
				download = false;
				break;
			}
		}
	};
	/**
	 * Time of the latest flip(). The polling loop treats 800 ms without a flip as the gallery
	 * having settled.
	 */
	private long LastFlipTime;
	private boolean isFliping;

	/**
	 * The range the newest bitmap load is working through. getPhotoBitmap compares it with its own
	 * range to notice a change partway through.
	 */
	private reclaim.range lastGetBitmapRange;
	/**
	 * IDs of the newest bitmap worker and the newest tag worker. Older workers compare their own
	 * ID against these and quit when they no longer match.
	 */
	private long lastGetBitmapThreadID;
	private long lastGetPhotoInfoThreadID;
	private PointF mid;
	Matrix matrix = new Matrix();
	Rect rect;
	/**
	 * The like toast, built in onClick and changed by message 220. The times counter lets 220
	 * change it only once per like click.
	 */
	Toast toast;
	int times = 0;

	public PhotoGalleryActivity() {
		super();
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(9, "==============PhotoGalleryActivity-onCreate()=================");
		// When the grid's list is null, every later step is skipped and no layout is set. Screen
		// size and fbcache are static, so other instances share them.
		super.onCreate(savedInstanceState);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// fbcache is taken from the application only once, and later instances reuse it.
		if (fbcache == null) {
			fbcache = application.getFPDDataCache();
		}

		photoListNet = PhotoGridActivity.photoListNet;
		if (photoListNet == null) {
			Log.d(9, " onCreate():  photoListNet is null ");
			return;
		} else {
			Log.d(9, " onCreate():  photoListNet had data "
					+ photoListNet.size());
		}
		// If the intent carries no photoIndex extra, the index is -1.
		photoIndex = getIntent().getIntExtra("photoIndex", -1);
		if (!initUI()) {
			return;
		}
		// Workers start only after initUI has sized the lists. The init thread creates rcm and
		// loads the first window, the loop thread watches for flips, and the info thread fetches
		// tags for the opening photo.
		addThread(new PhotoThread(ThreadInit));
		LastFlipTime = 0;
		isFliping = false;
		addThread(new PhotoThread(ThreadMain));
		addThread(new PhotoThread(ThreadUpdatePhotoInfo));
		Log.d(9,
				"==============PhotoGalleryActivity-onCreate() Completed=================");
	}

	/**
	 * Finds the views, sizes photoTotalNum and mImgList to the list, attaches the adapter at
	 * photoIndex, hides the bars and wires the effect thumbnails. It always returns true.
	 */
	private boolean initUI() {
		setContentView(R.layout.photo_gallery);

		titleText = (TextView) findViewById(R.id.title_text);
		rl = (RelativeLayout) findViewById(R.id.title_row);
		rb = (LinearLayout) findViewById(R.id.photo_flip_view_buttom);
		effectBar = (RelativeLayout) findViewById(R.id.photo_effect_button);
		RightButton = (Button) findViewById(R.id.view_menu);
		LikeButton = (ImageView) findViewById(R.id.button_collect);
		ShareButton = (ImageView) findViewById(R.id.button_share);
		TagButton = (ImageView) findViewById(R.id.button_tag);
		UntagButton = (ImageView) findViewById(R.id.button_untag_gray);
		CommentButton = (ImageView) findViewById(R.id.button_like_comment);

		webViewContainer = (LinearLayout) findViewById(R.id.tagWebViewContainer);

		/*
		 * Init Adapter
		 */
		photoTotalNum = photoListNet.size();
		lastPhotoTotalNum = photoTotalNum;

		galleryView = (PhotoGallery) findViewById(R.id.image_wall_gallery);

		// The same inflated view object is put into the list photoTotalNum times, and that list is
		// given to addTouchables.
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.photo_gallery, null);
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);

		convertView.setLayoutParams(params);

		ArrayList<View> viewList = new ArrayList<View>();
		for (int i = 0; i < photoTotalNum; i++) {
			viewList.add(convertView);
		}
		galleryView.addTouchables(viewList);

		// The list is pre-filled with nulls so that set(index, ...) works for any index before any
		// bitmap exists.
		mImgList = new ArrayList<Bitmap>();
		for (int i = 0; i < photoTotalNum; i++) {
			mImgList.add(null);
		}
		imageAdapter = new PhotoGalleryImageAdapter(this);
		galleryView.setAdapter(imageAdapter);
		galleryView.setSelection(photoIndex);
		galleryView.setActivity(this);

		setIndexText();
		// The bars start hidden. imageAdapter is already set above, and showMenu notifies it.
		showMenu(false);

		// add effect to the image
		initEffectWidget();
		return true;
	}

	/**
	 * Runs on the ThreadInit worker. It resets the first-load marker, creates rcm for the list
	 * size, reads the album and source extras, and loads the first window of bitmaps. Only after
	 * that does it wire the bottom buttons, so those buttons do nothing until the first load
	 * returns. Any exception is logged and reported as false.
	 */
	private boolean initData() {
		boolean isSuccess = true;
		try {
			lastUpdatePhotoIndex = -1;
			rcm = new reclaim(photoTotalNum, screen_size, perloadSize);
			albumID = getIntent().getStringExtra("AlbumID");
			source = getIntent().getStringExtra("source");
			mid = new PointF();
			updatePhotoBitmap();

			RightButton.setOnClickListener(this);
			LikeButton.setOnClickListener(this);

			ShareButton.setOnClickListener(this);
			TagButton.setOnClickListener(this);
			UntagButton.setOnClickListener(this);
			CommentButton.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(9, "initData() Error:" + e.getMessage() + "  " + e.toString());
			isSuccess = false;
		}
		return isSuccess;
	}

	protected void onResume() {
		super.onResume();
		// Here the flag is only cleared; nothing else is done with it.
		if (hideOrShowButtonDone) {
			hideOrShowButtonDone = false;
		}

		if (deletedPhotoButtonDone) {
			// Example: with 5 photos and index 4 shown, the delete leaves 4 photos, so index 4 >=
			// 4. lastUpdatePhotoIndex becomes 4 and photoIndex moves back to 3, the new last
			// photo. With 1 photo the total becomes 0 and the activity finishes.
			deleteCurrentPhotoView();
			PhotoGridActivity.hadDelete = true;
			deletedPhotoButtonDone = false;
			if (photoTotalNum == 0) {
				finish();
				return;
			}
			if (photoIndex >= photoTotalNum) {
				lastUpdatePhotoIndex = photoIndex;
				photoIndex = photoTotalNum - 1;
			}
			// Starts a load when the slot now on screen is empty. After the delete,
			// lastPhotoTotalNum differs from photoTotalNum, so updatePhotoBitmap refocuses rcm
			// even on an unchanged index.
			if (mImgList != null && mImgList.get(getShowPhotoIndex()) == null) {
				addThread(new PhotoThread(ThreadUpdatePhotoBitmap));
			}
		}

		if (download) {
			download();
		}
		/*
		 * Share
		 */
		if (shareDown) {
			shareDown = false;
			if (shareNoMessageDown) {
				shareNoMessageDown = false;
				String message = "Special effect via PhotoBox!";
				postToFaceBook(message);
			} else {
				showDialog(CREATE_SAYSOMETHING_DIALOG);
			}
		}

		// Every resume refreshes the title and the gallery items, for example after an effect or a
		// delete.
		handler.sendEmptyMessage(MSG_UPDATEPHOTO);

	}

	/**
	 * Shows a cancelable spinner on the UI thread, then shares from a new thread. A non-null
	 * result from sharePhoto counts as success, and either outcome is posted back so that pBar is
	 * dismissed on the UI thread.
	 */
	private void postToFaceBook(final String message) {
		pBar = new ProgressDialog(PhotoGalleryActivity.this);
		pBar.setMessage("Uploading to Facebook");
		pBar.setCancelable(true);
		pBar.show();

		new Thread() {
			public void run() {
				// Shares the bitmap as shown, including any applied effect, not the cached
				// original.
				Bitmap bitmap = mImgList.get(getShowPhotoIndex());
				String s = application.getFPDDataCache().sharePhoto(message,
						bitmap);
				if (s != null) {
					handler.sendEmptyMessage(MSG_SHARE_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_SHARE_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Routes the bottom buttons and the effect thumbnails; imgMore has its own listener.
	 */
	@Override
	public void onClick(View v) {
		Photo p = getCurrentPhotoData();
		// getPhotoBitmap sets the loaded flag to false when it starts loading a photo, setListImg
		// sets it to true once the bitmap is stored, and reSetImg clears it again. Any click while
		// the flag is false or null only shows the wait toast.
		if (p == null || p.getLoadedFlag() == null || !(p.getLoadedFlag())) {
			Toast.makeText(getApplication(), "The photo is loading……\nplease wait……(*^__^*)",
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.view_menu:
			tracker.trackEvent("PhotoGallery", "PhotoGalleryMenuActionSheet", null,0);
			Log.d(9, "onClick(View v):RightButton");
			// The menu opens only when the displayed bitmap slot is filled.
			Bitmap bitmap = getCurrentPhotoEffectImg();
			if (null != bitmap) {
				Intent intent = new Intent();
				intent.setClass(this, com.raltetor.photobox.activity.photos.PhotoGalleryMenuASActivity.class);
				intent.putExtra("photoID", getCurrentPhotoData().getId());
				intent.putExtra("albumID", albumID);
				intent.putExtra("desc", getCurrentPhotoData().getDesc());
				intent.putExtra("SURL", getCurrentPhotoData().getSourceURL());
				intent.putExtra("source", source);
				startActivity(intent);
			}
			break;
		case R.id.button_collect:
			tracker.trackEvent("PhotoGallery", "Like", null,0);
			Log.d(9, "onClick(View v):LikeButton");
			// Resetting times lets the next message 220 on handler swap out the spinner once.
			times = 0;
			fbcache.postLike(getCurrentPhotoData().getId(),"",handler);  
			toast = Toast.makeText(getApplicationContext(), "I like it!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();  
			toastView.setOrientation(LinearLayout.VERTICAL);  
			ProgressBar progressBar = new ProgressBar(this);
			// The spinner is inserted above the toast text, at index 0.
			toastView.addView(progressBar,0);
			toast.show();
			break;
		case R.id.button_share:
			tracker.trackEvent("PhotoGallery", "Share", null,0);
			Log.d(9, "onClick(View v):ShareButton");
			Intent intent = new Intent();
			intent.setClass(this, com.raltetor.photobox.activity.photos.PhotoGalleryShareASActivity.class);
			startActivity(intent);
			break;
		case R.id.button_tag:
			tracker.trackEvent("PhotoGallery", "Tag", null,0);
			tagPhoto();
			Log.d(9, "onClick(View v):TagButton");
			break;
		case R.id.button_untag_gray:
			if (canUntag()) {
				tracker.trackEvent("PhotoGallery", "Untag", null,0);
				unTagPhoto();
			}
			Log.d(9, "onClick(View v):UntagButton");

			break;
		case R.id.button_like_comment:
			tracker.trackEvent("PhotoGallery", "Comment", null,0);
			Log.d(9, "onClick(View v):CommentButton");
			intent = new Intent();
			intent.setClass(this, PhotoCommentsActivity.class);
			intent.putExtra("photoID", getCurrentPhotoData().getId());
			int nLike = 0;
			// The likes extra is always passed as "0".
			intent.putExtra("likes",String.valueOf(nLike));
			startActivityForResult(intent, 1);
			break;
		default:
			// Ids not listed above belong to the effect thumbnails wired in initEffectWidget.
			onEffectClick(v);
			break;
		}
	}

	protected void onDestroy() {
		// over() only clears each worker's isRun flag. The polling loop sees it within 100 ms, and
		// a bitmap worker partway through a load ends at its next isFinishing or thread-ID check.
		Log.d(9,"==============PhotoGalleryActivity-onDestroy() Begin=================");
		if (threadList != null) {
			Iterator it = threadList.iterator();
			while (it.hasNext()) {
				PhotoThread p = (PhotoThread) it.next();
				p.over();
			}
			threadList.clear();
			threadList = null;
		}
		// Clears every bitmap slot in rcm's current range before the references are dropped (no rcm
		// when onCreate returned early or the init thread has not made it yet).
		reclaim.range deleteR = rcm == null ? null : rcm.reInit();
		if (deleteR != null) {
			Log.e(9, "Clean range:[" + deleteR.low + "," + deleteR.high + "]");
			for (int i = deleteR.low; i <= deleteR.high; i++) {
				reSetImg(i);
			}
		}
		
		// Views are dropped so that workers outliving the activity find null fields. titleText is
		// static, so without this it would keep the old layout referenced.
		imageAdapter = null;
		galleryView = null;
		rl = null;
		rb = null;
		effectBar = null;
		RightButton = null;
		LikeButton = null;
		ShareButton = null;
		TagButton = null;
		UntagButton = null;
		CommentButton = null;
		imgOrg = null;
		imgFlame = null;
		imgSepia = null;
		imgTahoe = null;
		imgBW = null;
		imgMore = null;
		titleText = null;
		matrix = null;
		rect = null;
		currentImageView = null;
		webViewContainer = null;
		DescriptionTextView = null;
		super.onDestroy();
		Log.d(9,"==============PhotoGalleryActivity-onDestroy() Over=================");
	}

	/**
	 * Records the calling thread as the newest bitmap worker, asks rcm to focus on photoIndex,
	 * releases slots that drop out of the window and loads the new range through getPhotoBitmap.
	 * changeFocus yields either null, in which case rcm.reInit() is loaded whole, or a pair whose
	 * element 0 is the range to load and element 1 the range to release.
	 */
	private void updatePhotoBitmap() {
		lastGetBitmapThreadID = Thread.currentThread().getId();
		List<reclaim.range> rcmList;
		// First show: there is no previous window, so only the load range is used and nothing is
		// released.
		if (lastUpdatePhotoIndex == -1) { // First Show
			rcmList = rcm.changeFocus(photoIndex / screen_size * screen_size);
			if (rcmList == null) {
				Log.e(9, " getPhotoBitmap(false,rcm.reInit()) :["
						+ rcm.reInit().low + "," + rcm.reInit().high + "]");
				lastGetBitmapRange = rcm.reInit();
			} else {
				Log.e(9, " getPhotoBitmap(false,rcmList.get(0)) :["
						+ rcmList.get(0).low + "," + rcmList.get(0).high
						+ "] rcmList.get(1)) :[" + rcmList.get(1).low + ","
						+ rcmList.get(1).high + "]");
				lastGetBitmapRange = rcmList.get(0);
			}
			getPhotoBitmap(false, lastGetBitmapRange);
			lastUpdatePhotoIndex = photoIndex;
		}
		// Example, after the first show: lastUpdatePhotoIndex equals photoIndex, so this block
		// runs only when the index has since changed or a delete changed the total. Moving from 3
		// to 4 passes, because |4-3| % 1 == 0 and the indices differ.
		if (Math.abs(photoIndex - lastUpdatePhotoIndex) % screen_size == 0
				&& (photoIndex != lastUpdatePhotoIndex || lastPhotoTotalNum != photoTotalNum)) {
			rcmList = rcm.changeFocus(photoIndex / screen_size * screen_size);
			lastUpdatePhotoIndex = photoIndex;

			if (rcmList == null) {
				Log.e(9, " getPhotoBitmap(false,rcm.reInit()) :["
						+ rcm.reInit().low + "," + rcm.reInit().high + "]");
				lastGetBitmapRange = rcm.reInit();
			} else {
				reclaim.range deleteR = rcmList.get(1);
				lastGetBitmapRange = rcmList.get(0);

				if (deleteR != null) {
					Log.e(9, "Clean range:[" + deleteR.low + "," + deleteR.high
							+ "]");
					// Releases each index of the release range unless it still falls inside rcm's
					// current window. Example: with release range [2,4] and window [4,8], slots 2
					// and 3 are reset and slot 4 is kept.
					for (int i = deleteR.low; i <= deleteR.high; i++) {
						boolean isReset = true;
						for (int j = rcm.reInit().low; j <= rcm.reInit().high; j++) {
							if (i == j) {
								isReset = false;
								break;
							}
						}
						if (isReset) {
							reSetImg(i);
						}
					}
				}
				Log.e(9, " getPhotoBitmap(false,rcmList.get(0)) :["
						+ lastGetBitmapRange.low + "," + lastGetBitmapRange.high
						+ "] rcmList.get(1)) :"
						+ (deleteR == null ? "null" : "[" + deleteR.low + ","
								+ deleteR.high + "]"));
			}

			getPhotoBitmap(false, lastGetBitmapRange);
		}
	}

	/**
	 * Returns 0 when the range was worked through or there was nothing to do, 1 when
	 * lastGetBitmapRange changed partway, and 2 when the worker was superseded, the activity is
	 * finishing or the fetch threw. Each photo's loaded flag is set to defaultDownloadFlag before
	 * its fetch.
	 */
	private int getPhotoBitmap(boolean defaultDownloadFlag,
			reclaim.range rag) {
		if (photoListNet == null || rag == null) {
			return 0;
		}
		int index = photoIndex;

		// For Index
		if (index >= rcm.reInit().low && index <= rcm.reInit().high) {
			Photo photo = photoListNet.get(index);
			photo.setLoadedFlag(defaultDownloadFlag);
			Bitmap bitmap;
			Log.d(9, " before set Img! " + index);
			// Checked before and after the fetch. A stale worker returns 2 here, so it never
			// writes over the window of the newer worker that now owns lastGetBitmapThreadID.
			if (isFinishing()
					|| lastGetBitmapThreadID != Thread.currentThread().getId()) {
				Log.e(9, index
						+ "getPhotoBitmap()  lastGetBitmapThreadID != Thread.currentThread().getId() before break;");
				return 2;
			}
			try {
				// The fetch uses only the photo ID; getCurrentPhotoImg makes the same call.
				bitmap = fbcache.getImage(photo.getId(), null, 1);
			} catch (Exception e) {
				Log.e(9, index
						+ " getPhotoBitmap()  bitmap = fbcache"
						+ ".getImage(photo.photoId, photo.pictureURL, 0) Error  break;"
						+ e.getMessage() + "  " + e.toString());
				return 2;
			}
			if (isFinishing()
					|| lastGetBitmapThreadID != Thread.currentThread().getId()) {
				Log.e(9, index
						+ " getPhotoBitmap() lastGetBitmapThreadID != Thread.currentThread().getId() after break;");
				return 2;
			}
			if (bitmap != null && imageAdapter != null) {
				setListImg(index, bitmap);
			}
		}

		// Then the rest of the requested range, skipping the index on screen, which was handled
		// above.
		for (int i = rag.low; i <= rag.high; i++) {
			if (index == i) {
				continue;
			}
			Photo photo = photoListNet.get(i);
			photo.setLoadedFlag(defaultDownloadFlag);
			Bitmap bitmap;
			Log.d(9, " before set Img! " + i);
			if (isFinishing()
					|| lastGetBitmapThreadID != Thread.currentThread().getId()) {
				Log.e(9, index
						+ "getPhotoBitmap()  lastGetBitmapThreadID != Thread.currentThread().getId() before break;");
				return 2;
			}
			try {
				bitmap = fbcache.getImage(photo.getId(), null, 1);
			} catch (Exception e) {
				Log.e(9, index
						+ " getPhotoBitmap()  bitmap = fbcache"
						+ ".getImage(photo.photoId, photo.pictureURL, 0) Error  break;"
						+ e.getMessage() + "  " + e.toString());
				return 2;
			}
			if (isFinishing()
					|| lastGetBitmapThreadID != Thread.currentThread().getId()) {
				Log.e(9, index
						+ " getPhotoBitmap() lastGetBitmapThreadID != Thread.currentThread().getId() after break;");
				return 2;
			}
			if (bitmap != null && imageAdapter != null) {
				Log.d(9, "  local set Img! " + i);
				setListImg(i, bitmap);
			}
			Log.e(9, "PhotoGalleryActivity Init from SavedPhoto:photoId:"
					+ photo.getId() + "  photo.loadedFlag:" + i + " "
					+ photo.getLoadedFlag() + " photoListNet.size():"
					+ photoListNet.size());

			// If lastGetBitmapRange no longer matches rag, rag takes the new bounds, slot i is
			// released and 1 is returned.
			if (lastGetBitmapRange.low != rag.low
					|| lastGetBitmapRange.high != rag.high) {
				rag.low = lastGetBitmapRange.low;
				rag.high = lastGetBitmapRange.high;
				reSetImg(i);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Example: index 0 with 12 photos shows "1 of 12".
	 */
	void setIndexText(int index) {
		String titleStrTmp = (index + 1) + " of "
				+ photoTotalNum;
		titleText.setText(titleStrTmp);
	}

	void setIndexText() {
		// titleText is static and cleared in onDestroy, and workers can post MSG_UPDATEPHOTO after
		// that.
		if (titleText != null) {
			titleText.setText((getShowPhotoIndex() + 1) + " of "
					+ photoTotalNum);
		}
	}

	/**
	 * While zooming, a request to show still takes the hide branch. The tag and description flags
	 * follow the bars, and the adapter is told only when showMenuFlag actually changes.
	 */
	void showMenu(boolean isShow) {
		boolean oldFlag = showMenuFlag;
		if (isShow && !zooming) {
			rl.setVisibility(View.VISIBLE);
			rb.setVisibility(View.VISIBLE);
			effectBar.setVisibility(View.VISIBLE);

			isHideTags = false;
			isHideDesc = false;
			showMenuFlag = true;
		} else {
			rl.setVisibility(View.INVISIBLE);
			rb.setVisibility(View.INVISIBLE);
			effectBar.setVisibility(View.GONE);
			isHideTags = true;
			isHideDesc = true;
			showMenuFlag = false;
		}
		if (oldFlag != showMenuFlag) {
			imageAdapter.notifyDataSetChanged();
		}
	}

	boolean getMenuState() {
		return showMenuFlag;
	}

	void showPhotoWithPercent(int percent) {
	}

	/**
	 * Each call moves LastFlipTime forward. Only the first call of a burst disables untag; the
	 * polling loop settles the burst once 800 ms pass without a flip.
	 */
	public void flip(int event) {
		LastFlipTime = System.currentTimeMillis();
		if (!isFliping) {
			isFliping = true;
			canUntag = false;
			// canUntag was just cleared, so the gray, disabled branch is the one taken.
			if (canUntag) {
				UntagButton.setEnabled(true);
				UntagButton
						.setImageDrawable(this.getResources().getDrawable(
								R.drawable.button_untag));
			} else {
				UntagButton.setEnabled(false);
				UntagButton.setImageDrawable(this.getResources().getDrawable(
						R.drawable.button_untag_gray));
			}
		}
		photoIndex = galleryView.getSelectedItemPosition();
		setIndexText();
	}

	public static int getShowPhotoIndex() {
		return photoIndex;
	}

	public static Photo getCurrentPhotoData() {
		return photoListNet.get(getShowPhotoIndex());
	}

	/**
	 * Returns the cached original from fbcache, unaffected by effects. getCurrentPhotoEffectImg
	 * returns what the gallery shows.
	 */
	public static Bitmap getCurrentPhotoImg() {
		return fbcache.getImage(getCurrentPhotoData().getId(), null, 1);
	}

	public static Bitmap getCurrentPhotoEffectImg() {
		return getImg(getShowPhotoIndex());
	}

	/**
	 * Goes through setListImg, so the bitmap is kept only if photoIndex lies in rcm's window. It
	 * returns true as soon as the bitmap is handed over.
	 */
	public boolean setCurrentBitmap(Bitmap bitmap) {
		boolean set = false;
		if (null != bitmap && imageAdapter != null) {
			setListImg(getShowPhotoIndex(), bitmap);
			set = true;
		}
		return set;
	}

	/**
	 * The user counts as owner when the photo's fromID equals userUID. TagExecuter starts with the
	 * untag argument false, and results come back through TagCallBack.
	 */
	private void tagPhoto() {
		Photo p = getCurrentPhotoData();
		boolean isOwner = false;
		if (p.getFromID() != null && p.getFromID().equals(WeaverPhotoBoxApplication.userUID)) {
			isOwner = true;
		} else {
			isOwner = false;
		}
		TagExecuter executer = new TagExecuter(webViewContainer,
				PhotoGalleryActivity.this, false, isOwner,
				WeaverPhotoBoxApplication.userUID, p.getId(), new TagCallBack());
		executer.Start();
	}

	/**
	 * Sets the field to true as soon as one tag's tagId equals userUID. It never lowers the field:
	 * flip() and MSG_REMOVESHOWTAG do that, and setUntagState shows the result.
	 */
	private boolean canUntag() {
		Photo p = getCurrentPhotoData();
		List<Tag> tags = p.tag;
		if (tags == null || tags.size() < 1) {
			return false;
		} else {
			Log.e(9, "----canUntag()--- photoID:" + p.getId() + " ");
			for (int i = 0; i < tags.size(); i++) {
				if (WeaverPhotoBoxApplication.userUID != null
						&& tags.get(i).tagId
								.compareTo(WeaverPhotoBoxApplication.userUID) == 0) {
					canUntag = true;
					break;
				}
				Log.e(9, "----canUntag()--- tags:" + i + " "
						+ p.getTag().get(i).getId() + "  "
						+ p.getTag().get(i).getName());
			}
		}
		return canUntag;
	}

	/**
	 * Safe to call before the view exists or after onDestroy, because UntagButton is checked for
	 * null.
	 */
	void setUntagState() {
		if (UntagButton != null) {
			if (canUntag == true) {
				UntagButton.setEnabled(true);
				UntagButton
						.setImageDrawable(this.getResources().getDrawable(
								R.drawable.button_untag));
			} else {
				UntagButton.setEnabled(false);
				UntagButton.setImageDrawable(this.getResources().getDrawable(
						R.drawable.button_untag_gray));
			}
		}
	}

	private void unTagPhoto() {
		Photo p = getCurrentPhotoData();
		boolean isOwner = false;
		if (p.getFromID() != null && p.getFromID().equals(WeaverPhotoBoxApplication.userUID)) {
			isOwner = true;
		} else {
			isOwner = false;
		}
		TagExecuter executer = new TagExecuter(webViewContainer,
				PhotoGalleryActivity.this, true, isOwner,
				WeaverPhotoBoxApplication.userUID, p.getId(), new TagCallBack());
		executer.Start();
	}

	private void refreshTags(List<Tag> tags) {
		showTags(tags);
	}

	/**
	 * While flipping, it reports true without drawing. Otherwise it draws the current photo's tags
	 * and reports whether they were shown; an exception yields false.
	 */
	private boolean showTags() {
		boolean shown = false;
		try {
			if (!isFliping) {
				Photo p = getCurrentPhotoData();
				if (!showTags(p.tag)) {
					return shown;
				}
			}
			shown = true;
		} catch (Exception e) {
			Log.e(9, "showTags() break Error!");
		}
		return shown;
	}

	/**
	 * Needs tagContainer and the cached original image. The labels are placed over the image as it
	 * fits the window, and the container is resized to that area.
	 */
	public boolean showTags(List<Tag> tags) {
		Log.e(9, "void showTags(List<Tag> tags) Bigein……");
		boolean shown = false;
		if (tags == null || tags.size() < 1) {
			return false;
		}
		if (tagContainer != null) {
			tagContainer.removeAllViews();
			Bitmap image = getCurrentPhotoImg();
			if (image != null) {
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				int winWidth = getWindow().getDecorView().getWidth();
				int winHeight = getWindow().getDecorView().getHeight();
				// The image is fitted inside the window with its aspect kept. Example: a 2000x1000
				// image in a 480x800 window gives 2000*800 > 1000*480, so the height becomes
				// 1000*480/2000 = 240 and the width 480.
				if (imageWidth > winWidth || imageHeight > winHeight) {
					if (imageWidth * winHeight > imageHeight * winWidth) {
						imageHeight = (imageHeight * winWidth) / imageWidth;
						imageWidth = winWidth;
					} else {
						imageWidth = (imageWidth * winHeight) / imageHeight;
						imageHeight = winHeight;
					}
				}
				tagContainer.getLayoutParams().width = imageWidth;
				tagContainer.getLayoutParams().height = imageHeight;
				for (int i = 0; i < tags.size(); i++) {
					Tag tag = tags.get(i);
					Log.e(112, tag.pointX + " " + tag.pointY);
					if (tag.pointX != null && tag.pointY != null) {
						TagLabelView tagName = new TagLabelView(this);
						tagName.setText(tag.name);
						tagName.setBackgroundResource(R.drawable.tag_label_background);
						tagName.setTextColor(Color.WHITE);
						tagName.setTextSize(14);
						// A view not yet laid out reports 0, so the offsets below are 0 for these
						// new labels.
						int tagWidth = tagName.getWidth();
						int tagHeight = tagName.getHeight();
						// pointX and pointY are read as percentages of the displayed size.
						// Example: pointX "50" on a 480-wide image gives centerX 240.
						Float centerX = (Float.valueOf(tag.pointX) * imageWidth)
								/ 100;
						Float centerY = (Float.valueOf(tag.pointY) * imageHeight)
								/ 100;
						Float offsetX = Float.valueOf(tagWidth / 2.0F);
						Float offsetY = Float.valueOf(tagHeight / 2.0F);
						Float paddingTop = centerY - offsetY;
						Float paddingLeft = centerX - offsetX;
						int top = Math.round(paddingTop);
						// Each later label is pushed another 36 px down.
						top += i * 36;
						int left = Math.round(paddingLeft);

						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout newLinearLayout = new LinearLayout(this);
						newLinearLayout.addView(tagName, layout);
						// The left padding is shifted by 5.2 px per character. Example: a
						// 5-character name at left 240 gets padding 214.
						newLinearLayout.setPadding(
								(int) (left - tag.name.length() * 5.2), top, 0,
								0);
						tagContainer.addView(newLinearLayout);

						Log.e(9, "void showTags(List<Tag> tags)" + tag.name
								+ " tag.pointX:" + tag.pointX + " tag.pointY:"
								+ tag.pointY + " tagWidth:" + tagWidth
								+ " tagHeight" + tagHeight + " paddingTop:"
								+ paddingTop + " paddingLeft:" + paddingLeft
								+ " Completed……");
					} else {
						// Stops at the first tag that has no point, so later tags are not drawn.
						break;
					}
				}
				// Returns true once the image was found, even when the first tag had no point.
				return true;
			} else {
				shown = false;
			}
		}
		return shown;
	}

	private void removeCurrentShowTags() {
		if (tagContainer != null) {
			tagContainer.removeAllViews();
		}
		Log.e(9, "void removeCurrentShowTags() Removed……");
	}

	/**
	 * Runs on a ThreadUpdatePhotoInfo worker. It claims lastGetPhotoInfoThreadID, fetches tags for
	 * the photo on screen and stores them on the matching list entry. It returns true only when an
	 * entry matched.
	 */
	private boolean updateCurrentPhotoTags() {
		boolean updated = false;
		lastGetPhotoInfoThreadID = Thread.currentThread().getId();
		String photoID = getCurrentPhotoData().getId();
		Log.e(9, "Begin  updateCurrentPhotoTags() photoID:" + photoID
				+ " lastGetPhotoInfoThreadID" + lastGetPhotoInfoThreadID
				+ "  Thread.currentThread().getId()"
				+ Thread.currentThread().getId());
		if (lastGetPhotoInfoThreadID != Thread.currentThread().getId()) {
			photoID = null;
			Log.e(9, "Before  updateCurrentPhotoTags() photoID:" + photoID
					+ " lastGetPhotoInfoThreadID" + lastGetPhotoInfoThreadID
					+ "  Thread.currentThread().getId()"
					+ Thread.currentThread().getId());
			return updated;
		}
		List<Tag> tagList = fbcache.getTags(photoID);
		// The fetch can take a while. If a newer worker started in the meantime it now owns the
		// ID, so this worker drops its result.
		if (lastGetPhotoInfoThreadID != Thread.currentThread().getId()) {
			photoID = null;
			Log.e(9, "After updateCurrentPhotoTags() photoID:" + photoID
					+ " lastGetPhotoInfoThreadID" + lastGetPhotoInfoThreadID
					+ "  Thread.currentThread().getId()"
					+ Thread.currentThread().getId());
			return updated;
		}
		for (int i = 0; i < photoListNet.size(); i++) {
			Photo photo = photoListNet.get(i);
			if (photo != null && photo.getId() == photoID) {
				photo.setTag(tagList);
				// Only when the matched photo is still the one on screen does the worker refresh
				// the untag state and post MSG_UPDATETAG; otherwise the tags are just stored.
				if (photoID == getCurrentPhotoData().getId()) {
					if (photo.getTag() != null) {
						for (int j = 0; j < photo.getTag().size(); j++) {
							Log.e(9,
									"photoID:" + photoID + " photo.getTag()"
											+ j + "  "
											+ photo.getTag().get(j).getName());
						}
					}
					canUntag();
					handler.sendEmptyMessage(MSG_UPDATETAG);
				}
				return true;
			}
		}
		return updated;
	}

	/**
	 * Four thumbnails go to onClick and reach onEffectClick through its default case. imgMore
	 * opens the external editor instead.
	 */
	private void initEffectWidget() {
		imgOrg = (ImageView) findViewById(R.id.effect_org_image);
		imgFlame = (ImageView) findViewById(R.id.effect_flame_image);
		imgSepia = (ImageView) findViewById(R.id.effect_sepia_image);
		imgTahoe = (ImageView) findViewById(R.id.effect_tahoe_image);
		imgBW = (ImageView) findViewById(R.id.effect_bw_image);
		imgMore = (ImageView) findViewById(R.id.effect_more_image);

		imgOrg.setOnClickListener(this);
		imgFlame.setOnClickListener(this);
		imgSepia.setOnClickListener(this);
		imgTahoe.setOnClickListener(this);
		imgBW.setOnClickListener(this);
		imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor works through temporary files in external storage, so it needs
				// mounted media.
				if (!isExternalStorageAvilable()) {
					showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
				} else {
					tracker.trackEvent("PhotoGallery", "ImgMore.", null,0);
					mGalleryFolder = createFolders();
					createSourceFile();
					// createSourceFile has shown the error when the source could not be written.
					if (mInputFile != null) {
						startFeather();
					}
				}
			}
		});
	}

	/**
	 * Each filter starts from the cached original, so effects replace one another rather than
	 * stack, and the original case shows the cached bitmap unchanged. The result goes only into
	 * the display slot.
	 */
	private void onEffectClick(View v) {
		Bitmap bitmap = getCurrentPhotoImg();
		Bitmap bitmapEffect = bitmap;
		switch (v.getId()) {
		case R.id.effect_org_image:
			tracker.trackEvent("PhotoGallery", "OrgImage", null,0);
			break;
		case R.id.effect_flame_image:
			tracker.trackEvent("PhotoGallery", "FlameImage", null,0);
			bitmapEffect = BitmapFilter.flame(bitmap);
			break;
		case R.id.effect_sepia_image:
			tracker.trackEvent("PhotoGallery", "SepiaImage", null,0);
			bitmapEffect = BitmapFilter.sepia(bitmap);
			break;
		case R.id.effect_tahoe_image:
			tracker.trackEvent("PhotoGallery", "TahoeImage", null,0);
			bitmapEffect = BitmapFilter.tahoe(bitmap);
			break;
		case R.id.effect_bw_image:
			tracker.trackEvent("PhotoGallery", "BWImage", null,0);
			bitmapEffect = BitmapFilter.gray(bitmap);
			break;
		}
		setCurrentBitmap(bitmapEffect);
	}

	/**
	 * When the editor returns OK, its result is decoded at the cached original's size and shown,
	 * and both temporary files are deleted. When it is cancelled, only the files are removed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTION_REQUEST_FEATHER:
				Uri imageUri = data.getData();
				try {
					Bitmap bitmap = getCurrentPhotoImg();
					// The result is decoded at the original's width and height.
					Bitmap bitmapEffect = ImageLoader
							.loadFromUri(this, imageUri, bitmap.getWidth(),
									bitmap.getHeight(), null);
					setCurrentBitmap(bitmapEffect);
				} catch (IOException e) {
					Toast.makeText(this, "Failed to load image " + imageUri, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

				// delete temporary files
				mOutputFile.delete();
				mInputFile.delete();

				mOutputFile = null;
				mInputFile = null;
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Either file may be null here if creating it failed.
			switch (requestCode) {
			case ACTION_REQUEST_FEATHER:
				if (mOutputFile != null) {
					mOutputFile.delete();
					mOutputFile = null;
				}
				if (mInputFile != null) {
					mInputFile.delete();
					mInputFile = null;
				}
				break;
			}
		}
	}

	/**
	 * Writes the cached original at JPEG quality 100 into mGalleryFolder as the editor's input.
	 * mInputFile is set only after compress returns.
	 */
	private void createSourceFile() {
		try {
			File file = new File(mGalleryFolder, "aviary_source.jpg");
			FileOutputStream iStream = new FileOutputStream(file);
			Bitmap bitmap = getCurrentPhotoImg();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
			mInputFile = file;
		} catch (IOException e) {
			e.printStackTrace();
			new AlertDialog.Builder(this)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage(e.getMessage()).show();
		}
	}

	/**
	 * Creates the empty output file, then starts the editor with the input and output as file
	 * URIs. If the output cannot be created, an alert is shown and the editor does not start.
	 */
	private void startFeather() {
		try {
			// create a temporary output file
			File file = new File(mGalleryFolder, "aviary_destination.jpg");
			file.createNewFile();
			mOutputFile = file;
		} catch (IOException e) {
			e.printStackTrace();
			new AlertDialog.Builder(PhotoGalleryActivity.this)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage(e.getMessage()).show();
			return;
		}
		Intent newIntent = new Intent(this, FeatherActivity.class);

		newIntent.setData(Uri.parse("file://" + mInputFile.getAbsolutePath()));
		newIntent.putExtra("API_KEY", API_KEY);
		newIntent.putExtra("output", Uri.parse("file://"
				+ mOutputFile.getAbsolutePath()));
		newIntent.putExtra("output-quality", 100);

		// Turns off the effect external pack loading
		newIntent.putExtra("effect-enable-external-pack", false);
		// Limits the editor to five tools.
		newIntent.putExtra("tools-list", new String[] {
				FilterLoaderFactory.Filters.ENHANCE.name(),
				FilterLoaderFactory.Filters.EFFECTS.name(),
				FilterLoaderFactory.Filters.CROP.name(),
				FilterLoaderFactory.Filters.DRAWING.name(),
				FilterLoaderFactory.Filters.TEXT.name() });

		startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
	}

	/**
	 * Uses an aviary folder under the public Pictures directory. It falls back to the external
	 * storage root when that directory is null or the folder cannot be made.
	 */
	private File createFolders() {
		File baseDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (baseDir == null) {
			return Environment.getExternalStorageDirectory();
		}
		File aviaryFolder = new File(baseDir, FOLDER_NAME);
		if (aviaryFolder.exists()) {
			return aviaryFolder;
		}
		if (aviaryFolder.mkdirs()) {
			return aviaryFolder;
		}
		return Environment.getExternalStorageDirectory();
	}

	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * The say-something dialog posts its text through postToFaceBook. The storage dialog only
	 * shows a message.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case CREATE_SAYSOMETHING_DIALOG:
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater
					.inflate(
							R.layout.photo_gallery_share_say_something,
							(ViewGroup) findViewById(R.layout.public_tansparent_activity_layout));

			builder = new AlertDialog.Builder(this).setView(layout);

			final Button saySomethingCancelButton = (Button) layout
					.findViewById(R.id.say_something_dialog_cancel);
			final Button saySomethingOkButton = (Button) layout
					.findViewById(R.id.say_something_dialog_ok);
			final EditText saySomethingEditText = (EditText) layout
					.findViewById(R.id.et_say_something);
			saySomethingCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// removeDialog drops the managed dialog, so the next showDialog builds it
					// again through this method with an empty field.
					removeDialog(CREATE_SAYSOMETHING_DIALOG);
				}
			});
			saySomethingOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = saySomethingEditText.getText().toString();
					postToFaceBook(message);
					removeDialog(CREATE_SAYSOMETHING_DIALOG);
				}
			});
			dialog = builder.create();
			break;

		case EXTERNAL_STORAGE_UNAVAILABLE:
			dialog = new AlertDialog.Builder(this).setTitle("Attention")
					.setMessage(
							"sdcard is missing or currently not mounted. Cannot continue. ")
					.create();
			break;
		}
		return dialog;
	}

	/**
	 * Stores the bitmap only if index lies in rcm's current window, and marks the photo loaded. If
	 * it is the photo on screen, MSG_UPDATEPHOTO is posted so the UI thread redraws. Before
	 * initData creates rcm, this does nothing.
	 */
	public void setListImg(int index, Bitmap bitmap) {
		if (rcm == null) {
			return;
		}
		for (int i = rcm.reInit().low; i <= rcm.reInit().high; i++) {
			if (index == i) {
				Log.e(9, "setListImg:" + index);
				mImgList.set(index, bitmap);
				if (photoListNet != null && index >= 0
						&& index < photoListNet.size()) {
					photoListNet.get(index).setLoadedFlag(true);
				}
				Log.e(9, " getShowPhotoIndex() :" + getShowPhotoIndex());
				if (index == getShowPhotoIndex()) {
					handler.sendEmptyMessage(MSG_UPDATEPHOTO);
					Log.e(9, "Update Screen!" + index + "  photoID:"
							+ getCurrentPhotoData().getId() + "  size:"
							+ bitmap.getWidth() + "*" + bitmap.getHeight());
				}
				return;
			}
		}
		// Bitmaps for indices outside the window are passed to CleanImg instead of being stored.
		CleanImg(bitmap);
	}

	public static Bitmap getImg(int index) {
		return mImgList.get(index);
	}

	/**
	 * Empties the slot and clears the photo's loaded flag, so clicks wait until the photo is
	 * loaded again. An already empty slot is left as it is.
	 */
	public void reSetImg(int index) {
		if (mImgList.get(index) == null) {
			return;
		} else {
			mImgList.set(index, null);
			if (photoListNet != null && index >= 0
					&& index < photoListNet.size()) {
				photoListNet.get(index).setLoadedFlag(false);
				Log.e(9,
						"reSetImg(List<Photo> photoList,int index): " + index);
			}
		}
	}

	public void CleanImg(Bitmap img) {
		if(null != img && !img.isRecycled())
		{
		}
	}

	/**
	 * The OK button also cancels notification 0.
	 */
	public void showNoSDCardDialog(Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_btn_prompt);
		dialog.setMessage(R.string.alert_sd_unavailable);
		dialog.setPositiveButton(R.string.dialog_btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.cancel(0);
					}
				});
		dialog.show();
	}

	/**
	 * A null DBManager leads to the no-SD-card dialog. Otherwise a spinner is shown while a thread
	 * downloads the current photo of albumID through fbcache, and downloadHandler closes the
	 * spinner afterwards.
	 */
	private void download() {
		dbManager = application.getDBManager();
		if (dbManager == null) {
			showNoSDCardDialog(this);
		} else {
			progressDialog = new ProgressDialog(PhotoGalleryActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("one moment");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			new Thread() {
				public void run() {
					Photo photo = getCurrentPhotoData();
					ArrayList<Photo> photoList = new ArrayList<Photo>();
					photoList.add(photo);
					fbcache.downloadPhotos(albumID, photoList);
					downloadHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
				}
			}.start();
		}
	}

	/**
	 * Workers that are started and not yet pruned. onDestroy stops and drops all of them.
	 */
	List<PhotoThread> threadList;

	/**
	 * Starts the worker, records it, then prunes the ones whose run has finished. Callers include
	 * the UI thread, the polling loop and TagCallBack.
	 */
	private void addThread(PhotoThread pt) {
		if (threadList == null) {
			threadList = new ArrayList<PhotoThread>();
		}
		if (pt != null) {
			pt.start();
			threadList.add(pt);
			Log.e(9, "PhotoGalleryActivity addThread……Event:" + pt.iEvent
					+ "  id:" + pt.getId());
		}
		PhotoThread p;
		int i = 0;
		// drop threads that have finished running
		for (i = 0; i < threadList.size(); i++) {
			p = threadList.get(i);
			if (p == null) {
				continue;
			} else if (p.isRun == false) {
				threadList.remove(p);
				i--;
				if (i == -1) {
					if (threadList.isEmpty()) {
						break;
					}
					i = 0;
				}
			}
		}
		Log.e(9, "PhotoGalleryActivity ThreadSize:" + threadList.size());
	}

	/**
	 * Removes the photo on screen from both parallel lists at the same index, so they stay
	 * aligned. It then records the old total so that updatePhotoBitmap refocuses, and gives rcm
	 * the new size.
	 */
	private void deleteCurrentPhotoView() {
		if (galleryView == null || photoListNet == null) {
			return;
		}
		int index = getShowPhotoIndex();

		Log.e(9, "deleteCurrentPhotoView():index:" + index);
		photoListNet.set(index, null);
		photoListNet.remove(index);

		mImgList.set(index, null);
		mImgList.remove(index);

		lastPhotoTotalNum = photoTotalNum;
		photoTotalNum = photoListNet.size();
		rcm.change_list_size(photoTotalNum);
	}

	/**
	 * Reads the new screen size and rebuilds the adapter at photoIndex. A second rebuild follows
	 * after 300 ms.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		imageAdapter = new PhotoGalleryImageAdapter(this);
		galleryView.setAdapter(imageAdapter);
		galleryView.setSelection(photoIndex);
		// TimerTask runs on the timer's own thread, so it posts SHOW_BIGPIC to have the adapter
		// set again on the UI thread.
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(SHOW_BIGPIC);
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 300);
	}

	/**
	 * A worker that runs one job chosen by iEvent. isRun starts true, is cleared by over() or when
	 * run() ends, and is what addThread prunes on.
	 */
	private class PhotoThread extends Thread {
		private int iEvent;
		private boolean isRun;

		public PhotoThread(int event) {
			iEvent = event;
			isRun = true;
		}

		public void run() {
			if (isRun == false) {
				return;
			}
			switch (iEvent) {
			case ThreadInit:// initData
				initData();
				break;
			case ThreadMain:// Loop
				// The polling loop runs every 100 ms until over() is called.
				while (isRun) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// When the first and last visible positions match, a single photo fills the
					// gallery. If that photo differs from photoIndex, the UI thread is asked to
					// read the selection.
					if (galleryView!=null)
					if (photoIndex !=galleryView.getFirstVisiblePosition()&&
							galleryView.getFirstVisiblePosition() == galleryView.getLastVisiblePosition()) {
							handler.sendEmptyMessage(MSG_UPDATEINDEX);
					}

					// Example: flips at 0 ms and 500 ms set LastFlipTime to 500. The first poll
					// after 1300 ms settles the burst once, because isFliping is then cleared.
					// Settling recomputes untag and starts fresh bitmap and tag workers.
					if ((System.currentTimeMillis() - LastFlipTime) > 800
							&& isFliping) {
						isFliping = false;
						canUntag();
						handler.sendEmptyMessage(MSG_UPDATETAG);
						addThread(new PhotoThread(ThreadUpdatePhotoBitmap));
						addThread(new PhotoThread(ThreadUpdatePhotoInfo));
					}
				}
				break;
			case ThreadUpdatePhotoBitmap:
				updatePhotoBitmap();
				break;
			case ThreadUpdatePhotoInfo:
				updateCurrentPhotoTags();
				break;
			}
			// Marks the worker as done so that addThread prunes it.
			isRun = false;
		}

		public void over() {
			isRun = false;
		}

		public boolean getRunState() {
			return isRun;
		}
	}

	/**
	 * Label view used by showTags, which replaces this text with the tag name. onDraw logs the
	 * laid-out and measured sizes.
	 */
	public class TagLabelView extends TextView {
		public TagLabelView(Context context) {
			super(context);
			setText("test test ");
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Log.e(147,
					"width: " + getWidth() + ",height: "
							+ getHeight());
			Log.e(147,
					"MeasuredWidth: " + getMeasuredWidth()
							+ ",MeasuredHeight: " + getMeasuredHeight());
		}
	}

	/**
	 * Receives TagExecuter results. A new tag reloads tags from fbcache, while an untag is applied
	 * to the local list only.
	 */
	private class TagCallBack implements TagExecuter.Callback {

		@Override
		public void TagDone() {
			addThread(new PhotoThread(ThreadUpdatePhotoInfo));
		}

		@Override
		public void TagCancel() {
		}

		@Override
		public void UntagDone() {
			// Removes only the first tag whose tagId equals userUID, then redraws from the local
			// list without fetching again.
			Photo p = getCurrentPhotoData();
			List<Tag> tags = p.tag;
			if (tags == null || tags.size() < 1) {
				return;
			} else {
				for (int i = 0; i < tags.size(); i++) {
					if (tags.get(i).tagId
							.compareTo(WeaverPhotoBoxApplication.userUID) == 0) {
						tags.remove(i);
						p.tag = tags;

						Log.e(9,
								" cTagCallBack :public void UntagDone(): photoID"
										+ p.getId() + " setIndex:"
										+ getShowPhotoIndex());
						break;
					}
				}
				refreshTags(tags);
			}
		}
	}
}
