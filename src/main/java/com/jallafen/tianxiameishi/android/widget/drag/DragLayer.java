/*
 * Floats a snapshot of a dragged list row in its own window above the activity and moves that
 * window with the finger. ListSwapLayout.startDrag calls beginDrag, which takes the row out of its
 * ListSwapLayout, shows the bitmap in an ImageView through the WindowManager, and keeps the layout
 * to report hover positions to. Once startDragging sets the dragging flag, every touch event is
 * routed to onTouchEvent. There the window is shifted by each move delta, the position is
 * translated into the list's content coordinates for updateHover, and the enclosing view is
 * scrolled near the edges. On release the flag clears and the row goes back through
 * finishDragDelayed.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;

public class DragLayer extends FrameLayout {

	public DragLayer(Context context) {
		this(context,null);
	}
	
	public DragLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayer(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		// The context must be a SherlockActivity, or this cast throws ClassCastException; the
		// screen size is read once, here.
		activity = (SherlockActivity)context;
		windowManager = activity.getWindowManager();
		windowParams = new WindowManager.LayoutParams();
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Last touch position in this layer's coordinates, reset on every move so each move is
	 * measured from the previous event.
	 */
	float downX,downY;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_DOWN){
			// The down is recorded here too, because when a child consumes it the down never
			// reaches onTouchEvent.
			downX = ev.getX();
			downY = ev.getY();
		}
		// After startDragging, every event is intercepted so children see nothing until ACTION_UP
		// or ACTION_CANCEL clears the flag.
		if (dragging)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean flag, int left, int top, int right, int bottom) {
		super.onLayout(flag, left, top, right, bottom);
	}

	View dragView;
	boolean dragging = false;

	public final void startDragging(){
		// Only sets the flag; the next event is intercepted and handled by onTouchEvent.
		dragging = true;
	}
	
	/**
	 * dragView must be a child of swapLayout, and swapLayout's grandparent is taken as the
	 * scrolling view.
	 */
	public final void beginDrag(View dragView, ListSwapLayout swapLayout, Bitmap bitmap){
		this.dragView = dragView;
		swapLayout.removeView(dragView);
		this.swapLayout = swapLayout;
		
		View floorView = (View)swapLayout.getParent().getParent();
		
		dragImage = new ImageView(activity);
        dragImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dragImage.setImageBitmap(bitmap);
        dragImage.setBackgroundColor(Color.parseColor("#e2e2e2"));
		
		// A scale of 1 makes the floating window exactly the size of the dragged view.
		float scalePx = 1;
		int scaledWidth = (int)(dragView.getWidth() * scalePx);
		int scaledHeight = (int)(dragView.getHeight() * scalePx);
		
		// Worked example for the vertical conversion below: view top 200, layout top 100, scrollY
		// 150 and action bar 96 give window y 200 + 100 - 150 + 96 = 246.
		int dragLeft = dragView.getLeft() + swapLayout.getLeft();
		// window position of the dragged view: minus the scroll of the enclosing view, plus the action bar height
		int dragTop = dragView.getTop() + swapLayout.getTop() - floorView.getScrollY()+activity.getSupportActionBar().getHeight();
		
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;  
        
        windowParams.x = dragLeft;  
        windowParams.y = dragTop;
          
        windowParams.width = scaledWidth;  
        windowParams.height = scaledHeight;
        
        windowParams.alpha = 0.8f;
		windowManager.addView(dragImage, windowParams);  
		
		dragImage.setOnTouchListener(new DragTouchListener(this,swapLayout));
	}
	
	public final void endDrag(){
		// A second call does nothing, because dragImage is null after the first.
		if (dragImage!=null){
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}
	
	ListSwapLayout swapLayout;
	
	int screenWidth;
	int screenHeight;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_DOWN){
			downX = ev.getX();
			downY = ev.getY();
		}else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// This is a per-event delta, since downX and downY are reset after each move; x going
			// from 100 to 112 shifts the window 12 px right.
			int offsetX = (int) (ev.getX() - downX);
			int offsetY = (int) (ev.getY() - downY);
			
			if (dragImage!=null){
				windowParams.x+=offsetX;
				windowParams.y+=offsetY;
				windowManager.updateViewLayout(dragImage, windowParams);
				
				View floorView = (View)swapLayout.getParent().getParent();
				int x = windowParams.x;
				// Inverse of the conversion in beginDrag: with the numbers there, window y 246
				// maps back to 246 - 100 - 96 + 150 = 200.
				int y = windowParams.y - swapLayout.getTop()-activity.getSupportActionBar().getHeight()+floorView.getScrollY();
				
				
				swapLayout.updateHover(y);
				
				// scroll the enclosing view when the image is dragged near the top or bottom edge
				if (windowParams.y < activity.getSupportActionBar().getHeight() && floorView.getScrollY()>swapLayout.getTop()+20){
					floorView.scrollBy(0, -20);
				}else if (windowParams.y > screenHeight - (int)(activity.getSupportActionBar().getHeight()*2.5f)){
					floorView.scrollBy(0, 20);
				}
			}
			
			downX = ev.getX();
			downY = ev.getY();
		}else if (ev.getAction()==MotionEvent.ACTION_UP || ev.getAction()==MotionEvent.ACTION_CANCEL){
			// The row is handed back only once per drag; endDrag is not called here.
			if (dragging){
				dragging = false;
				swapLayout.finishDragDelayed(dragView);
			}
		}
		// While dragging, returning true keeps the rest of the gesture here.
		if (dragging)
			return true;
		return super.onTouchEvent(ev);
	}
	ImageView dragImage;
	WindowManager.LayoutParams windowParams;
	WindowManager windowManager;
	SherlockActivity activity;

}
