/*
 * Holds the app id, the token and its expiry, and turns Graph paths or REST method bundles into
 * HttpURLConnection calls. Sign-in takes two steps: authorize records the request code and
 * listener and starts SignInActivity, and authorizeCallback later reads that activity's result
 * extras, stores the token and expiry, and reports to the listener. Each request builds its
 * address from the system property at call time and adds the token unless the parameters already
 * hold one. It returns the raw body as a UTF-8 string.
 */
package com.raltetor.photobox.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import stubs.SignInActivity;

/**
 * The Facebook session (access token and its expiry) and the Graph / REST requests made with it.
 * The system property "photobox.server" (for example http://127.0.0.1:8765/) points the Graph,
 * REST and sign-in addresses at a replacement server; without it the real addresses are used.
 */
public class Facebook {
	public static final String SERVER_PROPERTY = "photobox.server";

	private String mAppId;
	/**
	 * Null means signed out.
	 */
	private String mAccessToken = null;
	/** Expiry time in milliseconds since the epoch; 0 means the token never expires. */
	private long mAccessExpires = 0;

	private int mAuthActivityCode;
	private DialogListener mAuthDialogListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public static String getGraphBaseUrl() {
		String server = System.getProperty(SERVER_PROPERTY);
		// The property is read on every call and joined without a separator, so it must end in a
		// slash for graph/ to form a path segment.
		return server == null ? "https://graph.facebook.com/" : server + "graph/";
	}

	public static String getRestServerUrl() {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? "https://api.facebook.com/restserver.php"
				: server + "restserver.php";
	}

	/**
	 * The address the sign-in stand-in asks for a token, or null when no server is set.
	 */
	public static String getSignInUrl() {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? null : server + "signin";
	}

	/**
	 * Starts the sign-in stand-in for a result with activityCode; the caller's onActivityResult
	 * hands the result to authorizeCallback.
	 */
	public void authorize(Activity activity, String[] permissions,
			int activityCode, DialogListener listener) {
		// Recorded so that authorizeCallback ignores results of other requests the same activity
		// started.
		mAuthActivityCode = activityCode;
		mAuthDialogListener = listener;
		Intent intent = new Intent(activity, SignInActivity.class);
		intent.putExtra("client_id", mAppId);
		if (permissions != null && permissions.length > 0)
			intent.putExtra("scope", TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, activityCode);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Results also return here unused when authorize was never called on this instance, since
		// the listener is still null.
		if (requestCode != mAuthActivityCode || mAuthDialogListener == null)
			return;
		String error = data == null ? null : data.getStringExtra("error");
		// There are four outcomes: success without an error extra stores the token and checks it;
		// success with an error is a Facebook error; another result code with an error is a dialog
		// error; anything else counts as a cancel.
		if (resultCode == Activity.RESULT_OK && error == null) {
			setAccessToken(data.getStringExtra("access_token"));
			setAccessExpiresIn(data.getStringExtra("expires_in"));
			// Fails when the token is missing or already expired; for example, an expires_in of
			// -60 puts the expiry a minute in the past.
			if (isSessionValid())
				mAuthDialogListener.onComplete(data.getExtras());
			else
				mAuthDialogListener.onFacebookError(new FacebookError(
						"Failed to receive access token."));
		} else if (resultCode == Activity.RESULT_OK) {
			mAuthDialogListener.onFacebookError(new FacebookError(error));
		} else if (error != null) {
			mAuthDialogListener.onError(new DialogError(error));
		} else {
			mAuthDialogListener.onCancel();
		}
	}

	/**
	 * There is no token extension service here, so nothing is started.
	 */
	public boolean extendAccessTokenIfNeeded(Context context,
			DialogListener listener) {
		return false;
	}

	public String request(String graphPath, Bundle parameters)
			throws MalformedURLException, IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * A Graph request to graphPath, or a REST call (the Bundle's "method") when graphPath is
	 * null. Returns the response body, also when the server answers an error status.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		return request(mAccessToken, graphPath, parameters, httpMethod);
	}

	String request(String accessToken, String graphPath, Bundle parameters,
			String httpMethod) throws FileNotFoundException,
			MalformedURLException, IOException {
		// A copy, so the caller's Bundle gets neither the token nor the format.
		Bundle params = new Bundle(parameters);
		String url;
		if (graphPath == null) {
			url = getRestServerUrl();
			httpMethod = "POST";
			params.putString("format", "json");
		} else {
			// Drops one leading slash, so "/me" and "me" both become the base address plus "me".
			if (graphPath.startsWith("/"))
				graphPath = graphPath.substring(1);
			url = getGraphBaseUrl() + graphPath;
		}
		// An access_token already in the parameters is kept, and the token passed in is then not
		// added.
		if (accessToken != null && !params.containsKey("access_token"))
			params.putString("access_token", accessToken);
		return openUrl(url, httpMethod, params);
	}

	private static String openUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException {
		boolean multipart = false;
		// Any byte[] value switches the whole POST to multipart, because a form-urlencoded body
		// cannot carry raw bytes.
		for (String key : params.keySet()) {
			if (params.get(key) instanceof byte[])
				multipart = true;
		}
		// Methods other than POST carry the parameters in the query string and send no body.
		if (!method.equals("POST"))
			url = url + "?" + Util.encodeUrl(params);
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setRequestMethod(method);
		if (method.equals("POST")) {
			byte[] body;
			if (multipart) {
				// Based on the time, so each request gets a new boundary; the boundary must not
				// appear inside any part.
				String boundary = "photobox" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				body = multipartBody(params, boundary);
			} else {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				body = Util.encodeUrl(params).getBytes("UTF-8");
			}
			conn.setDoOutput(true);
			// The length is known in advance, so the body is streamed with a fixed Content-Length
			// and no chunking.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		// An error status still has a body (Graph's error JSON), which the caller parses.
		InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream()
				: conn.getInputStream();
		// getErrorStream can be null when there is no error body; getInputStream is then tried and
		// throws the IOException for that status.
		if (is == null)
			is = conn.getInputStream();
		try {
			return read(is);
		} finally {
			// Runs even when reading fails; read has already closed the stream.
			conn.disconnect();
		}
	}

	private static byte[] multipartBody(Bundle params, String boundary)
			throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			// Each part opens with --boundary and ends with CRLF; the closing line adds a trailing
			// --.
			os.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (value instanceof byte[]) {
				// Byte parts get a filename so the server treats them as file uploads, and the key
				// is used as that name.
				os.write(("Content-Disposition: form-data; name=\"" + key
						+ "\"; filename=\"" + key + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				os.write((byte[]) value);
			} else {
				os.write(("Content-Disposition: form-data; name=\"" + key
						+ "\"\r\n\r\n" + value).getBytes("UTF-8"));
			}
			os.write("\r\n".getBytes("UTF-8"));
		}
		os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return os.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		// Decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}

	public boolean isSessionValid() {
		// With an expiry of 0 only the token matters; otherwise the session ends at the stored
		// millisecond, so a token stored with expires_in 60 is invalid a minute later.
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * expiresIn is a number of seconds from now; "0" means the token never expires.
	 */
	public void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			// For example, "3600" stores now + 3,600,000 ms, while a null value leaves the stored
			// expiry unchanged.
			long seconds = Long.parseLong(expiresIn);
			setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis()
					+ seconds * 1000L);
		}
	}

	/**
	 * Answers the sign-in started by authorize.
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
