/*
 * Handles a pick in the share dialog: the tapped row's index picks the target name, and the
 * activity's share parameters go to ShareDialog.share.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.DialogInterface;

/** Shares the shown recipe or pai to the chosen place. */
class PaiRecipeShareClickListener implements DialogInterface.OnClickListener {

	/**
	 * The index `which` reads this array directly, so its order must match the rows the dialog
	 * lists.
	 */
	static final String[] TARGETS = {"新浪微博", "QQ空间", "腾讯微博", "微信", "朋友圈"};
	private final PaiRecipeDetialPage page;

	PaiRecipeShareClickListener(PaiRecipeDetialPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShareDialog.share(page.activity, TARGETS[which], page.activity.buildShareParams());
	}
}
