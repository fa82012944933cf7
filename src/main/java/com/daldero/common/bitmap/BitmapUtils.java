package com.daldero.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
	
	public static Bitmap loadMaskedResource(Context context, int drawableId, int color) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), drawableId);
		if (image == null) {
			// Not a plain bitmap file (an XML drawable, say): draw it into a bitmap of its own size.
			Drawable drawable = context.getResources().getDrawable(drawableId, context.getTheme());
			image = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, image.getWidth(), image.getHeight());
			drawable.draw(new Canvas(image));
		}
		return applyMask(image, color);
	}
	
	/**
	 * Applies given mask to the image given. 
	 * @param image Original image that will be masked
	 * @param mask Mask for the image. Use AARRGGBB format
	 * @return Masked copy of the image
	 */
	public static Bitmap applyMask(Bitmap image, int mask) {
		// The copy is mutable so that setPixels can write to it. The caller's bitmap is left
		// unchanged.
		Bitmap newImage = image.copy(Bitmap.Config.ARGB_8888, true);
		// loop through all pixels
		int[] pixels = new int[newImage.getHeight() * newImage.getWidth()];
		int width = newImage.getWidth();
		int height = newImage.getHeight();
		newImage.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < height*width; i++) {
			//  change colour
			if (pixels[i] != 0)
				pixels[i] = ((pixels[i] >> 24 & 0xFF) << 24 | 0xffffff) & mask;
		}
		newImage.setPixels(pixels, 0, width, 0, 0, width, height);
		return newImage;
	}
}
