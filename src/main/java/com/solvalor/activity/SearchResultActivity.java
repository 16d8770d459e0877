/*
 * Shows search results for one keyword in six tabs: recipe, ingredient, pai, goods, collect and
 * user results. Each tab is a paged RefreshListView fed by its own ApiClient search call.
 * readIntent sets the keyword and starting tab from extras or a VIEW link, then initViews builds
 * the tabs and selects that tab. The tab listener loads page 1, and onRefresh/onLoadMore load
 * further pages for whichever tab is current. Each load writes into a list field shared with that
 * tab's adapter and drops responses that arrive after the tab changed. Recipe results also drive
 * an exact-match card parsed from JSON, a row of suggestion tags, and native ads spliced into the
 * recipe list.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectAdapter;
import com.solvalor.adapter.IngredientAdapter;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.adapter.SearchUserAdapter;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.IngredintSearchItem;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.SearchSecondaryBean;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.UserInfoData;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ActionMenuHelper;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.HeaderAdHelper;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.HorizontalScrollEx;
import com.solvalor.widget.RefreshListView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {

    private String keyword;
    /**
     * Tab index to select first. readIntent maps the "type" extra to 0..5 in the same order as the
     * tab titles, the page views and typeKeys.
     */
    private int initialTab = 0;

    private GoodsAdapter goodsAdapter;
    private RefreshListView goodsList;
    private RefreshListView recipeList;
    private IngredientAdapter ingredientAdapter;
    private RefreshListView ingredientList;
    private PaiListAdapter2 paiAdapter;
    private RefreshListView paiList;
    private RecipeAdapter recipeAdapter;
    private RefreshListView userList;
    private RefreshListView collectList;
    private LinearLayout headerLayout;
    private LinearLayout tagRow;
    private TextView searchEditText;
    private ImageView clearButton;
    private TextView popText;
    private ViewPagerWithTabTabChangeFactory tabFactory;

    /**
     * Backing lists, each handed to its tab's adapter in initViews and changed in place by the
     * load methods, so every change must be followed by that adapter's notifyDataSetChanged. The
     * recipe list can also hold ad placeholder items added by insertAdAt.
     */
    private ArrayList<RecipeItemData> recipes = new ArrayList<>();
    private ArrayList<IngredintSearchItem> ingredients = new ArrayList<>();
    private ArrayList<PaiItemData> pais = new ArrayList<>();
    private ArrayList<UserFavCollectInfo> collects = new ArrayList<>();
    private ArrayList<ZhenGoodsItemData> goods = new ArrayList<>();
    private ArrayList<UserInfoData> users = new ArrayList<>();
    private SearchUserAdapter userAdapter;
    /**
     * Set from the "_isFromWelcome" extra, or forced true for link launches. It is only forwarded
     * to searchRecipes.
     */
    private boolean fromWelcome = false;
    private CollectAdapter collectAdapter;
    /**
     * Lets the first onPageChecked call go unreported as a category switch, so only later tab
     * changes send the analytics event.
     */
    private boolean firstTabLoad = true;
    /**
     * Set when the suggestion tag row is touched. onBackAction consumes it, so the next back press
     * on tab 0 clears it instead of finishing.
     */
    private boolean horizontalScrolling = false;
    /**
     * Which tag row layout headerLayout currently holds: 0 before any is built, 1 with a leading
     * label, 2 without one.
     */
    private int tagRowType = 0;
    private BaseActivity activity;
    /**
     * Cache of loaded native ad views. insertAdAt takes one from the front for each insertion and
     * loads a new batch only when the cache is empty.
     */
    private List<NativeExpressADView> adList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_search_resouce);
        activity = this;
        initStatusBar(false);
        // readIntent must run before initViews, because initViews fills the search box with
        // keyword and selects initialTab.
        readIntent();
        initViews();
    }

    public void initViews() {
        findViewById(R.id.search_resouce_back).setOnClickListener(this);
        popText = (TextView) findViewById(R.id.search_resouce_pop_text);
        searchEditText = (TextView) findViewById(R.id.search_resouce_et);
        searchEditText.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.search_resouce_delete);
        clearButton.setOnClickListener(this);
        searchEditText.setText(keyword);
        // Holds the tab factory's content view, which carries both the tab strip and the six list
        // pages.
        final ViewGroup containerLayout = (LinearLayout) findViewById(R.id.search_resouce_list_lay);

        tabFactory = new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
        containerLayout.addView(tabFactory.getContentView());
        tabFactory.setTabMode(1);
        tabFactory.setIndicatorMode(0);
        // The title order here, the page view order, the switch cases in the listener and typeKeys
        // all use the same index for each category. Reordering one requires reordering all of
        // them.
        tabFactory.setTabTitles(new String[]{"菜谱", "食材", "话题", "商品", "菜单", "会员"});
        recipeList = tabFactory.newListView();
        // A page size of 10 matches the pagesize the tab listener passes for page 1 of these tabs.
        recipeList.setPagerSize(10);
        ingredientList = tabFactory.newListView();
        ingredientList.setPagerSize(10);
        paiList = tabFactory.newListView();
        paiList.setPagerSize(10);
        goodsList = tabFactory.newListView();
        goodsList.setPagerSize(10);
        collectList = tabFactory.newListView();
        collectList.setPagerSize(10);
        // Unlike the other lists, no page size is set here, and its first load asks for 20 items.
        userList = tabFactory.newListView();
        // The pai list is not registered here. Its taps go through the double-click listener
        // below, which is why onItemClick has no case for tab 2.
        recipeList.setOnItemClickListener(this);
        ingredientList.setOnItemClickListener(this);
        goodsList.setOnItemClickListener(this);
        collectList.setOnItemClickListener(this);
        userList.setOnItemClickListener(this);
        paiList.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                if (UserSession.isLogin()) {
                    if (!"1".equals(pais.get(position).islike + "")) {
                        if (PaiDetailsActivity.likePai(SearchResultActivity.this, pais.get(position).id)) {
                            paiAdapter.updateLike(position);
                        }
                    }
                } else {
                    Intent intent = new Intent(SearchResultActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                return false;
            }

            @Override
            public void onItemClick(int position) {
                // A single tap opens the pai's detail screen by id.
                Intent intent = new Intent(activity, PaiDetailsActivity.class);
                intent.putExtra("pai_id", pais.get(position).id);
                startActivity(intent);
            }
        });

        // The helper may add and later remove an ad header on the ingredient list. onItemClick
        // subtracts the header count, so such a header does not shift item indexes.
        HeaderAdHelper.loadHeaderAd(activity, "6228", new HeaderAdHelper.HeaderListener() {
            @Override
            public void onAddHeader(View header) {
                ingredientList.addHeaderView(header);
            }

            @Override
            public void onRemoveHeader(View header) {
                ingredientList.removeHeaderView(header);
            }
        });

        recipeAdapter = new RecipeAdapter(activity, recipes);
        // initHeader must run before recipeList.setAdapter, because older Android ListView
        // versions reject addHeaderView once an adapter is set.
        initHeader();
        recipeAdapter.setAdEnabled(true);
        recipeList.setAdapter(recipeAdapter);
        ingredientAdapter = new IngredientAdapter(activity, ingredients);
        ingredientList.setAdapter(ingredientAdapter);
        paiAdapter = new PaiListAdapter2(activity, pais, false, false);
        paiList.setAdapter(paiAdapter);
        goodsAdapter = new GoodsAdapter(goods);
        goodsList.setAdapter(goodsAdapter);
        collectAdapter = new CollectAdapter(activity, collects, false);
        collectList.setAdapter(collectAdapter);

        userAdapter = new SearchUserAdapter(activity, users);
        userList.setAdapter(userAdapter);

        tabFactory.setPageViews(new View[]{recipeList, ingredientList, paiList, goodsList, collectList, userList});
        tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
            @Override
            public void onPageChecked(int position, boolean refresh, int from) {

                if (firstTabLoad) {
                    firstTabLoad = false;
                } else {
                    MSCApp.onEvent("搜索_切换搜索分类", "搜索_切换搜索分类");
                }
                // Updates popText to the label of the tab now shown.
                showTabTitle(position);

                // Hides the scroll-to-top control of the tab being left.
                switch (from) {
                    case 0:
                        recipeList.hideScrollToTop();
                        break;
                    case 1:
                        ingredientList.hideScrollToTop();
                        break;
                    case 2:
                        paiList.hideScrollToTop();
                        break;
                    case 3:
                        goodsList.hideScrollToTop();
                        break;
                    case 4:
                        collectList.hideScrollToTop();
                        break;
                    case 5:
                        userList.hideScrollToTop();
                        break;
                }

                // Ends any pending refresh indicator on the tab being shown.
                switch (position) {
                    case 0:
                        recipeList.refreshComplete();
                        break;
                    case 1:
                        ingredientList.refreshComplete();
                        break;
                    case 2:
                        paiList.refreshComplete();
                        break;
                    case 3:
                        goodsList.refreshComplete();
                        break;
                    case 4:
                        collectList.refreshComplete();
                        break;
                    case 5:
                        userList.refreshComplete();
                        break;
                }

                // Page 1 loads pass first = true, so a full-screen loading state appears. Members
                // ask for 20 per page; the other tabs ask for 10.
                if (!refresh) return;
                switch (position) {
                    case 0:
                        loadRecipes(1, 10, true);
                        break;
                    case 1:
                        loadIngredients(1, 10, true);
                        break;
                    case 2:
                        loadPais(1, 10, true);
                        break;
                    case 3:
                        loadGoods(1, 10, true);
                        break;
                    case 4:
                        loadCollects(1, 10, true);
                        break;
                    case 5:
                        loadUsers(1, 20, true);
                        break;
                }
            }
        });
        recipeList.setOnRefreshListener(this);
        ingredientList.setOnRefreshListener(this);
        paiList.setOnRefreshListener(this);
        collectList.setOnRefreshListener(this);
        goodsList.setOnRefreshListener(this);
        userList.setOnRefreshListener(this);
        // Fires the tab listener for the starting tab, which makes the first search request.
        tabFactory.selectTab(initialTab);
    }

    /**
     * Builds the recipe list's first header. It stays empty until showTagRow fills it with the
     * suggestion tag row.
     */
    private void initHeader() {
        headerLayout = new LinearLayout(activity);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(layoutParams);
        recipeList.addHeaderView(headerLayout);
    }

    /**
     * Fetches one page of ingredient results with the "hot" sort. Page 1 replaces the list and
     * shows an empty-result message when there is no data; later pages append. first chooses
     * between the full-screen loading and error state and the list's own load-failed footer.
     * loadPais, loadCollects and loadGoods follow the same steps for their tabs.
     */
    public void loadIngredients(final int page, final int pagesize, final boolean first) {
        // Both events fire on every call, including refreshes and later pages.
        MSCApp.onEvent("搜索_结果_食材", "搜索");
        MSCApp.onEvent("搜索_结果_总数", "搜索");
        if (first) showLoading(STATE_LOADING);
        final int currentTab = tabFactory.getCurrentTab(); // 标识请求时tab状态，避免切换tab请求还没有完成
        ApiClient.searchIngredients(this, keyword, page + "", pagesize + "", "hot", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // Loading is dismissed before the tab check, so it never stays on screen when a
                // stale response is dropped.
                if (first) dismissLoading();
                if (tabFactory != null && currentTab != tabFactory.getCurrentTab()) return;
                ArrayList<IngredintSearchItem> data = (ArrayList<IngredintSearchItem>) result;
                if (page == 1) {
                    ingredients.clear();
                    if (data == null || data.isEmpty()) {
                        ingredientAdapter.notifyDataSetChanged();
                        ingredientList.setPageResult(0, "没有找到相关食材～");
                        return;
                    }
                }
                // A null later page counts as zero items, so the list is told 0 arrived.
                if (data == null) data = new ArrayList<>();
                ingredients.addAll(data);
                ingredientAdapter.notifyDataSetChanged();
                // Reports the size of this page only, not the running total.
                ingredientList.setListCount(data.size());
            }

            @Override
            public void onFailure(final int errCode) {
                // Only the first page replaces the whole list with an error message. Later pages
                // keep what is shown and mark the footer as failed.
                if (first) {
                    dismissLoading();
                    ingredientList.setPageResult(0, "加载失败");
                } else
                    ingredientList.loadFailed();
            }
        });

    }

    /**
     * Works like loadIngredients, but the response is a map. One key holds the recipe page and
     * another holds a JSON string for the exact-match card. Page 1 also rebuilds that card and
     * requests suggestion tags when results exist. Every non-null page tries to splice one ad in.
     */
    public void loadRecipes(final int page, final int pagesize, final boolean first) {
        MSCApp.onEvent("搜索_结果_菜谱", "搜索");
        MSCApp.onEvent("搜索_结果_总数", "搜索");
        if (first) showLoading(STATE_LOADING);
        final int currentTab = tabFactory.getCurrentTab(); // 标识请求时tab状态，避免切换tab请求还没有完成
        // page == 1 is passed as an extra flag to the request, and fromWelcome is forwarded as
        // well.
        ApiClient.searchRecipes(this, keyword, "" + page, "" + pagesize, "hot", fromWelcome, page == 1, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (first) dismissLoading();
                if (tabFactory != null && currentTab != tabFactory.getCurrentTab()) return;

                HashMap<String, Object> data = (HashMap<String, Object>) result;
                // This local recipes shadows the field. The field is reached through
                // SearchResultActivity.this.recipes below.
                ArrayList<RecipeItemData> recipes = (ArrayList<RecipeItemData>) data.get("search_getRecipeListByNameOS");
                String accurate = (String) data.get("common_mSearchUserMofangIngredientView");
                if (page == 1) {
                    // Runs before the field is cleared and receives only the new page, so the
                    // card's summed counts come from page 1 alone.
                    handleAccurateMatch(recipes, accurate, recipeList);
                    SearchResultActivity.this.recipes.clear();
                    if (recipes == null || recipes.isEmpty()) {
                        recipeAdapter.notifyDataSetChanged();
                        recipeList.setPageResult(0, "没有找到相关菜谱~");
                        return;
                    }
                    // Suggestions are requested only when page 1 has results. An empty page 1
                    // leaves any earlier tag row in place.
                    loadSuggestions();
                }
                if (recipes == null) {
                    recipeList.setListCount(0);
                    return;
                }
                // pos is the index where the new page starts, so insertAdAt can place the ad
                // relative to it.
                int pos = SearchResultActivity.this.recipes.size();
                SearchResultActivity.this.recipes.addAll(recipes);
                recipeAdapter.notifyDataSetChanged();
                recipeList.setListCount(recipes.size());
                // The current time serves as the ad's key. It links the placeholder item to its ad
                // view inside the adapter.
                insertAdAt(pos, System.currentTimeMillis(), SearchResultActivity.this.recipes, recipeAdapter);
            }

            @Override
            public void onFailure(final int errCode) {
                if (first) {
                    dismissLoading();
                    recipeList.setPageResult(0, "加载失败");
                } else
                    recipeList.loadFailed();
            }
        });
    }

    /**
     * Loads secondary terms for the keyword. A non-empty list under the first key wins and builds
     * a type 1 row. Only when that list is missing or empty is the second key tried, building a
     * type 2 row. A failed request leaves the header untouched.
     */
    private void loadSuggestions() {
        CommentApi.getSearchSuggestions(activity, keyword, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                    if (resultMap == null || resultMap.isEmpty()) return;

                    ArrayList<SearchSecondaryBean> data = (ArrayList<SearchSecondaryBean>) resultMap.get("ingredient_mGetSuitorunsuitedList");
                    if (data != null && !data.isEmpty()) {
                        addTagButtons(data, 1);
                    } else {

                        data = (ArrayList<SearchSecondaryBean>) resultMap.get("recipe_getSearchXiangJinRecipe");
                        if (data != null && !data.isEmpty()) {
                            addTagButtons(data, 2);
                        }
                    }


                } catch (final NullPointerException e) {
                    e.printStackTrace();
                } catch (final ClassCastException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode) {

            }
        });
    }

    /**
     * Rebuilds headerLayout as a horizontal scroller holding tagRow, plus a thin divider, but only
     * when type differs from tagRowType. For the same type, addTagButtons just refills the
     * existing tagRow. Type 1 puts a fixed label before the scroller inside a horizontal row; any
     * other type uses the scroller alone.
     */
    private void showTagRow(int type) {
        if (tagRowType == type) return;
        tagRowType = type;
        headerLayout.removeAllViews();
        HorizontalScrollEx horizontalScrollView = new HorizontalScrollEx(activity);
        horizontalScrollView.setScrollBarSize(0);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // Any touch on the scroller sets horizontalScrolling, which changes how onBackAction
        // treats the next back press.
        horizontalScrollView.set_listener(new HorizontalScrollEx.OnScrollTouchListener() {
            @Override
            public void onScrollTouch(MotionEvent motionEvent) {
                horizontalScrolling = true;
            }
        });
        horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tagRow = new LinearLayout(activity);
        tagRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        // The right padding keeps the last tag 16dp clear of the scroller's end.
        tagRow.setPadding(0, 0, UiUtils.dip2px(activity, 16.0f), 0);
        View line = new View(activity);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dip2px(activity, 0.5f));
        line.setBackgroundColor(0xffdddddd);
        line.setLayoutParams(lineLayoutParams);
        if (type == 1) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tip = new TextView(activity);
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                    WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tipParams.gravity = Gravity.CENTER_VERTICAL;
            tipParams.leftMargin = UiUtils.dip2px(activity, 16.0f);
            tipParams.rightMargin = UiUtils.dip2px(activity, 16.0f);
            tip.setLayoutParams(tipParams);
            tip.setTextSize(16);
            tip.setTextColor(0xff111111);
            tip.setText("配菜:");
            rowLayout.addView(tip);
            horizontalScrollView.addView(tagRow);
            rowLayout.addView(horizontalScrollView);
            headerLayout.addView(rowLayout);
        } else {
            horizontalScrollView.addView(tagRow);
            headerLayout.addView(horizontalScrollView);
        }
        // The divider is added last, so it sits under the tag row in either layout.
        headerLayout.addView(line);
    }

    /**
     * Fills the tag row with one clickable pill per item. Each pill gets 16dp top and bottom
     * margins and a 16dp left margin. The exception is the first pill of a type 1 row, which sits
     * next to a label that already has a 16dp right margin. At density 3, a25 is 48px and the
     * vertical padding a8 is 24px.
     */
    private void addTagButtons(ArrayList<SearchSecondaryBean> data, int type) {
        if (data == null || data.isEmpty()) return;
        showTagRow(type);
        // Old pills are cleared even when showTagRow kept the existing container.
        tagRow.removeAllViews();
        boolean first = true;
        final int a25 = UiUtils.dip2px(activity, 16);
        for (final SearchSecondaryBean tag : data) {
            TextView tv = new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (first && type == 1) {
                first = false;
            } else {
                layoutParams.leftMargin = a25;
            }
            layoutParams.topMargin = a25;
            layoutParams.bottomMargin = a25;
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(0xff111111);
            tv.setBackgroundResource(R.drawable.bg_search_result_top_item);
            final int a8 = a25 / 2;
            tv.setPadding(a25, a8, a25, a8);
            tv.setText(tag.secondary);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 1 searches recipes for the keyword plus the tag: keyword A and tag B
                    // give "A B". Type 2 searches for the tag alone. Either way a new results
                    // screen opens on the recipe tab and the search is broadcast.
                    if (type == 1) {
                        MSCApp.onSimpleEvent("搜索_结果_食材搭配");
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("type", "recipe");
                        intent.putExtra("name", keyword + " " + tag.secondary);
                        startActivity(intent);
                        sendSearchBroadcast("recipe", keyword + " " + tag.secondary);
                    } else {
                        MSCApp.onSimpleEvent("搜索_结果_相关菜谱");
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("type", "recipe");
                        intent.putExtra("name", tag.secondary);
                        startActivity(intent);
                        sendSearchBroadcast("recipe", tag.secondary);
                    }
                }
            });
            tagRow.addView(tv);
        }
    }

    /**
     * Takes an intent prepared by CenterBroadcastReceiver, adds the search type and name, and
     * sends it with sendBroadcast.
     */
    private void sendSearchBroadcast(String type, String name) {
        Intent intent = CenterBroadcastReceiver.requireInstance().getIntent(15);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        sendBroadcast(intent);
    }

    /**
     * Inserts one ad placeholder at pos + 2, the third item of the newly appended page. With pos
     * 10 and 20 items in the list, the placeholder goes to index 12. If the list holds fewer than
     * pos + 2 items, nothing is inserted. A cached ad view is used when one exists; otherwise a
     * batch is requested and the insertion happens in onADLoaded.
     */
    private void insertAdAt(int pos, long adKey, ArrayList<RecipeItemData> recipes, RecipeAdapter adapter) {
        if (adList.size() > 0) {
            final int p = pos + 2;
            // When the page is too short, the cached ad stays in adList for a later page.
            if (recipes.size() < p) return;
            RecipeItemData ad = new RecipeItemData();
            ad.tencentAdAddTime = adKey;
            // The placeholder is a bare RecipeItemData marked only by tencentAdAddTime. The
            // adapter uses that value to find the ad view registered on the next line.
            recipes.add(p, ad);
            adapter.putAdView(adKey, adList.get(0));
            adapter.notifyDataSetChanged();
            adList.remove(0);
        } else {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(-1, -2), "YOUR_AD_APP_ID"
                    , "YOUR_AD_POS_ID", new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {

                }

                @Override
                public void onADLoaded(List<NativeExpressADView> advs) {
                    // The new batch replaces the cache. The insertion then repeats the cached
                    // branch with the same pos and key, against the list as it stands when the ads
                    // arrive.
                    adList.clear();
                    adList.addAll(advs);
                    final int p = pos + 2;
                    if (recipes.size() < p) return;
                    RecipeItemData ad = new RecipeItemData();
                    ad.tencentAdAddTime = adKey;
                    recipes.add(p, ad);
                    adapter.putAdView(adKey, adList.get(0));
                    adapter.notifyDataSetChanged();
                    adList.remove(0);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Finds the placeholder whose tencentAdAddTime equals the closed view's key
                    // and removes it. A key of 0 or less is treated as no match, and nothing is
                    // removed.
                    final long key = adapter.getAdKey(nativeExpressADView);
                    if (key > 0) {
                        RecipeItemData toRemove = null;
                        for (RecipeItemData ad : recipes) {
                            if (ad.tencentAdAddTime == key) {
                                toRemove = ad;
                                break;
                            }
                        }
                        if (toRemove != null) {
                            recipes.remove(toRemove);
                            adapter.notifyDataSetChanged();
                        }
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
            });
            // Ads open in the in-app browser. loadAD starts an asynchronous request whose result
            // arrives in onADLoaded or onNoAD.
            nativeExpressAD.setBrowserType(BrowserType.Inner);
            nativeExpressAD.loadAD(20);
        }
    }

    /**
     * Same paging steps as loadIngredients, for pai results. The request also carries the
     * logged-in user's id.
     */
    public void loadPais(final int page, final int pagesize, final boolean first) {
        MSCApp.onEvent("搜索_结果_话题", "搜索");
        MSCApp.onEvent("搜索_结果_总数", "搜索");
        if (first) showLoading(STATE_LOADING);
        final int currentTab = tabFactory.getCurrentTab(); // 标识请求时tab状态，避免切换tab请求还没有完成
        ApiClient.searchPais(this, keyword, page + "", pagesize + "", UserSession.getUid(), "hot",
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        if (first) dismissLoading();
                        if (tabFactory != null && currentTab != tabFactory.getCurrentTab()) return;
                        ArrayList<PaiItemData> data = (ArrayList<PaiItemData>) result;
                        if (page == 1) {
                            pais.clear();
                            if (data == null || data.isEmpty()) {
                                paiAdapter.notifyDataSetChanged();
                                paiList.setPageResult(0, "没有找到相关话题～");
                                return;
                            }
                        }
                        if (data == null) data = new ArrayList<>();
                        pais.addAll(data);
                        paiAdapter.notifyDataSetChanged();
                        paiList.setListCount(data.size());
                    }

                    @Override
                    public void onFailure(final int errCode) {
                        if (first) {
                            dismissLoading();
                            paiList.setPageResult(0, "加载失败");
                        } else
                            paiList.loadFailed();
                    }
                });
    }

    /**
     * Same paging steps as loadIngredients, for collect menus, requesting the "collect" type.
     */
    public void loadCollects(final int page, final int pagesize, final boolean first) {
        MSCApp.onEvent("搜索_结果_菜单", "搜索");
        MSCApp.onEvent("搜索_结果_总数", "搜索");
        if (first) showLoading(STATE_LOADING);
        final int currentTab = tabFactory.getCurrentTab(); // 标识请求时tab状态，避免切换tab请求还没有完成
        ApiClient.searchCollects(this, keyword, "collect", page + "", pagesize + "", "hot", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (first) dismissLoading();
                if (tabFactory != null && currentTab != tabFactory.getCurrentTab()) return;
                ArrayList<UserFavCollectInfo> data = (ArrayList<UserFavCollectInfo>) result;
                if (page == 1) {
                    collects.clear();
                    if (data == null || data.isEmpty()) {
                        collectAdapter.notifyDataSetChanged();
                        collectList.setPageResult(0, "没有找到相关菜单～");
                        return;
                    }
                }
                if (data == null) data = new ArrayList<>();
                collects.addAll(data);
                collectAdapter.notifyDataSetChanged();
                collectList.setListCount(data.size());
            }

            @Override
            public void onFailure(final int errCode) {
                if (first) {
                    dismissLoading();
                    collectList.setPageResult(0, "加载失败");
                } else
                    collectList.loadFailed();
            }
        });
    }

    /**
     * Same paging steps as loadIngredients, for goods. Here the sort comes before the page
     * arguments in the request call.
     */
    private void loadGoods(final int page, final int pagesize, final boolean first) {
        MSCApp.onEvent("搜索_结果_商品", "搜索");
        MSCApp.onEvent("搜索_结果_总数", "搜索");
        if (first) showLoading(STATE_LOADING);
        final int currentTab = tabFactory.getCurrentTab(); // 标识请求时tab状态，避免切换tab请求还没有完成

        ApiClient.searchGoods(this, keyword, "hot", page + "", pagesize + "", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (first) dismissLoading();
                if (tabFactory != null && currentTab != tabFactory.getCurrentTab()) return;

                ArrayList<ZhenGoodsItemData> data = (ArrayList<ZhenGoodsItemData>) result;
                if (page == 1) {
                    goods.clear();
                    if (data == null || data.isEmpty()) {
                        goodsAdapter.notifyDataSetChanged();
                        goodsList.setPageResult(0, "没有找到相关商品~");
                        return;
                    }
                }
                if (data == null) data = new ArrayList<>();
                goods.addAll(data);
                goodsAdapter.notifyDataSetChanged();
                goodsList.setListCount(data.size());
            }

            @Override
            public void onFailure(final int errCode) {
                if (first) {
                    dismissLoading();
                    goodsList.setPageResult(0, "加载失败");
                } else
                    goodsList.loadFailed();
            }
        });
    }

    /**
     * User results come inside a map under one key. A null or empty map shows the empty-result
     * message on any page and clears the list only for page 1. Otherwise paging follows
     * loadIngredients.
     */
    public void loadUsers(final int page, final int pagesize, final boolean first) {
        MSCApp.onEvent("搜索_结果_会员", "搜索");
        MSCApp.onEvent("搜索_结果_总数", "搜索");
        if (first) showLoading(STATE_LOADING);
        final int currentTab = tabFactory.getCurrentTab(); // 标识请求时tab状态，避免切换tab请求还没有完成
        // Passes the logged-in user's id along with the keyword.
        ApiClient.searchUsers(activity, UserSession.getUid(), keyword, page + "", pagesize + "", "hot", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (first) dismissLoading();
                if (tabFactory != null && currentTab != tabFactory.getCurrentTab()) return;

                HashMap<String, Object> hashMap = (HashMap<String, Object>) result;
                if (hashMap == null || hashMap.isEmpty()) {
                    if (page == 1) users.clear();
                    userList.setPageResult(0, "没有找到相关用户~");
                    userAdapter.notifyDataSetChanged();
                    return;
                }
                ArrayList<UserInfoData> data = (ArrayList<UserInfoData>) hashMap.get("search_getUserListByName");
                if (page == 1) {
                    users.clear();
                    if (data == null || data.isEmpty()) {
                        userList.setPageResult(0, "没有找到相关用户~");
                        userAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                if (data == null) data = new ArrayList<>();
                users.addAll(data);
                userAdapter.notifyDataSetChanged();
                userList.setListCount(data.size());
            }

            @Override
            public void onFailure(final int errCode) {
                if (first) {
                    dismissLoading();
                    userList.setPageResult(0, "加载失败");
                } else
                    userList.loadFailed();
            }
        });
    }

    /**
     * Both pull-to-refresh and load-more route to the current tab's loader with first = false, so
     * progress shows inside the list rather than full screen. A page of 1 still clears and
     * rebuilds the list through the page == 1 branches.
     */
    @Override
    public void onRefresh(int page, int pagesize) {
        if (tabFactory == null) return;

        switch (tabFactory.getCurrentTab()) {
            case 0:
                loadRecipes(page, pagesize, false);
                break;
            case 1:
                loadIngredients(page, pagesize, false);
                break;
            case 2:
                loadPais(page, pagesize, false);
                break;
            case 3:
                loadGoods(page, pagesize, false);
                break;
            case 4:
                loadCollects(page, pagesize, false);
                break;
            case 5:
                loadUsers(page, pagesize, false);
                break;
        }
    }

    /**
     * Mirrors onRefresh. The list supplies the next page number and size.
     */
    @Override
    public void onLoadMore(int page, int pagesize) {
        if (tabFactory == null) return;

        switch (tabFactory.getCurrentTab()) {
            case 0:
                loadRecipes(page, pagesize, false);
                break;
            case 1:
                loadIngredients(page, pagesize, false);
                break;
            case 2:
                loadPais(page, pagesize, false);
                break;
            case 3:
                loadGoods(page, pagesize, false);
                break;
            case 4:
                loadCollects(page, pagesize, false);
                break;
            case 5:
                loadUsers(page, pagesize, false);
                break;
        }
    }

    @Override
    public void onItemPress(int position) {

    }

    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * The list reports positions that include header views. Each case subtracts its list's header
     * count and ignores taps on headers or out of range. Tab 2 has no case because pai taps arrive
     * through its double-click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (tabFactory == null) return;
        int type = tabFactory.getCurrentTab();
        if (type < 0 || type > 5) return;
        switch (type) {
            case 0:
                position -= recipeList.getHeaderViewsCount();
                if (position < 0 || position >= recipes.size()) return;
                // Rows whose clickAble() is false open nothing.
                if (!recipes.get(position).clickAble()) return;
                Intent intent = new Intent(activity, RecipeDetailActivity.class);
                // The id is stored as a string. parseInt throws on a non-numeric value.
                intent.putExtra("id", Integer.parseInt(recipes.get(position).id));
                intent.putExtra("title", recipes.get(position).title);
                startActivity(intent);
                break;
            case 1:
                position -= ingredientList.getHeaderViewsCount();
                if (position < 0 || position >= ingredients.size()) return;
                Intent intent2 = new Intent(activity, RecipeListActivity.class);
                intent2.putExtra("id", Integer.parseInt(ingredients.get(position).id));
                intent2.putExtra("title", ingredients.get(position).name);
                // type 5 is the same value the ingredient card in the exact-match header passes to
                // RecipeListActivity.
                intent2.putExtra("type", 5);
                startActivity(intent2);
                break;
            case 3:
                position -= goodsList.getHeaderViewsCount();
                if (position < 0 || position >= goods.size()) return;
                intent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
                intent.putExtra("id", goods.get(position).cid);
                startActivity(intent);

                break;
            case 4:
                position -= collectList.getHeaderViewsCount();
                if (position < 0 || position >= collects.size()) return;
                intent = new Intent(activity, CollectRecipeActivity.class);
                intent.putExtra("collection_id", collects.get(position).id);
                startActivity(intent);
                break;
            case 5:
                position -= userList.getHeaderViewsCount();
                if (position < 0 || position >= users.size()) return;
                intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("uid", users.get(position).uid);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows, replaces or removes the exact-match header on the recipe list, based on the JSON
     * string. An empty string removes any existing header. A parse failure is logged and leaves
     * the header as it was.
     */
    private void handleAccurateMatch(ArrayList<RecipeItemData> recipes, String json, RefreshListView list) {

        if (StringUtils.isEmpty(json)) {
            removeAccurateMatchHeader(list);
            return;
        }

        try {

            Search_accuratematch search = (Search_accuratematch) JsonUtils.parse(json, Search_accuratematch.class);
            if (search == null || (search.ingredient == null && search.mofang == null)) {
                removeAccurateMatchHeader(list);
                return; // 如果分类和专题都为空就不要显示了。
            }

            addAccurateMatchHeader(search, recipes, list);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the header by the tag set in addAccurateMatchHeader. The recipe list always carries
     * the header from initHeader, so fewer than two headers means no match header can be present.
     */
    private void removeAccurateMatchHeader(RefreshListView list) {
        if (list == null || list.getHeaderViewsCount() < 2) return;
        View matchView = list.findViewWithTag("search_accuratematchView");
        if (matchView != null) list.removeHeaderView(matchView);
    }

    /**
     * Adds up collnum over the recipes, counting unparsable values as 0. With more than 15 recipes
     * the total is halved: 20 recipes summing 900 give 450, while 10 recipes summing 300 give 300.
     * A sum of zero or less returns 0.
     */
    private int sumCollectCount(ArrayList<RecipeItemData> recipes) {
        int count = 0;
        if (recipes == null || recipes.isEmpty()) return count;
        for (RecipeItemData recipe : recipes) {
            count += StringUtils.toInt(recipe.collnum, 0);
        }
        if (count <= 0) return 0;
        return recipes.size() > 15 ? count / 2 : count;
    }

    /**
     * Applies the same rule as sumCollectCount to viewnum. For example, 16 recipes with 1000 views
     * in total give 500.
     */
    private int sumViewCount(ArrayList<RecipeItemData> recipes) {
        int count = 0;
        if (recipes == null || recipes.isEmpty()) return count;
        for (RecipeItemData recipe : recipes) {
            count += StringUtils.toInt(recipe.viewnum, 0);
        }
        if (count <= 0) return 0;
        return recipes.size() > 15 ? count / 2 : count;
    }

    /**
     * Builds a vertical header with up to two cards from the item_fav_recipe layout: one for the
     * ingredient and one for the mofang. The old header is removed first, so repeated page-1 loads
     * don't stack cards.
     */
    private void addAccurateMatchHeader(final Search_accuratematch search, ArrayList<RecipeItemData> recipes, RefreshListView list) {
        removeAccurateMatchHeader(list);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // The card image side is a third of the screen width minus 42dp. At 1080px wide and
        // density 3 that is (1080 - 126) / 3 = 318px. Both the content row height and the square
        // image use it.
        int avatorSize = (screenWidth - UiUtils.dip2px(activity, 42.0f)) / 3;

        if (search.ingredient != null) {
            View itemView = getLayoutInflater().inflate(R.layout.item_fav_recipe, null);
            RelativeLayout recipeContent = (RelativeLayout) itemView.findViewById(R.id.item_fav_recipe_content);
            recipeContent.getLayoutParams().height = avatorSize;
            recipeContent.requestLayout();

            TextView name = (TextView) itemView.findViewById(R.id.item_fav_recipe_name);
            TextViewHelper.setTitleStyle(name);
            // The ingredient name and summary are rendered as HTML.
            name.setText(Html.fromHtml(search.ingredient.name));

            TextView nameTip = (TextView) itemView.findViewById(R.id.item_fav_recipe_name_tip);
            nameTip.setVisibility(View.VISIBLE);
            nameTip.setText("食材");
            TextViewHelper.setTagStyle(nameTip);

            final TextView message = (TextView) itemView.findViewById(R.id.item_fav_recipe_message);
            TextViewHelper.setSummaryStyle(message);

            message.setText(Html.fromHtml(search.ingredient.summary));

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.item_fav_recipe_img);
            imageView.getLayoutParams().height = avatorSize;
            imageView.getLayoutParams().width = avatorSize;
            imageView.requestLayout();

            GlideHelper.loadImageCropped(activity, search.ingredient.imgs, imageView,
                    avatorSize, avatorSize, GlideHelper.CropType.centerCrop);

            // Tapping the ingredient card opens its recipe list, as the ingredient tab does.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchResultActivity.this, RecipeListActivity.class);
                    intent.putExtra("id", Integer.parseInt(search.ingredient.id));
                    intent.putExtra("title", search.ingredient.name);
                    intent.putExtra("type", 5);
                    SearchResultActivity.this.startActivity(intent);
                    MSCApp.onEvent("搜索_菜谱_食材", "搜索结果页");
                }
            });
            layout.addView(itemView);
        }

        if (search.mofang != null) {
            // fix() turns every null mofang field into an empty string. This happens before the
            // fields feed setText, Html.fromHtml and the inappurl check.
            search.mofang.fix();
            View itemView = getLayoutInflater().inflate(R.layout.item_fav_recipe, null);
            RelativeLayout recipeContent = (RelativeLayout) itemView.findViewById(R.id.item_fav_recipe_content);
            recipeContent.getLayoutParams().height = avatorSize;
            recipeContent.requestLayout();

            TextView name = (TextView) itemView.findViewById(R.id.item_fav_recipe_name);
            TextViewHelper.setTitleStyle(name);
            name.setText(search.mofang.subject);

            TextView nameTip = (TextView) itemView.findViewById(R.id.item_fav_recipe_name_tip);
            nameTip.setVisibility(View.VISIBLE);
            nameTip.setText("专题");
            TextViewHelper.setTagStyle(nameTip);

            final TextView message = (TextView) itemView.findViewById(R.id.item_fav_recipe_message);
            TextViewHelper.setSummaryStyle(message);
            message.setText(Html.fromHtml(search.mofang.summary));

            // Each count adds the mofang's own number to the sum over the recipe page. For
            // example, a recipe sum of 300 plus collnum 50 shows 350.
            String likeCount = String.valueOf(sumCollectCount(recipes) + StringUtils.toInt(search.mofang.collnum, 0));
            int viewCount = sumViewCount(recipes) + StringUtils.toInt(search.mofang.viewnum, 0);
            // The view count text is set only when positive; otherwise the layout's own text
            // remains.
            if (viewCount > 0) {
                TextView collectionCount = (TextView) itemView.findViewById(R.id.item_fav_recipe_collectionCount);
                collectionCount.setText(StringUtils.formatCount(String.valueOf(viewCount)) + " 阅读");
            }
            TextView likeCountTxt = (TextView) itemView.findViewById(R.id.item_fav_recipe_likeCount);
            likeCountTxt.setText(StringUtils.formatCount(likeCount) + " 收藏, ");

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.item_fav_recipe_img);
            imageView.getLayoutParams().height = avatorSize;
            imageView.getLayoutParams().width = avatorSize;
            imageView.requestLayout();
            GlideHelper.loadImageCropped(activity, search.mofang.fcover, imageView,
                    avatorSize, avatorSize, GlideHelper.CropType.centerCrop);
            itemView.findViewById(R.id.item_fav_recipe_menu).setVisibility(View.VISIBLE);
            // The overflow menu acts on the mofang's domain with the "mofang" type.
            itemView.findViewById(R.id.item_fav_recipe_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionMenuHelper.getInstance().showMenu(activity, search.mofang.domain, view, "mofang", false, null);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MSCApp.onEvent("搜索_菜谱_专题", "搜索结果页");

                    Intent intent = new Intent();
                    // An empty inappurl opens the native detail screen keyed by domain. Otherwise
                    // the visit is recorded and the URL opens in WebActivity.
                    if (StringUtils.isEmpty(search.mofang.inappurl)) {
                        intent.setClass(SearchResultActivity.this, MofangDetailsActivity02.class);
                        intent.putExtra("mfid", search.mofang.domain);
                    } else {
                        BrowseRecordUtil.getInstance().addMofangUrlRecord(search.mofang.domain, search.mofang.subject,
                                search.mofang.summary, search.mofang.fcover, search.mofang.inappurl);
                        intent.setClass(SearchResultActivity.this, WebActivity.class);
                        intent.putExtra("url", search.mofang.inappurl);
                    }
                    SearchResultActivity.this.startActivity(intent);
                }
            });
            layout.addView(itemView);
        }
        // removeAccurateMatchHeader searches for this tag.
        layout.setTag("search_accuratematchView");
        list.addHeaderView(layout);
    }

    @Override
    public void onBackAction() {
        // Back is handled only while tab 0 is current. On any other tab this method does nothing.
        if (tabFactory == null || tabFactory.getCurrentItem() != 0) return;
        // A back press right after the tag row was touched only clears horizontalScrolling, and
        // the next one finishes the screen.
        if (horizontalScrolling) {
            horizontalScrolling = false;
        } else {
            finish();
        }
    }

    @Override
    protected boolean allowsSwipeBack() {
        return false;
    }

    /**
     * Returns the current tab index, clamped to 0..5, for SearchActivity's searchType. It is 0
     * when the tabs aren't built.
     */
    private int currentSearchType() {
        int type = 0;
        if (tabFactory != null) {
            type = tabFactory.getCurrentTab();
            if (type < 0 || type > 5)
                type = 0;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_resouce_back:
                finish();
                break;
            // The clear button starts a new search in the current category without the old
            // keyword. Tapping the text reopens search with the keyword prefilled.
            case R.id.search_resouce_delete: {
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("searchType", currentSearchType());
                startActivity(intent);
            }
            break;
            case R.id.search_resouce_et:
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("name", keyword);
                intent.putExtra("searchType", currentSearchType());
                startActivity(intent);
                break;
        }
    }

    /**
     * Indexed by tab position. Each key looks up the label shown in popText. typeLabels also holds
     * a label for a key that is not listed here.
     */
    private String[] typeKeys = new String[]{"recipe", "ingredient", "pai", "goods", "collect", "vip"};
    private HashMap<String, String> typeLabels = new HashMap<String, String>() {
        {
            put("recipe", "搜菜谱");
            put("ingredient", "搜食材");
            put("pai", "搜话题");
            put("mofang", "搜专题");
            put("collect", "搜菜单");
            put("goods", "搜商品");
            put("vip", "搜会员");
        }
    };

    private void showTabTitle(int position) {
        // An out-of-range position leaves the label unchanged.
        if (position < 0 || position > 5) return;
        popText.setText(typeLabels.get(typeKeys[position]));
    }

    /**
     * Sets initialTab from the "type" extra, with a missing or unknown type falling back to tab 0,
     * and sets keyword from "name". A VIEW intent with a data URI overrides the keyword with its
     * "keyword" query parameter. If that parameter is empty, MainActivity opens instead and this
     * screen finishes.
     */
    private void readIntent() {
        Intent intent = getIntent();
        // finish() does not end onCreate, so initViews still runs after this return.
        if (intent == null) {
            finish();
            return;
        }

        String type = intent.getStringExtra("type");

        if (StringUtils.isEmpty(type)) {
            initialTab = 0;
        } else {
            if (type.equals("recipe")) {
                initialTab = 0;
            } else if (type.equals("ingredient")) {
                initialTab = 1;
            } else if (type.equals("pai")) {
                initialTab = 2;
            } else if (type.equals("goods")) {
                initialTab = 3;
            } else if (type.equals("collect")) {
                initialTab = 4;
            } else if (type.equals("vip")) {
                initialTab = 5;
            }
        }

        if (initialTab < 0 || initialTab > 5) initialTab = 0;
        keyword = intent.getStringExtra("name");

        fromWelcome = intent.getBooleanExtra("_isFromWelcome", false);
        String action = intent.getAction();
        if (StringUtils.isEmpty(action)) return;
        if (!Intent.ACTION_VIEW.equals(action)) return;

        Uri uri = intent.getData();
        if (uri == null) return;

        String queryKeyword = uri.getQueryParameter("keyword");
        // A link launch is treated like a welcome-flow launch for the recipe request, even when it
        // then redirects to MainActivity.
        fromWelcome = true;

        if (StringUtils.isEmpty(queryKeyword)) {
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
            finish();
            return;
        }

        // Marks the launch for page tracking and sets the inherited openedFromLink flag before the
        // keyword is replaced.
        MSCApp.pageTracker.markLaunch(1, SearchResultActivity.class.getSimpleName());
        openedFromLink = true;
        keyword = queryKeyword;
    }

    /**
     * Holds the views of one item_luckying row. The constructor styles the row once per inflated
     * view: it hides the over and draw markers, caps the name at two ellipsized lines and shows
     * the menu button. bind then only swaps content, so recycled rows keep that styling.
     */
    class GoodsViewHolder {
        private TextView nameView;
        private TextView countView;
        private ImageView image;

        private View menuView;

        public GoodsViewHolder(View view) {

            image = (ImageView) view.findViewById(R.id.item_luckying_img);
            nameView = (TextView) view.findViewById(R.id.item_luckying_name);
            TextViewHelper.setTitleStyle(nameView);
            countView = (TextView) view.findViewById(R.id.item_luckying_count);
            countView.setTextColor(0xffff6767);
            View overView = view.findViewById(R.id.item_luckying_over);
            overView.setVisibility(View.GONE);
            View drawView = view.findViewById(R.id.item_luckying_draw);
            drawView.setVisibility(View.GONE);
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);

            menuView = view.findViewById(R.id.item_luckying_menu);
            menuView.setVisibility(View.VISIBLE);
        }

        public void bind(final ZhenGoodsItemData item) {
            // Loads the picture, renders the name as HTML and prefixes the price with a yuan sign.
            ImageLoader.display(image, item.cpicurl, 0);
            nameView.setText(Html.fromHtml(item.cname));
            countView.setText("￥" + item.cprice);

            // The menu click is rebound on every bind, so a recycled row acts on its current
            // item's cid.
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionMenuHelper.getInstance().showSimpleMenu(activity, item.cid, view, "goods");
                }
            });
        }
    }

    /**
     * Adapter over the shared goods list, read live. loadGoods changes the list and then calls
     * notifyDataSetChanged. getItem and getItemId both return the position.
     */
    class GoodsAdapter extends BaseAdapter {

        private ArrayList<ZhenGoodsItemData> goods;

        public GoodsAdapter(ArrayList<ZhenGoodsItemData> goods) {
            this.goods = goods;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (goods == null)
                return 0;
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsViewHolder holder;
            // Rows are inflated once and then reused through the view tag that holds their
            // GoodsViewHolder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_luckying, null);
                holder = new GoodsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            holder.bind(goods.get(position));
            return convertView;
        }
    }

    /**
     * JSON shape of the exact-match payload parsed in handleAccurateMatch. Either part may be
     * absent, and a card is built only for a non-null part.
     */
    public class Search_accuratematch implements Serializable {
        public Search_accuratematch_mofang mofang;
        public Search_accuratematch_ingredient ingredient;

        public class Search_accuratematch_ingredient implements Serializable {
            public String link;
            public String name;
            public String id;
            public String category;
            public String summary;
            public String viewnum;
            public String imgs;
            public String dateline;
            public String pid;
            public String created;
        }

        public class Search_accuratematch_mofang implements Serializable {

            public String mfid;
            public String subject;
            public String domain;
            public String title;
            public String description;
            public String summary;
            public String wapurl;
            public String inappurl;
            public String fcover;
            public String state;
            public String dateline;
            public String likenum;
            public String viewnum;
            public String replynum;
            public String collnum;

            /**
             * Replaces each null String field with an empty string and leaves fields that are
             * already set unchanged.
             */
            public void fix() {
                if (mfid == null) mfid = "";
                if (subject == null) subject = "";
                if (domain == null) domain = "";
                if (title == null) title = "";
                if (description == null) description = "";
                if (summary == null) summary = "";
                if (wapurl == null) wapurl = "";
                if (inappurl == null) inappurl = "";
                if (fcover == null) fcover = "";
                if (state == null) state = "";
                if (dateline == null) dateline = "";
                if (likenum == null) likenum = "";
                if (collnum == null) collnum = "";
                if (viewnum == null) viewnum = "";
                if (replynum == null) replynum = "";
            }
        }
    }

}
