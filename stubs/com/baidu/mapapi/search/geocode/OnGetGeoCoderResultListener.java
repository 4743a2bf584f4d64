// Stand-in for com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener (Baidu Map SDK, served
// by no registry here): where GeoCoder hands its answers.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
