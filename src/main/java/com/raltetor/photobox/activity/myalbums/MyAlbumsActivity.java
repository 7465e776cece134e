/*
 * Shows a list of photo albums for the signed-in user, for a friend (user_id extra) or for an
 * account (AccountID extra). Worker threads load and sort the list through the shared data cache
 * and pass results to the main thread as handler messages. The sorted list puts the built-in
 * entries and wall photos at the top. A search field filters the list by name prefix, and a
 * background thread loads covers and redraws the rows that are visible. A pull gesture reloads the
 * list. Album downloads are coordinated through static flags: a row's download button records the
 * album, and onResume starts a DownloadThread once the static download flag is set.
 */
package com.raltetor.photobox.activity.myalbums;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.raltetor.photobox.activity.feature.CreateNewAlbumActivity;
import com.raltetor.photobox.activity.feature.PostPhotoActivity;
import com.raltetor.photobox.activity.menu.MenuActivity;
import com.raltetor.photobox.activity.menu.ResetDownloadStatsActivity;
import com.raltetor.photobox.activity.photos.PhotoGridActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.FacebookUser;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.util.BitmapProcess;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.FPDfacebookUtil;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.widget.PullToRefreshListView;
import com.raltetor.photobox.widget.RatingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyAlbumsActivity extends BaseActivity implements OnClickListener{
	public static final String TAG = "MyPhotosActivity";

	/**
	 * Besides these codes, the handler also accepts the literal 260 (a download result toast with
	 * arg1 successes and arg2 failures) and 270 (a cover image load error).
	 */
	private static final int MSG_GET_ALBUMSLIST = 0;
	private static final int MSG_REFRESH_LIST = 1;
	private static final int MSG_DOWNLOAD_DONE = 2;
	private static final int MSG_SHOW_VIEW = 3;
	private static final int MSG_NETWORK_ERROR = 4;
	
	private FacebookUser User;
	private FPDfacebookUtil mfacebookUtil;
	/**
	 * Raw list from the cache for the current page mode; getAlbumsList sets it before each sort,
	 * and sortAlbumsLists reads it.
	 */
	private List<Album> MyAlbumsListNet = new ArrayList<Album>();

	private PullToRefreshListView MyAlbumsListView;
	public MyAlbumAdapter albumsAdapter;

	private Button LeftButton;
	private Button RightButton;

	private TextView noresult;
	
	private ProgressBar pgBar; 
	private Album facebookalbums;
	private Context context;

	public LayoutInflater inflater;

	private  String AccountID;
	private  String AccountTitle;
	private String friendId;
	private String friendName;
	private String AccountToken;
	private TextView title;

	private EditText minessearchText;
	private boolean Refresh = false;
	
	/**
	 * Static, so it is shared by every instance; each load and refresh sets it to SortAlbumsList,
	 * the search loop looks albums up in it, and onDestroy nulls it.
	 */
	public static List<Album> searchAlbumsList;
	/**
	 * Index-aligned with SortAlbumsList, holding "" where an album has a null name; searchListView
	 * matches prefixes against these strings.
	 */
	private ArrayList<String> albumsNameList;
	/**
	 * Display order, rebuilt on each load: on the own page it is Tagged Photos, Recent Feed, wall
	 * photos, then the rest in cache order.
	 */
	private List<Album> SortAlbumsList;
	/**
	 * Set only in account mode, where the right button opens CreateNewAlbumActivity instead of
	 * MenuActivity.
	 */
	private boolean addButton = false;
	/**
	 * Static; when it is set, onResume in account mode reloads the list, and the receiver on the
	 * own page starts a refresh.
	 */
	public static boolean isCreating = false;

	private FPDDataCache fpdDataCache;
	private SharedPreferences rsp;
	private DBManager dbManager;
	private AlertDialog downloadSuccess;
	/**
	 * Album whose download button was tapped last; DownloadThread reads it and clears it when it
	 * is done.
	 */
	private Album downAlbum;
	private ProgressDialog downloadProgress;
	/**
	 * Download state is static so that it outlives this instance: downloadSum counts saved photos,
	 * countTotal is the target, cancelDownload comes from the dialog's Cancel button, and
	 * downloadThreadRunning stops onResume from starting a second thread.
	 */
	private static int downloadSum = 0;
	private static int countTotal;
	private static boolean cancelDownload = false;
	private static boolean downloadThreadRunning = false;
	public static boolean download = false;
	private Broadcast refreshBroadcast; 
	
	/**
	 * Created without a Looper on the main thread, so every message posted here from a pool
	 * thread, AsyncTask or DownloadThread is handled where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 260:
				
				 Toast.makeText(MyAlbumsActivity.this,msg.arg1+" photo(s) downloaded successfully, "+msg.arg2+" failed.",Toast.LENGTH_SHORT).show();
				 
				 break;
				 
			case MSG_GET_ALBUMSLIST:
				Log.d(4, "Constants.MSG_GET_ALBUMSLIST:"
						+ String.valueOf(SortAlbumsList));

				// A new adapter over the full sorted list replaces any filtered one, and search
				// lookups restart from this list.
				searchAlbumsList = SortAlbumsList;
				albumsAdapter = new MyAlbumAdapter(context, SortAlbumsList);
				MyAlbumsListView.setAdapter(albumsAdapter);
				
				pgBar.setVisibility(View.GONE);
				MyAlbumsListView.setVisibility(View.VISIBLE);
				// Runs once per completed first load, so each such load counts as one use for the
				// rating prompt.
				autoRate();
				
				break;

			case MSG_REFRESH_LIST:
				// Clearing the text fires onTextChanged, which calls searchListView with "" and
				// installs an adapter over SortAlbumsList again before the fall-through redraws
				// it.
				minessearchText.setText("");
				minessearchText.clearFocus();
				searchAlbumsList = SortAlbumsList;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(minessearchText.getWindowToken(), 0);
				
				if (pgBar.isShown()) {
					pgBar.setVisibility(View.GONE);
				}
				// falls through to refresh the list

			case MSG_SHOW_VIEW:
				if(albumsAdapter != null){
					albumsAdapter.notifyDataSetChanged();			
				}
				break;

			case MSG_DOWNLOAD_DONE:
				// The dialog dismissed here is the one onResume created; the message then reports,
				// for example, "Successfully downloaded 12 of 20 photos."
				downloadProgress.dismiss();				
				downloadSuccess = getAlertDialog();

				String message = String.format(
						"Successfully downloaded %d of %d photos.\n\n" +
						"Downloaded photos can be found in Saved Photos tab of the app.",
						downloadSum, countTotal);
				
				downloadSuccess.setMessage(message);
				downloadSuccess.show();
				// A thread that ends while the screen is finishing sends no message here and
				// clears the flags itself.
				clearDownloadFlags();
				
				break;

			case MSG_NETWORK_ERROR:
				// Sent when the user's own profile cannot be fetched while sorting, so no list is
				// ever shown for that load.
				pgBar.setVisibility(View.GONE);
				noresult.setVisibility(View.VISIBLE);
				MyAlbumsListView.setVisibility(View.GONE);
				Toast.makeText(context, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
				break;
			case 270:
				tracker.trackEvent("Albums", "GetImageError", null, 0);
				if(!networkerror){
					Toast.makeText(context, "The picture can not be loaded .Make sure your network is good !",
						Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Log.d(4, "unkown message:" + msg.what);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(4,
				" ===== MyPhotosActivity onCreate() ====");
		// The platform requires window features to be requested before setContentView adds
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.minephotos_layout);
		inflater = LayoutInflater.from(this);

		title = (TextView) findViewById(R.id.title_album_name);
		isCreating = false;
		// These extras select the page mode: user_id and user_name for a friend, the Account
		// extras for an account, and none for the user's own albums; initWidget reads them, so
		// they are set first.
		Intent intent = this.getIntent();
		friendId = intent.getStringExtra("user_id");
		friendName = intent.getStringExtra("user_name");
		AccountID = intent.getStringExtra("AccountID");
		AccountTitle = intent.getStringExtra("AccountTitle");
		AccountToken = intent.getStringExtra("AccountTaken");
		
		initWidget();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The page condition must stay the same as the one in onDestroy, so that a receiver is only
		// unregistered if it was registered. It is registered on the first start only, and stays
		// for the tab broadcasts while the screen is stopped.
		if(friendId == null && AccountID == null && refreshBroadcast == null){
			refreshBroadcast = new Broadcast();	
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("MyPhotosActivity");
			registerReceiver(refreshBroadcast, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// buttondone blocks a second open of the menu or create screen; clearing it on pause lets
		// the right button work again after the user returns.
		buttondone = false;

	}
	
	@Override
	protected void onDestroy() {
		// Fields are nulled here, and background work checks isFinishing or null before it uses
		// them.
		super.onDestroy();
		addButton = false;
		User = null;
		handler = null;
		albumsNameList =null;
		albumsAdapter = null;
		facebookalbums = null;
		searchAlbumsList = null;
		mfacebookUtil = null;
		SortAlbumsList = null;
		fpdDataCache = null;
		MyAlbumsListView = null;
		if(friendId == null && AccountID == null){
			unregisterReceiver(refreshBroadcast);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so a download flagged while another screen was in front
		// starts as soon as this one returns; the running flag is set before start so a later
		// resume cannot start another thread.
		if (download && !cancelDownload && !downloadThreadRunning) {
			downloadThreadRunning = true;
			downloadProgress = createProgressDialog();
			downloadProgress.show();
			new DownloadThread().start();
		}
		// Refresh is false on this path, so the reload ends with MSG_GET_ALBUMSLIST, which hides
		// the progress bar again.
		if (AccountID != null && isCreating) {
			isCreating = false;
			pgBar.setVisibility(View.VISIBLE);
			MyAlbumsListView.setVisibility(View.GONE);
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					getAlbumsList();						
				}
			});
			
		}
	}
	
	private ProgressDialog createProgressDialog() {
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setTitle("downloading...");
		pDialog.setMessage("one moment");
		pDialog.setCancelable(true);
		// Cancel only sets flags: the thread's loop stops before its next pass and still reports
		// its partial count through MSG_DOWNLOAD_DONE.
		pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelDownload = true;
				downloadThreadRunning = false;
			}
		});
		return pDialog;
	}

	private AlertDialog getAlertDialog() {
		Builder builder = new Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// View closes this screen only in friend or account mode, then broadcasts
		// action.doDownPhoto to whatever receiver listens for it.
		builder.setNegativeButton("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(friendId != null || AccountID != null)
				MyAlbumsActivity.this.finish();					
				Intent intent = new Intent("action.doDownPhoto");
				sendBroadcast(intent); 							
			}
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	private class DownloadThread extends Thread {
		@Override
		public void run() {
			if(downAlbum == null) {
				return;
			}
            List<Photo> photoList = null;
            Album album = downAlbum;
			// The feed and tagged entries count their photos by fetching the full list. Other
			// albums use the count string from the album, and each download gets its album's list.
			// An album with an empty count gets a total of 0, so nothing is downloaded.
			if (album.getName().equals("Recent Feed")) {
				album.albumId = "Recent Feed";
				photoList = mfacebookUtil.getAllRecentFeedList();
				countTotal = photoList.size();
			} else if (album.getName().equals("Tagged Photos")) {
				photoList = mfacebookUtil.getAllPhotoList(album.albumId + "/photos");
				countTotal = photoList.size();
			} else if (!album.count.equals("")) {
				photoList = mfacebookUtil.getAllPhotoList(album.albumId + "/photos");
				countTotal = Integer.parseInt(album.count);
			} else {
				Log.e(0, "Normal album with no count");
			}

			downloadProgress.setMax(countTotal);
			
			// At most countTotal passes run, each handing the whole list to the cache and adding
			// the count it reports; the cancel flag is checked before every pass.
			for (int i = 0; i < countTotal && !cancelDownload; i++) {
				Integer downloaded = fpdDataCache.downloadPhotos(album.albumId, photoList);
				if (downloaded > 0) {
					downloadSum = downloadSum + downloaded;
					downloadProgress.setProgress(downloadSum);
				}
			}
			if(!isFinishing()){
				handler.sendEmptyMessage(MyAlbumsActivity.MSG_DOWNLOAD_DONE);
			} else {
				// A finishing screen shows no result, so the flags are cleared here.
				clearDownloadFlags();
			}
			// Cleared so a later run with no new tap returns at the null check.
			downAlbum = null;
		}
		
	}

	/** Clearing these flags is what lets onResume start the next download. */
	private static void clearDownloadFlags() {
		download = false;
		downloadSum = 0;
		countTotal = 0;
		cancelDownload = false;
		downloadThreadRunning = false;
	}

	/**
	 * Holds one row's views; only the plain album layout stores it as the row's tag.
	 */
	class AlbumsHolder {
		public ImageView cover;
		public TextView albumName;
		public TextView photos;
		public TextView picNumber;
		public ImageView downloadButton;
		public ImageView searchButton;
	}

	/**
	 * Gets the shared cache and util from the application, wires refresh, search and buttons for
	 * the page mode, and starts the first load on a pool thread.
	 */
	public void initWidget() {
		this.context = MyAlbumsActivity.this;
		fpdDataCache = application.getFPDDataCache();
		mfacebookUtil = application.getFPDfacebookUtil();
		rsp = this.getSharedPreferences(
				"auto_rating", Context.MODE_PRIVATE);
		
		// User may still be null here; sortAlbumsLists fetches it when it is needed.
		this.User = mfacebookUtil.User;
		this.MyAlbumsListView = (PullToRefreshListView) findViewById(R.id.minephotos_list);
		this.MyAlbumsListView.setVisibility(View.GONE);
		this.pgBar = (ProgressBar) findViewById(R.id.myalbums_pgbar);
		this.MyAlbumsListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						tracker.trackEvent("Albums", "AlbumsListRefresh", null, 0);
						Log.d(4, "onRefresh()");
						// The flag makes sortAlbumsLists answer with MSG_REFRESH_LIST, which
						// clears the search field, instead of MSG_GET_ALBUMSLIST.
						Refresh = true;
						new RefreshListThread().execute();
					}
				});
		this.minessearchText = (EditText) findViewById(R.id.my_album_search);
		minessearchText.clearFocus();
		minessearchText.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void afterTextChanged(Editable s) {
				Log.i(4, "afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i(4, "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i(4, "onTextChanged");
				tracker.trackEvent("Albums", "Search", null, 0);
				// Focus and keyboard are dropped only when a non-empty query becomes empty (before
				// != 0); every change, including that one, reruns the search.
				if (s.toString().equals("")&& before != 0) {
					minessearchText.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(minessearchText.getWindowToken(), 0);	

				}
				searchListView(s.toString());
			}

		});

		LeftButton = (Button) findViewById(R.id.album_view_info);
		RightButton = (Button) findViewById(R.id.album_view_menu);
		noresult = (TextView) findViewById(R.id.my_album_noresult);
		
		LeftButton.setOnClickListener(this);
		RightButton.setOnClickListener(this);
		if (friendId != null) {
			title.setText(friendName);
			LeftButton.setVisibility(View.GONE);
			RightButton.setVisibility(View.GONE);
		} else if (AccountID != null) {
			String albumName = AccountTitle;
			// Titles of 18 or more characters are cut to 18 and given "...", so a 25-character
			// title shows as 21 characters.
			if (albumName.length() >= 18)
				albumName = albumName.substring(0, 18) + "...";
			title.setText(albumName);
			addButton = true;
			RightButton.setBackgroundResource(R.drawable.plus_h);
			// With no token passed in, the plus button is hidden, so CreateNewAlbumActivity is
			// only opened with a token to hand on.
			if(AccountToken == null){
				RightButton.setVisibility(View.GONE);
			}
		}

		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				getAlbumsList();//在线程池中获相册列表					
			}
		});


	}

	  // =================get Albums List==================== //    
    private void getAlbumsList(){
		// A null result from the cache leaves the sorted lists as they were and sends no message,
		// so the progress bar stays visible. A screen left meanwhile is not filled either.
		MyAlbumsListNet = null;
		// All three branches pass 0 first; only the second argument differs: the friend id, the
		// account id, or "me".
		if (friendId != null){
			MyAlbumsListNet = fpdDataCache.refreshAlbumsList(0,friendId);//get friend albums list
			
		}else if(AccountID != null){
			MyAlbumsListNet = fpdDataCache.refreshAlbumsList(0,AccountID);//get Accountalbums list
		}else {
			MyAlbumsListNet = fpdDataCache.refreshAlbumsList(0,"me");//mine
		}
		
		if (MyAlbumsListNet  != null && !isFinishing()) {
			sortAlbumsLists();
		} 

    }
  // ================= sort albums list ==================== //   
    public void sortAlbumsLists() {
		albumsNameList = null;
		albumsNameList = new ArrayList<String>();
		SortAlbumsList = null;
		SortAlbumsList = new ArrayList<Album>();
		Album album;
		List<Album> PhotoAlbum;

		PhotoAlbum = MyAlbumsListNet;

		Log.d(4, "MyAlbumsListNet != null");
		// Built-in entries exist only outside account mode: a friend page gets one Tagged Photos
		// entry with an empty count, and the own page gets Tagged Photos and Recent Feed, both
		// built from User.
		if (AccountID == null) {
			if (friendId != null) {
				String name = "Tagged Photos";
				facebookalbums = new Album(friendId, name, "", friendId, null);
				SortAlbumsList.add(facebookalbums);
			} else {
				for (int i = 0; i < 2; i++) {
					if (i == 0) {
						String name = "Tagged Photos";
						if (User == null){
							// The profile is fetched synchronously on this worker thread; if it is
							// still null, the sort stops before any list message is sent.
							mfacebookUtil.getRequestUser("me");
							User = mfacebookUtil.User; // get Me information
							if(User ==null){
								handler.sendEmptyMessage(MSG_NETWORK_ERROR);
								return;
							}
						}
						facebookalbums = new Album(User.id, name, "0", User.id,null);
					} else if (i == 1) {
						String name = "Recent Feed";
						facebookalbums = new Album(User.id, name, "0", null,null);
					}
					SortAlbumsList.add(facebookalbums);
				}
			}
		}

		// wall photos go right after the built-in entries
		for (Iterator<Album> iterator = PhotoAlbum.iterator(); iterator
				.hasNext();) {
			album = iterator.next();
			String wallAlbumName = "Wall Photos";
			String name = album.getName();
			// The whole album name is compared with the start of "Wall Photos", so the exact name
			// matches and so does any prefix of it, such as "Wall" or an empty name.
			if (wallAlbumName.regionMatches(0, name, 0, name.length())) {
				// Slots keep wall photos just after the built-ins: 0 with none, 1 after Tagged
				// Photos on a friend page, 2 after both on the own page; several matches each go
				// into the same slot, in reverse order.
				if (AccountID != null)
					SortAlbumsList.add(0, album);
				else if (friendId != null)
					SortAlbumsList.add(1, album);
				else
					SortAlbumsList.add(2, album);
			} else {
				SortAlbumsList.add(album);
			}
		}
		// Cover loading starts before the handler receives the list; the loader thread captures
		// this list object.
		getImage();

		int length = SortAlbumsList.size();
		// Built after the wall reordering, so index i of the names matches index i of
		// SortAlbumsList.
		for (int i = 0; i < length; i++) {
			album = SortAlbumsList.get(i);
			if (album.name == null) {
				albumsNameList.add("");
			} else {
				albumsNameList.add(album.name);
			}
		}
		if(Refresh){
			Refresh = false;
			handler.sendEmptyMessage(MSG_REFRESH_LIST);
		}else{
			handler.sendEmptyMessage(MSG_GET_ALBUMSLIST);
		}
	}

	
	
	/**
	 * An AsyncTask so that onPostExecute runs on the main thread; the new list itself arrives
	 * separately through MSG_REFRESH_LIST.
	 */
	class RefreshListThread extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			getAlbumsList();
			return SortAlbumsList;
		}
		@Override
		protected void onPostExecute(Object result) {	
				// Stops the pull-to-refresh indicator once the reload has run on the background
				// thread, unless the screen was destroyed meanwhile.
				if (MyAlbumsListView != null)
					MyAlbumsListView.onRefreshComplete();				
			super.onPostExecute(result);
		}
		
	}
	
	// ==================search albums by name==================== //
			private void searchListView(String value) {
				Album album;
				Album searchalbum = new Album();
				int count = 0;
				// An empty or whitespace-only query restores the full sorted list and hides the
				// no-result text.
				if (value == null || value.trim().length() == 0){
					noresult.setVisibility(View.GONE);
					albumsAdapter = new MyAlbumAdapter(context, SortAlbumsList);
					this.MyAlbumsListView.setAdapter(albumsAdapter);
					this.MyAlbumsListView.setVisibility(View.VISIBLE);
					return;
				}
				ArrayList<String> tmpList = new ArrayList<String>();
				List<Album> searchListofAlbums = new ArrayList<Album>();
				for (Iterator<String> iterator = albumsNameList.iterator(); iterator
						.hasNext();) {
					String name = iterator.next();
					// Case-insensitive prefix match: "hol" matches "Holiday", and a query longer
					// than the name never matches.
					if (!name.regionMatches(true, 0, value, 0, value.length()))
						continue;
					else
						count++;
					tmpList.add(name);
					// The static list may have been nulled by another instance's onDestroy, so
					// this falls back to the current sorted list.
					if (searchAlbumsList == null) {
						searchAlbumsList = SortAlbumsList;
					}

					// The names are the same String objects the albums hold, so the == comparison
					// finds the album a name came from; if several match, the last one wins.
					for (Iterator<Album> iterator1 = searchAlbumsList.iterator(); iterator1
							.hasNext();) {
						album = iterator1.next();

						if (tmpList.get(count - 1) == album.name) {
							searchalbum = album;
						}
					}
					// The Tagged Photos entry is left out of every search result.
					if (searchalbum.name.equals("Tagged Photos"))
						continue;
					searchListofAlbums.add(searchalbum);
				}
				if (searchListofAlbums.size() == 0) {
					noresult.setVisibility(View.VISIBLE);
					this.MyAlbumsListView.setVisibility(View.GONE);
					return;
				}
				noresult.setVisibility(View.GONE);
				albumsAdapter = new MyAlbumAdapter(context, searchListofAlbums);
				this.MyAlbumsListView.setAdapter(albumsAdapter);
				this.MyAlbumsListView.setVisibility(View.VISIBLE);

			}
    // ===================album list adapter=============== //
		public class MyAlbumAdapter extends BaseAdapter {

			public List<Album> albums;
			LayoutInflater inflater;
			AlbumsHolder holder;

			public MyAlbumAdapter(Context context, List<Album> listofalbums) {
				this.albums = listofalbums;
				this.inflater = LayoutInflater.from(context);
			}


			public void withdrawKeyboard() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(minessearchText.getWindowToken(), 0);	
			}

			@Override
			public int getCount() {
				// A null list counts as empty, which covers searches run before the first load has
				// filled SortAlbumsList.
				return albums == null ? 0 : albums.size();
			}

			@Override
			public Object getItem(int arg0) {

				return null;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				final Album album = albums.get(position);
				// Each call inflates a fresh row and ignores convertView: a tagged-photo layout
				// with only cover and download icon, a feed row with a fixed label and icon, or a
				// plain album row with name and count.
				holder = null;
				Log.d(5, "==== MyAlbumAdapter ===="
						+ position);
				Log.i(4,
						MyAlbumsListView.getFirstVisiblePosition() + "=================="
								+ MyAlbumsListView.getLastVisiblePosition());

				if (album.getName() == "Tagged Photos") {
					convertView = inflater.inflate(
							R.layout.minephotos_list_taggedphoto_item_layout,
							null);
					holder = new AlbumsHolder();

					holder.cover = (ImageView) convertView
							.findViewById(R.id.minephotos_profilepicture);
					holder.downloadButton = (ImageView) convertView
							.findViewById(R.id.minephotos_download_icon);

				} else if (album.getName() == "Recent Feed") {
					convertView = inflater.inflate(
							R.layout.minephotos_list_album_item_layout, null);
					holder = new AlbumsHolder();
					holder.cover = (ImageView) convertView
							.findViewById(R.id.minephotos_album_cover);
					holder.albumName = (TextView) convertView
							.findViewById(R.id.minephotos_album_name);
					holder.downloadButton = (ImageView) convertView
							.findViewById(R.id.minephotos_download_button);
					holder.picNumber = (TextView) convertView
							.findViewById(R.id.minephotos_album_picnumber);
					holder.photos = (TextView) convertView
							.findViewById(R.id.albums_list_item_info);

					holder.albumName.setText(R.string.view_feedphotos);
					holder.cover.setImageResource(R.drawable.photofeed);
					holder.picNumber.setVisibility(View.GONE);
					holder.photos.setVisibility(View.GONE);
				} else {
					holder = new AlbumsHolder();
					convertView = inflater.inflate(
							R.layout.minephotos_list_album_item_layout, null);
					holder.cover = (ImageView) convertView
							.findViewById(R.id.minephotos_album_cover);
					holder.albumName = (TextView) convertView
							.findViewById(R.id.minephotos_album_name);
					holder.picNumber = (TextView) convertView
							.findViewById(R.id.minephotos_album_picnumber);
					holder.downloadButton = (ImageView) convertView
							.findViewById(R.id.minephotos_download_button);
					convertView.setTag(holder);
					if (album.name!=null) {
						// Same cut as the title: names of 18 or more characters show 18 characters
						// plus "...".
						if (album.name.length() >= 18){
							String albumName = album.name.substring(0, 18) + "...";
							holder.albumName.setText(albumName);
						}else{
							holder.albumName.setText(album.name);
						}
					} else {
						holder.albumName.setText("");
					}
					holder.picNumber.setText(album.count);
					holder.cover.setImageResource(R.drawable.fb_defaultphoto);
				}
				// The bitmap set by getImage's thread replaces the default cover; MSG_SHOW_VIEW
				// makes visible rows redraw to pick it up.
				if (album.coverBitmapImg != null) {
					holder.cover.setImageBitmap(album.coverBitmapImg);
				}
				// A null DBManager is taken as no SD card. Otherwise the album is stored in
				// downAlbum and ResetDownloadStatsActivity opens; the thread starts on a later
				// onResume once download is set.
				holder.downloadButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dbManager = application.getDBManager();
						if(dbManager == null) {
							showNoSDCardDialog();
						}else {
							tracker.trackEvent("Albums", "DownloadAlbum", null, 0);
							downAlbum = album;
							Intent intent = new Intent();
							intent.setClass(context, ResetDownloadStatsActivity.class);
							intent.putExtra("From", "DownLoad");
							intent.putExtra("AlbumName", album.getName());
							intent.putExtra("AlbumID", album.getId());
							startActivity(intent);
						}
					}
				});

				// Opens the photo grid with source "OnlinePhoto" and the album's id, title and
				// count.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(5,
								"MyAlbumsListNet ------ setOnClickListener!!");
						tracker.trackEvent("Albums", "ClickAlbum", null, 0);
						minessearchText.clearFocus();
						Intent intent = new Intent();
						intent.setClass(MyAlbumsActivity.this,PhotoGridActivity.class);
						intent.putExtra("source", "OnlinePhoto");
						intent.putExtra("AlbumID", album.getId());
						intent.putExtra("AlbumTitle", album.getName());
						intent.putExtra("AlbumCount", album.getCount());
						startActivity(intent);
					}
				});
				return convertView;
			}
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(16, keyCode + "   " + KeyEvent.KEYCODE_BACK);

		// Only on the own page: a first Back press resets the cache, closes the database and goes
		// to the home screen instead of finishing; friend and account pages close as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && friendId == null && AccountID == null) {

			application.getFPDDataCache().reset();
			application.closeDB();
			
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);	
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.album_view_info:
			tracker.trackEvent("Albums", "PhotoUploadActionSheet", null, 0);
			Intent intent1 =new Intent();
			intent1.setClass(MyAlbumsActivity.this, PostPhotoActivity.class);
			startActivity(intent1);
			break;
		case R.id.album_view_menu:
			tracker.trackEvent("Albums", "MenuAction", null, 0);
			// Repeated taps are ignored until onPause clears buttondone.
			if(buttondone == false){
				buttondone = true;
				if(addButton){
					Intent intent3 =new Intent();
					intent3.putExtra("AccountTaken", AccountToken);
					intent3.setClass(this, CreateNewAlbumActivity.class);
					startActivity(intent3);			
				}else{
					Intent intent2 =new Intent();
					intent2.setClass(this, MenuActivity.class);
					startActivity(intent2);	
				}
			}
			break;		

		}
	}
	
    public void getImage(){
    		// The thread walks the list it was started for, which a refresh replaces and onDestroy
    		// clears, and stops once the screen is finishing.
    		final List<Album> albums = SortAlbumsList;
    	 	threadPool.execute(new Runnable() {
				@Override
				public void run() {
					int lengh;
		    		if(albums.size() == 0){
		    			lengh = 0;
		    		}else{
		    			lengh = albums.size();
		    		}
					// Stops early once the screen is finishing, so a load left in progress does
					// not keep fetching images.
					for( int  i = 0; i < lengh && !isFinishing(); i++){
						Album album = albums.get(i);
						
						if(album.cover_photo != null){
						Bitmap bitmap = fpdDataCache.getImage(album.cover_photo,null,0);
						    if(bitmap != null){
						    	// An entry whose cover_photo is the very same String object as its
						    	// albumId gets rounded corners of radius 6.2.
						    	if( album.cover_photo == album.albumId){			    		
						    		bitmap = BitmapProcess.getRoundCornerBitmap(bitmap,6.2f);						    	
						    	}
						    	album.SetAlbumCover(bitmap);
						    	Log.i(4, "getImage" + albums.get(i).coverBitmapImg);
						    	if(!isFinishing()){
						    		// only refresh the list when the loaded cover is on screen
						    		if(MyAlbumsListView.getLastVisiblePosition() == -1 && i < 5){
						    			handler.sendEmptyMessage(MSG_SHOW_VIEW);
						    	    }else if(i >= MyAlbumsListView.getFirstVisiblePosition() && i <= MyAlbumsListView.getLastVisiblePosition()){
						    	    	handler.sendEmptyMessage(MSG_SHOW_VIEW);
						    		}
						    	}
						    }

						}
					}
				}
			});
    }
    
    /**
     * Counts uses and records an install date and version code; an upgrade restarts the clock. The
     * prompt needs no rating or refusal, a stored count above 15 (so the 17th call), and more than
     * 30 days since install or upgrade.
     */
    public void autoRate() {
    	SharedPreferences.Editor editor = rsp.edit();
    	int useCount = rsp.getInt("usecount", 0);
		long currentDate;
		float code = 0;
		// If the lookup fails, code stays 0; the stored code is then 0 and is overwritten on a
		// later run.
		try {
			code = this.getPackageManager().getPackageInfo(
						"com.raltetor.photobox", 0).versionCode;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		long installDate = rsp.getLong("install_date", 0);
		// A stored date of 0 means first run, so the current time and version are saved.
		if(installDate == 0) {
			installDate = System.currentTimeMillis();
			editor.putLong("install_date", installDate);
			editor.putFloat("version_code", code);
		}else {
			float versionCode = rsp.getFloat("version_code", 0);
			if(versionCode == 0) {
				editor.putFloat("version_code", code);
			}else if(versionCode < code) { //version has been changed or upgraded
				editor.putFloat("version_code", code);
				installDate = System.currentTimeMillis();
				editor.putLong("install_date", installDate);
			}
		}
		boolean rated = rsp.getBoolean("rated", false);
		boolean rejected = rsp.getBoolean("rejected", false);
		if(!rated && !rejected && useCount > 15) {
			currentDate = System.currentTimeMillis();
			//30 days
			if(currentDate - installDate > 30L * 24 * 60 * 60 * 1000) {
				showRateDialog();
			}	
		}
		
		useCount ++;
		
		editor.putInt("usecount", useCount);
		// commit writes synchronously, so the count is stored before the method returns.
		editor.commit();
    }
    
    /**
     * Rate stores "rated" and opens the store page, No Thanks stores "rejected", and Remind Me
     * Later stores nothing, so the next qualifying load asks again.
     */
    public void showRateDialog() {
		final RatingDialog ratingDialog = new RatingDialog(MyAlbumsActivity.this,0);

	    ratingDialog.setTitle("Rate PhotoBox");
	    ratingDialog.setMessage("If you enjoy using PhotoBox, would you mind taking a " +
	    		"moment to rate it? Itwon't take more than a minute. Thanks for your support!");
	    ratingDialog.setPositiveButton("Rate PhotoBox", new OnClickListener(){
			public void onClick(View v) {				
				Editor editor = rsp.edit();		
				editor.putBoolean("rated", true);
				editor.commit();
				
				Uri uri = Uri.parse(
						                "https://play.google.com/store/apps/details?id=com.raltetor.photobox&feature=search_result");
								        Intent i = new Intent(Intent.ACTION_VIEW,uri);
								        startActivity(i);								
				ratingDialog.dismiss();
			}});
	    ratingDialog.setNeutralButton("Remind me later", new OnClickListener(){
	    	public void onClick(View v) {
	    		ratingDialog.dismiss();
	    	}
	    });
	    ratingDialog.setNegativeButton("No, Thanks", new OnClickListener(){
			public void onClick(View v) {
				Editor editor = rsp.edit();
				editor.putBoolean("rejected", true);
				editor.commit();
				ratingDialog.dismiss();
			}});
	    
	    ratingDialog.show();
    }
    
	/**
	 * Shown when no DBManager is available; OK also cancels the notification with id 0.
	 */
	public void showNoSDCardDialog(){
		Builder custom = new AlertDialog.Builder(this);
		custom.setTitle(R.string.dialog_btn_prompt);
		custom.setMessage(R.string.alert_sd_unavailable);	
		custom.setPositiveButton(R.string.dialog_btn_ok,
				new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {	 			    
			            NotificationManager manager = ((NotificationManager)getSystemService(NOTIFICATION_SERVICE));  
			            manager.cancel(0);	 			
					}
			 		});
		custom.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Both orientation branches are empty, so only the superclass handling has any effect.
	    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	
	    }
	    else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

	    }
	}
	
	/**
	 * Registered only on the own page. The action reruns onResume, which can start a pending
	 * download while the screen is stopped, and a set isCreating triggers a refresh; onResume
	 * leaves isCreating alone here because AccountID is null.
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("MyPhotosActivity")){
				MyAlbumsActivity.this.onResume();
			}
			if(isCreating){
				Refresh = true;
				new RefreshListThread().execute();
				isCreating = false;
			}
		}
		
	}

}
