/*
 * Owns the objects that live for the whole process. onCreate points the server client at a
 * replacement base address when the photobox.server property is set, opens the preferences, builds
 * the Facebook util and the data cache, and restores the saved session into the util's client. The
 * util, the cache and the database are created lazily behind synchronized getters, so every thread
 * gets a single instance. The database also needs a mounted SD card and can be closed and
 * reopened.
 */
package com.raltetor.photobox;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.raltetor.photobox.facebook.Facebook;
import com.raltetor.photobox.facebook.SessionStore;
import com.raltetor.photobox.server.ServerRequest;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.FPDfacebookUtil;
import com.raltetor.photobox.util.Log;

/**
 * Holds what every screen shares: the Facebook client and its util, the data cache, the local
 * database, the preferences and the tab shell.
 */
public class WeaverPhotoBoxApplication extends Application {

	/** Id of the logged-in user, set by FPDfacebookUtil when "me" is loaded. */
	public static String userUID;

	/** The client FPDfacebookUtil authorizes with; its saved session is restored in onCreate. */
	public Facebook mFacebook;

	private FPDfacebookUtil fpdfacebookUtil;
	private FPDDataCache fpdDataCache;
	private DBManager dbManager;
	private SharedPreferences sp;
	private MainActivity mainActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is the same property Facebook reads for its Graph and REST addresses, so all
		// traffic moves to the replacement server together.
		String server = System.getProperty(Facebook.SERVER_PROPERTY);
		if (server != null)
			ServerRequest.getGlobalServer().configureBaseURL(server);

		sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// FPDfacebookUtil's constructor replaces its static client, so the client is taken after
		// the util exists. Both are built here, on the main thread: FPDDataCache makes a Handler.
		getFPDfacebookUtil();
		mFacebook = FPDfacebookUtil.mFacebook;
		// Runs after mFacebook is assigned, so the restored token lands in the client that every
		// screen uses.
		SessionStore.restore(mFacebook, this);
		getFPDDataCache();
	}

	public synchronized FPDfacebookUtil getFPDfacebookUtil() {
		if (fpdfacebookUtil == null)
			fpdfacebookUtil = new FPDfacebookUtil();
		return fpdfacebookUtil;
	}

	public synchronized FPDDataCache getFPDDataCache() {
		if (fpdDataCache == null)
			fpdDataCache = new FPDDataCache(this);
		return fpdDataCache;
	}

	/**
	 * The local database on the SD card, opened on first use and again after closeDB(). Null
	 * while no SD card is mounted.
	 */
	public synchronized DBManager getDBManager() {
		// Checked on every call, so an unmounted card gives null even when a manager is already
		// open.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		if (dbManager == null)
			dbManager = new DBManager(this);
		return dbManager;
	}

	public synchronized void closeDB() {
		if (dbManager != null) {
			dbManager.closeDB();
			// Cleared so the next getDBManager opens a new manager instead of returning the closed
			// one.
			dbManager = null;
		}
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	/** Finishes the tab shell and ends the process. */
	public void exitApplication() {
		if (mainActivity != null)
			mainActivity.finish();
		// Killing the process also ends every other activity and thread, including background work
		// still pending.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Sends the sign-up to the app's server on its own thread. */
	public void doSignUp(final String name, final String email, final String fbid) {
		new Thread() {
			@Override
			public void run() {
				String result = ServerRequest.getGlobalServer().doSignUp(name, email, fbid);
				Log.i(0, "doSignUp: " + result);
			}
		}.start();
	}

	/** The view tag for an object id; rows and their loaded images are matched with equals. */
	public Integer getHashValue(String id) {
		// Equal ids give equal Integers; for example "abc" gives 96354.
		return id.hashCode();
	}

	/** Saves the bitmap to the phone's photo albums; true when it was saved. */
	public boolean saveImageToSD(String photoId, Bitmap bitmap) {
		String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
				photoId, null);
		Log.i(0, "saveImageToSD " + photoId + ": " + url);
		// insertImage returns the new item's content URI as text, or null when the insert failed.
		return url != null;
	}
}
