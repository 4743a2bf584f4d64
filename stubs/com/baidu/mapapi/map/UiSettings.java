// Stand-in for com.baidu.mapapi.map.UiSettings (Baidu Map SDK, served by no registry here): the
// map's compass setting, which the stand-in takes and ignores: it draws no compass.
package com.baidu.mapapi.map;

public final class UiSettings {
	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
