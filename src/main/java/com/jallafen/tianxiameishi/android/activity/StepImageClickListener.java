/*
 * Gathers the large step pictures, skipping steps that have none, and opens WatchImageActivity at
 * the tapped one with request code 1.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/** A step's picture opens the step pictures full screen at that step (request 1). */
class StepImageClickListener implements View.OnClickListener {

	private final RecipeDetailLandActivity activity;

	StepImageClickListener(RecipeDetailLandActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> big = new ArrayList<String>();
		int index = 0;
		ArrayList<HashMap<String, String>> steps = activity.getDetailInfo().getSteps();
		for (int i = 0; i < steps.size(); i++) {
			String bigpic = steps.get(i).get("bigpic");
			if (bigpic == null || bigpic.length() == 0) {
				continue;
			}
			// The tag is the step's index among all steps, mapped here to its place among kept
			// pictures. For example, if only steps 0 and 2 have pictures, tapping step 2 gives 1.
			if (i == (Integer) v.getTag()) {
				index = big.size();
			}
			big.add(bigpic);
		}
		Intent intent = new Intent(activity, WatchImageActivity.class);
		intent.putStringArrayListExtra("imagepaths", big);
		// The same paths serve as the small paths, in a separate list.
		intent.putStringArrayListExtra("imagesmallpaths", new ArrayList<String>(big));
		intent.putExtra("index", index);
		activity.startActivityForResult(intent, 1);
	}
}
