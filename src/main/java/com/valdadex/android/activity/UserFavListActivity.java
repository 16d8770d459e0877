/*
 * Shows five paged lists of a user's favourites (recipes, 笔记, 专题, menus and articles) as pages of
 * a ViewPager under a SlidingTabLayout. onCreate builds one RecyclerViewEx and one adapter per
 * kind and wires each list's refresh and load-more callbacks to its own loader. It then registers
 * the lists in pageViews, in the same order as the tab titles and loadedFlags. Each loader posts
 * the uid and page number to one endpoint, then replaces or extends its adapter's rows. Results
 * from screens opened from these lists are passed back to the adapters in onActivityResult.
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
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.ArticleListAdapter;
import com.valdadex.android.adapter.MenuListAdapter;
import com.valdadex.android.adapter.MofangSmallPicListAdapter;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.ArticleListModle;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.modle.MofangListModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户的菜谱、笔记、专题、菜单、文章收藏列表
 */
public class UserFavListActivity extends MscBaseActivity {

    private RecyclerViewEx recipeView;
    private RecyclerViewEx paiView;
    private RecyclerViewEx mofangView;
    private RecyclerViewEx menuView;
    private RecyclerViewEx articleView;

    private ArticleListAdapter articleAdapter;
    private MenuListAdapter menuAdapter;
    private MofangSmallPicListAdapter mofangAdapter;
    private PaiListAdapter paiAdapter;
    private RecipeListSmallPicAdapter recipeAdapter;

    private String userId;
    /**
     * Page order is 0 recipes, 1 pai, 2 mofang, 3 menu, 4 articles; loadedFlags, the tab titles
     * and the index extra all use these positions.
     */
    private List<RecyclerViewEx> pageViews = new ArrayList<RecyclerViewEx>();
    /**
     * Each flag stays true until that page's first successful response; while it is true, a load
     * shows the full loader and a failure shows a toast. Indexes match pageViews.
     */
    private boolean[] loadedFlags = new boolean[] { true, true, true, true, true };
    /**
     * Shared by all five loaders; each one clears it first, so only uid, pageindex and pagesize
     * are sent.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    private SlidingTabLayout tabLayout;
    private ViewPager pager;

    /**
     * Returns false when there is no caller activity; the index picks the page opened first and is
     * clamped in onCreate.
     */
    public static boolean start(Activity activity, String uid, int selectedIndext) {
        if (activity == null)
            return false;

        Intent intent = new Intent(activity, UserFavListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("index", selectedIndext);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Loads one page of 20 favourite articles into page 4. The four loaders below follow the same
     * steps, each with its own endpoint, model, adapter and flag index.
     */
    private void loadArticles(final int pageIndex) {
        if (loadedFlags[4])
            showLoading();

        requestParams.clear();
        requestParams.put("uid", userId);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "fav_getUserFavArticleList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                // A null parse result counts as an empty page, so the list still finishes its
                // refresh.
                List<ArticleListModle> list = JSON.parseArray(responseString, ArticleListModle.class);
                if (list == null)
                    list = new ArrayList<>();

                // The flag is cleared only here, on success, so the full loader and the error
                // toast belong to the first successful load alone.
                if (loadedFlags[4]) {
                    loadedFlags[4] = false;
                    hideProgress();
                }

                // Page 1 replaces the rows, which is what a refresh asks for; later pages append,
                // e.g. page 3 adds rows 41 to 60.
                if (pageIndex == 1)
                    articleAdapter.replaceData(list);
                else
                    articleAdapter.addData(list);

                // The second argument tells the list whether this page came back empty.
                articleView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                // A failed first load hides the progress and shows the error. The flag stays true,
                // so the next attempt shows the progress again.
                if (loadedFlags[4]) {
                    hideProgress();
                    ToastUtil.showToast(activity, errorMsg);
                }
                articleView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Favourite menus, filling page 3 and using flag 3.
     */
    private void loadMenus(final int pageIndex) {
        if (loadedFlags[3])
            showLoading();

        requestParams.clear();
        requestParams.put("uid", userId);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "fav_getUserFavCollectList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<MenuListModle> list = JSON.parseArray(responseString, MenuListModle.class);
                if (list == null)
                    list = new ArrayList<>();

                if (loadedFlags[3]) {
                    loadedFlags[3] = false;
                    hideProgress();
                }

                if (pageIndex == 1)
                    menuAdapter.replaceData(list);
                else
                    menuAdapter.addData(list);

                menuView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (loadedFlags[3]) {
                    hideProgress();
                    ToastUtil.showToast(activity, errorMsg);
                }
                menuView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Favourite 专题 lists, filling page 2 and using flag 2.
     */
    private void loadMofangs(final int pageIndex) {
        if (loadedFlags[2])
            showLoading();

        requestParams.clear();
        requestParams.put("uid", userId);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "fav_getUserFavMofangList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<MofangListModle> list = JSON.parseArray(responseString, MofangListModle.class);
                if (list == null)
                    list = new ArrayList<>();

                if (loadedFlags[2]) {
                    loadedFlags[2] = false;
                    hideProgress();
                }

                if (pageIndex == 1)
                    mofangAdapter.replaceData(list);
                else
                    mofangAdapter.addData(list);

                mofangView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (loadedFlags[2]) {
                    hideProgress();
                    ToastUtil.showToast(activity, errorMsg);
                }
                mofangView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Favourite 笔记 lists, filling page 1 and using flag 1.
     */
    private void loadPais(final int pageIndex) {
        if (loadedFlags[1])
            showLoading();

        requestParams.clear();
        requestParams.put("uid", userId);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "fav_getUserFavPaiList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<PaiListModle> list = JSON.parseArray(responseString, PaiListModle.class);
                if (list == null)
                    list = new ArrayList<>();

                if (loadedFlags[1]) {
                    loadedFlags[1] = false;
                    hideProgress();
                }

                if (pageIndex == 1)
                    paiAdapter.replaceData(list);
                else
                    paiAdapter.addData(list);

                paiView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (loadedFlags[1]) {
                    hideProgress();
                    ToastUtil.showToast(activity, errorMsg);
                }
                paiView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Favourite recipes, filling page 0 and using flag 0.
     */
    private void loadRecipes(final int pageIndex) {
        if (loadedFlags[0])
            showLoading();

        requestParams.clear();
        requestParams.put("uid", userId);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "fav_getUserFavRecipeList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<RecipeListModle> list = JSON.parseArray(responseString, RecipeListModle.class);
                if (list == null)
                    list = new ArrayList<>();

                if (loadedFlags[0]) {
                    loadedFlags[0] = false;
                    hideProgress();
                }

                if (pageIndex == 1)
                    recipeAdapter.replaceData(list);
                else
                    recipeAdapter.addData(list);

                recipeView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (loadedFlags[0]) {
                    hideProgress();
                    ToastUtil.showToast(activity, errorMsg);
                }
                recipeView.finishRefreshAndLoad(false, false);
            }

        });
    }

    /**
     * Cancelled results and results without data are ignored. Otherwise every adapter receives the
     * result and checks the request code itself, except the recipe adapter, which is handed only
     * code 3012.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;

        if (articleAdapter != null)
            articleAdapter.onResultReturned(requestCode, resultCode, data);

        if (mofangAdapter != null)
            mofangAdapter.onActivityResult(requestCode, resultCode, data);

        if (paiAdapter != null)
            paiAdapter.onActivityResult(requestCode, resultCode, data);

        if (menuAdapter != null)
            menuAdapter.handleActivityResult(requestCode, resultCode, data);

        if (recipeAdapter != null) {
            switch (requestCode) {
                case 3012:
                    // Updates the item named by the id extra with counts from the extras; each
                    // count is 0 when its extra is absent.
                    recipeAdapter.updateItemCounts(data.getStringExtra("id"), data.getIntExtra("count", 0), data.getIntExtra("zan_count", 0));
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userId = getIntent().getStringExtra("uid");
        // A missing uid shows an error toast and closes the screen before any layout is set.
        if (StringUtils.isEmpty(userId)) {
            ToastUtil.showToast(activity, "参数错误");
            finish();
            return;
        }

        // Reuses the ranking layout, hiding its title and normal tab bar in favour of the
        // large-text one.
        setContentView(R.layout.activity_ranking);
        findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_ranking_banner_back));
        findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
        findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
        RelativeLayout tabParent = findViewById(R.id.activity_ranking_tablayout_parent);
        // Gives the tab bar's container a right margin of 16dp, converted to pixels.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) tabParent.getLayoutParams();
        layoutParams.rightMargin = MscTools.dpToPx(activity, 16.0F);
        tabParent.setLayoutParams(layoutParams);

        tabLayout = findViewById(R.id.activity_ranking_tablayout_bigtext);
        tabLayout.setVisibility(View.VISIBLE);

        pager = findViewById(R.id.activity_ranking_viewpager);
        setupPager(pager);

        // init views
        articleView = new RecyclerViewEx(activity);
        // All views and adapters are created before the owner check, so every adapter exists when
        // its mode is set and when it is bound to its list.
        menuView = new RecyclerViewEx(activity);
        mofangView = new RecyclerViewEx(activity);
        paiView = new RecyclerViewEx(activity);
        recipeView = new RecyclerViewEx(activity);

        // init adapters
        articleAdapter = new ArticleListAdapter(activity);
        menuAdapter = new MenuListAdapter(activity);
        mofangAdapter = new MofangSmallPicListAdapter(activity);
        paiAdapter = new PaiListAdapter(activity);
        recipeAdapter = new RecipeListSmallPicAdapter(activity);

        // The adapters get these extra modes only when the viewer is looking at their own
        // favourites; another user's lists keep the defaults.
        if (userId.equals(UserSession.getUid())) {
            recipeAdapter.setRemovable();
            mofangAdapter.enableRemoveMode();
            paiAdapter.setOwnList();
            menuAdapter.enableFavRemoveMode();
            articleAdapter.enableResultMode();
        }

        recipeView.setAdapter(recipeAdapter);
        paiView.setAdapter(paiAdapter);
        mofangView.setAdapter(mofangAdapter);
        menuView.setAdapter(menuAdapter);
        articleView.setAdapter(articleAdapter);

        // Refresh and load-more both call the same loader; the page number from the list decides
        // whether rows are replaced or appended.
        recipeView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int pageIndex) {
                loadRecipes(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                loadRecipes(pageIndex);
            }
        });

        articleView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int pageIndex) {
                loadArticles(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                loadArticles(pageIndex);
            }
        });

        menuView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int pageIndex) {
                loadMenus(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                loadMenus(pageIndex);
            }
        });

        mofangView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int pageIndex) {
                loadMofangs(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                loadMofangs(pageIndex);
            }
        });

        paiView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int pageIndex) {
                loadPais(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                loadPais(pageIndex);
            }
        });

        // This order fixes the page positions used by the titles, loadedFlags and the index extra.
        pageViews.add(recipeView);
        pageViews.add(paiView);
        pageViews.add(mofangView);
        pageViews.add(menuView);
        pageViews.add(articleView);
        // A limit of 5 with 5 pages keeps every page within reach of any other, so the pager keeps
        // all five lists attached instead of destroying them.
        pager.setOffscreenPageLimit(pageViews.size());

        FavPagerAdapter adapter = new FavPagerAdapter();
        pager.setAdapter(adapter);
        // The same adapter also listens for page changes, so each selection refreshes the chosen
        // list.
        pager.addOnPageChangeListener(adapter);
        tabLayout.setViewPager(pager);

        int position = getIntent().getIntExtra("index", 0);
        // An out-of-range index opens the recipes page, e.g. 5 or -1 becomes 0.
        if (position < 0 || position > 4)
            position = 0;
        // The opening page is refreshed directly, because moving to page 0 while the pager already
        // shows page 0 raises no onPageSelected.
        pageViews.get(position).forceRefresh();
        pager.setCurrentItem(position);
    }

    /**
     * Pages are the prebuilt lists from pageViews; the adapter itself holds only the titles.
     */
    private class FavPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Titles in pageViews order; an out-of-range position falls back to the first title.
         */
        private String[] titles = new String[] { "菜谱", "笔记", "专题", "菜单", "文章" };

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        /**
         * Each page is always the same view instance, so it is detached from any old parent first;
         * addView rejects a child that already has a parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < 0 || position >= pageViews.size())
                position = 0;

            View view = pageViews.get(position);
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
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            // Every selection, not only the first, triggers forceRefresh, so switching back to a
            // tab reloads it from page 1.
            pageViews.get(pageIndex).forceRefresh();
        }

    }
}
