// Stand-in for com.google.android.gms.location.LocationServices (Google Play Services, served by
// no registry here). Its FusedLocationApi hands on to android.location.LocationManager: the last
// location is the newest last-known fix of any provider; updates come from the network provider,
// and also from GPS for PRIORITY_HIGH_ACCURACY, relayed to the app's LocationListener on the main
// thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

		private LocationManager locationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		@Override
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = locationManager(client);
			Location newest = null;
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			return newest;
		}

		@Override
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			// Asking again with the same listener replaces its request, as LocationManager does.
			android.location.LocationListener relay = relays.get(listener);
			if (relay == null) {
				relay = new android.location.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						listener.onLocationChanged(location);
					}
				};
				relays.put(listener, relay);
			}
			LocationManager manager = locationManager(client);
			for (String provider : manager.getAllProviders()) {
				if (LocationManager.NETWORK_PROVIDER.equals(provider) || (LocationManager.GPS_PROVIDER.equals(provider)
						&& request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
					// The fastest interval is not passed on, and with GPS both providers' fixes
					// reach the listener unfused.
					manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
				}
			}
		}

		@Override
		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener relay = relays.remove(listener);
			if (relay != null) {
				locationManager(client).removeUpdates(relay);
			}
		}
	};
}
