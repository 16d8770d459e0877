// Part of the ActionBarSherlock stand-in: a com.actionbarsherlock.view.MenuItem over a platform menu item.
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.MenuItem;

/**
 * Every call goes straight to the wrapped platform item; the setters return this wrapper, not the
 * platform item.
 */
public class MenuItemWrapper implements MenuItem {
    private final android.view.MenuItem item;

    public MenuItemWrapper(android.view.MenuItem item) {
        this.item = item;
    }

    @Override
    public int getItemId() {
        return item.getItemId();
    }

    @Override
    public CharSequence getTitle() {
        return item.getTitle();
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        item.setTitle(title);
        return this;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        item.setVisible(visible);
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        item.setShowAsAction(actionEnum);
    }
}
