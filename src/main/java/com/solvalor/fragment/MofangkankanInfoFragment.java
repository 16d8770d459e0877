/*
 * Shows one channel's items in a pull-to-refresh list, under a header built from the tag and title
 * passed to setArgs. setArgs must run before initView, because addHeader reads tag and title once
 * and every load reads channelId. initView wires tap and long-press handling, adds the header,
 * attaches the adapter and requests page 1 of 20. Refresh and load-more both go through loadData.
 * Page 1 replaces the shared items list and any other page appends to it. The firstLoad flag
 * decides whether progress and errors show as full-screen state views or as list refresh feedback.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class MofangkankanInfoFragment extends BaseFragment implements RefreshListView.OnRefreshListener{
	/**
	 * The header is built once during initView, so calling this afterwards changes channelId for
	 * later loads but never updates the displayed tag or title.
	 */
	public void setArgs(String channelId,String tag,String title){
		this.channelId=channelId;
		this.tag=tag;
		this.title=title;
	}
	private RefreshListView listView;
	private String channelId;
	private String tag,title;
	/**
	 * This is the list the adapter displays, and the click handlers index it with the position
	 * they receive.
	 */
	private ArrayList<PaiItemData> items;
	private PaiListAdapter2 adapter;
	/**
	 * Stays true until the first successful load, and failures do not clear it.
	 */
	private boolean firstLoad=true;
	
	@Override
	public int getLayoutId() {
		
		return R.layout.lay_listview_home;
	}

	@Override
	public void initView(View v, Bundle savedInstanceState) {
		listView=(RefreshListView) v.findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		listView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

			@Override
			public void onItemClick(int position) {
				//点击
				Intent intent=new Intent(getActivity(), PaiDetailsActivity.class);
				intent.putExtra("pai_id", items.get(position).id);
				if (MSCApp.clickRecorder != null) {
					MSCApp.clickRecorder.record("PaiListByTipsActivity",position);
				}
				startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(int position) {
				if(UserSession.isLoggedIn()){
					//已登录
					if(!"1".equals(items.get(position).islike+"")){
						// The adapter marks the row only when likePai reports success.
						if(PaiDetailsActivity.likePai(getActivity(), items.get(position).id)){
							//点赞
							adapter.markLiked(position);
						}
					}
				}else{
					//未登录
					Intent intent=new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				// Every branch returns false.
				return false;
			}
		});
		// The list is created before the adapter so the adapter and the load callbacks share this
		// one instance.
		items=new ArrayList<PaiItemData>();
		addHeader();
		adapter=new PaiListAdapter2(this, items, false, false);
		listView.setAdapter(adapter);
		
		// The initial load is page 1 with a page size of 20, which also clears items.
		onRefresh(1, 20);
	}
	
	private void addHeader(){
		// 10dp is converted to pixels. At a density of 2 this is 20px, and the left margins of
		// padding*1.6 become 32px.
		int padding=UiUtils.dip2px(getActivity(), 10);
		LinearLayout lay=new LinearLayout(getActivity());
		AbsListView.LayoutParams ps=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setLayoutParams(ps);	
		lay.setPadding(0, padding, 0,padding);
		// The tag row is added only for a non-empty tag and is shown wrapped in '#', so "abc"
		// becomes "#abc#".
		if (!StringUtils.isEmpty(tag)) {
			TextView tagTv=new TextView(getActivity());
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = (int)(padding*1.6);
			tagTv.setTextColor(0xFF111111);
			TextViewHelper.applyStyle(tagTv);
			tagTv.setLayoutParams(lp1);
			tagTv.setText("#" + tag + "#");
			lay.addView(tagTv);
		}
	
		if (!StringUtils.isEmpty(title)) {
			TextView titleTv=new TextView(getActivity());
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The title's top margin separates it from the tag row above it.
			lp1.topMargin=padding;
			lp1.leftMargin = (int)(padding*1.6);
			titleTv.setTextSize(16);
			titleTv.setTextColor(0xFF111111);
			titleTv.setLayoutParams(lp1);
			titleTv.setText(title);
			lay.addView(titleTv);
		}
		
		// The 0.5dp divider is always added, so the header keeps its padding and line even when
		// tag and title are both empty.
		View line=new View(getActivity());
		LinearLayout.LayoutParams ps2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UiUtils.dip2px(getActivity(), 0.5f));
		ps2.topMargin=padding;
		line.setLayoutParams(ps2);
		line.setBackgroundColor(0xFFdddddd);
		
		lay.addView(line);
		
		listView.addHeaderView(lay);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void loadData(final int page,final int pageSize){
		if(firstLoad){
			// The state view appears only before the first success; later loads rely on the list's
			// own indicators.
			showState(1);
		}
		// page and pageSize are sent as strings.
		ApiClient.loadPaiList(getActivity(), channelId, null, "", page+"", pageSize+"","",new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object o) {
				// The first success hides the state views and clears firstLoad, so every later
				// failure takes the else branch in onFailure.
				if(firstLoad){
					firstLoad=false;
					hideStateViews();
				}
				ArrayList<PaiItemData> results= (ArrayList<PaiItemData>) o;
				// Page 1 replaces the list and any other page appends. For example, refreshing
				// after three pages of 20 drops the 60 items and keeps the new 20.
				if(page==1){
					items.clear();
				}
				items.addAll(results);
				adapter.notifyDataSetChanged();
				// The list view is given only the size of this page, not the total item count.
				listView.setListCount(results.size());
			}
			
			@Override
			public void onFailure(int errorCode) {
				if(firstLoad){
					// The retry reissues the same page and size. firstLoad is still true, so a
					// repeated failure shows this state again.
					setState(2,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData(page, pageSize);
						}
					});
				}else{
					// Once something has loaded, a failure leaves items unchanged and only ends
					// the list's refresh state.
					adapter.notifyDataSetChanged();
					listView.refreshComplete();
				}
			}
		});
	}

	@Override
	public void onRefresh(int curpage, int pageSize) {
		//第一页刷新
		loadData(curpage, pageSize);
	}

	@Override
	public void onLoadMore(int curpage, int pageSize) {
		//分页加载更多
		loadData(curpage, pageSize);
	}

	@Override
	public void onItemPress(int pos) {
		
	}
}
