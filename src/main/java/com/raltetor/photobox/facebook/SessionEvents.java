/*
 * Sends sign-in and logout notices to listeners held in two static lists. Each on* method calls
 * every listener of its kind in the order added, on the caller's thread. Listeners are never
 * removed here, and one added twice is called twice.
 */
package com.raltetor.photobox.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners about sign-in and logout. The logout events may come from a
 * request's background thread, so the lists may be read while another thread adds to them.
 */
public class SessionEvents {

	/**
	 * A copy-on-write list lets each loop walk a snapshot, so a listener added while a notice is
	 * going out is left out of that notice, and no ConcurrentModificationException arises.
	 */
	private static List<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static List<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// A listener that throws ends the loop, so later listeners miss this notice.
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
