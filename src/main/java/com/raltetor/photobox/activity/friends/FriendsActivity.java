/*
 * Shows the user's friends in a pull-to-refresh list with a search box, fetching each friend's
 * head photo on pool threads and dropping photos of rows far from the visible area. Friend data
 * lives in a static FriendsList shared by all instances; the adapter maps each list row to an
 * index in it through v_used, which holds either every index or only the matches of the current
 * search. Background work posts messages to the handler, which changes views on the UI thread and
 * finds a row's ImageView by a tag hashed from the friend's user id. After onStart registers the
 * receiver, a received broadcast starts the first fetch of the friend list when none is held yet.
 */
package com.raltetor.photobox.activity.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.feature.PostPhotoActivity;
import com.raltetor.photobox.activity.menu.MenuActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.datastruct.FacebookUser;
import com.raltetor.photobox.util.BitmapProcess;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.util.reclaim;
import com.raltetor.photobox.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FriendsActivity extends BaseActivity implements
        View.OnClickListener {
	
	public static final String TAG = "FriendsPhotosActivity";
	
	/**
	 * Recomputed from the screen size in initWidget, so reclaim windows built before that use this
	 * starting value.
	 */
	private static int window_size = 6; //能缓存的数量上限
	private static int preload_size = 6; //预加载多余
	/**
	 * Static, so the friends and their loaded bitmaps (bHead) outlive one activity instance and
	 * are read by every adapter.
	 */
	private static FriendsList m_FriendsList = new FriendsList();
	
	private Bitmap roundimage;
	private LayoutInflater inflater;
	
	private PullToRefreshListView MyfriendsListView;
	private ProgressBar pgBar;

    private TextView noresult;
    
    private List<FacebookUser> myFriendsListNet;
    
    private FPDDataCache fbcache;
	private ImageButton leftButton;//头部左侧的 camera
	private ImageButton rightButton;//头部右侧menu
	Context context;
	
	/**
	 * Time of the last reclaim pass, used by releaseData to run at most one pass every 25 ms.
	 */
	private long nLastReclaimTime;
	private reclaim myreclaim;
	
	
	private TextView letterView; //显示开头字母的大view
	
    EditText searchText;
    
    private static final int MSG_NAME_FIRST_LETTER = 1254;
    private static final int MSG_NAME_FIRST_LETTER_UNSHOW = 1255;
    /**
     * Letter overlay state: -2 after a refresh, -1 once a queued hide has run, 0 while shown, 1
     * after unshowHint queued a hide; showHint(type) returns at once when type is above it.
     */
    private static int bState = -2;
    
    private static final int MSG_REFRESH_LIST = 1250;
    private static final int MSG_SHOWIMAGE = 1252;
    private static final int MSG_SHOWIMAGE_ID = 1253;
    
    /**
     * Lets the photo error toast show once, until a refresh or a new friend list sets it back to
     * true.
     */
    boolean bShowToaster;
    
	Broadcast myBroadcast;
	public static final String FBROADCAST = "friend_recive";
	FriendsListAdapter friendsAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		Log.d(18, " ===== FriendsPhotosActivity onCreate() ====");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//移除头部
		fbcache = application.getFPDDataCache();
		setContentView(R.layout.friend_list_layout);
		inflater = LayoutInflater.from(this);
		
		initWidget();
		
		// Built after initWidget because its constructor sizes a reclaim with window_size, which
		// initWidget computes.
		friendsAdapter = new FriendsListAdapter();
		bShowToaster = true;
	}
	
	@Override
    protected void onStart() {
            /**
             * 注册广播
             * */
            // register receiver
            super.onStart();
            // Registered on the first start only and unregistered in onDestroy, so the tab
            // broadcasts reach the screen while it is stopped.
            if (myBroadcast != null) return;
            
    		myBroadcast = new Broadcast();
    		IntentFilter filter = new IntentFilter();  
    		filter.addAction(FBROADCAST);
    		this.registerReceiver(myBroadcast, filter);
     }

	@Override
	protected void onResume() {
		Log.i(0, " ===== FriendsAcvitity onResume() ====");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**
		 * Remove the Broadcast
		 * */
		super.onDestroy();
		unregisterReceiver(myBroadcast);
		Log.i(0, "====FriendsAcvitity is destroy ===");
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus){
            // Only FBROADCAST reaches this activity's receiver, so this action is for other
            // receivers.
            sendBroadcast(new Intent("MyPhotosActivity"));
        }
        super.onWindowFocusChanged(hasFocus);
    }

	public void initWidget() {
		context = this;
		MyfriendsListView = (PullToRefreshListView)findViewById(R.id.friend_list);
		MyfriendsListView.setCacheColorHint(0);
		// Stays hidden until the handler attaches an adapter with data.
		MyfriendsListView.setVisibility(View.GONE);
		pgBar = (ProgressBar) findViewById(R.id.friends_pgbar);
		
		// 下拉刷新
		MyfriendsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				new RefreshListThread().execute(); 
			}
		});

		noresult = (TextView) findViewById(R.id.my_friend_noresult);
		
		leftButton = (ImageButton) findViewById(R.id.imageButton_camera);
		rightButton = (ImageButton) findViewById(R.id.imageButton_menu);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.icard_search);
		searchText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				//无需
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//无需
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 查找ListView的工作交给m_FriendsList
				searchListView(s.toString());
				tracker.trackEvent("Friends", "Search", null, 0);
			}
			
		});
		
		letterView = (TextView) findViewById(R.id.friends_name_first_textview);
		letterView.bringToFront();

		//根据分辨率确定每次任务能跑到什么地方
		WindowManager mWMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The longer screen side is used, so the count does not depend on orientation.
		int h = mWMgr.getDefaultDisplay().getHeight();
		int w = mWMgr.getDefaultDisplay().getWidth();
		if(h < w) h = w;
		if(h > 500) h = (int)(h / 1.5);
		// Worked values: 1280x720 gives 1280, cut to 853, and 853/64 = 13 rows; 480x320 gives
		// 480/64 = 7; 320x240 gives 5, which is raised to the floor of 6.
		window_size = h / 64;
		if (window_size < 6) window_size = 6;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_camera:

			tracker.trackEvent("Friends", "PhotoUploadActionSheet", null, 0);

			Intent intent = new Intent();
			intent.setClass(this, PostPhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.imageButton_menu:

			tracker.trackEvent("Friends", "MenuAction", null, 0);
			
			Intent intent1 = new Intent();
			intent1.setClass(this, MenuActivity.class); 
			startActivity(intent1);
			break;
		}
	}
	
	/**
	 * A blank string rebuilds an adapter over every friend; otherwise the trimmed string selects
	 * matching indices, and with no match the list is hidden behind the no-result text.
	 */
	private void searchListView(String str){
		if (str == null || str.trim().length() == 0){
			noresult.setVisibility(View.GONE);
			
			friendsAdapter = new FriendsListAdapter();
			MyfriendsListView.setAdapter(friendsAdapter);
			MyfriendsListView.invalidateViews();
			MyfriendsListView.setVisibility(View.VISIBLE);
			// Runs a reclaim pass at once, past the 25 ms throttle, so the visible rows of the new
			// adapter start loading photos.
			friendsAdapter.forceReleaseData();
		}
		else{
			
			str = str.trim();
			Vector<Integer> v = m_FriendsList.searchFriend(str);
			
			if (v.size() == 0){
				noresult.setVisibility(View.VISIBLE);
				MyfriendsListView.setVisibility(View.GONE);
			}
			else{
				noresult.setVisibility(View.GONE);
				// The constructor releases the photos of the previous adapter's window before
				// building its own reclaim.
				friendsAdapter = new FriendsListAdapter(v, str);
				MyfriendsListView.setAdapter(friendsAdapter);
				MyfriendsListView.setVisibility(View.VISIBLE);
				friendsAdapter.forceReleaseData();
				
				if (friendsAdapter.getCount() == 1)
				{
					// A single match has its photo loaded at once, on a pool thread.
					threadPool.execute(new Runnable() {
						public void run() {	
							friendsAdapter.threadGetImage(0, 0);
						}}
					);
				}
			}
		}
	}
	
	/**
	 * Created with the activity, so its messages are handled on the UI thread, the only place
	 * these views are changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_REFRESH_LIST: 

				if (searchText != null) searchText.setText("");
				tracker.trackEvent("Friends", "RefreshList", null, 0);
				bShowToaster = true;
				// Reattaches friendsAdapter so the list redraws against the v_used that getFriends
				// rebuilt.
				MyfriendsListView.setAdapter(friendsAdapter);

				MyfriendsListView.setFooterHeight();
				MyfriendsListView.setVisibility(View.VISIBLE);
				break;
				
			case MSG_SHOWIMAGE: //fbcache.getImage
				FriendsCallbackInfo Finfo = (FriendsCallbackInfo) msg.obj;
				// The lookup fails when the row was recycled for another friend, since the tag
				// changed, and then the bitmap is not set.
				ImageView f_imageView = (ImageView) MyfriendsListView
						.findViewWithTag(Finfo.tagID);

                Log.d(18, "callback from fbcache getbitmap()");
				if (f_imageView != null
						&& Finfo.imageDrawable != null) {
					roundimage = BitmapProcess
							.getRoundCornerBitmap(Finfo.imageDrawable,
									6.0f);
					f_imageView.setImageBitmap(roundimage);
				}

				break;
				
			case MSG_SHOWIMAGE_ID:
				// The object is an index into the static friend list, not a list row; bHead is
				// read again here because a reclaim pass may have cleared it since the post.
				Integer id = (Integer) msg.obj;
				ImageView f_imageView_id = (ImageView) MyfriendsListView
						.findViewWithTag(application.getHashValue(m_FriendsList.m_FriendsList.get(id).user_id));
				
                Log.d(18, "callback from fbcache getbitmapID() " + id);
				if (f_imageView_id != null
						&& m_FriendsList.m_FriendsList.get(id).bHead != null) {
					roundimage = BitmapProcess
							.getRoundCornerBitmap(m_FriendsList.m_FriendsList.get(id).bHead,
									6.0f);
					f_imageView_id.setImageBitmap(roundimage);
				}

				break;
				
			case MSG_NAME_FIRST_LETTER:
				String show = (String) msg.obj;
				letterView.setText(show);
				letterView.setVisibility(View.VISIBLE);
				break;
			
			case MSG_NAME_FIRST_LETTER_UNSHOW:
				letterView.setVisibility(View.GONE);
				Log.d(18, "==== unshow!");
				// Only a shown or pending state moves to -1, so the -2 that a refresh sets is
				// kept.
				if (bState >= 0) bState = -1;
				break;

			case 80:
				tracker.trackEvent("Friends", "LoginError", null, 0);
				// The object is the error text; the activity then returns to MainActivity,
				// clearing the activities above it, and closes itself.
				String fail = (String) msg.obj;
				Toast.makeText(FriendsActivity.this, fail, Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(FriendsActivity.this,
						MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				FriendsActivity.this.finish();
				break;
			//是否显示错误
			case 270:
				tracker.trackEvent("Friends", "GetImagaeError", null, 0);
				// networkerror suppresses this toast, and bShowToaster limits it to one per list
				// reset.
				if(!networkerror && bShowToaster)
				{
					Toast.makeText(context,application.getString(R.string.photo_comment_fail_photo),
							Toast.LENGTH_SHORT).show();
					bShowToaster = false;
				}
				break;
				
			case 110:
				searchText.setText("");
				// Cleared before initUsed so that v_used covers every friend rather than the last
				// search.
				friendsAdapter.str_searched = "";
				bShowToaster = true;
				myFriendsListNet = (List<FacebookUser>)msg.obj;
				
				// A null list keeps the friends already held, and the rows are still rebuilt from
				// them.
				if (myFriendsListNet != null) {
					
					Log.d(18, " ===== FriendsPhotosActivity obtain not null ====");
					m_FriendsList.init(myFriendsListNet);
					Log.d(18, " ===== FriendsPhotosActivity init ok ====");
				} 
				else {
					Log.d(18, " ===== FriendsPhotosActivity obtain null ====");
				}
				
				friendsAdapter.initUsed();
				if (friendsAdapter.getCount() > 0) noresult.setVisibility(View.GONE);
				
				// The old window's photos are released before its reclaim is replaced by one sized
				// to the new row count.
				if (myreclaim != null)
					friendsAdapter.releaseHeadImage(myreclaim.reInit());
				myreclaim = new reclaim(friendsAdapter.getCount(), window_size, preload_size);
				
				MyfriendsListView.setAdapter(friendsAdapter);

				noresult.setVisibility(View.GONE);
				pgBar.setVisibility(View.GONE);
				MyfriendsListView.setFooterHeight();
				MyfriendsListView.setVisibility(View.VISIBLE);
				// Starts loading photos for the rows now visible, with no throttle.
				friendsAdapter.forceReleaseData();
				break;
			}
		}
	};	
	
	// 后台获取列表
	public void getFriends() {
		
		myFriendsListNet = fbcache.refreshFriend();
		
		if (myFriendsListNet == null)
		{
			// An empty list clears the friends when the refresh returns null, and init gets no
			// null.
			myFriendsListNet = new ArrayList<FacebookUser> (); //avoid error, and change later
			Log.d(18, "refresh is null");
		}
		
		// The friends and the adapter's rows change on the UI thread, where the list view reads
		// them.
		runOnUiThread(new Runnable() {
			public void run() {
				friendsAdapter.str_searched = "";
		
				// The overlay is hidden and the list reattached through the handler.
				handler.sendEmptyMessage(MSG_NAME_FIRST_LETTER_UNSHOW);
		
				m_FriendsList.init(myFriendsListNet);
		
				friendsAdapter.initUsed();
				if (friendsAdapter.getCount() > 0) noresult.setVisibility(View.GONE);
		
				if (myreclaim != null)
					friendsAdapter.releaseHeadImage(myreclaim.reInit());
				myreclaim = new reclaim(friendsAdapter.getCount(), window_size, preload_size);
		
				// -1 makes releaseData use the current first visible row; it may be dropped if a
				// pass ran within the last 25 ms.
				friendsAdapter.releaseData(-1);
				// -2 blocks every showHint call with a type above -2 until the state moves again.
				bState = -2;
		
				//只是重新换了索引而已
				handler.sendEmptyMessage(MSG_REFRESH_LIST);		
			}
		});
	}

	
	// 获取头像并交给handler显示
	public void getPhoto(String friendID, String friendURL) 
	{
		Bitmap bitmap = fbcache.getImage(friendID, friendURL, 0);
		FriendsCallbackInfo info = new FriendsCallbackInfo();
		info.imageDrawable = bitmap;
		info.tagID = application.getHashValue(friendID);
		Message msg = handler.obtainMessage(MSG_SHOWIMAGE,
				info);
		handler.sendMessage(msg);	
	}
	
	/**
	 * Row positions index v_used, and each entry of v_used indexes the static friend list; bitmaps
	 * sit on the friend entries, so each adapter sees the photos the others loaded.
	 */
	public class FriendsListAdapter extends BaseAdapter {
		public Vector<Integer> v_used;
		public String str_searched;
		
		/**
		 * Lists every friend and gives the activity a new reclaim sized to that count.
		 */
		public FriendsListAdapter()
		{
			v_used = new Vector();
			int size = m_FriendsList.m_FriendsList.size();
			for (int i = 0; i < size; ++i)
				v_used.add(i);
			str_searched = null;
			
			myreclaim = new reclaim(v_used.size(), window_size, preload_size);
		}
		
		/**
		 * Takes the search result as its rows and starts a throttled reclaim pass for the current
		 * first visible row.
		 */
		public FriendsListAdapter(Vector<Integer> v, String str)
		{	
			v_used = v;
			if (myreclaim != null && v != null)
				releaseHeadImage(myreclaim.reInit());
				
			str_searched = str;
			
			myreclaim = new reclaim(v_used.size(), window_size, preload_size);
			releaseData(-1);
		}
		
		/**
		 * Recomputes rows from the current friend list: every index when no search is active,
		 * otherwise a new search with the kept string.
		 */
		public void initUsed()
		{
			if ((str_searched == null) || (str_searched.equals(""))) 
			{
				v_used = new Vector();
				int size = m_FriendsList.m_FriendsList.size();
				for (int i = 0; i < size; ++i)
					v_used.add(i);
			}
			else
				v_used = m_FriendsList.searchFriend(str_searched);
		}
		
		/**
		 * Entry 0 of the list is taken as the range to load and every later entry as a range whose
		 * bitmaps are dropped; a null or empty list does nothing.
		 */
		public synchronized void releaseAsReclaim(List<reclaim.range> nList)
		{
			if (nList == null) return;
			if (nList.size() < 1) return;
			
			for (int i = 1; i < nList.size(); ++i)
			{
				reclaim.range released = nList.get(i);
				Log.d(18, "==== reclaim release low: " + released.low + " high: " + released.high);

				// A range whose bounds sum to 0 is treated as empty, so (0,0) is skipped as well.
				if (released.low + released.high == 0) continue;
				
				int s = released.low > 0 ? released.low : 0;
				for (; (s <= released.high) && (s < v_used.size()); ++s)
				{
					int id = v_used.get(s);
					Log.d(18, "==== " + id + "release bitmap");
					if (m_FriendsList.m_FriendsList.get(id).bHead != null)
						m_FriendsList.m_FriendsList.get(id).bHead = null;
				}
			}
			
			//为防止高速滚动导致的跳脱,应该在另一个小线程做这个
			final reclaim.range load = nList.get(0);
			
			final int s = load.low > 0 ? load.low : 0;
			// Low is clamped to 0 and high to the last row; e.g. load 40..60 over 50 rows becomes
			// 40..49.
			final int high = load.high >= v_used.size() ? v_used.size() - 1 : load.high;
			// An empty range, such as (0, -1) of a list not loaded yet, loads nothing.
			if (load.low + load.high == 0 || high < s) return;
			// The load range is split into two halves that run on separate pool threads; for
			// 10..21 the halves are 10..14 and 15..21. A range of one or two rows has no first half.
			final int mid = (s + high)/2;
			Log.d(18, "==== reclaim get: " + load.low + " " + load.high + " cur: " + s + " " + high);
			if (mid > s) threadPool.execute(new Runnable() {
				public void run() {	
					threadGetImage(s, mid-1);
				}}
			);
			
			threadPool.execute(new Runnable() {
				public void run() {	
					threadGetImage(mid, high);
				}}
			);
				
		}
		
		private void releaseHeadImage(reclaim.range r)
		{
			if (r.low + r.high == 0) return;
			for (int s = r.low; (s <= r.high) && (v_used != null) && (s < v_used.size()); ++s)
			{
				int id = v_used.get(s);

				Log.d(18, "==== " + id + "release bitmap");
				if (m_FriendsList.m_FriendsList.get(id).bHead != null)
					m_FriendsList.m_FriendsList.get(id).bHead = null;
			}
		}
		

		/**
		 * Runs on pool threads without the adapter lock; reversed bounds are swapped, and a range
		 * past the end of v_used loads nothing.
		 */
		private void threadGetImage(int s, int high)
		{
			if(s > high)
			{
				int temp = s;
				s = high;
				high = temp;
			}
			
			if (high >= v_used.size())
				return;
			
			for (int i = s; i <= high; ++i)
			{
				int id = v_used.get(i);
				// Only rows still without a bitmap are fetched, so two overlapping loads fetch a
				// photo once, unless both reach it at the same moment.
				if (m_FriendsList.m_FriendsList.get(id).bHead == null)
				{
					String pid = m_FriendsList.m_FriendsList.get(id).user_id;
					String purl = m_FriendsList.m_FriendsList.get(id).user_photo_url;
					// 进行网络下载 
					Bitmap bmap = fbcache.getImage(pid, purl, 0);
					if (bmap != null)
					{
						m_FriendsList.m_FriendsList.get(id).bHead = bmap;
						Log.d(18, "==== " + id + "got bitmap " + bmap + " size: " + bmap.getWidth() + " " + bmap.getHeight());
						// The friend index, not the row, is posted, so the handler finds the view
						// by that friend's tag wherever the row now is.
						Message msg = handler.obtainMessage(MSG_SHOWIMAGE_ID,
								Integer.valueOf(id));
						handler.sendMessage(msg);
					}
				}
			}
		}
		
		/**
		 * A negative argument uses the list's first visible row; passes 25 ms or less apart are
		 * dropped, so calls at 1000 and 1010 ms run once.
		 */
		public synchronized void releaseData(int firstVisibleItem) {
			
			
			if (firstVisibleItem < 0)
				firstVisibleItem = MyfriendsListView.getFirstVisiblePosition();
			
			long nCurTime = System.currentTimeMillis();
			if (nCurTime - nLastReclaimTime < 25) return;
			
			Log.d(18, "==== reclaim: " + firstVisibleItem);
			nLastReclaimTime = nCurTime;
			
			List<reclaim.range> nList = myreclaim.changeFocus(firstVisibleItem);
			// 删除图片
			releaseAsReclaim(nList);
 		}
		
		/**
		 * Never throttled, but it updates the timestamp, so a releaseData within 25 ms after it is
		 * dropped.
		 */
		public synchronized void forceReleaseData() {
			
			
			int firstVisibleItem = MyfriendsListView.getFirstVisiblePosition();
			
			long nCurTime = System.currentTimeMillis();
			
			Log.d(18, "==== reclaim: " + firstVisibleItem);
			nLastReclaimTime = nCurTime;
			
			List<reclaim.range> nList = myreclaim.changeFocus(firstVisibleItem);
			// 删除图片
			releaseAsReclaim(nList);
		}
		
		public void onScroll()
		{
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		    // Hides the soft keyboard that the search box opened.
		    imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
		}
		
		/**
		 * Sends the upper-cased first letter of the top visible friend's shown name to the
		 * overlay.
		 */
		public synchronized void showHint(int type)
		{
			if (type > bState) return;
			// 显示提示语
			if (bState < 0) bState = 0;
			int firstVisibleItem = MyfriendsListView.getFirstVisiblePosition();
			if(firstVisibleItem >= getCount() || firstVisibleItem < 0)
				return;
			
			// 获取friend首字母
			int pos = v_used.get(firstVisibleItem);	
			UserInfo u_info = m_FriendsList.m_FriendsList.get(pos);
			String friendName = u_info.user_name_show;
			
			// 显示
			String s;
			char first = friendName.toUpperCase().charAt(0); 
			
			// Characters below 'A' group as "A-" and above 'Z' as "Z+": "3d" gives "A-", "émile"
			// gives "Z+", "bob" gives "B".
			if (first < 'A')
				s = "A-";
			else if (first > 'Z')
				s = "Z+";
			else
				s = first + "";
						
			Message msg = handler.obtainMessage(MSG_NAME_FIRST_LETTER,	s);
			handler.sendMessage(msg);	
			
			bState = 0;
			Log.d(18, "==== need show!");
		}
		
		/**
		 * Marks a hide as pending and queues it one second later, so the overlay stays briefly
		 * after scrolling ends.
		 */
		public synchronized void unshowHint()
		{

			bState = 1;
			Message msg = handler.obtainMessage(MSG_NAME_FIRST_LETTER_UNSHOW,	"");
			handler.sendMessageDelayed(msg, 1000);
			
			Log.d(18, "==== need unshow!");
			
		}

		@Override
		public int getCount() {
			// Counts v_used rather than the friend list, so a search shrinks the list.
			return v_used.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are reached through v_used, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d(18, "==== position: " + position);
			
			FriendsHolder holder;
			// A row past the current v_used returns no view instead of throwing.
			if (v_used == null || v_used.size() <= position) return null; // avoid exception
			int pos = v_used.get(position);
			
			UserInfo u_info = m_FriendsList.m_FriendsList.get(pos);
			String friendName = u_info.user_name_show;
			String friendID = u_info.user_id;
			String user_photo_url = u_info.user_photo_url;
	
			if (convertView != null) {
	            holder = (FriendsHolder) convertView.getTag();
	        } else {
	        	// 如果为空新建相关对象，并取得该convertView中的属性对象   	
	            convertView = inflater.inflate(R.layout.friend_list_item_layout, null);
	            holder = new FriendsHolder();
	            holder.friend_photo = (ImageView) convertView
	            				.findViewById(R.id.friends_head_photo);
	            holder.friend_name = (TextView) convertView
	                    		.findViewById(R.id.friends_name);
	            convertView.setTag(holder);
	        }

			
	        holder.friend_name.setText(friendName);
	        // The tag lets the handler's callbacks find this ImageView once its photo arrives.
	        holder.friend_photo.setTag(application.getHashValue(friendID));

			// A loaded bitmap is rounded again at each bind; otherwise the default photo replaces
			// whatever a recycled view showed.
			if (m_FriendsList.m_FriendsList.get(pos).bHead != null)
			{
				Log.d(18, "==== position: " + pos + " " + friendName + " got photo " + m_FriendsList.m_FriendsList.get(pos).bHead);
				roundimage = BitmapProcess
						.getRoundCornerBitmap(m_FriendsList.m_FriendsList.get(pos).bHead,
								6.0f);
				holder.friend_photo.setImageBitmap(roundimage);

			}
			else
			{
				holder.friend_photo.setImageResource(R.drawable.fb_defaultphoto);
			}
			
	        // A new listener at each bind, so a recycled view opens the friend it now shows.
	        convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tracker.trackEvent("Friends", "ClickFriend", null, 0);
					
					Intent intent = new Intent();	
					intent.putExtra("user_id", u_info.user_id);
					// The album screen receives the order name, not the shown name.
					intent.putExtra("user_name", u_info.user_name_order);
					
					intent.setClass(FriendsActivity.this, MyAlbumsActivity.class);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	// 使用通学录样的列表优化内存
	class FriendsHolder 
	{
		public TextView friend_name;
		public ImageView friend_photo;

	}
	// 刷新列表
	class RefreshListThread extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			getFriends();
			return myFriendsListNet;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Call onRefreshComplete when the list has been refreshed.
			MyfriendsListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	
	// 广播接收者
	private class Broadcast extends BroadcastReceiver{
	@Override
		public void onReceive(Context context, Intent intent) {
			FriendsActivity.this.onResume();
			
			Log.i(0, "======recive broadcast====="+intent.getAction());
			if(myFriendsListNet == null || myFriendsListNet.size() == 0){
				myFriendsListNet = fbcache.getFriendList(true, handler);
				Log.d(18, " ===== FriendsPhotosActivity initialing ====");
			}
		}
		
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig); 
		
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		
		} 
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{ 
			  
		} 
	}
}
