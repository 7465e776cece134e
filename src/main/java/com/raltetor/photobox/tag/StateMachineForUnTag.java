/*
 * Untagging flow: from the begin state to the photo-page state, then either the self-untag state
 * or the option page followed by the non-self untag page, chosen by stateSwitchOption.
 */
package com.raltetor.photobox.tag;

import android.os.Handler;
import android.webkit.WebView;

class StateMachineForUnTag extends StateMachine {
	private IState photoPageLoadedStateForUnTag;
	private IState selfUntagPageLoadedState;
	private IState nonSelfUntagOptionPageLoadedState;
	private IState nonSelfUntagPageLoadedState;
	
	/**
	 * Defaults to the self-untag branch, and must be changed before nextAction() leaves the
	 * photo-page state for the other branch to be taken.
	 */
	private StateSwitchOption stateSwitchOption = StateSwitchOption.TagedByMySelf;
	private String userFBID;
    private Boolean isOwner = true;
    

	enum StateSwitchOption {
		TagedByMySelf,
		TagedByOtherPeople
	}
	
	void setStateSwitchOption(StateSwitchOption stateSwitchOption) {
		this.stateSwitchOption = stateSwitchOption;
	}
	
	StateMachineForUnTag(WebView webView, Handler handler, Boolean isOwner, String userFBID, String photoId) {
		super(webView, handler, photoId);
		this.userFBID = userFBID;
		this.isOwner = isOwner;
		
		photoPageLoadedStateForUnTag = new PhotoPageLoadedForUntagState(this);
		// Each state is registered under a fixed name that its injected script calls as
		// window.<name>; for example, the self-untag script calls window.selfUntagPageLoadedState.
		webView.addJavascriptInterface(photoPageLoadedStateForUnTag, "photoPageLoadedStateForUnTag");
		
		selfUntagPageLoadedState = new SelfUntagPageLoadedState(this);
		webView.addJavascriptInterface(selfUntagPageLoadedState, "selfUntagPageLoadedState");
		
		nonSelfUntagOptionPageLoadedState = new NonSelfUntagOptionPageLoadedState(this);
		nonSelfUntagPageLoadedState = new NonSelfUntagPageLoadedState(this);
		webView.addJavascriptInterface(nonSelfUntagOptionPageLoadedState, "nonSelfUntagOptionPageLoadedState");
		webView.addJavascriptInterface(nonSelfUntagPageLoadedState, "nonSelfUntagPageLoadedState");
	}	
	
	/**
	 * Calls made from the self-untag state or the non-self untag page state change nothing.
	 */
	void nextAction() {
		if (state == beginState) {
			setState(photoPageLoadedStateForUnTag);
		} else if (state == photoPageLoadedStateForUnTag) {
			if (stateSwitchOption == StateSwitchOption.TagedByMySelf) {
				setState(selfUntagPageLoadedState);
			} else {
				setState(nonSelfUntagOptionPageLoadedState);
			}
		} else if (state == nonSelfUntagOptionPageLoadedState) {
			setState(nonSelfUntagPageLoadedState);
		}
	}
	
	public String getUserFBID() {
		return userFBID;
	}
	
	public Boolean isOwner() {
		return isOwner;
	}
}
