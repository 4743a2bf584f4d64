/*
 * Keeps hour and minute integers per string key in two static maps that last as long as the
 * process; a key never stored reads as 0.
 */
package com.talreza.receiver;

import java.util.HashMap;

public class SharedIntStore {
	private static HashMap<String, Integer> hourMap = new HashMap<String, Integer>(10);
	private static HashMap<String, Integer> minuteMap = new HashMap<String, Integer>(10);

	public static int getHour(String key) {
		return hourMap.get(key) == null ? 0 : hourMap.get(key);
	}

	public static void putHour(String key, int value) {
		SharedIntStore.hourMap.put(key, value);
	}

	public static int getMinute(String key) {
		return minuteMap.get(key) == null ? 0 : minuteMap.get(key);
	}

	public static void putMinute(String key, int value) {
		SharedIntStore.minuteMap.put(key, value);
	}

}
