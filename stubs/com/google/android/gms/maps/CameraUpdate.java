// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play Services, served by no
// registry here): a camera move for GoogleMap.moveCamera, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition cameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}
}
