package com.talreza.generalutil;

import java.io.File;

/**
 * Log, picture and recording folders under StorageUtils' base folder, created when missing.
 */
public class StorageUtil {

	/**
	 * The folder is created on each call when missing.
	 */
	private static File dir(String name) {
		return StorageUtils.dir(StorageUtils.getBaseDir(), name);
	}

	public static File getLogDir() {
		// This is the folder StorageUtils gives, so both classes write logs to the same place.
		return StorageUtils.getLogDir();
	}

	public static File getPicturesDir() {
		return dir("pictures");
	}

	public static File getRecordDir() {
		return dir("record");
	}
}
