package com.raltetor.photobox.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltetor.photobox.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 20, untag through the mobile web pages. No web engine runs here: the test plays the browser, calling the
 * page-loaded callbacks and the answers the injected scripts give through their JavaScript bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
	final List<Integer> messages = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	WebView page;

	ShadowWebView untag(boolean isOwner) {
		page = new WebView(RuntimeEnvironment.getApplication());
		new StateMachineForUnTag(page, handler, isOwner, "100001", "300006").Start();
		return shadowOf(page);
	}

	void waitForScript(final ShadowWebView browser, final String bridge) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
		client.onPageFinished(page, photoPage);
		assertTrue(browser.getLastLoadedUrl().startsWith("javascript: var fbid = '100001';\n var isPhotoOwner = 0;"));
		// the script found my tag's "remove" link and clicked it; the remove page loads
		((PhotoPageLoadedForUntagState) browser.getJavascriptInterface("photoPageLoadedStateForUnTag"))
				.simulateClickRemoveButtonCallBack("2");
		client.onPageFinished(page, "http://m.facebook.com/photo/remove_tag");
		waitForScript(browser, "selfUntagPageLoadedState.simulateClickRemoveContinueButtonCallBack");
		((SelfUntagPageLoadedState) browser.getJavascriptInterface("selfUntagPageLoadedState"))
				.simulateClickRemoveContinueButtonCallBack("9");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.contains(TagConstants.UNTAG_DONE);
			}
		});
		assertEquals(1, messages.size());
	}

	@Test
	public void photoPageErrorsStopTheMachine() throws Exception {
		ShadowWebView browser = untag(true);
		browser.getWebViewClient().onReceivedError(page, -2, "host lookup", "http://m.facebook.com/photo.php?fbid=300006");
		browser.getWebViewClient().onPageFinished(page, "http://m.facebook.com/photo.php?fbid=300006");
		assertEquals("http://m.facebook.com/photo.php?fbid=300006", browser.getLastLoadedUrl());

		ShadowWebView owner = untag(true);
		owner.getWebViewClient().onPageFinished(page, "http://m.facebook.com/photo.php?fbid=300006");
		// as the photo's owner, no "remove" link of mine was found on the page
		((PhotoPageLoadedForUntagState) owner.getJavascriptInterface("photoPageLoadedStateForUnTag"))
				.simulateClickRemoveButtonCallBack("100");
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> expected = new ArrayList<Integer>();
		expected.add(TagConstants.CONNECTION_ERROR);
		expected.add(TagConstants.SESSION_EXPIRED);
		assertEquals(expected, messages);
	}
}
