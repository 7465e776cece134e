/*
 * Shows the about screen: album and photo counts, database size, cache and download statistics,
 * plus buttons for a feedback mail, the store page and a download statistics reset. On every
 * resume a pooled background task reads the database manager and the shared data cache. It formats
 * byte sizes through getSize into this activity's fields, then posts MSG_VIEW_DATA, and the
 * handler copies those fields into the text views. initWidget must run before onResume so that the
 * views and dbm exist when the task and the handler run.
 */
package com.raltetor.photobox.activity.menu;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.util.FPDDataCache;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	/**************WIDGET*******************/
    private RelativeLayout btn_emailauthor;
	private RelativeLayout btn_visitwebsite;
	private RelativeLayout btn_reset;
	private Button btn_done;
	private TextView numOfAlbums;
	private TextView numOfPhotos;
	private TextView numOfDiskSpaceUsed;
	private TextView cacheEntries,cacheData;
	private TextView photoDown,bytesDown;
	
	/**************FIELD*******************/
	private FPDDataCache fpddatacache;
	/**
	 * Written by loadStaticsData on the pool thread and read by the handler on the main thread;
	 * they stay null until the first load finishes.
	 */
	String diskSpaceUsed; 
	Integer cachedEntries;
	String cacheSize;
	Integer photosDownloaded;
	String downloadSize;
	private DBManager dbm;
	
	  /*********************HANDLE*********************/	
	private static final int MSG_VIEW_DATA = 0;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views, which the pool thread doing the load may not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_VIEW_DATA:
				
				// The album and photo counts are queried here on the main thread rather than in
				// the loader; with no database manager both show 0.
				if(dbm != null){
					numOfAlbums.setText(String.valueOf(dbm.getAlbumCount()));
					numOfPhotos.setText(String.valueOf(dbm.getPhotoCount()));
				}else{
				    numOfAlbums.setText(String.valueOf(0));
				    numOfPhotos.setText(String.valueOf(0));
				}
				
				numOfDiskSpaceUsed.setText(diskSpaceUsed);
				cacheEntries.setText(cachedEntries.toString());
				cacheData.setText(cacheSize);
				photoDown.setText(photosDownloaded.toString());
				bytesDown.setText(downloadSize);
				
				break;
			}
		}
	};
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initWidget();
    }    
    
	public void initWidget() {

		btn_emailauthor = (RelativeLayout) findViewById(R.id.about_btn_EmailA);
		btn_visitwebsite = (RelativeLayout) findViewById(R.id.about_btn_VisitAW);
		btn_done = (Button) findViewById(R.id.about_done);
		btn_reset = (RelativeLayout) findViewById(R.id.about_btn_ResetD);

		btn_emailauthor.setOnClickListener(this);
		btn_visitwebsite.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		btn_reset.setOnClickListener(this);

		numOfAlbums = (TextView)findViewById(R.id.numbersOfAlbumsOnDevice);
		numOfPhotos = (TextView)findViewById(R.id.numbersOfPhotosOnDevice);
		numOfDiskSpaceUsed = (TextView)findViewById(R.id.numbersOfDiskSapceUsed);
		cacheEntries	= (TextView) findViewById(R.id.about_btn_CachedE);
		cacheData = (TextView) findViewById(R.id.about_btn_CachedD);
		photoDown = (TextView) findViewById(R.id.about_btn_PhotosDown);
		bytesDown = (TextView) findViewById(R.id.about_btn_BytesD);
		
		// These placeholders show until the first load posts the real figures.
		cacheEntries.setText(R.string.about_num_pf);
		cacheData.setText(R.string.about_num_pf);
		photoDown.setText(R.string.about_num_pf);
		bytesDown.setText(R.string.about_num_pf);
		
		// dbm must be set before the loader starts in onResume, because loadStaticsData reads it.
		dbm = application.getDBManager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_done:
			tracker.trackEvent("About", // Category
	                "Done",  // Action
	                null, // Label
	                0);           // Value
			finish();
			break;

		case R.id.about_btn_EmailA:
			
			tracker.trackEvent("About", // Category
	                "Feedback",  // Action
	                null, // Label
	                0);           // Value
			
			// buttondone comes from BaseActivity; setting it stops a quick double tap on the
			// email, website or reset button from starting a second screen until onPause clears
			// it.
			if (!buttondone) {
				buttondone = true;
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:feedback@photobox.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "User feedback from PhotoBox! 1.0");
				intent.putExtra(Intent.EXTRA_TEXT, "Send from my mobile phone");
				startActivity(intent);
			}
			break;

		case R.id.about_btn_VisitAW:
			
			tracker.trackEvent("About", // Category
	                "VistOurWebsite",  // Action
	                null, // Label
	                0);           // Value
			
	        if (!buttondone) {
	        	buttondone = true;
	        	String rate = "https://play.google.com/store/apps/details?id=com.raltetor.photobox&feature=search_result";
	        	Intent intent = new Intent();
	        	intent.setAction(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(rate));
	        	startActivity(intent);
	        }	

			break;
		case R.id.about_btn_ResetD:
			
			tracker.trackEvent("About", // Category
	                "ResetData",  // Action
	                null, // Label
	                0);           // Value
			
			if(!buttondone){
				buttondone = true;
				Intent intent = new Intent();
				// The value "About" sends the reset screen into its default branch, which resets
				// the download statistics.
				intent.putExtra("From", "About");
				intent.setClass(this, ResetDownloadStatsActivity.class);
				startActivity(intent);
			}
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The figures are loaded on every resume, so they follow a reset made on the reset screen.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				loadStaticsData();
			}
		});
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag on pause lets the buttons start a screen again when the user comes
		// back.
		buttondone = false;
	}     

    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the database manager taken in initWidget; this class never reopens it.
		if(dbm != null)
			dbm.closeDB();
	}
   
    /**
     * Formats a byte count as MB or KB with at most two decimals, or "0" when the count is too
     * small for either unit.
     */
    private String getSize(long size) {
		float kiloByte = 0;
		float megaByte = 0;
		if (size > 1024) {
			// size / 1024 is long division, so the fraction is dropped before the float is stored:
			// 1536 bytes gives 1.0, not 1.5.
			kiloByte = size / 1024;
		}

		// The thresholds use a strict greater-than, so 1048576 bytes gives kiloByte 1024, which
		// stays in KB and prints "1024.0KB".
		if (kiloByte > 1024) {
			megaByte = kiloByte / 1024;
		}

		// rounded to two decimal places
		if (megaByte > 0) {
			// Multiplying by 100, rounding and dividing by 100.0F keeps two decimals: 3670016
			// bytes gives kiloByte 3584, megaByte 3.5 and "3.5MB".
			return "" + Math.round(megaByte * 100) / 100.0F + "MB";
		} else if (kiloByte > 0) {
			return "" + Math.round(kiloByte * 100) / 100.0F + "KB";
		} else {
			// Counts of 1024 bytes or less, including 0 and negatives, print as "0" with no unit.
			return "" + "0";
		}

	}
    
	/**
	 * Runs on the pool thread; with no database manager the disk figure is formatted from 0 and
	 * shows "0".
	 */
	private void loadStaticsData(){
		
		if(dbm != null)
		    diskSpaceUsed = getSize(dbm.getDataBaseSize());
		else
			diskSpaceUsed = getSize(0);
			
		fpddatacache = application.getFPDDataCache(); 		
		cachedEntries = fpddatacache.getCachedEntries();
		cacheSize = getSize(fpddatacache.getCachedData());
		photosDownloaded = fpddatacache.getPhotosDownloaded();
		downloadSize = getSize(fpddatacache.getBytesDowloaded());
		// Sent only after every field is written, so the handler never calls toString on a null
		// counter.
		handler.sendEmptyMessage(MSG_VIEW_DATA);
		
	}	
	
	public void onConfigurationChanged(Configuration newConfig)
	      {
	          super.onConfigurationChanged(newConfig);
	          if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
	          {
	              int orientation = getResources().getConfiguration().orientation;
	          }
	      }
}
