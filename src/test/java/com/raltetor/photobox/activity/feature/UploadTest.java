/*
 * Tests uploading in three ways, a camera shot, one chosen folder photo, and a batch, through the
 * app's upload screens to the replacement server held by Host. The test acts as the device:
 * MediaProvider is an in-memory media store registered under MediaStore.AUTHORITY, file writes a
 * JPEG with an optional EXIF orientation, and device registers it with an image row and a
 * thumbnail row. Screens are walked with Host.next, each taking the activity the previous one
 * started, and results are read from the server's JSON state through where and find. Each test
 * starts from empty folders and a signed-in user made in setUp.
 */
package com.raltetor.photobox.activity.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.downloaded.DownloadedActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Take or choose photos, then upload them through the app's upload screens to the replacement
 * server. The test plays the device: the camera app, the SD card files and the media store's rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
	/**
	 * The folder's last name, Test, is the bucket name that openFolder taps.
	 */
	private static final String FOLDER = "/sdcard/DCIM/Test";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Files from a previous test are removed before the folders are made again, so each test
		// lists only its own photos.
		Host.deleteTree(new File(FOLDER));
		Host.deleteTree(new File("/sdcard/DCIM/.thumbnails"));
		new File(FOLDER).mkdirs();
		new File("/sdcard/DCIM/.thumbnails").mkdirs();
		// Registering the provider under MediaStore.AUTHORITY sends the app's and the test's media
		// Uris to MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Host.signIn();
	}

	@After
	public void tearDown() {
		// A folder loader still running when a test ends is ended here.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof ListThumbImagesActivity.scrollDownThread)
				t.interrupt();
		Host.tearDown();
	}

	@Test
	public void cameraPhotoQuickUploadedToWall() throws Exception {
		PostPhotoActivity post = uploadSheet();
		// The first button asks for the camera, through a chooser.
		post.findViewById(R.id.public_button_1).performClick();
		Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
		Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app writes the photo where EXTRA_OUTPUT says (the platform made it a media store Uri) and answers OK.
		OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
				.openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(jpeg(64, 48));
		out.close();
		// The result is delivered for the chooser intent, the one the sheet started for a result.
		shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent());

		Activity sheet = notesAndUpload(Host.next(post), "Fresh from the camera");
		// Quick upload on the next sheet leads back to the main screen.
		sheet.findViewById(R.id.public_button_1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());

		JSONObject photo = waitForPhoto("Fresh from the camera");
		// The success toast comes once the upload has been handled.
		Host.waitFor(toast("Done!"));
		JSONObject wall = find("albums", photo.getString("album"));
		assertEquals("wall", wall.getString("type"));
		assertEquals("100001", wall.getString("owner"));
		// The camera photo keeps its 64 by 48 size on the server.
		assertEquals(64, photo.getInt("width"));
		assertEquals(48, photo.getInt("height"));
	}

	@Test
	public void folderPhotoUploadedToExistingAlbum() throws Exception {
		// Taken sideways: EXIF says turn it by 90 degrees.
		device(file(FOLDER + "/IMG_0001.jpg", jpeg(80, 60), ExifInterface.ORIENTATION_ROTATE_90));
		PostPhotoActivity post = uploadSheet();
		// The second button chooses one photo; its thumbnail screen gets mode flag 2.
		post.findViewById(R.id.public_button_2).performClick();
		ListThumbImagesActivity thumbs = openFolder(Host.next(post), 2);
		// In single-choice mode the Next button stays hidden, and checking a box goes straight to
		// the preview.
		assertEquals(View.INVISIBLE, thumbs.findViewById(R.id.nextBtn).getVisibility());
		checkBox(thumbs, 0).performClick();

		Activity sheet = notesAndUpload(Host.next(thumbs), "By the sea");
		// The second button on this sheet picks an existing album from a list.
		sheet.findViewById(R.id.public_button_2).performClick();
		SelectAlbumActivity select = Host.next(sheet);
		ListView albums = (ListView) select.findViewById(R.id.select_album_list);
		Host.waitFor(laidOut(albums));
		rowWithText(albums, "Summer 2012").performClick();

		JSONObject photo = waitForPhoto("By the sea");
		assertEquals("200103", photo.getString("album"));
		// The file is 80 by 60 with EXIF rotate 90, so the upload is turned upright: width 60 and
		// height 80.
		assertEquals(60, photo.getInt("width"));
		assertEquals(80, photo.getInt("height"));
		assertEquals(4, where("photos", "album", "200103").size());
	}

	@Test
	public void batchOfThreeUploadedIntoNewAlbum() throws Exception {
		for (int i = 1; i <= 3; i++)
			device(file(FOLDER + "/IMG_000" + i + ".jpg", jpeg(40 + i, 30), 0));
		// from the Saved tab's camera button, before any album list is loaded
		DownloadedActivity saved = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
		saved.findViewById(R.id.view_info).performClick();
		PostPhotoActivity post = Host.next(saved);
		post.findViewById(R.id.public_button_3).performClick();
		// Opening from the Saved tab's camera button leaves no single chosen photo behind.
		assertNull(DisplayPhotoSelected4Uploading.bitmapEffect);
		// The third button is the batch mode, flag 3.
		ListThumbImagesActivity thumbs = openFolder(Host.next(post), 3);
		for (int i = 0; i < 3; i++)
			checkBox(thumbs, i).performClick();
		thumbs.findViewById(R.id.nextBtn).performClick();

		SelectAlbumActivity select = Host.next(thumbs);
		// Recent Feed and the footer
		assertEquals(2, ((ListView) select.findViewById(R.id.select_album_list)).getAdapter().getCount());
		select.findViewById(R.id.select_album_new).performClick();
		CreateNewAlbumActivity create = Host.next(select);
		((EditText) create.findViewById(R.id.creat_album_name)).setText("Test Batch");
		((EditText) create.findViewById(R.id.creat_album_description)).setText("Three at once");
		create.findViewById(R.id.create_album_upload).performClick();

		// The album and its three photos arrive in no fixed order, so the check repeats until both
		// are present.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<JSONObject> made = where("albums", "name", "Test Batch");
				return made.size() == 1 && where("photos", "album", made.get(0).getString("id")).size() == 3;
			}
		});
		JSONObject album = where("albums", "name", "Test Batch").get(0);
		assertEquals("Three at once", album.getString("description"));
		List<String> widths = new ArrayList<String>();
		for (JSONObject p : where("photos", "album", album.getString("id")))
			widths.add(p.getString("width"));
		// Upload order is not assumed, so widths are sorted; all have two digits, so text order
		// matches numeric order.
		widths.sort(null);
		assertEquals("[41, 42, 43]", widths.toString());
	}

	@Test
	public void cancelledOrEmptyChoicesUploadNothing() throws Exception {
		device(file(FOLDER + "/IMG_0001.jpg", jpeg(40, 30), 0));
		PostPhotoActivity post = uploadSheet();
		post.findViewById(R.id.public_button_1).performClick();
		// The chooser started for the camera is answered with cancel, so nothing further starts.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(post).getNextStartedActivity());

		post.findViewById(R.id.public_button_2).performClick();
		ListThumbImagesActivity thumbs = openFolder(Host.next(post), 2);
		checkBox(thumbs, 0).performClick();
		DisplayPhotoSelected4Uploading display = Host.next(thumbs);
		// Cancelling the preview finishes it without starting an upload screen.
		display.findViewById(R.id.cancleBtn).performClick();
		assertTrue(display.isFinishing());
		assertNull(shadowOf(display).getNextStartedActivity());

		post.findViewById(R.id.public_button_3).performClick();
		thumbs = openFolder(Host.next(post), 3);
		// The call only waits for the folder's first cell; its box is left unchecked.
		checkBox(thumbs, 0); // the photo is listed, none is chosen
		thumbs.findViewById(R.id.nextBtn).performClick();
		assertNull(shadowOf(thumbs).getNextStartedActivity());
		// Next with nothing checked starts no screen and asks for a photo instead.
		assertEquals("Please choose at least One photo!", ShadowToast.getTextOfLatestToast());

		// quick upload on a sheet without a photo posts nothing and says so
		DisplayPhotoSelected4Uploading.bitmapEffect = null;
		// The album sheet is built alone, so it has no photo to post.
		Activity sheet = Robolectric.buildActivity(UploadAlbumChooseActivity.class).setup().get();
		sheet.findViewById(R.id.public_button_1).performClick();
		assertEquals("Upload failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batchGoesOnPastAPhotoDeletedBeforeItsUpload() throws Exception {
		for (int i = 1; i <= 2; i++)
			device(file(FOLDER + "/IMG_000" + i + ".jpg", jpeg(40 + i, 30), 0));
		PostPhotoActivity post = uploadSheet();
		post.findViewById(R.id.public_button_3).performClick();
		ListThumbImagesActivity thumbs = openFolder(Host.next(post), 3);
		for (int i = 0; i < 2; i++)
			checkBox(thumbs, i).performClick();
		// the folder loaded, its loaders end (the first pass, then the scroll-down loader that it has started)
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matching by class-name prefix also catches nested and anonymous classes of
				// ListThumbImagesActivity, such as its scroll-down loader thread.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getClass().getName().startsWith(ListThumbImagesActivity.class.getName()))
						return false;
				return shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
		thumbs.findViewById(R.id.nextBtn).performClick();
		// the first chosen photo is deleted before the upload reads it; the other still goes, into an album
		String gone = ListThumbImagesActivity.batchUploadFilesPath.get(0);
		assertTrue(new File(gone).delete());
		// If IMG_0001, width 41, was removed, the width left is 42; otherwise 41.
		String kept = gone.endsWith("IMG_0001.jpg") ? "42" : "41";
		SelectAlbumActivity select = Host.next(thumbs);
		ListView albums = (ListView) select.findViewById(R.id.select_album_list);
		Host.waitFor(laidOut(albums));
		rowWithText(albums, "Summer 2012").performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return where("photos", "album", "200103").size() == 4;
			}
		});
		// The newest photo is read as the fourth entry in the server's list for that album.
		assertEquals(kept, where("photos", "album", "200103").get(3).getString("width"));

		// and into a new album
		thumbs.findViewById(R.id.nextBtn).performClick();
		select = Host.next(thumbs);
		select.findViewById(R.id.select_album_new).performClick();
		CreateNewAlbumActivity create = Host.next(select);
		((EditText) create.findViewById(R.id.creat_album_name)).setText("Less One");
		create.findViewById(R.id.create_album_upload).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<JSONObject> made = where("albums", "name", "Less One");
				return made.size() == 1 && where("photos", "album", made.get(0).getString("id")).size() == 1;
			}
		});
		String id = where("albums", "name", "Less One").get(0).getString("id");
		// Only the readable photo reaches the new album.
		assertEquals(kept, where("photos", "album", id).get(0).getString("width"));
	}

	/** The My albums tab of a logged-in user, loaded; its camera button opens the upload sheet. */
	private static PostPhotoActivity uploadSheet() throws Exception {
		// An adapter on the album list means the user's albums have loaded, so the camera button
		// is used only then.
		MyAlbumsActivity tab = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
		final ListView list = (ListView) tab.findViewById(R.id.minephotos_list);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		tab.findViewById(R.id.album_view_info).performClick();
		return Host.next(tab);
	}

	/** Taps the Test folder's row and checks the thumbnail screen keeps the mode flag. */
	private static ListThumbImagesActivity openFolder(Activity folders, int flag) throws Exception {
		// The folder screen's list is the first child of its content view, found by position
		// rather than by id.
		ListView list = (ListView) ((ViewGroup) folders.findViewById(android.R.id.content)).getChildAt(0);
		Host.waitFor(laidOut(list));
		View row = rowWithText(list, "Test");
		int position = list.getPositionForView(row);
		// The item click passes the row's own position and id, as a tap on that row would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(folders).peekNextStartedActivity();
		assertEquals(FOLDER, intent.getStringExtra("tempfolderpath"));
		// The mode, 2 for one photo or 3 for a batch, travels in the intent's flags.
		assertEquals(flag, intent.getFlags());
		return Host.next(folders);
	}

	private static CheckBox checkBox(final ListThumbImagesActivity thumbs, final int position) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the grid has laid out a cell at this position.
				return grid(thumbs).getChildCount() > position;
			}
		});
		ViewGroup cell = (ViewGroup) grid(thumbs).getChildAt(position);
		// The first CheckBox among the cell's direct children is returned; a cell without one
		// fails the test.
		for (int i = 0; i < cell.getChildCount(); i++)
			if (cell.getChildAt(i) instanceof CheckBox)
				return (CheckBox) cell.getChildAt(i);
		throw new AssertionError("no check box");
	}

	/** On the preview: checks the photo is shown, types the notes, taps Upload; gives the next sheet. */
	private static Activity notesAndUpload(DisplayPhotoSelected4Uploading display, String notes) {
		// The preview must show the chosen photo before notes are typed.
		assertNotNull(((ImageView) display.findViewById(R.id.room_detail_photo_imageview)).getDrawable());
		((EditText) display.findViewById(R.id.notes_content)).setText(notes);
		display.findViewById(R.id.uploadBtn).performClick();
		return Host.next(display);
	}

	private static ViewGroup grid(Activity thumbs) {
		return (ViewGroup) thumbs.findViewById(R.id.thumbImageGrid);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Rows exist only after layout, so this is used before rowWithText.
	 */
	private static Callable<Boolean> laidOut(final AdapterView<?> list) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		};
	}

	private static View rowWithText(AdapterView<?> list, String text) {
		// Only laid-out children are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++)
			if (hasText(list.getChildAt(i), text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	private static boolean hasText(View v, String text) {
		// Matches the whole text exactly, at any depth under the view.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static JSONObject waitForPhoto(final String name) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return where("photos", "name", name).size() == 1;
			}
		});
		return where("photos", "name", name).get(0);
	}

	private static List<JSONObject> where(String kind, String key, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// Reads the server's current state for that kind, such as photos or albums.
		JSONArray all = Host.server.state().getJSONArray(kind);
		for (int i = 0; i < all.length(); i++)
			if (value.equals(all.getJSONObject(i).optString(key)))
				out.add(all.getJSONObject(i));
		return out;
	}

	private static JSONObject find(String kind, String id) throws Exception {
		// Takes the first match; an id with no match throws from get.
		return where(kind, "id", id).get(0);
	}

	private static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A one-colour bitmap compressed at quality 90 gives a small JPEG of the asked size.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Writes a photo file, with an EXIF orientation when not 0. */
	private static File file(String path, byte[] data, int orientation) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
		// Orientation 0 writes no EXIF tag at all.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return new File(path);
	}

	/** What the media scanner does for a new photo: an image row and its thumbnail. */
	private static void device(File photo) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// scanFile reaches MediaProvider.call, whose returned Uri ends in the new row id.
		long id = ContentUris.parseId(MediaStore.scanFile(resolver, photo));
		ContentValues t = new ContentValues();
		t.put(MediaStore.Images.Thumbnails.IMAGE_ID, id);
		// The thumbnail file is named after the image row id and is 32 by 24.
		t.put(MediaStore.Images.Thumbnails.DATA, file("/sdcard/DCIM/.thumbnails/" + id + ".jpg", jpeg(32, 24), 0).getPath());
		t.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
		resolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, t);
	}

	/** The device's media store (external volume): image and thumbnail rows, file scan, image files. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Created in memory in onCreate, so rows last only as long as the provider.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
					+ " bucket_display_name TEXT, mime_type TEXT)");
			db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT, kind INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(uri.getPathSegments().get(2), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the table Uri, for example media/1 for the first
			// image.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(2), null, values));
		}

		/** MediaStore.scanFile: registers the file as an image and gives its Uri. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, path);
			v.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
			// The bucket is the parent folder's name, so files in FOLDER are listed under Test.
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName());
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Bundle out = new Bundle();
			// The image Uri is handed back under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The Uri's last segment is the row id, looked up for its stored _data path.
			Cursor c = db.query("media", new String[] { "_data" }, "_id = ?", new String[] { uri.getLastPathSegment() },
					null, null, null);
			File f = new File(c.moveToFirst() ? c.getString(0) : "");
			c.close();
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations return nothing or change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A queued photo that can no longer be read is dropped; the upload queued after it still goes up. */
	@Test
	public void uploadAfterAnUnreadablePhotoStillGoesUp() throws Exception {
		com.raltetor.photobox.util.FPDDataCache cache = ((com.raltetor.photobox.WeaverPhotoBoxApplication) RuntimeEnvironment
				.getApplication()).getFPDDataCache();
		// decodeFile gives null for a path with no file, so this callback throws for IMG_0009,
		// which is never written.
		com.raltetor.photobox.util.FPDDataCache.BatchCallBack decode = path -> android.graphics.BitmapFactory
				.decodeFile(path).copy(Bitmap.Config.ARGB_8888, false);
		// Both uploads go into the cache's queue for album 200103; the first path has no file
		// behind it.
		cache.uploadPhoto(decode, FOLDER + "/IMG_0009.jpg", "200103", "Deleted before its turn");
		cache.uploadPhoto(decode, file(FOLDER + "/IMG_0002.jpg", jpeg(40, 30), 0).getPath(), "200103", "Next in the queue");
		// The second upload still reaches the server with its 40 pixel width, and the first never
		// does.
		assertEquals(40, waitForPhoto("Next in the queue").getInt("width"));
		assertTrue(where("photos", "name", "Deleted before its turn").isEmpty());
	}
}
