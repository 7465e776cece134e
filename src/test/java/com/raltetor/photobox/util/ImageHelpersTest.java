package com.raltetor.photobox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.raltetor.photobox.effect.BitmapFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The sample size the app decodes large photos at, and the gallery's colour effects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelpersTest {

	@Test
	public void sampleSizeKeepsLargePhotoWithinLimit() {
		// bounds of an 8-megapixel camera photo, as a decode with inJustDecodeBounds gives them
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 3264;
		options.outHeight = 2448;
		// the upload screens' limit: 1/2 gives 1632 x 1224 (too many pixels), 1/4 gives 816 x 612
		assertEquals(4, ImageCompress.computeSampleSize(options, -1, 800 * 864));
		assertEquals(1, ImageCompress.computeSampleSize(options, -1, -1));
	}

	@Test
	public void grayGivesEqualChannelsAndLeavesItsSource() {
		Bitmap src = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, Color.RED);
		src.setPixel(1, 0, Color.GREEN);
		src.setPixel(2, 0, Color.BLUE);

		Bitmap gray = BitmapFilter.gray(src);

		assertNotSame(src, gray);
		for (int x = 0; x < 3; x++) {
			int p = gray.getPixel(x, 0);
			assertEquals(Color.red(p), Color.green(p));
			assertEquals(Color.green(p), Color.blue(p));
			assertEquals(255, Color.alpha(p));
		}
		// luminance: green brightest, blue darkest
		assertTrue(Color.red(gray.getPixel(1, 0)) > Color.red(gray.getPixel(0, 0)));
		assertTrue(Color.red(gray.getPixel(0, 0)) > Color.red(gray.getPixel(2, 0)));
		assertEquals(Color.RED, src.getPixel(0, 0));
		assertEquals(Color.GREEN, src.getPixel(1, 0));
		assertEquals(Color.BLUE, src.getPixel(2, 0));
	}

	@Test
	public void effectsTintAsNamed() {
		Bitmap src = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, Color.rgb(120, 120, 120));
		int flame = BitmapFilter.flame(src).getPixel(0, 0);
		int sepia = BitmapFilter.sepia(src).getPixel(0, 0);
		int tahoe = BitmapFilter.tahoe(src).getPixel(0, 0);
		assertTrue(Color.red(flame) > Color.blue(flame));
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		assertTrue(Color.blue(tahoe) > Color.red(tahoe));
		assertTrue(flame != sepia);
		assertEquals(Color.rgb(120, 120, 120), src.getPixel(0, 0));
	}

	/** Addresses whose top-level domain has four or more letters are valid too. */
	@Test
	public void emailWithLongTopLevelDomainIsValid() {
		assertTrue(StringUtil.validateEmail("alex.morgan@mail.example"));
		assertTrue(StringUtil.validateEmail("sam@studio.info,alex@mail.com"));
		assertFalse(StringUtil.validateEmail("alex.morgan@mail"));
	}
}
