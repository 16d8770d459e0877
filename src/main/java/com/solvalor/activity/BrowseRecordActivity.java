/*
 * Lists browse history kept on the device in five swipeable tabs: recipes, menus, specials, goods
 * and topics. Each tab is a RefreshListView with a tip header and an adapter from the
 * BrowseRecordUtil singleton. initTabs builds the pages and picks the starting tab from the
 * "index" extra. The banner's right button clears the current tab's records after confirmation,
 * and onDestroy detaches the adapters. Tab positions 0–4 follow the order passed to addPages and
 * setTabTitles, and every position switch in the file depends on that order.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

/**
 * 浏览历史列表
 */
public class BrowseRecordActivity extends BaseActivity {
	private RefreshListView recipeList;
	private RefreshListView menuList;
	private RefreshListView specialList;
	private RefreshListView goodsList;
	private RefreshListView topicList;
	private ViewPagerWithTabTabChangeFactory tabFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }

    /**
     * 初始化标签和内容
     */
    private void initTabs() {
    	tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		// This is the only setContentView for the screen, and it uses the factory's container.
		setContentView(tabFactory.getContainerView());
		recipeList = tabFactory.createListView();
		menuList = tabFactory.createListView();
		specialList = tabFactory.createListView();
		goodsList = tabFactory.createListView();
		topicList = tabFactory.createListView();
    	// Each list's own header is removed before the tip header below is added.
    	recipeList.removeHeader();
    	menuList.removeHeader();
    	specialList.removeHeader();
    	goodsList.removeHeader();
    	topicList.removeHeader();
    	
		addTipHeader(recipeList, "菜谱");
		addTipHeader(menuList, "菜单");
		addTipHeader(specialList, "专题");
		addTipHeader(goodsList, "商品");
		addTipHeader(topicList, "话题");
    	
    	// Clears adapters held by the singleton before fetching new ones bound to this activity.
    	// onDestroy repeats the clear.
    	BrowseRecordUtil.getInstance().clearAdapters();
    	recipeList.setAdapter(BrowseRecordUtil.getInstance().getRecipeAdapter(this));
    	menuList.setAdapter(BrowseRecordUtil.getInstance().getCollectAdapter(this));
    	specialList.setAdapter(BrowseRecordUtil.getInstance().getMofangAdapter(this));
    	goodsList.setAdapter(BrowseRecordUtil.getInstance().getGoodsAdapter(this));
    	topicList.setAdapter(BrowseRecordUtil.getInstance().getPaiAdapter(this));
    	
    	recipeList.setListCount(0);
    	menuList.setListCount(0);
    	specialList.setListCount(0);
    	goodsList.setListCount(0);
    	topicList.setListCount(0);
    	
    	tabFactory.addPages(new View[]{recipeList, menuList, specialList, goodsList, topicList});
    	tabFactory.setTabTitles(new String[] { "菜谱", "菜单", "专题", "商品", "话题" });
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			@Override
			public void onPageChecked(int position, boolean easing, int currentItem) {
				// Only currentItem is used, to pick which list hides its scroll-to-top control.
				switch (currentItem) {
				case 0:
					recipeList.hideScrollToTop();
					break;
				case 1:
					menuList.hideScrollToTop();
					break;
				case 2:
					specialList.hideScrollToTop();
					break;
				case 3:
					goodsList.hideScrollToTop();
					break;
				case 4:
					topicList.hideScrollToTop();
					break;
				default:
					break;
				}
			}
		});
		
		// Out-of-range values fall back to the first tab, so an index of 7 opens the recipes tab.
		int index = getIntent().getIntExtra("index", 0);
		if (index < 0 || index > 4) {
			index = 0;
		}
		tabFactory.setCurrentTab(index);
    }
    
	private void addTipHeader(RefreshListView list, String titleStr) {
		TextView title = new TextView(this);
		title.setTextSize(14);
		title.setTextColor(0xff999999);
		// The goods tab names a different sync feature word than the other four tabs.
		title.setText("提示：看过的" + titleStr + "仅保存在这个手机上，如果想同步到其他设备，可以使用" + titleStr + "的 \"" +(titleStr.equals("商品")?"喜欢":"收藏") +"\" 功能。");
		int padding = UiUtils.dpToPx(this, 5);
		title.setPadding(padding * 2, padding, padding * 2, padding);
		list.addHeaderView(title);
	}

    protected boolean initBanner() {
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView back_left = (ImageView) findViewById(R.id.base_banner_back_left);

		TextView right = (TextView) findViewById(R.id.base_banner_text_right);
		right.setVisibility(View.VISIBLE);
		right.setTextSize(14);
		right.setText("清空");
		back_left.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("浏览历史");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the current tab has no records, the clear button does nothing and no dialog
				// is shown.
				if (tabFactory.getCurrentPage() == 0 && BrowseRecordUtil.getInstance().getRecipeItems().isEmpty()) {
					return;
				}
				if (tabFactory.getCurrentPage() == 1 && BrowseRecordUtil.getInstance().getCollectItems().isEmpty()) {
					return;
				}
				if (tabFactory.getCurrentPage() == 2 && BrowseRecordUtil.getInstance().getMofangItems().isEmpty()) {
					return;
				}
				if (tabFactory.getCurrentPage() == 3 && BrowseRecordUtil.getInstance().getGoodsItems().isEmpty()) {
					return;
				}
				if (tabFactory.getCurrentPage() == 4 && BrowseRecordUtil.getInstance().getPaiItems().isEmpty()) {
					return;
				}
				DialogUtils.showConfirmDialog(BrowseRecordActivity.this, "是否清空记录？", "清空", "取消",
						new DialogUtils.DialogClickListener() {
							@Override
							public void onClick() {
								// The current page is read again when the user confirms. Only that
								// tab's records are refreshed and its list count reset.
								if (tabFactory.getCurrentPage() == 0) {
									BrowseRecordUtil.getInstance().refreshRecipeRecords();
									recipeList.setListCount(0);
								} else if (tabFactory.getCurrentPage() == 1) {
									BrowseRecordUtil.getInstance().refreshCollectRecords();
									menuList.setListCount(0);
								} else if (tabFactory.getCurrentPage() == 2) {
									BrowseRecordUtil.getInstance().refreshMofangRecords();
									specialList.setListCount(0);
								} else if (tabFactory.getCurrentPage() == 3) {
									BrowseRecordUtil.getInstance().refreshGoodsRecords();
									goodsList.setListCount(0);
								} else if (tabFactory.getCurrentPage() == 4) {
									BrowseRecordUtil.getInstance().refreshPaiRecords();
									topicList.setListCount(0);
								}
							}
						}, null);
			}
		});
		back_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        return true;
    }
	
	@Override
	protected void onDestroy() {
		// Adapters are detached from the lists before the singleton drops them.
		recipeList.setAdapter(null);
		menuList.setAdapter(null);
		specialList.setAdapter(null);
		goodsList.setAdapter(null);
		topicList.setAdapter(null);
		
		BrowseRecordUtil.getInstance().clearAdapters();
		
		super.onDestroy();
	}

	/**
	 * Left empty because every click on this screen is handled by its own inline listener.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBack() {
		// Finishes only when getCurrentItemOnDown returns 0, and any other value keeps the screen
		// open.
		if (tabFactory.getCurrentItemOnDown() == 0) {
			finish();
		}
	}

}
