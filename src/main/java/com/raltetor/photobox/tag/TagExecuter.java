/*
 * Runs a tag or untag flow in a WebView and turns its results into dialogs, toasts and Callback
 * calls. Start() checks the device language, shows a progress dialog and posts the chosen state
 * machine to handler. States report back by sending TagConstants codes to the same handler, whose
 * handleMessage dismisses the progress dialog, shows the WebView for tagging, or notifies the
 * caller. The WebView joins webViewContainer only on SHOW_TAG_PAGE and leaves it on TAG_DONE or
 * TAG_CANCEL.
 */
package com.raltetor.photobox.tag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class TagExecuter {
	private final Callback tagExecuterCallBack;
	private ProgressDialog pDialog;
	private LinearLayout webViewContainer;
	private Context context;
	private WebView webView;
	private String userFBID;
	private String photoId;
	private Boolean untag = false;
	private Boolean isOwner;
	/**
	 * Checked with contains(), so 'fr' passes and 'ko' does not; the 99 runs keep neighbouring
	 * codes from forming extra pairs, such as 'nf' from 'enfr'.
	 */
	private static String languageSet = "en99fr99es99it99ja99de99zh";

	public interface Callback {
		void TagDone();
		void TagCancel();
		void UntagDone();
	}
	
	
	public TagExecuter(LinearLayout webViewContainer, 
			Context context, 
			Boolean untag,
			Boolean isOwner,
			String  userFBID,
			String photoId, 
			Callback tagExecuterCallback) {
		
		this.webViewContainer = webViewContainer;
		this.context = context;		
		this.untag = untag;
		this.isOwner = isOwner;
		this.userFBID = userFBID;
		this.photoId = photoId;
		// Created here but not attached to any layout until SHOW_TAG_PAGE arrives.
		this.webView = new WebView(context);
		this.webView.clearCache(true);
		tagExecuterCallBack = tagExecuterCallback;
	}
	
	public void Start() {
		webView.requestFocus(View.FOCUS_DOWN);
		
		// Taking focus on touch lets text fields inside the page receive keyboard input; returning
		// false leaves the event to the WebView itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
		 @Override
		 public boolean onTouch(View v, MotionEvent event) {
		  switch (event.getAction()) {
		  case MotionEvent.ACTION_DOWN:
		  case MotionEvent.ACTION_UP:
		   if (!v.hasFocus()) {
		    v.requestFocus();
		   }
		   break;
		  }
		  return false;
		 }
		});
		
		String locale = context.getResources().getConfiguration().locale.getLanguage();
		Boolean support = languageSet.contains(locale);
		if (!support) {
			onCreateDialog(TagConstants.LANUGUAGE_NO_SUPPORT, "Sorry, this feature is not available yet.").show();
		} else {
			if (untag) {
				onCreateDialog(TagConstants.PROGRESS_DIALOG, "untaging...").show();
			} else {
				onCreateDialog(TagConstants.PROGRESS_DIALOG, "one moment...").show();
			}	
			TagThread tagThread = new TagThread();
			// Posted rather than started, so the state machine and its WebView calls run on
			// handler's thread after the dialog is shown.
			handler.post(tagThread);
		}
	}
	
	/**
	 * Returns null for ids it does not handle; a progress dialog is also kept in pDialog so later
	 * messages can dismiss it.
	 */
	Dialog onCreateDialog(int id, String message) {
		Dialog dialog = null;
		
		switch (id) {
		case TagConstants.LANUGUAGE_NO_SUPPORT:
		case TagConstants.CONNECTION_ERROR:
		case TagConstants.SESSION_EXPIRED:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case TagConstants.PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			dialog = progressDialog;
			pDialog = progressDialog;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs TagExecuter.
	 * Every case that dismisses pDialog relies on Start() having shown the progress dialog, which
	 * is the only path that starts a state machine.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case TagConstants.CONNECTION_ERROR:
        		pDialog.dismiss();
        		onCreateDialog(TagConstants.CONNECTION_ERROR, "No network connection. Please try later.").show();
        		break;
        	case TagConstants.SESSION_EXPIRED:
        		pDialog.dismiss();
        		onCreateDialog(TagConstants.SESSION_EXPIRED, "Your session may have timed out. Please login again.").show();
        		break;
        	// Ends with a toast only; the caller gets no Callback for a retry.
        	case TagConstants.TRY_AGAIN:
        		pDialog.dismiss();
        		Toast.makeText(context, "Try again!",
        		        Toast.LENGTH_SHORT).show();
        		break;
        	case TagConstants.SHOW_TAG_PAGE:
        		pDialog.dismiss();
        		webViewContainer.addView(webView);
        		Toast.makeText(context, "tag page loaded!",
        		        Toast.LENGTH_SHORT).show();
        		break;
        	case TagConstants.TAG_DONE:
        		webViewContainer.removeAllViews();        	
        		tagExecuterCallBack.TagDone();  		
        		Toast.makeText(context, "Done tagging!",
        		        Toast.LENGTH_SHORT).show();
        		break;
        	case TagConstants.TAG_CANCEL:
        		webViewContainer.removeAllViews();
        		tagExecuterCallBack.TagCancel();
        		Toast.makeText(context, "Done tagging!",
        		        Toast.LENGTH_SHORT).show();
        		break;
        		
        	case TagConstants.UNTAG_DONE:
        		pDialog.dismiss();
        		tagExecuterCallBack.UntagDone();
        		Toast.makeText(context, "done",
        		        Toast.LENGTH_SHORT).show();
        		break;
        	}
        }
	};
	
	private class TagThread extends Thread {
		@Override
		 public void run() {
			// The untag flag picks the machine; the untag machine also needs isOwner and userFBID.
			if (!untag) {
				StateMachineForTag tagStateMachine = new StateMachineForTag(webView, handler, photoId);
				tagStateMachine.Start();
			} else {
				StateMachineForUnTag unTagStateMachine = new StateMachineForUnTag(webView, handler, isOwner, userFBID, photoId);
				unTagStateMachine.Start();
			}
		}
	}
}
