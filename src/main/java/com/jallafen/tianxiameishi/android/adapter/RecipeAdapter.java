/*
 * Two-line rows for the RecipeListInfo items held by DataListAdapter, using the platform's
 * simple_list_item_2 layout.
 */
package com.jallafen.tianxiameishi.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.domain.RecipeListInfo;

/** Recipe rows: the name over the ingredients (or the description when there are none). */
public class RecipeAdapter extends DataListAdapter<RecipeListInfo> {

	public RecipeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both text views are set on every call to avoid stale text.
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		RecipeListInfo recipe = data.get(position);
		String detail = recipe.getIngredients();
		// Empty or missing ingredients fall back to the description; for example, a recipe with no
		// ingredients shows its descr.
		if (detail == null || detail.length() == 0) {
			detail = recipe.getDescr();
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(recipe.getRecipeName());
		((TextView) row.findViewById(android.R.id.text2)).setText(detail);
		return row;
	}
}
