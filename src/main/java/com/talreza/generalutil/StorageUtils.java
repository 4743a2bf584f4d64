/*
 * Builds the app's folder tree on external storage: a base folder holding temp, log and device
 * subfolders.
 */
package com.talreza.generalutil;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage; each getter creates its folder when missing.
 */
public class StorageUtils {
	private static final String BASE_DIR_NAME = "iHere";

	static File dir(File parent, String name) {
		File dir = new File(parent, name);
		if (!dir.exists()) {
			// mkdirs also creates the base folder when a subfolder getter runs first.
			dir.mkdirs();
		}
		return dir;
	}

	public static File getBaseDir() {
		return dir(Environment.getExternalStorageDirectory(), BASE_DIR_NAME);
	}

	public static File getTempDir() {
		return dir(getBaseDir(), "temp");
	}

	public static File getLogDir() {
		return dir(getBaseDir(), "log");
	}

	public static File getDeviceDir() {
		return dir(getBaseDir(), "device");
	}
}
