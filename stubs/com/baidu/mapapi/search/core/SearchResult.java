// Stand-in for com.baidu.mapapi.search.core.SearchResult (Baidu Map SDK, served by no registry
// here): a search answer and its error code (only the codes the stand-in gives).
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
