// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu Map SDK, served by no registry
// here), handing on to android.location.Geocoder: reverseGeoCode looks the point up off the main
// thread and hands the answer to the listener on the main thread: the first address found, its
// address lines joined by ", " (or its place names when it has no lines); RESULT_NOT_FOUND when
// nothing is found, NETWORK_ERROR when the geocoder cannot be reached.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
		new Thread("GeoCoder") {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				try {
					List<Address> found = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
					if (found == null || found.isEmpty()) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					} else {
						result.address = text(found.get(0));
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	private static String text(Address address) {
		List<String> parts = new ArrayList<>();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			parts.add(address.getAddressLine(i));
		}
		if (parts.isEmpty()) {
			for (String part : new String[] { address.getFeatureName(), address.getThoroughfare(),
					address.getLocality(), address.getAdminArea(), address.getCountryName() }) {
				if (part != null) {
					parts.add(part);
				}
			}
		}
		return TextUtils.join(", ", parts);
	}
}
