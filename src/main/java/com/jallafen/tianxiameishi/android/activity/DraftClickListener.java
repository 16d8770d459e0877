/*
 * Opens the draft given at construction in PaiUploadActivity when its "type" is "pai", and
 * otherwise in RecipeUploadActivity, passing its "id" as "draftId".
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/** The newest draft opens in its upload screen. */
class DraftClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;
	private final HashMap<String, String> draft;

	DraftClickListener(UserZoneActivity activity, HashMap<String, String> draft) {
		this.activity = activity;
		this.draft = draft;
	}

	@Override
	public void onClick(View v) {
		// A missing type also leads to the recipe screen.
		Intent intent = new Intent(activity, "pai".equals(draft.get("type"))
				? PaiUploadActivity.class : RecipeUploadActivity.class);
		intent.putExtra("draftId", draft.get("id"));
		activity.startActivity(intent);
	}
}
