/*
 * Shows recipe lists for one classification item in a tabbed ViewPager, with the list API, tab set
 * and header info chosen from the type code passed in the launching Intent. onCreate maps the type
 * to an API name and an optional view key, builds one TabPage per tab, and loads the first tab and
 * the item's info. Each TabPage owns its own RecyclerViewEx and adapter, and its refresh and
 * load-more callbacks set its page index and call loadTab. loadTab posts through the params map,
 * which is shared with the info loaders and cleared before each request. It then strips repeated
 * recipe ids before showing the page. The info loaders fill the title when the Intent gave none
 * and turn on the share button.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.IngredientInfoModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.modle.RecipeTagModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RecipeListByClassifyActivity extends MscBaseActivity {

    /**
     * Holds the dateline of the latest list entry seen with a positive dateline, across all tabs.
     * It is sent as "lasttime" only to the type "4" API and is reset to 0 on each refresh and
     * reload.
     */
    private long lastTime;
    private List<TabPage> tabs = new ArrayList<>();
    /**
     * onCreate overwrites the first two titles for type "5", which shows only two tabs.
     */
    private String[] tabTitles = {"最新推荐", "热门精选", "最受欢迎"};

    private ViewPager viewPager;
    /**
     * viewKey is null for types "4" and "5" because categoryKeyByType has no entry for them.
     */
    private String itemId, title, type, apiName, viewKey;
    private TextView titleView;
    private View menuView;

    /**
     * Types missing from this map make onCreate finish the activity. Types "6" to "9" share one
     * API and are told apart by the "view" parameter taken from categoryKeyByType.
     */
    private static HashMap<String, String> apiNameByType = new HashMap<String, String>() {{
        put("4", "recipe_getTagRecipeList");//分类
        put("5", "recipe_getIngredientRecipeList");//食材
        put("6", "recipe_getOtherTagRecipeList");//菜系
        put("7", "recipe_getOtherTagRecipeList");//技法
        put("8", "recipe_getOtherTagRecipeList");
        put("9", "recipe_getOtherTagRecipeList");//难度
    }};

    /**
     * Supplies the "view" value for list requests and the "type" value for
     * category_getOtherTagInfo.
     */
    public static HashMap<String, String> categoryKeyByType = new HashMap<String, String>() {{
        put("6", "cuisine");//菜系
        put("7", "technics");//技法
        put("8", "during");
        put("9", "level");//难度
    }};

    /**
     * Returns null when type is empty. For example, type "6", id "12" and name "N" give
     * "pages/tag_info/tag_info?tid=12&title=N&type=6", while type "5" uses the ingredient_info
     * page with an "id" parameter and no type.
     */
    private String getMiniProgramPath(String itemId, String itemName) {
        if (StringUtils.isEmpty(type)) return null;
        if (type.equals("5")) {
            return "pages/ingredient_info/ingredient_info?id=" + itemId + "&title=" + itemName;
        }
        return "pages/tag_info/tag_info?tid=" + itemId + "&title=" + itemName + "&type=" + type;
    }

    private ShareDialog shareHelper;

    /**
     * Always returns true. The activity reads back the "id", "title" and "type" extras in
     * onCreate.
     */
    public static boolean start(Context activity, String type, String id, String title) {
        Intent intent = new Intent(activity, RecipeListByClassifyActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        return true;
    }

    private class TabPage {
        private String key;
        private RecipeListSmallPicAdapter adapter;
        private RecyclerViewEx recyclerView;
        /**
         * Stays true until the tab's first successful response. While it is true, loadTab shows
         * the placeholder view and a failure shows the reload button. Once it is false, reload()
         * does nothing, so returning to a loaded tab does not fetch it again.
         */
        private boolean autoLoad;
        /**
         * Set from the page number the RecyclerViewEx passes to its callbacks. A value of 1 makes
         * loadTab replace the adapter data rather than append to it.
         */
        private int pageIndex;

        public TabPage(String key) {
            this.key = key;
            pageIndex = 1;
            autoLoad = true;

            recyclerView = new RecyclerViewEx(activity);
            adapter = new RecipeListSmallPicAdapter(activity);
            recyclerView.setAdapter(adapter);

            recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
                @Override
                public void refresh(int page) {
                    // Clears the timestamp so a refreshed type "4" list is not anchored to entries
                    // seen before.
                    lastTime = 0;
                    pageIndex = page;
                    getOuter().loadTab(TabPage.this);
                }

                @Override
                public void loadMore(int page) {
                    pageIndex = page;
                    getOuter().loadTab(TabPage.this);
                }
            });
        }

        private void reload() {
            if (autoLoad) {
                lastTime = 0;
                recyclerView.forceRefresh();
            }
        }

        /**
         * Lets the anonymous listener inside TabPage call loadTab on the enclosing activity.
         */
        private RecipeListByClassifyActivity getOuter() {
            return RecipeListByClassifyActivity.this;
        }
    }

    /**
     * Reused by loadTab and the three info loaders, each of which clears it before filling it.
     */
    private HashMap<String, Object> params = new HashMap<>();

    private void loadTab(final TabPage tab) {
        if (tab.autoLoad) {
            // The placeholder is offset by 120dp for the ingredient API, which gets a header from
            // addIngredientHeader, and by 40dp for the other APIs.
            showDefView(BaseDefView.list_smallpic, apiName.equals(apiNameByType.get("5")) ? MscTools.dpToPx(activity, 120) : MscTools.dpToPx(activity, 40));
        }
        params.clear();
        // Only the type "4" API is paged by timestamp, and only after some response has given a
        // positive dateline.
        if (lastTime > 0 && apiName.equals(apiNameByType.get("4"))) {
            params.put("lasttime", lastTime);
        }
        params.put("show", tab.key);
        params.put("pageindex", tab.pageIndex);

        // The ingredient API expects the item id under "id", and the other APIs expect it under
        // "tid".
        String view_key = "tid";
        if (apiName.equals(apiNameByType.get("5"))) {
            view_key = "id";
        }
        if (!StringUtils.isEmpty(viewKey)) {
            params.put("view", viewKey);
        }
        params.put(view_key, itemId);
        MscHttp.postMap(activity, apiName, params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                boolean noMore = false;
                // An unparsable or empty body becomes an empty list, so it is treated as the end
                // of the data and not as a failure.
                List<RecipeListModle> list = (List<RecipeListModle>) JSON.parseArray(json, RecipeListModle.class);
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (tab.autoLoad) {
                    tab.autoLoad = false;
                    hideDefView();
                }
                // Counted before nulls are removed, so a page made only of nulls still counts as
                // non-empty for the no-more decision below.
                int size = list.size();
                MscTools.removeNullElements(list);
                // drop entries whose id appears again later in this page
                List<Integer> delete = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // The loop runs forward, so lastTime ends as the dateline of the last entry in
                    // the page that has a positive one.
                    if (StringUtils.toLong(list.get(i).dateline, 0L) > 0) {
                        lastTime = StringUtils.toLong(list.get(i).dateline, 0L);
                    }
                    // Marks index i once if any later entry shares its id. The count check breaks
                    // the inner loop right after the first mark, so delete holds ascending,
                    // distinct indices. For example, ids [a, b, a] give delete [0] and the page
                    // becomes [b, a], keeping the last occurrence.
                    if (i != list.size() - 1) {
                        int count = delete.size();
                        for (int j = i + 1; j < list.size(); j++) {
                            if (count != delete.size()) break;
                            if (list.get(i).id.equals(list.get(j).id)) {
                                delete.add(i);
                            }
                        }
                    }
                }
                if (delete.size() > 0) {
                    // Removing from the highest index down keeps the lower indices valid, and
                    // intValue() selects remove(int) rather than remove(Object).
                    for (int i = delete.size() - 1; i >= 0; i--) {
                        list.remove(delete.get(i).intValue());
                    }
                }

                if (tab.pageIndex == 1) {
                    tab.adapter.replaceData(list);
                } else {
                    // drop entries already shown on earlier pages
                    if (list.size() > 0 && tab.adapter.getData() != null && tab.adapter.getData().size() > 0) {
                        delete.clear();
                        // For each already shown entry, finds the first entry in the new page with
                        // the same id. Scanning stops when every new entry has been matched or the
                        // shown data runs out. Setting j to list.size() ends the inner loop after
                        // one match.
                        for (int i = 0; delete.size() < list.size(); i++) {
                            if (i >= tab.adapter.getData().size()) break;
                            for (int j = 0; j < list.size(); j++) {
                                if (tab.adapter.getData().get(i).id.equals(list.get(j).id)) {
                                    delete.add(j);
                                    j = list.size();
                                }
                            }
                        }
                        if (delete.size() > 0) {
                            // Indices are gathered in the order of the shown data, so they are
                            // sorted before being removed from the end.
                            Collections.sort(delete);
                            for (int i = delete.size() - 1; i >= 0; i--) {
                                list.remove(delete.get(i).intValue());
                            }
                        }
                    }
                    tab.adapter.addData(list);
                }
                // noMore is never set to true, so "no more" is signalled only when the server
                // returned an empty page.
                tab.recyclerView.finishRefreshAndLoad(true, size == 0 ? true : noMore);
            }

            @Override
            public void onFailure(String msg, int code) {
                // Before the tab has ever loaded, a failure shows a full reload button that
                // retries the same tab. After that, a failure just ends the refresh or load-more
                // with an error.
                if (tab.autoLoad) {
                    showReload(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTab(tab);
                        }
                    });
                } else {
                    tab.recyclerView.finishRefreshAndLoad(false, false);
                }
            }
        });
    }

    /**
     * Adds a header only when info.info equals "1". The header always goes on the first tab, which
     * is the "recommend" tab for ingredients. The list is then scrolled up so the header is
     * visible, and clicking it opens info.infourl in WebActivity.
     */
    private void addIngredientHeader(IngredientInfoModle info) {
        if (info.info != null && info.info.equals("1")) {
            int size = MscTools.dpToPx(activity, 40);
            View ingredient = getLayoutInflater().inflate(R.layout.header_recipeclassifylist_ingredient, null);
            ImageView img = (ImageView) ingredient.findViewById(R.id.header_recipeclassifylist_ingredient_img);
            TextView pictitle = (TextView) ingredient.findViewById(R.id.header_recipeclassifylist_ingredient_name);
            ImageLoader.displayInActivity(activity, info.infopic, img, size, size);
            pictitle.setText(info.infotitle);
            ingredient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.openPage(activity, info.infourl);
                }
            });
            tabs.get(0).adapter.addHeaderView(ingredient);
            tabs.get(0).adapter.notifyDataSetChanged();
            tabs.get(0).recyclerView.scrollToTop();
        }
    }

    /**
     * Every caller creates shareHelper just before calling here, so the click handler has a dialog
     * to show. Every caller also passes null for the description.
     */
    private void showShareButton(final String shareTitle, final String shareDesc, final String shareImage, final String shareURL) {
        menuView.setVisibility(View.VISIBLE);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.show(activity, shareTitle, shareDesc, shareImage, shareURL);
            }
        });
    }

    /**
     * Used for types "6" to "9". If the body does not parse, the title falls back to "菜谱" when
     * none was given, and no share button appears. A failure leaves both unchanged.
     */
    private void loadOtherTagInfo() {
        params.clear();
        params.put("id", itemId);
        params.put("type", viewKey);
        MscHttp.postMap(activity, "category_getOtherTagInfo", params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                RecipeTagModle modle = JSON.parseObject(json, RecipeTagModle.class);
                if (StringUtils.isEmpty(title))
                    titleView.setText(modle == null ? "菜谱" : modle.title);

                if (modle == null) return;

                shareHelper = new ShareDialog();
                shareHelper.setMiniProgramPath(getMiniProgramPath(modle.id, modle.title));
                showShareButton(modle.shareTitle, null, modle.pic, modle.shareurl);
            }

            @Override
            public void onFailure(String msg, int code) {
            }
        });
    }

    /**
     * Used for type "4". Besides the normal share, it adds a quote-post item that opens
     * PaiUpLoadActivity with the "category" source and the tag's id, title, description and
     * picture.
     */
    private void loadTagInfo() {
        params.clear();
        params.put("id", itemId);
        MscHttp.postMap(activity, "category_getTagInfo", params, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                RecipeTagModle modle = JSON.parseObject(s, RecipeTagModle.class);
                if (StringUtils.isEmpty(title))
                    titleView.setText(modle == null ? "菜谱" : modle.title);

                if (modle == null) return;

                shareHelper = new ShareDialog();
                shareHelper.setMiniProgramPath(getMiniProgramPath(modle.id, modle.title));
                shareHelper.setItems(new String[]{"引用发帖"}, new int[]{R.drawable.share_quote_icon},
                        which -> PaiUpLoadActivity.launchQuote(activity, "category", modle.id, modle.title, modle.desc, modle.pic));
                showShareButton(modle.shareTitle, null, modle.pic, modle.shareurl);
            }

            @Override
            public void onFailure(String s, int i) {

            }
        });
    }

    /**
     * Used for type "5". It adds the ingredient header before setting up sharing, with the
     * quote-post item using the "ingredient" source and the ingredient's summary and images.
     */
    private void loadIngredientInfo() {
        params.clear();
        params.put("id", itemId);
        MscHttp.postMap(activity, "ingredient_getIngredientInfo", params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                IngredientInfoModle info = JSON.parseObject(json, IngredientInfoModle.class);
                if (StringUtils.isEmpty(title))
                    titleView.setText(info == null ? "食材" : info.getName());

                if (info == null) return;
                addIngredientHeader(info);

                shareHelper = new ShareDialog();
                shareHelper.setMiniProgramPath(getMiniProgramPath(info.id, info.name));
                shareHelper.setItems(new String[]{"引用发帖"}, new int[]{R.drawable.share_quote_icon},
                        which -> PaiUpLoadActivity.launchQuote(activity, "ingredient", info.id, info.getName(), info.summary, info.imgs));
                showShareButton(info.shareTitle, null, info.imgs, info.shareurl);
            }

            @Override
            public void onFailure(String msg, int code) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3012 with RESULT_OK updates counts, and only in the adapter of the tab
        // currently shown.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode != 3012) return;
        int zan_counter = 0;
        int zan_count = 0;
        String qid = null;
        if (data != null) {
            // The "zan_count" extra goes into zan_counter and "count" goes into zan_count, so
            // updateItemCounts receives (id, count, zan_count). With no data it receives null and
            // zeros.
            zan_counter = data.getIntExtra("zan_count", 0);
            zan_count = data.getIntExtra("count", 0);
            qid = data.getStringExtra("id");
        }
        tabs.get(viewPager.getCurrentItem()).adapter.updateItemCounts(qid, zan_count, zan_counter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranking);
        itemId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");

        titleView = (TextView) findViewById(R.id.activity_ranking_banner_title);
        // A title from the Intent is shown at once, and the info loaders only set the title when
        // this one is empty.
        if (!StringUtils.isEmpty(title)) titleView.setText(title);

        apiName = apiNameByType.get(type);
        viewKey = categoryKeyByType.get(type);
        // A null or unknown type gets no API name and finishes here, so the type.equals calls
        // below never see null.
        if (StringUtils.isEmpty(apiName)) {
            finish();
            return;
        }

        findViewById(R.id.activity_ranking_banner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBackLongClick(findViewById(R.id.activity_ranking_banner_back));

        menuView = findViewById(R.id.activity_ranking_banner_menu);

        // These keys are sent as "show". Type "5" uses "recommend" and "new" in two tabs, and the
        // other types use "elite", "pop" and "hot" in three.
        String[] selected = {"elite", "pop", "hot"};
        if (type.equals("5")) {
            tabTitles[0] = "推荐";
            tabTitles[1] = "最新";
            selected[0] = "recommend";
            selected[1] = "new";
            tabs.add(new TabPage(selected[0]));
            tabs.add(new TabPage(selected[1]));
        } else {
            tabs.add(new TabPage(selected[0]));
            tabs.add(new TabPage(selected[1]));
            tabs.add(new TabPage(selected[2]));
        }
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
        setupPager(viewPager);
        // Keeping as many offscreen pages as there are tabs keeps every tab's list attached, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(tabs.size());
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);

        tabLayout.setViewPager(viewPager);

        // The pager already sits at item 0, so setCurrentItem(0) does not fire onPageSelected and
        // the first tab has to be loaded directly.
        tabs.get(0).reload();
        viewPager.setCurrentItem(0);

        // Type "5" loads ingredient info, type "4" has no view key and loads tag info, and the
        // rest load other-tag info.
        if (type.equals("5")) {
            loadIngredientInfo();
        } else if (StringUtils.isEmpty(viewKey)) {
            loadTagInfo();
        } else {
            loadOtherTagInfo();
        }
    }

    /**
     * Uses each tab's RecyclerViewEx as its page view. As the page listener, it loads a tab when
     * it is first selected.
     */
    private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position falls back to the first tab.
            if (position < 0 || position >= tabs.size()) position = 0;

            View itemView = tabs.get(position).recyclerView;
            // A view can have only one parent, so the list is detached from any previous container
            // before it is added.
            ViewParent parent = itemView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(itemView);
            }

            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).recyclerView);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the first visit to a tab fetches data, because reload checks autoLoad.
            tabs.get(position).reload();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For ingredients the third title is never asked for, since only two tabs exist.
            if (position < 0 || position >= tabTitles.length) position = 0;
            return tabTitles[position];
        }
    }
}
