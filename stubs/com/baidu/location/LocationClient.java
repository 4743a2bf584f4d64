// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, served by no registry here),
// handing on to android.location.LocationManager: start() asks the network provider, and GPS when
// the option opens it, for fixes every scan span, and relays each to the registered listeners on
// the main thread, until stop(); getLastKnownLocation is the newest last-known fix of any
// provider, or null.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener relay = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location);
			for (BDLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}
	};

	public LocationClient(Context context) {
		SDKInitializer.initialize(context);
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A listener registered again is not added twice. */
	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		List<String> providers = manager.getAllProviders();
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.getScanSpan(), 0f, relay,
					Looper.getMainLooper());
		}
		if (option.isOpenGps() && providers.contains(LocationManager.GPS_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0f, relay,
					Looper.getMainLooper());
		}
	}

	public void stop() {
		manager.removeUpdates(relay);
	}

	public BDLocation getLastKnownLocation() {
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest == null ? null : new BDLocation(newest);
	}
}
