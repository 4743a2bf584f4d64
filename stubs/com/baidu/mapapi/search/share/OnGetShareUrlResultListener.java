// Stand-in for com.baidu.mapapi.search.share.OnGetShareUrlResultListener (Baidu Map SDK, served by
// no registry here): where ShareUrlSearch hands its links.
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {
	void onGetPoiDetailShareUrlResult(ShareUrlResult result);

	void onGetLocationShareUrlResult(ShareUrlResult result);
}
