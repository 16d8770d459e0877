package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The message list: one row per message, its text over its time. */
class ListInfoAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	ListInfoAdapter(Context context) {
		this.context = context;
	}

	final void setData(ArrayList<HashMap<String, String>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		HashMap<String, String> item = data.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.get("note"));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.get("dateline"));
		return row;
	}
}
