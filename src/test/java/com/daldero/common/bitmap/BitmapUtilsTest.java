/*
 * Checks that BitmapUtils.applyMask returns a new bitmap in which each pixel keeps its own alpha
 * but takes the mask colour's RGB, leaving the input bitmap unchanged.
 */
package com.daldero.common.bitmap;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	@Test
	public void maskRecoloursVisiblePixelsKeepingAlphaOnACopy() {
		Bitmap image = Bitmap.createBitmap(new int[] { 0, 0x80123456 }, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap masked = BitmapUtils.applyMask(image, 0xff00ff00);
		assertEquals(0, masked.getPixel(0, 0));
		// Alpha 0x80 from the source pixel plus RGB 00ff00 from the mask gives 0x8000ff00, while
		// the fully transparent pixel stays 0.
		assertEquals(0x8000ff00, masked.getPixel(1, 0));
		assertEquals(0x80123456, image.getPixel(1, 0));
	}
}
