package com.jallafen.tianxiameishi.android.widget;

import android.view.View;

import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

/** A tap in the text box closes the expressions and brings up the keyboard. */
class FocusClickListener implements View.OnClickListener {

	private final CommentEditView view;

	FocusClickListener(CommentEditView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.hideExpressionPanel();
		AndroidUtils.showSoftInput(view.editText, view.activity);
	}
}
