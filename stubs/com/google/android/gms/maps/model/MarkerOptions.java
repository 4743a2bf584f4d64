// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play Services, served by no
// registry here): what GoogleMap.addMarker makes a Marker from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	/**
	 * Icon, draggable and anchor are stored, but Marker ignores them, unlike the real map.
	 */
	BitmapDescriptor icon;
	boolean draggable;
	boolean visible = true;
	String title;
	float anchorU = 0.5f;
	float anchorV = 1.0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
