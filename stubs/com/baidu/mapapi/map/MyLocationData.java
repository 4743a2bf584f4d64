// Stand-in for com.baidu.mapapi.map.MyLocationData (Baidu Map SDK, served by no registry here): the
// phone's position for the my-location dot; accuracy and heading are taken but not kept (no dot is
// drawn).
package com.baidu.mapapi.map;

public final class MyLocationData {
	public final double latitude;
	public final double longitude;

	private MyLocationData(Builder builder) {
		latitude = builder.latitude;
		longitude = builder.longitude;
	}

	public static class Builder {
		private double latitude;
		private double longitude;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
