/*
 * Sends form-encoded HTTP POST requests to one server and returns each response body as text. Each
 * public do-method picks an index into serverSubURLs and builds the endpoint URL from the base URL
 * with buildRequestHead. It then pairs field names with values and hands both to post, which
 * escapes the values with string2Json, runs the request on a fresh client and reads the reply line
 * by line. A single shared instance is available through getGlobalServer, and configureBaseURL can
 * replace the base URL before any request is made.
 */
package com.raltetor.photobox.server;

import android.util.Log;

import com.raltetor.photobox.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class ServerRequest {

    public String serverBaseURL;

    public String session;

    /**
     * These indexes select entries of serverSubURLs, so each constant must keep the same position
     * as its path name in that array.
     */
    final static int
        URL_UPDATE_ANDROID_VERSION = 0,
        URL_FBSIGNUP = 1;

    final static String[] serverSubURLs =
    {
        "fbandroidsetting",
        "fbsignup"
    };

    final static String serverSubURLExtension = ".php";

    // Shared instance, created on first use
    private static ServerRequest globalServer = null;

    /**
     * Builds the shared instance on the first call and returns that same object afterwards, so a
     * base URL or session set through it is seen by every caller.
     */
    public static ServerRequest getGlobalServer() {
        if (globalServer == null) {
            globalServer = new ServerRequest();
        }
        return globalServer;
    }

    public ServerRequest() {
        configureBaseURL( "https://www.server.example/" );
    }

    public void configureBaseURL(String url) {
        serverBaseURL = url;
    }

    public void setSession(String newSession) {
        session = newSession;
    }

    public String getSession() {
        return session;
    }

    private String buildRequestHead(int requestType)
    {
        StringBuilder strBuf = new StringBuilder(this.serverBaseURL);
        
        strBuf.append("iPhone_");
        strBuf.append(serverSubURLs[requestType]);
        strBuf.append(serverSubURLExtension);
        return strBuf.toString();
    }
    
    // Escapes JSON special characters
    private String string2Json(String s) {
        // Builds the result one character at a time. A double quote becomes two backslashes and a
        // quote, a backslash becomes four backslashes, a slash becomes backslash-slash, and
        // control characters become their two-character escapes, so a"b/c turns into a\\"b\/c.
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
           char c = s.charAt(i);
           switch (c) {
                 case '\"':
                     sb.append("\\\\\"");
                     break;
                 case '\\':
                     sb.append("\\\\\\\\");
                     break;
                 case '/':
                     sb.append("\\/");
                     break;
                 case '\b':
                     sb.append("\\b");
                     break;
                 case '\f':
                     sb.append("\\f");
                     break;
                 case '\n':
                     sb.append("\\n");
                     break;
                 case '\r':
                     sb.append("\\r");
                     break;
                 case '\t':
                     sb.append("\\t");
                     break;
                 default:
                     sb.append(c);
           }
        }
        return sb.toString();
     }
    
    /**
     * Pairs tags[i] with vals[i] by index, so vals must hold at least as many entries as tags.
     * Names and values are both trimmed, and only the values pass through string2Json. Returns the
     * body text, or an empty string when the reply declares zero length or a protocol or I/O error
     * occurs.
     */
    private String post(String url, String[] tags, String[] vals)
    {
        // Each call makes a new client, and the finally block shuts down its connection manager,
        // so no connection is kept between requests.
        HttpClient httpclient = new DefaultHttpClient();
        // The connect timeout and the socket read timeout are each 30000 ms, which is 30 seconds.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        HttpPost httppost = new HttpPost(url);
        Log.d("URL:", url);
		try {
		
	        // Add data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(tags.length);
	        for (int i = 0; i < tags.length; i++) {
	            if (!StringUtil.isEmpty(vals[i])) {
	                nameValuePairs.add(new BasicNameValuePair(tags[i].trim(), string2Json(vals[i].trim())));
	            } else {
	                nameValuePairs.add(new BasicNameValuePair(tags[i].trim(), string2Json(vals[i].trim())));
	            }
	        }
	        // The escaped values are sent as UTF-8 form data.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        StringBuffer sb = new StringBuffer();
	        String line;
	        // HttpEntity reports -1 when the length is unknown, so only a reply that explicitly
	        // declares zero length takes the empty-string exit; replies of unknown length are
	        // still read.
	        long contentLength = response.getEntity().getContentLength();
	        Log.d("Content length", contentLength + "");
	        if (contentLength == 0) {
	            Log.d("Bad", "response");
	            return "";
	        }
	        while ((line = in.readLine()) != null) {
	            // Each doubled backslash in a reply line is collapsed to a single backslash before
	            // the line is kept.
	            if (line.indexOf("\\\\") >= 0) {
	                line = line.replace("\\\\", "\\");
	            }
	            // readLine strips line endings, so each line is given a newline again, and any
	            // non-empty result ends with one.
	            sb.append(line + "\n");
	        }
	        Log.d("Post response", sb.toString());
	        return sb.toString();
	    } catch (ClientProtocolException e) {
	        Log.d("Client", "Exception");
	    } catch (IOException e) {
	        Log.d("IO", "Exception");
	    } finally {
	        httpclient.getConnectionManager().shutdown();
	    }
	    // Reached only after one of the caught exceptions, so callers cannot tell a failure from
	    // an empty reply.
	    return "";
    }

    // Fetches the app settings at boot.
    public String doBuildSettingFromBootUp() {
        String head = buildRequestHead(ServerRequest.URL_UPDATE_ANDROID_VERSION);
        String[] tagnames = "action_submit".split(",");
        // The only field, action_submit, carries the path name itself, here fbandroidsetting.
        String[] args = {ServerRequest.serverSubURLs[ServerRequest.URL_UPDATE_ANDROID_VERSION]};
        return post(head, tagnames, args);
    }

    // Signs the Facebook user up on the server.
    public String doSignUp(String name, String email, String fbid) {
        String head = buildRequestHead(ServerRequest.URL_FBSIGNUP);
        String[] tagnames = "action_submit,fb_name,fb_id,fb_email".split(",");
        // The field order is name, id, email, so args must list fbid before email even though the
        // parameters take email first. Appending "" turns a null argument into the text "null", so
        // trim in post does not throw.
        String[] args = {ServerRequest.serverSubURLs[ServerRequest.URL_FBSIGNUP],
        name + "", fbid + "", email + ""};
        return post(head, tagnames, args);
    }
}
