/*
 * Shows two draft lists in a ViewPager. Recipe drafts are fetched page by page from the server for
 * the logged-in user, and note drafts are read in one go from the local cache. pageLoaded tracks
 * which pages still need their first load; for the recipe page it also drives the loading
 * indicator. The server list reloads on a RESULT_OK result with request code 76, or on an event of
 * type 10012 whose "type" is anything but "pai". The local list reloads when that event names
 * "pai".
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiDraftAdapter;
import com.valdadex.android.adapter.RecipeDraftAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.PaiDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 草稿箱
 */
public class DraftActivity extends MscBaseActivity {

    /**
     * Index 0 is the recipe list and index 1 the note list, matching titles and pageLoaded.
     */
    private List<RecyclerViewEx> pages;
    private RecipeDraftAdapter recipeAdapter;
    private PaiDraftAdapter paiAdapter;
    /**
     * 菜谱草稿列表
     */
    private RecyclerViewEx recipeView;
    /**
     * 动态草拟列表
     */
    private RecyclerViewEx paiView;
    /**
     * Shared request map, cleared before each recipe request.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    /**
     * 各页是否尚未完成首次加载
     */
    private boolean[] pageLoaded = {true, true};

    /**
     * Without a login it opens the login screen if allowed and returns false; true only when the
     * draft screen was started. index picks the first page shown.
     */
    public static boolean start(Activity activity, int index) {
        if (activity == null) return false;
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
        } else {
            Intent intent = new Intent(activity, DraftActivity.class);
            intent.putExtra("index", index);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Asks for type 0 with the current user's uid; the page comes from the list's refresh or
     * load-more callback.
     */
    private void loadRecipeDrafts(final int pageIndex) {
        if (pageLoaded[0]) showLoading();
        requestParams.clear();
        requestParams.put("type", 0);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("uid", UserSession.getUid());
        MscHttp.postMap(activity, "user_getUserRecipe", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(String msg, int responseCode) {
                if (pageLoaded[0]) hideProgress();
                recipeView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                List<RecipeListModle> dataList = JSON.parseArray(response, RecipeListModle.class);
                // A null parse is handled as a failure, leaving pageLoaded[0] true so the
                // indicator appears again on the next attempt.
                if (dataList == null) {
                    onFailure("加载失败", 0);
                    return;
                }
                if (pageLoaded[0]) {
                    pageLoaded[0] = false;
                    hideProgress();
                }
                // Page 1 replaces the list; other pages are appended.
                if (pageIndex == 1) {
                    recipeAdapter.replaceData(dataList);
                } else {
                    recipeAdapter.addData(dataList);
                }
                recipeView.finishRefreshAndLoad(true, dataList.isEmpty());
            }
        });
    }

    /**
     * Reads every local draft synchronously on the calling thread and turns null into an empty
     * list. The load is then finished with nothing more to load, since this page has neither
     * refresh nor load-more.
     */
    private void loadPaiDrafts() {
        List<PaiDraftDB> dataList = UserLocalCache.getPaiDrafts();
        if (dataList == null) dataList = new ArrayList<>();
        pageLoaded[1] = false;
        paiAdapter.replaceData(dataList);
        paiView.finishRefreshAndLoad(true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 76 reloads the server drafts.
        if (resultCode == RESULT_OK && requestCode == 76) {
            recipeView.forceRefresh();
        }
    }

    private class DraftPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Title
         */
        private String[] titles = {"菜谱", "笔记"};

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0 || position >= titles.length) position = 0;
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position falls back to the recipe page.
            if (position < 0 || position >= pages.size()) position = 0;
            View view = pages.get(position);
            // A view can have only one parent, so the page is detached from any earlier container
            // before it is added.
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
            // Only pages still waiting for their first load are loaded on selection. loadPaiDrafts
            // clears index 1 in onCreate, so only the recipe page can be loaded here.
            if ((position == 0 || position == 1) && pageLoaded[position]) {
                pages.get(position).forceRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        EventBus.getDefault().register(this);
        this.findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(this.findViewById(R.id.activity_ranking_banner_back));
        TextView textView = (TextView) this.findViewById(R.id.activity_ranking_banner_title);
        textView.setText("草稿箱");
        SlidingTabLayout tabLayout = (SlidingTabLayout) this.findViewById(R.id.activity_ranking_tablayout);

        paiView = new RecyclerViewEx(activity);
        // The note list is local only, so pull-to-refresh and load-more are switched off.
        paiView.get_refreshLayout().setEnableRefresh(false);
        paiView.get_refreshLayout().setEnableLoadMore(false);
        paiAdapter = new PaiDraftAdapter(activity);
        paiView.setAdapter(paiAdapter);
        this.loadPaiDrafts();

        recipeView = new RecyclerViewEx(activity);
        recipeAdapter = new RecipeDraftAdapter(activity);
        recipeView.setAdapter(recipeAdapter);
        recipeView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                loadRecipeDrafts(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadRecipeDrafts(pageIndex);
            }
        });

        // Pages are listed before the adapter is set, because its count and views come from this
        // list.
        pages = new ArrayList<>();
        pages.add(recipeView);
        pages.add(paiView);

        ViewPager pager = (ViewPager) this.findViewById(R.id.activity_ranking_viewpager);
        setupPager(pager);

        DraftPagerAdapter myPagerAdapter = new DraftPagerAdapter();
        pager.setAdapter(myPagerAdapter);
        pager.addOnPageChangeListener(myPagerAdapter);
        tabLayout.setViewPager(pager);

        // Any index other than 0 or 1 opens the recipe page.
        int index = getIntent().getIntExtra("index", 0);
        if (index != 0 && index != 1) {
            index = 0;
        }
        pages.get(index).forceRefresh();
        pager.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage eventMessage) {
        if (eventMessage == null) return;
        if (eventMessage.getType() == 10012) {
            // A "type" of "pai" reloads the local note drafts; any other value, including none,
            // refreshes the recipe list from the server.
            String type = (String) eventMessage.get("type");
            if (type != null && type.equals("pai")) {
                this.loadPaiDrafts();
            } else {
                this.recipeView.forceRefresh();
            }
        }
    }
}
