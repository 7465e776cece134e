/*
 * Holds the current step of a WebView automation flow and runs each step's action() as it becomes
 * current. It enables JavaScript, forwards page-load callbacks to whichever state is current, and
 * gives states the WebView, Handler and photo id. Subclasses decide the order of steps in
 * nextAction().
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class StateMachine {
	protected IState beginState;
	protected IState state;
	private WebView webView;
	private Handler handler;
	private String photoId;


	StateMachine(WebView webView, Handler handler, String photoId) {
		 this.state = beginState;
		 this.webView = webView; 
		 this.handler = handler;
		 this.photoId = photoId;
		 
		 beginState = new BeginState(this);
		 
		 WebClient client = new WebClient();
		 webView.setWebViewClient(client);
		 webView.getSettings().setJavaScriptEnabled(true);
	}

	void Start() {		
		state = beginState;
		action();
	}
	
	private void action() {
		state.action();
	}
	
	// overridden by subclasses to advance to the next state
	void nextAction() {
		
	}
	
	/**
	 * Setting the state that is already current does nothing, so its action() never runs twice in
	 * a row.
	 */
	void setState(IState state) {
		if (this.state != state) {
			this.state = state;
			stateChanged();
		}
	}
	
	
	private void stateChanged() {
		action();
	}
	
	WebView getWebView() {
		return webView;
	}
	
	Handler getHandler() {
		return handler;
	}
	
	String getPhotoId() {
		return photoId;
	}

	/**
	 * Reads state at callback time, so events reach a new state right after setState.
	 */
	private class WebClient extends WebViewClient {
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 state.onPageStarted(view, url, favicon);
		 }
		
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 state.onReceivedError(view, errorCode, description, failingUrl);
		 }
		 
		 public void onPageFinished(WebView view, String url) {
			 state.onPageFinished(view, url);
		 }
	}
}
