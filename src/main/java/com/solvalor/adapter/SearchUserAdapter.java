package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;

import java.util.ArrayList;

/**
 * User rows (avatar and name) of a user search or a user list: FansAdapter's rows; in select mode
 * (choosing a user to mention) each row says so.
 */
public class SearchUserAdapter extends FansAdapter {

	private boolean selectMode;

	public SearchUserAdapter(Context context, ArrayList<UserInfoData> list) {
		super(context, list, null);
	}

	public void enableSelectMode() {
		selectMode = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView action = (TextView) view.findViewById(R.id.item_visitor_addattention);
		if (action != null) {
			action.setVisibility(selectMode ? View.VISIBLE : View.GONE);
			action.setText(selectMode ? "选择" : "");
		}
		return view;
	}
}
