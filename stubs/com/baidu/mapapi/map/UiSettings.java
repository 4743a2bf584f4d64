// Stand-in for com.baidu.mapapi.map.UiSettings (Baidu Map SDK, served by no registry here): the
// map's compass setting; the MapView draws its compass only while it is on.
package com.baidu.mapapi.map;

public final class UiSettings {
	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
