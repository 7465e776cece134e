/*
 * Shows the login layout with the friends title and starts a Facebook login when the logo or the
 * login button is tapped. The login call receives this activity's handler. When that handler gets
 * message code 90, it sets the "auto_longin" preference, signs up the current FacebookUser if one
 * exists, and opens MainActivity. Authorization results arriving in onActivityResult go to the
 * shared Facebook object's authorizeCallback. While the activity is started, a receiver for the
 * BROADCAST action reruns the onResume session check.
 */
package com.raltetor.photobox.activity.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.datastruct.FacebookUser;
import com.raltetor.photobox.facebook.SessionEvents;
import com.raltetor.photobox.facebook.SessionStore;
import com.raltetor.photobox.facebook.Util;
import com.raltetor.photobox.util.FPDfacebookUtil;
import com.raltetor.photobox.util.Log;

public class FriendsLoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "FriendsLoginActivity";
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Action string the receiver registered in onStart listens for.
	 */
	public static final String BROADCAST = "friendslonin_recive";
	private Broadcast FLoginBroadcast;
	private ImageButton Login;
	private ImageButton LoginImage;
	/** The permissions to login facebook */
	// Use this variable for the ALL permissions of facebook.
	// Log in permissions.
	String[] permissions = { "offline_access", "publish_stream",
			"user_photos", "publish_checkins", "photo_upload",
			"user_about_me", "read_stream", "publish_stream" };

	/** The authenticate activity result code */

	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	/** The pick existing photo result code */
	static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	Context context;
	private TextView Title;
	ProgressDialog dialog;

	private FPDfacebookUtil mfacebookUtil;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity; any message code other than 90 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 90: {
				SharedPreferences sp = application.getSp();
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto_longin", true);
				// commit writes synchronously, so the flag is stored before MainActivity starts.
				editor.commit();
				// store user information
				FacebookUser user = application.getFPDfacebookUtil().User;
				// With no current user the sign-up is skipped, but MainActivity still opens.
				if (user != null)
					application.doSignUp(user.name, user.email, user.id);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity
				// in the task instead of stacking a new one on top.
				startActivity(new Intent(FriendsLoginActivity.this,
						MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			}
			}
		}
	};;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(0, " ===== FriendsLoginActivity onCreate() ====");

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (APP_ID == null) {
			Util.showAlert(this, "Warning",
					"Facebook Applicaton ID must be "
							+ "specified before running this example: see FbAPIs.java");
		} else {
			setContentView(R.layout.login_layout);
			initwidget();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(0, " ===== FriendsLoginActivity onStart() ====");
		// A new receiver is made on each start, matching the unregister in onStop.
		FLoginBroadcast = new Broadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST);
		registerReceiver(FLoginBroadcast, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The receiver registered in onStart goes here, so each start has only its own.
		unregisterReceiver(FLoginBroadcast);
	}

	/** Initial the variables and the widgets effects */
	private void initwidget() {
		context = this;
		// loginoutcontext is later passed to the login call, so it has to be set here before any
		// click.
		loginoutcontext = context;
		this.Title = ((TextView) findViewById(R.id.title_text));
		this.Title.setText(R.string.view_friends_title);
		LoginImage = (ImageButton) findViewById(R.id.logo_login);
		Login = (ImageButton) findViewById(R.id.login_facebook);
		// Runs before the listeners are attached, so any login click comes after the restore.
		SessionStore.restore(application.mFacebook, this);
		LoginImage.setOnClickListener(this);
		Login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_login:
		// Both buttons share one path; the util is fetched on each click rather than cached at
		// creation.
		case R.id.login_facebook:
			tracker.trackPageView("FriendsLogin.php");
			Log.i(0, " ==== FriendsLoginActivity login onClick==== " + handler);
			mfacebookUtil = application.getFPDfacebookUtil();
			// The request code 0 used here is the one onActivityResult routes to
			// authorizeCallback.
			mfacebookUtil.login(this, AUTHORIZE_ACTIVITY_RESULT_CODE, handler,
					loginoutcontext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no Facebook object nothing happens. An invalid session is only logged, and a valid
		// one may have its token extended with no listener.
		if (application.mFacebook != null) {
			if (!application.mFacebook.isSessionValid()) {
				Log.i(0, "You are logged out! ");
			} else {
				application.mFacebook.extendAccessTokenIfNeeded(this, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// resultCode is not checked here; authorizeCallback gets it unchanged. Request code 1 and
		// unknown codes do nothing.
		switch (requestCode) {
		case AUTHORIZE_ACTIVITY_RESULT_CODE: {
			application.mFacebook.authorizeCallback(requestCode, resultCode,
					data);
			break;
		}
		case PICK_EXISTING_PHOTO_RESULT_CODE: {

			break;
		}
		}
	}

	/**
	 * The implement of the session events listener
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
		}

		public void onAuthFail(String error) {
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reruns the session check from onResume on every matching broadcast, outside the
			// normal lifecycle order.
			onResume();
			Log.i(0, "======recive broadcast=====" + intent.getAction());
		}

	}

}
