/*
 * Shows five tabs of health articles, each a RefreshListView with its own ArticleListAdapter,
 * where index i in listViews, adapters and categoryIds all belong to tab i. A tab change with
 * allowMove loads page 1 behind a loading indicator, while pull-to-refresh and load-more fetch
 * without it. Every request pairs currentId with the category of the page that is current at call
 * time. Replies are dropped once the user has moved to another tab, and tapping an article opens
 * its detail screen by ArticleID.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.ArticleListAdapter;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class HealthyActivity extends BaseActivity {
	private ViewPagerWithTabTabChangeFactory tabFactory;
	
	/**
	 * Parallel per-tab arrays; their length of 5 must match categoryIds and the five titles set in
	 * initView.
	 */
	private RefreshListView listViews[] = new RefreshListView[5]; 
	private ArticleListAdapter adapters[] = new ArticleListAdapter[5];
	
	/** 推荐，常识，瘦身，母婴，食疗对应的分类ID */
	private String categoryIds[] = new String[]{"0", "17", "18", "19", "20"};
	
	/** 允许通过Intent指定的ID */
	private String allowedIds = ",9,";
	/** 默认ID，可能会被Intent指定 */
	private String currentId = "9";
	
	/**
	 * Holds this activity so the anonymous listeners can use it as the Context for intents and
	 * adapters.
	 */
	private BaseActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		String id = getIntent().getStringExtra("id");
		// The check is a substring test on allowedIds, so id "9" is found in ",9," and replaces
		// the default; an empty or missing extra keeps "9".
		if (!StringUtils.isEmpty(id) && allowedIds.contains(id)) {
			currentId = id;
		}
		
		initView();
	}
	
	private void initView(){
		tabFactory = new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
		setContentView(tabFactory.getContainerView());
		
		for(int i = 0; i<listViews.length; i++){
			adapters[i] = new ArticleListAdapter(activity);
			listViews[i] = tabFactory.createListView();
			if(i == 0) {
				// Only tab 0 gets the header, so only its item positions are shifted by a header
				// row.
				listViews[i].addHeaderView(createHeaderView());
			}
			
			listViews[i].setAdapter(adapters[i]);
			listViews[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Indexes through the current page, not the loop's i. For example, on tab 0
					// with its header, position 1 gives p 0, the first article, while tapping the
					// header gives -1, which the bounds check ignores.
					int p = position - listViews[tabFactory.getCurrentPage()].getHeaderViewsCount();
					if (p < 0 || p >= adapters[tabFactory.getCurrentPage()].getCount()) return;
					
					Intent intent = new Intent(activity, HealthlyDetailActivity.class);
					intent.putExtra("id", adapters[tabFactory.getCurrentPage()].getArticle(p).ArticleID);
					startActivity(intent);
				}
			});
			listViews[i].setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onScrollPosition(int position) {
				}
				@Override
				public void onRefresh(int index, int pageSize) {
					// Refresh and load-more both pass false, so no overlay is shown; the request
					// targets the current page whatever list fired it.
					loadData(false, index);
				}
				
				@Override
				public void onLoadMore(int requestPage, int pageSize) {
					loadData(false, requestPage);
				}
				
				@Override
				public boolean isCustomLoading() {
					return false;
				}
			});
		}
		
		String titles[] = new String[5];
		titles[0] = "推荐";
		titles[1] = "常识";
		titles[2] = "瘦身";
		titles[3] = "母婴";
		titles[4] = "食疗";
		tabFactory.setTabTitles(titles);
		tabFactory.addPages(listViews);
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.OnTabChangeListener() {
			@Override
			public void onTabChanged(int previous, boolean allowMove, int pageIndex) {
				if (pageIndex >= 0 && pageIndex < listViews.length) {
					listViews[pageIndex].hideScrollToTop();
				}
				// Loading happens only when the factory reports allowMove, and it always restarts
				// at page 1 with the overlay shown.
				if (allowMove) {
					loadData(true, 1);
				}
			}
		});
		
		// initView never calls loadData directly, so the first fetch comes only from onTabChanged
		// firing with allowMove true.
		tabFactory.showPage(0);
	}
	
	private View createHeaderView() {
		View view = getLayoutInflater().inflate(R.layout.header_health, null);
		view.findViewById(R.id.header_health_lay01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "http://m.recipes.example/newwap.php?ac=category&op=yingyanginapp_list&type=1");
				startActivity(intent);
			}
		});
		view.findViewById(R.id.header_health_lay02).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "http://m.recipes.example/newwap.php?ac=category&op=yingyanginapp_list&type=2");
				startActivity(intent);
			}
		});
		view.findViewById(R.id.header_health_lay03).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "http://m.recipes.example/newwap.php?ac=category&op=gongxiaoinapp_list");
				startActivity(intent);
			}
		});
		
		return view;
	}

	/**
	 * 加载数据
	 * @param refresh 是否显示加载提示（切换页卡时的首次加载）
	 * @param page 要加载第几页数据
	 */
	private void loadData(boolean refresh, int page) {
		if (refresh) showLoading(STATE_LOADING);
		
		// Captured before the request so the callbacks can tell whether the reply still belongs to
		// the visible tab.
		final int tab = tabFactory.getCurrentPage();
		final int requestPage = page;
		ApiClient.getHealthArticles(activity, currentId, categoryIds[tabFactory.getCurrentPage()], page, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if (refresh) hideLoading();
				
				// 如果用户已经切换到了别的页卡，这时候数据已经无效
				if (tab != tabFactory.getCurrentPage()) {
					return;
				}
				
				ArrayList list = (ArrayList) result;
				// A null list is routed through onFailure with -98, so it gets the same failure
				// display as an error reply.
				if (list == null) {
					onFailure(-98);
				} else {
					// Passes the page number along with the rows so the adapter stores them as
					// that page; setListCount then gets only this batch's size.
					adapters[tab].setPageData(requestPage, list);
					listViews[tab].setListCount(list.size());
				}
			}
			@Override
			public void onFailure(int error) {
				if (refresh) hideLoading();
				
				if (tab != tabFactory.getCurrentPage()) {
					return;
				}
				
				// On failure the list is marked failed and shows the failure text as its page
				// result, whether or not the overlay was shown.
				listViews[tabFactory.getCurrentPage()].loadFailed();
				listViews[tabFactory.getCurrentPage()].setPageResult(0, "加载失败");
			}
		});
	}

	protected boolean setupBanner() {
		View view = findViewById(R.id.base_banner_back_left);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(activity);
		
		view = findViewById(R.id.base_banner_text_title);
		view.setVisibility(View.VISIBLE);
		((TextView)view).setText("食疗养生");
		
		return true;
	}

	@Override
	public void handleBack() {
		// Finishes only when getCurrentItemOnDown() returns 0; any other value leaves the back
		// event unhandled here.
		if (tabFactory.getCurrentItemOnDown() == 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;

		default:
			break;
		}
	}
}
