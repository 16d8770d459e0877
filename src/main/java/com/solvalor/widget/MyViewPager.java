package com.solvalor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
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

/**
 * 支持自动循环播放的ViewPager
 */
public class MyViewPager extends RelativeLayout implements
		View.OnTouchListener {
	/** 上下文 */
	private Context context = null;
	/** 需要显示的viewpager */
	private ViewPager viewPager = null;
	/** viewpager的页面视图 */
	private List<View> pagerViews = new ArrayList<View>();
	/** viewpager的数据源 */
	private List<?> datas = null;
	/** viewpager的数据回调 */
	private PagerListener listener = null;
	/** 数据个数 */
	private int dataCount = 0;
	/** 当前页签的位置 */
	private int currentPosition = 1000;
	/** 是否正在触摸 */
	private static boolean touching = false;
	/** 更新页签的时间间隔，默认5s [5000毫秒] */
	private long duration = 5000;

	/** 是否显示页签指示器 */
	private boolean hasDots = true;
	/** 所有指示器的集合 */
	private List<View> dotViews = new ArrayList<View>();
	/** 指示器所在的布局 */
	private LinearLayout dotsLayout = null;
	/** 自动播放的定时器 */
	private Timer timer = null;

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViewPager(context);
	}

	/**
	 * <BR>
	 * [功能说明]初始化viewPager控件
	 * <BR>
	 * [调用方法]
	 * 
	 * @param context
	 * @return void
	 */
	public void initViewPager(Context context) {
		// setDatas removes the old ViewPager and calls this again, so the field points to the new
		// one.
		viewPager = new ViewPager(context);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(viewPager);
	}

	/**
	 * <BR>
	 * [功能说明]设置页签切换的时间间隔
	 * <BR>
	 * [调用方法]
	 * 
	 * @param duration
	 * @return void
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * <BR>
	 * [功能说明]设置是否需要页签指示器，默认是有的
	 * <BR>
	 * [调用方法]
	 * 
	 * @param hasDots
	 * @return void
	 */
	public void setHasDots(boolean hasDots) {
		this.hasDots = hasDots;
	}

	/**
	 * <BR>
	 * [功能说明]设置自定义viewpager的监听器
	 * <BR>
	 * [调用方法]
	 * 
	 * @param listener
	 * @return void
	 */
	public void setMyViewPagerListener(PagerListener listener) {
		this.listener = listener;
	}

	/**
	 * <BR>
	 * [功能说明]为显示控件添加数据
	 * <BR>
	 * [调用方法]
	 * 
	 * @param list
	 * @return void
	 */
	public void setDatas(List<?> list) {
		// A null or empty list leaves the current pages untouched.
		if (null == list || list.isEmpty())
			return;
		// Without a listener no page views can be built, so nothing is set up.
		if (listener == null) {
			Log.e("-----MyViewPager-----", "请实现MyViewPagerListener接口，并在"
					+ "getPagerView" + "中添加要显示的view对象");
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		removeView(viewPager);
		removeView(dotsLayout);
		dotViews.clear();
		initViewPager(context);
		this.datas = list;
		pagerViews.clear();
		dataCount = datas.size();
		List<Object> shownDatas = new ArrayList<Object>();
		// Reports the data index (currentPosition modulo dataCount) of the page last selected or
		// auto-advanced to.
		OnClickListener pageClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/** 回调给调用者 */
				listener.onPageClicked(currentPosition % dataCount,
						datas.get(currentPosition % dataCount));
			}
		};
		for (int i = 0; i < dataCount; i++) {
			// Null entries get no page view and are left out of the shown data.
			if (datas.get(i) == null)
				continue;
			try {
				View tempView = listener.createView(datas.get(i));
				ViewParent vp = tempView.getParent();
				if (vp != null) {
					/** 将该view从原本的父布局中清除，这样做是为了防止出现view add child 出错 */
					((ViewGroup) vp).removeView(tempView);
				}
				tempView.setOnClickListener(pageClickListener);
				pagerViews.add(tempView);
				shownDatas.add(datas.get(i));
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.datas = shownDatas;
		dataCount = pagerViews.size();
		if (dataCount == 0)
			return;
		// With two items the pages on both sides of the current one show the same item, and one
		// view can fill only one of them: each item gets a second view, so the pages run 0, 1, 0, 1.
		for (int i = 0; dataCount == 2 && i < dataCount; i++) {
			View secondView = listener.createView(datas.get(i));
			secondView.setOnClickListener(pageClickListener);
			pagerViews.add(secondView);
		}
		viewPager.setAdapter(new LoopPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnTouchListener(this);
		/** 回调给调用者 */
		listener.onPageSelected(0, datas.get(0));
		// With fewer than two items there is no looping start offset, no dots and no auto-advance
		// timer.
		if (dataCount < 2)
			return;
		// Starts deep inside the Integer.MAX_VALUE range so swiping left works for a long way.
		// Being a multiple of dataCount, it maps to item 0: with 3 items it is 3000, and 3000 % 3
		// = 0.
		viewPager.setCurrentItem(dataCount * 1000);

		if (hasDots) {
			initDots();
			updateDots(0);
		}
		startTimer();
	}

	// Daemon timer thread. It only posts to the handler, which bumps currentPosition and calls
	// setCurrentItem on the UI thread. Ticks are skipped while touching. The first
	// tick comes after duration ms, then one every duration ms.
	private void startTimer() {
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!touching) {
					handler.sendEmptyMessage(1);
				}
			}
		}, duration, duration);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null && dataCount > 1)
			startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * <BR>
	 * [功能说明]自定义viewpager的适配器，实现可以左右循环滚动
	 * <BR>
	 * [调用方法]
	 * 
	 */
	class LoopPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Effectively unbounded, so the pager never reaches an end. The real page is the
			// position modulo pagerViews.size(). A single view is one page: it cannot also fill the
			// slots beside it.
			return pagerViews.size() < 2 ? pagerViews.size() : Integer.MAX_VALUE;
		}

		/**
		 * View对象是否由对象生成
		 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the view itself as the page key.
			return view == obj;
		}

		/**
		 * 向ViewGroup中添加一个View
		 * 
		 * @param position View的位置索引
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			/** 确保position的值为0-页面视图个数 */
			position %= pagerViews.size();
			// Guards against a negative remainder.
			if (position < 0) {
				position = pagerViews.size() + position;
			}
			View view = pagerViews.get(position);
			/** 如果viewpager的话，must do：清除已经存在的view的父布局view */
			ViewParent vp = view.getParent();
			// One View serves many adapter positions and destroyItem leaves views attached, so the
			// view must leave its current parent before it is added.
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}

			container.addView(view, 0);

			return view;
		}

		/**
		 * Views stay attached; instantiateItem moves them as needed.
		 */
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		}
	}

	/**
	 * <BR>
	 * [功能说明]页签滑动监听
	 * <BR>
	 * [调用方法]
	 * 
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			/** 回调给调用者 */
			listener.onPageSelected(position % dataCount,
					datas.get(position % dataCount));
			updateDots(position % dataCount);
			// Keeps currentPosition in step with swipes, so the timer and click callback continue
			// from the visible page.
			currentPosition = position;
		}
	}

	/**
	 * Created during construction, so it handles messages on the thread that built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentPosition++;
			viewPager.setCurrentItem(currentPosition);
		}
	};

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// touching is static, so pressing any MyViewPager pauses auto-advance on every
			// instance until that touch ends.
			touching = true;
			break;
		// UP, CANCEL and any other action resume auto-advance.
		default:
			touching = false;
			break;
		}
		// Returning false leaves the event to ViewPager's own swipe handling.
		return false;
	}

	/**
	 * <BR>
	 * [功能说明] 初始化页签显示的小点
	 * <BR>
	 * [调用方法]
	 * 
	 * @return void
	 */
	public void initDots() {
		LinearLayout ll_dots = new LinearLayout(context);
		ll_dots.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		// These margins are raw pixels; the row padding below is in dp.
		lp.leftMargin = 5;
		lp.rightMargin = 5;

		// One dot per data item, in a row pinned bottom-right with 10dp padding.
		for (int i = 0; i < dataCount; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(R.drawable.android_page_point_normal);
			ll_dots.addView(dot, lp);
			dotViews.add(dot);
		}
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int bottomMargin = UiUtils.dip2px(context, 10);
		ll_dots.setPadding(0, 0, bottomMargin, bottomMargin);
		dotsLayout = ll_dots;
		addView(ll_dots, rlp);
	}

	/**
	 * <BR>
	 * [功能说明]更新页签显示点的状态
	 * <BR>
	 * [调用方法]
	 * 
	 * @param position
	 * @return void
	 */
	public void updateDots(int position) {
		// 是否显示小点
		if (!hasDots)
			return;
		// Out-of-range positions leave every dot as it was.
		if (position < 0 || position >= dotViews.size())
			return;
		for (int i = 0; i < dotViews.size(); i++) {
			ImageView dot = (ImageView) dotViews.get(i);
			if (position == i) {
				dot.setImageResource(R.drawable.android_page_point_select);
			} else {
				dot.setImageResource(R.drawable.android_page_point_normal);
			}
		}
	}

	public interface PagerListener {
		/**
		 * <BR>
		 * [功能说明] 创建显示在viewpager的单个视图，必须实现
		 * <BR>
		 * [调用方法]
		 * 
		 * @param data
		 * @return View
		 */
		public View createView(Object data);

		/**
		 * <BR>
		 * [功能说明]当前页签被选中
		 * <BR>
		 * [调用方法]
		 * 
		 * @param currentPosition
		 * @param data
		 * @return void
		 */
		public void onPageSelected(int currentPosition, Object data);

		/**
		 * <BR>
		 * [功能说明]页签点击事件
		 * <BR>
		 * [调用方法]
		 * 
		 * @param currentPosition
		 * @param data
		 * @return void
		 */
		public void onPageClicked(int currentPosition, Object data);
	}
}
