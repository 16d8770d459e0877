/*
 * Shows the goods of the user given by the "uid" intent extra on two swipeable tabs, newest and
 * hottest, each with its own refreshable list, item list and adapter. onCreate closes on an empty
 * id, builds both lists through the tab factory and shows tab 0. The tab-change listener loads
 * page 1 of a tab only when it reports that tab as shown for the first time. Both tabs share
 * loadGoods, which is given the tab's list view, items, adapter and an order type of "new" or
 * "hot". Rows are drawn by GoodsAdapter through GoodsViewHolder, and a tap opens the detail screen
 * for the item's cid.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 珍选列表Activity
 */
public class UserGoodsListActivity extends BaseActivity {
	
	private Activity activity;
	private String userId;
	
	/**
	 * Supplies the container view, tab strip and pages; both list views are created by it and
	 * added in order, so page 0 is newest and page 1 is hottest.
	 */
	private ViewPagerWithTabTabChangeFactory tabFactory=null;

	private RefreshListView newListView;
	private RefreshListView hotListView;
	
	private GoodsAdapter newAdapter=null;
	private GoodsAdapter hotAdapter=null;

	/**
	 * Each tab keeps its own list, shared by reference with its adapter and click listener, so
	 * loadGoods can fill it in place.
	 */
	private ArrayList<ZhenGoodsItemData> newItems=new ArrayList<ZhenGoodsItemData>();
	private ArrayList<ZhenGoodsItemData> hotItems=new ArrayList<ZhenGoodsItemData>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId=getIntent().getStringExtra("uid");
		if(StringUtils.isEmpty(userId)){
			finish();
			return;
		}
        this.activity = this;
        tabFactory=new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
		setContentView(tabFactory.getContainerView());
		initTitle();
		
		newListView = tabFactory.createListView();
		hotListView = tabFactory.createListView();
		newAdapter = new GoodsAdapter(newItems);
		hotAdapter = new GoodsAdapter(hotItems);
		newListView.setAdapter(newAdapter);
		newListView.setOnItemClickListener(new GoodsItemClickListener(newItems,newListView));
		hotListView.setOnItemClickListener(new GoodsItemClickListener(hotItems,hotListView));
		hotListView.setAdapter(hotAdapter);
	
		tabFactory.setTabTitles(new String[] { "最新", "最热" });
		tabFactory.addPage(newListView);
		tabFactory.addPage(hotListView);
		
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
				@Override
				public void onPageChecked(int tab, boolean first, int index) {
					if(index==0)newListView.hideScrollToTop();
					if(index==1)hotListView.hideScrollToTop();
					if (first) {
						if (tab == 0)
							loadGoods(1, 20, true, newListView, newItems,
									newAdapter, "new");
						if (tab == 1)
							loadGoods(1, 20, true, hotListView, hotItems,
									hotAdapter, "hot");
					}
				}
			});
		// Refresh and load-more on either tab call loadGoods with refresh=false, so they never
		// show the full-screen loading view.
		newListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onItemPress(int page) {
				
			}
			@Override
			public void onRefresh(int page, int count) {
				loadGoods(page, count, false, newListView, newItems,
						newAdapter, "new");
			}

			@Override
			public boolean hasMore() {
				return false;
			}

			@Override
			public void onLoadMore(int first, int count) {
				loadGoods(first, count, false, newListView, newItems,
						newAdapter, "new");
			}
		});
		hotListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onItemPress(int page) {
				
			}
			@Override
			public void onRefresh(int page, int count) {
				loadGoods(page, count, false, hotListView, hotItems,
						hotAdapter, "hot");
			}

			@Override
			public boolean hasMore() {
				return false;
			}

			@Override
			public void onLoadMore(int first, int count) {
				loadGoods(first, count, false, hotListView, hotItems,
						hotAdapter, "hot");
			}
		});
		tabFactory.showPage(0);
	}

	/**
	 * Requests one page of goods for userId in the given order and writes it into the supplied
	 * items and adapter, so one method serves both tabs. refresh shows the full-screen loading
	 * state and turns a failure into a list status instead of a load-more failure.
	 */
	private void loadGoods(final int page, int count, final boolean refresh,
			final RefreshListView listView,final ArrayList<ZhenGoodsItemData> items,final GoodsAdapter adapter,String orderType) {
		if(refresh)showLoading(STATE_LOADING);
		ApiClient.getUserGoods(activity, userId, String.valueOf(page), String.valueOf(count), orderType, new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object t) {
				ArrayList<ZhenGoodsItemData> goods=(ArrayList<ZhenGoodsItemData>) t;
				// A null result is routed to onFailure with status -99.
				if(goods==null){
					onFailure(-99);
					return;
				}
				// Only a refresh started the loading view, so only a refresh hides it here.
				if(refresh)hideLoading();
				// Page 1 replaces the tab's items. An empty first page notifies the adapter and
				// shows the empty status.
				if(page==1){
					// Page 1 replaces this tab's items; an empty first page still notifies the
					// adapter so old rows disappear, then shows the empty status.
					items.clear();
					if(goods.isEmpty()){
						adapter.notifyDataSetChanged();
						listView.showStatus(0, "这里还是空的哦~");
						return;
					}
				}
				items.addAll(goods);
				adapter.notifyDataSetChanged();
				// The count of this page's goods, not the running total, goes to the list.
				listView.setListCount(goods.size());
			}
			
			@Override
			public void onFailure(int statusCode) {
				hideLoading();
				if(refresh)listView.showStatus(0, "加载失败");
				else listView.loadMoreFailed();
			}
		});
	}

	private void initTitle(){
		final TextView textTitle =(TextView) findViewById(R.id.base_banner_text_title);
        final ImageView back = (ImageView) findViewById(R.id.base_banner_back_left);
        textTitle.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        // The title depends on whether the shown user is the logged-in one.
        if(userId.equals(UserSession.getUid()))
        	textTitle.setText("我的珍选");
        else
        	textTitle.setText("Ta的珍选");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			this.finish();
			break;
		}
	}
	
	@Override
    public void onBackClick() {
        // Back closes the screen only when the factory reports item 0; on any other tab the press
        // is ignored.
        if(tabFactory.getCurrentItemOnDown()==0)
            this.finish();
        else
            return;
    }

	/**
	 * Returns true without touching the title bar; initTitle, called from onCreate, sets it up
	 * instead.
	 */
	protected boolean initTitleBar() {
		return true;
	}
	
	/**
	 * Holds the views of one item_luckying row, looked up once and stored as the row's tag.
	 */
	class GoodsViewHolder{ 
		private ImageView imageView; 
		private TextView nameView;
		private TextView countView;

		public GoodsViewHolder(View view) {
			imageView=(ImageView) view.findViewById(R.id.item_luckying_img);
			nameView=(TextView) view.findViewById(R.id.item_luckying_name);
			countView=(TextView) view.findViewById(R.id.item_luckying_count);
			// The layout's over and draw markers are hidden and the name is limited to two lines
			// with an ending ellipsis, so goods rows show only image, name and price.
			countView.setTextColor(0xffff6767);
			view.findViewById(R.id.item_luckying_over).setVisibility(View.GONE);
			view.findViewById(R.id.item_luckying_draw).setVisibility(View.GONE);
			nameView.setMaxLines(2);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
		}

		public void bind(ZhenGoodsItemData data) {
				ImageLoader.displayImage(imageView,data.cpicurl,0);
			// cname is parsed as HTML, so markup in the name is rendered rather than shown as
			// text.
			nameView.setText(Html.fromHtml(data.cname));
			// The price follows a yuan sign; for example a cprice of "12.5" displays as ￥12.5.
			countView.setText("￥"+data.cprice);
		}
	}
	
	/**
	 * One instance per tab, bound to that tab's list view and items so header offsets and indices
	 * match the tapped list.
	 */
	private class GoodsItemClickListener implements AdapterView.OnItemClickListener{
		private ArrayList<ZhenGoodsItemData> items;
		private RefreshListView listView;
		public GoodsItemClickListener(ArrayList<ZhenGoodsItemData> items,RefreshListView listView) {
			this.items=items;
			this.listView=listView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Subtracts header rows; positions outside the items, such as a header or footer, are
			// ignored.
			int index=position-listView.getHeaderViewsCount();
			if(index<0||index>=items.size())return;
			Intent intent=new Intent(activity, ShoppingGoodsDetailsActivity.class);
			// fix() is called on the item before its cid is read and passed as the detail id.
			intent.putExtra("id", items.get(index).fix().cid);
			startActivity(intent);
		}	
	}

	/**
	 * Adapter over one tab's items; it holds the same list object that loadGoods fills.
	 */
	class GoodsAdapter extends BaseAdapter {

		private ArrayList<ZhenGoodsItemData> items;

		public GoodsAdapter(ArrayList<ZhenGoodsItemData> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder viewHolder;
			// Recycled rows reuse the holder stored as their tag; new rows inflate item_luckying
			// and attach a fresh holder.
			if (convertView != null) {
				viewHolder=(GoodsViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.item_luckying, null);
				viewHolder = new GoodsViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			viewHolder.bind(items.get(position));
			return convertView;
		}
	}
}
