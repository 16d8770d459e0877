/*
 * Reuses the inherited friend list and titles it as my follows when uid matches the signed-in
 * user, otherwise as uname's follows.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;

/**
 * 关注好友
 * 
 */
public class GuanZhuFriendListActivity extends FriendListActivity
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (uid.equals(myApplication.userInfo.getuId()))
		{
			setTitle("我的关注");
		}
		else
		{
			setTitle(this.uname + "的关注");	
		}
	}
}
