/*
 * Mutable user record whose public fields are read and written directly; AlarmSetting, DeviceInfo
 * and HibernationSchedule read its id when resolving the current user.
 */
package com.talreza.model;

import java.util.Arrays;

public class UserAccount {
    public int id;
	public String userName;
    public String password;
    public String nickname;
    public String email;
    /**
     * Stored as long, so an 11-digit mobile number fits; a leading 0 is not kept.
     */
    public long cellphone;
    /**
     * Also a long, so leading zeros are lost here as they are with cellphone.
     */
    public long telephone;
    public String address;
    public byte[] picture;

    public UserAccount(){
    }

    public UserAccount(int id, String userName, String password) {
        this.id = id;
        this.userName = userName;
        this.password = password;
    }

	@Override
	public String toString() {
		// The text includes the password and every picture byte.
		return "User [id=" + id + ", userName=" + userName + ", password=" + password + ", nickname=" + nickname
				+ ", email=" + email + ", cellphone=" + cellphone + ", telephone=" + telephone + ", address=" + address
				+ ", picture=" + Arrays.toString(picture) + "]";
	}

}
