/*
 * Contract for each step of the tag state machine: action starts the step, and the three WebView
 * page callbacks let the current step react to page loading.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.webkit.WebView;

interface IState
{
	void action();
	
	void onPageStarted(WebView view, String url, Bitmap favicon);
	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	void onPageFinished(WebView view, String url);
}
