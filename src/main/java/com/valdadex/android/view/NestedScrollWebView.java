/*
 * A WebView that acts as a nested-scrolling child. On each move it first offers the vertical delta
 * to the parent, then reports how much its own scroll takes and passes on the rest. When the
 * parent moves the view on screen, the event coordinates are shifted by that amount, so the
 * WebView sees a steady finger position. totalOffset adds up these shifts from ACTION_DOWN onward.
 * The NestedScrollingChild methods all delegate to NestedScrollingChildHelper.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 支持NestedScroll功能的WebView
 */

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    private NestedScrollingChildHelper nestedHelper;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScroll();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScroll();
    }

    private void initNestedScroll() {
        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The copy receives this move's extra shifts, and it is what the WebView scrolls with. It
        // is recycled before returning.
        MotionEvent copyEvent = MotionEvent.obtain(event);
        // 根据当前的事件类型执行对应事件
        boolean eventHandle = false;
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {// 滑动事件按下处理
            // A new gesture starts with no accumulated shift.
            totalOffset = 0;
        }
        // 记录原始Y坐标，随后event会加上总偏移量
        int offsetY = (int) event.getY();

        // Both events are shifted by the shifts accumulated earlier in the gesture, while offsetY
        // keeps the raw value for the delta math.
        event.offsetLocation(0, totalOffset);
        copyEvent.offsetLocation(0, totalOffset);
        // 根据情况修改是否执行事件
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = offsetY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                eventHandle = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger also ends the nested scroll.
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                eventHandle = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastY 500 and now 480 give dy 20.
                int dy = this.lastY - offsetY;
                // 父view是否消耗
                if (dispatchNestedPreScroll(0, dy, consumedArr, scrollOffsetArr)) {
                    dy -= consumedArr[1];
                    copyEvent.offsetLocation(0, scrollOffsetArr[1]);
                    totalOffset += scrollOffsetArr[1];
                }

                // lastY is kept in raw coordinates corrected by how far the parent moved the view.
                this.lastY = offsetY - scrollOffsetArr[1];
                int oldY = getScrollY();
                // Estimates the WebView's own share, clamped at the top edge: scrollY 3 and dy -10
                // give 0, consumed -3 and unconsumed -7.
                int newScrollY = Math.max(0, oldY + dy);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = dy - dyConsumed;
                // 将滚动量分发给父view
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffsetArr)) {
                    // 父view发生偏移时修正坐标
                    this.lastY = this.lastY - scrollOffsetArr[1];
                    copyEvent.offsetLocation(0, scrollOffsetArr[1]);
                    totalOffset += scrollOffsetArr[1];
                }
                // The WebView receives the shifted copy, not the original event.
                eventHandle = super.onTouchEvent(copyEvent);
                break;
        }
        copyEvent.recycle();
        return eventHandle;
    }

    // 以下是实现NestedScrollingChild接口中的相应方法
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enable) {
        nestedHelper.setNestedScrollingEnabled(enable);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    /**
     * Raw Y of the previous event, corrected for parent shifts.
     */
    private int lastY;
    // 用于记录在滑动view的过程中的偏移量总和
    private int totalOffset;
    /**
     * Reused on every event; index 1 holds the Y values.
     */
    private final int[] scrollOffsetArr = new int[2];
    private final int[] consumedArr = new int[2];
}
