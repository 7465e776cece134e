/*
 * Tests of logging in from the logged-out tab shell. setUp launches the shell and picks out its
 * LoginActivity child. tapLogin clicks the login button and takes the sign-in request recorded on
 * the shell. answer hands a result back to LoginActivity and idles the main looper. The tests
 * check what a successful sign-in saves and starts, what a cancelled or failed sign-in leaves
 * untouched, and how long each logged-out screen keeps its receiver.
 */
package com.raltetor.photobox.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.MainActivityTest;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.facebook.Facebook;
import com.raltetor.photobox.facebook.SessionStore;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the logged-out tab shell. LoginActivity is the first tab, a child of MainActivity's
 * LocalActivityManager: what it starts is recorded on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
// built after Host.setUp, so WeaverPhotoBoxApplication.onCreate sees photobox.server as on a device
@LazyApplication(LazyLoad.ON)
public class LoginTest {
	/**
	 * The shell launched in setUp and its first tab; each test gets fresh ones after Host.setUp.
	 */
	private MainActivity main;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// launch(false) gives the logged-out shell, whose first tab is LoginActivity.
		main = MainActivityTest.launch(false);
		login = main.getLocalActivityManager().getActivity("LoginActivity");
		assertTrue(login instanceof LoginActivity);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/**
	 * Pops the started intent from both Robolectric lists, the for-result list and the plain one.
	 * That way a later check for "nothing started" sees only starts made after this tap.
	 */
	private IntentForResult tapLogin() {
		login.findViewById(R.id.login_facebook).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(request.intent, shadowOf(main).getNextStartedActivity());
		assertEquals("stubs.SignInActivity", request.intent.getComponent().getClassName());
		return request;
	}

	/**
	 * Android returns the result to the child that asked (ActivityGroup.dispatchActivityResult calls its
	 * onActivityResult); Robolectric records no child for startActivityFromChild, so the test makes that call.
	 */
	private void answer(IntentForResult request, int resultCode, Intent data) {
		((LoginActivity) login).onActivityResult(request.requestCode, resultCode, data);
		// Idling runs whatever onActivityResult posted to the main thread before the test reads
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WeaverPhotoBoxApplication app() {
		return (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginShowsTheLoggedInTabs() throws Exception {
		IntentForResult request = tapLogin();
		// Builds the sign-in screen named by the request, using the request's intent; setup runs
		// its lifecycle, which sets the result code and intent that are then fed back.
		Activity signIn = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
				.asSubclass(Activity.class), request.intent).setup().get();
		answer(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

		// A fresh Facebook object restored from SessionStore proves the token was persisted, and
		// it must match the app's live token.
		Facebook saved = new Facebook(LoginActivity.APP_ID);
		assertTrue(SessionStore.restore(saved, app()));
		assertEquals(app().mFacebook.getAccessToken(), saved.getAccessToken());
		assertEquals("Alex Morgan", app().getFPDfacebookUtil().User.name);
		assertTrue(app().getSp().getBoolean("auto_longin", false));
		// The sign-up reaches the server from a background thread, so the test polls until the
		// server has recorded it.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Host.server.signUps().isEmpty();
			}
		});
		JSONObject signUp = Host.server.signUps().get(0);
		assertEquals("100001", signUp.getString("fb_id"));
		assertEquals("Alex Morgan", signUp.getString("fb_name"));
		assertEquals("alex.morgan@mail.example", signUp.getString("fb_email"));

		// The shell started after login hosts the logged-in tabs and no longer holds a
		// LoginActivity child.
		MainActivity loggedIn = Host.next(main);
		assertNotNull(loggedIn);
		assertTrue(loggedIn.getLocalActivityManager().getActivity("MyPhotosActivity") instanceof MyAlbumsActivity);
		assertNull(loggedIn.getLocalActivityManager().getActivity("LoginActivity"));
	}

	/** Each logged-out tab screen listens while started, once however often it starts. */
	@Test
	public void loginScreensListenOnlyWhileStarted() {
		// Each screen is paired with the broadcast action it listens for, at the same index.
		Class<?>[] screens = { LoginActivity.class, MyPagesLoginActivity.class, FriendsLoginActivity.class };
		String[] actions = { "LoginActivity", MyPagesLoginActivity.BROADCAST, FriendsLoginActivity.BROADCAST };
		for (int i = 0; i < screens.length; i++) {
			Intent heard = new Intent(actions[i]);
			// The count is taken before building the screen because the shell from setUp already
			// holds a LoginActivity that may have registered for the same action.
			int tabs = shadowOf(app()).getReceiversForIntent(heard).size();
			ActivityController<? extends Activity> screen = Robolectric
					.buildActivity(screens[i].asSubclass(Activity.class)).setup();
			// A restart must not register twice: the count rises by exactly one while started and
			// returns to the baseline on destroy.
			screen.pause().stop().restart().resume();
			assertEquals(tabs + 1, shadowOf(app()).getReceiversForIntent(heard).size());
			screen.pause().stop().destroy();
			assertEquals(tabs, shadowOf(app()).getReceiversForIntent(heard).size());
		}
	}

	/** Backing out of the sign-in screen, or the sign-in failing, leaves the user logged out on the login tab. */
	@Test
	public void signInNotCompletedKeepsTheUserLoggedOut() throws Exception {
		IntentForResult request = tapLogin();
		// A plain cancel with null data must be handled without a crash or a login.
		answer(request, Activity.RESULT_CANCELED, null);

		request = tapLogin();
		// With Host torn down before the sign-in screen runs, that screen ends cancelled and its
		// result intent carries an error extra.
		Host.tearDown();
		Activity signIn = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
				.asSubclass(Activity.class), request.intent).setup().get();
		Intent result = shadowOf(signIn).getResultIntent();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
		answer(request, Activity.RESULT_CANCELED, result);
		// The error text from the result is what the user sees as a toast.
		assertEquals(result.getStringExtra("error"), ShadowToast.getTextOfLatestToast());

		// Neither path saved a session, kept a live one, turned on auto_longin or started another
		// activity.
		assertFalse(SessionStore.restore(new Facebook(LoginActivity.APP_ID), app()));
		assertFalse(app().mFacebook.isSessionValid());
		assertFalse(app().getSp().getBoolean("auto_longin", false));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
