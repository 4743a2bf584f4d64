// Stand-in for com.google.android.gms.maps.MapFragment (Google Play Services, served by no registry
// here): a plain android.app.Fragment, inflated from a layout <fragment> tag, whose view is an
// empty map area. getMapAsync calls back onMapReady, later on the main thread, with the
// fragment's one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap map;

	public MapFragment() {
	}

	private GoogleMap map() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		map().applyTo(view);
		return view;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		final GoogleMap googleMap = map();
		// There is no main-thread check here; the real getMapAsync throws IllegalStateException
		// off the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(googleMap);
			}
		});
	}
}
