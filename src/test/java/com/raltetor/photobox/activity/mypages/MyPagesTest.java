/*
 * Drives the main screen's second tab in Robolectric and checks the pages list it shows, where
 * each row leads, and how the pull-to-refresh list handles touches. Every test launches the main
 * activity through MainActivityTest.launch(true), opens the tab with openPagesTab, then works on
 * the list and on the activities its rows start. Host.setUp and Host.tearDown bracket each test.
 * After actions, the tests read the JSON state of Host.server to confirm what reached the server.
 */
package com.raltetor.photobox.activity.mypages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.MainActivityTest;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.feature.CreateNewAlbumActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Pages tab (the pages I admin joined to the liked ones). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyPagesTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/**
	 * Taps tab index 1, then looks up the list inside the child activity registered under
	 * "MyPagesActivity" in the local activity manager. It calls waitForRows before returning, so
	 * callers read rows only after the list has been filled.
	 */
	private static ListView openPagesTab(MainActivity main) throws Exception {
		MainActivityTest.tapTab(main, 1);
		ListView list = (ListView) main.getLocalActivityManager().getActivity("MyPagesActivity")
				.findViewById(R.id.pages_list);
		MainActivityTest.waitForRows(list);
		return list;
	}

	@Test
	public void pagesTabListsAdminPagesFirstThenLikedPages() throws Exception {
		MainActivity main = MainActivityTest.launch(true);
		ListView list = openPagesTab(main);
		// Admin pages come before liked pages. The first two names are cut to 18 characters plus
		// "...", while the 15-character "Mountain Trails" appears whole.
		assertEquals(Arrays.asList("Morgan Studio Phot...", "Riverside Book Clu...", "Mountain Trails", "City Jazz Club",
				"Daily Photo Tips"), MainActivityTest.texts(list, R.id.friends_name));

		// a refresh interrupts the cover thread; the tab broadcast then resumes the screen
		((MyPagesActivity) main.getLocalActivityManager().getActivity("MyPagesActivity")).mThread.interrupt();
		// Tapping the tab again after the interrupt, then idling the main looper, lets the tab's
		// broadcast run before the row click.
		MainActivityTest.tapTab(main, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// a liked page: its albums, without the "+" (no page token)
		MainActivityTest.rows(list).getView(2, null, list).performClick();
		Activity page = Host.next(main.getLocalActivityManager().getActivity("MyPagesActivity"));
		assertTrue(page instanceof MyAlbumsActivity);
		assertEquals("400001", page.getIntent().getStringExtra("AccountID"));
		assertNull(page.getIntent().getStringExtra("AccountTaken"));
		assertEquals(View.GONE, page.findViewById(R.id.album_view_menu).getVisibility());
	}

	@Test
	public void searchTapAdminPageThenPlusCreatesAlbumThereWithPageToken() throws Exception {
		MainActivity main = MainActivityTest.launch(true);
		ListView list = openPagesTab(main);
		Activity pages = main.getLocalActivityManager().getActivity("MyPagesActivity");
		((EditText) pages.findViewById(R.id.pages_search)).setText("mor");
		assertEquals(Arrays.asList("Morgan Studio Phot..."), MainActivityTest.texts(list, R.id.friends_name));

		// After filtering, row 0 is the admin page, and its albums screen opens with AccountID
		// "400004".
		MainActivityTest.rows(list).getView(0, null, list).performClick();
		Activity page = Host.next(pages);
		assertEquals("400004", page.getIntent().getStringExtra("AccountID"));
		ListView albums = (ListView) page.findViewById(R.id.minephotos_list);
		MainActivityTest.waitForRows(albums);
		assertEquals(Arrays.asList("Studio Portfolio"), MainActivityTest.texts(albums, R.id.minephotos_album_name));

		// The menu button of an admin page's albums screen starts the create form with the page
		// token in "AccountTaken". peekNextStartedActivity leaves that intent queued, so Host.next
		// can still take it.
		page.findViewById(R.id.album_view_menu).performClick();
		Intent create = shadowOf(page).peekNextStartedActivity();
		assertEquals("PAGE400004a7c2e91f", create.getStringExtra("AccountTaken"));
		final Activity form = Host.next(page);
		assertTrue(form instanceof CreateNewAlbumActivity);
		((EditText) form.findViewById(R.id.creat_album_name)).setText("Opening Night");
		form.findViewById(R.id.create_album_upload).performClick();
		// The form finishing marks the upload as done. The last entry of the server's "albums"
		// array must then be the new album, owned by the page id and not by the user.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		JSONArray all = Host.server.state().getJSONArray("albums");
		JSONObject made = all.getJSONObject(all.length() - 1);
		assertEquals("Opening Night", made.getString("name"));
		assertEquals("400004", made.getString("owner"));
	}

	@Test
	public void pullListDragAmidRowsTouchBeforeRowsAndRowsAfterReattach() throws Exception {
		MainActivity main = MainActivityTest.launch(true);
		ListView list = openPagesTab(main);
		// Adapter position 0 is the pull header. Position 1 being first visible shows the header
		// is scrolled out of sight. Its top padding is the value a pull gesture would change.
		View header = list.getAdapter().getView(0, null, list);
		int top = header.getPaddingTop();
		assertEquals(1, list.getFirstVisiblePosition());
		// A down at y=400 followed by a move to y=300 is a 100-pixel upward drag that starts among
		// the rows, so the header padding must not change.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
		assertEquals("a drag amid the rows leaves the hidden header as it was", top, header.getPaddingTop());

		// a pull list touched before it has rows, then taken off the screen and put back
		Activity pages = main.getLocalActivityManager().getActivity("MyPagesActivity");
		// A fresh pull list receives a down touch before it has any adapter or rows. It is then
		// attached under the real list's parent, detached and attached again, and must end up
		// attached.
		com.raltetor.photobox.widget.PullToRefreshListView other = new com.raltetor.photobox.widget.PullToRefreshListView(pages);
		other.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		android.widget.ArrayAdapter<String> rows = new android.widget.ArrayAdapter<String>(pages, android.R.layout.simple_list_item_1);
		other.setAdapter(rows);
		android.view.ViewGroup parent = (android.view.ViewGroup) list.getParent();
		parent.addView(other);
		parent.removeView(other);
		parent.addView(other);
		assertTrue(other.isAttachedToWindow());
		// Adding one row after reattaching must give a count of 3: the header, the row, and the
		// footer the list keeps around its rows.
		rows.add("Mountain Trails");
		assertEquals("header, row, footer", 3, other.getCount());
	}
}
