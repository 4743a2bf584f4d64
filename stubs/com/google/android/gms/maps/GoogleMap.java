// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play Services, served by no registry
// here): only the members the app calls, plus getCameraPosition/getMapType to read back what was
// set. There are no map tiles: the map keeps the markers, circles, polylines, camera, padding and
// map type it is given; map type and padding show on its fragment's view (satellite/hybrid turn it
// dark), and snapshot draws that view into a Bitmap.
// Callbacks (camera change, snapshot) come later on the main thread, as from the real map.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCircleClickListener {
		void onCircleClick(Circle circle);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapFragment fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f);
	private int mapType = 1;
	private final int[] padding = new int[4];

	// Taps and drags are not simulated: of their listeners only the marker click one is kept, for a
	// test to hand a marker to.
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	/** Shows the map type and padding on the fragment's view (called again when it is created). */
	void applyTo(View view) {
		if (view != null) {
			view.setBackgroundColor(mapType == 2 || mapType == 4 ? 0xFF33402C : 0xFFE8E4DC);
			view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}

	/** No my-location dot is shown. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
		applyTo(fragment.getView());
	}

	public void setMapType(int type) {
		mapType = type;
		applyTo(fragment.getView());
	}

	public int getMapType() {
		return mapType;
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.cameraPosition;
		cameraPosition = position;
		if (cameraChangeListener != null) {
			final OnCameraChangeListener listener = cameraChangeListener;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCameraChange(position);
				}
			});
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	// Shapes taken off with remove() are no longer visible; they leave the map's lists here.

	public Marker addMarker(MarkerOptions options) {
		// A marker with no position is accepted here; the real map throws
		// IllegalArgumentException.
		Marker marker = new Marker(options);
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (!markers.get(i).isVisible()) {
				markers.remove(i);
			}
		}
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		for (int i = circles.size() - 1; i >= 0; i--) {
			if (!circles.get(i).isVisible()) {
				circles.remove(i);
			}
		}
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline();
		for (int i = polylines.size() - 1; i >= 0; i--) {
			if (!polylines.get(i).isVisible()) {
				polylines.remove(i);
			}
		}
		polylines.add(polyline);
		return polyline;
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				View view = fragment.getView();
				// Bitmap.createBitmap throws on a zero size, so a view not yet laid out, or none,
				// gives a blank 1x1 bitmap.
				int width = view != null ? Math.max(1, view.getWidth()) : 1;
				int height = view != null ? Math.max(1, view.getHeight()) : 1;
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (view != null) {
					view.draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnCircleClickListener(OnCircleClickListener listener) {
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}
}
