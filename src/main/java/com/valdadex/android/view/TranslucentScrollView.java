/*
 * On each scroll the view reports the raw offsets to its listener twice, through onScrolled and
 * onScrollChanged. It then works out the alpha from the range given to setTranslucentRange. Only
 * when that alpha differs from the last one sent does it report it, through both onAlphaChanged
 * and onTranslucentChanged.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

/**
 * A NestedScrollView that turns its scroll position into a title bar alpha: 0 above the start of the
 * translucent range, 255 past its end, in proportion between.
 */
public class TranslucentScrollView extends NestedScrollView {

    /** Scroll and alpha changes; a screen overrides the pair it names. */
    public static abstract class ScrollListener {
        public void onScrolled(int scrollX, int scrollY, int oldX, int oldY) {
        }

        public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        }

        public void onAlphaChanged(int alpha) {
        }

        public void onTranslucentChanged(int alpha) {
        }
    }

    private ScrollListener listener;
    private int rangeStart;
    private int rangeEnd;
    /**
     * Starts at -1, which no computed alpha can equal, so the first scroll with a listener always
     * reports an alpha.
     */
    private int lastAlpha = -1;

    public TranslucentScrollView(Context context) {
        super(context);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTranslucentChangedListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setTranslucentRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public int getTranslucentAlpha(int start, int end) {
        int y = getScrollY();
        if (y <= start) return 0;
        // An empty or reversed range gives 255 as soon as the offset passes start, which also
        // keeps the division below from dividing by zero.
        if (y >= end || end <= start) return 255;
        // Example: start 100, end 300 and scroll 200 give 100 * 255 / 200 = 127 in integer maths.
        return (y - start) * 255 / (end - start);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) return;
        listener.onScrolled(l, t, oldl, oldt);
        listener.onScrollChanged(l, t, oldl, oldt);
        int alpha = getTranslucentAlpha(rangeStart, rangeEnd);
        if (alpha != lastAlpha) {
            lastAlpha = alpha;
            listener.onAlphaChanged(alpha);
            listener.onTranslucentChanged(alpha);
        }
    }
}
