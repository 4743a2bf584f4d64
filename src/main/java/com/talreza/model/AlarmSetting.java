package com.talreza.model;

import com.talreza.dao.UserDao;

/**
 * Hibernation switches of one device for one user: time and area hibernation on or off, and the
 * area mode.
 */
public class AlarmSetting {
	private int id;
	private int userId;
	private int timeEnabled;
	private int deviceId;
	private int areaEnabled;
	private int areaMode;
	
	public AlarmSetting(){}
	
	/**
	 * Sets id 0 and the current user's id, with both switches 0.
	 */
	public AlarmSetting(int deviceId, int areaMode){
		this(0,-1,deviceId,0,0,areaMode);
	}
	/**
	 * Sets id 0 and the current user's id, with areaMode 0.
	 */
	public AlarmSetting(int deviceId, int timeEnabled,int areaEnabled){
		this(0,-1,deviceId,timeEnabled,areaEnabled,0);
	}
	
	public AlarmSetting(int id,int userId,int deviceId, int timeEnabled,int areaEnabled, int areaMode){
		// -1 is replaced by the current user's id; with no current user, construction fails.
		if(userId==-1){
        	UserAccount user = UserDao.getInstance().getCurrentUser();
        	if(user==null)throw new IllegalArgumentException("用户名为空");
        	userId = user.id;
        }
		this.id = id;
		this.userId = userId;
		this.deviceId = deviceId;
		this.timeEnabled = timeEnabled;
		this.areaEnabled = areaEnabled;
		this.areaMode = areaMode;
	}

	
	public int getId() {
		return id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setTimeEnabled(int timeEnabled) {
		this.timeEnabled = timeEnabled;
	}

	public int getDeviceId() {
		return deviceId;
	}
	public void setAreaEnabled(int areaEnabled) {
		this.areaEnabled = areaEnabled;
	}
	
	public int getTimeEnabled() {
		return timeEnabled;
	}

	public void setAreaMode(int areaMode) {
		this.areaMode = areaMode;
	}

	public int getAreaEnabled() {
		return areaEnabled;
	}

	public int getAreaMode() {
		return areaMode;
	}

}
