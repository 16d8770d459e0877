// Part of the ActionBarSherlock stand-in: a com.actionbarsherlock.view.Menu over a platform menu.
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MenuWrapper implements Menu {
    private final android.view.Menu menu;

    public MenuWrapper(android.view.Menu menu) {
        this.menu = menu;
    }

    public android.view.Menu unwrap() {
        return menu;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return new MenuItemWrapper(menu.add(groupId, itemId, order, title));
    }

    @Override
    public MenuItem getItem(int index) {
        // This builds a new wrapper on each call. ActionBarSherlock's own wrapper reuses one
        // wrapper per item.
        return new MenuItemWrapper(menu.getItem(index));
    }

    @Override
    public int size() {
        return menu.size();
    }
}
