// Stand-in for com.baidu.mapapi.map.MarkerOptions (Baidu Map SDK, served by no registry here): the
// position and title of a marker to add; icon and perspective are taken but not kept (nothing is
// drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(this);
	}
}
