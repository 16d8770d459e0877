/*
 * Binds each user map's username to the first line and its recipenum to the second line of the
 * platform's two-line list item.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** One row per recommended user: name and recipe count. */
class RecommendUserAdapter extends SimpleAdapter {

	RecommendUserAdapter(Context context, ArrayList<HashMap<String, String>> users) {
		super(context, users, android.R.layout.simple_list_item_2,
				new String[]{"username", "recipenum"}, new int[]{android.R.id.text1, android.R.id.text2});
	}
}
