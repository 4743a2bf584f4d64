// Stand-in for com.baidu.mapapi.map.MapView (Baidu Map SDK, served by no registry here): a plain
// ViewGroup that draws no map, holding the map's ZoomControls (MapActivity finds and hides them)
// and its one BaiduMap. onDestroy takes the overlays off and the controls out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;

public class MapView extends ViewGroup {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		for (Overlay overlay : new ArrayList<>(map.overlays)) {
			overlay.remove();
		}
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Nothing to place: the zoom controls are hidden.
	}
}
