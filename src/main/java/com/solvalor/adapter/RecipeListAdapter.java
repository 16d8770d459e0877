package com.solvalor.adapter;

import android.content.Context;

import com.solvalor.bean.RecipeItemData;

import java.util.ArrayList;
import java.util.List;

/** The recipes of an event, page by page: RecipeAdapter's rows over a list of its own when none is given. */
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
}
