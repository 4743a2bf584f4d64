// Stand-in for com.baidu.mapapi.map.PolylineOptions (Baidu Map SDK, served by no registry here):
// the points (at least two, as the SDK requires) of a line to add; width and colour are taken but
// not kept (nothing is drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	List<LatLng> points;

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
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
