/*
 * When the shrink animation ends, detaches the full-text view from its parent and clears the
 * activity's reference to it.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.ViewGroup;
import android.view.animation.Animation;

/** Once the full text has shrunk away it is removed. */
class MoodAnimationListener implements Animation.AnimationListener {

	private final ActivitiesTopicDetailActivity activity;

	MoodAnimationListener(ActivitiesTopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// These checks make a second end event, or a view that was already removed, harmless.
		if (activity.moodAllView != null && activity.moodAllView.getParent() != null) {
			activity.moodAllView.clearAnimation();
			((ViewGroup) activity.moodAllView.getParent()).removeView(activity.moodAllView);
		}
		// The field is cleared even when nothing was removed, which marks the text as closed.
		activity.moodAllView = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
