// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.ActionBar, over the platform action bar of
// the activity (a window without one makes these calls do nothing and report height 0).
package com.actionbarsherlock.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setBackgroundDrawable(Drawable d) {
        if (bar != null) bar.setBackgroundDrawable(d);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public int getHeight() {
        return bar == null ? 0 : bar.getHeight();
    }
}
