/*
 * Shows a paged recipe list for one category or ingredient, either as a single list or as several
 * tabbed lists, each filled through ApiClient.getRecipeList. onCreate reads the launching intent
 * into fields. setupLists then calls initTabs to build parallel per-tab lists (list views, item
 * lists, adapters, titles, sort keys, types) that share one index, wires the refresh and
 * tab-change callbacks to loadRecipes, and starts the first load. Each successful load appends
 * items to that tab's list and then calls insertAdIntoList, which puts one native ad placeholder
 * into the list, either from a cached batch or by fetching a new one. onResume pushes collect and
 * like changes recorded on the application object into the visible adapter, and the banner's right
 * button opens a share popup built from the first item of the latest first page.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.adapter.RecipeCardAdapter;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecipeListActivity extends BaseActivity {

    /**
     * Category id from the intent; -1 means none was passed, in which case the header links fall
     * back to pinyinId.
     */
    private int categoryId = -1;
    /**
     * Overwritten in readIntentExtras with a default of 0. It chooses the tab layout in initTabs
     * and is the fallback list type for tabs without their own entry in tabTypes.
     */
    private int type = -1;
    private String title = null;
    private BaseActivity activity;
    private MSCApp app = null;
    /**
     * True only when categoryId is 1 and type is 1, 2, 9 or at least 100. It makes every tab use
     * RecipeCardAdapter instead of RecipeAdapter, and onADClosed casts adapters on the same basis,
     * so the two must stay in step.
     */
    private boolean isSpecialMode = false;
    private boolean isPinyin = false;
    /**
     * Read only when isPinyin is set. It then replaces categoryId as the id sent to the server.
     */
    private String pinyinId;
    /**
     * Sort key for lists that have no entry in tabSortKeys. It becomes "before" when type is 5.
     */
    private String sortOrder = "dateline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MSCApp) getApplication();

        activity = this;
        readIntentExtras();
        setupLists();
    }

    /**
     * The header is attached only to the first list, and only for type 5 (see initTabs). Each of
     * the four areas opens IngredentsBaike with the same id and title and an index from 0 to 3.
     */
    private View createHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.head_recipe_list, null);

        headerView.findViewById(R.id.head_recipe_list_lay00).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // categoryId of -1 means the screen was opened by pinyin id, so that string is
                // passed instead of "-1".
                String sId = String.valueOf(categoryId);
                if (categoryId == -1) {
                    sId = pinyinId;
                }
                IngredentsBaike.start(activity, sId, 0, title);
            }
        });

        headerView.findViewById(R.id.head_recipe_list_lay01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sId = String.valueOf(categoryId);
                if (categoryId == -1) {
                    sId = pinyinId;
                }
                IngredentsBaike.start(activity, sId, 1, title);
            }
        });

        headerView.findViewById(R.id.head_recipe_list_lay02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sId = String.valueOf(categoryId);
                if (categoryId == -1) {
                    sId = pinyinId;
                }
                IngredentsBaike.start(activity, sId, 2, title);
            }
        });

        headerView.findViewById(R.id.head_recipe_list_lay03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sId = String.valueOf(categoryId);
                if (categoryId == -1) {
                    sId = pinyinId;
                }
                IngredentsBaike.start(activity, sId, 3, title);
            }
        });
        return headerView;
    }

    @Override
    public void finishIfEmpty() {
        // With a single list there is no tab factory, so the screen always closes. With tabs it
        // closes only when the factory reports 0 from getCurrentItemOnDown.
        if (tabFactory == null) {
            finish();
        } else if (tabFactory.getCurrentItemOnDown() == 0) {
            finish();
        }
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        // A missing "type" extra gives 0, which takes the plain two-tab branch in initTabs.
        categoryId = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");
        isPinyin = intent.getBooleanExtra("is_pinyin",false);
        if(isPinyin){
            pinyinId = intent.getStringExtra("_id_String");
        }
        if (type == 5) {
            sortOrder = "before";
        }

        // Special mode needs categoryId to be exactly 1. For any other id the flag stays false,
        // whatever the type.
        if (categoryId != 1) {
            return;
        }

        if ( 1 == type
                || 2 == type
                || 9 == type
                || 100 <= type) {
            isSpecialMode = true;
        }
    }

    private ImageView rightBannerImage;
    private TextView titleView;
    private String coverUrl;
    private String shareUrl;

    /**
     * Must run after setContentView, because it looks up the banner views that loadRecipes and the
     * tab listener later write to. The right image is the share button, routed to onClick through
     * this activity.
     */
    public void setupBanner() {
        rightBannerImage = (ImageView) findViewById(R.id.base_banner_image_right);
        Picasso.with(this).load(R.drawable.usercenter_share_image_new_white).into(rightBannerImage);
        ShoppingListDetailsActivity.setIconSize(this, rightBannerImage, 25, 10);
        rightBannerImage.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backImageLeft = (ImageView) findViewById(R.id.base_banner_back_left);
        titleView.setVisibility(View.VISIBLE);
        backImageLeft.setVisibility(View.VISIBLE);
        titleView.setText(title);
        backImageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    /**
     * Loads one page for one tab into that tab's own item list, list view and adapter, which the
     * callback captures. keyWord receives the tab title from the callers. Only the first load and
     * tab-change loads pass refresh=true, and only those show and hide the full-screen loading
     * state.
     */
    public void loadRecipes(int page, int perPage,
                            final boolean refresh,
                            String sortStatus, int type, String keyWord,
                            final ArrayList<RecipeItemData> itemDatas,
                            final RefreshListView refreshListView, final BaseAdapter adapter) {

        if (refresh) {
            showLoading(STATE_LOADING);
        }
        String sid = isPinyin ? pinyinId : categoryId + "";
        // The tab that was current when the request started. The check below compares against it
        // so that a late reply does not change the title.
        final int tabIndex = tabFactory != null ? tabFactory.getCurrentPage() : 0;
        // The callback runs later, so page, refresh and the per-tab objects are captured here. The
        // request fields tabFactory and titleView are read again when the reply arrives.
        ApiClient.getRecipeList(this, sid, UserSession.getUid(), keyWord, page, perPage, type, sortStatus, isPinyin, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                ArrayList<RecipeItemData> items = (ArrayList<RecipeItemData>) obj;
                // A null result is handled exactly like a network failure, with code -99, so the
                // same refresh-versus-load-more error paths apply.
                if (items == null) {
                    onFailure(-99);
                    return;
                }
                // results that arrive after the user switched to another tab still fill their own list
                boolean isCurrentTab = tabFactory == null || tabIndex == tabFactory.getCurrentPage();
                if (refresh) {
                    hideLoading();

                    // For a pinyin entry the intent title may not match the ingredient, so the
                    // banner title is taken from the first returned item's ingredientname.
                    if (isPinyin && isCurrentTab && !items.isEmpty()) {
                        title = items.get(0).ingredientname;
                        if (title != null) {
                            titleView.setText(title);
                        }
                    }
                }
                // Page 1 replaces the list's contents. An empty first page shows the empty message
                // and stops, so no ad is inserted and the share data is left unchanged.
                if (page == 1) {
                    itemDatas.clear();
                    if (items.isEmpty()) {
                        refreshListView.setPageResult(0,"这里还是空的哦~");
                        return;
                    }
                    // The share button and its cover and link come from the first item of the most
                    // recent non-empty first page of any tab.
                    rightBannerImage.setVisibility(View.VISIBLE);
                    coverUrl = items.get(0).fcover;
                    shareUrl = items.get(0).wapurl;
                }

                // The size before appending is the offset of the new items. insertAdIntoList
                // places its ad relative to it, so the ad lands inside the batch just added.
                int curSize = itemDatas.size();
                itemDatas.addAll(items);
                adapter.notifyDataSetChanged();
                // Tells the list how many items this page returned, which the list view can use to
                // decide whether more pages remain.
                refreshListView.setListCount(items.size());
                insertAdIntoList(curSize, System.currentTimeMillis(), itemDatas, adapter);
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed first or tab-change load shows a page-level error message. A failed
                // pull or load-more only marks that request as failed and keeps the existing
                // items.
                if (refresh) {
                    hideLoading();
                    refreshListView.setPageResult(0, "加载失败");
                } else {
                    refreshListView.loadFailed();
                }
            }
        });

    }

    /**
     * One instance per list. It holds the same item list object as that list's adapter, so
     * positions match what is displayed.
     */
    private class RecipeItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<RecipeItemData> items;
        private RefreshListView refreshListView;

        public RecipeItemClickListener(RefreshListView refreshListView, ArrayList<RecipeItemData> items) {
            this.refreshListView = refreshListView;
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header views, such as the type-5 header, shift ListView positions. Subtracting their
            // count gives the index into items. Clicks on a header give a negative value and are
            // ignored.
            int pos = position - refreshListView.getHeaderViewsCount();
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            // Ads are skipped both by their view and by the placeholder's non-null
            // tencentAdAddTime, so neither path opens the detail screen.
            if (refreshListView.isAdView(view)) {
                return;
            }
            if (items.get(pos).tencentAdAddTime != null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(RecipeListActivity.this, RecipeDetailActivity.class);
            // A non-numeric id becomes -1 through StringUtils.toInt.
            intent.putExtra("id", StringUtils.toInt(items.get(pos).fix().id, -1));
            intent.putExtra("title", items.get(pos).fix().title);
            startActivity(intent);
        }
    }

    //广告
    private List<NativeExpressADView> adList = new ArrayList<NativeExpressADView>();

    // inserts a cached ad after the newly loaded items, or loads a new batch of ads when none is cached
    private void insertAdIntoList(final int position, final long time,
                                  final ArrayList<RecipeItemData> itemList,
                                  final BaseAdapter adapter) {
        if (adList.size() > 0) {
            int index = position + (adapter instanceof RecipeCardAdapter ? 8 : 3);
            if (itemList.size() < index) {
                return;
            }
            RecipeItemData adItem = new RecipeItemData();
            // The timestamp is the only link between the placeholder row and its ad view. The
            // adapter stores the view under this key, and onADClosed finds the row again by
            // comparing the same value.
            adItem.tencentAdAddTime = time;
            itemList.add(index, adItem);
            if (adapter instanceof RecipeCardAdapter) {
                RecipeCardAdapter realAdapter = (RecipeCardAdapter) adapter;
                realAdapter.putAdView(time, adList.get(0));
                realAdapter.notifyDataSetChanged();
            } else if (adapter instanceof RecipeAdapter) {
                RecipeAdapter realAdapter = (RecipeAdapter) adapter;
                realAdapter.putAdView(time, adList.get(0));
                realAdapter.notifyDataSetChanged();
            }
            // Removed only after the adapter has stored it, so each cached view is shown at most
            // once.
            adList.remove(0);
            return;
        }
        // The card and list layouts request ads from different placement ids. The ad is sized to
        // full width with automatic height.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(
                ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID",
                isSpecialMode ? "YOUR_GDT_CARD_POS_ID" : "YOUR_GDT_LIST_POS_ID",
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // A fresh batch replaces the whole cache. The first ad is used at once
                        // with the same index rule as the cached path, and the rest wait for later
                        // loads.
                        adList.clear();
                        adList.addAll(list);

                        int index = position + (adapter instanceof RecipeCardAdapter ? 8 : 3);
                        if (itemList.size() < index) {
                            return;
                        }
                        RecipeItemData adItem = new RecipeItemData();
                        adItem.tencentAdAddTime = time;
                        itemList.add(index, adItem);

                        if (adapter instanceof RecipeCardAdapter) {
                            RecipeCardAdapter realAdapter = (RecipeCardAdapter) adapter;
                            realAdapter.putAdView(time, adList.get(0));
                            realAdapter.notifyDataSetChanged();
                        } else if (adapter instanceof RecipeAdapter) {
                            RecipeAdapter realAdapter = (RecipeAdapter) adapter;
                            realAdapter.putAdView(time, adList.get(0));
                            realAdapter.notifyDataSetChanged();
                        }
                        adList.remove(0);
                    }

                    @Override
                    public void onNoAD(AdError adError) {

                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        // Searches every tab for the adapter that holds the closed view.
                        // findAdTime returns its key, or a value of 0 or less when that adapter
                        // does not know the view.
                        if (null == adapters || adapters.size() <= 0) {
                            return;
                        }
                        Long entry = 0L;
                        for (int i = 0; i < adapters.size(); i++) {
                            // In non-special mode every adapter is a RecipeAdapter, otherwise a
                            // RecipeCardAdapter, which matches how setupLists created them.
                            if (!isSpecialMode) {
                                entry = ((RecipeAdapter) adapters.get(i)).findAdTime(nativeExpressADView);
                                if (entry <= 0) {
                                    continue;
                                }
                                RecipeItemData objItem = null;
                                Iterator iterator = itemLists.get(i).iterator();
                                while (iterator.hasNext()) {
                                    RecipeItemData item = (RecipeItemData) iterator.next();
                                    // Long.equals is used because tencentAdAddTime is null on
                                    // ordinary recipe items, and equals handles that without
                                    // unboxing.
                                    if (entry.equals(item.tencentAdAddTime)) {
                                        objItem = item;
                                        break;
                                    }
                                }
                                if (objItem != null) {
                                    itemLists.get(i).remove(objItem);
                                    adapters.get(i).notifyDataSetChanged();
                                }
                                // Only the first adapter holding the view is changed. Each ad view
                                // is handed out once, so one match is enough.
                                return;
                            }
                            entry = ((RecipeCardAdapter) adapters.get(i)).findAdTime(nativeExpressADView);
                            if (entry <= 0L) continue;
                            RecipeItemData objItem = null;
                            Iterator iterator = itemLists.get(i).iterator();
                            while (iterator.hasNext()) {
                                RecipeItemData item = (RecipeItemData) iterator.next();
                                if (entry.equals(item.tencentAdAddTime)) {
                                    objItem = item;
                                    break;
                                }
                            }
                            if (objItem != null) {
                                itemLists.get(i).remove(objItem);
                                adapters.get(i).notifyDataSetChanged();
                            }
                            return;
                        }
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {

                    }
                });
        nativeExpressAD.setBrowserType(BrowserType.Inner);
        // Requests a batch of 20 ads. Insertion happens only in onADLoaded, so the page that
        // triggered the request gets its ad later, at the position captured here.
        nativeExpressAD.loadAD(20);
    }

    /**
     * Stays null in single-list mode. Several methods use that null to tell the two modes apart.
     */
    private ViewPagerWithTabTabChangeFactory tabFactory = null;
    /**
     * Entry i of listViews, adapters and itemLists describes the same tab. tabNames, tabTitles,
     * tabSortKeys and tabTypes can be shorter, and readers fall back to title, sortOrder and type
     * past their ends.
     */
    private ArrayList<RefreshListView> listViews = new ArrayList<RefreshListView>();
    private ArrayList<String> tabNames = new ArrayList<String>();
    private ArrayList<String> tabTitles = new ArrayList<String>();    // for the header title of every item list
    private ArrayList<String> tabSortKeys = new ArrayList<String>();
    private ArrayList<Integer> tabTypes = new ArrayList<Integer>();
    private ArrayList<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
    private ArrayList<Boolean> tabDefaultFlags = new ArrayList<Boolean>();  // applied to the card adapters
    private ArrayList<ArrayList<RecipeItemData>> itemLists = new ArrayList<ArrayList<RecipeItemData>>();

    /**
     * Creates one item list and adapter per list view that initTabs produced. Each list view gets
     * an adapter backed by that tab's list, so that loadRecipes and the ad code can edit the list
     * and then notify the adapter.
     */
    private void setupLists() {
        initTabs();
        int currPos = 0;
        for (int i = 0; i < listViews.size(); i++) {
            itemLists.add(new ArrayList<RecipeItemData>());
            if (isSpecialMode) {
                adapters.add(new RecipeCardAdapter(activity, itemLists.get(i)));
                // The flags list can be longer than listViews, as in type 104, which adds three
                // flags but one list, so only existing tabs read a flag.
                if (i < tabDefaultFlags.size()) {
                    ((RecipeCardAdapter) adapters.get(i)).setDefaultFlag(tabDefaultFlags.get(i));
                }
            } else {
                adapters.add(new RecipeAdapter(activity, itemLists.get(i)).setShowExtra(true));
            }
            listViews.get(i).setOnItemClickListener(new RecipeItemClickListener(listViews.get(i), itemLists.get(i)));
            listViews.get(i).setAdapter(adapters.get(i));
        }
        // One list means no tabs. The list view becomes the whole content, and page 1 is loaded
        // straight away with the activity-level sort, type and title.
        if (listViews.size() == 1) {
            setContentView(listViews.get(0));
            setupBanner();
            listViews.get(0).setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh(int pageIndex, int pageSize) {
                    // Pull-to-refresh passes refresh=false, so a failure keeps the current rows,
                    // though a successful page 1 still clears and refills the list.
                    loadRecipes(pageIndex, pageSize, false,
                            sortOrder,
                            type, title,
                            itemLists.get(0),
                            listViews.get(0), adapters.get(0));
                }

                @Override
                public void onLoadMore(int pageIndex, int pageSize) {
                    loadRecipes(pageIndex, pageSize, false,
                            sortOrder,
                            type, title,
                            itemLists.get(0),
                            listViews.get(0), adapters.get(0));
                }

                @Override
                public boolean hasMore() {
                    return false;
                }

                @Override
                public void onItemPress(int currPage) {
                }
            });
            loadRecipes(1, 20, true, sortOrder,
                    type, title,
                    itemLists.get(0),
                    listViews.get(0), adapters.get(0));
            return;
        }

        // screenWidth is inherited from BaseActivity and is passed so the factory can lay out its
        // tabs.
        tabFactory = new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
        setContentView(tabFactory.getContainerView());
        setupBanner();

        tabFactory.setTabTitles(tabNames.toArray(new String[tabNames.size()]));

        for (int i = 0; i < listViews.size(); i++) {
            tabFactory.addPage(listViews.get(i));
            // Copied into a final local so each listener keeps its own tab index, not the loop
            // variable.
            final int tabIndex = i;
            listViews.get(i).setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh(int pageIndex, int pageSize) {
                    loadRecipes(pageIndex, pageSize, false,
                            tabSortKeys.size() <= tabIndex ? sortOrder : tabSortKeys.get(tabIndex),
                            tabTypes.size() <= tabIndex ? type : tabTypes.get(tabIndex),
                            tabTitles.size() <= tabIndex ? title : tabTitles.get(tabIndex),
                            itemLists.get(tabIndex),
                            listViews.get(tabIndex),
                            adapters.get(tabIndex));
                }

                @Override
                public void onLoadMore(int pageIndex, int pageSize) {
                    loadRecipes(pageIndex, pageSize, false,
                            tabSortKeys.size() <= tabIndex ? sortOrder : tabSortKeys.get(tabIndex),
                            tabTypes.size() <= tabIndex ? type : tabTypes.get(tabIndex),
                            tabTitles.size() <= tabIndex ? title : tabTitles.get(tabIndex),
                            itemLists.get(tabIndex),
                            listViews.get(tabIndex),
                            adapters.get(tabIndex));
                }

                @Override
                public boolean hasMore() {
                    return false;
                }

                @Override
                public void onItemPress(int currPage) {
                }
            });
            tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
                @Override
                public void onPageChecked(int pageIndex, boolean loadData, int currPage) {
                    // The banner title follows the selected tab, falling back to the intent title
                    // when the tab has no entry in tabTitles.
                    titleView.setText(tabTitles.size() <= pageIndex ? title : tabTitles.get(pageIndex));

                    if (0 <= pageIndex && pageIndex < tabNames.size()) {
                        // Analytics events depend only on the tab name and on whether type is 5.
                        // Tabs with other names send nothing.
                        if (tabNames.get(pageIndex).equals("最新") || tabNames.get(pageIndex).equals("最新推荐")) {
                            if (type == 5) {
                                MSCApp
                                        .trackEvent("食材_详情_最新",
                                                "食材_详情_最新");
                            } else {
                                MSCApp
                                        .trackEvent("菜谱_分类详情_最新",
                                                "菜谱_分类详情_最新");
                            }
                        } else if (tabNames.get(pageIndex).equals("最热")) {
                            if (type == 5) {
                                MSCApp
                                        .trackEvent("食材_详情_最热",
                                                "食材_详情_最热");
                            } else {
                                MSCApp
                                        .trackEvent("菜谱_分类详情_最热",
                                                "菜谱_分类详情_最热");
                            }
                        }
                    }
                    // currPage is bounds-checked on its own because it is a separate argument from
                    // pageIndex, which is used for the load.
                    if (0 <= currPage && currPage < listViews.size()) {
                        listViews.get(currPage).hideScrollToTop();
                    }

                    // Data is loaded only when the factory asks for it, with refresh=true so the
                    // loading state and page-level error apply.
                    if (loadData) {
                        loadRecipes(1, 20, true,
                                tabSortKeys.size() <= pageIndex ? sortOrder : tabSortKeys.get(pageIndex),
                                tabTypes.size() <= pageIndex ? type : tabTypes.get(pageIndex),
                                tabTitles.size() <= pageIndex ? title : tabTitles.get(pageIndex),
                                itemLists.get(pageIndex),
                                listViews.get(pageIndex),
                                adapters.get(pageIndex));
                    }
                }
            });
        }
        if (!tabTypes.isEmpty()) {
            // Opens on the tab whose type matches the intent type. Example: type 9 in the full
            // layout gives index 1, the second tab. A type not found gives -1, which falls back to
            // tab 0.
            currPos = tabTypes.indexOf(type);
        }
        tabFactory.showPage(currPos > 0 ? currPos : 0);
    }

    /**
     * Always creates the first list. The branches below add more lists and the per-tab names,
     * titles, sort keys, types and card flags. Single-list outcomes are categoryId other than 1
     * with type 1, 2, 9 or 100 and above, and type 104 with categoryId 1.
     */
    private void initTabs() {
        listViews.add(RefreshListView.create(activity));
        if (1 == type
                || 2 == type
                || 9 == type
                || 100 <= type) {
            if (categoryId != 1) {
                return;
            }
            // Type 100 itself passes the check above but not this one, so it gets the latest,
            // recommended and hot tabs (types 1, 9, 2) rather than the 101 to 103 set.
            if (type > 100) {
                tabDefaultFlags.add(false);
                tabDefaultFlags.add(false);
                tabDefaultFlags.add(false);
                if (type == 104) {
                    title = "一周热门";
                    tabTitles.add("一周热门");
                    return;
                }
                listViews.add(RefreshListView.create(activity));
                listViews.add(RefreshListView.create(activity));
                tabTitles.add("人气菜肴");
                tabTitles.add("明星菜谱");
                tabTitles.add("食神菜单");
                tabNames.add("人气");
                tabNames.add("明星");
                tabNames.add("食神");
                tabTypes.add(101);
                tabTypes.add(102);
                tabTypes.add(103);
            } else {            // with all recipeList
                listViews.add(RefreshListView.create(activity));
                listViews.add(RefreshListView.create(activity));
                tabTitles.add("全部菜谱");
                tabTitles.add("最新推荐");
                tabTitles.add("热门排行");
                tabNames.add("最新");
                tabNames.add("推荐");
                tabNames.add("热门");
                tabDefaultFlags.add(true);
                tabDefaultFlags.add(false);
                tabDefaultFlags.add(false);
                tabTypes.add(1);
                tabTypes.add(9);
                tabTypes.add(2);
            }
            return;
        }
        // Type 5 adds a third list, placed first, that sorts by "before" and carries the header.
        // The two shared tabs below always follow.
        if (type == 5) {
            tabNames.add("最优");
            listViews.add(RefreshListView.create(activity));
            listViews.get(0).addHeaderView(createHeaderView());
            tabSortKeys.add("before");
        }
        tabNames.add("最新推荐");
        tabNames.add("最热");
        listViews.add(RefreshListView.create(activity));
        tabSortKeys.add("dateline");
        tabSortKeys.add("collnum");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Collect and like changes are applied only when the application object names this screen
        // as the changed page, and only to the adapter of the visible tab.
        if (app == null) {
            return;
        }
        if (!app.getChangedPage().equals("RecipeListActivity")) {
            return;
        }
        if (adapters.isEmpty()) {
            return;
        }
        BaseAdapter adapter = null;
        if (tabFactory == null) {
            adapter = adapters.get(0);
        } else {
            // Guards against the factory reporting a page outside the adapter list.
            if (tabFactory.getCurrentPage() < 0
                    || tabFactory.getCurrentPage() >= adapters.size()) {
                return;
            }
            adapter = adapters.get(tabFactory.getCurrentPage());
        }
        if (adapter == null) {
            return;
        }
        if (app.getCollectFlag() == 1) {
            if (adapter instanceof RecipeCardAdapter) {
                ((RecipeCardAdapter) adapter).updateCollect(app.getChangedItem());
            } else if (adapter instanceof RecipeAdapter) {
                ((RecipeAdapter) adapter).updateCollect(app.getChangedItem());
            }
        }
        if (app.getLikeFlag() == 1) {
            if (adapter instanceof RecipeCardAdapter) {
                ((RecipeCardAdapter) adapter).updateLike(app.getChangedItem());
            } else if (adapter instanceof RecipeAdapter) {
                ((RecipeAdapter) adapter).updateLike(app.getChangedItem());
            }
        }
    }

    @Override
    protected boolean isBannerEnabled() {
        return true;
    }

    private ThirdPlatformUtils shareUtils;

    /**
     * The share text starts with the title currently shown in the banner. coverUrl and shareUrl
     * are whatever the last non-empty first page set, and are still null if no first page has
     * loaded yet.
     */
    private void showSharePop() {
        if (shareUtils == null) {
            shareUtils = new ThirdPlatformUtils(activity);
        }
        if (type == 5) {
            MSCApp
                    .trackEvent("食材_详情_分享",
                            "食材_详情_分享");
        } else {
            MSCApp
                    .trackEvent("菜谱_分类_分享",
                            "菜谱_分类_分享");
        }
        shareUtils.show_share_pop(
                activity,
                titleView.getText() + "做法菜谱大全_美味厨房",
                "图解" + titleView.getText() + "怎么做好吃", coverUrl,
                null, shareUrl);
    }

    @Override
    public void onClick(View v) {
        // Only the banner's share image is routed here. Other clicks are handled by their own
        // listeners.
        switch (v.getId()) {
            case R.id.base_banner_image_right:
                showSharePop();
                break;
        }
    }
}
