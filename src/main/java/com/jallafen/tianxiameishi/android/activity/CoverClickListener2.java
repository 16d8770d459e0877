/*
 * Opens another UserZoneActivity for the "uid" of the row at position in the given list.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/** A small avatar opens that user's zone. */
class CoverClickListener2 implements View.OnClickListener {

	private final UserZoneActivity activity;
	private final ArrayList<HashMap<String, String>> list;
	/**
	 * Fixed when the listener is made, but the list is read at click time, so it must still hold
	 * that row when tapped.
	 */
	private final int position;

	CoverClickListener2(UserZoneActivity activity, ArrayList<HashMap<String, String>> list, int position) {
		this.activity = activity;
		this.list = list;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserZoneActivity.class);
		intent.putExtra("uid", list.get(position).get("uid"));
		activity.startActivity(intent);
	}
}
