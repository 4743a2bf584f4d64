/*
 * Opens the system share chooser with one image file and a line of text.
 */
package com.welnolin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtil {

	/**
	 * 用系统的分享选择框分享一张图片和一段文字
	 */
	public static void shareImage(Activity activity, File imageFile, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null title makes the chooser show the platform's default heading.
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
