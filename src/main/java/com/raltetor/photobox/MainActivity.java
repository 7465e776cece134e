/*
 * Hosts four child activities in one screen as an ActivityGroup: each child's window decor view is
 * stacked in a LinearLayout, and one is shown at a time when the user taps a four-column bottom
 * GridView. onCreate must keep its order, because initSubActivity adds windows into container and
 * switchActivity dereferences all four windows and the bar adapter. The static LAST_SWITCH_VIEW is
 * written only by bar clicks and read by onCreate, the delayed handler message and
 * onConfigurationChanged to restore the tab. A background thread requests a micro thumbnail for
 * every external image and stops early once onDestroy sets ActivityDestroyed.
 */
package com.raltetor.photobox;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.raltetor.photobox.activity.downloaded.DownloadedActivity;
import com.raltetor.photobox.activity.friends.FriendsActivity;
import com.raltetor.photobox.activity.login.FriendsLoginActivity;
import com.raltetor.photobox.activity.login.LoginActivity;
import com.raltetor.photobox.activity.login.MyPagesLoginActivity;
import com.raltetor.photobox.activity.menu.AboutActivity;
import com.raltetor.photobox.activity.menu.MenuActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.activity.mypages.MyPagesActivity;
import com.raltetor.photobox.adapter.ImageAdapter;
import com.raltetor.photobox.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActivityGroup {

	public static boolean autoLogin = false;
	/**
	 * Static, so it outlives this instance: a new MainActivity in the same process reopens the
	 * last clicked tab through switchActivity(LAST_SWITCH_VIEW).
	 */
	private static int LAST_SWITCH_VIEW = 0;
	/**
	 * The only message code the handler acts on; it makes the handler reattach the bottom bar
	 * adapter and restore the tab highlight.
	 */
	private final static int SHOW_GVBOTTOMBAR = 1;
	public static boolean isFirstOnKeyDown = true;

	private Intent MineIntent;
	private Intent PagesIntent;
	private Intent FriendsIntent;
	private Intent LoadedIntent;
	Intent intent;
	private Window MineWindow;
	private Window PagesWindow;
	private Window FriendsWindow;
	private Window LoadedWindow;
	public LinearLayout container;

	private GridView gvBottomBar;
	private ImageAdapter bottomImgAdapter;
	private WeaverPhotoBoxApplication application;
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * activity, the main thread; this lets the Timer thread in onConfigurationChanged hand view
	 * work back to the one thread allowed to touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_GVBOTTOMBAR:
				gvBottomBar.setAdapter(bottomImgAdapter);
				bottomImgAdapter.SetFocus(LAST_SWITCH_VIEW);
				break;
			}
		}
	};

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored before switching so that re-creation and configuration changes restore this
			// tab.
			MainActivity.LAST_SWITCH_VIEW = position;
			switchActivity(position);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(16, "==========MainActivity onCreate() ");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// handleLoggedOut reads application, so it must be assigned first.
		application = (WeaverPhotoBoxApplication) this.getApplication();		
		application.setMainActivity(this);
		// finish() inside it does not end onCreate, so the setup below still runs after a
		// redirect.
		handleLoggedOut();
		
		gvBottomBar = (GridView) findViewById(R.id.main_bottomBar);
		gvBottomBar.setNumColumns(4);
		gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gvBottomBar.setGravity(Gravity.CENTER);
		gvBottomBar.setVerticalSpacing(0);		
		// Must exist before switchActivity, which calls SetFocus on it.
		bottomImgAdapter = new ImageAdapter(this, 4);		
		gvBottomBar.setAdapter(bottomImgAdapter);
		gvBottomBar.setOnItemClickListener(new ItemClickEvent());				

		// Must be found before initSubActivity, which adds every child window into it.
		container = (LinearLayout) findViewById(R.id.main_container);

		SharedPreferences sp = application.getSp();
		// Falls back to the "preferences" file in private mode when the application holds no
		// preferences.
		if (sp == null)
			sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		
		// The key is read exactly as spelled; a missing key gives false, which leads
		// initSubActivity to the login screens.
		autoLogin = sp.getBoolean("auto_longin", false);

		// Builds all four children with every window visible, then switchActivity hides all but
		// the stored tab.
		initSubActivity();
		switchActivity(LAST_SWITCH_VIEW);
		application.getFPDDataCache();

		// The receiver registered here is unregistered in onDestroy.
		initBroadCast();
		application.getDBManager();
		
		// Pre-generate thumbnails for all images on external storage
		new Thread(){
			public void run()
			{
				super.run();
				// Only the id is needed, since thumbnails are requested by id.
				String[] thumbColumns = new String[]{MediaStore.Images.Media._ID};		
		        Cursor imagecursor = getApplicationContext().getContentResolver().query(
		        	 		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);					
				Log.i(16, "***********this is mainactivity Thread********");
				// On an empty result moveToFirst is false, so the else branch just closes the
				// cursor.
				if (imagecursor != null && imagecursor.moveToFirst()) {	
		    		int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);	
			     	int count = imagecursor.getCount();			     	
			    	for (int i = 0; i < count; i++) 
			    	{
			    		// ActivityDestroyed is this instance's and set in onDestroy. It is checked once per
			    		// image, so the scan stops within one thumbnail of destruction.
			    		if(ActivityDestroyed){
			    			imagecursor.close();
			    			// Marks this thread interrupted before leaving; run ends right after
			    			// either way.
			    			Thread.currentThread().interrupt();    			
			    			return;
			    		}
			    		imagecursor.moveToPosition(i);
			    		int id = imagecursor.getInt(image_column_index);    		    		
			    		// Asks the media store for the MICRO_KIND thumbnail, which it builds if
			    		// absent; the returned Bitmap is discarded, so the only effect is a filled
			    		// thumbnail store.
			    		MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(),
			    				id, MediaStore.Images.Thumbnails.MICRO_KIND, null);			    		
			    	}					     
			    	if (imagecursor != null) 
			    		imagecursor.close();
		        } else if (imagecursor != null) {
		        	imagecursor.close();
		        }				
				Log.i(16, "***********this is mainactivity Thread********");
			}
		}.start();

		Log.i(16, "***********this is mainactivity end********");
	}

	/**
	 * Picks the children by login state: with autoLogin on and a valid session on
	 * application.mFacebook the first three tabs get their content activities, otherwise their
	 * login activities, and tab 3 is DownloadedActivity either way. The windows are added in tab
	 * order 0 to 3 at full size and stay in container; only visibility decides which one shows.
	 */
	public void initSubActivity() {

		Log.i(16,
				"this is mainactivity"
						+ application.mFacebook.isSessionValid());
		if (autoLogin && application.mFacebook.isSessionValid()) {
			MineIntent = new Intent();
			// With this flag, a later startActivity on the local activity manager under the same
			// key delivers the intent to the running child instead of recreating it.
			MineIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			MineIntent.setClass(MainActivity.this, MyAlbumsActivity.class);
			// The string is the child's key in the local activity manager; the four keys in each
			// branch differ from one another.
			MineWindow = getLocalActivityManager().startActivity(
					"MyPhotosActivity", MineIntent);
			container.addView(MineWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			PagesIntent = new Intent();
			PagesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PagesIntent.setClass(MainActivity.this, MyPagesActivity.class);
			PagesWindow = getLocalActivityManager().startActivity(
					"MyPagesActivity", PagesIntent);
			container.addView(PagesWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			FriendsIntent = new Intent();
			FriendsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			FriendsIntent.setClass(MainActivity.this, FriendsActivity.class);
			FriendsWindow = getLocalActivityManager().startActivity(
					"FriendsPhotosActivity", FriendsIntent);
			container.addView(FriendsWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			LoadedIntent = new Intent();
			LoadedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			LoadedIntent.setClass(MainActivity.this, DownloadedActivity.class);
			LoadedWindow = getLocalActivityManager().startActivity(
					"DownloadedActivity", LoadedIntent);
            // Lets the downloaded tab's root view hold focus, including in touch mode.
            LoadedWindow.getDecorView().setFocusable(true);
            LoadedWindow.getDecorView().setFocusableInTouchMode(true);
			container.addView(LoadedWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
		} else {

			MineIntent = new Intent();
			MineIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			MineIntent.setClass(MainActivity.this, LoginActivity.class);
			MineWindow = getLocalActivityManager().startActivity(
					"LoginActivity", MineIntent);
			container.addView(MineWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			PagesIntent = new Intent();
			PagesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PagesIntent.setClass(MainActivity.this,
					MyPagesLoginActivity.class);
			PagesWindow = getLocalActivityManager().startActivity(
					"MyPagesLoginActivity", PagesIntent);
			container.addView(PagesWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			FriendsIntent = new Intent();
			FriendsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			FriendsIntent.setClass(MainActivity.this,
					FriendsLoginActivity.class);
			FriendsWindow = getLocalActivityManager().startActivity(
					"FriendsLoginActivity", FriendsIntent);
			container.addView(FriendsWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			LoadedIntent = new Intent();
			LoadedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			LoadedIntent.setClass(MainActivity.this, DownloadedActivity.class);
			LoadedWindow = getLocalActivityManager()
					.startActivity("a", LoadedIntent);
			LoadedWindow.getDecorView().setFocusable(true);
			LoadedWindow.getDecorView().setFocusableInTouchMode(true);
 			Log.i(16, "***********this is mainactivity DownloadedActivity()1 ********");

			container.addView(LoadedWindow.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
		}
	}

	/**
	 * Shows the window at position, hides the other three with GONE, and broadcasts an action tied
	 * to that tab. A position outside 0 to 3 changes no visibility and sends nothing, yet still
	 * reaches SetFocus. All four windows must be non-null, so initSubActivity has to run first.
	 */
	public void switchActivity(int position) {
		Log.i(16, "***********this is mainactivity switchActivity() ********");
		switch (position) {
		case 0:
			MineWindow.getDecorView().setVisibility(View.VISIBLE);
			PagesWindow.getDecorView().setVisibility(View.GONE);
			FriendsWindow.getDecorView().setVisibility(View.GONE);
			LoadedWindow.getDecorView().setVisibility(View.GONE);
			sendBroadcast(new Intent("MyPhotosActivity"));
			break;
		case 1:
			MineWindow.getDecorView().setVisibility(View.GONE);
			PagesWindow.getDecorView().setVisibility(View.VISIBLE);
			FriendsWindow.getDecorView().setVisibility(View.GONE);
			LoadedWindow.getDecorView().setVisibility(View.GONE);
			sendBroadcast(new Intent("mypages_recive"));
			break;
		case 2:
			MineWindow.getDecorView().setVisibility(View.GONE);
			PagesWindow.getDecorView().setVisibility(View.GONE);
			FriendsWindow.getDecorView().setVisibility(View.VISIBLE);
			LoadedWindow.getDecorView().setVisibility(View.GONE);
			sendBroadcast(new Intent("friend_recive"));
			break;
		case 3:
			MineWindow.getDecorView().setVisibility(View.GONE);
			PagesWindow.getDecorView().setVisibility(View.GONE);
			FriendsWindow.getDecorView().setVisibility(View.GONE);
			LoadedWindow.getDecorView().setVisibility(View.VISIBLE);
			sendBroadcast(new Intent("downloaded_recive"));
			break;
		}
		// Keeps the bar highlight in step with the visible tab, including switches from the
		// receiver that do not pass through a click.
		bottomImgAdapter.SetFocus(position);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i(16, new StringBuilder().append(keyCode).append("   ").append(KeyEvent.KEYCODE_BACK).toString());
		boolean handled = false;
		// Only the first press is taken here; auto-repeats while the key is held (count above 0)
		// and all other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Resets the cache and closes the DB, then opens the home screen instead of finishing,
			// so this group and its children stay alive in their task.
			application.getFPDDataCache().reset();
			application.closeDB();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);			
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent; the broadcast that follows is tab
		// 0's action whichever tab is showing.
		setIntent(intent);
		sendBroadcast(new Intent("MyPhotosActivity"));		
	}

    @Override
    protected void onResume() {
		Log.i(16, "***********this is mainactivity onResume ********");
        super.onResume();
    }

    private void initBroadCast() {

	 Log.i(16, "***********this is mainactivity initBroadCast() ********");
		IntentFilter intentFilter = new IntentFilter();
		// The only action this receiver is registered for.
		intentFilter.addAction("action.doDownPhoto");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("action.doDownPhoto".equals(intent.getAction())) {
				// Index 3 is the downloaded tab; LAST_SWITCH_VIEW is not changed here, so a later
				// restore returns to the last clicked tab.
				switchActivity(3);
			}
		}

	};
	
	/**
	 * Volatile because onDestroy writes it on the main thread while the thumbnail thread reads it;
	 * this keeps the write visible to the loop.
	 */
	public volatile boolean ActivityDestroyed = false;	
	@Override
	protected void onDestroy() {
		Log.i(16, "=== MainActivity onDestoy ===");
		super.onDestroy();
		ActivityDestroyed  = true;
		// Undoes the registration from initBroadCast in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * OK resets the cache, closes the DB, asks the application to exit and cancels the
	 * notification with id 0; Cancel has a null listener, so it only dismisses the dialog.
	 */
	public void showExitDialog(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
		dialog.setTitle(R.string.dialog_btn_prompt);
		dialog.setMessage(R.string.dialog_message_exit);
		dialog.setPositiveButton(R.string.dialog_btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						application.getFPDDataCache().reset();
						application.closeDB();						
						application.exitApplication();
						NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(0);
					}

				});
		dialog.setNegativeButton(R.string.dialog_btn_cancel, null);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(0, "--------onCreateOptionsMenu--------");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.customer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_settings:
			// Each menu entry starts a separate activity or opens the dialog, and in every case
			// the result from super is still returned.
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.menu_exit:
			showExitDialog(this);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns early only when application is set and PhotoBoxActivity.startAppError is false;
	 * otherwise it starts PhotoBoxActivity and finishes this activity. onCreate assigns
	 * application before the call, so from there only the flag decides.
	 */
	private void handleLoggedOut() {

		if (application != null) {
			Log.i(16, "this is mainactivity handleLoggedOut"
					+ PhotoBoxActivity.startAppError);
			if (!PhotoBoxActivity.startAppError) {
				return;
			}
		}
		Intent i = new Intent(this, PhotoBoxActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(0, "============================11111=======================");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(0,
					"============================ORIENTATION_LANDSCAPE=======================");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(0,
					"============================ORIENTATION_PORTRAIT=======================");

		}

		// Looks the bar up again only when the field is null, styling it as onCreate does.
		if (gvBottomBar == null) {
			gvBottomBar = (GridView) findViewById(R.id.main_bottomBar);
			gvBottomBar.setNumColumns(4);
			gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvBottomBar.setGravity(Gravity.CENTER);
			gvBottomBar.setVerticalSpacing(0);
		}

		// A fresh adapter is attached on each change, and the highlight is taken from
		// LAST_SWITCH_VIEW.
		bottomImgAdapter = new ImageAdapter(this, 4);
		gvBottomBar.setAdapter(bottomImgAdapter);
		bottomImgAdapter.SetFocus(LAST_SWITCH_VIEW);

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {

				handler.sendEmptyMessage(SHOW_GVBOTTOMBAR);

			}
		};

		final Timer timer = new Timer();
		// 300 ms later the Timer thread posts SHOW_GVBOTTOMBAR, and the handler reattaches the
		// same adapter and highlight on the main thread; each configuration change creates a new
		// Timer with its own thread.
		timer.schedule(task, 300);
	}
}
