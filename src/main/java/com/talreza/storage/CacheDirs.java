package com.talreza.storage;

import com.talreza.generalutil.StorageUtils;

import java.io.File;

/**
 * Directories are resolved once, when this class is first loaded.
 */
public class CacheDirs {
	public static final File baseDir = StorageUtils.getBaseDir();
	public static final File tempDir = StorageUtils.getTempDir();
	public static final File logDir = StorageUtils.getLogDir();
	public static final File deviceDir = StorageUtils.getDeviceDir();
	public static final File deviceIconFile = new File(deviceDir, "DEVICE_ICON.PNG");
	/** Photos taken with the tag's camera button, shown by the album. */
	public static final File albumDir = new File(baseDir, "album");
	/** BitmapLoader's disk cache, kept apart from the other temporary files. */
	public static final File imageCacheDir = new File(tempDir, "images");
}
