// Stand-in for com.baidu.mapapi.search.share.ShareUrlSearch (Baidu Map SDK, served by no registry
// here). The SDK asks Baidu's server for a short link; the stand-in makes the link from its input
// with Baidu's public marker URI (http://api.map.baidu.com/marker?location=lat,lng&title=name
// &content=snippet&output=html) and hands it to the listener later on the main thread.
package com.baidu.mapapi.search.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetShareUrlResultListener listener;

	private ShareUrlSearch() {
	}

	public static ShareUrlSearch newInstance() {
		return new ShareUrlSearch();
	}

	public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
		this.listener = listener;
	}

	public boolean requestLocationShareUrl(LocationShareURLOption option) {
		final ShareUrlResult result = new ShareUrlResult("http://api.map.baidu.com/marker?location="
				+ option.location.latitude + "," + option.location.longitude
				+ "&title=" + Uri.encode(option.name == null ? "" : option.name)
				+ "&content=" + Uri.encode(option.snippet == null ? "" : option.snippet) + "&output=html");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetLocationShareUrlResult(result);
				}
			}
		});
		return true;
	}
}
