/*
 * Runs a four-page recipe home screen in one ViewPager: a pull-to-refresh feed with a banner and
 * shortcut header, a category browser, an ingredient browser and a paged video list, indexed 0 to
 * 3 in the order initView adds them to pageViews. Tab labels, shortcut icons and broadcast action
 * 12 move the pager, and HomePagerAdapter.onPageSelected then calls onTabSelected, which restyles
 * the labels and lazily loads that page's data. Both browsers fill from a local cache, then from
 * the network, and flatten their tags into rows of at most three cells, with empty rows as section
 * headers. resumeState links onResume, onPageSelected and loadHomeFeed so a stale feed is fully
 * reloaded after a resume.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.GoodsMain;
import com.solvalor.activity.HealthyActivity;
import com.solvalor.activity.HomeRecommetCollectActivity;
import com.solvalor.activity.HongBeiActivity;
import com.solvalor.activity.JiaChangCaiTypeActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.LuckySignCenterActivity;
import com.solvalor.activity.MMPaiActivity;
import com.solvalor.activity.MoFangListActivity02;
import com.solvalor.activity.MofangDetailsActivity02;
import com.solvalor.activity.PaXingBangActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.RecipeListActivity;
import com.solvalor.activity.RecipeListCommentActivity;
import com.solvalor.activity.SearchActivity;
import com.solvalor.activity.UpLoadRecipeCreate;
import com.solvalor.activity.VideoListActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.activity.YirisancnaListActivity;
import com.solvalor.adapter.FeedAdapter;
import com.solvalor.adapter.RecipeItemAdapter;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.RecipeCategory;
import com.solvalor.bean.RecipeCategoryRecipe;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.HelpViewUtil;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.ViewPagerEx;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the three listed interfaces, the class overrides onClick(View), so every view registered
 * with setOnClickListener(this) is routed through the switch in onClick. The ReceiveListener side
 * only reacts to the actions 0, 3 and 12 that setupHeaderViews registers, and makeView supplies
 * views for a ViewSwitcher.
 */
public class HomeFragment02 extends BaseFragment implements
        RefreshListView.OnRefreshListener, ViewSwitcher.ViewFactory, CenterBroadcastReceiver.ReceiveListener {

    /**
     * Index of the page onTabSelected last handled. It starts at 0, matching the home page shown
     * first, so selecting page 0 before any switch is treated as a repeat and ignored.
     */
    private int currentTab = 0;
    private TextView tabHome, tabCategory, tabIngredient, tabVideo;
    private ViewPagerEx bannerPager;

    /**
     * Page 3 of the pager. Its refresh listener is replaced in setupVideoTab, so its pulls and
     * load-more requests go to loadPage rather than to this fragment's onRefresh.
     */
    private RefreshListView videoList;
    /**
     * Left list shows one row per tag plus a blank trailing row; right list shows the flattened
     * categoryRows plus a trailing placeholder row.
     */
    private ListView leftCategoryList, rightCategoryList;
    private CategoryTagAdapter leftCategoryAdapter;
    private CategoryGridAdapter rightCategoryAdapter;
    /**
     * Same two-pane pattern as the category page, driven by ingredientParents and ingredientRows
     * instead of recipeTags and categoryRows.
     */
    private ListView ingredientLeftList, ingredientRightList;
    private IngredientTagAdapter ingredientLeftAdapter;
    private IngredientGridAdapter ingredientRightAdapter;
    private FeedAdapter feedAdapter;
    /**
     * Request type of the most recent loadHomeFeed call: "0" for the first load, "1" for a pull
     * refresh and "2" for load more. The success callback reads this field, not its own argument,
     * to decide how to merge the batch.
     */
    private String lastRefreshType;
    private TextView bannerTitle;
    private TextView checkInText;
    private ImageView checkInIcon;
    /**
     * Banner list last pushed into bannerPager; applyAdBanner compares new data against it so an
     * unchanged list does not restart the banner.
     */
    private ArrayList<Admagic_home> adList;

    @Override
    public int getLayoutId() {
        return R.layout.lay_user_fragment_rootview;
    }

    /**
     * Builds the title bar, the four tab labels and the four pager pages. The pages must be added
     * to pageViews in the order home, category, ingredient, video so that pager positions match
     * the tab indices used by onTabSelected, onClick and onAction.
     */
    @Override
    public void initView(View root, Bundle savedInstanceState) {
        root.findViewById(R.id.lay_user_fragment_rootview_left_image).setVisibility(View.VISIBLE);
        root.findViewById(R.id.lay_user_fragment_rootview_left_image).setOnClickListener(this);
        TextView tv_right = (TextView) root
                .findViewById(R.id.lay_user_fragment_rootview_right_text);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to an 18
        // dp square by hand; it is placed in the top slot, above the label text.
        Drawable right = getResources().getDrawable(R.drawable.jia_white);
        right.setBounds(0, 0, UiUtils.dip2px(getActivity(), 18),
                UiUtils.dip2px(getActivity(), 18));
        tv_right.setCompoundDrawables(null, right, null, null);
        tv_right.setOnClickListener(new View.OnClickListener() {

            /**
             * 发布菜谱
             */
            @Override
            public void onClick(View v) {
                MSCApp.trackEvent("菜谱_发布菜谱", "菜谱_发布菜谱");
                //如果没有登录就进行登录操作
                if (UserSession.isLoggedIn()) {
                    startActivity(new Intent(getActivity(),
                            UpLoadRecipeCreate.class));
                } else {
                    startActivity(new Intent(getActivity(),
                            LoginActivity.class));
                }

            }
        });

        tv_right.setText("发菜谱");
        tv_right.setVisibility(View.VISIBLE);
        root.findViewById(R.id.lay_user_fragment_rootview_tab00_lay).setVisibility(View.VISIBLE);
        tabHome = (TextView) root.findViewById(R.id.lay_user_fragment_rootview_tab00);
        tabCategory = (TextView) root.findViewById(R.id.lay_user_fragment_rootview_tab01);
        tabIngredient = (TextView) root.findViewById(R.id.lay_user_fragment_rootview_tab02);
        tabVideo = (TextView) root.findViewById(R.id.lay_user_fragment_rootview_tab03);
        tabHome.setText("首页");
        tabCategory.setText("分类");
        tabIngredient.setText("食材");
        tabVideo.setText("视频");
        tabHome.setOnClickListener(this);
        tabCategory.setOnClickListener(this);
        tabIngredient.setOnClickListener(this);
        tabVideo.setOnClickListener(this);
        // 18 sp marks the selected tab and 14 sp the others; onTabSelected applies the same two
        // sizes when the page changes, and the home tab starts selected.
        tabHome.setTextSize(18);
        tabCategory.setTextSize(14);
        tabIngredient.setTextSize(14);
        tabVideo.setTextSize(14);
        viewPager = (ViewPager) root.findViewById(R.id.lay_user_fragment_rootview_viewpager);
        // The home list is created here but its header and adapter are only attached later in
        // setupMainList, after the pager is set up.
        homeList = createRefreshListView();
        MSCApp.tagView(homeList, "首页信息流（老版本）");
        pageViews.add(homeList);
        setupCategoryTab();
        setupIngredientTab();
        setupVideoTab();
        pagerAdapter = new HomePagerAdapter();
        // A limit of 5 exceeds the four pages, so the pager keeps every page attached and their
        // lists keep scroll position and data when switching tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // The same HomePagerAdapter object serves as the page change listener, so every page
        // change ends in onTabSelected.
        viewPager.setOnPageChangeListener(pagerAdapter);
        setupMainList(root);
        // pendingPage holds any page requested through setPendingPage before the views existed (0
        // by default). Setting it to -1 afterwards tells setPendingPage that the pager now exists
        // and it may switch directly.
        viewPager.setCurrentItem(pendingPage);
        pendingPage = -1;

    }

    /**
     * Inflates the shared two-list layout for the category page and links the two lists: tapping a
     * tag on the left jumps the right list to that tag's section, and scrolling the right list
     * moves the left highlight to the section at the top.
     */
    private void setupCategoryTab() {
        View categoryLayout = getActivity().getLayoutInflater().inflate(R.layout.lay_category, null);
        pageViews.add(categoryLayout);
        leftCategoryList = (ListView) categoryLayout.findViewById(R.id.category_lib_listview);
        rightCategoryList = (ListView) categoryLayout.findViewById(R.id.category_lab_listview);
        leftCategoryAdapter = new CategoryTagAdapter();
        rightCategoryAdapter = new CategoryGridAdapter();
        leftCategoryList.setAdapter(leftCategoryAdapter);
        rightCategoryList.setAdapter(rightCategoryAdapter);

        leftCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The left adapter reports one row more than recipeTags holds; that trailing row
                // has no tag, so a tap on it is ignored.
                if (position == recipeTags.size()) {
                    return;
                }
                selectedCategoryIndex = position;
                leftCategoryAdapter.notifyDataSetChanged();
                // categoryPositions holds, for each tag index, the row index of that tag's header
                // in categoryRows, so the jump lands on the section start.
                rightCategoryList.setSelection(categoryPositions.get(position));


            }
        });

        rightCategoryList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Before buildCategoryItems has run there are no sections, and indexing
                // categoryRows would fail.
                if (categoryPositions.isEmpty()) {
                    return;
                }
                // 取相应的右侧listview的title对应的row来查看它对应的titleindex
                // 如果这是一个title

                if (categoryRows.get(firstVisibleItem).isEmpty()) {

                    firstVisibleItem += 1;

                }
                // 如果是选中的标题
                if (selectedCategoryIndex == categoryRows
                        .get(firstVisibleItem).get(0).titleIndex) {
                    return;
                }
                // 更新左侧listview的selectedIndex
                selectedCategoryIndex = categoryRows.get(firstVisibleItem)
                        .get(0).titleIndex;
                leftCategoryAdapter.notifyDataSetChanged();

                syncLeftCategoryScroll();
            }
        });
    }


    /**
     * Keeps the highlighted left row on screen. If it is at or below the last visible row, the
     * list scrolls to one row past it; if at or above the first visible row, it scrolls to the top
     * for indices 0 to 2, else to one row before it. Example: selected 7 with last visible 6
     * scrolls to 8; selected 5 with first visible 5 scrolls to 4.
     */
    private void syncLeftCategoryScroll() {
        if (selectedCategoryIndex >= leftCategoryList.getLastVisiblePosition()) {
            // A synthetic ACTION_CANCEL ends any touch or fling in progress on the left list, so
            // the smooth scroll that follows is not overridden by the user's gesture.
            leftCategoryList.dispatchTouchEvent(MotionEvent
                    .obtain(SystemClock.uptimeMillis(), SystemClock
                                    .uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            0, 0, 0));
            leftCategoryList.smoothScrollToPosition(selectedCategoryIndex + 1);
        } else if (selectedCategoryIndex <= leftCategoryList.getFirstVisiblePosition()) {
            leftCategoryList.dispatchTouchEvent(MotionEvent
                    .obtain(SystemClock.uptimeMillis(), SystemClock
                                    .uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            0, 0, 0));
            if (selectedCategoryIndex < 3) {
                leftCategoryList.smoothScrollToPosition(0);
            } else {
                leftCategoryList
                        .smoothScrollToPosition(selectedCategoryIndex - 1);
            }
        }

    }

    /**
     * Builds page 3. createRefreshListView registers this fragment as refresh listener, and this
     * method replaces it so pull-to-refresh and load more both call loadPage with the list's page
     * number.
     */
    private void setupVideoTab() {
        videoList = createRefreshListView();
        pageViews.add(videoList);
        videoAdapter = new RecipeItemAdapter(this, videoItems);
        videoList.setAdapter(videoAdapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to
                // index videoItems; taps on headers or the footer fall outside the range and are
                // ignored.
                position -= videoList.getHeaderViewsCount();
                if (position < 0 || position >= videoItems.size()) {
                    return;
                }
                MSCApp.trackClick("菜谱_导航_视频_菜谱");
                Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
                // The detail screen takes the recipe id as an int, so the string id is parsed
                // here; a non-numeric id makes parseInt throw NumberFormatException.
                intent.putExtra("id", Integer.parseInt(videoItems.get(position).id));
                intent.putExtra("title", videoItems.get(position).title);
                startActivity(intent);
            }
        });
        videoList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(int page, int pageSize) {
                loadPage(page);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadPage(page);
            }

            @Override
            public void onItemPress(int position) {
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });
    }


    /**
     * Fetches one page of video recipes. Page 1 replaces videoItems and later pages append. The
     * full-screen loading state shows only while isFirstPage is true, which stays so until a first
     * non-empty page arrives. Both empty and failed first loads leave isFirstPage true, so
     * onTabSelected loads page 1 again on the next visit to the video tab.
     */
    public void loadPage(final int page) {
        if (isFirstPage) {
            showState(1);
        }
        CommentApi.getVideoRecipes(getActivity(), String.valueOf(page), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final ArrayList<RecipeItemData> datas = (ArrayList<RecipeItemData>) result;
                if (datas == null) {
                    // A null result is treated as failure with code -99 so it takes the same error
                    // path as a network error.
                    onFailure(-99);
                } else {
                    hideStateViews();
                    if (page == 1) {
                        videoItems.clear();
                        // An empty first page shows the empty message and returns early, leaving
                        // the list cleared and isFirstPage unchanged.
                        if (datas.isEmpty()) {
                            videoList.setPageResult(0, "这里还是空的哦~");
                            return;
                        }
                    }
                    if (isFirstPage) {
                        isFirstPage = false;
                    }
                    videoItems.addAll(datas);
                    videoAdapter.notifyDataSetChanged();
                    // The list receives the size of this batch, not the total held in videoItems.
                    videoList.setListCount(datas.size());
                }
            }

            @Override
            public void onFailure(int error) {
                hideStateViews();
                // Before any page has loaded, the failure is shown as the list's page result
                // message; after that, only the load-more attempt is marked failed and the
                // existing items stay.
                if (isFirstPage) {
                    videoList.setPageResult(0, "加载失败");
                } else {
                    videoList.loadFailed();
                }
            }
        });
    }

    /**
     * Sets the flag read by onTabShown; nothing else in this fragment reads it.
     */
    public void markNeedsRefresh() {
        needsRefresh = true;
    }


    /**
     * Called when this fragment's tab is shown. Only when the home page is current does it scroll
     * the feed to top and, if markNeedsRefresh was called, refresh page 1 with size 10. The flag
     * is cleared in both cases, so a pending refresh is dropped when another page is current.
     */
    public void onTabShown() {
        if (viewPager.getCurrentItem() == 0) {
            scrollToTop(homeList);
            if (needsRefresh) {
                needsRefresh = false;
                onRefresh(1, 10);
            }
        }
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    /**
     * Creates a full-size list with no dividers or selector highlight and registers this fragment
     * as its refresh listener. Both the home and video lists come from here; the video list later
     * replaces the listener.
     */
    private RefreshListView createRefreshListView() {
        final RefreshListView listView = new RefreshListView(getActivity());
        listView.setDivider(null);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setSelector(android.R.color.transparent);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setOnRefreshListener(this);
        listView.setDoubleClick(true);
        return listView;
    }

    /**
     * Reacts to a page selection. Indices outside 0 to 3 and the already-current tab are ignored.
     * The old tab's scroll-to-top button is hidden before currentTab is updated, which is why
     * currentTab is assigned last.
     */
    private void onTabSelected(int index) {
        if (index < 0 || index > 3) {
            return;
        }
        if (index == currentTab) {
            return;
        }
        hideStateViews();
        if (index == 0) {
            //首页数据没有加载成功的话加载一下
            if (homeDataPending) {
                try {
                    loadHomeData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the home and video lists have scroll-to-top buttons; the button of the tab being
        // left is hidden so it does not float over the new page.
        if (currentTab == 0) {
            homeList.hideScrollToTop();
        } else if (currentTab == 3) {
            videoList.hideScrollToTop();
        }
        tabHome.setTextSize(index == 0 ? 18 : 14);
        tabCategory.setTextSize(index == 1 ? 18 : 14);
        tabIngredient.setTextSize(index == 2 ? 18 : 14);
        tabVideo.setTextSize(index == 3 ? 18 : 14);

        // The category and ingredient loaders return at once after their first successful load, so
        // these calls are cheap on later visits; the video list only loads page 1 while no page
        // has succeeded.
        if (index == 2) {
            loadIngredientTab();
        } else if (index == 1) {
            loadCategoryTab();
        } else if (index == 3 && isFirstPage) {
            loadPage(1);
        }
        currentTab = index;
    }

    // 首页轮播图
    private ViewPagerEx.ItemListener bannerAdapter = new ViewPagerEx.ItemListener() {
        @Override
        public View createView(Object obj) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Light grey shows behind the slide until the cover image finishes loading.
            image.setBackgroundColor(0xFFF2F2F2);
            GlideHelper.loadCropped(HomeFragment02.this, ((Admagic_home) obj).cover, image, screenWidth, screenWidth / 2, GlideHelper.CropType.centerCrop, 0.1f);
            return image;
        }

        @Override
        public void onItemSelected(int position, Object obj) {
            // The caption under the banner follows the selected slide's subject text.
            bannerTitle.setText(((Admagic_home) obj).subject);
        }

        @Override
        public void onItemClick(int position, Object obj) {
            // A slide tap opens the ad's target, reports the click by ad id, and logs two events:
            // the tracking label uses a 1-based slide number and the banner report uses the
            // 0-based position, so slide 0 is logged as 1 and reported as 0.
            AdNavigator.open(getActivity(), (Admagic_home) obj);
            CommentApi.reportAdClick(getActivity(), ((Admagic_home) obj).adid, "ad", "ms3");
            MSCApp.trackEvent("菜谱_幻灯_" + (position + 1), "菜谱_幻灯");
            CommentApi.reportBannerClick(getActivity(), position, "ms3");
        }
    };

    /**
     * Attaches the feed adapter and header to the home list and starts the first feed load with
     * type "0". The header must be added before setAdapter. The adapter's refresh button scrolls
     * to top and loads with type "1", the same type as a pull refresh.
     */
    private void setupMainList(View rootView) {
        feedAdapter = new FeedAdapter(HomeFragment02.this, feedItems);
        feedAdapter.setOnRefreshClickListener(new FeedAdapter.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {
                scrollToTop(homeList);
                loadHomeFeed("1");
            }
        });
        homeList.setOnRefreshListener(this);
        homeList.setHasScrollToTopView(false);
        // The scroll-to-top button lives in the fragment's root layout rather than in the list, so
        // the list is given that view to show and hide.
        homeList.set_scrollToTopView_baselayout(rootView.findViewById(R.id.base_scrolltotopview));
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.lay_frg_home02, null);
        setupHeaderViews(headerView);
        homeList.addHeaderView(headerView);
        homeList.setAdapter(feedAdapter);
        loadHomeFeed("0");
    }

    /**
     * The first resume after creation only moves resumeState from 0 to 1, since the feed was just
     * loaded. On later resumes, if the adapter reports it needs a refresh, resumeState becomes 2:
     * on the home page the feed reloads now; on another page the reload waits until onPageSelected
     * sees page 0 with state 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resumeState == 0) {
            resumeState = 1;
            return;
        }
        // feedAdapter and viewPager are created in initView, so a resume before views exist
        // returns here.
        if (feedAdapter == null) {
            return;
        }
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() == 0) {
            if (feedAdapter.checkNeedRefresh()) {
                resumeState = 2;
                onRefresh(1, 10);
            }
        } else {
            if (feedAdapter.checkNeedRefresh()) {
                resumeState = 2;
            }
        }
    }

    /**
     * Consumes the post-resume state: when resumeState is 2 it drops back to 1 and the request is
     * sent as type "0", the same as a first load, whatever the caller asked for. Otherwise the
     * caller's type goes through unchanged.
     */
    private String resolveRequestType(String requestType) {
        if (resumeState == 2) {
            resumeState = 1;
            return "0";
        }
        return requestType;
    }

    /**
     * Loads one feed batch. fromResume is read before resolveRequestType resets resumeState, so
     * the callback still knows this load came from a resume. A call made while another request is
     * in flight only updates lastRefreshType and returns; feedLoading is cleared in both
     * callbacks.
     */
    private void loadHomeFeed(final String requestType) {
        final boolean fromResume = resumeState == 2;
        lastRefreshType = requestType;
        if (feedLoading) {
            return;
        }
        if (feedAdapter != null) {
            feedAdapter.checkNeedRefresh();
        }
        feedLoading = true;
        String freshType = resolveRequestType(requestType);
        // The adapter supplies the paging cursor and offset, so where the next batch starts is
        // tracked inside FeedAdapter, not here.
        CommentApi.getHomeFeed(getActivity(), freshType, feedAdapter.getFeedCursor(), feedAdapter.getFeedOffset(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final ArrayList<Admagic_home> feedList = (ArrayList<Admagic_home>) result;
                // A null batch goes through onFailure with -98, which also clears feedLoading;
                // returning without that would leave every later feed request blocked.
                if (feedList == null) {
                    onFailure(-98);
                    return;
                }

                // 如果是从后台切回来，需要清空数据。
                if (fromResume) {
                    feedItems.clear();
                }
                feedLoading = false;
                final String type = lastRefreshType;
                int size = feedItems.size();
                // 下拉刷新：移除旧的 -11 标记项，新数据放在最前面
                if (type.equals("1") && !fromResume) {
                    if (feedItems != null && feedItems.size() > 0) {
                        int deleteIndex = -1;
                        for (int i = 0; i < feedItems.size(); i++) {
                            if (feedItems.get(i).templetid != null && feedItems.get(i).templetid.equals("-11")) {
                                deleteIndex = i;
                                break;
                            }
                        }
                        if (deleteIndex >= 0 && deleteIndex < feedItems.size()) {
                            feedItems.remove(deleteIndex);
                        }
                    }
                    Admagic_home admagic_home = new Admagic_home();
                    admagic_home.templetid = "-11";
                    feedList.add(admagic_home);
                    feedItems.addAll(0, feedAdapter.filterItems(feedList, type, fromResume));
                } else {
                    // First loads, load-more batches and post-resume reloads are appended at the
                    // end after filtering.
                    feedItems.addAll(feedAdapter.filterItems(feedList, type, fromResume));
                }
                feedAdapter.notifyDataSetChanged();

                // The list receives a fixed count of 20 for every feed batch, whatever the batch
                // size.
                homeList.setListCount(20);
            }

            @Override
            public void onFailure(int error) {
                feedLoading = false;
                homeList.loadFailed();
            }
        });
    }

    /**
     * The host toggles menu visibility when this fragment is shown or hidden. The root view is
     * hidden along with it and the floating scroll-to-top button is hidden too; on becoming
     * visible the feed adapter redraws.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // 如果还没创建View，不需要做下面的工作了
        if (getView() == null) {
            return;
        }
        getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            if (homeList != null) {
                homeList.hideScrollToTop();
            }
            return;
        }
        if (feedAdapter == null) {
            return;
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the feed header: search bar, check-in area, banner and two rows of shortcut icons. It
     * sizes the banner to half the screen width and gives the first icon of each row a left margin
     * of one twentieth of the width (54 px on a 1080 px screen), then registers broadcast actions
     * and starts the banner request.
     */
    private void setupHeaderViews(View home02View) {
        home02View.findViewById(R.id.frg_home02_banner_title_lay).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_qiandao_lay).setOnClickListener(this);
        checkInText = (TextView) home02View.findViewById(R.id.frg_home02_qiandao_text);
        checkInIcon = (ImageView) home02View.findViewById(R.id.frg_home02_qiandao_icon);
        bannerPager = (ViewPagerEx) home02View.findViewById(R.id.frg_home02_viewpager);
        // Passes the outer page pager to the banner so horizontal swipes on the banner are
        // arbitrated between the two pagers.
        bannerPager.setInterceptTouchEvent(viewPager);
        homeList.setAdViewId(2131296578L);
        bannerPager.setViewPagerExListener(bannerAdapter);
        bannerTitle = (TextView) home02View.findViewById(R.id.frg_home02_viewpager_title);
        //计算banner的高度
        PercentRelativeLayout.LayoutParams percentLayoutParams = (PercentRelativeLayout.LayoutParams) bannerPager
                .getLayoutParams();
        // Height is half the width, e.g. 720 px wide gives 360 px, matching the crop size in
        // bannerAdapter so covers fill the pager.
        percentLayoutParams.height = screenWidth / 2;
        bannerPager.setLayoutParams(percentLayoutParams);

        View v = home02View.findViewById(R.id.frg_home02_top_circle_lay00);
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The cast yields null if the view has no layout params yet, in which case the margin is
        // left as laid out.
        if (params0 != null) {
            params0.leftMargin = screenWidth / 20;
            v.setLayoutParams(params0);
        }

        View category_lab = home02View.findViewById(R.id.frg_home02_top_circle_lay10);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) category_lab.getLayoutParams();
        if (params1 != null) {
            params1.leftMargin = screenWidth / 20;
            category_lab.setLayoutParams(params1);
        }
        v.setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay01).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay02).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay05).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay03).setOnClickListener(this);

        category_lab.setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay11).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay12).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay15).setOnClickListener(this);
        home02View.findViewById(R.id.frg_home02_top_circle_lay13).setOnClickListener(this);

        setupHelpView(home02View);

        // Actions 0, 3 and 12 arrive through onAction: reload check-in status, mark as not checked
        // in, and switch page.
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        CenterBroadcastReceiver.requireInstance().addListener(3, this);
        CenterBroadcastReceiver.requireInstance().addListener(12, this);
        // 获取首页数据(广告)
        try {
            loadHomeData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first-use help overlay on the header only when the HOME help type reports it is
     * still due. Tapping the overlay or its close button both dismiss it.
     */
    private void setupHelpView(View headerView) {
        HelpViewUtil.HelpViewType checkType = null;
        if (HelpViewUtil.HelpViewType.HOME.has_HelpView(getActivity())) {
            checkType = HelpViewUtil.HelpViewType.HOME;
        }
        if (checkType == null) {
            return;
        }
        helpView = headerView.findViewById(R.id.frg_home02_help_lay);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHelp();
            }
        };
        helpView.setVisibility(View.VISIBLE);
        helpView.setOnClickListener(onClick);
        headerView.findViewById(R.id.frg_home02_help_close).setOnClickListener(onClick);
    }

    /**
     * Hides the overlay if it was shown and clears the HOME help flag, so has_HelpView is asked
     * again with the cleared flag on the next header setup. Also called from the welfare shortcut.
     */
    private void dismissHelp() {
        if (helpView != null) {
            helpView.setVisibility(View.GONE);
        }
        HelpViewUtil.HelpViewType.HOME.clear_HelpView(getActivity());
    }

    /**
     * Requests banner data and refreshes the check-in state. The full-screen loading and error
     * states show only while homeDataPending is true; after the first success, later failures
     * leave the current banner and return quietly. Any exception while applying the result is
     * turned into onFailure(-98).
     */
    private void loadHomeData() {
        if (homeDataPending) {
            showState(1);
        }
        loadCheckInStatus();
        ApiClient.getHomeAdverts(getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The pull-to-refresh indicator is stopped before the result is checked, so it
                // ends even when the data is empty or invalid.
                homeList.refreshComplete();
                try {
                    HashMap<String, Object> info = (HashMap<String, Object>) result;
                    if (info == null || info.isEmpty()) {
                        onFailure(-98);
                        return;
                    }
                    if (homeDataPending) {
                        homeDataPending = false;
                        hideStateViews();
                    }
                    applyAdBanner(info);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-98);
                }
            }

            @Override
            public void onFailure(int error) {
                if (!homeDataPending) {
                    return;
                }
                // State 2 with a listener shows the error view whose tap calls loadHomeData again.
                setState(2, new View.OnClickListener() {
                    public void onClick(View v) {
                        loadHomeData();
                    }
                });
            }
        });
    }

    /**
     * Only the exact string "1" counts as checked in; null, empty or any other value shows the
     * check-in prompt with its icon.
     */
    private void updateCheckInState(String status) {
        if (StringUtils.isEmpty(status)
                || !status.equals("1")) {
            checkInIcon.setVisibility(View.VISIBLE);
            checkInText.setText("今日签到");
            checkInText.setTextColor(0xFF999999);
        } else {
            checkInIcon.setVisibility(View.GONE);
            checkInText.setText("已签到");
            checkInText.setTextColor(0xFFCCCCCC);
        }
    }

    /**
     * Reads the banner list stored under the "advert_getMscAdMagicList" key. An empty or missing
     * list keeps the current banner, and an unchanged list is skipped so the pager does not
     * restart. New lists auto-advance every 5000 ms.
     */
    private void applyAdBanner(HashMap<String, Object> info) {
        final ArrayList<Admagic_home> admagicLists = (ArrayList<Admagic_home>) info.get("advert_getMscAdMagicList");
        if (admagicLists == null || admagicLists.isEmpty()) {
            return;
        }
        if (!AdNavigator.isChanged(adList, admagicLists)) {
            return;
        }

        bannerPager.loadData(admagicLists, 5000, true);
        adList = admagicLists;
    }

    @Override
    public View makeView() {
        // Switcher views come from the AdNavigator instance, so their look is defined there.
        return AdNavigator.getInstance().makeSwitcherView(getActivity());
    }


    //加载今天是否签到
    private void loadCheckInStatus() {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        ApiClient.getCheckInStatus(getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                updateCheckInState((String) result);
            }

            @Override
            public void onFailure(int error) {
                userInfoRetryCount++;
                if (userInfoRetryCount > 3) {
                    return;
                }
                loadCheckInStatus();
            }
        });
    }

    /**
     * Handles broadcast actions registered in setupHeaderViews. Action 3 passes "0", which
     * updateCheckInState treats as not checked in. Action 12 reads "pagerIndex" and maps any value
     * outside 0 to 2, or a null intent, to page 0, so the video page cannot be opened this way.
     */
    @Override
    public void onAction(int action, Intent intent) {
        switch (action) {
            case 0:
                loadCheckInStatus();
                break;
            case 3:
                //更新签到状态
                updateCheckInState("0");
                break;
            case 12://广播跳转页面
                int index = 0;
                if (intent != null) {
                    index = intent.getIntExtra("pagerIndex", 0);
                    index = index < 0 || index > 2 ? 0 : index;
                }
                viewPager.setCurrentItem(index);
                break;
        }
    }

    // 页面创建前只记录要显示的页，创建后直接切换
    public void setPendingPage(int page) {
        if (page < 0 || page > 2) {
            page = 0;
        }
        if (pendingPage == 0) {
            pendingPage = page;
            return;
        }
        if (pendingPage == -1) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Pull refresh on the home list reloads the banner and check-in state, then loads the feed as
     * type "1". The page and size arguments are not used.
     */
    @Override
    public void onRefresh(int page, int pageSize) {
        try {
            loadHomeData();
            MSCApp.trackClick("菜谱_信息流_下拉刷新");
            loadHomeFeed("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load more always requests type "2"; paging position comes from the feed adapter's cursor and
     * offset.
     */
    @Override
    public void onLoadMore(int page, int pageSize) {
        MSCApp.trackClick("菜谱_信息流_上拉加载");
        loadHomeFeed("2");
    }

    @Override
    public void onItemPress(int position) {
    }

    /**
     * Always false for the home list.
     */
    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * Renders categoryRows on the right list. An empty row is a section title; any other row holds
     * one to three entries shown in three fixed cells. Each entry is a normal tag, a "展开分类" entry
     * that lifts the section's limit, or a "收起分类" entry that restores the limit of 18.
     */
    private class CategoryGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (categoryRows == null) {
                return 0;
            }
            // One extra row past categoryRows is a placeholder drawn at the end of the list.
            return categoryRows.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Item identity is just the row index; rows are read from categoryRows directly in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CategoryHolder holder = null;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.item_category_gridview, null);
                holder = new CategoryHolder(view);
                view.setTag(holder);
            } else {
                holder = (CategoryHolder) view.getTag();
            }

            // 最后一行为占位行，隐藏标题和内容
            if (position == categoryRows.size()) {
                holder.titleLayout.setVisibility(View.INVISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                return view;
            }
            // 如果是title
            if (categoryRows.get(position).isEmpty()) {
                holder.contentLayout.setVisibility(View.GONE);
                if (position == 0) {
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    // 不是第一个的话显示titleview(根据下一个)
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setText(categoryRows.get(position + 1)
                            .get(0).parent_tagname);
                }

            } else {
                // Recycled rows carry the previous row's visibility and listeners, so cells 2 and
                // 3 are reset to empty and unclickable first and only turned on when this row has
                // enough entries.
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);
                holder.child02Layout.setVisibility(View.INVISIBLE);
                holder.child03Layout.setVisibility(View.INVISIBLE);
                holder.child02ImgLayout.setVisibility(View.GONE);
                holder.child03ImgLayout.setVisibility(View.GONE);
                holder.child02Layout.setOnClickListener(null);
                holder.child03Layout.setOnClickListener(null);
                // 左边的一个
                if (categoryRows.get(position).get(0).isCloseMore) {
                    holder.child01ImgLayout.setVisibility(View.GONE);
                    holder.child01Text
                            .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                    holder.child01Text.setTextColor(0xFF999999);
                    holder.child01Text.setText("收起分类");
                    holder.child01Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            categoryLimits.set(categoryRows.get(position).get(0).titleIndex, 18);
                            rightCategoryList.setSelection(categoryPositions.get(categoryRows.get(position).get(0).titleIndex));
                            recipeHandler.sendEmptyMessageDelayed(1, 200);
                        }
                    });
                } else {
                    // Entries with a picture show the image above plain text; entries without one
                    // show only the bordered text.
                    if (StringUtils.isEmpty(categoryRows.get(position).get(0).pic)) {
                        holder.child01ImgLayout.setVisibility(View.GONE);
                        holder.child01Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                    } else {
                        holder.child01Text.setBackgroundResource(0);
                        holder.child01ImgLayout.setVisibility(View.VISIBLE);
                        GlideHelper.loadImage(HomeFragment02.this, categoryRows.get(position).get(0).pic,
                                holder.child01Img,
                                0, 0, R.drawable.image_back_circle);
                    }
                    holder.child01Text.setTextColor(0xFF111111);
                    holder.child01Text.setText(categoryRows.get(position).get(0).tagname);
                    holder.child01Layout.setOnClickListener(new CategoryClickListener(categoryRows.get(position).get(0)));
                }
                if (categoryRows.get(position).size() > 1) {
                    holder.child02Layout.setVisibility(View.VISIBLE);
                    // Cell 2 never shows "展开分类": with a limit of 18 the last shown entry is j =
                    // 17, and 17 mod 3 = 2 puts it in the third cell, so only cell 3 checks
                    // isShowMore.
                    if (categoryRows.get(position).get(1).isCloseMore) {
                        holder.child02ImgLayout.setVisibility(View.GONE);
                        holder.child02Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        holder.child02Text.setTextColor(0xFF999999);
                        holder.child02Text.setText("收起分类");
                        holder.child02Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                categoryLimits.set(categoryRows.get(position).get(1).titleIndex, 18);
                                rightCategoryList.setSelection(categoryPositions.get(categoryRows.get(position).get(1).titleIndex));
                                recipeHandler.sendEmptyMessageDelayed(1, 200);
                            }
                        });
                    } else {
                        if (StringUtils.isEmpty(categoryRows.get(position).get(1).pic)) {
                            holder.child02ImgLayout.setVisibility(View.GONE);
                            holder.child02Text
                                    .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        } else {
                            holder.child02ImgLayout.setVisibility(View.VISIBLE);
                            holder.child02Text.setBackgroundResource(0);
                            GlideHelper.loadImage(HomeFragment02.this, categoryRows.get(position).get(1).pic,
                                    holder.child02Img,
                                    0, 0, R.drawable.image_back_circle);
                        }
                        holder.child02Text.setTextColor(0xFF111111);
                        holder.child02Text.setText(categoryRows.get(position).get(1).tagname);
                        holder.child02Layout.setOnClickListener(new CategoryClickListener(categoryRows.get(position).get(1)));
                    }
                }
                if (categoryRows.get(position).size() > 2) {
                    holder.child03Layout.setVisibility(View.VISIBLE);
                    if (categoryRows.get(position).get(2).isCloseMore) {
                        holder.child03ImgLayout.setVisibility(View.GONE);
                        holder.child03Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        holder.child03Text.setTextColor(0xFF999999);
                        holder.child03Text.setText("收起分类");
                        holder.child03Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                categoryLimits.set(categoryRows.get(position).get(2).titleIndex, 18);
                                rightCategoryList.setSelection(categoryPositions.get(categoryRows.get(position).get(2).titleIndex));
                                recipeHandler.sendEmptyMessageDelayed(1, 200);
                            }
                        });
                    } else if (categoryRows.get(position).get(2).isShowMore) {
                        holder.child03ImgLayout.setVisibility(View.GONE);
                        holder.child03Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        holder.child03Text.setTextColor(0xFF999999);
                        holder.child03Text.setText("展开分类");
                        holder.child03Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                categoryLimits.set(categoryRows.get(position).get(2).titleIndex, Integer.MAX_VALUE);
                                buildCategoryItems(false);
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (StringUtils.isEmpty(categoryRows.get(position).get(2).pic)) {
                            holder.child03ImgLayout.setVisibility(View.GONE);
                            holder.child03Text
                                    .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        } else {
                            holder.child03ImgLayout.setVisibility(View.VISIBLE);
                            holder.child03Text.setBackgroundResource(0);
                            GlideHelper.loadImage(HomeFragment02.this, categoryRows.get(position).get(2).pic,
                                    holder.child03Img,
                                    0, 0, R.drawable.image_back_circle);
                        }
                        holder.child03Text.setTextColor(0xFF111111);
                        holder.child03Text.setText(categoryRows.get(position).get(2).tagname);
                        holder.child03Layout.setOnClickListener(new CategoryClickListener(categoryRows.get(position).get(2)));
                    }
                }
                // 每个分类内按行序号调整上边距
                int postion = position - categoryPositions.get(categoryRows.get(position).get(0).titleIndex) - 1;
                if (postion > 2 && postion % 3 == 0) {
                    holder.contentLayout.setPadding(0, UiUtils.dip2px(getActivity(), 30), 0, 0);
                } else {
                    holder.contentLayout.setPadding(0, UiUtils.dip2px(getActivity(), 20), 0, 0);
                }
            }

            return view;
        }

        /**
         * Caches the title views, the content row and the three cells' container, image area,
         * image and label found in item_category_gridview, so getView avoids repeated lookups on
         * recycled rows.
         */
        class CategoryHolder {
            public View titleLayout;
            public TextView titleText;
            public LinearLayout contentLayout;
            public View child01Layout;
            public View child02Layout;
            public View child03Layout;
            public View child01ImgLayout;
            public View child02ImgLayout;
            public View child03ImgLayout;
            public ImageView child01Img;
            public ImageView child02Img;
            public ImageView child03Img;

            public TextView child01Text;
            public TextView child02Text;
            public TextView child03Text;
            public int imageSize;

            public CategoryHolder(View convertView) {
                titleLayout = convertView
                        .findViewById(R.id.item_category_gridview_title_lay);
                titleText = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_title_textview);
                // 下面的layout
                contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_category_gridview_content_lay);
                // 上面的三个viewlayout
                child01Layout = convertView
                        .findViewById(R.id.item_category_gridview_content_child01);
                child02Layout = convertView
                        .findViewById(R.id.item_category_gridview_content_child02);
                child03Layout = convertView
                        .findViewById(R.id.item_category_gridview_content_child03);

                child01ImgLayout = convertView
                        .findViewById(R.id.item_category_gridview_content_child01_imglay);
                child02ImgLayout = convertView
                        .findViewById(R.id.item_category_gridview_content_child02_imglay);
                child03ImgLayout = convertView
                        .findViewById(R.id.item_category_gridview_content_child03_imglay);

                child01Img = (ImageView) convertView
                        .findViewById(R.id.item_category_gridview_content_child01_img);
                child02Img = (ImageView) convertView
                        .findViewById(R.id.item_category_gridview_content_child02_img);
                child03Img = (ImageView) convertView
                        .findViewById(R.id.item_category_gridview_content_child03_img);

                child01Text = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_content_child01_text);
                child02Text = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_content_child02_text);
                child03Text = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_content_child03_text);
                imageSize = UiUtils.dip2px(getActivity(), 55);
            }
        }

        /**
         * Opens the screen for one right-list entry. A non-empty idx marks a fixed shortcut
         * handled by openTag. Otherwise type "101" opens the detail screen with the raw id, and
         * any other type opens a recipe list with id, title and type parsed to int; a non-numeric
         * id becomes 0 and a non-numeric type becomes 4.
         */
        class CategoryClickListener implements View.OnClickListener {
            private RecipeCategoryRecipe.CategoryListRecipe recipe;

            public CategoryClickListener(RecipeCategoryRecipe.CategoryListRecipe recipe) {
                this.recipe = recipe;
            }

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(recipe.idx)) {
                    openTag(recipe.idx);
                    return;
                }

                if (!StringUtils.isEmpty(recipe.tagname) && recipe.tagname.equals("推荐")) {
                    MSCApp.trackClick("菜谱_分类_推荐_推荐分类");
                }
                if (recipe.type.equals("101")) {
                    Intent intent = new Intent(getActivity(),
                            MofangDetailsActivity02.class);
                    intent.putExtra("mfid", recipe.id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            RecipeListActivity.class);
                    intent.putExtra("id", StringUtils.toInt(recipe.id, 0));
                    intent.putExtra("title", recipe.tagname);
                    intent.putExtra("type", StringUtils.toInt(recipe.type, 4));
                    startActivity(intent);
                }
            }

        }
    }

    // 左侧的category标签
    private class CategoryTagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (recipeTags == null) {
                return 0;
            }
            // The extra row past recipeTags is blank and ignored by the left list's click
            // listener.
            return recipeTags.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return recipeTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout tabLayout = new LinearLayout(getActivity());
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(getActivity(), 50)));
            if (selectedCategoryIndex == position) {
                View topLeftView = new View(getActivity());
                LinearLayout.LayoutParams topLeftViewParam = new LinearLayout.LayoutParams(
                        UiUtils.dip2px(getActivity(), 5), LinearLayout.LayoutParams.MATCH_PARENT);
                topLeftViewParam.topMargin = topLeftViewParam.bottomMargin = UiUtils
                        .dip2px(getActivity(), 2);
                topLeftViewParam.weight = 1.0f;
                topLeftView.setBackgroundColor(0xFFFF6767);
                topLeftView.setLayoutParams(topLeftViewParam);
                tabLayout.addView(topLeftView);
            }
            TextView tabView = new TextView(getActivity());
            LinearLayout.LayoutParams tabViewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabViewParam.weight = 1.0f;
            tabView.setLayoutParams(tabViewParam);
            tabView.setTextSize(14);
            if (selectedCategoryIndex == position) {
                tabView.setTextColor(0xFFFF6767);
                tabLayout.setBackgroundResource(R.color.back_color);
                tabView.setPadding(0, 0, 0, 0);
            } else {
                tabView.setTextColor(0xFF111111);
                tabLayout.setBackgroundColor(0xFFF0F0F0);
                tabView.setPadding(UiUtils.dip2px(getActivity(), 5), 0, 0, 0);
            }
            tabView.setGravity(Gravity.CENTER);
            if (position != recipeTags.size()) {
                // Tag names can carry a literal backslash-n sequence, which is turned into a real
                // line break so long names wrap in the label.
                tabView.setText(recipeTags.get(position).tagname.replace("\\n", "\n"));
            }
            tabLayout.addView(tabView);
            return tabLayout;
        }

    }

    /**
     * Page views in pager order; HomePagerAdapter reads them by position, so an entry's index is
     * its page and tab number.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    /**
     * Shared by the category and ingredient pages: set once either network response brings at
     * least 12 recommend entries. While false, requests ask the server for recommend data too, and
     * the cache loaders ignore recommend data with fewer than 12 entries.
     */
    private boolean recommendLoaded = false;
    /**
     * True once tags are shown from cache or network; the network result then only refreshes the
     * cache.
     */
    private boolean categoryLoaded = false;

    // 加载分类数据
    private void loadCategoryTab() {
        if (categoryLoaded) {
            return;
        }
        loadCategoryCache();
        if (!categoryLoaded) {
            showState(1);
        }
        CommentApi.getCategoryTags(getActivity(), !recommendLoaded, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result) {
                try {
                    String response = (String) result;
                    Type listType = null;
                    listType = new TypeToken<ArrayList<RecipeCategoryRecipe>>() {
                    }.getType();
                    JSONObject jsonObject = new JSONObject(response);
                    ArrayList<RecipeCategoryRecipe> fetchedTags = (ArrayList<RecipeCategoryRecipe>) JsonUtils.fromJson(
                            jsonObject.getString("category_getAllTagList"),
                            listType);

                    // An empty tag list is handled as failure with -98; when the cache already
                    // filled the page, onFailure returns without showing an error.
                    if (fetchedTags == null || fetchedTags.isEmpty()) {
                        onFailure(-98);
                        return;
                    }
                    if (!recommendLoaded) {
                        Type tuijianType = new TypeToken<ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>>() {
                        }.getType();
                        ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment> newRecommendItems = (ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>) JsonUtils.fromJson(
                                jsonObject.getString("category_tagTuiJian"), tuijianType);
                        if (newRecommendItems != null && newRecommendItems.size() >= 12) {
                            // When the page already shows cached data, recommendItems keeps its
                            // cached content so pictures already shown stay consistent; the newer
                            // recommend JSON is only saved for the next load.
                            if (!categoryLoaded) {
                                recommendItems.clear();
                                recommendItems.addAll(newRecommendItems);
                            }
                            AdNavigator.getInstance().saveRecommend(getActivity(), jsonObject.getString("category_tagTuiJian"));
                            recommendLoaded = true;
                        }
                    }
                    if (!categoryLoaded) {
                        categoryLoaded = true;
                        recipeTags.clear();
                        recipeTags.addAll(fetchedTags);
                        // Moves the "推荐" tag first and rebuilds the rows before the adapters
                        // redraw, so the left and right lists agree on section indices.
                        moveRecommendToFront();
                        leftCategoryAdapter.notifyDataSetChanged();
                        rightCategoryAdapter.notifyDataSetChanged();
                        hideStateViews();
                    }
                    AdNavigator.getInstance().saveCategoryTags(getActivity(), jsonObject.getString("category_getAllTagList"));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-98);
                }
            }

            @Override
            public void onFailure(int error) {
                if (categoryLoaded) {
                    return;
                }
                setState(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCategoryTab();
                    }
                });
            }
        });
    }

    /**
     * Fills the category page from saved JSON without network access. Recommend data is loaded
     * first when none is held; if it is missing or has fewer than 12 entries the method returns
     * before reading tags, so cached tags are only shown with usable recommend data. Any exception
     * leaves categoryLoaded false.
     */
    private void loadCategoryCache() {
        try {
            String cache;
            if (recommendItems.isEmpty()) {
                cache = AdNavigator.getInstance().loadRecommend(getActivity());
                if (StringUtils.isEmpty(cache)) {
                    return;
                }
                Type tuijianType = new TypeToken<ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>>() {
                }.getType();
                ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment> newRecommendItems = (ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>) JsonUtils.fromJson(
                        cache, tuijianType);
                if (newRecommendItems == null || newRecommendItems.size() < 12) {
                    return;
                }
                recommendItems.clear();
                recommendItems.addAll(newRecommendItems);
            }
            cache = AdNavigator.getInstance().loadCategoryTags(getActivity());
            if (StringUtils.isEmpty(cache)) {
                return;
            }
            Type listType = null;
            listType = new TypeToken<ArrayList<RecipeCategoryRecipe>>() {
            }.getType();
            ArrayList<RecipeCategoryRecipe> fetchedTags = (ArrayList<RecipeCategoryRecipe>) JsonUtils.fromJson(
                    cache, listType);
            if (fetchedTags == null || fetchedTags.isEmpty()) {
                return;
            }
            recipeTags.clear();
            recipeTags.addAll(fetchedTags);
            moveRecommendToFront();
            leftCategoryAdapter.notifyDataSetChanged();
            rightCategoryAdapter.notifyDataSetChanged();
            hideStateViews();
            // Set only after the lists redraw, so an exception earlier in the method leaves the
            // page marked as not loaded and the network result will fill it.
            categoryLoaded = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens one of the fixed shortcut screens by number. idx strings that are not numeric become 0
     * and, like any value outside 1 to 12, do nothing. The number also picks the tracking label in
     * statNames. Several numbers share RecipeListCommentActivity with different "index" extras,
     * and 10 to 12 open web pages.
     */
    private void openTag(String type) {
        Intent intent = null;
        int t = StringUtils.toInt(type, 0);
        if (t < 1 || t > 12) {
            return;
        }
        MSCApp.trackClick(statNames[t]);
        switch (t) {
            case 1:
                intent = new Intent(getActivity(), RecipeListCommentActivity.class);
                intent.putExtra("index", 0);
                break;
            case 2:
                intent = new Intent(getActivity(), RecipeListCommentActivity.class);
                intent.putExtra("index", 1);
                break;
            case 3:
                intent = new Intent(getActivity(), RecipeListCommentActivity.class);
                intent.putExtra("index", 5);
                break;
            case 4:
                intent = new Intent(getActivity(), YirisancnaListActivity.class);
                break;
            case 5:
                intent = new Intent(getActivity(), RecipeListCommentActivity.class);
                intent.putExtra("index", 3);
                break;
            case 6:
                intent = new Intent(getActivity(), PaXingBangActivity.class);
                break;
            case 7:
                intent = new Intent(getActivity(), VideoListActivity.class);
                break;
            case 8:
                intent = new Intent(getActivity(), HongBeiActivity.class);
                break;
            case 9:
                intent = new Intent(getActivity(), MMPaiActivity.class);
                break;
            case 10:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://m.recipes.example/newwap.php?ac=category&op=yingyanginapp_list&type=1");
                break;
            case 11:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://m.recipes.example/newwap.php?ac=category&op=yingyanginapp_list&type=2");
                break;
            case 12:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://m.recipes.example/newwap.php?ac=category&op=gongxiaoinapp_list");
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Index 0 is empty padding so the shortcut numbers 1 to 12 from openTag index the array
     * directly.
     */
    private final String statNames[] = {
            "",
            "菜谱_分类_推荐_最新发布",
            "菜谱_分类_推荐_一周热门",
            "菜谱_分类_推荐_最受欢迎",
            "菜谱_分类_推荐_一日三餐",
            "菜谱_分类_推荐_明星菜谱",
            "菜谱_分类_推荐_达人榜",
            "菜谱_分类_推荐_视频专区",
            "菜谱_分类_推荐_烘焙专区",
            "菜谱_分类_推荐_亲子专区",
            "菜谱_食材_推荐_维生素排行",
            "菜谱_食材_推荐_矿物质排行",
            "菜谱_食材_推荐_食材功效"};

    /**
     * Finds the first tag named "推荐", sets parent_tagname on its entries, moves it to index 0,
     * then builds the rows with the first-build flag. Without a "推荐" tag the order is kept and the
     * rows are still built.
     */
    private void moveRecommendToFront() {
        RecipeCategoryRecipe recommendTags = null;
        for (int i = 0; i < recipeTags.size(); i++) {
            // 找到推荐的标签
            if (recipeTags.get(i).tagname.equals("推荐")) {
                // 更新标签的categories数据
                for (int j = 0; j < recipeTags.get(i).categorylist.size(); j++) {
                    recipeTags.get(i).categorylist.get(j).parent_tagname = "推荐";
                }
                recommendTags = recipeTags.get(i);
                break;
            }
        }
        // 修改recipeTags
        if (recommendTags != null) {
            recipeTags.remove(recommendTags);
            recipeTags.add(0, recommendTags);
        }
        buildCategoryItems(true);
    }

    /**
     * Fixed recommend shortcuts numbered 1 to 9, matching openTag cases. They are listed in
     * reverse because buildCategoryItems inserts each at index 0, so the section ends up in order
     * 1 to 9. A "pic" key is added to a slot once recommend data supplies a picture.
     */
    private ArrayList<HashMap<String, String>> categorySlots = new ArrayList<HashMap<String, String>>() {
        {// 推荐分类的固定入口
            add(new HashMap<String, String>() {
                {
                    put("name", "亲子");
                    put("idx", "9");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "烘焙");
                    put("idx", "8");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "视频菜谱");
                    put("idx", "7");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "达人榜");
                    put("idx", "6");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "明星菜肴");
                    put("idx", "5");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "一日三餐");
                    put("idx", "4");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "最受欢迎");
                    put("idx", "3");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "一周热门");
                    put("idx", "2");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "最新发布");
                    put("idx", "1");
                }
            });
        }
    };

    /**
     * Three fixed ingredient shortcuts numbered 10 to 12, again in reverse so insertion at index 0
     * leaves them in order 10, 11, 12.
     */
    private ArrayList<HashMap<String, String>> ingredientSlots = new ArrayList<HashMap<String, String>>() {
        {// 推荐食材的固定入口
            add(new HashMap<String, String>() {
                {
                    put("name", "食材功效");
                    put("idx", "12");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "矿物质排行");
                    put("idx", "11");
                }
            });
            add(new HashMap<String, String>() {
                {
                    put("name", "维生素排行");
                    put("idx", "10");
                }
            });
        }
    };

    /**
     * Flattens recipeTags into categoryRows: for each tag, an empty header row, then rows of up to
     * three entries, at most categoryLimits entries per tag. With isClassicRecommend true it also
     * appends each tag's limit and adds the fixed shortcuts to "推荐". Expand and collapse rebuild
     * with false, reusing the stored limits and the lists the first build already changed.
     */
    private void buildCategoryItems(boolean isClassicRecommend) {
        categoryPositions.clear();
        categoryRows.clear();
        // 遍历所有的标签
        for (int i = 0; i < recipeTags.size(); i++) {
            // title的position
            categoryPositions.add(categoryRows.size());
            // 新的row
            currentCategoryRow = new ArrayList<RecipeCategoryRecipe.CategoryListRecipe>();
            categoryRows.add(currentCategoryRow);
            if (isClassicRecommend) {
                // The "推荐" section gets no limit, so its fixed shortcuts and server entries are
                // all shown; other tags start with 18.
                if (recipeTags.get(i).tagname.equals("推荐")) {
                    //如果是推荐数据就全部显示出来
                    categoryLimits.add(Integer.MAX_VALUE);
                    //为推荐item设定图片
                    if (recommendItems != null && recommendItems.size() >= 12) {
                        // Copies the picture of each of the first 12 recommend entries onto the
                        // shortcut slot with the same idx, so shortcuts appear with images.
                        for (int j = 0; j < 12; j++) {
                            for (int k = 0; k < categorySlots.size(); k++) {
                                if (recommendItems.get(j).idx.equals(categorySlots.get(k).get("idx"))) {
                                    categorySlots.get(k).put("pic", recommendItems.get(j).pic);
                                }
                            }
                        }
                    }
                    for (HashMap<String, String> slot : categorySlots) {
                        // Each shortcut is cloned from the section's first existing entry, which
                        // requires "推荐" to arrive with at least one entry.
                        final RecipeCategoryRecipe.CategoryListRecipe recommend = recipeTags.get(i).categorylist.get(0).newInstance();
                        recommend.tagname = slot.get("name");
                        recommend.pic = slot.get("pic");
                        // idx is set only when 12 or more recommend entries exist; without it the
                        // shortcut's click falls through to the type-based path in
                        // CategoryClickListener.
                        if (recommendItems != null && recommendItems.size() >= 12) {
                            recommend.idx = slot.get("idx");
                        }
                        recommend.fix();
                        recipeTags.get(i).categorylist.add(0, recommend);
                    }
                } else {
                    categoryLimits.add(18);
                }
            }


            // 添加标签
            for (int j = 0; j < recipeTags.get(i).categorylist.size() && j < categoryLimits.get(i); j++) {
                // A new row is started when the current one is empty or full. The header row is
                // the empty one just added, so the first entry always starts a fresh row and the
                // header stays empty.
                if (currentCategoryRow == null
                        || currentCategoryRow.isEmpty()
                        || currentCategoryRow.size() == 3) {
                    currentCategoryRow = new ArrayList<RecipeCategoryRecipe.CategoryListRecipe>();
                }
                recipeTags.get(i).categorylist.get(j).fix();
                recipeTags.get(i).categorylist.get(j).titleIndex = i;
                recipeTags.get(i).categorylist.get(j).parent_tagid = recipeTags.get(i).tagid;
                recipeTags.get(i).categorylist.get(j).parent_tagname = recipeTags.get(i).tagname;
                // 超过上限后最后一个位置显示“展开分类”
                if (j == categoryLimits.get(i) - 1
                        && j < recipeTags.get(i).categorylist.size() - 1) {
                    recipeTags.get(i).categorylist.get(j).isShowMore = true;
                    currentCategoryRow.add(recipeTags.get(i).categorylist.get(j).fix());
                    categoryRows.add(currentCategoryRow);
                    break;
                }
                recipeTags.get(i).categorylist.get(j).isShowMore = false;
                currentCategoryRow.add(recipeTags.get(i).categorylist.get(j).fix());
                if (currentCategoryRow.size() == 3
                        || j == recipeTags.get(i).categorylist.size() - 1) {
                    // Adding "收起分类" depends only on the entry count, so any section with more than
                    // 18 shown entries gets it, "推荐" included. With 20 entries the last row holds
                    // entries 18 and 19 plus the close entry; with 21 the full row is added and
                    // the close entry gets a row of its own.
                    if (j == recipeTags.get(i).categorylist.size() - 1
                            && j > 17) {
                        // 超过18个时，在末尾追加“收起分类”项
                        if (currentCategoryRow.size() < 3) {
                            RecipeCategoryRecipe.CategoryListRecipe closeMore = recipeTags.get(i).categorylist
                                    .get(j).newInstance();
                            closeMore.isCloseMore = true;
                            closeMore.titleIndex = i;
                            currentCategoryRow.add(closeMore.fix());
                            categoryRows.add(currentCategoryRow);
                        } else {
                            categoryRows.add(currentCategoryRow);
                            currentCategoryRow = new ArrayList<RecipeCategoryRecipe.CategoryListRecipe>();
                            RecipeCategoryRecipe.CategoryListRecipe closeMore = recipeTags.get(i).categorylist
                                    .get(j).newInstance();
                            closeMore.isCloseMore = true;
                            closeMore.titleIndex = i;
                            currentCategoryRow.add(closeMore.fix());
                            categoryRows.add(currentCategoryRow);
                        }

                    } else {
                        categoryRows.add(currentCategoryRow);
                    }
                }
            }
        }
    }


    /**
     * Help overlay in the feed header; assigned only when the overlay is shown, so dismissHelp
     * checks for null.
     */
    private View helpView;
    /**
     * Feed items handed to FeedAdapter in setupMainList; loadHomeFeed changes this list and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<Admagic_home> feedItems = new ArrayList<Admagic_home>();
    /**
     * 0 before the first resume, 1 in steady state, and 2 (STATE_ONRESUME) when a full feed reload
     * is due after a resume; resolveRequestType turns 2 back into 1 when the reload is sent.
     */
    private int resumeState = STATE_NONE;

    private static final int STATE_NONE = 0;
    private static final int STATE_ONRESUME = 2;
    private int userInfoRetryCount = 0;

    private ViewPager viewPager = null;
    private HomePagerAdapter pagerAdapter;
    private RefreshListView homeList;
    private ArrayList<RecipeItemData> videoItems = new ArrayList<>();
    private RecipeItemAdapter videoAdapter;
    /**
     * True until the video page has shown a non-empty first page; it gates the loading view and
     * the page 1 load in onTabSelected.
     */
    private boolean isFirstPage = true;
    private boolean needsRefresh = false;
    /**
     * True until the banner request first succeeds; it gates the full-screen loading and error
     * views and the retry in onTabSelected.
     */
    private boolean homeDataPending = true;
    /**
     * Set while a feed request is in flight so overlapping refresh and load-more requests are
     * dropped instead of merging batches out of order.
     */
    private boolean feedLoading = false;
    /**
     * 0 before initView, possibly replaced by setPendingPage, and -1 once the pager exists.
     */
    private int pendingPage = 0;

    private int selectedCategoryIndex = 0;//当前选中的标签位置
    //记录推荐项数据
    private ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment> recommendItems = new ArrayList<>();
    /**
     * Per-tag entry limits, indexed by tag index: 18 by default, Integer.MAX_VALUE once expanded
     * or for "推荐".
     */
    private ArrayList<Integer> categoryLimits = new ArrayList<>(); //每个分类的最大size
    private ArrayList<Integer> categoryPositions = new ArrayList<>();//某个标签的起始位置
    /**
     * Row being filled during buildCategoryItems; it only has meaning inside that method.
     */
    private ArrayList<RecipeCategoryRecipe.CategoryListRecipe> currentCategoryRow = null;
    /**
     * Flattened right-list rows; an empty list is a section header, and every non-empty row holds
     * entries from one tag only.
     */
    private ArrayList<ArrayList<RecipeCategoryRecipe.CategoryListRecipe>> categoryRows
            = new ArrayList<>();//记录分类数据
    private ArrayList<RecipeCategoryRecipe> recipeTags = new ArrayList<>();

    /**
     * Any message rebuilds the category rows with the stored limits and redraws the right list.
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * collapse cells send message 1 with a 200 ms delay.
     */
    Handler recipeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            buildCategoryItems(false);
            rightCategoryAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Tab labels only move the pager; onPageSelected then does the tracking and loading. The
     * shortcut icons log an event before opening their screen, and two of them switch to the
     * category and ingredient pages instead. Check-in opens the sign screen for logged-in users
     * and login otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_home02_banner_title_lay:// 搜索点击
                MSCApp.trackEvent("菜谱_搜索框", "菜谱");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.lay_user_fragment_rootview_tab00:
                //切换Tab
                viewPager.setCurrentItem(0);
                break;
            case R.id.lay_user_fragment_rootview_tab01:
                //切换Tab
                viewPager.setCurrentItem(1);
                break;
            case R.id.lay_user_fragment_rootview_tab02:
                //切换Tab
                viewPager.setCurrentItem(2);
                break;
            case R.id.lay_user_fragment_rootview_tab03:
                //切换Tab
                viewPager.setCurrentItem(3);
                break;
            case R.id.frg_home02_top_circle_lay00:
                MSCApp.trackClick("菜谱_快捷图标_一周热门");
                Intent intent0 = new Intent(getActivity(), RecipeListCommentActivity.class);
                intent0.putExtra("index", 1);
                startActivity(intent0);
                break;
            case R.id.frg_home02_top_circle_lay01:
                MSCApp.trackClick("菜谱_快捷图标_食疗养生");
                startActivity(new Intent(getActivity(),
                        HealthyActivity.class));

                break;
            case R.id.frg_home02_top_circle_lay02://人气菜肴
                MSCApp.trackClick("菜谱_快捷图标_人气菜肴");
                Intent intent2 = new Intent(getActivity(), RecipeListCommentActivity.class);
                intent2.putExtra("index", 2);
                startActivity(intent2);
                break;
            case R.id.frg_home02_top_circle_lay03://福利
                MSCApp.trackClick("菜谱_快捷图标_福利社");
                startActivity(new Intent(getActivity(), LuckySignCenterActivity.class));
                // Opening the welfare screen also dismisses the help overlay.
                dismissHelp();
                break;
            case R.id.frg_home02_top_circle_lay05://家常菜
                MSCApp.trackClick("菜谱_快捷图标_家常菜");
                startActivity(new Intent(getActivity(), JiaChangCaiTypeActivity.class));
                break;
            case R.id.frg_home02_top_circle_lay10:
                MSCApp.trackClick("菜谱_快捷图标_菜谱分类");
                viewPager.setCurrentItem(1);
                break;
            case R.id.frg_home02_top_circle_lay12://食材大全
                MSCApp.trackClick("菜谱_快捷图标_食材大全");
                viewPager.setCurrentItem(2);
                break;
            case R.id.frg_home02_qiandao_lay:
                if (UserSession.isLoggedIn()) {
                    MSCApp.trackEvent("菜谱_今日签到_已登录", "菜谱_今日签到_已登录");
                    startActivity(new Intent(getActivity(), LuckySignCenterActivity.class));
                    break;
                } else {
                    MSCApp.trackEvent("菜谱_今日签到_未登录", "菜谱_今日签到_未登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.frg_home02_top_circle_lay11://菜单
                MSCApp.trackClick("菜谱_快捷图标_菜单");
                startActivity(new Intent(getActivity(), HomeRecommetCollectActivity.class));
                break;
            case R.id.frg_home02_top_circle_lay13://珍选
                MSCApp.trackClick("菜谱_快捷图标_珍选");
                startActivity(new Intent(getActivity(), GoodsMain.class));
                break;
            case R.id.frg_home02_top_circle_lay15:
                MSCApp.trackClick("菜谱_快捷图标_专题");
                startActivity(new Intent(getActivity(), MoFangListActivity02.class));
                break;
            case R.id.lay_user_fragment_rootview_left_image:
                MSCApp.trackEvent("菜谱_搜索图标", "菜谱");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    private List<NativeExpressADView> nativeAdViews = new ArrayList<NativeExpressADView>();


    /**
     * Serves the fixed page views from pageViews and listens for page changes. Because the same
     * views are reused rather than recreated, instantiateItem first detaches a view from any
     * previous parent, since a view can have only one parent.
     */
    private class HomePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public int getCount() {
            return pageViews.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position outside pageViews falls back to page 0 instead of throwing.
            if (position < 0 || position >= pageViews.size()) {
                position = 0;
            }
            View child = pageViews.get(position);
            ViewParent parent = child.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(child);
            }
            container.addView(child, 0);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0: // 首页
                    MSCApp.trackEvent("菜谱_导航_上菜", "菜谱");
                    // A reload deferred by onResume while another page was showing runs when the
                    // home page is selected; resolveRequestType then clears the state.
                    if (resumeState == STATE_ONRESUME) {
                        onRefresh(1, 10);
                    }
                    break;
                case 1: // 分类
                    MSCApp.trackEvent("菜谱_导航_分类", "菜谱");
                    break;
                case 2: // 食材
                    MSCApp.trackEvent("菜谱_导航_食材", "菜谱");
                    break;
                case 3:
                    MSCApp.trackEvent("菜谱_导航_视频", "菜谱");
                    break;
            }
            onTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Left-list sections for the ingredient page: the children of all fetched categories in one
     * list, "推荐" children first, each with its own childs list for the right side.
     */
    private ArrayList<RecipeCategory.RecipeCategoryChildP> ingredientParents = new ArrayList<>();
    private boolean ingredientLoaded = false;
    /**
     * Like recipeHandler, any message rebuilds the ingredient rows with the stored limits and
     * redraws the right list.
     */
    Handler ingredientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            layoutIngredientItems(false);
            ingredientRightAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the ingredient page from the same two-list layout as the category page, with the same
     * click-to-jump and scroll-to-highlight links between its lists.
     */
    private void setupIngredientTab() {
        View ingredientLayout = getActivity().getLayoutInflater().inflate(R.layout.lay_category, null);
        pageViews.add(ingredientLayout);
        ingredientLeftList = (ListView) ingredientLayout.findViewById(R.id.category_lib_listview);
        ingredientRightList = (ListView) ingredientLayout.findViewById(R.id.category_lab_listview);
        ingredientLeftAdapter = new IngredientTagAdapter();
        ingredientRightAdapter = new IngredientGridAdapter();
        ingredientLeftList.setAdapter(ingredientLeftAdapter);
        ingredientRightList.setAdapter(ingredientRightAdapter);
        ingredientLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The extra trailing left row is blank and ignored.
                if (position == ingredientParents.size()) {
                    return;
                }
                selectedIngredientIndex = position;
                ingredientLeftAdapter.notifyDataSetChanged();
                ingredientRightList.setSelection(ingredientPositions.get(position));
            }
        });

        ingredientRightList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (ingredientPositions.isEmpty()) {
                    return;
                }
                // 取相应的右侧listview的title对应的row来查看它对应的titleindex
                // 如果这是一个title

                if (ingredientRows.get(firstVisibleItem).isEmpty()) {
                    firstVisibleItem += 1;

                }
                // 如果是选中的标题
                if (selectedIngredientIndex == ingredientRows
                        .get(firstVisibleItem).get(0).titleIndex) {
                    return;
                }
                // 更新左侧listview的selectedIndex
                selectedIngredientIndex = ingredientRows.get(firstVisibleItem)
                        .get(0).titleIndex;
                ingredientLeftAdapter.notifyDataSetChanged();
                syncIngredientScroll();
            }
        });
    }

    /**
     * Same scrolling rule as syncLeftCategoryScroll, applied to the ingredient left list and
     * selectedIngredientIndex.
     */
    private void syncIngredientScroll() {
        if (selectedIngredientIndex >= ingredientLeftList.getLastVisiblePosition()) {
            ingredientLeftList.dispatchTouchEvent(MotionEvent
                    .obtain(SystemClock.uptimeMillis(), SystemClock
                                    .uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            0, 0, 0));
            ingredientLeftList.smoothScrollToPosition(selectedIngredientIndex + 1);
        } else if (selectedIngredientIndex <= ingredientLeftList.getFirstVisiblePosition()) {
            ingredientLeftList.dispatchTouchEvent(MotionEvent
                    .obtain(SystemClock.uptimeMillis(), SystemClock
                                    .uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            0, 0, 0));
            if (selectedIngredientIndex < 3) {
                ingredientLeftList.smoothScrollToPosition(0);
            } else {
                ingredientLeftList
                        .smoothScrollToPosition(selectedIngredientIndex - 1);
            }
        }
    }

    /**
     * Loads the ingredient page once, cache first, then network. The network reply replaces the
     * sections only if the cache did not fill the page, but always saves the raw JSON. Recommend
     * data parsed here also sets recommendLoaded for the category page.
     */
    private void loadIngredientTab() {
        if (ingredientLoaded) {
            return;
        }
        loadIngredientCache();
        if (!ingredientLoaded) {
            showState(1);
        }
        CommentApi.getIngredientCategories(getActivity(), !recommendLoaded, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result) {
                try {
                    String response = (String) result;
                    Type listType = null;
                    listType = new TypeToken<ArrayList<RecipeCategory>>() {
                    }.getType();
                    JSONObject jsonObject = new JSONObject(response);
                    ArrayList<RecipeCategory> fetchedCategories = (ArrayList<RecipeCategory>) JsonUtils.fromJson(
                            jsonObject.getString("ingredient_getMainCategoryByOS"),
                            listType);

                    if (fetchedCategories == null || fetchedCategories.isEmpty()) {
                        onFailure(-98);
                        return;
                    }
                    // The recommend check matches the category loader: 12 or more entries are
                    // needed, and recommendItems is only replaced while the page has not been
                    // built, since the row pictures were taken from it.
                    if (!recommendLoaded) {
                        Type tuijianType = new TypeToken<ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>>() {
                        }.getType();
                        ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment> newRecommendItems = (ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>) JsonUtils.fromJson(
                                jsonObject.getString("category_tagTuiJian"), tuijianType);
                        if (newRecommendItems != null && newRecommendItems.size() >= 12) {
                            recommendLoaded = true;
                            if (!ingredientLoaded) {
                                recommendItems.clear();
                                recommendItems.addAll(newRecommendItems);
                            }
                            AdNavigator.getInstance().saveRecommend(getActivity(), jsonObject.getString("category_tagTuiJian"));
                        }
                    }
                    if (!ingredientLoaded) {
                        buildIngredientItems(fetchedCategories);
                        ingredientLeftAdapter.notifyDataSetChanged();
                        ingredientRightAdapter.notifyDataSetChanged();
                        ingredientLoaded = true;
                        hideStateViews();
                    }
                    AdNavigator.getInstance().saveIngredients(getActivity(), jsonObject.getString("ingredient_getMainCategoryByOS"));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(-98);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-98);
                }
            }

            @Override
            public void onFailure(int error) {
                if (ingredientLoaded) {
                    return;
                }
                setState(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadIngredientTab();
                    }
                });
            }
        });
    }

    /**
     * Fills the ingredient page from saved JSON. As in loadCategoryCache, recommend data with
     * fewer than 12 entries stops the load before ingredients are read, and any exception leaves
     * ingredientLoaded false.
     */
    private void loadIngredientCache() {
        try {
            String cache;
            if (recommendItems.isEmpty()) {
                cache = AdNavigator.getInstance().loadRecommend(getActivity());
                if (StringUtils.isEmpty(cache)) {
                    return;
                }
                Type tuijianType = new TypeToken<ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>>() {
                }.getType();
                ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment> newRecommendItems = (ArrayList<RecipeCategoryRecipe.CategoryListRecipeComment>) JsonUtils.fromJson(
                        cache, tuijianType);
                if (newRecommendItems == null || newRecommendItems.size() < 12) {
                    return;
                }
                recommendItems.clear();
                recommendItems.addAll(newRecommendItems);
            }
            cache = AdNavigator.getInstance().loadIngredients(getActivity());
            if (StringUtils.isEmpty(cache)) {
                return;
            }
            Type listType = null;
            listType = new TypeToken<ArrayList<RecipeCategory>>() {
            }.getType();
            ArrayList<RecipeCategory> fetchedCategories = (ArrayList<RecipeCategory>) JsonUtils.fromJson(cache, listType);
            if (fetchedCategories == null || fetchedCategories.isEmpty()) {
                return;
            }
            buildIngredientItems(fetchedCategories);
            ingredientLeftAdapter.notifyDataSetChanged();
            ingredientRightAdapter.notifyDataSetChanged();
            ingredientLoaded = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the children of every non-empty category into ingredientParents, then lays out the
     * rows with the first-build flag. The "推荐" category's children are labelled "推荐" and inserted
     * as a block at the front, keeping their own order.
     */
    private void buildIngredientItems(ArrayList<RecipeCategory> fetchedCategories) {
        ingredientParents.clear();
        for (RecipeCategory category : fetchedCategories) {
            if (category != null
                    && category.childs != null
                    && !category.childs.isEmpty()) {
                if (category.pcategory.equals("推荐")) {
                    for (int i = 0; i < category.childs.size(); i++) {
                        category.childs.get(i).category = "推荐";
                    }
                    ingredientParents.addAll(0, category.childs);
                } else {
                    ingredientParents.addAll(category.childs);
                }
            }
        }
        layoutIngredientItems(true);
    }

    /**
     * Per-section limits for the ingredient page: 18 by default, Integer.MAX_VALUE for "推荐" or
     * after expanding.
     */
    private ArrayList<Integer> ingredientLimits = new ArrayList<>(); //每个分类的最大size
    private ArrayList<Integer> ingredientPositions = new ArrayList<>();//某个标签的起始位置
    private int selectedIngredientIndex = 0;
    private ArrayList<RecipeCategory.RecipeCategoryChildC> currentIngredientRow = null;
    private ArrayList<ArrayList<RecipeCategory.RecipeCategoryChildC>> ingredientRows
            = new ArrayList<>();

    /**
     * Same flattening as buildCategoryItems for ingredient sections. Differences: "推荐" is found by
     * the section's category field, the three fixed shortcuts always carry idx while covers need
     * 12 or more recommend entries, and entries are fixed up only on the first build.
     */
    private void layoutIngredientItems(boolean isClassicRecommend) {
        ingredientPositions.clear();
        ingredientRows.clear();
        // 遍历所有的标签
        for (int i = 0; i < ingredientParents.size(); i++) {
            // title的position
            ingredientPositions.add(ingredientRows.size());
            // 新的row
            currentIngredientRow = new ArrayList<RecipeCategory.RecipeCategoryChildC>();
            ingredientRows.add(currentIngredientRow);
            if (isClassicRecommend) {
                if (ingredientParents.get(i).category.equals("推荐")) {
                    //如果是推荐数据就全部显示出来
                    for (int j = 0; j < ingredientParents.get(i).childs.size(); j++) {
                        ingredientParents.get(i).childs.get(j).category = "推荐";
                    }
                    ingredientLimits.add(Integer.MAX_VALUE);
                    //为推荐item设定图片
                    if (recommendItems != null && recommendItems.size() >= 12) {
                        // Each of the first 12 recommend entries is fixed up before its idx is
                        // compared with the slot's, and a match copies its picture into that slot.
                        for (int j = 0; j < 12; j++) {
                            recommendItems.get(j).fix();
                            for (int k = 0; k < ingredientSlots.size(); k++) {
                                if (recommendItems.get(j).idx.equals(ingredientSlots.get(k).get("idx"))) {
                                    ingredientSlots.get(k).put("pic", recommendItems.get(j).pic);
                                }
                            }
                        }
                    }
                    for (HashMap<String, String> slot : ingredientSlots) {
                        // Shortcut entries are created from the section itself, so unlike the
                        // category page they do not need an existing child to clone.
                        final RecipeCategory.RecipeCategoryChildC recommend = ingredientParents.get(i).newInstance_RecipeCategoryChildC();
                        recommend.fix();
                        recommend.name = slot.get("name");
                        recommend.idx = slot.get("idx");
                        recommend.category = "推荐";
                        if (recommendItems != null && recommendItems.size() >= 12) {
                            recommend.cover = slot.get("pic");
                        }
                        ingredientParents.get(i).childs.add(0, recommend);
                    }
                } else {
                    ingredientLimits.add(18);
                }
            }

            // 添加标签
            for (int j = 0; j < ingredientParents.get(i).childs.size() && j < ingredientLimits.get(i); j++) {
                if (currentIngredientRow == null
                        || currentIngredientRow.isEmpty()
                        || currentIngredientRow.size() == 3) {
                    currentIngredientRow = new ArrayList<>();
                }
                if (isClassicRecommend) {
                    ingredientParents.get(i).childs.get(j).fix();
                }
                ingredientParents.get(i).childs.get(j).titleIndex = i;
                // 超过上限后最后一个位置显示“展开分类”
                if (j == ingredientLimits.get(i) - 1
                        && j < ingredientParents.get(i).childs.size() - 1) {
                    ingredientParents.get(i).childs.get(j).isShowMore = true;
                    currentIngredientRow.add(ingredientParents.get(i).childs.get(j).fix());
                    ingredientRows.add(currentIngredientRow);
                    break;
                }
                ingredientParents.get(i).childs.get(j).isShowMore = false;
                currentIngredientRow.add(ingredientParents.get(i).childs.get(j).fix());
                if (currentIngredientRow.size() == 3
                        || j == ingredientParents.get(i).childs.size() - 1) {
                    if (j == ingredientParents.get(i).childs.size() - 1
                            && j > 17) {
                        // 超过18个时，在末尾追加“收起分类”项
                        if (currentIngredientRow.size() < 3) {
                            RecipeCategory.RecipeCategoryChildC closeMore = ingredientParents.get(i).childs
                                    .get(j).newInstance();
                            closeMore.isCloseMore = true;
                            closeMore.titleIndex = i;
                            currentIngredientRow.add(closeMore.fix());
                            ingredientRows.add(currentIngredientRow);
                        } else {
                            ingredientRows.add(currentIngredientRow);
                            currentIngredientRow = new ArrayList<>();
                            RecipeCategory.RecipeCategoryChildC closeMore = ingredientParents.get(i).childs
                                    .get(j).newInstance();
                            closeMore.isCloseMore = true;
                            closeMore.titleIndex = i;
                            currentIngredientRow.add(closeMore.fix());
                            ingredientRows.add(currentIngredientRow);
                        }

                    } else {
                        ingredientRows.add(currentIngredientRow);
                    }
                }
            }
        }
    }

    // 右侧的食材内容
    private class IngredientGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (ingredientRows == null) {
                return 0;
            }
            return ingredientRows.size() + 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            IngredientHolder holder = null;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.item_category_gridview, null);
                holder = new IngredientHolder(view);
                view.setTag(holder);
            } else {
                holder = (IngredientHolder) view.getTag();
            }

            // 最后一行为占位行，隐藏标题和内容
            if (position == ingredientRows.size()) {
                holder.titleLayout.setVisibility(View.INVISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                return view;
            }
            // 如果是title
            if (ingredientRows.get(position).isEmpty()) {
                holder.contentLayout.setVisibility(View.GONE);
                if (position == 0) {
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    // 不是第一个的话显示titleview(根据下一个)
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    // Title text comes from the category field of the next row's first entry,
                    // which buildIngredientItems set to "推荐" for that section.
                    holder.titleText.setText(ingredientRows.get(position + 1)
                            .get(0).category);
                }

            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);
                holder.child02Layout.setVisibility(View.INVISIBLE);
                holder.child03Layout.setVisibility(View.INVISIBLE);
                holder.child02ImgLayout.setVisibility(View.GONE);
                holder.child03ImgLayout.setVisibility(View.GONE);
                holder.child02Layout.setOnClickListener(null);
                holder.child03Layout.setOnClickListener(null);
                // 左边的一个
                if (ingredientRows.get(position).get(0).isCloseMore) {
                    holder.child01ImgLayout.setVisibility(View.GONE);
                    holder.child01Text
                            .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                    holder.child01Text.setTextColor(0xFF999999);
                    holder.child01Text.setText("收起分类");
                    holder.child01Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ingredientLimits.set(ingredientRows.get(position).get(0).titleIndex, 18);
                            ingredientRightList.setSelection(ingredientPositions.get(ingredientRows.get(position).get(0).titleIndex));
                            ingredientHandler.sendEmptyMessageDelayed(1, 200);
                        }
                    });
                } else {
                    if (StringUtils.isEmpty(ingredientRows.get(position).get(0).cover)) {
                        holder.child01ImgLayout.setVisibility(View.GONE);
                        holder.child01Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                    } else {
                        holder.child01Text.setBackgroundResource(0);
                        holder.child01ImgLayout.setVisibility(View.VISIBLE);
                        GlideHelper.loadImage(HomeFragment02.this, ingredientRows.get(position).get(0).cover,
                                holder.child01Img,
                                0, 0, R.drawable.image_back_circle);
                    }
                    holder.child01Text.setTextColor(0xFF111111);
                    holder.child01Text.setText(ingredientRows.get(position).get(0).name);
                    holder.child01Layout.setOnClickListener(new IngredientClickListener(ingredientRows.get(position).get(0)));
                }
                if (ingredientRows.get(position).size() > 1) {
                    holder.child02Layout.setVisibility(View.VISIBLE);
                    if (ingredientRows.get(position).get(1).isCloseMore) {
                        holder.child02ImgLayout.setVisibility(View.GONE);
                        holder.child02Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        holder.child02Text.setTextColor(0xFF999999);
                        holder.child02Text.setText("收起分类");
                        holder.child02Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ingredientLimits.set(ingredientRows.get(position).get(1).titleIndex, 18);
                                // Cell 1's titleIndex is used for the jump; every row holds
                                // entries of one section only, so it equals this cell's.
                                ingredientRightList.setSelection(ingredientPositions.get(ingredientRows.get(position).get(0).titleIndex));
                                ingredientHandler.sendEmptyMessageDelayed(1, 200);
                            }
                        });
                    } else {
                        if (StringUtils.isEmpty(ingredientRows.get(position).get(1).cover)) {
                            holder.child02ImgLayout.setVisibility(View.GONE);
                            holder.child02Text
                                    .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        } else {
                            holder.child02ImgLayout.setVisibility(View.VISIBLE);
                            holder.child02Text.setBackgroundResource(0);
                            GlideHelper.loadImage(HomeFragment02.this, ingredientRows.get(position).get(1).cover,
                                    holder.child02Img,
                                    0, 0, R.drawable.image_back_circle);
                        }
                        holder.child02Text.setTextColor(0xFF111111);
                        holder.child02Text.setText(ingredientRows.get(position).get(1).name);
                        holder.child02Layout.setOnClickListener(new IngredientClickListener(ingredientRows.get(position).get(1)));
                    }
                }
                if (ingredientRows.get(position).size() > 2) {
                    holder.child03Layout.setVisibility(View.VISIBLE);
                    if (ingredientRows.get(position).get(2).isCloseMore) {
                        holder.child03ImgLayout.setVisibility(View.GONE);
                        holder.child03Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        holder.child03Text.setTextColor(0xFF999999);
                        holder.child03Text.setText("收起分类");
                        holder.child03Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ingredientLimits.set(ingredientRows.get(position).get(2).titleIndex, 18);
                                ingredientRightList.setSelection(ingredientPositions.get(ingredientRows.get(position).get(0).titleIndex));
                                ingredientHandler.sendEmptyMessageDelayed(1, 200);
                            }
                        });
                    } else if (ingredientRows.get(position).get(2).isShowMore) {
                        holder.child03ImgLayout.setVisibility(View.GONE);
                        holder.child03Text
                                .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        holder.child03Text.setTextColor(0xFF999999);
                        holder.child03Text.setText("展开分类");
                        holder.child03Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Expanding lifts the limit, rebuilds the rows at once and
                                // redraws; a section with more than 18 entries then ends with a
                                // "收起分类" cell.
                                ingredientLimits.set(ingredientRows.get(position).get(2).titleIndex, Integer.MAX_VALUE);
                                layoutIngredientItems(false);
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (StringUtils.isEmpty(ingredientRows.get(position).get(2).cover)) {
                            holder.child03ImgLayout.setVisibility(View.GONE);
                            holder.child03Text
                                    .setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
                        } else {
                            holder.child03ImgLayout.setVisibility(View.VISIBLE);
                            holder.child03Text.setBackgroundResource(0);
                            GlideHelper.loadImage(HomeFragment02.this, ingredientRows.get(position).get(2).cover,
                                    holder.child03Img,
                                    0, 0, R.drawable.image_back_circle);
                        }
                        holder.child03Text.setTextColor(0xFF111111);
                        holder.child03Text.setText(ingredientRows.get(position).get(2).name);
                        holder.child03Layout.setOnClickListener(new IngredientClickListener(ingredientRows.get(position).get(2)));
                    }
                }
                // 每个分类内按行序号调整上边距
                int postion = position - ingredientPositions.get(ingredientRows.get(position).get(0).titleIndex) - 1;
                if (postion > 2 && postion % 3 == 0) {
                    holder.contentLayout.setPadding(0, UiUtils.dip2px(getActivity(), 30), 0, 0);
                } else {
                    holder.contentLayout.setPadding(0, UiUtils.dip2px(getActivity(), 10), 0, 0);
                }
            }

            return view;
        }

        /**
         * Same cached lookups as CategoryHolder, taken from the shared item_category_gridview
         * layout.
         */
        class IngredientHolder {
            public View titleLayout;
            public TextView titleText;
            public LinearLayout contentLayout;
            public View child01Layout;
            public View child02Layout;
            public View child03Layout;
            public View child01ImgLayout;
            public View child02ImgLayout;
            public View child03ImgLayout;
            public ImageView child01Img;
            public ImageView child02Img;
            public ImageView child03Img;

            public TextView child01Text;
            public TextView child02Text;
            public TextView child03Text;
            public int imageSize;

            public IngredientHolder(View convertView) {
                titleLayout = convertView
                        .findViewById(R.id.item_category_gridview_title_lay);
                titleText = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_title_textview);
                // 下面的layout
                contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_category_gridview_content_lay);
                // 上面的三个viewlayout
                child01Layout = convertView
                        .findViewById(R.id.item_category_gridview_content_child01);
                child02Layout = convertView
                        .findViewById(R.id.item_category_gridview_content_child02);
                child03Layout = convertView
                        .findViewById(R.id.item_category_gridview_content_child03);

                child01ImgLayout = convertView
                        .findViewById(R.id.item_category_gridview_content_child01_imglay);
                child02ImgLayout = convertView
                        .findViewById(R.id.item_category_gridview_content_child02_imglay);
                child03ImgLayout = convertView
                        .findViewById(R.id.item_category_gridview_content_child03_imglay);

                child01Img = (ImageView) convertView
                        .findViewById(R.id.item_category_gridview_content_child01_img);
                child02Img = (ImageView) convertView
                        .findViewById(R.id.item_category_gridview_content_child02_img);
                child03Img = (ImageView) convertView
                        .findViewById(R.id.item_category_gridview_content_child03_img);

                child01Text = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_content_child01_text);
                child02Text = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_content_child02_text);
                child03Text = (TextView) convertView
                        .findViewById(R.id.item_category_gridview_content_child03_text);
                imageSize = UiUtils.dip2px(getActivity(), 55);
            }
        }

        /**
         * Opens the screen for one ingredient entry: a non-empty idx goes to openTag, type "101"
         * opens the detail screen, and anything else opens a recipe list whose type defaults to 5
         * when not numeric.
         */
        class IngredientClickListener implements View.OnClickListener {
            private RecipeCategory.RecipeCategoryChildC child;

            public IngredientClickListener(RecipeCategory.RecipeCategoryChildC child) {
                this.child = child;
            }

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(child.idx)) {
                    openTag(child.idx);
                    return;
                }

                if (!StringUtils.isEmpty(child.category) && child.category.equals("推荐")) {
                    MSCApp.trackClick("菜谱_食材_推荐_推荐食材");
                }
                if (child.type.equals("101")) {
                    Intent intent = new Intent(getActivity(),
                            MofangDetailsActivity02.class);
                    intent.putExtra("mfid", child.id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            RecipeListActivity.class);
                    intent.putExtra("id", StringUtils.toInt(child.id, 0));
                    intent.putExtra("title", child.name);
                    intent.putExtra("type", StringUtils.toInt(child.type, 5));
                    startActivity(intent);
                }
            }

        }
    }

    // 左侧的食材标签
    private class IngredientTagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (ingredientParents == null) {
                return 0;
            }
            return ingredientParents.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return ingredientParents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout tabLayout = new LinearLayout(getActivity());
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(getActivity(), 50)));
            if (selectedIngredientIndex == position) {
                View topLeftView = new View(getActivity());
                LinearLayout.LayoutParams topLeftViewParam = new LinearLayout.LayoutParams(
                        UiUtils.dip2px(getActivity(), 5), LinearLayout.LayoutParams.MATCH_PARENT);
                topLeftViewParam.topMargin = topLeftViewParam.bottomMargin = UiUtils
                        .dip2px(getActivity(), 2);
                topLeftViewParam.weight = 1.0f;
                topLeftView.setBackgroundColor(0xFFFF6767);
                topLeftView.setLayoutParams(topLeftViewParam);
                tabLayout.addView(topLeftView);
            }
            TextView tabView = new TextView(getActivity());
            LinearLayout.LayoutParams tabViewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabViewParam.weight = 1.0f;
            tabView.setLayoutParams(tabViewParam);
            tabView.setTextSize(14);
            if (selectedIngredientIndex == position) {
                tabView.setTextColor(0xFFFF6767);
                tabLayout.setBackgroundResource(R.color.back_color);
                tabView.setPadding(0, 0, 0, 0);
            } else {
                tabView.setTextColor(0xFF111111);
                tabLayout.setBackgroundColor(0xFFF0F0F0);
                tabView.setPadding(UiUtils.dip2px(getActivity(), 5), 0, 0, 0);
            }
            tabView.setGravity(Gravity.CENTER);
            if (position != ingredientParents.size()) {
                // Converts a literal backslash-n in a section name into a line break, as the
                // category tags do.
                tabView.setText(ingredientParents.get(position).category.replace("\\n", "\n"));
            }
            tabLayout.addView(tabView);
            return tabLayout;
        }

    }
}
