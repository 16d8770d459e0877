/*
 * Builds a centred text view, adds it to the list's parent, and registers it as the empty view, so
 * the ListView shows it while the adapter is empty.
 */
package com.jallafen.tianxiameishi.android.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** Shows a line of text where an empty list would be. */
public class ListViewUtils {

	public static void setListEmptyView(Activity activity, ListView listView, String text) {
		TextView empty = new TextView(activity);
		empty.setText(text);
		empty.setGravity(Gravity.CENTER);
		empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup parent = (ViewGroup) listView.getParent();
		// Removing the earlier empty view first keeps repeated calls from stacking views.
		if (listView.getEmptyView() != null) {
			parent.removeView(listView.getEmptyView());
		}
		parent.addView(empty);
		listView.setEmptyView(empty);
	}
}
