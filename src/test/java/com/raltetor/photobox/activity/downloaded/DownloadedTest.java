/*
 * Tests the Saved tab end to end: download writes albums and photos straight into the app's
 * database, openTab builds the tab and has it load them, and the tests then drive rows, the export
 * and delete sheets, the saved grid and the saved gallery's menu. The tab controller is shared
 * state, so openTab has to run before row, openGrid or any Host.next(tab) call. Results are
 * checked three ways: in the database, in the phone's MediaStore inserts recorded by the shadow
 * content resolver, and in the latest toast.
 */
package com.raltetor.photobox.activity.downloaded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.menu.ResetDownloadStatsActivity;
import com.raltetor.photobox.activity.photos.PhotoGalleryActivity;
import com.raltetor.photobox.activity.photos.PhotoGalleryMenuASActivity;
import com.raltetor.photobox.activity.photos.PhotoGridActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.storage.DBManager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The Saved tab, its albums, the saved grid and the saved gallery's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadedTest {
	/**
	 * The app's own DBManager, used both to seed saved albums and to check what the screens
	 * changed.
	 */
	private DBManager db;
	/**
	 * Set by openTab; row and openGrid read it, so every test opens the tab before touching rows.
	 */
	private ActivityController<DownloadedActivity> tab;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		db = ((WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication()).getDBManager();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** Saves an album's photos the way the app's downloads do. */
	private void download(String albumId, String name, String... photoIds) {
		List<Photo> photos = new ArrayList<Photo>();
		for (String id : photoIds) {
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// The red channel is 40 times the photo's index, so the first photo has red 0 and the
			// second red 40, and each saved photo looks different.
			b.eraseColor(Color.rgb(40 * photos.size(), 120, 200));
			photos.add(new Photo(id, albumId, null, b));
		}
		// All photos are written together with one album that has a 40 by 30 cover bitmap.
		db.writePhotoList(new Album(albumId, name, null, null, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)),
				photos);
	}

	/** The Saved tab as MainActivity shows it: built, then told by the tab switch to load its albums. */
	private DownloadedActivity openTab() {
		tab = Robolectric.buildActivity(DownloadedActivity.class).setup();
		// Sending the broadcast stands in for the tab switch; the idle that follows runs the main
		// looper so the albums are loaded before any row is read.
		tab.get().sendBroadcast(new Intent(DownloadedActivity.BROADCAST));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return tab.get();
	}

	private View row(int position) {
		ListView list = (ListView) tab.get().findViewById(R.id.savedphotos_list);
		// The row is built fresh from the adapter rather than taken from laid-out children, so it
		// works without a layout pass. The position just past the last album gives the row holding
		// saved_albums_number, as the tests read it.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps a saved album's row and waits for its grid of saved photos. */
	private ActivityController<PhotoGridActivity> openGrid(int position, final String count) throws Exception {
		row(position).performClick();
		// Takes the activity that the tab started through the row click.
		final ActivityController<PhotoGridActivity> grid = Host.next(tab);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid header reads, for example, "2 Photo(s)" for an album of two, so the
				// wait ends only once every saved photo is counted.
				return text(grid.get().getWindow().getDecorView(), R.id.hom).equals(count + " Photo(s)");
			}
		});
		return grid;
	}

	/** Names of the images the app put in the phone's albums (MediaStore). */
	private static List<String> phoneAlbums() {
		List<String> names = new ArrayList<String>();
		// Only inserts into the external images table count, and each is named by its
		// DISPLAY_NAME, which the export sets to the photo id.
		for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication()
				.getContentResolver()).getInsertStatements())
			if (s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
				names.add(s.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		return names;
	}

	private static void waitToast(final String text) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The mail Intent inside the chooser the activity started. */
	private static Intent mail(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call to mail
		// reads a new start.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void click(Activity activity, int id) {
		// performClick returns true only when a click listener ran, so a button with no handler
		// fails here.
		assertTrue(activity.findViewById(id).performClick());
	}

	@Test
	public void savedTabListsNewestFirstSearchesAndOpensGrid() throws Exception {
		// Winter is downloaded after Summer trip and shows first, which is how newest-first is
		// checked.
		download("200101", "Summer trip", "300001", "300002");
		download("200102", "Winter", "300003");
		DownloadedActivity saved = openTab();

		assertEquals("Winter", text(row(0), R.id.savedphotos_album_name));
		assertEquals("1", text(row(0), R.id.savedphotos_album_picnumber));
		assertEquals("Summer trip", text(row(1), R.id.savedphotos_album_name));
		assertEquals("2", text(row(1), R.id.savedphotos_album_picnumber));
		assertEquals("2", text(row(2), R.id.saved_albums_number));

		EditText search = (EditText) saved.findViewById(R.id.download_search);
		// With "sum" typed, only Summer trip matches, so it moves to row 0 and the count row drops
		// to 1.
		search.setText("sum");
		assertEquals("Summer trip", text(row(0), R.id.savedphotos_album_name));
		assertEquals("1", text(row(1), R.id.saved_albums_number));
		search.setText("xyz");
		assertEquals(View.VISIBLE, saved.findViewById(R.id.download_noresult).getVisibility());
		// Clearing the search brings the list back in place of the no-result view.
		search.setText("");
		assertEquals(View.VISIBLE, saved.findViewById(R.id.savedphotos_list).getVisibility());

		row(1).performClick();
		// peek leaves the start on the queue, so openGrid can still take the same grid through
		// Host.next.
		Intent started = shadowOf(saved).peekNextStartedActivity();
		assertEquals(PhotoGridActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("200101", started.getStringExtra("AlbumID"));
		openGrid(1, "2");
		// photoListNet is static and holds the opened album's photos in saved order, starting with
		// 300001.
		assertEquals("300001", PhotoGridActivity.photoListNet.get(0).photoId);
	}

	@Test
	public void deleteAndExportSavedAlbum() throws Exception {
		download("200101", "Summer trip", "300001", "300002");
		download("200102", "Winter", "300003");
		DownloadedActivity saved = openTab();

		// export: arrow -> "Export album" -> confirm
		row(1).findViewById(R.id.savedphotos_arrow).performClick();
		// The arrow opens a sheet activity over the tab.
		Activity sheet = Host.next(tab).get();
		assertTrue(sheet instanceof ResetDownloadStatsActivity);
		// The same button takes both taps: the first picks Export album, the second confirms it.
		click(sheet, R.id.public_button_2);
		click(sheet, R.id.public_button_2);
		assertTrue(sheet.isFinishing());
		// Resuming the tab returns to it now that the sheet has finished.
		tab.resume();
		waitToast(saved.getString(R.string.view_room_detail_savesuc));
		List<String> exported = phoneAlbums();
		// Summer trip holds two photos, so the export puts exactly two images into the phone's
		// albums.
		assertEquals(2, exported.size());
		assertTrue(exported.contains("300001") && exported.contains("300002"));

		// delete under a search: arrow -> "Delete album" -> confirm
		EditText search = (EditText) saved.findViewById(R.id.download_search);
		search.setText("sum");
		// Under the "sum" search, row 0 is Summer trip, not Winter.
		row(0).findViewById(R.id.savedphotos_arrow).performClick();
		sheet = Host.next(tab).get();
		click(sheet, R.id.public_button_red_1);
		click(sheet, R.id.public_button_red_1);
		tab.resume();
		waitToast("Done");
		assertEquals(1, db.getAlbumCount());
		assertEquals("200102", db.getAlbumList().get(0).albumId);
		// The search is still "sum" and its only match is gone, so the no-result view shows.
		assertEquals(View.VISIBLE, saved.findViewById(R.id.download_noresult).getVisibility());
		search.setText("");
		assertEquals("Winter", text(row(0), R.id.savedphotos_album_name));
		assertEquals("1", text(row(1), R.id.saved_albums_number));

		// delete under a search: long press -> delete button
		search.setText("win");
		View winter = row(0);
		// performLongClick returns true only when handled; the handled long press reveals this
		// row's delete button.
		assertTrue(winter.performLongClick());
		View delete = winter.findViewById(R.id.list_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Both the album and its photos must be gone; the check repeats until the counts reach
		// zero.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.getAlbumCount() == 0 && db.getPhotoCount() == 0;
			}
		});
		assertEquals(View.VISIBLE, saved.findViewById(R.id.download_noresult).getVisibility());
		search.setText("");
		// With no albums left the count row sits at position 0 and reads 0.
		assertEquals("0", text(row(0), R.id.saved_albums_number));
	}

	@Test
	public void savedGridSavesEmailsAndDeletesSelection() throws Exception {
		download("200101", "Summer trip", "300001", "300002");
		openTab();
		final PhotoGridActivity grid = openGrid(0, "2").get();

		// Opening the menu, choosing save all, then save to phone writes every photo of the grid.
		click(grid, R.id.view_menu);
		click(grid, R.id.save_all);
		click(grid, R.id.save_to_phone);
		waitToast(grid.getString(R.string.view_room_detail_savesuc));
		assertEquals(2, phoneAlbums().size());

		click(grid, R.id.view_menu);
		click(grid, R.id.save_all);
		click(grid, R.id.email);
		Intent send = mail(grid);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// One stream per photo: the album holds two.
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// select the first photo once its thumbnail is there, then delete the selection
		click(grid, R.id.view_menu);
		final GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// The tap is repeated inside the condition, so a tap that has no effect yet is tried again
		// until the title reads "1Photo(s) Selected".
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				cells.performItemClick(null, 0, 0);
				return text(grid.getWindow().getDecorView(), R.id.photo_title).equals("1Photo(s) Selected");
			}
		});
		click(grid, R.id.save_delete);
		// The header drops from 2 to 1 at once after the selected photo is deleted.
		assertEquals("1 Photo(s)", text(grid.getWindow().getDecorView(), R.id.hom));
		List<Photo> left = db.getPhotoList("200101", 0);
		assertEquals(1, left.size());
		// The first photo was the selected one, so 300002 is the one left.
		assertEquals("300002", left.get(0).photoId);
		// The album's count in the database is updated too; it is stored as text.
		assertEquals("1", db.getAlbumList().get(0).count);
		tab.resume();
		assertEquals("1", text(row(0), R.id.savedphotos_album_picnumber));
	}

	@Test
	public void savedGalleryMenuSavesEmailsAndDeletesPhoto() throws Exception {
		download("200101", "Summer trip", "300001", "300002");
		openTab();
		ActivityController<PhotoGridActivity> grid = openGrid(0, "2");
		((GridView) grid.get().findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		ActivityController<PhotoGalleryActivity> gallery = Host.next(grid);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The menu is used only after the shown photo's data reports it is loaded.
				return Boolean.TRUE.equals(PhotoGalleryActivity.getCurrentPhotoData().getLoadedFlag());
			}
		});

		click(gallery.get(), R.id.view_menu);
		Activity menu = Host.next(gallery).get();
		assertTrue(menu instanceof PhotoGalleryMenuASActivity);
		// For saved photos the first menu button is labelled as the delete action.
		assertEquals(menu.getString(R.string.btn_delete_photo), text(menu.getWindow().getDecorView(), R.id.public_button_1));
		click(menu, R.id.public_button_2);
		// The toast is read without waiting, so the save has already finished when the click
		// returns.
		assertEquals(menu.getString(R.string.view_room_detail_savesuc), ShadowToast.getTextOfLatestToast());
		assertTrue(phoneAlbums().contains("300002"));
		gallery.resume();

		click(gallery.get(), R.id.view_menu);
		menu = Host.next(gallery).get();
		click(menu, R.id.public_button_3);
		Intent send = mail(menu);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The mailed photo is shared through a media store Uri.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
		gallery.resume();

		click(gallery.get(), R.id.view_menu);
		menu = Host.next(gallery).get();
		click(menu, R.id.public_button_1);
		// Deleting finishes the menu, and the photo row is gone from the database while the album
		// keeps one.
		assertTrue(menu.isFinishing());
		assertTrue(db.getPhotoList("300002", 1).isEmpty());
		assertEquals(1, db.getPhotoList("200101", 0).size());
		// back through the gallery and the grid to the Saved tab, which shows the count left
		gallery.resume();
		final View shown = gallery.get().getWindow().getDecorView();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(shown, R.id.title_text).equals("1 of 1");
			}
		});
		// The gallery is torn down, then the grid and tab resume in turn so the tab rereads the
		// album count.
		gallery.pause().stop().destroy();
		grid.resume();
		tab.resume();
		assertEquals("1", text(row(0), R.id.savedphotos_album_picnumber));
	}
}
