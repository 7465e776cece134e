/*
 * Starts the app's main screen the way a user would, then draws its window into a 480 by 800
 * bitmap saved as target/screen.png and prints every visible non-empty text. The measure, layout
 * and draw steps run in that order on the decor view, then printTexts walks the same view tree.
 */
package com.raltetor.photobox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start example, not a test: runs the app as a user starts it, on Robolectric as the host, against the
 * replacement server. Leaves target/screen.png and prints the screen's visible texts. See README, Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartPhotoBox {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Activity main = MainActivityTest.launch(false);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		View screen = main.getWindow().getDecorView();
		// Both specs are exact and layout uses the same box, so the view fills the 480 by 800
		// bitmap made below with no blank margin.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path is resolved from the working directory, so the target folder must
		// already exist there or the stream cannot be opened.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen of " + main.getClass().getSimpleName() + " (target/screen.png):");
		printTexts(screen);
		Host.tearDown();
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so one hidden group
		// skips its whole subtree.
		if (!view.isShown())
			return;
		// Empty texts are left out so only lines with words are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
