/*
 * Works as a confirmation dialog in one of three modes, chosen by the "From" intent extra.
 * "DownLoad" confirms downloading an album, "Delete" offers deleting or exporting a downloaded
 * album, and any other value resets the download statistics in the shared data cache. The choice
 * is not returned as an activity result: confirming sets a static flag on MyAlbumsActivity or
 * DownloadedActivity and finishes, and the caller reads that flag. Delete and export each take two
 * taps; the first tap swaps the title for a confirmation question and hides the other action.
 */
package com.raltetor.photobox.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.downloaded.DownloadedActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.util.FPDDataCache;

public class ResetDownloadStatsActivity extends BaseActivity implements View.OnClickListener{

	Button btn_reset;
	Button btn_export;
	Button btn_cancel;
	TextView title;
	private String fromActivity;
	private FPDDataCache fpddatacache;
	/**
	 * These record whether the first confirmation tap of export or of delete has happened; they
	 * last only as long as this activity.
	 */
	private Boolean btnExportDone = false;
	private Boolean btnDelDone = false;
	private String  albumName;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_tansparent_activity_layout);
		Intent intent = this.getIntent();
		fromActivity = intent.getStringExtra("From");
		albumName = intent.getStringExtra("AlbumName");
		initWidget();
	}
    
    private void initWidget(){
    	
    	title = (TextView)findViewById(R.id.public_title);
    	btn_reset = (Button)findViewById(R.id.public_button_red_1);
		btn_reset.setVisibility(View.VISIBLE);
              
		// Requires a non-null "From" extra, since equals is called on it directly; the album modes
		// also show the "AlbumName" extra.
		if(fromActivity.equals("DownLoad")){
			title.setVisibility(View.VISIBLE);
			title.setText("Are you sure you want to download all photos in album "+albumName );
			btn_reset.setBackgroundResource(R.drawable.btn_translucent_selector);
			btn_reset.setText(R.string.btn_ok);

		}else if(fromActivity.equals("Delete")){
			title.setVisibility(View.VISIBLE);
			title.setText(albumName);
			btn_reset.setText(R.string.btn_delete_album);
			// The export button is found and wired only in delete mode, so btn_export is assigned
			// only here and public_button_2 clicks come only in this mode.
			btn_export = (Button)findViewById(R.id.public_button_2);
			btn_export.setVisibility(View.VISIBLE);
			btn_export.setText(R.string.btn_export_album);
			btn_export.setOnClickListener(this);
			
		}else{
			btn_reset.setText(R.string.Reset_Download_Stats);
		}
		   		
		btn_cancel = (Button)findViewById(R.id.public_button_cancel);
	    btn_reset.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
    	
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
	    case R.id.public_button_red_1:
		    fpddatacache = application.getFPDDataCache();
	    	if(fromActivity.equals("DownLoad")){
	    		MyAlbumsActivity.download = true;
	    		 finish();
	    	}else if(fromActivity.equals("Delete")){
	    		// first tap asks for confirmation, second tap deletes
	    		if(!btnDelDone){
                   btnDelDone = true;
                   title.setText("Are you sure you want to delete downloaded album " + albumName +" and its contents from the device?");
                   // Hiding export leaves the red button as the only way forward from the delete
                   // confirmation.
                   btn_export.setVisibility(View.GONE);
	    		}else{
	    			btnDelDone = false;
	    			// Passes the deletion to DownloadedActivity through its static flag and resets
	    			// the local step first.
	    			DownloadedActivity.deleteDone = true;
	    			finish();
	    	    } 
	    	}else{
		    	// The default mode, reached from AboutActivity with "About", clears the download
		    	// statistics; AboutActivity reloads its figures in onResume, so they show the
		    	// reset.
		    	fpddatacache.resetDownloaded();
			    finish();
		    } 
    	   break;
	    case R.id.public_button_2:
	    	if(!btnExportDone){
	    		btnExportDone = true;
	    		title.setText("Are you sure you want to export all photo in album "+ albumName + " to Camera Roll of Photos app?");
	    		// Hiding the red button leaves export as the only way forward from this
	    		// confirmation.
	    		btn_reset.setVisibility(View.GONE);

	    	}else{
               // The second export tap passes the export to DownloadedActivity through its static
               // flag and closes.
               DownloadedActivity.downDone = true;
               finish();
	    	}
	    	break;
	    case R.id.public_button_cancel:
		      finish();
		      break;
		}
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	buttondone = false;
    }
}
