/*
 * Adds a global layout listener on the window's decor view that compares each visible frame height
 * with the last one it accepted. A change of more than a fifth of the root height in either
 * direction is reported as the keyboard opening or closing. The listener is never removed.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells when the soft keyboard opens or closes: the visible part of the window shrinks or grows back. */
public class SoftKeyboardWatcher {

	public interface OnSoftKeyboardChangeListener {
		void onKeyboardShow(int keyboardHeight);

		void onKeyboardHide(int keyboardHeight);
	}

	public static void watch(Activity activity, final OnSoftKeyboardChangeListener listener) {
		final View root = activity.getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastHeight = 0;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int visible = r.height();
				if (lastHeight == 0) {
					lastHeight = visible;
					return;
				}
				int diff = lastHeight - visible;
				// For example with a 2000 px root the threshold is 400, so a 700 px drop calls
				// onKeyboardShow(700) and a 300 px drop does nothing.
				if (diff > root.getHeight() / 5) {
					listener.onKeyboardShow(diff);
					lastHeight = visible;
				} else if (-diff > root.getHeight() / 5) {
					listener.onKeyboardHide(-diff);
					lastHeight = visible;
				}
			}
		});
	}
}
