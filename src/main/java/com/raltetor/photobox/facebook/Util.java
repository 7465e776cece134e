/*
 * Helpers for the Facebook client: they turn request parameters into a query string, turn a
 * response body into JSON or a FacebookError, and show a simple alert.
 */
package com.raltetor.photobox.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * The Bundle as key=value pairs joined by '&', both URL-encoded. byte[] values are left out;
	 * they only travel in multipart bodies.
	 */
	public static String encodeUrl(Bundle parameters) {
		// A null Bundle gives an empty string, so callers can append the result without a check.
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (value instanceof byte[])
				continue;
			// The separator goes only between pairs, e.g. {a:"1 2", b:byte[], c:"x"} iterated in
			// that order gives "a=1+2&c=x", since URLEncoder writes a space as '+'.
			if (sb.length() > 0)
				sb.append("&");
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this is not expected to run.
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Parses a response body. A Graph error ("error" object), a REST error ("error_code" /
	 * "error_msg") or the body false throws FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException,
			FacebookError {
		// Only the exact body false is caught here; any other non-JSON text makes the JSONObject
		// constructor throw JSONException.
		if (response.equals("false"))
			throw new FacebookError("request failed");
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			// optJSONObject gives null when "error" is a plain string, so {"error":"denied"}
			// throws with "denied", while {"error":{"message":"x"}} throws with "x".
			JSONObject error = json.optJSONObject("error");
			if (error == null)
				throw new FacebookError(json.getString("error"));
			throw new FacebookError(error.optString("message"));
		}
		// Either key marks a REST error; when only error_code is present, the message is empty.
		if (json.has("error_code") || json.has("error_msg"))
			throw new FacebookError(json.optString("error_msg"));
		return json;
	}

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
}
