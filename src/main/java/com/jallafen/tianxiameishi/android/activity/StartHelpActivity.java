/*
 * Shows a swipeable start guide made from the child pages of a MultiViewSlideGroup in the
 * start_help layout. Each of the first five pages gets its step image, and the start button is
 * shown on the last page. A LinearLayout gets one dot ImageView per page, with the first dot
 * marked selected. selectPoint later re-marks the dots, so the dots must exist from onCreate
 * before it runs, because it walks the indicator's children.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.widget.MultiViewSlideGroup;

public class StartHelpActivity extends Activity {
	MultiViewSlideGroup slideGroup;
	LinearLayout pageIndicator;
	
	/**
	 * Marks dot i selected and every other dot normal; an index outside 0..childCount-1 leaves all
	 * dots normal.
	 */
	public final void selectPoint(int i){
		for (int j=0; j<this.pageIndicator.getChildCount(); ++j){
			ImageView addView = (ImageView) this.pageIndicator.getChildAt(j);
			if (j==i){
				addView.setImageResource(R.drawable.android_page_point_select);
			} else {
				addView.setImageResource(R.drawable.android_page_point_normal);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_help);
		
		this.slideGroup = (MultiViewSlideGroup) findViewById(R.id.start_help_layout);
		this.pageIndicator = (LinearLayout) findViewById(R.id.start_help_pageIndexControl);
		
		for(int i=0; i<this.slideGroup.getChildCount(); ++i){
			View mView = this.slideGroup.getChildAt(i);
			
			ImageView stepImage = (ImageView) mView.findViewById(R.id.start_help_child_step_image);
			// Pages at index 5 or higher get no step image; only indexes 0 to 4 are mapped.
			if(i == 0){
				stepImage.setBackgroundResource(R.drawable.android_guide_step_1);
			} else if(i == 1){
				stepImage.setBackgroundResource(R.drawable.android_guide_step_2);
			} else if(i == 2){
				stepImage.setBackgroundResource(R.drawable.android_guide_step_3);
			} else if(i == 3){
				stepImage.setBackgroundResource(R.drawable.android_guide_step_4);
			} else if(i == 4){
				stepImage.setBackgroundResource(R.drawable.android_guide_step_5);
			}
			// Only the last page's start button is made visible and wired; with a single page,
			// that page is both first and last.
			if(i == this.slideGroup.getChildCount() - 1){
				Button startButton = (Button)this.slideGroup.getChildAt(i).findViewById(R.id.start_help_child_start_button);
				startButton.setVisibility(View.VISIBLE);
				startButton.setOnClickListener( new StartButtonClickListener(this));
			}
			
			// Dots are added in page order, so dot j lines up with page j for selectPoint.
			ImageView addView = new ImageView(this);
			if (i==0){
				addView.setImageResource(R.drawable.android_page_point_select);
			} else {
				addView.setImageResource(R.drawable.android_page_point_normal);
			}
			addView.setScaleType(ScaleType.CENTER);
			addView.setPadding(5, 0, 5, 0);
			this.pageIndicator.addView(addView);
		}
		this.pageIndicator.requestLayout();
	}
}
