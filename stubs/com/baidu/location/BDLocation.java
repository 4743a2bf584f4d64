// Stand-in for com.baidu.location.BDLocation (Baidu location SDK, served by no registry here): one
// fix from android.location.LocationManager, its coordinates as the provider gives them (no
// conversion to Baidu's bd09ll) and its accuracy radius in metres.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
