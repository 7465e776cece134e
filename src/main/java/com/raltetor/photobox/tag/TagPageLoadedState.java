/*
 * Watches a page loaded in a WebView until its submit and cancel buttons appear, then reveals the
 * page and reports the user's choice. action() starts a Timer that calls validTagPage every 200
 * ms. On each tick where no check is pending, it posts the first script to the handler, and that
 * script's reply through validCallBack sets valid. Once valid is set, the next tick stops the
 * timer and injects the second script, whose callback sends SHOW_TAG_PAGE. Button clicks reach
 * userClickButtonCallBack as TAG_DONE or TAG_CANCEL, and the 50th tick without success sends
 * TRY_AGAIN.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class TagPageLoadedState implements IState {

	/**
	 * Tick counter that starts at 1; validTagPage gives up on the tick where it has reached 50, so
	 * at most 49 ticks can inject the button check.
	 */
	private int count = 1;
	/**
	 * These flags are shared between the timer thread and the script callbacks, hence volatile;
	 * once valid turns true it stays true.
	 */
	private volatile boolean valid = false;
	/**
	 * True when no button check is outstanding. It is cleared before each injection and set again
	 * by validCallBack, so at most one check runs at a time; if a reply never comes, no further
	 * check is injected.
	 */
	private volatile boolean isCallBack = true;
	private Timer timer = new Timer();
	private WebView webView;
	private Handler handler;
	private StringBuilder tag_js2Builder;
	private StringBuilder tag_js3builder;

	/**
	 * Builds the button-check script, which only acts once document.readyState is loaded or
	 * complete. It attaches doSubmit or doCancel to each visible button whose inner HTML exactly
	 * equals a listed label, so extra whitespace or markup inside a button fails the match. It
	 * reports 'FOUND BUTTON' only when both kinds were found, otherwise 'failedToFindButton'.
	 */
	private StringBuilder build_tag_js2() {
		StringBuilder jsBuilder = new StringBuilder();
		jsBuilder.append("javascript: \n");
		jsBuilder.append("var success =  0;\n");
		jsBuilder.append("if(/loaded|complete/.test(document.readyState)){  \n");
		jsBuilder.append("var find1 = 0; var find2 = 0; \n");
		jsBuilder.append("var links = document.getElementsByTagName('button'); \n");
		jsBuilder.append("for(var i=0;i<links.length;i++) { \n");
		jsBuilder.append("if((links[i].innerHTML == 'Submit' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Aceptar' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Absenden' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Invia' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Envoyer' \n");
		jsBuilder.append("|| links[i].innerHTML == '送信' \n");
		jsBuilder.append("|| links[i].innerHTML == '提交' \n");
		jsBuilder.append(") && links[i].style.display != 'none') { \n");
		jsBuilder.append("links[i].addEventListener('click',doSubmit,false);\n");
		jsBuilder.append("find1 = 1;\n");
		jsBuilder.append("} \n");
		jsBuilder.append("if((links[i].innerHTML == 'Cancel' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Cancelar' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Abbrechen' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Annulla' \n");
		jsBuilder.append("|| links[i].innerHTML == 'Annuler' \n");
		jsBuilder.append("|| links[i].innerHTML == 'キャンセル' \n");
		jsBuilder.append("|| links[i].innerHTML == '取消' \n");
		jsBuilder.append(") && links[i].style.display != 'none') { \n");
		jsBuilder.append("links[i].addEventListener('click',doCancel,false);\n");
		jsBuilder.append("find2 = 1;\n");
		jsBuilder.append("} \n");
		jsBuilder.append("}  \n");
		jsBuilder.append("success = find1 & find2;\n");
		// setTimeout defers the callback until the click handler has returned; submit passes 1 and
		// cancel passes 0.
		jsBuilder.append("function doSubmit() { \n");
		jsBuilder.append("setTimeout('fakeurl(1)',0);\n");
		jsBuilder.append("}\n");
		jsBuilder.append("function doCancel() { \n");
		jsBuilder.append("setTimeout('fakeurl(0)',0);\n");
		jsBuilder.append("}\n");
		jsBuilder.append("function fakeurl(submit) {\n");
		jsBuilder.append("window.tagPageLoadedState.userClickButtonCallBack(submit);");
		jsBuilder.append("}\n");
		jsBuilder.append("}\n");
		jsBuilder.append("if (success == 1) {\n");
		jsBuilder.append("window.tagPageLoadedState.validCallBack('FOUND BUTTON'); \n");
		jsBuilder.append("} else {\n");
		jsBuilder
				.append("window.tagPageLoadedState.validCallBack('failedToFindButton'); \n");
		jsBuilder.append("} \n");
		return jsBuilder;
	}

	/**
	 * Builds the script that hides the first div whose class contains 'mFuturePageHeader
	 * chromeBar' and then calls showTagPageCallBack.
	 */
	private StringBuilder build_tag_js3() {
		StringBuilder jsBuilder = new StringBuilder();
		jsBuilder.append("javascript: \n");
		jsBuilder.append("var success = 0; \n");
		jsBuilder.append("if(/loaded|complete/.test(document.readyState)){  \n");
		jsBuilder
				.append("var links = document.getElementsByTagName('div'); \n");
		jsBuilder.append("var j = 0;\n");
		jsBuilder.append("for (var i=0 ; i<links.length; i++) { \n");
		jsBuilder.append("\n");
		jsBuilder
				.append("if (links[i].className.search('mFuturePageHeader chromeBar') != -1) {\n");
		jsBuilder.append("links[i].style.display = 'none';\n");
		jsBuilder.append("break;\n");
		jsBuilder.append("}\n");
		jsBuilder.append("}\n");
		jsBuilder.append("}\n");
		jsBuilder.append("if (success == 1) {\n");
		jsBuilder
				.append("window.tagPageLoadedState.showTagPageCallBack('FOUND BUTTON'); \n");
		jsBuilder.append("} else {\n");
		jsBuilder
				.append("window.tagPageLoadedState.showTagPageCallBack('failedToFindButton'); \n");
		jsBuilder.append("} \n");
		jsBuilder.append("var likeitmessage='1Follow this photo at ';\n");
		jsBuilder.append("var postitmessage='';\n");
		jsBuilder.append("var notesmessages='';\n");
		return jsBuilder;
	}

	/**
	 * Both scripts are built once here and reused on every injection.
	 */
	TagPageLoadedState(StateMachine stateMachine) {
		webView = stateMachine.getWebView();
		handler = stateMachine.getHandler();
		tag_js2Builder = build_tag_js2();
		tag_js3builder = build_tag_js3();
	}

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

	@Override
	public void action() {
		// The first tick comes after 200 ms, then every 200 ms on the Timer's own thread;
		// Timer.schedule throws if the timer was already cancelled, so action cannot restart
		// polling.
		timer.schedule(new ValidTimerTask(), 200, 200);
	}

	/**
	 * Runs on the timer thread. valid is tested before count, so a success seen on any tick wins
	 * even at count 50; otherwise ticks with count 1 to 49 may inject and increment, and count 50
	 * stops the timer with TRY_AGAIN.
	 */
	private void validTagPage() {
		Log.d(8, String.format(
				"(tagPageLoaded)valid:count=%d, isCallBack=%d", count,
				isCallBack ? 1 : 0));
		if (!valid) {
			if (count < 50) {
				if (isCallBack) {
					this.isCallBack = false;
					// loadUrl is posted so the WebView is touched on the handler's thread rather
					// than the timer thread; the javascript: prefix runs the text in the current
					// page.
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(tag_js2Builder.toString());
						}
					});
				}
				// Counted even while a check is still pending, so a page that never answers still
				// runs out after 50 ticks.
				count++;
			} else {
				timer.cancel();
				handler.sendEmptyMessage(TagConstants.TRY_AGAIN);
			}
		} else {
			timer.cancel();
			showTagPage();
		}
	}

	public void validCallBack(String returnValue) {
		Log.d(8, String.format(
				"(tagPageLoaded)valid callback:count=%d,returnValue=%s", count,
				returnValue));
		// Reopens injection for the next tick whatever the reply. Only an exact 'FOUND BUTTON'
		// sets valid, and the next timer tick, not this callback, moves on to showing the page.
		isCallBack = true;
		if (!valid) {
			if (returnValue.compareTo("FOUND BUTTON") == 0) {
				valid = true;
			}
		}
	}

	/**
	 * Runs once, since the timer was cancelled from inside its own task just before.
	 */
	private void showTagPage() {
		Log.d(8, "(tagPageLoaded)show tag once");
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(tag_js3builder.toString());
			}
		});
	}

	public void showTagPageCallBack(String returnValue) {
		Log.d(8, String.format(
				"(tagPageLoaded)show tag callback:returnValue=%s", returnValue));
		// Sends SHOW_TAG_PAGE whatever returnValue holds.
		handler.sendEmptyMessage(TagConstants.SHOW_TAG_PAGE);
	}

	public void userClickButtonCallBack(String returnValue) {
		Log.d(8, String.format(
				"(tagPageLoaded)user click callback:returnValue=%s",
				returnValue));
		// Only the exact string "1" counts as submit; anything else becomes a cancel.
		if (returnValue.compareTo("1") == 0) {
			handler.sendEmptyMessage(TagConstants.TAG_DONE);
		} else {
			handler.sendEmptyMessage(TagConstants.TAG_CANCEL);
		}
	}

	private class ValidTimerTask extends TimerTask {
		@Override
		public void run() {
			validTagPage();
		}
	}
}
