// Stand-in for the Aviary SDK's photo editor activity com.aviary.android.feather.FeatherActivity,
// written from its caller (PhotoGalleryActivity.startFeather / onActivityResult). It edits
// nothing: it shows the image at the Intent's data Uri with a "Done" button (id
// android.R.id.button1). Done writes that image as a JPEG to the file:// Uri in the "output" extra
// at the "output-quality" extra (default 90) and answers RESULT_OK with the output Uri as data;
// back answers RESULT_CANCELED. The other extras ("API_KEY", "effect-enable-external-pack",
// "tools-list") are ignored.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aviary.android.feather.library.utils.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeSilently(in);
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setId(android.R.id.button1);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(done);
		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		layout.addView(image, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(layout);
	}

	private void save() {
		Uri output = getIntent().getParcelableExtra("output");
		int quality = getIntent().getIntExtra("output-quality", 90);
		OutputStream out = null;
		try {
			out = new FileOutputStream(output.getPath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			IOUtils.closeSilently(out);
		}
		setResult(RESULT_OK, new Intent().setData(output));
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
