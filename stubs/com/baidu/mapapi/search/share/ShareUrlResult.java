// Stand-in for com.baidu.mapapi.search.share.ShareUrlResult (Baidu Map SDK, served by no registry
// here): the link made for a shared place.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {
	private final String url;

	ShareUrlResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
