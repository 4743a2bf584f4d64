package com.welnolin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavevan.ihere.MyApplication;

/**
 * The installed package's info (name, version) of this app.
 */
public class AppVersion {

	private AppVersion() {
	}

	private static class InstanceHolder {
		private static final AppVersion instance = new AppVersion();
	}

	/**
	 * Lazy holder: the instance is made on the first call, and class initialisation makes that
	 * thread-safe without a lock.
	 */
	public static AppVersion getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Asked of the package manager again on every call with flags 0, so optional parts such as
	 * activities or signatures are not filled in.
	 */
	public PackageInfo getPackageInfo() {
		Context context = MyApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
