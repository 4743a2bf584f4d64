// Stand-in for com.baidu.location.BDLocationListener (Baidu location SDK, served by no registry
// here): what LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
