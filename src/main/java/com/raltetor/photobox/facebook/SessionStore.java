/*
 * Saves the Facebook session's token and expiry to the private preferences file
 * "facebook-session", loads them back into a session, and wipes them; save and restore share the
 * two keys below.
 */
package com.raltetor.photobox.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Keeps the session's token and expiry in the app's private preferences.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		// commit writes synchronously and returns false when the write fails.
		return editor.commit();
	}

	/**
	 * Loads the saved token and expiry into session; true when they make a valid session.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// With nothing saved, the session gets a null token and expiry 0, and isSessionValid
		// decides the result.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		// Removes every key in the file, not only the two above; the commit result is dropped.
		editor.clear();
		editor.commit();
	}
}
