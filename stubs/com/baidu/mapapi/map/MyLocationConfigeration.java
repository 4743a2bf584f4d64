// Stand-in for com.baidu.mapapi.map.MyLocationConfigeration (Baidu Map SDK, served by no registry
// here; the SDK's own spelling): how the my-location dot behaves (NORMAL, FOLLOWING, COMPASS). The
// stand-in's map only keeps it: it neither moves nor turns.
package com.baidu.mapapi.map;

public final class MyLocationConfigeration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode == null ? LocationMode.NORMAL : mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
