/*
 * Shows lists of users in one of two modes, chosen from the launching intent: a keyword search
 * when a "name" extra is present, or otherwise three swipeable tabs of follows, fans and visitors
 * for the "uid" extra. Each list is an ArrayList that a RefreshListView shows through its adapter.
 * A result for page 1 replaces the list and later pages are appended. Refresh and load-more go
 * through the same loader as the first request, and a flag decides whether a full-screen loading
 * state and a page-level error are used. Tapping a row opens UserCenterActivity with that row's
 * id.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.FansUserAdapter;
import com.solvalor.adapter.FollowUserAdapter;
import com.solvalor.adapter.SearchUserAdapter;
import com.solvalor.adapter.VisitorUserAdapter;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchUserActivity extends BaseActivity {
    /**
     * Search keyword from the "name" extra. A non-empty value selects search mode both in onCreate
     * and in onBackAction.
     */
    private String keyword;
    private String uid;
    /**
     * Starts as the 1-based tab from the "type" extra. initTabs decrements it in place, so after
     * that it holds the 0-based page index.
     */
    private int selectedTab = 1;
    /**
     * Stays true until the first search request succeeds. While it is true, searchUsers shows the
     * loading overlay and reports failures as a page-level error. A failed first search leaves it
     * true, so the next attempt uses the full-screen state again.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyword = getIntent().getStringExtra("name");
        uid = getIntent().getStringExtra("uid"); // 用户uid

        // Search mode builds its own layout and returns early, so tabFactory and activity stay
        // null in this mode.
        if (!StringUtils.isEmpty(keyword)) {
            initSearchList();
            return;
        }

        // 关注 粉丝 访客
        tabFactory = new ViewPagerWithTabTabChangeFactory(SearchUserActivity.this, screenWidth);
        // Used by the fans and visitor adapters and by UserItemClickListener as the context for
        // starting UserCenterActivity.
        activity = this;
        setContentView(tabFactory.getContainerView());
        selectedTab = getIntent().getIntExtra("type", 1); //1 2 3 分别对应关注 粉丝 访客

        initTabs();
    }

    private SearchUserAdapter homeAdapter;

    private RefreshListView homeListView;

    /**
     * Rows shown by homeAdapter. They are cleared when page 1 arrives and appended for later
     * pages.
     */
    private ArrayList<UserInfoData> homeUsers = new ArrayList<UserInfoData>();
    /**
     * Sort order sent unchanged with every search request.
     */
    private String sortType = "new";

    //标题
    private TextView titleText;

    //标题item
    private final String[] tabTitles = new String[]{"关注", "粉丝", "访客"};
    private ViewPagerWithTabTabChangeFactory tabFactory = null;

    private FansUserAdapter fansAdapter;
    private FollowUserAdapter followAdapter;
    private VisitorUserAdapter visitorAdapter;

    private RefreshListView followListView;
    private RefreshListView fansListView;
    private RefreshListView visitorListView;

    private ArrayList<UserInfoData> fansUsers = new ArrayList<UserInfoData>(); //粉丝的list
    private ArrayList<UserInfoData> followUsers = new ArrayList<UserInfoData>(); //关注的list
    private ArrayList<UserInfoData> visitorUsers = new ArrayList<UserInfoData>(); //访客的list
    private BaseActivity activity = null;

    /**
     * 初始化 关注 粉丝 访客
     */
    private void initTabs() {

        // 关注 粉丝 访客 ，对应的列表
        followListView = tabFactory.createListView();
        fansListView = tabFactory.createListView();
        visitorListView = tabFactory.createListView();
        // Each adapter holds the same list instance that its loader fills, so calling
        // notifyDataSetChanged after changing that list is enough to redraw it.
        followAdapter = new FollowUserAdapter(this, followUsers, followListView);

        fansAdapter = new FansUserAdapter(activity, fansUsers, fansListView);
        visitorAdapter = new VisitorUserAdapter(activity, visitorUsers, visitorListView);
        visitorAdapter.setActionText("来访");

        followListView.setAdapter(followAdapter);
        fansListView.setAdapter(fansAdapter);
        visitorListView.setAdapter(visitorAdapter);
        followListView.setOnItemClickListener(new UserItemClickListener(followUsers, followListView, false));
        fansListView.setOnItemClickListener(new UserItemClickListener(fansUsers, fansListView, false));
        // Visitor rows open the profile by vuid, while follow and fan rows use uid.
        visitorListView.setOnItemClickListener(new UserItemClickListener(visitorUsers, visitorListView, true));
        tabFactory.setTabTitles(new String[]{"关注", "粉丝", "访客"});
        tabFactory.addPage(followListView);
        tabFactory.addPage(fansListView);
        tabFactory.addPage(visitorListView);
        tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
            @Override
            public void onPageChecked(int page, boolean firstLoad, int current) {
                titleText.setText(tabTitles[page]);
                if (current == 0)
                    followListView.hideScrollToTop();
                if (current == 1)
                    fansListView.hideScrollToTop();
                if (current == 2)
                    visitorListView.hideScrollToTop();
                if (firstLoad) {
                    if (page == 0)
                        loadFollows(1, 20, true);
                    if (page == 1)
                        loadFans(1, 20, true);
                    if (page == 2)
                        loadVisitors(1, 20, true);
                }

            }
        });

        // 关注 设置监听
        followListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onItemPress(int height) {

            }

            @Override
            public void onRefresh(int page, int pageSize) {
                // Refresh and load-more share one path. The page number supplied by the list
                // decides whether loadFollows replaces the rows or appends to them, and false
                // keeps the loading overlay off.
                loadFollows(page, pageSize, false);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadFollows(page, pageSize, false);
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });

        // 粉丝 设置监听
        fansListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onItemPress(int height) {

            }

            @Override
            public void onRefresh(int page, int pageSize) {
                // The fans list uses the same paging contract as the follow list.
                loadFans(page, pageSize, false);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadFans(page, pageSize, false);
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });

        // 访客 设置监听
        visitorListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onItemPress(int height) {

            }

            @Override
            public void onRefresh(int page, int pageSize) {
                // The visitor list uses the same paging contract as the follow list.
                loadVisitors(page, pageSize, false);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadVisitors(page, pageSize, false);
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });

        // 根据 type 选择加载关注 粉丝 访客 的页面
        tabFactory.showPage(--selectedTab);

    }

    /**
     * 访客listview
     */
    public void loadVisitors(final int page, final int pageSize, final boolean firstLoad) {
        // firstLoad here is the parameter, not the field. It is true only for the call made by the
        // tab listener, and it switches between the overlay with a page-level error and the list's
        // inline loadFailed.
        if (firstLoad)
            showLoading(STATE_LOADING);
        // Page and size are sent as strings. Unlike the fans and follows requests, the logged-in
        // uid is not passed.
        ApiClient.getVisitorList(SearchUserActivity.this, uid, page + "", pageSize + "", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                @SuppressWarnings("unchecked")
                ArrayList<UserInfoData> result = (ArrayList<UserInfoData>) data;
                if (firstLoad)
                    dismissLoading();
                // Page 1 replaces the list. An empty first page clears the rows and shows the
                // empty-state text instead of a count.
                if (page == 1) {
                    visitorUsers.clear();
                    if (result.isEmpty()) {
                        visitorAdapter.notifyDataSetChanged();
                        visitorListView.setPageResult(0, "这里还是空的哦~");
                        return;
                    }
                }

                // Filtering runs over the whole list after appending, so rows from earlier pages
                // are checked again. Rows that were already valid stay in place.
                visitorUsers.addAll(result);
                removeInvalidUsers(visitorUsers);
                visitorAdapter.notifyDataSetChanged();
                // The list receives the raw size of this response, taken before invalid users were
                // removed. For example, 20 returned with 2 invalid still reports 20.
                visitorListView.setListCount(result.size());
            }

            @Override
            public void onFailure(int error) {
                // A failed first load replaces the page with an error. A failed refresh or
                // load-more only marks the list as failed.
                if (firstLoad) {
                    dismissLoading();
                    visitorListView.setPageResult(0, "加载失败");
                } else {
                    visitorListView.loadFailed();
                }

            }
        });
    }

    /**
     * 粉丝listview
     */
    public void loadFans(final int page, final int pageSize, final boolean firstLoad) {
        if (firstLoad)
            showLoading(STATE_LOADING);
        // Sends both the profile owner's uid and the logged-in uid.
        ApiClient.getFansList(SearchUserActivity.this, uid, UserSession.getLoginUid(), page + "", pageSize + "", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                @SuppressWarnings("unchecked")
                ArrayList<UserInfoData> result = (ArrayList<UserInfoData>) data;

                if (firstLoad)
                    dismissLoading();
                if (page == 1) {
                    fansUsers.clear();
                    if (result.isEmpty()) {
                        fansAdapter.notifyDataSetChanged();
                        fansListView.setPageResult(0, "这里还是空的哦~");
                        return;
                    }
                }

                fansUsers.addAll(result);
                removeInvalidUsers(fansUsers);
                fansAdapter.notifyDataSetChanged();
                // As with visitors, the unfiltered response size is reported.
                fansListView.setListCount(result.size());
            }

            @Override
            public void onFailure(int error) {
                if (firstLoad) {
                    dismissLoading();
                    fansListView.setPageResult(0, "加载失败");
                } else {
                    fansListView.loadFailed();
                }

            }
        });
    }


    /**
     * 关注listview
     */
    public void loadFollows(final int page, final int pageSize, final boolean firstLoad) {
        if (firstLoad)
            showLoading(STATE_LOADING);
        // Sends the same pair of uids as the fans request.
        ApiClient.getFollowList(SearchUserActivity.this, uid, UserSession.getLoginUid(), page + "", pageSize + "", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                @SuppressWarnings("unchecked")
                ArrayList<UserInfoData> result = (ArrayList<UserInfoData>) data;

                if (firstLoad)
                    dismissLoading();
                if (page == 1) {
                    followUsers.clear();
                    if (result.isEmpty()) {
                        followAdapter.notifyDataSetChanged();
                        followListView.setPageResult(0, "这里还是空的哦~");
                        return;
                    }
                }

                followUsers.addAll(result);
                removeInvalidUsers(followUsers);
                followAdapter.notifyDataSetChanged();
                // The unfiltered response size is reported here as well.
                followListView.setListCount(result.size());
            }

            @Override
            public void onFailure(int error) {
                if (firstLoad) {
                    dismissLoading();
                    followListView.setPageResult(0, "加载失败");
                } else {
                    followListView.loadFailed();
                }

            }
        });
    }


    /**
     * 初始化搜索结果列表
     */
    private void initSearchList() {
        // Search mode uses its own layout and sets up the banner title and back button here. Tab
        // mode sets up titleText in initBanner instead.
        setContentView(R.layout.lay_listview_home);
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView left = (ImageView) findViewById(R.id.base_banner_back_left); //返回按钮
        left.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(keyword);
        left.setOnClickListener(this);
        homeListView = (RefreshListView) findViewById(R.id.home_listview_id);
        homeAdapter = new SearchUserAdapter(SearchUserActivity.this, homeUsers);

        homeListView.setAdapter(homeAdapter);
        homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header views take the first positions, so the raw position is shifted to an
                // index into homeUsers. Taps that fall outside the bounds check, such as headers,
                // are ignored.
                position -= homeListView.getHeaderViewsCount();
                if (position >= 0 && position < homeUsers.size()) {
                    Intent intent = new Intent(SearchUserActivity.this, UserCenterActivity.class);
                    intent.putExtra("uid", homeUsers.get(position).uid);
                    startActivity(intent);
                }
            }
        });

        homeListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onItemPress(int height) {
            }

            @Override
            public void onRefresh(int page, int pageSize) {
                // Every page reuses the keyword captured in onCreate.
                searchUsers(keyword, page, pageSize);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                searchUsers(keyword, page, pageSize);
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });

        // This is the first request. The firstLoad field is still true, so the loading overlay is
        // shown.
        searchUsers(keyword, 1, 20);
    }

    /**
     * 去除无效的用户
     *
     * @param userInfos 用户列表
     */
    public void removeInvalidUsers(ArrayList<UserInfoData> userInfos) {
        // Null or empty input is returned untouched.
        if (userInfos == null || userInfos.isEmpty())
            return;
        ArrayList<Integer> removeIndex = new ArrayList<Integer>();
        for (int i = 0; i < userInfos.size(); i++) {
            UserInfoData userInfo = userInfos.get(i);
            if (userInfo == null) {
                removeIndex.add(i);
            } else if (StringUtils.isEmpty(userInfo.uid) || userInfo.uid.equalsIgnoreCase("null")) {
                removeIndex.add(i);
            }
        }

        // 从后往前删除，保证下标不变
        for (int i = removeIndex.size() - 1; i >= 0; i--) {
            // The cast selects remove(int index). An Integer argument would call remove(Object)
            // and look for an equal element instead. Example: invalid indices [1, 3] in a 5-item
            // list are removed as index 3 and then index 1, so index 1 still points at the right
            // entry.
            userInfos.remove((int) removeIndex.get(i));
        }
    }

    /**
     * 搜索用户
     *
     * @param keyword  关键字
     * @param page     页数
     * @param pageSize 每页数量
     */
    public void searchUsers(String keyword, final int page, int pageSize) {
        // Reads the field firstLoad, not a parameter. The callback below reads and clears the same
        // field.
        if (this.firstLoad)
            showLoading(STATE_LOADING);
        ApiClient.getUsersByName(SearchUserActivity.this, uid, keyword, String.valueOf(page), String.valueOf(pageSize), sortType, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null response is handled as a failure with a local error code.
                if (data == null) {
                    onFailure(-111);
                    return;
                }

                @SuppressWarnings("unchecked")
                HashMap<String, ArrayList<UserInfoData>> userInfoMaps = (HashMap<String, ArrayList<UserInfoData>>) data;
                // The response is a map, and only the list under this key is used. Search results
                // are not passed through removeInvalidUsers.
                ArrayList<UserInfoData> result1 = userInfoMaps.get("search_getUserListByName");

                // The flag is cleared only on success, so every later page uses the inline
                // loadFailed path.
                if (firstLoad) {// 首次搜索
                    dismissLoading();
                    firstLoad = false;
                }

                // An empty first page clears the old results and shows the no-match text.
                if (page == 1) {
                    homeUsers.clear();
                    if (result1.isEmpty()) {
                        homeAdapter.notifyDataSetChanged();
                        homeListView.setPageResult(0, "没有找到相关用户~");
                        return;
                    }
                }

                homeUsers.addAll(result1);
                homeAdapter.notifyDataSetChanged();

                homeListView.setListCount(result1.size());
            }

            @Override
            public void onFailure(int error) {
                // If no search has succeeded yet, the whole page shows the error. Otherwise only
                // the list marks the failed request.
                if (firstLoad) {
                    dismissLoading();
                    homeListView.setPageResult(0, "加载失败");
                } else {
                    homeListView.loadFailed();
                }
            }
        });
    }

    /**
     * Assigns titleText, which the tab listener fills with each tab's title. Also shows the banner
     * back button and routes it to onClick.
     */
    protected boolean initBanner() {
        titleText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView left = (ImageView) findViewById(R.id.base_banner_back_left); //返回按钮
        left.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        return true;
    }

    @Override
    public void onBackAction() {
        // In search mode, back always closes the screen.
        if (!StringUtils.isEmpty(keyword)) {
            finish();
            return;
        }

        // In tab mode, back closes the screen only when the pager reports the first tab. On other
        // tabs this method does nothing.
        if (tabFactory.getCurrentItemOnDown() == 0) {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the banner back button is handled. Other views fall through.
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
        }
    }


    /**
     * 关注 粉丝 访客 列表的监听器
     */
    private class UserItemClickListener implements AdapterView.OnItemClickListener {
        private RefreshListView listView;
        private ArrayList<UserInfoData> users;
        /**
         * When true, the row's vuid is opened instead of its uid. It is set only for the visitor
         * list.
         */
        private boolean useVuid = false;

        public UserItemClickListener(ArrayList<UserInfoData> users, RefreshListView listView, boolean useVuid) {
            super();

            this.users = users;
            this.listView = listView;
            this.useVuid = useVuid;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Header rows are subtracted first, and positions outside the backing list are
            // ignored.
            position -= listView.getHeaderViewsCount();
            if (position >= 0 && position < users.size()) {
                Intent intent = new Intent(activity, UserCenterActivity.class); //进入用户页
                intent.putExtra("uid", useVuid ? users.get(position).vuid : users.get(position).uid);
                startActivity(intent);
            }
        }
    }
}
