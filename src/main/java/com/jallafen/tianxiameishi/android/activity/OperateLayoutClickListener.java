package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** A tap on the dimmed search overlay closes it. */
class OperateLayoutClickListener implements View.OnClickListener {

	private final SearchActivity activity;

	OperateLayoutClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeOperateLayout();
	}
}
