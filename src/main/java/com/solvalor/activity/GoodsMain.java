/*
 * Builds a three-page goods screen in a ViewPager. Page 0 is a long list with a search header, a
 * block of horizontally scrolling top lists, a collect-list section and hot goods. Page 1 is a
 * paged collect list headed by a category grid. Page 2 holds two sub-tab lists, "推荐" and "最新".
 * Each page loads its data through ApiClient or CommentApi the first time its tab is selected, and
 * page 0 also loads from onCreate. The firstIndexLoad, firstCollectLoad and firstDiscoverLoad
 * flags decide whether a request shows full-screen progress and a retry view or reports failure
 * inside the list. Refresh and load-more events on pages 0 and 1 come back to this activity and
 * are dispatched by the pager's current item, while the two page-2 lists use their own listeners
 * that call loadGoods.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectListAdapter;
import com.solvalor.adapter.GoodsAdapter;
import com.solvalor.bean.ListtinglistItem;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.NoScrollGridView;
import com.solvalor.widget.NoScrollListView;
import com.solvalor.widget.RefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list made by createRefreshListView starts with this activity as its OnRefreshListener; the
 * two page-2 lists then replace it with their own listeners in initTabPages.
 */
public class GoodsMain extends BaseActivity implements RefreshListView.OnRefreshListener {

	/** 首页清单adapter **/
	private CollectListAdapter indexCollectAdapter;

	/**
	 * Backs the collect section on page 0; loadIndexData clears and refills it from the
	 * "collect_getIndexZhenCollectList" entry, and its click handler indexes into it.
	 */
	private ArrayList<UserFavCollectInfo> ds = new ArrayList<>();
	private BaseActivity activity;
	private TabPagerAdapter tabPagerAdapter;
	private ViewPager viewPager = null;
	/** 最热数据 **/
	private ArrayList<ZhenGoodsItemData> hotGoodsItems = new ArrayList<>();

	private ListTouchListener listTouchListener;

	private LinearLayout topListLayout;

	/**
	 * Holds the x of the last ACTION_DOWN seen by listTouchListener. It stays -1 until the first
	 * touch and is shared by every view that carries that listener.
	 */
	private float touchStartX = -1;

	private RefreshListView indexListView;

	private RefreshListView collectListView2;

	private ViewPagerWithTabTabChangeFactory tabFactory = null;

	private TextView tabZhen, tabList, tabDiscover;

	/** 当前选中的页 **/
	private int currentTab;
	/**
	 * Set only after a non-empty category list is parsed, so an empty, unparsable or failed
	 * response lets the next loadCollectPage call request the categories again.
	 */
	private boolean collectClassLoaded = false;
	private RefreshListView.OnRefreshListener newRefreshListener;
	private RefreshListView.OnRefreshListener recommendRefreshListener;

	/** 清单二级数据 **/
	private ArrayList<UserFavCollectInfo> collectClassItems = new ArrayList<>();
	private CollectListAdapter collectListAdapter = null;
	private NoScrollListView collectListView;
	private View collectSectionView;

	private boolean showAllCollectClass = false;
	private View showAllView;
	private GoodsAdapter goodsListAdapter;
	private RefreshListView newListView;
	private RefreshListView recommendListView;
	/** 分类数据 **/
	private ArrayList<HashMap<String, String>> collectClassData = new ArrayList<>();
	private CollectClassAdapter collectClassGridAdapter = null;
	/**
	 * Cleared only when page 0 receives a non-empty goods list, so until then every failure shows
	 * the full-screen retry view instead of a toast.
	 */
	private boolean firstIndexLoad = true;
	private boolean firstCollectLoad = true;
	private boolean firstDiscoverLoad = true;
	/**
	 * Pager positions follow insertion order: index list at 0, collect list at 1, and the discover
	 * container (added in initTabPages) at 2.
	 */
	private ArrayList<View> pageViews = new ArrayList<>();
	private ImageView backButton;

	@Override
	protected boolean allowsSwipeBack() {
		// Horizontal swipes on this screen belong to the pager and the top-list rows, so this
		// activity opts out of swipe-back.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_user_fragment_rootview);
		activity = this;
		initViews();
		// The pager starts on item 0, so this call goes to loadIndexData. onTabSelected(0) never
		// loads page 0 at start because currentTab already equals 0.
		onRefresh(1, 20);
	}

	private void initViews() {
		
		backButton = (ImageView) findViewById(R.id.lay_user_fragment_rootview_left_image);
		backButton.setImageResource(R.drawable.btnback_new_white);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		/** 发商品 **/
		TextView addGoodsTextView = (TextView) findViewById(R.id.lay_user_fragment_rootview_right_text);
		Drawable drawablessss = getResources().getDrawable(R.drawable.jia_white);
		drawablessss.setBounds(0, 0, UiUtils.dip2px(activity, 18), UiUtils.dip2px(activity, 18));
		addGoodsTextView.setCompoundDrawables(null, drawablessss,null, null);
		addGoodsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserSession.isLoggedIn()) {
					startActivity(new Intent(activity, UpLoadGoodsMainActivity.class));
				} else {
					startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		addGoodsTextView.setText("发商品");
		addGoodsTextView.setVisibility(View.VISIBLE);
			
		tabZhen = (TextView) findViewById(R.id.lay_user_fragment_rootview_tab01);
		tabList = (TextView) findViewById(R.id.lay_user_fragment_rootview_tab02);
		tabDiscover = (TextView) findViewById(R.id.lay_user_fragment_rootview_tab03);
		tabZhen.setText("珍选");
		tabList.setText("清单");
		tabDiscover.setText("发现");
		tabZhen.setOnClickListener(this);
		tabList.setOnClickListener(this);
		tabDiscover.setOnClickListener(this);

		tabZhen.setTextSize(18);
		tabList.setTextSize(14);
		tabDiscover.setTextSize(14);

		viewPager = (ViewPager) findViewById(R.id.lay_user_fragment_rootview_viewpager);
		indexListView = createRefreshListView();
		indexListView.removeFooter();
		// Headers appear in the order they are added: search bar first, then the top-lists block
		// and the collect section from initCollectList, and the "more goods" footer after them.
		addTopSearchHeader();
		initCollectList();
		addGoodsFooter();
		/** 首页最热商品 **/
		goodsListAdapter = new GoodsAdapter(activity, hotGoodsItems, screenWidth);
		indexListView.setAdapter(goodsListAdapter);
		indexListView.setOnItemClickListener(new GoodsItemClickListener(hotGoodsItems, indexListView));

		/** 清单列表页 **/
		collectListView2 = createRefreshListView();
		collectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header rows, so the header count is subtracted to get a
				// data index; taps on headers or footers fall outside 0..size-1 and are ignored.
				int pos = position - collectListView2.getHeaderViewsCount();
				if (pos >= 0 && pos < collectClassItems.size()) {
					Intent intent = new Intent(activity, ShoppingListDetailsActivity.class);
					intent.putExtra("collect_id", collectClassItems.get(pos).id);
					startActivity(intent);
				} else {
					return;
				}
			}

		});

		// The header is added before setAdapter, which older ListView versions require for headers
		// to show.
		addCollectClassHeader();
		collectListAdapter = new CollectListAdapter(this, collectClassItems, 1);
		collectListView2.setAdapter(collectListAdapter);
		pageViews.add(indexListView);
		pageViews.add(collectListView2);
		initTabPages();
		tabPagerAdapter = new TabPagerAdapter();
		// A limit of 4 is above the three pages, so the pager keeps every page attached and never
		// destroys any of them.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(tabPagerAdapter);
		// The same TabPagerAdapter object both supplies the pages and receives page-change
		// callbacks, which route to onTabSelected.
		viewPager.setOnPageChangeListener(tabPagerAdapter);

	}

	/** tab 分类 **/
	private void addCollectClassHeader() {
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.header_goodsmain_collectclass, null);
		NoScrollGridView gridView = (NoScrollGridView) rootView.findViewById(R.id.header_goodsmain_collectclass_gridview);
		showAllView = rootView.findViewById(R.id.header_goodsmain_collectclass_showall_lay);
		// Tapping "show all" hides the link and flips showAllCollectClass, so the next getCount
		// returns the full category count instead of 4.
		rootView.findViewById(R.id.header_goodsmain_collectclass_showall_lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAllView.setVisibility(View.GONE);
				showAllCollectClass = true;
				collectClassGridAdapter.notifyDataSetChanged();
			}
		});
		collectClassGridAdapter = new CollectClassAdapter();
		gridView.setAdapter(collectClassGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ShoppingCollectClassListActivity.class);
				// Grid positions index straight into collectClassData. The grid has no headers,
				// and getCount never exceeds the list size, so the index stays in range.
				intent.putExtra("id", collectClassData.get(position).get("id"));
				intent.putExtra("title", collectClassData.get(position).get("subject"));
				startActivity(intent);
			}
		});
		collectListView2.addHeaderView(rootView);
	}

	private void initCollectList() {
		/** 最热最佳的清单 **/
		topListLayout = new LinearLayout(activity);
		topListLayout.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		topListLayout.setLayoutParams(listParams);
		// topListLayout is an empty container when it is added; renderTopLists fills it later with
		// one row per recommended list.
		indexListView.addHeaderView(topListLayout);
		listTouchListener = new ListTouchListener();
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.header_goodsmain_listting, null);
		indexListView.addHeaderView(rootView);
		collectSectionView = rootView.findViewById(R.id.header_goodsmain_listting_rootview);
		collectListView = (NoScrollListView) rootView.findViewById(R.id.header_goodsmain_listting_listview);
		collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same header-offset check as the page-1 list, applied to the nested collect
				// list on page 0 backed by ds.
				int pos = position - collectListView.getHeaderViewsCount();
				if (pos >= 0 && pos < ds.size()) {
					MSCApp.onEvent("珍选_清单点击", "珍选");
					Intent intent = new Intent(activity, ShoppingListDetailsActivity.class);
					intent.putExtra("collect_id", ds.get(pos).id);
					startActivity(intent);
				} else {
					return;
				}
			}
		});

		// The footer is attached before setAdapter, for the same header and footer ordering rule
		// as the grid header.
		addCollectFooter();

		indexCollectAdapter = new CollectListAdapter(this, ds, 1);

		collectListView.setAdapter(indexCollectAdapter);
	}

	/**
	 * 顶部搜索
	 */
	private void addTopSearchHeader() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View searchView = layoutInflater.inflate(R.layout.header_goodsmain_topsearch, null);
		searchView.findViewById(R.id.header_goodsmain_topsearch_click_lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("searchType", 3);
				startActivity(intent);
			}
		});
		indexListView.addHeaderView(searchView);

	}

	private void addCollectFooter() {

		LinearLayout footerLayout = new LinearLayout(this);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		int padding = UiUtils.dip2px(this, 20);
		footerLayout.setPadding(0, padding, 0, padding);
		footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView loadMore = new TextView(this);
		loadMore.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, UiUtils.dip2px(this, 40)));
		loadMore.setBackgroundResource(R.drawable.home_all_recipe_btn);
		loadMore.setTextColor(0xffff6767);
		loadMore.setTextSize(16);
		loadMore.setText("查看更多清单");
		loadMore.setGravity(Gravity.CENTER);
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to pager item 1, the full collect list. onTabSelected then loads it if it
				// has not loaded yet.
				viewPager.setCurrentItem(1);
			}
		});
		footerLayout.addView(loadMore);
		collectListView.addFooterView(footerLayout);

	}

	/**
	 * 最热最佳清单
	 */
	private void renderTopLists(ArrayList<ListtinglistItem> topList) {
		// Clears the rows from any earlier render, so a later refresh of page 0 rebuilds the block
		// rather than appending duplicates.
		topListLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		for (ListtinglistItem listtinglistItem : topList) {
			listtinglistItem.fix();
			View eachView = inflater.inflate(R.layout.head_goodmain_topshoppinglist, null);
			((TextView) eachView.findViewById(R.id.head_goodmain_topshoppinglist_title)).setText(listtinglistItem.subject);
			RecyclerView recyclerView = (RecyclerView) eachView.findViewById(R.id.head_goodmain_topshoppinglist_recyclerview);
			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
			// The decoration receives the index of the last entry. For a list of 5 entries, item 4
			// gets the 16 dp end margin and items 0 to 3 get 10 dp.
			recyclerView.addItemDecoration(new TopListSpacingDecoration(listtinglistItem.zhenlisting.size() - 1));
			recyclerView.setAdapter(new CollectRecyclerAdapter(listtinglistItem.zhenlisting));
			// Every row's RecyclerView shares listTouchListener, so a rightward drag on it calls
			// lockSwipeBack.
			recyclerView.setOnTouchListener(listTouchListener);
			topListLayout.addView(eachView);
		}
	}

	private void addGoodsFooter() {

		LinearLayout footerLayout = new LinearLayout(this);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		int padding = UiUtils.dip2px(this, 20);
		footerLayout.setPadding(0, padding, 0, padding);
		footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView loadMore = new TextView(this);
		loadMore.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, UiUtils.dip2px(this, 40)));
		loadMore.setBackgroundResource(R.drawable.home_all_recipe_btn);
		loadMore.setTextColor(0xffff6767);
		loadMore.setTextSize(16);
		loadMore.setText("查看更多商品");
		loadMore.setGravity(Gravity.CENTER);
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		footerLayout.addView(loadMore);
		indexListView.addFooterView(footerLayout);

	}

	private void initTabPages() {
		tabFactory = new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
		pageViews.add(tabFactory.getContainerView());
		recommendListView = createRefreshListView();
		newListView = createRefreshListView();
		// These lists and adapters are final locals captured by the tab listener and both refresh
		// listeners, so every load for a sub-tab writes into the same list its adapter shows.
		final ArrayList<ZhenGoodsItemData> recommendGoods = new ArrayList<>();
		final ArrayList<ZhenGoodsItemData> newGoods = new ArrayList<>();
		final GoodsAdapter recommendAdapter = new GoodsAdapter(this, recommendGoods, screenWidth);
		final GoodsAdapter newAdapter = new GoodsAdapter(this, newGoods, screenWidth);
		recommendListView.setAdapter(recommendAdapter);
		newListView.setAdapter(newAdapter);
		recommendListView.setOnItemClickListener(new GoodsItemClickListener(recommendGoods, recommendListView));
		newListView.setOnItemClickListener(new GoodsItemClickListener(newGoods, newListView));
		tabFactory.setTabTitles(new String[] { "推荐", "最新" });
		tabFactory.addPage(recommendListView);
		tabFactory.addPage(newListView);
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {

			@Override
			public void onPageChecked(int index, boolean isClick, int tabCount) {
				// tabCount is compared with 0 and 1 to pick which sub-list has hideScrollToTop
				// called, separately from the index used to choose what to load.
				if (tabCount == 0) {
					recommendListView.hideScrollToTop();
				}
				if (tabCount == 1) {
					newListView.hideScrollToTop();
				}

				// Only a tab change with isClick true reloads page 1 of that sub-list, with
				// full-screen progress; other tab changes load nothing here.
				if (isClick) {
					if (index == 0) {
						loadGoods(1, 20, recommendListView, recommendGoods, recommendAdapter, isClick, "recom");
					}

					if (index == 1) {
						loadGoods(1, 20, newListView, newGoods, newAdapter, isClick, "new");
					}
				}
			}
		});

		recommendRefreshListener = new RefreshListView.OnRefreshListener() {

			@Override
			public boolean hasMore() {
				// Both page-2 listeners report no more pages regardless of what has loaded so far.
				return false;
			}

			@Override
			public void onItemPress(int index) {

			}

			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadGoods(pageIndex, pageSize, recommendListView, recommendGoods, recommendAdapter, false, "recom");

			}

			@Override
			public void onLoadMore(int pageIndex, int pageSize) {
				loadGoods(pageIndex, pageSize, recommendListView, recommendGoods, recommendAdapter, false, "recom");

			}
		};

		recommendListView.setOnRefreshListener(recommendRefreshListener);
		newRefreshListener = new RefreshListView.OnRefreshListener() {

			@Override
			public boolean hasMore() {
				return false;
			}

			@Override
			public void onItemPress(int index) {

			}

			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadGoods(pageIndex, pageSize, newListView, newGoods, newAdapter, false, "new");

			}

			@Override
			public void onLoadMore(int pageIndex, int pageSize) {
				loadGoods(pageIndex, pageSize, newListView, newGoods, newAdapter, false, "new");

			}
		};

		newListView.setOnRefreshListener(newRefreshListener);

	}

	/**
	 * 请求商品
	 */
	private void loadGoods(final int pageIndex, int pageSize, final RefreshListView listView, final List<ZhenGoodsItemData> goods, final GoodsAdapter goodsAdapter, final boolean isClick, String type) {
		// Full-screen progress is shown only for tab-click loads. Pull-to-refresh and load-more
		// rely on the list's own indicator.
		if (isClick) {
			showProgress(STATE_LOADING);
		}
		ApiClient.getGoodsList(activity, String.valueOf(pageIndex), String.valueOf(pageSize), type, new ResultCallback() {

			@Override
			public void onSuccess(Object o) {
				ArrayList<ZhenGoodsItemData> list = (ArrayList<ZhenGoodsItemData>) o;
				// A null result is routed through onFailure with code 99, so it takes the same
				// path as a network failure.
				if (list == null) {
					onFailure(99);
					return;
				}
				hideProgress();
				// A first page replaces the list. An empty first page only sets the empty message
				// and returns, leaving any goods already shown in place.
				if (pageIndex == 1) {
					if (list.isEmpty()) {
						listView.setPageResult(0, "这里还是空的哦~");
						return;
					}
					goods.clear();
				}
				goods.addAll(list);
				goodsAdapter.notifyDataSetChanged();
				// The size of this response alone is passed on, not the running total in goods.
				listView.setListCount(list.size());

			}

			@Override
			public void onFailure(int errorCode) {
				hideProgress();
				// Tab-click loads report failure as a page result message; refresh and load-more
				// loads call loadFailed instead.
				if (isClick) {
					listView.setPageResult(0, "加载失败");
				} else {
					listView.loadFailed();
				}
				goodsAdapter.notifyDataSetChanged();
			}
		});

	}

	/** 加载分类 **/
	private void loadCollectClass() {
		// Returns at once once categories have been stored, so later collect-page loads do not add
		// them to collectClassData a second time.
		if (collectClassLoaded)
			return;
		CommentApi.getCollectClass(activity, new ResultCallback() {

			@Override
			public void onSuccess(Object o) {
				if (o == null)
					return;
				try {
					String resultString = (String) o;
					if (StringUtils.isEmpty(resultString))
						return;
					JSONObject json = new JSONObject(resultString);
					// Gson needs a TypeToken to keep the generic type, so the value deserializes
					// as a list of string maps and not raw objects.
					Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
					}.getType();
					// The categories sit as a JSON string under "collect_getCollectClass". If that
					// key is missing, getString throws a JSONException, which is caught below, and
					// the data stays unloaded.
					ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) JsonUtils.fromJson(json.getString("collect_getCollectClass"), type);
					if (data == null || data.isEmpty())
						return;
					collectClassData.addAll(data);
					collectClassGridAdapter.notifyDataSetChanged();
					collectClassLoaded = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode) {

			}
		});
	}

	/**
	 * 清单请求
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	private void loadCollectPage(final int pageIndex, final int pageSize) {
		// Only the very first collect load shows full-screen progress; later pages and refreshes
		// do not.
		if (firstCollectLoad) {
			showProgress(STATE_LOADING);
		}

		// Each collect-page request also triggers the category request, which does nothing once
		// collectClassLoaded is true.
		loadCollectClass();
		ApiClient.getZhenCollectList(activity, String.valueOf(pageIndex), String.valueOf(pageSize), UserSession.getUserId(), new ResultCallback() {
			@Override
			public void onSuccess(Object o) {
				ArrayList<UserFavCollectInfo> dataCollect = (ArrayList<UserFavCollectInfo>) o;
				if (dataCollect == null) {
					onFailure(99);
					return;
				}
				hideProgress();
				if (firstCollectLoad) {
					firstCollectLoad = false;
				}
				// A first page clears collectClassItems before appending, so pull-to-refresh
				// replaces the list, while later pages append to it.
				if (pageIndex == 1) {
					if (dataCollect.isEmpty()) {
						collectListView2.setPageResult(dataCollect.size(), "这里还是空的哦~");
						return;
					}
					collectClassItems.clear();
				}
				collectClassItems.addAll(dataCollect);
				collectListAdapter.notifyDataSetChanged();
				collectListView2.setListCount(dataCollect.size());
			}

			@Override
			public void onFailure(int errorCode) {
				hideProgress();
				if (firstCollectLoad) {
					// Before the first success, a failure shows the full-screen error view, whose
					// retry repeats this request with the same page index and size.
					showLoadFailed(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadCollectPage(pageIndex, pageSize);
						}
					});

				} else {
					collectListView2.loadFailed();
				}
			}
		});

	}

	@Override
	public void onBackAction() {
		// Only on page 0 does the back action finish the activity; on pages 1 and 2 this method
		// does nothing.
		if (viewPager.getCurrentItem() == 0) {
			finish();
			return;
		}
	}

	/**
	 * 创建刷新listview
	 */
	private RefreshListView createRefreshListView() {
		RefreshListView listView = new RefreshListView(activity);
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Sets this activity as the default refresh listener; initTabPages later overrides it for
		// the two page-2 lists.
		listView.setOnRefreshListener(this);
		return listView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_user_fragment_rootview_tab01:
			viewPager.setCurrentItem(0);
			break;
		case R.id.lay_user_fragment_rootview_tab02:
			viewPager.setCurrentItem(1);
			break;
		case R.id.lay_user_fragment_rootview_tab03:
			viewPager.setCurrentItem(2);
			break;
		case R.id.header_shopping_home_like:
			// Both the "liked goods" and "collected lists" shortcuts send a logged-out user to
			// LoginActivity and return before logging the event.
			if (!UserSession.isLoggedIn()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}
			MSCApp.onEvent("珍选_图标_喜欢的商品", "珍选_图标");
			Intent intent = new Intent(activity, ShoppingGoodsLIstActivty.class);
			intent.putExtra("type", 1);
			startActivity(intent);

			break;
		case R.id.header_shopping_home_collect:
			if (!UserSession.isLoggedIn()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}

			MSCApp.onEvent("珍选_图标_收藏的清单", "珍选_图标");
			Intent intList = new Intent(activity, ShoppinglistListActivty.class);
			intList.putExtra("type", 1);
			startActivity(intList);
			break;
		case R.id.header_shopping_home_search_lay:
			MSCApp.onEvent("珍选_搜索框", "珍选_搜索框");
			Intent intent2 = new Intent(activity, SearchActivity.class);
			intent2.putExtra("searchType", 3);
			startActivity(intent2);

		default:
			break;
		}

	}

	private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An out-of-range position falls back to page 0 instead of throwing.
			if (position < 0 || position >= pageViews.size())
				position = 0;
			View view = pageViews.get(position);
			ViewParent parent = view.getParent();
			// A View can belong to only one parent, so the page is detached from any previous
			// container before being added here.
			if (parent != null)
				((ViewGroup) parent).removeView(view);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Looks up the view by position in pageViews and ignores the passed object, which is
			// the same view that instantiateItem returned.
			container.removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			onTabSelected(index);
		}
	}

	private void onTabSelected(int index) {
		// Re-selecting the current tab does nothing, so lazy loads and text-size changes run only
		// on a real tab change.
		if(index<0 || index>3 ) return;
		if(index == currentTab) return;
		hideProgress();
		if (index == 0) {
			if(firstIndexLoad)
				loadIndexData();
		} else if (index == 1) {
			if(firstCollectLoad)
				loadCollectPage(1, 20);
		} else if (index == 2) {
			if(firstDiscoverLoad&& tabFactory!=null){
				tabFactory.showPage(0);
				firstDiscoverLoad = false;
			}
		
		}
		// currentTab still holds the previous tab at this point, so these calls act on the page
		// being left.
		if(currentTab == 0) indexListView.hideScrollToTop();
	    if(currentTab == 1) collectListView2.hideScrollToTop();
	    if(currentTab == 2 ){
	    recommendListView.hideScrollToTop();
		newListView.hideScrollToTop();
	    }
		// The selected tab's label is set to 18 and the other two to 14, matching the sizes set in
		// initViews.
		tabZhen.setTextSize((index==0)== true?18:14);
		tabList.setTextSize((index==1)== true?18:14);
		tabDiscover.setTextSize((index==2)== true?18:14);
		currentTab = index;
	}

	private void loadIndexData() {
		if (firstIndexLoad) {
			showProgress(STATE_LOADING);
		}
		ApiClient.getGoodsIndex(activity, new ResultCallback() {
			@Override
			public void onSuccess(Object o) {
				HashMap<String, Object> map = (HashMap<String, Object>) o;
				// An empty or missing response counts as failure on the first load. Later, it
				// shows a toast and keeps the current content.
				if(map == null || map.isEmpty()  ){
					if (!firstIndexLoad) {
						UiUtils.showToast(activity, "加载失败");
						indexListView.setListCount(20);
					} else {
						onFailure(99);
					}
					return;
				}
				ArrayList<ZhenGoodsItemData> goods = (ArrayList<ZhenGoodsItemData>) map
						.get("commodity_mGetIndexZhenGoodsList");
				// Empty goods on the first load stop processing here. On later loads, the old
				// goods stay and the top-list and collect sections are still updated below.
				if (goods == null || goods.isEmpty()) {
					if (firstIndexLoad) {
						onFailure(99);
						return;
					}
					
				} else {
					// Progress is hidden and the first-load flag cleared only here, so a first
					// load with no goods keeps the full-screen retry path.
					if(firstIndexLoad) {
						hideProgress();
						firstIndexLoad = false;
					}
					hotGoodsItems.clear();
					hotGoodsItems.addAll(goods);
					goodsListAdapter.notifyDataSetChanged();
					indexListView.setListCount(20);
				}
				// The response map carries three keys: hot goods, recommended top lists, and the
				// collect section. Each of the two later keys is applied only when its list is
				// present and non-empty.
				ArrayList<ListtinglistItem> topList = (ArrayList<ListtinglistItem>) map.get("collect_getListingRecommend");
				if (topList != null && !topList.isEmpty()) {
					renderTopLists(topList);
				}
				ArrayList<UserFavCollectInfo> collect = (ArrayList<UserFavCollectInfo>) map.get("collect_getIndexZhenCollectList");
				// The collect section on page 0 is hidden whenever this response has no collect
				// lists, and shown again once a later response has some.
				if (collect!= null && !collect.isEmpty()) {
					collectSectionView.setVisibility(View.VISIBLE);
					ds.clear();
					ds.addAll(collect);
					indexCollectAdapter.notifyDataSetChanged();

				} else {
					collectSectionView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int errorCode) {
				indexListView.setListCount(20);
				if (!firstIndexLoad) {
					UiUtils.showToast(activity, "加载失败");
				} else {
					showLoadFailed(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadIndexData();
						}
					});

				}
			}
		});
	}

	@Override
	public void onRefresh(int pageIndex, int pageSize) {
		// Only pages 0 and 1 respond here; page-2 lists have their own listeners, so any other
		// item is ignored.
		switch (viewPager.getCurrentItem()) {
		case 0:
			loadIndexData();
			break;
		case 1:
			loadCollectPage(pageIndex, pageSize);
			break;
		}
	}

	@Override
	public void onLoadMore(int pageIndex, int pageSize) {
		// Page 0 ignores load-more; only the collect list on page 1 loads further pages.
		if (viewPager.getCurrentItem() == 1) {
			loadCollectPage(pageIndex, pageSize);
		}
	}

	@Override
	public void onItemPress(int index) {
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	/** 分类adapter **/
	private class CollectClassAdapter extends BaseAdapter {
		private int imageWidth;
		private int imageHeight;

		public CollectClassAdapter() {
			// Two cells share the width after a 42 dp margin, at a 2:1 ratio. With a 1080 px
			// screen and 42 dp equal to 126 px, each image is 477 by 238 px.
			imageWidth = (screenWidth - UiUtils.dip2px(activity, 42)) / 2;
			imageHeight = imageWidth / 2;
		}

		@Override
		public int getCount() {
			if (showAllCollectClass) {
				return collectClassData.size();
			} else {
				// With more than 4 categories and show-all off, only 4 are shown and the "show
				// all" link is made visible. For example, with 7 categories the grid shows 4 until
				// the link is tapped.
				if (collectClassData.size() > 4) {
					showAllView.setVisibility(View.VISIBLE);
					return 4;
				} else {
					return collectClassData.size();
				}
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every position. A null or empty category map yields a
			// blank image of the cell's size.
			return buildCoverView(collectClassData.get(position));
		}

		private View buildCoverView(HashMap<String, String> data) {
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
			if (data != null && !data.isEmpty()) {
				GlideHelper.loadImageCropped(activity, data.get("cover"), imageView, imageWidth, imageHeight, GlideHelper.CropType.centerCrop);
			}
			return imageView;
		}
	}

	private class CollectRecyclerAdapter extends RecyclerView.Adapter<CollectViewHolder> {
		private ArrayList<UserFavCollectInfo> collects;

		public CollectRecyclerAdapter(ArrayList<UserFavCollectInfo> collects) {
			this.collects = collects;

		}

		@Override
		public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Cell width is two sevenths of the width left after 52 dp. With 1080 px and 52 dp
			// equal to 156 px, that is 924 * 2 / 7 = 264 px, used for both the image and the
			// title.
			int imageSize = (screenWidth - UiUtils.dip2px(activity, 52)) * 2 / 7;
			LinearLayout rootView = new LinearLayout(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootView.setOrientation(LinearLayout.VERTICAL);
			rootView.setLayoutParams(params);
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(imageSize, imageSize);
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(ivParams);
			LinearLayout.LayoutParams titlePrams = new LinearLayout.LayoutParams(imageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView titleText = new TextView(activity);
			titleText.setPadding(20, 0, 20, 0);
			titleText.setTextSize(16);
			titleText.setTextColor(0xff111111);
			titleText.setGravity(Gravity.CENTER);
			titleText.setMaxLines(1);
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setLayoutParams(titlePrams);
			rootView.addView(imageView);
			rootView.addView(titleText);
			rootView.setOnTouchListener(listTouchListener);
			return new CollectViewHolder(rootView);
		}

		@Override
		public void onBindViewHolder(CollectViewHolder holder, int position) {
			// Each bind sets the image, the title and a fresh click listener from the collect
			// entry at this position.
			holder.bindCollect(collects.get(position));
		}

		@Override
		public int getItemCount() {
			return collects.size();
		}
	}

	private class CollectViewHolder extends RecyclerView.ViewHolder {
		private ImageView coverImage;
		private TextView titleText;
		private View itemRoot;
		private int imageSize;

		public CollectViewHolder(LinearLayout itemView) {
			super(itemView);
			this.itemRoot = itemView;
			coverImage = (ImageView) itemView.getChildAt(0);
			titleText = (TextView) itemView.getChildAt(1);
			// The image request size is a third of the width left after 52 dp. With the numbers
			// above, that is 924 / 3 = 308 px, while the cell itself is 264 px.
			imageSize = (screenWidth - UiUtils.dip2px(activity, 52)) / 3;
		}

		public void bindCollect(final UserFavCollectInfo info) {
			// fix() is called on the entry before c320, subject and id are read from it.
			info.fix();
			GlideHelper.loadImageCropped(activity, info.c320, coverImage, imageSize, imageSize, GlideHelper.CropType.centerCrop);
			titleText.setText(info.subject);
			itemRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShoppingListDetailsActivity.class);
					intent.putExtra("collect_id", info.id);
					startActivity(intent);
				}
			});
		}
	}

	private class GoodsItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<ZhenGoodsItemData> goods;
		private RefreshListView listView;

		public GoodsItemClickListener(ArrayList<ZhenGoodsItemData> goods, RefreshListView listView) {
			this.goods = goods;
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracting getHeaderViewsCount covers every header on the list, including the
			// search, top-lists and collect headers on page 0, before indexing into goods.
			int pos = position - listView.getHeaderViewsCount();
			if (pos >= 0 && pos < goods.size()) {
				Intent intent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
				intent.putExtra("id", goods.get(pos).cid);
				startActivity(intent);
			} else {
				return;
			}
		}
	}

	private class TopListSpacingDecoration extends RecyclerView.ItemDecoration {
		private int lastIndex;

		public TopListSpacingDecoration(int lastIndex) {
			this.lastIndex = lastIndex;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);

			// The first item gets a 16 dp leading inset so the row lines up with the page padding.
			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.left = UiUtils.dip2px(activity, 16);
			}
			// The last item ends with 16 dp and all others with 10 dp. With a single item,
			// position 0 gets 16 dp on both sides, and an empty list has lastIndex -1, which
			// matches no position.
			if (parent.getChildAdapterPosition(view) == lastIndex) {
				outRect.right = UiUtils.dip2px(activity, 16);
			} else {
				outRect.right = UiUtils.dip2px(activity, 10);
			}

		}
	}
	/** 滚动监听 **/
	private class ListTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Any move to the right of the down point calls lockSwipeBack(1), so a drag
				// through a horizontal row is not taken as a back swipe.
				if (event.getX() > touchStartX) {
					lockSwipeBack(1);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the RecyclerView and item click
			// handling still receive it.
			return false;
		}
	}

}
