/*
 * Only gaining focus acts: it closes the dosage keypad so that a name field uses the normal
 * keyboard.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.view.View;

/** Typing a name closes the dosage keypad. */
class IngredientNameFocusListener implements View.OnFocusChangeListener {

	private final CreateMaterialView view;

	IngredientNameFocusListener(CreateMaterialView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			view.dismissPopupIfShowing();
		}
	}
}
