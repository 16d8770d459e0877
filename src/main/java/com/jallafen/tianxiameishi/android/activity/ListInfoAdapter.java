/*
 * Adapter for the message list over DataListAdapter's data; it draws each map into the platform's
 * two-line row.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.adapter.DataListAdapter;

import java.util.HashMap;

/** The message list: one row per message, its text over its time. */
class ListInfoAdapter extends DataListAdapter<HashMap<String, String>> {

	ListInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Both of its texts are rewritten, so nothing of the
		// previous item remains.
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		// A missing "note" or "dateline" key gives null, which TextView shows as empty text.
		HashMap<String, String> item = data.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.get("note"));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.get("dateline"));
		return row;
	}
}
