/*
 * A ScrollView whose touch handling an optional listener can veto per event: set_notify stores it,
 * and both onInterceptTouchEvent and onTouchEvent ask it first, falling back to ScrollView's own
 * behaviour when it is absent or answers false.
 */
package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {

	public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewEx(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptListener != null) {
			if (interceptListener.interceptTouch(ev)) {
				// Not intercepting leaves the event to the child view under the touch.
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (interceptListener != null) {
			if (interceptListener.consumeTouch(ev)) {
				// Returning false leaves the event unconsumed by this view.
				return false;
			}
		}

		return super.onTouchEvent(ev);

	}
	public InterceptListener interceptListener = null;

	public void set_notify(InterceptListener _notify) {
		interceptListener = _notify;
	}
	public interface InterceptListener {

		/**
		 * 返回true时本控件不拦截onInterceptTouchEvent()事件
		 */
		public boolean interceptTouch(MotionEvent ev);
		
		/**
		 * 返回true时本控件不消费onTouchEvent()事件
		 */
		public boolean consumeTouch(MotionEvent ev);
		
		
	}

}
