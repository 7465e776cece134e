/*
 * Drives the step that clicks the removal option and the continue button on the page already
 * loaded in the WebView. action starts a timer that injects a JavaScript snippet every two
 * seconds; the snippet is built once in the constructor. It clicks a matching label, then a
 * continue element, and reports back through simulateClickContinueOptionButtonCallBack. The timer
 * thread, the handler's thread and the script callback share count, success and isCallBack. A new
 * injection is sent only after the previous one has called back, and a reported success makes the
 * next tick stop the timer and advance the state machine. After ten ticks without success the
 * handler gets TRY_AGAIN.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

import java.util.Timer;
import java.util.TimerTask;

// simulate click the option-"I want to remove this tag",  then click continue button
class NonSelfUntagOptionPageLoadedState implements IState {

	private StateMachine stateMachine;
	private WebView webView;
	private Handler handler;
	private int count = 1;			// attempt counter, gives up at 10
	/**
	 * volatile because the callback writes these flags on the script bridge thread while the timer
	 * thread reads them.
	 */
	private volatile boolean success = false;
	/**
	 * Starts true so the first tick injects the script; it is cleared when a script is posted and
	 * set again by that script's callback.
	 */
	private volatile boolean isCallBack = true;
	
	private Timer timer = new Timer();

	private class SimulateTimerTask extends TimerTask {

		@Override
		public void run() {
			simulateClickContinueOptionButton();
		}

	}

	private StringBuilder untag_js2Builder;
	
	/**
	 * Returns a javascript: URL, so loadUrl runs the code in the current page instead of
	 * navigating. The script defines simulate, which dispatches a synthetic HTML or mouse event on
	 * an element, using defaultOptions merged with any third argument. It then looks for the
	 * option and continue elements.
	 */
	private StringBuilder build_untag_js2() {
		StringBuilder jsBuilder = new StringBuilder();
		jsBuilder.append("javascript:function simulate(element, eventName) \n");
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

		jsBuilder.append("\n");
		// radio_set and continue_ready record whether the option label and the continue element
		// were clicked. The search runs only when document.readyState is loaded or complete;
		// otherwise both stay 0 and the script reports failure.
		jsBuilder.append("var radio_set = 0; \n");
		jsBuilder.append("var continue_ready = 0; \n");
		jsBuilder.append("if(/loaded|complete/.test(document.readyState)){  \n");

		jsBuilder.append("\n");
		jsBuilder.append("var links = document.getElementsByTagName('label'); \n");
		jsBuilder.append("var labelname1 = /i don't like this photo of me/; \n");
		jsBuilder.append("var labelname2 = /i want to remove this tag/; \n");
		jsBuilder.append("var labelname2_es = 'quiero eliminar esta etiqueta'; \n");
		jsBuilder.append("var labelname2_de = 'ich m\u00f6chte diese markierung entfernen'; \n");
		jsBuilder.append("var labelname2_it = 'voglio rimuovere questo tag'; \n");
		jsBuilder.append("var labelname2_fr = 'je souhaite retirer cette identification'; \n");
		jsBuilder.append("var labelname2_ja = '\u3053\u306e\u30bf\u30b0\u3092\u524a\u9664\u3057\u307e\u3059'; \n");
		jsBuilder.append("var labelname2_zh = '\u6211\u60f3\u8981\u5220\u9664\u8fd9\u4e2a\u6807\u7b7e'; \n");
		jsBuilder.append("var count = 0; \n");
		// The count check breaks on the second pass, so each while loop body runs at most once per
		// injection.
		jsBuilder.append("while (radio_set == 0) { \n");
		jsBuilder.append("count++;\n");
		jsBuilder.append("if (count == 2) {\n");
		jsBuilder.append("break;\n");
		jsBuilder.append("}\n");
		// Label inner HTML is lowercased and compared against phrases in several languages, except
		// that the last two phrases are compared without lowercasing. The first label that matches
		// is clicked.
		jsBuilder.append("for(var i in links) { \n");
		jsBuilder.append("if((links[i].innerHTML.toLowerCase().search(labelname1) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase().search(labelname2) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase().search(labelname2_es) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase().search(labelname2_de) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase().search(labelname2_it) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.toLowerCase().search(labelname2_fr) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.search(labelname2_ja) != -1) \n");
		jsBuilder.append("|| (links[i].innerHTML.search(labelname2_zh) != -1)) { \n");
		jsBuilder.append("simulate(links[i], 'click'); \n");
		jsBuilder.append("radio_set = 1; \n");
		jsBuilder.append("break; \n");
		jsBuilder.append("}\n");
		jsBuilder.append("}\n");
		jsBuilder.append("}\n");
		jsBuilder.append("count = 0; \n");
		jsBuilder.append("while (continue_ready == 0) { \n");
		jsBuilder.append("count++;\n");
		jsBuilder.append("if (count == 2) {\n");
		jsBuilder.append("break;\n");
		jsBuilder.append("}\n");
		// The continue search is skipped when no option label was clicked.
		jsBuilder.append("if (radio_set == 0) { \n");
		jsBuilder.append("break;\n");
		jsBuilder.append("}\n");
		// Every element in the document is compared by its exact inner HTML, so an element whose
		// text has surrounding whitespace or extra markup does not match.
		jsBuilder.append("var links2 = window.document.getElementsByTagName('*'); \n");
		jsBuilder.append("for(var j in links2) { \n");
		jsBuilder.append("if(links2[j].innerHTML == 'Continue' \n");
		jsBuilder.append("|| links2[j].innerHTML == 'Continuar' \n");
		jsBuilder.append("|| links2[j].innerHTML == 'Weiter' \n");
		jsBuilder.append("|| links2[j].innerHTML == 'Continua' \n");
		jsBuilder.append("|| links2[j].innerHTML == 'Continuer' \n");
		jsBuilder.append("|| links2[j].innerHTML == '\u7d9a\u884c' \n");
		jsBuilder.append("|| links2[j].innerHTML == '\u7ee7\u7eed' \n"); 
		jsBuilder.append(") { \n");
		jsBuilder.append("continue_ready = 1; \n");
		jsBuilder.append("simulate(links2[j], 'click'); \n");
		jsBuilder.append("break;\n");
		jsBuilder.append("} \n");
		jsBuilder.append("} \n");
		jsBuilder.append("} \n");
		jsBuilder.append("}\n");
		// The callback sits outside the readyState check, so it runs whenever the script completes
		// without an exception; it sends '5' only when a continue element was clicked.
		jsBuilder.append("if (continue_ready == 1) {\n");
		jsBuilder.append("window.nonSelfUntagOptionPageLoadedState.simulateClickContinueOptionButtonCallBack('5'); \n");
		jsBuilder.append("} else { \n");
		jsBuilder.append("window.nonSelfUntagOptionPageLoadedState.simulateClickContinueOptionButtonCallBack('4'); \n");
		jsBuilder.append("}\n");

		return jsBuilder;
	}
	
	NonSelfUntagOptionPageLoadedState(StateMachine stateMachine) {
		this.stateMachine = stateMachine;
		
		this.webView = stateMachine.getWebView();
		this.handler = stateMachine.getHandler();
		
		// Built once here and reused for every attempt.
		untag_js2Builder = build_untag_js2();
	}
	
	@Override
	public void action() {
		// With zero delay and a 2000 ms period, the first tick runs at once and later ones every
		// two seconds, all on the timer's own thread.
		timer.schedule(new SimulateTimerTask(), 0, 2 * 1000);
	}
	
	// called in other thread, do it with caution!
	private void simulateClickContinueOptionButton() {
		Log.d(8, String.format("(nonSelfUntagOptionPageLoaded)click:count=%d, isCallBack=%d", count, isCallBack ? 1 : 0));
		if (!success) {
			// count starts at 1 and rises on every tick, even while the previous script has not
			// called back. Ticks from 0 to 16 seconds take it from 1 to 10, and the tick at 18
			// seconds cancels the timer and sends TRY_AGAIN.
			if (count < 10) {
				if (isCallBack) {
					isCallBack = false;
					// The load is posted to the handler so the WebView is touched from the
					// handler's thread rather than the timer thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(untag_js2Builder.toString());
						}
					});
				}
				count++;
			} else {
				timer.cancel();
				handler.sendEmptyMessage(TagConstants.TRY_AGAIN);
			}
		} else {
			// Success is acted on at the next tick, up to two seconds after the callback, and
			// nextAction is called from the timer thread.
			timer.cancel();
			stateMachine.nextAction();
		}
	}
	
	 /* 
	  * returnValue feedback
	  * 5--continue button clicked 4--option or continue button not found
	  * */
	public void simulateClickContinueOptionButtonCallBack(String returnValue) {
		Log.d(8, String.format("(nonSelfUntagOptionPageLoaded)click callback:count=%d, returnValue=%s", count, returnValue));
		// Any reply restores isCallBack, so a '4' lets the next tick inject the script again.
		isCallBack = true;
		if (!success) {
			// Once success is set it is never cleared, and later replies are ignored.
			if (returnValue.compareTo("5") == 0) {
				success = true;
			}
		}
	}

	/**
	 * Page events are ignored in this state; progress comes only from the timer and the script
	 * callback.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

}
