/*
 * Drives the album photo grid under Robolectric against the server Host prepares. One test opens
 * album 200103 from the main screen, then refreshes the grid, selects photos and downloads them,
 * and checks that the chosen ids are saved in the database. The other test closes the grid while
 * one background task still runs and requires that no thread dies with an uncaught exception.
 * Host.signIn runs before any screen is built. The static helpers read views directly so that
 * waits can poll them.
 */
package com.raltetor.photobox.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.datastruct.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The online photo grid of album 200103, opened from the My albums tab of the logged-in shell. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void gridShowsRefreshesSelectsAndDownloadsTheSelection() throws Exception {
		WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		// Signs in before MainActivity is built, so the activity starts as the logged-in shell
		// with the My albums tab.
		Host.signIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The album list belongs to the embedded MyPhotosActivity, so it is reached through the
		// LocalActivityManager and not through main's own views.
		final ListView albums = (ListView) main.getLocalActivityManager().getActivity("MyPhotosActivity")
				.findViewById(R.id.minephotos_list);
		// The list fills in the background. Waiting until it is visible keeps row from searching
		// an empty adapter and failing with AssertionError.
		Host.waitFor(() -> albums.getVisibility() == View.VISIBLE);
		row(albums, "Summer 2012").performClick();
		final PhotoGridActivity grid = Host.next(main);
		// Thumbnails load asynchronously, so the count of cells holding a bitmap is polled until
		// all three are shown, and only then is the header checked.
		Host.waitFor(() -> thumbnails(grid) == 3);
		assertEquals("3 Photo(s)", text(grid, R.id.hom));

		// a photo added on the server meanwhile shows after a refresh
		Host.server.state().getJSONArray("photos").put(new JSONObject().put("id", "300099").put("album", "200103")
				.put("created_time", "2012-06-23T10:00:00+0000"));
		// The fourth thumbnail can only come from photo 300099, which was just put into the server
		// state, so refresh has to fetch from the server again.
		grid.findViewById(R.id.button_refresh).performClick();
		Host.waitFor(() -> thumbnails(grid) == 4);

		// The view menu is opened before its all and none buttons are clicked.
		grid.findViewById(R.id.view_menu).performClick();
		grid.findViewById(R.id.all).performClick();
		// This title has no space between the count and the word, unlike the header, so the exact
		// strings are asserted.
		assertEquals("4Photo(s) Selected", text(grid, R.id.photo_title));
		grid.findViewById(R.id.none).performClick();
		assertEquals(grid.getString(R.string.view_select_photos), text(grid, R.id.photo_title));
		GridView gridView = grid.gridview;
		// Cells 0 and 2 are selected. The ids at the same positions of photoListNet are recorded,
		// which assumes that the grid shows photoListNet in order.
		gridView.performItemClick(gridView.getChildAt(0), 0, 0);
		gridView.performItemClick(gridView.getChildAt(2), 2, 2);
		assertEquals("2Photo(s) Selected", text(grid, R.id.photo_title));
		List<String> chosen = Arrays.asList(PhotoGridActivity.photoListNet.get(0).photoId,
				PhotoGridActivity.photoListNet.get(2).photoId);

		grid.findViewById(R.id.dowanload).performClick();
		// dialogMessage returns an empty string until a dialog exists, so this wait never calls
		// startsWith on null.
		Host.waitFor(() -> dialogMessage().startsWith("Successfully downloaded 2 of 2 photos."));
		List<String> saved = new ArrayList<String>();
		// Type 0 lists the saved photos of album 200103. The equality below also requires them in
		// selection order.
		for (Photo p : app.getDBManager().getPhotoList("200103", 0))
			saved.add(p.photoId);
		assertEquals(chosen, saved);

		// The dialog's negative button finishes the grid. The wait also needs the main container's
		// child at index 3 to be visible, and the child at index 0 must then be gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> grid.isFinishing() && main.container.getChildAt(3).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.container.getChildAt(0).getVisibility());
	}

	@Test
	public void scrolledAndClosedBeforeTheGridSettlesStopsNoThread() throws Exception {
		// A Vector, because the default handler is called from pool threads and not from the test
		// thread.
		final List<Throwable> uncaught = new Vector<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any thread that dies uncaught adds its exception here. The finally block restores the
		// previous handler so that later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			Host.signIn();
			// The grid is built straight from an intent with the extras it reads, which skips the
			// main screen. AlbumCount is passed as a string.
			Intent album = new Intent(RuntimeEnvironment.getApplication(), PhotoGridActivity.class)
					.putExtra("source", "OnlinePhoto").putExtra("AlbumID", "200103")
					.putExtra("AlbumTitle", "Summer 2012").putExtra("AlbumCount", "3");
			ActivityController<PhotoGridActivity> controller = Robolectric.buildActivity(PhotoGridActivity.class,
					album).setup();
			final PhotoGridActivity grid = controller.get();
			// The cast lets the test read the completed and active task counts that tell which
			// background step is running.
			final ThreadPoolExecutor pool = (ThreadPoolExecutor) grid.threadPool;
			// a scroll that comes to rest at once, then closed while the grid waits for its first layout (the photos
			// are in and the layout wait runs alone; nothing runs on the screen's thread meanwhile)
			grid.onScrollStateChanged(grid.gridview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Polls for up to 20 seconds, sleeping 20 ms each time, for an adapter, two finished
			// tasks and exactly one running. On timeout the test still goes on.
			long end = System.currentTimeMillis() + 20000;
			while (!(grid.imageAdapter != null && pool.getCompletedTaskCount() == 2 && pool.getActiveCount() == 1)
					&& System.currentTimeMillis() < end)
				Thread.sleep(20);
			controller.pause().stop().destroy();
			// After the full close, the pool must drain with no thread having thrown. Comparing
			// with an empty list prints any caught exceptions in the failure.
			Host.waitFor(() -> pool.getActiveCount() == 0);
			assertEquals(new ArrayList<Throwable>(), uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The row the album list shows for the album of that name. */
	static View row(ListView list, String name) {
		// Each row is built from the adapter instead of taken from the list's children, so a row
		// is found even when it is not laid out. Passing null makes getView create a new view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.minephotos_album_name);
			// Rows without the album name view are skipped.
			if (title != null && name.equals(title.getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	/** Cells of the grid that show a thumbnail. */
	static int thumbnails(PhotoGridActivity grid) {
		int shown = 0;
		// A null gridview counts as zero, so waits can poll before the grid exists. Each cell must
		// hold a BitmapDrawable, and only cells with a non-null bitmap count.
		for (int i = 0; grid.gridview != null && i < grid.gridview.getChildCount(); i++)
			if (((BitmapDrawable) ((ImageView) grid.gridview.getChildAt(i).findViewById(R.id.smallPhotoImage))
					.getDrawable()).getBitmap() != null)
				shown++;
		return shown;
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// When no dialog has been shown yet, the result is an empty string. String.valueOf turns a
		// null message into the text null.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String text(PhotoGridActivity grid, int id) {
		// The id must name a TextView in the grid's layout.
		return ((TextView) grid.findViewById(id)).getText().toString();
	}
}
