/*
 * Reloads DraftActivity's drafts from draftDb and rebuilds the adapter. With no drafts, it shows
 * the empty view and leaves edit mode.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Reloads the drafts into the list; no drafts shows the empty view. */
class DraftRefreshTask implements Runnable {

	private final DraftActivity activity;

	DraftRefreshTask(DraftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.draftList = activity.draftDb.getDrafts();
		// A fresh all-false array of the new size keeps selectedFlags aligned with draftList and
		// clears old marks.
		activity.selectedFlags = new boolean[activity.draftList.size()];
		activity.draftAdapter = new DraftAdapter(activity);
		activity.listView.setAdapter(activity.draftAdapter);
		boolean empty = activity.draftList.isEmpty();
		activity.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		activity.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (empty) {
			// Edit mode ends and its bar is hidden when there is nothing to edit.
			activity.editMode = false;
			activity.operateLayout.setVisibility(View.GONE);
		}
		// Rebuilds the options menu so it matches the new list and mode.
		activity.supportInvalidateOptionsMenu();
	}
}
