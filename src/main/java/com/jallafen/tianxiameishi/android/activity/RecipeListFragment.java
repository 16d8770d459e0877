/*
 * Uses the same recipe list endpoint as the home tab, but filtered by the uid() user and without
 * the time ordering.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** A user's recipes (user zone tab). */
public class RecipeListFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		params.put("uid", uid());
		return "?ac=recipe&op=list";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), RecipeDetailPortActivity.class);
		intent.putExtra("id", item.get("id"));
		startActivity(intent);
	}

}
