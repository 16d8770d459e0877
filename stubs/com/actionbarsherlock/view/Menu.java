// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.Menu: the options menu, here a view of the
// platform android.view.Menu.
package com.actionbarsherlock.view;

public interface Menu {
    MenuItem add(int groupId, int itemId, int order, CharSequence title);

    MenuItem getItem(int index);

    int size();
}
