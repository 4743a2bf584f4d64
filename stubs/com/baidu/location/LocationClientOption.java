// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, served by no registry
// here): how LocationClient asks for fixes: GPS on or off, the interval in ms (scan span) and the
// coordinate type, which the stand-in keeps but does not convert to.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String coorType = "gcj02";
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
