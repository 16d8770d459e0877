package com.valdadex.android.modle;

import java.io.Serializable;

/**
 * One user row of a user list (fans, follows, search, who-liked): the fields UserListAdapter binds.
 */
public class UserListModle implements Serializable {
	public String uid;
	public String username;
	public String avatar;
	public String plug_sign;
	public String dateline;

	public UserListModle() {
	}

	public UserListModle(String uid, String username, String avatar) {
		this.uid = uid;
		this.username = username;
		this.avatar = avatar;
	}
}
