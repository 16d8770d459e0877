/*
 * Lets a user reorder rows by long-pressing one and dragging a snapshot of it. A press seen in
 * onInterceptTouchEvent makes startDrag record offsets and give the touched row a long-click
 * listener; the long click copies the row into a bitmap and showDragView floats it in its own
 * window, which is when isDragging turns true. While dragging, onTouchEvent sends each move to
 * autoScrollDuringDrag, which moves the image, tracks the row under the finger in toPosition and
 * scrolls near the edges. A lift reports fromPosition and toPosition to the OnItemMoveListener,
 * and a cancel drops the drag unreported. interceptTouch and consumeTouch answer
 * ScrollViewEx.InterceptListener from the same drag state, and expand resizes the list to its full
 * content height.
 */
package com.solvalor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class DragListView extends ListView implements ScrollViewEx.InterceptListener {

	private Bitmap dragBitmap = null;
	private ImageView dragView = null;

	/**
	 * Adapter positions of the dragged row and of its current target, -1 when no drag is under
	 * way.
	 */
	private int fromPosition = -1;
	private int toPosition = -1;

	/**
	 * touchOffset is the finger's distance from the touched row's top-left corner; windowOffset is
	 * the list's screen origin (raw minus local coordinates). Together they keep the floating
	 * image aligned with the row as the finger moves.
	 */
	private int touchOffsetX = 0;
	private int touchOffsetY = 0;

	private int windowOffsetX = 0;
	private int windowOffsetY = 0;

	private int touchSlop = 0;
	/**
	 * Vertical bounds in list coordinates; a finger above scrollUpBound or below scrollDownBound
	 * scrolls the list.
	 */
	private int scrollUpBound = 0;
	private int scrollDownBound = 0;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams dragParams = null;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Mode 1 is TRANSCRIPT_MODE_NORMAL: the list scrolls to its end when data changes while
		// the last row is visible.
		setTranscriptMode(1);
	}

	public interface OnItemMoveListener {
		public void onItemMove(int fromPosition, int toPosition);
	}

	/** The same notice, as the step adapter implements it. */
	public interface DragListViewNotify extends OnItemMoveListener {
		void on_drag_item(int from, int to);

		/**
		 * Forwards the notice to on_drag_item, so an implementer of this interface can be passed
		 * straight to set_notify.
		 */
		default void onItemMove(int fromPosition, int toPosition) {
			on_drag_item(fromPosition, toPosition);
		}
	}

	private OnItemMoveListener onItemMoveListener = null;

	public void set_notify(OnItemMoveListener onItemMoveListener) {
		this.onItemMoveListener = onItemMoveListener;
	}

	/**
	 * All three must be set: a long click whose snapshot failed sets fromPosition but leaves
	 * dragView null, so no drag begins.
	 */
	public boolean isDragging() {
		if (dragView == null) {
			return false;
		} else if (fromPosition == -1) {
			return false;
		}

		return dragParams != null;
	}

	private boolean startDrag(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Returns true even though nothing starts yet; the drag waits for the long click installed
		// below.
		final int position = pointToPosition(x, y);
		if (position == ListView.INVALID_POSITION) {
			return false;
		}

		View child = getChildAt(position - getFirstVisiblePosition());
		touchOffsetX = x - child.getLeft();
		// Example: a touch at local (50, 300), raw (50, 500), on a row whose top is 280 gives
		// touchOffset (50, 20) and windowOffset (0, 200), so the floating image opens at screen y
		// 300 - 20 + 200 = 480, exactly over the row.
		touchOffsetY = y - child.getTop();

		windowOffsetX = (int) event.getRawX() - x;
		windowOffsetY = (int) event.getRawY() - y;

		// A long press on the touched row starts the drag with a snapshot of that row
		child.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int listViewHeight = getHeight();
				// The bounds are drawn in around the press so a drag starting near an edge does
				// not scroll at once. Example: height 900, y 200, slop 24 give an up bound of
				// min(176, 300) = 176 and a down bound of max(224, 600) = 600.
				scrollUpBound = Math.min(y - touchSlop, listViewHeight / 3);
				scrollDownBound = Math.max(y + touchSlop, listViewHeight * 2 / 3);
				fromPosition = toPosition = position;
				// Enabling the drawing cache renders the row so it can be copied; any failure
				// leaves bitmap null, and showDragView then shows nothing.
				child.setDrawingCacheEnabled(true);
				Bitmap bitmap = null;
				try {
					bitmap = Bitmap.createBitmap(child.getDrawingCache());
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				child.setDrawingCacheEnabled(false);
				child.destroyDrawingCache();
				showDragView(bitmap, x, y);
				return true;
			}
		});
		return true;
	}

	private boolean autoScrollDuringDrag(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		updateDragPosition(x, y);

		// Once the finger leaves its starting zone, the bounds return to the outer thirds.
		if (y >= getHeight() / 3) {
			scrollUpBound = getHeight() / 3;
		}

		if (y <= getHeight() * 2 / 3) {
			scrollDownBound = getHeight() * 2 / 3;
		}

		int speed = 0;
		// Example with height 900 and down bound 600: y above 750 scrolls 16 pixels per move, y
		// between 600 and 750 scrolls 4, and 1 when the last row is already visible. Upward, a
		// finger below half the up bound scrolls 16, otherwise 4.
		if (y > scrollDownBound) {
			if (getLastVisiblePosition() < getCount() - 1) {
				speed = y > (getHeight() + scrollDownBound) / 2 ? 16 : 4;
			} else {
				speed = 1;
			}
		} else if (y < scrollUpBound) {
			speed = y < scrollUpBound / 2 ? -16 : -4;
			if (getFirstVisiblePosition() == 0) {
				// No upward scroll once the first row is fully shown at the top padding.
				if (getChildAt(0).getTop() >= getPaddingTop()) {
					speed = 0;
				}
			}
		}
		if (speed != 0) {
			// smoothScrollBy moves the content by speed pixels over 30 ms; updateDragPosition has
			// already shifted the target row, so both act on each move.
			smoothScrollBy(speed, 30);
		}

		return true;
	}

	public boolean endDrag(MotionEvent event) {
		clearDragView();
		// The listener hears of every finished drag with a valid target, including one dropped
		// back on its own row, where from equals to.
		if (toPosition >= 0 && toPosition < getCount() && null != onItemMoveListener) {
			onItemMoveListener.onItemMove(fromPosition, toPosition);
		}
		fromPosition = toPosition = -1;
		return true;
	}

	private void clearDragView() {
		// Recycles the snapshot and removes the floating window, skipping whatever is already
		// cleared.
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (dragView == null) {
			return;
		}
		windowManager.removeView(dragView);
		dragView.setImageDrawable(null);
		dragView = null;
	}

	private void showDragView(Bitmap bitmap, int x, int y) {
		// Removing any earlier floating image first keeps at most one drag window at a time.
		clearDragView();
		if (bitmap == null) {
			return;
		}
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.LEFT | Gravity.TOP;
		dragParams.x = x - touchOffsetX + windowOffsetX;
		dragParams.y = y - touchOffsetY + windowOffsetY;
		dragParams.width = LayoutParams.WRAP_CONTENT;
		dragParams.height = LayoutParams.WRAP_CONTENT;

		// Not focusable and not touchable, so touches keep reaching the list under the image;
		// layout in screen with no limits lets x and y be raw screen coordinates and the image
		// extend past the edges.
		int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dragParams.flags = flag;

		// The translucent format lets the 0.7 alpha set on moves take effect.
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bitmap);
		iv.setPadding(0, 0, 0, 0);

		windowManager.addView(iv, dragParams);
		dragView = iv;
		dragBitmap = bitmap;
	}

	private void updateDragPosition(int x, int y) {
		int offset = 8;
		if (dragView != null) {
			// Continuing the example, a finger at local y 350 puts the image top at screen y 350 -
			// 20 + 200 = 530.
			dragParams.alpha = 0.7f;
			dragParams.x = x - touchOffsetX + windowOffsetX;
			dragParams.y = y - touchOffsetY + windowOffsetY;
			windowManager.updateViewLayout(dragView, dragParams);
		}
		int position = pointToPosition(x, y);
		// Over a divider or outside the rows, toPosition keeps the last row the finger was over.
		if (position != ListView.INVALID_POSITION) {
			toPosition = position;
		}
		int speed = 0;
		// Above the up bound the target row is shifted 8 pixels down, below the down bound 8
		// pixels up, via setSelectionFromTop.
		if (y < scrollUpBound) {
			speed = offset;
		} else if (y > scrollDownBound) {
			speed = -offset;
		}
		if (speed != 0) {
			int scrollToPosition = toPosition;
			View scrollToView = getChildAt(scrollToPosition - getFirstVisiblePosition());
			// A kept target that the auto-scroll has moved out of view has no row to shift.
			if (scrollToView != null) {
				int top = scrollToView.getTop();
				setSelectionFromTop(scrollToPosition, top + speed);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that builds the view, so a posted adjustHeightTask runs
	 * after the work already queued there.
	 */
	private Handler handler = new Handler();

	Runnable adjustHeightTask = new Runnable() {

		@Override
		public void run() {
			int height = measureContentHeight();
			ViewGroup.LayoutParams params = getLayoutParams();
			// Row heights plus the dividers between rows: five rows of 120 with 2-pixel dividers
			// give 600 + 4 * 2 = 608.
			params.height = height + getDividerHeight() * Math.max(0, getCount() - 1);
			setLayoutParams(params);
		}
	};

	/** Grows the list to show all its rows, once the rows are laid out. */
	public void expand() {
		handler.post(adjustHeightTask);
	}

	/**
	 * Sums every row's height at the list's width: rows on screen are measured in place, and the
	 * others are built by the adapter without a recycled view. The adapter must be a BaseAdapter.
	 */
	public int measureContentHeight() {
		BaseAdapter adapter = (BaseAdapter) getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < getCount(); i++) {
			View v = getChildAt(i - getFirstVisiblePosition());
			if (v == null) {
				v = adapter.getView(i, null, this);
			}
			if (v == null) {
				continue;
			}
			int width = getMeasuredWidth();
			if (width <= 0) {
				// Before the list has been measured its width is 0, so it measures itself with
				// unspecified specs to get a width for the rows.
				measure(0, 0);
				width = getMeasuredWidth();
			}
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += v.getMeasuredHeight();
		}
		return totalHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a drag is shown, every event goes to the drag and none reaches normal scrolling or
		// clicks.
		if (isDragging()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				autoScrollDuringDrag(event);
				break;
			}
			case MotionEvent.ACTION_UP: {
				endDrag(event);
				break;
			}
			// A cancel drops the drag without calling the listener.
			case MotionEvent.ACTION_CANCEL: {
				clearDragView();
				fromPosition = toPosition = -1;
				break;
			}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only starts tracking; returning the superclass result lets the press reach the row
			// so its long click can fire.
			startDrag(event);
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean interceptTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			return false;
		default:
			if (this.isDragging()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean consumeTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			return false;
		default:
			if (this.isDragging()) {
				return true;
			}
			break;
		}
		return false;
	}

}
