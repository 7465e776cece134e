package com.raltetor.photobox.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.Host;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.MainActivityTest;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.util.reclaim;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Friends tab (job 10). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void friendsListSearchThenTapListsThatFriendsAlbums() throws Exception {
		MainActivity main = MainActivityTest.launch(true);
		MainActivityTest.tapTab(main, 2);
		Activity friends = main.getLocalActivityManager().getActivity("FriendsPhotosActivity");
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		MainActivityTest.waitForRows(list);
		assertEquals(Arrays.asList("Casey Kim", "Jordan Lee", "Sam Rivera", "Taylor Brooks"),
				MainActivityTest.texts(list, R.id.friends_name));

		// names starting with the text first, then names holding it
		((EditText) friends.findViewById(R.id.icard_search)).setText("s");
		assertEquals(Arrays.asList("Sam Rivera", "Casey Kim", "Taylor Brooks"), MainActivityTest.texts(list, R.id.friends_name));

		MainActivityTest.rows(list).getView(0, null, list).performClick();
		Activity albums = Host.next(friends);
		assertTrue(albums instanceof MyAlbumsActivity);
		assertEquals("100002", albums.getIntent().getStringExtra("user_id"));
		assertEquals("Sam Rivera", ((TextView) albums.findViewById(R.id.title_album_name)).getText().toString());
		ListView albumList = (ListView) albums.findViewById(R.id.minephotos_list);
		MainActivityTest.waitForRows(albumList);
		// Tagged Photos (a picture row), then the friend's albums
		assertEquals(Arrays.asList(null, "Sam's Travels", "Street Food"),
				MainActivityTest.texts(albumList, R.id.minephotos_album_name));

		// the empty range of a list not loaded yet, reaching the loader after the list came in, loads nothing
		FriendsActivity tab = (FriendsActivity) friends;
		tab.threadPool = MoreExecutors.newDirectExecutorService();
		tab.friendsAdapter.releaseAsReclaim(Arrays.asList(new reclaim(0, 8, 4).new range(0, -1)));
	}
}
