/*
 * Builds the header for a topic-type activity detail screen on top of the base detail activity.
 * onCreate inflates the header, sizes its two side-by-side tiles, attaches it to the inherited
 * list and then starts loading. bindHeaderData later fills the header from detailInfo and then
 * hands on to the base class. A tap on the synopsis "more" view lays a full-text overlay over the
 * list with a grow animation, and hideMoodAllView shrinks it away. While the moodAllView field is
 * non-null, back and the home button call hideMoodAllView instead of leaving the screen.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

public class ActivitiesTopicDetailActivity extends

	ActivitiesBaseDetailActivity implements View.OnClickListener {

	LinearLayout headerLayout;
	RelativeLayout addPaiLayout, synopsisLayout;
	ImageView addPaiIcon;
	TextView descrLeft, descrRight, synopsisText, synopsisMoreView,
			bottomDescrLeft, bottomDescrRight;
	View moodAllView;

	@Override
	protected final void bindHeaderData() {
		// Only detailType 1 gets topic-specific text here; other types go straight to the base
		// binding. The header views used below are set in onCreate, so this must run after it.
		if (detailType == 1)
		{
		    switch(detailInfo.state)
		    {
		    // State 1 shows the enabled add icon and the start time. Every other state shows the
		    // disabled icon with enlarged end text. onClick checks the same state before starting
		    // an upload, so the icon's look and behaviour stay in step.
		    case 1:
			    addPaiIcon.setImageResource(R.drawable.activities_add_pai_icon);
			    descrLeft.setText("开始时间:");
			    descrRight.setText(detailInfo.starttime + "");
		    	break;
		    default:
			    addPaiIcon.setImageResource(R.drawable.activities_add_pai_icon_disable);
		    	descrLeft.setTextSize(15);
		    	descrRight.setTextSize(18);
			    descrLeft.setText("活动 ");
			    descrRight.setText("结束");
		    	break;
		    }
			synopsisText.setText(detailInfo.content);
			// A null or empty works list blanks the left label and shows only the encouragement
			// text. Otherwise the participant and work counts are shown.
			if (detailInfo.list != null && detailInfo.list.size() > 0) {
				bottomDescrLeft.setText("所有作品");
				bottomDescrRight.setText(detailInfo.canyurennum + "人参与,"
						+ detailInfo.total + "个作品");				
			} else {
				bottomDescrLeft.setText("");
				bottomDescrRight.setText("还没有人上传作品，快来抢沙发吧~");
			}
		}
		// Called last, so the base class binds its shared parts after the topic-specific text is
		// set.
		super.bindHeaderData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.activities_detail_topic_header_layout, null);
		addPaiLayout = (RelativeLayout) headerLayout
				.findViewById(R.id.activities_detail_topic_header_add_pai_layout);
		synopsisLayout = (RelativeLayout) headerLayout
				.findViewById(R.id.activities_detail_topic_header_synopsis_layout);
		addPaiIcon = (ImageView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_add_pai_icon);
		descrLeft = (TextView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_descr_l);
		descrRight = (TextView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_descr_r);
		synopsisText = (TextView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_synopsis_text);
		synopsisMoreView = (TextView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_synopsis_more);
		bottomDescrLeft = (TextView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_bottom_descr_text_l);
		bottomDescrRight = (TextView) headerLayout
				.findViewById(R.id.activities_detail_topic_header_bottom_descr_text_r);

		// Both tiles are half of the screen width left after a 10dp margin on each side, and three
		// quarters of that width high. For example, a 720px screen at density 2.0 gives (720 - 40)
		// / 2 = 340px wide and (int)(340 * 0.75) = 255px high.
		addPaiLayout.getLayoutParams().width = synopsisLayout
					.getLayoutParams().width = (screenWidth - BitmapUtils.dip2px(this,
					10.0f) * 2) / 2;
		addPaiLayout.getLayoutParams().height = synopsisLayout
					.getLayoutParams().height = (int) ((screenWidth - BitmapUtils
					.dip2px(this, 10.0f) * 2) / 2 * 0.75f);

		// Added as a non-selectable header with no data object, so the list's item positions count
		// it before the loaded rows.
		listView.addHeaderView(headerLayout, null, false);

		synopsisMoreView.setOnClickListener(this);
		addPaiIcon.setOnClickListener(this);

		// Loading starts only after the header exists, since bindHeaderData writes into its views.
		loadData();
	}

	public final void hideMoodAllView() {
		if (moodAllView != null) {
			// Shrinks from full size to 40% wide and 25% high about a pivot near the parent's
			// top-right corner, reversing the open animation in onClick. fillAfter keeps the
			// shrunk state once the 300 ms run ends.
			ScaleAnimation anim = new ScaleAnimation(1, 0.4f, 1, 0.25f,
					Animation.RELATIVE_TO_PARENT, 0.95f,
					Animation.RELATIVE_TO_PARENT, 0.05f);
			anim.setFillAfter(true);
			anim.setDuration(300);
			moodAllView.startAnimation(anim);
			// The listener is attached after starting, which still takes effect because the
			// animation only advances on later frames.
			anim.setAnimationListener(new MoodAnimationListener(this));
		}
	}

	@Override
	public void onBackPressed() {
		if (moodAllView != null) {
			hideMoodAllView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if(moodAllView != null) {
				hideMoodAllView();
			} else {
				finish();
			}
			// The home case returns here without passing the item on to the superclass.
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activities_detail_topic_header_synopsis_more:
			// Each tap inflates a new overlay. It is added to the list's parent, which must be a
			// ViewGroup, matching the parent both ways so it covers the list.
			moodAllView = getLayoutInflater().inflate(
					R.layout.pai_recipe_detail_mood_all_layout, null);
			// Clickable, so taps on the overlay do not fall through to the list underneath.
			moodAllView.setClickable(true);
			RelativeLayout.LayoutParams allLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			((ViewGroup) listView.getParent()).addView(
					moodAllView, allLp);

			TextView moodTextView = (TextView) moodAllView
					.findViewById(R.id.pai_recipe_detail_mood_all_text);
			// The overlay repeats the synopsis text that bindHeaderData put in the header.
			moodTextView.setText(synopsisText.getText());
			moodTextView.setClickable(true);
			// Grows from the small corner size back to full, mirroring hideMoodAllView.
			ScaleAnimation anim = new ScaleAnimation(0.4f, 1, 0.25f, 1,
					Animation.RELATIVE_TO_PARENT, 0.95f,
					Animation.RELATIVE_TO_PARENT, 0.05f);
			anim.setFillAfter(true);
			anim.setDuration(300);
			moodAllView.startAnimation(anim);
			ImageView moodCloseLayout = (ImageView) moodAllView
					.findViewById(R.id.pai_recipe_detail_mood_all_close);
			moodCloseLayout
					.setOnClickListener(new MoodCloseListener(this));
			break;
		case R.id.activities_detail_topic_header_add_pai_icon:
			// The null check covers taps before any data has loaded; only state 1 allows a new
			// upload.
			if (detailInfo != null && detailInfo.state == 1) {
				startAddPai();
			}
			break;
		}
	}
}
