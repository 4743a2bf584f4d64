// Stand-in for com.baidu.mapapi.map.BaiduMapOptions (Baidu Map SDK, served by no registry here):
// settings for a MapView made in code (the app builds one and does not pass it on).
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
	boolean compassEnabled = true;

	public BaiduMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}
}
