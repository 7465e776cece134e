/*
 * Tagging flow: nextAction() moves from the begin state to the photo-page state and then to the
 * tag-page state; any later call changes nothing.
 */
package com.raltetor.photobox.tag;

import android.os.Handler;
import android.webkit.WebView;

class StateMachineForTag extends StateMachine {
	private IState photoPageLoadedState = new PhotoPageLoadedForTagState(this);
	private IState tagPageLoadedState = new TagPageLoadedState(this);
	
	StateMachineForTag(WebView webView, Handler handler, String photoId) {
		super(webView, handler, photoId);
		// These names let injected scripts call the states through window.
		webView.addJavascriptInterface(photoPageLoadedState, "photoPageLoadedState");
		webView.addJavascriptInterface(tagPageLoadedState, "tagPageLoadedState");
	}
	
	void nextAction() {
		if (state == beginState) {
			setState(photoPageLoadedState);
		} else if (state == photoPageLoadedState) {
			setState(tagPageLoadedState);
		}
	}
}
