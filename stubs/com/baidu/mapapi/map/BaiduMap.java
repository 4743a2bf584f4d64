// Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu Map SDK, served by no registry here), plus
// getters (getMapType, getMapStatus, getLocationData, getLocationConfigeration,
// isMyLocationEnabled) to read back what was set. There are no map tiles: the map keeps the
// overlays, status (centre, zoom, rotation), map type and my-location data it is given and draws
// them on its MapView. In FOLLOWING and COMPASS mode new my-location data centres the map on it,
// and COMPASS also turns the map to its heading. A tap on a marker goes to the marker click
// listener (see MapView).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Overlay> overlays = new ArrayList<>();
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12f, 0f);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfigeration locationConfigeration = new MyLocationConfigeration(
			MyLocationConfigeration.LocationMode.NORMAL, true, null);
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		view.invalidate();
	}

	public final void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.invalidate();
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

	public final Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public final boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public final void setMyLocationData(MyLocationData data) {
		locationData = data;
		if (myLocationEnabled && locationConfigeration.locationMode != MyLocationConfigeration.LocationMode.NORMAL) {
			float rotate = locationConfigeration.locationMode == MyLocationConfigeration.LocationMode.COMPASS
					? data.direction : status.rotate;
			status = new MapStatus(new LatLng(data.latitude, data.longitude), status.zoom, rotate);
		}
		view.invalidate();
	}

	public final MyLocationData getLocationData() {
		return locationData;
	}

	public final void setMyLocationConfigeration(MyLocationConfigeration configeration) {
		locationConfigeration = configeration;
		if (locationData != null) {
			setMyLocationData(locationData);
		}
	}

	public final MyLocationConfigeration getLocationConfigeration() {
		return locationConfigeration;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A tap at (x, y) on the view: the topmost marker whose icon area holds it gets the click. */
	boolean tap(float x, float y, float reach) {
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker) {
				Point point = projection.toScreenLocation(((Marker) overlay).getPosition());
				if (Math.abs(x - point.x) <= reach && y <= point.y + reach / 2 && y >= point.y - 2 * reach) {
					return markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay);
				}
			}
		}
		return false;
	}
}
