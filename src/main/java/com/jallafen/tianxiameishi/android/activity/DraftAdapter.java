/*
 * Lists DraftActivity's draftList as two-line rows. In edit mode each row shows a check mark from
 * selectedFlags, and a tap toggles it. Otherwise a tap opens the draft in PaiUploadActivity or
 * RecipeUploadActivity, depending on its "type".
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Draft rows (name over time). In edit mode a tap marks the row for deleting; otherwise it opens
 * the draft in its upload screen.
 */
class DraftAdapter extends BaseAdapter {

	private final DraftActivity activity;

	DraftAdapter(DraftActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Reads the activity's list each time, so a refresh that replaces draftList is seen here.
		return activity.draftList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.draftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the row view when the list offers one, else inflates the platform's two-line
		// layout.
		View row = convertView != null ? convertView : LayoutInflater.from(activity)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		final HashMap<String, String> draft = activity.draftList.get(position);
		// selectedFlags must be at least as long as draftList; DraftRefreshTask creates both
		// together.
		String mark = activity.editMode ? (activity.selectedFlags[position] ? "☑ " : "☐ ") : "";
		((TextView) row.findViewById(android.R.id.text1)).setText(mark + draft.get("name"));
		((TextView) row.findViewById(android.R.id.text2)).setText(draft.get("time"));
		// The listener is set on every bind, so a reused row always acts on its current position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.editMode) {
					activity.selectedFlags[position] = !activity.selectedFlags[position];
					// The select-all label follows the flags and reads "取消全选" once every draft is
					// marked.
					activity.selectAllView.setText(activity.isAllSelected() ? "取消全选" : "全选");
					// Redraws the list so the toggled row's mark changes.
					notifyDataSetChanged();
				} else {
					// Any type other than "pai" opens the recipe upload screen.
					Intent intent = new Intent(activity, "pai".equals(draft.get("type"))
							? PaiUploadActivity.class : RecipeUploadActivity.class);
					intent.putExtra("draftId", draft.get("id"));
					activity.startActivity(intent);
				}
			}
		});
		return row;
	}
}
