/*
 * Checks the database manager the app uses for downloaded albums and photos. Data is written
 * through writePhotoList and read back through the list, bitmap and statistics queries. The
 * helpers build real bitmaps, and native graphics mode means their pixels and sizes are real when
 * read back. The tests cover moving a photo between albums, deleting, and resetting statistics.
 * The last test goes through FPDDataCache.downloadPhotos with a signed-in session to show that a
 * partly saved list carries over to the next call.
 */
package com.raltetor.photobox.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.util.FPDDataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The saved albums and photos, as the app's downloads write them and its screens read them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DBManagerTest {
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The app's own instance, so the tests see the storage the app writes to.
		db = ((WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication()).getDBManager();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	private static Photo photo(String id, int w, int h, int color) {
		// One solid colour, so any pixel can be checked after the round trip.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The album id passed here is null, and the test expects it filled from the album the
		// photo is saved under.
		Photo p = new Photo(id, null, "desc " + id, b);
		p.sourceURL = "http://127.0.0.1/images/" + id + ".jpg";
		return p;
	}

	private void download(String albumId, String name, Photo... photos) {
		// Every album gets a 40 by 30 cover, whose width is checked after reading back.
		Bitmap cover = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		db.writePhotoList(new Album(albumId, name, null, null, cover), Arrays.asList(photos));
	}

	@Test
	public void downloadReadsBack() {
		download("200103", "Summer trip", photo("300005", 640, 480, Color.RED), photo("300006", 32, 24, Color.GREEN));

		// count comes back as a string holding the number of photos saved.
		List<Album> albums = db.getAlbumList();
		assertEquals(1, albums.size());
		Album album = albums.get(0);
		assertEquals("200103", album.albumId);
		assertEquals("Summer trip", album.name);
		assertEquals("2", album.count);
		assertEquals(40, album.coverBitmapImg.getWidth());

		// Type 0 treats the first argument as an album id, and photos come back in the order they
		// were written.
		List<Photo> photos = db.getPhotoList("200103", 0);
		assertEquals(2, photos.size());
		Photo first = photos.get(0);
		assertEquals("300005", first.photoId);
		assertEquals("200103", first.albumId);
		assertEquals("desc 300005", first.desc);
		assertEquals("http://127.0.0.1/images/300005.jpg", first.sourceURL);
		assertEquals(640, first.photo.getWidth());
		// Red over 200 and green under 60 at one pixel leaves room for loss in how the bitmap is
		// stored.
		assertTrue(Color.red(first.photo.getPixel(5, 5)) > 200 && Color.green(first.photo.getPixel(5, 5)) < 60);
		assertEquals("300006", photos.get(1).photoId);

		// type 1: one photo by its id, with the album it is saved under
		List<Photo> byId = db.getPhotoList("300006", 1);
		assertEquals(1, byId.size());
		assertEquals("200103", byId.get(0).albumId);

		// type 1 the full photo, type 0 a thumbnail within 256 x 256 pixels
		Bitmap full = db.getBitmap("300005", 1);
		assertEquals(640, full.getWidth());
		assertEquals(480, full.getHeight());
		Bitmap thumb = db.getBitmap("300005", 0);
		// The 640 by 480 photo must shrink to at most 65536 pixels in area. The 32 by 24 photo is
		// already within that and keeps its width.
		assertTrue(thumb.getWidth() < 640 && thumb.getWidth() * thumb.getHeight() <= 256 * 256);
		assertEquals(32, db.getBitmap("300006", 0).getWidth());
		// An unknown id gives null rather than an exception.
		assertNull(db.getBitmap("309999", 1));

		// the download statistics count what was saved
		assertEquals(1, db.getAlbumCount());
		assertEquals(2, db.getPhotoCount());
		assertEquals(2, db.getPhotosDownloaded());
		// Bytes downloaded equals the sum of the two photos' getPhotoSize, and that sum must be
		// positive.
		assertEquals(first.getPhotoSize() + photos.get(1).getPhotoSize(), db.getBytesDowloaded());
		assertTrue(first.getPhotoSize() > 0);
	}

	@Test
	public void deletesAndResetKeepCountsRight() {
		download("200101", "Party", photo("300001", 20, 20, Color.RED), photo("300002", 20, 20, Color.GREEN),
				photo("300003", 20, 20, Color.BLUE));
		// a photo saved before under another album is saved for this one; the other's count follows
		download("200102", "Best of", photo("300003", 20, 20, Color.BLUE));
		// Album 200101 drops from 3 photos to 2 and comes first in getAlbumList.
		assertEquals("300003", db.getPhotoList("200102", 0).get(0).photoId);
		assertEquals("2", db.getAlbumList().get(0).count);

		// Removing 300001 drops the album's count to 1 and removes the photo from the type 1
		// lookup, which leaves only 300002.
		db.deletePhoto("200101", "300001");
		List<Photo> left = db.getPhotoList("200101", 0);
		assertEquals("1", db.getAlbumList().get(0).count);
		assertTrue(db.getPhotoList("300001", 1).isEmpty());
		assertEquals("300002", left.get(0).photoId);

		// Deleting an album also removes its photos' bitmaps.
		db.deleteAlbum("200102");
		assertEquals(1, db.getAlbumList().size());
		assertEquals("200101", db.getAlbumList().get(0).albumId);
		assertNull(db.getBitmap("300003", 1));

		// Deletes do not lower the statistics: 3 photos plus 1 were written in total.
		assertEquals(4, db.getPhotosDownloaded());
		assertTrue(db.getBytesDowloaded() > 0);
		// Only the statistics are reset. The photo count still equals the one photo left, 300002.
		db.resetDownloaded();
		assertEquals(0, db.getPhotosDownloaded());
		assertEquals(0, db.getBytesDowloaded());
		assertEquals(left.size(), db.getPhotoCount());
	}

	/** A fresh list whose first photo is saved already keeps the rest for the next call to go on with. */
	@Test
	public void savedFirstPhotoKeepsTheRestOfTheList() throws Exception {
		// downloadPhotos goes to the server, so a session is needed.
		Host.signIn();
		download("200103", "Summer trip", photo("300005", 20, 20, Color.RED));
		FPDDataCache cache = ((WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication()).getFPDDataCache();
		// 300005 is saved already and 300006 is not.
		List<Photo> list = new ArrayList<Photo>(Arrays.asList(photo("300005", 20, 20, Color.RED),
				photo("300006", 20, 20, Color.GREEN)));
		// Both calls return 1. The null list makes the second call work from what the first kept,
		// and 300006 ends up saved under album 200103.
		assertEquals(1, (int) cache.downloadPhotos("200103", list));
		assertEquals(1, (int) cache.downloadPhotos("200103", null));
		assertEquals("200103", db.getPhotoList("300006", 1).get(0).albumId);
	}
}
