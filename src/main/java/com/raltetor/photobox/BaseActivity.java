/*
 * Gives every screen the shared application object, a new analytics tracker, a background thread
 * pool and a network flag. The flag is computed in onCreate, again on every onResume, and on each
 * connectivity broadcast for as long as the activity exists. The receiver registered in onCreate
 * is unregistered in onDestroy, so those two calls must stay paired.
 */
package com.raltetor.photobox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.AnalyticsTracker;

/**
 * Base of the app's screens. It sets no content view and leaves the window alone, so subclasses
 * can still request window features after super.onCreate.
 */
public class BaseActivity extends Activity {

	public WeaverPhotoBoxApplication application;
	public AnalyticsTracker tracker;
	/** Background work of this screen. */
	public ExecutorService threadPool = Executors.newCachedThreadPool();
	/** Set while a button's action is running, so a second tap is ignored; reset in onPause. */
	public boolean buttondone = false;
	/** True while the device has no network connection. */
	public boolean networkerror = false;
	/** The context handed to FPDfacebookUtil's login and logout. */
	public Context loginoutcontext;

	/**
	 * Follows connectivity changes while the screen is alive, not only when it resumes.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetwork();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (WeaverPhotoBoxApplication) getApplication();
		tracker = new AnalyticsTracker();
		loginoutcontext = this;
		checkNetwork();
		// checkNetwork has already run, so networkerror is set before any broadcast arrives.
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectivityReceiver);
	}

	private void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network (null) counts as an error, and so does one that exists but is
		// not yet connected.
		networkerror = info == null || !info.isConnected();
	}
}
