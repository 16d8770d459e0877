package com.jallafen.tianxiameishi.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** An adapter over the list that setData hands it: one row per element, the id its position. */
public abstract class DataListAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected List<T> data = new ArrayList<T>();

	protected DataListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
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
}
