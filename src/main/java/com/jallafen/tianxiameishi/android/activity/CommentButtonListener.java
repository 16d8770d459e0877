/*
 * Handles the last-page button of RecipeDetailLandActivity. A user who is not signed in gets the
 * login dialog. For a "recipe", it opens the multi-picture chooser with "from"="home". Any other
 * type opens PaiRecipeCommentActivity with the id, type and name.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/**
 * The last page's button: on a recipe, upload a pai of the dish made; otherwise the comments.
 */
class CommentButtonListener implements View.OnClickListener {

	private final RecipeDetailLandActivity activity;

	CommentButtonListener(RecipeDetailLandActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A null sid means no one is signed in.
		if (activity.app.userInfo.getSid() == null) {
			activity.detailHelper.showLoginDialog();
			return;
		}
		if ("recipe".equals(activity.recipeType)) {
			Intent intent = new Intent(activity,
					com.jallafen.tianxiameishi.android.multichoosePicture.MultiChoosePicFolder.class);
			intent.putExtra("from", "home");
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, PaiRecipeCommentActivity.class);
			intent.putExtra("id", activity.recipeId);
			intent.putExtra("type", activity.getDetailInfo().getType());
			intent.putExtra("title", activity.getDetailInfo().getName());
			activity.startActivity(intent);
		}
	}
}
