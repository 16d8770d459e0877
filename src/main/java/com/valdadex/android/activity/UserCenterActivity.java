/*
 * Shows one user's profile page. It takes the user id from the launching intent, fetches the
 * profile, fills the header, and then loads one of three paged lists: recipes, notes or
 * favourites. Each list lives in its own RecyclerViewEx inside a ViewPager. The outer
 * SmartRefreshLayout's pull gesture reloads whichever page is current. Every request goes through
 * MscHttp with one shared parameter map. A per-page flag array makes a page load the first time it
 * is shown and decides when the loading indicator appears.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.MenuListUserFavAdapter;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;
import com.valdadex.android.view.UserAvatarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate must run bindViews, then initPager, then loadUserInfo. The fields those calls set are
 * later read by the network callbacks and click handlers, which check only userInfo for null.
 */
public class UserCenterActivity extends MscBaseActivity {
    private TextView       bannerTitleView;
    private ImageView      bannerPrivatelyView;
    private AppBarLayout   appBarLayout;
    private SlidingTabLayout bannerTabLayout, tabLayout;
    private ViewPager viewPager;
    private RecyclerViewEx recipeListView, paiListView, favListView;
    private RecipeListSmallPicAdapter recipeAdapter;
    private PaiListAdapter            paiAdapter;
    private MenuListUserFavAdapter    favAdapter;
    private SmartRefreshLayout refreshLayout;

    private View     bannerFrame, bannerFavUserView, favBtn, privateMsgBtn, paiSortParent, recipeSortParent;
    private UserAvatarView avatarView;
    private ImageView favStateView, favImage1, favImage2, favImage3;
    private TextView  usernameView, levelView, signView, joinTimeView, favNumView, fansNumView, zanNumView;
    private TextView recipeCountView, paiCountView, menuNumView, recipeSortView, paiSortView;

    /**
     * Starts at 255 so it agrees with bannerFrame being made clickable in onCreate. It is updated
     * only when the app bar offset gives a different alpha.
     */
    private int headerAlpha    = 255;
    /**
     * Stays 0 until the first offset event, when calcHeaderAlpha converts 40 dp to pixels and
     * caches the result here.
     */
    private int alphaDistance  = 0;
    private int thumbSize;

    private String recipeSortType;
    private String paiSortType;
    private String userId;
    private UserInfoModle userInfo;

    /**
     * Holds the recipe, note and favourite lists in that order. Pager positions and loadedFlags
     * indices match this order.
     */
    private ArrayList<RecyclerViewEx> pageViews      = new ArrayList<>();
    /**
     * Becomes true only after a non-empty favourite photo list has been bound. This keeps the
     * favourites header from being added twice across refreshes.
     */
    private boolean               favPhotosLoaded = false;
    /**
     * True means the page at that index has not had a successful load since start or since its
     * last sort change. While true, a load shows the loading indicator, and selecting the page
     * forces a refresh.
     */
    private boolean[]             loadedFlags     = new boolean[]{true, true, true};
    /**
     * One map is shared by every request. Each request method clears it first, so parameters from
     * a previous call never leak into the next one.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * Maps the app bar offset to a banner alpha. It returns 255 while at least alphaDistance of
     * scroll remains before full collapse, fades linearly inside that band, and returns 0 once
     * fully collapsed.
     */
    private int calcHeaderAlpha(float verticalOffset) {
        // The pixel value of 40 dp is computed once and reused for every later offset event.
        if (alphaDistance <= 0) alphaDistance = MscTools.dpToPx(activity, 40.0f);
        float totalScrollRange = appBarLayout.getTotalScrollRange();
        verticalOffset = Math.abs(verticalOffset);
        // The offset arrives as zero or negative. Once its absolute value reaches the total scroll
        // range, the bar is collapsed and the banner becomes fully transparent.
        if (totalScrollRange <= verticalOffset) return 0;
        int blurAlpha;
        if (totalScrollRange - verticalOffset >= alphaDistance) {
            blurAlpha = 255;
        } else {
            // For example, with a scroll range of 300 px, alphaDistance of 120 px and an offset of
            // -250, 50 px remain, so the alpha is 50 / 120 × 255, truncated to 106.
            blurAlpha = (int) (((totalScrollRange - verticalOffset) / alphaDistance) * 255);
        }
        return blurAlpha;
    }

    /**
     * Builds the favourites header card from up to three photos. It is called only from
     * loadFavPhotos after photolist was checked to be non-empty, so get(0) below always has an
     * element.
     */
    private void bindFavPhotos(MenuListModle userMenuModle) {
        View headerView = getLayoutInflater().inflate(R.layout.item_menulist_userfav, null);
        favImage1 = (ImageView) headerView.findViewById(R.id.item_menulist_userfav_img01);
        favImage2 = (ImageView) headerView.findViewById(R.id.item_menulist_userfav_img02);
        favImage3 = (ImageView) headerView.findViewById(R.id.item_menulist_userfav_img03);
        // Three square thumbnails share the screen width minus 42 dp of spacing. With a 1080 px
        // screen and 126 px for the margin, each side is (1080 - 126) / 3 = 318 px.
        thumbSize = (screenWidth - MscTools.dpToPx(activity, 42.0f)) / 3;
        favImage1.getLayoutParams().height = thumbSize;
        favImage1.getLayoutParams().width = thumbSize;
        favImage1.requestLayout();
        favImage2.getLayoutParams().height = thumbSize;
        favImage2.getLayoutParams().width = thumbSize;
        favImage2.requestLayout();
        favImage3.getLayoutParams().height = thumbSize;
        favImage3.getLayoutParams().width = thumbSize;
        favImage3.requestLayout();

        menuNumView = (TextView) headerView.findViewById(R.id.item_menulist_userfav_number);
        TextView menuTitleView = (TextView) headerView.findViewById(R.id.item_menulist_userfav_title);
        headerView.findViewById(R.id.item_menulist_userfav_fav).setVisibility(View.GONE);
        menuTitleView.setText("收藏的菜谱、笔记");

        // Tapping the card opens the full favourites screen for this profile's user id.
        headerView.setOnClickListener(v -> UserFavRecipePaiListActivity.start(activity, userId));

        // The header is added to the adapter only once per activity, because loadFavPhotos stops
        // calling this method after favPhotosLoaded is set.
        favAdapter.addHeaderView(headerView);
        favListView.setEmptyView(null, null);
        favListView.scrollToTop();

        menuNumView.setText("共" + userMenuModle.recipecollcount + "篇菜谱");

        // The second and third images load only when the list has that many entries. Otherwise
        // those views keep whatever their layout shows.
        ImageLoader.displayInActivity(activity, userMenuModle.photolist.get(0), favImage1, thumbSize, thumbSize);
        if (userMenuModle.photolist.size() > 1) {
            ImageLoader.displayInActivity(activity, userMenuModle.photolist.get(1), favImage2, thumbSize, thumbSize);

            if (userMenuModle.photolist.size() > 2)
                ImageLoader.displayInActivity(activity, userMenuModle.photolist.get(2), favImage3, thumbSize, thumbSize);
        }
    }

    /**
     * Returns false and launches nothing when there is no context or the id is empty. The id
     * travels under the "uid" extra, which onCreate reads back.
     */
    public static boolean start(Context context, String userinfoId) {
        if (context == null || StringUtils.isEmpty(userinfoId)) return false;

        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("uid", userinfoId);
        context.startActivity(intent);
        return true;
    }

    /**
     * Highlights one of the two words in the fixed label "最新 · 最热". The label is 7 characters
     * long, so the span covers characters 0–1 for "new" and 5–6 for "hot".
     */
    private void setSortText(String type, TextView textView) {
        // Any type other than "hot" highlights the first word.
        int startIndex = type.equals("hot") ? 5 : 0;
        SpannableString spanString = new SpannableString("最新 · 最热");
        spanString.setSpan(new ForegroundColorSpan(0xFFFF8D8D), startIndex, startIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }

    /**
     * Configures the outer pull-to-refresh. It is the only refresh gesture on this screen, because
     * initPager disables refresh on each inner list.
     */
    private void initRefreshLayout() {
        refreshLayout.setHeaderHeight(50.0f);
        refreshLayout.setFooterHeight(40.0f);

        ClassicsHeader classicsHeader = new ClassicsHeader(activity);
        classicsHeader.setTextSizeTime(12f);
        classicsHeader.setTextSizeTitle(14f);
        refreshLayout.setRefreshHeader(classicsHeader);
        // Load-more is left to each inner RecyclerViewEx, which pages its own list through its
        // loadMore callback.
        refreshLayout.setEnableLoadMore(false);
        // Only the currently shown page is reloaded. Its own finishRefresh call on page 1 ends
        // this outer spinner.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            if (viewPager.getCurrentItem() == 0) {
                // The no-more-data state is cleared first so that paging works again after a full
                // reload. The same is done for the other two pages.
                recipeListView.get_refreshLayout().setNoMoreData(false);
                recipeListView.forceRefresh();
            } else if (viewPager.getCurrentItem() == 1) {
                paiListView.get_refreshLayout().setNoMoreData(false);
                paiListView.forceRefresh();
            } else if (viewPager.getCurrentItem() == 2) {
                favListView.get_refreshLayout().setNoMoreData(false);
                favListView.forceRefresh();
            }
        });
    }

    /**
     * Loads one page of the user's favourites. As with the other lists, page 1 replaces the
     * adapter data and later pages append to it.
     */
    private void loadFavList(final int page) {
        // The loading indicator appears only while this page has not yet loaded successfully.
        // Ordinary refreshes and load-more rely on the list's own indicators.
        if (loadedFlags[2]) showLoading();

        // The map is cleared because loadUserInfo and the other list loaders reuse it with
        // different keys.
        requestParams.clear();
        requestParams.put("pageindex", page);
        requestParams.put("pagesize",  20);
        requestParams.put("uid",       userId);
        MscHttp.postMap(activity, "collect_getUserCollectList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String responseString, int type) {
                if (loadedFlags[2]) hideProgress();
                // The outer spinner was started only by a page-1 refresh, so only a page-1 result
                // stops it.
                if (page == 1) refreshLayout.finishRefresh();
                favListView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                // A null parse result is treated as an empty page, so the adapter calls and the
                // isEmpty check below never see null.
                List<MenuListModle> modles = JSON.parseArray(response, MenuListModle.class);
                if (modles == null) modles = new ArrayList<>();
                // The first successful load clears the flag, so later selections of this page no
                // longer force a refresh.
                if (loadedFlags[2]) {
                    loadedFlags[2] = false;
                    hideProgress();
                }
                if (page == 1) {
                    refreshLayout.finishRefresh();
                    favAdapter.replaceData(modles);
                } else {
                    favAdapter.addData(modles);
                }
                // Passes success together with whether this page came back empty.
                favListView.finishRefreshAndLoad(true, modles.isEmpty());
            }
        });
    }

    /**
     * Loads one page of notes, sorted by the current paiSortType, which the header's sort text
     * switches between "new" and "hot".
     */
    private void loadPaiList(final int page) {
        if (loadedFlags[1]) showLoading();

        requestParams.clear();
        requestParams.put("pageindex", page);
        requestParams.put("show",      paiSortType);
        requestParams.put("uid",       userId);
        MscHttp.postMap(activity, "user_getUserPaiList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String responseString, int type) {
                if (loadedFlags[1]) hideProgress();
                if (page == 1) refreshLayout.finishRefresh();
                paiListView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                List<PaiListModle> modles = JSON.parseArray(response, PaiListModle.class);
                if (modles == null) modles = new ArrayList<>();
                if (loadedFlags[1]) {
                    loadedFlags[1] = false;
                    hideProgress();
                }
                if (page == 1) {
                    refreshLayout.finishRefresh();
                    paiAdapter.replaceData(modles);
                } else {
                    paiAdapter.addData(modles);
                }
                paiListView.finishRefreshAndLoad(true, modles.isEmpty());
            }
        });
    }

    /**
     * Loads one page of recipes, sorted by recipeSortType. Apart from the endpoint and parameters,
     * it follows the same flag, spinner and replace-or-append steps as loadFavList.
     */
    private void loadRecipeList(final int page) {
        if (loadedFlags[0]) showLoading();

        requestParams.clear();
        requestParams.put("type",      1);
        requestParams.put("pageindex", page);
        requestParams.put("show",      recipeSortType);
        requestParams.put("uid",       userId);
        MscHttp.postMap(activity, "user_getUserRecipe", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String responseString, int type) {
                if (loadedFlags[0]) hideProgress();
                if (page == 1) refreshLayout.finishRefresh();
                recipeListView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                List<RecipeListModle> modles = JSON.parseArray(response, RecipeListModle.class);
                if (modles == null) modles = new ArrayList<>();
                if (loadedFlags[0]) {
                    loadedFlags[0] = false;
                    hideProgress();
                }
                if (page == 1) {
                    refreshLayout.finishRefresh();
                    recipeAdapter.replaceData(modles);
                } else {
                    recipeAdapter.addData(modles);
                }
                recipeListView.finishRefreshAndLoad(true, modles.isEmpty());
            }
        });
    }

    /**
     * Builds the count-and-sort headers for the recipe and note lists. It must run after those two
     * adapters exist and before any load, because the load callbacks and bindUserInfo write into
     * these header views.
     */
    private void initViews() {
        View tempView01 = getLayoutInflater().inflate(R.layout.header_user_sort_title, null);
        // Both lists inflate the same layout, and its list-parent section is hidden in each copy.
        recipeAdapter.addHeaderView(tempView01);
        tempView01.findViewById(R.id.header_userfragment_list_parent).setVisibility(View.GONE);
        recipeSortParent = tempView01.findViewById(R.id.header_user_sort_title_parent);
        recipeCountView = (TextView) tempView01.findViewById(R.id.header_user_sort_title_subject);
        recipeSortView = (TextView) tempView01.findViewById(R.id.header_user_sort_title_sorttext);
        recipeCountView.setText("共发布0篇菜谱");
        // Both lists start sorted by "new", and the sort text is initialised to match.
        recipeSortType = "new";
        setSortText(recipeSortType, recipeSortView);
        // A sort change sets the page flag back to true, so the reload shows the loading indicator
        // as a first load does. It then flips between "new" and "hot" and forces a refresh.
        recipeSortView.setOnClickListener(v -> {
            loadedFlags[0] = true;
            recipeSortType = (recipeSortType.equals("new") ? "hot" : "new");
            setSortText(recipeSortType, recipeSortView);
            recipeListView.forceRefresh();
        });

        View tempView02 = getLayoutInflater().inflate(R.layout.header_user_sort_title, null);
        paiAdapter.addHeaderView(tempView02);
        tempView02.findViewById(R.id.header_userfragment_list_parent).setVisibility(View.GONE);
        paiSortParent = tempView02.findViewById(R.id.header_user_sort_title_parent);
        paiCountView = (TextView) tempView02.findViewById(R.id.header_user_sort_title_subject);
        paiSortView = (TextView) tempView02.findViewById(R.id.header_user_sort_title_sorttext);
        paiCountView.setText("共发布0篇笔记");
        paiSortType = "new";
        setSortText(paiSortType, paiSortView);
        paiSortView.setOnClickListener(v -> {
            loadedFlags[1] = true;
            paiSortType = (paiSortType.equals("new") ? "hot" : "new");
            setSortText(paiSortType, paiSortView);
            paiListView.forceRefresh();
        });
    }

    /**
     * Fetches the profile and validates it before anything is bound. On success it hands over to
     * bindUserInfo, which starts the first list load.
     */
    private void loadUserInfo() {
        requestParams.clear();
        requestParams.put("uid", userId);

        showLoading();
        MscHttp.postMap(activity, "user_getUserinfo", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String responseString, int type) {
                // Types -1 and -2 end in a static message. Any other failure type offers a reload
                // button that calls this method again.
                if (type == -1 || type == -2) showEmptyView(true, responseString, null, null);
                else showReload(v -> loadUserInfo());
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                userInfo = JSON.parseObject(response, UserInfoModle.class);
                // A missing, invalid, locked ("-3" rank) or deleted ("1") profile is routed
                // through onFailure with -2. The user then sees the message in the empty view and
                // gets no retry.
                if (userInfo == null || !userInfo.isValid()) {
                    onFailure("用户信息错误", -2);
                    return;
                }

                if (userInfo.getPlug_rank().equals("-3")) {
                    onFailure("账号被锁定，无法登录", -2);
                    return;
                }

                if (userInfo.getPlug_del().equals("1")) {
                    onFailure("账号已注销", -2);
                    return;
                }

                bindUserInfo();
            }
        });
    }

    /**
     * Looks up the header views and the tab and pager widgets that initPager needs.
     */
    private void bindViews() {
        avatarView = (UserAvatarView) findViewById(R.id.activity_usercenter_userinfo_avatar);
        favNumView = (TextView) findViewById(R.id.activity_usercenter_userinfo_favnum);
        fansNumView = (TextView) findViewById(R.id.activity_usercenter_userinfo_fansnum);
        zanNumView = (TextView) findViewById(R.id.activity_usercenter_userinfo_zannum);
        levelView = (TextView) findViewById(R.id.activity_usercenter_userinfo_lv);
        privateMsgBtn = findViewById(R.id.activity_usercenter_userinfo_privatemsgbtn);
        favBtn = findViewById(R.id.activity_usercenter_userinfo_favbtn);
        signView = (TextView) findViewById(R.id.activity_usercenter_userinfo_sign);
        joinTimeView = (TextView) findViewById(R.id.activity_usercenter_userinfo_jointime);
        usernameView = (TextView) findViewById(R.id.activity_usercenter_userinfo_username);
        favStateView = (ImageView) findViewById(R.id.activity_usercenter_favstate);
        // When a logged-in user views their own profile, the message and follow buttons are hidden
        // right away. updateFollowState repeats this once data arrives.
        if (UserSession.isLoggedIn() && UserSession.getUid().equals(userId)) {
            privateMsgBtn.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
        }
        tabLayout = (SlidingTabLayout) findViewById(R.id.activity_usercenter_tablayout);
        viewPager = (ViewPager) findViewById(R.id.activity_usercenter_viewpager);
    }

    /**
     * Creates the three lists and their adapters, wires each list's paging to its loader, and
     * binds both tab strips to the pager.
     */
    private void initPager() {
        recipeListView = new RecyclerViewEx(activity);
        // Inner pull-to-refresh is turned off so that only the outer SmartRefreshLayout reacts to
        // the pull gesture.
        recipeListView.get_refreshLayout().setEnableRefresh(false);
        paiListView = new RecyclerViewEx(activity);
        paiListView.get_refreshLayout().setEnableRefresh(false);
        favListView = new RecyclerViewEx(activity);
        favListView.get_refreshLayout().setEnableRefresh(false);
        pageViews.add(recipeListView);
        pageViews.add(paiListView);
        pageViews.add(favListView);

        recipeAdapter = new RecipeListSmallPicAdapter(activity);
        paiAdapter = new PaiListAdapter(activity);
        paiAdapter.setShieldEnabled(true);
        paiAdapter.disableAvatarClick();
        // Called here because initViews adds headers to recipeAdapter and paiAdapter, which must
        // already exist at this point.
        initViews();
        favAdapter = new MenuListUserFavAdapter(activity);

        recipeListView.setAdapter(recipeAdapter);
        paiListView.setAdapter(paiAdapter);
        favListView.setAdapter(favAdapter);

        // Refresh and load-more both go to the same loader. The page number passed in decides
        // between replacing and appending.
        recipeListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int page) {
                loadRecipeList(page);
            }

            @Override
            public void refresh(int page) {
                loadRecipeList(page);
            }
        });
        paiListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int page) {
                loadPaiList(page);
            }

            @Override
            public void refresh(int page) {
                loadPaiList(page);
            }
        });
        favListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int page) {
                loadFavList(page);
            }

            @Override
            public void refresh(int page) {
                // A favourites refresh also asks for the header photos. loadFavPhotos returns
                // immediately once they have been bound.
                loadFavList(page);
                loadFavPhotos();
            }
        });

        // With three pages, a limit of 3 keeps every created page attached instead of destroying
        // and rebuilding it.
        viewPager.setOffscreenPageLimit(3);
        UserPagerAdapter pagerAdapter = new UserPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        setupPager(viewPager);

        String[] mTitles = {"菜谱", "笔记", "收藏"};
        // The main tab strip and the banner tab strip are both bound to the same pager, so they
        // stay in sync with it.
        tabLayout.setViewPager(viewPager, mTitles);
        bannerTabLayout.setViewPager(viewPager, mTitles);
    }

    /**
     * Fetches the photos for the favourites header card. Failures are ignored, and the fetch is
     * retried on the next favourites refresh.
     */
    private void loadFavPhotos() {
        if (favPhotosLoaded) return;

        requestParams.clear();
        requestParams.put("uid", userId);
        MscHttp.postMap(activity, "fav_getUserFavRecipePic", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String responseString, int type) {}

            @Override
            public void onSuccess(String response) {
                MenuListModle userMenuModle = JSON.parseObject(response, MenuListModle.class);
                if (userMenuModle == null) return;
                List<String> photolists = userMenuModle.photolist;
                // An empty or missing photo list leaves favPhotosLoaded false and adds no header.
                if (photolists == null || photolists.isEmpty()) return;
                // The flag is set before binding so that a later refresh cannot add a second
                // header.
                favPhotosLoaded = true;
                bindFavPhotos(userMenuModle);
            }
        });
    }

    /**
     * Follows the user unless guanZhu is "1" or "2". In those cases it asks for confirmation and
     * then unfollows. Each success updates the local value and the buttons without reloading the
     * profile.
     */
    private void toggleFollow() {
        if (userInfo == null) return;
        // The local value is set to "1" after a follow and "0" after an unfollow.
        // updateFollowState then chooses the button state from that value.
        if (!userInfo.getGuanZhu().equals("1") && !userInfo.getGuanZhu().equals("2")) {
            // 关注好友
            RecipeFavoriteHelper.followUser(activity, userId, new ActionCallback() {
                @Override
                public boolean onSuccess() {
                    userInfo.guanZhu = "1";
                    updateFollowState();
                    return super.onSuccess();
                }
            });
        } else {
            // 取消关注
            DialogUtil.showDialog(activity, "", "确定取消关注吗？", "确定", "取消", new DialogUtil.DialogClickListener() {
                @Override
                public void onClick() {
                    RecipeFavoriteHelper.unfollowUser(activity, userId, new ActionCallback() {
                        @Override
                        public boolean onSuccess() {
                            userInfo.guanZhu = "0";
                            updateFollowState();
                            return super.onSuccess();
                        }
                    });
                }
            }, null, null);
        }
    }

    /**
     * Created on the first share and reused afterwards, so its items and path are configured only
     * once.
     */
    private ShareDialog shareHelper;

    /**
     * Does nothing until the profile has loaded, because the title, avatar and URL all come from
     * userInfo.
     */
    private void share() {
        if (userInfo == null) return;
        if (shareHelper == null) {
            shareHelper = new ShareDialog();
            shareHelper.setMiniProgramPath("pages/index/index?type=space&uid=" + userId);
            String[] items = new String[]{"引用发帖"};
            int[]    icons = {R.drawable.share_quote_icon};
            // The single extra item at index 0 starts a quote post that carries this user's name,
            // signature and avatar, read at the time of the click.
            shareHelper.setItems(items, icons, index -> {
                if (index == 0) {
                    PaiUpLoadActivity.launchQuote(activity, "space", userId, userInfo.username, userInfo.getPlug_sign(), userInfo.avatar);
                }
            });
        }
        shareHelper.show(activity, userInfo.username, "在美食天下的个人主页", userInfo.avatar, userInfo.shareurl);
    }

    /**
     * Sets the visibility of every follow and message control from guanZhu. On the user's own
     * profile, all of them are hidden regardless of that value.
     */
    private void updateFollowState() {
        // This comparison is repeated on every call, so the login events handled in onEventBus can
        // change the result.
        if (UserSession.getUid().equals(userId)) {
            bannerFavUserView.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
            bannerPrivatelyView.setVisibility(View.GONE);
            privateMsgBtn.setVisibility(View.GONE);
            favStateView.setVisibility(View.GONE);
            return;
        }

        // Values "2" and "1" give the same layout and differ only in the state icon. Any other
        // value shows the follow buttons and hides messaging.
        if (userInfo.getGuanZhu().equals("2")) {
            bannerFavUserView.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
            bannerPrivatelyView.setVisibility(View.VISIBLE);
            privateMsgBtn.setVisibility(View.VISIBLE);
            favStateView.setVisibility(View.VISIBLE);
            favStateView.setImageResource(R.drawable.favstate_icon_1);
        } else if (userInfo.getGuanZhu().equals("1")) {
            bannerFavUserView.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
            bannerPrivatelyView.setVisibility(View.VISIBLE);
            privateMsgBtn.setVisibility(View.VISIBLE);
            favStateView.setVisibility(View.VISIBLE);
            favStateView.setImageResource(R.drawable.favstate_icon_2);
        } else {
            bannerFavUserView.setVisibility(View.VISIBLE);
            favBtn.setVisibility(View.VISIBLE);
            bannerPrivatelyView.setVisibility(View.GONE);
            privateMsgBtn.setVisibility(View.GONE);
            favStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from userInfo and is reached only after loadUserInfo has validated it.
     */
    private void bindUserInfo() {
        // This first banner state comes from the local cache. updateFollowState below overrides it
        // using the server's guanZhu value.
        if (UserLocalCache.isUserIsFav(userId)) {
            bannerFavUserView.setVisibility(View.GONE);
            bannerPrivatelyView.setVisibility(View.VISIBLE);
        } else {
            bannerFavUserView.setVisibility(View.VISIBLE);
            bannerPrivatelyView.setVisibility(View.GONE);
        }

        bannerTitleView.setText(userInfo.username);

        avatarView.setAvatar(activity, userInfo.avatar, userId);
        avatarView.setOnClickListener(v -> PhotoViewDialog.Factory.newInstance(userInfo.bigavatar, avatarView).show(getSupportFragmentManager(), null));
        usernameView.setText(userInfo.username);
        levelView.setText("Lv." + userInfo.lv);
        signView.setText(userInfo.getPlug_sign());
        joinTimeView.setText(userInfo.dateline + " 加入");
        fansNumView.setText(StringUtils.formatCount(userInfo.followedcount, 2, "0"));
        favNumView.setText(StringUtils.formatCount(userInfo.followingcount, 2, "0"));
        zanNumView.setText(StringUtils.formatCount(userInfo.usertotal, 2, "0"));

        // A zero count hides the whole count-and-sort header instead of showing "0".
        if (userInfo.getRecipecount() == 0) {
            recipeSortParent.setVisibility(View.GONE);
        } else {
            recipeSortParent.setVisibility(View.VISIBLE);
            recipeCountView.setText("共发布" + userInfo.getRecipecount() + "篇菜谱");
        }

        if (userInfo.getPaicount() == 0) {
            paiSortParent.setVisibility(View.GONE);
        } else {
            paiSortParent.setVisibility(View.VISIBLE);
            paiCountView.setText("共发布" + userInfo.getPaicount() + "篇笔记");
        }

        updateFollowState();

        // Opens the first page that has content and loads it. For example, with 0 recipes and 4
        // notes, the pager moves to the notes page. When all three counts are 0, nothing is
        // loaded.
        if (userInfo.recipecount > 0) {
            viewPager.setCurrentItem(0);
            pageViews.get(0).forceRefresh();
        } else if (userInfo.paicount > 0) {
            viewPager.setCurrentItem(1);
            pageViews.get(1).forceRefresh();
        } else if (userInfo.collectcount > 0) {
            viewPager.setCurrentItem(2);
            pageViews.get(2).forceRefresh();
        }
    }

    /**
     * For request 3012 the recipe adapter gets the returned id and counts; with no data it
     * receives a null id and zero counts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapters are null-checked because onCreate finishes before initPager when the uid is
        // missing, so results can arrive with no adapters created.
        if (favAdapter != null) favAdapter.onActivityResult(requestCode, resultCode, data);
        if (recipeAdapter != null) {
            if (resultCode == RESULT_OK && requestCode == 3012) {
                int zanCount = 0;
                int count    = 0;
                String id    = null;
                if (data != null) {
                    zanCount = data.getIntExtra("zan_count", 0);
                    count = data.getIntExtra("count", 0);
                    id = data.getStringExtra("id");
                }
                recipeAdapter.updateItemCounts(id, count, zanCount);
            }
        }
        if (paiAdapter != null) paiAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Cases that need profile data return early until
        // userInfo has been loaded.
        super.onClick(v);
        switch (v.getId()) {
            // The fans and following counters open the same list screen and differ only in the
            // third argument, 1 here and 0 below. Both pass both counts.
            case R.id.activity_usercenter_userinfo_fansnum_parent:
                if (userInfo == null) return;
                UserFansListActivity.start(activity, userId, 1, userInfo.followingcount, userInfo.followedcount);
                break;
            case R.id.activity_usercenter_userinfo_favbtn:
            case R.id.activity_usercenter_favstate:
            case R.id.activity_usercenter_banner_favuser:
                toggleFollow();
                break;
            case R.id.activity_usercenter_userinfo_favnum_parent:
                if (userInfo == null) return;
                UserFansListActivity.start(activity, userId, 0, userInfo.followingcount, userInfo.followedcount);
                break;
            case R.id.activity_usercenter_userinfo_privatemsgbtn:
            case R.id.activity_usercenter_banner_privately:
                if (userInfo == null) return;
                PrivatelyListActivity.start(activity, userId, userInfo.username);
                break;
            case R.id.activity_usercenter_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt list views directly as pager pages, and reloads a page on selection
     * until it has loaded once.
     */
    private class UserPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in pageViews, so the same instance
            // is reused when the page is created again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position falls back to page 0 instead of throwing.
            position = position < 0 || position >= pageViews.size() ? 0 : position;
            View childView = pageViews.get(position);
            ViewParent parent = childView.getParent();
            // A View can have only one parent, so it is detached from any previous container
            // before being added here.
            if (parent != null) {
                ViewGroup parentView = (ViewGroup) parent;
                parentView.removeView(childView);
            }
            container.addView(childView, 0);
            return childView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // Forces a refresh only while that page's flag is still true. Pages that loaded
            // successfully keep their data when revisited.
            if (loadedFlags[position]) pageViews.get(position).forceRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "uid" extra that start() writes.
        userId = getIntent().getStringExtra("uid");
        // Without an id the activity closes before registering with EventBus or building any
        // views.
        if (StringUtils.isEmpty(userId)) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_usercenter);

        findViewById(R.id.activity_usercenter_banner_back).setOnClickListener(v -> finish());

        findViewById(R.id.activity_usercenter_search).setOnClickListener(v -> {
            if (userInfo == null) return;
            SearchMyRecipeActivity.start(activity, userId, userInfo.username);
        });

        setBackLongClick(findViewById(R.id.activity_usercenter_banner_back));

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_usercenter_refreshlayout);
        initRefreshLayout();

        bannerFrame = findViewById(R.id.activity_usercenter_banner_frame);
        bannerTitleView = (TextView) findViewById(R.id.activity_usercenter_banner_title);
        bannerFavUserView = findViewById(R.id.activity_usercenter_banner_favuser);
        bannerPrivatelyView = (ImageView) findViewById(R.id.activity_usercenter_banner_privately);
        bannerTabLayout = (SlidingTabLayout) findViewById(R.id.activity_usercenter_banner_tablayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.activity_usercenter_appbarlayout);
        // Starts clickable because headerAlpha starts at 255.
        bannerFrame.setClickable(true);
        int defaultAlpha = 255;
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            int blurAlpha = calcHeaderAlpha((float) verticalOffset);
            // Skips the work when the alpha has not changed, which happens over most of the scroll
            // range, where it stays at 255.
            if (headerAlpha == blurAlpha) return;
            headerAlpha = blurAlpha;
            // The banner only takes clicks once it is fully opaque
            bannerFrame.setClickable(headerAlpha >= defaultAlpha);
            bannerFrame.setBackgroundColor(ColorUtils.setAlphaComponent(0xFFFAFAFA, headerAlpha));
        });

        // The order matters here. bannerTabLayout must be found before initPager binds it to the
        // pager. loadUserInfo runs last because its result fills views and pages created above.
        bindViews();
        initPager();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage event) {
        // Delivered on the main thread, so it can touch the views directly.
        if (event == null) return;
        // A login can change whether this profile is the user's own. The buttons are refreshed
        // only after the profile has loaded, because updateFollowState reads userInfo.
        if (event.isLoginEvent() && userInfo != null) {
            updateFollowState();
        }
    }
}
