package com.solvalor.adapter;

import android.content.Context;

import com.solvalor.bean.UserInfoData;

import java.util.ArrayList;

/** User rows (avatar and name) of a user search or a user list: FansAdapter's rows. */
public class SearchUserAdapter extends FansAdapter {

	public SearchUserAdapter(Context context, ArrayList<UserInfoData> list) {
		super(context, list, null);
	}
}
