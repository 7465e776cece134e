/*
 * Robolectric tests of the My albums screen in several settings: the logged-in tab, a page's
 * albums and a friend's albums. They cover prefix search and opening an album's photo grid, a
 * page's wall album listed first, and a refresh whose result returns after the screen was
 * destroyed. They also cover the tab receiver's lifetime and the rating dialog that appears after
 * enough loads and days. Host.setUp and Host.tearDown bracket each test and the server state it
 * changes.
 */
package com.raltetor.photobox.activity.myalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.MainActivityTest;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.photos.PhotoGridActivity;
import com.raltetor.photobox.widget.PullToRefreshListView;
import com.raltetor.photobox.widget.RatingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** My albums tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyAlbumsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/**
	 * The My albums tab is the shell child registered as MyPhotosActivity.
	 */
	private static Activity myAlbums(MainActivity main) {
		return main.getLocalActivityManager().getActivity("MyPhotosActivity");
	}

	@Test
	public void searchByNamePrefixThenTapOpensPhotoGridOfThatAlbum() throws Exception {
		Activity albums = myAlbums(MainActivityTest.launch(true));
		ListView list = (ListView) albums.findViewById(R.id.minephotos_list);
		MainActivityTest.waitForRows(list);

		((EditText) albums.findViewById(R.id.my_album_search)).setText("s");
		// Only names starting with "s" remain.
		assertEquals(Arrays.asList("Summer 2012", "Snow Days", "Spring Walk"),
				MainActivityTest.texts(list, R.id.minephotos_album_name));

		MainActivityTest.rows(list).getView(0, null, list).performClick();
		// Tapping an album starts PhotoGridActivity for that album's id and title, marked as an
		// online source.
		Intent grid = shadowOf(albums).getNextStartedActivity();
		assertEquals(PhotoGridActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals("200103", grid.getStringExtra("AlbumID"));
		assertEquals("Summer 2012", grid.getStringExtra("AlbumTitle"));
		assertEquals("OnlinePhoto", grid.getStringExtra("source"));
	}

	@Test
	public void pageWithWallAlbumListsItFirst() throws Exception {
		Host.signIn();
		// A wall album is added to the server for the page's owner id, so the page's list holds it
		// next to the page's other album.
		Host.server.state().getJSONArray("albums").put(new JSONObject().put("id", "200402").put("owner", "400004")
				.put("name", "Wall Photos").put("created_time", "2012-03-01T10:00:00+0000"));
		Intent page = new Intent(RuntimeEnvironment.getApplication(), MyAlbumsActivity.class)
				.putExtra("AccountID", "400004").putExtra("AccountTitle", "Morgan Studio Photography");
		ListView list = (ListView) Robolectric.buildActivity(MyAlbumsActivity.class, page).setup().get()
				.findViewById(R.id.minephotos_list);
		MainActivityTest.waitForRows(list);
		// The wall album is listed before the page's other album.
		assertEquals(Arrays.asList("Wall Photos", "Studio Portfolio"),
				MainActivityTest.texts(list, R.id.minephotos_album_name));
	}

	/** A friend's albums: a refresh whose list returns after the screen was left, and the tab's one receiver. */
	@Test
	public void refreshReturningAfterTheScreenWasLeftAndTabReceiver() throws Exception {
		Host.signIn();
		Intent friend = new Intent(RuntimeEnvironment.getApplication(), MyAlbumsActivity.class)
				.putExtra("user_id", "100002").putExtra("user_name", "Sam Rivera");
		ActivityController<MyAlbumsActivity> screen = Robolectric.buildActivity(MyAlbumsActivity.class, friend).setup();
		PullToRefreshListView list = (PullToRefreshListView) screen.get().findViewById(R.id.minephotos_list);
		MainActivityTest.waitForRows(list);
		List<Runnable> refresh = new ArrayList<Runnable>();
		// The refresh's background work is captured so it can run on a thread the test controls.
		ShadowPausedAsyncTask.overrideExecutor(refresh::add);
		list.onRefresh();
		final Thread fetch = new Thread(refresh.get(0));
		final List<Throwable> failed = new ArrayList<Throwable>();
		// Exceptions on the fetch thread are collected instead of being lost, so the final
		// assertion sees them.
		fetch.setUncaughtExceptionHandler((t, e) -> failed.add(e));
		// Holding the server's lock keeps the fetch waiting inside refreshAlbumsList while the
		// screen is finished and destroyed.
		synchronized (Host.server) { // the server answers nothing meanwhile
			fetch.start();
			// The fetch thread's stack trace shows when it is inside refreshAlbumsList.
			Host.waitFor(() -> Arrays.toString(fetch.getStackTrace()).contains("refreshAlbumsList"));
			screen.get().finish();
			screen.pause().stop().destroy();
		}
		// Once the lock is released, the server answers; joining and then idling delivers the
		// result to the destroyed screen, and neither thread may fail.
		fetch.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), failed);

		// the My albums tab hears the tab broadcast once, however often it starts, until destroyed
		Intent tabs = new Intent("MyPhotosActivity");
		// A tab opened without extras registers for the "MyPhotosActivity" action: once across a
		// restart, and not at all after destroy.
		ActivityController<MyAlbumsActivity> tab = Robolectric.buildActivity(MyAlbumsActivity.class).setup();
		tab.pause().stop().restart().resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tabs).size());
		tab.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tabs).size());
	}

	@Test
	public void ratingDialogAfterMoreThan15LoadsAnd30DaysThenRate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences rating = app.getSharedPreferences("auto_rating", Context.MODE_PRIVATE);
		// The stored version code matches the installed one, so the count and date apply to this
		// version.
		rating.edit().putInt("usecount", 16)
				.putLong("install_date", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000)
				.putFloat("version_code", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
				.commit();

		Activity albums = myAlbums(MainActivityTest.launch(true));
		MainActivityTest.waitForRows((ListView) albums.findViewById(R.id.minephotos_list));
		// With 16 loads and 31 days, loading the tab shows the rating dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RatingDialog);
		assertTrue(dialog.isShowing());
		// Each load of the tab adds one to usecount, from 16 to 17.
		assertEquals(17, rating.getInt("usecount", 0));

		// This button records the rating, closes the dialog and opens the store page for the app.
		dialog.findViewById(R.id.three_first).performClick();
		assertTrue(rating.getBoolean("rated", false));
		assertFalse(dialog.isShowing());
		Intent market = shadowOf(albums).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().contains("id=com.raltetor.photobox"));
	}

	@Test
	public void ratingDialogTitleFromResourceShowsInItsTitleView() {
		Context app = RuntimeEnvironment.getApplication();
		// A title given as a string resource must appear in the dialog's own title_message view.
		RatingDialog dialog = new RatingDialog(app, 0);
		dialog.setTitle(R.string.dialog_btn_prompt);
		assertEquals(app.getString(R.string.dialog_btn_prompt),
				((android.widget.TextView) dialog.findViewById(R.id.title_message)).getText().toString());
	}
}
