// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu Map SDK, served by no registry here): keeps
// the application context the search classes work in. Nothing in the app calls initialize, so the
// stand-in's LocationClient does when it is made.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The stand-in's own: the context given to initialize (null before). */
	public static Context getContext() {
		return context;
	}
}
