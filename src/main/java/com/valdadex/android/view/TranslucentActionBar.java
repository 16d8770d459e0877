/*
 * Inflates a fixed layout into this horizontal bar and keeps two of its views: a status-bar spacer
 * and a title. initView runs in both constructors, so setStatusBarHeight and setTitle can be
 * called on any constructed bar and work on those saved views.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;

public class TranslucentActionBar extends LinearLayout {

	private View statusBar;
	private TextView titleView;

	public TranslucentActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TranslucentActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
		// Passing this as the root attaches the inflated layout to this bar and returns the bar,
		// so the lookups below search its children.
		View v = LinearLayout.inflate(getContext(), R.layout.lay_actionbar_trans, this);
		View rootView = v.findViewById(R.id.lay_actionbar_trans_root);
		this.statusBar = v.findViewById(R.id.lay_actionbar_trans_statusbar);
		this.titleView = (TextView) v.findViewById(R.id.lay_actionbar_trans_title);
		ImageView leftView = (ImageView) v.findViewById(R.id.lay_actionbar_trans_left);
		ImageView rightView = (ImageView) v.findViewById(R.id.lay_actionbar_trans_right);
	}

	/**
	 * Sets the spacer height in pixels, then reassigns the params so the change triggers a new
	 * layout pass.
	 */
	public void setStatusBarHeight(int height) {
		ViewGroup.LayoutParams vlp = statusBar.getLayoutParams();
		vlp.height = height;
		statusBar.setLayoutParams(vlp);
	}

	public void setTitle(String title) {
		// A null or empty title hides the title view; a non-empty title makes it visible
		// again.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

}
