/*
 * Drives a TabHost whose pages are fragments. addTab registers each tab together with its fragment
 * class. onTabChanged hides the visible fragment, then creates or shows the chosen one in one
 * transaction. Finally it asks the owning activity to move its underline.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Tabs whose pages are fragments: each tab's fragment is made when the tab is first shown and
 * hidden, not destroyed, when another is chosen. The screen's underline follows the tab.
 */
class CollectTabManager implements TabHost.OnTabChangeListener {

	private final FragmentActivity activity;
	private final TabHost tabHost;
	/**
	 * These lists run parallel to the tabs: index i holds tab i's fragment class and, once
	 * created, its fragment, which stays null until first shown.
	 */
	private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The fragment now visible, which is hidden on the next change; null before the first.
	 */
	private Fragment current;

	CollectTabManager(FragmentActivity activity, Context context, TabHost tabHost) {
		this.activity = activity;
		this.tabHost = tabHost;
		tabHost.setOnTabChangedListener(this);
	}

	void addTab(TabHost.TabSpec spec, Class<?> fragmentClass) {
		final Context context = activity;
		// The TabHost only gets an empty placeholder view; the real page is a fragment added to
		// android.R.id.tabcontent.
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		});
		// Filled before tabHost.addTab so that a tab change fired while adding finds this tab's
		// class.
		classes.add(fragmentClass);
		fragments.add(null);
		tabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String tabId) {
		int index = tabHost.getCurrentTab();
		// A tab index with no registered class is ignored.
		if (index < 0 || index >= classes.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		Fragment next = fragments.get(index);
		if (next == null) {
			// On the first visit the fragment is created and tagged with the tab id. Later visits
			// only show it, so it keeps its state.
			next = Fragment.instantiate(activity, classes.get(index).getName());
			fragments.set(index, next);
			ft.add(android.R.id.tabcontent, next, tabId);
		} else {
			ft.show(next);
		}
		current = next;
		ft.commitAllowingStateLoss();
		// Runs the transaction now, so the fragment is attached before the underline moves.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Each of the three activity types moves its own underline; any other activity gets no
		// underline move.
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).postTabLineUpdate(index);
		} else if (activity instanceof CollectActivity) {
			((CollectActivity) activity).moveBottomLine(index);
		} else if (activity instanceof UserZoneTabActivity) {
			UserZoneTabActivity.moveBottomLine((UserZoneTabActivity) activity, index);
		}
	}
}
