/*
 * Backspace for the dosage keypad. It acts on whichever field CreateMaterialView currently holds
 * in editText.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.view.View;
import android.widget.EditText;

/** The keypad's delete key: removes the character before the cursor. */
class SoftwareDeleteClickListener implements View.OnClickListener {

	private final CreateMaterialView view;

	SoftwareDeleteClickListener(CreateMaterialView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		EditText field = view.editText;
		if (field == null) {
			return;
		}
		int at = field.getSelectionStart();
		// getSelectionStart gives -1 with no cursor and 0 at the start, so only a cursor past the
		// first character deletes. For example, a cursor at 3 removes the character at index 2.
		if (at > 0) {
			field.getText().delete(at - 1, at);
		}
	}
}
