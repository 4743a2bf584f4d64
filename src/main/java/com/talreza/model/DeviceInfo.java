package com.talreza.model;

import com.talreza.dao.UserDao;

/**
 * Stored record of a device tied to a user, with type, version, note and address.
 */
public class DeviceInfo {
	private int id;
	private int userId;
	private int type;
	private String name;
	private String macAddress;
	private int version;
	private String note;
	private String address;
	
	
	public DeviceInfo(){}
	
	/**
	 * userId为-1时使用当前用户的id
	 */
	public DeviceInfo(int id, int userId, int type,String name, String macAddress, int version, String note, String address){
		// Null note and address are stored as empty strings, so getters return non-null for them
		// after this constructor.
		if(note==null)note = "";
		if(address==null)address = "";
		// With no current user, construction throws IllegalArgumentException.
		if(userId==-1){
        	UserAccount user = UserDao.getInstance().getCurrentUser();
        	if(user==null)throw new IllegalArgumentException("用户名为空");
        	userId = user.id;
        }
		this.id = id;
		this.userId = userId;
		this.type = type;
		this.name = name;
		this.macAddress = macAddress;
		this.version = version;
		this.note = note;
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public int getVersion() {
		return version;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNote(String note) {
		this.note = note;
	}
	public String getNote() {
		return note;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public int getUserId() {
		return userId;
	}
	public String getAddress() {
		return address;
	}

}
