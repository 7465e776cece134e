/*
 * Two-option share sheet whose only output is static flags on PhotoGalleryActivity: both options
 * set shareDown, and the Facebook option also sets shareNoMessageDown. Cancel just closes the
 * sheet.
 */
package com.raltetor.photobox.activity.photos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.util.Log;

public class PhotoGalleryShareASActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_share_on_facebook, btn_say_something, btn_cancel;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_tansparent_activity_layout);
		initWidget();
	}

	protected void onDestory() {
		super.onDestroy();
	}

	public void initWidget() {

		// Reuses the shared action-sheet layout; only buttons 1, 2 and cancel are given labels
		// here, and buttons 3 and 4 are left as the layout defines them.
		btn_share_on_facebook = (Button) findViewById(R.id.public_button_1);
		btn_share_on_facebook
				.setText(R.string.share_on_facebook);
		btn_share_on_facebook.setVisibility(View.VISIBLE);
		btn_say_something = (Button) findViewById(R.id.public_button_2);
		btn_say_something.setText(R.string.say_something);
		btn_say_something.setVisibility(View.VISIBLE);

		btn_cancel = (Button) findViewById(R.id.public_button_cancel);
		
		btn_share_on_facebook.setOnClickListener(this);
		btn_say_something.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.public_button_1: // Share on Facebook
			tracker.trackEvent("PhotoGalleryShareActionsheet", // Category
					"ShareOnFacebook", // Action
					null, // Opt_LABEL
					0); // Opt_VALUE

			// Because of the fall-through, a Facebook tap records both the ShareOnFacebook and
			// AddCaption events and sets shareDown as well.
			PhotoGalleryActivity.shareNoMessageDown = true;

			// fall through: 同樣執行 say something 的處理
		case R.id.public_button_2: // say something
			tracker.trackEvent("PhotoGalleryShareActionsheet", // Category
					"AddCaption", // Action
					null, // Opt_LABEL
					0); // Opt_VALUE

			Log.d(9,
					"PhotoFlipMenuActionsheetActivity: Say something");

			// Both share paths end here before the sheet closes.
			PhotoGalleryActivity.shareDown = true;

			finish();

			break;

		case R.id.public_button_cancel: // cancel

			tracker.trackEvent("PhotoGalleryShareActionsheet", // Category
					"Cancle", // Action
					null, // Opt_LABEL
					0); // Opt_VALUE

			Log.d(9,
					"PhotoFlipMenuActionsheetActivity: Cancel");

			finish();
			break;
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏， 在此处添加额外的处理代码
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏， 在此处添加额外的处理代码
		}
	}

}
