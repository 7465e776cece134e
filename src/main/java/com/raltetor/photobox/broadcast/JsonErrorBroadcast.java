/*
 * Listens for the SERVER_JSON_ERROR action, then logs the intent's "msg" extra and shows it in a
 * long toast. Other actions are ignored.
 */
package com.raltetor.photobox.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.raltetor.photobox.util.Log;

public class JsonErrorBroadcast extends BroadcastReceiver{

	public final static String SERVER_JSON_ERROR = "json.error.bc";
	
	@Override
	public void onReceive(Context con, Intent intent) {
		String action = intent.getAction();
		if(SERVER_JSON_ERROR.equals(action)){
			String msg = intent.getStringExtra("msg");
			Log.i(0x0000, "onReceive:"+ msg);
			Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
		}
	}

}
