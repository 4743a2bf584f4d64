package com.talreza.model;

import java.util.Arrays;

/**
 * Plain holder of account fields with public access.
 */
public class UserAccount {
    public int id;
	public String userName;
    public String password;
    public String nickname;
    public String email;
    /**
     * Stored as int, so phone numbers over 2147483647 or with a leading 0 do not fit.
     */
    public int cellphone;
    public int telephone;
    public String address;
    public byte[] picture;

    public UserAccount(){
    }

    public UserAccount(int id, String userName, String password) {
        this.id = id;
        this.userName = userName;
        this.password = password;
    }

	/**
	 * The string includes the password field and the full picture bytes.
	 */
	@Override
	public String toString() {
		return "User [id=" + id + ", userName=" + userName + ", password=" + password + ", nickname=" + nickname
				+ ", email=" + email + ", cellphone=" + cellphone + ", telephone=" + telephone + ", address=" + address
				+ ", picture=" + Arrays.toString(picture) + "]";
	}

}
