/*
 * Hands touches between this layout's parent and the child ViewPager given to setChild_viewpager.
 * A down asks the parent not to intercept. A move outward past the first or last page, an up or a
 * cancel lets it intercept again. onInterceptTouchEvent always returns false, so this layout never
 * takes the events itself.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

// 重写父ViewPager的拦截规则
public class ParentViewpagerEx extends RelativeLayout {
	private ViewPager childViewPager;
	private float downX;
	/**
	 * Page index of the child at the last ACTION_DOWN; 0 before the first touch.
	 */
	private int currentItemOnDown = 0;

	public ParentViewpagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentItem_OnDown() {
		return currentItemOnDown;
	}

	/*
	 * 判断规则：按下时请求父控件不拦截；移动时若子ViewPager已处于边界（第一页向右滑动、最后一页向左滑动），则允许父控件拦截；抬起或取消时允许父控件拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// childViewPager and its adapter must be set before the first touch, since the down and
		// move cases read them.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			currentItemOnDown = childViewPager.getCurrentItem();
			break;

		case MotionEvent.ACTION_MOVE:
			// With no horizontal movement the direction is unknown, so at either end page the
			// parent may intercept.
			if (downX == event.getX()) {
				if (childViewPager.getCurrentItem() == 0 || childViewPager.getCurrentItem() == childViewPager.getAdapter().getCount() - 1) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			} else if (downX > event.getX()) {// 向左移动
				if (childViewPager.getCurrentItem() == childViewPager.getAdapter().getCount() - 1) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			} else if (downX < event.getX()) {// 向右移动
				if (childViewPager.getCurrentItem() == 0) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			return false;

		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			return false;

		default:
			return false;
		}

		// Only ACTION_DOWN reaches here. Moves that are not at an edge make no call, so this
		// disallow stays in force for them.
		getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	public void setChild_viewpager(ViewPager child_viewPager) {
		this.childViewPager = child_viewPager;
	}

}
