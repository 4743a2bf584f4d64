// Stand-in for com.google.android.gms.location.LocationListener (Google Play Services, served by no
// registry here): receives the fixes FusedLocationApi.requestLocationUpdates delivers.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
