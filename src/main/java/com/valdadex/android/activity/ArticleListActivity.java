/*
 * Shows a tabbed list of articles, one tab per category id that onCreate hardcodes. Each
 * ChannelPage owns its own RecyclerViewEx and ArticleListAdapter. ArticlePagerAdapter supplies
 * those views to the ViewPager and also listens for page changes. Selecting a page calls
 * loadIfNeeded, while the recycler's refresh and load-more callbacks set pageIndex and call
 * loadArticles. loadArticles posts to "article_getArticleList" and either replaces or appends the
 * adapter's data, adding the optional "channelid" extra from launchWithChannel to every request.
 */
package com.valdadex.android.activity;

import android.content.Context;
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
import com.valdadex.android.adapter.ArticleListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.ArticleListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleListActivity extends MscBaseActivity {

    //单个分类的列表页
    private class ChannelPage {
        private String channelId; /// 分类Id
        private int pageIndex; /// 当前加载的页数
        /**
         * Stays true until the first successful response for this page; loadArticles uses it to
         * choose between the full-screen loading and reload states and the recycler's own
         * indicators.
         */
        private boolean needsLoad; /// 是否还未完成首次加载
        private RecyclerViewEx recyclerView;
        private ArticleListAdapter adapter;

        public ChannelPage(String channelId) {
            this.channelId = channelId;
            this.pageIndex = 1;
            this.needsLoad = true;
            this.recyclerView = new RecyclerViewEx(activity);
            this.adapter = new ArticleListAdapter(activity);
            this.recyclerView.setAdapter(this.adapter);
            // Both callbacks only store the page number that RecyclerViewEx supplies and reuse
            // loadArticles; whether data is replaced or appended is decided later from pageIndex
            // == 1.
            this.recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
                @Override
                public void refresh(int newPage) {
                    pageIndex = newPage;
                    loadArticles(ChannelPage.this);
                }

                @Override
                public void loadMore(int oldPage) {
                    pageIndex = oldPage;
                    loadArticles(ChannelPage.this);
                }
            });
        }

        /**
         * Only a page that has never loaded successfully is force-refreshed, so revisiting a tab
         * keeps the list it already has.
         */
        private void loadIfNeeded() {
            if (this.needsLoad) {
                this.recyclerView.forceRefresh();
            }
        }
    }

    /**
     * ViewPager Adapter
     */

    private class ArticlePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Titles are matched to pages by position, so this order must follow channelIds in
         * onCreate; getPageTitle falls back to the first title for an out-of-range position.
         */
        private String[] channelNames = {"推荐", "常识", "瘦身", "母婴", "食疗"};

        public ArticlePagerAdapter() {

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays owned by its ChannelPage, so a later instantiateItem
            // reattaches the same list with its data.
            container.removeView(pages.get(position).recyclerView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0 || position >= channelNames.length) {
                position = 0;
            }
            return channelNames[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < 0 || position >= pages.size()) {
                position = 0;
            }
            View view = pages.get(position).recyclerView;
            // The same RecyclerViewEx instance is reused every time a page is instantiated, so it
            // is first detached from any old parent; adding a view that still has a parent throws
            // IllegalStateException.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            container.addView(view, 0);
            return view;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pages.get(position).loadIfNeeded();
        }

    }

    //--------- Property & Variable ---------//
    private List<ChannelPage> pages = new ArrayList<>();
    private HashMap<String, Object> requestParams = new HashMap<>();
    private String channelId;

    //--------- Launch ---------//
    public static boolean launch(Context context, int index) {
        // Passing null means no "channelid" extra is stored, so requests from this launch omit
        // that key.
        return launchWithChannel(context, null, index);
    }

    public static boolean launchWithChannel(Context context, String channelId, int index) {
        if (context == null) {
            return false;
        }

        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("index", index);
        // A null or empty id is not stored, so getStringExtra later returns null and loadArticles
        // skips the key.
        if (!StringUtils.isEmpty(channelId)) {
            intent.putExtra("channelid", channelId);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        //title
        findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_ranking_banner_back));

        // The shared activity_ranking layout's plain title and default tabs are hidden, and the
        // bigtext SlidingTabLayout is shown in their place.
        findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
        findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
        RelativeLayout id_ranking_tablayout_parent = (RelativeLayout) findViewById(R.id.activity_ranking_tablayout_parent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) id_ranking_tablayout_parent.getLayoutParams();
        // A 16dp right margin is converted to pixels for the current screen density.
        layoutParams.rightMargin = MscTools.dpToPx(activity, 16.0F);
        id_ranking_tablayout_parent.setLayoutParams(layoutParams);

        //Intent Param
        channelId = getIntent().getStringExtra("channelid");

        //ChannelList
        String[] channelIds = { "0", "17", "18", "19", "20"};
        for (String channelId : channelIds) {
            pages.add(new ChannelPage(channelId));
        }
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext);
        ((SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext)).setVisibility(View.VISIBLE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
        // A limit equal to the page count (five here) keeps every created page attached, so each
        // tab keeps its list and scroll position.
        viewPager.setOffscreenPageLimit(pages.size());
        ArticlePagerAdapter pagerAdapter = new ArticlePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Out-of-range indexes fall back to the first tab; for example, index 7 with five pages
        // becomes 0.
        int index = getIntent().getIntExtra("index", 0);
        if (index < 0 || index >= pages.size()) {
            index = 0;
        }
        // The starting page is loaded directly, because setCurrentItem on the page already shown,
        // such as index 0, does not trigger onPageSelected.
        pages.get(index).loadIfNeeded();
        viewPager.setCurrentItem(index);
    }

    //--------- Method ---------//
    private void loadArticles(final ChannelPage page) {
        if (page.needsLoad) {
            showLoading();
        }
        // The map is shared by all pages and rebuilt from scratch for each request.
        requestParams.clear();
        requestParams.put("classid", page.channelId);
        requestParams.put("pageindex", page.pageIndex);
        requestParams.put("pagesize", 20);
        if (!StringUtils.isEmpty(channelId)) {
            requestParams.put("channelid", channelId);
        }
        MscHttp.postMap(activity, "article_getArticleList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // A null parse result is treated as an empty list, so the recycler is still told
                // the load finished and that there is no more data.
                List<ArticleListModle> list = JSON.parseArray(body, ArticleListModle.class);
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (page.needsLoad) {
                    page.needsLoad = false;
                    hideProgress();
                }
                // A pull-to-refresh arrives with pageIndex 1 and replaces the list; a load-more
                // with, say, page 3 appends to it.
                if (page.pageIndex == 1) {
                    page.adapter.replaceData(list);
                } else {
                    page.adapter.addData(list);
                }
                page.recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String message, int statusCode) {
                // A failure before the first success shows a reload screen that retries the same
                // page; later failures only end the recycler's refresh or load-more with a failure
                // flag.
                if (page.needsLoad) {
                    showReload(v -> {
                        loadArticles(page);
                    });
                } else {
                    page.recyclerView.finishRefreshAndLoad(false, false);
                }
            }
        });

    }
}
