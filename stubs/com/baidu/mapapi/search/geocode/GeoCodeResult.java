// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult (Baidu Map SDK, served by no registry
// here): the answer to an address-to-point search, which the app never asks for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
