/*
 * Exercises the app's Facebook client against the server Host starts. It covers paged album
 * loading, reading and posting comments, placing tags, logout, sign-in from a login screen, and a
 * feed whose first page has no photos. Each test restores or performs a sign-in, then calls the
 * app's data cache or util. It either reads the return value or waits for the Message the cache
 * posts to the test handler. Effects on the server side are checked by reading Host.server.state()
 * directly.
 */
package com.raltetor.photobox.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.login.FriendsLoginActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Comment;
import com.raltetor.photobox.datastruct.FacebookUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

import stubs.SignInActivity;

/** The Facebook client as FPDfacebookUtil and FPDDataCache use it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
// built after Host.setUp, so WeaverPhotoBoxApplication.onCreate sees photobox.server as on a device
@LazyApplication(LazyLoad.ON)
public class FacebookTest {
	private WeaverPhotoBoxApplication app;
	/**
	 * Every message the handler receives, in arrival order. awaitMessage returns only the first
	 * one.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// With the lazy application, this first getApplication call is what creates the app, so it
		// has to stay after Host.setUp.
		app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		// Bound to the main looper, so messages posted from background threads are recorded only
		// as that looper runs.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the original once
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** A session saved by an earlier sign-in, restored as the app does at start. */
	private String restoreSession() {
		// Returns the access token Host.signIn stored, after checking that the app's client took
		// it up as a valid session.
		String token = Host.signIn();
		assertTrue(app.mFacebook.isSessionValid());
		return token;
	}

	private Message awaitMessage() throws Exception {
		// Polls until at least one message has arrived. Later messages are ignored.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !messages.isEmpty();
			}
		});
		return messages.get(0);
	}

	@Test
	public void albumListIsLoadedPageByPage() throws Exception {
		restoreSession();
		// Loaded synchronously. Getting 27 albums with 27 distinct ids, including 200101 and
		// 200127, shows that more than one page of 25 was fetched and no page was repeated.
		List<Album> albums = app.getFPDDataCache().refreshAlbumsList(0, "me");
		Set<String> ids = new HashSet<String>();
		for (Album a : albums)
			ids.add(a.albumId);
		assertEquals(27, albums.size());
		assertEquals(27, ids.size());
		assertTrue(ids.contains("200101") && ids.contains("200127"));
		// The same list must also be stored in the util's MyalbumsList.
		assertEquals(albums, app.getFPDfacebookUtil().MyalbumsList);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void commentsArriveOnTheHandler() throws Exception {
		restoreSession();
		// With a handler the call returns null at once, and the comments arrive later in msg.obj
		// with what 170.
		assertNull(app.getFPDDataCache().getComments("300006", true, handler));
		Message msg = awaitMessage();
		assertEquals(170, msg.what);
		List<Comment> comments = (List<Comment>) msg.obj;
		assertEquals(3, comments.size());
		Comment first = null;
		// No order is assumed for the comments, so the one with id 300006_1 is searched for.
		for (Comment c : comments)
			if (c.id.equals("300006_1"))
				first = c;
		assertNotNull(first);
		assertEquals("100002", first.from_id);
		// Only the presence of the author's name is checked, not its value.
		assertNotNull(first.from_name);
		assertEquals("Beautiful light!", first.message);
	}

	@Test
	public void postedCommentIsStoredOnTheServer() throws Exception {
		restoreSession();
		// The new comment's id comes back in msg.obj and is then looked up in the server's
		// comments array.
		app.getFPDDataCache().postComment("300006", "Great colours", handler);
		Message msg = awaitMessage();
		assertEquals(210, msg.what);
		JSONArray comments = Host.server.state().getJSONArray("comments");
		JSONObject posted = null;
		for (int i = 0; i < comments.length(); i++)
			if (comments.getJSONObject(i).getString("id").equals(msg.obj))
				posted = comments.getJSONObject(i);
		// posted stays null when no server comment has that id, and the failure message names the
		// id.
		assertNotNull("comment " + msg.obj + " on the server", posted);
		assertEquals("300006", posted.getString("photo"));
		assertEquals("100001", posted.getString("from"));
		assertEquals("Great colours", posted.getString("message"));
	}

	/** Logout revokes the token: the server answers Graph's error, which reaches FacebookError and the app's handlers. */
	@Test
	public void loggedOutTokenIsRefused() throws Exception {
		final String token = restoreSession();
		// Logout finishes asynchronously. The wait ends once a fresh client can no longer restore
		// a saved session.
		app.getFPDfacebookUtil().logout(app, handler);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), app);
			}
		});
		assertNull(app.mFacebook.getAccessToken());

		// A separate client that still holds the old token shows that the server refuses the token
		// itself.
		Facebook old = new Facebook("YOUR_FACEBOOK_APP_ID");
		old.setAccessToken(token);
		try {
			// parseJson must turn the server's error reply into FacebookError. Reaching fail means
			// the old token still worked.
			Util.parseJson(old.request("me", new Bundle()));
			fail("old token accepted");
		} catch (FacebookError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("logged out"));
		}

		// The app's own cache has no token by now, per the null check above, and reports through
		// the handler with what 70.
		app.getFPDDataCache().getComments("300006", true, handler);
		assertEquals(70, awaitMessage().what);
	}

	/** Sign-in from a login screen: authorize, the sign-in stand-in, authorizeCallback, then "me". */
	@Test
	public void signInLoadsTheUser() throws Exception {
		// A real login screen is built so that its button starts the sign-in activity for a
		// result.
		Activity login = Robolectric.buildActivity(FriendsLoginActivity.class).setup().get();
		login.findViewById(R.id.login_facebook).performClick();
		// The started intent must carry the client id and a scope list that includes user_photos.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		assertEquals(SignInActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("YOUR_FACEBOOK_APP_ID", request.getStringExtra("client_id"));
		assertTrue(request.getStringExtra("scope").contains("user_photos"));

		Activity signIn = Host.next(login);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		// Robolectric does not deliver activity results on its own, so receiveResult passes the
		// sign-in result back to the login screen.
		shadowOf(login).receiveResult(request, shadowOf(signIn).getResultCode(),
				shadowOf(signIn).getResultIntent());

		// Handling the result loads the user, and the user's id is also copied into the static
		// userUID.
		FacebookUser user = app.getFPDfacebookUtil().User;
		assertNotNull(user);
		assertEquals("100001", user.id);
		assertEquals("Alex Morgan", user.name);
		assertEquals("alex.morgan@mail.example", user.email);
		assertEquals("100001", WeaverPhotoBoxApplication.userUID);
		// The session is saved too: a fresh client restores the same token the app holds.
		Facebook saved = new Facebook("YOUR_FACEBOOK_APP_ID");
		assertTrue(SessionStore.restore(saved, app));
		assertEquals(app.mFacebook.getAccessToken(), saved.getAccessToken());
	}

	/** The album list that arrives on the handler holds every page, 25 and then 2. */
	@SuppressWarnings("unchecked")
	@Test
	public void albumListArrivesWithEveryPage() throws Exception {
		restoreSession();
		// Same pattern as the comments: a null return, with the list delivered later in msg.obj.
		assertNull(app.getFPDDataCache().getAlbumList("me", true, handler));
		Message msg = awaitMessage();
		assertEquals(140, msg.what);
		// All 27 albums, 25 and then 2, arrive in one message, not only the first page.
		assertEquals(27, ((List<Album>) msg.obj).size());
	}

	/** A tag goes where the user put it. */
	@Test
	public void tagIsPlacedWhereItWasPut() throws Exception {
		restoreSession();
		// Arguments are the photo id, the tagged user's id, then x and y as strings. The server
		// keeps x and y as numbers, checked with zero tolerance.
		app.getFPDDataCache().postTag("300007", "100002", "30", "60", handler);
		assertEquals(200, awaitMessage().what);
		JSONArray photos = Host.server.state().getJSONArray("photos");
		JSONObject tag = null;
		// Only the first tag of photo 300007 is read. If the photo were missing, tag would stay
		// null and getString would throw.
		for (int i = 0; i < photos.length(); i++)
			if (photos.getJSONObject(i).getString("id").equals("300007"))
				tag = photos.getJSONObject(i).getJSONArray("tags").getJSONObject(0);
		assertEquals("100002", tag.getString("id"));
		assertEquals(30, tag.getDouble("x"), 0);
		assertEquals(60, tag.getDouble("y"), 0);
	}

	/** A first page of the news feed holding only text posts does not end the feed's photos. */
	@Test
	public void feedPhotosBehindAPageOfTextPosts() throws Exception {
		restoreSession();
		// The baseline must be positive so that the final equality cannot pass on zero.
		int photos = app.getFPDfacebookUtil().getAllRecentFeedList().size();
		assertTrue(photos > 0);
		// 25 text posts, one page's worth as in the album paging, push the feed's photo posts past
		// the first page.
		for (int i = 0; i < 25; i++) {
			Bundle post = new Bundle();
			post.putString("message", "Status " + i);
			// The server answers each post with the string true.
			assertEquals("true", app.mFacebook.request("me/feed", post, "POST"));
		}
		// An unchanged count shows that the feed reader carries on past a page with no photos.
		assertEquals(photos, app.getFPDfacebookUtil().getAllRecentFeedList().size());
	}
}
