/*
 * SimpleAdapter for the settings' user rows. After the normal binding it rewrites row 1's text as
 * the signature label plus the user's current signature.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;

import java.util.HashMap;
import java.util.List;

/** The settings' user rows: the avatar row, and the signature row with the current signature. */
class UserInfoAdapter extends SimpleAdapter {

	private final SettingsActivity activity;

	UserInfoAdapter(SettingsActivity activity, Context context, List<HashMap<String, String>> data,
			String[] from, int[] to) {
		super(context, data, R.layout.settings_list_userinfo_item, from, to);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (position == 1) {
			// With no signature, or an empty one, the label shows alone. Otherwise a signature abc
			// gives the label followed by ": abc".
			String sign = activity.app.userInfo.getPlugSign();
			TextView text = (TextView) row.findViewById(R.id.settings_list_userinfo_item_text);
			text.setText(activity.userInfoItems[1] + (sign == null || sign.length() == 0 ? "" : ": " + sign));
		}
		return row;
	}
}
