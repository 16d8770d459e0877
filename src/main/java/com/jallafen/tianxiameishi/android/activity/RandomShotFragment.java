/*
 * Lists pai without a uid parameter, so no user filter is applied, and opens a tapped pai in the
 * landscape detail screen with type pai.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** The home screen's pai tab: the newest pai. */
public class RandomShotFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		return "?ac=osrecipe&op=pailist";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), RecipeDetailLandActivity.class);
		intent.putExtra("id", item.get("id"));
		intent.putExtra("type", "pai");
		startActivity(intent);
	}

}
