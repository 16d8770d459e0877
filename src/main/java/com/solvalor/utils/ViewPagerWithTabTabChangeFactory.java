/*
 * Builds a tabbed paging screen from one inflated layout: a ViewPager whose pages come from
 * addPage/addPages, and one or two TabLayouts whose tabs are built from title strings in one of
 * two visual styles. The private adapter supplies the page views and also listens for page
 * changes, so a swipe, a tab tap and showPage all lead to updateSelection. That method reports the
 * move to the registered TabChangeListener with a per-page flag, then clears the flag, so a page
 * reports true only on its first reported visit. The flags and titles are filled only by the tab
 * builders, so each page index needs a title at the same index before it can be selected.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.ParentViewpagerEx;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * Viewpager控制Tab<br>
 * <P>当这个类使用PagerAdapter来管理TabLayout的状态时，</br>
 * <p>请设置好viewpager的缓存页面数量，防止界面刷新</p>
 * <p>请别使用Tablayout的setOnTabSelectedListener设置监听器，</p>
 * <p>如果你要监听Tab变换请用setTabChangeListener</p>
 * <p>来设置Viewpager的adapter，</p>
 * <P>这个类的内置adapter是TabPagerAdapter</p>
 */
public class ViewPagerWithTabTabChangeFactory{
	/** 页面选择监听器 */
	public static interface TabChangeListener{
		/**
		 * 页面选中选中
		 * @param pageIndex 新页面的位置
		 * @param checked pageIndex页面是否被检查过
		 * @param prevPageIndex 上一个页面的位置
		 */
		public void onPageChecked(int pageIndex, boolean checked, int prevPageIndex);
	}
	
	/** A TabChangeListener whose handler has another name. */
	public static interface OnTabChangeListener extends TabChangeListener {
		/**
		 * Takes the same arguments as onPageChecked; an implementer writes only this method.
		 */
		void onTabChanged(int pageIndex, boolean checked, int prevPageIndex);

		@Override
		default void onPageChecked(int pageIndex, boolean checked, int prevPageIndex) {
			// This default bridge lets an OnTabChangeListener be passed wherever a
			// TabChangeListener is expected.
			onTabChanged(pageIndex, checked, prevPageIndex);
		}
	}

	/** tab ui的显示样式 */
	public static enum TabStyleType{ 
		/**
		 * Dark text tabs whose colour switches through a ColorStateList when selected; the builder
		 * also returns an estimated total width.
		 */
		Style01,
		/**
		 * White text on a coloured bar with a 50dp title area; the selected tab's text grows from
		 * 14 to 18 through tab-selected listeners.
		 */
		Style02
	}
	
	/** tab的触摸时间代理 */
	public static interface TabTouchListener{
		/**
		 * Receives raw touch events on the main tab strip as an observer only.
		 */
		public void onTabTouch(View v, MotionEvent ev);
	}
	
	/** 包装的Activity */
	private Activity activity = null;
	
	/** 控件ViewPager和TabLayout */
	private ParentViewpagerEx rootView = null;
	private TabLayout tabLayout = null;
	private ViewPager viewPager = null;
	
	/** tab第二tablayout */
	private TabLayout secondTabLayout = null;
	/** 顶部左返回按钮 */
	private ImageView backButton = null;
	/** 顶部左按钮旁的文字 */
	private TextView backText = null;
	/** 顶部右按钮旁的文字 */
	private TextView rightText = null;
	/** 顶部覆盖控件 */
	private View backTopView = null;
	/** 顶部覆盖空间的下面的线条 */
	private View titleLine = null;
	
	/** 构造时传入的模式 */
	private int mode = 0;
	
	/** pageView容器 */
	private ArrayList<View> pageViews = null;
	/** pageView的适配器 */
	private TabPagerAdapter pagerAdapter = null;
	/** 记录Page是否被检查过 */
	private ArrayList<Boolean> checkedStates = new ArrayList<>();
	/** Tab的标签 */
	private ArrayList<String> tabTitles = new ArrayList<>();
	
	/** 内部使用，是否跳过一次回调 */
	private boolean suppressCallback = false;
	/** tab模式，-1表示使用默认模式 */
	private int tabMode = -1;
	/** tab的对齐方式 */
	private int tabGravity = 1;
	/** 右侧文字是否可见 */
	private boolean rightTextVisible = false;
	
	private boolean pendingFlag = false;
	/** 做侧返回按钮是否可见 */
	private boolean backVisible = false;
	
	/** 当前页面位置 */
	private int currentPage = -1;
	
	/** 回调接口 */
	private TabChangeListener tabChangeListener = null;
	
	/**
	 * 构造方法
	 * @param srcActivity 依赖的Activity
	 * @param mode 模式
	 */
	public ViewPagerWithTabTabChangeFactory(Activity srcActivity ,int mode){
		// Inflating in the constructor means every view field is set once construction returns,
		// and the public methods rely on that.
		activity = srcActivity;
		this.mode = mode;
		initViews();
	}
	
	/**
	 * 快捷生成listview 
	 */
	public RefreshListView createListView(){
		// The list has dividers and the selector highlight removed and fills its parent; it
		// becomes a page only once passed to addPage or addPages.
		RefreshListView rlv = new RefreshListView(activity);
		rlv.setDivider(null);
		rlv.setFooterDividersEnabled(false);
		rlv.setHeaderDividersEnabled(false);
		rlv.setSelector(android.R.color.transparent);
		rlv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rlv;
	}
	
	/**
	 * 设置当前tab
	 * @param tabPos
	 */
	public void setCurrentTab(int tabPos){
		// The flag silences one update, namely the first updateSelection call that gets past its
		// same-page check. The detour through page 0 (or page 1 when the target is 0) turns the
		// target into a real page change. Example: on page 3, setCurrentTab(3) moves to 0, which
		// uses up the flag silently, then moves back to 3, which is reported with prevPageIndex 0.
		suppressCallback = true;
		if(tabPos != 0){
			//这里是为了绕过监听器回调
			showPage(0);
			showPage(tabPos);
		}else{
			// With only one page there is no page 1 to detour through, so page 0 is shown
			// directly.
			if(pageViews.size() > 1){
				showPage(1);
			}
			showPage(0);
		}
	}
	
	/**
	 * 显示第pageIndex个页面
	 * @param pageIndex
	 */
	public void showPage(int pageIndex){
		setCurrentPage(pageIndex, false);
	}
	
	/**
	 * 设置当前页面
	 * @param pageIndex
	 * @param suppressCallBack 是否绕过回调
	 */
	public void setCurrentPage(int pageIndex, boolean suppressCallBack){
		// setCurrentItem already leads to onPageSelected when the item changes. The explicit call
		// below matters when the page did not change, or when true is passed to bypass the
		// same-page check.
		viewPager.setCurrentItem(pageIndex);
		updateSelection(pageIndex,suppressCallBack);
	}
	
	/**
	 * 强制选中指定tab
	 * @param index
	 */
	public void selectTabAt(int index) {
		// An index with no tab makes getTabAt return null, and this line then throws.
		tabLayout.getTabAt(index).select();
	}
	
	/**
	 * 获取当前页面的index
	 * @return
	 */
	public int getCurrentPage(){
		return viewPager.getCurrentItem();
	}
	
	/**
	 * 手指按下时候的page的下标
	 * @return
	 */
	public int getCurrentItemOnDown(){
		return rootView.getCurrentItem_OnDown();
	}
	
	/**
	 * 设置pageIndex页面为checked被检查过/没被检查过
	 * @param pageIndex
	 * @param checked
	 */
	public void setPageChecked(int pageIndex, boolean checked){
		// checkedStates holds one entry per built tab, so any index outside that range is ignored.
		if(pageIndex < 0 || pageIndex > checkedStates.size() - 1){
			return;
		}
		checkedStates.set(pageIndex, checked);
	}
	
	/**
	 * 按下标设置全部的页面的被检查是否布尔值
	 * @param checkedArray
	 */
	public void setCheckedStates(boolean...checkedArray){
		if(checkedArray == null){
			return;
		}
		int index = 0;
		int count = checkedArray.length;
		for(int i = 0 ; i < count ; i++){
			index = i;
			// Values beyond the tab count are dropped, and a shorter array leaves the remaining
			// flags unchanged. Example: with 3 tabs and 5 values, only the first 3 are applied.
			if(index >= checkedStates.size()){
				return;
			}
			checkedStates.set(index, checkedArray[i]);
		}
	}
	
	/**
	 * 主容器View
	 * @return
	 */
	public View getContainerView(){
		return rootView;
	}
	
	/** 初始化控件 */
	private void initViews(){
		rootView = (ParentViewpagerEx) 
				activity.getLayoutInflater().inflate(R.layout.lay_tab_change_view,null);
		viewPager = (ViewPager) rootView.findViewById(R.id.lay_tab_change_viewpager);
		tabLayout = (TabLayout) rootView.findViewById(R.id.lay_tab_change_tablayout);
		tabContainer = (RelativeLayout) rootView.findViewById(R.id.lay_tab_change_tablayout_lay);
		backButton = (ImageView) rootView.findViewById(R.id.lay_tab_change_back);
		backText = (TextView) rootView.findViewById(R.id.lay_tab_change_back_text);
		rightText = (TextView) rootView.findViewById(R.id.lay_tab_change_right_text);
		backTopView = rootView.findViewById(R.id.lay_tab_change_back_topView);
		titleLine = rootView.findViewById(R.id.lay_tab_change_title_line_ddd);
		rootView.setChild_viewpager(viewPager);
		pageViews = new ArrayList<View>();
		pagerAdapter = new TabPagerAdapter();
		// Pages within six positions of the current one stay attached instead of being destroyed
		// and re-created by instantiateItem.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setAdapter(pagerAdapter);
		// The adapter doubles as the page listener, so page changes started by tab taps also reach
		// updateSelection.
		viewPager.setOnPageChangeListener(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// With no pages yet, this creates no tabs; the real tabs come from setTabTitlesWithStyle.
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
	}
	
	/**
	 * 设置第二组Tab
	 * @param secondTablayout
	 */
	public void setSecondTabLayout(TabLayout secondTablayout) {
		if(secondTablayout == null){
			return ;
		}
		this.secondTabLayout = secondTablayout;
		// Call this before setting titles, because the tab builders add tabs to the second layout
		// only when it is already set.
		this.secondTabLayout.setupWithViewPager(viewPager);
		this.secondTabLayout.setTabsFromPagerAdapter(pagerAdapter);
	}
	
	/**
	 * 检查两个tablayout，当前不做任何处理
	 * @param mode
	 */
	public void checkTabLayouts(int mode){
		if(this.tabLayout != null && this.secondTabLayout != null){
			return;
		}
	}
	
	/**
	 * 设置tab的模式
	 * @param tabMode
	 */
	public void setTabMode(int tabMode) {
		// Read only by the next setTabTitlesWithStyle call, which applies it to both layouts.
		this.tabMode = tabMode;
	}
	
	/**
	 * 设置tab的对齐方式
	 * @param tabGravity
	 */
	public void setTabGravity(int tabGravity) {
		// Like the mode, this takes effect at the next setTabTitlesWithStyle call.
		this.tabGravity = tabGravity;
	}
	
	/**
	 * 设置tab Style01展示样式的标题文字
	 * <p>默认Style01</p>
	 * @param titles 标题文字
	 */
	public void setTabTitles(String... titles){
		setTabTitlesWithStyle(TabStyleType.Style01,titles);
	}
	
	/**
	 * 设置tab样式的标题文字
	 * @param type 样式类型
	 * @param titles String... 标题文字
	 */
	public void setTabTitlesWithStyle(TabStyleType type , String... titles){
		// Each call rebuilds the tabs from scratch: old tabs, titles and flags are dropped, and
		// every page's flag becomes true again.
		tabLayout.removeAllTabs();
		if(secondTabLayout != null){
			secondTabLayout.removeAllTabs();
		}
		tabTitles.clear();
		checkedStates.clear();
		if(secondTabLayout != null){
			// -1 means no mode was chosen, and 0 is TabLayout's scrollable mode, so by default a
			// long row of tabs scrolls.
			if(tabMode == -1){
				secondTabLayout.setTabMode(0);
			}else{
				secondTabLayout.setTabMode(tabMode);
			}
			secondTabLayout.setTabGravity(tabGravity);
		}
		if(tabMode == -1){
			tabLayout.setTabMode(0);
		}else{
			tabLayout.setTabMode(tabMode);
		}
		tabLayout.setTabGravity(tabGravity);
		
		// A null type builds no tabs, leaving both layouts and the title list empty.
		if(type == TabStyleType.Style01){
			buildStyle01Tabs(titles);
		}else if(type == TabStyleType.Style02){
			buildStyle02Tabs(titles);
		}
	}
	
	/** 设置顶部左按钮点击监听器 */
	public void setBackClickListener(View.OnClickListener onClickListener){
		backButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * 设置右侧文字是否可见
	 * @param visible
	 */
	public void setRightTextVisible(boolean visible){
		rightTextVisible = visible;
		// Only makes the view visible; passing false records the flag but does not hide a view
		// that is already shown.
		if(rightTextVisible){
			rightText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 右侧文字的View
	 * <p>如果按钮没显示，先调用setRightTextVisible(true)</p>
	 * @return
	 */
	public TextView getRightText(){
		return rightText;
	}
	
	/**
	 * 设置左按钮是否可见
	 * @param visible
	 */
	public void setBackVisible(boolean visible){
		backVisible = visible;
		if(backVisible){
			backButton.setVisibility(View.VISIBLE);
		}
	}
	/** tab所在的容器 */
	private RelativeLayout tabContainer= null;
	/**
	 * 生成style02的Tab
	 * @param itemTitles
	 */
	public void buildStyle02Tabs(String... itemTitles){
		TabLayout.Tab tab = null;
		int count = itemTitles.length;

		// 顶部覆盖控件
		backTopView.setVisibility(View.VISIBLE);
		titleLine.setVisibility(View.GONE);

		tabContainer.setBackgroundColor(0xFFFF6767);
		// The bar becomes 50dp tall; the text views below use margin*10, which is also 50dp, to
		// fill it.
		tabContainer.getLayoutParams().height = UiUtils.dpToPx(activity, 50);
		tabContainer.requestLayout();
		int margin = UiUtils.dpToPx(activity, 5);
		for(int i = 0 ; i < count ; i++){
			TextView textView = null;
			textView = new TextView(activity);
			LinearLayout.LayoutParams tvParams = 
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, margin*10);
			textView.setLayoutParams(tvParams);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setMaxLines(1);
			// A single title starts at the large size; with several titles, all start at 14 and
			// the listeners enlarge only the selected one.
			textView.setTextSize((itemTitles.length == 1 ? 18 : 14));
			textView.setText(itemTitles[i]);
			
			if(secondTabLayout != null){
				TextView specialIndicator = null;
				specialIndicator = new TextView(activity);
				specialIndicator.setLayoutParams(tvParams);
				specialIndicator.setTextColor(Color.WHITE);
				specialIndicator.setMaxLines(1);
				specialIndicator.setTextSize((itemTitles.length == 1 ? 18 : 14));
				specialIndicator.setText(itemTitles[i]);
				
				tab = secondTabLayout.newTab().setCustomView(specialIndicator);
				// 将文字控件作为tag保存，供选中监听器取用
				tab.setTag(specialIndicator);
				secondTabLayout.addTab(tab);
			}
				
			tab = tabLayout.newTab().setCustomView(textView);
			tab.setTag(textView);
			tabLayout.addTab(tab);
			
			tabTitles.add(itemTitles[i]);
			// Every page starts flagged true; updateSelection clears the flag the first time that
			// page is reported to the listener.
			checkedStates.add(true);
		}
		tabLayout.setBackgroundColor(0xFFFF6767);
		// Tab taps move the pager only through the showPage call in onTabSelected.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				TextView tabView = (TextView) tab.getTag();
				tabView.setTextSize(14);
			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				TextView tabView = (TextView) tab.getTag();
				tabView.setTextSize(18);
				// When a swipe already moved the pager, the tab follows and lands here on the same
				// page, so no second updateSelection is made.
				if(getCurrentPage() != tab.getPosition()){
					showPage(tab.getPosition());
				}
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				
			}
		});
		
		// The tab selected while tabs were being added was chosen before this listener existed, so
		// its text is enlarged by hand here.
		if(tabLayout.getSelectedTabPosition() >= 0){
			((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag()).setTextSize(18);
		}
		if(secondTabLayout != null){
			secondTabLayout.setBackgroundColor(0xFFFF6767);
			if(secondTabLayout.getSelectedTabPosition() >= 0){
				((TextView) secondTabLayout.getTabAt(secondTabLayout.getSelectedTabPosition()).getTag()).setTextSize(18);
			}
			// Mirrors the main layout's listener, so either strip can drive the pager and resize
			// its own tab text.
			secondTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					TextView tabView = (TextView) tab.getTag();
					tabView.setTextSize(14);
				}
				
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					TextView tabView = (TextView) tab.getTag();
					tabView.setTextSize(18);
					if(getCurrentPage() != tab.getPosition()){
						showPage(tab.getPosition());
					}
				}
				
				@Override
				public void onTabReselected(TabLayout.Tab tab) {
					
				}
			});
		}
	}
	
	/**
	 * 生成style01的tab
	 * @param itemTitles
	 * @return 返回tab的宽度
	 */
	public int buildStyle01Tabs(String... itemTitles){
		// The result is an estimated strip width: each title measured on its own plus 20dp of
		// padding (4 × 5dp). Example: at 5dp = 10px, titles measuring 60px and 80px give
		// 40+60+40+80 = 220px.
		int count = itemTitles.length;
		int bestMargin = UiUtils.dpToPx(activity, 5);
		int tabPadding = bestMargin * 4;
		final int[] colors = {0xFF111111,0xFFFF6767,0xFF111111};
		int[][] array = new int[3][];
		// States are matched in order: the negated entry applies whenever the view is not
		// selected, the second when it is, and the empty set is the fallback.
		array[0] = new int[]{-android.R.attr.state_selected};
		array[1] = new int[]{android.R.attr.state_selected};
		array[2] = new int[]{};
		int tablayoutWidth = 0;
		
		TextView textView = null;
		for(int i = 0 ; i < count ; i++){
			textView = new TextView(activity);
			LinearLayout.LayoutParams tvParams = 
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(tvParams);
			ColorStateList csl = new ColorStateList(array, colors);
			textView.setTextColor(csl);
			textView.setGravity(Gravity.CENTER);
			textView.setMaxLines(1);
			textView.setTextSize(14);
			textView.setText(itemTitles[i]);
			if(secondTabLayout != null){
				TextView specialTView = new TextView(activity);
				specialTView.setLayoutParams(tvParams);
				specialTView.setTextColor(csl);
				specialTView.setMaxLines(1);
				specialTView.setTextSize(14);
				specialTView.setText(itemTitles[i]);
				secondTabLayout.addTab(secondTabLayout.newTab().setCustomView(specialTView));
			}
			// Style01 tabs carry no tag, because their colour change comes from the selected state
			// and not from a listener.
			tabLayout.addTab(tabLayout.newTab().setCustomView(textView));
			tabTitles.add(itemTitles[i]);
			// Starts each page flagged true, as in Style02.
			checkedStates.add(true);
			tablayoutWidth += tabPadding + measureWidth(textView);
		}
		
		return tablayoutWidth;
	}
	
	private int measureWidth(View v){
		// An UNSPECIFIED spec of size 0 lets the TextView report its full single-line text width,
		// with no parent constraint.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED);
		v.measure(widthSpec, heightSpec);
		return v.getMeasuredWidth();
	}
	
	/**
	 * 设置Tab的触摸代理
	 * @param listener
	 */
	public void setTabTouchListener(final TabTouchListener listener){
		// A null listener is ignored, and any touch listener set earlier stays in place.
		if(listener == null){
			return;
		}
		
		tabLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listener.onTabTouch(v, event);
				// Returning false leaves the event to TabLayout, so tapping and scrolling the tabs
				// still work.
				return false;
			}
		});
	}
	
	/**
	 * 添加页面
	 * @param pageView
	 */
	public void addPage(View pageView){
		// Pages are appended, and their positions follow insertion order, which must match the
		// title order.
		pageViews.add(pageView);
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 添加一组页面
	 * @param pageViews
	 */
	public void addPages(View...pageViews){
		for(View pageView : pageViews){
			this.pageViews.add(pageView);
		}
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 跟新选中状态
	 * @param pageIndex 当前指定到的page的index
	 * @param suppressCallBackOnce 是否绕过回调一次
	 */
	private void updateSelection(int pageIndex , boolean suppressCallBackOnce){
		// Negative positions are ignored.
		if(pageIndex < 0){
			return;
		}
		// The suppressCallBackOnce parameter only bypasses this same-page check; the listener is
		// silenced by the suppressCallback field instead.
		if(!suppressCallBackOnce && pageIndex == currentPage){
			return;
		}
		if(tabChangeListener != null && !suppressCallback){
			// prevPageIndex is -1 on the first report, because currentPage starts at -1.
			tabChangeListener.onPageChecked(pageIndex, checkedStates.get(pageIndex), currentPage);
		}
		// The flag is cleared only on a reported visit, so a silenced visit leaves the page
		// flagged for its next report.
		if(checkedStates.get(pageIndex) && !suppressCallback){
			checkedStates.set(pageIndex, false);
		}
		// Resetting here limits the suppression to one update that got past the checks above.
		if(suppressCallback){
			suppressCallback = false;
		}
		currentPage = pageIndex;
	}
	
	/**
	 * 设置页面切换回调接口
	 * @param checkListener
	 */
	public void setTabChangeListener(TabChangeListener checkListener){
		this.tabChangeListener = checkListener;
	}
	
	/**
	 * 检查position范围，当前不做任何处理
	 * @param position
	 */
	public void validateTabIndex(int position){
		if(position >= 0 && position <= 4){
			return;
		}
	}
	
	// ---- the same, as other screens name them -----------------------------------------------------

	public void setOnTabChangeListener(TabChangeListener listener) {
		setTabChangeListener(listener);
	}

	public View getContentView() {
		return getContainerView();
	}

	public int getCurrentItem() {
		return getCurrentPage();
	}

	public int getCurrentTab() {
		return getCurrentPage();
	}

	public RefreshListView newListView() {
		return createListView();
	}

	/**
	 * This goes through setCurrentTab's detour, unlike selectTabAt, which only selects the tab.
	 */
	public void selectTab(int index) {
		setCurrentTab(index);
	}

	public void setIndicatorMode(int mode) {
		setTabMode(mode);
	}

	/**
	 * Appends through addPages, so earlier pages stay.
	 */
	public void setPageViews(View[] views) {
		addPages(views);
	}

	public void setTabTexts(String[] titles) {
		setTabTitles(titles);
	}

	/**
	 * Serves the page list directly, so each page view is its own key object, and the same
	 * instance receives page-change events.
	 */
	private class TabPagerAdapter extends PagerAdapter 
			implements ViewPager.OnPageChangeListener{

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An out-of-range position falls back to page 0 instead of throwing.
			if(position < 0 || position >= pageViews.size()){
				position = 0;
			}
			View uio = pageViews.get(position);
			ViewParent viewParent = uio.getParent();
			// A view still attached elsewhere is detached first, because addView throws for a
			// child that already has a parent.
			if(viewParent != null){
				((ViewGroup)viewParent).removeView(uio);
			}
			container.addView(uio,0);
			return uio;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view to remove is looked up by position in the list, not taken from the object
			// argument.
			container.removeView(pageViews.get(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			updateSelection(position , false);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the list filled by the tab builders, so a page without a title at
			// its index throws here.
			return tabTitles.get(position);
		}
	}
}
