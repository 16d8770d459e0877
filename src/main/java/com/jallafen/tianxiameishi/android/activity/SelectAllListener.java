/*
 * Sets every entry of selectedFlags to the same value, updates the button label to match and
 * redraws the draft list.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Marks every draft, or none when all are marked. */
class SelectAllListener implements View.OnClickListener {

	private final DraftActivity activity;

	SelectAllListener(DraftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// If every draft is already marked, this clears them all; otherwise it marks them all, so
		// two of three marked becomes three.
		boolean select = !activity.isAllSelected();
		for (int i = 0; i < activity.selectedFlags.length; i++) {
			activity.selectedFlags[i] = select;
		}
		activity.selectAllView.setText(select ? "取消全选" : "全选");
		activity.draftAdapter.notifyDataSetChanged();
	}
}
