/*
 * Untags on a loaded page by repeatedly injecting a JavaScript snippet into the WebView and
 * waiting for the page to report back. A Timer fires every 200 ms, and each tick either injects
 * the script, counts an attempt, or finishes. The injected script tries to click a matching remove
 * button and always calls simulateClickRemoveContinueButtonCallBack through the interface
 * registered as selfUntagPageLoadedState, passing '9' on success or '2' otherwise. The tick after
 * a '9' cancels the timer and sends UNTAG_DONE to the handler; too many attempts send TRY_AGAIN
 * instead.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class SelfUntagPageLoadedState implements IState {
	private WebView webView;
	private Handler handler;
	/**
	 * Attempt counter; it starts at 1, so the tick that sees 50 gives up, about 10 seconds after
	 * action() at 200 ms per tick.
	 */
	private int count = 1;
	/**
	 * Written by the script callback and read by the timer thread; volatile because the two run on
	 * different threads.
	 */
	private volatile boolean success = false;
	/**
	 * True when no injected script is still outstanding, and starts true so the first tick
	 * injects. It is cleared before each injection and set again by the callback, so at most one
	 * script run is pending at a time.
	 */
	private volatile boolean isCallBack = true;
	private StringBuilder untag_js2aBuilder;
	private Timer timer = new Timer();
	
	/**
	 * Builds a javascript: URL that defines a synthetic event helper, tries to click a visible
	 * remove button, and ends by calling back into Java with '9' or '2'.
	 */
	private StringBuilder build_untag_js2a() {
		StringBuilder jsBuilder = new StringBuilder();
		jsBuilder.append(
				"javascript: \n");
		jsBuilder.append("\n");
		jsBuilder.append(
				"function simulate(element, eventName) \n");
			jsBuilder.append(
					"{ \n");
			jsBuilder.append(
					"var options = extend(defaultOptions, arguments[2] || {}); \n");
			jsBuilder.append(
					"var oEvent, eventType = null; \n");
			// Picks the DOM event interface by testing the event name against eventMatchers;
			// 'click' matches the MouseEvents pattern, so the initMouseEvent branch is taken.
			jsBuilder.append(
					"for (var name in eventMatchers) \n");
			jsBuilder.append(
					"{ \n");
			jsBuilder.append(
					"if (eventMatchers[name].test(eventName)) { \n");
			jsBuilder.append(
					"eventType = name; break; \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"if (!eventType) { \n");
			jsBuilder.append(
					"alert('Only HTMLEvents and MouseEvents interfaces are supported'); \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"if (document.createEvent) \n");
			jsBuilder.append(
					"{ \n");
			jsBuilder.append(
					"oEvent = document.createEvent(eventType); \n");
			jsBuilder.append(
					"if (eventType == 'HTMLEvents') \n");
			jsBuilder.append(
					"{ \n");
			jsBuilder.append(
					"oEvent.initEvent(eventName, options.bubbles, options.cancelable); \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"else \n");
			jsBuilder.append(
					"{ \n");
			jsBuilder.append(
					"oEvent.initMouseEvent(eventName, options.bubbles, options.cancelable, document.defaultView, options.button, options.pointerX, options.pointerY, options.pointerX, options.pointerY, options.ctrlKey, options.altKey, options.shiftKey, options.metaKey, options.button, element); \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"element.dispatchEvent(oEvent); \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"else \n");
			jsBuilder.append(
					"{ \n");
			jsBuilder.append(
					"options.clientX = options.pointerX; \n");
			jsBuilder.append(
					"options.clientY = options.pointerY; \n");
			jsBuilder.append(
					"var evt = document.createEventObject(); \n");
			jsBuilder.append(
					"oEvent = extend(evt, options); \n");
			jsBuilder.append(
					"element.fireEvent('on' + eventName, oEvent); \n");
			jsBuilder.append(
					"} \n");
			jsBuilder.append(
					"return element; \n");
			jsBuilder.append(
					"}\n");
			jsBuilder.append(
					"function extend(destination, source) { \n");
			jsBuilder.append(
					"for (var property in source) \n");
			jsBuilder.append(
					"destination[property] = source[property]; \n");
			jsBuilder.append(
					"\n");
			jsBuilder.append(
					"return destination; \n");
			jsBuilder.append(
					"}\n");
			jsBuilder.append(
					"var eventMatchers = { \n");
			jsBuilder.append(
					"'HTMLEvents': /^(?:load|unload|abort|error|select|change|submit|reset|focus|blur|resize|scroll)$/, \n");
			jsBuilder.append(
					"'MouseEvents': /^(?:click|dblclick|mouse(?:down|up|over|move|out))$/ \n");
			jsBuilder.append(
					"}; \n");
			jsBuilder.append(
					"var defaultOptions = { \n");
			jsBuilder.append(
					"pointerX: 0, \n");
			jsBuilder.append(
					"pointerY: 0, \n");
			jsBuilder.append(
					"button: 0, \n");
			jsBuilder.append(
					"ctrlKey: false, \n");
			jsBuilder.append(
					"altKey: false, \n");
			jsBuilder.append(
					"shiftKey: false, \n");
			jsBuilder.append(
					"metaKey: false, \n");
			jsBuilder.append(
					"bubbles: true, \n");
			jsBuilder.append(
					"cancelable: true \n");
			jsBuilder.append(
					"};\n");
		jsBuilder.append("\n");
		jsBuilder.append(
 				"var success = 0; \n");
 		jsBuilder.append(
 				"var clicked = 0; \n");
 		jsBuilder.append(
 				"var j =0;\n");
 		// The search only runs once the document has finished loading; before that, success stays
 		// 0 and the script reports '2', so a later tick injects again.
 		jsBuilder.append(
 				"if(/complete/.test(document.readyState)){  \n");
 		jsBuilder.append("\n");
 		jsBuilder.append(
 				"var links = document.getElementsByTagName('button'); \n");
 		// Clicks only the first button whose inner HTML is one of the listed labels and whose
 		// inline style does not hide it; 'Remove' is compared case-sensitively, the others after
 		// lowercasing.
 		jsBuilder.append(
 				"for(var i =0;i<links.length;i++)  { \n");
 		jsBuilder.append(
	 				"if(  \n");
 		jsBuilder.append(	 				
	 				"( \n");
 		jsBuilder.append(
	                "links[i].innerHTML == 'Remove' \n");
 		jsBuilder.append(
		            "|| links[i].innerHTML.toLowerCase() == 'eliminar' \n");
 		jsBuilder.append(
		            "|| links[i].innerHTML.toLowerCase() == 'entfernen' \n");
 		jsBuilder.append(
		            "|| links[i].innerHTML.toLowerCase() == 'rimuovi' \n");
 		jsBuilder.append(
		            "|| links[i].innerHTML.toLowerCase() == 'supprimer' \n");
 		jsBuilder.append(				
	 				") \n");
 		jsBuilder.append(
	 				"&& links[i].style.display != 'none' ) { \n");
 		jsBuilder.append(
	 				"simulate(links[i], 'click');  \n");
 		jsBuilder.append(
 					"success = success + 1; \n");
 		jsBuilder.append(
	 				"j = i;\n");
 		jsBuilder.append(
	 				"break;\n");
 		jsBuilder.append(
 				"} \n");
 		jsBuilder.append(
 				"}\n");

 		// Fallback when no listed label matched: click the first visible button with one of two
 		// other labels, then search the b elements for confirmation text.
 		jsBuilder.append(
 				"if (success == 0) {\n");
 		jsBuilder.append(
 				"var links2 = document.getElementsByTagName('button'); \n");
 		jsBuilder.append(
 				"var found = 0;\n");
 		jsBuilder.append(
 				"for(var i =0;i<links2.length;i++)  { \n");
 		jsBuilder.append(				
 				"if ((links2[i].innerHTML == '删除' || links2[i].innerHTML == '削除') && links2[i].style.display != 'none') {\n");
 		jsBuilder.append(
 					"simulate(links2[i], 'click');  \n");
 		jsBuilder.append(
 					"found = 1;\n");
 		jsBuilder.append(
				"break;\n");
 		jsBuilder.append(
					"}\n");
 		jsBuilder.append(
					"}\n");
 		jsBuilder.append(
 					"var links2 = document.getElementsByTagName('b'); \n");
 		jsBuilder.append(
 					"for(var i =0;i<links2.length;i++)  { \n");
 		// In this branch only the confirmation text counts as success; a click alone still reports
 		// '2', so a later injection can find the text and report '9'.
 		jsBuilder.append(			
 					"if (links2[i].outerHTML.search('照片标签已删除') != -1 \n");
 		jsBuilder.append(
 					"|| links2[i].outerHTML.search('写真のタグが削除されました') != -1) {\n");
 		jsBuilder.append(
 					"clicked = 1;\n");
 		jsBuilder.append(
 					"success = 1;\n");
 		jsBuilder.append(
 					"break;\n");
 		jsBuilder.append(
 					"}}}\n");
 		jsBuilder.append(
 					"}\n");
 		
		// Runs whether or not the document was complete, so every run that reaches the end makes
		// one callback and reopens injection.
		jsBuilder.append(
 				"if (success >=1) { \n");
 		jsBuilder.append(
 				"window.selfUntagPageLoadedState.simulateClickRemoveContinueButtonCallBack('9'); \n");
 		jsBuilder.append(
 				"} else {\n");
 		jsBuilder.append(
 				"window.selfUntagPageLoadedState.simulateClickRemoveContinueButtonCallBack('2'); \n");
 		jsBuilder.append(
 				"}\n");
		return jsBuilder;
	}
	
	SelfUntagPageLoadedState(StateMachine stateMachine) {
		this.webView = stateMachine.getWebView();
		this.handler = stateMachine.getHandler();
		untag_js2aBuilder = build_untag_js2a();
	}
	
	@Override
	public void action() {	
		// The first tick comes after 200 ms, then one every 200 ms on the Timer's own thread; a
		// cancelled Timer accepts no new tasks, so action() works only once per instance.
		timer.schedule(new SimulateTimerTask(), 200, 200);
	}
	
	private class SimulateTimerTask extends TimerTask {
		@Override
		public void run() {
			simulateClickRemoveContinueButton();
		}
	}
	
	/**
	 * With no '9' arriving, ticks see count 1 through 49, and on the tick where it is 50 the timer
	 * stops and TRY_AGAIN is sent. A '9' callback makes the next tick stop with UNTAG_DONE
	 * instead.
	 */
	private void simulateClickRemoveContinueButton() {	
		Log.d(8, String.format(
				"(selfUntagPageLoaded)click:count=%d, isCallBack=%d",
				count, isCallBack?1:0));
		if (!success) {
			 if (count < 50) {
				if (isCallBack) {
					isCallBack = false;
					// loadUrl is posted to the handler so the WebView is used on the handler's
					// thread, not the Timer thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(untag_js2aBuilder.toString());
						}
					});
				}
				count++;
			} else {
				timer.cancel();
				handler.sendEmptyMessage(TagConstants.TRY_AGAIN);
			}
		} else {
			timer.cancel();			
			handler.sendEmptyMessage(TagConstants.UNTAG_DONE);
		}
	}
	
	/**
	 * Any return value reopens injection, but only '9' sets success, and once set it stays set.
	 */
	public void simulateClickRemoveContinueButtonCallBack(final String returnValue) {
		Log.d(8, String.format(
				"(selfUntagPageLoaded)click callback:count=%d, returnValue=%s",
				count, returnValue));
		isCallBack = true;
		
		if (!success && returnValue.compareTo("9") == 0) {
			success = true;
		}
	}

	
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		// do nothing
	}	

	@Override
	public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
		// do nothing	
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// do nothing
	}
}
