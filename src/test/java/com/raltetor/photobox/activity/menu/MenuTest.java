/*
 * Tests of the Settings menu in the logged-in tab shell. setUp signs in through Host, launches
 * PhotoBoxActivity, waits for it to start MainActivity, and opens the menu from its options item.
 * Each test then clicks one menu button: log out, share, rate or cancel. It checks the server
 * state, the app session or the intent that button leaves behind.
 */
package com.raltetor.photobox.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.PhotoBoxActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.login.LoginActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.facebook.Facebook;
import com.raltetor.photobox.facebook.FacebookError;
import com.raltetor.photobox.facebook.SessionStore;
import com.raltetor.photobox.facebook.Util;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The Settings menu of the logged-in tab shell. */
@RunWith(RobolectricTestRunner.class)
// built after Host.setUp, so WeaverPhotoBoxApplication.onCreate sees photobox.server as on a device
@LazyApplication(LazyLoad.ON)
public class MenuTest {
	private WeaverPhotoBoxApplication app;
	/**
	 * The token from sign-in, kept so the test can show that the server refuses it after logout.
	 */
	private String token;
	private Activity menu;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		token = Host.signIn();
		assertTrue(app.mFacebook.isSessionValid());

		final Activity launcher = Robolectric.buildActivity(PhotoBoxActivity.class).setup().get();
		// The launcher starts the shell asynchronously; peek leaves the intent in place so
		// Host.next can take it afterwards.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(launcher).peekNextStartedActivity() != null;
			}
		});
		MainActivity main = Host.next(launcher);
		assertTrue(main.getLocalActivityManager().getActivity("MyPhotosActivity") instanceof MyAlbumsActivity);
		// Invokes the options item directly, as a tap on Settings would.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		menu = Host.next(main);
		assertTrue(menu instanceof MenuActivity);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void logOutExpiresTheSessionAndShowsTheLoginTabs() throws Exception {
		// The red button logs out and closes the menu at once.
		menu.findViewById(R.id.public_button_red_1).performClick();
		assertTrue(menu.isFinishing());
		// The auto_longin key is removed, not merely set to false.
		assertFalse(app.getSp().contains("auto_longin"));
		assertFalse(app.mFacebook.isSessionValid());
		// Clearing the saved session can finish after the click returns, so the test polls until
		// SessionStore no longer restores one.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SessionStore.restore(new Facebook(LoginActivity.APP_ID), app);
			}
		});
		Facebook old = new Facebook(LoginActivity.APP_ID);
		old.setAccessToken(token);
		// A request made with the old token must fail with a FacebookError that mentions logging
		// out; reaching fail means the server still took the token.
		try {
			Util.parseJson(old.request("me", new Bundle()));
			fail("the logged-out token is still accepted");
		} catch (FacebookError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("logged out"));
		}

		// The shell started after logout shows the login tab and no My photos tab.
		MainActivity main = Host.next(menu);
		assertTrue(main.getLocalActivityManager().getActivity("LoginActivity") instanceof LoginActivity);
		assertEquals(null, main.getLocalActivityManager().getActivity("MyPhotosActivity"));
	}

	@Test
	public void shareThisAppPostsToMyWall() throws Exception {
		// The feed length before sharing is the index where the new post must land.
		final int before = Host.server.state().getJSONArray("feed").length();
		menu.findViewById(R.id.public_button_2).performClick();
		// The post is made in the background and the menu finishes after it, so finishing marks
		// the post as done.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.isFinishing();
			}
		});
		JSONArray feed = Host.server.state().getJSONArray("feed");
		assertEquals(before + 1, feed.length());
		JSONObject post = feed.getJSONObject(before);
		// The post comes from the signed-in user and carries the app's name, link and message.
		assertEquals("100001", post.getString("from"));
		assertEquals("PhotoBox!", post.getString("name"));
		assertEquals("http://www.photobox.example/", post.getString("link"));
		assertTrue(post.getString("message").startsWith("I'm using PhotoBox!"));
	}

	@Test
	public void rateOpensTheMarketPage() {
		menu.findViewById(R.id.public_button_3).performClick();
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.raltetor.photobox&feature=search_result",
				market.getDataString());
		// Rating only starts the store page; the menu stays open.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void cancelClosesTheMenu() {
		menu.findViewById(R.id.public_button_cancel).performClick();
		assertTrue(menu.isFinishing());
		// Cancel finishes the menu without starting anything.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}
}
