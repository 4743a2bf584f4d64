// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play Services,
// served by no registry here): makes the BitmapDescriptors given to MarkerOptions.icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0f);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
