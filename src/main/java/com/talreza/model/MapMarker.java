/*
 * Mutable map marker record for a device, keyed by its MAC address. It holds coordinates, a
 * timestamp, address text, an integer state and a visibility flag, all set through setters after
 * the implicit no-argument constructor.
 */
package com.talreza.model;

public class MapMarker {
	/**
	 * id and userId start at -1 until set, while the other numeric fields start at 0.
	 */
	private int id=-1;
	private int userId=-1;
	private String deviceMacAddress;
	
	private double latitude;
	private double longitude;
	
	private long dateTime;
	private String address;

	private int state;
	/**
	 * Starts false, and toString leaves it out.
	 */
	private boolean visible;
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public void setDeviceMacAddress(String deviceMacAddress) {
		this.deviceMacAddress = deviceMacAddress;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isVisible() {
		return visible;
	}
	
	public int getId() {
		return id;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getUserId() {
		return userId;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public long getDateTime() {
		return dateTime;
	}
	public String getAddress() {
		return address;
	}
	public int getState() {
		return state;
	}
	@Override
	public String toString() {
		return "MyMarker [id=" + id + ", userId=" + userId + ", deviceMacAddress=" + deviceMacAddress + ", latitude="
				+ latitude + ", longitude=" + longitude + ", dateTime=" + dateTime + ", address=" + address + ", state="
				+ state + "]";
	}
}
