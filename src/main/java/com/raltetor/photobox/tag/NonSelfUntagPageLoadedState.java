/*
 * Runs the step that removes a tag from a page already loaded in the WebView, and does so by
 * polling. A Timer fires every 2 seconds. On each tick, if the previous script run has reported
 * back, it posts a javascript: URL load through the handler. The script ticks a matching label,
 * clicks a "Continue" element, and calls simulateClickContinueRemoveButtonCallBack through
 * window.nonSelfUntagPageLoadedState with '9' or '5'. That callback sets the volatile flags the
 * timer thread reads. A later tick then cancels the timer and sends UNTAG_DONE, or sends TRY_AGAIN
 * once the attempts run out.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class NonSelfUntagPageLoadedState implements IState {

	private WebView webView;
	private Handler handler;
	/**
	 * Counts timer ticks, not script runs, because it is incremented on every unsuccessful tick
	 * even when no script is injected; ticks at 0 to 16 s use counts 1 to 9, and the tick at 18 s
	 * sees 10 and gives up.
	 */
	private int count = 1;
	/**
	 * Written by the page callback and read on the timer thread, hence volatile.
	 */
	private volatile boolean success = false;
	/**
	 * Starts true so the first tick injects; afterwards it keeps at most one script run
	 * outstanding.
	 */
	private volatile boolean isCallBack = true;
	/**
	 * Its own background thread runs SimulateTimerTask, so WebView work must be handed to the
	 * handler.
	 */
	private Timer timer = new Timer();

	NonSelfUntagPageLoadedState(StateMachine stateMachine) {
		this.webView = stateMachine.getWebView();
		this.handler = stateMachine.getHandler();
		// Built once here and reused on every tick.
		this.untag_js3Builder = build_untag_js3();
	}
	
	@Override
	public void action() {
		// poll every two seconds until the untag flow succeeds or the attempts run out
		timer.schedule(new SimulateTimerTask(), 0, 2000);
	}
	
	private class SimulateTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, not the handler's.
			simulateClickContinueRemoveButton();
		}
	}
	
	private StringBuilder untag_js3Builder;
		
	// Script that ticks the "remove the tag" option and then clicks "Continue", reporting '9' on success and '5' otherwise
	private StringBuilder build_untag_js3(){
		StringBuilder jsBuilder = new StringBuilder();
			
		// The javascript: prefix makes loadUrl run the text as script in the current page;
		// simulate picks HTMLEvents or MouseEvents by testing eventName against eventMatchers,
		// then dispatches the event, or uses createEventObject and fireEvent where createEvent is
		// absent.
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

		// Declared after simulate but assigned before any simulate call, because the calls come
		// later in the same script.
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
		
		jsBuilder.append("\n");
		jsBuilder.append("var radio_set = 0; \n");
		jsBuilder.append("var continue_ready = 0; \n");
		// If the document is still loading, both flags stay 0 and the script reports '5', so a
		// later tick tries again.
		jsBuilder.append("if(/loaded|complete/.test(document.readyState)){  \n");
		jsBuilder.append("\n");
		jsBuilder.append("var links = document.getElementsByTagName('label'); \n");
		jsBuilder.append("var labelname = 'remove the tag'; \n");
		jsBuilder.append("var labelname_es = 'eliminar la etiqueta'; \n");
		jsBuilder.append("var labelname_de = 'markierung entfernen, die '; \n");
		jsBuilder.append("var labelname_it = 'rimuovi il tag'; \n");
		jsBuilder.append("var labelname_fr = 'Retirer l’identification cr'; \n");
		jsBuilder.append("var labelname_ja = 'したタグを削除'; \n");
		jsBuilder.append("var labelname_zh = '删除'; \n");
		
		jsBuilder.append("var test = 0;\n");
		// Runs the label scan once: test reaches 2 on the second pass and breaks, even if nothing
		// matched.
		jsBuilder.append("while(radio_set == 0) \n");
		jsBuilder.append("{\n");
		jsBuilder.append("test = test + 1;\n");
		jsBuilder.append("if (test == 2) {\n");
		jsBuilder.append("break;\n");
		jsBuilder.append("} \n");
			
		jsBuilder.append("for(var i =0;i<links.length;i++)  { \n");
		// search treats each label as a regular expression; the English, Spanish, German and
		// Italian texts match lowercased innerHTML, the others match case-sensitively, and the
		// Chinese case needs two substrings present.
		jsBuilder.append("if(links[i].innerHTML.toLowerCase().search(labelname) != -1 \n");
		jsBuilder.append("|| links[i].innerHTML.toLowerCase().search(labelname_es) != -1 \n");
		jsBuilder.append("|| links[i].innerHTML.toLowerCase().search(labelname_de) != -1 \n");
		jsBuilder.append("|| links[i].innerHTML.toLowerCase().search(labelname_it) != -1 \n");
		jsBuilder.append("|| (links[i].innerHTML.search(labelname_fr) != -1) \n");
		jsBuilder.append("|| links[i].innerHTML.search(labelname_ja) != -1 \n");
		jsBuilder.append("|| (links[i].innerHTML.search(labelname_zh) != -1 && links[i].innerHTML.search('贴上的标签') != -1 ) \n");
				
		jsBuilder.append(") { \n");
		jsBuilder.append("simulate(links[i], 'click');  \n");
		jsBuilder.append("radio_set = 1; \n");
		jsBuilder.append("break; \n");
		jsBuilder.append("}  \n");
		jsBuilder.append("} \n");
		jsBuilder.append("}\n");
			
		// Scans every element and clicks the first, in document order, whose whole innerHTML
		// equals one of the Continue words.
		jsBuilder.append("var links2 = document.getElementsByTagName('*'); \n");
		jsBuilder.append("var test = 0;\n");
		jsBuilder.append("while(continue_ready ==0)\n");
		jsBuilder.append("{\n");
		// Skipped when no label was clicked, which leaves continue_ready at 0 and yields '5'.
		jsBuilder.append("if (radio_set ==0) \n");
		jsBuilder.append("{ break; }\n");
		jsBuilder.append("test = test + 1;\n");
		jsBuilder.append("if (test == 2) {\n");
		jsBuilder.append("break;\n");
		jsBuilder.append("} \n");
		jsBuilder.append("for(var i =0;i<links2.length;i++)  { \n");
		jsBuilder.append("if(links2[i].innerHTML == 'Continue' \n");
		jsBuilder.append("|| links2[i].innerHTML == 'Continuar' \n");
		jsBuilder.append("|| links2[i].innerHTML == 'Weiter' \n");
		jsBuilder.append("|| links2[i].innerHTML == 'Continua' \n");
		jsBuilder.append("|| links2[i].innerHTML == 'Continuer' \n");
		jsBuilder.append("|| links2[i].innerHTML == '続行' \n");
		jsBuilder.append("|| links2[i].innerHTML == '继续' \n");	
		jsBuilder.append(") { \n");
		jsBuilder.append("continue_ready = 1; \n");
		jsBuilder.append("simulate(links2[i], 'click');  \n");
		jsBuilder.append("break; \n");
		jsBuilder.append("}\n");
		jsBuilder.append("} \n");
		jsBuilder.append("}\n");
		jsBuilder.append("}\n");
		
		// Only a clicked Continue element counts as success; a label click alone still reports
		// '5'.
		jsBuilder.append("if (continue_ready == 1) {\n");
		jsBuilder.append("window.nonSelfUntagPageLoadedState.simulateClickContinueRemoveButtonCallBack('9'); \n");
		jsBuilder.append("} else { \n");
		jsBuilder.append("window.nonSelfUntagPageLoadedState.simulateClickContinueRemoveButtonCallBack('5'); \n");
		jsBuilder.append("}\n");

		return jsBuilder;
	}

	private void simulateClickContinueRemoveButton() {
		Log.d(8, String.format("(nonSelfUntagPageLoaed)click:count=%d, isCallBack=%d", count, isCallBack ? 1 : 0));
		if (!success) {
			if (count < 10) {
				// only inject the script again once the previous run has reported back
				if (isCallBack) {
					// Cleared before posting so that ticks during the pending run skip injection
					// until the callback sets it back.
					isCallBack = false;
					// Posts to the handler so the WebView is touched on the handler's thread
					// rather than the Timer thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(untag_js3Builder.toString());
						}
					});
				}
				++count;
			} else {
				// Reached only after the count has hit 10 without a '9' having been seen.
				timer.cancel();
				handler.sendEmptyMessage(TagConstants.TRY_AGAIN);
			}
		} else {
			// Success is noticed on the tick after the callback, so UNTAG_DONE can lag by up to 2
			// seconds.
			timer.cancel();
			handler.sendEmptyMessage(TagConstants.UNTAG_DONE);
		}
	}

	/**
	 * Called from page script; it reopens the injection gate, and any value other than '9' leaves
	 * success false so the next tick injects again.
	 */
	public void simulateClickContinueRemoveButtonCallBack(String returnValue) {
		Log.d(8, String.format("(nonSelfUntagPageLoaded)click callback:count=%d, returnValue=%s", count, returnValue));
		isCallBack = true;
		if (!success && returnValue.compareTo("9") == 0) {
			success = true;
		}
	}

	/**
	 * Page events are ignored here; only the timer and the callback drive this state.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}
}
