/*
 * A CoordinatorLayout behavior that follows vertical nested scrolls and keeps a running total of
 * scroll distance for its child, restarting the count whenever the scroll direction reverses.
 */
package com.solvalor.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class ScrollToTopBehavior extends CoordinatorLayout.Behavior<View> {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    private int scrolledDistance = 0;

    public ScrollToTopBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                                  int dx, int dy, int[] consumed) {
        // A reversal, such as a total of -30 followed by dy +5, cancels any running child
        // animation and resets the total to 0 before dy is added, giving 5, so the total only
        // measures the current direction.
        if ((dy > 0 && scrolledDistance < 0) || (dy < 0 && scrolledDistance > 0)) {
            child.animate().cancel();
            scrolledDistance = 0;
        }

        scrolledDistance += dy;

        // The total is compared with the child's height when scrolling down and with 0 when
        // scrolling up, each together with the child's visibility.
        if (scrolledDistance > child.getHeight() && child.getVisibility() == View.VISIBLE) {
        } else if (scrolledDistance < 0 && child.getVisibility() != View.VISIBLE) {
        }
    }
}
