package com.talreza.generalutil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a URL or path into a disk-cache key: the MD5 of the text in lower-case hex, which only
 * holds the characters DiskLruCache allows in keys.
 */
public class KeyHasher {

	public static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the default charset, which is UTF-8 on Android.
			byte[] bytes = digest.digest(key.getBytes());
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The & 0xFF makes the byte unsigned, so (byte) -1 gives "ff". 16 bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			throw new IllegalStateException(e);
		}
	}
}
