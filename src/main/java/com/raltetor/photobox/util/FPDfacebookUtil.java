/*
 * Connects the photo app to the Facebook Graph API. It logs in and out, loads the user, friends,
 * feed, albums, photos, tags, comments, likes and accounts, and posts albums, photos, tags,
 * comments and likes. Blocking methods call mFacebook.request and return parsed results. The
 * others pass a request to mAsyncRunner with a listener that parses the JSON reply and gives
 * FBCallback.requestCompleted the result, an id, a numeric code and the caller's Handler. Most
 * requests share the params Bundle, and the paged loads share offset and refresh, so only one
 * paged load should run at a time; each resets both when it delivers its last page.
 */
package com.raltetor.photobox.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.raltetor.photobox.Constants;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.activity.photos.PhotoCommentsActivity;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Comment;
import com.raltetor.photobox.datastruct.FacebookUser;
import com.raltetor.photobox.datastruct.Like;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.datastruct.Tag;
import com.raltetor.photobox.facebook.AsyncFacebookRunner;
import com.raltetor.photobox.facebook.BaseRequestListener;
import com.raltetor.photobox.facebook.DialogError;
import com.raltetor.photobox.facebook.Facebook;
import com.raltetor.photobox.facebook.FacebookError;
import com.raltetor.photobox.facebook.SessionEvents;
import com.raltetor.photobox.facebook.SessionStore;
import com.raltetor.photobox.facebook.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session objects, the cached results of the last loads, and the shared request state
 * (params, offset, refresh) that every request method and listener reads and writes.
 */
public class FPDfacebookUtil {
	/**
	 * Static, so every instance shares one runner. Each constructor call replaces it with a runner
	 * bound to the new Facebook object.
	 */
	public static AsyncFacebookRunner mAsyncRunner;
	/**
	 * Static session object used by the blocking requests and wrapped by mAsyncRunner. The
	 * constructor replaces it, so the newest instance decides the session.
	 */
	public static Facebook mFacebook;

	/**
	 * Set by getRequestUser("me") and by UserRequestListener. getRequestUser sets it to null
	 * first, so it stays null when that load fails.
	 */
	public FacebookUser User;
	public String userPicURL;
	public String userName, postAlbumID, postPhotoID;

	/**
	 * Filled by getRequestUser for a non-"me" root and by FriendsRequestListener. The listener
	 * makes a new list only when refresh is false, so later pages of one load add to the same
	 * list.
	 */
	public List<FacebookUser> friendsList;
	public List<Photo> photosList, NewsFeedList, TagsPhotosList;
	public List<Like> LikesList, AccountsList;
	/**
	 * Replaced by getAlbumsList(int, String) only when the path is exactly "me/albums". Other
	 * paths return their list without caching it.
	 */
	public List<Album> MyalbumsList = new ArrayList<Album>();
	public List<Comment> CommentsList;
	/**
	 * Last parsed reply of a getRequest call, with its "metadata" key removed. It is kept here and
	 * not passed to any callback.
	 */
	private JSONObject jsonRequest;

	/**
	 * Starts as the Graph base URL. getRequest appends the request path, and
	 * graphApiRequestListener adds the encoded query.
	 */
	private String url = Facebook.getGraphBaseUrl();
	/**
	 * Parameter bundle shared by most request methods. Callers put keys, and a listener or the
	 * method clears it afterwards; without that clear, keys such as "offset" or "fields" would be
	 * sent with the next request.
	 */
	private Bundle params = new Bundle();

	public String NewsFeedPhotoId, NewsFeedPictureURL, NewsFeedPhotoName,
			NewsFeedLikes, NewsFeedcreatedTime, NewsFeedupdatedTime;
	public String AlbumPictureURl, AlbumSourceURl, AlbumPhotoName,
			AlbumPhotoId, AlbumCreatedTime, AlbumUpdatedTime;
	public String PhotoLikes;
	public String Commentfrom_id, Commentfrom_name, CommentMessage,
			CommentCreatedTime, CommentId;

	public String LikeName, LikeCategory, LikeId, LikeCreatedTime,
			AccountCategory, AccountAccessToken, AccountId, AccountName;

	public String TagsPhotoId, TagsPictureURL, TagsPhotoName, TagsPhotoLikes,
			TagsCreatedTime, TagsUpdatedTime;

	/**
	 * Result flags for the last tag, like and share posts. Each post method resets its flag to
	 * false before sending, so a failed request leaves it false.
	 */
	public boolean postPhotoTagsDone = false, postPhotoLikeDone = false,
			ShareDone = false;
	/**
	 * refresh is true only while an async paged load is between pages. It tells the next listener
	 * to append to the current list instead of starting a new one.
	 */
	public boolean loginDone = false, refresh = false;

	/**
	 * Saved by login so LoginDialogListener can check whether that activity is finishing before it
	 * shows an error.
	 */
	private int mActivityCode;
	private Activity mActivity;
	/**
	 * Offset of the next page for the async paged loads and getRequestUser. The getAlbumsList,
	 * getLikeList and getAccountList methods that take an offset use a local copy and leave this
	 * field alone.
	 */
	private int offset = 0;

	/**
	 * Saved by login and used by SessionListener.onAuthSucceed to store the session, and by the
	 * login error toasts.
	 */
	Context contextLogin;
	/**
	 * Saved by logout and used by SessionListener.onLogoutFinish to clear the stored session.
	 */
	Context contextLogout;

	/**
	 * Id returned by the last async comment post. It is blanked when the reply cannot be parsed,
	 * so an id from an earlier post is not reported again.
	 */
	public String PostCommentId;

	/**
	 * Creates a new Facebook session and runner in the static fields and subscribes this
	 * instance's listener to auth and logout events.
	 */
	public FPDfacebookUtil() {
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// mSessionListener is a field initializer, so it is already set when the constructor body
		// runs. Each new instance adds one more listener.
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
	}

	/**
	 * Saves the session to storage when auth succeeds and clears it when logout finishes. It uses
	 * the contexts that login and logout store, so those methods must run first.
	 */
	public class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {
		@Override
		public void onAuthSucceed() {
			// contextLogin is only set by login(). An auth success reported before any login call
			// would get a null context.
			SessionStore.save(mFacebook, contextLogin);
		}

		@Override
		public void onAuthFail(String error) {

		}

		@Override
		public void onLogoutBegin() {

		}

		@Override
		public void onLogoutFinish() {
			// contextLogout comes from the logout() call that started this logout.
			SessionStore.clear(contextLogout);
		}

	}

	/**
	 * Created before the constructor body runs, so the constructor can register it.
	 */
	public SessionListener mSessionListener = new SessionListener();

	/**
	 * Does nothing while the session is valid. Otherwise it reads the access token only when an
	 * app-wide user id is already known.
	 */
	public void checkLogin() {
		if (!mFacebook.isSessionValid()) {
			if (WeaverPhotoBoxApplication.userUID != null)
				mFacebook.getAccessToken();
		}
	}

	/**
	 * Stores the activity, request code and context, then opens the authorize dialog.
	 * LoginDialogListener reports the result to the handler.
	 */
	public void login(Activity activity, int activityCode, Handler handler,
			Context context) {
		// Must be set before authorize, because both the auth-success save and the error toasts
		// read it.
		contextLogin = context;
		mActivity = activity;
		mActivityCode = activityCode;
		mFacebook.authorize(mActivity, Constants.permissions, mActivityCode,
				new LoginDialogListener(handler));
	}

	/**
	 * Marks the logout as begun, then asks the runner to log out. LogoutRequestListener marks it
	 * finished, which clears the stored session.
	 */
	public void logout(Context context, Handler handler) {
		contextLogout = context;
		// Fired before the network call, so logout listeners hear the begin event even if the
		// request fails.
		SessionEvents.onLogoutBegin();
		mAsyncRunner.logout(contextLogout, new LogoutRequestListener(handler));
	}

	/**
	 * Completes the logout event chain. The handler passed in is not kept, so the caller gets no
	 * handler message from this listener.
	 */
	private class LogoutRequestListener extends BaseRequestListener {

		public LogoutRequestListener(Handler handler) {
		}

		@Override
		public void onComplete(String response, final Object state) {
			// Fires onLogoutFinish, and SessionListener then clears the stored session with
			// contextLogout.
			SessionEvents.onLogoutFinish();
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			Log.i(0, "=========FacebookError errormessage=======");
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	}

	// Private login Listener class
	private class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Handler that receives message code 90 on success and 80 on a Facebook or dialog error.
		 * No message is sent on cancel.
		 */
		Handler handler;

		public LoginDialogListener(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Runs getRequestUser("me") as a blocking call before sending code 90, so User and the
		 * app-wide user id are already set when the handler sees the success message, unless that
		 * load failed.
		 */
		public void onComplete(Bundle values) {
			Log.i(0, "=========loginDone=======");
			SessionEvents.onLoginSuccess();
			getRequestUser("me");
			Message message = new Message();
			message.what = 90;
			handler.sendMessage(message);
		}

		/**
		 * Reports the login error, then sends code 80 and shows a toast only when the login
		 * activity is not finishing, so nothing is shown over a closing screen.
		 */
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			final String msg = error.getMessage();
			if (!mActivity.isFinishing()) {
				Log.i(0, "=========FacebookError errormessage=======");
				Message message = new Message();
				message.what = 80;
				handler.sendMessage(message);
				Toast.makeText(contextLogin, msg, Toast.LENGTH_SHORT).show();
			}
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			final String msg = error.getMessage();
			if (!mActivity.isFinishing()) {
				Log.i(0, "=========onError errormessage=======");
				Message message = new Message();
				message.what = 80;
				handler.sendMessage(message);
				Toast.makeText(contextLogin, msg, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * A cancel is passed on as a login error with a fixed text. The handler gets no message.
		 */
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/*
	 * Loads the current user ("me") or pages through a friends list.
	 */
	public void getRequestUser(String rootString) {

		// For "me" the loop makes one request. For another root it pages through the "data" list
		// at 25 per page, e.g. 60 friends come back as pages of 25, 25 and 10 at offsets 0, 25 and
		// 50, after which offset returns to 0.
		checkLogin();
		// Clearing User first means a failed "me" load leaves it null instead of holding the
		// previous user.
		User = null;
		friendsList = new ArrayList<FacebookUser>();
		while (true) {
			// A local bundle that hides the shared params field, so this blocking loop does not
			// disturb keys set for async requests.
			Bundle params = new Bundle();
			params.putString("fields", "name, picture,email");
			params.putString("offset", "" + offset);

			try {
				Log.i(0, " ==== UserRequestListener ==== ");
				String response = mFacebook.request(rootString, params);
				JSONObject jsonObject = new JSONObject(response);
				// Only the exact string "me" takes the single-user branch. Any other root is read
				// as a paged "data" array of users.
				if (rootString.equals("me")) {
					String picURL = jsonObject.getString("picture");
					String name = jsonObject.getString("name");
					String userEmail = null;
					// Email is optional in the reply, so it stays null when missing. Missing
					// "picture" or "name" throws and ends the loop through the JSONException
					// branch.
					if (!jsonObject.isNull("email"))
						userEmail = jsonObject.getString("email");
					WeaverPhotoBoxApplication.userUID = jsonObject
							.getString("id");
					User = new FacebookUser(WeaverPhotoBoxApplication.userUID,
							name, picURL, userEmail);
					Log.i(0, "getUser success" + User);
					break;
				} else {
					JSONArray array = jsonObject.getJSONArray("data");
					int lengh = 0;
					if (array.length() != 0) {
						lengh = array.length();
						for (int i = 0; i < lengh; i++) {
							JSONObject friendJson = array.getJSONObject(i);
							FacebookUser friend = new FacebookUser(friendJson);
							friendsList.add(friend);
						}
						// A full page of 25 means more may follow, so the offset moves on and the
						// loop repeats. A shorter page is the last one and resets offset to 0.
						if (lengh == 25) {
							offset += 25;
						} else {
							offset = 0;
							break;
						}
					} else {
						offset = 0;
						break;
					}
				}
			} catch (JSONException e) {
				// Any parse or request error ends the loop and keeps the friends gathered so far.
				// offset is not reset here, so an error after a full page leaves it advanced.
				Log.i(0, "getRequestUser JSONException in response");
				e.printStackTrace();
				break;
			} catch (Exception e) {
				Log.i(0, "getRequestUser Exception in response");
				e.printStackTrace();
				break;
			}
		}
		Log.i(0, "================" + friendsList.size());
	}

	/**
	 * Sends a raw Graph request for rootString with metadata on. graphApiRequestListener stores
	 * the parsed reply in jsonRequest and builds the full url from the params used.
	 */
	public void getRequest(String rootString, final Handler handler) {

		checkLogin();
		Log.i(0, "======getRequest======loginDone true!");

		// Added to whatever keys callers have already put into params. All of them go with this
		// request.
		params.putString("metadata", "1");
		mAsyncRunner.request(rootString, params, new graphApiRequestListener(
				handler));
		// Set after the async call is handed off. The listener later appends the encoded query to
		// this value.
		url = Facebook.getGraphBaseUrl() + rootString;
	}

	/**
	 * Listener for getRequest. It rebuilds url from the parameters before clearing them, and on a
	 * reply it parses the JSON and removes the metadata block.
	 */
	public class graphApiRequestListener extends BaseRequestListener {
		Handler handler;

		public graphApiRequestListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onComplete(String response, final Object state) {
			// Must run before params.clear on the next line, or the query used by the request
			// would be lost from url.
			if (!params.isEmpty())
				url = url + "?" + Util.encodeUrl(params);
			params.clear();
			try {
				// Util.parseJson can raise FacebookError for an error reply. That is caught below,
				// and jsonRequest keeps its previous value.
				jsonRequest = Util.parseJson(response);
				if (jsonRequest.has("metadata"))
					jsonRequest.remove("metadata");
				Log.i(0, jsonRequest.toString(2));
			} catch (JSONException e) {
				Log.i(0, e.getMessage());
				e.printStackTrace();
			} catch (FacebookError e) {
				Log.i(0, e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/*
	 * getUser
	 */
	public interface FBCallback {
		/**
		 * Called by the listeners with a result object, an optional id, a code naming the request
		 * (100 user, 110 friends, 120 feed, 130 tagged photos, 140 albums, 150 album photos, 170
		 * comments, 180 album post, 190 photo post, 200 tag, 210 comment, 220 like, 230 picture,
		 * 280 delete, 290 likes, 300 accounts), and the caller's handler. Several error paths pass
		 * 70.
		 */
		public void requestCompleted(Object result, String id, int functionID,
				Handler handler);
	}

	/**
	 * Loads one user's name and picture asynchronously. UserRequestListener reports the
	 * FacebookUser with code 100.
	 */
	public void getUser(String userID, Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "======getUser======loginDone true!");
		// Goes into the shared params. The listener clears the bundle when the reply arrives.
		params.putString("fields", "name, picture");
		mAsyncRunner.request(userID, params, new UserRequestListener(handler,
				callback));
	}

	/**
	 * Parses a single user reply and reports it. It also overwrites the app-wide user id,
	 * whichever user was requested.
	 */
	public class UserRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;

		public UserRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {

			params.clear();
			try {
				Log.i(0, " ==== UserRequestListener ==== " + response);
				JSONObject jsonObject = new JSONObject(response);
				// A reply without "id" throws here, so no callback is made for that reply.
				WeaverPhotoBoxApplication.userUID = jsonObject.getString("id");
				if (!jsonObject.isNull("picture"))
					userPicURL = jsonObject.getString("picture");
				else
					userPicURL = null;
				if (!jsonObject.isNull("name"))
					userName = jsonObject.getString("name");
				else
					userName = null;
				User = new FacebookUser(WeaverPhotoBoxApplication.userUID,
						userName, userPicURL, null);
				// The FacebookUser is built with a null email because this request does not ask
				// for one.
				callback.requestCompleted(User, null, 100, handler);

			} catch (JSONException e) {
				Log.i(0, "UserRequestListener JSON Error in response");
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			// Only IO failures are reported to the callback, with code 70 and the exception
			// message. The other failures just clear params.
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}
	}

	/*
	 * getFriends
	 */
	public void getFriends(Handler handler, FBCallback callback) {

		// Starts or continues the async friends load from the current offset.
		// FriendsRequestListener calls this again for each further page.
		checkLogin();
		Log.i(0, "======getFriends======loginDone true!");
		params.putString("fields", "name, id, picture");
		// offset is 0 on a fresh load and grows by 5000 while refresh is true, so this is the
		// paging cursor between recursive calls.
		params.putString("offset", "" + offset);
		mAsyncRunner.request("me/friends", params, new FriendsRequestListener(
				handler, callback));
	}

	/**
	 * Gathers friends across pages into friendsList. A page of exactly 5000 requests the next one;
	 * a shorter or empty page delivers the whole list with code 110.
	 */
	public class FriendsRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;

		public FriendsRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		public void onComplete(final String response, final Object state) {
			params.clear();
			// On the first page refresh is false, so a new list is started. Later pages keep
			// refresh true and append to the same list.
			if (!refresh) {
				friendsList = new ArrayList<FacebookUser>();
			}
			try {
				Log.i(0, " ==== FriendsRequestListener ==== " + response);
				Log.i(0, "==============" + offset + "===========");
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject friendJson = array.getJSONObject(i);
						FacebookUser friend = new FacebookUser(friendJson);
						friendsList.add(friend);
					}
					// e.g. 7000 friends: the first page has 5000, so offset becomes 5000 and
					// another request goes out; the second page has 2000, so 7000 friends are
					// delivered and offset returns to 0.
					if (lengh == 5000) {
						offset += 5000;
						refresh = true;
						getFriends(handler, callback);
					} else {
						Log.i(0, "=========" + friendsList.size());
						offset = 0;
						refresh = false;
						callback.requestCompleted(friendsList, null, 110,
								handler);
					}
				} else {
					Log.i(0, "=========" + friendsList.size());
					offset = 0;
					refresh = false;
					callback.requestCompleted(friendsList, null, 110, handler);
				}
			} catch (JSONException e) {
				Log.i(0, "FriendsRequestListener JSON Error in response");
				e.printStackTrace();
				// The friends gathered so far are passed with code 70. offset and refresh are not
				// reset on this path.
				callback.requestCompleted(friendsList, null, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			// Clearing the paging state lets the next friends load start from offset 0 with a
			// fresh list.
			offset = 0;
			refresh = false;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;

		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}
	}

	/*
	 * getNewsFeed
	 */
	public void getNewsFeed(Handler handler, FBCallback callback) {
		// Starts or continues the async feed load at the current offset. NewsFeedRequestListener
		// pages at 25 per request.
		checkLogin();
		Log.i(0, "======getNewsFeed=======loginDone true!");
		params.putString("metadata", "1");
		// Turns the shared offset into the paging parameter. It is 0 unless a load is in progress.
		params.putString("offset", "" + offset);
		mAsyncRunner.request("me/home", params, new NewsFeedRequestListener(
				handler, callback));
	}

	/**
	 * Builds NewsFeedList from feed pages. Each "data" item becomes a Photo; a full page of 25
	 * fetches the next page, and a shorter or empty page delivers the list with code 120.
	 */
	public class NewsFeedRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;

		public NewsFeedRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			// Only the first page of a load creates the list; later pages, sent with refresh true,
			// append to it.
			if (!refresh) {
				NewsFeedList = new ArrayList<Photo>();
			}
			try {
				Log.i(0, " ==== NewsFeedRequestListener ==== " + response);
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject newfeedJson = array.getJSONObject(i);
						Photo newFeed = new Photo(newfeedJson);
						NewsFeedList.add(newFeed);
					}
					// e.g. 60 items come as pages of 25, 25 and 10, so offset goes 0, 25, 50, then
					// back to 0 when the list of 60 is delivered.
					if (lengh == 25) {
						offset += 25;
						refresh = true;
						getNewsFeed(handler, callback);
					} else {
						Log.i(0, "=========" + NewsFeedList.size());
						offset = 0;
						refresh = false;
						callback.requestCompleted(NewsFeedList, null, 120,
								handler);
					}
				} else {
					Log.i(0, "=========" + NewsFeedList.size());
					offset = 0;
					refresh = false;
					callback.requestCompleted(NewsFeedList, null, 120, handler);
				}
			} catch (JSONException e) {
				Log.i(0, "NewsFeedRequestListener JSON Error in response");
				e.printStackTrace();
				// On a parse error the items gathered so far go out with code 70, and offset and
				// refresh are left as they were.
				callback.requestCompleted(NewsFeedList, null, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;

		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}
	}

	/*
	 * getTagsPhotos
	 */
	public void getTagsPhotos(String UserID, Handler handler,
			FBCallback callback) {
		// Loads the photos under UserID + "/photos" page by page. TagsPhotosRequestListener keeps
		// UserID so each further page uses the same path.
		checkLogin();
		Log.i(0, "======getTagsPhotos======loginDone true!");
		params.putString("metadata", "1");
		params.putString("offset", "" + offset);
		// The path is built from UserID as given, so a null UserID yields the path "null/photos".
		mAsyncRunner.request(UserID + "/photos", params,
				new TagsPhotosRequestListener(UserID, handler, callback));
	}

	/**
	 * Gathers a user's photos into TagsPhotosList at 25 per page, calling getTagsPhotos again
	 * after each full page.
	 */
	public class TagsPhotosRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;
		String UserID;

		public TagsPhotosRequestListener(String UserID, Handler handler,
				FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
			this.UserID = UserID;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			if (!refresh) {
				TagsPhotosList = new ArrayList<Photo>();
			}
			try {
				Log.i(0, " ==== TagsPhotosRequestListener ==== " + response);
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject tagsPhotosJson = array.getJSONObject(i);
						Photo Tagsphoto = new Photo(tagsPhotosJson);
						TagsPhotosList.add(Tagsphoto);
					}
					// A full page of 25 asks for the next one with refresh true, so the list keeps
					// growing.
					if (lengh == 25) {
						offset += 25;
						refresh = true;
						getTagsPhotos(UserID, handler, callback);
					} else {
						Log.i(0, "============" + TagsPhotosList.size());
						offset = 0;
						refresh = false;
						// A short last page reports UserID as the id.
						callback.requestCompleted(TagsPhotosList, UserID, 130,
								handler);
					}
				} else {
					Log.i(0, "============" + TagsPhotosList.size());
					offset = 0;
					refresh = false;
					// An empty last page reports a null id instead of UserID, so callers cannot
					// rely on the id on this path.
					callback.requestCompleted(TagsPhotosList, null, 130,
							handler);
				}
			} catch (JSONException e) {
				Log.i(0, "TagsPhotosRequestListener JSON Error in response");
				e.printStackTrace();
				callback.requestCompleted(TagsPhotosList, null, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;

		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

	}

	/*
	 * getPictureByCoverID
	 */
	public void getPictureByCoverID(String cover_photoID, Handler handler,
			FBCallback callback) {
		// Asks for only the "picture" field of one object. PictureRequestListener reports the URL
		// with code 230 and the object id.
		checkLogin();
		Log.i(0, "======getPictureByCoverID======loginDone true!");
		// A local bundle, so this request does not use or clear the shared params.
		Bundle params = new Bundle();
		params.putString("fields", "picture");
		mAsyncRunner.request(cover_photoID, params, new PictureRequestListener(
				handler, callback, cover_photoID));
	}

	/**
	 * Blocking lookup of one field of a photo, returning its string value, or null when the
	 * request or parse fails.
	 */
	public String getURLByPhotoID(String photoID, String size) {
		String URL = null;
		checkLogin();
		Log.i(0, "======getPictureByCoverID======loginDone true!");
		// Keeps only the part after the first underscore, e.g. "123_456" becomes "456". An id
		// without an underscore is used whole.
		if (photoID.contains("_"))
			photoID = photoID.substring(photoID.indexOf('_') + 1);
		Bundle params = new Bundle();
		// size is both the requested field and the key read from the reply, so it must be a single
		// field name.
		params.putString("fields", size);

		try {
			String response = mFacebook.request(photoID, params);
			JSONObject json = new JSONObject(response);
			// A reply without that key throws, and null is returned.
			URL = json.getString(size);
		} catch (JSONException e) {
			Log.i(0, "AlbumsRequestListener JSON Error in response");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return URL;
	}

	/**
	 * Reports a picture URL for the object it was created with. A reply without "picture" makes no
	 * callback.
	 */
	public class PictureRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;
		String objectID;

		public PictureRequestListener(Handler handler, FBCallback callback,
				String objectID) {
			this.handler = handler;
			this.callback = callback;
			this.objectID = objectID;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			try {
				JSONObject json = new JSONObject(response);
				String pictureURL = json.getString("picture");
				// The object id goes back with the URL so the caller can tell which of several
				// concurrent lookups finished.
				callback.requestCompleted(pictureURL, objectID, 230, handler);
			} catch (JSONException e) {
				Log.i(0, "AlbumsRequestListener JSON Error in response");
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/*
	 * getAlbumsList
	 */
	public List<Album> getAlbumsList(int offset1, String user_albums) {

		// Blocking album loader. It pages from offset1 in steps of 25 until a short or empty page
		// or an error, and returns every album gathered.
		checkLogin();
		// A local copy that hides the offset field, so this loop does not touch the async paging
		// state.
		int offset = offset1;
		Log.i(0, "================" + offset1);
		List<Album> RAlbumsList = new ArrayList<Album>();

		// e.g. offset1 0 with 30 albums: the first page of 25 moves the offset to 25 and loops
		// again; the second page of 5 adds them and stops, returning 30.
		while (true) {
			// Both keys are put again on every pass, replacing the previous values in the shared
			// bundle.
			params.putString("offset", "" + offset);
			params.putString("fields", "cover_photo, count, updated_time, name");
			try {
				String response = mFacebook.request(user_albums, params);
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
				} else {
					break;
				}
				// Always true here, because an empty array has already left the loop.
				if (lengh != 0) {
					if (lengh == 25) {
						offset += 25;
						for (int i = 0; i < lengh; i++) {
							JSONObject albumJson = array.getJSONObject(i);
							Album album = new Album(albumJson);
							RAlbumsList.add(album);
						}
						continue;
					} else {
						for (int i = 0; i < lengh; i++) {
							JSONObject albumJson = array.getJSONObject(i);
							Album album = new Album(albumJson);
							RAlbumsList.add(album);
						}
						break;
					}
				}
			} catch (JSONException e) {
				Log.i(0, "AlbumsRequestListener JSON Error in response");
				e.printStackTrace();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		params.clear();
		// Only the exact path "me/albums" updates the cached MyalbumsList; any other path leaves
		// the cache as it was.
		if (user_albums.equals("me/albums"))
			MyalbumsList = RAlbumsList;
		return RAlbumsList;
	}

	/*
	 * getMyLikesList
	 */
	public List<Like> getLikeList(int offset1, String me_likes) {
		// Blocking single-page load of likes from offset1. It returns an empty list on failure or
		// when there are no likes.
		checkLogin();
		int offset = offset1;
		Log.i(0, "================" + offset1);
		List<Like> likesList = new ArrayList<Like>();
		// Only the offset is set, so the server chooses which fields to return.
		params.putString("offset", "" + offset);
		try {
			String response = mFacebook.request(me_likes, params);
			JSONArray array = new JSONObject(response).getJSONArray("data");
			int lengh = 0;
			// The check only guards the length; an empty array gives zero passes of the loop below
			// either way.
			if (array.length() != 0)
				lengh = array.length();
			for (int i = 0; i < lengh; i++) {
				JSONObject likeJson = array.getJSONObject(i);
				Like like = new Like(likeJson);
				likesList.add(like);
			}
		} catch (JSONException e) {
			Log.i(0, "AlbumsRequestListener JSON Error in response");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.clear();
		return likesList;
	}

	/*
	 * getMyAccountList
	 */
	public List<Like> getAccountList(int offset1, String me_accounts) {

		// Blocking single-page load of the account items at me_accounts, parsed with the same Like
		// type as likes.
		checkLogin();
		int offset = offset1;
		Log.i(0, "================" + offset1);
		List<Like> accountsList = new ArrayList<Like>();

		params.putString("offset", "" + offset);
		// Asks for the access token with each account, so each parsed item can carry it.
		params.putString("fields", "name, access_token, category, id");
		try {
			String response = mFacebook.request(me_accounts, params);
			JSONArray array = new JSONObject(response).getJSONArray("data");
			int lengh = 0;
			if (array.length() != 0) {
				lengh = array.length();
			}
			for (int i = 0; i < lengh; i++) {
				JSONObject accJson = array.getJSONObject(i);
				Like a = new Like(accJson);
				accountsList.add(a);
			}
		} catch (JSONException e) {
			Log.i(0, "AlbumsRequestListener JSON Error in response");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.clear();
		return accountsList;
	}

	/*
	 * getAlbumsList
	 */
	public void getAlbumsList(String objectID, Handler handler,
			FBCallback callback) {

		// Starts an async paged album load for objectID. AlbumsRequestListener asks for each
		// further page itself, reusing the same listener.
		checkLogin();
		Log.i(0, "======getAlbumsList======loginDone true!");
		params.putString("metadata", "1");
		params.putString("offset", "" + offset);
		mAsyncRunner.request(objectID + "/albums", params,
				new AlbumsRequestListener(handler, callback, objectID));
	}

	/**
	 * Gathers albums for one object and reports them with code 140 and the object id. On a parse
	 * or IO error it reports code 70 after resetting the paging state.
	 */
	public class AlbumsRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;
		List<Album> albumsList;
		String objectID;

		public AlbumsRequestListener(Handler handler, FBCallback callback,
				String objectID) {
			this.handler = handler;
			this.callback = callback;
			this.objectID = objectID;
		}

		public void onComplete(final String response, final Object state) {
			params.clear();
			// The list belongs to this listener. With refresh true the list is not created again:
			// the next page is requested with this same listener, which goes on filling it.
			if (!refresh) {
				albumsList = new ArrayList<Album>();
			}
			try {
				Log.i(0, " ==== AlbumsRequestListener ==== " + response);
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject albumJson = array.getJSONObject(i);
						Album album = new Album(albumJson);
						albumsList.add(album);
					}
					// A full page of 25 sets the params again, because they were cleared at the
					// top of this method, and sends the next request to the same path.
					if (lengh == 25) {
						refresh = true;
						offset += 25;
						params.putString("metadata", "1");
						params.putString("offset", "" + offset);
						// Passing this listener keeps the albumsList gathered so far, which a new
						// listener would not have.
						mAsyncRunner.request(objectID + "/albums", params, this);
					} else {
						Log.i(0, "============" + albumsList.size() + "=======");
						refresh = false;
						offset = 0;
						callback.requestCompleted(albumsList, objectID, 140,
								handler);
					}
				} else {
					refresh = false;
					offset = 0;
					Log.i(0, "============" + albumsList.size() + "=======");
					callback.requestCompleted(albumsList, objectID, 140,
							handler);
				}

			} catch (JSONException e) {
				Log.i(0, "AlbumsRequestListener JSON Error in response");
				e.printStackTrace();
				refresh = false;
				offset = 0;
				callback.requestCompleted(albumsList, objectID, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			refresh = false;
			offset = 0;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

	}

	/*
	 * getAlbumPhotosList
	 */
	public void getAlbumPhotosList(String albumID, Handler handler,
			FBCallback callback) {

		// Starts an async paged load of one album's photos. AlbumPhotosRequestListener calls this
		// again for each full page.
		checkLogin();
		Log.i(0, "======getAlbumPhotosList======loginDone true!");
		params.putString("metadata", "1");
		params.putString("offset", "" + offset);
		mAsyncRunner.request(albumID + "/photos", params,
				new AlbumPhotosRequestListener(handler, callback, albumID));
	}

	/**
	 * Gathers an album's photos into photosList and reports them with code 150 and the album id
	 * once a short or empty page arrives.
	 */
	public class AlbumPhotosRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;
		String objectID;

		public AlbumPhotosRequestListener(Handler handler, FBCallback callback,
				String albumID) {
			this.handler = handler;
			this.callback = callback;
			this.objectID = albumID;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			// Because photosList is a shared field, only the first page of a load replaces it;
			// later pages with refresh true append.
			if (!refresh) {
				photosList = new ArrayList<Photo>();
			}
			try {
				Log.i(0, "==== AlbumPhotosRequestListener ====" + response);
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject photoJson = array.getJSONObject(i);
						Photo photo = new Photo(photoJson);
						photosList.add(photo);
					}
					// e.g. an album of 50 photos: pages of 25 and 25, then an empty page ends the
					// load with 50 photos delivered.
					if (lengh == 25) {
						refresh = true;
						offset += 25;
						// Re-entering the public method rebuilds params from the current offset,
						// which was just advanced.
						getAlbumPhotosList(objectID, handler, callback);
					} else {
						refresh = false;
						offset = 0;
						Log.i(0, "=========" + photosList.size());
						callback.requestCompleted(photosList, objectID, 150,
								handler);
					}
				} else {
					refresh = false;
					offset = 0;
					Log.i(0, "=========" + photosList.size());
					callback.requestCompleted(photosList, objectID, 150,
							handler);
				}

			} catch (JSONException e) {
				Log.i(0, "AlbumPhotosRequestListener JSON Error in response");
				e.printStackTrace();
				callback.requestCompleted(photosList, objectID, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			refresh = false;
			offset = 0;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

	}

	/*
	 * getPhotoTags
	 */
	public List<Tag> getPhotoTags(String objectID) {
		// Blocking load of the tags on objectID. An error reply becomes a single Tag whose first
		// field is "error", carrying the error text.
		checkLogin();
		List<Tag> TagsList = new ArrayList<Tag>();
		// Put into the shared bundle but not cleared by this method, so it goes with the next
		// request that uses params.
		params.putString("metadata", "1");
		Log.i(0, "======getPhotoTags======loginDone true!");
		try {
			String response = mFacebook
					.request(objectID + "/tags", params);
			Log.i(0, "==== PhotoTagsRequestListener ====" + response);
			JSONObject json = new JSONObject(response);
			// An error object in the reply is turned into a Tag instead of an exception, so
			// callers check the first tag.
			if (!json.isNull("error")) {
				String errorMessage = json.getString("error");
				Tag tag = new Tag("error", errorMessage, null, null, null);
				TagsList.add(tag);
			} else {
				int lengh = 0;
				// Missing "data" throws JSONException. The array is then never null, so the null
				// check is a guard only.
				JSONArray array = json.getJSONArray("data");
				if (array != null) {
					lengh = array.length();
				}
				// A tag missing any of id, name, x, y or created_time throws, and the tags parsed
				// before it are kept.
				for (int i = 0; i < lengh; i++) {
					JSONObject tagJson = array.getJSONObject(i);
					String tagsId = tagJson.getString("id");
					String tagsName = tagJson.getString("name");
					// The coordinates are kept as strings exactly as the reply gives them.
					String tagsX = tagJson.getString("x");
					String tagsY = tagJson.getString("y");
					String tagsCreatedTime = tagJson.getString("created_time");
					Tag tag = new Tag(tagsId, tagsName, tagsX, tagsY,
							tagsCreatedTime);
					TagsList.add(tag);
				}
			}
		} catch (JSONException e) {
			Log.i(0, "PhotoTagsRequestListener JSON Error in response");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TagsList;
	}

	/*
	 * refreshPhotoComments
	 */
	public void refreshPhotoComments(String objectID, int m_offset, int m_limit) {
		// With refresh false the comment list is started again; with refresh true the page is
		// appended to the existing comments.
		if (refresh == false) {
			if (CommentsList == null)
				CommentsList = new ArrayList<Comment>();
			else {
				CommentsList.clear();
			}
		}
		checkLogin();
		Log.i(0, "======refreshPhotoComments======loginDone true!");
		// Cleared first so leftover keys from another request do not go with this comments
		// request.
		params.clear();
		params.putString("metadata", "1");
		params.putString("offset", String.valueOf(m_offset));
		// The caller chooses both the offset and the page size, e.g. offset 25 with limit 25 gives
		// the second page of 25.
		params.putString("limit", String.valueOf(m_limit));
		try {
			String response = mFacebook.request(objectID + "/comments",
					params);
			params.clear();
			Log.i(0, "==== PhotoCommentsRequestListener ====" + response);
			JSONArray array = new JSONObject(response).getJSONArray("data");
			int lengh = 0;
			if (array.length() != 0) {
				lengh = array.length();

				for (int i = 0; i < lengh; i++) {
					JSONObject CommentJson = array.getJSONObject(i);
					// The per-comment fields are written into shared fields and then copied into a
					// Comment, so they hold the last comment parsed.
					CommentId = CommentJson.getString("id");
					if (!CommentJson.isNull("from")) {
						JSONObject from = CommentJson.getJSONObject("from");
						Commentfrom_name = from.getString("name");
						Commentfrom_id = from.getString("id");
					} else {
						Commentfrom_name = null;
						Commentfrom_id = null;
					}
					if (!CommentJson.isNull("message")) {
						CommentMessage = CommentJson.getString("message");
					} else {
						CommentMessage = null;
					}
					if (!CommentJson.isNull("created_time")) {
						CommentCreatedTime = CommentJson
								.getString("created_time");
						// The created time is stored after
						// PhotoCommentsActivity.TimeFormatConverter converts it, not as the raw
						// reply text.
						CommentCreatedTime = PhotoCommentsActivity
								.TimeFormatConverter(CommentCreatedTime);
					} else {
						CommentCreatedTime = null;
					}

					Comment comment = new Comment(CommentId,
							Commentfrom_name, Commentfrom_id, CommentMessage,
							CommentCreatedTime);
					CommentsList.add(comment);
				}
				Log.i(0, "==========" + CommentsList.size());
				// Each finished or failed call resets refresh and offset, so the next call clears
				// the list unless refresh is set again before it.
				refresh = false;
				offset = 0;
			} else {
				refresh = false;
				offset = 0;
			}
		} catch (JSONException e) {
			Log.i(0, "PhotoCommentsRequestListener JSON Error in response");
			e.printStackTrace();
			// On a parse error the comments parsed before the failure stay in CommentsList.
			refresh = false;
			offset = 0;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			refresh = false;
			offset = 0;
			Log.i(0, "PhotoCommentsRequestListener MalformedURLException");
		} catch (IOException e) {
			e.printStackTrace();
			refresh = false;
			offset = 0;
			Log.i(0, "PhotoCommentsRequestListener IOException");
		}
	}
	
	/*
	 * refreshPhotoLikes
	 */
	public List<Integer> refreshPhotoLikes(String objectID) {
		// Both counts start at 0, so a missing field, an empty result or any failure returns 0 for
		// that count.
		int nLikes = 0, nComment = 0;
		checkLogin();
		Log.i(0, "======refreshPhotoLikes======loginDone true!");
		params.clear();
		// escape quotes so the id cannot break out of the FQL string literal
		String safeObjectID = objectID == null ? null : objectID.replace(
				"\\", "\\\\").replace("'", "\\'");
		params.putString("q",
				"SELECT like_info,comment_info FROM photo WHERE object_id = '"
						+ safeObjectID + "' ");
		try {
			String response = mFacebook.request("/fql", params);
			params.clear();
			Log.i(0, "==== refreshPhotoLikes ====" + response);
			JSONArray array = new JSONObject(response).getJSONArray("data");
			int lengh = 0;
			if (array.length() != 0) {
				lengh = array.length();
				// If more than one row comes back, the counts from the last row win.
				for (int i = 0; i < lengh; i++) {
					JSONObject CommentJson = array.getJSONObject(i);
					if (!CommentJson.isNull("like_info")) {
						JSONObject from = CommentJson
								.getJSONObject("like_info");
						if (!from.isNull("like_count")) {
							String nLikeStr = from.getString("like_count");
							// A count that is not a whole number makes parseInt throw
							// NumberFormatException, which none of the catches below handle.
							nLikes = Integer.parseInt(nLikeStr);
						} 
					} 
					if (!CommentJson.isNull("comment_info")) {
						JSONObject from = CommentJson
								.getJSONObject("comment_info");
						if (!from.isNull("comment_count")) {
							String commenCountStr = from.getString("comment_count");
							nComment = Integer.parseInt(commenCountStr);
						} 
					} 
				}
			}
		} catch (JSONException e) {
			Log.i(0, "PhotoCommentsRequestListener JSON Error in response");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.i(0, "PhotoCommentsRequestListener MalformedURLException");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(0, "PhotoCommentsRequestListener IOException");
		}
		// The result always has two items: the like count first, then the comment count.
		List<Integer> lst = new ArrayList<Integer>();
		lst.add(nLikes);
		lst.add(nComment);
		Log.d(0, "refreshPhotoLikes " + nLikes + " " + nComment);
		return lst;
	}
	
	/*
	 * getPhotoComments
	 */
	public void getPhotoComments(String objectID, Handler handler,
			FBCallback callback) {
		// Starts or continues the async comments load for objectID at the current offset, 25 per
		// page.
		checkLogin();
		Log.i(0, "======getPhotoComments======loginDone true!");
		params.putString("metadata", "1");
		params.putString("offset", "" + offset);
		mAsyncRunner.request(objectID + "/comments", params,
				new PhotoCommentsRequestListener(handler, callback, objectID));
	}

	/**
	 * Gathers a photo's comments into CommentsList across pages and reports them with code 170,
	 * stopping at a short page or once the offset reaches 1000.
	 */
	public class PhotoCommentsRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;
		String objectID;

		public PhotoCommentsRequestListener(Handler handler,
				FBCallback callback, String objectID) {
			this.handler = handler;
			this.callback = callback;
			this.objectID = objectID;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			// Only the first page of a load replaces CommentsList; with refresh true later pages
			// append.
			if (!refresh) {
				CommentsList = new ArrayList<Comment>();
			}
			try {
				Log.i(0, "==== PhotoCommentsRequestListener ====" + response);
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();

					for (int i = 0; i < lengh; i++) {
						JSONObject CommentJson = array.getJSONObject(i);
						CommentId = CommentJson.getString("id");
						if (!CommentJson.isNull("from")) {
							JSONObject from = CommentJson.getJSONObject("from");
							Commentfrom_name = from.getString("name");
							Commentfrom_id = from.getString("id");
						} else {
							Commentfrom_name = null;
							Commentfrom_id = null;
						}
						if (!CommentJson.isNull("message")) {
							CommentMessage = CommentJson.getString("message");
						} else {
							CommentMessage = null;
						}
						if (!CommentJson.isNull("created_time")) {
							CommentCreatedTime = CommentJson
									.getString("created_time");
							CommentCreatedTime = PhotoCommentsActivity
									.TimeFormatConverter(CommentCreatedTime);
						} else {
							CommentCreatedTime = null;
						}

						Comment comment = new Comment(CommentId,
								Commentfrom_name, Commentfrom_id,
								CommentMessage, CommentCreatedTime);
						CommentsList.add(comment);
					}
					// A full page of 25 moves the offset forward. The next page is requested only
					// while the offset stays below 1000.
					if (lengh == 25) {
						refresh = true;
						offset += 25;
						// e.g. after 40 full pages the offset reaches 1000, so the 1000 comments
						// gathered are delivered without another request.
						if (offset < 1000)
							getPhotoComments(objectID, handler, callback);
						else {
							refresh = false;
							offset = 0;
							callback.requestCompleted(CommentsList, objectID,
									170, handler);
						}

					} else {
						Log.i(0, "==========" + CommentsList.size());
						refresh = false;
						offset = 0;
						callback.requestCompleted(CommentsList, objectID,
								170, handler);

					}
				} else {
					Log.i(0, "==========" + CommentsList.size());
					refresh = false;
					offset = 0;
					callback.requestCompleted(CommentsList, objectID, 170,
							handler);

				}
			} catch (JSONException e) {
				Log.i(0, "PhotoCommentsRequestListener JSON Error in response");
				e.printStackTrace();
				refresh = false;
				offset = 0;
				callback.requestCompleted(CommentsList, objectID, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			refresh = false;
			offset = 0;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			refresh = false;
			offset = 0;
		}

	}

	/**
	 * Creates an album with a name and description. CreateAlbumListener reports the new album id
	 * with code 180.
	 */
	public void postCreateAlbum(String userID, String name, String message,
			Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "======postCreateAlbum======loginDone true!" + message);
		params.putString("name", name);
		params.putString("message", message);
		// A null userID uses the plain request; otherwise the overload that takes userID first is
		// called, with the same "me/albums" path.
		if (userID == null)
			mAsyncRunner.request("me/albums", params, "POST",
					new CreateAlbumListener(handler, callback), null);
		else
			mAsyncRunner.request(userID, "me/albums", params, "POST",
					new CreateAlbumListener(handler, callback), null);
	}

	/**
	 * Parses the new album id from the reply, stores it in postAlbumID and reports it.
	 */
	public class CreateAlbumListener extends BaseRequestListener {

		Handler handler;
		FBCallback callback;

		public CreateAlbumListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			try {
				Log.i(0, "==== CreateAlbumListener ====" + response);
				JSONObject json = new JSONObject(response);
				// A reply without "id" throws, and the callback is not called.
				postAlbumID = json.getString("id");
				callback.requestCompleted(postAlbumID, null, 180, handler);
			} catch (JSONException e) {
				Log.i(0, "CreateAlbumListener JSON Error in response");
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/**
	 * Blocking upload of a bitmap into an album. Failures are only printed, so the caller cannot
	 * tell success from failure.
	 */
	public void postImgToAlbum(String albumID, String message, Bitmap bitmap) {
		checkLogin();
		Log.i(0, "======postImgToAlbum=======loginDone true!");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100. The bytes go in the "picture" entry of a local bundle, so the
		// shared params are not used.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		byte[] data = baos.toByteArray();
		Bundle param = new Bundle();
		param.putString("message", message);
		param.putByteArray("picture", data);
		try {
			// The reply is not kept.
			mFacebook.request(albumID + "/photos", param, "POST");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Async version of the album upload. postImgListener reports the new photo id with code 190.
	 */
	public void postImgToAlbum(String albumID, String message, Bitmap bitmap,
			Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "======postImgToAlbum=======loginDone true!");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		byte[] data = baos.toByteArray();
		Bundle param = new Bundle();
		param.putString("message", message);
		param.putByteArray("picture", data);
		try {
			// The try only catches errors raised while sending; failures during the request reach
			// the listener.
			mAsyncRunner.request(albumID + "/photos", param, "POST",
					new postImgListener(handler, callback), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Async upload through the "photos.upload" method with a null graph path. The text goes in
	 * "message", and postImgListener reports the photo id.
	 */
	public void postImgToWall(String message, Bitmap bitmap, Handler handler,
			FBCallback callback) {
		checkLogin();
		Log.i(0, "======postImgToWall======loginDone true!");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		Bundle param = new Bundle();
		// The method name in the parameters, not the graph path, chooses the call, which is why
		// the path is null.
		param.putString("method", "photos.upload");
		param.putString("message", message);
		param.putByteArray("picture", data);
		// A local bundle, so postImgListener's params.clear only affects the shared bundle.
		mAsyncRunner.request(null, param, "POST", new postImgListener(handler,
				callback), null);
	}

	/**
	 * Blocking upload through "photos.upload". It returns the raw reply string, or null when the
	 * request throws.
	 */
	public String postImgToWall(String message, Bitmap bitmap) {
		checkLogin();
		Log.i(0, "======postImgToWall======loginDone true!");
		String object_id = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		Bundle param = new Bundle();
		param.putString("method", "photos.upload");
		// This version sends the text as "caption", while the async version sends "message".
		param.putString("caption", message);
		param.putByteArray("picture", data);
		try {
			// The whole reply body is returned as is, not an id parsed from it.
			object_id = mFacebook.request(null, param, "POST");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object_id;
	}

	/**
	 * Reads the uploaded photo's id from "id", or from "object_id" when "id" is missing or null,
	 * and reports it as the id argument with a null result.
	 */
	public class postImgListener extends BaseRequestListener {

		Handler handler;
		FBCallback callback;

		public postImgListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			try {
				Log.i(0, "==== postImgListener ====" + response);
				JSONObject json = new JSONObject(response);
				// When neither key is present, getString throws and no callback is made.
				if (!json.isNull("id"))
					postPhotoID = json.getString("id");
				else
					postPhotoID = json.getString("object_id");
				callback.requestCompleted(null, postPhotoID, 190, handler);
			} catch (JSONException e) {
				Log.i(0, "postImgListener JSON Error in response");
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/**
	 * Tags a user on a photo at the given coordinates by posting to objectID/tags/tagID.
	 * TagPhotoRequestListener reports success as a Boolean with code 200.
	 */
	public void postPhotoTag(String objectID, String tagID, String tagX,
			String tagY, Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "======postPhotoTag======loginDone true!");
		// Reset before sending, so the flag is true only after a reply of "true" arrives.
		postPhotoTagsDone = false;
		// e.g. objectID "p1" and tagID "u2" give the path "p1/tags/u2".
		String relativePath = objectID + "/tags/" + tagID;
		params.putString("x", tagX);
		params.putString("y", tagY);
		mAsyncRunner.request(relativePath, params, "POST",
				new TagPhotoRequestListener(handler, callback), null);
	}

	/**
	 * Turns the tag reply into the postPhotoTagsDone flag and reports it.
	 */
	public class TagPhotoRequestListener extends BaseRequestListener {

		Handler handler;
		Message msg;
		FBCallback callback;

		public TagPhotoRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			// Success means the body is exactly the text "true"; any other body, such as a JSON
			// error, counts as failure.
			if (response.equals("true")) {
				postPhotoTagsDone = true;
			} else {
				postPhotoTagsDone = false;
			}
			callback.requestCompleted(postPhotoTagsDone, null, 200, handler);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/**
	 * Posts a comment asynchronously. CommentPhotoRequestListener reports the new comment id with
	 * code 210.
	 */
	public void postPhotoComment(String objectID, String message,
			Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "========postPhotoComment=======loginDone true!");
		String relativePath = objectID + "/comments";
		params.putString("message", message);
		mAsyncRunner.request(relativePath, params, "POST",
				new CommentPhotoRequestListener(handler, callback), null);
	}

	/**
	 * Blocking comment post returning the raw reply, or null when the request throws an IO error.
	 */
	public String postPhotoComment(String objectID, String message) {
		checkLogin();
		Log.i(0, "========postPhotoComment=======loginDone true!");
		String result = null;
		String relativePath = objectID + "/comments";
		params.putString("message", message);
		try {
			// Only malformed URL and IO errors are caught; other exceptions propagate and skip the
			// params.clear below.
			result = mFacebook.request(relativePath, params, "POST");
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		// Cleared here because no listener runs for this blocking call.
		params.clear();
		return result;
	}

	/**
	 * Reads the new comment id from the reply and reports it. A reply that does not parse is still
	 * reported with code 210, carrying the blanked id.
	 */
	public class CommentPhotoRequestListener extends BaseRequestListener {

		Handler handler;
		Message msg;
		FBCallback callback;

		public CommentPhotoRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			try {
				JSONObject jsonObject = new JSONObject(response);
				PostCommentId = jsonObject.getString("id");
			} catch (JSONException e) {
				PostCommentId = "";
			}
			callback.requestCompleted(PostCommentId, null, 210, handler);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/**
	 * Sends DELETE to objectID. Whatever keys are in the shared params go with it, and the
	 * listener reports the raw reply with code 280.
	 */
	public void deletePhotoComment(String objectID, Handler handler,
			FBCallback callback) {
		checkLogin();
		Log.i(0, "========deletePhotoComment=======loginDone true!");
		String relativePath = objectID;
		mAsyncRunner.request(relativePath, params, "DELETE",
				new DelCommentPhotoRequestListener(handler, callback), null);
	}

	/**
	 * Passes the raw DELETE reply to the callback without parsing it.
	 */
	public class DelCommentPhotoRequestListener extends BaseRequestListener {

		Handler handler;
		Message msg;
		FBCallback callback;

		public DelCommentPhotoRequestListener(Handler handler,
				FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			callback.requestCompleted(response, null, 280, handler);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/**
	 * Likes an object by posting to objectID/likes with the message in the shared params.
	 * LikePhotoRequestListener reports the result as a Boolean with code 220.
	 */
	public void postPhotoLike(String objectID, String message, Handler handler,
			FBCallback callback) {
		checkLogin();
		Log.i(0, "======postPhotoLike=====loginDone true!");
		// Reset before sending, so the flag only turns true when a reply of "true" arrives.
		postPhotoLikeDone = false;
		String relativePath = objectID + "/likes";
		params.putString("message", message);
		mAsyncRunner.request(relativePath, params, "POST",
				new LikePhotoRequestListener(handler, callback), null);
	}

	/**
	 * Sets postPhotoLikeDone from the reply and reports it.
	 */
	public class LikePhotoRequestListener extends BaseRequestListener {

		Handler handler;
		Message msg;
		FBCallback callback;

		public LikePhotoRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			params.clear();
			// Success means the body is exactly "true"; any other reply leaves the flag false.
			if (response.equals("true")) {
				postPhotoLikeDone = true;
			} else {
				postPhotoLikeDone = false;
			}
			callback.requestCompleted(postPhotoLikeDone, null, 220, handler);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
		}

	}

	/**
	 * Blocking post of a fixed share message and link to the user's feed. ShareDone is true only
	 * when the reply body is exactly "true".
	 */
	public void ShareThisApp() {
		checkLogin();
		ShareDone = false;
		Log.i(0, "======ShareThisApp=====loginDone true!");
		params.putString("name", "PhotoBox!");
		params.putString("message",
				"I'm using Photobox! app. I can easily view, organize, and download Facebook photos!");
		params.putString("link",
				"http://itunes.apple.com/us/app/weconnect-photos-for-facebook/id487803225?ls=1&mt=8");
		try {
			String resp = mFacebook.request("me/feed", params, "POST");
			params.clear();
			// Other exceptions are not caught, so they leave params filled and ShareDone false.
			if (resp.equals("true")) {
				ShareDone = true;
			} else {
				ShareDone = false;
			}

		} catch (FileNotFoundException e) {
			params.clear();
		} catch (MalformedURLException e) {
			params.clear();
		} catch (IOException e) {
			params.clear();
		}

	}

	/**
	 * Starts or continues the async likes load at the current offset, 5000 items per page.
	 */
	public void getMyLikes(Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "======getAlbumsList======loginDone true!");
		params.putString("metadata", "1");
		params.putString("offset", "" + offset);
		mAsyncRunner.request("me/likes", params, new LikesRequestListener(
				handler, callback));
	}

	/**
	 * Gathers likes into LikesList across pages and reports them with code 290. A page of exactly
	 * 5000 triggers the next request.
	 */
	public class LikesRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;

		public LikesRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		public void onComplete(final String response, final Object state) {
			params.clear();
			if (!refresh) {
				LikesList = new ArrayList<Like>();
			}
			try {
				Log.i(0, " ==== LikesRequestListener==== " + response);
				Log.i(0, "==============" + offset + "===========");
				JSONArray array = new JSONObject(response).getJSONArray("data");
				int lengh = 0;
				if (array.length() != 0) {
					lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject likeJson = array.getJSONObject(i);
						Like like = new Like(likeJson);
						LikesList.add(like);
					}
					// e.g. 5200 likes: the first page of 5000 moves the offset to 5000; the second
					// page of 200 completes the list of 5200 and resets offset to 0.
					if (lengh == 5000) {
						offset += 5000;
						refresh = true;
						getMyLikes(handler, callback);
					} else {
						Log.i(0, "=========" + LikesList.size());
						offset = 0;
						refresh = false;
						callback.requestCompleted(LikesList, null, 290,
								handler);
					}
				} else {
					Log.i(0, "=========" + LikesList.size());
					offset = 0;
					refresh = false;
					callback.requestCompleted(LikesList, null, 290, handler);
				}
			} catch (JSONException e) {
				Log.i(0, "LikesRequestListener JSON Error in response");
				e.printStackTrace();
				callback.requestCompleted(LikesList, null, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;

		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}
	}

	/**
	 * Starts or continues the async accounts load at the current offset. AccountsRequestListener
	 * pages at 5000.
	 */
	public void getMyAccounts(Handler handler, FBCallback callback) {
		checkLogin();
		Log.i(0, "======getAlbumsList======loginDone true!");
		// No fields are asked for, so the server decides which account fields come back.
		params.putString("offset", "" + offset);
		mAsyncRunner.request("me/accounts", params,
				new AccountsRequestListener(handler, callback));
	}

	/**
	 * Gathers account items as Like objects into AccountsList and reports them with code 300 when
	 * a short or empty page arrives.
	 */
	public class AccountsRequestListener extends BaseRequestListener {
		Handler handler;
		FBCallback callback;

		public AccountsRequestListener(Handler handler, FBCallback callback) {
			this.handler = handler;
			this.callback = callback;
		}

		public void onComplete(final String response, final Object state) {
			params.clear();
			if (!refresh) {
				AccountsList = new ArrayList<Like>();
			}
			try {
				Log.i(0, " ==== AccountsRequestListener==== " + response);
				Log.i(0, "==============" + offset + "===========");
				JSONArray array = new JSONObject(response).getJSONArray("data");
				if (array.length() != 0) {
					int lengh = array.length();
					for (int i = 0; i < lengh; i++) {
						JSONObject accountJson = array.getJSONObject(i);
						Like account = new Like(accountJson);
						AccountsList.add(account);
					}
					// Only a page of exactly 5000 asks for more. Any shorter page ends the load.
					if (lengh == 5000) {
						offset += 5000;
						refresh = true;
						getMyAccounts(handler, callback);
					} else {
						Log.i(0, "=========" + AccountsList.size());
						offset = 0;
						refresh = false;
						callback.requestCompleted(AccountsList, null, 300,
								handler);
					}
				} else {
					Log.i(0, "=========" + AccountsList.size());
					offset = 0;
					refresh = false;
					callback.requestCompleted(AccountsList, null, 300, handler);
				}
			} catch (JSONException e) {
				Log.i(0, "AccountsRequestListener JSON Error in response");
				e.printStackTrace();
				callback.requestCompleted(AccountsList, null, 70, handler);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
			Log.i(0, "=========FacebookError errormessage=======");
			callback.requestCompleted(e.getMessage(), null, 70, handler);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			params.clear();
			offset = 0;
			refresh = false;
		}
	}

	/*
	 * getPhotoList
	 */
	public List<Photo> getPhotoList(int offset1, int limit1, String user_photo) {
		// Blocking single-page photo load. It returns null for an empty page, and on an error it
		// returns what was parsed so far.
		List<Photo> photoList = new ArrayList<Photo>();
		params.putString("offset", "" + offset1);
		params.putString("fields", "picture, name");
		try {
			String response = mFacebook.request(user_photo, params);
			JSONArray array = new JSONObject(response).getJSONArray("data");
			int lengh = 0;
			// Returning null, not an empty list, is what tells getAllPhotoList that there are no
			// more pages.
			if (array.length() == 0) {
				photoList = null;
			} else {
				lengh = array.length();
				for (int i = 0; i < lengh; i++) {
					JSONObject photoJson = array.getJSONObject(i);
					Photo photo = new Photo(photoJson);
					photoList.add(photo);
				}
			}
		} catch (JSONException e) {
			Log.i(0, "AlbumsRequestListener JSON Error in response");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared on every path, because no listener runs for this blocking call.
		params.clear();
		return photoList;
	}

	/*
	 * getAllPhotoList
	 */
	public List<Photo> getAllPhotoList(String user_photo) {
		// Collects all photos at user_photo by calling getPhotoList in steps of 25, e.g. 60 photos
		// give pages of 25, 25 and 10 and a list of 60.
		List<Photo> photoListNet = new ArrayList<Photo>();
		// A local offset, so the shared async paging state is not touched.
		int offset = 0;
		while (true) {
			List<Photo> photo = getPhotoList(offset, 25, user_photo);
			if (photo == null || photo.size() == 0) {
				break;
			} else {
				// A full page of 25 moves on to the next offset. A shorter page is added and ends
				// the loop.
				if (photo.size() == 25) {
					offset += 25;
					for (Photo p : photo) {
						photoListNet.add(p);
					}
				} else {
					for (Photo p : photo) {
						photoListNet.add(p);
					}
					break;
				}
			}
		}
		return photoListNet;
	}

	/*
	 * getRecentFeedList
	 */
	public List<Photo> getRecentFeedList(int offset1, int limit1) {
		// Blocking single-page feed load keeping only items that have both a picture and an object
		// id. It returns null for an empty page or any error.
		List<Photo> photoList = new ArrayList<Photo>();
		params.putString("offset", "" + offset1);
		params.putString("fields", "object_id, picture");
		try {
			String response = mFacebook.request("me/home", params);
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array = jsonObject.getJSONArray("data");
			int lengh = 0;
			if (array.length() == 0) {
				photoList = null;
			} else {
				lengh = array.length();
				for (int i = 0; i < lengh; i++) {
					JSONObject photoJson = array.getJSONObject(i);
					// Feed items without a picture or object id are skipped, so a page can hold
					// fewer than 25 photos.
					if (photoJson.isNull("picture")
							|| photoJson.isNull("object_id"))
						continue;
					// Built field by field with only the picture URL and photo id, unlike the
					// JSON-based Photo constructor used elsewhere.
					Photo photo = new Photo();
					photo.pictureURL = photoJson.getString("picture");
					photo.photoId = photoJson.getString("object_id");
					photoList.add(photo);
				}
			}
		} catch (JSONException e) {
			Log.i(0, "AlbumsRequestListener JSON Error in response");
			e.printStackTrace();
			// Null on error is read by getAllRecentFeedList as the end of paging.
			photoList = null;
		} catch (Exception e) {
			e.printStackTrace();
			photoList = null;
		}
		params.clear();
		return photoList;
	}

	/*
	 * getAllRecentFeedList()
	 */
	public List<Photo> getAllRecentFeedList() {
		// Collects photos from the feed pages in steps of 25 and returns everything gathered
		// before the first empty or failed page.
		List<Photo> photoListNet = new ArrayList<Photo>();
		int offset = 0;
		while (true) {
			List<Photo> photo = getRecentFeedList(offset, 25);
			if (photo == null) {
				break;
			} else {
				// Paging continues until a page comes back empty or fails. A page with skipped
				// entries keeps fewer than 25 photos, yet more pages can follow it.
				offset += 25;
				for (Photo p : photo) {
					photoListNet.add(p);
				}
			}
		}
		return photoListNet;
	}

}
