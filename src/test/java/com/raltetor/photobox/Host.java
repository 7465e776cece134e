/*
 * Prepares what each test's application expects: fake feature flags, cleared static session
 * listeners, mounted external storage with the app's folder wiped, and a running ReplacementServer
 * whose base URL goes into Facebook.SERVER_PROPERTY. signIn then plants a saved session, next
 * builds the activity that another one started, and waitFor drives the main looper until a
 * condition holds. setUp must run before the application is created, and tearDown runs after each
 * test.
 */
package com.raltetor.photobox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import com.raltetor.photobox.facebook.Facebook;
import com.raltetor.photobox.facebook.SessionEvents;
import com.raltetor.photobox.facebook.SessionStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ReplacementServer;

/**
 * The host's part, done for the tests and the start example: what Android does for the app on a
 * device. Starts the replacement server on 127.0.0.1 and points the app's setting at it, which the application reads
 * when it is created: test classes build it lazily (@LazyApplication), after setUp.
 */
public final class Host {
	/**
	 * Shared by all tests through Host.server; null between tearDown and the next setUp.
	 */
	public static ReplacementServer server;

	public static ReplacementServer setUp() throws Exception {
		// Replaces the static Flags.FEATURE_FLAGS through reflection with a fake that wraps the
		// real flags and turns FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, flags);
		// A fresh process: no session listeners of an earlier test's application.
		for (String list : new String[] { "mAuthListeners", "mLogoutListeners" }) {
			field = SessionEvents.class.getDeclaredField(list);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		// Marked as mounted so the app treats external storage as usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes the app's folder there, including any database or files left by an earlier test.
		deleteTree(new File("/sdcard/PhotoBox"));
		// Stops any server an earlier test left running before a new one starts.
		tearDown();
		server = ReplacementServer.start();
		System.setProperty(Facebook.SERVER_PROPERTY, server.baseUrl());
		return server;
	}

	public static void tearDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * A user who logged in earlier: the session saved as login saves it, restored into the application's client as
	 * the app does at start, and auto_longin set. Returns the session's token.
	 */
	public static String signIn() {
		WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		Facebook session = new Facebook(null);
		// The token is issued by the server the app talks to.
		session.setAccessToken(server.issueToken());
		session.setAccessExpiresIn("86400");
		// Saved and then restored, so the preferences and the application's client hold the same
		// token.
		SessionStore.save(session, app);
		SessionStore.restore(app.mFacebook, app);
		app.getSp().edit().putBoolean("auto_longin", true).commit();
		return session.getAccessToken();
	}

	/** Builds the activity that the given one started last, as Android would; null when it started none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// null when the activity started nothing.
		if (intent == null)
			return null;
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the new activity through create, start and resume, as a launch would.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The same for a screen built by controller: the given one is paused under the one it started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from)
			throws Exception {
		from.pause();
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup();
	}

	/** Runs what is posted to the main thread until done holds: the app's own threads answer there. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 20 seconds; each pass runs the main looper's queued work, checks done,
		// and then sleeps 20 ms so background threads can post more.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	public static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing path, so those are simply deleted;
		// directories are emptied first because delete fails on a non-empty directory.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}
}
