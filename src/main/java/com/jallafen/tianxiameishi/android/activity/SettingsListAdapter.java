/*
 * Adapter for one of the settings screen's lists, picked by the list number. SimpleAdapter binds
 * each row first, and two cases then overwrite the row's text.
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

/**
 * One of the settings lists (1 accounts, 2 settings, 3 other): the account rows say which
 * third-party accounts are bound, and the version row shows the new-version hint.
 */
class SettingsListAdapter extends SimpleAdapter {

	static final String[] ACCOUNTS = {"新浪微博", "QQ", "腾讯微博"};
	/**
	 * ACCOUNT_TABLES[i] is the stored-info key for ACCOUNTS[i], so both arrays must keep the same
	 * order and length.
	 */
	static final String[] ACCOUNT_TABLES = {"com.jallafen.tianxiameishi.android.sinainfo",
			"com.jallafen.tianxiameishi.android.qqinfo", "com.jallafen.tianxiameishi.android.qqweibo"};
	private final SettingsActivity activity;
	private final int list;

	SettingsListAdapter(SettingsActivity activity, int list, Context context,
			List<HashMap<String, String>> data, String[] from, int[] to) {
		super(context, data, R.layout.settings_list_item, from, to);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView text = (TextView) row.findViewById(R.id.settings_list_item_text);
		// In list 1 the first three rows are accounts. A row reads as bound when the app returns
		// stored info for that account's key; for example, row 1 looks up the QQ key.
		if (list == 1 && position < ACCOUNTS.length) {
			boolean bound = activity.app.loadThirdPartyInfo(ACCOUNT_TABLES[position]) != null;
			text.setText(ACCOUNTS[position] + (bound ? "  已绑定" : "  未绑定"));
		} else if (list == 2 && position == 1 && activity.versionHint != null) {
			// The version row (list 2, row 1) gets the hint appended only once a hint is set;
			// otherwise the bound text stays.
			text.setText(activity.settingItems[1] + "  " + activity.versionHint);
		}
		return row;
	}
}
