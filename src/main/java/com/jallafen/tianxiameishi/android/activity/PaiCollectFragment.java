/*
 * Fills ApiListFragment's hooks. path adds uid() and the type "pai" to the request and names the
 * favourite-list call, and open shows a tapped item in RecipeDetailLandActivity.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** A user's favourite pai (collect tab). */
public class PaiCollectFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		params.put("uid", uid());
		params.put("type", "pai");
		return "?ac=osrecipe&op=favlist";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), RecipeDetailLandActivity.class);
		intent.putExtra("id", item.get("id"));
		intent.putExtra("type", "pai");
		startActivity(intent);
	}

}
