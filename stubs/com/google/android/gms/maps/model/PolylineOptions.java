// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play Services, served by
// no registry here): what GoogleMap.addPolyline makes a Polyline from. The width, colour and points
// are taken but not kept: the stand-in draws no line.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		return this;
	}
}
