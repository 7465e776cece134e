/*
 * Exercises the online gallery's action sheet. The first button stores the shown photo in the
 * local database, the second saves it to the phone's media store, and the third mails a saved
 * photo. The first test follows the real path, album grid to gallery to sheet, so static state
 * such as PhotoGridActivity.photoListNet and the current photo data is filled the way the app
 * fills it. The second test sets the gallery's static image list and index directly and opens the
 * sheet on its own. Host.setUp and Host.tearDown bracket both tests.
 */
package com.raltetor.photobox.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The online gallery's menu: download this photo to the local DB, save it to the phone's albums. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryMenuTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void menuDownloadsThePhotoAndSavesItToThePhonesAlbums() throws Exception {
		final WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		Host.signIn();
		// the grid of album 200103 as the album list opens it, then its second photo
		Intent album = new Intent(app, PhotoGridActivity.class).putExtra("source", "OnlinePhoto")
				.putExtra("AlbumID", "200103").putExtra("AlbumTitle", "Summer 2012").putExtra("AlbumCount", "3");
		final PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, album).setup().get();
		Host.waitFor(() -> PhotoGridTest.thumbnails(grid) == 3);
		// Clicking position 1 starts the gallery, and its started intent is replayed into a
		// controller so the test drives the gallery's lifecycle.
		grid.gridview.performItemClick(grid.gridview.getChildAt(1), 1, 1);
		ActivityController<PhotoGalleryActivity> gallery = Robolectric.buildActivity(PhotoGalleryActivity.class,
				shadowOf(grid).getNextStartedActivity()).setup();
		final String photoId = PhotoGridActivity.photoListNet.get(1).photoId;
		final View menuButton = gallery.get().findViewById(R.id.view_menu);
		// The wait needs both the loaded flag and the menu button's listener before the sheet is
		// opened. The title "2 of 3" confirms the shown photo is position 1, since titles count
		// from one.
		Host.waitFor(() -> Boolean.TRUE.equals(PhotoGalleryActivity.getCurrentPhotoData().getLoadedFlag())
				&& menuButton.hasOnClickListeners());
		assertEquals("2 of 3", ((TextView) gallery.get().findViewById(R.id.title_text)).getText().toString());

		PhotoGalleryMenuASActivity menu = openMenu(gallery);
		assertEquals(app.getString(R.string.down_to_folder),
				((Button) menu.findViewById(R.id.public_button_1)).getText().toString());
		// The sheet finishes at once. Resuming the gallery returns it to the foreground, and the
		// test then polls until album 200103 holds one photo in the local database whose id is the
		// shown photo's.
		menu.findViewById(R.id.public_button_1).performClick();
		assertTrue(menu.isFinishing());
		gallery.resume();
		Host.waitFor(() -> app.getDBManager().getPhotoList("200103", 0).size() == 1);
		assertEquals(photoId, app.getDBManager().getPhotoList("200103", 0).get(0).photoId);

		menu = openMenu(gallery);
		menu.findViewById(R.id.public_button_2).performClick();
		assertTrue(menu.isFinishing());
		// The success toast and a media store row titled with the photo id both show the save
		// happened.
		assertEquals(app.getString(R.string.view_room_detail_savesuc), ShadowToast.getTextOfLatestToast());
		Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.TITLE }, null, null, null);
		assertTrue(saved.moveToFirst());
		assertEquals(photoId, saved.getString(0));
		saved.close();
		gallery.stop().destroy();
	}

	@Test
	public void emailOfASavedPhotoThatCannotBeStoredOpensTheMailWithoutIt() {
		// the shown photo's slot holds no bitmap (cleared meanwhile): the media store takes none
		PhotoGalleryActivity.mImgList = new ArrayList<Bitmap>(Arrays.asList((Bitmap) null));
		PhotoGalleryActivity.photoIndex = 0;
		Intent saved = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryMenuASActivity.class)
				.putExtra("source", "SavedPhoto").putExtra("photoID", "300006").putExtra("albumID", "200103");
		PhotoGalleryMenuASActivity menu = Robolectric.buildActivity(PhotoGalleryMenuASActivity.class, saved).setup()
				.get();
		menu.findViewById(R.id.public_button_3).performClick();
		assertTrue(menu.isFinishing());
		// The sheet starts a chooser whose EXTRA_INTENT is the ACTION_SEND mail. With no stored
		// image, that mail carries no EXTRA_STREAM but still opens.
		Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Taps the gallery's menu button; the gallery pauses under the menu sheet it starts. */
	private static PhotoGalleryMenuASActivity openMenu(ActivityController<PhotoGalleryActivity> gallery) {
		// Pausing the gallery mirrors the sheet covering it, so a later resume plays the return to
		// it. Host.next yields the sheet the click started.
		gallery.get().findViewById(R.id.view_menu).performClick();
		gallery.pause();
		return Host.next(gallery.get());
	}
}
