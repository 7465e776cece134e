/*
 * Serves Facebook data and images to the app's screens and keeps a size-capped on-disk photo
 * cache. Request methods pass work to FPDfacebookUtil together with fbCallback. fbCallback stores
 * the results in the hashtables and sends them on to the caller's Handler. Some callback codes
 * with a null handler instead save photos to DBManager through downloadPhotos. getImage looks for
 * a bitmap in three places in turn: the PhotosCache SQLite table, DBManager, and the network.
 * Network downloads go into shared request queues, which requestThread workers drain on two fixed
 * pools. getBitmapFromCache, putBitmapToCache and updateTTL share ttlMap, cachedData and
 * cachedEntries, and use them to choose which cache rows to evict.
 */
package com.raltetor.photobox.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Comment;
import com.raltetor.photobox.datastruct.FacebookUser;
import com.raltetor.photobox.datastruct.Like;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.datastruct.Tag;
import com.raltetor.photobox.storage.DBManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Methods here run on caller threads, pool threads, the upload thread and the init thread. The
 * Hashtables and synchronized lists are thread-safe per call, but fields such as friendList,
 * downloadList and cachedData are plain fields with no lock.
 */
public class FPDDataCache {
	public static final int MSG_IMG_LOADED	= 100;
	/**
	 * Set by callback code 100. Once it is set, getUser returns it directly and makes no new
	 * request.
	 */
	FacebookUser cachedUser;
	/**
	 * getBitmap closes this in its finally block whenever it is non-null.
	 */
	public static AndroidHttpClient httpclient = null;
	
	private FPDfacebookUtil fpdfacebookUtil;
	private DBManager dbManager;
	
	/**
	 * Keyed by the owner object id passed to the album request. refreshAlbumsList replaces the
	 * entry, and reset clears it.
	 */
	Hashtable<String, List<Album>> cachedAlbumList = new Hashtable<String, List<Album>>();
	/**
	 * Keyed by album id. downloadPhotos reads album metadata and cover ids from here, so an album
	 * is only found if an album list containing it arrived first.
	 */
	Hashtable<String, Album> albumMap = new Hashtable<String, Album>();
	Hashtable<String, Photo> photoMap = new Hashtable<String, Photo>();
	Hashtable<String, List<Tag>> cachedTagList = new Hashtable<String, List<Tag>>();
	Hashtable<String, List<Comment>> cachedCommentList = new Hashtable<String, List<Comment>>();	
	Hashtable<String, Like> likeMap = new Hashtable<String, Like>();
	Hashtable<String, List<Like>> cachedLikesList = new Hashtable<String, List<Like>>();	
	/**
	 * Most request methods overwrite this with their resultTo. fbCallback forwards a result only
	 * when the result's handler shares this handler's Looper, so the most recent caller decides
	 * which looper can receive.
	 */
	Handler mHandler;
	
	
	/**Friends Lists**/
	List<FacebookUser> friendList = null;
	List<Like> likeslist = null;
	List<Like> accountsList = null;
	
	/**photos comments**/
	List<Comment> commentsList = null;	
	int gotBitmaps = 0;
	
	/**
	 * URLs that already have a non-duplicate download queued. Only reset clears it, so every later
	 * cache miss for the same URL is queued as a duplicate.
	 */
	Hashtable<String, String> positionRequested = new Hashtable<String, String>();
	Hashtable<String, Handler> backupHandler = new Hashtable<String, Handler>();	
	
	static final int MAX_BATCH_DOWNLOAD_PHOTOS = 3;
	/**
	 * Requests whose type, without the loopback bit, is 0 or 1 go here and are served by
	 * requestThreadPool. All other types go to downloadQueue and downloadThreadPool.
	 */
	List<request> requestQueue = Collections.synchronizedList(new LinkedList<request>());
	List<request> downloadQueue = Collections.synchronizedList(new LinkedList<request>());
	List<dbRequest> dbQueue = Collections.synchronizedList(new LinkedList<dbRequest>());
	List<uploadRequest> uploadQueue = Collections.synchronizedList(new LinkedList<uploadRequest>());

	/**
	 * The rest of a photo list that downloadPhotos has not yet saved. A call with a null list
	 * continues from it, and it becomes null once it is used up.
	 */
	List<Photo> downloadList = null;
	/**
	 * Static, so it holds the most recent IOException from any getBitmap call on any thread, not
	 * necessarily from the request that is being reported.
	 */
	static Exception lastDownloadError;
	
	/**
	 * This handler is passed as resultTo by uploadPhoto(Bitmap, ...). Message what 0 shows a toast
	 * built from arg1 (downloaded) and arg2 (total); all other codes are ignored.
	 */
	private Handler handler = new Handler() {			
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
				case 0:
					Toast.makeText(app, "Successfully downloaded " + msg.arg1 + " of " + msg.arg2
							+ " photos.\n\nDownloaded photos can be found in Saved Photos tab of the app.", Toast.LENGTH_LONG).show();
					break;
				
				default:
					break;
			}
		}
	};

	/**
	 * Single completion point for FPDfacebookUtil requests. Each what code sets the cast of obj,
	 * which cache is updated, and whether the result is forwarded to resultTo or saved through
	 * downloadPhotos.
	 */
	FPDfacebookUtil.FBCallback fbCallback = new FPDfacebookUtil.FBCallback() {	
		
		@Override
		public void requestCompleted(Object obj, String objID, int what, Handler resultTo) {
			switch(what) {
			case 70:
				// Forwarding requires resultTo to be on the same Looper as mHandler. A result for
				// a handler on another looper is dropped here.
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(70, obj);
					resultTo.sendMessage(msg);
				}
				break;
			case 100:
				cachedUser = (FacebookUser) obj;
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(100, obj);
					resultTo.sendMessage(msg);
				}
				break;
			case 110:
				friendList = (List<FacebookUser>) obj;
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(110, obj);
					resultTo.sendMessage(msg);
				}
				break;
				
			case 120:
				// A null resultTo means nobody waits for the list, so the photos are saved under
				// the fixed "Recent Feed" album instead of being forwarded.
				if(resultTo == null)
				{
					List<Photo> photolist = (List<Photo>) obj;
					if(photolist != null)
					{
						downloadPhotos("Recent Feed", photolist);
					}
					else
						Log.e(1, "Recent Feed: photolist == null");
				}
				else
				{
					if(mHandler.getLooper().equals(resultTo.getLooper()))
					{
						Message msg = resultTo.obtainMessage(120, obj);
						resultTo.sendMessage(msg);
					}
				}
				break;	
				
			case 130:
				// As with code 120, a null resultTo saves the list through downloadPhotos, this
				// time under objID.
				if(resultTo == null)
				{
					List<Photo> taggedPhoto = (List<Photo>) obj;
					if(taggedPhoto != null)
					{
						downloadPhotos(objID, taggedPhoto);
					}
					else
						Log.e(1, "Tagged photo: photolist == null");
				}
				else
				{
					if(mHandler.getLooper().equals(resultTo.getLooper()))
					{
						Message msg = resultTo.obtainMessage(130, obj);
						resultTo.sendMessage(msg);
					}
				}
				break;	
				
			case 140:
				// Every album in the list is indexed by its id before the list is stored under the
				// owner id, so downloadPhotos can find these albums later.
				List<Album> albumlist = (List<Album>) obj;
				for(Album a : albumlist)
					albumMap.put(a.albumId, a);
				cachedAlbumList.put(objID, albumlist);
				
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(140, obj);
					resultTo.sendMessage(msg);
				}
				break;	
				/** Photo **/
			case 150:
				// Photos are indexed by id before either branch runs. A null resultTo, as passed
				// through getPhotoList, saves them under the album objID.
				List<Photo> photoList = (List<Photo>) obj;
				for(Photo p : photoList)
					photoMap.put(p.photoId, p);				
				
				if(resultTo == null)
				{
					downloadPhotos(objID, photoList);
				}
				else
				{
					if(mHandler.getLooper().equals(resultTo.getLooper()))
					{
						Message msg = resultTo.obtainMessage(150, obj);
						resultTo.sendMessage(msg);
					}
				}
				break;
				
				/** Photo Tags **/
			case 160:
				cachedTagList.put(objID, (List<Tag>)obj);
				
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(160, obj);
					resultTo.sendMessage(msg);
				}
				break;
				
				/** Photo Comments **/
			case 170:
				cachedCommentList.put(objID, (List<Comment>)obj);
				
				
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(170, obj);
					resultTo.sendMessage(msg);
				}
				break;
			case 180:
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(180, obj);
					resultTo.sendMessage(msg);
				}
				break;
				
			case 190:
				// Code 190 is received and dropped.
				break;
				
			case 200:
			// These two codes only notify and carry no object. They are sent without the looper
			// check, so resultTo must not be null here.
			case 220:
				resultTo.sendEmptyMessage(what);
				break;
				
			case 210:
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(210, obj);
					resultTo.sendMessage(msg);
				}
				break;
				
			case 230:
				String url = (String)obj;
				Log.d(1, "objID = " + objID + ", got url = " + url);
				break;	
				
			case 280:
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(280, obj);
					resultTo.sendMessage(msg);
				}
				break;
				
			case 290:
				likeslist = (List<Like>) obj;
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(290, obj);
					resultTo.sendMessage(msg);
				}
				break;
				
			case 300:
				accountsList = (List<Like>) obj;
				if(mHandler.getLooper().equals(resultTo.getLooper()))
				{
					Message msg = resultTo.obtainMessage(300, obj);
					resultTo.sendMessage(msg);
				}
				break;	
				
			default:
				Log.e(1, "Undefined message received: " + what);
				break;
			}
		}
	};

	WeaverPhotoBoxApplication app;
	
	private ExecutorService requestThreadPool;
	private ExecutorService downloadThreadPool;
	
	static final int MAX_ALLOWED_TASKS = 5;		
	
	/**
	 * Builds the pools and opens the cache database on the calling thread. getCacheInfo runs on
	 * its own thread, and until it fills ttlMap, getBitmapFromCache treats every existing row as a
	 * miss.
	 */
	public FPDDataCache(WeaverPhotoBoxApplication a) {
		app = a;
		fpdfacebookUtil = app.getFPDfacebookUtil();
		// Each pool has at most MAX_ALLOWED_TASKS (5) threads, so up to five requestThreads can
		// drain one queue at a time.
		requestThreadPool = Executors.newFixedThreadPool(MAX_ALLOWED_TASKS);
		downloadThreadPool = Executors.newFixedThreadPool(MAX_ALLOWED_TASKS);

		helper = new DBHelper(a);
		db = helper.getWritableDatabase();
		Thread initThread = new Thread() {
			@Override
			public void run() {
				getCacheInfo();		
			}			
		};		
		initThread.start();
	}
	
	/**
	 * Clears the per-object list caches, pending-download bookkeeping and both image queues, then
	 * drops and recreates the PhotosCache table. albumMap, photoMap and the DBManager store are
	 * left untouched.
	 */
	public void reset() {
		Log.d(1, "reset()");
		cachedAlbumList.clear();
		cachedTagList.clear();
		cachedCommentList.clear();
		
		positionRequested.clear();
		backupHandler.clear();

		requestQueue.clear();
		downloadQueue.clear();
		
		resetCacheTable();
	}
	
	
	static final int MAX_RETRY_TIMES = 3;
	
	/**
	 * One image fetch. retry counts failed attempts, and duplicate marks a second request for a
	 * URL that already has a non-duplicate request in flight.
	 */
	private class request
	{
		String objectID;
		String url;
		Integer type;
		Integer priority;
		Handler handler; 
		Integer retry;
		ImageCallback callback;
		boolean duplicate;
		
		public request() {
		}
		public request(String objID, String url, Integer type, Integer priority, Handler handler, ImageCallback callback, boolean dup)
		{
			this.objectID = objID;
			this.url = url;
			this.type = type;
			this.priority = priority;
			this.handler = handler;
			this.callback = callback;
			this.retry = 0;
			this.duplicate = dup;
		}
	}
	
	/**
	 * Holds an album, its photos, and total, failed and retry counters. total is taken from the
	 * list size when the request is built.
	 */
	private class dbRequest
	{
		Album album;
		List<Photo> photoList;
		Integer total;
		Integer failed;
		Integer retry; 
		
		public dbRequest() {
		}

		public dbRequest(Album album, List<Photo> photoList) {
			this.album = album;
			this.photoList = photoList;
			this.total = photoList.size();
			this.failed = 0;
			this.retry = 0;
		}
	}
	
	/**
	 * One queued upload of the file at path to albumID with the caption notes. The bitmap is
	 * loaded lazily through callback when the upload thread reaches it.
	 */
	private class uploadRequest
	{
		BatchCallBack callback;
		String path;
		String albumID; 
		String notes;
		
		public uploadRequest() {
		}
		public uploadRequest(BatchCallBack callback, String path, String albumID, String notes)
		{
			this.callback = callback;
			this.path = path;
			this.albumID = albumID;
			this.notes = notes;
		}
	}
	
	/**
	 * Worker that drains a shared request queue. Several of these may run on the same queue at
	 * once, each started by a getImage call.
	 */
	class requestThread extends Thread 
	{
		List<request> queue;
		final ImageCallback mcallback;
		request imgReq;
		
		/**
		 * c is handed to getBitmap. Each request's own callback, not c, is what gets the result.
		 */
		public requestThread(List<request> requestList, ImageCallback c)
		{
			this.queue = requestList;
			this.mcallback = c;
		}
		
		@Override
		public void run() {
			try {
				// A failed request goes back to the tail of the queue. With MAX_RETRY_TIMES at 3,
				// a URL is tried three times in total: retries 1 and 2 re-queue, and retry 3
				// reports lastDownloadError, the last IOException caught by getBitmap on any thread.
				while(!queue.isEmpty())
				{
					Bitmap bitmap = null;
					request req;
					// Other request threads take from the same queue; the check and the take
					// hold its lock together.
					synchronized (queue) {
						if (queue.isEmpty()) break;
						req = queue.remove(0);
					}
					// imgReq is this thread's request. The catch blocks below report to its
					// callback.
					imgReq = req;						
					Log.d(1, "getBitmap(" + req.objectID + "), url = " + req.url );
						
					// A duplicate waits 100 ms so the first request for the URL may finish and
					// store the image. It then reads the cache and only downloads if the image is
					// still missing.
					if (req.duplicate)
					{
						sleep(100);
						bitmap = getBitmapFromCache(req.url);
					}
					if (bitmap == null) bitmap = getBitmap(req.url, mcallback);
					
					if(bitmap == null)
					{
						Log.d(1, "bitmap ========== null");
						req.retry++;
						if(req.retry < MAX_RETRY_TIMES)
						{
							Log.d(1, "getBitmap(" + req.objectID + "), retry = " + req.retry );
							queue.add(req);
						}
						else if(req.callback != null)
							req.callback.imageerror(lastDownloadError);							
					}
					else // with non-null bitmap
					{
						gotBitmaps ++;

						Log.d(1, "getBitmap(" + req.objectID + "): Got bitmap! " + queue.size() + " request(s) left.");
						
						// Only non-duplicate requests write the cache, because putBitmapToCache
						// returns early for URLs already in ttlMap.
						if (!req.duplicate)
							putBitmapToCache(req.url, bitmap);								
									
						// Callbacks run on this pool thread, not on the UI thread, so UI work
						// inside imageLoaded must be posted to a Handler.
						if(req.callback != null)
							req.callback.imageLoaded(bitmap, req.objectID);					
					}
				}
			} catch (IOException e) {		
				// Any exception, including an interrupt during the duplicate sleep, ends this
				// thread's loop. Only the current request's callback is told, and the remaining
				// requests stay queued for other workers.
				Log.w(1, "getBitmap() error: " + e.getMessage());
				if(imgReq.callback != null)
					imgReq.callback.imageerror(e);				
			} catch (Exception e) {
				Log.w(1, "getBitmap() error: " + e.getMessage());
				if(imgReq.callback != null)
					imgReq.callback.imageerror(e);				
			}
		}
	}
		
	/**
	 * Returns null on any failure instead of throwing. An IOException is kept in lastDownloadError
	 * for the request thread's error callback. Connecting and reading each time out after 5 seconds.
	 */
	private static Bitmap getBitmap(String url, ImageCallback callback) throws IOException {		
		Bitmap bm = null;	
		
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			               
			InputStream is = conn.getInputStream();
			
			BufferedInputStream bis = new BufferedInputStream(is);

			// The decoder reads through FlushedInputStream over the raw stream, not over bis, so
			// its skip calls are completed in full.
			bm = BitmapFactory.decodeStream(new FlushedInputStream(is));
	    	bis.close();
	    	is.close();	
		}
		catch (UnknownServiceException u)
		{
			u.printStackTrace();
		}
		catch (IOException e) {
			// Only the plain IOException branch records lastDownloadError. UnknownServiceException
			// is caught by the branch above and only printed.
			lastDownloadError=e;		     	
		}
		catch (IllegalStateException e) {
		  			
			Log.w(1, "Incorrect URL: " + url);

		} catch (Exception e) {                
			Log.w(1, "Error while getting bitmap");
			e.printStackTrace();
		}finally {
			if(httpclient != null){
				httpclient.close(); 
			}
		}       
	
		if(bm != null)			
			Log.d(1, "getBitmap() bm = " + bm.getHeight() +"*"
				+ bm.getWidth() );
		else			
			Log.d(1, "getBitmap() returns null");
		
		return bm;
	}
	
	/**
	 * Wraps a stream so that skip(n) keeps going until n bytes are skipped or the end is reached,
	 * instead of stopping at the first short skip.
	 */
	private static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }
	    
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            // When the underlying skip makes no progress, one byte is read to tell a stall
	            // from the end. With n = 10 and the inner stream skipping 4, then 0, the method
	            // reads one byte and carries on from 5 skipped.
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}

	/**
	 * Results of queued image downloads. imageLoaded gets the object id of the request, and
	 * imageerror gets the exception, or lastDownloadError after the last retry.
	 */
	public interface ImageCallback 
	{
		public void imageLoaded(Bitmap bitmap, String objectID);
		public void imageerror(Exception e);
	}
	
	/**
	 * Lets callers supply the bitmap for a file path, used by queued uploads and by
	 * postPhotoToWall when no bitmap is given.
	 */
	public interface BatchCallBack {
		public Bitmap getBitmapFromPath(String path);
	}
	
	
	/**
	 * Asynchronous. Completion comes back through fbCallback to resultTo.
	 */
	public void createAlbum(String token, String name, String description, Handler resultTo)
	{
		Log.d(1, "createAlbum()");
		mHandler = resultTo;
		fpdfacebookUtil.postCreateAlbum(token, name, description, resultTo, fbCallback);		
	}
	
	/**
	 * Returns the cached user, or null after starting a fetch whose result arrives as message 100
	 * and also fills cachedUser.
	 */
	public FacebookUser getUser(String objID, Handler resultTo) 
	{
		Log.d(1, "getUser()");
		FacebookUser user = null;
		mHandler = resultTo;
		if(cachedUser != null)
		{
			user = cachedUser;
		}
		else
		{
			fpdfacebookUtil.getUser(objID, resultTo, fbCallback);
		}
		return user;
	}
	
	/**
	 * Returns friendList without a request unless forceFresh is set or no list has arrived yet.
	 * Otherwise it returns null, and the list comes as message 110.
	 */
	public List<FacebookUser> getFriendList(Boolean forceFresh, Handler resultTo) 
	{
		Log.d(1, "getFriendList()");
		List<FacebookUser> ret = null;
		if(forceFresh || friendList == null)
		{
			mHandler = resultTo;
			fpdfacebookUtil.getFriends(resultTo, fbCallback);			
		}
		else
			ret = friendList;
		return ret;
	}
	
	/**
	 * Always returns null, and forceFresh has no effect. The albums arrive as message 140 after
	 * fbCallback has indexed them.
	 */
	public List<Album> getAlbumList(String objID, Boolean forceFresh, Handler resultTo) {
		Log.d(1, "getAlbumList()");
		List<Album> ret = null;		
		mHandler = resultTo;
		fpdfacebookUtil.getAlbumsList(objID, resultTo, fbCallback);
		return ret;
	}
	
	/**
	 * With a null resultTo, mHandler is left as it is, and the callback saves the photos through
	 * downloadPhotos instead of forwarding them.
	 */
	public List<Photo> getPhotoList(String objID, Boolean forceFresh, Handler resultTo) {
		Log.d(1, "getPhotoList()");
		List<Photo> ret = null;		
		if(resultTo != null)
			mHandler = resultTo;

		fpdfacebookUtil.getAlbumPhotosList(objID, resultTo, fbCallback);

		return ret;
	}
	
	/**
	 * Always returns null. A null resultTo makes the feed photos be saved under "Recent Feed".
	 */
	public List<Photo> getRecentFeed(Handler resultTo) {
		Log.d(1, "getRecentFeed()");
		List<Photo> ret = null;		
	
		if(resultTo != null)
			mHandler = resultTo;
		
		fpdfacebookUtil.getNewsFeed(resultTo, fbCallback);
			

		return ret;
	}
	
	/**
	 * Always returns null. With a null resultTo, the tagged photos are saved under UserId as the
	 * album id.
	 */
	public List<Photo> getTagsPhotos(String UserId, Handler resultTo) {
		Log.d(1, "getTagsPhotos()");
		List<Photo> ret = null;		
		if(resultTo != null)
			mHandler = resultTo;

		fpdfacebookUtil.getTagsPhotos(UserId, resultTo, fbCallback);

		return ret;
	}
	
	/**
	 * Synchronous pass-through to FPDfacebookUtil, and it does not touch cachedTagList.
	 */
	public List<Tag> getTags(String photoID) {
		
		return fpdfacebookUtil.getPhotoTags(photoID);
	}
	
	/**
	 * Always returns null, and forceRefresh has no effect. The comments arrive as message 170 and
	 * are stored under photoID.
	 */
	public List<Comment> getComments(String photoID, Boolean forceRefresh, Handler resultTo) {
		Log.d(1, "getComments()");
		List<Comment> ret = null;		
		mHandler = resultTo;

		fpdfacebookUtil.getPhotoComments(photoID, resultTo, fbCallback);
		return ret;
	}

	public void postTag(String photoID, String tagged_user_id, String x, String y, Handler resultTo)
	{
		Log.d(1, "postTag()");
		mHandler = resultTo;
		fpdfacebookUtil.postPhotoTag(photoID, tagged_user_id, x, y, resultTo, fbCallback);
	}
		
	public void postComment(String photoID, String message, Handler resultTo)
	{
		Log.d(1, "postComment()");
		mHandler = resultTo;
		fpdfacebookUtil.postPhotoComment(photoID, message, resultTo, fbCallback);
	}
	
	/**
	 * Synchronous form. It returns whatever FPDfacebookUtil returns for the post, and neither
	 * mHandler nor fbCallback is involved.
	 */
	public String postComment(String photoID, String message) {

		return fpdfacebookUtil.postPhotoComment(photoID,message);
	}
	
	public String sharePhoto(String caption, Bitmap b) {
		return fpdfacebookUtil.postImgToWall(caption, b);
	}
	
	public void deleteComment(String commentID, Handler resultTo)
	{
		Log.d(1, "deleteComment()");
		mHandler = resultTo;
		fpdfacebookUtil.deletePhotoComment(commentID, resultTo, fbCallback);
	}
	
	public void postLike(String photoID, String message, Handler resultTo)
	{
		Log.d(1, "postLike()");
		mHandler = resultTo;
		fpdfacebookUtil.postPhotoLike(photoID, message, resultTo, fbCallback);
	}
	
	public String postPhotoToWall(String message, Bitmap bitmap)
	{
		Log.d(1, "postPhotoToWall()");
		return fpdfacebookUtil.postImgToWall(message, bitmap);
	}    
	
	/**
	 * When bitmap is null, it is loaded from path through callback before the post, so callback
	 * must then be non-null.
	 */
	public void postPhotoToWall(BatchCallBack callback, String path, String caption, Bitmap bitmap, Handler resultTo)
	{
		Log.d(1, "postPhotoToWall()");
		mHandler = resultTo;		
		if(bitmap == null)
			bitmap = callback.getBitmapFromPath(path);
		fpdfacebookUtil.postImgToWall(caption, bitmap, resultTo, fbCallback);
	}
	
	public void shareApp()
	{
		Log.d(1, "shareApp()");
		fpdfacebookUtil.ShareThisApp();
	}
	
	/**
	 * Always returns null. The likes arrive as message 290 and also fill likeslist.
	 */
	public List<Like> getLikes(Boolean forceRefresh, Handler resultTo) {
		Log.d(1, "getLikes()");
		List<Like> ret=null;
		mHandler = resultTo;
		
		fpdfacebookUtil.getMyLikes(resultTo, fbCallback);
		return ret;
	}
	
	/**
	 * Always returns null. The accounts arrive as message 300 and also fill accountsList.
	 */
	public List<Comment> getAccounts(Boolean forceRefresh, Handler resultTo) {
		Log.d(1, "getComments()");
		List<Comment> ret = null;		
		mHandler = resultTo;
		fpdfacebookUtil.getMyAccounts(resultTo, fbCallback);
		return ret;
	}
	
	/**
	 * One worker drains uploadQueue in order, and uploadThreadRunning keeps a second worker from
	 * starting; the worker clears it under the same lock as it finds the queue empty. Requests
	 * whose bitmap comes back null, that have no album id, or whose reading or posting throws
	 * are dropped without notice.
	 */
	public synchronized void uploadPhoto(BatchCallBack callback, String path, String albumID, String notes)
	{
		Log.d(1, "uploadPhoto()");
		uploadQueue.add(new uploadRequest(callback, path, albumID, notes));
		// Runs under this object's lock, the same lock the worker holds when it finds the queue
		// empty. A request added here is therefore either seen by the running worker or starts a
		// new one.
		if(!uploadThreadRunning)
		{
			uploadThreadRunning = true;
			Thread uploadThread = new Thread() 
			{
				@Override
				public void run() {
					while(true)	
					{
						uploadRequest req;
						synchronized (FPDDataCache.this) {
							if(uploadQueue.isEmpty()) {
								uploadThreadRunning = false;
								break;
							}
							req = uploadQueue.remove(0);
						}
						// Reading and posting run outside the lock, so uploadPhoto callers are not
						// blocked while a photo is sent.
						try {
							Bitmap bitmap = req.callback.getBitmapFromPath(req.path);
							if(bitmap != null && req.albumID != null) {
								fpdfacebookUtil.postImgToAlbum(req.albumID, req.notes, bitmap);
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}			
			};	
			uploadThread.start();
			
		}
	}
	
	/**
	 * Not queued. The post goes straight to FPDfacebookUtil, with the handler field as the result
	 * target.
	 */
	public void uploadPhoto(Bitmap bitmap, String albumID, String notes)
	{
		Log.d(1, "uploadPhoto()");
		fpdfacebookUtil.postImgToAlbum(albumID, notes, bitmap, handler, fbCallback);
	}
	
	/**
	 * Guarded by the FPDDataCache monitor. Both the synchronized uploadPhoto and the worker's
	 * synchronized block read and write it.
	 */
	boolean uploadThreadRunning = false;
	
	/**
	 * Returns null when the application has no DBManager.
	 */
	public List<Album> getLocalAlbumList() {
		Log.d(1, "getLocalAlbumList()");
		List<Album> albumlist = null;
		dbManager = app.getDBManager();
		if(dbManager != null)
			albumlist = dbManager.getAlbumList();
		return albumlist;
	}
	
	public List<Photo> getLocalPhotoList(String albumID, Integer type) {
		Log.d(1, "getLocalPhotoList()");
		List<Photo> photolist = null;
		dbManager = app.getDBManager();
		if(dbManager != null)
			photolist = dbManager.getPhotoList(albumID, type);
		return photolist;
	}
	
	/**
	 * Saves only the first photo per call and removes it from the caller's list. The remainder is
	 * kept in downloadList, and a later call with a null list continues from it. Returns 0 or 1.
	 * It returns 1 early, writing nothing but still keeping the remainder, when the photo is
	 * already stored under the same album.
	 */
	public Integer downloadPhotos(String albumID, List<Photo> photoList)
	{
		Log.d(1, "downloadPhotos(" + albumID + ")");
		
		Album album;
		Integer ret = 0;
		List<Photo> downloadablePhotoList = new ArrayList<Photo>();		
		
		// "Recent Feed" is not a real album. It gets a fixed id and name and a bundled cover
		// image, so no cover download happens for it.
		if(albumID.equals("Recent Feed"))
		{			
			if( photoList == null )
				photoList = downloadList;
			if( photoList == null )
				photoList = fpdfacebookUtil.getAllRecentFeedList();			
					
			album = new Album();
			album.albumId = album.name = "Recent Feed";
			album.cover_photo = null;
			album.coverBitmapImg = BitmapFactory.decodeResource(app.getResources(), R.drawable.photofeed);
		}
		else // normal albums				
		{
			// Album lists that have already arrived supply the real album. Otherwise a placeholder
			// is built whose cover_photo is the id itself, so the cover fetch below asks for that
			// object's picture.
			album = albumMap.get(albumID);
			if( photoList == null )
				photoList = downloadList;
			
			if( photoList == null )
				photoList = fpdfacebookUtil.getAllPhotoList(albumID + "/photos");
			// Tagged photos, constructs an album manually
			if ( album == null ) {
				album = new Album();
				album.albumId = albumID;
				album.name = "Tagged Photos";
				album.cover_photo = albumID; 
			}
			album.coverBitmapImg = null;
		}

		if(album == null)
		{
			Log.e(1, "Album == null");
		}
		else
		{				
			// An empty list also clears downloadList, so the next null-list call fetches afresh.
			if( photoList == null || photoList.isEmpty())
			{					
				downloadList = null;
				Log.e(1, "photoList == null");
				
			}
			else
			{
				Photo photo = photoList.remove(0);
				
				/* Check database for photo info, ignoring type (thumb/full) */
				List<Photo> photolist = getLocalPhotoList(photo.photoId, 1);
				if( photolist != null && !photolist.isEmpty() )
				{
					/* Photo already exists in the database */
					if( photolist.get(0).albumId.equals(albumID) )
					{
						// The photo is already stored under this album, so the call counts it as
						// done and only updates the remainder.
						ret = 1;						
						/* More photos to be downloaded */
						if( !photoList.isEmpty())
							downloadList = photoList;
						else if( downloadList != null && downloadList.isEmpty())
							downloadList = null;
						return ret;
					}	
					else
					{
						// Stored under another album: its saved bitmap is reused, so the download
						// loop below is skipped and the photo is written under this album too.
						dbManager = app.getDBManager();
						if(dbManager != null)
						{
							photo.photo =  dbManager.getBitmap(photo.photoId, 1);							
						}
					}
				}	
				// Cover fetch: up to MAX_RETRY_TIMES rounds, each checking the cache before
				// downloading. Downloaded covers are not written to the cache.
				if(album.coverBitmapImg == null && album.cover_photo != null)
				{
					String url = fpdfacebookUtil.getURLByPhotoID(album.cover_photo, "picture");
					if(url != null)
					{			
						for (int i = 0; i < MAX_RETRY_TIMES; i ++) {
							album.coverBitmapImg = getBitmapFromCache(url);				
							if (album.coverBitmapImg != null) break;
							try {
								album.coverBitmapImg = getBitmap(url, null);
							} catch (IOException e) {
								e.printStackTrace();
							}				
							
							if(album.coverBitmapImg != null)
								break;
						}
					}
					else
						Log.e(1, "getImage: url == null");
				}
				// Covers that could not be loaded fall back to the bundled default image, so the
				// album is always written with a cover.
				if(album.coverBitmapImg == null)
				{
					album.coverBitmapImg = BitmapFactory.decodeResource(app.getResources(), R.drawable.fb_defaultphoto);
				}
				
				/* Photo needs to be downloaded */
				for (int i = 0; i < MAX_RETRY_TIMES && photo.photo == null; i ++) {
					// Up to three rounds. The source URL is resolved once if the photo has none,
					// and the cache is checked each round before a download is tried.
					if( photo.sourceURL == null)
						photo.sourceURL = fpdfacebookUtil.getURLByPhotoID(photo.photoId, "source");
					photo.photo = getBitmapFromCache(photo.sourceURL);								
					if (photo.photo != null) break;
					
					try {
						photo.photo = getBitmap(photo.sourceURL, null);
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}

				if(photo.photo != null)
				{
					ret ++;
					downloadablePhotoList.add(photo);
				}
					
				/* More photos to be downloaded */
				if( !photoList.isEmpty())
				{
					downloadList = photoList;
				}
				// Example: downloadList holds one photo and the call passes null. photoList is
				// that same list, the remove empties it, and this check sets downloadList to null.
				if( downloadList != null && (downloadList.isEmpty() || downloadList.size() == 0))
					downloadList = null;
				
				/* Store the downloaded photo in the database */
				dbManager = app.getDBManager();
				// The list holds zero or one photo. DBManager gets the album even when the
				// download failed.
				if(dbManager != null)
					dbManager.writePhotoList(album, downloadablePhotoList);
			}
		}
		return ret;
	}
	
	/**
	 * Only requestQueue is searched, so requests for types 2 and up in downloadQueue are never
	 * cancelled here.
	 */
	public void cancelRequest(Handler handler)
	{
		Log.d(1, "cancelRequest()");
		// Request threads take from the head of the queue meanwhile; the walk holds its lock.
		synchronized (requestQueue) {
			for (int position = 0; position < requestQueue.size(); position++) 
			{
				request req = requestQueue.get(position);
				if (req.handler.equals(handler))
				{
					requestQueue.remove(position);
					// stay on this index, the next request has moved into it
					position--;
				}
			}
		}
	}
	
	/**
	 * Returns the URL with the smallest TTL strictly below max_ttl, keeping the first one found on
	 * a tie. It returns null when ttlMap is empty or every entry is at max_ttl.
	 */
	public String getMinTTL() {
		Integer ttlmin = max_ttl, ttlcur = 0;
		String minkey = null;
		
		for (Iterator iter = ttlMap.keySet().iterator();
				iter.hasNext();) {
			String key = iter.next().toString();
			ttlcur = ttlMap.get(key);
			if(ttlcur != null && ttlcur < ttlmin) {
				ttlmin = ttlcur;
				minkey = key;
			}
		}
		return minkey;
	}
	
	/**
	 * Ages the cache on each hit. The hit URL gains 2 (capped at max_ttl), then every entry,
	 * including the hit, loses 1 down to a floor of 0. Example: the hit URL at 265 and others at
	 * 255 end at 266 and 254.
	 */
	public void updateTTL(String url) {
		Integer ttlcur = 0;
		
		ttlcur = ttlMap.get(url);
		if (ttlcur != null) {
			ttlMap.remove(url);
			
			ttlcur += 2;
			if ( ttlcur >= max_ttl ) {
				ttlcur = max_ttl;
			}
			ttlMap.put(url, ttlcur);
		} else {
			Log.e(1, "updateTTL: ttl = null, url = " + url);
			Log.e(1, "updateTTL: " + ttlMap.toString());
		}
		
		String key;
		// This loop includes the URL that was just raised, so its net gain per hit is 1.
		for (Iterator iter = ttlMap.keySet().iterator();
				iter.hasNext();) {
			key = iter.next().toString();
			ttlcur = ttlMap.get(key);
			
			if(ttlcur != null) {
				if( ttlcur > 0) {
					ttlcur --;
				}
				ttlMap.put(key, ttlcur);
			} else {
				Log.e(1, "updateTTL: ttl = null, url = " + key);
				Log.e(1, "updateTTL: " + ttlMap.toString());
			}
		}		
	}
	
	static final int MAX_PHOTO_CACHE_SIZE = 4194304; // 4M bytes (in total)
	/**
	 * Bit flag ORed into getImage's type. When set, the callback is also called for cache and
	 * DBManager hits, and the bit is stripped before the type is used.
	 */
	private static final int TYPE_LOOPBACK = 0x100;	
	private static final Integer limit = 2;
	/**
	 * Starting TTL for rows found at startup. New inserts get 10 more (265), so fresh downloads
	 * outlive rows loaded earlier.
	 */
	private static final Integer default_ttl = 255;
	/**
	 * 2^30, both the cap for updateTTL and the threshold above which getMinTTL ignores an entry.
	 */
	private static final Integer max_ttl = 1073741824;
	
	/**
	 * Zero-length array used only as a monitor. It orders the contains check, eviction and insert
	 * in putBitmapToCache across threads.
	 */
	private static final byte[] _writeLock = new byte[0];
	/**
	 * URL to TTL. A key here marks a row in PhotosCache. getCacheInfo, putBitmapToCache, eviction,
	 * resetCacheTable and closeDB keep it in step with the table.
	 */
	ConcurrentHashMap<String, Integer> ttlMap = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Returns null without querying when the URL is null or not in ttlMap. A hit decodes the
	 * stored JPEG and ages all entries through updateTTL.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		byte[] photoBlob = null;
		Cursor c = null;
		
		Log.d(1, "getBitmapFromCache(" + url + ")");
		if ( url != null && ttlMap.containsKey(url) == true) {
			try {
				c = db.rawQuery("SELECT * FROM PhotosCache WHERE URL = ?", new String[] { url });
				if (c != null && c.moveToFirst()) {
					
					photoBlob = c.getBlob(c.getColumnIndex("Photo"));
							
					if(photoBlob != null) 
					{
						bitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
						updateTTL(url);
					}
				} 
			} catch(OutOfMemoryError oom) {
				// A blob too large to decode is reported as a miss, and the row stays.
				Log.e(1, "getBitmapFromCache: out of memory.");
				oom.printStackTrace();
			} finally {
				if(c != null) try { c.close(); } catch (Exception e) {}
			}			
		} 
		
		return bitmap;
	}
	/**
	 * Returns 0 for a null bitmap or an already cached URL, including one another thread inserted
	 * first. Once the insert is attempted it returns 1, even if the insert threw.
	 */
	public Integer putBitmapToCache(String url, Bitmap photo) {
		Cursor c = null;
		Integer result = 0;
		
		Log.d(1, "putBitmapToCache(" + url + ")");
		
		if(photo != null && !ttlMap.containsKey(url)) {				
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The stored size is the JPEG at quality 100, so SIZE and cachedData count compressed
			// bytes, not the bitmap's memory.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			Integer size = baos.size();			
			
			synchronized (_writeLock) {
				// Repeated under the lock because another thread may have cached the same URL
				// between the outer check and here.
				if(ttlMap.containsKey(url) == true)
					return result;
				
				try {
					// Evicts the lowest-TTL row until the new image fits. Example: cachedData
					// 4,000,000 plus size 300,000 exceeds 4,194,304; removing a 200,000-byte row
					// leaves 4,100,000, so the loop stops.
					while(cachedData + size > MAX_PHOTO_CACHE_SIZE) {					
						String replace_url = getMinTTL();
						
						c = db.rawQuery("SELECT URL,SIZE FROM PhotosCache WHERE URL = ?", new String[] { replace_url });
						if (c != null && c.moveToFirst()) {
							do
							{
								int oldSize = c.getInt(c.getColumnIndex("SIZE"));
								
								int rows = db.delete("PhotosCache", 
								" URL = ?", new String[] { replace_url });
								if(rows > 0) {
									
									ttlMap.remove(replace_url);
									
									Log.e(1, "removed: url = " + replace_url);
									cachedData -= oldSize;
									cachedEntries --;
									
									Log.w(1, "putBitmapToCache: replaced " + oldSize + " with " + size + " bytes.");
								}			
								
							} while ((cachedData + size > MAX_PHOTO_CACHE_SIZE) && c.moveToNext()) ;
						}
		
						c.close();
					}					
	
					// Column order follows the table definition: URL, SIZE, Photo. URL is the
					// primary key, so a second insert for the same URL throws and is caught below.
					db.execSQL("INSERT INTO PhotosCache VALUES(?, ?, ?)",
							new Object[] {url, size, baos.toByteArray()});
					
					// ttlMap, cachedData and cachedEntries are updated only after the insert
					// succeeds, because an exception skips these lines.
					ttlMap.put(url, default_ttl + 10);
					cachedData += size;
					cachedEntries ++;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(c != null) try { c.close(); } catch (Exception e) {}
				}
			}
			result = 1;
		} 
		
		return result;
	}
	/**
	 * Owns cache.db. onCreate builds the single PhotosCache table with the same schema that
	 * resetCacheTable recreates.
	 */
	public class DBHelper extends SQLiteOpenHelper
	{
	      private static final String DATABASE_NAME = "cache.db";
	      private static final int DATABASE_VERSION = 1;
	     
	      public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase arg0) {
			Log.d(1, "DBHelpler():");
			String URL_TABLE_CREATE =
	                "CREATE TABLE PhotosCache(URL TEXT primary key, SIZE INTEGER, Photo BLOB)";
			arg0.execSQL(URL_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		}
	}
	private DBHelper helper;
	private SQLiteDatabase db;
	     
	private int cachedEntries = 0;
	/**
	 * Starts as the database file size from getCacheInfo, then moves by the SIZE of each insert
	 * and eviction.
	 */
	private long cachedData = 0l;

	/**
	 * Rebuilds bookkeeping from the table. Every stored URL gets default_ttl, so all existing rows
	 * start equal for eviction.
	 */
	private void getCacheInfo() {
		Cursor c = null;
		int oldEntries = cachedEntries;
		long oldSize = cachedData;
		cachedEntries = 0;
		
		// The size is taken from the whole database file, including SQLite overhead, rather than
		// by summing SIZE.
		cachedData = getDataBaseSize();
		try {
			c = db.rawQuery("SELECT URL,SIZE FROM PhotosCache", null);
			if (c != null && c.moveToFirst()) {
				do
				{				
					cachedEntries = c.getCount();
					String url = c.getString(c.getColumnIndex("URL"));
					ttlMap.put(url, default_ttl);
				} while (c.moveToNext()) ;
			}
		} finally {
			if(c != null) try { c.close(); } catch (Exception e) {}
		}				
		
		Log.w(1, "getCacheInfo(): " + oldEntries + "/" + oldSize + " --> "
				+ cachedEntries + "/" + cachedData);
		c.close();
	}
	/**
	 * Returns 0 when the application has no DBManager.
	 */
	public int getPhotosDownloaded() {
		dbManager = app.getDBManager();
		if(dbManager != null)			
			return dbManager.getPhotosDownloaded();
		else
			return 0;
	}
	public long getBytesDowloaded() {
		dbManager = app.getDBManager();
		if(dbManager != null)	
			return dbManager.getBytesDowloaded();
		else
			return 0;
	}
	public void resetDownloaded() {
		dbManager = app.getDBManager();
		if(dbManager != null)			
			dbManager.resetDownloaded();	
	}
	/**
	 * Size of the cache.db file on disk, read through its path.
	 */
	public long getDataBaseSize() {
		return new File(db.getPath()).length();
	}
	
	public int getCachedEntries() {
		return cachedEntries;
	}
	public long getCachedData() {
		return cachedData;
	}
	
	/**
	 * Drops and recreates the table rather than deleting rows, and zeroes the counters so eviction
	 * starts from an empty budget.
	 */
	public void resetCacheTable() {
		cachedEntries = 0;
		cachedData = 0l;
		ttlMap.clear();
		db.execSQL("DROP TABLE IF EXISTS PhotosCache");
		SQLiteDatabase.releaseMemory();
		db.execSQL("CREATE TABLE PhotosCache(URL TEXT primary key, SIZE INTEGER, Photo BLOB)");
	}
	/**
	 * ttlMap is cleared first so any later cache lookup misses without touching the closed
	 * database.
	 */
	public void closeDB() {
		Log.d(1, "closeDB()");
		ttlMap.clear();
		helper.close();
		db.close();
	}
	
	/**
	 * Synchronous form of the album request. Results go through the same indexing as callback code
	 * 140, replacing the owner's entry in cachedAlbumList.
	 */
	public List<Album> refreshAlbumsList(int offset, String objectId) {
		cachedAlbumList.remove(objectId);
		List<Album> resultList = fpdfacebookUtil.getAlbumsList(offset, objectId + "/albums");
		for(Album a : resultList) {
			albumMap.put(a.albumId, a);
		}
		cachedAlbumList.put(objectId, resultList);
		return resultList;
	}
	
	/**
	 * Reads FPDfacebookUtil's friendsList after the request, so the returned list is whatever the
	 * request left there.
	 */
	public List<FacebookUser> refreshFriend()
	{
		fpdfacebookUtil.getRequestUser("me/friends");
		friendList = fpdfacebookUtil.friendsList;		
		return friendList;
	}
	
	public List<Like> refreshLikesList(int m_offset, String me) 
	{
		likeslist =  fpdfacebookUtil.getLikeList(m_offset, me);
		return likeslist;
	}
	
	public List<Like> refreshAccountList(int m_offset, String me)
	{
		accountsList =  fpdfacebookUtil.getAccountList(m_offset, me);
		return accountsList;
	}
	
	/**
	 * Never returns null. A missing comments list becomes an empty list.
	 */
	public List<Comment> refreshPhotoComments(String photoId, int m_offset, int m_limit)
	{
		fpdfacebookUtil.refreshPhotoComments(photoId, m_offset, m_limit);
		commentsList = fpdfacebookUtil.CommentsList;	
		if(commentsList == null)
			commentsList = new ArrayList<Comment>();
		return commentsList;
	}
	
	/**
	 * Synchronous lookup on the calling thread. It checks the cache, then DBManager, then resolves
	 * a URL and downloads up to three times.
	 */
	public Bitmap getImage(String objID, String url, Integer type) {
		Bitmap bitmap = null;
		Log.d(1, "getImage(" + objID + "): type = " + type + ", url = " + url  );
		
		if(url != null)
		{			
			bitmap = getBitmapFromCache(url);			
			if(bitmap != null)
			{
				Log.d(1, "Cache hit: url = " + url  );
				return bitmap;
			}
		}
		
		// DBManager is searched by object id and type, which works even when no URL is known.
		dbManager = app.getDBManager();
		if(dbManager != null)
			bitmap = dbManager.getBitmap(objID, type);	
		
		if(bitmap != null)
			return bitmap;
		if(url == null)
		{
			String URLType;
			// Type 0 asks for the "picture" URL and any other type for "source".
			if (type == 0 )
				URLType = "picture";
			else
				URLType = "source";
			
			url = fpdfacebookUtil.getURLByPhotoID(objID, URLType);
		}
		
		if(url != null)
		{			
			bitmap = getBitmapFromCache(url);			
			if(bitmap == null)
			{
				// Each round checks the cache first, so another thread's download can end the loop
				// early. A null download is passed to putBitmapToCache, which ignores it.
				for (int i = 0; i < MAX_RETRY_TIMES; i ++) {
					bitmap = getBitmapFromCache(url);				
					if (bitmap != null) break;
					try {
						bitmap = getBitmap(url, null);
						putBitmapToCache(url, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}				
					
					if(bitmap != null)
						break;
				}				
			}
			else
				Log.d(1, "Cache hit: url = " + url  );
		}
		return bitmap;
	}
	
	/**
	 * Asynchronous lookup. A cache or DBManager hit is returned at once. A miss queues a request,
	 * returns null, and the result later reaches callback from a pool thread.
	 */
	public Bitmap getImage(String objID, String url, Integer type, Integer priority, Handler resultTo,  ImageCallback callback) {
		Bitmap bitmap = null;
		Log.d(1, "getImage(" + objID + "): type = " + type + ", url = " + url  );
		// Example: type 0x101 sets sync, leaves type 1, and uses requestQueue.
		boolean sync = (type & TYPE_LOOPBACK) != 0;
		type &= ~TYPE_LOOPBACK;
		List<request> q = null;
		if(type < 2)
			q = requestQueue;
		else
			q = downloadQueue;
		
		if(url != null)
		{	
			bitmap = getBitmapFromCache(url);			
			if(bitmap != null)
			{
				// Without the loopback bit, a hit is only returned and callback is not called.
				if (sync && callback != null) {
					callback.imageLoaded(bitmap, objID);
				}
				Log.d(1, "Cache hit: url = " + url  );
				return bitmap;
			}
		}
		
		dbManager = app.getDBManager();
		if(dbManager != null)
			bitmap = dbManager.getBitmap(objID, type);	
		
		if(bitmap != null) {
			if (sync && callback != null) {
				callback.imageLoaded(bitmap, objID);
			}
			return bitmap;
		}
		if(url == null)
		{
			String URLType;
			if (type == 0 )
				URLType = "picture";
			else
				URLType = "source";
			
			url = fpdfacebookUtil.getURLByPhotoID(objID, URLType);
		}
		
		if(url == null)
		{
			Log.e(1, "getImage: url == null");
		}
		else 
		{			
			bitmap = getBitmapFromCache(url);			
			if(bitmap == null)
			{
				// The first request for a URL downloads and stores it. Later ones are duplicates
				// that wait and read the cache, and they are dropped when they have no callback to
				// report to.
				if (!positionRequested.containsKey(url)) {
					positionRequested.put(url, "");
					
					// Priority 1 puts the request at the head, where the next worker takes it
					// first.
					if(priority == 1) // important
						q.add(0, new request(objID, url, type, priority, resultTo, callback, false));
					else
						q.add(new request(objID, url, type, priority, resultTo, callback, false));
				} else {
					
					if (callback == null) return null;
					q.add(new request(objID, url, type, priority, resultTo, callback, true));
				}	
				
				Log.d(1, "getImage(" + objID + "): " + q.size() + " request(s) left.");	
								
				if(!q.isEmpty())
				{
					// A new worker is submitted on every queued request. Workers on the same queue
					// share it, and one that finds the queue empty exits.
					Thread t = new requestThread(q, callback);
					if(type < 2)
					{
						t.setPriority(Thread.MAX_PRIORITY);
						requestThreadPool.execute(t);
					}
					else
					{
						t.setPriority(Thread.MIN_PRIORITY);
						downloadThreadPool.execute(t);
					}
				}
			} 
			else
			{
				if (sync && callback != null) {
					callback.imageLoaded(bitmap, objID);
				}
				Log.d(1, "Cache hit: url = " + url  );
			}
		}
		return bitmap;
	}
}
