/*
 * Value holder for a device's hibernation time window, with start and end times as strings and a
 * per-digit repeat array parsed from a digit string. Constructors replace null text with "" and
 * resolve userId -1 to UserDao's current user, throwing IllegalArgumentException when there is
 * none.
 */
package com.talreza.model;

import android.text.TextUtils;

import com.talreza.dao.UserDao;

import java.util.Arrays;

public class HibernationSchedule {
	private int id;
	private int userId;
	private int deviceId;
	private String name;
	private String startTime;
	private String endTime;
	private int [] repeat;
	
	/**
	 * Leaves repeat null, which toString prints as "null".
	 */
	public HibernationSchedule(){}
	/***
	 * 使用当前用户的id
	 * @param repeatDigits 每一位数字对应repeat中的一项，为空时使用"0000000"
	 */
	public HibernationSchedule(int deviceId,  String name, String startTime, String endTime, String repeatDigits) {
		// Passes -1 as id as well as userId, but only userId -1 is resolved.
		this(-1,-1,deviceId,name,startTime,endTime,repeatDigits);
	}
	
	/**
	 * userId为-1时使用当前用户的id
	 */
	public HibernationSchedule(int id, int userId, int deviceId,  String name, String startTime, String endTime, String repeatDigits) {
		this.id = id;
		if(userId==-1){
        	UserAccount user = UserDao.getInstance().getCurrentUser();
        	if(user==null)throw new IllegalArgumentException("用户名为空");
        	userId = user.id;
        }
		if(name==null)name = "";
		if(startTime==null)startTime = "";
		if(endTime==null)endTime = "";
		// For example, "1010100" gives repeat [1,0,1,0,1,0,0]. The array length follows the
		// string, so "11" gives two entries. Non-digit characters go through
		// Character.getNumericValue, which gives -1 for a character such as '-'.
		if(TextUtils.isEmpty(repeatDigits))repeatDigits = "0000000";
		int[]repeat = new int[repeatDigits.length()];
		for(int i=0;i<repeat.length;i++){
			repeat[i] = Character.getNumericValue(repeatDigits.charAt(i));
		}
		this.userId = userId;
		this.deviceId = deviceId;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.repeat = repeat;
	}
	public String getName() {
		return name;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	/**
	 * Returns the internal array, so edits made by the caller change this schedule.
	 */
	public int[] getRepeat() {
		return repeat;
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
	@Override
	public String toString() {
		return "HibernationData [id=" + id + ", deviceId=" + deviceId + ", name=" + name + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", repeat=" + Arrays.toString(repeat) + "]";
	}

}
