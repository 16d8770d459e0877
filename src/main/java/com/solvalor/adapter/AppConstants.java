package com.solvalor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.bean.UserInfoData;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * The user ranking list (AttentionAdapter's rows; in rank mode each name carries its place), and
 * whether the user center shows the session user's own page.
 */
public class AppConstants extends AttentionAdapter {

	/** Whether the user center now shows the session user's own page. */
	public static boolean isSelfPage = false;

	private boolean rankMode;
	private String eventTag = "";

	public AppConstants(BaseActivity context, ArrayList<UserInfoData> list, RefreshListView listView, boolean isMe) {
		super(context, list, listView);
		AttentionAdapter.isMe = isMe;
	}

	public void setRankMode(boolean rankMode) {
		this.rankMode = rankMode;
	}

	/** The prefix of the tracking events of this list's rows. */
	public void setEventTag(String tag) {
		eventTag = tag == null ? "" : tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view == null) return null;
		if (rankMode) {
			TextView name = (TextView) view.findViewById(R.id.item_visitor_username);
			if (name != null) name.setText((position + 1) + ". " + mList.get(position).username);
		}
		return view;
	}
}
