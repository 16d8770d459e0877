/*
 * A pai list narrowed to one user: ApiListFragment builds its request from path(), which adds
 * uid() as a parameter, and calls open() with the tapped row.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** A user's pai (user zone tab). */
public class PaiListFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		params.put("uid", uid());
		return "?ac=osrecipe&op=pailist";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), RecipeDetailLandActivity.class);
		// The same id and type pai extras that RandomShotFragment sends to the landscape detail
		// screen.
		intent.putExtra("id", item.get("id"));
		intent.putExtra("type", "pai");
		startActivity(intent);
	}

}
