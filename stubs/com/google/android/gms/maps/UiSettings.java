// Stand-in for com.google.android.gms.maps.UiSettings (Google Play Services, served by no registry
// here): the map's on-screen controls, of which the app sets the zoom buttons; the stand-in shows
// no controls and ignores the setting.
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
