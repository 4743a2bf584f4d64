// Stand-in for com.baidu.mapapi.map.MapView (Baidu Map SDK, served by no registry here): a
// ViewGroup holding the map's ZoomControls (zoom in / out by one level) and drawing its BaiduMap
// with no tiles: a plain ground (dark for satellite), the polylines, the markers' icons, the
// my-location dot and, while UiSettings has it on, a compass. A tap on a marker's icon goes to the
// map's marker click listener. onPause stops drawing and taps until onResume; onDestroy takes the
// overlays off and the controls out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MapView extends ViewGroup {
	private final BaiduMap map;
	private final ZoomControls zoomControls;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean paused;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SDKInitializer.initialize(context);
		setWillNotDraw(false);
		map = new BaiduMap(this);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
			}
		});
		addView(zoomControls);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onDestroy() {
		for (Overlay overlay : new ArrayList<>(map.overlays)) {
			overlay.remove();
		}
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The zoom controls sit in the bottom right corner.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(r - l - w, b - t - h, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paused) {
			return;
		}
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF33402C : 0xFFE8E4DC);
		Projection projection = map.getProjection();
		for (Overlay overlay : map.overlays) {
			overlay.draw(canvas, projection);
		}
		MyLocationData data = map.getLocationData();
		if (map.isMyLocationEnabled() && data != null) {
			Point point = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
			paint.setColor(0xFF1E88E5);
			canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, paint);
		}
		if (map.getUiSettings().isCompassEnabled()) {
			float r = 16 * getResources().getDisplayMetrics().density;
			double north = Math.toRadians(-map.getMapStatus().rotate);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(r / 4);
			canvas.drawLine(2 * r, 2 * r, 2 * r + (float) (r * Math.sin(north)), 2 * r - (float) (r * Math.cos(north)), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
		}
		return true;
	}
}
