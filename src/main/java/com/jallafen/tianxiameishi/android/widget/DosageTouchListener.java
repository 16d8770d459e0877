/*
 * When the finger lifts, the touched field becomes the view's current dosage field, its cursor
 * moves to the end, the system keyboard is hidden, and the keypad popup opens unless it is already
 * showing.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

/** A tap on a dosage field opens the keypad for it, never the keyboard. */
class DosageTouchListener implements View.OnTouchListener {

	private final CreateMaterialView view;

	DosageTouchListener(CreateMaterialView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			EditText field = (EditText) v;
			view.editText = field;
			field.requestFocus();
			field.setSelection(field.getText().length());
			AndroidUtils.hideSoftInput(v, view.activity);
			if (view.popupWindow == null || !view.popupWindow.isShowing()) {
				view.showSoftwarePanel(v);
			}
		}
		// Returning true consumes every touch, so the EditText's own touch handling never runs.
		return true;
	}
}
