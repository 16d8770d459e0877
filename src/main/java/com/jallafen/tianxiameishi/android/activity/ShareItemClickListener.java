/*
 * The tapped index picks a target name from TARGETS, and the recipe's share parameters go to
 * ShareDialog.share.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.DialogInterface;

import com.jallafen.tianxiameishi.android.widget.ShareDialog;

/** Shares the recipe to the chosen place. */
class ShareItemClickListener implements DialogInterface.OnClickListener {

	/**
	 * The order must match the dialog's items, because which indexes this array.
	 */
	static final String[] TARGETS = {"新浪微博", "QQ空间", "腾讯微博", "微信", "朋友圈"};
	private final RecipeDetailPortActivity activity;

	ShareItemClickListener(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShareDialog.share(activity, TARGETS[which], activity.buildShareParams());
	}
}
