// Stand-in for com.baidu.mapapi.search.share.LocationShareURLOption (Baidu Map SDK, served by no
// registry here): the point, name and description of a place to share.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.model.LatLng;

public class LocationShareURLOption {
	LatLng location;
	String name;
	String snippet;

	public LocationShareURLOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public LocationShareURLOption name(String name) {
		this.name = name;
		return this;
	}

	public LocationShareURLOption snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
