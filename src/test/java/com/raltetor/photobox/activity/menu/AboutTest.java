/*
 * Tests of the About screen, whose figures come from DBManager. setUp saves one album with two
 * photos through writePhotoList, the way downloads save them. openAbout reaches the screen through
 * the Saved tab's menu and waits for its background load. The tests compare the shown counts and
 * sizes with the database, check the mail and website intents, and check that a confirmed reset
 * zeroes the download statistics while keeping the saved photos.
 */
package com.raltetor.photobox.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.downloaded.DownloadedActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.storage.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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

/** The About screen, reached from the Saved tab's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
	/**
	 * The app's database, read by the assertions after the screen loads its figures.
	 */
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		db = ((WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication()).getDBManager();
		// two photos saved the way the app's downloads save them
		Random random = new Random(1);
		List<Photo> photos = new ArrayList<Photo>();
		for (String id : new String[] { "300001", "300002" }) {
			// 120 by 90 gives 10800 pixels per photo; with native graphics the bitmaps hold real,
			// varied pixels.
			int[] pixels = new int[120 * 90];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = 0xff000000 | random.nextInt(0xffffff);
			photos.add(new Photo(id, "200101", null, Bitmap.createBitmap(pixels, 120, 90, Bitmap.Config.ARGB_8888)));
		}
		db.writePhotoList(new Album("200101", "Summer trip", null, null, Bitmap.createBitmap(40, 30,
				Bitmap.Config.ARGB_8888)), photos);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** Saved tab -> menu -> About, waiting for the figures it loads in the background. */
	private static ActivityController<AboutActivity> openAbout() throws Exception {
		ActivityController<DownloadedActivity> tab = Robolectric.buildActivity(DownloadedActivity.class).setup();
		tab.get().findViewById(R.id.view_menu).performClick();
		ActivityController<MenuActivity> menu = Host.next(tab);
		menu.get().findViewById(R.id.public_button_4).performClick();
		final ActivityController<AboutActivity> about = Host.next(menu);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(about.get(), R.id.numbersOfAlbumsOnDevice).isEmpty();
			}
		});
		return about;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen's way of showing a size under 1 MB. */
	private static String kiloBytes(long bytes) {
		// Divides as integers before the float cast, so the fraction is always zero: 5000 bytes
		// gives 5000 / 1024 = 4, shown as "4.0KB".
		return (float) (bytes / 1024) + "KB";
	}

	@Test
	public void showsSavedDataAndDownloads() throws Exception {
		Activity about = openAbout().get();
		assertEquals("1", text(about, R.id.numbersOfAlbumsOnDevice));
		assertEquals("2", text(about, R.id.numbersOfPhotosOnDevice));
		assertEquals(kiloBytes(db.getDataBaseSize()), text(about, R.id.numbersOfDiskSapceUsed));
		// The two photos written in setUp count as two downloads.
		assertEquals("2", text(about, R.id.about_btn_PhotosDown));
		// At least 2 KB were counted, so the KB figure compared next is a real size.
		assertTrue(db.getBytesDowloaded() > 2048);
		assertEquals(kiloBytes(db.getBytesDowloaded()), text(about, R.id.about_btn_BytesD));
	}

	@Test
	public void mailsAuthorVisitsWebsiteAndResetsStatistics() throws Exception {
		ActivityController<AboutActivity> about = openAbout();

		about.get().findViewById(R.id.about_btn_EmailA).performClick();
		Intent mail = shadowOf(about.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// Pausing and resuming stands in for returning from the mail app; the figures must not be
		// cleared or reloaded wrongly.
		about.pause().resume();
		// back from the mail app: the figures stay
		assertEquals("2", text(about.get(), R.id.about_btn_PhotosDown));
		assertEquals(kiloBytes(db.getBytesDowloaded()), text(about.get(), R.id.about_btn_BytesD));

		about.get().findViewById(R.id.about_btn_VisitAW).performClick();
		Intent web = shadowOf(about.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getData().toString().startsWith("https://"));
		about.pause().resume();

		about.get().findViewById(R.id.about_btn_ResetD).performClick();
		// The reset button starts a confirm screen, whose red button carries the reset label.
		Activity confirm = Host.next(about).get();
		assertEquals(confirm.getString(R.string.Reset_Download_Stats), text(confirm, R.id.public_button_red_1));
		confirm.findViewById(R.id.public_button_red_1).performClick();
		assertTrue(confirm.isFinishing());
		// Confirming zeroes the download count and bytes but keeps both saved photos, so only
		// statistics are reset.
		assertEquals(0, db.getPhotosDownloaded());
		assertEquals(0, db.getBytesDowloaded());
		assertEquals(2, db.getPhotoCount());
		// Resuming reloads the figures in the background; the test polls until both show "0".
		about.resume();
		final Activity shown = about.get();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(shown, R.id.about_btn_PhotosDown).equals("0") && text(shown, R.id.about_btn_BytesD).equals("0");
			}
		});
	}
}
