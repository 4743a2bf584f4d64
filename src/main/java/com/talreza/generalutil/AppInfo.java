package com.talreza.generalutil;

import com.welnolin.util.AppVersion;

/**
 * The installed app's version, read once from its package info.
 */
public class AppInfo {
	/**
	 * Evaluated once, when AppInfo is first used.
	 */
	public static int versionCode = AppVersion.getInstance().getPackageInfo().versionCode;
}
