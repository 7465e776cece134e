/*
 * Shows a searchable list of the user's own accounts followed by their liked pages, each with a
 * cover image, and opens an album screen for a tapped row. A broadcast with the BROADCAST action
 * starts the first load, and a pull-to-refresh starts a reload; both fetch the likes and accounts
 * lists on a background thread and pass them to sortPagesLists. That method merges the two lists,
 * starts a separate thread that fetches the covers, rebuilds the name list used for search, and
 * posts a message to the handler. The handler, running on the UI thread, then swaps in a new
 * PagesAdapter. Typing in the search field rebuilds the adapter from the names whose start matches
 * the text.
 */
package com.raltetor.photobox.activity.mypages;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.feature.PostPhotoActivity;
import com.raltetor.photobox.activity.menu.MenuActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.datastruct.Like;
import com.raltetor.photobox.util.BitmapProcess;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * My page activity
 */
public class MyPagesActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "MyPagesActivity";
    /**
     * Action the receiver registered in onStart listens for; a broadcast with it triggers the
     * initial list load when nothing is loaded yet.
     */
    public static final String BROADCAST = "mypages_recive";

    /**
     * Message codes for the handler: first load, load after a pull-to-refresh, and a repaint after
     * a cover image arrives.
     */
    private static final int MSG_GET_LIKESLIST = 0;
    private static final int MSG_REFRESH_LIST=1;
    private static final int MSG_SHOWPICTURE = 2;

    private EditText searchText;
    private Context context;
    private ImageButton LeftButton;// left upper corner button
    private ImageButton RightButton;// right upper corner button
    private ProgressBar pgBar;
    private TextView noresult;

    private PullToRefreshListView MypagesListView;
    /**
     * Both raw lists are written by background threads and read by sortPagesLists on that same
     * thread.
     */
    private List<Like> AccountsNetList;
    private List<Like> LikesNetList;
    /**
     * Merged list shown when no search is active; sortPagesLists replaces it as a whole rather
     * than editing it in place.
     */
    private List<Like> SortPagesList;
    public LayoutInflater inflater;// XML file parser
    Thread mThread;

    public PagesAdapter pagesAdapter; // adapter for listview

    private FPDDataCache fpdDataCache;
    /**
     * Holds the row names in the same order as SortPagesList, with "" for a missing name, so the
     * search can match on plain strings.
     */
    private ArrayList<String> likesNameList=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(20, " ===== MyPagesActivity onCreate() ====");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mypages_layout);
        inflater = LayoutInflater.from(this);

        initWidget(); // initialize widget
    }

    /**
     * Runs on the shared thread pool; the likes list is fetched before the accounts list, and
     * sortPagesLists then merges them and notifies the handler.
     */
    private void getAccountsList() {
        threadPool.execute(new Runnable() {
            public void run() {
                LikesNetList = fpdDataCache.refreshLikesList(0, "me/likes");
                AccountsNetList = fpdDataCache.refreshAccountList(0, "me/accounts");
                sortPagesLists();
            }
        });
    }
    /**
     * Set on the UI thread when a pull-to-refresh starts, then read and cleared in sortPagesLists
     * so the handler gets MSG_REFRESH_LIST instead of MSG_GET_LIKESLIST.
     */
    private boolean Refresh=false;

    @Override
    protected void onStart() {
        Log.d(20, " ===== MyPagesActivity onStart() ====");

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST);
        // The receiver is registered here and unregistered in onDestroy, so it stays active while
        // the activity is stopped in the background.
        registerReceiver(broadcastReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(20, " ===== MyPagesActivity onDestroy() ====");
        // Sets the interrupt flag of the cover loader so its loop exits before the next image
        // fetch.
        if (mThread != null) {
            mThread.interrupt();
        }

        unregisterReceiver(broadcastReceiver);
    }

    /**
     * initialize widget
     */
    public void initWidget() {
        Log.d(20, " ===== MyPagesActivity initWidget() ====");
        context = this;
        fpdDataCache = application.getFPDDataCache();

        LeftButton = (ImageButton) findViewById(R.id.mypages_imageButton_camera); // left
                                                                                  // button
        RightButton = (ImageButton) findViewById(R.id.mypages_imageButton_menu); // right
                                                                                 // button

        LeftButton.setOnClickListener(this);
        RightButton.setOnClickListener(this);
        noresult = (TextView) findViewById(R.id.my_pages_noresult);

        MypagesListView = (PullToRefreshListView) findViewById(R.id.pages_list);
        // A cache colour hint of 0 is transparent.
        MypagesListView.setCacheColorHint(0);
        // The list stays hidden and the progress bar shows until the handler receives the first
        // list message.
        MypagesListView.setVisibility(View.GONE);
        pgBar = (ProgressBar) findViewById(R.id.pages_pgbar);
        MypagesListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	tracker.trackEvent("MyPages", "MypagesListRefresh", null, 0);
                // The flag must be set before the task starts, because sortPagesLists reads it on
                // the task's thread to pick the message code.
                Refresh=true;
                new RefreshListThread().execute();
            }
        });

        searchText = (EditText) findViewById(R.id.pages_search);
        searchText.clearFocus();
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When a deletion leaves the field empty (before is non-zero), focus is dropped
                // and the soft keyboard is hidden; the empty text then restores the full list
                // below.
                if (s.toString().equals("") && before != 0) {
                    searchText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                searchListView(s.toString());
            }

            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
        });
    }

    /**
     * keywords search in the listview;
     * 
     * @param value
     *            keywords
     */
    private void searchListView(String value) {
        int count = 0;
        Like searchpage = new Like();
        // Empty or whitespace-only text restores the full merged list and hides the "no result"
        // label.
        if (value == null || value.trim().length() == 0) {
            noresult.setVisibility(View.GONE);
            pagesAdapter = new PagesAdapter(context, SortPagesList);
            MypagesListView.setAdapter(pagesAdapter);
            MypagesListView.setVisibility(View.VISIBLE);
            return;
        }
        ArrayList<String> tmpList = new ArrayList<String>();
        List<Like> searchListofPages = new ArrayList<Like>();

        for (String s : likesNameList) {
            // A case-insensitive prefix test: "ph" matches "Photos", and text longer than the name
            // never matches.
            if (s.regionMatches(true, 0, value, 0, value.length())) { // ignore
                                                                      // case
                                                                      // checking
                count++;
                tmpList.add(s); // add next matching item

                for (Like like : SortPagesList) {
                    // The names in likesNameList are the same String objects as the Like names,
                    // which is what lets this identity comparison find the row for the matched
                    // name; count - 1 is the index of the name just added.
                    if (tmpList.get(count - 1) == like.name) {
                        searchpage = like;
                    }
                }
                searchListofPages.add(searchpage);
            }
        }
        // An empty result hides the list and shows the "no result" label instead of showing an
        // empty adapter.
        if (searchListofPages.size() == 0) {
            noresult.setVisibility(View.VISIBLE);
            MypagesListView.setVisibility(View.GONE);
        } else {
            noresult.setVisibility(View.GONE);
            pagesAdapter = new PagesAdapter(context, searchListofPages);
            MypagesListView.setAdapter(pagesAdapter);
            MypagesListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View Adapter
     */
    public class PagesAdapter extends BaseAdapter {
        public List<Like> PagesList;

        /**
         * constructor method which will bind data to View
         */
        public PagesAdapter(Context context, List<Like> listofpagesLists) {
            this.PagesList = listofpagesLists;
            // Replaces the activity's inflater field, which getView uses.
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A null list counts as empty, so an adapter built before data arrives reports no
            // rows.
            if (PagesList == null || PagesList.size() == 0) { //solve null point
                return 0;
            } else {
                return PagesList.size();
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(20, " ===== getView ====" + position);
            // Each call inflates a new row, so the holder set as the tag is only attached and is
            // not read back here.
            convertView = inflater.inflate(R.layout.friend_list_item_layout, null);
            PagesHolder holder = new PagesHolder();
            final Like like = PagesList.get(position);

            holder.pagecover = (ImageView) convertView.findViewById(R.id.friends_head_photo); // publisher
                                                                                              // photo
            holder.pageName = (TextView) convertView.findViewById(R.id.friends_name); // publisher
                                                                                      // name
            String name = like.getName();
            convertView.setTag(holder);

            // Names of 18 characters or more are cut to 18 and get "..." added, so a 20-character
            // name is shown as 21 characters.
            if (name != null && name.length() >= 18) {
                name = name.substring(0, 18) + "...";
            }
            holder.pageName.setText(name);

            if (like.coverBitmapImg != null) {
                holder.pagecover.setImageBitmap(like.coverBitmapImg);
            } else {
                holder.pagecover.setImageResource(R.drawable.fb_defaultphoto);
            }

            // The listener captures this row's Like, so the click passes that page's id, name and
            // access token to MyAlbumsActivity.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View clickview) {
                	searchText.clearFocus();
                	tracker.trackEvent("MyPages", "ClickPage", null, 0);
                    Log.d(20, " ===== convertView.setOnClickListener ====");
                    Intent intent = new Intent();
                    intent.setClass(MyPagesActivity.this, MyAlbumsActivity.class);
                    intent.putExtra("AccountID", like.getId());
                    intent.putExtra("AccountTitle", like.getName());
                    intent.putExtra("AccountTaken", like.access_token);
                    MyPagesActivity.this.startActivity(intent);
                }
            });

            return convertView;
        }

        public void withdrawKeyboard() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    class PagesHolder {
        public ImageView pagecover;
        public TextView pageName;
    }

    /**
     * when back from other activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mThread != null && mThread.isInterrupted()) {
            synchronized (mThread) {
                mThread.notify();
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mypages_imageButton_camera: // upload
            tracker.trackEvent("MyPages", "PhotoUploadActionSheet", null, 0);
            Intent intent = new Intent();
            intent.setClass(this, PostPhotoActivity.class);
            startActivity(intent);
            break;
        case R.id.mypages_imageButton_menu: // menu
            tracker.trackEvent("MyPages", "MenuAction", null, 0);
            intent = new Intent();
            intent.setClass(this, MenuActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * Sends Message to UI Thread, and adds new page to end of list.
     */
    private void sortPagesLists() {
        // Runs on a background thread, from the thread pool or the refresh task, and not on the UI
        // thread.
        SortPagesList = null;
        SortPagesList = new ArrayList<Like>();
        List<Like> likesList = LikesNetList;
        List<Like> accountsList = AccountsNetList;
        // Accounts come first, then each liked page whose id matches no account. For example,
        // accounts [A,B] and likes [B,C] give [A,B,C]. A like reaches the add branch only after it
        // has been compared with every account. Repeated entries within the likes list are not
        // merged.
        if (accountsList != null && accountsList.size() > 0) {
            SortPagesList.addAll(accountsList);
            if (likesList != null) {
                for (Like like : likesList) {
                    for (int i = 0; i < accountsList.size(); i++) {
                        if (like.id.equals(accountsList.get(i).id)) {
                            break;
                        } else if (i == accountsList.size() - 1) {
                            SortPagesList.add(like);
                        }
                    }
                }
            }
        } else {
            SortPagesList = LikesNetList;
        }
        // Cover loading starts before the handler is told about the new list, so early covers may
        // arrive before an adapter exists.
        getImage();

        // save name for keywords search
        likesNameList.clear();
        // The names are built from the same list and in the same order that the adapter shows, so
        // the search finds the same Like objects.
        for (int i = 0, length = SortPagesList.size(); i < length; i++) {
            Like item = SortPagesList.get(i);
            if (item.name == null) {
                likesNameList.add("");
            } else {
                likesNameList.add(item.name);
            }
        }
        // Clearing the flag here means a later load from the broadcast path sends the first-load
        // message again.
        if(Refresh){
        	Refresh=false;
        	handler.sendEmptyMessage(MSG_REFRESH_LIST);
        }else{
        	handler.sendEmptyMessage(MSG_GET_LIKESLIST);
        }

    }

    /**
     * get images
     */
    public void getImage() {
        // The thread walks the list it was started for, which a refresh replaces, and stops once
        // interrupted.
        final List<Like> pages = SortPagesList;
        mThread = new Thread() {
            public void run() {
                // The result is always pages.size(); an empty list skips the loop.
                int lengh = pages.size() == 0 ? 0 : pages.size();
                for (int i = 0; i < lengh && !isInterrupted(); i++) {
                    Like like = pages.get(i);
                    if (like.id != null) {
                        Bitmap bitmapImg = fpdDataCache.getImage(like.id, null, 0);
                        if (bitmapImg != null) {
                            bitmapImg = BitmapProcess.getRoundCornerBitmap(bitmapImg, 6.2f);
                            like.SetLikeCover(bitmapImg);
                            // A last visible position of -1 means the list has not been laid out
                            // yet, so only the first five covers trigger a repaint. After layout,
                            // only covers for rows on screen trigger one.
                            if (MypagesListView.getLastVisiblePosition() == -1 && i < 5) {
                                handler.sendEmptyMessage(MSG_SHOWPICTURE);
                            } else if (i >= MypagesListView.getFirstVisiblePosition()
                                    && i <= MypagesListView.getLastVisiblePosition()) {
                                handler.sendEmptyMessage(MSG_SHOWPICTURE);
                            }
                        }
                    }

                }
            }
        };

        mThread.start();
    }

    /**
     * Created on the activity's thread, so every case below runs on the UI thread and can touch
     * views and the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_LIKESLIST:
                Log.i(20, "=========MSG_GET_LIKESLIST:============");
                if (SortPagesList == null || SortPagesList.size() == 0) {
                    Log.i(20, "=========MSG_GET_LIKESLIST:============" + SortPagesList);
                    noresult.setVisibility(View.VISIBLE);
                } else {
                    noresult.setVisibility(View.GONE);
                    pagesAdapter = new PagesAdapter(context, SortPagesList);
                    MypagesListView.setAdapter(pagesAdapter);
                    MypagesListView.setVisibility(View.VISIBLE);

                }
                // Only the first load hides the progress bar; the refresh case below leaves it as
                // it is.
                pgBar.setVisibility(View.GONE);
                break;
            case MSG_SHOWPICTURE:
                Log.i(20, "=========MSG_SHOWPICTURE:============");
                // This redraws the rows so covers stored by the image thread become visible. Before
                // the first list message there is no adapter yet, and it shows the covers itself.
                if (pagesAdapter != null)
                    pagesAdapter.notifyDataSetChanged();
                break;
            case MSG_REFRESH_LIST:
            	Log.i(20, "=========MSG_REFRESH_LIST:============");
                if(SortPagesList == null || SortPagesList.size() == 0){
                    noresult.setVisibility(View.VISIBLE);
                }else{
                    noresult.setVisibility(View.GONE);
                    pagesAdapter = new PagesAdapter(context, SortPagesList);
                    MypagesListView.setAdapter(pagesAdapter);
                    MypagesListView.setVisibility(View.VISIBLE);
                }
                // Clearing the search text triggers the TextWatcher, which calls searchListView
                // with "" and so resets the adapter to the full refreshed list.
                searchText.setText("");
                break;
            // Shows the toast only while the networkerror flag is false.
            case 270: // network error
            	tracker.trackEvent("MyPages", "GetImageError", null, 0);
                if (!networkerror) {
                    Toast.makeText(context, "The picture can not be loaded .Make sure your network is good !", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                Log.d(20, "unkown message:" + msg.what);
                break;
            }
        }
    };

    /**
     * Handling of onKeyDown
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean returnValue = false;
        Log.i(20, keycode + "   " + KeyEvent.KEYCODE_BACK);
        // Only the first back press event (repeat count 0) is handled here; later repeats and all
        // other keys go to the default handling.
        if ((keycode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            application.getFPDDataCache().reset();
            application.closeDB();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // After the cache is reset and the database is closed, the home screen is brought up
            // instead of finishing this activity, and returning true stops the default back
            // handling.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keycode, event);
        }
        return returnValue;
    }

    /**
     * get configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = this.getResources().getConfiguration().orientation;
        }
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(20, "======receive broadcast=====" + intent.getAction());
            onResume();
            // The fetch runs only when no merged list exists or it is empty, so repeated
            // broadcasts do not reload data that is already there.
            if (SortPagesList == null || SortPagesList.size() == 0) {
                getAccountsList();
            }

        }
    };


	/**
	 * Runs the reload behind a pull-to-refresh; sortPagesLists posts its message to the handler
	 * from doInBackground itself.
	 */
	class RefreshListThread extends AsyncTask<Object,Object,Object>{

		@Override
		protected Object doInBackground(Object... params) {
		    // Interrupting first stops the old cover thread from going on through the previous
		    // list while a new one is built and a new loader is started.
		    if (mThread != null) {  //when refresh the list ,should stop get image thread first
	            mThread.interrupt();
	        }
            LikesNetList = fpdDataCache.refreshLikesList(0, "me/likes"); // refresh data
            AccountsNetList = fpdDataCache.refreshAccountList(0, "me/accounts");
            sortPagesLists();
            return SortPagesList;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after the reload and ends the pull-to-refresh indicator,
			// whatever the result.
			MypagesListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
