/*
 * Tests the confirm screen shown before a whole album is downloaded from a friend's album list.
 * The test opens the list, and tapDownload clicks a row's download icon and takes the confirm
 * screen that click starts. Cancel downloads nothing. Confirming downloads every photo, saves them
 * with the album and reports the total in an alert. A download that ends while its screen is
 * finishing must still clear the static MyAlbumsActivity.download flag.
 */
package com.raltetor.photobox.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Photo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Download a whole album from its row in an album list, through this confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetDownloadStatsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void confirmedAlbumDownloadSavesEveryPhoto() throws Exception {
		WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		// Signing in is needed before the friend's albums can be fetched from the server.
		Host.signIn();
		// a friend's albums, as the Friends tab opens them
		Intent friend = new Intent(app, MyAlbumsActivity.class).putExtra("user_id", "100002").putExtra("user_name",
				"Sam Rivera");
		ActivityController<MyAlbumsActivity> screen = Robolectric.buildActivity(MyAlbumsActivity.class, friend).setup();
		final ListView albums = (ListView) screen.get().findViewById(R.id.minephotos_list);
		// The list becomes visible once the albums have loaded.
		Host.waitFor(() -> albums.getVisibility() == View.VISIBLE);

		// Cancel downloads nothing
		ResetDownloadStatsActivity confirm = tapDownload(screen, albums, "Sam's Travels");
		confirm.findViewById(R.id.public_button_cancel).performClick();
		assertTrue(confirm.isFinishing());
		// Resuming the album screen after Cancel must show no result dialog.
		screen.resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// what a download of Street Food cancelled after its first photo leaves behind in the cache
		app.getFPDDataCache().downloadPhotos("200202", null);
		confirm = tapDownload(screen, albums, "Sam's Travels");
		// The confirm title names the album whose row was tapped.
		assertEquals("Are you sure you want to download all photos in album Sam's Travels",
				((TextView) confirm.findViewById(R.id.public_title)).getText().toString());
		confirm.findViewById(R.id.public_button_red_1).performClick();
		assertTrue(confirm.isFinishing());
		screen.resume();
		// The download runs in the background; the test polls for the alert reporting two of two
		// photos.
		Host.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && String.valueOf(shadowOf(d).getMessage()).startsWith("Successfully downloaded 2 of 2 photos.");
		});
		// Both photos of the album are saved in order under its id.
		List<Photo> saved = app.getDBManager().getPhotoList("200201", 0);
		assertEquals("300042 300043", saved.get(0).photoId + " " + saved.get(1).photoId);
		Album album = app.getDBManager().getAlbumList().get(1);
		assertEquals("Sam's Travels 2", album.name + " " + album.count);

		// a download that ends while its screen is finishing still lets the next one start
		confirm = tapDownload(screen, albums, "Street Food");
		confirm.findViewById(R.id.public_button_red_1).performClick();
		// The screen is finished while the download runs, so the download ends on a finishing
		// activity.
		screen.get().finish();
		screen.resume();
		// The flag must drop back to false, or no later download could start.
		Host.waitFor(() -> !MyAlbumsActivity.download);
	}

	/** Taps the download icon of the album's row; the screen pauses under the confirm screen it starts. */
	private static ResetDownloadStatsActivity tapDownload(ActivityController<MyAlbumsActivity> screen, ListView albums,
			String name) {
		// Each row view is built fresh from the adapter; rows without an album name view, such as
		// a picture row, are skipped by the null check.
		for (int i = 0; i < albums.getAdapter().getCount(); i++) {
			View row = albums.getAdapter().getView(i, null, albums);
			TextView title = (TextView) row.findViewById(R.id.minephotos_album_name);
			if (title != null && name.equals(title.getText().toString())) {
				row.findViewById(R.id.minephotos_download_button).performClick();
				// Pausing stands in for the confirm screen covering the list, and Host.next
				// returns that screen.
				screen.pause();
				return Host.next(screen.get());
			}
		}
		// Fails the test when no row has the name.
		throw new AssertionError("no row " + name);
	}
}
