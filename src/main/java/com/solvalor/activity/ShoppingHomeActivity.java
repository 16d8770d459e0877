/*
 * Builds the shopping home screen: a banner, three tab labels, and one refreshable list whose
 * header holds a fixed collections list and two entry buttons, with a footer button leading to the
 * full product list. loadHome fetches a map with one collections list and one product list in a
 * single request and fills both adapters from it; pull-to-refresh reruns the same request, and
 * load-more does nothing. The list, collection and liked-products entries open other activities,
 * passing a "type" extra of 1 or 2 that ShoppingGoodsLIstActivty and ShoppinglistListActivty read.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectListAdapter;
import com.solvalor.adapter.GoodsAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *商品模块的主页
 *
 */
public class ShoppingHomeActivity extends BaseActivity implements OnRefreshListener{
	private RefreshListView homeListView;
	
	/**listview顶部的精选清单*/
	private ArrayList<UserFavCollectInfo> collects = new ArrayList<UserFavCollectInfo>();
	private ArrayList<ZhenGoodsItemData> goods = new ArrayList<ZhenGoodsItemData>();
	
	private RefreshListView collectListView;
	
	private TextView recommendTab;
	private TextView listTab;
	private TextView discoverTab;
	
	private CollectListAdapter collectAdapter = null;
	private GoodsAdapter goodsAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_hot_pai);
		initBanner();
		// Also creates the home list, header, footer and adapters, so it must run before loadHome
		// fills those adapters.
		initTabs();
		//开始加载主页
		loadHome();
	}
	/*
	* 功能:设置推荐 清单 发现 三个按钮的事件
	*/
	private void initTabs(){
		findViewById(R.id.tab_title_lay02).setVisibility(View.VISIBLE);
		recommendTab = (TextView) findViewById(R.id.tab_title_0201);
		recommendTab.setVisibility(View.VISIBLE);
		recommendTab.setText("推荐");
		// Only the recommend tab is shown as selected and has no click handler, since it is this
		// screen.
		recommendTab.setSelected(true);
		listTab = (TextView) findViewById(R.id.tab_title_0202);
		listTab.setText("清单");
		listTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppinglistListActivty.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		discoverTab = (TextView) findViewById(R.id.tab_title_0203);
		discoverTab.setText("发现");
		discoverTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppingGoodsLIstActivty.class);
				intent.putExtra("type", 2);//珍选商品
				startActivity(intent);
			}
		});
		
		homeListView = (RefreshListView) findViewById(R.id.home_listview_id);
		homeListView.setOnRefreshListener(this);
		// The default footer is removed; initHeader adds a custom footer with a "more products"
		// button in its place.
		homeListView.removeFooter();
		
		// Runs before setAdapter, so the header and footer are attached to the list before the
		// adapter is set.
		initHeader();
		//创建商品列表的adapter
		goodsAdapter = new GoodsAdapter(this, goods, screenWidth);
		homeListView.setAdapter(goodsAdapter);
		
		homeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int pos = position - homeListView.getHeaderViewsCount();
				if(pos < 0 || pos >= goods.size()){
					return;
				}
				//点击商品，跳转显示此商品的详细信息
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppingGoodsDetailsActivity.class);
				intent.putExtra("id", goods.get(pos).cid);
				startActivity(intent);
			}
		});
	}
	
	/*
	 * 初始化homelistview的头部
	 */
	private void initHeader() {
		View headerView = getLayoutInflater().inflate(
				R.layout.header_shopping_home, null);
		collectListView = (RefreshListView) headerView.findViewById(R.id.header_shopping_home_listview);
		collectListView.removeFooter();
		collectListView.removeHeader();
		headerView.findViewById(R.id.header_shopping_home_collect).setOnClickListener(this);
		headerView.findViewById(R.id.header_shopping_home_like).setOnClickListener(this);
		// The collections list sits inside the home list's header and does not scroll itself.
		collectListView.setScrollAble(false);   //使得listview不可滚动
		collectAdapter = new CollectListAdapter(this, collects, 1);
		collectListView.setAdapter(collectAdapter);
		collectListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到精选清单详情
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppingListDetailsActivity.class);
				// The position indexes collects directly, with no header offset subtracted.
				intent.putExtra("collect_id", collects.get(position).id);
				startActivity(intent);
			}
		});
		
		homeListView.addHeaderView(headerView);
		
		LinearLayout footerLayout = new LinearLayout(this);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				AbsListView.LayoutParams.WRAP_CONTENT));
		
		// Adds 20 dp of space above and below the centered button; the button is half the screen
		// wide and 40 dp tall.
		footerLayout.setPadding(0, 
				UiUtils.dp2px(this, 20.0F), 0, 
				UiUtils.dp2px(this, 20.0F));
		footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView btn = new TextView(this);
		btn.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth / 2, UiUtils.dp2px(this, 40.0F)));
		btn.setBackgroundResource(R.drawable.home_all_recipe_btn);//按钮背景
		btn.setTextColor(0xFFFF6767);
		btn.setTextSize(18.0F);
		btn.setText("查看更多商品");
		btn.setGravity(Gravity.CENTER);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到商品列表
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppingGoodsLIstActivty.class);
				intent.putExtra("type", 2);//多款商品
				startActivity(intent);
			}
		});
		footerLayout.addView(btn);
		homeListView.addFooterView(footerLayout);
	}
	/*
	 * 初始化banner 标题和左边的退出按钮
	 */
	private void initBanner(){
		TextView backText = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backImage = (ImageView) findViewById(R.id.base_banner_back_left);
		backImage.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);
		backText.setText("珍选");
		backImage.setOnClickListener(this);
	}
	
	/**获取珍选主页的 精选清单 和商品 列表
	 */
	private void loadHome(){
		showLoadingDialog(STATE_LOADING);
		ApiClient.getZhenHome(this,new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				dismissLoadingDialog();
				// The dialog is dismissed before the payload is checked, so a null or empty map
				// moves straight to the error view through onFailure(99).
				HashMap<String, Object> map = (HashMap<String, Object>) data;
				if(map == null || map.isEmpty()){
					onFailure(99);
					return;
				}
				ArrayList<UserFavCollectInfo> list = (ArrayList<UserFavCollectInfo>) 
						map.get("collect_getIndexZhenCollectList");
				ArrayList<ZhenGoodsItemData> gdata = (ArrayList<ZhenGoodsItemData>) 
						map.get("commodity_mGetIndexZhenGoodsList");
				
				// Each list is replaced only when its new data is non-empty, so a refresh that
				// returns an empty list keeps the rows already shown.
				if(gdata != null && !gdata.isEmpty()){
					goods.clear();
					goods.addAll(gdata);
					goodsAdapter.notifyDataSetChanged();
					// The list count is always 10 here, whatever size gdata has.
					homeListView.setListCount(10);
				}
				if(list != null && !list.isEmpty()){
					collects.clear();
					collects.addAll(list);
					collectAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(int errCode) {
				dismissLoadingDialog();
				showErrorView(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadHome();
					}
				});
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_banner_back_left:{
				finish();
				break;
			}
			case R.id.header_shopping_home_collect:{//全部清单
				// Both header entries send a user who is not logged in to LoginActivity instead of
				// opening the target screen.
				if(!UserSession.isLoggedIn()){//去登录
					startActivity(new Intent(this,LoginActivity.class));
					return;
				}
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppinglistListActivty.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			}
			case R.id.header_shopping_home_like:{//我喜欢的商品
				if(!UserSession.isLoggedIn()){//去登录
					startActivity(new Intent(this,LoginActivity.class));
					return;
				}
				Intent intent = new Intent(ShoppingHomeActivity.this,ShoppingGoodsLIstActivty.class);
				intent.putExtra("type", 1);//我喜欢的商品
				startActivity(intent);
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handleBack() {
		finish();
	}
	@Override
	public void onRefresh(int page, int pageSize) {
		// Refresh ignores page and pageSize and reloads the whole home payload, showing the
		// loading dialog again.
		loadHome();
	}
	@Override
	public void onLoadMore(int page, int pageSize) {
		
	}
	@Override
	protected boolean showsBanner() {
		return true;
	}
	@Override
	public boolean hasMore() {
		return false;
	}
	@Override
	public void onItemPress(int position) {

	}
	
}
