/*
 * Shows the full-mood overlay on a tap. It inflates the overlay, fills in its text, wires its
 * close button to page.hideWithAnimation and adds it over the activity's step layout, then grows
 * it in over 500 ms. page.pageView is shared with the hide listener, which sets it back to null
 * once the overlay is gone.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;

/** Shows the whole mood text over the step pages; back or its close button hides it. */
class PaiRecipeMoodClickListener implements View.OnClickListener {

	private final PaiRecipeDetialPage page;

	PaiRecipeMoodClickListener(PaiRecipeDetialPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// A non-null pageView means the overlay is already shown or is still shrinking, so
		// repeated taps never stack a second copy.
		if (page.pageView != null) {
			return;
		}
		page.pageView = page.activity.getLayoutInflater().inflate(R.layout.pai_recipe_detail_mood_all_layout, null);
		// A clickable overlay takes the taps itself, so they do not reach the step pages under it.
		page.pageView.setClickable(true);
		((TextView) page.pageView.findViewById(R.id.pai_recipe_detail_mood_all_text)).setText(
				"".equals(page.activity.getDetailInfo().getMood()) ? page.activity.getDetailInfo().getName()
						: page.activity.getDetailInfo().getMood());
		page.pageView.findViewById(R.id.pai_recipe_detail_mood_all_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				page.hideWithAnimation();
			}
		});
		page.activity.getStepLayout().addView(page.pageView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		// Scales both axes from 0 to 1 about the point at half the parent's width and height, so
		// the overlay grows out of the centre.
		ScaleAnimation grow = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f);
		grow.setDuration(500);
		page.pageView.startAnimation(grow);
	}
}
