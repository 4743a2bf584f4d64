/*
 * Value holder for a device's saved area, filled either field by field through setters or all at
 * once by the full constructor. The full constructor also resolves userId -1 to the current user
 * from UserDao.
 */
package com.talreza.model;

import com.talreza.dao.UserDao;

/**
 * Stored hibernation area of a device tied to a user, with centre, radius, location info and name.
 */
public class DeviceInfo {
	private int id;
	private int userId;
	private int deviceId;
	/**
	 * Coordinates are kept as strings; no parsing or range check is done here.
	 */
	private String centerLongitude;
	private String centerLatitude;
	private int radius;
	private String locationInfo;
	private String name;
	
	
	/**
	 * Leaves every string field null, unlike the full constructor, which replaces null
	 * locationInfo and name with "".
	 */
	public DeviceInfo(){}
	
	/**
	 * userId为-1时使用当前用户的id
	 */
	public DeviceInfo(int id, int userId, int deviceId,String centerLongitude, String centerLatitude, int radius, String locationInfo, String name){
		// Null locationInfo and name are stored as empty strings, so getters return non-null for them
		// after this constructor.
		if(locationInfo==null)locationInfo = "";
		if(name==null)name = "";
		if(userId==-1){
        	UserAccount user = UserDao.getInstance().getCurrentUser();
        	// Throws IllegalArgumentException when UserDao has no current user, so a caller
        	// passing -1 needs a logged-in user.
        	if(user==null)throw new IllegalArgumentException("用户名为空");
        	userId = user.id;
        }
		this.id = id;
		this.userId = userId;
		this.deviceId = deviceId;
		this.centerLongitude = centerLongitude;
		this.centerLatitude = centerLatitude;
		this.radius = radius;
		this.locationInfo = locationInfo;
		this.name = name;
	}
	public String getCenterLongitude() {
		return centerLongitude;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public void setCenterLongitude(String centerLongitude) {
		this.centerLongitude = centerLongitude;
	}
	public String getCenterLatitude() {
		return centerLatitude;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public void setCenterLatitude(String centerLatitude) {
		this.centerLatitude = centerLatitude;
	}
	public int getRadius() {
		return radius;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Setters accept null, so getLocationInfo and getName can return null after them.
	 */
	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}
	public String getLocationInfo() {
		return locationInfo;
	}

	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public int getUserId() {
		return userId;
	}
	public String getName() {
		return name;
	}

}
