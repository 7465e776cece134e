/*
 * Checks a photo's comments screen as opened from the gallery: its counts, row order, posting,
 * avatar fetching, refresh paging, receiver cleanup and deleting. setUp opens the gallery on index
 * 1 via PhotoGalleryTest.open, taps the like-and-comment button, takes the started comments
 * activity from Host.next and waits for three rows. tearDown goes through PhotoGalleryTest.close,
 * which destroys the gallery controller and then calls Host.tearDown. Assertions compare the
 * rendered rows with the JSON state held by Host.server.
 */
package com.raltetor.photobox.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.util.FPDDataCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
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

/** The comments of photo 300006 (3 comments, the newest mine, 3 likes), opened from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h800dp-mdpi")
public class PhotoCommentsTest {
	/**
	 * Both fields are set in setUp. The list is kept as a plain ViewGroup so rows() can walk its
	 * laid-out children.
	 */
	PhotoCommentsActivity comments;
	ViewGroup list;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		PhotoGalleryActivity gallery = PhotoGalleryTest.open(1);
		gallery.findViewById(R.id.button_like_comment).performClick();
		comments = Host.next(gallery);
		list = (ViewGroup) comments.findViewById(R.id.photo_comment_listview);
		waitForRows(3);
	}

	@After
	public void tearDown() {
		PhotoGalleryTest.close();
	}

	/** The comment rows on screen, top first. */
	List<View> rows() {
		// Only children holding a comment_text view count, so other rows in the list are skipped.
		// The result covers what is laid out, not the whole adapter.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.comment_text) != null)
				rows.add(list.getChildAt(i));
		return rows;
	}

	void waitForRows(final int n) throws Exception {
		// Requires an exact count, so waiting for 4 after a post keeps polling while the old 3
		// rows remain.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.isShown() && rows().size() == n;
			}
		});
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static JSONObject comment(String id, String message) throws Exception {
		// Matches by id when id is given, otherwise by message; message must then be non-null.
		// Returns null when nothing matches, which the delete test uses to prove a comment is
		// gone.
		JSONArray all = Host.server.state().getJSONArray("comments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (id != null ? id.equals(c.getString("id")) : message.equals(c.getString("message")))
				return c;
		}
		return null;
	}

	@Test
	public void countsByFqlAndNewestCommentFirst() {
		// nComment and nLike are static fields on the activity, read after setUp has waited for
		// the rows.
		assertEquals(3, PhotoCommentsActivity.nComment);
		assertEquals(3, PhotoCommentsActivity.nLike);
		List<View> rows = rows();
		assertEquals("Next year, all of us", text(rows.get(0), R.id.comment_text));
		assertEquals("Me", text(rows.get(0), R.id.comment_user_name));
		assertEquals("Wish I was there", text(rows.get(1), R.id.comment_text));
		assertEquals("Beautiful light!", text(rows.get(2), R.id.comment_text));
		assertEquals("Sam Rivera", text(rows.get(2), R.id.comment_user_name));
		// posted at 12:01 UTC, shown in this device's time zone
		assertEquals(new Date(Date.UTC(112, 5, 21, 12, 1, 0)).toLocaleString(), text(rows.get(2), R.id.comment_time));
	}

	@Test
	public void postedCommentIsOnTheServerAndOnTop() throws Exception {
		((EditText) comments.findViewById(R.id.photo_comment_content_text)).setText("Count me in");
		// The posted comment must become the top row and be stored for photo "300006" from user
		// "100001", the author the "Me" row stands for.
		comments.findViewById(R.id.photo_comment_content_send_button).performClick();
		waitForRows(4);
		assertEquals("Count me in", text(rows().get(0), R.id.comment_text));
		JSONObject posted = comment(null, "Count me in");
		assertEquals("300006", posted.getString("photo"));
		assertEquals("100001", posted.getString("from"));
	}

	@Test
	public void postedCommentsAvatarIsFetchedWithoutHoldingUpTheScreen() throws Exception {
		// photo 300005 has no comments, so no avatar of mine is held yet
		final PhotoCommentsActivity first = Robolectric.buildActivity(PhotoCommentsActivity.class,
				new Intent(comments.getIntent()).putExtra("photoID", "300005")).setup().get();
		Host.waitFor(() -> first.findViewById(R.id.photo_comment_listview).isShown());
		final List<String> fetched = new Vector<String>(), holdingUpTheScreen = new Vector<String>();
		// Reflection swaps the private fbcache field for a subclass that logs each getImage objID.
		// It logs the id a second time in holdingUpTheScreen when called on the main looper or
		// while holding the adapter's monitor.
		Field cache = PhotoCommentsActivity.class.getDeclaredField("fbcache");
		cache.setAccessible(true);
		cache.set(first, new FPDDataCache((WeaverPhotoBoxApplication) RuntimeEnvironment.getApplication()) {
			public Bitmap getImage(String objID, String url, Integer type) {
				// neither on the screen's thread nor holding the adapter's lock, which the screen's thread takes
				if (Looper.getMainLooper().isCurrentThread() || Thread.holdsLock(first.commentsAdapter))
					holdingUpTheScreen.add(objID);
				fetched.add(objID);
				return super.getImage(objID, url, type);
			}
		});
		((EditText) first.findViewById(R.id.photo_comment_content_text)).setText("First!");
		first.findViewById(R.id.photo_comment_content_send_button).performClick();
		// The wait ends once the adapter holds the one posted comment and avatar "100001" has been
		// fetched. An empty holdingUpTheScreen list then proves no fetch ran on the main thread or
		// under the adapter's lock.
		Host.waitFor(() -> first.commentsAdapter.getCount() == 1 && fetched.contains("100001"));
		assertEquals(new ArrayList<String>(), holdingUpTheScreen);
	}

	@Test
	public void refreshShowsTheMoreRowOnlyWithItsAnswerAndTheReceiverIsRegisteredOnce() throws Exception {
		JSONArray all = Host.server.state().getJSONArray("comments");
		// Appends 30 comments numbered 10 to 39, giving the photo 33 in all. The loop index also
		// fills the minute field, so every timestamp keeps a two-digit minute.
		for (int i = 10; i < 40; i++)
			all.put(new JSONObject().put("id", "300006_" + i).put("photo", "300006").put("from", "100002")
					.put("message", "Comment " + i).put("created_time", "2012-06-22T10:" + i + ":00+0000"));
		// the pull-to-refresh's worker: until its answer reaches the screen, the list's adapter keeps the count the
		// list was told of (else the list's next layout throws)
		comments.getComments();
		assertEquals(((ListView) list).getCount(), ((ListView) list).getAdapter().getCount());
		// 25 + 1 means 25 comments plus the row for more, which appears because 33 comments exist.
		Host.waitFor(() -> comments.commentsAdapter.getCount() == 25 + 1);

		// left and returned to (stop, start) and closed: its comment receiver is gone with it
		Intent received = new Intent(PhotoCommentsActivity.FBROADCAST);
		// Counts receivers for FBROADCAST before a second screen is created. After that screen is
		// stopped, restarted and destroyed, the count must return to the same number, so nothing
		// registered on start outlives the screen.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(received).size();
		ActivityController<PhotoCommentsActivity> other = Robolectric
				.buildActivity(PhotoCommentsActivity.class, comments.getIntent()).setup();
		other.pause().stop().restart().start().resume();
		other.pause().stop().destroy();
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(received).size());
	}

	@Test
	public void longPressOffersDeleteOnlyOnMyOwnCommentAndDeletes() throws Exception {
		// Row 2 is a friend's comment: the long press is still handled, but the delete button
		// stays GONE. Row 0 is mine and shows the button.
		View friends = rows().get(2);
		assertTrue(friends.performLongClick());
		assertEquals(View.GONE, friends.findViewById(R.id.comment_delete_button).getVisibility());
		View mine = rows().get(0);
		assertTrue(mine.performLongClick());
		View delete = mine.findViewById(R.id.comment_delete_button);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Two rows remain with the next newest on top. The server no longer holds "300006_3" but
		// keeps "300006_1".
		waitForRows(2);
		assertEquals("Wish I was there", text(rows().get(0), R.id.comment_text));
		assertNull(comment("300006_3", null));
		assertNotNull(comment("300006_1", null));
	}
}
