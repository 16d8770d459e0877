/*
 * Lays out the dosage keypad's keys from maps, using the software_item layout. Each key view gets
 * a click listener that inserts the map's "text" value at the cursor of CreateMaterialView's
 * current field.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/** A key of the dosage keypad: typing it adds its text at the cursor of the dosage field. */
class SoftwareKeyAdapter extends SimpleAdapter {

	private final CreateMaterialView view;

	SoftwareKeyAdapter(CreateMaterialView view, Context context, List<HashMap<String, String>> data,
			String[] from, int[] to) {
		super(context, data, com.jallafen.tianxiameishi.android.R.layout.software_item, from, to);
		this.view = view;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Key views can be recycled, so the listener is set again on every call. This binds the
		// text of this position, not of the position the view showed before.
		View key = super.getView(position, convertView, parent);
		final String text = ((HashMap<String, String>) getItem(position)).get("text");
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText field = view.editText;
				if (field != null) {
					// The selection start is -1 when the field has no cursor; clamping it to 0
					// inserts the text at the start instead of passing a negative index.
					int at = Math.max(field.getSelectionStart(), 0);
					field.getText().insert(at, text);
				}
			}
		});
		return key;
	}
}
