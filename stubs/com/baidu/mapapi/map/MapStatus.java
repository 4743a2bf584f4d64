// Stand-in for com.baidu.mapapi.map.MapStatus (Baidu Map SDK, served by no registry here): where
// the map looks: centre (target), zoom level and rotation in degrees.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final float rotate;

	MapStatus(LatLng target, float zoom, float rotate) {
		this.target = target;
		this.zoom = zoom;
		this.rotate = rotate;
	}
}
