// Stand-in for com.baidu.mapapi.map.PolylineOptions (Baidu Map SDK, served by no registry here):
// the width, colour and points (at least two, as the SDK requires) of a line to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	int width = 5;
	int color = 0xFF000000;
	List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("a polyline needs at least 2 points");
		}
		this.points = new ArrayList<>(points);
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(this);
	}
}
