/*
 * Lists recipes sorted by time through the recipe list endpoint, with no uid filter, and opens a
 * tapped one in the portrait detail.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** The home screen's recipe tab: the newest recipes. */
public class RecipeFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		params.put("orderby", "time");
		return "?ac=recipe&op=list";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), RecipeDetailPortActivity.class);
		intent.putExtra("id", item.get("id"));
		startActivity(intent);
	}

}
