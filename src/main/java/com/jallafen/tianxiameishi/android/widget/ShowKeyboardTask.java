package com.jallafen.tianxiameishi.android.widget;

/** Opens the expressions once the keyboard has gone. */
class ShowKeyboardTask implements Runnable {

	private final CommentEditView view;

	ShowKeyboardTask(CommentEditView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.showExpressionPanel();
	}
}
