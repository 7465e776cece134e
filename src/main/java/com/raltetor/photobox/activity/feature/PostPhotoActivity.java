/*
 * Offers four actions for posting photos: take one with the camera, choose one from a folder, pick
 * several for batch upload, or cancel. Taking a photo starts a chooser for a capture intent that
 * writes to a fixed file on external storage. onActivityResult then opens
 * DisplayPhotoSelected4Uploading with that file's path. Choosing and batch upload open
 * ListFoldersContainImagesActivity with mode 2 or 3 carried in the intent flags, but only when
 * external storage is mounted. Each action records an event through tracker.
 */
package com.raltetor.photobox.activity.feature;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.util.Log;

import java.io.File;

/**
 * POST PHOTO by CAMERA AND GALLERY
 */

public class PostPhotoActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "PostPhotoActivity";
	/**
	 * Request codes for startActivityForResult, also used as ButtonFlag values.
	 */
	private static final int TAKEPHOTO=1;
	private static final int PHOTO_PICKED_WITH_DATA=2;
	private static final int BATCH_UPLOAD=3;
	/**
	 * The last chosen action. It is static because the static getPhotoPickIntent builds its intent
	 * from it.
	 */
	private static int ButtonFlag;
	public static Bitmap selectedphoto;  
	public static Bitmap bitmapfromcamera;
	// Set at class load as well, so a camera result that arrives in a new process (the old one
	// killed while the camera was open) still finds the photo.
	private static File tempFile = new File("/sdcard/PhotoBox_Take_Phto.jpg");
	
	private Button btn_For_Take;
	private Button btn_For_Select;
	private Button btn_For_BatchUpload;
	private Button btn_Cancel;
	private boolean sdCardExist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_tansparent_activity_layout);
		// Checked once at creation. The folder actions use this value, not a fresh check.
		sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		initWidget();
	}
	
	public void initWidget(){
		btn_For_Take=(Button) findViewById(R.id.public_button_1);
		btn_For_Take.setText(R.string.btn_take_photo);
		btn_For_Take.setVisibility(View.VISIBLE);
        
		btn_For_Select=(Button) findViewById(R.id.public_button_2);
		btn_For_Select.setText(R.string.btn_choose_photo);
		btn_For_Select.setVisibility(View.VISIBLE);
		
		btn_For_BatchUpload=(Button) findViewById(R.id.public_button_3);
		btn_For_BatchUpload.setText(R.string.btn_btach_upload_photo);
		btn_For_BatchUpload.setVisibility(View.VISIBLE);
        
		btn_Cancel=(Button) findViewById(R.id.public_button_cancel);
        
		btn_For_Take.setOnClickListener(this);
		btn_For_Select.setOnClickListener(this);
		btn_For_BatchUpload.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		buttondone=false;
	}
	
	public void onClick(View v) {  
		switch (v.getId()) {
		  case R.id.public_button_1:// take photo
			  ButtonFlag=TAKEPHOTO;
			  
			  tracker.trackEvent("PhotoUploadActionSheet", "TakePhoto", null, 0);
			  
			  // The request code TAKEPHOTO routes the result to the first case in
			  // onActivityResult.
			  startActivityForResult(Intent.createChooser(getPhotoPickIntent(), "Take Photo"),TAKEPHOTO);
			
			  break;
		  case R.id.public_button_2:// choose photo
			  
			  tracker.trackEvent("PhotoUploadActionSheet", "ChoosePhoto", null, 0);
			  
			  if (sdCardExist) {
				  Intent i1=new Intent();
				  i1.setClass(this, ListFoldersContainImagesActivity.class);
				  // 2 is the value ListThumbImagesActivity treats as single-photo picking.
				  i1.addFlags(2);
				  startActivity(i1);
			  }else{
					Toast.makeText(getApplicationContext(), "There is no SD-Card!", Toast.LENGTH_LONG).show();
			  }
			  
			  break;
		  case R.id.public_button_3:// btach upload photo
			  ButtonFlag=BATCH_UPLOAD;
			  tracker.trackEvent("PhotoUploadActionSheet", "BatchUpload", null, 0);
			  // Clears the display screen's static bitmap before a new batch starts.
			  DisplayPhotoSelected4Uploading.bitmapEffect=null;
			  if (sdCardExist) {
				  Intent i = new Intent();
				  i.setClass(this, ListFoldersContainImagesActivity.class);
				  // 3 is not 2, so ListThumbImagesActivity treats it as multi-select with its Next
				  // button.
				  i.addFlags(3);
				  startActivity(i);
			  }else{
					Toast.makeText(getApplicationContext(), "There is no SD-Card!", Toast.LENGTH_LONG).show();
			  }
			  
			  break;
		  case R.id.public_button_cancel:
			  finish();
			  tracker.trackEvent("PhotoUploadActionSheet", "Cancel", null, 0);
			  break;
		  default:
			  break;
		 }
	}
	
		/**
		 * Builds a capture intent that writes to tempFile for TAKEPHOTO and an image content
		 * request for PHOTO_PICKED_WITH_DATA. It returns null for any other ButtonFlag.
		 */
		public static Intent getPhotoPickIntent() { 
		
		Intent intent=null;
		 
		 if(ButtonFlag==TAKEPHOTO){
		 
				  intent =new Intent("android.media.action.IMAGE_CAPTURE");
				  tempFile = new File("/sdcard/PhotoBox_Take_Phto.jpg");
				  Uri uriOfTakePhoto=Uri.fromFile(tempFile);
				  intent.putExtra(MediaStore.EXTRA_OUTPUT,uriOfTakePhoto);
				  intent.putExtra("return-data", true);
			
		}else if(ButtonFlag==PHOTO_PICKED_WITH_DATA){ 
		 
		  intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
		  intent.setType("image/*");  
		  intent.putExtra("return-data", true);
		
		}
		 
		  return intent;
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
		 switch (requestCode) { 
			 case TAKEPHOTO: 
				 	Log.e(10, "===TAKEPHOTO==="+resultCode);
				 	if (resultCode==RESULT_OK) {
				 		try {
						 	// The camera wrote to tempFile, so its path, not the result data,
						 	// identifies the photo.
						 	String filepath = tempFile.getAbsolutePath();
					 		Intent intent=new Intent();
					 		// Mode 1 goes with the "path" extra. Mode 2 below sends no path and
					 		// leaves the photo in selectedphoto.
					 		intent.addFlags(1);
					 		intent.setClass(this, DisplayPhotoSelected4Uploading.class);
					 		intent.putExtra("path", filepath);
					 		startActivity(intent);
				 		} catch (Exception e) { 
				 			System.out.println(e.getMessage()); 
				 		}
				 	}
				 	break;
			 case PHOTO_PICKED_WITH_DATA:
				 	if(resultCode==RESULT_OK&&data!=null){
				 	// Reads the "data" extra as a Bitmap into the static field before the display
				 	// screen starts.
				 	selectedphoto = (Bitmap)data.getParcelableExtra("data");
				 	Intent intent=new Intent();
				 	intent.addFlags(2);
			 		intent.setClass(this, DisplayPhotoSelected4Uploading.class);
			 		startActivity(intent);
				 	}
			 	break;
			 default:
			 	break;
		 }
	}
	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    if(this.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
			int newconfig_Orientation=this.getResources().getConfiguration().orientation;
		}
    }
}
