package com.welnolin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences by the type of the value given: Boolean or
 * String.
 */
public class PrefsHelper {

	/**
	 * @param defaultValue 没有保存过时返回的值，它的类型决定读取的类型
	 * @return 与 defaultValue 同类型的值
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Any default that is not a Boolean is read as a String, so it must be a String or null. A
		// stored Boolean read with a String default throws ClassCastException.
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else {
			return sp.getString(key, (String) defaultValue);
		}
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Other values are stored as their toString text. A null value removes the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// apply() updates memory at once and writes the file in the background, without reporting
		// failures.
		editor.apply();
	}
}
