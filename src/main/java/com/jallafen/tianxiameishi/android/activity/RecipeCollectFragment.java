/*
 * Lists the favourites of the user given by uid(), asking the favlist endpoint for type recipe
 * only, and opens a tapped recipe in the portrait detail.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** A user's favourite recipes (collect tab). */
public class RecipeCollectFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		params.put("uid", uid());
		params.put("type", "recipe");
		return "?ac=osrecipe&op=favlist";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), RecipeDetailPortActivity.class);
		intent.putExtra("id", item.get("id"));
		startActivity(intent);
	}

}
