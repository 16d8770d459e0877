package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** A step row opens the landscape step pages at that step (page 0 is the detail page). */
class StepClickListener implements View.OnClickListener {

	private final RecipeDetailPortActivity activity;

	StepClickListener(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RecipeDetailLandActivity.class);
		intent.putExtra("id", activity.recipeId);
		intent.putExtra("type", activity.recipeInfo.getType());
		intent.putExtra("detailInfo", activity.recipeInfo);
		intent.putExtra("index", (Integer) v.getTag() + 1);
		activity.startActivity(intent);
	}
}
