/*
 * Shows the login layout and loads the boot-up settings from the app's server on the activity's
 * thread pool. A Handler message then brings control back to the main thread, which clears
 * startAppError and replaces this screen with MainActivity.
 */
package com.raltetor.photobox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raltetor.photobox.server.ServerRequest;
import com.raltetor.photobox.util.Log;

/**
 * The launcher. It fetches the app settings from the server off the UI thread, then marks the
 * app as set up and hands over to MainActivity.
 */
public class PhotoBoxActivity extends BaseActivity {

	/**
	 * True until the launcher has set the app up. MainActivity sends the user back here while it
	 * is set.
	 */
	public static boolean startAppError = true;

	private static final int MSG_SETTINGS_LOADED = 0;

	/**
	 * Built during construction on the main thread, so messages sent from the worker are handled
	 * there, where starting an activity is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETTINGS_LOADED:
				startAppError = false;
				startActivity(new Intent(PhotoBoxActivity.this, MainActivity.class));
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobox_login_layout);

		threadPool.execute(new Runnable() {
			public void run() {
				String settings = ServerRequest.getGlobalServer().doBuildSettingFromBootUp();
				Log.i(16, "PhotoBoxActivity settings: " + settings);
				// The settings result is only logged; the message is sent whatever the call
				// returned.
				handler.sendEmptyMessage(MSG_SETTINGS_LOADED);
			}
		});
	}
}
