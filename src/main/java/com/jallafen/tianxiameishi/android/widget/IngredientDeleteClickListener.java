/*
 * Closes the dosage keypad before removing the row, so the popup is not left open after its field
 * is gone.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.view.View;

/** Removes the ingredient row. */
class IngredientDeleteClickListener implements View.OnClickListener {

	private final CreateMaterialView view;

	IngredientDeleteClickListener(CreateMaterialView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.dismissPopupIfShowing();
		view.removeItem(v);
	}
}
