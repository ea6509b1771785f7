/*
 * Decodes an image file in two passes: a bounds-only pass reads its size, then the real decode
 * samples it down to fit a target box.
 */
package com.app.utvstars.zutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files no larger than the screen needs.
 */
public class ImageDecoder {

	/**
	 * Decodes the file sampled down by a power of two until it fits width x height.
	 */
	public static Bitmap loadBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		// Example: fitting 4000x3000 into 1080x1920 tries 1 and then 2 (2000 > 1080), and stops at
		// 4, giving about 1000x750.
		while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The bitmap's pixel data in bytes. */
	public static int sizeOf(Bitmap bitmap) {
		// Multiplies the bytes per row, padding included, by the number of rows.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
