// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuItem, over android.view.MenuItem.
package com.actionbarsherlock.view;

public interface MenuItem {
    int SHOW_AS_ACTION_NEVER = android.view.MenuItem.SHOW_AS_ACTION_NEVER;
    int SHOW_AS_ACTION_IF_ROOM = android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM;
    int SHOW_AS_ACTION_ALWAYS = android.view.MenuItem.SHOW_AS_ACTION_ALWAYS;
    int SHOW_AS_ACTION_WITH_TEXT = android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT;

    int getItemId();

    CharSequence getTitle();

    MenuItem setTitle(CharSequence title);

    MenuItem setVisible(boolean visible);

    void setShowAsAction(int actionEnum);
}
