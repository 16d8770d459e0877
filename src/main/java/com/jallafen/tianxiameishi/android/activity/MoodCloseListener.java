/*
 * A click listener that asks ActivitiesTopicDetailActivity to hide its full-text view, leaving the
 * way it hides to hideMoodAllView.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Closes the full text. */
class MoodCloseListener implements View.OnClickListener {

	private final ActivitiesTopicDetailActivity activity;

	MoodCloseListener(ActivitiesTopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideMoodAllView();
	}
}
