// Stand-in for com.google.android.gms.maps.model.Marker (Google Play Services, served by no
// registry here): a marker GoogleMap.addMarker put on the map; it keeps what it was given.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private final String title;
	private boolean visible;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		visible = options.visible;
	}

	/** Takes the marker off the map: it is no longer shown. */
	public void remove() {
		visible = false;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}
}
