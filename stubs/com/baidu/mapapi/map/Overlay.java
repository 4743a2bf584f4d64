// Stand-in for com.baidu.mapapi.map.Overlay (Baidu Map SDK, served by no registry here): something
// BaiduMap.addOverlay put on the map; remove() takes it off again and it is no longer shown.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}

	public boolean isVisible() {
		return map != null;
	}
}
