/*
 * Drives the app from its launcher activity to MainActivity and checks the tab shell. The tests
 * cover which tab screens are hosted for logged-out and logged-in users, that tapping a tab shows
 * only its screen and sends that tab's broadcast, and that the My Albums list loads every page of
 * albums from the replacement server. They also check the options menu, the exit dialog and the
 * back key. Static helpers launch the app, tap a tab and read rows from list screens, waiting on
 * the main looper through Host.waitFor.
 */
package com.raltetor.photobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.activity.downloaded.DownloadedActivity;
import com.raltetor.photobox.activity.friends.FriendsActivity;
import com.raltetor.photobox.activity.login.FriendsLoginActivity;
import com.raltetor.photobox.activity.login.LoginActivity;
import com.raltetor.photobox.activity.login.MyPagesLoginActivity;
import com.raltetor.photobox.activity.menu.AboutActivity;
import com.raltetor.photobox.activity.menu.MenuActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.activity.mypages.MyPagesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The tab shell. The application is created lazily, after Host.setUp has pointed the setting at the
 * replacement server, as the app's process on a device starts after its servers are up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		// Stops the server so the next test starts its own.
		Host.tearDown();
	}

	/** Launches the app as the user does; loggedIn: a saved session restored and auto_longin set. */
	public static MainActivity launch(boolean loggedIn) throws Exception {
		// signIn needs Host.server, so it can only run after setUp.
		if (loggedIn)
			Host.signIn();
		// The launcher starts the next screen only after work posted to the main thread, hence the
		// wait.
		final Activity launcher = Robolectric.buildActivity(PhotoBoxActivity.class).setup().get();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place for Host.next to take.
				return shadowOf(launcher).peekNextStartedActivity() != null;
			}
		});
		// The launcher finishes itself once it hands over to the next screen.
		assertTrue(launcher.isFinishing());
		return Host.next(launcher);
	}

	public static void tapTab(MainActivity main, int position) {
		GridView bar = (GridView) main.findViewById(R.id.main_bottomBar);
		// The item view is built fresh from the adapter, and the position also serves as the id.
		bar.performItemClick(bar.getAdapter().getView(position, null, bar), position, position);
	}

	/** The rows' adapter of a pull-to-refresh list (without its header and footer), once set. */
	public static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping drops the header and footer, so positions line up with the data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static List<String> texts(ListView list, int textId) {
		ListAdapter a = rows(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			TextView t = (TextView) a.getView(i, null, list).findViewById(textId);
			// A row without that view, such as a picture row, gives null instead of failing.
			names.add(t == null ? null : t.getText().toString());
		}
		return names;
	}

	public static void waitForRows(final ListView list) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Visible, adapter set and at least one row means the list has loaded, not just
				// been laid out.
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && rows(list).getCount() > 0;
			}
		});
	}

	private static List<Intent> broadcasts() {
		// Every broadcast sent through the application is recorded here; the list is cleared
		// before each tap, so get(0) is that tap's broadcast.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void launchShowsLoggedOutTabsAndTabTapShowsItsScreen() throws Exception {
		MainActivity main = launch(false);
		// The launch fetched the boot settings from the server exactly once.
		assertEquals("boot settings fetched from the backend", 1, Host.server.state().optInt("settings_served"));
		GridView bar = (GridView) main.findViewById(R.id.main_bottomBar);
		assertEquals(4, bar.getNumColumns());
		// Views compare by identity, so the adapter must hand back the same view object for tab 1
		// every time, ignoring a recycled row from another tab.
		assertEquals("tab 1 even when handed tab 0's row to recycle", bar.getAdapter().getView(1, null, bar),
				bar.getAdapter().getView(1, bar.getAdapter().getView(0, null, bar), bar));
		// One hosted screen per tab.
		assertEquals(4, main.container.getChildCount());
		assertTrue(main.getLocalActivityManager().getActivity("LoginActivity") instanceof LoginActivity);
		assertTrue(main.getLocalActivityManager().getActivity("MyPagesLoginActivity") instanceof MyPagesLoginActivity);
		assertTrue(main.getLocalActivityManager().getActivity("FriendsLoginActivity") instanceof FriendsLoginActivity);
		assertTrue(main.getLocalActivityManager().getActivity("a") instanceof DownloadedActivity);

		String[] actions = { "MyPhotosActivity", "mypages_recive", "friend_recive", "downloaded_recive" };
		// Taps go in a mixed order so each check proves a switch; e.g. tab 2 shows child 2 only
		// and sends "friend_recive".
		for (int tab : new int[] { 2, 1, 3, 0 }) {
			broadcasts().clear();
			tapTab(main, tab);
			for (int i = 0; i < 4; i++)
				assertEquals("tab " + tab + " child " + i, i == tab ? View.VISIBLE : View.GONE,
						main.container.getChildAt(i).getVisibility());
			assertEquals(actions[tab], broadcasts().get(0).getAction());
		}
	}

	@Test
	public void savedSessionShowsLoggedInTabsWithMyAlbumsFromServer() throws Exception {
		MainActivity main = launch(true);
		// With a restored session, the shell hosts the logged-in screens in place of the login
		// ones.
		assertTrue(main.getLocalActivityManager().getActivity("MyPagesActivity") instanceof MyPagesActivity);
		assertTrue(main.getLocalActivityManager().getActivity("FriendsPhotosActivity") instanceof FriendsActivity);
		assertTrue(main.getLocalActivityManager().getActivity("DownloadedActivity") instanceof DownloadedActivity);
		Activity albums = main.getLocalActivityManager().getActivity("MyPhotosActivity");
		assertTrue(albums instanceof MyAlbumsActivity);
		tapTab(main, 0);
		assertEquals(View.VISIBLE, main.container.getChildAt(0).getVisibility());

		ListView list = (ListView) albums.findViewById(R.id.minephotos_list);
		waitForRows(list);
		List<String> names = texts(list, R.id.minephotos_album_name);
		// Two fixed rows head the list, followed by one row per album.
		assertEquals(2 + 27, names.size());
		assertEquals(null, names.get(0)); // Tagged Photos: a picture row, no name
		assertEquals(main.getString(R.string.view_feedphotos), names.get(1));
		assertTrue(names.contains("Summer 2012"));
		assertTrue(names.contains("Drafts")); // the 27th album: past the first page of 25
	}

	@Test
	public void optionsMenuOpensSettingsAndAbout() throws Exception {
		MainActivity main = launch(false);
		Menu menu = new RoboMenu(main);
		// RoboMenu gives the test a menu that the app's items are inflated into and looked up from
		// by id.
		main.onCreateOptionsMenu(menu);

		main.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		// Each item starts its screen, which Host.next builds.
		assertTrue(Host.next(main) instanceof MenuActivity);
		main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
		assertTrue(Host.next(main) instanceof AboutActivity);
	}

	@Test
	public void exitConfirmedClosesDbAndKillsProcess() throws Exception {
		MainActivity main = launch(false);
		WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) main.getApplication();
		Object db = app.getDBManager();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
		// Choosing Exit only asks; the process lives on until the dialog is confirmed.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_message_exit),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so any work the click posted has run before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(main.isFinishing());
		// assertNotSame compares identity: after the exit, the application hands out a new
		// DBManager.
		assertNotSame(db, app.getDBManager());
	}

	@Test
	public void backOnShellResetsCacheClosesDbAndGoesHome() throws Exception {
		MainActivity main = launch(true);
		final WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) main.getApplication();
		Object db = app.getDBManager();
		Host.waitFor(new Callable<Boolean>() { // album covers are cached as they load
			public Boolean call() {
				// Waiting for at least one cached entry makes the later check for zero prove the
				// reset.
				return app.getFPDDataCache().getCachedEntries() > 0;
			}
		});

		// Back is sent straight to the shell's onKeyDown.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The shell sends the user home instead of finishing, so it stays alive.
		assertFalse(main.isFinishing());
		assertEquals(0, app.getFPDDataCache().getCachedEntries());
		// As on exit, the application hands out a new DBManager after the back key.
		assertNotSame(db, app.getDBManager());
	}
}
