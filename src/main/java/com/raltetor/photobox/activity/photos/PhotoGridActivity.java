/*
 * Shows an album's photos in a grid, loads thumbnails on background threads, and lets the user
 * pick photos to download or, when the "type" extra is present, to save to the phone, email or
 * delete. onCreate reads the intent extras, and initwidget builds one of two button rows before
 * calling initData. initData fetches the photo list on the thread pool, fills photoItemDataList so
 * it lines up by index with the static photoListNet, and posts MSG_INIT to attach the adapter. A
 * second pool job waits for the grid's layout, creates the reclaim window and calls getListBitmap;
 * later scroll events move that window through setReclaim and load again. UI changes from worker
 * threads are mostly posted through handler and downloadHandler, and onDestroy nulls gridview,
 * which ends the layout-polling loop.
 */
package com.raltetor.photobox.activity.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.downloaded.DownloadedActivity;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.util.reclaim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoGridActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Message codes handled by handler; worker threads post them so that view changes run on the
	 * thread that created the handler.
	 */
	private static final int MSG_INIT = 91;
	private static final int MSG_UPDATEPHOTO = 92;
	private static final int MSG_HIDEPROGRESSBAR = 93;
	private static final int MSG_SHOWPROGRESSBAR = 94;
	private static final int MSG_SAVE_TO_PHOTO = 95;

	/**
	 * Codes for downloadHandler: DOWNLOAD_INCREASE after each photo that downloads, DOWNLOAD_DONE
	 * once the download loop ends.
	 */
	private static final int DOWNLOAD_DONE = 2;
	private static final int DOWNLOAD_INCREASE = 3;

	public GridView gridview;
	private String type;
	private Button saveToPhoneBtn, downloadBtn, deleteBtn, emailBtn;
	private Button allBtn;
	private Button noneBtn;
	private Button rightBtn, refreshBtn;
	private LinearLayout downloadrow;
	private LinearLayout savePhotoRow;
	private String albumID, source;
	private String AlbumTitle;
	private String AlbumCount;
	private ProgressDialog pBar;
	private boolean canRefresh = false;
	private FPDDataCache fbcache;
	private DBManager dbManager;

	/**
	 * True while selection mode is on. Item taps then toggle a photo's selection instead of
	 * opening the gallery.
	 */
	private boolean MULTIPLECHOOSE = false;
	/**
	 * Set and cleared together with MULTIPLECHOOSE; onItemClick updates the "selected" title only
	 * while it is true.
	 */
	private boolean isSelecting = false;
	/**
	 * Static list shared by every instance of this activity and read by index alongside
	 * photoItemDataList.
	 */
	public static List<Photo> photoListNet;
	/**
	 * Positions of the selected items in ascending order, rebuilt by each getDownloadData call;
	 * the delete action reads it back to front.
	 */
	private List<Integer> deleteIndexList;
	/**
	 * Number of selected items; onItemClick raises and lowers it on each toggle, and selectedAll
	 * and selectedNone overwrite it.
	 */
	private int chooseNumber = 0;
	/**
	 * Sum of getPhotoSize() over the selected photos, in the units that getSize divides down to
	 * megabytes.
	 */
	private int chooseSize = 0;
	private boolean hasPhotoes = false;

	// reclaim
	private ProgressBar pgBar;
	/**
	 * screenSize is the number of cells visible after the first layout, raised to at least 12;
	 * preLoadSize is set equal to it, and photoSize is the album's photo count.
	 */
	private int screenSize, preLoadSize, photoSize;
	private reclaim rcm;
	/**
	 * Ranges returned by rcm.changeFocus: getListBitmap treats entry 0 as the range to load and
	 * entry 1 as the range to clear. It is null until rcm exists.
	 */
	private List<reclaim.range> ReclaimList;
	/**
	 * Load range from the latest setReclaim call. A running getListBitmap compares its own range
	 * with this one to tell that the focus has moved.
	 */
	private reclaim.range lastGetBitmapRange;
	/**
	 * Id of the thread that last entered getListBitmap, or the UI thread after refresh. Any
	 * earlier loader sees a different id at its next check and returns 2, so only the newest
	 * loader keeps fetching.
	 */
	private long lastGetBitmapThreadID;
	/**
	 * Scroll state, id of the newest fling sampler thread, and the first visible position at the
	 * last sample, all shared with the scroll jobs.
	 */
	private int gridViewScrollState;
	private long gridViewScrollThreadID;
	private int gridViewScrollFirstIndex;
	/**
	 * Written by the fling sampler and read by the job it starts; speed is the change in first
	 * visible position between two samples.
	 */
	private int speed;
	private int scrollFirstIndex;

	public PhotoGridImageAdapter imageAdapter;
	public List<ItemData> photoItemDataList;

	/**
	 * State for one grid position. smallPhotoBitmap holds the square-cropped thumbnail and is null
	 * until it loads or after reSetPhotoItemMemory releases it; hadSmallBitmap is set on load and
	 * is not cleared by that release.
	 */
	class ItemData {
		View itemView;
		Bitmap smallPhotoBitmap;
		Photo photo;
		boolean isSelected;
		boolean hadSmallBitmap;

		public ItemData() {
			itemView = null;
			smallPhotoBitmap = null;
			photo = null;
			isSelected = false;
			hadSmallBitmap = false;
		}
	}

	TextView textView;
	TextView titleTextView;
	TextView selectTitle;
	public LayoutInflater inflater;

	/**
	 * Multiplier used only by getEmailSize: a 1.00 MB selection shows as 1.33 MB over email.
	 */
	private static final float BloatRatio = 1.33f;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(9, "PhotoGridActivity ------ onCreate!!");

		// AlbumTitle must be present, because initwidget calls length() on it and initData
		// compares it with fixed titles.
		Intent intent = getIntent();
		source = intent.getStringExtra("source");
		albumID = intent.getStringExtra("AlbumID");
		type = intent.getStringExtra("type");
		AlbumTitle = intent.getStringExtra("AlbumTitle");
		AlbumCount = intent.getStringExtra("AlbumCount");
		initwidget();
	}

	private void initwidget() {
		setContentView(R.layout.photo_grid);
		pgBar = (ProgressBar) findViewById(R.id.grid_pgbar);
		fbcache = application.getFPDDataCache();

		rightBtn = (Button) findViewById(R.id.view_menu);
		rightBtn.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		textView = (TextView) findViewById(R.id.hom);
		titleTextView = (TextView) findViewById(R.id.photo_title);
		String AlbumTitleString = AlbumTitle;
		// Titles of 15 characters or more keep their first 15 and gain "...", so a 20-character
		// title shows 15 characters plus the dots, and a title of exactly 15 characters also gains
		// them.
		if (AlbumTitleString.length() >= 15) {
			AlbumTitleString = AlbumTitleString.substring(0, 15) + "...";
		}
		titleTextView.setText(AlbumTitleString);
		// A non-null type selects the saved-photos layout with save, email and delete buttons.
		// Otherwise the row has a download button plus a refresh button.
		if (type != null) {
			selectTitle = (TextView) findViewById(R.id.select_title);
			selectTitle.setText("0.00 MBytes(0.00 MBytes over Email)");
			savePhotoRow = (LinearLayout) findViewById(R.id.save_download_row);
			saveToPhoneBtn = (Button) findViewById(R.id.save_to_phone);
			emailBtn = (Button) findViewById(R.id.email);
			deleteBtn = (Button) findViewById(R.id.save_delete);

			allBtn = (Button) findViewById(R.id.save_all);
			noneBtn = (Button) findViewById(R.id.save_none);

			saveToPhoneBtn.setOnClickListener(this);
			emailBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);

			allBtn.setOnClickListener(this);
			noneBtn.setOnClickListener(this);

			Log.d(9, "download activity.");
		} else {

			downloadrow = (LinearLayout) findViewById(R.id.download_row);
			downloadBtn = (Button) findViewById(R.id.dowanload);
			downloadBtn.setOnClickListener(this);

			allBtn = (Button) findViewById(R.id.all);
			allBtn.setOnClickListener(this);
			noneBtn = (Button) findViewById(R.id.none);
			noneBtn.setOnClickListener(this);
			refreshBtn = (Button) findViewById(R.id.button_refresh);
			refreshBtn.setVisibility(View.VISIBLE);
			refreshBtn.setOnClickListener(this);

		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		linearLayout.setBackgroundColor(Color.WHITE);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initData must run after gridview and the buttons are found, since its jobs read gridview
		// and post messages that touch these views.
		initData();

		gridview.setOnScrollListener(this);

	}

	public LayoutInflater mInflater;

	/**
	 * Runs on threadPool and does nothing on the calling thread except submit the job, so refresh
	 * can call it from a click.
	 */
	private void initData() {
		try {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Starts every (re)load as idle at position 0. Taking the sampler id here
					// makes any fling sampler still running exit.
					gridViewScrollState = SCROLL_STATE_IDLE;
					gridViewScrollFirstIndex = 0;
					gridViewScrollThreadID = Thread.currentThread().getId();
					handler.sendEmptyMessage(MSG_SHOWPROGRESSBAR);
					hadDelete = false;
					photoListNet = null;
					if (photoItemDataList != null)
						photoItemDataList.clear();
					else
						photoItemDataList = new ArrayList<ItemData>();

					// Source of the list: a non-null type reads the local cache for albumID,
					// "Recent Feed" uses the feed list, and any other title pages through albumID
					// + "/photos" with getPhotoList.
					if (type != null) {
						photoListNet = fbcache.getLocalPhotoList(albumID, 0);
					} else {
						if (AlbumTitle.equals("Recent Feed")) {
							photoListNet = application.getFPDfacebookUtil().getAllRecentFeedList();
						} else if (AlbumTitle.equals("Tagged Photos")) {
							photoListNet = getPhotoList(albumID + "/photos");
						} else {
							photoListNet = getPhotoList(albumID + "/photos");
						}
					}

					photoSize = photoListNet.size();
					// insert 'PhotoItem' to Adapter.
					if (photoSize > 0) {
						Log.e(9, "initData() photoListNet.size():" + photoListNet.size() + "  photoSize:" + photoSize);
						for (int i = 0; i < photoSize; i++) {
							ItemData item = new ItemData();
							item.photo = photoListNet.get(i);
							photoItemDataList.add(item);
						}

						// The adapter is built here but attached on the handler's thread when
						// MSG_INIT arrives.
						imageAdapter = new PhotoGridImageAdapter(PhotoGridActivity.this);
						handler.sendEmptyMessage(MSG_INIT);
						hasPhotoes = true;

						threadPool.execute(new Runnable() {
							@Override
							public void run() {
								if (gridview != null) {
									// The background job polls the grid every 500 ms until its
									// layout settles. It waits until the last visible position is
									// valid (not -1) and unchanged since the previous poll, and is
									// not stuck at 0 unless the album has exactly one photo. The
									// -2 start value forces at least one extra poll. The loop also
									// ends once onDestroy nulls gridview, and then the job ends.
									int previousLastVisible = -2;
									// wait until the grid has laid out its visible items
									while (gridview != null
											&& (gridview.getLastVisiblePosition() == -1
													|| previousLastVisible != gridview.getLastVisiblePosition() || ((gridview
													.getLastVisiblePosition() == 0) && photoSize != 1))) {
										previousLastVisible = gridview.getLastVisiblePosition();
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (gridview == null)
										return;
									// Counts the cells on screen. For example, positions 3 to 11
									// give 9, which is raised to the floor of 12.
									screenSize = gridview.getLastVisiblePosition() - gridview.getFirstVisiblePosition()
											+ 1;
									screenSize = screenSize >= 12 ? screenSize : 12;
									preLoadSize = screenSize;
									// The window is sized so that one screen is loaded and one
									// screen more is preloaded.
									rcm = new reclaim(photoSize, screenSize, preLoadSize);
									lastGetBitmapRange = null;
									// Focuses the window on the first photo; getListBitmap then
									// loads the visible cells and the rest of that range.
									setReclaim(0);
									Log.e(9, "Get Screen Item Numbers!" + screenSize);
									getListBitmap(photoListNet);
								}
							}
						});
					}
					// Runs after the list is ready, even when it is empty, so refresh becomes
					// possible again whether or not photos arrived.
					handler.sendEmptyMessage(MSG_HIDEPROGRESSBAR);
					canRefresh = true;
				}
			});
		} catch (Exception e) {
			canRefresh = true;
			Log.e(9, "--initData()-- Error:" + e.getMessage() + "  " + e.toString());
		}
	}

	/**
	 * Loads thumbnails for the current reclaim window. It returns 2 when there is no list or
	 * window, the activity is finishing, or a newer loader has started; it returns 1 when the load
	 * range changed during the second loop; it returns 0 when all fetches are done. It first
	 * releases the clear range, then fills the visible cells, then the rest of the load range.
	 */
	private int getListBitmap(List<Photo> photoList) {
		// Claims the loader role so that any getListBitmap still running on another thread stops
		// at its next thread-id check.
		lastGetBitmapThreadID = Thread.currentThread().getId();
		if (photoList == null || photoList.size() < 1 || ReclaimList == null) {
			Log.e(9, "getAdapter(List<Photo> photoList) photoList no data;");
			return 2;
		} else {
			photoSize = photoList.size();
			int i, j;
			boolean isReset = true;
			reclaim.range deleteR, newR;
			// setReclaim clears and replaces the list on other threads under the same lock.
			synchronized (this) {
				if (ReclaimList == null)
					return 2;
				deleteR = ReclaimList.get(1);
				newR = ReclaimList.get(0);
			}
			Bitmap bitmap;
			Photo photo;
			int firstIndex, lastIndex;
			if (deleteR != null && rcm != null) {
				Log.e(9, "private synchronized void getListBitmap:Clean range:[" + deleteR.low + "," + deleteR.high
						+ "]");
				// Each index in the clear range is released unless the inner loop finds it in the
				// rcm.reInit() range. For example, if the clear range is [0,11] and that range is
				// [6,17], only 0 to 5 are released.
				for (i = deleteR.low; i <= deleteR.high; i++) {
					isReset = true;
					// A cleared index keeps its bitmap when it also lies in the range reported by
					// rcm.reInit(); both bounds are inclusive, as everywhere else.
					for (j = rcm.reInit().low; j <= rcm.reInit().high; j++) {
						if (i == j) {
							isReset = false;
							break;
						}
					}
					if (isReset)
						reSetPhotoItemMemory(i);
				}
			}

			Log.e(9, "private int getListBitmap:[" + newR.low + "," + newR.high + "]");
			// Visible cells are filled first so that the thumbnails on screen appear before the
			// preloaded ones.
			firstIndex = gridview.getFirstVisiblePosition();
			lastIndex = gridview.getLastVisiblePosition();
			for (i = firstIndex; i <= lastIndex; i++) {
				photo = photoList.get(i);
				// Only cells without a thumbnail are fetched, so a repeat call after a small
				// scroll skips what is already loaded.
				if (getPhotoItemBitmap(i) == null) {
					// The check runs both before and after the blocking fetch, because the fetch
					// can take long enough for the activity to finish or for a newer loader to
					// take over.
					if (isFinishing() || lastGetBitmapThreadID != Thread.currentThread().getId()) {
						Log.e(9, i
								+ " getListBitmap lastGetBitmapThreadID != Thread.currentThread().getId() before break;");
						return 2;
					}
					bitmap = null;
					try {
						bitmap = fbcache.getImage(photo.photoId, photo.pictureURL, 0);
					} catch (Exception e) {
						Log.e(9, i
								+ " getListBitmap  bitmap = fbcache.getImage(photo.photoId, photo.pictureURL, 0) Error  continue next!"
								+ e.getMessage() + "  " + e.toString());
						continue;
					}
					if (isFinishing() || lastGetBitmapThreadID != Thread.currentThread().getId()) {
						Log.e(9, i
								+ " getListBitmap lastGetBitmapThreadID != Thread.currentThread().getId() after break;");
						return 2;
					}
					if (bitmap != null)
						setPhotoItemBitmap(i, bitmap);
				}
			}

			// Covers the preload part of the load range. Positions already handled by the visible
			// loop are skipped.
			for (i = newR.low; i <= newR.high; i++) {
				if (i < firstIndex || i > lastIndex) {
					photo = photoList.get(i);

					if (isFinishing() || lastGetBitmapThreadID != Thread.currentThread().getId()) {
						Log.e(9, i
								+ " getListBitmap lastGetBitmapThreadID != Thread.currentThread().getId() before break;");
						return 2;
					}
					bitmap = null;
					try {
						bitmap = fbcache.getImage(photo.photoId, photo.pictureURL, 0);
					} catch (Exception e) {
						Log.e(9, i
								+ " getListBitmap  bitmap = fbcache.getImage(photo.photoId, photo.pictureURL, 0) Error  break;"
								+ e.getMessage() + "  " + e.toString());
						continue;
					}
					if (isFinishing() || lastGetBitmapThreadID != Thread.currentThread().getId()) {
						Log.e(9, i
								+ " getListBitmap lastGetBitmapThreadID != Thread.currentThread().getId() after break;");
						return 2;
					}
					if (bitmap != null)
						setPhotoItemBitmap(i, bitmap);
					// newR and lastGetBitmapRange start as the same entry of ReclaimList; a later
					// setReclaim replaces lastGetBitmapRange. On a mismatch, the thumbnail just
					// set is released and the call returns 1, leaving the new range to the loader
					// that setReclaim's caller starts.
					if (lastGetBitmapRange.low != newR.low || lastGetBitmapRange.high != newR.high) {
						newR.low = lastGetBitmapRange.low;
						newR.high = lastGetBitmapRange.high;
						reSetPhotoItemMemory(i);
						return 1;
					}
				}
			}
			return 0;
		}
	}

	/**
	 * Holds the image and check box of one grid cell.
	 */
	class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;

	}

	/**
	 * Static flag; when onResume finds it set, it prunes photoItemDataList to match photoListNet.
	 * initData clears it on each load.
	 */
	public static boolean hadDelete = false;

	/**
	 * Integer division gives whole kilobytes, and the float division turns those into megabytes
	 * rounded to two places. For example, 1,500,000 becomes 1464 KB, then 1.4296875, shown as
	 * 1.43. Any input of 1024 or less returns 0.
	 */
	private float getSize(int photoSize) {
		float k = photoSize > 1024 ? photoSize / 1024 : 0;
		float m = k / 1024;
		if (k <= 0)
			return 0;
		return (Math.round(m * 100)) / 100f;
	}

	/**
	 * Same steps as getSize, scaled by BloatRatio before rounding: 1,500,000 gives 1.4296875 ×
	 * 1.33 ≈ 1.9015, shown as 1.9.
	 */
	private float getEmailSize(int photoSize) {
		float k = photoSize > 1024 ? photoSize / 1024 : 0;
		float m = k / 1024 * BloatRatio;
		if (k <= 0)
			return 0;
		return (Math.round(m * 100)) / 100f;
	}

	/**
	 * One listener serves every button. Each branch ends by posting MSG_UPDATEPHOTO or by
	 * notifying the adapter directly so that the check marks redraw.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_menu:
			tracker.trackEvent("PhotoGrid", "Menu", null, 0);
			if (!hasPhotoes) {
				break;
			}
			// Entering selection mode disables the action buttons until the first pick. Leaving it
			// restores the album title and menu button, hides the action row and clears all
			// selections.
			if (MULTIPLECHOOSE == false) {
				MULTIPLECHOOSE = true;
				isSelecting = true;
				titleTextView.setText(R.string.view_select_photos);
				rightBtn.setBackgroundResource(R.drawable.button_bg_hover);
				rightBtn.setText(R.string.btn_cancel);
				if (type != null) {
					chooseSize = 0;
					selectTitle.setText("0.00 MBytes(0.00 MBytes over Email)");
					selectTitle.setVisibility(View.VISIBLE);
					savePhotoRow.setVisibility(View.VISIBLE);
					saveToPhoneBtn.setEnabled(false);
					emailBtn.setEnabled(false);
					deleteBtn.setEnabled(false);
				} else {
					refreshBtn.setVisibility(View.GONE);
					downloadrow.setVisibility(View.VISIBLE);
					downloadBtn.setEnabled(false);
				}
			} else {
				isSelecting = false;
				MULTIPLECHOOSE = false;
				titleTextView.setText(AlbumTitle);
				rightBtn.setBackgroundResource(R.drawable.btn_menu_selector);
				rightBtn.setText("");
				if (type != null) {
					selectTitle.setVisibility(View.GONE);
					savePhotoRow.setVisibility(View.GONE);
					// Text colour Integer.MAX_VALUE is the value this class uses throughout for
					// disabled action buttons; Color.WHITE marks them enabled.
					saveToPhoneBtn.setTextColor(Integer.MAX_VALUE);
					emailBtn.setTextColor(Integer.MAX_VALUE);
					deleteBtn.setTextColor(Integer.MAX_VALUE);
				} else {
					refreshBtn.setVisibility(View.VISIBLE);
					downloadrow.setVisibility(View.GONE);
					downloadBtn.setTextColor(Integer.MAX_VALUE);
				}
				selectedNone();
			}
			handler.sendEmptyMessage(MSG_UPDATEPHOTO);
			break;

		case R.id.button_refresh:
			tracker.trackEvent("PhotoGrid", "Refresh", null, 0);
			refresh();
			break;

		case R.id.dowanload:
			dbManager = application.getDBManager();

			// A null DBManager is taken to mean there is no SD card, so a dialog is shown and
			// nothing downloads.
			if (dbManager == null) {
				showNoSDCardDialog(this);
				break;
			} else {

				tracker.trackEvent("PhotoGrid", "Dowanload", null, 0);
				List<Photo> forDownloadList = getDownloadData();

				// For the recent feed, albumID is overwritten with the title, so these downloads
				// and any later ones from this screen are stored under "Recent Feed".
				if (AlbumTitle.equals("Recent Feed"))
					albumID = "Recent Feed";
				downLoad(forDownloadList);
			}
			break;

		case R.id.all:
		case R.id.save_all:
			tracker.trackEvent("PhotoGrid", "SelectAll", null, 0);
			selectedAll();
			// Select all marks every item, including cells whose thumbnails have not loaded,
			// unlike a tap, which needs a loaded thumbnail.
			titleTextView.setText(photoItemDataList.size() + "Photo(s) Selected");
			int size = 0;

			// photoListNet and photoItemDataList share indices, so the sizes of all items are
			// summed by position.
			for (int i = 0; i < photoItemDataList.size(); i++) {
				size += photoListNet.get(i).getPhotoSize();
			}
			if (type != null) {
				selectTitle.setText(" " + getSize(size) + "MBytes(" + getEmailSize(size) + "MBytes over Email)");
				saveToPhoneBtn.setTextColor(Color.WHITE);
				saveToPhoneBtn.setEnabled(true);
				emailBtn.setTextColor(Color.WHITE);
				emailBtn.setEnabled(true);
				deleteBtn.setTextColor(Color.WHITE);
				deleteBtn.setEnabled(true);
			} else {
				downloadBtn.setTextColor(Color.WHITE);
				downloadBtn.setEnabled(true);
			}
			handler.sendEmptyMessage(MSG_UPDATEPHOTO);
			Log.e(9, "onClick(View v) :case R.id.all");
			break;
		case R.id.none:
		case R.id.save_none:
			tracker.trackEvent("PhotoGrid", "SelectNone", null, 0);
			selectedNone();
			titleTextView.setText(R.string.view_select_photos);

			if (type != null) {
				selectTitle.setText("0.00 MBytes(0.00 MBytes over Email)");
				saveToPhoneBtn.setTextColor(Integer.MAX_VALUE);
				emailBtn.setTextColor(Integer.MAX_VALUE);
				deleteBtn.setTextColor(Integer.MAX_VALUE);
				saveToPhoneBtn.setEnabled(false);
				emailBtn.setEnabled(false);
				deleteBtn.setEnabled(false);
			} else {
				downloadBtn.setTextColor(Integer.MAX_VALUE);
				downloadBtn.setEnabled(false);
			}
			handler.sendEmptyMessage(MSG_UPDATEPHOTO);
			Log.e(9, "onClick(View v) :case R.id.none");
			break;
		case R.id.save_to_phone:
			tracker.trackEvent("PhotoGrid", "SaveToPhoneAlbums", null, 0);
			// The dialog's maximum is the number of selected photos; saveToPhone shows it and
			// advances it from its own thread.
			pBar = new ProgressDialog(this);
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setMessage("Exporting...");
			pBar.setCancelable(true);
			List<Photo> saveToList = getDownloadData();
			if (saveToList != null) {
				pBar.setMax(saveToList.size());
			}
			saveToPhone(saveToList);
			break;
		// Each selected photo is fetched with mode 1 and inserted into the media store, and the
		// resulting URIs are attached to one send-multiple intent. Selection mode is left as soon
		// as the chooser opens.
		case R.id.email:
			tracker.trackEvent("PhotoGrid", "EmailPhoto", null, 0);
			List<Photo> emailToList = getDownloadData();

			Intent data = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			data.setData(Uri.parse("mailto:"));
			data.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			data.putExtra(android.content.Intent.EXTRA_TEXT, "");
			if (emailToList != null) {
				Bitmap bitmap;
				ArrayList<Uri> streams = new ArrayList<Uri>();
				// lengh is simply the list size; 0 for an empty selection leaves an empty stream
				// list.
				int lengh = emailToList.size() != 0 ? emailToList.size() : 0;
				for (int i = 0; i < (lengh); i++) {
					bitmap = fbcache.getImage(emailToList.get(i).photoId, null, 1);
					// insertImage gives null for a photo that could not be stored; it is left out.
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
					if (url != null)
						streams.add(Uri.parse(url));
				}
				data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
			}
			data.setType("image/png");
			startActivity(Intent.createChooser(data, ""));

			selectedNone();
			isSelecting = false;
			MULTIPLECHOOSE = false;
			selectTitle.setText("0.00 MBytes(0.00 MBytes over Email)");
			titleTextView.setText(AlbumTitle);
			selectTitle.setVisibility(View.GONE);
			savePhotoRow.setVisibility(View.GONE);
			rightBtn.setBackgroundResource(R.drawable.btn_menu_selector);
			rightBtn.setText("");
			saveToPhoneBtn.setTextColor(Integer.MAX_VALUE);
			emailBtn.setTextColor(Integer.MAX_VALUE);
			deleteBtn.setTextColor(Integer.MAX_VALUE);
			saveToPhoneBtn.setEnabled(false);
			emailBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
			if (imageAdapter != null)
				imageAdapter.notifyDataSetChanged();
			break;
		// Photos are removed from the database, photoListNet and photoItemDataList in descending
		// index order, so the earlier indices stay valid. For example, selections at [1, 4] remove
		// 4 and then 1. Selection mode stays on, with the buttons disabled.
		case R.id.save_delete:
			tracker.trackEvent("PhotoGrid", "DeletePhoto", null, 0);
			List<Photo> deleteToList = getDownloadData();
			int i, photoNum = photoListNet.size();
			if (deleteToList != null) {
				for (i = deleteIndexList.size() - 1; i >= 0; i--) {
					int index = deleteIndexList.get(i);
					Photo photoForDelete = photoListNet.get(index);
					dbManager = application.getDBManager();
					if (dbManager != null)
						dbManager.deletePhoto(albumID, photoForDelete.getId());

					photoListNet.remove(index);
					photoItemDataList.remove(index);
				}
				textView.setText(("many Photo(s)").replaceAll("many", photoListNet.size() + ""));
				selectedNone();
				// Static fields of DownloadedActivity carry the result back to that screen: the
				// count before the delete minus the number of photos deleted.
				DownloadedActivity.deletePhotoDone = true;
				DownloadedActivity.remainPhotoNum = photoNum - deleteToList.size();
			}
			titleTextView.setText(R.string.view_select_photos);
			chooseSize = 0;
			selectTitle.setText("0.00 MBytes(0.00 MBytes over Email)");
			saveToPhoneBtn.setTextColor(Integer.MAX_VALUE);
			emailBtn.setTextColor(Integer.MAX_VALUE);
			deleteBtn.setTextColor(Integer.MAX_VALUE);
			saveToPhoneBtn.setEnabled(false);
			emailBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
			if (imageAdapter != null)
				imageAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Runs on a new thread. Each photo is fetched with mode 1 and written with saveImageToSD.
	 * Photos whose bitmap is null are skipped without moving the progress bar, and
	 * MSG_SAVE_TO_PHOTO then closes the dialog and resets the selection UI.
	 */
	private void saveToPhone(List<Photo> slist) {
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap;
				int lengh = slist.size() != 0 ? slist.size() : 0;
				boolean save = true;
				for (int i = 0; i < lengh; i++) {
					bitmap = fbcache.getImage(slist.get(i).photoId, null, 1);
					if (bitmap != null) {
						save = application.saveImageToSD(slist.get(i).photoId, bitmap);
						if (save) {

						}
						// Progress is set to the zero-based index of the photo just saved.
						pBar.setProgress(i);
					}
				}

				handler.sendEmptyMessage(MSG_SAVE_TO_PHOTO);
			}
		}.start();
	}

	/**
	 * Records the new state for the jobs that poll it. A fling starts a sampler, idle refocuses
	 * the window on the first visible cell and loads, and other states only update the recorded
	 * state.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		gridViewScrollState = scrollState;
		Log.e(9, "onScrollStateChanged  AbsListView view:" + view.toString() + " int scrollState " + scrollState + "  "
				+ gridview.getFirstVisiblePosition() + "  " + gridview.getLastVisiblePosition());
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Taking the sampler id makes any older fling sampler leave its loop at the
					// next check.
					gridViewScrollThreadID = Thread.currentThread().getId();
					while (gridViewScrollState == SCROLL_STATE_FLING
							&& gridViewScrollThreadID == Thread.currentThread().getId()) {
						try {
							scrollFirstIndex = gridview.getFirstVisiblePosition();
							// Samples are about 100 ms apart (two 50 ms sleeps). If the first
							// visible position moves from 20 to 26, speed is 6; with a screenSize
							// of 12 the threshold is 3, so the window is refocused at 32, one step
							// ahead of the scroll.
							speed = scrollFirstIndex - gridViewScrollFirstIndex;
							Log.e(9, "onScrollStateChanged  speed:" + speed);
							if (Math.abs(speed) >= screenSize / 4) {
								threadPool.execute(new Runnable() {
									@Override
									public void run() {
										Log.e(9, "onScrollStateChanged Math.abs(speed)>=screenSize/4");
										setReclaim(scrollFirstIndex + speed);
										getListBitmap(photoListNet);
									}
								});
							}
							// Each sample measures from the previous sample, not from where the
							// fling began.
							gridViewScrollFirstIndex = gridview.getFirstVisiblePosition();
							// The id is checked between the two sleeps so that a newer sampler or
							// an initData reset stops this one within about 50 ms.
							if (gridViewScrollThreadID == Thread.currentThread().getId()) {
								Thread.sleep(50);
								if (gridViewScrollThreadID == Thread.currentThread().getId()) {
									Thread.sleep(50);
								} else {
									break;
								}
							} else {
								break;
							}
						} catch (InterruptedException e) {
							Log.e(9, "onScrollStateChanged: gridViewScrollState==2 Error!");
						}
					}
				}
			});
			break;
		case SCROLL_STATE_IDLE:
			// The baseline is reset here so that the next fling measures speed from where this
			// scroll stopped.
			gridViewScrollFirstIndex = gridview.getFirstVisiblePosition();
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					setReclaim(gridview.getFirstVisiblePosition());
					getListBitmap(photoListNet);
				}
			});
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * Crops a square from the centre using the shorter side. A 400×300 bitmap gives retX = 50,
	 * retY = 0 and a 300×300 result; a null input returns null.
	 */
	public Bitmap ImageCrop(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth(); // get width
		int h = bitmap.getHeight(); // get height

		int retX = 0;
		int retY = 0;

		int nw = w > h ? h : w;
		int nh = w > h ? h : w;
		retX = w > h ? (w - h) / 2 : 0;
		retY = w > h ? 0 : (h - w) / 2;

		return Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);

	}

	/**
	 * Requests pages of 25 at offsets 0, 25, 50 and so on, keeping every page that is full. A
	 * short page is added and ends the loop, and a null or empty page ends it without adding
	 * anything. For 60 photos that means pages of 25, 25 and 10; for exactly 50, a third, empty
	 * request ends it. A failing page returns what was gathered before it.
	 */
	private List<Photo> getPhotoList(final String rootString) {
		Log.i(9, "===getPhotoList==" + rootString);
		List<Photo> list = new ArrayList<Photo>();
		int moffset = 0;
		boolean runFlag = true;
		while (runFlag) {
			List<Photo> photo = application.getFPDfacebookUtil().getPhotoList(moffset, 25, rootString);
			if (photo != null && photo.size() != 0) {
				if (photo.size() == 25) {
					moffset += 25;
					for (Photo p : photo) {
						list.add(p);
					}
				} else {
					for (Photo p : photo) {
						list.add(p);
					}
					break;
				}
			} else {
				Log.e(9, "List<Photo> getPhotoList(" + rootString + ") ERROR!");
				break;
			}
		}
		Log.i(9, "===Constants.MSG_GET_PHOTOSLIST:==" + moffset);
		return list;
	}

	/**
	 * Called from loader threads. It stores a cropped copy and asks for a redraw only when the
	 * index is on screen; indices past the end of the list are ignored.
	 */
	private void setPhotoItemBitmap(int index, Bitmap image) {
		if (photoItemDataList != null && index < photoItemDataList.size()) {
			photoItemDataList.get(index).smallPhotoBitmap = null;
			photoItemDataList.get(index).smallPhotoBitmap = ImageCrop(image);
			photoItemDataList.get(index).hadSmallBitmap = true;
			if (index < gridview.getFirstVisiblePosition() || index > gridview.getLastVisiblePosition()) {
			} else {
				handler.sendEmptyMessage(MSG_UPDATEPHOTO);
			}
		}
	}

	/**
	 * Releases the thumbnail and the cached view for one position but leaves hadSmallBitmap and
	 * the selection as they are.
	 */
	private void reSetPhotoItemMemory(int index) {
		if (photoItemDataList != null && index < photoItemDataList.size()) {
			photoItemDataList.get(index).smallPhotoBitmap = null;
			photoItemDataList.get(index).itemView = null;
		}
	}

	private Bitmap getPhotoItemBitmap(int index) {
		if (photoItemDataList != null && index < photoItemDataList.size()) {
			return photoItemDataList.get(index).smallPhotoBitmap;
		} else {
			return null;
		}
	}

	/**
	 * Indices past the end of the list are ignored, so setPhotoItemSelected is a no-op and
	 * getPhotoItemSelecteState returns false.
	 */
	private void setPhotoItemSelected(int index, boolean flag) {
		if (photoItemDataList != null && index < photoItemDataList.size()) {
			photoItemDataList.get(index).isSelected = flag;
		}
	}

	private boolean getPhotoItemSelecteState(int index) {
		if (photoItemDataList != null && index < photoItemDataList.size()) {
			return photoItemDataList.get(index).isSelected;
		} else {
			return false;
		}
	}

	/**
	 * In selection mode a tap toggles a photo only once its thumbnail is loaded; otherwise a
	 * "loading" toast appears. Outside selection mode it opens PhotoGalleryActivity at that
	 * position.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (MULTIPLECHOOSE == true) {
				if (position < photoItemDataList.size()) {
					if (photoItemDataList.get(position).smallPhotoBitmap != null) {
						setPhotoItemSelected(position, !getPhotoItemSelecteState(position));
						imageAdapter.notifyDataSetChanged();
						if (getPhotoItemSelecteState(position) == true) {

							chooseNumber++;

							// chooseSize is adjusted by the photo's size in both directions, so it
							// always equals the total of the selected photos shown in the size
							// label.
							chooseSize += photoListNet.get(position).getPhotoSize();
							if (isSelecting) {
								titleTextView.setText(chooseNumber + "Photo(s) Selected");
								if (type != null) {
									selectTitle.setText(" " + getSize(chooseSize) + "MBytes(" + getEmailSize(chooseSize)
											+ "MBytes over Email)");
									saveToPhoneBtn.setTextColor(Color.WHITE);
									saveToPhoneBtn.setEnabled(true);
									emailBtn.setTextColor(Color.WHITE);
									emailBtn.setEnabled(true);
									deleteBtn.setTextColor(Color.WHITE);
									deleteBtn.setEnabled(true);
								} else {
									downloadBtn.setTextColor(Color.WHITE);
									downloadBtn.setEnabled(true);
								}

							}
						} else {
							chooseNumber--;
							chooseSize -= photoListNet.get(position).getPhotoSize();
							if (isSelecting) {
								titleTextView.setText(chooseNumber + "Photo(s) Selected");
								if (selectTitle != null) {
									selectTitle.setText(" " + getSize(chooseSize) + "MBytes("
											+ getEmailSize(chooseSize) + "MBytes over Email)");
								}
							}

							// When the last selection is removed, the title returns to the prompt
							// and the action buttons are disabled again.
							if (chooseNumber == 0) {
								titleTextView.setText(R.string.view_select_photos);
								if (type != null) {
									selectTitle.setText(" " + getSize(chooseSize) + "MBytes("
											+ getEmailSize(chooseSize) + "MBytes over Email)");
									saveToPhoneBtn.setTextColor(Integer.MAX_VALUE);
									emailBtn.setTextColor(Integer.MAX_VALUE);
									deleteBtn.setTextColor(Integer.MAX_VALUE);
									saveToPhoneBtn.setEnabled(false);
									emailBtn.setEnabled(false);
									deleteBtn.setEnabled(false);
								} else {
									titleTextView.setText(R.string.view_select_photos);
									downloadBtn.setTextColor(Integer.MAX_VALUE);
									downloadBtn.setEnabled(false);
								}
							}
						}
					} else {
						Toast.makeText(PhotoGridActivity.this, "The picture is loading...", Toast.LENGTH_SHORT).show();
					}
				}
				Log.i(9, "Select counts:" + chooseNumber);

			} else {
				Intent intent = new Intent();
				intent.setClass(PhotoGridActivity.this, PhotoGalleryActivity.class);
				intent.putExtra("source", source);
				intent.putExtra("photoIndex", position);
				intent.putExtra("AlbumID", PhotoGridActivity.this.getIntent().getStringExtra("AlbumID"));
				// The selected photo's id is sent only when the position is inside photoListNet;
				// the index and album id are always sent.
				if (photoListNet != null && position >= 0 && position < photoListNet.size())
					intent.putExtra("SelectedPhotoID", photoListNet.get(position).photoId);
				startActivity(intent);
			}
			Log.e(9, "ItemClickListener :onItemClick at: " + position);
		}

	}

	/**
	 * Created without a Looper argument during construction, so its messages run on the activity's
	 * main thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(9, "Got message: " + msg.what);
			switch (msg.what) {
			case MSG_INIT:
				try {
					// The photo count shown is the actual list size for the local list and the
					// AlbumCount extra for a network album. The recent feed shows no count, and
					// tagged photos change the title instead.
					if (type != null) {
						textView.setText(("many Photo(s)").replaceAll("many", photoListNet.size() + ""));
					} else {
						if (AlbumTitle != null && AlbumTitle.equals("Recent Feed")) {
							// the recent feed shows no photo count
						} else if (AlbumTitle != null && AlbumTitle.equals("Tagged Photos")) {
							titleTextView.setText(R.string.view_taggedphotos);
						} else {
							textView.setText(("many Photo(s)").replaceAll("many", AlbumCount + ""));
						}
					}

					// The adapter and the click listener are attached here, after the list is
					// filled, so taps never see a partly built list.
					gridview.setAdapter(imageAdapter);
					gridview.setOnItemClickListener(new ItemClickListener());
				} catch (Exception e) {
					Log.e(9, "Handle MSG_INIT Error:" + e.getMessage() + "  " + e.toString());
				}

				break;
			case MSG_UPDATEPHOTO:
				if (imageAdapter != null)
					imageAdapter.notifyDataSetChanged();
				break;
			case MSG_HIDEPROGRESSBAR:
				if (pgBar != null)
					pgBar.setVisibility(View.GONE);
				break;
			case MSG_SHOWPROGRESSBAR:
				if (pgBar != null)
					pgBar.setVisibility(View.VISIBLE);
				break;
			case MSG_SAVE_TO_PHOTO:
				// Runs after saveToPhone finishes: it closes the progress dialog, leaves selection
				// mode and shows the success toast.
				pBar.cancel();
				selectedNone();
				isSelecting = false;
				MULTIPLECHOOSE = false;
				selectTitle.setText("0.00 MBytes(0.00 MBytes over Email)");
				titleTextView.setText(AlbumTitle);
				selectTitle.setVisibility(View.GONE);
				savePhotoRow.setVisibility(View.GONE);
				rightBtn.setBackgroundResource(R.drawable.btn_menu_selector);
				rightBtn.setText("");
				saveToPhoneBtn.setTextColor(Integer.MAX_VALUE);
				emailBtn.setTextColor(Integer.MAX_VALUE);
				deleteBtn.setTextColor(Integer.MAX_VALUE);
				saveToPhoneBtn.setEnabled(false);
				emailBtn.setEnabled(false);
				deleteBtn.setEnabled(false);
				Toast.makeText(PhotoGridActivity.this, R.string.view_room_detail_savesuc, Toast.LENGTH_SHORT).show();

				if (imageAdapter != null)
					imageAdapter.notifyDataSetChanged();
				break;
			// Shows a network toast unless networkerror is set.
			case 270:
				if (!networkerror) {
					Toast.makeText(PhotoGridActivity.this,
							"The picture can not be loaded .Make sure your network is good !", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}

	};

	/**
	 * chooseNumber becomes the item count. chooseSize is not changed here; the select-all click
	 * shows its own summed total.
	 */
	private void selectedAll() {
		chooseNumber = photoItemDataList.size();

		for (int i = 0; i < chooseNumber; i++) {
			setPhotoItemSelected(i, true);
		}
	}

	/**
	 * Clears every selection and the count. Callers reset chooseSize and the size label where they
	 * need to.
	 */
	private void selectedNone() {
		for (int i = 0; i < photoItemDataList.size(); i++) {
			setPhotoItemSelected(i, false);
		}
		chooseNumber = 0;
	}

	/**
	 * Synchronized on the activity, the same lock getListBitmap takes while reading ReclaimList.
	 * It drops the old ranges, asks rcm for new ones centred on focusIndex, and updates
	 * lastGetBitmapRange so that a running loader notices the move.
	 */
	private synchronized void setReclaim(int focusIndex) {

		if (ReclaimList != null) {
			ReclaimList.clear();
			ReclaimList = null;
		}

		// rcm is null until the first layout has settled, and again after refresh() or onDestroy.
		if (rcm != null)
			ReclaimList = rcm.changeFocus(focusIndex);
		// With rcm null, ReclaimList stays null, and getListBitmap returns 2 without loading
		// anything.
		if (ReclaimList != null)
			lastGetBitmapRange = ReclaimList.get(0);

	}

	/**
	 * Returns the selected photos in list order and, as a side effect, replaces deleteIndexList
	 * with their positions. For example, selections at 1 and 4 give [1, 4].
	 */
	private List<Photo> getDownloadData() {
		List<Photo> selectedList = new ArrayList<Photo>();
		deleteIndexList = new ArrayList<Integer>();
		ItemData item;
		int iCount = 0;
		Iterator<ItemData> dataIterator = photoItemDataList.iterator();
		while (dataIterator.hasNext()) {
			item = dataIterator.next();
			if (item.isSelected) {
				selectedList.add(item.photo);
				deleteIndexList.add(iCount);
			}
			iCount++;
		}
		return selectedList;
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume. Only when another screen has set hadDelete and both lists
		// exist are the grid items pruned and the count reported to DownloadedActivity.
		if (hadDelete && photoListNet != null && photoItemDataList != null) {
			hadDelete = false;
			photoSize = photoListNet.size();
			DownloadedActivity.deletePhotoDone = true;
			DownloadedActivity.remainPhotoNum = photoListNet.size();
			if (photoSize == 0) {
				photoItemDataList.clear();
			} else {
				// Rebuilds photoItemDataList after photos were deleted elsewhere. Both lists are
				// walked from the end, and items whose id does not match the current photoListNet
				// entry are removed. This assumes photoListNet is photoItemDataList with some
				// entries removed and the order kept. j is clamped at 0 so the lookup never goes
				// below the first entry.
				int j = photoListNet.size() - 1;
				// With items [a, b, c, d] and photoListNet [a, c]: d is removed, c matches (j goes
				// to 0), b is removed, and a matches, with j clamped at 0. The items left are [a,
				// c].
				for (int i = photoItemDataList.size() - 1; i >= 0; i--) {
					if (photoListNet.get(j).getId().equals(photoItemDataList.get(i).photo.getId())) {
						if (--j < 0)
							j = 0;
					} else {

						reSetPhotoItemMemory(i);
						photoItemDataList.remove(i);

					}
				}

			}
			if (imageAdapter != null)
				imageAdapter.notifyDataSetChanged();
			Log.i(9, "onResume() had deleted photo! photoItemDataList size:" + photoItemDataList.size() + "  photoSize:"
					+ photoSize);
		}
		super.onResume();
	}

	/**
	 * Releases the thumbnails in the reclaim range and drops the views and lists. Nulling gridview
	 * ends the layout-polling job, and because photoListNet is static, clearing it empties the
	 * list for every instance.
	 */
	@Override
	protected void onDestroy() {
		Log.d(9, " ===========PhotoGridActivity onDestroy()=================");
		gridViewScrollState = SCROLL_STATE_IDLE;
		if (rcm != null) {
			reclaim.range deleteR = rcm.reInit();
			if (deleteR != null) {
				Log.e(9, "Clean range:[" + deleteR.low + "," + deleteR.high + "]");
				for (int i = deleteR.low; i <= deleteR.high; i++)
					reSetPhotoItemMemory(i);
			}
			rcm = null;
		}
		if (ReclaimList != null) {
			ReclaimList.clear();
			ReclaimList = null;
		}

		saveToPhoneBtn = null;
		rightBtn = null;
		downloadBtn = null;

		allBtn = null;
		noneBtn = null;
		deleteBtn = null;
		emailBtn = null;
		pgBar = null;
		textView = null;
		titleTextView = null;
		selectTitle = null;
		imageAdapter = null;
		gridview = null;
		downloadrow = null;
		savePhotoRow = null;
		inflater = null;
		source = null;
		albumID = null;
		AlbumTitle = null;
		AlbumCount = null;
		type = null;
		fbcache = null;
		mInflater = null;
		if (deleteIndexList != null) {
			deleteIndexList.clear();
			deleteIndexList = null;
		}
		if (photoListNet != null) {
			photoListNet.clear();
			photoListNet = null;
		}

		if (photoItemDataList != null) {
			photoItemDataList.clear();
			photoItemDataList = null;
		}
		super.onDestroy();
	}

	// -----------------------download start-----------------------

	private class DownloadThread extends Thread {
		private List<Photo> forDownloadList = null;

		DownloadThread(List<Photo> forDownloadList) {
			this.forDownloadList = forDownloadList;
		}

		@Override
		public void run() {

			int result;
			if (forDownloadList == null || forDownloadList.size() < 1)
				return;
			countTotal = forDownloadList.size();
			downloadProgress.setMax(countTotal);
			Photo photo;

			for (int i = 0; i < countTotal && !cancelDownload; i++) {
				boolean downloadSuccess = true;
				ArrayList<Photo> listPhoto = new ArrayList<Photo>();
				photo = forDownloadList.get(i);
				listPhoto.add(photo);
				result = fbcache.downloadPhotos(albumID, listPhoto);
				if (0 == result) {
					downloadSuccess = false;
				}

				if (downloadSuccess) {
					downloadSum++;
					downloadHandler.sendEmptyMessage(DOWNLOAD_INCREASE);

				}
			}

			// Posted even after a cancel or failures, so the summary always appears with the count
			// reached.
			downloadHandler.sendEmptyMessage(DOWNLOAD_DONE);

		}
	}

	/**
	 * State shared between DownloadThread and downloadHandler. downloadSum counts successes,
	 * countTotal is the number selected, and cancelDownload is set by the dialog's Cancel button.
	 */
	private ProgressDialog downloadProgress;
	private int downloadSum = 0;
	private int countTotal;
	private boolean cancelDownload = false;

	/**
	 * The list must be non-null here because its size sizes the dialog; DownloadThread itself
	 * returns early on an empty list.
	 */
	protected void downLoad(List<Photo> forDownloadList) {
		int count = forDownloadList.size();
		downloadProgress = createProgressDialog(count);
		downloadProgress.show();
		DownloadThread downloadthread = new DownloadThread(forDownloadList);
		downloadthread.start();
	}

	private ProgressDialog createProgressDialog(int count) {
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setTitle("downloading...");
		String message = String.format("You have selected %d photos, please wait a moment.", count);
		pDialog.setMessage(message);
		pDialog.setCancelable(true);
		// Cancel only sets the flag; the thread stops before its next photo and still posts
		// DOWNLOAD_DONE.
		pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelDownload = true;
			}

		});
		return pDialog;
	}

	private AlertDialog downloadSuccess;

	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The summary reports successes out of the number selected; for example, cancelling
			// after 3 of 10 shows "3 of 10". Counters and the cancel flag are then reset so the
			// next download starts from zero.
			case DOWNLOAD_DONE:
				try {
					downloadProgress.dismiss();
					downloadSuccess = getAlertDialog();
					String message = String.format("Successfully downloaded %d of %d photos.\n\n"
							+ "Downloaded photos can be found in Saved Photos tab of the app.", downloadSum,
							countTotal);
					downloadSuccess.setMessage(message);
					downloadSuccess.show();
				} catch (Exception e) {
					Log.e(9, "downloadHandler case DOWNLOAD_DONE break Error :" + e.getMessage() + "  " + e.toString());
				}
				// Download completed, reset paramters
				downloadSum = 0;
				countTotal = 0;
				cancelDownload = false;
				break;

			case DOWNLOAD_INCREASE:
				downloadProgress.setProgress(downloadSum);
				break;
			}
		}
	};

	private AlertDialog getAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		// "View" closes this screen and sends the action.doDownPhoto broadcast.
		builder.setNegativeButton("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent("action.doDownPhoto");
				sendBroadcast(intent);
			}

		});
		return builder.create();
	}

	/**
	 * Reloads the photos of the album.
	 */
	private void refresh() {
		// canRefresh is false while initData's job is running, so a second tap only shows a toast
		// until the list is ready.
		if (canRefresh) {
			Log.e(9, "refresh().....");
			canRefresh = false;
			// Taking the loader id on the UI thread makes any running getListBitmap return at its
			// next check.
			lastGetBitmapThreadID = Thread.currentThread().getId();
			if (rcm != null) {
				reclaim.range deleteR = rcm.reInit();
				if (deleteR != null) {
					Log.e(9, "Clean range:[" + deleteR.low + "," + deleteR.high + "]");
					for (int i = deleteR.low; i <= deleteR.high; i++)
						reSetPhotoItemMemory(i);
				}
				// With rcm null, scroll events load nothing until initData's layout poll builds a
				// new window.
				rcm = null;
			}
			handler.sendEmptyMessage(MSG_UPDATEPHOTO);
			// initData clears the list off the UI thread; the grid shows none of it until MSG_INIT.
			gridview.setAdapter(null);
			initData();
		} else {
			Log.e(9, "Can't refresh().....");
			Toast.makeText(PhotoGridActivity.this, "Loading......", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * prompt no sdcard
	 * 
	 * @param activity
	 */
	public void showNoSDCardDialog(Activity activity) {
		// The dialog's OK button cancels notification id 0.
		AlertDialog.Builder dialog = new AlertDialog.Builder(PhotoGridActivity.this);
		dialog.setTitle(R.string.dialog_btn_prompt);
		dialog.setMessage(R.string.alert_sd_unavailable);
		dialog.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
			}
		});
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
}
