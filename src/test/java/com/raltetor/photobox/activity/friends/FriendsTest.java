/*
 * Robolectric tests of the Friends tab and its name list. The first test drives the tab through
 * its whole path: the loaded list, search ordering, opening a friend's albums, an empty reclaim
 * range, a photo fetched on a pool thread, and a pull-to-refresh that returns fewer friends. The
 * other two tests check that the tab's broadcast receiver lives from creation to destruction, and
 * check FriendsList renaming and lookups directly. Every test runs between Host.setUp and
 * Host.tearDown, which bracket the test server whose state the assertions read and change.
 */
package com.raltetor.photobox.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.MainActivityTest;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.datastruct.FacebookUser;
import com.raltetor.photobox.util.reclaim;
import com.raltetor.photobox.widget.PullToRefreshListView;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Friends tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendsTest {

	/**
	 * With LazyApplication on, the application object is built only when first asked for, so
	 * Host.setUp has already run by the time the app starts.
	 */
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void friendsListSearchThenTapListsThatFriendsAlbums() throws Exception {
		// launch(true) gives the logged-in tab shell, whose tabs are child activities of its
		// LocalActivityManager, so the Friends screen is fetched from there by name.
		MainActivity main = MainActivityTest.launch(true);
		MainActivityTest.tapTab(main, 2);
		Activity friends = main.getLocalActivityManager().getActivity("FriendsPhotosActivity");
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		// The friend list arrives in the background, so rows are read only once they exist; the
		// first assertion shows they arrive sorted by name.
		MainActivityTest.waitForRows(list);
		assertEquals(Arrays.asList("Casey Kim", "Jordan Lee", "Sam Rivera", "Taylor Brooks"),
				MainActivityTest.texts(list, R.id.friends_name));

		// names starting with the text first, then names holding it
		((EditText) friends.findViewById(R.id.icard_search)).setText("s");
		// With "s" typed, the one name that starts with it comes first, the two that only contain
		// it follow in list order, and the name without an s drops out.
		assertEquals(Arrays.asList("Sam Rivera", "Casey Kim", "Taylor Brooks"), MainActivityTest.texts(list, R.id.friends_name));

		// A freshly built row view is clicked, and Host.next returns the activity that click
		// started from the Friends screen.
		MainActivityTest.rows(list).getView(0, null, list).performClick();
		Activity albums = Host.next(friends);
		assertTrue(albums instanceof MyAlbumsActivity);
		// The friend's id travels as the user_id extra, and the title shows that friend's name.
		assertEquals("100002", albums.getIntent().getStringExtra("user_id"));
		assertEquals("Sam Rivera", ((TextView) albums.findViewById(R.id.title_album_name)).getText().toString());
		ListView albumList = (ListView) albums.findViewById(R.id.minephotos_list);
		MainActivityTest.waitForRows(albumList);
		// Tagged Photos (a picture row), then the friend's albums
		assertEquals(Arrays.asList(null, "Sam's Travels", "Street Food"),
				MainActivityTest.texts(albumList, R.id.minephotos_album_name));

		// the empty range of a list not loaded yet, reaching the loader after the list came in, loads nothing
		FriendsActivity tab = (FriendsActivity) friends;
		// A direct executor runs each submitted task on the calling thread, so the release below
		// and the next search finish before their assertions.
		tab.threadPool = MoreExecutors.newDirectExecutorService();
		tab.friendsAdapter.releaseAsReclaim(Arrays.asList(new reclaim(0, 8, 4).new range(0, -1)));

		// two matches: the load range 0..1 has no first half, and loads both
		EditText search = (EditText) friends.findViewById(R.id.icard_search);
		search.setText("o");
		assertEquals(Arrays.asList("Jordan Lee", "Taylor Brooks"), MainActivityTest.texts(list, R.id.friends_name));

		// one match: its photo is fetched on a pool thread, not while typing
		final CountDownLatch gate = new CountDownLatch(1);
		// A single-thread pool whose only thread is parked on the gate: any photo task queued
		// behind it cannot run until the gate opens.
		tab.threadPool = Executors.newSingleThreadExecutor();
		tab.threadPool.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		search.setText("Casey");
		// While the pool is blocked, the row still shows the default photo, which proves typing
		// did not fetch the photo on the main thread.
		assertEquals(R.drawable.fb_defaultphoto, shadowOf(photo(list)).getCreatedFromResId());
		gate.countDown();
		// Opening the gate lets the queued fetch run, and the test polls until the row's drawable
		// no longer comes from the default resource.
		Host.waitFor(() -> shadowOf(photo(list)).getCreatedFromResId() != R.drawable.fb_defaultphoto);

		// a pull-to-refresh that brings one friend fewer
		Host.server.state().getJSONArray("users").getJSONObject(0).getJSONArray("friends").remove(3);
		// The AsyncTask's background work is collected here instead of being run, so the test
		// chooses the thread and the moment.
		List<Runnable> refresh = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(refresh::add);
		((PullToRefreshListView) list).onRefresh();
		// Running the fetch on its own thread and joining it posts the result to the main looper
		// without delivering it yet.
		Thread fetch = new Thread(refresh.get(0));
		fetch.start();
		fetch.join();
		// what a layout checks: the adapter's rows are still the ones the list was told of
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Idling the main looper delivers the refresh result, and the removed fourth friend is
		// gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Casey Kim", "Jordan Lee", "Sam Rivera"),
				MainActivityTest.texts(list, R.id.friends_name));
	}

	/**
	 * Builds the first row's view fresh and returns its head photo, so each call sees the photo
	 * the adapter sets at that moment.
	 */
	private static Drawable photo(ListView list) {
		View row = MainActivityTest.rows(list).getView(0, null, list);
		return ((ImageView) row.findViewById(R.id.friends_head_photo)).getDrawable();
	}

	@Test
	public void friendsTabListensOnceUntilDestroyed() {
		Intent tabs = new Intent(FriendsActivity.FBROADCAST);
		ActivityController<FriendsActivity> tab = Robolectric.buildActivity(FriendsActivity.class).setup();
		tab.pause().stop().restart().resume();
		// Restarting and resuming must not add a second receiver for FBROADCAST: exactly one is
		// registered while the activity lives.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tabs).size());
		tab.pause().stop().destroy();
		// Destroying the activity leaves no receiver for the action.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tabs).size());
	}

	@Test
	public void friendsListRenameResortsAndUnknownIdsGiveFalse() {
		FriendsList friends = new FriendsList();
		friends.init(Arrays.asList(new FacebookUser("1", "Ann Lee", null, null), new FacebookUser("2", "Bob Ray", null,
				null), new FacebookUser("3", "Cid Moe", null, null)));
		// Unknown ids are reported as false by both updates, and the list is left as it was.
		assertFalse(friends.updateFriendName("9", "Zoe"));
		assertFalse(friends.updateFriendPhoto("9", "http://127.0.0.1/p.png"));
		// Renaming the first friend re-sorts the list, so the other entry moves to index 0 and the
		// renamed one to index 2, the index getFriendIndex reports.
		assertTrue(friends.updateFriendName("1", "Zoe Lee"));
		assertEquals("Bob Ray", friends.m_FriendsList.get(0).user_name);
		assertEquals("Zoe Lee", friends.m_FriendsList.get(2).user_name);
		assertEquals(2, friends.getFriendIndex("1"));
	}
}
