// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play Services, served by no
// registry here): a line GoogleMap.addPolyline put on the map.
package com.google.android.gms.maps.model;

public final class Polyline {
	private boolean visible = true;

	/** Takes the line off the map: it is no longer shown. */
	public void remove() {
		visible = false;
	}

	public boolean isVisible() {
		return visible;
	}
}
