/*
 * A SimpleAdapter over invite_friend_list_item rows. It gives each row's invite button a click
 * handler that calls InviteFriendActivity's Sina or QQ share with that row's position.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.jallafen.tianxiameishi.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The friends to invite: each row's button invites that friend on the chosen platform. */
class InviteFriendAdapter extends SimpleAdapter {

	private final InviteFriendActivity activity;
	private List<HashMap<String, String>> data;

	InviteFriendAdapter(InviteFriendActivity activity, Context context, ArrayList<HashMap<String, String>> data,
			String[] from, int[] to) {
		super(context, data, R.layout.invite_friend_list_item, from, to);
		this.activity = activity;
		this.data = data;
	}

	final void setData(ArrayList<HashMap<String, String>> data) {
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The listener is set again on every call, so a recycled row always invites the friend at
		// its current position.
		row.findViewById(R.id.invite_friend_list_item_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any platform other than "sina", null included, goes to the QQ share.
				if ("sina".equals(activity.platform)) {
					activity.shareToSina(position);
				} else {
					activity.shareToQq(position);
				}
			}
		});
		return row;
	}
}
