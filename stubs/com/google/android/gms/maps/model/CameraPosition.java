// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play Services, served by no
// registry here): where the map camera looks (target, zoom, tilt), with its Builder.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;

	public CameraPosition(LatLng target, float zoom, float tilt) {
		// A null target is kept; the real constructor throws NullPointerException.
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;
		private float tilt;

		public Builder target(LatLng location) {
			target = location;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt);
		}
	}
}
