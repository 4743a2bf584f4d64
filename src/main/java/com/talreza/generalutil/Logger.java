/*
 * Wraps android.util.Log with a short and a tagged method for each level. The short ones pass a
 * null tag, so their messages go under DEFAULT_TAG.
 */
package com.talreza.generalutil;

import android.util.Log;

/**
 * Static logging on android.util.Log; a null tag is logged under DEFAULT_TAG.
 */
public class Logger {
	public static final String DEFAULT_TAG = "iHere";

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}

	public static void verbose(String msg) {
		verbose(null, msg);
	}

	public static void verbose(String tag, String msg) {
		// Prefixing an empty string turns a null message into the text "null" rather than passing
		// null to Log.
		Log.v(tag(tag), "" + msg);
	}

	public static void verbose(String tag, String msg, Throwable tr) {
		Log.v(tag(tag), "" + msg, tr);
	}

	public static void debug(String msg) {
		debug(null, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag(tag), "" + msg);
	}

	public static void info(String msg) {
		info(null, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag(tag), "" + msg);
	}

	public static void warn(String msg) {
		warn(null, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag(tag), "" + msg);
	}

	public static void error(String msg) {
		error(null, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag(tag), "" + msg);
	}
}
