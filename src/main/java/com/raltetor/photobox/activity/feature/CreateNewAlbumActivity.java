/*
 * Screen that takes an album name and description, asks FPDDataCache to create the album, and acts
 * on the result posted back to its Handler. The "AccountTaken" extra picks the mode. When it is
 * present, a privacy radio row is shown and the screen closes once creation succeeds. When it is
 * absent, the screen takes the bitmap in DisplayPhotoSelected4Uploading.bitmapEffect, or else the
 * paths in ListThumbImagesActivity.batchUploadFilesPath, uploads it to the new album, and returns
 * to MainActivity. creatAlbum must run before the handler sees a result, because it sets
 * fpdDataCache and pgdialog, which the handler uses.
 */
package com.raltetor.photobox.activity.feature;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.ImageCompress;
import com.raltetor.photobox.util.Log;

import java.io.IOException;

public class CreateNewAlbumActivity extends BaseActivity {

	private EditText name;
	private EditText description;
	private Button upload;
	private String albumName;
	private String des;
	// the id return after create album
	private String postAlbumId;
	/**
	 * Text of the "notes" extra, sent with the single-photo upload; the batch upload sends an
	 * empty string instead.
	 */
	private String mynotes;
	// if comes from my albums page
	private String accountTaken;
	private LinearLayout radioGroupRow;
	private RadioGroup radioGroup;
	private RadioButton btn1, btn2, btn3, btn4, btn5;
	private String privacy;
	private FPDDataCache fpdDataCache;
	/**
	 * bmpFromPath, rotate, bmpwidth and bmpheight are scratch fields overwritten by each batch
	 * file's decode, so they hold only the most recent file's values.
	 */
	private Bitmap selectedphoto, bmpFromPath;
	private ProgressDialog pgdialog;
	private ExifInterface myPhotoEI;
	private int rotate,bmpwidth,bmpheight;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(15, " ===== MySearchActivity onCreate() ====");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.creat_album_layout);

		// Read before initWidget, because initWidget branches on whether this is null.
		accountTaken = getIntent().getStringExtra("AccountTaken");

		initWidget();

	}

	public void initWidget() {
		name = (EditText) findViewById(R.id.creat_album_name);
		description = (EditText) findViewById(R.id.creat_album_description);
		upload = (Button) findViewById(R.id.create_album_upload);
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// accountTaken is null in photo-upload mode and is passed through unchanged.
				creatAlbum(accountTaken);
				tracker.trackPageView("CreateAlbum");
			}

		});

		/**
		 * when arrived here from MyAlbums, not only should it create a new
		 * album but set its privacy too.
		 */
		if (accountTaken != null) {
			upload.setText("create");
			radioGroupRow = (LinearLayout) findViewById(R.id.radio_group_view);
			radioGroupRow.setVisibility(View.VISIBLE);
			radioGroup = (RadioGroup) findViewById(R.id.radio_group);

			btn1 = (RadioButton) findViewById(R.id.radio_group_button1);
			btn2 = (RadioButton) findViewById(R.id.radio_group_button2);
			btn3 = (RadioButton) findViewById(R.id.radio_group_button3);
			btn4 = (RadioButton) findViewById(R.id.radio_group_button4);
			btn5 = (RadioButton) findViewById(R.id.radio_group_button5);
			// Stores the label text of the checked button in privacy; an id matching none of the
			// five buttons leaves privacy as it was.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (checkedId == btn1.getId()) {
								privacy = null;
								privacy = (String) btn1.getText();
								Log.i(15, privacy);
							} else if (checkedId == btn2.getId()) {
								privacy = null;
								privacy = (String) btn2.getText();
								Log.i(15, privacy);
							} else if (checkedId == btn3.getId()) {
								privacy = null;
								privacy = (String) btn3.getText();
								Log.i(15, privacy);
							} else if (checkedId == btn4.getId()) {
								privacy = null;
								privacy = (String) btn4.getText();
								Log.i(15, privacy);
							} else if (checkedId == btn5.getId()) {
								privacy = null;
								privacy = (String) btn5.getText();
								Log.i(15, privacy);
							}
						}
					});
		} else {
			// The static bitmap reference is copied once here, so a later change to bitmapEffect
			// is not seen by this screen.
			selectedphoto =DisplayPhotoSelected4Uploading.bitmapEffect;
			mynotes = getIntent().getStringExtra("notes");
		}
	}

	

	/**
	 * Message 180 carries the new album id in obj, possibly null; message 70 only records a
	 * tracker page view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// album created
			case 180:
				postAlbumId = (String) msg.obj;

				/**
				 * CreatNewAlbum maybe comes from MyAlbums or PhotoUpload
				 * 
				 */
				MyAlbumsActivity.isCreating = true;

				if (accountTaken != null) {
					// A null id means creation failed; the dialog closes but the screen stays
					// open, so the user can try again.
					if (postAlbumId != null) {
						pgdialog.setMessage("Done");
						pgdialog.dismiss();
						finish();
					} else {
						pgdialog.setMessage("Error");
						pgdialog.dismiss();
					}

				} else {
					// A single photo takes priority; the batch list is used only when no single
					// photo was selected.
					if (selectedphoto != null) {
						pgdialog.setMessage("Upload to Facebook!");
						fpdDataCache.uploadPhoto(selectedphoto, postAlbumId, mynotes);
						pgdialog.dismiss();
					} else if (ListThumbImagesActivity.batchUploadFilesPath != null) {
						int count = ListThumbImagesActivity.batchUploadFilesPath.size();
						pgdialog.setMessage("Uploading " + count + " pictures");
						// uploading multi photos into current postAlbumId
						for (int i = 0; i < count; i++) {
							String tmpuploadpath = ListThumbImagesActivity.batchUploadFilesPath
									.get(i);
							// Each path is handed over with a callback that turns that path into
							// an upright bitmap, or null if decoding fails.
							fpdDataCache.uploadPhoto(new FPDDataCache.BatchCallBack() {
								@Override
								public Bitmap getBitmapFromPath(String Filepath) {
									Bitmap batchsSelectedPhoto = null;
									BitmapFactory.Options opt = new BitmapFactory.Options();
									// First pass fills only outWidth and outHeight, without
									// allocating pixels, so computeSampleSize can pick a downscale
									// factor against the 800 * 864 = 691200 figure; an
									// inSampleSize of 4, for example, decodes a 4000x3000 file at
									// 1000x750.
									opt.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(Filepath, opt);
									opt.inSampleSize = ImageCompress.computeSampleSize(opt,
											-1, 800 * 864);
									opt.inJustDecodeBounds = false;
									try {
										bmpFromPath = BitmapFactory.decodeFile(Filepath, opt);
										// decodeFile returns null when the file is missing or not
										// an image, and the callback passes that null on.
										if (bmpFromPath == null)
											return null;
										Matrix matrix = new Matrix();
										// rotate is a field shared by every file in the batch,
										// so it is reset here; NORMAL and UNDEFINED
										// orientations, and an unreadable EXIF, leave it at 0.
										rotate = 0;
										// we first need to know if
										// it was rotated when
										// taken
										try {
											myPhotoEI = new ExifInterface(Filepath);
											int orientation = myPhotoEI.getAttributeInt(
													ExifInterface.TAG_ORIENTATION,
													ExifInterface.ORIENTATION_UNDEFINED);
											switch (orientation) {
											case ExifInterface.ORIENTATION_ROTATE_90:
												rotate = 90;
												break;
											case ExifInterface.ORIENTATION_ROTATE_180:
												rotate = 180;
												break;
											case ExifInterface.ORIENTATION_ROTATE_270:
												rotate = 270;
												break;
											}
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										Log.e(10, "############### CreateNewAlbum Rotate: "
												+ rotate);
										// For ROTATE_90, a 1000x750 decode comes out of
										// createBitmap as 750x1000; with rotate 0 the matrix is
										// the identity and only a copy is made.
										matrix.postRotate(rotate);
										bmpwidth = bmpFromPath.getWidth();
										bmpheight = bmpFromPath.getHeight();
										batchsSelectedPhoto = Bitmap.createBitmap(bmpFromPath,
												0, 0, bmpwidth, bmpheight, matrix, true);
									} catch (OutOfMemoryError err) {
										batchsSelectedPhoto = null;
										err.printStackTrace();
									}
									return batchsSelectedPhoto;

								}
							}, tmpuploadpath, postAlbumId, "");
						}
						// Cleared after queuing, so a later pass through this screen does not
						// upload the same paths again.
						ListThumbImagesActivity.batchUploadFilesPath = null;
						pgdialog.dismiss();
					}

					// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task,
					// removing the activities above it, rather than stacking a new copy.
					Intent intent = new Intent(CreateNewAlbumActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					// The batch message says "in background" because the loop only queued the
					// uploads.
					if (selectedphoto != null) {
						Toast.makeText(CreateNewAlbumActivity.this, "Done!",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CreateNewAlbumActivity.this,
								"Uploading in background!", Toast.LENGTH_LONG).show();
					}
				}

				break;
			// network error
			case 70:
				tracker.trackPageView("NetError.php");
				break;
			}
		}
	};

	/**
	 * Create an album with the entered name and description.
	 */
	private void creatAlbum(String accountTaken) {

		albumName = name.getText().toString();
		des = description.getText().toString();

		// toString never yields null here, so the real test is for blank input; whitespace-only
		// names show the alert and return before any network call.
		if (albumName == null || "".equals(albumName.trim())) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					CreateNewAlbumActivity.this);
			dialog.setMessage(R.string.dialog_creat_message_invalid);
			dialog.setNegativeButton(R.string.dialog_btn_ok, null);
			dialog.show();
			return;
		}
		fpdDataCache = application.getFPDDataCache();
		// The result arrives later through handler as message 180 or 70.
		fpdDataCache.createAlbum(accountTaken, albumName, des, handler);

		/**
		 * close softkeyboard
		 */
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both fields are hidden, because either one may hold the keyboard.
		imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(description.getWindowToken(), 0);

		pgdialog = new ProgressDialog(this);
		pgdialog.setMessage("Creating Album···");
		// Showing is skipped when the activity is already finishing, since its window may be gone.
		if (!CreateNewAlbumActivity.this.isFinishing()) {
			pgdialog.show();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else {
			int nowOrientation = getResources().getConfiguration().orientation;
		}

	}

	

}
