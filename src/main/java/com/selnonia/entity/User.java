/*
 * Serializable player record: LoginActivity fills username and password from the form and returns
 * the copy UserSocket.login gives back under the "user" extra, and GeneralPlatform.consume copies
 * its uid onto orders.
 */
package com.selnonia.entity;

import java.io.Serializable;

/**
 * 玩家
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String uid;
	private String sid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
