// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play Services, served by no
// registry here): called by MapFragment.getMapAsync with the fragment's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
