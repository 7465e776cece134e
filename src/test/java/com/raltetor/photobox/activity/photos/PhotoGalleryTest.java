/*
 * Drives the photo gallery in Robolectric with native graphics on a 200x400 dp screen, covering
 * zoom and pan gestures, tag labels, likes, sharing, quick effects, the external editor round
 * trip, and the untag page. The static helpers are also used by other test classes. open signs in,
 * loads album 200103's grid, taps a cell, and keeps the gallery's ActivityController in the static
 * controller field. close must destroy that controller and clear the field before Host.tearDown.
 * Waits poll conditions through Host.waitFor, while idle advances the main looper's clock so
 * delayed work runs. The custom shadows TextToast and Browser apply only to the tests whose
 * @Config names them.
 */
package com.raltetor.photobox.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.aviary.android.feather.FeatherActivity;
import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.tag.TagExecuter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The gallery opened on album 200103 from the photo grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w200dp-h400dp-mdpi")
public class PhotoGalleryTest {
	/**
	 * Holds the open gallery across helpers and test classes. It is null when no gallery is open,
	 * so close can follow a test that opened none.
	 */
	static ActivityController<PhotoGalleryActivity> controller;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		close();
	}

	static void close() {
		// Runs pause, stop and destroy in lifecycle order before Host.tearDown. Clearing the field
		// stops a later close from destroying the same activity twice.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
		Host.tearDown();
	}

	/** Signed in as a restored session would be, "me" loaded as after login. */
	static WeaverPhotoBoxApplication signIn() {
		Host.signIn();
		WeaverPhotoBoxApplication app = (WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication();
		// Requests the "me" user, as happens after login, so screens reading the current user find
		// it.
		app.getFPDfacebookUtil().getRequestUser("me");
		return app;
	}

	/** Album 200103's grid (as MyAlbumsActivity starts it), then a tap on photo index: the gallery, loaded. */
	static PhotoGalleryActivity open(int index) throws Exception {
		Intent intent = new Intent(signIn(), PhotoGridActivity.class).putExtra("source", "OnlinePhoto")
				.putExtra("AlbumID", "200103").putExtra("AlbumTitle", "Summer 2012").putExtra("AlbumCount", "3");
		PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, intent).setup().get();
		final GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// Three grid children means all three cells of the album are laid out and can be clicked.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cells.getChildCount() == 3;
			}
		});
		// Passes the index as both position and id. getNextStartedActivity then takes the gallery
		// intent the click started.
		cells.performItemClick(cells.getChildAt(index), index, index);
		Intent started = shadowOf(grid).getNextStartedActivity();
		controller = Robolectric.buildActivity(PhotoGalleryActivity.class, started).setup();
		final PhotoGalleryActivity gallery = controller.get();
		// loaded: the buttons get their listeners once the photos are in, and the tags' arrival redraws the gallery
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.findViewById(R.id.button_collect).hasOnClickListeners()
						&& PhotoGalleryActivity.getCurrentPhotoData().getTag() != null;
			}
		});
		// A further 50 ms of idle lets the redraw that follows the tags' arrival finish before
		// callers inspect views.
		idle(50);
		return gallery;
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that falls due in that
		// span, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, long down, int action, float x, float y) {
		// Every event of a gesture shares its down time, with the current uptime as event time.
		// The event is recycled after dispatch, so receiving views must not keep it.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v) {
		// A down and an up at (100, 200) with one down time form a single tap; two calls in a row
		// make a double tap.
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, 100, 200);
		touch(v, down, MotionEvent.ACTION_UP, 100, 200);
	}

	static float[] matrix(MyImageView view) {
		float[] v = new float[9];
		// Copies the nine image-matrix values. Index MTRANS_X is the horizontal offset used to
		// measure panning.
		view.getImageMatrix().getValues(v);
		return v;
	}

	/** The photo on screen: the MyImageView of the Gallery's selected item. */
	static MyImageView shown(PhotoGalleryActivity gallery) {
		// The selected item's image container can hold several children, and the last one is the
		// photo on screen.
		ViewGroup frame = (ViewGroup) gallery.galleryView.getSelectedView().findViewById(R.id.gallery_imageview);
		return (MyImageView) frame.getChildAt(frame.getChildCount() - 1);
	}

	static int shownPixel(PhotoGalleryActivity gallery) {
		Bitmap b = ((BitmapDrawable) shown(gallery).getDrawable()).getBitmap();
		// The centre pixel of the shown bitmap is enough to tell the effects apart by colour.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static ViewGroup tagLabels(PhotoGalleryActivity gallery) {
		return (ViewGroup) gallery.galleryView.getSelectedView().findViewById(R.id.tag_label_container);
	}

	static void waitForMenu(final boolean shown) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// showMenuFlag is static and flips with each single tap. The 50 ms idle after it
				// lets the menu's redraw settle.
				return PhotoGalleryActivity.showMenuFlag == shown;
			}
		});
		idle(50);
	}

	@Test
	public void doubleTapZoomsTheShownPhotoAndScrollPansIt() throws Exception {
		PhotoGalleryActivity gallery = open(1);
		// menu shown and hidden again: each redraws the gallery with the photos on both sides loaded
		tap(gallery.galleryView);
		waitForMenu(true);
		tap(gallery.galleryView);
		waitForMenu(false);
		MyImageView image = shown(gallery);
		// The photo starts at scale 0.625. Two quick taps followed by 300 ms of idle must bring it
		// to exactly 1.
		assertEquals(0.625f, image.getScale(), 1e-4f);
		tap(gallery.galleryView);
		tap(gallery.galleryView);
		idle(300);
		assertEquals(1f, image.getScale(), 1e-4f);
		float left = matrix(image)[Matrix.MTRANS_X];
		long down = SystemClock.uptimeMillis();
		touch(gallery.galleryView, down, MotionEvent.ACTION_DOWN, 150, 200);
		touch(gallery.galleryView, down, MotionEvent.ACTION_MOVE, 120, 200);
		touch(gallery.galleryView, down, MotionEvent.ACTION_MOVE, 110, 200);
		touch(gallery.galleryView, down, MotionEvent.ACTION_UP, 110, 200);
		// The drag runs from x=150 through 120 to 110, 40 pixels left in all. The matrix offset
		// must move by exactly 40, and the selected position must stay 1, so the gesture pans
		// rather than switching photos.
		assertEquals(left - 40, matrix(image)[Matrix.MTRANS_X], 1e-3f);
		assertEquals(1, gallery.galleryView.getSelectedItemPosition());
	}

	@Test
	public void titleAndTagLabelsShownAndHiddenByTap() throws Exception {
		final PhotoGalleryActivity gallery = open(1);
		assertEquals("2 of 3", ((TextView) gallery.findViewById(R.id.title_text)).getText().toString());
		// Tag labels appear only while the menu is shown: none at first, two after the tap.
		assertEquals(0, tagLabels(gallery).getChildCount());
		tap(gallery.galleryView);
		waitForMenu(true);
		ViewGroup tags = tagLabels(gallery);
		assertEquals(2, tags.getChildCount());
		assertEquals("Alex Morgan", ((TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Jordan Lee", ((TextView) ((ViewGroup) tags.getChildAt(1)).getChildAt(0)).getText().toString());
		// a tag made on the mobile tag page, then the tag page's "done" to the gallery's callback
		((WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication()).mFacebook.request("300006/tags/100004",
				new Bundle(), "POST");
		Constructor<?> callback = Class.forName(PhotoGalleryActivity.class.getName() + "$TagCallBack")
				.getDeclaredConstructor(PhotoGalleryActivity.class);
		callback.setAccessible(true);
		((TagExecuter.Callback) callback.newInstance(gallery)).TagDone();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tagLabels(gallery).getChildCount() == 3;
			}
		});
		tap(gallery.galleryView);
		waitForMenu(false);
		// Hiding the menu removes every label again.
		assertEquals(0, tagLabels(gallery).getChildCount());
	}

	/**
	 * The host's part: for an app of targetSdk 10, Android's Toast.makeText gives the toast its text view (the
	 * system draws text toasts only from targetSdk 30); Robolectric's toast has none, and the like button adds a
	 * spinner to that view.
	 */
	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Returns a real Toast with the requested duration and the platform's text toast view,
			// so code that looks up and changes that view finds one.
			Toast toast = new Toast(context);
			toast.setDuration(duration);
			toast.setView(ToastPresenter.getTextToastView(context, text));
			return toast;
		}
	}

	@Test
	@Config(shadows = TextToast.class)
	public void likeIsPostedToTheServer() throws Exception {
		PhotoGalleryActivity gallery = open(1);
		// The like is checked only on the server. Searching for the quoted id "100001" in the
		// likes array means a longer id containing those digits cannot match.
		gallery.findViewById(R.id.button_collect).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return photo("300006").getJSONArray("likes").toString().contains("\"100001\"");
			}
		});
	}

	@Test
	public void shareOnFacebookUploadsTheShownPhotoToWallPhotos() throws Exception {
		PhotoGalleryActivity gallery = open(1);
		// Share opens a sheet, and its first button finishes it. Pausing and resuming the gallery
		// plays the return, after which a photo must appear in the "Wall Photos" album with the
		// expected caption.
		gallery.findViewById(R.id.button_share).performClick();
		Activity sheet = Host.next(gallery);
		sheet.findViewById(R.id.public_button_1).performClick();
		assertTrue(sheet.isFinishing());
		controller.pause().resume();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return wallPhoto() != null;
			}
		});
		assertEquals("Special effect via PhotoBox!", wallPhoto().getString("name"));
	}

	@Test
	public void quickEffectChangesTheShownPhotoAndOriginalRestoresIt() throws Exception {
		PhotoGalleryActivity gallery = open(1);
		int original = shownPixel(gallery);
		// The original centre pixel has red unlike blue, so black and white is visible: afterwards
		// red, green and blue are equal. Original must restore the exact first pixel.
		assertTrue(Color.red(original) != Color.blue(original));
		gallery.findViewById(R.id.effect_bw_image).performClick();
		idle(50);
		int bw = shownPixel(gallery);
		assertEquals(Color.red(bw), Color.green(bw));
		assertEquals(Color.red(bw), Color.blue(bw));
		gallery.findViewById(R.id.effect_org_image).performClick();
		idle(50);
		assertEquals(original, shownPixel(gallery));
	}

	@Test
	public void moreEffectsRoundTripsThroughTheEditorAndShowsItsResult() throws Exception {
		PhotoGalleryActivity gallery = open(1);
		// the editor's source can't be written (a folder stands where it goes): the error shows, no editor starts
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aviary");
		File source = new File(folder, "aviary_source.jpg");
		assertTrue(source.mkdirs());
		gallery.findViewById(R.id.effect_more_image).performClick();
		assertFalse(new File(folder, "aviary_destination.jpg").exists());
		assertTrue(source.delete());
		int original = shownPixel(gallery);
		// Sepia is applied first so the editor's returned photo can be told apart from the effect.
		gallery.findViewById(R.id.effect_sepia_image).performClick();
		idle(50);
		int sepia = shownPixel(gallery);
		// the editor stand-in edits nothing: it returns the source the gallery gave it, the original photo
		gallery.findViewById(R.id.effect_more_image).performClick();
		// The editor is started for a result with an "output" Uri extra and the source file as
		// data. The test builds that activity, presses button1, and feeds its result back with
		// receiveResult.
		Intent edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
		File output = new File(((Uri) edit.getParcelableExtra("output")).getPath());
		Activity editor = Robolectric.buildActivity(FeatherActivity.class, edit).setup().get();
		editor.findViewById(android.R.id.button1).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(output.length() > 0);
		shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		idle(50);
		int shown = shownPixel(gallery);
		// The shown pixel must differ from sepia and match the original's red and blue within 3,
		// allowing for the JPEG files' round trip. Both the output file and the source file must
		// be gone afterwards.
		assertTrue(shown != sepia);
		assertEquals(Color.red(original), Color.red(shown), 3);
		assertEquals(Color.blue(original), Color.blue(shown), 3);
		assertFalse(output.exists());
		assertFalse(new File(edit.getData().getPath()).exists());
	}

	@Test
	public void openedWithoutThePhotoListItStartsAndCloses() {
		Host.signIn();
		// With the grid's static photo list null, the gallery must survive create, pause, stop and
		// destroy. Clearing controller keeps close from destroying it again.
		PhotoGridActivity.photoListNet = null;
		controller = Robolectric.buildActivity(PhotoGalleryActivity.class, new Intent().putExtra("photoIndex", 0))
				.setup();
		controller.pause().stop().destroy();
		controller = null;
	}

	/** The host's part: the untag page's WebView, which the tag machinery keeps to itself. */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		/**
		 * Keeps the most recent WebView that loaded a URL in a static field, so the test can reach
		 * a view the app never exposes.
		 */
		static WebView last;
		@RealObject
		WebView page;

		@Implementation
		protected void loadUrl(String url) {
			// Records the view before delegating, so the shadow still keeps its last-loaded URL.
			last = page;
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = Browser.class)
	public void untagOnMyOwnPhotoTellsThePageIAmItsOwner() throws Exception {
		PhotoGalleryActivity gallery = open(1);
		// my photo, its owner given as the news feed's photos give it (the album's list asks for no "from")
		PhotoGalleryActivity.getCurrentPhotoData().setFromID("100001");
		gallery.findViewById(R.id.button_untag_gray).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Browser.last != null;
			}
		});
		ShadowWebView browser = shadowOf(Browser.last);
		// Calling onPageFinished by hand runs the client's finished-page code, which must then
		// load javascript setting fbid and isPhotoOwner = 1.
		browser.getWebViewClient().onPageFinished(Browser.last, browser.getLastLoadedUrl());
		assertTrue(browser.getLastLoadedUrl().startsWith("javascript: var fbid = '100001';\n var isPhotoOwner = 1;"));
	}

	static JSONObject photo(String id) throws Exception {
		// A linear search of the server's "photos" by id that returns null when the id is absent.
		JSONArray photos = Host.server.state().getJSONArray("photos");
		for (int i = 0; i < photos.length(); i++)
			if (id.equals(photos.getJSONObject(i).getString("id")))
				return photos.getJSONObject(i);
		return null;
	}

	static JSONObject wallPhoto() throws Exception {
		// Finds the album named "Wall Photos" and returns the first photo whose "album" field
		// equals that album's id. optString lets albums without a name pass. Returns null until
		// such a photo exists, which the share test's wait relies on.
		JSONArray albums = Host.server.state().getJSONArray("albums");
		for (int i = 0; i < albums.length(); i++)
			if ("Wall Photos".equals(albums.getJSONObject(i).optString("name"))) {
				JSONArray photos = Host.server.state().getJSONArray("photos");
				for (int j = 0; j < photos.length(); j++)
					if (albums.getJSONObject(i).getString("id").equals(photos.getJSONObject(j).getString("album")))
						return photos.getJSONObject(j);
			}
		return null;
	}
}
