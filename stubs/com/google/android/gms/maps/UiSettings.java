// Stand-in for com.google.android.gms.maps.UiSettings (Google Play Services, served by no registry
// here): the map's on-screen controls, of which the app sets the zoom buttons.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
