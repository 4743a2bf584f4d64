// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, served by no registry
// here): how LocationClient asks for fixes: GPS on or off and the interval in ms (scan span). The
// coordinate type is taken but neither kept nor converted to.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
