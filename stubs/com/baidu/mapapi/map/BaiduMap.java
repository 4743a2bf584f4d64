// Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu Map SDK, served by no registry here), plus
// getters (getMapType, getMapStatus, getLocationData, getLocationConfigeration) to read back what
// was set. There are no map tiles and nothing is drawn: the map keeps the overlays, status (centre,
// zoom), map type, my-location data and mode and marker click listener it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	final List<Overlay> overlays = new ArrayList<>();
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
	private int mapType = MAP_TYPE_NORMAL;
	private MyLocationData locationData;
	private MyLocationConfigeration locationConfigeration = new MyLocationConfigeration(
			MyLocationConfigeration.LocationMode.NORMAL, true, null);
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	/** The stand-in moves at once, without the animation. */
	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public final MapStatus getMapStatus() {
		return status;
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	/** No my-location dot is drawn. */
	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public final MyLocationData getLocationData() {
		return locationData;
	}

	public final void setMyLocationConfigeration(MyLocationConfigeration configeration) {
		locationConfigeration = configeration;
	}

	public final MyLocationConfigeration getLocationConfigeration() {
		return locationConfigeration;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
