/*
 * Each test starts a tag or untag machine on a recording WebView. It then alternates between
 * firing a page event or a bridge answer and waiting until the last loaded URL is the script that
 * calls the next bridge method. Outcomes are read from the what codes the handler collected, and
 * offMainThread must stay empty. In the executer test, reflection swaps TagExecuter's own WebView
 * for a recording one before Start.
 */
package com.raltetor.photobox.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltetor.photobox.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Tag and untag through the mobile web pages. No web engine runs here: the test plays the browser, calling the
 * page-loaded callbacks and the answers the injected scripts give through their JavaScript bridges. The WebView
 * records each call made to it off the main thread, where Android forbids them.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
	/**
	 * Only the what code of each message, in arrival order.
	 */
	final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Messages reach the list only as the main looper runs, so tests either idle it or poll with
	 * Host.waitFor before asserting.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	/**
	 * The WebView of the machine under test. Callbacks are handed this view.
	 */
	WebView page;
	/**
	 * A Vector, because calls are recorded from bridge threads.
	 */
	final List<String> offMainThread = new Vector<String>();

	WebView recordingWebView() {
		return new WebView(RuntimeEnvironment.getApplication()) {
			// Keeps the call's name only when it is made from a thread other than the main
			// looper's.
			void record(String call) {
				if (Looper.myLooper() != Looper.getMainLooper())
					offMainThread.add(call);
			}
			// Each override records the call and then passes it on, so ShadowWebView still keeps
			// the last URL, the client and the bridge objects.
			public void loadUrl(String url) {
				record("loadUrl");
				super.loadUrl(url);
			}
			public void setWebViewClient(WebViewClient client) {
				record("setWebViewClient");
				super.setWebViewClient(client);
			}
			public void addJavascriptInterface(Object object, String name) {
				record("addJavascriptInterface");
				super.addJavascriptInterface(object, name);
			}
		};
	}

	/** The page's scripts call back on the WebView's JavaScript bridge thread, not the main thread. */
	void onBridge(Runnable callBack) throws InterruptedException {
		// The callback runs on its own thread and join waits for it, so any WebView call made
		// directly from it is recorded.
		Thread bridge = new Thread(callBack);
		bridge.start();
		bridge.join();
	}

	ShadowWebView untag(boolean isOwner) {
		page = recordingWebView();
		// After isOwner come the user id and the photo id. The first test checks that Start loads
		// the photo page for that id.
		new StateMachineForUnTag(page, handler, isOwner, "100001", "300006").Start();
		return shadowOf(page);
	}

	void waitForScript(final ShadowWebView browser, final String bridge) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A script load is recognised by the javascript: prefix together with the bridge
				// method it calls back.
				return browser.getLastLoadedUrl().startsWith("javascript:") && browser.getLastLoadedUrl().contains(bridge);
			}
		});
	}

	@Test
	public void untagMyOwnTagWalksPhotoPageThenRemovePageToUntagDone() throws Exception {
		ShadowWebView browser = untag(false);
		String photoPage = "http://m.facebook.com/photo.php?fbid=300006";
		assertEquals(photoPage, browser.getLastLoadedUrl());
		WebViewClient client = browser.getWebViewClient();
		// Finishing the photo page injects a script carrying the user id, with isPhotoOwner 0 for
		// a non-owner.
		client.onPageFinished(page, photoPage);
		assertTrue(browser.getLastLoadedUrl().startsWith("javascript: var fbid = '100001';\n var isPhotoOwner = 0;"));
		// the script found my tag's "remove" link and clicked it; the remove page loads
		((PhotoPageLoadedForUntagState) browser.getJavascriptInterface("photoPageLoadedStateForUnTag"))
				.simulateClickRemoveButtonCallBack("2");
		// The remove page finishing leads to the script whose bridge answer is given next.
		client.onPageFinished(page, "http://m.facebook.com/photo/remove_tag");
		waitForScript(browser, "selfUntagPageLoadedState.simulateClickRemoveContinueButtonCallBack");
		((SelfUntagPageLoadedState) browser.getJavascriptInterface("selfUntagPageLoadedState"))
				.simulateClickRemoveContinueButtonCallBack("9");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.contains(TagConstants.UNTAG_DONE);
			}
		});
		// Exactly one message, UNTAG_DONE, and no WebView call made off the main thread.
		assertEquals(1, messages.size());
		assertEquals("[]", offMainThread.toString());
	}

	@Test
	public void untagSomeoneElsesTagWalksReportOptionAndRemovePagesToUntagDone() throws Exception {
		final ShadowWebView browser = untag(false);
		WebViewClient client = browser.getWebViewClient();
		client.onPageFinished(page, "http://m.facebook.com/photo.php?fbid=300006");
		// no "remove" link of mine: the tag is someone else's, so the script's report link is clicked
		onBridge(new Runnable() {
			public void run() {
				((PhotoPageLoadedForUntagState) browser.getJavascriptInterface("photoPageLoadedStateForUnTag"))
						.simulateClickRemoveButtonCallBack("3");
			}
		});
		waitForScript(browser, "photoPageLoadedStateForUnTag.simulateClickReportRemoveButtonCallBack");
		client.onPageFinished(page, "http://m.facebook.com/photo/report_tag");
		// From the option page on, no page-finished events are fired: each answer leads straight
		// to the next script being injected.
		waitForScript(browser, "nonSelfUntagOptionPageLoadedState.simulateClickContinueOptionButtonCallBack");
		((NonSelfUntagOptionPageLoadedState) browser.getJavascriptInterface("nonSelfUntagOptionPageLoadedState"))
				.simulateClickContinueOptionButtonCallBack("5");
		waitForScript(browser, "nonSelfUntagPageLoadedState.simulateClickContinueRemoveButtonCallBack");
		((NonSelfUntagPageLoadedState) browser.getJavascriptInterface("nonSelfUntagPageLoadedState"))
				.simulateClickContinueRemoveButtonCallBack("9");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.contains(TagConstants.UNTAG_DONE);
			}
		});
		assertEquals("[]", offMainThread.toString());
	}

	@Test
	public void tagRetriesTheAddTagLinkThenShowsTheTagPageUntilSubmitted() throws Exception {
		page = recordingWebView();
		// The tag machine takes only the photo id.
		new StateMachineForTag(page, handler, "300006").Start();
		final ShadowWebView browser = shadowOf(page);
		browser.getWebViewClient().onPageFinished(page, "http://m.facebook.com/photo.php?fbid=300006");
		// the "add tag" link is not there yet: the script answers '' and is injected again
		onBridge(new Runnable() {
			public void run() {
				((PhotoPageLoadedForTagState) browser.getJavascriptInterface("photoPageLoadedState")).simulateClickCallBack("");
			}
		});
		// Finishing the tag page injects the script that calls validCallBack.
		browser.getWebViewClient().onPageFinished(page, "http://m.facebook.com/photo/tag");
		waitForScript(browser, "tagPageLoadedState.validCallBack");
		TagPageLoadedState tagPage = (TagPageLoadedState) browser.getJavascriptInterface("tagPageLoadedState");
		tagPage.validCallBack("FOUND BUTTON");
		waitForScript(browser, "tagPageLoadedState.showTagPageCallBack");
		// Both answers are given on the test thread. Idling the looper then delivers SHOW_TAG_PAGE
		// before TAG_DONE, and nothing else.
		tagPage.showTagPageCallBack("failedToFindButton");
		tagPage.userClickButtonCallBack("1");
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> expected = new ArrayList<Integer>();
		expected.add(TagConstants.SHOW_TAG_PAGE);
		expected.add(TagConstants.TAG_DONE);
		assertEquals(expected, messages);
		assertEquals("[]", offMainThread.toString());
	}

	@Test
	public void executerBuildsTheMachineOnTheMainThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A real activity and layout are given so that the executer can be built.
		TagExecuter executer = new TagExecuter(new LinearLayout(activity), activity, true, false, "100001", "300006", null);
		// The private webView field is replaced before Start so that the recording subclass sees
		// the machine's calls. This depends on the field keeping that name.
		java.lang.reflect.Field webView = TagExecuter.class.getDeclaredField("webView");
		webView.setAccessible(true);
		webView.set(executer, page = recordingWebView());
		executer.Start();
		// Start counts as done once any URL has loaded.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		assertEquals("[]", offMainThread.toString());
	}

	@Test
	public void photoPageErrorsStopTheMachine() throws Exception {
		// After an error and then the page finishing, the last URL is still the photo page, so no
		// script was injected.
		ShadowWebView browser = untag(true);
		browser.getWebViewClient().onReceivedError(page, -2, "host lookup", "http://m.facebook.com/photo.php?fbid=300006");
		browser.getWebViewClient().onPageFinished(page, "http://m.facebook.com/photo.php?fbid=300006");
		assertEquals("http://m.facebook.com/photo.php?fbid=300006", browser.getLastLoadedUrl());

		// A second machine, for the photo's owner. page now points at its WebView.
		ShadowWebView owner = untag(true);
		owner.getWebViewClient().onPageFinished(page, "http://m.facebook.com/photo.php?fbid=300006");
		// as the photo's owner, no "remove" link of mine was found on the page
		((PhotoPageLoadedForUntagState) owner.getJavascriptInterface("photoPageLoadedStateForUnTag"))
				.simulateClickRemoveButtonCallBack("100");
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> expected = new ArrayList<Integer>();
		expected.add(TagConstants.CONNECTION_ERROR);
		expected.add(TagConstants.SESSION_EXPIRED);
		// The first machine's CONNECTION_ERROR comes before the owner machine's SESSION_EXPIRED
		// for answer 100, both delivered by idling the looper.
		assertEquals(expected, messages);
	}
}
