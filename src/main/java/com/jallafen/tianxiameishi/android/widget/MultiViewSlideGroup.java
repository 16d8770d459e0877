package com.jallafen.tianxiameishi.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jallafen.tianxiameishi.android.activity.StartHelpActivity;

/**
 * Horizontal pager where page i sits at scrollX = i * width, because children are laid out side by
 * side.
 */
public class MultiViewSlideGroup extends ViewGroup{
	
	private int currentPage = 0;  //默认当前页面
	private PageChangeListener listener;
	private Scroller scroller = null; //Scroller show the page automatically
	private int dragState = 0;
	private int touchSlop = 0;
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	private VelocityTracker velocityTracker = null;
	/**
	 * This is in pixels per second, matching computeCurrentVelocity(1000). Being static, it is
	 * shared by every instance.
	 */
	public static int flingVelocity = 600;  
	int lastScrollX,lastScrollY;
	private Activity activity;
	
	public MultiViewSlideGroup(Context context) {
        this(context,null);
    }
	
	public MultiViewSlideGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public MultiViewSlideGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Activity) context;
        scroller = new Scroller(activity);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	/**
	 * Clamps the page, notifies the listener and animates at 2 ms per pixel. Example: width 1080,
	 * scrollX 300, page 1 gives delta 780 and 1560 ms. With no children the page ends up as -1.
	 */
	private void scrollToPage(int page){
		if(page<0){  
            page = 0;  
        }else if(page > getChildCount()-1){  
            page = getChildCount()-1;
        }  
		if(listener != null){
			listener.onPageChanged(page);
        }  
        currentPage = page;  
        final int newX = currentPage * getWidth();  
        final int delta = newX - getScrollX(); 
        scroller.startScroll(getScrollX(), 0, delta, 0,Math.abs(delta) * 2);  
        invalidate();
        if(activity instanceof StartHelpActivity){
        	((StartHelpActivity)activity).selectPoint(page);
        }
	}
	
	public final int getCurrentPage(){
		return currentPage;
	}
	
	/**
	 * Same clamping as scrollToPage, but the 1 ms duration makes it an immediate jump. It does not
	 * update the help indicator.
	 */
	public final void snapToPage(int whichPage){
		if(whichPage < 0){
			whichPage = 0;
		}else if(whichPage > getChildCount() - 1){	
			whichPage = getChildCount()-1;
		}
		if(listener != null){
			listener.onPageChanged(whichPage);
		}
		currentPage = whichPage;  
        final int newX = currentPage * getWidth();  
        final int delta = newX - getScrollX();  
        scroller.startScroll(getScrollX(), 0, delta, 0,1);  
        invalidate();
	}
	
	public final void setOnPageChangeListener(PageChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * While the scroller runs, each frame moves to its current position and posts another
	 * invalidate. The previous scroll position is recorded before the move.
	 */
	public void  computeScroll(){
		if (scroller.computeScrollOffset()) {
		if ((scroller.getCurrX() == getScrollX())
				&& (scroller.getCurrY() == getScrollY())) {
			lastScrollX = getScrollX();
			lastScrollY = scroller.getCurrY();
		} else {
			lastScrollX = getScrollX();
			lastScrollY = scroller.getCurrY();
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
			postInvalidate();
		}
		
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {  
        /* 
         * This method JUST determines whether we want to intercept the motion. 
         * If we return true, onTouchEvent will be called and we do the actual 
         * scrolling there. 
         */  
  
        /* 
         * Shortcut the most recurring case: the user is in the dragging 
         * state and he is moving his finger.  We want to intercept this 
         * motion. 
         */  
        final int action = event.getAction();  
       
        // Once a drag has started, every move is intercepted without re-checking slop.
        if ((action == MotionEvent.ACTION_MOVE)&& (dragState != 0)) {  
            return true;  
        }  
  
        final float x = event.getX();  
        final float y = event.getY();  
          
        switch (action) {  
        case MotionEvent.ACTION_MOVE:  
            /* 
             * dragState can be: 
             * 0 -> the user is not dragging 
             * 1 -> the user is dragging 
             */  
        	final int xDiff = (int) Math.abs(lastTouchX - x);
    		final int yDiff = (int) Math.abs(lastTouchY - y);
    		// The distance is measured from the down point. Only moves past the slop horizontally
    		// and within it vertically start a drag, so vertical gestures stay with the child.
    		if (xDiff > touchSlop && yDiff <= touchSlop)
    			dragState = 1;
    		else 
    			dragState = 0;
            break;  
        case MotionEvent.ACTION_DOWN:  
            /*  
             *  Remember location of down touch. 
             *  ACTION_DOWN always refers to pointer index 0. 
             */  
            lastTouchX = x;  
            lastTouchY = y;  
  
            /* 
             * The user is not dragging if the scroller is at rest. 
             */  
            dragState = scroller.isFinished() ? 0 : 1;  
            break;  
  
        case MotionEvent.ACTION_CANCEL:  
        case MotionEvent.ACTION_UP:  
        	dragState = 0;
            break;  
        }  
  
        /* 
         * The only time we want to intercept motion events is if we are in the 
         * drag mode. 
         */  
        return dragState != 0;  
    } 
	
	protected void onLayout(boolean changed, int left, int top,int right, int bottom) {   
        int childLeft = 0; 
        final int childCount = this.getChildCount();   
        for(int i=0;i<childCount;i++) {   
            final View childView = this.getChildAt(i);   
                        if(childView.getVisibility() != View.GONE) {   
                final int childWidth = childView.getMeasuredWidth();   
                // Gone children still advance childLeft by their measured width, so page offsets
                // stay i * width.
                childView.layout(childLeft, 10, childWidth + childLeft, childView.getMeasuredHeight()); 
            }   
            childLeft += childView.getMeasuredWidth();   
        }   
    }   
	
	
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		// Children get the group's own specs, so each page is as wide as the group.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));  
		int childs = getChildCount();  
		for(int i = 0; i < childs; i++){  
			View childView = getChildAt(i);  
			childView.measure(widthMeasureSpec, heightMeasureSpec);  
	}  
	
	} 
	
	public boolean onTouchEvent(MotionEvent event) {  

        /* 
         * Tracks the location of the pointer on the screen. 
         */  
        if (velocityTracker == null) {  
            velocityTracker = VelocityTracker.obtain();  
        }  
        velocityTracker.addMovement(event);  
  
        // The super result is ignored. Returning true keeps the whole gesture coming here.
        super.onTouchEvent(event);  
  
        final float x = event.getX();  
        final float y = event.getY();  
        switch (event.getAction()) { 
        case MotionEvent.ACTION_DOWN:  
            /* 
             * If the user catches the flinging gallery with his finger, we 
             * want to stop the motion so the screen wont keep scrolling. 
             */  
            if (scroller != null && !scroller.isFinished()) {  
                scroller.abortAnimation();  
            }  
  
            lastTouchX = x;  
            break;  
        case MotionEvent.ACTION_MOVE:  
        	  
            scrollBy((int)(lastTouchX - x), 0);  
            lastTouchX = x;  
            break;  
        case MotionEvent.ACTION_UP:  
        	final VelocityTracker velocityTrackerTemp = velocityTracker;  
        	// A positive velocityX means the finger moved right, which goes back a page.
        	velocityTrackerTemp.computeCurrentVelocity(1000);  
            int velocityX = (int)velocityTrackerTemp.getXVelocity();
	            if(velocityX > flingVelocity && currentPage > 0){//开始加速滚动  
	            	scrollToPage(currentPage - 1);
	            }else if(velocityX < -flingVelocity && currentPage < getChildCount()-1){  
	            	scrollToPage(currentPage + 1);
	            }else {
            	// Rounds to the nearest page. Example: width 1080, scrollX 1700 gives (1700 + 540)
            	// / 1080 = 2.
            	scrollToPage((getScrollX() + (getWidth() / 2)) / getWidth());
            }
           if (velocityTracker != null) {  
            velocityTracker.recycle();  
            velocityTracker = null;  
      }  
  
          /* 
           * Settles down the dragState to be 0 once the user lets go. 
           */  
          dragState = 0;  
          break;  
        case MotionEvent.ACTION_CANCEL:  
        	dragState = 0;  
        	break;  
        }
	return true;
	}
}
