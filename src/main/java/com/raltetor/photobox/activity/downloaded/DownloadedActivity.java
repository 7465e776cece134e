/*
 * Shows the albums stored on the device as a list that ends in a footer row counting them, and
 * filters that list by name prefix as the user types. Each album row can be opened, exported or
 * deleted. getAlbumsList rebuilds the list from the application's local album cache, and the
 * broadcast receiver calls it whenever an Intent with the BROADCAST action arrives; the receiver
 * is registered in onStart and unregistered in onDestroy. Row clicks record albumPosition and
 * albumID. When one of the public static flags is set, onResume works on that album on a
 * background thread, and a Handler message finishes the work on the main thread.
 */
package com.raltetor.photobox.activity.downloaded;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.feature.PostPhotoActivity;
import com.raltetor.photobox.activity.menu.MenuActivity;
import com.raltetor.photobox.activity.menu.ResetDownloadStatsActivity;
import com.raltetor.photobox.activity.photos.PhotoGridActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.storage.DBManager;
import com.raltetor.photobox.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * DESCRIPTION:
 * 1. Displays the downloaded albums in a list view.
 * 2. Clicking an album item opens PhotoGridActivity.
 * 3. Albums can be deleted after a long click.
 */
public class DownloadedActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = "DownloadedActivity";
	
	//Checked in onResume() to delete, export or update the selected album.
	public static Boolean deleteDone = false;
	/**
	 * When true on resume and deleteDone is false, the album in albumID is exported through
	 * saveToPhone; deleteDone is checked first, so only one of the two runs per resume.
	 */
	public static Boolean downDone = false;
	/**
	 * When true on resume, the row at albumPosition gets remainPhotoNum as its photo count, and
	 * both values are then reset.
	 */
	public static Boolean deletePhotoDone = false;
	public static int remainPhotoNum;
	
	//Album names used for searching the list view
	private ArrayList<String> albumsNameList = new ArrayList<String>();
	/**
	 * Shared with SavedPhotosAdapter, whose constructor reassigns it from the context it is given.
	 */
	public LayoutInflater inflater;
	/**
	 * Action the receiver listens for; a matching broadcast reloads the whole list.
	 */
	public static final String BROADCAST = "downloaded_recive";
	private Button LeftButton;
	private Button RightButton;
	private Context context;
	private DBManager dbManager ;
	private EditText searchText;
	private ListView listView;
	private ProgressBar pgBar ;
	private ProgressDialog pBar;
	private TextView noresult;
	/**
	 * Message codes sent from worker threads to handler.
	 */
	private static final int MSG_DELETE = 0;
	private static final int MSG_SAVE_TO_PHONE = 1;	
	/**
	 * Replaced with a new adapter each time the full list or a search result is shown.
	 */
	public SavedPhotosAdapter savedPhotosAdapter ;
	/**
	 * Held as the cache returns it; its indices line up one to one with albumsNameList, which
	 * removeAlbum relies on.
	 */
	private List<Album> savedAlbumsList ;
	/**
	 * The same albums in reverse order, plus one blank Album appended as the footer row.
	 */
	private List<Album> sortAlbumsLists;
	/**
	 * Set by row clicks; onResume and handler read both this and albumID later.
	 */
	int albumPosition;
	String albumID ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(2, " ===== DownloadedActivity onCreate() ====");
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.downloaded_layout);
		context = this;
		inflater = LayoutInflater.from(this);
		// initWidget looks up views, so it needs the layout set first.
		initWidget();
		
	}
	
	private void getAlbumsList(){
		sortAlbumsLists = new ArrayList<Album>();
		albumsNameList.clear();
		// A null list leaves sortAlbumsLists holding only the footer, so the footer shows 0.
		savedAlbumsList = application.getFPDDataCache().getLocalAlbumList();	
		
		if(savedAlbumsList != null){
			int length = savedAlbumsList.size();
			for(int i = 0; i < length; i++){
				Album a = savedAlbumsList.get(i);
				sortAlbumsLists.add(0,a);// add in reverse order, the last one first
				// Null names become "" so that albumsNameList keeps one entry per album, in the
				// same order as savedAlbumsList.
				if(a.name ==null){					
					albumsNameList.add("");
				}else{
					albumsNameList.add(a.name);
				}
			}			
		}
		// The adapter treats the last element as the footer and shows size minus one; for example,
		// 3 albums give a list of 4 and a footer reading 3.
		Album a = new Album();
		sortAlbumsLists.add(a);
		savedPhotosAdapter = new SavedPhotosAdapter(context, sortAlbumsLists);
		listView.setAdapter(savedPhotosAdapter);
		listView.setVisibility(View.VISIBLE);
		// The progress bar is hidden once the first list is set.
		pgBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		// Registered here and unregistered in onDestroy; getAlbumsList runs only when this
		// broadcast arrives.
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(BROADCAST);
    	registerReceiver(broadcastReceiver, intentFilter);
		super.onStart();
		Log.d(2, " ===== DownloadedActivity onStart() end====");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	/**
	 * Name: initWidget()
	 * DESCRIPTION:
	 * Init the basic button onClick Listener;
	 * init the title bar: include the info and menu buttons.
	 */
	public void initWidget() {	
		Log.d(2, " ===== DownloadedActivity initWidget() ====");
		pgBar = (ProgressBar) findViewById(R.id.download_pgbar);
		LeftButton = (Button)findViewById(R.id.view_info);
		RightButton = (Button)findViewById(R.id.view_menu);
		LeftButton.setOnClickListener(this);
		RightButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.savedphotos_list);
		noresult = (TextView)findViewById(R.id.download_noresult);
		searchText = (EditText) findViewById(R.id.download_search);		
		searchText.clearFocus();
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {			
				// before != 0 means characters were removed, so emptying the box by deleting text
				// drops focus and hides the keyboard.
				if(s.toString().equals("") && before != 0){
					searchText.clearFocus();
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); 
				}
				// Every change re-filters, including the change to empty text, which restores the
				// full list.
				searchListView(s.toString());
				tracker.trackEvent("Downloaded", "Search", null, 0);
			}
		});			
	}
	private void searchListView(String value){
		List<Album> searchListofAlbums = null;
		int count = 0;
		Album searchalbum = new Album();
		// Blank or whitespace-only text restores the full reversed list with its footer, and no
		// result message is shown.
		if(value == null || value.trim().length() == 0){
			noresult.setVisibility(View.GONE);
			savedPhotosAdapter = new SavedPhotosAdapter(context, sortAlbumsLists);
			listView.setAdapter(savedPhotosAdapter);
			listView.setVisibility(View.VISIBLE);
			return;
		}
		final ArrayList<String> tmpList = new ArrayList<String>();
		searchListofAlbums = new ArrayList<Album>();
		for(String s : albumsNameList){
			// Case-insensitive prefix test: "tr" matches "Trip" but not "Atrium", and a name
			// shorter than the typed text never matches.
			if(s.regionMatches(true, 0, value, 0, value.length())){
				count += 1 ;
				tmpList.add(s);
				// The album with that name is looked up in savedAlbumsList, so results follow the
				// stored order and not the reversed order of the full list.
				for (Album album : savedAlbumsList) {
					if(tmpList.get(count-1) == album.name){
						searchalbum = album ;
					}
				}
				searchListofAlbums.add(searchalbum);
			}
		}
			// With no matches, the list is hidden and the no result text takes its place.
			if(searchListofAlbums.size() == 0){
				noresult.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				// A footer Album is appended so the footer row counts only the matches.
				Album a = new Album();
				searchListofAlbums.add(a);
				noresult.setVisibility(View.GONE);
				savedPhotosAdapter = new SavedPhotosAdapter(context, searchListofAlbums);
				listView.setAdapter(savedPhotosAdapter);
				listView.setVisibility(View.VISIBLE);
			}		
	}
	/**
	 * Drops a deleted album from the full list and from the names the search runs on, then shows
	 * what the current search gives.
	 */
	private void removeAlbum(Album album){
		sortAlbumsLists.remove(album);
		// The name is removed by index and must go before the album leaves savedAlbumsList,
		// because indexOf needs it still there.
		albumsNameList.remove(savedAlbumsList.indexOf(album));
		savedAlbumsList.remove(album);
		// Re-running the current search shows the change whether or not a filter is active.
		searchListView(searchText.getText().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(2, " ===== DownloadedActivity onResume() ====");
		if(deleteDone){
			deleteDone = false ;
			// A spinner shows while the album in albumID is deleted from the database on a worker
			// thread; MSG_DELETE then dismisses it and drops the row.
			pBar = new ProgressDialog(this);
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pBar.setMessage("Deleting...");
			pBar.setCancelable(true);
			pBar.show();
			new Thread() {
				@Override
				public void run() {
					Log.i(2, "" + albumPosition);
					dbManager = application.getDBManager();			
					if (dbManager != null) {
						dbManager.deleteAlbum(albumID);						
					}
					handler.sendEmptyMessage(MSG_DELETE);
				}								
			}.start();			
		}else if(downDone){
			downDone = false ;
			pBar = new ProgressDialog(this);
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	
			pBar.setMessage("Exporting...");
			pBar.setCancelable(true);
			saveToPhone();	
		}
		// Checked apart from the two flags above, so a count update can follow a delete or export
		// in the same resume.
		if(deletePhotoDone){
			//Just update the remain photo number
			savedPhotosAdapter.albums.get(albumPosition).setCount(remainPhotoNum + "");
			deletePhotoDone = false;
			remainPhotoNum = 0;
			savedPhotosAdapter.notifyDataSetChanged();			
		}
		
	}
	
	/**
	 * Shows the horizontal dialog prepared in onResume, then saves each photo of albumID on a
	 * worker thread.
	 */
	private void saveToPhone() {
		pBar.show();	
		new Thread() {
			@Override
			public void run() {
				int lengh = 0;
				int i = 0;
				List<Photo> photo = null;
				dbManager = application.getDBManager();
				if (dbManager != null) {
					photo = dbManager.getPhotoList(albumID, 0);
					if(photo != null){
						lengh = photo.size();
					}
				}
				// The maximum is the photo count; it stays 0 when there is no DBManager or no
				// photo list.
				pBar.setMax(lengh);
				for(i = 0; i < lengh; i++){
					Bitmap bitmap = photo.get(i).photo;
					if(bitmap != null){
						if(application.saveImageToSD(photo.get(i).photoId, bitmap)){
							
						}
						// Progress is the index of the last photo that had a bitmap, whether or
						// not its save succeeded.
						pBar.setProgress(i);	
					}
				}
				// Sent after the loop in every case, so the success Toast shows even when no photo
				// was saved.
				handler.sendEmptyMessage(MSG_SAVE_TO_PHONE);					
			}								
		}.start();							
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds one row per album and a footer row for the last element; every list it receives is
	 * expected to end with that footer Album.
	 */
	public class SavedPhotosAdapter extends BaseAdapter{
		/**
		 * One flag for all rows of this adapter, switched by long clicks to track whether a delete
		 * button is showing.
		 */
		Boolean delButview = false;
		public List<Album> albums;
		/**
		 * Overwritten on every getView call with the current row's name, then shortened for
		 * display.
		 */
		public String albumName ;
		public SavedPhotosAdapter(Context context,List<Album> listofalbums){
			this.albums = listofalbums;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return albums == null || albums.size() ==0 ? 0 : albums.size();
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
		public View getView(final int position, View contextView, ViewGroup arg2) {
			final AlbumsHolder holder;
			final View view;
			// The last position is always the footer, which shows the number of albums above it.
			if(position == albums.size() - 1 ){
				view = inflater.inflate(R.layout.public_savedphotos_list_footer, null);
				holder = new AlbumsHolder();
				holder.albumsNumber = (TextView) view.findViewById(R.id.saved_albums_number);
				int count = albums.size() - 1;
				holder.albumsNumber.setText(""+count);				
			}else{
				final Album album = albums.get(position);				
				albumName = album.getName();		
				Bitmap albumCover = album.getAlbumCover();
				String picNumber = album.getCount();
				
				holder = new AlbumsHolder();
				view = inflater.inflate(R.layout.downloaded_list_album_item_layout, null);
				holder.cover = (ImageView) view.findViewById(R.id.savedphotos_album_cover);
				holder.albumName = (TextView) view.findViewById(R.id.savedphotos_album_name);
				holder.picNumber = (TextView) view.findViewById(R.id.savedphotos_album_picnumber);
				holder.downloadButton =(ImageView) view.findViewById(R.id.savedphotos_arrow);
				holder.deleteButton = (Button) view.findViewById(R.id.list_item_delete);
				holder.deleteButton.setText(R.string.btn_delete);
				// Removes the row from the lists at once, then deletes albumID from the database
				// in the background; albumID is set by the long click that reveals this button.
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						tracker.trackEvent("Downloaded", "DeleteAction", null, 0);
						removeAlbum(album);
						new Thread() {
							@Override
							public void run() {
								dbManager = application.getDBManager();			
								if (dbManager != null) {
									dbManager.deleteAlbum(albumID);
								}								
							}								
						}.start();						
					}
				});
				
				view.setTag(holder);	
				// Names of 18 characters or more are cut to 18 and get "..." appended; a
				// 20-character name shows its first 18 characters plus "...".
				if(albumName != null && albumName.length() >= 18 ){	//The Album Name length limit is 18.
					albumName = albumName.substring(0, 18) + "...";
				}
				holder.albumName.setText(albumName);
				if(picNumber != null){
					holder.picNumber.setText(picNumber);
				}else{
					holder.picNumber.setText("0");
				}
				holder.cover.setImageBitmap(albumCover);			
				holder.downloadButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// albumPosition and albumID are recorded so that onResume can act on this row
						// after ResetDownloadStatsActivity returns.
						albumPosition = position;
						tracker.trackEvent("Downloaded", "DownloadAction", null, 0);						
						albumID = album.getId();		    
						// The extras carry this album's name and id to ResetDownloadStatsActivity.
						Intent intent = new Intent();
						intent.setClass(context, ResetDownloadStatsActivity.class);
						intent.putExtra("From", "Delete");
						intent.putExtra("AlbumName", album.getName());
						intent.putExtra("AlbumID", albumID);
						startActivity(intent); 						
					}
				});						
				
				// A plain click hides this row's delete button and opens PhotoGridActivity for the
				// album.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						searchText.clearFocus();
						tracker.trackEvent("Downloaded", "ViewAlbumDownloaded", null, 0);
						albumPosition = position;
						holder.deleteButton.setVisibility(View.GONE);
						delButview = false;
						Log.d(2, "DownloadedActivity ------ setOnClickListener!!");
						Intent intent = new Intent();
						intent.setClass(DownloadedActivity.this,
								PhotoGridActivity.class);
						intent.putExtra("source", "SavedPhoto");
						intent.putExtra("AlbumID", album.albumId);
						intent.putExtra("AlbumTitle", album.getName());
						intent.putExtra("AlbumCount", album.getCount());
						intent.putExtra("type", "downloaded");
						startActivity(intent);
					}
				});						
				// Each long click shows or hides the delete button and records albumID when
				// showing it; returning true consumes the event, so the plain click does not also
				// fire.
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						tracker.trackEvent("Downloaded", "LongClickAlbum", null, 0);
						if(!delButview){
							delButview = true;
							albumID = album.getId();
							holder.deleteButton.setVisibility(View.VISIBLE);
						}else{
							delButview = false;
							holder.deleteButton.setVisibility(View.GONE);
						}
						return true;
					}
				});								
			}
			return view;
		}
		public void withdrawKeyboard(){		
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); 	
		}							
	}	
	/**
	 * Filled fresh for each row; only albumsNumber is set for the footer.
	 */
	class AlbumsHolder{
		public ImageView cover;
		public Button deleteButton;
		public ImageView downloadButton;
		public TextView albumName;
		public TextView picNumber;		
		public TextView albumsNumber;
	}
	
	/**
	 * DESCRIPTION:
	 * Handles MSG_DELETE and MSG_SAVE_TO_PHONE.
	 * MSG_DELETE: dismisses the progress dialog, refreshes the list and shows "Done".
	 * MSG_SAVE_TO_PHONE: dismisses the progress dialog and shows the export success Toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){			
				case MSG_DELETE:
					// The dialog is dismissed before the row goes, whatever the database call did.
					pBar.dismiss();
					// albumPosition is the position, in the shown list, of the last download-arrow click.
					removeAlbum(savedPhotosAdapter.albums.get(albumPosition));
					Toast.makeText(DownloadedActivity.this,
							"Done", Toast.LENGTH_SHORT).show();
					break;
				case MSG_SAVE_TO_PHONE:
					pBar.dismiss();
					Toast.makeText(DownloadedActivity.this,
							R.string.view_room_detail_savesuc, Toast.LENGTH_LONG).show();
					break;
			}
			
		}
		
	};

	@Override
	public void onClick(View v) {
		// The two title bar buttons each open their own activity; any other view id is ignored.
		switch (v.getId()) {
		case R.id.view_info:
			tracker.trackEvent("Downloaded", "PhotoUploadActionSheet", null, 0);
			Intent intent = new Intent();
	    	intent.setClass(this, PostPhotoActivity.class);
	    	startActivity(intent);	
			break;
		case R.id.view_menu:
			tracker.trackEvent("Downloaded", "MenuAction", null, 0);
			Intent intent1 = new Intent();
	    	intent1.setClass(this, MenuActivity.class);
	    	startActivity(intent1);
			break;			
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
        	
        }
        int currentOrientation = this.getResources().getConfiguration().orientation;
        if (currentOrientation ==  Configuration.ORIENTATION_PORTRAIT) {
        	
        }		
	}
	/**
	 * Drops the current sorted list and rebuilds everything from the cache, which also resets the
	 * adapter and discards any active filter result.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(2, "======receive broadcast=====" + intent.getAction());
			
				if(intent.getAction().equals(BROADCAST)){
					sortAlbumsLists = null;
					getAlbumsList();				
				}			
		}
	};	
}
