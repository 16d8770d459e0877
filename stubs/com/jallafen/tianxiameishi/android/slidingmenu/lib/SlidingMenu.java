// Stand-in for the SlidingMenu library that the app bundled in its own package: a plain side menu.
package com.jallafen.tianxiameishi.android.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu over the screen's content: toggle shows or hides the menu view, showContent hides
 * it. While sliding is disabled the menu stays closed. Stands in for the sliding-menu library the
 * app bundled in this package.
 */
public class SlidingMenu extends FrameLayout {

	/** Told each time the menu opens. */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout content;
	private View menu;
	private boolean slidingEnabled = true;
	private OnOpenListener onOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getContent() {
		return content;
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(View.GONE);
		addView(menu, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5,
				LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
		if (!enabled) {
			showContent();
		}
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (menu == null || !slidingEnabled) {
			return;
		}
		menu.setVisibility(View.VISIBLE);
		menu.bringToFront();
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
