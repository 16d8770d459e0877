/*
 * After each edit, enables the owning view's send button only when the text holds something
 * besides whitespace; for example, "  " leaves it disabled.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.text.Editable;
import android.text.TextWatcher;

/** The send button works only while there is text. */
class CommentTextWatcher implements TextWatcher {

	private final CommentEditView view;

	CommentTextWatcher(CommentEditView view) {
		this.view = view;
	}

	/**
	 * Only afterTextChanged acts; TextWatcher requires the other two callbacks.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		view.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
