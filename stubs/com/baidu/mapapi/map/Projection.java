// Stand-in for com.baidu.mapapi.map.Projection (Baidu Map SDK, served by no registry here): where a
// point shows on the MapView, by the Web Mercator projection at the map's zoom level (256 pixels
// for the whole world at level 0) with the map's centre at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = 256 * Math.pow(2, status.zoom);
		return new Point((int) Math.round(x(latLng, scale) - x(status.target, scale) + width / 2.0),
				(int) Math.round(y(latLng, scale) - y(status.target, scale) + height / 2.0));
	}

	private static double x(LatLng latLng, double scale) {
		return (latLng.longitude + 180) / 360 * scale;
	}

	private static double y(LatLng latLng, double scale) {
		double sin = Math.sin(Math.toRadians(latLng.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}
}
