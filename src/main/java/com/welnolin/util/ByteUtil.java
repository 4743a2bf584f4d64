/*
 * Offers byte-to-hex formatting under a second class name by forwarding to the other helper.
 */
package com.welnolin.util;

public class ByteUtil {

	/**
	 * 字节数组的十六进制文字，同 ByteUtils.to16s
	 */
	public static String bytesToString(byte[] bytes) {
		return ByteUtils.to16s(bytes);
	}
}
