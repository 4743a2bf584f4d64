package com.quavevan.ihere;

/**
 * GATT attributes MapActivity works with.
 */
public class SampleGattAttributes {
	// 通知开关描述符 (Client Characteristic Configuration)
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
