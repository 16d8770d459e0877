package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvalor.bean.RecipeItemData;
import com.solvalor.sdk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipes of an event, page by page: RecipeAdapter's rows over a list of its own when none is
 * given; a row that stands for a part of the event (activityInfo) shows the part's subject.
 */
public class RecipeListAdapter extends RecipeAdapter {

	public RecipeListAdapter(List<RecipeItemData> list, Context context) {
		super(context, list != null ? list : new ArrayList<RecipeItemData>());
	}

	public RecipeItemData getItemData(int position) {
		return mList.get(position);
	}

	/** Page 1 replaces the rows, a later page adds to them. */
	public void setPageData(int page, List<RecipeItemData> items) {
		if (page <= 1) mList.clear();
		if (items != null) mList.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).activityInfo != null ? super.getViewTypeCount() : super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecipeItemData item = mList.get(position);
		if (item.activityInfo == null) return super.getView(position, convertView, parent);
		TextView part = convertView instanceof TextView ? (TextView) convertView : new TextView(_context);
		int padding = UiUtils.dip2px(_context, 10);
		part.setPadding(padding, padding, padding, padding);
		part.setText(item.activityInfo.subject);
		return part;
	}
}
