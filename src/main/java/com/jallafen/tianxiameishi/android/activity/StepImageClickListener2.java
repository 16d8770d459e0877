/*
 * Collects the pictures of steps whose type is pic and opens WatchImageActivity at the tapped one.
 * The large and small path lists always have equal length.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/** A step picture opens all step pictures full screen, at the one tapped. */
class StepImageClickListener2 implements View.OnClickListener {

	private final RecipeDetailPortActivity activity;

	StepImageClickListener2(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> big = new ArrayList<String>();
		ArrayList<String> small = new ArrayList<String>();
		int index = 0;
		ArrayList<HashMap<String, String>> steps = activity.recipeInfo.getSteps();
		for (int i = 0; i < steps.size(); i++) {
			if (!"pic".equals(steps.get(i).get("type"))) {
				continue;
			}
			// index counts only the pic steps before the tapped one. For example, with steps text,
			// pic, pic and step 2 tapped, index is 1; a tag on a non-pic step leaves 0.
			if (i == (Integer) v.getTag()) {
				index = big.size();
			}
			String pic = steps.get(i).get("pic");
			String bigpic = steps.get(i).get("bigpic");
			// A step without bigpic shows its small picture as the large one, which keeps both
			// lists aligned.
			big.add(bigpic == null || bigpic.length() == 0 ? pic : bigpic);
			small.add(pic);
		}
		Intent intent = new Intent(activity, WatchImageActivity.class);
		intent.putStringArrayListExtra("imagepaths", big);
		intent.putStringArrayListExtra("imagesmallpaths", small);
		intent.putExtra("index", index);
		activity.startActivity(intent);
	}
}
