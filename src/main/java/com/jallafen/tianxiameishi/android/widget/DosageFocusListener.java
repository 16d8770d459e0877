package com.jallafen.tianxiameishi.android.widget;

import android.view.View;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

/** A dosage field that gets focus takes the keypad instead of the keyboard. */
class DosageFocusListener implements View.OnFocusChangeListener {

	private final CreateMaterialView view;

	DosageFocusListener(CreateMaterialView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			view.editText = (EditText) v;
			AndroidUtils.hideSoftInput(v, view.activity);
			view.showSoftwarePanel(v);
		} else {
			view.dismissPopupIfShowing();
		}
	}
}
