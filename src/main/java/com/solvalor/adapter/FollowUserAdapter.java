package com.solvalor.adapter;

import android.widget.ListView;

import com.solvalor.activity.BaseActivity;
import com.solvalor.bean.UserInfoData;

import java.util.ArrayList;

/** The users someone follows: AttentionAdapter's rows, where the owner can stop following one. */
public class FollowUserAdapter extends AttentionAdapter {

	public FollowUserAdapter(BaseActivity context, ArrayList<UserInfoData> list, ListView listView) {
		super(context, list, listView);
	}
}
