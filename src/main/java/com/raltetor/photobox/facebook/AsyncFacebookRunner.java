/*
 * Runs Facebook's blocking request on a new thread for each call and routes the outcome to one
 * listener method: the body on success, or the kind of IOException that was thrown. The shorter
 * overloads fill in GET, a null state and the session token before reaching the form that starts
 * the thread, and logout reuses that form for a REST call. Listeners that touch views must post to
 * the UI thread themselves.
 */
package com.raltetor.photobox.facebook;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs Facebook requests on a new background thread and answers through a RequestListener,
 * also on that thread. The token and the parameters are taken when the call is made.
 */
public class AsyncFacebookRunner {

	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Expires the session on the server (REST auth.expireSession). The token is cleared at once,
	 * so a sign-in made while the call runs is not undone by it.
	 */
	public void logout(Context context, RequestListener listener) {
		String accessToken = fb.getAccessToken();
		fb.setAccessToken(null);
		fb.setAccessExpires(0);
		Bundle params = new Bundle();
		params.putString("method", "auth.expireSession");
		// A null graphPath selects a REST call, which Facebook.request sends as a POST with format
		// json whatever method is passed.
		request(accessToken, null, params, "POST", listener, null);
	}

	public void request(String graphPath, Bundle parameters,
			RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters,
			String httpMethod, RequestListener listener, Object state) {
		request(fb.getAccessToken(), graphPath, parameters, httpMethod,
				listener, state);
	}

	/**
	 * As the five-argument form, but sent with accessToken (for example a page's token) instead
	 * of the session's.
	 */
	public void request(final String accessToken, final String graphPath,
			Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		final Bundle params = new Bundle(parameters);
		new Thread() {
			@Override
			public void run() {
				try {
					String response = fb.request(accessToken, graphPath,
							params, httpMethod);
					// Error statuses also arrive here, because Facebook.request returns their
					// body; the listener has to inspect the response.
					listener.onComplete(response, state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	/**
	 * Answers of an asynchronous request, called on the request's thread.
	 */
	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e,
				Object state);

		public void onMalformedURLException(MalformedURLException e,
				Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
