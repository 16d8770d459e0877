/*
 * Drives a three-page home screen held in a ViewPager: page 0 is a list of collects with a grid of
 * pinned collects above it and a goods grid below it, page 1 is a paged list of collects fetched
 * for the current user id, and page 2 is a nested two-tab view of paged goods lists built through
 * ViewPagerWithTabTabChangeFactory. Clicking a tab title moves the pager, and each page change
 * runs switchTab, which starts a page's first load, stops the pull-to-refresh state of the page
 * being left and slides the indicator. Each ApiClient callback refills one of the shared
 * ArrayLists in place and then notifies the adapter bound to that list. initHeader must run before
 * any load, because it builds the list views, adapters and pageViews that the callbacks and the
 * pager use.
 */
package com.solvalor.fragment;

import android.view.ViewGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.SearchActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.ShoppingGoodsLIstActivty;
import com.solvalor.activity.ShoppingListDetailsActivity;
import com.solvalor.activity.ShoppinglistListActivty;
import com.solvalor.activity.UpLoadGoodsMainActivity;
import com.solvalor.adapter.CollectListAdapter;
import com.solvalor.adapter.GoodsListAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.PageLoadListener;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.NoScrollGridView;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainZhenFragment extends BaseFragment implements RefreshListener {
    /**
     * Width in pixels of the strip the three tab titles share: the screen width less 120dp. The
     * indicator takes one third of it.
     */
    private int indicatorWidth;
    private TextView tabZhen;
    private TextView tabList;
    private TextView tabFind;
    /**
     * Index of the outer page the indicator currently sits on. It starts at 0, matching the
     * pager's first page, so switchTab ignores the first selection of page 0.
     */
    private int currentTab;
    private View tabIndicator;
    /**
     * Measured width of one tab title, used to pad the indicator so its visible part is centred
     * under the text.
     */
    private int tabWidth;

    private NoScrollGridView favGridView;
    FavGridAdapter favGridAdapter;

    /**
     * The two goods lists on page 2. The click handlers and the tab-change listener in
     * initTabPages capture them.
     */
    RefreshListView recommendListView;
    RefreshListView newListView;
    RefreshListView collectListView;

    /**
     * Serves pageViews to the ViewPager and also listens for its page changes.
     */
    private MainPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_recommend;
    }

    /**
     * Goods grid placed in the footer of collectListView; filled from goodsList.
     */
    private NoScrollGridView categoryGrid = null;

    /**
     * Rows of the page-0 list. loadRecommend replaces its contents, and the row click handler
     * indexes into it after subtracting header rows.
     */
    ArrayList<UserFavCollectInfo> collectList = new ArrayList<>();
    /**
     * Backing list for the footer goods grid. loadGoods replaces its contents and
     * CategoryGridAdapter reads it directly.
     */
    ArrayList<ZhenGoodsItemData> goodsList = new ArrayList<>();
    CollectListAdapter collectAdapter = null;
    CategoryGridAdapter categoryAdapter = null;

    /**
     * Outer pager. Its current item picks which loader onRefresh and onLoadMore call.
     */
    private ViewPager viewPager = null;

    /**
     * Views must exist before the first load. onRefresh(1, 20) runs while the pager is still on
     * item 0, so it starts loadRecommend, which in turn fetches the goods grid.
     */
    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        initHeader(view);
        onRefresh(1, 20);
    }

    /**
     * Besides the normal menu flag, shows or hides the fragment's whole root view. When the
     * fragment is hidden, it ends any pull-to-refresh state on all four lists.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView() and the list fields are null-checked because this callback can arrive before
        // initViews has built them.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            if (!menuVisible) {
                if (collectListView != null) {
                    collectListView.stopRefresh();
                }
                if (newCollectListView != null) {
                    newCollectListView.stopRefresh();
                }
                if (recommendListView != null) {
                    recommendListView.stopRefresh();
                }
                if (newListView != null) {
                    newListView.stopRefresh();
                }
            }
        }
    }

    /**
     * Builds every view in order: the search and upload buttons, the tab titles and indicator, the
     * page-0 list with its header and footer, the page-1 list, then the page-2 tab view, and
     * finally the pager. collectListView must exist before initFavHeader and initCategoryHeader,
     * because they attach their views to it.
     */
    private void initHeader(View view) {
        view.findViewById(R.id.btn_get_buyimage_search).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_get_buyimage_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSCApp.onEvent("珍选_搜索图标", "珍选");
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Passes a searchType extra of 3 to the search screen.
                intent.putExtra("searchType", 3);
                startActivity(intent);
            }
        });

        TextView btn = (TextView) view.findViewById(R.id.register_button);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_sggl_upload);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set here to an
        // 18dp square. Without them the icon would have no size.
        drawable.setBounds(0, 0, UiUtils.dip2px(getActivity(), 18), UiUtils.dip2px(getActivity(), 18));
        btn.setCompoundDrawables(null, drawable, null, null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading goods needs a session; otherwise the button opens the login screen
                // instead.
                if (UserSession.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UpLoadGoodsMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        btn.setText("发商品");
        btn.setVisibility(View.VISIBLE);

        // Example: at a width of 1080px and density 3, 120dp is 360px, so indicatorWidth is 720
        // and each tab slot is 240px.
        indicatorWidth = screenWidth - UiUtils.dip2px(getActivity(), 120);
        tabZhen = (TextView) view.findViewById(R.id.tab_recomend);
        tabList = (TextView) view.findViewById(R.id.tab_collect);
        tabFind = (TextView) view.findViewById(R.id.tab_find);
        tabZhen.setText("珍选");
        tabList.setText("清单");
        tabFind.setText("发现");
        tabZhen.setOnClickListener(this);
        tabList.setOnClickListener(this);
        tabFind.setOnClickListener(this);

        // measure(0, 0) asks for the text's natural size before layout.
        tabZhen.measure(0, 0);
        tabWidth = tabZhen.getMeasuredWidth();
        // If measuring yields under 10px, a width of one fifth of the screen less 20 is used
        // instead. At 1080px that gives 196.
        if (tabWidth<10) tabWidth = screenWidth / 5 - 20;
        tabIndicator = view.findViewById(R.id.indicator);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        params.width = indicatorWidth / 3;
        tabIndicator.setLayoutParams(params);
        // Equal left and right padding centre the measured title width inside the one-third slot.
        // With a 240px slot and a 196px title, pd is (240 - 196) / 2 = 22.
        int pd = (indicatorWidth / 3 - tabWidth) / 2;
        tabIndicator.setPadding(pd, 0, pd, 0);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Page 0 only refreshes; disableLoadMore stops paging, because loadRecommend always
        // fetches the whole set.
        collectListView = createListView();
        collectListView.disableLoadMore();
        // The pinned-collect grid becomes the list's header, and the category/goods block becomes
        // its footer.
        initFavHeader();
        initCategoryHeader();
        collectAdapter = new CollectListAdapter(this, collectList, 1, screenWidth);
        collectListView.setAdapter(collectAdapter);
        collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header rows take the first positions. Subtracting them maps a click
                // to collectList, and the range check drops clicks on header or footer rows.
                position = position - collectListView.getHeaderViewsCount();
                if (position >= 0 && position < collectList.size()) {
                    MSCApp.onEvent("珍选_清单点击", "珍选");
                    Intent intent = new Intent(getActivity(), ShoppingListDetailsActivity.class);
                    intent.putExtra("collect_id", collectList.get(position).id);
                    startActivity(intent);
                }
            }
        });

        // Page-1 list of collects. Its rows come from newCollectList, and its refresh and
        // load-more go through this fragment's onRefresh and onLoadMore.
        newCollectListView = createListView();
        newCollectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - newCollectListView.getHeaderViewsCount();
                if (position >= 0 && position < newCollectList.size()) {
                    Intent intent = new Intent(getActivity(), ShoppingListDetailsActivity.class);
                    intent.putExtra("collect_id", newCollectList.get(position).id);
                    startActivity(intent);
                }
            }
        });
        newCollectAdapter = new CollectListAdapter(this, newCollectList, 1, screenWidth);
        newCollectListView.setAdapter(newCollectAdapter);

        // The order of pageViews sets each page's index: 0 is collectListView, 1 is
        // newCollectListView and 2 is the tab factory's view added in initTabPages. switchTab,
        // onClick and onRefresh all rely on this numbering.
        pageViews.add(collectListView);
        pageViews.add(newCollectListView);
        initTabPages();
        pagerAdapter = new MainPagerAdapter(this);
        // The limit of 4 is more than the three pages, so the pager never destroys a page once it
        // is built.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
    }

    /**
     * Builds page 2: a tab factory with two goods lists, "recom" and "new", each with its own data
     * list, adapter and refresh handlers. Everything is captured in closures rather than stored in
     * fields.
     */
    private void initTabPages() {
        tabFactory = new ViewPagerWithTabTabChangeFactory(getActivity(), screenWidth);
        // Must run after both outer list views are added, so the factory's view lands at index 2.
        pageViews.add(tabFactory.getContentView());

        recommendListView = createListView();
        newListView = createListView();
        // These lists live only inside the closures below. Each one is shared by its adapter, its
        // click listener and its loadCollectPage calls.
        final ArrayList<ZhenGoodsItemData> recommendGoodsList = new ArrayList<ZhenGoodsItemData>();
        final ArrayList<ZhenGoodsItemData> newGoodlist = new ArrayList<ZhenGoodsItemData>();
        final GoodsListAdapter recommendAdapter = new GoodsListAdapter(this, recommendGoodsList, screenWidth);
        final GoodsListAdapter newAdapter = new GoodsListAdapter(this, newGoodlist, screenWidth);

        recommendListView.setAdapter(recommendAdapter);
        newListView.setAdapter(newAdapter);
        recommendListView.setOnItemClickListener(new GoodsItemClickListener(this, recommendGoodsList, recommendListView));
        newListView.setOnItemClickListener(new GoodsItemClickListener(this, newGoodlist, newListView));


        tabFactory.setTabTitles(new String[]{"推荐", "最新"});
        tabFactory.addPage(recommendListView);
        tabFactory.addPage(newListView);
        // page is the inner tab being shown and currentPage the one being left, whose refresh
        // state is stopped. A full reload with a loading screen happens only when fromOuter is
        // true.
        tabFactory.setOnTabChangeListener(new PageLoadListener() {
            @Override
            public void onTabChanged(int page, boolean fromOuter, int currentPage) {
                if (currentPage == 0 )
                    recommendListView.stopRefresh();
                if (currentPage == 1)
                    newListView.stopRefresh();
                if (fromOuter) {
                    if ( page == 0 ){
                        loadCollectPage(1, 20, recommendListView, recommendGoodsList, recommendAdapter, fromOuter, "recom");
                    }
                    if ( page == 1 ){
                        loadCollectPage(1, 20, newListView, newGoodlist, newAdapter, fromOuter, "new");
                    }
                }

            }
        });
        // Replaces the fragment-wide listener that createListView installed. Refresh and load-more
        // on this list both go straight to loadCollectPage with the page number the list supplies.
        recommendListView.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onRefresh(int page, int pageSize) {
                loadCollectPage(page, pageSize, recommendListView, recommendGoodsList, recommendAdapter, false, "recom");
            }

            @Override
            public boolean interceptRefresh() {
                return false;
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadCollectPage(page, pageSize, recommendListView, recommendGoodsList, recommendAdapter, false, "recom");
            }

        });

        newListView.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onRefresh(int page, int pageSize) {
                loadCollectPage(page, pageSize, newListView, newGoodlist, newAdapter, false, "new");
            }

            @Override
            public boolean interceptRefresh() {
                return false;
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadCollectPage(page, pageSize, newListView, newGoodlist, newAdapter, false, "new");
            }

        });
    }

    /**
     * Fetches one page of goods for tag and merges it into list. Page 1 replaces the contents and
     * later pages append. isFullRefresh chooses a loading screen and a failure footer over the
     * list's own load-more failure state.
     */
    final void loadCollectPage(final int page, int pageSize, final RefreshListView listView, final List<ZhenGoodsItemData> list, final GoodsListAdapter adapter, final boolean isFullRefresh, String tag) {
        if (isFullRefresh) showLoading(1);
        ApiClient.getZhenGoodsList(getActivity(), page + "", pageSize + "", tag, new ResultCallback(){
            @Override
            public void onSuccess(Object data) {
                ArrayList<ZhenGoodsItemData> goodList = (ArrayList<ZhenGoodsItemData>) data;

                // A null result is treated as a failure with status 99, reusing the same path as a
                // network error.
                if (goodList==null) {
                    onFailure(99);
                } else {
                    hideLoading();
                    // An empty first page shows the empty footer and returns before clearing. Any
                    // rows already shown stay, and setListCount is not called.
                    if (page == 1) {
                        if (goodList.isEmpty()) {
                            listView.setFooterMessage(0, "这里还是空的哦~");
                            return;
                        } else {
                            list.clear();
                        }
                    }
                    // Appends the rows and then reports the size of this page only. For example, a
                    // later page with 20 rows adds 20 whatever the list already holds.
                    list.addAll(goodList);
                    adapter.notifyDataSetChanged();
                    listView.setListCount(goodList.size());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                hideLoading();
                // A full refresh marks failure in the footer. Paging instead tells the list its
                // load-more failed, so the user can try that page again.
                if (isFullRefresh) {
                    listView.setFooterMessage(0, "加载失败");
                } else {
                    listView.onLoadMoreFailed();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private ViewPagerWithTabTabChangeFactory tabFactory = null;

    /**
     * Handles the tab titles and the header and footer buttons. Tab ids map to pages 0, 1 and 2 in
     * pageViews order, and each page change then reaches switchTab through the pager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_recomend:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_collect:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_find:
                viewPager.setCurrentItem(2);
                break;
            // The pinned-grid buttons open the user's own lists with type 1 and require a login.
            // btn1 and btn2 in the footer open the same screens with type 2 and need no session.
            case R.id.content_fav_right:
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    MSCApp.onEvent("珍选_图标_收藏的清单", "珍选_图标");
                    Intent intent = new Intent(getActivity(), ShoppinglistListActivty.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.content_fav_left:
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    MSCApp.onEvent("珍选_图标_喜欢的商品", "珍选_图标");
                    Intent intent = new Intent(getActivity(), ShoppingGoodsLIstActivty.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            // intent is declared here without a block, so the btn2 case reuses this variable,
            // since switch cases share one scope.
            case R.id.btn1:
                Intent intent = new Intent(getActivity(), ShoppinglistListActivty.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.btn2:
                intent = new Intent(getActivity(), ShoppingGoodsLIstActivty.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * Serves collectListView and newCollectListView, whose listener stays this fragment. The
     * page-2 lists replaced theirs in initTabPages. Page 0 ignores page and pageSize, because
     * loadRecommend always loads the full set.
     */
    @Override
    public void onRefresh(int page, int pageSize) {
        switch (viewPager.getCurrentItem()) {
            case 0:
                loadRecommend();
                break;
            case 1:
                loadNewCollects(page, pageSize);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * Page 0 has load-more disabled, so only page 1 pages further here.
     */
    @Override
    public void onLoadMore(int page, int pageSize) {
        switch (viewPager.getCurrentItem()) {
            case 0:
                break;
            case 1:
                loadNewCollects(page, pageSize);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean interceptRefresh() {
        return false;
    }

    /**
     * Page-1 list, its rows and adapter. Declared here, but created and bound in initHeader.
     */
    RefreshListView newCollectListView;
    ArrayList<UserFavCollectInfo> newCollectList = new ArrayList<>();
    CollectListAdapter newCollectAdapter = null;

    /**
     * Each page's first load shows a full loading screen and, on failure, a retry error view.
     * Later loads only update the list's own refresh state. rankFirstLoad below plays the same
     * part for page 2.
     */
    boolean collectFirstLoad = true;
    boolean newFirstLoad = true;

    /**
     * Loads page 0 from one request whose result map carries two lists: the collects for the main
     * list and the pinned collects for the header grid. The goods grid is then fetched by
     * loadGoods.
     */
    final void loadRecommend() {
        if (collectFirstLoad) showLoading(1);
        ApiClient.getIndexZhenCollectList(getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                HashMap<String, ArrayList> map = (HashMap<String, ArrayList>) data;

                // A null or empty map takes the failure path with status 99.
                if (map==null||map.isEmpty()) {
                    onFailure(99);
                } else {
                    // The loading screen shown on first load is hidden only once; later refreshes
                    // never showed it.
                    if (collectFirstLoad) {
                        hideLoading();
                        collectFirstLoad = false;
                    }
                    // An empty or missing list for either key leaves whatever that view already
                    // shows.
                    ArrayList<UserFavCollectInfo> collects = map.get("collect_getIndexZhenCollectList");
                    ArrayList<UserFavCollectInfo> collectsFav = map.get("collect_getResidentListing");

                    if (collects==null||collects.isEmpty()) {

                    } else {
                        collectList.clear();
                        collectList.addAll(collects);
                        collectAdapter.notifyDataSetChanged();
                        collectListView.setFooterMessage(10, "");
                    }

                    // The goods grid is requested only after this request succeeds with a
                    // non-empty map, whatever the two lists contain.
                    loadGoods();
                    if (collectsFav==null||collectsFav.isEmpty()) {

                    } else {
                        hotCollectList.clear();
                        // the header grid shows at most six pinned lists
                        if (collectsFav.size() > 6) {
                            hotCollectList.addAll(collectsFav.subList(0, 6));
                        } else {
                            hotCollectList.addAll(collectsFav);
                        }
                        favGridAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // On first load the full error view retries the whole loadRecommend; afterwards
                // only the list's pull-to-refresh is marked failed.
                if (collectFirstLoad) {
                    showError(2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRecommend();
                        }
                    });
                } else {
                    collectListView.onRefreshFailed();
                }
            }
        });
    }

    /**
     * Fills the footer goods grid from one request. A null or empty map counts as failure, and an
     * empty or missing goods list leaves the grid unchanged.
     */
    final void loadGoods() {
        ApiClient.getIndexZhenGoodsList(getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                HashMap<String, ArrayList> map = (HashMap<String, ArrayList>) data;

                if (map==null||map.isEmpty()) {
                    onFailure(99);
                } else {
                    ArrayList<ZhenGoodsItemData> goods = map.get("commodity_mGetIndexZhenGoodsList");

                    if (goods==null||goods.isEmpty()) {

                    } else {
                        goodsList.clear();
                        goodsList.addAll(goods);
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode) {
                showError(2, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        loadGoods();
                    }
                });
            }
        });
    }

    /**
     * Loads one page of collects for the current user id into newCollectList. Page 1 replaces the
     * contents and later pages append, following the same rules as loadCollectPage.
     */
    final void loadNewCollects(final int page, final int pageSize) {
        if (newFirstLoad) showLoading(1);
        ApiClient.getZhenCollectList(getActivity(), page + "", pageSize + "", UserSession.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<UserFavCollectInfo> newCollecies = (ArrayList<UserFavCollectInfo>) data;

                if (newCollecies==null) {
                    onFailure(99);
                } else {
                    hideLoading();

                    if (newFirstLoad) {
                        newFirstLoad = false;
                    }

                    // An empty first page shows the empty footer and returns without clearing, so
                    // earlier rows remain.
                    if (page == 1) {
                        if (newCollecies.isEmpty()) {
                            newCollectListView.setFooterMessage(newCollecies.size(), "这里还是空的哦~");
                            return;
                        } else {
                            newCollectList.clear();
                        }
                    }

                    newCollectList.addAll(newCollecies);
                    newCollectAdapter.notifyDataSetChanged();
                    newCollectListView.setListCount(newCollecies.size());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                hideLoading();
                // newFirstLoad is cleared only on success, so a failing first load keeps showing
                // the retry view, and the retry repeats the same page and size.
                if (newFirstLoad) {
                    showError(2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNewCollects(page, pageSize);
                        }
                    });
                } else {
                    newCollectListView.onLoadFailed();
                }
            }
        });
    }

    /**
     * Outer pager pages in index order; filled in initHeader and initTabPages.
     */
    ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Pinned collects for the header grid, capped when filled in loadRecommend. FavGridAdapter and
     * the grid's click handler read it by position.
     */
    ArrayList<UserFavCollectInfo> hotCollectList = new ArrayList<UserFavCollectInfo>();

    /**
     * Builds a full-size list with no dividers or selector highlight, and sets this fragment as
     * its refresh listener. The page-2 lists later replace that listener.
     */
    private RefreshListView createListView() {
        RefreshListView listView = new RefreshListView(getActivity());
        listView.setDivider(null);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setSelector(android.R.color.transparent);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setOnRefreshListener(this);
        return listView;
    }

    /**
     * Cleared once page 2 has first been selected, so its first inner tab is selected only once.
     */
    private boolean rankFirstLoad = true;

    /**
     * Called on every outer page change. It starts a page's first load, stops the refresh state of
     * the page being left, then slides the indicator from the old slot to the new one.
     */
    final void switchTab(int index) {
        // A repeat of the current page, or a negative index, does nothing.
        if (index < 0 || index > 3 || index == currentTab) return;

        hideLoading();
        // Later visits rely on the user's pull-to-refresh; only a first visit loads here.
        if (index == 0 && collectFirstLoad) {
            loadRecommend();
        }
        if (index == 1 && newFirstLoad) {
            loadNewCollects(1, 20);
        }
        // Page 2 loads through the tab factory: selecting its first tab once goes through the
        // factory rather than calling loadCollectPage here.
        if (index == 2 && rankFirstLoad && tabFactory != null) {
            tabFactory.selectTab(0);
            rankFirstLoad = false;
        }
        // Ends pull-to-refresh on the page being left. Page 2 has two lists, so both are stopped.
        if (currentTab == 0)
            collectListView.stopRefresh();
        if (currentTab == 1)
            newCollectListView.stopRefresh();
        if (currentTab == 2){
            recommendListView.stopRefresh();
            newListView.stopRefresh();

        }
        // RELATIVE_TO_SELF values are multiples of the indicator's own width, one slot per page.
        // Moving from page 0 to page 2 shifts it two widths, 480px in the 240px example.
        TranslateAnimation at = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, currentTab,
                TranslateAnimation.RELATIVE_TO_SELF, index, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);// 显示动画
        at.setDuration(500);
        // setFillAfter keeps the indicator at its end position. The next animation starts from
        // currentTab slots, which matches that position.
        at.setFillAfter(true);
        tabIndicator.startAnimation(at);
        currentTab = index;
    }

    /**
     * Inflates the block with two buttons and the goods grid, sizes both buttons to three fifths
     * of the screen (648px at 1080), and adds the block as collectListView's footer.
     */
    private void initCategoryHeader() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_main_cagetgory, null);
        TextView btn = (TextView) view.findViewById(R.id.btn1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.width = 3 * screenWidth / 5;
        btn.setLayoutParams(params);
        TextView btn2 = (TextView) view.findViewById(R.id.btn2);
        params = (LinearLayout.LayoutParams) btn2.getLayoutParams();
        params.width = 3 * screenWidth / 5;
        btn2.setLayoutParams(params);
        btn.setOnClickListener(this);
        btn2.setOnClickListener(this);

        categoryGrid = (NoScrollGridView) view.findViewById(R.id.main_grid);
        categoryAdapter = new CategoryGridAdapter(this);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MSCApp.onEvent("珍选_商品点击", "珍选");
                Intent intent = new Intent(getActivity(), ShoppingGoodsDetailsActivity.class);
                intent.putExtra("id", goodsList.get(position).cid);
                startActivity(intent);
            }
        });
        // Attached as a footer, so it sits after the collect rows and takes positions past
        // collectList's range.
        collectListView.addFooterView(view);
    }

    /**
     * Inflates the pinned-collect grid with its two login-gated buttons and adds it as the header
     * of collectListView. That header is why the row click handler subtracts the header count.
     */
    private void initFavHeader() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_main_fav, null);
        favGridView = (NoScrollGridView) view.findViewById(R.id.fav_content);
        favGridAdapter = new FavGridAdapter(this);
        favGridView.setAdapter(favGridAdapter);
        favGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MSCApp.onEvent("珍选_图标_" + (position + 1), "珍选_图标");
                // The grid has no header, so position indexes hotCollectList directly. A cell
                // opens only when its collect has a picture or a title.
                if (StringUtils.isNotEmpty(hotCollectList.get(position).fanli_c320)
                        || StringUtils.isNotEmpty(hotCollectList.get(position).fanli_title) ) {
                    Intent intent = new Intent(getActivity(), ShoppingListDetailsActivity.class);
                    intent.putExtra("collect_id", hotCollectList.get(position).id);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.content_fav_right).setOnClickListener(this);
        view.findViewById(R.id.content_fav_left).setOnClickListener(this);
        // Must be added before the list is used, because header rows shift every row position.
        collectListView.addHeaderView(view);
    }

    /** The outer pages (pageViews), and the tab strip follows the page shown. */
    class MainPagerAdapter extends android.support.v4.view.PagerAdapter implements android.support.v4.view.ViewPager.OnPageChangeListener {

        MainPagerAdapter(MainZhenFragment fragment) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The same View object is returned as the page key, which is why isViewFromObject compares
         * by identity. A page is added only when it has no parent, because adding a view that
         * already has one throws.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            if (page.getParent() == null)
                container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switchTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** A tap on a goods row opens the goods item. */
    class GoodsItemClickListener implements AdapterView.OnItemClickListener {
        private final ArrayList<ZhenGoodsItemData> items;
        private final RefreshListView list;

        GoodsItemClickListener(MainZhenFragment fragment, ArrayList<ZhenGoodsItemData> items, RefreshListView list) {
            this.items = items;
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Maps the clicked position to a data row and ignores header or footer rows.
            int row = position - list.getHeaderViewsCount();
            if (row < 0 || row >= items.size())
                return;
            Intent intent = new Intent(getActivity(), ShoppingGoodsDetailsActivity.class);
            intent.putExtra("id", items.get(row).cid);
            startActivity(intent);
        }
    }

    /** The goods grid under the collect list: picture and name of each item of goodsList. */
    class CategoryGridAdapter extends android.widget.BaseAdapter {
        CategoryGridAdapter(MainZhenFragment fragment) {
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads goodsList at call time, so notifyDataSetChanged after loadGoods is enough to
            // show new goods.
            ZhenGoodsItemData item = goodsList.get(position);
            return cell(convertView, item.cpicurl, item.cname);
        }
    }

    /** The resident collects at the top: picture and title of each item of hotCollectList. */
    class FavGridAdapter extends android.widget.BaseAdapter {
        FavGridAdapter(MainZhenFragment fragment) {
        }

        @Override
        public int getCount() {
            return hotCollectList.size();
        }

        @Override
        public Object getItem(int position) {
            return hotCollectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Shows the same two fields that the grid's click handler checks before opening a
            // collect.
            UserFavCollectInfo item = hotCollectList.get(position);
            return cell(convertView, item.fanli_c320, item.fanli_title);
        }
    }

    /** A grid cell: a square picture over one line of text. */
    private View cell(View convertView, String picture, String text) {
        LinearLayout cell;
        // A recycled cell is reused as long as it is a LinearLayout. Children are then read by
        // position: index 0 is the picture and index 1 the text, so that order must stay.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
        } else {
            cell = new LinearLayout(getActivity());
            cell.setOrientation(LinearLayout.VERTICAL);
            android.widget.ImageView image = new android.widget.ImageView(getActivity());
            image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            // The picture is a square a quarter of the screen wide, for example 270px at 1080.
            int size = screenWidth / 4;
            cell.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(getActivity());
            name.setSingleLine(true);
            cell.addView(name);
        }
        // The picture and text are set on every call, new or recycled, so a reused cell never
        // shows the previous item.
        com.solvalor.image.ImageLoader.display((android.widget.ImageView) cell.getChildAt(0), picture, 0);
        ((TextView) cell.getChildAt(1)).setText(text);
        return cell;
    }
}
