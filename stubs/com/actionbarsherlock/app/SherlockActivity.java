// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockActivity: an Activity whose options
// menu callbacks receive the Sherlock Menu/MenuItem types, over the platform action bar and menu.
package com.actionbarsherlock.app;

import android.app.Activity;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The platform menu callbacks wrap the menu or item in a new wrapper on every call and pass it to
 * the Sherlock-typed overloads. The action bar wrapper is made on the first call and kept, even
 * when the platform bar was null then.
 */
public class SherlockActivity extends Activity {
    private ActionBar actionBar;
    private MenuInflater menuInflater;

    public ActionBar getSupportActionBar() {
        if (actionBar == null) actionBar = new ActionBar(getActionBar());
        return actionBar;
    }

    public MenuInflater getSupportMenuInflater() {
        if (menuInflater == null) menuInflater = new MenuInflater(this);
        return menuInflater;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(new MenuWrapper(menu));
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return onPrepareOptionsMenu(new MenuWrapper(menu));
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItemWrapper(item));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
