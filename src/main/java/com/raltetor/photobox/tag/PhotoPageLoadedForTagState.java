/*
 * Clicks the "add tag" link on a photo page loaded in the WebView, and retries while the link is
 * missing. action injects a javascript: script that clicks every visible anchor whose text matches
 * a listed label. The script then calls window.photoPageLoadedState.simulateClickCallBack with the
 * page URL, or with '' if nothing matched. An empty result reposts the injection up to two more
 * times and then sends SESSION_EXPIRED. onReceivedError sends CONNECTION_ERROR and stops
 * onPageFinished from calling nextAction.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

class PhotoPageLoadedForTagState implements IState {

	private WebView webView;
	private Handler handler;
	private StateMachine stateMachine;
	/**
	 * Tracks empty results: '' at count 1 and 2 each trigger a retry, and '' at count 3 sends
	 * SESSION_EXPIRED, so the script runs at most three times.
	 */
	private int count = 1;
	/**
	 * Set on the first load error; nothing in this class clears it, so later page finishes never
	 * advance the state machine.
	 */
	private Boolean connectError = false;

	PhotoPageLoadedForTagState(StateMachine stateMachine) {
		this.stateMachine = stateMachine;
		this.webView = stateMachine.getWebView();
		this.handler = stateMachine.getHandler();
		// Built once and reused for every attempt.
		this.tag_jsBuilder = build_tag_js();
	}

	@Override
	public void action() {
		// Injects immediately; the outcome arrives later through simulateClickCallBack.
		simulateClickTagButton();
	}
	
	private StringBuilder tag_jsBuilder;
		
	// Script that clicks the visible "add tag" link and reports the page URL, or '' when no link was found
	private StringBuilder build_tag_js(){
		StringBuilder jsBuilder = new StringBuilder();
		jsBuilder.append("javascript: function simulate(element, eventName) \n");
		jsBuilder.append("{ \n");
		jsBuilder.append("var options = extend(defaultOptions, arguments[2] || {}); \n");
		jsBuilder.append("var oEvent, eventType = null; \n");
		jsBuilder.append("for (var name in eventMatchers) \n");
		jsBuilder.append("{ \n");
		jsBuilder.append("if (eventMatchers[name].test(eventName)) { \n");
		jsBuilder.append("eventType = name; break; \n");
		jsBuilder.append("} \n");
		jsBuilder.append("} \n");
		jsBuilder.append("if (!eventType) { \n");
		jsBuilder.append("alert('Only HTMLEvents and MouseEvents interfaces are supported'); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("if (document.createEvent) \n");
		jsBuilder.append("{ \n");
		jsBuilder.append("oEvent = document.createEvent(eventType); \n");
		jsBuilder.append("if (eventType == 'HTMLEvents') \n");
		jsBuilder.append("{ \n");
		jsBuilder.append("oEvent.initEvent(eventName, options.bubbles, options.cancelable); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("else \n");
		jsBuilder.append("{ \n");
		jsBuilder.append("oEvent.initMouseEvent(eventName, options.bubbles, options.cancelable, document.defaultView, options.button, options.pointerX, options.pointerY, options.pointerX, options.pointerY, options.ctrlKey, options.altKey, options.shiftKey, options.metaKey, options.button, element); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("element.dispatchEvent(oEvent); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("else \n");
		jsBuilder.append("{ \n");
		jsBuilder.append("options.clientX = options.pointerX; \n");
		jsBuilder.append("options.clientY = options.pointerY; \n");
		jsBuilder.append("var evt = document.createEventObject(); \n");
		jsBuilder.append("oEvent = extend(evt, options); \n");
		jsBuilder.append("element.fireEvent('on' + eventName, oEvent); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("return element; \n");
		jsBuilder.append("} \n");

		jsBuilder.append("function extend(destination, source) { \n");
		jsBuilder.append("for (var property in source) \n");
		jsBuilder.append("destination[property] = source[property]; \n");
		jsBuilder.append("\n");
		jsBuilder.append("return destination; \n");
		jsBuilder.append("} \n");

		jsBuilder.append("var eventMatchers = { \n");
		jsBuilder.append("'HTMLEvents': /^(?:load|unload|abort|error|select|change|submit|reset|focus|blur|resize|scroll)$/, \n");
		jsBuilder.append("'MouseEvents': /^(?:click|dblclick|mouse(?:down|up|over|move|out))$/ \n");
		jsBuilder.append("}; \n");
		jsBuilder.append("var defaultOptions = { \n");
		jsBuilder.append("pointerX: 0, \n");
		jsBuilder.append("pointerY: 0, \n");
		jsBuilder.append("button: 0, \n");
		jsBuilder.append("ctrlKey: false, \n");
		jsBuilder.append("altKey: false, \n");
		jsBuilder.append("shiftKey: false, \n");
		jsBuilder.append("metaKey: false, \n");
		jsBuilder.append("bubbles: true, \n");
		jsBuilder.append("cancelable: true \n");
		jsBuilder.append("}; \n");
		// The script clears success here and sets it once a link matches, which selects which
		// value is reported.
		jsBuilder.append("var success = 0;\n");
		jsBuilder.append("var j = 0;\n");
			
		jsBuilder.append("var links = document.getElementsByTagName('a'); \n");
		jsBuilder.append("for(var i=0;i<links.length;i++) { \n");
		// Five labels are compared against lowercased text and two case-sensitively, all as exact
		// equality; links hidden by an inline display:none are skipped.
		jsBuilder.append("if(((links[i].innerHTML.toLowerCase() == 'add tag') \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase() == 'etiquetar') \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase() == 'markierung hinzufügen') \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase() == 'aggiungi tag') \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase() == 'ajouter une identification') \n");
		jsBuilder.append("|| (links[i].innerHTML == 'タグを追加') \n");
		jsBuilder.append("|| (links[i].innerHTML == '圈人') \n");
		jsBuilder.append(") \n");
		jsBuilder.append("&& links[i].style.display != 'none' ) { \n");
		// The loop keeps going after a match, so every matching link is clicked, and url is
		// captured just before each click.
		jsBuilder.append("success = 1;\n");
		jsBuilder.append("j=j+1;\n");
		jsBuilder.append("var url = window.document.URL;\n");
		jsBuilder.append("simulate(links[i], 'click'); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("} \n");
			
		jsBuilder.append("if (success == 1) {\n");
		// url is declared with var inside the loop, so it is still in scope here.
		jsBuilder.append("window.photoPageLoadedState.simulateClickCallBack(url);\n");
		jsBuilder.append("} else {\n");
		jsBuilder.append("window.photoPageLoadedState.simulateClickCallBack('');\n");
		jsBuilder.append("} \n");
				
		return jsBuilder;
	}

	private void simulateClickTagButton() {
		Log.d(8, String.format("(photoPageLoaded)simulate click:count=%d", count));
		// Loading a javascript: URL runs the script in the page currently shown rather than
		// navigating away.
		webView.loadUrl(tag_jsBuilder.toString());
	}

	/**
	 * Called from page script; a non-empty value needs no action here because the click already
	 * happened.
	 */
	public void simulateClickCallBack(String returnValue) {
		Log.d(8, String.format("(photoPageLoaded)click callback:count=%d,returnValue=%s", count, returnValue));
		// an empty result means the tag link was not found; retry a limited number of times
		if (returnValue.compareTo("") == 0) {
			if (count < 3) {
				// The retry goes through the handler so the WebView is touched on the handler's
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						simulateClickTagButton();
					}
				});
				++count;
			} else {
				handler.sendEmptyMessage(TagConstants.SESSION_EXPIRED);
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(8, "(photoPageLoaded)pageStarted:" + url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(8, "(photoPageLoaded)failed: " + failingUrl + ", error code: " + errorCode + " [" + description + "]");
		// Set before the message is sent so that a following onPageFinished does not call
		// nextAction.
		connectError = true;
		handler.sendEmptyMessage(TagConstants.CONNECTION_ERROR);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(8, "(photoPageLoaded)pageFinished:" + url);
		// A page that finishes after a reported error does not advance the state machine.
		if (connectError == false) {
			stateMachine.nextAction();
		}
	}
}
