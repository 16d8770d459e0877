package com.jallafen.tianxiameishi.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.domain.RecipeListInfo;

import java.util.ArrayList;

/** Recipe rows: the name over the ingredients (or the description when there are none). */
public class RecipeAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<RecipeListInfo> data = new ArrayList<RecipeListInfo>();

	public RecipeAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<RecipeListInfo> data) {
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
		RecipeListInfo recipe = data.get(position);
		String detail = recipe.getIngredients();
		if (detail == null || detail.length() == 0) {
			detail = recipe.getDescr();
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(recipe.getRecipeName());
		((TextView) row.findViewById(android.R.id.text2)).setText(detail);
		return row;
	}
}
