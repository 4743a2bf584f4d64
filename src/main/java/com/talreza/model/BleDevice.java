/*
 * Holds one BLE device's stored settings (ids, names, bell, alarm distance mode, picture) together
 * with its live link status (connect state, battery, rssi, flags) and two fixed 600-entry string
 * buffers with public counters. Members are plain getters and setters except getAlias, which falls
 * back to the broadcast name. PhoneCallListener reads instances through getConnectState,
 * isBellMuted and getMacAddress.
 */
package com.talreza.model;

import android.text.TextUtils;

import java.util.Arrays;

public class BleDevice {
	
	/**
	 * Holds -1 until setId assigns a value; nothing else in the class changes it.
	 */
	private int id = -1;
	private int userId;
	private String broadcastName;
	private String macAddress;
	private String alias;
	private String comment;
	private int state;
	/**
	 * Starts at 100; setVolume applies no range check.
	 */
	private int volume = 100;
	private String bellName;
	private String bellPath;
	private String alarmDistanceMode;
	/**
	 * Stored and returned as the same array reference, so changes to the caller's array show here.
	 */
	private byte[] picture;
	
	/**
	 * Starts false and changes only through setUserDisconnected.
	 */
	private boolean userDisconnected = false;
	/**
	 * PhoneCallListener signals the device only when this equals 3.
	 */
	private int connectState;
	private int battery;
	private int rssi;
	private boolean isOpenTrackLine;
	private boolean isAlarmOn = false;
	/**
	 * Selects sendConfig when true and sendAddress when false in PhoneCallListener.
	 */
	private boolean isBellMuted = false;
	
	/**
	 * Defaults to the text "null", not a null reference, so callers never get null from getFirmwareVersion
	 * before setFirmwareVersion.
	 */
	private String firmwareVersion = "null";
	public boolean isAlarmLogPending = false;
	public boolean isRssiLogEnabled = true;
	
	/**
	 * Public and not checked here; callers must keep it below rssiLog.length, which is 600, before
	 * writing at this index.
	 */
	public int rssiLogCount = 0;
	/**
	 * Fixed size of 600 entries; rssiLogCount indexes into this array.
	 */
	public String [] rssiLog = new String[600];
	
	public boolean isRssiDumpEnabled = true;
	public boolean isClosed = false;
	/**
	 * Follows the same rule as rssiLogCount, against rssiDump.
	 */
	public int rssiDumpCount = 0;
	
	/**
	 * Fixed size of 600 entries, same size as the rssiLog array.
	 */
	public String rssiDump[] = new String[600];
	
	
	public void setId(int id) {
		this.id = id;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public void setAlarmOn(boolean isAlarmOn) {
		this.isAlarmOn = isAlarmOn;
	}
	public void setPicture(byte[] picture) {
		this.picture = picture;
	}
	public boolean isAlarmOn() {
		return isAlarmOn;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setBroadcastName(String broadcastName) {
		this.broadcastName = broadcastName;
	}
	public void setBellMuted(boolean isBellMuted) {
		this.isBellMuted = isBellMuted;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setOpenTrackLine(boolean isOpenTrackLine) {
		this.isOpenTrackLine = isOpenTrackLine;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public boolean isBellMuted() {
		return isBellMuted;
	}
	public int getId() {
		return id;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setUserDisconnected(boolean userDisconnected) {
		this.userDisconnected = userDisconnected;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public int getUserId() {
		return userId;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}
	public String getBroadcastName() {
		return broadcastName;
	}
	public void setBellName(String bellName) {
		this.bellName = bellName;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setBellPath(String bellPath) {
		this.bellPath = bellPath;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getAlias() {
		// The fallback is written into alias, so once one call has found alias empty, a later
		// setBroadcastName no longer changes what getAlias returns; if broadcastName is also null,
		// null is returned.
		if(TextUtils.isEmpty(alias))
			alias = broadcastName;
		return alias;
	}
	public void setAlarmDistanceMode(String alarmDistanceMode) {
		this.alarmDistanceMode = alarmDistanceMode;
	}
	public String getComment() {
		return comment;
	}
	public int getState() {
		return state;
	}
	
	
	public int getVolume() {
		return volume;
	}
	public String getBellName() {
		return bellName;
	}
	public String getBellPath() {
		return bellPath;
	}
	public String getAlarmDistanceMode() {
		return alarmDistanceMode;
	}
	public byte[] getPicture() {
		return picture;
	}
	public int getConnectState() {
		return connectState;
	}
	public int getBattery() {
		return battery;
	}
	public int getRssi() {
		return rssi;
	}
	public boolean isOpenTrackLine() {
		return isOpenTrackLine;
	}
	
	
	public boolean isUserDisconnected() {
		return userDisconnected;
	}
	/**
	 * Lists the picture bytes in full, so the string grows with the image size; firmwareVersion and the
	 * public flags are not included.
	 */
	@Override
	public String toString() {
		return "BleDevice [id=" + id + ", userId=" + userId + ", broadcastName=" + broadcastName + ", macAddress="
				+ macAddress + ", alias=" + alias + ", comment=" + comment + ", state=" + state + ", volume=" + volume
				+ ", bellName=" + bellName + ", bellPath=" + bellPath + ", alarmDistanceMode=" + alarmDistanceMode
				+ ", icon=" + Arrays.toString(picture) + ", connectState=" + connectState + ", battery=" + battery
				+ ", rssi=" + rssi + ", isOpenTrackLine=" + isOpenTrackLine + "]";
	}
	
}
