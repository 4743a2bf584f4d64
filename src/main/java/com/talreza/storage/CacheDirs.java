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
}
