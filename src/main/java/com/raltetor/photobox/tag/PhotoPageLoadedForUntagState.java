/*
 * Drives tag removal on a photo page loaded in a WebView by injecting JavaScript that finds and
 * clicks page links, then reacts to the scripts' calls back into this object. action() loads the
 * first script, which looks for a visible remove link tied to fbid; its result comes back through
 * simulateClickRemoveButtonCallBack, which may then post a second script that clicks a
 * report/remove label instead. The callbacks set tagBySelf, and onPageFinished turns that flag
 * into a StateSwitchOption on the state machine before calling nextAction, unless onReceivedError
 * has set connectError. Results that mean nothing was found are sent to the handler as
 * SESSION_EXPIRED.
 */
package com.raltetor.photobox.tag;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import com.raltetor.photobox.util.Log;

class PhotoPageLoadedForUntagState implements IState {
	
	private WebView webView; 
	private StateMachine stateMachine;
	private Handler handler;
	/**
	 * Set once a load error is reported and never cleared, so after any error this instance stops
	 * advancing the state machine from onPageFinished.
	 */
	private Boolean connectError = false;
	
	private Boolean isOwner;
	private String userFBID;
	
	/**
	 * Both script builders are filled once in the constructor and reused as text on every
	 * injection.
	 */
	private StringBuilder untag_js1Builder;
	private StringBuilder untag_js1aBuilder;
	/**
	 * Prefix that declares the fbid and isPhotoOwner variables the second script reads; only built
	 * when the state machine is a StateMachineForUnTag.
	 */
	private String untag_js1a_head;
	
	/**
	 * Starts true, so a page that finishes before any callback changes it is reported as
	 * TagedByMySelf.
	 */
	private boolean tagBySelf = true;
	
	/**
	 * Builds the report/remove script: a simulate helper that creates and dispatches a synthetic
	 * event, then a scan for the report/remove label whose result goes to
	 * simulateClickReportRemoveButtonCallBack as '4' (clicked) or '100' (not found).
	 */
	private StringBuilder build_untag_js1(){
	   StringBuilder js1 = new StringBuilder();
        js1.append("javascript: \n");
        js1.append("function simulate(element, eventName) \n");
        js1.append("{ \n");
        js1.append("var options = extend(defaultOptions, arguments[2] || {}); \n");
        js1.append("var oEvent, eventType = null; \n");
        js1.append("for (var name in eventMatchers) \n");
        js1.append("{ \n");
        js1.append("if (eventMatchers[name].test(eventName)) { \n");
        js1.append("eventType = name; break; \n");
        js1.append("} \n");
        js1.append("} \n");
        js1.append("if (!eventType) { \n");
        js1.append("alert('Only HTMLEvents and MouseEvents interfaces are supported'); \n");
        js1.append("} \n");
        js1.append("if (document.createEvent) \n");
        js1.append("{ \n");
        js1.append("oEvent = document.createEvent(eventType); \n");
        js1.append("if (eventType == 'HTMLEvents') \n");
        js1.append("{ \n");
        js1.append("oEvent.initEvent(eventName, options.bubbles, options.cancelable); \n");
        js1.append("} \n");
        js1.append("else \n");
        js1.append("{ \n");
        js1.append("oEvent.initMouseEvent(eventName, options.bubbles, options.cancelable, document.defaultView, options.button, options.pointerX, options.pointerY, options.pointerX, options.pointerY, options.ctrlKey, options.altKey, options.shiftKey, options.metaKey, options.button, element); \n");
        js1.append("} \n");
        js1.append("element.dispatchEvent(oEvent); \n");
        js1.append("} \n");
        js1.append("else \n");
        js1.append("{ \n");
        js1.append("options.clientX = options.pointerX; \n");
        js1.append("options.clientY = options.pointerY; \n");
        js1.append("var evt = document.createEventObject(); \n");
        js1.append("oEvent = extend(evt, options); \n");
        js1.append("element.fireEvent('on' + eventName, oEvent); \n");
        js1.append("} \n");
        js1.append("return element; \n");
        js1.append("}\n");
        js1.append("function extend(destination, source) { \n");
        js1.append("for (var property in source) \n");
        js1.append("destination[property] = source[property]; \n");
        js1.append("\n");
        js1.append("return destination; \n");
        js1.append("}\n");
        js1.append("var eventMatchers = { \n");
        js1.append("'HTMLEvents': /^(?:load|unload|abort|error|select|change|submit|reset|focus|blur|resize|scroll)$/, \n");
        js1.append("'MouseEvents': /^(?:click|dblclick|mouse(?:down|up|over|move|out))$/ \n");
        js1.append("}; \n");
        js1.append("var defaultOptions = { \n");
        js1.append("pointerX: 0, \n");
        js1.append("pointerY: 0, \n");
        js1.append("button: 0, \n");
        js1.append("ctrlKey: false, \n");
        js1.append("altKey: false, \n");
        js1.append("shiftKey: false, \n");
        js1.append("metaKey: false, \n");
        js1.append("bubbles: true, \n");
        js1.append("cancelable: true \n");
        js1.append("};\n");
        js1.append("\n");
        js1.append("var success = 0; \n");
        js1.append("\n");
        // Every element is scanned, not only anchors, since the label may sit on any tag.
        js1.append("var links = document.getElementsByTagName('*'); \n");
        js1.append("var labelname = 'report/remove tag'; \n");
        js1.append("var labelname_es = 'reportar/eliminar etiqueta'; \n");
        js1.append("var labelname_de = 'markierung melden/entfernen'; \n");
        js1.append("var labelname_it = 'segnala/rimuovi tag'; \n");
        js1.append("var labelname_fr = 'Signaler/retirer l’identification'; \n");
        js1.append("var labelname_ja = 'タグを報告または削除'; \n");
        js1.append("var labelname_zh = '举报/移除标签'; \n");
        js1.append("var test = 0;\n");
        js1.append("while(success == 0) \n");
        js1.append("{\n");
        js1.append("test = test + 1;\n");
        // The counter makes this a single pass: test is 1 on the first loop and the scan runs, and
        // if nothing matched the second loop sees test == 2 and breaks.
        js1.append("if (test == 2) {\n");
        js1.append("break;\n");
        js1.append("} \n");
        js1.append("for(var i =0;i<links.length;i++)  { \n");
        // The first four labels are compared against lowercased innerHTML; the French, Japanese
        // and Chinese ones must match innerHTML exactly.
        js1.append("if(links[i].innerHTML.toLowerCase() == labelname \n");
        js1.append("|| links[i].innerHTML.toLowerCase() == labelname_es \n");
        js1.append("|| links[i].innerHTML.toLowerCase() == labelname_de \n");
        js1.append("|| links[i].innerHTML.toLowerCase() == labelname_it \n");
        js1.append("|| (links[i].innerHTML == labelname_fr) \n");
        js1.append("|| links[i].innerHTML == labelname_ja \n");
        js1.append("|| links[i].innerHTML == labelname_zh ) { \n");
        js1.append("simulate(links[i], 'click');  \n");
        js1.append("success = 1; \n");
        js1.append("break; \n");
        js1.append("}  \n");
        js1.append("} \n");
        js1.append("}\n");
        js1.append("if (success == 1) { \n");
        js1.append("window.photoPageLoadedStateForUnTag.simulateClickReportRemoveButtonCallBack('4'); \n");
        js1.append("} else { \n");
        js1.append("window.photoPageLoadedStateForUnTag.simulateClickReportRemoveButtonCallBack('100'); \n");
        js1.append("}\n");
	    return js1;
	}
	
	/**
	 * Builds the remove script body with the same simulate helper; it has no javascript: prefix
	 * and relies on fbid and isPhotoOwner, so it only works after untag_js1a_head is put in front
	 * of it.
	 */
	private StringBuilder build_untag_js1a(){
	    StringBuilder js1a = new StringBuilder();
        js1a.append(" \n");
        js1a.append("function simulate(element, eventName) \n");
        js1a.append("{ \n");
        js1a.append("var options = extend(defaultOptions, arguments[2] || {}); \n");
        js1a.append("var oEvent, eventType = null; \n");
        js1a.append("for (var name in eventMatchers) \n");
        js1a.append("{ \n");
        js1a.append("if (eventMatchers[name].test(eventName)) { \n");
        js1a.append("eventType = name; break; \n");
        js1a.append("} \n");
        js1a.append("} \n");
        js1a.append("if (!eventType) { \n");
        js1a.append("alert('Only HTMLEvents and MouseEvents interfaces are supported'); \n");
        js1a.append("} \n");
        js1a.append("if (document.createEvent) \n");
        js1a.append("{ \n");
        js1a.append("oEvent = document.createEvent(eventType); \n");
        js1a.append("if (eventType == 'HTMLEvents') \n");
        js1a.append("{ \n");
        js1a.append("oEvent.initEvent(eventName, options.bubbles, options.cancelable); \n");
        js1a.append("} \n");
        js1a.append("else \n");
        js1a.append("{ \n");
        js1a.append("oEvent.initMouseEvent(eventName, options.bubbles, options.cancelable, document.defaultView, options.button, options.pointerX, options.pointerY, options.pointerX, options.pointerY, options.ctrlKey, options.altKey, options.shiftKey, options.metaKey, options.button, element); \n");
        js1a.append("} \n");
        js1a.append("element.dispatchEvent(oEvent); \n");
        js1a.append("} \n");
        js1a.append("else \n");
        js1a.append("{ \n");
        js1a.append("options.clientX = options.pointerX; \n");
        js1a.append("options.clientY = options.pointerY; \n");
        js1a.append("var evt = document.createEventObject(); \n");
        js1a.append("oEvent = extend(evt, options); \n");
        js1a.append("element.fireEvent('on' + eventName, oEvent); \n");
        js1a.append("} \n");
        js1a.append("return element; \n");
        js1a.append("}\n");
        js1a.append("function extend(destination, source) { \n");
        js1a.append("for (var property in source) \n");
        js1a.append("destination[property] = source[property]; \n");
        js1a.append("\n");
        js1a.append("return destination; \n");
        js1a.append("}\n");
        js1a.append("var eventMatchers = { \n");
        js1a.append("'HTMLEvents': /^(?:load|unload|abort|error|select|change|submit|reset|focus|blur|resize|scroll)$/, \n");
        js1a.append("'MouseEvents': /^(?:click|dblclick|mouse(?:down|up|over|move|out))$/ \n");
        js1a.append("}; \n");
        js1a.append("var defaultOptions = { \n");
        js1a.append("pointerX: 0, \n");
        js1a.append("pointerY: 0, \n");
        js1a.append("button: 0, \n");
        js1a.append("ctrlKey: false, \n");
        js1a.append("altKey: false, \n");
        js1a.append("shiftKey: false, \n");
        js1a.append("metaKey: false, \n");
        js1a.append("bubbles: true, \n");
        js1a.append("cancelable: true \n");
        js1a.append("};\n");
        js1a.append("\n");
        js1a.append("var success = 0; \n");
        js1a.append("\n");
        js1a.append("var links = document.getElementsByTagName('a'); \n");
        js1a.append("var labelname = 'remove'; \n");
        js1a.append("var test = 0;\n");
        js1a.append("while(success == 0) \n");
        js1a.append("{\n");
        js1a.append("test = test + 1;\n");
        // At most two scans: test is 1 and 2 on the first two loops and the third loop breaks at
        // 3.
        js1a.append("if (test == 3) {\n");
        js1a.append("break;\n");
        js1a.append("} \n");
        js1a.append("for(var i =0;i<links.length;i++)  { \n");
        js1a.append("if((links[i].innerHTML.toLowerCase() == 'remove' \n");
        js1a.append("|| links[i].innerHTML.toLowerCase() == 'eliminar' \n");
        js1a.append("|| links[i].innerHTML.toLowerCase() == 'entfernen' \n");
        js1a.append("|| links[i].innerHTML.toLowerCase() == 'rimuovi' \n");
        js1a.append("|| links[i].innerHTML.toLowerCase() == 'supprimer' \n");
        // The Japanese label is matched by containment with a length limit: '削除' has length 2, so
        // innerHTML of up to 5 characters containing it counts.
        js1a.append("|| links[i].innerHTML.search('削除') != -1 && links[i].innerHTML.length <='削除'.length + 3 \n");
        js1a.append("|| links[i].innerHTML == '删除' \n");
        js1a.append(") \n");
        // Hidden links are skipped, and a candidate is clicked only if its outerHTML contains
        // fbid; search treats fbid as a regular expression pattern.
        js1a.append("&& links[i].style.display != 'none') { \n");
        js1a.append("if(links[i].outerHTML.search(fbid) != -1) {\n");
        js1a.append("simulate(links[i], 'click');  \n");
        js1a.append("success = 1; \n");
        js1a.append("break; \n");
        js1a.append("}\n");
        js1a.append("}\n");
        js1a.append("}\n");
        js1a.append("} \n");
        js1a.append("if (success == 1) { \n");
        js1a.append("window.photoPageLoadedStateForUnTag.simulateClickRemoveButtonCallBack('2'); \n");
        js1a.append("} else { \n");
        // When no link was clicked, owners report '100' and other users report '3', which sends
        // the caller on to the report/remove script.
        js1a.append("if (isPhotoOwner == 1) {\n");
        js1a.append("window.photoPageLoadedStateForUnTag.simulateClickRemoveButtonCallBack('100'); \n");
        js1a.append("} \n");
        js1a.append("else {\n");
        js1a.append("window.photoPageLoadedStateForUnTag.simulateClickRemoveButtonCallBack('3'); \n");
        js1a.append("} \n");
        js1a.append("}\n");        
        return js1a;
	}
	
	/**
	 * The surrounding state machine supplies the WebView and handler; owner status and user id are
	 * read only from a StateMachineForUnTag.
	 */
	PhotoPageLoadedForUntagState(StateMachine stateMachine){
		this.stateMachine = stateMachine;
		this.webView = stateMachine.getWebView();
		this.handler = stateMachine.getHandler();
		if (stateMachine instanceof StateMachineForUnTag) {
        	this.isOwner = ((StateMachineForUnTag) stateMachine).isOwner();
        	this.userFBID = ((StateMachineForUnTag) stateMachine).getUserFBID();
        	prepareJS();
        }
        untag_js1Builder = build_untag_js1();
        untag_js1aBuilder = build_untag_js1a();
	}
	
	/**
	 * isOwner is unboxed by the ternary, so it must be non-null here. Example: userFBID "123" and
	 * isOwner true give "javascript: var fbid = '123';\n var isPhotoOwner = 1;\n".
	 */
	private void prepareJS(){
        String isOwnerValue = isOwner ? "1" : "0";
        
        untag_js1a_head = String.format("javascript: var fbid = '%s';\n"
        							+ " var isPhotoOwner = %s;\n", userFBID, isOwnerValue);
	}

	/**
	 * Entry point for this state; it only injects the remove script, and everything after that is
	 * driven by the script's callback.
	 */
	public void action() {
		simulateClickRemoveButton();
	}
	
	private void simulateClickRemoveButton() {
		Log.d(8, "(photoPageLoaded)click js1a");
		// The head must come first, because it carries the javascript: prefix and the variables
		// the body reads.
		String js = untag_js1a_head + untag_js1aBuilder.toString();
		// loadUrl is called directly here, so action must run on a thread allowed to use the
		// WebView.
		webView.loadUrl(js); 
	}
	
	/*
	 *  Return values
		// 2: remove be clicked
		// 3: remove not found, not the photo owner
		// 100: not found
	 */
	public void simulateClickRemoveButtonCallBack(String returnValue) { 
		Log.d(8, String.format("(photoPageLoaded)click js1a callback:returnValue=%s", returnValue));
		// Values are compared as strings; '2' means the user's own remove link was clicked. A
		// value other than 2, 3 or 100 changes nothing.
		if (returnValue.compareTo("2") == 0) {		
			tagBySelf = true;
		} else if (returnValue.compareTo("100") == 0) {
			handler.sendEmptyMessage(TagConstants.SESSION_EXPIRED); 
		}else if (returnValue.compareTo("3") == 0) {		
			// Not the owner and no remove link: the report/remove script is queued and the tag is
			// marked as placed by someone else, which onPageFinished later reads.
			simulateClickReportRemoveButton();
			tagBySelf = false;
		}	
	}
	
	/**
	 * Reached only from the '3' branch of simulateClickRemoveButtonCallBack.
	 */
	private void simulateClickReportRemoveButton() {				
		Log.d(8, String.format("(photoPageLoaded)click js1"));
		// The load goes through the handler instead of running on the thread that delivered the
		// script callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(untag_js1Builder.toString());
			}
		});
	}
	
	/*
	 * return Parameters
		4: report remove be clicked
		100: not found
	 */
	public void simulateClickReportRemoveButtonCallBack(String returnValue) {
		// '4' needs no action here; progress then depends on the page load reaching
		// onPageFinished.
		Log.d(8, String.format("(photoPageLoaded)click js1 callback:returnValue=%s", returnValue));
		if (returnValue.compareTo("100") == 0) {		
			handler.sendEmptyMessage(TagConstants.SESSION_EXPIRED); // Error, cannot find the report
		} 
	}
	
	/**
	 * WebView onPageStarted
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Only logs; the decision to advance is made in onPageFinished.
		Log.d(8, "(photoPageLoaded)pageStarted:" + url);
	}
	/**
	 * Any load error marks this state as failed and reports CONNECTION_ERROR; the flag then blocks
	 * onPageFinished from advancing.
	 */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(8, "(photoPageLoaded)failed: " + failingUrl + ", error code: " + errorCode + " [" + description + "]");
		connectError = true;
		handler.sendEmptyMessage(TagConstants.CONNECTION_ERROR); // Bad network, no internet
	}
	/**
	 * The cast assumes a StateMachineForUnTag for every call. The chosen option follows tagBySelf:
	 * false after a '3' callback gives TagedByOtherPeople, otherwise TagedByMySelf.
	 */
	public void onPageFinished(WebView view, String url) {
		Log.d(8, "(photoPageLoaded)pageFinished:" + url);
		if (!connectError) {
			if (!tagBySelf) {
				((StateMachineForUnTag)stateMachine).setStateSwitchOption(StateMachineForUnTag.StateSwitchOption.TagedByOtherPeople);
			}else{
				((StateMachineForUnTag)stateMachine).setStateSwitchOption(StateMachineForUnTag.StateSwitchOption.TagedByMySelf);
			}
			// Runs only while no load error has been seen, so the state machine moves on at most
			// through successful page loads.
			stateMachine.nextAction();
		}	
	}

}
