/*
 * Shows item pictures as a banner in a ViewFlipper with a row of page dots below them. Pages
 * advance on horizontal flings and on a timer task, and a tap on the current page is passed to a
 * click listener. After inflation the view builds one placeholder page, and setItems later
 * rebuilds the pages and dots from the given list; for two or more items it starts a Timer that
 * runs FlipTask every 6000 ms. Each page change finds the shown child in pageViews through
 * getCurrentIndex and then moves the highlighted dot through selectPoint, so pageViews and the
 * flipper's children must stay in the same order. The timer is cancelled when the view is detached
 * from the window.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.domain.ActivitiesListItemInfo;
import com.jallafen.tianxiameishi.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;

public class AdActivitiesView extends LinearLayout implements GestureDetector.OnGestureListener{

	// 定义手势检测器实例
	GestureDetector gestureDetector;
	
	private ViewFlipper viewFlipper;

	LayoutInflater inflater;
	LinearLayout pointLayout;
	FrameLayout mainLayout;
	/**
	 * Pages in the same order as the flipper's children. Index lookups compare entries by identity
	 * against this list.
	 */
	ArrayList<View> pageViews;
	/**
	 * Stays null until buildPoints runs, and selectPoint does nothing while it is null.
	 */
	ArrayList<ImageView> pointViews = null;
	ArrayList<ActivitiesListItemInfo> items = new ArrayList<ActivitiesListItemInfo>();
	
	Activity activity;
	
	OnClickListener clickListener;
	/**
	 * X position of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a swipe.
	 */
	int downX = 0;
	
	private int touchSlop = 0;
	
	/**
	 * Created at most once, by setItems, and set back to null in onDetachedFromWindow.
	 */
	Timer timer;
	
	static Handler handler = new Handler();
		
	int screenWidth;
	
	public AdActivitiesView(Context context) {
		this(context, null);
	}

	public AdActivitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hosting context must be an Activity or this cast throws. The activity is later used
		// for isFinishing checks, the inflater and creating image views.
		this.activity = (Activity)context;
		
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop(); // 滑屏的阈值
	}

	/**
	 * 设置点控件的选择状态
	 */
	private void selectPoint(int index) {
		if (null != pointViews) {
			for (int i = 0; i < pointViews.size(); i++) {
				pointViews.get(i).setImageResource(R.drawable.android_page_point_normal);
			}
			// The index must be below the number of dots built by buildPoints.
			pointViews.get(index).setImageResource(R.drawable.android_page_point_select);
		}
	}

	/**
	 * 建立点
	 */
	private void buildPoints() {
		// 初始化全局变量
		pointViews = new ArrayList<ImageView>();
		// Old dots are removed first so that repeated builds do not pile up.
		pointLayout.removeAllViews();

		for (int i = 0; i < items.size(); i++) {
			ImageView point = new ImageView(activity);
			point.setBackgroundResource(R.drawable.android_page_point_normal);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			pointLayout.addView(point, layoutParams);

			pointViews.add(point);
		}
	}

	/**
	 * 建立页面
	 */
	private void buildPages() {
		pageViews = new ArrayList<View>();
		viewFlipper.removeAllViews();
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		for (int i = 0; i < items.size(); i++) {
			ImageView page = new ImageView(activity);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.displayImage(page, items.get(i).pic, R.drawable.pic_loading_icon);
			page.setTag(i);
			viewFlipper.addView(page, pageParams);
			pageViews.add(page);
		}

		if (items.size() > 0) {
			buildPoints();
			selectPoint(0);
		}
	}

	/**
	 * 获取当前地view的下标
	 */
	private int getCurrentIndex() {
		if (null == viewFlipper || null == pageViews) {
			return 0;
		}

		for (int i = 0; i < pageViews.size(); i++) {
			if (viewFlipper.getCurrentView() == pageViews.get(i)) {
				return i;
			}
		}

		// Falls back to 0 when the shown child is not in pageViews.
		return 0;
	}
	
	public final int indexOfView(View view) {
		if (null == view || null == pageViews) {
			return 0;
		}

		for (int i = 0; i < pageViews.size(); i++) {
			if (view == pageViews.get(i)) {
				return i;
			}
		}

		// Returns 0 for a null or unknown view, the same value as for the first page.
		return 0;
	}
	
	/**
	 * 显示下一页
	 */
	public final void showNextPage() {
		if (activity.isFinishing() || null == viewFlipper) {
			return;
		}

		int currentIndex = getCurrentIndex();
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.ad_activities_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.ad_activities_left_out)); // 退出的动画

		viewFlipper.showNext();

		// With 3 pages and current index 2, showNext wraps to child 0, so dot 0 is selected.
		if (currentIndex == viewFlipper.getChildCount() - 1) {
			selectPoint(0);
		} else {
			selectPoint(currentIndex + 1);
		}
	}

	public final void setItems(ArrayList<ActivitiesListItemInfo> items) {
		this.items.clear();
		this.items = items;
		buildPages();
		
		if( items.size() > 0 ){
			if( items.size() > 1 ){
				if( timer == null ){
					timer = new Timer();
					// The first run has no delay and runs repeat every 6000 ms. A later call to
					// setItems keeps the existing timer.
					timer.schedule(new FlipTask(this), 0, 6000);
				}
				pointLayout.setVisibility(View.VISIBLE);
			} else{
				// With exactly one item there is nothing to flip, so the dots are hidden.
				pointLayout.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 // Every event goes to the gesture detector first, so onFling sees the whole gesture.
		 gestureDetector.onTouchEvent(ev);

		 if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            downX = (int) ev.getX();
	     } else if (ev.getAction() == MotionEvent.ACTION_UP) {
	    	 // A tap is a down/up pair with less horizontal movement than the touch slop. For
	    	 // example, with a slop of 16, a down at 100 and an up at 110 differ by 10, so the
	    	 // listener gets the current page, whose tag holds its index.
	    	 if ((int) Math.abs(ev.getX() - downX) < touchSlop && clickListener != null) {
		            clickListener.onClick(viewFlipper.getCurrentView());
		      }
	      }

		// super is never called, so child views and onTouchEvent never receive these events;
		// touches are handled only here.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Seeds one placeholder item so that buildPages creates a page and a dot before setItems
		// is called.
		ActivitiesListItemInfo item = new ActivitiesListItemInfo();
		item.pic = "";
		items.add(item);
		
		gestureDetector = new GestureDetector(this);
		
		inflater = activity.getLayoutInflater();
		viewFlipper = (ViewFlipper) findViewById(R.id.ad_activities_header_viewflipper);
		pointLayout = (LinearLayout) findViewById(R.id.ad_activities_header_point);
		mainLayout = (FrameLayout) findViewById(R.id.ad_activities_header_main);
		
		// Runs after the findViewById calls, because buildPages needs viewFlipper and pointLayout.
		buildPages();
		
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is where the gesture started and e2 where it ended. Moving the finger more than 120
		// px left shows the next page, more than 120 px right shows the previous one, and shorter
		// flings change nothing.
		if (e1.getX() - e2.getX() > 120) {
			fellingleft();
		}else if (e1.getX() - e2.getX() < -120) {
			fellingright();
		}
		return true;
	}
	
	private void fellingleft(){
		showNextPage();
	}
	
	private void fellingright(){
		if (activity.isFinishing() || null == viewFlipper) {
			return;
		}

		int currentIndex = getCurrentIndex();
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.ad_activities_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.ad_activities_right_out));

		viewFlipper.showPrevious();

		// From index 0, showPrevious wraps to the last child, so the last dot is selected.
		if (currentIndex == 0) {
			selectPoint(viewFlipper.getChildCount() - 1);
		} else {
			selectPoint(currentIndex - 1);
		}
		
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Stores the listener instead of registering it with View; dispatchTouchEvent calls it on
		// taps.
		this.clickListener = l;
	}

}
