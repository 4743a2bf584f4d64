// Stand-in for com.baidu.mapapi.map.Polyline (Baidu Map SDK, served by no registry here): a line
// through its points on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> points;

	Polyline(PolylineOptions options) {
		points = options.points;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
