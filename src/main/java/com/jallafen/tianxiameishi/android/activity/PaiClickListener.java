/*
 * Opens RecipeDetailLandActivity for the pai map given at construction, passing its "id" and the
 * fixed type "pai".
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/** The user's latest pai opens its detail. */
class PaiClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;
	private final HashMap<String, String> pai;

	PaiClickListener(UserZoneActivity activity, HashMap<String, String> pai) {
		this.activity = activity;
		// The field refers to the map itself, so the id is read at click time.
		this.pai = pai;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RecipeDetailLandActivity.class);
		intent.putExtra("id", pai.get("id"));
		intent.putExtra("type", "pai");
		activity.startActivity(intent);
	}
}
