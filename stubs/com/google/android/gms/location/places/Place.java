// Stand-in for com.google.android.gms.location.places.Place (Google Play Services, served by no
// registry here): the name and position of a place PlaceAutocompleteFragment found.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
	LatLng getLatLng();

	CharSequence getName();
}
