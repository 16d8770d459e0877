/*
 * Lays out children on a grid of equally sized cells and scrolls it vertically by drag, fling and
 * keys, while a floating image can be dragged over the grid to reorder children. Each child
 * carries CellLayoutParams with a column and row; onMeasure settles the spacing and has every
 * params object compute its own pixel size and position, and onLayout then places children at
 * those coordinates. The occupied matrix, indexed [column][row], records filled cells;
 * moveViewToCell updates it and the removal overrides clear entries before delegating. While
 * dragView is set, onTouchEvent moves the image, finds the nearest cell and enqueues a
 * CellMoveTask when the target changes, and lifting the finger calls dropDraggedView. setGridSize
 * must run before any occupancy use, because occupied stays null until then.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Scroller;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class CellLayout extends ViewGroup {

	/**
	 * Defaults only: the constructor replaces both from the display size.
	 */
	private int cellWidth = 100;
	private int cellHeight = 150;
	/**
	 * setGridSize replaces the grid size and reallocates the occupancy matrices to match.
	 */
	int columns = 3;
	private int rows = 3;
	/**
	 * With both presets non-negative, onMeasure copies them into the working spacing; otherwise it
	 * derives spacing from free space, capped at maxSpacing.
	 */
	private int presetHorizontalSpacing = 10;
	private int presetVerticalSpacing = 10;
	/**
	 * Working spacing read by setup and the nearest-cell search; the constructor uses its initial
	 * value of 10 before any measure pass.
	 */
	private int horizontalSpacing = 10;
	private int verticalSpacing = 10;
	private int maxSpacing = 50;
	
	private final Rect tmpRect = new Rect();
	private final TouchState helper = new TouchState();
	

	/**
	 * Scratch holder for one cell center during the nearest-cell search in onTouchEvent.
	 */
	private final int[] cellCenter = new int[2];

	private final int[] scratchPos = new int[2];

	int[] cellIndex = new int[2];


	private boolean layoutPending = false;

	private Rect boundsRect = new Rect();
	
	private int[] locationBuffer = new int[2];

	int[] tmpLocation = new int[2];

	private boolean animating = false;

	private ArrayList<View> pendingViews = new ArrayList<View>();
	/**
	 * Holds at most one animator per child's params, so moveViewToCell can cancel a running move
	 * before starting another.
	 */
	HashMap<CellLayoutParams, ValueAnimator> runningAnimators = new HashMap<CellLayoutParams, ValueAnimator>();
	
	private final Rect drawRect = new Rect();

	private boolean enabled = true;
	
	private View hoverView = null;
	/**
	 * True while a gesture is handled by this view rather than its children; onInterceptTouchEvent
	 * returns it to take over the event stream.
	 */
	private boolean dragActive = false;
	private boolean smoothScroll = true;

	/**
	 * -1 means no pointer is tracked.
	 */
	private int activePointerId = -1;
	Paint paint = new Paint();
	private int touchSlop;
	private final SwapScheduler taskQueue = new SwapScheduler();
	/**
	 * Cell under the dragged image, updated on each move; removeCell instead points it at the last
	 * occupied index.
	 */
	int[] targetCell = new int[2];
	/**
	 * Cell for which a move task was last enqueued, or -1; stops repeated tasks while the finger
	 * stays over one cell.
	 */
	private int lastTargetX = -1;
	private int lastTargetY = -1;
	int[] removedCell = new int[2];


	/**
	 * Recycled rects for the nearest-cell search, refilled with columns * rows entries when empty
	 * and emptied by setGridSize.
	 */
	private final Stack<Rect> rectPool = new Stack<Rect>();
	private boolean scrollingToFocus;
	/**
	 * Read by smoothScrollBy to choose between an animated scroll and an immediate jump.
	 */
	private long lastScrollTime;
	private Scroller scroller;
	/**
	 * Float position of the active pointer, used for scroll deltas and slop checks.
	 */
	private float lastTouchY;
	private float lastTouchX;
	/**
	 * Integer position from the previous event, used to offset the drag image by the finger's
	 * movement.
	 */
	int lastTouchY2;
	int lastTouchX2;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Cast from the constructor's context, so a non-Activity context throws ClassCastException.
	 */
	Activity activity;

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Drives flings and animated scrolls; computeScroll advances it each frame.
		scroller = new Scroller(getContext());
		setFocusable(true);
		// Children get focus first, and this layout only takes it when no child accepts.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		activity = (Activity) context;

		// Status bar height read from the internal dimension resources
		int statusHeight = 0;
		// Reads the integer field status_bar_height from the internal dimen class by reflection
		// and resolves it to pixels; any failure leaves statusHeight at 0 and prints the stack
		// trace.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(o)
					.toString());
			statusHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Three columns with two gaps and a margin on each side; for example a 1080-pixel screen,
		// a margin of 30 and spacing 10 gives (1080 - 60 - 20) / 3 = 333.
		cellWidth = (screenWidth - BitmapUtils.dip2px(context, 10) * 2
				- horizontalSpacing * 2) / 3;
		// Fallback height used when the reflection above failed.
		if (statusHeight == 0)
			statusHeight = 60;
		// Three rows fit the screen minus the status bar, a 45-unit band and two margins; with a
		// 1920 screen, status 75, band 135 and margins 30 this is (1920 - 75 - 135 - 60) / 3 =
		// 550.
		cellHeight = (screenHeight - statusHeight
				- BitmapUtils.dip2px(context, 45) - BitmapUtils.dip2px(context, 10) * 2) / 3;

	}
	
	/**
	 * Among forward focusables overlapping top..bottom, prefers a fully contained one, and among
	 * equals the one nearest the top edge (topFocus) or the bottom edge; returns null when none
	 * overlap.
	 */
	private View findFocusInRange(boolean topFocus, int top, int bottom) {
		View bestCandidate = null;
		boolean foundFullyContainedChild = false;
		List<View> focusableElementList = getFocusables(FOCUS_FORWARD);
		final int count = focusableElementList.size();
		for (int i = 0; i < count; i++) {
			View view = focusableElementList.get(i);
			int viewTop = view.getTop();
			int viewBottom = view.getBottom();
			if (top < viewBottom && viewTop < bottom) {
				// Strict comparisons, so a view whose edge lies exactly on a boundary counts as
				// only partly contained.
				boolean viewIsFullyContained = (top < viewTop)
						&& (viewBottom < bottom);
				if (bestCandidate == null) {
					bestCandidate = view;
					foundFullyContainedChild = viewIsFullyContained;
				} else {
					boolean viewIsCloserToBoundary = (topFocus && viewTop < bestCandidate
							.getTop())
							|| (!topFocus && viewBottom > bestCandidate
									.getBottom());

					// Once a fully contained candidate exists, partly visible views can no longer
					// replace it.
					if (foundFullyContainedChild) {
						if (viewIsFullyContained && viewIsCloserToBoundary) {
							bestCandidate = view;
						}
					} else {
						if (viewIsFullyContained) {
							foundFullyContainedChild = true;
							bestCandidate = view;
						} else if (viewIsCloserToBoundary) {
							bestCandidate = view;
						}
					}
				}
			}
		}

		return bestCandidate;
	}

	/**
	 * When the tracked pointer lifts, tracking moves to the other pointer (index 1 if index 0
	 * left, else 0) and the velocity history is cleared, so the next fling uses only the new
	 * pointer's motion.
	 */
	private void handlePointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {

			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastTouchY = ev.getY(newPointerIndex);
			lastTouchX = ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	private void unmarkViewCells(View view) {
		unmarkCells(view, occupied);
	}

	private void unmarkCells(View view, boolean[][] occupied) {
		// Only children of this layout with a non-negative cell are cleared, and the loops stop at
		// the grid edge, so a span reaching past it cannot index out of range.
		if (view != null && view.getParent() == this) {
			CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
			int cellX = lp.cellX;
			int cellY = lp.cellY;
			int spanX = lp.cellHSpan;
			int spanY = lp.cellVSpan;
			if (cellX >= 0 && cellY >= 0) {
				for (int x = cellX; x < cellX + spanX && x < columns; x++) {
					for (int y = cellY; y < cellY + spanY && y < rows; y++) {
						occupied[x][y] = false;
					}
				}
			}
		}
	}

	// Moves every child lying between the empty cell and the end cell one
	// step towards the empty cell, with staggered animation delays.
	static void shiftCells(CellLayout layout, int[] emptyCell, int[] endCell) {
		// Stagger step for the backward branch, shrunk by 10% after each moved view.
		float backwardStep = 30.0F;
		// Forward case: the end cell lies after the empty cell in row-major order, so views from
		// just after the empty cell up to the end cell each slide back one slot, and emptyCell
		// follows them and ends at the last cell moved from.
		if (endCell[1] > emptyCell[1]
				|| (endCell[1] == emptyCell[1] && endCell[0] > emptyCell[0])) {
			// An empty cell in the last column means the walk starts at column 0 of the next row.
			int y = emptyCell[0] >= layout.columns - 1 ? emptyCell[1] + 1 : emptyCell[1];
			float forwardStep = 30.0F;
			int delay = 0;
			for (; y <= endCell[1]; y++) {
				int x = y == emptyCell[1] ? emptyCell[0] + 1 : 0;
				int lastX = y < endCell[1] ? layout.columns - 1 : endCell[0];
				for (; x <= lastX; x++) {
					if (layout.moveViewToCell(layout.getChildAtCell(x, y),
							emptyCell[0], emptyCell[1], delay)) {
						emptyCell[0] = x;
						emptyCell[1] = y;
						// Delays run 0, 30, 57, 81 ms as the step shrinks from 30 to 27 to 24.3,
						// casts dropping fractions.
						delay = (int) (delay + forwardStep);
						forwardStep = (float) (forwardStep * 0.9);
					}
				}
			}
			return;
		}
		// Backward case: walks from just before the empty cell toward the end cell, moving each
		// view one slot forward, wrapping to the previous row's last column.
		int y = emptyCell[0] == 0 ? emptyCell[1] - 1 : emptyCell[1];
		int delay = 0;
		for (; y >= endCell[1]; y--) {
			int x = y == emptyCell[1] ? emptyCell[0] - 1 : layout.columns - 1;
			int firstX = y > endCell[1] ? 0 : endCell[0];
			for (; x >= firstX; x--) {
				if (layout.moveViewToCell(layout.getChildAtCell(x, y),
						emptyCell[0], emptyCell[1], delay)) {
					emptyCell[0] = x;
					emptyCell[1] = y;
					delay = (int) (delay + backwardStep);
					backwardStep = (float) (backwardStep * 0.9);
				}
			}
		}
	}

	/**
	 * Moves every rect from the search stack back into the pool, leaving the stack empty.
	 */
	private void returnRectsToPool(Stack<Rect> validRegions) {
		while (!validRegions.isEmpty()) {
			rectPool.push(validRegions.pop());
		}
	}

	/**
	 * Scrolls just enough to bring top..bottom into the viewport and focuses the best view inside
	 * it, or this layout if none; returns true only when a scroll was needed.
	 */
	private boolean focusAndScroll(int direction, int top, int bottom) {
		boolean found = false;
		final int height = this.getHeight();
		final int scrollY = this.getScrollY();
		final int screenTop = scrollY;
		final int screenBottom = screenTop + height;
		View viewToFocus;
		final boolean topFocus = direction == FOCUS_UP;
		viewToFocus = findFocusInRange(topFocus, top, bottom);
		if (viewToFocus == null) {
			viewToFocus = this;
		}

		if (top < screenTop || bottom > screenBottom) {
			// Aligns the range with the matching viewport edge, e.g. scrolling down with bottom
			// 1700 and screenBottom 800 gives delta 900.
			int delta = topFocus ? (top - screenTop) : (bottom - screenBottom);
			smoothScrollBy(delta);
			found = true;
		}

		if (viewToFocus != this.findFocus()
				&& viewToFocus.requestFocus(direction)) {
			scrollingToFocus = true;
			scrollingToFocus = false;
		}

		return found;
	}

	/**
	 * Maps the child's drawing rect into this view's coordinates and tests overlap with the
	 * visible window widened by threshold on each side.
	 */
	private boolean isViewNearScreen(View child, int threshold,
			int availableHeight) {
		child.getDrawingRect(drawRect);
		offsetDescendantRectToMyCoords(child, drawRect);
		return (drawRect.bottom + threshold >= getScrollY() && drawRect.top
				- threshold <= (getScrollY() + availableHeight));
	}

	/**
	 * column and row give the destination cell, and delay is used as the
	 * start delay; the animation itself always lasts 230 ms. Returns false when the destination's
	 * row-major index is past the child count or the view is not a child. occupied must already be
	 * allocated by setGridSize.
	 */
	private boolean moveViewToCell(View view, int column, int row,
			int delay) {
		// Row-major index of the destination, e.g. column 1, row 2 with 3 columns gives 7.
		int index = column + columns * row;
		if (index > getChildCount()) {
			return false;
		}
		view.getLayoutParams();
		boolean[][] occupied = this.occupied;

		if (indexOfChild(view) != -1) {
			CellLayoutParams cellParams = (CellLayoutParams) view.getLayoutParams();
			// A running move is cancelled first so two animators never drive the same params.
			if (runningAnimators.containsKey(cellParams)) {
				ValueAnimator anim = runningAnimators.get(cellParams);
				anim.cancel();
				runningAnimators.remove(cellParams);
			}
			// setup overwrites x and y with the destination; the start is saved here and restored
			// below so the child stays put until the animation moves it.
			final int startX = cellParams.x;
			final int startY = cellParams.y;
			// Occupancy switches to the destination at once, before the animation ends.
			occupied[cellParams.cellX][cellParams.cellY] = false;
			occupied[column][row] = true;
			cellParams.dirty = true;
			cellParams.cellX = column;
			cellParams.cellY = row;
			cellParams.setup(cellWidth, cellHeight, horizontalSpacing,
					verticalSpacing);
			// With dirty false, setup calls from onMeasure leave x and y alone, so a relayout
			// mid-animation does not jump the child to its destination.
			cellParams.dirty = false;
			final int newX = cellParams.x;
			final int newY = cellParams.y;
			cellParams.x = startX;
			cellParams.y = startY;
			// No pixel movement: dirty is restored and no animator starts.
			if (startX == newX && startY == newY) {
				cellParams.dirty = true;
				return true;
			}

			// Animate the child from its old position to the new cell
			ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
			va.setDuration(230);
			// Registered before start, so a later move of the same child can find and cancel it.
			runningAnimators.put(cellParams, va);
			va.addUpdateListener(new AnimatorUpdateListener(this, cellParams,
					startX, newX, startY, newY, view));
			va.addListener(new AnimationEndListener(this, cellParams, view));
			// The caller's stagger delay, so chained moves start one after another.
			va.setStartDelay(delay);
			va.start();
			return true;
		}

		return false;
	}

	/**
	 * Keeps scroll within 0..contentSize - containerSize, or at 0 when the content fits; e.g.
	 * container 800, content 1200, scroll 500 becomes 400.
	 */
	private static int clampScrollOffset(int scroll, int containerSize,
			int contentSize) {
		if (containerSize >= contentSize || scroll < 0) {
			scroll = 0;
		} else if (containerSize + scroll > contentSize) {
			scroll = contentSize - containerSize;
		}
		return scroll;
	}

	/**
	 * Linear scan returning the first child whose span covers the cell, or null when none does, as
	 * for (-1, -1).
	 */
	final View getChildAtCell(int x, int y) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			if (lp.cellX <= x && x < lp.cellX + lp.cellHSpan && lp.cellY <= y
					&& y < lp.cellY + lp.cellVSpan) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Up targets the first viewport-height of content; down targets the band ending at the bottom
	 * of the child last in child order.
	 */
	private boolean scrollToEdge(int direction) {

		boolean hitBottom = direction == FOCUS_DOWN;
		final int height = getHeight();
		drawRect.top = 0;
		drawRect.bottom = height;
		if (hitBottom) {
			final int count = getChildCount();
			if (count > 0) {
				View view = getChildAt(count - 1);
				drawRect.bottom = view.getBottom();
				drawRect.top = drawRect.bottom - height;
			}
		}
		return focusAndScroll(direction, drawRect.top, drawRect.bottom);
	}

	/**
	 * Focuses the next view in the direction if it lies within half a viewport of the visible
	 * area, scrolling to reveal it; otherwise scrolls by half the height, clamped to the content.
	 * Returns false only when no scroll is possible.
	 */
	private boolean moveFocusDirection(int direction) {
		View oldView = findFocus();
		if (oldView == this) {
			oldView = null;
		}
		View newView = FocusFinder.getInstance().findNextFocus(this, oldView,
				direction);
		// Half of this view's height, used both as the reach for finding a target and as the
		// fallback scroll step.
		final int verticalDrawingEdgeOffset = (int) (0.5f * (getBottom() - getTop()));
		if (newView != null
				&& isViewNearScreen(newView, verticalDrawingEdgeOffset,
						getHeight())) {
			newView.getDrawingRect(drawRect);
			offsetDescendantRectToMyCoords(newView, drawRect);
			final Rect rect = drawRect;
			int scrollDelta;
			if (getChildCount() == 0) {
				scrollDelta = 0;
			} else {
				final int height = getHeight();
				int screenTop = getScrollY();
				int screenBottom = screenTop + height;
				final int fadingEdge = getVerticalFadingEdgeLength();
				// Fading edges shrink the usable window unless the target touches the content top
				// or bottom.
				if (rect.top > 0) {
					screenTop += fadingEdge;
				}
				if (rect.bottom < getHeight()) {
					screenBottom -= fadingEdge;
				}
				// Target below the window: scroll down by the overflow, or to its top if it is
				// taller than the viewport, never past getBottom().
				if (rect.bottom > screenBottom && rect.top > screenTop) {
					scrollDelta = Math.min(
							rect.height() > height ? rect.top - screenTop
									: rect.bottom - screenBottom,
							getBottom() - screenBottom);
				} else if (rect.top < screenTop && rect.bottom < screenBottom) {
					scrollDelta = Math.max(
							rect.height() > height ? -(screenBottom - rect.bottom)
									: -(screenTop - rect.top),
							-getScrollY());
				} else {
					scrollDelta = 0;
				}
			}
			smoothScrollBy(scrollDelta);
			newView.requestFocus(direction);
		} else {
			// Fallback step clamped to the remaining scroll, e.g. height 800, scrollY 150 and up
			// gives 150 instead of 400.
			int scrollDelta = verticalDrawingEdgeOffset;
			if ((direction == FOCUS_UP)
					&& getScrollY() < scrollDelta) {
				scrollDelta = getScrollY();
			} else if ((direction == FOCUS_DOWN) && getChildCount() > 0) {
				final int listBottom = getBottom();
				final int viewBottom = getScrollY() + getHeight();
				if (listBottom - viewBottom < scrollDelta) {
					scrollDelta = listBottom - viewBottom;
				}
			}
			if (scrollDelta == 0) {
				return false;
			}
			smoothScrollBy(direction != FOCUS_DOWN ? -scrollDelta : scrollDelta);
		}

		if (oldView != null && oldView.isFocused()) {
			// If the previously focused view scrolled fully out of sight, focus moves to this
			// layout; FOCUS_BEFORE_DESCENDANTS is set briefly so requestFocus is not passed on to
			// a child.
			boolean isOffscreen = !isViewNearScreen(oldView, 0, getHeight());
			if (isOffscreen) {
				final int descendantFocusability = getDescendantFocusability();
				setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
				requestFocus();
				setDescendantFocusability(descendantFocusability);
			}
		}
		return true;
	}

	/**
	 * A touch counts only with at least one child, and its y is tested against the view's extent
	 * shifted by the current scroll.
	 */
	private boolean containsPoint(int x, int y) {
		if (getChildCount() <= 0) {
			return false;
		} else {
			int scrollY = getScrollY();
			return y >= getTop() - scrollY
					&& y < getMeasuredHeight() - scrollY && x >= getLeft()
					&& x < getRight();
		}
	}

	/**
	 * Needs occupied allocated by setGridSize.
	 */
	private void clearOccupancy() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				occupied[x][y] = false;
			}
		}
	}

	/**
	 * If more than 250 ms passed since the last scroll, animates through the scroller to a target
	 * clamped to 0..measuredHeight - inner height; otherwise aborts any animation and jumps. E.g.
	 * limit 1200, scrollY 1100, dy 300 animates by 100.
	 */
	private void smoothScrollBy(int dy) {
		if (dy == 0)
			return;
		if (smoothScroll) {
			if (getChildCount() == 0) {
				return;
			}
			final long duration = AnimationUtils.currentAnimationTimeMillis()
					- lastScrollTime;
			if (duration > 250L) {
				final int height = getHeight() - getPaddingBottom()
						- getPaddingTop();
				final int bottom = Math.max(0, getMeasuredHeight() - height);
				int curY = getScrollY();
				int awantY = Math.min(curY + dy, bottom);
				awantY = Math.max(0, awantY);
				dy = awantY - curY;
				scroller.startScroll(getScrollX(), curY, 0, dy);
				invalidate();
			} else {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				scrollBy(0, dy);
			}

			lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
		} else {
			scrollBy(0, dy);
		}
	}

	/**
	 * Removes the floating image from its drag frame, re-adds draggedView at a free cell, and
	 * renumbers the tags of children from index 3 onward.
	 */
	private void dropDraggedView() {
		if (dragView == null)
			return;
	
		final DragFrameLayout dragLayer = (DragFrameLayout) dragView.getParent();

		dragLayer.removeView(dragView);
		dragView = null;
		// Resets the last target so the next drag enqueues on its first cell change.
		lastTargetX = -1;
		lastTargetY = -1;
		
		View victim = getChildAtCell(targetCell[0], targetCell[1]);
		
		// When the target lies past the last child or is taken, every index from 0 to the child
		// count is scanned and the last free cell wins; with 5 children in 3 columns filling 0..4
		// this picks (2, 1).
		if (targetCell[0] + targetCell[1] * columns > getChildCount()-1 || null != victim) {
			for (int i=0; i<getChildCount()+1; ++i) {
				int x = i%columns;
				int y = (i-x)/columns;
				if (getChildAtCell(x, y) == null) {
					targetCell[0] = x;
					targetCell[1] = y;
				}
			}
		}
		// Index -1 appends the view; its previous id is kept.
		addCellView(draggedView, -1, draggedView.getId(), new CellLayoutParams(
				targetCell[0], targetCell[1]));
		draggedView.setVisibility(View.VISIBLE);
		// Cells 0 to 2 keep their tags; from index 3 on, positions count from 1 in row-major
		// order, and each tag must be a CellTag.
		for (int i=3; i<getChildCount(); ++i) {
			int x = i%columns;
			int y = (i-x)/columns;
			View child = getChildAtCell(x, y);
			CellTag tag = (CellTag) child.getTag();
			tag.position = i-3 + 1;
			tag.view = child;
			tag.column = x;
			tag.row = y;
		}

	}

	public final int getColumns() {
		return columns;
	}

	public final void setCellWidth(int containerCellWidth) {
		cellWidth = containerCellWidth;
	}

	/**
	 * Records the removed cell, points targetCell at the last occupied index (7 children in 3
	 * columns gives (0, 2)), starts a move task, then removes the view, which also clears its
	 * occupancy.
	 */
	public final void removeCell(int column, int row) {
		View view = getChildAtCell(column, row);
		removedCell[0] = column;
		removedCell[1] = row;
		targetCell[0] = (getChildCount()-1) % columns;
		targetCell[1] = (getChildCount() - 1 - targetCell[0]) / columns;
		CellMoveTask task = new CellMoveTask(this);
		taskQueue.enqueue(task);
		taskQueue.start();
		this.removeView(view);
	}

	/**
	 * Returns false without adding when the origin lies outside the grid; a negative span widens
	 * to the whole grid dimension. Occupancy is not changed here.
	 */
	public final boolean addCellView(View childView, int index, int id, CellLayoutParams lp) {
		boolean inBounds = true;
		inBounds = inBounds && (lp.cellX >= 0);
		inBounds = inBounds && (lp.cellX <= columns - 1);
		inBounds = inBounds && (lp.cellY >= 0);
		inBounds = inBounds && (lp.cellY <= rows - 1);
		if (inBounds) {
			if (lp.cellHSpan < 0) {
				lp.cellHSpan = columns;
			}
			if (lp.cellVSpan < 0) {
				lp.cellVSpan = rows;
			}
			childView.setId(id);
			addView(childView, index, lp);
			return true;
		}
		return false;
	}

	public final int getCellWidth() {
		return cellWidth;
	}

	public final void setCellHeight(int containerCellHeight) {
		cellHeight = containerCellHeight;
	}

	/**
	 * Both matrices are reallocated, so earlier occupancy is lost; the pool is emptied because its
	 * size depends on the cell count.
	 */
	public final void setGridSize(int xCount, int yCount) {
		columns = xCount;
		rows = yCount;
		occupied = new boolean[columns][rows];
		reservedCells = new boolean[columns][rows];
		rectPool.clear();
		requestLayout();
	}

	public final int getCellHeight() {
		return cellHeight;
	}
	
	/**
	 * Rejecting other types makes ViewGroup convert them through generateLayoutParams, so the
	 * casts to CellLayoutParams succeed.
	 */
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof CellLayoutParams;
	}

	@Override
	public void computeScroll() {
		// Returns once the scroller has finished, which ends the redraw loop started by
		// postInvalidate.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int oldX = getScrollX();
		int oldY = getScrollY();
		int x = scroller.getCurrX();
		int y = scroller.getCurrY();
		if (getChildCount() > 0) {
			// Horizontal content is taken as the view width, so without horizontal padding x
			// always clamps to 0.
			x = clampScrollOffset(x,
					getWidth() - getPaddingRight() - getPaddingLeft(),
					getWidth());
			y = clampScrollOffset(y,
					getHeight() - getPaddingBottom() - getPaddingTop(),
					getMeasuredHeight());

			if (x != oldX || y != oldY) {
				scrollTo(x, y);
				onScrollChanged(x, y, oldX, oldY);
			}
		}
		awakenScrollBars();
		postInvalidate();
	}

	public final int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Keys not used by a child: if the content fits, non-Back keys move focus down from the
	 * focused child; otherwise up and down move focus, Alt jumps to an edge, and Space pages.
	 * Returns false when unhandled so the key travels on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!super.dispatchKeyEvent(event)) {
			drawRect.setEmpty();
			final int measuredHeight = getMeasuredHeight();
			// Scrolling is possible only when the measured content plus padding is taller than the
			// view.
			final boolean canScroll = getHeight() < measuredHeight
					+ getPaddingTop() + getPaddingBottom();
			boolean handled = false;
			if (!canScroll) {
				if (isFocused() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
					View currentFocused = findFocus();
					if (currentFocused == this) {
						currentFocused = null;
					}
					View nextFocused = FocusFinder.getInstance().findNextFocus(
							this, currentFocused, FOCUS_DOWN);
					handled = nextFocused != null && nextFocused != this
							&& nextFocused.requestFocus(FOCUS_DOWN);
				}
			} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
					handled = !event.isAltPressed() ? moveFocusDirection(FOCUS_UP)
							: scrollToEdge(FOCUS_UP);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					handled = !event.isAltPressed() ? moveFocusDirection(FOCUS_DOWN)
							: scrollToEdge(FOCUS_DOWN);
					break;
				case KeyEvent.KEYCODE_SPACE: {
					// Scroll one page up or down
					final int direction = event.isShiftPressed() ? FOCUS_UP
							: FOCUS_DOWN;
					final int height = getHeight();
					// Page down, e.g. height 800, scrollY 0 and bottom 2000 targets 800..1600; the
					// top is pulled back so the page never passes getBottom().
					if (direction == FOCUS_DOWN) {
						drawRect.top = getScrollY() + height;
						if (getChildCount() > 0
								&& drawRect.top + height > getBottom()) {
							drawRect.top = getBottom() - height;
						}
					} else {
						drawRect.top = getScrollY() - height;
						if (drawRect.top < 0) {
							drawRect.top = 0;
						}
					}
					drawRect.bottom = height + drawRect.top;
					focusAndScroll(direction, drawRect.top, drawRect.bottom);
					break;
				}
				default:
					break;
				}
			}
			if (!handled) {
				return false;
			}
		}
		return true;
	}

	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CellLayoutParams(getContext(), attrs);
	}

	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new CellLayoutParams(p);
	}

	/**
	 * Takes over the gesture once a vertical move passes the touch slop; a down outside the
	 * content is never intercepted, while a down during a running scroll is taken at once.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag is active, each plain move is intercepted without further checks.
		final boolean skip = action == MotionEvent.ACTION_MOVE && dragActive;
		if (skip) {
			return true;
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			if (activePointerId != -1) {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float y = ev.getY(pointerIndex);
				final float x = ev.getX(pointerIndex);
				final int yDiff = (int) Math.abs(y - lastTouchY);
				final int xDiff = (int) Math.abs(x - lastTouchX);
				// Only vertical movement starts intercepting; horizontal movement just updates the
				// last x.
				if (yDiff > touchSlop) {
					dragActive = true;
					lastTouchY = y;
				}
				if (xDiff > touchSlop) {
					lastTouchX = ev.getX();
				}
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			final float y = ev.getY();
			lastTouchX2 = (int) ev.getX();
			lastTouchY2 = (int) y;
			final boolean intersected = containsPoint((int) ev.getX(),
					(int) ev.getY());
			if (!intersected) {
				dragActive = false;
				break;
			}
			lastTouchY = y;
			lastTouchX = ev.getX();
			activePointerId = ev.getPointerId(0);
			dragActive = !scroller.isFinished();
			break;

		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Up or cancel ends tracking and drops any dragged image.
			dragActive = false;
			activePointerId = -1;
			if (null != dragView)
				dropDraggedView();
			break;

		}
		case MotionEvent.ACTION_POINTER_UP:
			handlePointerUp(ev);
			break;
		}
		return dragActive;

	}

	/**
	 * Positions come from lp.x and lp.y computed by setup in onMeasure; GONE children are not
	 * placed.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
				int childLeft = lp.x;
				int childTop = lp.y;
				child.layout(childLeft, childTop, childLeft + lp.width,
						childTop + lp.height);
			}
		}
	}

	/**
	 * Sets spacing, gives each child an exact size from its params, and reports the grid size plus
	 * padding, ignoring the spec modes.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		final int xCountM1 = columns - 1;
		final int yCountM1 = rows - 1;
		if (presetHorizontalSpacing >= 0 && presetVerticalSpacing >= 0) {
			horizontalSpacing = presetHorizontalSpacing;
			verticalSpacing = presetVerticalSpacing;
		} else {
			int maxAvailableWidth = widthSpecSize - getPaddingLeft()
					- getPaddingRight();
			int maxAvailableHeight = heightSpecSize - getPaddingTop()
					- getPaddingBottom();
			final int maxHorizontalSpacing = maxSpacing;
			final int maxVerticalSpacing = maxSpacing;
			// Computed spacing divides leftover width among the gaps, e.g. width 1080 and 3
			// columns of 333 give (1080 - 999) / 2 = 40, under the cap of 50.
			horizontalSpacing = Math.min(maxHorizontalSpacing,
					xCountM1 > 0 ? (maxAvailableWidth - columns * cellWidth)
							/ xCountM1 : 0);
			verticalSpacing = Math.min(maxVerticalSpacing, yCountM1 > 0 ? (maxAvailableHeight - rows
					* cellHeight)
					/ yCountM1
					: 0);
		}

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int childcellWidth = cellWidth;
			int childcellHeight = cellHeight;
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			lp.setup(childcellWidth, childcellHeight, horizontalSpacing,
					verticalSpacing);
			child.measure(
					MeasureSpec.makeMeasureSpec(lp.width,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height,
							MeasureSpec.EXACTLY));
		}

		final int calculatedWidth = getPaddingLeft() + getPaddingRight()
				+ columns * cellWidth + (columns - 1) * horizontalSpacing;
		// With 3 rows of 550, spacing 10 and no padding the height is 1670; more than 6 children
		// add a further 40-unit band.
		final int calculatedHeight = getPaddingTop() + getPaddingBottom()
				+ rows * cellHeight + (rows - 1) * verticalSpacing;

		setMeasuredDimension(calculatedWidth,
				getChildCount() > 6 ? calculatedHeight
						+ BitmapUtils.dip2px(activity, 40) : calculatedHeight);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A down touching a screen edge is refused, and the rest of that gesture does not arrive
		// here.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float y = event.getY();
			lastTouchX2 = (int) event.getX();
			lastTouchY2 = (int) y;
			// A down outside the content returns false, so the gesture is not delivered here
			// further.
			dragActive = containsPoint((int) event.getX(), (int) event.getY());
			if (!dragActive) {
				return false;
			}
			// Touching stops a running fling.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchY = y;
			lastTouchX = event.getX();
			activePointerId = event.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int activePointerIndex = event
					.findPointerIndex(activePointerId);
			final float touchY = event.getY(activePointerIndex);
			// Positive when the finger moves up, which scrolls the content down.
			final int deltaY = (int) (lastTouchY - touchY);
			lastTouchY = touchY;
			lastTouchX = event.getX();
			// Plain scrolling only happens when no image is being dragged.
			if (dragActive && null == dragView) {
				scrollBy(0, deltaY);
			}

			if (null != dragView) {
					// Scrolling the image's content by the opposite of the finger's movement draws
					// it shifted with the finger; moving 20 pixels right scrolls by -20.
					dragView.scrollBy(lastTouchX2 - (int) lastTouchX,
							lastTouchY2 - (int) lastTouchY);
					// Autoscroll: the finger at or below the bottom edge scrolls down 20 per move,
					// at or above the top scrolls up 20.
					if (lastTouchY >= this.getHeight()) {
						scrollBy(0, 20);
					} else if (lastTouchY > 0) {
						// Find the cell whose center is nearest to the dragged image
						final int pixelX = (int) (lastTouchX - dragView
								.getDrawable().getIntrinsicWidth() / 2);
						final int pixelY = (int) (lastTouchY + getScrollY() - dragView
								.getDrawable().getIntrinsicHeight() / 2);
						int[] result = targetCell;
						final boolean[][] occupiedCells = occupied;
						// Refills the pool to one rect per cell when empty.
						if (rectPool.isEmpty()) {
							for (int i = 0; i < columns * rows; i++) {
								rectPool.push(new Rect());
							}
						}
						unmarkCells(null, occupiedCells);
						if (result == null) {
							result = new int[2];
						}
						// Every cell center is compared with the image corner and the nearest cell
						// becomes the target, ties going to the later cell in row-major order.
						double bestDistance = Double.MAX_VALUE;
						final Rect bestRect = new Rect(-1, -1, -1, -1);
						final Stack<Rect> validRegions = new Stack<Rect>();
						final int countX = columns;
						final int countY = rows;
						for (int y = 0; y < countY; y++) {
							for (int x = 0; x < countX; x++) {
								final int[] cellXY = cellCenter;
								cellXY[0] = getPaddingLeft()
										+ (cellWidth + horizontalSpacing) * x
										+ cellWidth / 2;
								cellXY[1] = getPaddingTop()
										+ (cellHeight + verticalSpacing) * y
										+ cellHeight / 2;
								final Rect currentRect = rectPool.pop();
								currentRect.set(x, y, x - 1, y - 1);
								boolean contained = false;
								Iterator<Rect> iterator = validRegions.iterator();
								while (iterator.hasNext()) {
									if (iterator.next().contains(currentRect)) {
										contained = true;
										break;
									}
								}
								validRegions.push(currentRect);
								double distance = Math.sqrt(Math.pow(
										cellXY[0] - pixelX, 2.0)
										+ Math.pow(cellXY[1] - pixelY, 2.0));
								if ((distance <= bestDistance && !contained)
										|| currentRect.contains(bestRect)) {
									result[0] = x;
									result[1] = y;
									bestRect.set(currentRect);
									bestDistance = distance;
								}
							}
						}
						// Stays at -1, -1 only when the grid has no cells.
						if (bestDistance == Double.MAX_VALUE) {
							result[0] = -1;
							result[1] = -1;
						}
						returnRectsToPool(validRegions);
						targetCell = result;
						View target = getChildAtCell(targetCell[0], targetCell[1]);
						// A move starts only over a visible child, on a new cell, and at row-major
						// index 3 or more; with 3 columns, (0, 1) has index 3 and qualifies while
						// (2, 0) does not.
						if (target != null
								&& target.getVisibility() == View.VISIBLE
								&& (lastTargetX != targetCell[0] || lastTargetY != targetCell[1])
								&& targetCell[0] + targetCell[1] * columns + 1 > 3) {
							CellMoveTask task = new CellMoveTask(this);
							taskQueue.enqueue(task);
							taskQueue.start();
							lastTargetX = targetCell[0];
							lastTargetY = targetCell[1];
						}
					} else {
						scrollBy(0, -20);
					}
			}
			lastTouchX2 = (int) lastTouchX;
			lastTouchY2 = (int) lastTouchY;
			break;

		}
		case MotionEvent.ACTION_UP: {
			if (dragActive) {
				final VelocityTracker tracker = this.velocityTracker;
				// Velocity in pixels per second, capped at the system maximum.
				tracker.computeCurrentVelocity(1000,
						maxFlingVelocity);
				final int initialVelocity = (int) tracker
						.getYVelocity(activePointerId);

				if ((getChildCount() > 0)
						&& (Math.abs(initialVelocity) > minFlingVelocity)) {
					// Negated because an upward finger fling, with negative velocity, scrolls the
					// content down.
					int velocityY = -initialVelocity;
					if (getChildCount() > 0) {
						final int height = getHeight()
								- getPaddingBottom() - getPaddingTop();
						final int bottom = getMeasuredHeight();
						final int max = Math.max(0, bottom - height);
						// The fling is bounded to 0..measuredHeight - inner height.
						scroller.fling(getScrollX(), getScrollY(), 0, velocityY,
								0, 0, 0, max);
						final boolean movingDown = velocityY > 0;
						View newFocus = this.findFocus();
						final int top = scroller.getFinalY();
						// Focus is kept only if the focused view still overlaps the band visible
						// where the fling ends, shrunk by half the fading edge; otherwise the best
						// view in that band is taken.
						final int verticalMargin = getVerticalFadingEdgeLength() / 2;
						final int topEdge = top + verticalMargin;
						final int bottomEdge = top + getHeight()
								- verticalMargin;
						if (newFocus == null
								|| newFocus.getTop() >= bottomEdge
								|| newFocus.getBottom() <= topEdge) {
							newFocus = findFocusInRange(movingDown, topEdge,
									bottomEdge);
						}

						if (newFocus == null) {
							newFocus = this;
						}

						if (newFocus != this.findFocus()
								&& newFocus.requestFocus(movingDown ? FOCUS_DOWN
										: FOCUS_UP)) {
							scrollingToFocus = true;
							scrollingToFocus = false;
						}

						invalidate();
					}
				}
				// Tracking ends and the tracker is recycled, so the next down obtains a new one.
				activePointerId = -1;
				dragActive = false;
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			// Any dragged image is dropped on release even when no scroll was tracked.
			if (null != dragView)
				dropDraggedView();
			break;

		}
		case MotionEvent.ACTION_CANCEL: {
			if (dragActive && getChildCount() > 0) {
				activePointerId = -1;
				dragActive = false;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			handlePointerUp(event);
			break;

		}
		}
		return true;
	}

	public void removeAllViews() {
		// Occupancy is cleared before the children go, needing occupied allocated.
		clearOccupancy();
		super.removeAllViews();
	}

	public void removeAllViewsInLayout() {
			// With no children the occupancy matrix is not touched.
			if (getChildCount() > 0) {
				clearOccupancy();
				super.removeAllViewsInLayout();
			}
	}

	public void removeView(View view) {
		
		// Cells are cleared first, as unmarkCells only acts while the view's parent is still this
		// layout.
		unmarkViewCells(view);
		super.removeView(view);
	}

	public void removeViewAt(int index) {
		unmarkViewCells(getChildAt(index));
		super.removeViewAt(index);
	}

	public void removeViewInLayout(View view) {
		unmarkViewCells(view);
		super.removeViewInLayout(view);
	}

	public void removeViews(int start, int count) {
		// All views are unmarked before super removes any, so the indices still point at the right
		// children.
		for (int i = start; i < start + count; i++) {
			unmarkViewCells(getChildAt(i));
		}
		super.removeViews(start, count);
	}

	public void removeViewsInLayout(int start, int count) {
		for (int i = start; i < start + count; i++) {
			unmarkViewCells(getChildAt(i));
		}
		super.removeViewsInLayout(start, count);
	}

	public void scrollTo(int x, int y) {
		// With no children every scroll request is ignored; otherwise both axes are clamped and
		// super runs only on a real change.
		if (getChildCount() > 0) {
			x = clampScrollOffset(x,
					getWidth() - getPaddingRight() - getPaddingLeft(),
					getWidth());
			y = clampScrollOffset(y,
					getHeight() - getPaddingBottom() - getPaddingTop(),
					getMeasuredHeight());

			final int scrollX = getScrollX();
			final int scrollY = getScrollY();
			if (x != scrollX || y != scrollY) {
				super.scrollTo(x, y);
			}
		}
	}

	int screenWidth;

	int screenHeight;

	/**
	 * Floating image shown during a drag; its parent must be a DragFrameLayout, and non-null means
	 * a drag is in progress.
	 */
	ImageView dragView;

	/**
	 * Indexed [column][row]; null until setGridSize.
	 */
	boolean[][] occupied;

	/**
	 * Allocated alongside occupied by setGridSize.
	 */
	boolean[][] reservedCells;

	/**
	 * View re-added to the grid by dropDraggedView when the drag ends.
	 */
	View draggedView;

}
