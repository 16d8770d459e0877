/*
 * Shows a carousel of views built by a listener from a data list inside a wrapped ViewPager. It
 * can loop endlessly, advance on a timer and show dot indicators. setData is the entry point: it
 * copies the data, doubles lists of two or three items and builds one view per item. It records
 * each view's original data index in viewIndices, then installs the adapter, the page listener and
 * the timer. currentPosition is shared by the timer thread, which increments it, the handler that
 * moves the pager, and onPageSelected, which stores the page actually reached.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewPagerEx extends RelativeLayout implements View.OnTouchListener {

	private Context context = null;
	private ScrollLockPager viewPager = null;
	private List<View> pageViews = new ArrayList<View>();// 缓存的View
	private ArrayList<Object> dataList = new ArrayList<Object>();// 对应缓存的View的数据
	/**
	 * Runs parallel to pageViews and holds, for each cached view, its index into the first copy of
	 * dataList.
	 */
	private List<Integer> viewIndices = new ArrayList<Integer>();
	private ViewPagerExListener listener = null;
	/**
	 * The size of dataList after any doubling.
	 */
	private int dataCount = 0;
	/**
	 * The first page is loopOffset * the view count, which leaves room to swipe backwards. A
	 * non-zero value also selects the endless count in getCount.
	 */
	private int loopOffset = 100;// 循环起始值
	/**
	 * Atomic because the timer thread and the UI thread both update it.
	 */
	private AtomicInteger currentPosition = new AtomicInteger(loopOffset);// 当前View
	private boolean indicatorEnabled = true;
	private List<View> indicatorViews = new ArrayList<View>();
	private PageChangeListener pageChangeListener;

	private Timer autoScrollTimer = null;// 自动滚动计时器
	/**
	 * Static, so every instance shares this flag.
	 */
	private static boolean touching = false; // 是否触摸
	/**
	 * Holds 2 when a two- or three-item list was doubled, otherwise 1, so dataCount / loopFactor
	 * is the original item count.
	 */
	private int loopFactor = 1;// 循环调整因子
	private boolean invalidateOnScroll = false;// 滚动的时候是否刷新整个view

	/**
	 * Bound to the looper of the creating thread, so the pager is moved there and not on the timer
	 * thread.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentPosition.get());
		}
	};
	private ViewPagerTouchListener touchListener = null;
	/**
	 * setData sets this to dataCount; destroyItem removes a page only when it is zero or below.
	 */
	private int destroyCounter = 3;
	/**
	 * When this is set, ScrollLockPager takes every touch and asks this container not to
	 * intercept.
	 */
	private ViewGroup interceptContainer = null;

	public ViewPagerEx(Context context) {
		this(context, null);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViewPager(context);
	}

	/**
	 * curPos is an original data index; values outside the dots are ignored, and the matching dot
	 * gets the selected image.
	 */
	private void updateIndicator(int curPos) {
		if (!indicatorEnabled) return;
		if (curPos < 0 || curPos >= indicatorViews.size()) {
			return;
		}
		for (int i = 0; i < indicatorViews.size(); i++) {
			ImageView ind = (ImageView) indicatorViews.get(i);
			ind.setImageResource(curPos == i ? R.drawable.android_page_point_select : R.drawable.android_page_point_normal);
		}
	}

	private void addIndicators() {
		LinearLayout mPointLayout = new LinearLayout(context);
		mPointLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams point_item_llp = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// These margins are raw pixels, unlike the padding below, which is converted from dp.
		point_item_llp.leftMargin = 5;
		point_item_llp.rightMargin = 5;
		// Creates one dot per original item, e.g. three items doubled to six views still give
		// three dots.
		for (int i = 0; i < dataCount / loopFactor; i++) {
			ImageView im = new ImageView(context);
			im.setImageResource(R.drawable.android_page_point_normal);
			mPointLayout.addView(im, point_item_llp);
			indicatorViews.add(im);
		}
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels, rounded to the nearest pixel.
		int margin = (int) (density * 5 + 0.5f);
		mPointLayout.setPadding(0, 0, margin, margin);
		addView(mPointLayout, rllp);
	}

	/**
	 * 设置循环时间
	 *
	 * @param milseconds
	 *            间隔毫秒数，小于100时停止自动滚动
	 */
	private void setDuration(long milseconds) {
		if (milseconds < 100) {
			if (autoScrollTimer != null) {
				autoScrollTimer.cancel();
				autoScrollTimer = null;
			}
			return;
		}
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		// A daemon timer, so it does not keep the process alive; the task only bumps the position
		// and posts a message.
		autoScrollTimer = new Timer(true);
		autoScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks skipped while touching are not made up later; the next tick advances a
				// single page.
				if (!touching) {
					currentPosition.incrementAndGet();
					scrollHandler.sendEmptyMessage(1);
				}
			}
		}, milseconds, milseconds);
	}

	/**
	 * The timer and pending messages are stopped before the adapter is detached, so no queued tick
	 * moves a pager without pages. setData must be called again to show anything.
	 */
	public void release() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		if (scrollHandler != null) {
			scrollHandler.removeMessages(1);
		}
		if (viewPager != null) {
			viewPager.setAdapter(null);
		}
		if (pageViews != null) {
			pageViews.clear();
		}
		if (indicatorViews != null) {
			indicatorViews.clear();
		}
		if (dataList != null) {
			dataList.clear();
		}
	}

	/**
	 * 设置左右边距及页间距
	 *
	 * @param outerSpace
	 *            左边距 dp
	 * @param innerSpace
	 *            右边距 dp
	 * @param minLessSpace
	 *            页间距 dp
	 */
	public void setPageMargins(int outerSpace, int innerSpace, int minLessSpace) {
		// Clipping is turned off on both layers so that neighbouring pages in the margins are
		// drawn, and invalidateOnScroll makes onPageScrolled redraw this layout.
		invalidateOnScroll = true;
		setClipChildren(false);
		viewPager.setClipChildren(false);
		viewPager.setPageMargin(MscTools.dpToPx(context, minLessSpace));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.leftMargin = MscTools.dpToPx(context, outerSpace);
		layoutParams.rightMargin = MscTools.dpToPx(context, innerSpace);
		viewPager.setLayoutParams(layoutParams);
	}

	public void initViewPager(Context context) {
		viewPager = new ScrollLockPager(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(layoutParams);
		addView(viewPager);
	}

	public int getCurrentItem() {
		if (viewPager == null) {
			return 0;
		} else {
			return viewPager.getCurrentItem();
		}
	}

	/**
	 * item is an index into pageViews. In loop mode the current lap is kept: with 6 views and page
	 * 604, item 2 gives 604 - 4 + 2 = 602.
	 */
	public void setCurrentItem(int item) {
		if (pageViews == null || pageViews.isEmpty() || viewPager == null) {
			return;
		}
		if (item >= 0 && item < pageViews.size()) {
			int current = viewPager.getCurrentItem();
			viewPager.setCurrentItem(loopOffset == 0 ? item : current - current % pageViews.size() + item);
		}
	}

	/**
	 * Returns without changing anything when datas is null or empty or no listener is set, so
	 * setViewPagerExListener must be called first.
	 */
	public void setData(List<?> datas, int milseconds, boolean hasIndicator) {
		if (datas == null || datas.isEmpty()) {
			return;
		}
		if (listener == null) {
			return;
		}
		pageViews.clear();
		viewIndices.clear();
		indicatorViews.clear();

		indicatorEnabled = hasIndicator;

		dataList.clear();

		// 添加初始数据
		for (Object obj : datas) {
			dataList.add(obj);
		}

		loopFactor = 1;
		// Two or three items are appended again, e.g. [a,b,c] becomes six entries. Because a view
		// can have only one parent, this gives a page distinct views as neighbours on both sides.
		if (datas.size() < 4 && datas.size() > 1) {
			loopFactor = 2;
			for (Object obj : datas) {
				dataList.add(obj);
			}
		}

		dataCount = dataList.size();
		destroyCounter = dataCount;

		View view;
		for (int i = 0; i < dataCount; i++) {
			// Null entries and failed builds are skipped, so pageViews can be shorter than
			// dataList.
			if (dataList.get(i) == null) continue;

			try {
				view = listener.createView(dataList.get(i));
				if (view == null) continue;
			} catch (ClassCastException c) {
				c.printStackTrace();
				continue;
			} catch (NullPointerException n) {
				n.printStackTrace();
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			// A view can have only one parent, so a view already attached elsewhere is detached
			// first.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(view);
			}
			view.setOnClickListener(v -> {
				// Maps the looped position back to the original index, e.g. 3 items doubled to 6
				// views, position 605 gives view 5, which holds index 2.
				int position = viewIndices.get(currentPosition.get() % pageViews.size());
				try {
					listener.onItemClick(position, dataList.get(position));
				} catch (ClassCastException c) {
					c.printStackTrace();
				} catch (IndexOutOfBoundsException ioobe) {
					ioobe.printStackTrace();
				} catch (NullPointerException n) {
					n.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			pageViews.add(view);
			// i modulo the original count maps a duplicate back to its first copy, e.g. with three
			// items i=4 gives 1.
			viewIndices.add(i % (dataCount / loopFactor));
		}
		// If every item was skipped, state is cleared and no adapter is installed.
		if (pageViews.isEmpty()) {
			release();
			return;
		}
		viewPager.setAdapter(new PagerItemAdapter());

		if (pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = new PageChangeListener();
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setOnTouchListener(this);
		// 循环播放
		if (datas.size() == 1) {
			viewPager.setCurrentItem(0);
			viewPager.setScrollEnabled(false);
			milseconds = 0;
		} else {
			viewPager.setScrollEnabled(true);

			// A multiple of the view count, so the start page shows view 0, e.g. 6 views gives 600.
			int offset = loopOffset * pageViews.size();
			viewPager.setCurrentItem(offset, false);
		}

		try {
			// viewIndices.get(0) is the data index of the first built view, which is not 0 if the
			// leading items were skipped.
			listener.onItemSelected(viewIndices.get(0), dataList.get(viewIndices.get(0)));
		} catch (ClassCastException c) {
			c.printStackTrace();
		} catch (IndexOutOfBoundsException i) {
			i.printStackTrace();
		} catch (NullPointerException n) {
			n.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (hasIndicator) {
			try {
				// Each call adds a new dot layout to this view.
				addIndicators();
				updateIndicator(viewIndices.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setDuration(milseconds);
	}

	/**
	 * 触摸时停止自动切换，抬起时继续
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(v, event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touching = true;
				break;
			default:
				// UP, CANCEL and any other action clear the flag, so the timer resumes.
				touching = false;
				break;
		}
		// Returning false still passes the event on to the pager, so swipes keep working.
		return false;
	}

	public void setDatas(List<?> datas) {
		setData(datas, 0, false);
	}

	// 设置外层容器，ViewPager触摸时请求其不拦截事件
	public void setInterceptTouchEvent(ViewGroup interceptContainer) {
		this.interceptContainer = interceptContainer;
	}

	public void setViewPagerExListener(ViewPagerExListener listener) {
		this.listener = listener;
	}

	public void set_ViewPagerTouchListener(ViewPagerTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * setViewPagerExListener takes the raw type, so T is not checked. A mismatch shows up as a
	 * ClassCastException, which every caller catches and prints.
	 */
	public interface ViewPagerExListener<T> {
		void onItemClick(int position, T t);

		void onItemSelected(int position, T t);

		View createView(T t);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (invalidateOnScroll) invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// position is the looped page number; modulo the cached view count finds the view, and
			// viewIndices gives its data index.
			int p = viewIndices.get(position % pageViews.size());
			try {
				listener.onItemSelected(p, dataList.get(p));
			} catch (ClassCastException c) {
				c.printStackTrace();
			} catch (IndexOutOfBoundsException i) {
				i.printStackTrace();
			} catch (NullPointerException n) {
				n.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				updateIndicator(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored after the callbacks, so the timer's next increment continues from the page
			// the user reached.
			currentPosition.set(position);
		}
	}

	class PagerItemAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (destroyCounter > 0) {
				return;
			}
			destroyCounter--;

			position %= pageViews.size();
			// Java's % keeps the sign of the dividend, so a negative remainder is moved into
			// range.
			if (position < 0) {
				position = pageViews.size() + position;
			}

			View v = pageViews.get(position);
			container.removeView(v);
		}

		@Override
		public int getCount() {
			if (loopOffset == 0) {
				return pageViews.size();
			} else {
				// An effectively endless count, so the starting page in setData sits far from both
				// ends.
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			position %= pageViews.size();
			if (position < 0) {
				position = pageViews.size() + position;
			}
			View view = pageViews.get(position);
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			// Index 0 places the page below the pages already attached in drawing order.
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key object, so identity is the test.
			return arg0 == arg1;
		}
	}

	public interface ViewPagerTouchListener {
		void onTouch(View v, MotionEvent event);
	}

	private class ScrollLockPager extends ViewPager {

		private PointF downPoint = new PointF();
		private long downTime = 0;
		private boolean scrollEnabled = true;

		public ScrollLockPager(Context context) {
			super(context);
		}

		public void setScrollEnabled(boolean enabled) {
			scrollEnabled = enabled;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// With an outer container set, this pager takes every gesture from its first event, so
			// page children get no touches, and taps are detected in onTouchEvent instead.
			if (interceptContainer != null) {
				return true;
			}
			return super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (interceptContainer != null) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						interceptContainer.requestDisallowInterceptTouchEvent(true);
						downPoint.x = event.getX();
						downPoint.y = event.getY();
						downTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						interceptContainer.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						interceptContainer.requestDisallowInterceptTouchEvent(true);

						// A tap moves less than 5 px on each axis within 500 ms; it fires
						// onItemClick and consumes the event without passing it to ViewPager.
						if (Math.abs(downPoint.x - event.getX()) < 5 && Math.abs(downPoint.y - event.getY()) < 5 && listener != null && downTime + 500 > System.currentTimeMillis()) {// 进行点击处理
							int p = viewIndices.get(currentPosition.get() % pageViews.size());
							try {
								listener.onItemClick(p, dataList.get(p));
							} catch (ClassCastException c) {
								c.printStackTrace();
							} catch (IndexOutOfBoundsException i) {
								i.printStackTrace();
							} catch (NullPointerException n) {
								n.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
						break;
				}
			}
			return super.onTouchEvent(event);
		}

		@Override
		public void scrollTo(int x, int y) {
			// Dropping scroll requests keeps the pager fixed while scrolling is disabled, as it is
			// for single-item data.
			if (scrollEnabled) {
				super.scrollTo(x, y);
			}
		}
	}

}
