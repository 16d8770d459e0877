/*
 * Shows a swipeable, optionally looping carousel: loadData copies the data, doubles lists of two
 * or three items, asks the ItemListener to build one page view per item, and installs an adapter
 * that maps each pager position to a view by position modulo the view count. Page changes map back
 * to the data index through viewIndices, report onItemSelected, move the dot indicator and store
 * the position in currentIndex. A daemon Timer increments currentIndex and posts to handler, which
 * moves the pager on the UI thread, skipping ticks while the pager is touched. When a parent view
 * is registered, ScrollablePager also detects taps itself.
 */
package com.solvalor.widget;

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
import com.solvalor.sdk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewPagerEx extends RelativeLayout implements View.OnTouchListener {

	private Context context = null;
	private ScrollablePager pager = null;
	/**
	 * Page views in creation order; viewIndices runs parallel, holding each view's index into the
	 * original data.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Copy of the caller's list, appended a second time when it has two or three items.
	 */
	private ArrayList<Object> datas = new ArrayList<Object>();
	private List<Integer> viewIndices = new ArrayList<Integer>();
	private ItemListener itemListener = null;

	/**
	 * Size of datas after any doubling, so dataCount / duplicateFactor is the original item count.
	 */
	private int dataCount = 0;
	/**
	 * The start page is loopMultiplier times the view count, so the pager can also swipe
	 * backwards. A value of 0 turns looping off.
	 */
	private int loopMultiplier = 100;
	/**
	 * Written by the timer thread and by page changes on the UI thread, hence atomic; each page
	 * change overwrites it with the pager position.
	 */
	private AtomicInteger currentIndex = new AtomicInteger(loopMultiplier);

	//自动滚动间隔
	private long scrollInterval = 0;
	// 指示器
	private boolean autoScroll = true;
	private List<View> pointViews = new ArrayList<View>();
	private LinearLayout pointRow = null;
	//是否正在触摸
	private volatile boolean touching = false;
	//定时器
	private Timer timer = null;

	private int duplicateFactor = 1;
	private boolean invalidateOnScroll = false;

	/**
	 * Created on the constructing thread, so the timer thread's messages move the pager on that
	 * thread's looper.
	 */
	private Handler handler = new Handler() {//定时轮播
		@Override
		public void handleMessage(Message msg) {
			pager.setCurrentItem(currentIndex.get());
		}
	};


	public ViewPagerEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPager(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerEx(Context context) {
		this(context, null);
	}

	/**
	 * Lets neighbouring pages show: clipping is turned off, pages get a 5dp gap and a 16dp right
	 * margin, and invalidateOnScroll makes the container redraw during scrolls.
	 */
	public void configurePager() {
		invalidateOnScroll = true;
		setClipChildren(false);
		pager.setClipChildren(false);
		pager.setPageMargin(UiUtils.dip2px(context, 5.0F));
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		rl.rightMargin = UiUtils.dip2px(context, 16.0F);
		pager.setLayoutParams(rl);
	}

	/**
	 * This accepts only 0 to views.size() - 1, a view within the loop the pager is on.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= views.size()) {
			return;
		}
		int current = pager.getCurrentItem();
		// Looping keeps the current loop and swaps the offset: with 5 views, current page 503 and
		// index 2 gives 503 - 3 + 2 = 502.
		pager.setCurrentItem(loopMultiplier == 0 ? index : current - current % views.size() + index);
	}


	/**
	 * Call before loadData, so the start page becomes 0 and the adapter count views.size().
	 */
	public void disableLoop() {
		loopMultiplier = 0;
	}

	public void initPager(Context ctx) {
		pager = new ScrollablePager(ctx);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pager.setLayoutParams(lp);
		addView(pager);
	}


	public interface ItemListener {

		View createView(Object data);

		void onItemSelected(int index, Object data);

		/** A tap on a page. */
		default void onItemClick(int index, Object data) {
		}
	}

	/** ItemListener, as some screens name it. */
	public interface ViewPagerExListener extends ItemListener {
	}

	/**
	 * 设置滚动时间
	 * 
	 * @param interval 间隔毫秒数，小于100时停止自动滚动
	 */
	private void setDuration(long interval) {
		// An unchanged interval keeps the running timer.
		if (scrollInterval == interval) {
			return;
		}
		scrollInterval = interval;
		// Below 100 ms auto scrolling stops; otherwise any old timer is replaced.
		if (interval < 100) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Daemon timer firing every interval ms after an initial delay of interval; each tick
		// advances currentIndex only while the pager is not being touched.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (touching == false) {
					currentIndex.incrementAndGet();
					handler.sendEmptyMessage(1);
				}
			}
		}, interval, interval);
	}

	/**
	 * 用于传值和监听Item
	 */
	public void setViewPagerExListener(ItemListener listener) {
		this.itemListener = listener;
	}

	public void setDatas(List<?> datas) {
		loadData(datas, 0, false);
	}

	public void loadData(List<?> datas, int interval, final boolean isAutoScroll) {
		// Returns silently on null or empty data or with no listener set, so
		// setViewPagerExListener must come first; old pages and the dot row are discarded before
		// rebuilding.
		if (datas == null || datas.isEmpty()) {
			return;
		}
		if (itemListener == null) {
			return;
		}
		views.clear();
		viewIndices.clear();
		pointViews.clear();
		if (pointRow != null) {
			removeView(pointRow);
			pointRow = null;
		}
		this.autoScroll = isAutoScroll;
		this.datas.clear();
		for (Object data : datas) {
			this.datas.add(data);
		}

		duplicateFactor = 1;
		// Two or three items are appended again: 3 items give 6 entries with duplicateFactor 2,
		// and viewIndices becomes 0,1,2,0,1,2.
		if (datas.size() < 4 && datas.size() > 1) {
			duplicateFactor = 2;
			for (Object data : datas) {
				this.datas.add(data);
			}
		}

		dataCount = this.datas.size();
		destroyBudget = dataCount;
		for (int i = 0; i < dataCount; i++) {
			// Null entries and entries whose createView fails or returns null get no page, so
			// views may be shorter than datas.
			if (this.datas.get(i) == null) {
				continue;
			}
			final View v;
			try {
				v = itemListener.createView(this.datas.get(i));
				if(v ==  null){
					continue;
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
				continue;
			} catch (NullPointerException e) {
				e.printStackTrace();
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			// A view can have only one parent, so it is detached from any earlier one.
			final ViewParent parent = v.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(v);
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the current page from currentIndex rather than the tapped view.
					int index = viewIndices.get(currentIndex.get() % views.size());
					try {
						itemListener.onItemClick(index, ViewPagerEx.this.datas.get(index));
					} catch (ClassCastException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			views.add(v);
			viewIndices.add(i % (dataCount / duplicateFactor));
		}
		// With no page built, release clears state and no adapter is installed.
		if (views.isEmpty()) {
			release();
			return;
		}

		pager.setAdapter(new LoopPagerAdapter());
		pager.setOnPageChangeListener(new PageChangeHandler());
		pager.setOnTouchListener(this);
		// Tests the caller's list: a single item stays on page 0, cannot scroll, and interval is
		// forced to 0 so setDuration stops the timer.
		if (datas.size() == 1) {
			pager.setCurrentItem(0);
			pager.setScrollEnabled(false);
			// 只有一项时不自动滚动
			interval = 0;
		} else {
			pager.setScrollEnabled(true);
			// Starting far from 0 leaves room to swipe backwards: 5 views start at page 500, and
			// 500 % 5 selects the first view.
			pager.setCurrentItem(loopMultiplier * views.size(), false);
		}

		try {
			itemListener.onItemSelected(viewIndices.get(0), this.datas.get(viewIndices.get(0)));
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 指示器
		if (autoScroll) {
			// The dot row exists only when auto scrolling was requested.
			try {
				addPointIndicator();
				updateIndicator(viewIndices.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setDuration(interval);
	}


	public void release() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (pager != null) {
			pager.setAdapter(null);
		}
		if (views != null) {
			views.clear();
		}
		if (pointViews != null) {
			pointViews.clear();
		}
		if (datas != null) {
			datas.clear();
		}
	}


	private OnPagerTouchListener touchListener = null;

	public interface OnPagerTouchListener {
		public void onPagerTouch(View v, MotionEvent e);
	}

	/** OnPagerTouchListener, as some screens name it. */
	public interface OnViewPagerTouchListener extends OnPagerTouchListener {
	}

	public void set_ViewPagerTouchListener(OnPagerTouchListener l) {
		touchListener = l;
	}

	/**
	 * Forwards every event to touchListener, then marks the pager touched on down and move and
	 * untouched on any other action, which pauses timer ticks. Returning false lets the pager
	 * process the event normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchListener != null)
			touchListener.onPagerTouch(v, event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			touching = true;
		} else {
			touching = false;
		}

		return false;
	}

	class LoopPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Looping gives a practically endless page count; otherwise one page per view.
			return loopMultiplier == 0 ? views.size() : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (destroyBudget > 0) {
				return;
			}
			destroyBudget--;
			int index = position % views.size();
			index = (index < 0) ? index + views.size() : index;
			container.removeView(views.get(index));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position mod view count picks the view, with a negative remainder shifted up: 503
			// with 5 views gives view 3.
			int index = position % views.size();
			index = (index < 0) ? index + views.size() : index;
			final View v = views.get(index);

			final ViewParent parent = v.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(v);
			}
			// The same View object serves every position that maps to it, hence the detach above.
			container.addView(v, 0);
			return v;
		}
	}

	private int destroyBudget = 3;

	class PageChangeHandler implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Maps the page back to the original item: with 6 views made from 3 items, position
			// 604 gives view 4 and data index 1.
			int index = viewIndices.get(position % views.size());
			// 新页回调
			try {
				itemListener.onItemSelected(index, datas.get(index));
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 更新指示器
			try {
				updateIndicator(index);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stored last, so the next timer tick continues from the page the user chose.
			currentIndex.set(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Redraws the container while paging when configurePager set the flag, so unclipped
			// neighbouring pages update.
			if (invalidateOnScroll) invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private void addPointIndicator() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		param.leftMargin = 5;
		param.rightMargin = 5;

		// One dot per original item, so doubled data still shows 3 dots for 3 items.
		for (int i = 0; i < dataCount / duplicateFactor; i++) {
			ImageView point = new ImageView(context);
			point.setImageResource(R.drawable.android_page_point_normal);
			ll.addView(point, param);
			pointViews.add(point);
		}

		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 5dp converted to pixels and rounded; the dot margins above are raw pixels.
		int padding = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
		ll.setPadding(0, 0, padding, padding);
		addView(ll, lp);
		// Kept so the next loadData can remove this row.
		pointRow = ll;
	}

	private void updateIndicator(int selectedIndex) {
		if (autoScroll == false) {
			return;
		}
		// Out-of-range indices leave the dots unchanged; otherwise only the matching dot gets the
		// selected image.
		if (selectedIndex < 0 || selectedIndex >= pointViews.size()) {
			return;
		}
		for (int i = 0; i < pointViews.size(); i++) {
			((ImageView) pointViews.get(i)).setImageResource(selectedIndex == i ? R.drawable.android_page_point_select
					: R.drawable.android_page_point_normal);
		}
	}

	/**
	 * 设置后，触摸翻页时会请求该父view不要拦截事件。
	 */
	private ViewGroup interceptParent = null;

	public void setInterceptTouchEvent(ViewGroup interceptParent) {
		this.interceptParent = interceptParent;
	}

	/**
	 * 滚动的viewpager，可以控制是否可以滚动
	 */
	private class ScrollablePager extends ViewPager {
		private boolean scrollEnabled = true;

		public ScrollablePager(Context context) {
			super(context);
		}

		private PointF downPoint = new PointF();
		private long downTime = 0;

		/**
		 * When a parent is registered, each down, move and up asks it not to intercept. An up
		 * within 5 px of the down point on both axes and within 500 ms counts as a tap: it reports
		 * onItemClick for the current page and returns true without passing the up to ViewPager.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent arg0) {
			if (interceptParent != null) {
				switch (arg0.getAction()) {
				case MotionEvent.ACTION_DOWN:
					interceptParent.requestDisallowInterceptTouchEvent(true);
					downPoint.x = arg0.getX();
					downPoint.y = arg0.getY();
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					interceptParent.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					interceptParent.requestDisallowInterceptTouchEvent(true);
					float dx = Math.abs(downPoint.x - arg0.getX());
					float dy = Math.abs(downPoint.y - arg0.getY());
					if (dx < 5 && dy < 5 && itemListener != null && !views.isEmpty() && (downTime + 500 > System.currentTimeMillis())) {
						int index = viewIndices.get(currentIndex.get() % views.size());
						try {
							itemListener.onItemClick(index, datas.get(index));
						} catch (ClassCastException e) {
							e.printStackTrace();
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					break;
				default:
					break;
				}
			}
			return super.onTouchEvent(arg0);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {

			// With a parent registered the pager takes every event from its children, so taps
			// reach onTouchEvent above instead of the page views' click listeners.
			if (interceptParent != null) {
				return true;
			} else {
				return super.onInterceptTouchEvent(event);
			}
		}

		@Override
		public void scrollTo(int x, int y) {
			// Ignoring scrollTo keeps the pages still when scrolling is disabled, as for a single
			// item.
			if (scrollEnabled) {
				super.scrollTo(x, y);
			}
		}

		/**
		 * Enable or disable scrolling of pages.
		 */
		public void setScrollEnabled(boolean scrollEnabled) {
			this.scrollEnabled = scrollEnabled;
		}
	}

}
