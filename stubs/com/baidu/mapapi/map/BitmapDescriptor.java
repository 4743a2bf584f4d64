// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu Map SDK, served by no registry here):
// an icon for a marker; the stand-in draws no markers, so it holds nothing.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
