// Stand-in for com.google.android.gms.maps.model.Circle (Google Play Services, served by no
// registry here): a circle GoogleMap.addCircle put on the map; it keeps what it was given.
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng center;
	private double radius;
	private boolean visible = true;

	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
	}

	/** Takes the circle off the map: it is no longer shown. */
	public void remove() {
		visible = false;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public double getRadius() {
		return radius;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getCenter() {
		return center;
	}

	public boolean isVisible() {
		return visible;
	}
}
