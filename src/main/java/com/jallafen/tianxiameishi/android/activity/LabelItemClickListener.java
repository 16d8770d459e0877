/*
 * Toggles a label in the multi-selection screen's selectedItems, shows or hides the row's check
 * mark and refreshes the selected text.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

import com.jallafen.tianxiameishi.android.R;

import java.util.HashMap;

/** Marks or unmarks the tapped label (matched by name). */
class LabelItemClickListener implements View.OnClickListener {

	private final LabelMultiSelectionActivity activity;

	LabelItemClickListener(LabelMultiSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		HashMap<String, String> item = (HashMap<String, String>) v.getTag();
		View mark = v.findViewById(R.id.label_multi_item_selected_image);
		// Labels are compared by "name", so a different map with the same name counts as already
		// selected and gets removed.
		for (int i = 0; i < activity.selectedItems.size(); i++) {
			if (activity.selectedItems.get(i).get("name").equals(item.get("name"))) {
				activity.selectedItems.remove(i);
				mark.setVisibility(View.GONE);
				activity.refreshSelectedText();
				// Returning right after the remove stops the loop from running on with shifted
				// indices.
				return;
			}
		}
		activity.selectedItems.add(item);
		mark.setVisibility(View.VISIBLE);
		activity.refreshSelectedText();
	}
}
