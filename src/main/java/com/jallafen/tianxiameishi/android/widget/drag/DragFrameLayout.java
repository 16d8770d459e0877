/*
 * Extends FrameLayout and adds no behaviour of its own: its constructors, layout pass and both
 * touch handlers all pass straight to FrameLayout, so it lays out and handles touches exactly as
 * its superclass does.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DragFrameLayout extends FrameLayout{
	
	/**
	 * Constructor used when inflating from XML; it chains to the three-argument form with a
	 * default style of 0.
	 */
	public DragFrameLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public DragFrameLayout(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs,defStyle);
		
		
	}
	
	
	float []offset = new float[2];
	
	private int[] windowLocation = new int[2];
	@Override
	protected void onLayout(boolean flag,int left,int top,int right,int bottom){
		super.onLayout(flag, left, top, right, bottom);
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return super.onInterceptTouchEvent(ev);
	}
	
	private int[] parentLocation = new int [2];
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	
}
