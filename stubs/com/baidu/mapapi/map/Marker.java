// Stand-in for com.baidu.mapapi.map.Marker (Baidu Map SDK, served by no registry here): a marker
// on the map, drawn as its icon standing on its position.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		Bitmap bitmap = icon == null ? null : icon.getBitmap();
		if (bitmap != null) {
			Point point = projection.toScreenLocation(position);
			canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight(), null);
		}
	}
}
