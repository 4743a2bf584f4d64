package com.talreza.model;

import com.talreza.dao.UserDao;

/**
 * Alarm distance, hour window and volume for one user.
 */
public class AlarmSetting {
	private int id;
	private int userId;
	private int startHour;
	private int distanceLevel;
	private int endHour;
	private int volume;
	
	public AlarmSetting(){}
	
	/**
	 * Sets id 0 and the current user's id, with both hours 0.
	 */
	public AlarmSetting(int distanceLevel, int volume){
		this(0,-1,distanceLevel,0,0,volume);
	}
	/**
	 * Sets id 0 and the current user's id, with volume 0.
	 */
	public AlarmSetting(int distanceLevel, int startHour,int endHour){
		this(0,-1,distanceLevel,startHour,endHour,0);
	}
	
	public AlarmSetting(int id,int userId,int distanceLevel, int startHour,int endHour, int volume){
		// -1 is replaced by the current user's id; with no current user, construction fails.
		if(userId==-1){
        	UserAccount user = UserDao.getInstance().getCurrentUser();
        	if(user==null)throw new IllegalArgumentException("用户名为空");
        	userId = user.id;
        }
		this.id = id;
		this.userId = userId;
		this.distanceLevel = distanceLevel;
		this.startHour = startHour;
		this.endHour = endHour;
		this.volume = volume;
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

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getDistanceLevel() {
		return distanceLevel;
	}
	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
	
	public int getStartHour() {
		return startHour;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getVolume() {
		return volume;
	}

}
