/*
 * Hands the bitmap to the next screen through a static field rather than the intent, so
 * bitmapEffect must be assigned before UploadAlbumChooseActivity is started. getBitmapFromPath
 * keeps the decoded size bounded and turns the photo upright.
 */
package com.raltetor.photobox.activity.feature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.util.ImageCompress;
import com.raltetor.photobox.util.Log;

import java.io.IOException;

/**
 * Shows the photo chosen for uploading, from the "path" extra (camera with flags 1, folder with
 * flags 2) or else from PostPhotoActivity.selectedphoto, and lets the user add notes. Upload hands
 * the photo on through bitmapEffect and the notes through the "notes" extra.
 */
public class DisplayPhotoSelected4Uploading extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The photo to upload, read by UploadAlbumChooseActivity, SelectAlbumActivity and
	 * CreateNewAlbumActivity when they are created.
	 */
	public static Bitmap bitmapEffect;
	
	private ImageView photoView;
	private Button btn_Cancel, btn_Upload;
	private EditText notesText;
	private Bitmap photo;
	private ExifInterface myPhotoEI;
	private int rotate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate, which leaves the window alone, and before setContentView,
		// the order the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_slected4uploading_diaplay);
		
		String path=getIntent().getStringExtra("path");
		if(path!=null){
			// Can be null when the file cannot be decoded or memory runs out; the view then shows
			// nothing.
			photo=getBitmapFromPath(path);
		}else{
			photo=PostPhotoActivity.selectedphoto;
		}
		initWidget();
	}
	
	public void initWidget(){
		photoView=(ImageView) findViewById(R.id.room_detail_photo_imageview);
		photoView.setImageBitmap(photo);
		
		btn_Cancel=(Button) findViewById(R.id.cancleBtn);
		btn_Upload=(Button) findViewById(R.id.uploadBtn);
		notesText=(EditText) findViewById(R.id.notes_content);
		
		btn_Cancel.setOnClickListener(this);
		btn_Upload.setOnClickListener(this);
	}
	
	/**
	 * Decodes the file within the size limit of the upload screens (800 * 864 pixels) and turns
	 * it by its EXIF orientation. Returns null when the file cannot be decoded.
	 */
	private Bitmap getBitmapFromPath(String filepath){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass only reads the dimensions into opts, so no pixels are allocated yet.
		BitmapFactory.decodeFile(filepath, opts);
		// The sample size makes BitmapFactory keep one pixel in that many per side; for example,
		// inSampleSize 2 decodes a 2592 x 1944 file as 1296 x 972.
		opts.inSampleSize = ImageCompress.computeSampleSize(opts, -1, 800 * 864);
		opts.inJustDecodeBounds = false;
		try {
			Bitmap bmpFromPath = BitmapFactory.decodeFile(filepath, opts);
			if(bmpFromPath==null)
				return null;
			Matrix matrix = new Matrix();
			try {
				myPhotoEI = new ExifInterface(filepath);
				int orientation = myPhotoEI.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				rotate = 0;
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
				// Any other orientation, including the mirrored ones and undefined, leaves the
				// photo unturned.
				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e(10, "############### DisplayPhotoSelected4Uploading Rotate: " + rotate);
			// A 90 or 270 degree turn swaps the sides, so a 1296 x 972 decode becomes 972 x 1296.
			matrix.postRotate(rotate);
			return Bitmap.createBitmap(bmpFromPath, 0, 0, bmpFromPath.getWidth(),
					bmpFromPath.getHeight(), matrix, true);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			return null;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploadBtn:
			// Assigned before startActivity, so the next screen finds the photo when it is
			// created.
			bitmapEffect=photo;
			Intent intent=new Intent();
			intent.setClass(this, UploadAlbumChooseActivity.class);
			// Read when the button is tapped, so an empty field sends an empty string, never null.
			intent.putExtra("notes", notesText.getText().toString());
			startActivity(intent);
			break;
		case R.id.cancleBtn:
			finish();
			break;
		default:
			break;
		}
	}
}
