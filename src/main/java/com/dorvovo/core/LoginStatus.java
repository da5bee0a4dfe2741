/*
 * Holds a user name with an optional token and code; the one-argument constructor leaves both
 * null.
 */
package com.dorvovo.core;

public class LoginStatus {
	String userName;
	String token;
	String code;
	
	public LoginStatus(String userName, String token, String code) {
		this.userName = userName;
		this.token = token;
		this.code = code;
	}
	
	public LoginStatus(String userName) {
		this.userName = userName;
	}
}
