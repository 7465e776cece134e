/*
 * First state of the tagging flow: it loads the mobile photo page for the machine's photo id in
 * the shared WebView. Once the page finishes loading with no error reported, it asks the state
 * machine for the next action. A load error is reported to the handler as CONNECTION_ERROR
 * instead.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

class BeginState implements IState {

	private String photoId;
	private WebView webView;
	private StateMachine stateMachine;
	private Handler handler;
	
	/**
	 * Never reset, so after one reported error this instance does not advance, even if a later
	 * page finishes.
	 */
	private Boolean connectError = false;
	
	BeginState(StateMachine stateMachine) {
		this.stateMachine = stateMachine;
		
		this.webView = stateMachine.getWebView();
		this.handler = stateMachine.getHandler();
		this.photoId = stateMachine.getPhotoId();

	}
	
	@Override
	public void action() {
		requestPhotoPage();
	}
	
	private void requestPhotoPage() {
		String urlPhoto = String.format("http://m.facebook.com/photo.php?fbid=%s", photoId);
		webView.loadUrl(urlPhoto);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(8, "(beginState)pageStarted:" + url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.d(8, "(beginState)failed: " + failingUrl + ", error code: "+ errorCode + " [" + description + "]");
		
		connectError = true;
		handler.sendEmptyMessage(TagConstants.CONNECTION_ERROR);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(8, "(beginState)pageFinished:" + url);
		
		if (!connectError) {
			stateMachine.nextAction();
		}
	}

}
