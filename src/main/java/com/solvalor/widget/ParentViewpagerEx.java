/*
 * Decides, for touches headed to a nested ViewPager, when the enclosing parent may take the
 * gesture. The parent is barred from intercepting while the child can still move in the drag
 * direction, and released once the child is on its first or last page. It never intercepts itself.
 * setChild_viewpager must be called with a pager that has an adapter before any touch.
 */
package com.solvalor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 双层viewpager滑动冲突，
 * [功能说明]
 * 解决判断子viewpager的长度，如果滑动到最左边，如果还是请求拦截
 * 不能再被下层的viewpager拦截到，而是该本身监听
 * 
 */
public class ParentViewpagerEx extends RelativeLayout{
	private ViewPager viewPager;
	private float downX;
	private int downItem = 0;
	
	public int getCurrentItem_OnDown(){
		return downItem;
	}

	public ParentViewpagerEx(Context mContext,AttributeSet attrs) {
		super(mContext,attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downItem = viewPager.getCurrentItem();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// No horizontal movement yet: either end page frees the parent.
			if (downX == ev.getX()) {
				if (viewPager.getCurrentItem() == 0|| viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			} else if (downX > ev.getX()) {
				/** 如果viewpager滑动到了最后一页，可以交给上级来处理 */
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
					// Dragging left, say down at x 300 and now at 250, on page 2 of 3 pages frees
					// the parent.
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			} else if (downX < ev.getX()) {
				/** 如果viewpager滑动到了第一页，可以交给上级来处理 */
				if (viewPager.getCurrentItem() == 0) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return false;	
	}
	
	public void setChild_viewpager(ViewPager viewpager){
		this.viewPager = viewpager;
	}
}
