/*
 * Shows five recipe ranking lists as pages of a ViewPager under a sliding tab strip. Each page is
 * backed by a RankingTab that owns its own RecyclerViewEx, adapter, page index and first-load
 * flag. Pages load lazily: the page named by the "index" extra loads in onCreate, and any other
 * page loads the first time it is selected. Refresh and load-more callbacks record the page index
 * on the tab and call loadRankingPage, which posts "recipe_getRecipeList" with the shared
 * requestParams map and then replaces or appends the adapter data. A result from another screen
 * updates counts in the adapter of the tab that is showing.
 */
package com.valdadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.RecipeListBigPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeRankingListActivity extends MscBaseActivity {

    /**
     * Per-category state; its list view is created once here and reused by the pager each time the
     * page is instantiated.
     */
    private class RankingTab {
        private String category;
        private int pageIndex;
        /**
         * Stays true until a request succeeds. While it is true, a load shows the full-screen
         * placeholder, and a failure shows a reload button instead of ending the list's refresh
         * state.
         */
        private boolean firstLoad;

        private RecyclerViewEx recyclerView;
        private RecipeListBigPicAdapter adapter;

        public RankingTab(String category) {
            this.category = category;
            pageIndex = 1;
            firstLoad = true;

            recyclerView = new RecyclerViewEx(activity);
            adapter = new RecipeListBigPicAdapter(RecipeRankingListActivity.this.activity);
            recyclerView.setAdapter(adapter);
            // Both callbacks only store the page number that RecyclerViewEx reports and request
            // that page; loadRankingPage then decides from pageIndex == 1 whether to replace or
            // append.
            recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
                @Override
                public void loadMore(int currentPageIndex) {
                    pageIndex = currentPageIndex;
                    loadRankingPage(RankingTab.this);
                }

                @Override
                public void refresh(int currentPageIndex) {
                    pageIndex = currentPageIndex;
                    loadRankingPage(RankingTab.this);
                }
            });
        }

        /**
         * firstLoad only turns false on a successful load, so a tab whose first load failed forces
         * another refresh when it is selected again.
         */
        private void loadIfFirst() {
            if (firstLoad)
                recyclerView.forceRefresh();
        }
    }

    private ViewPager viewPager;

    private List<RankingTab> tabs;
    /**
     * One map is shared by every tab and cleared before each request, so it holds only the latest
     * request's "type" and "pageindex".
     */
    private HashMap<String, Object> requestParams;

    public RecipeRankingListActivity() {
        tabs = new ArrayList<>();

        requestParams = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranking);

        View v = findViewById(R.id.activity_ranking_banner_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setBackLongClick(v);

        v = findViewById(R.id.activity_ranking_banner_title);
        // The plain title and tab layout are hidden so that the big-text SlidingTabLayout found
        // below is the only tab strip shown.
        v.setVisibility(View.GONE);

        v = findViewById(R.id.activity_ranking_tablayout);
        v.setVisibility(View.GONE);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_ranking_tablayout_parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        params.rightMargin = MscTools.dpToPx(activity, 16.0F);
        rl.setLayoutParams(params);

        SlidingTabLayout stl = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext);
        stl.setVisibility(View.VISIBLE);

        // The order must match titles in RankingPagerAdapter, because tab i is labelled titles[i],
        // e.g. "weekhot" at index 1 gets the second title.
        String categories[] = new String[]{"recommend", "weekhot", "popular", "hot", "all"};
        for (String category : categories) {
            tabs.add(new RankingTab(category));
        }

        viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
        setupPager(viewPager);
        // With the limit equal to the tab count (5), every page stays attached, so no list is torn
        // down and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(tabs.size());

        RankingPagerAdapter adapter = new RankingPagerAdapter();
        viewPager.setAdapter(adapter);
        // The same object is both adapter and page listener, so selecting a page triggers that
        // tab's lazy first load.
        viewPager.addOnPageChangeListener(adapter);

        stl.setViewPager(viewPager);

        // The extra defaults to 0, the first tab; it is used directly as an index and so must lie
        // in 0..4.
        int index = getIntent().getIntExtra("index", 0);
        // The load is started explicitly because setCurrentItem does not report a page change when
        // the page is already current, as it is for index 0.
        tabs.get(index).loadIfFirst();
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only request code 3012 with RESULT_OK is handled. Without data, the counts stay 0
            // and a null id is passed on.
            if (requestCode == 3012) {
                int zan_count = 0;
                int share_count = 0;
                String recipeID = null;
                if (data != null) {
                    zan_count = data.getIntExtra("zan_count", 0);
                    share_count = data.getIntExtra("count", 0);
                    recipeID = data.getStringExtra("id");
                }

                // The counts go to whichever tab is visible now, not necessarily the tab the
                // recipe came from.
                RankingTab tab = tabs.get(viewPager.getCurrentItem());
                tab.adapter.updateCounts(recipeID, share_count, zan_count);
            }
        }
    }

    private void loadRankingPage(final RankingTab tab) {
        if (tab.firstLoad) {
            showDefView(BaseDefView.list_bigpic, MscTools.dpToPx(activity, 40.0F));
        }

        requestParams.clear();
        requestParams.put("type", tab.category);
        requestParams.put("pageindex", tab.pageIndex);

        // The callback keeps the tab that asked, so a late response still lands in the right list
        // after the user switches pages.
        MscHttp.postMap(activity, "recipe_getRecipeList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String err, int code) {
                if (tab.firstLoad) {
                    showReload(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRankingPage(tab);
                        }
                    });
                } else {
                    tab.recyclerView.finishRefreshAndLoad(false, false);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String result) {
                List<RecipeListModle> tmps = JSON.parseArray(result, RecipeListModle.class);
                // A response that does not parse to a list is handled as a failure with code 0.
                if (tmps == null) {
                    onFailure("加载失败", 0);
                    return;
                }

                if (tab.firstLoad) {
                    tab.firstLoad = false;
                    hideDefView();
                }

                // Page 1 means a refresh and replaces the list; any later page is appended. For
                // example, a load-more that reports page 3 calls addData.
                if (tab.pageIndex == 1) {
                    tab.adapter.replaceData(tmps);
                } else {
                    tab.adapter.addData(tmps);
                }

                // The second flag is true when the page came back empty.
                tab.recyclerView.finishRefreshAndLoad(true, tmps.isEmpty());
            }
        });
    }

    private class RankingPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private String[] titles = {"推荐", "一周热门", "人气菜肴", "最受欢迎", "全部"};

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position falls back to the first tab instead of throwing.
            if (position < 0 || position >= tabs.size()) position = 0;

            View v = tabs.get(position).recyclerView;
            // The tab's view is a single reused instance, so it must be detached from any previous
            // parent first; adding a view that still has a parent throws.
            ViewParent parent = v.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(v);
            }
            container.addView(v, 0);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).recyclerView);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so identity is the whole match.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions fall back to the first title.
            if (position < 0 || position >= titles.length) position = 0;

            return titles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting a page loads it only if it has never loaded successfully.
            tabs.get(position).loadIfFirst();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
