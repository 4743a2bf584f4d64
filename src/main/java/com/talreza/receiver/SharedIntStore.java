package com.talreza.receiver;

import java.util.HashMap;

/**
 * Two static key-to-int tables, shared process-wide; not synchronized.
 */
public class SharedIntStore {
	private static HashMap<String, Integer> firstMap = new HashMap<String, Integer>(10);
	private static HashMap<String, Integer> secondMap = new HashMap<String, Integer>(10);

	public static int getFirst(String key) {
		// An absent key reads as 0, so a stored 0 and a missing key look the same.
		return firstMap.get(key) == null ? 0 : firstMap.get(key);
	}

	public static void putFirst(String key, int value) {
		SharedIntStore.firstMap.put(key, value);
	}

	public static int getSecond(String key) {
		return secondMap.get(key) == null ? 0 : secondMap.get(key);
	}

	public static void putSecond(String key, int value) {
		SharedIntStore.secondMap.put(key, value);
	}

}
