/*
 * Offers four actions for an upload: quick post to the wall, choose an existing album, create a
 * new one, or cancel. The notes extra received here is passed on to whichever album screen is
 * opened. Quick upload posts the bitmap on a worker thread and returns to MainActivity right away,
 * so the result toast appears after navigation.
 */
package com.raltetor.photobox.activity.feature;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.util.FPDDataCache;

public class UploadAlbumChooseActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "UploadAlbumChooseActivity";
	
	private String mynotes;

	private Button btn_Cancel;
	private Button btn_For_Qk, btn_For_ChA, btn_For_CrA;
	private ProgressBar prgBar;
	private FPDDataCache fpdDataCache;
	private Bitmap uploadBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_tansparent_activity_layout);
		// The bitmap is read once here, so a later change to the static field is not seen by this
		// screen.
		uploadBitmap = DisplayPhotoSelected4Uploading.bitmapEffect;
		mynotes = getIntent().getStringExtra("notes");
		initWidget();
	}
	
	/**
	 * The shared action-sheet layout gets its three button labels here, and all four buttons are
	 * routed to onClick.
	 */
	public void initWidget() {
		btn_For_Qk = (Button) findViewById(R.id.public_button_1);
		btn_For_Qk.setText(R.string.btn_quick_upload);
		btn_For_Qk.setVisibility(View.VISIBLE);
		btn_For_ChA = (Button) findViewById(R.id.public_button_2);
		btn_For_ChA.setText(R.string.btn_choose_album);
		btn_For_ChA.setVisibility(View.VISIBLE);
		btn_For_CrA = (Button) findViewById(R.id.public_button_3);
		btn_For_CrA.setText(R.string.btn_create_new_album);
		btn_For_CrA.setVisibility(View.VISIBLE);
		btn_Cancel = (Button) findViewById(R.id.public_button_cancel);
		
		btn_For_Qk.setOnClickListener(this);
		btn_For_ChA.setOnClickListener(this);
		btn_For_CrA.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		buttondone = false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.public_button_1:
			// Without a bitmap, a failure toast is shown, but the tracking event and the return to
			// MainActivity still happen.
			if (uploadBitmap != null) {
				Toast.makeText(UploadAlbumChooseActivity.this, "Upload to Facebook!",Toast.LENGTH_LONG).show();
				// The data cache is looked up only when a quick upload actually starts.
				fpdDataCache = application.getFPDDataCache();
				// Posts on a background thread and shows its outcome when it finishes; a null
				// answer is a failure.
				new Thread() {
					public void run() {
						final String result = fpdDataCache.postPhotoToWall(
								mynotes,
								uploadBitmap);
						runOnUiThread(new Runnable() {
							public void run() {
								// The application context is used because this activity may
								// already be left by the time the post finishes; a null result
								// counts as a failure.
								Toast.makeText(getApplicationContext(), result != null ? "Done!" : "Upload failed!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}.start();
			} else {
				Toast.makeText(UploadAlbumChooseActivity.this, "Upload failed!", Toast.LENGTH_LONG).show();
			}
			tracker.trackEvent("UploadAlbumSelectActionSheet", "QuickUpload", null, 0);
			/** After upload, return to the display home */
			intent = new Intent(this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		// The album screens are opened on top of this sheet, which stays on the back stack.
		case R.id.public_button_2:
			tracker.trackEvent("UploadAlbumSelectActionSheet", "ChooseAlbum", null, 0);
			Intent intent4choose = new Intent();
			intent4choose.setClass(this, SelectAlbumActivity.class);
			intent4choose.putExtra("notes", mynotes);
			startActivity(intent4choose);
			break;
		case R.id.public_button_3:
			tracker.trackEvent("UploadAlbumSelectActionSheet", "CreateAlbum", null, 0);
			Intent intent4create = new Intent();
			intent4create.setClass(this, CreateNewAlbumActivity.class);
			intent4create.putExtra("notes", mynotes);
			startActivity(intent4create);
			break;
		case R.id.public_button_cancel:
			tracker.trackEvent("UploadAlbumSelectActionSheet", "Cancel", null, 0);
			// Cancel only closes the sheet; nothing is uploaded and the bitmap is left as it is.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 获取横屏
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 获取竖屏
		}
	}
}
