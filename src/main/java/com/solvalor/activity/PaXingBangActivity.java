/*
 * Shows three user ranking lists as swipeable tabs. onCreate has the tab factory build the
 * container, then calls addRankHeader once per tab. Each call appends a list view, its data list
 * and its adapter to three parallel lists, so index i in those lists, in tabTags and in the titles
 * refers to the same tab. Checking a tab loads its first page through loadRankData, and the
 * refresh and load-more callbacks reload through the same method for the current tab. Results go
 * into that tab's shared data list, and the adapter is then told to redraw.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.AppConstants;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class PaXingBangActivity extends BaseActivity implements RefreshListView.OnRefreshListener{
	
	private BaseActivity					activity;
	
	private ViewPagerWithTabTabChangeFactory tabFactory;
	private ArrayList<RefreshListView> listViews = new ArrayList<>(); 
	private ArrayList<AppConstants> adapters = new ArrayList<>(); 
	private ArrayList<ArrayList<UserInfoData>> dataLists = new ArrayList<>();
	/**
	 * Ranking request tags, indexed by tab position in the same order as the tab titles.
	 */
	private String[] tabTags = new String[] {"case6","case7","case5"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		tabFactory.setTabTitles(new String[]{"菜谱发布榜", "帖子发布榜", "达人推荐"});
		
		setContentView(tabFactory.getContainerView());
		
		// These calls must stay in tab order, because each appends the page that the tab of the
		// same index shows.
		addRankHeader("最近7天发布菜谱最多的作者。");
		addRankHeader("最近7天发布帖子最多的作者。");
		addRankHeader("最近活跃的美食达人推荐。");
		
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			@Override
			public void onPageChecked(int page, boolean checked, int 
					lastPage) {
				if(checked){
					// Checking a tab always reloads its first page with the loading indicator;
					// leaving a tab hides that tab's scroll-to-top control.
					loadRankData(1, true, dataLists.get(page), listViews.get(page), adapters.get(page));
				} else {
					listViews.get(lastPage).hideScrollToTop();
				}
			}
		});
		
		int index = getIntent().getIntExtra("index", 0);
		// An index outside 0 to 2 falls back to the first tab; for example, 5 becomes 0.
		if(index < 0 || index > 2){
			index = 0;
		}
		tabFactory.showPage(index);
	}
	
	/** 添加榜单页面和单个榜单头 */
	private void addRankHeader(String header){
		RefreshListView listView = tabFactory.createListView();
		listView.setOnRefreshListener(this);
		
		final ArrayList<UserInfoData> datas = new ArrayList<UserInfoData>();
		// The adapter holds the same datas list that loadRankData fills later, so changes show
		// after notifyDataSetChanged.
		AppConstants adapter = new AppConstants(activity, datas,listView, false);
		adapter.setRankMode(true);
		adapter.setEventTag("达人榜_");
		
		/* list的头视图 */
		LinearLayout llHead = new LinearLayout(activity);
		AbsListView.LayoutParams lllp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		llHead.setOrientation(LinearLayout.VERTICAL);
		llHead.setLayoutParams(lllp);
		
		TextView tvHead = new TextView(activity);
		tvHead.setTextSize(14);
		tvHead.setTextColor(0xff111111);
		int pd = UiUtils.dip2px(activity, 20);
		tvHead.setPadding(pd, pd, pd, pd);
		
		// The two leading spaces give the quote image a character to replace. The ImageSpan covers
		// index 0 to 1, so the first space is drawn as the 15dp icon and the second separates the
		// icon from the text.
		SpannableString sstr = new SpannableString("  "+ header);
		Drawable dra = getResources().getDrawable(R.drawable.yinhao_40);
		int rrt = UiUtils.dip2px(activity, 15);
		dra.setBounds(0, 0, rrt, rrt);  
		sstr.setSpan(new ImageSpan(dra, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tvHead.append(sstr);
		
		View lineView = new View(activity);
		LinearLayout.LayoutParams lllp4line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 0.5F));
		lllp4line.leftMargin = UiUtils.dip2px(activity, 10);
		lineView.setLayoutParams(lllp4line);
		lineView.setBackgroundResource(R.drawable.line_pull_ddd);
		
		llHead.addView(tvHead);
		llHead.addView(lineView);
		
		listView.addHeaderView(llHead);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Click positions count the header row. With one header, position 1 maps to the
				// first ranked user, and a header click gives -1, which the range check ignores.
				int headerViews = listView.getHeaderViewsCount();
				position = position - headerViews;
				if(position >=0 && position < datas.size()){
					Intent intent=new Intent(activity, UserCenterActivity.class);
					intent.putExtra("uid", datas.get(position).uid);
					startActivity(intent);
				}
			}
		});
		
		listViews.add(listView);
		dataLists.add(datas);
		adapters.add(adapter);
		tabFactory.addPage(listView);
	}

	/** 加载榜单 */
	private void loadRankData(int pageIndex, final boolean isHead,
			final ArrayList<UserInfoData> datas, final RefreshListView listView,
			final BaseAdapter adapter) {
		if(isHead) showLoading(STATE_LOADING);
		
		// The tab is captured when the request is sent. It picks the tag to send, and the callback
		// uses it to tell whether the user has since switched tabs.
		final int requestTab = tabFactory != null ? tabFactory.getCurrentPage() : 0;
		ApiClient.getRankList(activity, String.valueOf(pageIndex), "20", 
				tabTags[requestTab], new ResultCallback() {

			@Override
			public void onResult(Object obj) {
				ArrayList<UserInfoData> res = (ArrayList<UserInfoData>)obj;
				// A null result is handled like a failed request.
				if(res == null) {
					onError(-99);
					return;
				}
				
				// the tab was switched while loading; drop the stale result
				if(tabFactory != null && requestTab != tabFactory.getCurrentPage()) return;
				
				if(isHead){
					hideLoading();
				}
				
				// Page 1 replaces the list, as on a first load or a refresh; later pages append to
				// it.
				if(pageIndex == 1) {
					datas.clear();
				}
				
				datas.addAll(res);
				
				listView.setListCount(res.size());
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int msgId) {
				// Only a first-page load with the loading indicator puts a failure message on the
				// list; refresh and load-more just mark the load as failed.
				if(isHead) {
					hideLoading();
					listView.setPageResult(0, "加载失败");
					listView.loadFailed();
				} else {
					listView.loadFailed();
				}
			}
		});
	}

	@Override
	protected boolean hasTitleBar() {
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView imageLeft = (ImageView)findViewById(R.id.base_banner_back_left);
		title.setVisibility(View.VISIBLE);
		imageLeft.setVisibility(View.VISIBLE);
		title.setText("吃货・爬行榜");
    	imageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public void closePage() {
		// Finishes only when the tab factory reports 0 from getCurrentItemOnDown.
		if(tabFactory.getCurrentItemOnDown()==0)
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.base_banner_back_left) {
			finish();
		}
	}
	
	@Override
	public void onRefresh(int listIndex, int requestCode) {
		// Refresh and load-more act on the tab shown now and ignore listIndex.
		loadRankData(1, false, dataLists.get(tabFactory.getCurrentPage()),
				listViews.get(tabFactory.getCurrentPage()),
				adapters.get(tabFactory.getCurrentPage()));
	}

	@Override
	public void onLoadMore(int nextPage, int listIndex) {
		loadRankData(nextPage, false, dataLists.get(tabFactory.getCurrentPage()),
				listViews.get(tabFactory.getCurrentPage()),
				adapters.get(tabFactory.getCurrentPage()));
	}

	@Override
	public boolean hasMore() {
		// Always reports that there are no further pages.
		return false;
	}

	@Override
	public void onItemPress(int index) {

	}
}
