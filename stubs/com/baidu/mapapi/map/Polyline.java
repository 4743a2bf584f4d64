// Stand-in for com.baidu.mapapi.map.Polyline (Baidu Map SDK, served by no registry here): a line
// through its points on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> points;
	private final int width;
	private final int color;

	Polyline(PolylineOptions options) {
		points = options.points;
		width = options.width;
		color = options.color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		Point from = projection.toScreenLocation(points.get(0));
		for (int i = 1; i < points.size(); i++) {
			Point to = projection.toScreenLocation(points.get(i));
			canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			from = to;
		}
	}
}
