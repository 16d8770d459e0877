package com.solvalor.adapter;

import android.content.Context;
import android.widget.ListView;

import com.solvalor.bean.UserInfoData;

import java.util.ArrayList;

/** The user rows (avatar and name) of the user lists: FansAdapter's rows. */
public class FansUserAdapter extends FansAdapter {

	public FansUserAdapter(Context context, ArrayList<UserInfoData> list, ListView listView) {
		super(context, list, listView);
	}
}
