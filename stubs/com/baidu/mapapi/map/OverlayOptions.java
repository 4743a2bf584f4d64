// Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu Map SDK, served by no registry here):
// what BaiduMap.addOverlay makes an Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
