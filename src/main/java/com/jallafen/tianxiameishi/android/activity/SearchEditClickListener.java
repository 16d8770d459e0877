package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

/** A tap in the search box opens the overlay with the recipe and pai search buttons. */
class SearchEditClickListener implements View.OnClickListener {

	private final SearchActivity activity;

	SearchEditClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.operateLayout.setVisibility(View.VISIBLE);
		AndroidUtils.showSoftInput(activity.searchEditText, activity);
	}
}
