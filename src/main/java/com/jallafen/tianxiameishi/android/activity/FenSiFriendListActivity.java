/*
 * Titles the inherited friend list as followers: "我的粉丝" for the signed-in user's own uid, and
 * otherwise uname followed by "的粉丝".
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;

/**
 * 粉丝
 */
public class FenSiFriendListActivity extends FriendListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (uid.equals(myApplication.userInfo.getuId())) {
			setTitle("我的粉丝");
		} else {
			setTitle(this.uname + "的粉丝");
		}
	}
}
