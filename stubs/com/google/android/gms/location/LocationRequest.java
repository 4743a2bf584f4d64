// Stand-in for com.google.android.gms.location.LocationRequest (Google Play Services, served by no
// registry here): interval and priority of the updates asked of FusedLocationApi.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 3600000L;
	private long fastestInterval = 600000L;
	private int priority = 102;

	public LocationRequest() {
	}

	public LocationRequest setInterval(long millis) {
		// Negative values are kept; the real setter throws.
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public int getPriority() {
		return priority;
	}
}
