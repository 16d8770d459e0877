package com.solvalor.adapter;

import android.app.Activity;

import com.solvalor.bean.PaiItemData;

import java.util.ArrayList;
import java.util.List;

/** The topics (pai) of an event, page by page: PaiListAdapter2's rows over a list of its own when none is given. */
public class PaiListAdapter extends PaiListAdapter2 {

	public PaiListAdapter(Activity context, List<PaiItemData> list) {
		super(context, list != null ? list : new ArrayList<PaiItemData>(), false, false);
	}

	public PaiItemData getItemData(int position) {
		return mList.get(position);
	}

	/** Page 1 replaces the rows, a later page adds to them. */
	public void setPageData(int page, List<PaiItemData> items) {
		if (page <= 1) mList.clear();
		if (items != null) mList.addAll(items);
		notifyDataSetChanged();
	}
}
