/*
 * Shows the comments on one photo, whose id arrives as the "photoID" intent extra, and lets the
 * user post comments and delete their own. Loading runs on pool threads: getComments and
 * getFormerCommentsThread fill CommentsListNet and then post a message, and the UI-thread handler
 * copies that list into the adapter's own reversed list. Post and delete replies from fbcache come
 * back to the same handler as codes 210, 270 and 280. Avatars are cached in myHash by commenter
 * id, loaded and dropped as the reclaim window follows the scroll position, and pushed to rows
 * through integer view tags from commentPhotoHashTable. The handler cases 280, 210 and
 * MSG_FORMER_COMMENT and releaseData all use myreclaim, which only the first load (code 170)
 * creates.
 */
package com.raltetor.photobox.activity.photos;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.datastruct.Comment;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.util.reclaim;
import com.raltetor.photobox.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Handles only the send button itself; every other view gets its own anonymous listener.
 */
public class PhotoCommentsActivity extends BaseActivity implements OnClickListener  {

	public final static String TAG = "PhotoCommentsActivity";

	/**
	 * Intent action the Broadcast receiver listens for; onStart registers the receiver for it.
	 */
	public final static String FBROADCAST = "comment_recive";

	// message

	private final static int MSG_REFRESH_LIST = 1190;
	/**
	 * Besides these named codes, the handler also switches on the raw codes 170 (a page of
	 * comments loaded), 210 (post reply), 270 and 280 (delete reply).
	 */
	private final static int MSG_SHOWIMAGE = 1192;
	private final static int MSG_SHOWTOAST = 1193;
	private final static int MSG_FORMER_COMMENT = 1194;
	private final static int MSG_SHOWIMAGE_ID = 1195;

	/**
	 * Comments per fetch. The first load asks for the newest page, starting at offset nComment -
	 * 25.
	 */
	private final static int nPageSize = 25;

	/**
	 * Static, so the values outlive this activity. getComments compares the old nComment with the
	 * fresh count to get nNewComment.
	 */
	public static int nLike = 0;
	public static int nComment = 0;
	/**
	 * Recomputed from the screen size in initWidget and passed to reclaim with preload_size as the
	 * window of rows whose avatars stay loaded.
	 */
	private static int window_size = 8;
	private static int preload_size = 6;
	

	private TextView mMoreCommentText;
	private Button sendButton;
	private Toast mytoast;
	private ProgressBar pgBar;

	public String photoID;
	
	public LayoutInflater inflater;

	EditText sendText;

	CommentsAdapter commentsAdapter;

	private PullToRefreshListView CommentsListView;

	private List<Comment> CommentsListNet;

	private FPDDataCache fbcache;

	/**
	 * Shown state of the trailing "more comments" row; getCount adds one row while it is true.
	 */
	private boolean bMoreComment = true;
	// The loading threads' answer for bMoreComment; the handler copies it in with their list.
	private boolean bMoreCommentNet = true;

	/**
	 * Offset of the oldest comment loaded so far. Each older page moves it back by up to
	 * nPageSize, and it never goes below 0.
	 */
	private int nCurrentComment = 0;

	/**
	 * isPosting blocks a second post until reply 210 arrives. isRefreshing blocks overlapping
	 * loads until the handler finishes one.
	 */
	boolean isPosting = false;
	boolean isRefreshing = false;

	/**
	 * Adapter position of the comment whose delete is pending; -1 means none.
	 */
	private int deleteID = -1;
	/**
	 * Kept until reply 210 so the new row can be built locally without refetching.
	 */
	private String postedText;

	private int nNewComment = 0;
	
	/**
	 * The single delete button currently shown, if any. Taps, scrolling and a new long press hide
	 * it and null it out.
	 */
	public Button totalDelButton = null;

	/**
	 * Time of the last window update, which releaseData uses to skip calls less than 25 ms apart.
	 */
	private long nLastReclaimTime = 0;
	
	/**
	 * Avatar bitmaps keyed by commenter id (from_id). Pool threads write it and the UI thread
	 * reads it, hence the synchronized Hashtable. onDestroy clears it.
	 */
	private Hashtable<String, Bitmap>myHash = new Hashtable<String, Bitmap>();
	
	private reclaim myreclaim;
	
	Broadcast myBroadcast;
	
	/**
	 * Gives each avatar ImageView an integer tag, so a bitmap that arrives later can find every
	 * row of that commenter.
	 */
	public commentPhotoHashTable m_hash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(19, " ===== CommentsActivity onCreate() ====");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fbcache = application.getFPDDataCache();
		setContentView(R.layout.photo_comment_layout);
		inflater = LayoutInflater.from(this);

		// initial parameter
		photoID = getIntent().getStringExtra("photoID");

		initWidget();
		
		// Both must exist before the pool task below can post code 170, because that handler case
		// dereferences the adapter and the tag table.
		commentsAdapter = new CommentsAdapter();
		m_hash = new commentPhotoHashTable();
		// The first load runs off the UI thread; its result reaches the handler as message 170.
		threadPool.execute(new Runnable() {
			public void run() {
				getComments();
			}
		});
		

		Log.d(19, photoID + " " + nLike + " is Loaded");

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Registered once; onDestroy unregisters it.
		if (myBroadcast == null) {
			myBroadcast = new Broadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(FBROADCAST);
			registerReceiver(myBroadcast, filter);
		}
	}
	@Override
	protected void onResume() {
		Log.i(19, " ===== CommentsActivity onResume() ====");
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Pairs with the registration in onStart, which runs once because of the null check there.
		unregisterReceiver(myBroadcast);
		myHash.clear();
		Log.i(0, "====CommentsActivity is destroy ===");
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {
			// Each time this window regains focus it broadcasts the "MyPhotosActivity" action.
			sendBroadcast(new Intent("MyPhotosActivity"));
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Binds the views and sizes the avatar window. The list stays hidden behind the progress bar
	 * until code 170 arrives.
	 */
	public void initWidget() {

		CommentsListView = (PullToRefreshListView) this.findViewById(R.id.photo_comment_listview);
		CommentsListView.setVisibility(View.GONE);
		pgBar = (ProgressBar) findViewById(R.id.comments_pgbar);
		CommentsListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// Pull-to-refresh reruns getComments through an AsyncTask, so the fetch
						// stays off the UI thread.
						new RefreshListThread().execute();
					}
				});

		sendText = (EditText) this
				.findViewById(R.id.photo_comment_content_text);
		sendText.setFocusable(true);
		sendText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker.trackEvent("PhotoComments", "SendComments", null, 0);
				Log.d(19, "==== onclick:");
				if (totalDelButton != null) {
					totalDelButton.setVisibility(View.GONE);
					totalDelButton = null;
				}
			}
		});

		sendButton = (Button) this
				.findViewById(R.id.photo_comment_content_send_button);
		sendButton.setOnClickListener(this);

		isPosting = false;
		WindowManager mWMgr = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// window_size is the longer screen side, scaled by 1/1.5 above 500 px, divided by 50, with
		// a floor of 8. For example 800x480 gives 533 and then 10, while 480x320 gives 480 and
		// then 9.
		int height = mWMgr.getDefaultDisplay().getHeight();
		int width = mWMgr.getDefaultDisplay().getWidth();
		if (height > width) {
			width = height;
		}
		if (width > 500) {
			width = (int) (width / 1.5);
		}
		window_size = width / 50;
		if (window_size < 8) {
			window_size = 8;
		}
		
	}

	public void onClick(View v) {

		switch (v.getId()) {


		case R.id.photo_comment_content_send_button:
			postComment();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread. It fetches the like and comment counts, picks the newest page and
	 * stores it in CommentsListNet for handler case 170. For example, with 60 comments it fetches
	 * offsets 35 to 59 and leaves the "more" row on. With 20 comments the offset clamps to 0 and
	 * the row is turned off.
	 */
	public void getComments() {

		bMoreCommentNet = false;
		if (CommentsListNet == null) {
			if (fbcache == null) {
				fbcache = application.getFPDDataCache();
			}
			Log.d(19, " ===== CommentsActivity initialing ====");
		} else {
			// Clearing is harmless to the display, because the adapter holds its own copies made
			// by copyList.
			CommentsListNet.clear();
			Log.d(19, " ===== CommentsActivity refreshing ====");
		}
		int oComment = nComment;
		List<Integer> lst = application.getFPDfacebookUtil()
				.refreshPhotoLikes(photoID);

		nLike = lst.get(0);
		nComment = lst.get(1);
		// Count of comments added since the previous fetch, shown in the refresh toast. For
		// example, 30 then 33 gives 3. A drop clamps to 0.
		nNewComment = nComment - oComment;
		if (nNewComment < 0) nNewComment = 0;
		Log.d(0, "refreshPhotoLikes here " + nLike + " " + nComment);
		nCurrentComment = nComment - nPageSize;
		if (nCurrentComment <= 0) {
			nCurrentComment = 0;
			bMoreCommentNet = false;
		} else {
			bMoreCommentNet = true;
		}

		CommentsListNet = fbcache.refreshPhotoComments(photoID,
				nCurrentComment, nPageSize);
		handler.sendEmptyMessage(170);
		
	}

	/**
	 * Sets isRefreshing on the UI thread before starting the worker, so a second tap before
	 * MSG_FORMER_COMMENT clears it is refused.
	 */
	public void getFormerComments() {

		if (isRefreshing == false) {
			isRefreshing = true;
			threadPool.execute(new Runnable() {
				public void run() {
					getFormerCommentsThread();
				}
			});
			Toast.makeText(getApplication(), application.getString(R.string.photo_comment_more_comments_loading), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Moves the offset back by one page. From 35 it fetches 10 to 34. From 10 it clamps to 0,
	 * fetches only the 10 remaining rows and turns the "more" row off.
	 */
	public void getFormerCommentsThread() {

		int old_cur = nCurrentComment;
		int nsize = nPageSize;
		nCurrentComment = old_cur - nPageSize;
		if (nCurrentComment <= 0) {
			nCurrentComment = 0;
			bMoreCommentNet = false;
			nsize = old_cur;
		}
		CommentsListNet = fbcache.refreshPhotoComments(photoID,
				nCurrentComment, nsize);
		handler.sendEmptyMessage(MSG_FORMER_COMMENT);
	}
	
	/**
	 * Refused until the first load has filled the list, and while a post is in flight. The reply
	 * goes to handler case 210, which reads msg.obj as the new comment id and clears isPosting.
	 */
	public void postComment() {

		if(commentsAdapter == null || CommentsListNet == null){
			// Reuses one toast: it cancels any shown one and reshows it with new text, so repeated
			// taps do not stack toasts.
			if (mytoast != null) {
	             mytoast.cancel();
	         } else {
	             mytoast =Toast.makeText(getApplication(), getString(R.string.photo_comment_post_posting), Toast.LENGTH_SHORT);
	         }
	         mytoast.setText(getString(R.string.photo_comment_wait));
	         mytoast.show();
			return;
		}
		if (isPosting == true) {
			if (mytoast != null) {
	             mytoast.cancel();
	         } else {
	             mytoast =Toast.makeText(getApplication(), getString(R.string.photo_comment_post_posting), Toast.LENGTH_SHORT);
	         }
	         mytoast.setText(getString(R.string.photo_comment_post_posting));
	         mytoast.show();
			return;
		}
		isPosting = true;
		String text = sendText.getText().toString();
		// Whitespace-only input is posted as the hint string instead.
		if (text.trim().length() == 0) {
			text = application.getString(R.string.photo_comment_content_hint);
		}
		fbcache.postComment(photoID, text, handler);
		postedText = text;
		sendText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(sendText.getWindowToken(), 0) ;
	}
	
	/**
	 * Turns a timestamp with a 'T' between date and time into a locale string. It parses
	 * "yyyy-MM-dd HH:mm:sszzzz" after swapping the T for a space. If parsing fails it returns the
	 * input with only the T swapped.
	 */
	public static String TimeFormatConverter(String fbTime) {

		String timeText = fbTime;
		timeText = timeText.replace('T', ' ');
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:sszzzz");
		Date date;
		try {
			date = df.parse(timeText);
			TimeZone.setDefault(TimeZone.getDefault());
			timeText = date.toLocaleString();
		} catch (Exception e) {
			Log.d(19, e.getMessage());
			timeText = fbTime;
			timeText = timeText.replace('T', ' ');
		}
		return timeText;
	}
	
	/**
	 * On the FBROADCAST action it fetches comments through fbcache.getComments, but only while
	 * nothing has been loaded. Results from that call go to the same handler.
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			PhotoCommentsActivity.this.onResume();
			Log.i(0, "======recive broadcast=====" + intent.getAction());
			Log.d(19, "======comment list recive broadcast=====");
			if (CommentsListNet == null || CommentsListNet.size() == 0) {
				Log.d(19, "empty in comments, starting to get");
				if (fbcache == null) {
					fbcache = application.getFPDDataCache();
				}
				CommentsListNet = fbcache.getComments(photoID, true, handler);
				Log.d(19, " ===== CommentsActivity initialing ====");
			}

		}

	}
	
	/**
	 * Rows come from its own list adapterCommentsListNet, newest first, plus an optional last
	 * "more comments" row. The handler edits that list directly and then notifies.
	 */
	public class CommentsAdapter extends BaseAdapter {
		
		private List<Comment> adapterCommentsListNet;

		/**
		 * A null list counts as 0 rows, even while bMoreComment is set.
		 */
		public int getCount() {

			int size;
			if (adapterCommentsListNet == null) {
				size = 0;
			} else {
				size = adapterCommentsListNet.size();
				if (bMoreComment) {
					size += 1;
				} // add a last line
			}
			return size;
		}

		public Object getItem(int position) {
	
			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Appends CommentsListNet in reverse, so a fetched [a, b, c] becomes rows c, b, a below
		 * any existing rows. Full reloads clear the list first; older pages rely on the append.
		 */
		public void copyList() {

			int size = CommentsListNet.size();
			if (adapterCommentsListNet == null) {
				adapterCommentsListNet = new ArrayList<Comment>();
			}
			for (int i = size-1; i >= 0; i--) {
				adapterCommentsListNet.add(CommentsListNet.get(i));
			}
			
		}

		/**
		 * Hides the open delete button and the soft keyboard.
		 */
		public void onScroll() {

			if (totalDelButton != null) {
				totalDelButton.setVisibility(View.GONE);
				totalDelButton = null;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(sendText.getWindowToken(), 0) ;  
		}
		/**
		 * nList comes from reclaim: element 0 is the range to load, and elements 1 onward are
		 * ranges to release. Rows in the reInit range are kept: their commenter ids go into tHash,
		 * so a bitmap shared with a kept row is not dropped. A range whose low + high is 0 counts
		 * as empty, and a negative low is clamped to 0.
		 */
		private synchronized void releaseAsReclaim(List<reclaim.range>nList){
			if(nList == null || nList.size() < 1) return;
			Hashtable<String, Integer>tHash = new Hashtable<String, Integer>();
			reclaim.range reinitRange = myreclaim.reInit();
			if(reinitRange.low+reinitRange.high>0){
				for (int i=reinitRange.low;i<reinitRange.high&&i<adapterCommentsListNet.size();i++){
					tHash.put(adapterCommentsListNet.get(i).from_id,1);
				}
			}
			for(int i=1;i<nList.size();i++){
				reclaim.range tData = nList.get(i);
				Log.d(19, "==== reclaim release low: "+tData.low + " high: "+tData.high);
				if(tData.low+tData.high!=0){
					int j=0;
					if(tData.low>0){
						j=tData.low;
					}
					// Release ranges include high; the list size bounds them.
					while(j<=tData.high&&j<adapterCommentsListNet.size()){
						String uid = adapterCommentsListNet.get(j).from_id;
						Log.d(18, "==== "+uid+"release bitmap");  
						if(tHash.containsKey(uid)==false&&myHash.containsKey(uid)){
							myHash.remove(uid);
						}
						j++;
					}
				}
			}
		
			reclaim.range tData = nList.get(0);
			if(tData.low+tData.high==0) return;
			// continue to reclaim thread
			int cur, last;
			if(tData.low>0){
				cur = tData.low;
			}else{
				cur = 0;
			}
			// Clamps the load range to the list size. threadGetImage also stops at the size, so
			// row `last` is never read past the end.
			if(tData.high>adapterCommentsListNet.size()){
				last = adapterCommentsListNet.size();
			}else{
				last = tData.high;
			}
			Log.d(19,"==== reclaim get: " + tData.low + " " + tData.high + " cur: "+cur +" "+last);
			threadPool.execute(new Runnable(){
				public void run(){
					threadGetImage(cur, last);
				}
			});
			tHash.clear();
			
		}
		/**
		 * Runs on a pool thread over rows cur to high, both inclusive. An id already in myHash is
		 * skipped, so a commenter with many rows is fetched once. Each bitmap found is cached and
		 * announced with MSG_SHOWIMAGE_ID; a null bitmap leaves the default image.
		 */
		private void threadGetImage(int cur, int high){
			for(int i=cur;i<=high&&i<adapterCommentsListNet.size();i++){
				String uid = adapterCommentsListNet.get(i).from_id;
				if(myHash.containsKey(uid)==true) continue;
				Bitmap bmap = fbcache.getImage(uid, null, 0);
				if(bmap!=null){
					myHash.put(uid, bmap);
					Log.d(18, "==== "+uid+"got bitmap "+bmap+" size: "+bmap.getWidth() + " " +bmap.getHeight());  
					Message msg = handler.obtainMessage(MSG_SHOWIMAGE_ID, uid);
				    handler.sendMessage(msg);		
				}
			}
		}
		/**
		 * Moves the reclaim focus to the first visible row, at most once per 25 ms.
		 */
		public synchronized void releaseData(){

			int firstVisibleItem = CommentsListView.getFirstVisiblePosition();
			long nCurTime = System.currentTimeMillis();
			if(nCurTime-nLastReclaimTime>=25){
				Log.d(19, "==== reclaim: "+firstVisibleItem);
				nLastReclaimTime = nCurTime;
				releaseAsReclaim(myreclaim.changeFocus(firstVisibleItem));

			}
			
	
		}
		/**
		 * Unthrottled version, used after the list size changes so the window is recomputed at
		 * once.
		 */
		public synchronized void forceReleaseData(){
			int firstVisibleItem = CommentsListView.getFirstVisiblePosition();
			long nCurTime = System.currentTimeMillis();
				Log.d(19, "==== reclaim: "+firstVisibleItem);
				nLastReclaimTime = nCurTime;
				releaseAsReclaim(myreclaim.changeFocus(firstVisibleItem));

		}
	
		/**
		 * The "more" row is inflated fresh each time and carries no tag. Comment rows reuse
		 * convertView only when it holds a CommentHolder tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d(19, "==== cur view:"+position);
			View view;
			
			if (position < 0 || position >= getCount()) {
				return null;
			}

			if (bMoreComment && position == getCount() - 1) {
				convertView = inflater.inflate(
						R.layout.photo_comment_more_layout, null);
				mMoreCommentText = (TextView) convertView
						.findViewById(R.id.comment_user_name);
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (isRefreshing == true) {
							handler.sendEmptyMessage(MSG_SHOWTOAST);
						} else {
							getFormerComments();
						}
					}
				});
				view = convertView;
			} else {

				Comment c_info = adapterCommentsListNet.get(position);
				// Captured row position. A delete click stores it in deleteID, and handler case
				// 280 removes that row.
				final int d_id = position;
				final String c_id = c_info.id;
				final String c_from_id = c_info.from_id;
				String c_from_name = c_info.from_name;
				// Rows by the signed-in user show the "me" label instead of their name.
				if (c_from_id != null
						&& c_from_id.equals(WeaverPhotoBoxApplication.userUID)) {
					c_from_name = application.getString(R.string.photo_comment_me);
				}
				String c_message = c_info.message;
				String c_time = c_info.createdTime;

				CommentHolder tHolder = null;
				boolean bNeedNew = false;
				// Reusing convertView if available
				if (convertView != null) {
					// A recycled "more" row has no tag, so a new comment row is inflated instead
					// of binding into it.
					if (convertView.getTag() == null) {
						bNeedNew = true;
					} else {
						tHolder = (CommentHolder) convertView.getTag();
					}
				} else {
					bNeedNew = true;
				}
				if (bNeedNew) {

					convertView = inflater.inflate(
							R.layout.photo_comment_item_layout, null);

					tHolder = new CommentHolder();
					tHolder.comment_user_photo = (ImageView) convertView
							.findViewById(R.id.comment_user_photo);
					tHolder.comment_user_name = (TextView) convertView
							.findViewById(R.id.comment_user_name);
					tHolder.comment_message = (TextView) convertView
							.findViewById(R.id.comment_text);
					tHolder.comment_time = (TextView) convertView
							.findViewById(R.id.comment_time);
					tHolder.deleteButton = (Button) convertView
							.findViewById(R.id.comment_delete_button);
					convertView.setTag(tHolder);
				}
				final CommentHolder holder = tHolder;

				holder.comment_user_name.setText(c_from_name);
				holder.comment_message.setText(c_message);
				holder.comment_time.setText(c_time);

				if (c_id != null) {
					Log.i(19, "==== getCommenterPhoto ====");
					// The tag identifies this comment and commenter pair. MSG_SHOWIMAGE and
					// MSG_SHOWIMAGE_ID find the view by it when the bitmap arrives later.
					holder.comment_user_photo.setTag(m_hash.getHash(c_id,c_from_id));
					if(myHash.containsKey(c_from_id)){
						holder.comment_user_photo.setImageBitmap(myHash.get(c_from_id));
					}else{
						holder.comment_user_photo.setImageResource(R.drawable.fb_defaultphoto);
					}
				}
				
				// Rebound on every bind so the listener captures this row's position and comment
				// id. The reply comes back as handler code 280.
				holder.deleteButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						tracker.trackEvent("PhotoComments", "DeleteComments", null, 0);
						deleteID = d_id;
						fbcache.deleteComment(c_id, handler);
						if (totalDelButton != null) {
							totalDelButton.setVisibility(View.GONE);
							totalDelButton = null;
						}
						Toast.makeText(getApplication(), application.getString(R.string.photo_comment_deleting),
								Toast.LENGTH_SHORT).show();

					}
					
				});

				convertView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						if (totalDelButton != null) {
							totalDelButton.setVisibility(View.GONE);
							totalDelButton = null;
						}
					}
					
				});
				// Shows the delete button only on the user's own comments and records it as the
				// one open button. Returning true consumes the press so no click follows.
				convertView.setOnLongClickListener(new OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {					
						tracker.trackEvent("PhotoComments", "CommentsLongClick", null, 0);
						if (totalDelButton != null) {
							totalDelButton.setVisibility(View.GONE);
							totalDelButton = null;
							
						}
						if (c_from_id != null
								&& c_from_id.equals(WeaverPhotoBoxApplication.userUID)) {
							holder.deleteButton.setVisibility(View.VISIBLE);
							totalDelButton = holder.deleteButton;
						}
						return true;
					}
					
				});
	
				view = convertView;
			}

			return view;
		}
	}

	/**
	 * View holder stored as the row view's tag, so reused rows skip the findViewById calls.
	 */
	private class CommentHolder {

		public ImageView comment_user_photo;
		public TextView comment_user_name;
		public TextView comment_message;
		public TextView comment_time;
		public Button deleteButton;
	}

	/**
	 * Created with the activity, so it handles messages on the UI thread, where all adapter and
	 * view changes happen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Full rebuild: it resets the tag table, replaces the adapter's rows with a reversed
			// copy and reattaches the adapter.
			case MSG_REFRESH_LIST:
				tracker.trackEvent("PhotoComments", "RefreshList", null, 0);
				if(m_hash!=null){
					m_hash.clear();
				}
				if (CommentsListNet == null) {
					Log.d(19, "CommentsListNet is null 2");
					CommentsListNet = new ArrayList<Comment>();
				} else {
					Log.d(19, "CommentsListNet is not null 2, size: "
							+ CommentsListNet.size());
				}
				commentsAdapter.adapterCommentsListNet.clear();
				commentsAdapter.copyList();
				CommentsListView.setAdapter(commentsAdapter);
				isRefreshing = false;
				CommentsListView.setFooterHeight();
				break;
			// Appends the older page below the current rows, takes the new "more" state, resizes
			// the reclaim window and forces a window update so the new rows' avatars load.
			case MSG_FORMER_COMMENT:
				Log.d(19, "==== more comments received!");
				bMoreComment = bMoreCommentNet;
				commentsAdapter.copyList(); 
				commentsAdapter.notifyDataSetChanged();
				isRefreshing = false;
				CommentsListView.setFooterHeight();
				myreclaim.change_list_size(commentsAdapter.adapterCommentsListNet.size());
				commentsAdapter.forceReleaseData();
				break;

			case MSG_SHOWIMAGE:
				final CommentsCallbackInfo info = (CommentsCallbackInfo) msg.obj;
				
				// Sets the bitmap on every on-screen ImageView tagged for this user. Rows scrolled
				// away, or recycled under another tag, are not found and keep their image.
				if (info.imageDrawable != null) {
					Vector<Integer>v_tags = m_hash.getHash(info.userID);
					if(v_tags.size()!=0){
						int size = v_tags.size();
						Log.d(19, "callback from fbcache getbitmap()");
						for(int i=0;i<size;i++){
							ImageView imageViewByTag = (ImageView) CommentsListView.findViewWithTag(v_tags.get(i));
							if(imageViewByTag!=null){
								imageViewByTag.setImageBitmap(info.imageDrawable);
								
							}
						}
					}
				
				} 
				break;

			case MSG_SHOWTOAST:
				Toast.makeText(getApplication(), application.getString(R.string.photo_comment_already_refreshing),
						Toast.LENGTH_SHORT).show();
				break;
			// Same as MSG_SHOWIMAGE, except that the bitmap is read from myHash by the commenter
			// id in msg.obj.
			case MSG_SHOWIMAGE_ID:
				String uid = (String)msg.obj;
				if(uid!=null){
					Vector<Integer>v_tags = m_hash.getHash(uid);
					if(v_tags.size()!=0){
						int size = v_tags.size();
						Log.d(19, "callback from fbcache getbitmapID()");
						for(int i=0;i<size;i++){
							ImageView imageViewByTag = (ImageView) CommentsListView.findViewWithTag(v_tags.get(i));
							if(imageViewByTag!=null){
								imageViewByTag.setImageBitmap(myHash.get(uid));				
							}
						}
					}
				
				}
				break;
			// Result of getComments. A non-null adapter list means this is a refresh, so that list
			// is cleared and the new-comment count is toasted near the top. The reclaim window is
			// then rebuilt for the new size and the first avatars are requested.
			case 170: 
				Log.d(19, "callback from fbcache getComment()");
				if(m_hash!=null){
					m_hash.clear();
				}	
				if (commentsAdapter.adapterCommentsListNet != null) {
					commentsAdapter.adapterCommentsListNet.clear();
					Toast tt =Toast.makeText(getApplication(), nNewComment+ " "
							+ application.getString(R.string.photo_comment_new_comment), Toast.LENGTH_SHORT);
					tt.setGravity(Gravity.TOP, 0, 75);
					tt.show();
					
				}
			
				Log.d(19, "CommentsListNet is not null 1, size: " + CommentsListNet.size());
				bMoreComment = bMoreCommentNet;
				commentsAdapter.copyList();

				myreclaim = new reclaim(commentsAdapter.adapterCommentsListNet.size(),window_size,preload_size);
				CommentsListView.setAdapter(commentsAdapter);
				isRefreshing = false;
				pgBar.setVisibility(View.GONE);
				CommentsListView.setFooterHeight();
				CommentsListView.setVisibility(View.VISIBLE);
	
				commentsAdapter.releaseData();
				
				break;
			case 280:
				tracker.trackEvent("PhotoComments", "DeleteComments", null, 0);
				// return value
				String result = (String) msg.obj;
				Log.d(19, "==== result:" + result);
				// parse result
				if (result.contains("true")) {
					if (deleteID >= 0
							&& deleteID < commentsAdapter.adapterCommentsListNet
									.size()) {
						commentsAdapter.adapterCommentsListNet.remove(deleteID);
						deleteID--;
						if (deleteID < 1)
							deleteID = 1;
						commentsAdapter.notifyDataSetChanged();
						deleteID = -1;
						// Keeping the static count in step stops the next refresh reporting this
						// change as new comments. For example, 10 drops to 9 here, and a later
						// fetch of 9 gives 0 new.
						nComment--;
						CommentsListView.setFooterHeight();
						myreclaim.change_list_size(commentsAdapter.adapterCommentsListNet.size());
						
					}
				} else {
					Toast.makeText(getApplication(), application.getString(R.string.photo_comment_delete_fail),
							Toast.LENGTH_SHORT).show();
					deleteID = -1;
				}

				break;
			// Ignored unless a post is pending. msg.obj is the new comment id, and an id longer
			// than 2 characters counts as success. The row is built locally at position 0, and the
			// avatar for that row alone is fetched.
			case 210:
				if (isPosting) {
					String comment_id = (String) msg.obj;

					if (comment_id.length() > 2) {
						Log.d(19, "comment OK!");
						TimeZone.setDefault(TimeZone.getDefault());
						Comment new_comment = new Comment(comment_id, "me",
								WeaverPhotoBoxApplication.userUID, postedText,
								application.getString(R.string.photo_comment_just_now));

						commentsAdapter.adapterCommentsListNet.add(0,
								new_comment);
						commentsAdapter.notifyDataSetChanged();
						isRefreshing = false;
						// Raised for the same reason as the decrement on delete, so the user's own
						// post is not counted as new on the next refresh.
						nComment++;
						CommentsListView.setFooterHeight();
						CommentsListView.setSelection(1);
						myreclaim.change_list_size(commentsAdapter.adapterCommentsListNet.size());
						// Loads the avatar for row 0 only, the just-added comment, in the pool.
						threadPool.execute(new Runnable(){
							public void run(){
								commentsAdapter.threadGetImage(0, 0);
							}
						});
						
						commentsAdapter.releaseData();
					} else {
						Log.d(19, "comment fail!");
						Toast.makeText(getApplication(), application.getString(R.string.photo_comment_fail),
								Toast.LENGTH_SHORT).show();
					}
					isPosting = false;
					postedText = "";
				}
				break;
			case 270:
				// The failure toast is skipped while the inherited networkerror flag is set.
				if(networkerror==false){
				if (mytoast != null) {
		             mytoast.cancel();
		         } else {
		             mytoast =Toast.makeText(getApplication(), getString(R.string.photo_comment_post_posting), Toast.LENGTH_SHORT);
		         }
		         mytoast.setText(getString(R.string.photo_comment_fail_photo));
		         mytoast.setDuration(Toast.LENGTH_SHORT);
		         mytoast.show();
				}
			}
		}
	};

	/**
	 * Pull-to-refresh worker. If a load is already running it returns at once, and onPostExecute
	 * still closes the refresh header either way. Handler case 170 clears isRefreshing after a
	 * real reload.
	 */
	class RefreshListThread extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			if (isRefreshing)
				return null;
			isRefreshing = true;
			getComments();
			return CommentsListNet;
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.d(19, "==== onPostExecute");
			CommentsListView.onRefreshComplete();
			Log.d(19, "==== comments refresh finish!");
			super.onPostExecute(result);
		}

	}

	
	 @Override  
	    public void onConfigurationChanged(Configuration newConfig) {  
	        super.onConfigurationChanged(newConfig);

	        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        	
	        } else {
	           int i = this.getResources().getConfiguration().orientation;
	    	
	        }
	    }  
	/**
	 * Fetches one user's avatar and posts it as MSG_SHOWIMAGE, so views change on the handler's
	 * thread. A null bitmap is posted too, and the handler ignores it.
	 */
	public void getPhoto(final String userID) {
		 Bitmap bitmap = fbcache.getImage(userID, null, 0);
			CommentsCallbackInfo info = new CommentsCallbackInfo();
			info.imageDrawable = bitmap;
			info.userID = userID;
			Message msg = handler.obtainMessage(MSG_SHOWIMAGE,info);
			handler.sendMessage(msg);
	}

	class CommentsCallbackInfo {
		String userID;
		Bitmap imageDrawable;
	}
	/**
	 * Gives each (comment id, commenter id) pair a unique positive tag, grouped by commenter.
	 * str2int maps a commenter to its index in m_myset. For example, ("c1","u1") gets 1,
	 * ("c2","u1") gets 2, ("c1","u1") again returns 1, and ("c3","u2") gets 3.
	 */
	class commentPhotoHashTable{
		Hashtable<String, Integer>str2int;
		Vector<Hashtable<String, Integer>>m_myset;
		int current_id;
		commentPhotoHashTable(){
			str2int = new  Hashtable<String, Integer>();
			m_myset = new  Vector<Hashtable<String, Integer> >();
			current_id=1;
		}
		/**
		 * Both ids must be non-null, since Hashtable rejects null keys. Existing pairs keep their
		 * tag, and new pairs take current_id.
		 */
		public synchronized int getHash(final String c_id, final String p_id){
			int ret;
			if(str2int.containsKey(p_id)){
				int key = str2int.get(p_id);
				if(m_myset.get(key).containsKey(c_id)){
					Log.d(19, "p_id: "+p_id+" c_id: " + c_id+" hash: "+m_myset.get(key).get(c_id));
					ret = m_myset.get(key).get(c_id);
				}else{
					m_myset.get(key).put(c_id, current_id);
					Log.d(19, "p_id: "+p_id+" c_id: " + c_id+" hash: "+current_id);
					ret = current_id;
					current_id++;
				}
			}else{
				int count = m_myset.size();
				str2int.put(p_id, count);
				Hashtable<String, Integer> h = new Hashtable<String, Integer>();
				h.put(c_id, current_id);
				Log.d(19, "p_id: "+p_id+" c_id: " + c_id+" hash: "+current_id);
				ret = current_id;
				current_id ++;
				m_myset.add(h);
				
			}
			return ret;
		}
		/**
		 * Returns every tag of one commenter, in Hashtable order. A null or unknown id gives an
		 * empty vector.
		 */
		public synchronized Vector<Integer> getHash(final String p_id){
			Vector<Integer>v = new Vector<Integer>();
			if(p_id == null)return v;
			if(str2int.containsKey(p_id)){
				int key = str2int.get(p_id);
				Hashtable<String, Integer> h = m_myset.get(key);
				Enumeration<Integer>e = h.elements();
				while(e.hasMoreElements()==true){
					v.add(e.nextElement());
				}
				String str = "";
				for(int i=0;i<v.size();i++){
					str+=v.get(i) +" ";
				}
				Log.d(19, "p_id: "+p_id+" hash: "+str);
				return v;
			}
			return v;
		}
		public synchronized void clear(){
			m_myset.clear();
			str2int.clear();
			// current_id is never reset, so tags issued after a clear never equal tags still held
			// by old views.
			current_id ++;
		}
	}
	

}
