package com.jallafen.tianxiameishi.android.widget;

import android.view.View;
import android.widget.PopupWindow;

/** When the keypad closes the form scrolls back by what it was moved up. */
class SoftwareDismissListener implements PopupWindow.OnDismissListener {

	private final CreateMaterialView view;
	private final View parent;

	SoftwareDismissListener(CreateMaterialView view, View parent) {
		this.view = view;
		this.parent = parent;
	}

	@Override
	public void onDismiss() {
		if (view.scrollOffset != 0) {
			parent.scrollBy(0, -view.scrollOffset);
			view.scrollOffset = 0;
		}
		view.dismissed = true;
	}
}
