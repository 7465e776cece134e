/*
 * Action sheet over the photo gallery offering four actions plus cancel, whose labels and
 * behaviour depend on the "source" extra, either "OnlinePhoto" or "SavedPhoto". It reads photoID
 * and albumID from the intent and takes the bitmap from
 * PhotoGalleryActivity.getCurrentPhotoEffectImg() before any button is built. Taps either act
 * directly (database delete, saving to the phone, email) or set static flags on
 * PhotoGalleryActivity, and then finish the sheet.
 */
package com.raltetor.photobox.activity.photos;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.util.Log;

public class PhotoGalleryMenuASActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn1, btn2, btn3, btn4, btn_cancel;
	private String source;
	private DBManager dbManager;
	private String photoID;
	private Bitmap bitmap;
	private String albumID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_tansparent_activity_layout);
		source = getIntent().getStringExtra("source");
		photoID = getIntent().getStringExtra("photoID");
		albumID = getIntent().getStringExtra("albumID");
		// Taken once at creation, so save and email use the image that was current when the sheet
		// opened.
		bitmap = PhotoGalleryActivity.getCurrentPhotoEffectImg();

		initWidget();

	}

	protected void onDestory() {
		super.onDestroy();

	}

	/**
	 * Back closes the sheet and consumes the key; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void initWidget() {

		btn1 = (Button) findViewById(R.id.public_button_1);
		btn1.setVisibility(View.VISIBLE);
		btn2 = (Button) findViewById(R.id.public_button_2);
		btn2.setText(R.string.save_to_albums);
		btn2.setVisibility(View.VISIBLE);
		btn3 = (Button) findViewById(R.id.public_button_3);
		btn4 = (Button) findViewById(R.id.public_button_4);
		btn3.setVisibility(View.VISIBLE);

		// Buttons 1 and 3 change label with source; for online photos the tag and description
		// labels name the action that flips the current flag, so a hidden state offers "show".
		// Button 4 is shown only for online photos.
		if (source.equals("OnlinePhoto")) {
			btn1.setText(R.string.down_to_folder);

			if (PhotoGalleryActivity.isHideTags) {
				btn3.setText(R.string.show_tags);
			} else {
				btn3.setText(R.string.hide_tags);
			}
			if (PhotoGalleryActivity.isHideDesc) {
				btn4.setText(R.string.show_description);
			} else {
				btn4.setText(R.string.hide_description);
			}
			btn4.setVisibility(View.VISIBLE);

		} else if (source.equals("SavedPhoto")) {

			btn1.setText(R.string.btn_delete_photo);
			btn3.setText(R.string.btn_email_photo);
			// 離線的Photo 不支援Description
			btn4.setVisibility(View.GONE);
		}
		btn_cancel = (Button) findViewById(R.id.public_button_cancel);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.public_button_1:
			Log
					.d(
							9,
							"PhotoFlipMenuActionsheetActivity: case R.id.public_button_1: source:"
									+ source);
			if (source.equals("OnlinePhoto")) {
				tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
						"DownloadPhoto", // Action
						null, // Opt_LABEL
						0); // Opt_VALUE
				Log
						.d(9,
								"PhotoFlipMenuActionsheetActivity: Download to Folder");
				PhotoGalleryActivity.download = true;

			} else if (source.equals("SavedPhoto")) { // 這個按鈕是 Delete photo
				tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
						"DeletePhotoSaved", // Action
						null, // Opt_LABEL
						0); // Opt_VALUE
				Log.d(9,
						"PhotoFlipMenuActionsheetActivity: delete the photo");
				dbManager = application.getDBManager();
				// Deletion needs both the album and the photo ID; when no DBManager is available
				// the delete is skipped.
				if (dbManager != null) {
					 //需要 album id 和 photo id
						dbManager.deletePhoto(
							       albumID,
							       photoID
								);
				}
				// Set whether or not a DBManager was found, passing the photo ID to
				// PhotoGalleryActivity through static fields.
				PhotoGalleryActivity.deletedPhotoButtonDone = true;
				PhotoGalleryActivity.deletedPhotoID = photoID;
			}

			finish();

			break;
		case R.id.public_button_2: // save to phone album
			tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
					"SavePhotoToPhoneAlbum", // Action
					null, // Opt_LABEL
					0); // Opt_VALUE
			Log.d(9,
					"PhotoFlipMenuActionsheetActivity: Save to Phone Albums");

			// The toast appears only when saveImageToSD reports success; failure shows nothing.
			if (application.saveImageToSD(photoID, bitmap)) {
				Toast.makeText(this, R.string.view_room_detail_savesuc,
						Toast.LENGTH_SHORT).show();
			}
			finish();
			break;

		case R.id.public_button_3: // email photo or hide/show Tags
			if (source.equals("SavedPhoto")) { // email photo
				tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
						"EmailPhotoSaved", // Action
						null, // Opt_LABEL
						0); // Opt_VALUE
				Log.d(9,
						"PhotoFlipMenuActionsheetActivity: email photo");

				// Send intent with empty subject and body; the photo is attached below as a
				// MediaStore URI, and the chooser lets the user pick the app.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setData(Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.setType("application/octet-stream");
				// insertImage gives null when the photo could not be stored; the mail then goes
				// without it.
				String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
				if (url != null)
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
				startActivity(Intent.createChooser(intent, ""));

			} else if (source.equals("OnlinePhoto")) { // hide tags
				tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
						"HideOrShowTags", // Action
						null, // Opt_LABEL
						0); // Opt_VALUE
				Log.d(9,
						"PhotoFlipMenuActionsheetActivity: Hide Tags");

				// Flips the tag flag and raises hideOrShowButtonDone for PhotoGalleryActivity to
				// pick up; the description toggle below uses the same signal.
				if (PhotoGalleryActivity.isHideTags) {
					PhotoGalleryActivity.isHideTags = false;
				} else {
					PhotoGalleryActivity.isHideTags = true;
				}
				PhotoGalleryActivity.hideOrShowButtonDone = true;
			}

			finish();

			break;

		case R.id.public_button_4: // hide description
			tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
					"HideOrShowDescription", // Action
					null, // Opt_LABEL
					0); // Opt_VALUE
			Log.d(9,
					"PhotoFlipMenuActionsheetActivity: Hide Description");

			if (PhotoGalleryActivity.isHideDesc) {
				PhotoGalleryActivity.isHideDesc = false;
			} else {
				PhotoGalleryActivity.isHideDesc = true;
			}
			PhotoGalleryActivity.hideOrShowButtonDone = true;
			finish();

			break;

		case R.id.public_button_cancel: // cancel
			tracker.trackEvent("PhotoGalleryMenuActionsheet", // Category
					"Cancel", // Action
					null, // Opt_LABEL
					0); // Opt_VALUE
			Log.d(9,
					"PhotoFlipMenuActionsheetActivity: Cancel");

			finish();
			break;
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏， 在此处添加额外的处理代码
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏， 在此处添加额外的处理代码
		}
	}

}
