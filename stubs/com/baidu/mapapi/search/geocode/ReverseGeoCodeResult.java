// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (Baidu Map SDK, served by no
// registry here): the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng location;
	String address;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
