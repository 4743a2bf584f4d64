// Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory (Baidu Map SDK, served by no registry
// here): makes marker icons from drawable resources (empty ones: nothing is drawn).
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
