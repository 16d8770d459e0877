/*
 * Adds a follow button to FansAdapter's user rows. It shows only when the list was built with
 * showFollow and recommend mode is on. It reflects the row's isfollow state and hands a tap to
 * followUser.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.MSCApp;

import java.util.ArrayList;

/**
 * Recommended users: FansAdapter's rows; in recommend mode, when showFollow, a follow button
 * follows or stops following the row's user.
 */
public class UserListAdapter extends FansAdapter {

	private final boolean showFollow;
	private boolean recommendMode;

	public UserListAdapter(Context context, ArrayList<UserInfoData> list, ListView listView, boolean showFollow) {
		super(context, list, listView);
		this.showFollow = showFollow;
	}

	/** Recommendations: each row offers its follow button (when the list shows follow buttons). */
	public void setRecommendMode(boolean recommend) {
		recommendMode = recommend;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final TextView follow = (TextView) view.findViewById(R.id.item_visitor_addattention);
		if (follow == null) return view;
		// The button is hidden, not left as it is, so a row reused from recommend mode does not
		// keep it.
		if (!showFollow || !recommendMode) {
			follow.setVisibility(View.GONE);
			return view;
		}
		final UserInfoData item = mList.get(position);
		// isfollow "1" or "2" counts as following. Any other value, null included, shows the
		// follow text and the selected state.
		boolean following = "1".equals(item.isfollow) || "2".equals(item.isfollow);
		follow.setVisibility(View.VISIBLE);
		follow.setText(context.getString(following ? R.string.attentioned : R.string.attention));
		follow.setSelected(!following);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this row's item and position, so it is set again on every
				// bind.
				followUser(context, MSCApp.instance, item.uid, follow, position);
			}
		});
		return view;
	}
}
