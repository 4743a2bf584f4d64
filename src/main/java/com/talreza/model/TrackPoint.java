/*
 * Record of one tracked position of a device, identified by MAC address, with coordinates, a
 * timestamp and an address. The no-argument and five-argument constructors both start id and
 * userId at -1, while the seven-argument constructor stores every value as given.
 */
package com.talreza.model;

public class TrackPoint {
	private int id;
	private int userId;
	private String deviceMac;
	private double latitude;
	private double longitude;
	private long dateTime;
	private String address;
	
	public TrackPoint(){
		id = -1;userId = -1;
	}
	/**
	 * Performs no checks, so a null deviceMac or address is kept as passed.
	 */
	public TrackPoint(int id,int userId,String deviceMac,double latitude,double longitude,long dateTime,String address){
		this.id = id;
		this.userId = userId;
		this.deviceMac = deviceMac;
		this.latitude = latitude;
		this.longitude = longitude;
		this.dateTime = dateTime;
		this.address = address;
	}
	
	/**
	 * Delegates to the full constructor with id and userId set to -1.
	 */
	public TrackPoint(String deviceMac,double latitude,double longitude,long dateTime,String address){
		this(-1,-1,deviceMac,latitude,longitude,dateTime,address);
	}
	public int getId() {
		return id;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}
	public int getUserId() {
		return userId;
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
	
	public String getDeviceMac() {
		return deviceMac;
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

}
