/*
 * Opens the portrait recipe detail for the recipe map this listener was built with, passing on
 * only its id.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/** The user's latest recipe opens its detail. */
class RecipeClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;
	private final HashMap<String, String> recipe;

	RecipeClickListener(UserZoneActivity activity, HashMap<String, String> recipe) {
		this.activity = activity;
		this.recipe = recipe;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RecipeDetailPortActivity.class);
		intent.putExtra("id", recipe.get("id"));
		activity.startActivity(intent);
	}
}
