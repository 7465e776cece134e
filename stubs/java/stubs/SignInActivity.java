/*
 * Stand-in for Facebook's sign-in screen (the one Facebook.authorize opens). No sign-in page
 * is shown: it asks the replacement server's sign-in endpoint for a token and hands it back.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.raltetor.photobox.facebook.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Started for a result with the extras "client_id" and "scope". It GETs
 * Facebook.getSignInUrl()?client_id=..&scope=.. and finishes at once with RESULT_OK and the
 * extras "access_token" and "expires_in", or with RESULT_CANCELED and "error" (the reason) when
 * no server is set or the request fails. The request is made in onCreate, so the result is
 * there as soon as the activity is created.
 */
public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		try {
			String signInUrl = Facebook.getSignInUrl();
			if (signInUrl == null)
				throw new Exception("no sign-in server set (photobox.server)");
			Uri.Builder uri = Uri.parse(signInUrl).buildUpon();
			if (getIntent().getStringExtra("client_id") != null)
				uri.appendQueryParameter("client_id", getIntent().getStringExtra("client_id"));
			if (getIntent().getStringExtra("scope") != null)
				uri.appendQueryParameter("scope", getIntent().getStringExtra("scope"));
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.build().toString())
					.openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				out.write(buffer, 0, n);
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			result.putExtra("access_token", json.getString("access_token"));
			result.putExtra("expires_in", json.getString("expires_in"));
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			result.putExtra("error", String.valueOf(e.getMessage()));
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}
}
