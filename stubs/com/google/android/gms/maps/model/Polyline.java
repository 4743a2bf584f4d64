// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play Services, served by no
// registry here): a line GoogleMap.addPolyline put on the map; it keeps its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private boolean visible = true;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<>(options.points);
	}

	/** Takes the line off the map: it is no longer shown. */
	public void remove() {
		visible = false;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public boolean isVisible() {
		return visible;
	}
}
