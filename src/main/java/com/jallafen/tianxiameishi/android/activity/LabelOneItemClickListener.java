/*
 * Returns the tapped label, whose map is the view's tag, to the caller as RESULT_OK along with the
 * screen's type, then closes the screen.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/** The tapped label is the answer ("id", "name"). */
class LabelOneItemClickListener implements View.OnClickListener {

	private final LabelOneSelectionActivity activity;

	LabelOneItemClickListener(LabelOneSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		HashMap<String, String> item = (HashMap<String, String>) v.getTag();
		Intent data = new Intent();
		data.putExtra("id", item.get("id"));
		data.putExtra("name", item.get("name"));
		// The screen's type goes back unchanged with the label.
		data.putExtra("type", activity.type);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
