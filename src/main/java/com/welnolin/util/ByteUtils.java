/*
 * Turns byte arrays into uppercase hexadecimal text, two digits per byte.
 */
package com.welnolin.util;

public class ByteUtils {

	/**
	 * 字节数组转为十六进制文字，例如 {0x01, (byte) 0xAB} 为 "01AB"；null 或空数组为 ""
	 */
	public static String to16s(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xFF maps negative bytes into 0–255. For example, (byte) 0xAB becomes
			// 171 and prints as "AB" instead of a sign-extended value.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
