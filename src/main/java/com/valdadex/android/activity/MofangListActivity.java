/*
 * Shows two pages in a ViewPager under a sliding tab strip: a list of the latest entries and a
 * four-column grid of "jiachangcai" entries, both fetched page by page from the same
 * "mofang_getMofangList" action. Each page is a RecyclerViewEx built once in onCreate. The inner
 * pager adapter hands out those same two views and, as the page listener, starts a page's first
 * load when it is selected. Refresh and load-more on each view call that view's loader, which
 * fills the shared requestParams map, posts it, and then replaces or appends adapter data. A
 * per-tab first-load flag controls the loading overlay and the on-select refresh until that tab's
 * first successful response.
 */
package com.valdadex.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.MofangGridAdapter;
import com.valdadex.android.adapter.MofangListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.MofangListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SpaceItemDecoration;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MofangListActivity extends MscBaseActivity {

    private RecyclerViewEx latestListView, homeCookListView;
    private MofangListAdapter latestAdapter;
    private MofangGridAdapter homeCookAdapter;

    /**
     * Each flag stays true until its tab's first successful response. While true, its loader shows
     * the loading overlay and selecting its page forces a refresh, so a tab whose first load
     * failed is retried on the next selection.
     */
    private boolean latestFirstLoad = true, homeCookFirstLoad = true;

    /**
     * Shared by both loaders, which clear it before filling it; without the clear, a latest-list
     * request sent after a grid request would still carry the grid's "pagesize" and "show" keys.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_ranking_banner_back));

        ((TextView) findViewById(R.id.activity_ranking_banner_title)).setText("专题");

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout);
        // The tab strip is bound to the pager only after the pager's adapter is set, since the
        // strip takes its tab titles from that adapter.
        slidingTabLayout.setVisibility(View.VISIBLE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
        setupPager(viewPager);
        MofangPagerAdapter mofangPagerAdapter = new MofangPagerAdapter();
        viewPager.setAdapter(mofangPagerAdapter);
        // The adapter doubles as the page-change listener so that switching tabs can start that
        // tab's first load.
        viewPager.addOnPageChangeListener(mofangPagerAdapter);
        slidingTabLayout.setViewPager(viewPager);

        // Both page views are created once and kept for the activity's life; the pager adapter
        // only attaches and detaches them.
        latestListView = new RecyclerViewEx(activity);
        homeCookListView = new RecyclerViewEx(activity);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);// 设置为一行四列
        homeCookListView.get_recyclerview().setLayoutManager(layoutManager);
        // The padding is 6dp on the left and 16dp on the right, and the item decoration adds a
        // 10dp gap across the 4 grid columns.
        homeCookListView.setPadding(MscTools.dpToPx(activity, 6.0F), 0, MscTools.dpToPx(activity, 16.0F), 0);
        homeCookListView.get_recyclerview().addItemDecoration(new SpaceItemDecoration(MscTools.dpToPx(activity, 10.0F), 4));// 设置条目直接的空隙

        latestAdapter = new MofangListAdapter(activity);
        homeCookAdapter = new MofangGridAdapter(activity);

        latestListView.setAdapter(latestAdapter);
        homeCookListView.setAdapter(homeCookAdapter);

        // Refresh and load-more both go to the same loader; the page index alone decides whether
        // data is replaced (page 1) or appended (any other page).
        latestListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                loadLatestList(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadLatestList(pageIndex);
            }
        });

        homeCookListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                loadHomeCookList(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadHomeCookList(pageIndex);
            }
        });

        // An "index" extra of 1 opens on the grid tab, while 0, a missing extra or any other value
        // stays on the latest tab. Only the chosen tab is refreshed now; the other one loads when
        // it is first selected.
        int index = getIntent().getIntExtra("index", 0);

        RecyclerViewEx recyclerViewEx;
        if (index == 1) {
            viewPager.setCurrentItem(index);
            recyclerViewEx = homeCookListView;
        } else {
            recyclerViewEx = latestListView;
        }

        recyclerViewEx.forceRefresh();

    }

    private class MofangPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private String[] pageTitles = new String[]{"最新", "家常菜"};

        public MofangPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fixed view for the position rather than the passed object; the two are
            // the same view, because instantiateItem returns the view itself.
            container.removeView(position == 0 ? latestListView : homeCookListView);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Out-of-range positions fall back to the first title instead of throwing.
            if (position < 0 || position >= pageTitles.length) {
                position = 0;
            }

            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (position < 0 || position >= pageTitles.length) {
                position = 0;
            }

            View view = null;
            if (position == 0) {
                view = latestListView;
            } else if (position == 1) {
                view = homeCookListView;
            }

            // A View can have only one parent, and addView throws if it already has one, so a view
            // still attached from an earlier instantiation is detached first.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {

            // Only a tab that has never loaded successfully is refreshed on selection; later
            // visits keep their data.
            if (position == 0 && latestFirstLoad) {
                latestListView.forceRefresh();
            } else if (position == 1 && homeCookFirstLoad) {
                homeCookListView.forceRefresh();
            }

        }

    }

    /**
     * Fetches one page of the latest list with only "pageindex" set, so the server's default page
     * size applies.
     */
    private void loadLatestList(final int pageIndex) {
        if (latestFirstLoad) {
            showLoading();
        }
        requestParams.clear();
        requestParams.put("pageindex", pageIndex);

        MscHttp.postMap(activity, "mofang_getMofangList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String encData) {
                List<MofangListModle> dataList = JSON.parseArray(encData, MofangListModle.class);
                // An unparseable response is routed to onFailure with a fixed message, so the
                // overlay and the view's refresh state are still cleared.
                if (dataList == null) {
                    onFailure("加载失败", 0);
                } else {

                    if (latestFirstLoad) {
                        latestFirstLoad = false;
                        hideProgress();
                    }
                    if (pageIndex == 1) {
                        latestAdapter.replaceData(dataList);
                    } else {
                        latestAdapter.addData(dataList);
                    }
                    // The second flag is true when this page held fewer than 10 items: 7 items
                    // gives true, 10 gives false.
                    latestListView.finishRefreshAndLoad(true, dataList.size() < 10);
                }

            }

            @Override
            public void onFailure(String errorMessage, int statusCode) {
                ToastUtil.showToast(activity, errorMessage);
                // Failure leaves the first-load flag set, so the overlay shows again on the next
                // attempt.
                if (latestFirstLoad) hideProgress();
                latestListView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Requests 32 items per page, filtered with "show" set to "jiachangcai".
     */
    private void loadHomeCookList(final int pageIndex) {
        if (homeCookFirstLoad) {
            showLoading();
        }
        requestParams.clear();
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 32);
        requestParams.put("show", "jiachangcai");

        MscHttp.postMap(activity, "mofang_getMofangList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String encData) {
                List<MofangListModle> dataList = JSON.parseArray(encData, MofangListModle.class);
                if (dataList == null) {
                    // Unlike the latest list, an unparseable response here is taken as an empty
                    // page and counts as success, so the first-load flag is still cleared.
                    dataList = new ArrayList<MofangListModle>();
                }

                if (homeCookFirstLoad) {
                    homeCookFirstLoad = false;
                    hideProgress();
                }
                if (pageIndex == 1) {
                    homeCookAdapter.replaceData(dataList);
                } else {
                    homeCookAdapter.addData(dataList);
                }

                // Here the short-page threshold is 30: a page of 28 items sets the second flag,
                // while a full page of 32 does not.
                homeCookListView.finishRefreshAndLoad(true, dataList.size() < 30);

            }

            @Override
            public void onFailure(String errorMessage, int statusCode) {
                ToastUtil.showToast(activity, errorMessage);
                if (homeCookFirstLoad) hideProgress();
                homeCookListView.finishRefreshAndLoad(false, false);
            }
        });
    }

}
