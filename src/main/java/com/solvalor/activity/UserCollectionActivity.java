/*
 * Shows the favourites of the user whose uid arrives in the intent, as seven tabs of
 * pull-to-refresh lists built by one tab factory. onCreate wires each list to an adapter backed by
 * a field list, then registers a tab listener that loads page 1 whenever the factory reports that
 * a page needs loading. Each load method calls the server with the uid and page number, and its
 * callback replaces the shared list on page 1 or appends to it on later pages before notifying the
 * adapter. When the viewer's session uid equals the shown uid, adapters get edit mode, and their
 * remove callbacks delete the matching row from the same lists the loaders fill.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.ArticleListAdapter;
import com.solvalor.adapter.CollectAdapter;
import com.solvalor.adapter.CollectListAdapter;
import com.solvalor.adapter.GoodsAdapter;
import com.solvalor.adapter.MofangAdapter;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.bean.HealthyArticle;
import com.solvalor.bean.MofangItemData;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.ItemCallback;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class UserCollectionActivity extends BaseActivity {
	/** The tab style and the goods rows' layout, from the intent (0 by default). */
	private int mode;

	/**
	 * Builds the container view, tab strip and pages; created in onCreate only after the uid
	 * check, so it stays null if the activity finishes early.
	 */
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	/**
	 * Uid whose favourites are listed; compared with the session uid to decide owner-only features
	 * such as edit mode and the browse-history button.
	 */
	private String userId;
	
	private RefreshListView recipeList;
	private RecipeAdapter recipeAdapter;
	
	private RefreshListView paiList;
	private PaiListAdapter2 paiAdapter;
	
	private RefreshListView articleList;
	private ArticleListAdapter articleAdapter;
	
	private RefreshListView mofangList;
	private MofangAdapter mofangAdapter;

	private RefreshListView collectionList;
	private CollectAdapter collectionAdapter;
	
	private RefreshListView shoppingListView;
	private CollectListAdapter shoppingListAdapter;
	
	private RefreshListView goodsList;
	private GoodsAdapter goodsAdapter;
	
	/**
	 * Each list below is shared by its adapter, its item click handler, its remove callback and
	 * its load method, so a header-adjusted click index points straight into it.
	 */
	private ArrayList<RecipeItemData> recipes = new ArrayList<RecipeItemData>();
	private ArrayList<PaiItemData> paiItems = new ArrayList<PaiItemData>();
	private ArrayList<MofangItemData> mofangItems = new ArrayList<MofangItemData>();
	private ArrayList<UserFavCollectInfo> collections = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> shoppingLists = new ArrayList<UserFavCollectInfo>();
	private ArrayList<ZhenGoodsItemData> goodsItems = new ArrayList<ZhenGoodsItemData>();
	
	/**
	 * Same object as this, kept so anonymous callbacks can pass the activity as a context without
	 * qualifying this.
	 */
	private BaseActivity activity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing or empty uid ends the activity before any view is built.
		userId = getIntent().getStringExtra("uid");
		mode = getIntent().getIntExtra("mode", 0);
		if (StringUtils.isEmpty(userId)) {
			finish();
			return;
		}
		
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		activity = this;
		
		// initTitleBar finds the banner views with findViewById, which only finds them once a
		// content view is set, so it must follow this line.
		this.setContentView(tabFactory.getContainerView());
		this.initTitleBar();
		
		recipeList = tabFactory.createListView();
		paiList = tabFactory.createListView();
		// Only the pai list gets double-click handling; its taps arrive through the double-click
		// listener set further down, not an item click listener.
		paiList.setDoubleClick(true);
		articleList = tabFactory.createListView();
		mofangList = tabFactory.createListView();
		collectionList = tabFactory.createListView();
		shoppingListView = tabFactory.createListView();
		goodsList = tabFactory.createListView();

		// The search header goes only on the recipe list; each click handler still subtracts
		// getHeaderViewsCount, so positions map correctly on every list.
		recipeList.addHeaderView(createHeaderView());
		recipeAdapter = new RecipeAdapter(activity, recipes);
		
		// Edit mode is switched on, and the second flag is true only when the viewer owns these
		// favourites.
		recipeAdapter.setEditMode(true, UserSession.getUid().equals(userId));
		recipeAdapter.setOnRemoveListener(new ItemCallback() {
			// Removes only the first row whose id equals idString; rows with a null id are
			// skipped, a null idString does nothing, and with no match index stays -1 so the list
			// and adapter are left untouched.
			@Override
			public void onRemove(String idString) {
				if (idString == null)
					return;
				
				int index = -1;
				for (int i = 0; i < recipes.size(); i++) {
					if (recipes.get(i).id != null &&
							recipes.get(i).id.equals(idString)) {
						index = i;
						break;
					}
				}
				
				if (index > -1) {
					recipes.remove(index);
					recipeAdapter.notifyDataSetChanged();
				}
			}
		});
		
		
		paiAdapter = new PaiListAdapter2(activity, paiItems, false, false);

		mofangAdapter = new MofangAdapter(activity, mofangItems);
		mofangAdapter.setEditMode(true, UserSession.getUid().equals(userId));
		// Same removal rule as the recipe callback, but rows are matched on mfid rather than id.
		mofangAdapter.setOnRemoveListener(new ItemCallback() {
			@Override
			public void onRemove(String idString) {
				if (idString == null)
					return;
				
				int index = -1;
				for (int i = 0; i < mofangItems.size(); i++) {
					if (mofangItems.get(i).mfid != null &&
							mofangItems.get(i).mfid.equals(idString)) {
						index = i;
						break;
					}
				}
				
				if (index > -1) {
					mofangItems.remove(index);
					mofangAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// The ownership flag is passed both to the constructor and to setEditMode.
		collectionAdapter = new CollectAdapter(activity, collections,
				UserSession.getUid().equals(userId)).setEditMode(true, UserSession.getUid().equals(userId));
		collectionAdapter.setOnRemoveListener(new ItemCallback() {
			@Override
			public void onRemove(String idString) {
				if (idString == null) {
					return;
				}
				
				int index = -1;
				for (int i = 0; i < collections.size(); i++) {
					if (collections.get(i).id != null &&
							collections.get(i).id.equals(idString)) {
						index = i;
						break;
					}
				}
				
				if (index > -1) {
					collections.remove(index);
					collectionAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Edit mode here depends on ownership alone, through the one-argument setEditMode.
		shoppingListAdapter = new CollectListAdapter(activity, shoppingLists,
				2).setEditMode(UserSession.getUid().equals(userId));
		shoppingListAdapter.setOnRemoveListener(new ItemCallback() {
			@Override
			public void onRemove(String idString) {
				if (idString == null) {
					return;
				}
				
				int index = -1;
				for (int i = 0; i < shoppingLists.size(); i++) {
					if (shoppingLists.get(i).id != null &&
							shoppingLists.get(i).id.equals(idString)) {
						index = i;
						break;
					}
				}
				
				if (index > -1) {
					shoppingLists.remove(index);
					shoppingListAdapter.notifyDataSetChanged();
				}
			}
		});
		
		goodsAdapter = new GoodsAdapter(activity, goodsItems, mode);

		// The article adapter holds its own list and no field here mirrors it; removal and paging
		// go through removeItem and setPageData.
		articleAdapter = new ArticleListAdapter(activity);
		articleAdapter.setEditMode(true, UserSession.getUid().equals(userId));
		articleAdapter.setOnRemoveListener(new ItemCallback() {
			@Override
			public void onRemove(String idString) {
				articleAdapter.removeItem(idString);
				
			}
		});
		
		// Seven titles; the pages added below follow the same order, and both switch statements in
		// the tab listener rely on it: 0 recipes, 1 mofang, 2 collections, 3 shopping lists, 4
		// goods, 5 articles, 6 pai.
		tabFactory.setTabTitles(new String[] { "菜谱", "专题", "菜单", "清单", "珍选", "文章", "话题" });
		
		tabFactory.addPage(recipeList);
		tabFactory.addPage(mofangList);
		tabFactory.addPage(collectionList);
		tabFactory.addPage(shoppingListView);
		tabFactory.addPage(goodsList);
		tabFactory.addPage(articleList);
		tabFactory.addPage(paiList);
		
		recipeList.setAdapter(recipeAdapter);
		paiList.setAdapter(paiAdapter);
		articleList.setAdapter(articleAdapter);
		mofangList.setAdapter(mofangAdapter);
		collectionList.setAdapter(collectionAdapter);
		shoppingListView.setAdapter(shoppingListAdapter);
		goodsList.setAdapter(goodsAdapter);
		
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			@Override
			public void onPageChecked(int page, boolean needLoad, int listIndex) {
				
				// listIndex chooses which list is told about the switch, while page chooses what
				// to load; both use the same index order as the pages.
				switch (listIndex) {
				case 0:
					recipeList.onTabSwitch();
					break;
				case 1:
					mofangList.onTabSwitch();
					break;
				case 2:
					collectionList.onTabSwitch();
					break;
				case 3:
					shoppingListView.onTabSwitch();
					break;
				case 4:
					goodsList.onTabSwitch();
					break;
				case 5:
					articleList.onTabSwitch();
					break;
				case 6:
					paiList.onTabSwitch();
					break;
				default:
					break;
				}
				
				// needLoad comes from the factory; page 1 is requested with buyFavours true, so
				// the full-page loading state shows and a failure puts the error text over the
				// page. Recipes and articles take no page size; the other five ask for 20 rows.
				if (needLoad) {
					switch (page) {
					case 0:
						loadRecipes(1, true);
						break;
					case 1:
						loadMofangs(1, 20, true);
						break;
					case 2:
						loadCollections(1, 20, true);
						break;
					case 3:
						loadShoppingLists(1, 20, true);
						break;
					case 4:
						loadGoods(1, 20, true);
						break;
					case 5:
						loadArticles(1, true);
						break;
					case 6:
						loadPais(1, 20, true);
						break;
					default:
						break;
					}
				}
			}
		});
		
		articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The article list has no header, so index equals position; the bound check still
				// guards clicks outside the adapter's list.
				int index = position - articleList.getHeaderViewsCount();
				if (index < 0 || index >= articleAdapter.getList().size())
					return;
				Intent intent = new Intent(activity, HealthlyDetailActivity.class);
				intent.putExtra("id", ((HealthyArticle) articleAdapter.getList().get(index)).ArticleID);
				startActivity(intent);
			}
		});
		
		shoppingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - shoppingListView.getHeaderViewsCount();
				if (index < 0 || index >= shoppingLists.size())
					return;
				Intent intent = new Intent(activity, ShoppingListDetailsActivity.class);
				intent.putExtra("collect_id", shoppingLists.get(index).id);
				startActivity(intent);
			}
		});
		
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - goodsList.getHeaderViewsCount();
				if (index < 0 || index >= goodsItems.size())
					return;
				Intent intent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
				intent.putExtra("id", goodsItems.get(index).cid);
				startActivity(intent);
			}
		});
		
		recipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: on the recipe list, position 0 is the search header and gives index -1,
				// so the click is ignored; position 1 opens recipes.get(0).
				int index = position - recipeList.getHeaderViewsCount();
				if (index < 0 || index >= recipes.size())
					return;
				Intent intent = new Intent(activity, RecipeDetailActivity.class);
				// The recipe id is sent as an int, so it must parse as a decimal integer or
				// parseInt throws NumberFormatException.
				intent.putExtra("id", Integer.parseInt(recipes.get(index).id));
				intent.putExtra("title", recipes.get(index).title);
				startActivity(intent);
			}
		});
		
		paiList.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {
			@Override
			public boolean onItemLongClick(int position) {
				if (UserSession.isLogin()) {
					if (!"1".equals(""+paiItems.get(position).islike)) {
						// The like targets paiid when it is non-empty, otherwise the item's own
						// id.
						if (PaiDetailsActivity.likePai(activity, StringUtils.isEmpty(paiItems.get(position).paiid)? paiItems.get(position).id : paiItems.get(position).paiid))
							paiAdapter.markLiked(position);
					}
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
				return false;
			}
			
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(activity, PaiDetailsActivity.class);
				intent.putExtra("pai_id", paiItems.get(position).fix().id);
				startActivity(intent);
			}
		});
		
		mofangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mofangList.getHeaderViewsCount();
				if (index < 0 || index >= mofangItems.size())
					return;
				Intent intent = new Intent();
				// Items with no in-app url open the native detail page, with domain passed as the
				// "mfid" extra; the rest are first recorded in browse history, then opened in
				// WebActivity at that url.
				if (StringUtils.isEmpty(mofangItems.get(index).inappurl)) {
					intent.setClass(activity, MofangDetailsActivity02.class);
					intent.putExtra("mfid", mofangItems.get(index).domain);
				} else {
					BrowseRecordUtil.getInstance().addMofangUrlRecord(mofangItems.get(index).domain,
							mofangItems.get(index).subject, mofangItems.get(index).summary, mofangItems.get(index).fcover, mofangItems.get(index).inappurl);
					intent.setClass(activity, WebActivity.class);
					intent.putExtra("url", mofangItems.get(index).inappurl);
				}
				startActivity(intent);
			}
		});
		
		collectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - collectionList.getHeaderViewsCount();
				if (index < 0 || index >= collections.size())
					return;
				// Opens the recipes inside the tapped collection, keyed by its id.
				Intent intent = new Intent(activity, CollectRecipeActivity.class);
				intent.putExtra("collection_id", collections.get(index).id);
				startActivity(intent);
			}
		});
		
		// Refresh and load-more both call the same loader with the list's page number, so the
		// loader decides from page alone whether to replace or append; every tab's hasMore returns
		// false.
		recipeList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(int page, int pageSize) {
				// pageSize is dropped here because loadRecipes sends no size to the server.
				loadRecipes(page, false);
			}
			
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadRecipes(page, false);
			}

			@Override
			public void onItemPress(int pressState) { }
			
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		paiList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(int page, int pageSize) {
				loadPais(page, pageSize, false);
			}
			@Override
			public void onItemPress(int pressState) { }
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadPais(page, pageSize, false);
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		mofangList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadMofangs(page, pageSize, false);
			}
			@Override
			public void onItemPress(int pressState) { }
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadMofangs(page, pageSize, false);
			}
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		shoppingListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadShoppingLists(page, pageSize, false);
			}
			@Override
			public void onItemPress(int pressState) { }
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadShoppingLists(page, pageSize, false);
			}
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		goodsList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadGoods(page, pageSize, false);
			}
			@Override
			public void onItemPress(int pressState) { }
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadGoods(page, pageSize, false);
			}
			@Override
			public boolean hasMore() {
				return false;
			}
		});

		collectionList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadCollections(page, pageSize, false);
			}
			@Override
			public void onItemPress(int pressState) { }
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadCollections(page, pageSize, false);
			}
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		articleList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(int page, int pageSize) {
				loadArticles(page, false);
			}
			@Override
			public void onItemPress(int pressState) { }
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadArticles(page, false);
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		// Opens on the recipe tab, the first page added.
		tabFactory.showPage(0);
	}
	
    private View createHeaderView() {
    	View headerView = getLayoutInflater().inflate(R.layout.header_search_lay, null);
    	// Hides the editable field and shows the plain text view instead, so tapping the header
    	// opens SearchUserRecipeActivity rather than typing in place.
    	headerView.findViewById(R.id.header_search_et).setVisibility(View.GONE);
    	headerView.findViewById(R.id.header_search_et_text).setVisibility(View.VISIBLE);
    	headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs an analytics event, then opens the search limited to this uid's favourite
				// recipes with type "my_favrecipe".
				MSCApp.onEvent("我的_我的收藏_搜索", "我的_我的收藏_搜索");
				Intent intent = new Intent(activity, SearchUserRecipeActivity.class);
				intent.putExtra("uid", userId);
				intent.putExtra("type", "my_favrecipe");
				startActivity(intent);
			}
		});
    	
    	return headerView;
    }
	
	public void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView left = (ImageView) findViewById(R.id.base_banner_back_left);
		left.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		// The back arrow routes to this activity's onClick, which finishes it.
		left.setOnClickListener(this);

		// Only the owner gets the own-favourites title and the right-hand browse-history button;
		// other viewers see the other title and no button.
		if (UserSession.getUid().equals(userId)) {
			title.setText("我的收藏");
			TextView text = ((TextView) findViewById(R.id.base_banner_text_right));
			text.setVisibility(View.VISIBLE);
			text.setTextSize(14);
			text.setText("浏览历史");
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MSCApp.onEvent("我的_图标_我的收藏_浏览历史", "我的_图标_我的收藏_浏览历史");
					startActivity(new Intent(activity, BrowseRecordActivity.class));

				}
			});
		} else {
			title.setText("Ta的收藏");
		}

	}
	
	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}
	
	/**
	 * buyFavours true marks a tab's first load: it shows the loading state and, on failure, puts
	 * the error text over the page; false is a pull refresh or load more, whose failure goes to
	 * the list's loadFailed. setPageData replaces or appends by page, and unlike the other loaders
	 * an empty page 1 still reaches setListCount with 0.
	 */
	public void loadArticles(final int page, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		CommentApi.getFavArticles(activity, userId, String.valueOf(page), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				ArrayList<HealthyArticle> results = (ArrayList<HealthyArticle>) result;
				// A null result is routed to onFailure, so it ends loading and reports an error
				// the same way a failed request does.
				if (results == null) {
					onFailure(-99);
					return;
				}
				
				// loadCollectPageDone runs on success only for first loads, while onFailure calls
				// it for every load.
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				articleAdapter.setPageData(page, results);
				if (page == 1 && results.isEmpty())
					articleList.setPageResult(0, "这里还是空的哦~");
				articleList.setListCount(results.size());
			}
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours)
					articleList.setPageResult(0, "加载失败");
				else
					articleList.loadFailed();
			}
		});
	}
	
	/**
	 * Page 1 clears collections first, so a refresh shows only fresh rows; later pages append.
	 * Example: page 1 returns 20 rows and 20 are shown; page 2 returns 5, making 25, and
	 * setListCount gets 5, the size of that page alone. An empty page 1 shows the empty message
	 * and returns before setListCount.
	 */
	public void loadCollections(final int page, final int pageSize, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		ApiClient.getFavCollections(activity, userId, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				// The result is cast without a check; any non-ArrayList result throws
				// ClassCastException here.
				ArrayList<UserFavCollectInfo> results = (ArrayList<UserFavCollectInfo>) result;
				if (results == null) {
					onFailure(-99);
					return;
				}
				
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				if (page == 1) {
					collections.clear();
					if (results.isEmpty()) {
						collectionAdapter.notifyDataSetChanged();
						collectionList.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				collections.addAll(results);
				collectionAdapter.notifyDataSetChanged();
				collectionList.setListCount(results.size());
			}
			
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours) {
					collectionList.setPageResult(0, "加载失败");
				} else {
					collectionList.loadFailed();
				}
			}
		});
	}
	
	public void loadShoppingLists(final int page, final int pageSize, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		// Besides the owner's uid, this call also sends the viewer's session uid.
		ApiClient.getFavShoppingLists(activity, userId, String.valueOf(page), String.valueOf(pageSize), UserSession.getUid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				ArrayList<UserFavCollectInfo> results = (ArrayList<UserFavCollectInfo>) result;
				if (results == null) {
					onFailure(-99);
					return;
				}
				
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				// Same replace-on-page-1, append-after pattern as loadCollections, applied to
				// shoppingLists.
				if (page == 1) {
					shoppingLists.clear();
					if (results.isEmpty()) {
						shoppingListAdapter.notifyDataSetChanged();
						shoppingListView.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				
				shoppingLists.addAll(results);
				shoppingListAdapter.notifyDataSetChanged();
				shoppingListView.setListCount(results.size());
			}
			
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours) {
					shoppingListView.setPageResult(0, "加载失败");
				} else {
					shoppingListView.loadFailed();
				}
			}
		});
	}
	
	public void loadGoods(final int page, final int pageSize, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		ApiClient.getFavGoods(activity, userId, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				ArrayList<ZhenGoodsItemData> results = (ArrayList<ZhenGoodsItemData>) result;
				if (results == null) {
					// Null results reach onFailure with 99 instead of -99; onFailure ignores the
					// code, so both behave alike.
					onFailure(99);
					return;
				}
				
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				// Goods follow the same page rule; the refreshed rows are drawn with the layout
				// chosen by mode.
				if (page == 1) {
					goodsItems.clear();
					if (results.isEmpty()) {
						goodsAdapter.notifyDataSetChanged();
						goodsList.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				
				goodsItems.addAll(results);
				goodsAdapter.notifyDataSetChanged();
				goodsList.setListCount(results.size());
			}
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours) {
					goodsList.setPageResult(0, "加载失败");
				} else {
					goodsList.loadFailed();
				}
			}
		});
	}
	
	private void loadRecipes(final int page, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		// The two empty strings and false are fixed arguments to getFavRecipes, and no page size
		// is sent.
		ApiClient.getFavRecipes(activity, userId, String.valueOf(page), "", "", false, new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				ArrayList<RecipeItemData> results = (ArrayList<RecipeItemData>) result;
				if (results == null) {
					onFailure(-99);
					return;
				}
				
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				// Clearing recipes on page 1 also drops rows earlier removed through the remove
				// callback, replacing them with the server's current list.
				if (page == 1) {
					recipes.clear();
					if (results.isEmpty()) {
						recipeAdapter.notifyDataSetChanged();
						recipeList.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				
				recipes.addAll(results);
				recipeAdapter.notifyDataSetChanged();
				recipeList.setListCount(results.size());
			}
			
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours) {
					recipeList.setPageResult(0, "加载失败");
				} else {
					recipeList.loadFailed();
				}
			}
		});
	}
	
	/**
	 * Same pattern as the other list loaders, filling paiItems, which the double-click handler
	 * reads by raw position.
	 */
	public void loadPais(final int page, final int pageSize, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		ApiClient.getFavPais(activity, userId, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				ArrayList<PaiItemData> results = (ArrayList<PaiItemData>) result;
				if (results == null) {
					onFailure(-99);
					return;
				}
				
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				if (page == 1) {
					paiItems.clear();
					if (results.isEmpty()) {
						paiAdapter.notifyDataSetChanged();
						paiList.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				
				paiItems.addAll(results);
				paiAdapter.notifyDataSetChanged();
				paiList.setListCount(results.size());
			}
			
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours) {
					paiList.setPageResult(0, "加载失败");
				} else {
					paiList.loadFailed();
				}
			}
		});
	}
	
	/**
	 * Same pattern, filling mofangItems, whose inappurl decides between the native and web detail
	 * pages.
	 */
	public void loadMofangs(final int page, final int pageSize, final boolean buyFavours) {
		if (buyFavours) {
			setLoadState(STATE_LOADING);
		}
		ApiClient.getFavMofangs(activity, userId, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				ArrayList<MofangItemData> results = (ArrayList<MofangItemData>) result;
				if (results == null) {
					onFailure(-99);
					return;
				}
				
				if (buyFavours) {
					loadCollectPageDone();
				}
				
				if (page == 1) {
					mofangItems.clear();
					if (results.isEmpty()) {
						mofangAdapter.notifyDataSetChanged();
						mofangList.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				
				mofangItems.addAll(results);
				mofangAdapter.notifyDataSetChanged();
				mofangList.setListCount(results.size());
			}
			
			@Override
			public void onFailure(int errorCode) {
				loadCollectPageDone();
				if (buyFavours) {
					mofangList.setPageResult(0, "加载失败");
				} else {
					mofangList.loadFailed();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; any other view routed here does nothing.
		if (v.getId() == R.id.base_banner_back_left) {
			finish();
		}
	}
	
	@Override
	public void handleBack() {
		// Back finishes the activity only when the factory reports the first page as current; on
		// any other page this method returns without action.
		int curr = tabFactory.getCurrentItemOnDown();
		if (curr == 0) {
			finish();
		}
	}
}
