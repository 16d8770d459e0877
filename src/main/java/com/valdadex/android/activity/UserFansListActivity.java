/*
 * Shows two paged lists of users for one uid, the accounts it follows and the accounts that follow
 * it, as two pages of a ViewPager under a SlidingTabLayout. Each UserListTab owns its own
 * RecyclerViewEx, adapter, page number and first-load flag. The pager adapter only attaches and
 * detaches those prebuilt lists. A tab loads lazily: opening the screen or selecting its page
 * calls loadIfFirst. After that, the list's refresh and load-more callbacks store the page number
 * on the tab and call loadPage, which posts to the tab's API method and fills its adapter.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.UserListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 粉丝、关注列表
 */
public class UserFansListActivity extends MscBaseActivity {

    /**
     * Uid whose lists are shown; it must be set before any UserListTab is built, because the
     * constructor compares it with the session uid.
     */
    private String userId;
    /**
     * Page opened first; onCreate clamps it to 0 or 1.
     */
    private int selectedIndex;
    /**
     * Fallback page titles, in the same order as tabs: index 0 is the following list, index 1 the
     * followers list.
     */
    private String[] titles = { "关注", "粉丝" };
    private List<UserListTab> tabs;
    /**
     * One map reused by every request from both tabs; each call overwrites the same three keys, so
     * no stale value from the other tab survives.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * Fetches page tab.pageIndex, 20 rows per page, and applies it to that tab's adapter. The
     * full-screen loader appears only while the tab has not yet had a successful response.
     */
    private void loadPage(final UserListTab tab) {
        if (tab.firstLoad)
            showLoading();

        requestParams.put("pageindex", tab.pageIndex);
        requestParams.put("pagesize", 20);
        requestParams.put("uid", userId);

        MscHttp.postMap(activity, tab.apiMethod, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                // A null parse result is treated as an empty page, so the refresh still finishes.
                List<UserListModle> list = JSON.parseArray(responseString, UserListModle.class);
                if (list == null)
                    list = new ArrayList<>();
                if (tab.firstLoad) {
                    tab.firstLoad = false;
                    hideProgress();
                }
                // Page 1 replaces the rows, as a refresh needs; any later page appends, e.g. page
                // 2 adds rows 21 to 40 after the first 20.
                if (tab.pageIndex == 1)
                    tab.adapter.replaceData(list);
                else
                    tab.adapter.addData(list);

                // The second argument reports whether this page came back empty, e.g. a page 4
                // with zero rows.
                tab.recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                // firstLoad stays true on failure, so the next attempt shows the loader again and
                // loadIfFirst still retries when the tab is selected again.
                if (tab.firstLoad)
                    hideProgress();
                tab.recyclerView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * @param uid      被查看关注、粉丝列表的人的uid
     * @param selected 打开时默认选择
     * @param fav      关注数
     * @param fans     粉丝数
     */
    public static boolean start(Activity activity, String uid, int selected, String fav, String fans) {
        // Returns false without starting anything when there is no caller activity; the counts
        // travel as strings and are parsed in onCreate.
        if (activity == null)
            return false;

        Intent intent = new Intent(activity, UserFansListActivity.class);
        intent.putExtra("index", selected);
        intent.putExtra("uid", uid);
        intent.putExtra("fav", fav);
        intent.putExtra("fans", fans);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userId = getIntent().getStringExtra("uid");
        // Without a uid the screen closes before any layout is set, so none of the setup below
        // runs.
        if (StringUtils.isEmpty(userId)) {
            finish();
            return;
        }

        // Reuses the ranking layout: its title and normal tab bar are hidden, and the large-text
        // tab bar is shown instead.
        setContentView(R.layout.activity_ranking);
        findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_ranking_banner_back));
        findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
        findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);

        SlidingTabLayout tabLayout = findViewById(R.id.activity_ranking_tablayout_bigtext);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabPadding(20);
        selectedIndex = getIntent().getIntExtra("index", 0);
        // Any index outside 0..1 falls back to the first page, e.g. 2 or -1 opens the following
        // list.
        if (selectedIndex > 1 || selectedIndex < 0)
            selectedIndex = 0;

        ViewPager viewPager = findViewById(R.id.activity_ranking_viewpager);
        setupPager(viewPager);

        // Tab order must match titles: the following list at 0, the followers list at 1.
        tabs = new ArrayList<>();
        tabs.add(new UserListTab("follow_getMyFollowingUserList"));
        tabs.add(new UserListTab("follow_getFollowedMyUserList"));
        FansPagerAdapter adapter = new FansPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        tabLayout.setViewPager(viewPager);

        // Missing or unparseable counts become 0, which leaves the plain title in place.
        int fans = StringUtils.toInt(getIntent().getStringExtra("fans"), 0);
        int func = StringUtils.toInt(getIntent().getStringExtra("fav"), 0);

        // Runs after setViewPager has built the tab views. The title becomes "关注 N", and the span
        // starts at index 3, just past the two characters and the space, so only the count is
        // sized by dpToSp of 10, e.g. "关注 128" spans 3..6.
        if (func > 0) {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            if (tabStrip != null) {
                View tab = tabStrip.getChildAt(0);
                if (tab != null) {
                    TextView tvTitle = tab.findViewById(R.id.tv_tab_title);
                    if (tvTitle != null) {
                        SpannableString ss = new SpannableString("关注 " + func);
                        ss.setSpan(new AbsoluteSizeSpan(MscTools.dpToSp(activity, 10.0F)), 3, ss.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvTitle.setText(ss);
                    }
                }
            }
        }

        if (fans > 0) {
            // Inside this block, tabs names the tab strip view and shadows the field until the
            // block ends.
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            if (tabs != null) {
                View tab = tabs.getChildAt(1);
                if (tab != null) {
                    TextView tvTitle = tab.findViewById(R.id.tv_tab_title);
                    if (tvTitle != null) {
                        SpannableString ss = new SpannableString("粉丝 " + fans);
                        ss.setSpan(new AbsoluteSizeSpan(MscTools.dpToSp(activity, 10.0F)), 3, ss.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvTitle.setText(ss);
                    }
                }
            }
        }

        // The opening tab is loaded directly, because moving to page 0 while the pager already
        // shows page 0 raises no onPageSelected.
        tabs.get(selectedIndex).loadIfFirst();
        viewPager.setCurrentItem(selectedIndex, false);
    }

    /**
     * Pages are the tabs' prebuilt lists; selecting a page triggers that tab's first load.
     */
    private class FansPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).recyclerView);
        }

        /**
         * The same view instance comes back each time a page is rebuilt, so it is detached from
         * any previous parent first; addView rejects a child that already has a parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < 0 || position >= tabs.size())
                position = 0;

            View view = tabs.get(position).recyclerView;
            ViewParent parent = view.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(view);

            container.addView(view, 0);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0 || position >= titles.length)
                position = 0;

            return titles[position];
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting a tab that has already loaded does nothing, because loadIfFirst checks
            // firstLoad.
            tabs.get(position).loadIfFirst();
        }
    }

    /**
     * Per-tab state: the API method, the current page number, a first-load flag that only a
     * successful response clears, and the list with its adapter.
     */
    private class UserListTab {

        private boolean firstLoad;
        private int pageIndex;
        private String apiMethod;
        private UserListAdapter adapter;
        private RecyclerViewEx recyclerView;

        public UserListTab(String api) {
            this.apiMethod = api;
            this.pageIndex = 1;
            this.firstLoad = true;
            recyclerView = new RecyclerViewEx(activity);
            adapter = new UserListAdapter(activity);

            // Dates are shown only on the viewer's own followers list.
            if (userId.equals(UserSession.getUid()) && "follow_getFollowedMyUserList".equals(api))
                adapter.setShowDateline(true);

            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
                @Override
                public void refresh(int page) {
                    // The page passed in by the list is stored first, because loadPage reads it
                    // from the tab.
                    pageIndex = page;
                    loadPage(UserListTab.this);
                }

                @Override
                public void loadMore(int page) {
                    pageIndex = page;
                    loadPage(UserListTab.this);
                }
            });
        }

        private void loadIfFirst() {
            if (firstLoad)
                recyclerView.forceRefresh();
        }
    }
}
