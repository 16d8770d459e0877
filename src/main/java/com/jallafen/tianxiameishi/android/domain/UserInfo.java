/*
 * Holds the signed-in user's session id, user id, name, avatar addresses, sign and favourite
 * values as plain strings behind getters and setters. Nothing is checked or defaulted, so each
 * field stays null until it is set.
 */
package com.jallafen.tianxiameishi.android.domain;

/** The signed-in user, kept by MyApplication and saved as JSON. */
public class UserInfo {

	/**
	 * The setters store the string exactly as given, null or empty included, and no field depends
	 * on another.
	 */
	private String sid;
	private String uId;
	private String userName;
	private String avatarBig;
	private String avatarMid;
	private String plugSign;
	private String favrecipe;
	private String favpai;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}

	public String getAvatarMid() {
		return avatarMid;
	}

	public void setAvatarMid(String avatarMid) {
		this.avatarMid = avatarMid;
	}

	public String getPlugSign() {
		return plugSign;
	}

	public void setPlugSign(String plugSign) {
		this.plugSign = plugSign;
	}

	public String getFavrecipe() {
		return favrecipe;
	}

	public void setFavrecipe(String favrecipe) {
		this.favrecipe = favrecipe;
	}

	public String getFavpai() {
		return favpai;
	}

	public void setFavpai(String favpai) {
		this.favpai = favpai;
	}
}
