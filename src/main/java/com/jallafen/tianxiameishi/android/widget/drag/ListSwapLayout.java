/*
 * Places its children in a grid of fixed-size cells, set up in the constructor as one column, with
 * each child's column and row kept in its LayoutParams. startDrag snapshots a child and passes it
 * to a DragLayer three parents up, which feeds finger positions back through updateHover. Each
 * newly hovered row queues a SwapTask on the scheduler, and shiftViews with placeView slide the
 * rows in between toward the vacant cell with delayed animations. onMeasure turns each child's
 * cell into pixel bounds through computeBounds, and onLayout then places children at those stored
 * bounds.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

import java.util.HashMap;

public class ListSwapLayout extends ViewGroup {
	
	public ListSwapLayout(Context context) {
		this(context, null);
	}
	
	public ListSwapLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ListSwapLayout(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		activity = (Activity)context;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Only one row is accepted until setRowCount raises it, since addChild rejects any row
		// past rowCount - 1.
		columnCount = 1;
		rowCount = 1;
		// The cell width is the screen width minus four 10dp margins.
		cellWidth = screenWidth - BitmapUtils.dip2px(activity, 10f) * 2 - BitmapUtils.dip2px(activity, 10f) * 2;
		cellHeight = BitmapUtils.dip2px(activity, 160/2f);
		horizontalSpacing = 0;
		verticalSpacing = BitmapUtils.dip2px(activity, 10f);
	}
	
	int screenWidth,screenHeight;
	
	int columnCount = 0;
	int rowCount = 0;
	int cellWidth = 0;
	int cellHeight = 0;
	int horizontalSpacing = 0;
	int verticalSpacing = 0;
	
	Activity activity;
	
	private final SwapScheduler swapScheduler = new SwapScheduler();

	int[] hoverCell = new int[2];
	
	private int lastHoverColumn = -1;
	private int lastHoverRow = -1;
	
	/**
	 * y is in this layout's content coordinates. A row counts as hovered only when y falls in the
	 * middle third of its cell, and the spacing between rows is not included. With dip2px(5) = 10,
	 * cellHeight 160 and spacing 20, row 1 spans 190 to 350 and matches for y in 243..296. If no row matches,
	 * hoverCell keeps its previous value.
	 */
	public final void updateHover(int y){
		// Find the hover cell
		int[] cell = hoverCell;
		for (int i = 0; i < rowCount; i++) {
			// Only the last column is probed, and rows with no child there are skipped.
			View child = findChildAt(columnCount-1, i);
			if (child == null)
				continue;
			int top = BitmapUtils.dip2px(activity, 5) + i*(cellHeight + verticalSpacing);
			if (y < top+cellHeight/3 || y > top+cellHeight/3*2)
				continue;
			cell[0] = columnCount-1;
			cell[1] = i;
			break;
		}

		hoverCell = cell;
		View child = findChildAt(hoverCell[0], hoverCell[1]);
		// A swap is queued only when the hovered cell differs from the one that last queued, so
		// moving within one row queues once per visit.
		boolean isUnvisitedDraggableChild = (child != null) && (child.getVisibility() == View.VISIBLE)
				& (lastHoverColumn != hoverCell[0] || lastHoverRow != hoverCell[1]);
		
		if (isUnvisitedDraggableChild) {
			SwapTask swapTask = new SwapTask(this);
			swapScheduler.enqueue(swapTask);
			swapScheduler.start();
			lastHoverColumn = hoverCell[0];
			lastHoverRow = hoverCell[1];
		}
	}

	// Moves the views in column 0 between the vacant cell and the target cell into the vacant cell one by one,
	// with shrinking start delays; the vacant cell follows each moved view.
	static void shiftViews(ListSwapLayout layout, int[] vacantCell, int[] targetCell) {
		// Moving down starts one row below the vacant cell when vacantCell[0] >= 0. Delays grow by
		// a step that shrinks by 0.9 each time: 0, 30, 57, 81 ms.
		if (targetCell[1] > vacantCell[1]) {
			int row = vacantCell[0] >= 0 ? vacantCell[1] + 1 : vacantCell[1];
			float step = 30f;
			int delay = 0;
			for (; row <= targetCell[1]; row++) {
				// When placement fails, the vacant cell and delay stay unchanged, so the next row
				// tries the same cell.
				if (layout.placeView(layout.findChildAt(0, row), vacantCell[0], vacantCell[1], delay)) {
					vacantCell[0] = 0;
					vacantCell[1] = row;
					delay = (int) (delay + step);
					step = (float) (step * 0.9);
				}
			}
			return;
		}
		// Moving up starts one row above the vacant cell only when vacantCell[0] == 0; otherwise
		// it starts at the vacant row itself.
		int row = vacantCell[0] == 0 ? vacantCell[1] - 1 : vacantCell[1];
		float step = 30f;
		int delay = 0;
		for (; row >= targetCell[1]; row--) {
			if (layout.placeView(layout.findChildAt(0, row), vacantCell[0], vacantCell[1], delay)) {
				vacantCell[0] = 0;
				vacantCell[1] = row;
				delay = (int) (delay + step);
				step = (float) (step * 0.9);
			}
		}
	}
	
	/**
	 * Keyed by each child's LayoutParams, so placing a child again cancels its animation that is
	 * still in flight.
	 */
	HashMap<ListSwapLayout.LayoutParams,ValueAnimator> runningAnimators = new HashMap<ListSwapLayout.LayoutParams,ValueAnimator>();
	
	private boolean placeView(View dragView,final int column,final int row,int delay){
		// With one column, a row equal to the child count still passes: with 3 children, row 3 is
		// accepted and row 4 is rejected.
		if (columnCount*row + column > getChildCount())
			return false;
		
		if (dragView == null)
			return false;
		
		if (indexOfChild(dragView)==-1)
			return false;
		
		final LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();
		if (runningAnimators.containsKey(layoutParams)){
			ValueAnimator animator = runningAnimators.get(layoutParams);
			animator.cancel();
			runningAnimators.remove(layoutParams);
		}
		final int preLeft = layoutParams.left;
		final int preTop = layoutParams.top;
		
		// layoutPending is forced true so that computeBounds yields the target bounds; the old
		// left and top are then restored, so the child stays put until animated.
		layoutParams.layoutPending = true;
		layoutParams.column = column;
		layoutParams.row = row;
		
		layoutParams.computeBounds(cellWidth, cellHeight, horizontalSpacing, verticalSpacing);
		
		layoutParams.layoutPending = false;
		final int newLeft = layoutParams.left;
		final int newTop = layoutParams.top;
		
		layoutParams.left = preLeft;
		layoutParams.top = preTop;
		
		// No movement: layoutPending is left true, so the next measure computes the bounds
		// directly.
		if (preLeft == newLeft && preTop == newTop){
			layoutParams.layoutPending = true;
			return true;
		}
		// Otherwise layoutPending stays false, so computeBounds in onMeasure leaves left and top
		// alone while the 230 ms animator runs after the delay set by shiftViews.
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(230);
		
		runningAnimators.put(layoutParams, animator);
		
		animator.addUpdateListener(new SwapAnimationUpdateListener(this, layoutParams, preLeft, newLeft, preTop, newTop, dragView));
		animator.addListener(new SwapAnimationListener(this, layoutParams, dragView));
		animator.setStartDelay(delay);
		animator.start();
		return true;
	}
	
	public final int getCellWidth(){
		return cellWidth;
	}
	
	public final int getHorizontalSpacing(){
		return horizontalSpacing;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int childCount = getChildCount();


		// Measure each child to fit its cell.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int cellWidth = this.cellWidth;
			int cellHeight = this.cellHeight;

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			lp.computeBounds(cellWidth, cellHeight, horizontalSpacing, verticalSpacing);
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					      MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}

		// The incoming measure specs are ignored. With rowCount 3, cellHeight 160 and spacing 20,
		// the height is padding + 480 + 40 = padding + 520.
		setMeasuredDimension(getPaddingLeft() + getPaddingRight() + columnCount * cellWidth + (columnCount-1)*horizontalSpacing, 
				getPaddingTop() + getPaddingBottom() + rowCount * cellHeight + (rowCount-1)*verticalSpacing);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for(int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if(view.getVisibility() == GONE)
				continue;

			final LayoutParams lp = (LayoutParams) view.getLayoutParams();

			// The stored bounds are used as they are, with no padding added; GONE children are
			// skipped.
			int childLeft = lp.left;
			int childTop = lp.top;
			view.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
		}
	}
	

	/**
	 * Linear scan that returns the first child whose column and row match, comparing the plain
	 * column and row rather than the expanded ones; any negative argument gives null.
	 */
	public final View findChildAt(int col, int row) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (col>=0 && row>=0){
				if (col == lp.column && row == lp.row) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Holds a child's cell and its pixel bounds. computeBounds recomputes width, height, left and
	 * top only while layoutPending is true, using the expanded cell when expanded is set. For
	 * example, cellHeight 160, vertical spacing 20 and row 2 give top 360.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			columnSpan = 1;
			rowSpan = 1;
		}

		public LayoutParams(int column, int row) {
			// MATCH_PARENT is only a starting value; computeBounds overwrites width and height
			// before the child is measured.
			super(MATCH_PARENT, MATCH_PARENT);
			this.column = column;
			this.row = row;
			columnSpan = 1;
			rowSpan = 1;
		}

		@ViewDebug.ExportedProperty
		public int column;
		@ViewDebug.ExportedProperty
		public int row;
		@ViewDebug.ExportedProperty
		public int columnSpan;
		@ViewDebug.ExportedProperty
		public int rowSpan;

		@ViewDebug.ExportedProperty
		int left;
		@ViewDebug.ExportedProperty
		int top;

		public boolean layoutPending = true;

		public boolean autoSize = true;

		public boolean expanded;
		public int expandedColumn;
		public int expandedRow;

		public final void computeBounds(int cellWidth, int cellHeight, int horizontalSpacing, int verticalSpacing) {
			if (layoutPending) {
				final int columnSpan = this.columnSpan;
				final int rowSpan = this.rowSpan;
				final int col = this.expanded ? this.expandedColumn : this.column;
				final int row = this.expanded ? this.expandedRow : this.row;

				width = cellWidth * columnSpan + (columnSpan-1)*horizontalSpacing - leftMargin - rightMargin;
				height = cellHeight * rowSpan + (rowSpan-1)*verticalSpacing - topMargin - bottomMargin;

				left = (cellWidth + horizontalSpacing) * col + leftMargin;
				top = (cellHeight + verticalSpacing) * row + topMargin;
			}
		}

		@Override
		public String toString(){
			return "("+column+", "+row+")";
		}
	}
	public final void setRowCount(int rowCount){
		this.rowCount = rowCount;
		// requestLayout makes the measured height follow the new row count.
		requestLayout();
	}
	int[] dragCell = new int[2];
	
	public final void startDrag(View dragView){
		
		LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();
		// A new array, so any array passed to attachDragLayer is no longer shared.
		dragCell = new int[]{layoutParams.column,layoutParams.row};
		
		Bitmap bitmap = dragView.getDrawingCache();

        // without a drawing cache, draw the view into a new bitmap
        if (bitmap==null) {
            float scalePx = 1;
            bitmap = Bitmap.createBitmap((int)(dragView.getWidth()*scalePx), (int)(dragView.getHeight()*scalePx), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(bitmap);
            cacheCanvas.scale(scalePx, scalePx);
            dragView.draw(cacheCanvas);
        }
        // The great-grandparent must be a DragLayer, or this cast throws.
        DragLayer layer = (DragLayer)ListSwapLayout.this.getParent().getParent().getParent();
        
        layer.beginDrag(dragView, this, bitmap);
	}
	
	public final void attachDragLayer(final DragLayer dragLayer,final int[] dragCell){
		this.dragLayer = dragLayer;
		// The caller's array is kept by reference, so later writes to dragCell are visible to the
		// caller.
		this.dragCell = dragCell;
	}
	
	public final void endDragOnLayer(){
		if (dragLayer!=null)
			dragLayer.endDrag();
	}
	
	private DragLayer dragLayer;
	
	public final boolean addChild(View view, int index, int id, LayoutParams lp) {
		// A cell outside the grid is refused and the view is not added; negative spans are widened
		// to the whole grid.
		if (lp.column < 0 || lp.column > columnCount - 1 ||
				lp.row	< 0 || lp.row > rowCount -1 )
			return false;

		if (lp.columnSpan < 0)
			lp.columnSpan = columnCount;

		if (lp.rowSpan < 0)
			lp.rowSpan = rowCount;

		view.setId(id);
		addView(view, index, lp);
		return true;
	}
	public final void removeAt(int column, int row){
		View view = findChildAt(column, row);  
		dragCell[0] = column;
		dragCell[1] = row;
		// hoverCell points at the last row index while the removed view still counts, and the swap
		// is queued before removeView.
		hoverCell[0] = 0;
		hoverCell[1] = getChildCount()-1;
		SwapTask swapTask = new SwapTask(this);
		swapScheduler.enqueue(swapTask);
		swapScheduler.start();
		removeView(view);
	}

	public final void finishDragDelayed(final View view){
		// The hover memory is reset so that the first hover of the next drag queues a swap.
		lastHoverColumn = -1;
		lastHoverRow = -1;
		// The Handler binds to the calling thread's Looper; DelayedDragStart runs 150 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new DelayedDragStart(this,view), 150);
	}
	
	public final int getCellHeight(){
		return cellHeight;
	}
	
	public final int getVerticalSpacing(){
		return verticalSpacing;
	}
}
