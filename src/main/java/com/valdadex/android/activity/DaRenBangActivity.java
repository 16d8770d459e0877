/*
 * Shows three user rankings as pages of a ViewPager, each page a RankTab that owns its own list
 * view, adapter, page number and first-load flag. A tab's refresh or load-more callback stores the
 * requested page on the tab and calls loadRanking. loadRanking posts that tab's type and page,
 * then replaces or appends the tab's data. Each tab is loaded the first time it is selected,
 * except the first tab, which onCreate loads directly.
 */
package com.valdadex.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.UserListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 达人榜
 */
public class DaRenBangActivity extends MscBaseActivity {

    private List<RankTab> tabs;
    /**
     * Shared by all tabs and cleared at the start of each request.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * One ranking tab. type is the value sent as the request's "type", and needsRefresh stays true
     * until the tab's first successful load.
     */
    private class RankTab {
        private String type;
        private int pageIndex;
        private boolean needsRefresh;
        private RecyclerViewEx recyclerView;
        private UserListAdapter adapter;

        public RankTab(String type) {
            this.type = type;
            pageIndex = 1;
            needsRefresh = true;
            recyclerView = new RecyclerViewEx(activity);
            adapter = new UserListAdapter(activity);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
                @Override
                public void refresh(int pageIndex) {
                    // The page is kept on the tab because loadRanking reads it from there, both to
                    // send it and to choose between replacing and appending.
                    RankTab.this.pageIndex = pageIndex;
                    owner().loadRanking(RankTab.this);
                }

                @Override
                public void loadMore(int pageIndex) {
                    RankTab.this.pageIndex = pageIndex;
                    owner().loadRanking(RankTab.this);
                }
            });
        }

        private void autoRefresh() {
            // Forces a load only before the first success; after that, selecting the tab again
            // keeps its list as it is.
            if (needsRefresh) recyclerView.forceRefresh();
        }

        /**
         * Gives the anonymous listener a reference to the enclosing activity.
         */
        final DaRenBangActivity owner() {
            return DaRenBangActivity.this;
        }
    }

    /**
     * 加载数据
     *
     * @param tab     当前TAB
     */
    private void loadRanking(final RankTab tab) {
        // The loading indicator is shown and hidden only for a tab's first load.
        if (tab.needsRefresh) showLoading();
        requestParams.clear();
        requestParams.put("type", tab.type);
        requestParams.put("pageindex", tab.pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "user_getDaRenList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String msg, int responseCode) {
                if (tab.needsRefresh) hideProgress();
                tab.recyclerView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                // A null parse is handled as a failure, so needsRefresh stays true and the tab
                // loads again the next time it is selected.
                List<UserListModle> mList = JSON.parseArray(response, UserListModle.class);
                if (mList == null) {
                    onFailure("加载失败", 0);
                    return;
                }
                if (tab.needsRefresh) {
                    tab.needsRefresh = false;
                    hideProgress();
                }
                // Page 1 replaces the list and other pages are appended; whether the page was
                // empty is passed as the second argument of finishRefreshAndLoad.
                if (tab.pageIndex == 1) {
                    tab.adapter.replaceData(mList);
                } else {
                    tab.adapter.addData(mList);
                }
                tab.recyclerView.finishRefreshAndLoad(true, mList.isEmpty());
            }
        });
    }

    private class RankPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Title
         */
        private String[] titles = {"菜谱发布榜", "笔记发布榜", "达人推荐"};

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).recyclerView);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An out-of-range position falls back to the first title.
            if (position < 0 || position >= titles.length) position = 0;
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position falls back to the first tab's view.
            if (position < 0 || position >= tabs.size()) position = 0;
            View view = tabs.get(position).recyclerView;
            // A view can have only one parent, so the tab's list is detached from any earlier
            // container before it is added.
            ViewParent p = view.getParent();
            if (p != null) {
                ViewGroup parent = (ViewGroup) p;
                parent.removeView(view);
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            //Ignored
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //Ignored
        }

        @Override
        public void onPageSelected(int position) {
            // Triggers the tab's first load when it is shown.
            tabs.get(position).autoRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        this.findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(this.findViewById(R.id.activity_ranking_banner_back));
        // The plain title and tab bar are hidden and the large-text tab bar is used instead.
        this.findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
        this.findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
        SlidingTabLayout tabLayout = (SlidingTabLayout) this.findViewById(R.id.activity_ranking_tablayout_bigtext);
        tabLayout.setVisibility(View.VISIBLE);

        ViewPager pager = (ViewPager) this.findViewById(R.id.activity_ranking_viewpager);
        setupPager(pager);
        // A limit of 3 keeps the neighbouring tab views attached rather than destroyed while the
        // user swipes.
        pager.setOffscreenPageLimit(3);

        // Tabs must exist before the adapter is set, because getCount and instantiateItem read
        // this list.
        tabs = new ArrayList<>();
        tabs.add(new RankTab("recipe"));
        tabs.add(new RankTab("pai"));
        tabs.add(new RankTab("daren"));

        RankPagerAdapter myPagerAdapter = new RankPagerAdapter();
        pager.setAdapter(myPagerAdapter);
        pager.addOnPageChangeListener(myPagerAdapter);
        tabLayout.setViewPager(pager);

        // The first tab is loaded here directly rather than through onPageSelected.
        tabs.get(0).autoRefresh();//默认加载菜谱
        pager.setCurrentItem(0);
    }
}
