package com.yj.myclip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Hands ShowImageView the bitmap stored under a key; the key is the image file's path.
 */
public class BitmapStore {

	/**
	 * @return the decoded file, or null when it is no image
	 */
	public static Bitmap getBitmap(String path) {
		// Decodes the whole file at full size on every call. Nothing is cached.
		return BitmapFactory.decodeFile(path);
	}
}
