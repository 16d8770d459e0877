/*
 * Shows a five-tab ranking of recipes, where each tab is a refreshable, paged list filled by
 * ApiClient.fetchRecipes. onCreate builds every tab page up front through addTabPage. That method
 * appends a list view, its data list and its adapter to three parallel lists, so index i in each
 * of them refers to the same tab. A tab loads its first page only the first time it is checked,
 * and pull-to-refresh and load-more go through the same loadPage for the tab currently shown.
 * After each successful page, appendAd inserts one native ad placeholder four rows after the
 * page's first new item, using a cached ad view or requesting a new batch.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeListAdapter2;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class RecipeListCommentActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

    /**
     * Holds this activity so the anonymous listeners and the adapters get a context.
     */
    private BaseActivity activity;

    private ViewPagerWithTabTabChangeFactory tabPager;
    /**
     * Parallel to dataLists and adapters: entry i of each belongs to tab i, in the order
     * addTabPage was called, so all three must grow together.
     */
    private ArrayList<RefreshListView> listViews = new ArrayList<RefreshListView>();
    private ArrayList<RecipeListAdapter2> adapters = new ArrayList<RecipeListAdapter2>();
    private ArrayList<ArrayList<RecipeItemData>> dataLists = new ArrayList<ArrayList<RecipeItemData>>();
    /**
     * Category id sent to fetchRecipes, indexed by the current page; it needs one entry for each
     * tab added in onCreate.
     */
    private int[] categoryIds = {1, 104, 101, 102, 2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        tabPager = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
        String[] tabTitles = {"最新发布", "一周热门", "人气菜肴", "明星菜谱", "最受欢迎"};
        tabPager.setTabTitles(tabTitles);
        setContentView(tabPager.getContainerView());
        addTabPage("新秀菜谱，快来get新姿势～");
        addTabPage("近7天来最受欢迎的新菜谱，不容错过。");
        addTabPage("超过50人收藏的菜谱都超赞。");
        addTabPage("超过500人收藏的菜谱都是菜谱中的超级巨星。");
        addTabPage("看看这里就知道大家喜欢吃什么。");
        // Loads page 1 with the full-page loading state only on a tab's first selection, so later
        // visits keep what the list already holds. The tab being left has its scroll-to-top
        // control hidden when its index is in range.
        tabPager.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
            @Override
            public void onPageChecked(int checkedIndex, boolean firstLoad, int uncheckedIndex) {
                if (firstLoad) {
                    loadPage(1, true, dataLists.get(checkedIndex),
                            listViews.get(checkedIndex), adapters.get(checkedIndex));
                }
                if (uncheckedIndex >= 0 && uncheckedIndex < listViews.size()) {
                    listViews.get(uncheckedIndex).hideScrollToTop();
                }
            }
        });
        // Clamps the requested starting tab into 0..4, so an extra of 7 shows the last tab and -2
        // shows the first.
        int index = getIntent().getIntExtra("index", 0);
        if (index < 0) {
            index = 0;
        }
        if (index > 4) {
            index = 4;
        }
        tabPager.showPage(index);
    }

    private void addTabPage(String title) {
        RefreshListView listView = tabPager.createListView();
        listView.setOnRefreshListener(this);
        // A page size of 10 matches the count passed to fetchRecipes in loadPage.
        listView.setPagerSize(10);
        // Each call creates a fresh data list that is shared by reference between the adapter, the
        // click listener and dataLists, so later loads that change it show up in all three.
        ArrayList<RecipeItemData> dataList = new ArrayList<RecipeItemData>();
        RecipeListAdapter2 adapter = new RecipeListAdapter2(activity, dataList);
        TextView headerView = new TextView(activity);
        headerView.setTextSize(14);
        headerView.setTextColor(0xff111111);
        int padding = UiUtils.dpToPx(activity, 20.0F);
        // The left padding is four fifths of the 20dp used on the other sides.
        headerView.setPadding(padding * 4 / 5, padding, padding, padding);
        // The two leading spaces give the image span a first character to replace, which leaves
        // one space between the icon and the title.
        SpannableString ss = new SpannableString("  " + title);
        Drawable d = getResources().getDrawable(R.drawable.yinhao_40);
        int wh = UiUtils.dpToPx(activity, 15.0F);
        d.setBounds(0, 0, wh, wh);
        ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerView.append(ss);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(listView, dataList));
        listViews.add(listView);
        dataLists.add(dataList);
        adapters.add(adapter);
        tabPager.addPage(listView);
    }

    /**
     * Fetches one page of recipes for the selected tab and merges it into the given list: page 1
     * replaces the contents and any other page appends. showLoading chooses between the full-page
     * loading and result state and the list's own failure footer.
     */
    public void loadPage(final int pageIndex, final boolean showLoading, final ArrayList<RecipeItemData> dataList,
            final RefreshListView listView, final RecipeListAdapter2 adapter) {
        if (showLoading)
            setPageState(STATE_LOADING);
        // The tab index is captured when the request starts and is used later to drop any response
        // whose list no longer sits at that index.
        final int tabIndex = (tabPager != null) ? tabPager.getCurrentPage() : 0;
        ApiClient.fetchRecipes(this, null, null, null, pageIndex, 10, categoryIds[tabIndex], null, false,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        @SuppressWarnings("unchecked")
                        ArrayList<RecipeItemData> list = (ArrayList<RecipeItemData>) obj;
                        // A null result goes to the failure branch with code -99.
                        if (list == null) {
                            onFailure(-99);
                            return;
                        }
                        // Discards the response unless this list view is the one at the tab index
                        // captured when the request started.
                        if (listViews.indexOf(listView) != tabIndex) {
                            return;
                        }

                        if (showLoading)
                            hideLoading();
                        // Page 1 replaces the data, and an empty first page shows an empty-state
                        // message and skips ad insertion.
                        if (pageIndex == 1) {
                            dataList.clear();
                            if (list.isEmpty()) {
                                adapter.notifyDataSetChanged();
                                listView.setPageResult(0, "这里还是空的哦~");
                                return;
                            }
                        }
                        // firstInt is the index of this page's first item; for example, it is 10
                        // when page 2 follows a 10-item page, so the ad lands at index 14.
                        int firstInt = dataList.size();
                        dataList.addAll(list);
                        listView.setListCount(list.size());
                        adapter.notifyDataSetChanged();

                        // The timestamp keys the ad in both the placeholder item and the adapter,
                        // so the two can be matched when the ad is closed.
                        long time = System.currentTimeMillis();
                        appendAd(firstInt, time, dataList, adapter);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // With the loading state shown, failure replaces the whole page with a
                        // result message; otherwise only the list's load-more footer reports it.
                        if (showLoading) {
                            hideLoading();
                            listView.setPageResult(0, "加载失败");
                        } else {
                            listView.loadFailed();
                        }
                    }
                });
    }

    /**
     * Maps a row click to the recipe detail screen by turning the ListView position, which counts
     * header rows, into a data list index.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        private RefreshListView listView;
        private ArrayList<RecipeItemData> dataList;

        public ItemClickListener(RefreshListView listView, ArrayList<RecipeItemData> dataList) {
            this.listView = listView;
            this.dataList = dataList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With one header view, position 1 becomes data item 0, and a click on the header
            // gives -1 and is ignored.
            int pos = position - listView.getHeaderViewsCount();
            if (pos < 0 || pos >= dataList.size()) {
                return;
            }
            if (listView.isAdView(view)) {
                return;
            }
            RecipeItemData data = dataList.get(pos);
            // Ad placeholder items carry a non-null tencentAdAddTime and are not recipes.
            if (data.tencentAdAddTime != null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, RecipeDetailActivity.class);
            // An id that does not parse as an int is sent as -1.
            intent.putExtra("id", StringUtils.getIntOrDefault(data.fix().id, -1));
            intent.putExtra("title", data.fix().title);
            startActivity(intent);
        }
    }

    protected boolean setupTitleBar() {
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backLeft = (ImageView) findViewById(R.id.base_banner_back_left);
        title.setVisibility(View.VISIBLE);
        backLeft.setVisibility(View.VISIBLE);
        title.setText("菜谱・排行榜");
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.base_banner_back_left:
            finish();
            break;
        }
    }

    /**
     * Refresh always reloads page 1 of the current tab without the full-page loading state, and
     * pageIndex is not used.
     */
    @Override
    public void onRefresh(int pageIndex, int totalPages) {
        loadPage(1, false, dataLists.get(tabPager.getCurrentPage()), listViews.get(tabPager.getCurrentPage()),
                adapters.get(tabPager.getCurrentPage()));
    }

    /**
     * Load-more passes the list's requested page number through, so the results are appended.
     */
    @Override
    public void onLoadMore(int pageIndex, int totalPages) {
        loadPage(pageIndex, false, dataLists.get(tabPager.getCurrentPage()), listViews.get(tabPager.getCurrentPage()),
                adapters.get(tabPager.getCurrentPage()));
    }

    @Override
    public void onItemPress(int index) {
    }

    @Override
    public void onSwipeBack() {
        // Swipe back closes the activity only when the touch began on the first tab.
        if (tabPager.getCurrentItemOnDown() == 0) {
            finish();
        }
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    // 广告
    private List<NativeExpressADView> adList = new ArrayList<NativeExpressADView>();

    /**
     * Inserts one ad placeholder at index position + 4 of dataList. A cached ad view from adList
     * is used when there is one; otherwise a batch is requested, its first ad is used on arrival,
     * and the rest stay in adList for later pages.
     */
    private void appendAd(final int position, final long time, final ArrayList<RecipeItemData> dataList,
            final RecipeListAdapter2 adapter) {
        // 加载广告
        if (adList.size() > 0) {
            // Skips the ad when the list is too short for that index; for example, a 3-item first
            // page gives size 3, which is less than 0 + 4, so no ad is added.
            if (dataList.size() < position + 4) {
                return;
            }
            RecipeItemData addItem = new RecipeItemData();
            addItem.tencentAdAddTime = time;
            dataList.add(position + 4, addItem);
            // The adapter stores the ad view under the same timestamp as the placeholder item.
            adapter.addAd(time, adList.get(0));
            adapter.notifyDataSetChanged();
            // Removing the used view means each cached ad is placed only once.
            adList.remove(0);
        } else {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH,
                    ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID",
                    new NativeExpressAD.NativeExpressADListener() {

                @Override
                public void onNoAD(AdError arg0) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // Replaces the cache with the new batch and then uses its first ad, applying
                    // the same length check against the list captured at request time.
                    adList.clear();
                    adList.addAll(list);
                    if (dataList.size() < position + 4) {
                        return;
                    }
                    RecipeItemData addItem = new RecipeItemData();
                    addItem.tencentAdAddTime = time;
                    dataList.add(position + 4, addItem);
                    adapter.addAd(time, adList.get(0));
                    adapter.notifyDataSetChanged();
                    adList.remove(0);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView arg0) {
                }

                @Override
                public void onRenderFail(NativeExpressADView arg0) {
                }

                @Override
                public void onADExposure(NativeExpressADView arg0) {
                }

                @Override
                public void onADClosed(NativeExpressADView arg0) {
                    // Looks up the placeholder whose timestamp matches the closed ad view and
                    // removes only the first match.
                    Long tim = adapter.getAdTime(arg0);
                    if (tim > 0) {
                        RecipeItemData delete = null;
                        for (RecipeItemData data : dataList) {
                            if (tim.equals(data.tencentAdAddTime)) {
                                delete = data;
                                break;
                            }
                        }
                        if (delete != null) {
                            dataList.remove(delete);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onADClicked(NativeExpressADView arg0) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView arg0) {
                }

                @Override
                public void onADLeftApplication(NativeExpressADView arg0) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView arg0) {
                }
            });
            nativeExpressAD.setBrowserType(BrowserType.Inner);
            // Requests up to 20 ads in one call, so a single batch can serve many later pages.
            nativeExpressAD.loadAD(20);
        }
    }
}
