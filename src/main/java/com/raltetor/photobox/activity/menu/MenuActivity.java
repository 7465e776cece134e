/*
 * Shows a transparent menu with four action buttons and a cancel button, relabelling a shared
 * button layout in initWidget. Logout clears the Facebook session, the shared data cache and the
 * saved auto-login key, then returns to MainActivity. Share posts a fixed message to the user's
 * feed on a worker thread and reports back only through MSG_SHARE_SUCCESS or MSG_SHARE_ERROR. Rate
 * opens the store page, and about opens AboutActivity. The handler dismisses the progress dialog
 * that the share click creates before it starts the worker.
 */
package com.raltetor.photobox.activity.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.util.FPDfacebookUtil;
import com.raltetor.photobox.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

	
	/**********************WIDGET*********************************/
	private Button btn_logout;
	private Button btn_share;
	private Button btn_rate;
	private Button btn_about;
	private Button btn_cancel;

	
	/**********************FIELD*********************************/
	private FPDfacebookUtil fpdfacebook;
	/**
	 * Set to this in initWidget; the dialog, the toasts and the logout intent all use it.
	 */
	Context context;

	/**
	 * A new dialog is made on each share tap before the worker starts, so the handler always has
	 * one to dismiss.
	 */
	ProgressDialog pBar;
	/***********************HANDLE*****************************************/
	private static final int  MSG_SHARE_SUCCESS =0; 
	private static final int  MSG_SHARE_ERROR =1; 
	/**
	 * Created on the main thread, so the worker's results are shown there. On success the menu
	 * closes; on error it stays open so the user can try again.
	 */
	private Handler handler = new Handler(){    	
        @Override
        public void handleMessage(Message msg) {
        super.handleMessage(msg);
	    switch (msg.what) {
	    case MSG_SHARE_SUCCESS:
	    	pBar.dismiss();
	    	Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
	    	finish();
	    	break;
	    case MSG_SHARE_ERROR:
	    	pBar.dismiss();
	    	Toast.makeText(context, "Share ERROR", Toast.LENGTH_SHORT).show();
	    	break;


	    }
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_tansparent_activity_layout);	
		initWidget();


	}

	public void initWidget(){
		
		context = this;
		
		// The layout's generic buttons are relabelled here, and only the first one gets the red
		// background.
		btn_logout = (Button)findViewById(R.id.public_button_red_1);
		btn_logout.setText(R.string.btn_logout_facebook);
		btn_logout.setVisibility(View.VISIBLE);
		btn_logout.setBackgroundResource(R.drawable.btn_red_selector);
		
		btn_share = (Button)findViewById(R.id.public_button_2);
		btn_share.setText(R.string.btn_share_this_app);
		btn_share.setVisibility(View.VISIBLE);
		
		btn_rate = (Button)findViewById(R.id.public_button_3);
		btn_rate.setText(R.string.btn_rate_this_app);
		btn_rate.setVisibility(View.VISIBLE);
		
		btn_about = (Button)findViewById(R.id.public_button_4);
		btn_about.setText(R.string.btn_about);
		btn_about.setVisibility(View.VISIBLE);
		
		btn_cancel = (Button)findViewById(R.id.public_button_cancel);
		
		btn_logout.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_rate.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_button_red_1:
		{
			
			tracker.trackEvent("MenuAction", // Category
	                "Logout",  // Action
	                null, // Label
	                0);           // Value
			
			// The session is dropped in several places in turn: the util's logout, the
			// application's token and the data cache, so no cached user data carries over to the
			// next login.
			fpdfacebook = application.getFPDfacebookUtil();
			fpdfacebook.logout(context,handler);
			application.mFacebook.setAccessToken(null);
			application.getFPDDataCache().reset();
			
			//cancel auto log in flag
			SharedPreferences.Editor e = application.getSp().edit();
	        e.remove("auto_longin");
	        e.commit();
			
			Intent intent = new Intent(context,MainActivity.class);
			// CLEAR_TOP closes any activities stacked above an existing MainActivity, so Back
			// cannot return to screens of the logged-out user.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			finish();
		}
			break;
		case R.id.public_button_2:
			
			tracker.trackEvent("MenuAction", // Category
	                "ShareApp",  // Action
	                null, // Label
	                0);           // Value
			
			pBar = new ProgressDialog(context);
			pBar.setMessage("Share This App");
			pBar.setCancelable(true);
			pBar.show();
			
			// The feed request blocks on network I/O, so it runs off the main thread and returns
			// its outcome only as a handler message, never by touching views.
			Thread t = new Thread(){
				public void run(){
					Log.i(0, "======ShareThisApp=====loginDone true!");
					Bundle params = new Bundle();
					params.putString("name", "PhotoBox!");
					params.putString("message", "I'm using PhotoBox! I can add effects to Facebook photos, tag, untag even batch upload and download to my Android!");
					params.putString("link", "http://www.photobox.example/");
					String resp;
					try {
						application.getFPDfacebookUtil();
						resp = FPDfacebookUtil.mFacebook.request("me/feed", params, "POST");
					    // Any non-null response counts as success, whatever its content; a null
					    // response shows the error toast.
					    if(resp != null)	
					    	handler.sendEmptyMessage(MSG_SHARE_SUCCESS);
					    else
					    	 handler.sendEmptyMessage(MSG_SHARE_ERROR);
					    		                        
					} catch (FileNotFoundException e) {
						// Each of the three caught failures ends the same way, with the dialog
						// dismissed and the error toast.
						handler.sendEmptyMessage(MSG_SHARE_ERROR);
					} catch (MalformedURLException e) {
						handler.sendEmptyMessage(MSG_SHARE_ERROR);
						
					} catch (IOException e) {
						handler.sendEmptyMessage(MSG_SHARE_ERROR);
					}
				}
			};
			
			t.start();
			
			break;
		case R.id.public_button_3:
		{
			tracker.trackEvent("MenuAction", // Category
	                "RateApp",  // Action
	                null, // Label
	                0);           // Value
			
	        String rate = "https://play.google.com/store/apps/details?id=com.raltetor.photobox&feature=search_result";
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(rate));
	        startActivity(intent);
        }
		    break;
		case R.id.public_button_4:
			tracker.trackEvent("MenuAction", // Category
	                "About",  // Action
	                null, // Label
	                0);           // Value
			
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			// The menu finishes, so Back from the about screen skips it.
			finish();
			break;
		case R.id.public_button_cancel:
			tracker.trackEvent("MenuAction", // Category
	                "Cancel",  // Action
	                null, // Label
	                0);           // Value
			finish();
			break;

		}
		
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	// Clears the BaseActivity flag on pause, as the other menu screens do.
    	buttondone = false;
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
