/*
 * Drives a follow-feed list in a pull-to-refresh RecyclerViewEx, with a header that holds a sort
 * toggle, a title and a row of overlapping recommended-user avatars. The first refresh starts from
 * the handler once the fragment has both a view and a visible hint; login and logout events
 * restart it the same way. Each refresh resets the lasttime cursor, and every page request sends
 * it along with the sort type. Responses are filtered before reaching FeedListAdapter. firstLoad,
 * lastTime and sortType are shared between the header, the refresh listener and the response
 * callbacks.
 */
package com.valdadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.RecommentUserListActivty;
import com.valdadex.android.adapter.FeedListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.FeedListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainRecipeChildFollow extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private FeedListAdapter adapter;

    // Header
    private TextView sortView, sortTitleView;
    private FrameLayout maybeLikeLayout;
    private View maybeLikeParent;
    /**
     * Avatar edge in px; set in initViews from 40dp, together with a 10dp overlap in
     * avatarSpacing.
     */
    private int avatarSize;
    private int avatarSpacing;

    /**
     * Created without a looper argument, so it binds to the thread that builds the fragment, and
     * handleMessage runs on the main thread after the current call returns; the message code 1 is
     * not read.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (UserSession.isLoggedIn()) {
                firstLoad = true;
                recyclerView.forceRefresh();
                sortView.setVisibility(View.VISIBLE);
                sortTitleView.setText(sortType.equals("all") ? "全部动态" : "原创动态");
            } else {
                firstLoad = true;
                recyclerView.forceRefresh();
                sortView.setVisibility(View.GONE);
                sortTitleView.setText("未登录，随便看看");
            }
        }
    };

    /**
     * viewCreated and dataRequested make the handler message go out once, from whichever of
     * onViewReady or setUserVisibleHint first sees both a view and visibility.
     */
    private boolean viewCreated = false;
    private boolean dataRequested = false;

    /**
     * When true, the next refresh also reloads avatars and shows the placeholder; set by login,
     * logout and the handler, cleared by the first response.
     */
    private boolean firstLoad = true;

    /**
     * Paging cursor: the dateline of the last item in the previous page that had a positive
     * dateline, or 0 after a refresh so no lasttime is sent.
     */
    private long lastTime;

    /**
     * Either "all" or "original", sent as the request type and flipped by the sort toggle.
     */
    private String sortType = "all";

    /**
     * Reused for every request and cleared first, so a lasttime from an earlier page never leaks
     * into a refresh.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainrecipe_follow;
    }

    @Override
    protected void onViewReady(View view) {
        // Paired with the unregister in onDestroy; events arrive on the main thread.
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.fragment_mainrecipe_follow_recyclerviewex);
        adapter = new FeedListAdapter(fragment);
        // Runs after the adapter is built because it attaches the header view to it.
        initViews();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int page) {
                // Only a refresh that follows login, logout or the first visible start reloads the
                // avatar header; a manual pull or sort change does not.
                if (firstLoad) {
                    loadBestAvatars();
                }
                lastTime = 0;
                loadFeedList(page);
            }

            @Override
            public void loadMore(int page) {
                loadFeedList(page);
            }
        });

        viewCreated = true;
        // Covers the case where the fragment was already visible before its view existed.
        if (getUserVisibleHint()) {
            dataRequested = true;
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded to the adapter; cancelled ones are dropped here.
        if (adapter != null && resultCode == Activity.RESULT_OK) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message != null) {
            // Mirrors the handler: a login shows the sort toggle with the current sort's title, a
            // logout hides it and shows the browsing title.
            if (message.isLoginEvent()) {
                firstLoad = true;
                recyclerView.forceRefresh();
                sortView.setVisibility(View.VISIBLE);
                sortTitleView.setText(sortType.equals("all") ? "全部动态" : "原创动态");
            } else if (message.isLogoutEvent()) {
                firstLoad = true;
                recyclerView.forceRefresh();
                sortView.setVisibility(View.GONE);
                sortTitleView.setText("未登录，随便看看");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Later visibility changes do nothing once the first request was sent.
        if (isVisibleToUser && viewCreated && !dataRequested) {
            dataRequested = true;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * refreshType is the listener's page number; 1 means a refresh that replaces the adapter data,
     * any other value appends.
     */
    private void loadFeedList(final int refreshType) {
        if (firstLoad) {
            // Placeholder is offset 115dp, presumably clearing the header, and is hidden by
            // whichever callback runs first.
            showDefView(MscBaseActivity.BaseDefView.list_pai, MscTools.dpToPx(getActivity(), 115.0F));
        }

        requestParams.clear();
        if (lastTime > 0) {
            requestParams.put("lasttime", lastTime);
        }
        requestParams.put("type", sortType);
        MscHttp.postMap(getActivity(), "feed_getFeedList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                List<FeedListModle> list = JSON.parseArray(content, FeedListModle.class);
                if (list == null) {
                    list = new ArrayList<>();
                }

                // 设置刷新状态
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());

                // The refresh state above was set from the raw response size, so a page whose
                // items are all filtered out below still does not count as the end of the list.
                if (list.size() <= 0) { // 过滤数据
                } else {
                    List<FeedListModle> deleteModles = null;
                    for (FeedListModle modle : list) {
                        // Each item with a positive dateline overwrites lastTime, so the cursor
                        // ends at the last such item in server order.
                        if (modle.getTemplate_data().getDateline() > 0) {
                            lastTime = modle.getTemplate_data().getDateline();
                        }

                        // Items without an id are dropped before the duplicate check, which keeps
                        // every id in the adapter non-empty.
                        if (StringUtils.isEmpty(modle.id)) {
                            if (deleteModles == null) {
                                deleteModles = new ArrayList<>();
                            }
                            deleteModles.add(modle);
                            continue;
                        }

                        // On load-more, items whose id is already in the adapter are dropped, so
                        // overlapping pages do not repeat entries.
                        if (refreshType != 1) {
                            if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                                for (FeedListModle oldModle : adapter.getData()) {
                                    if (oldModle.id.equals(modle.id)) {
                                        if (deleteModles == null) {
                                            deleteModles = new ArrayList<>();
                                        }
                                        deleteModles.add(modle);
                                    }
                                }
                            }
                        }
                        // Only items whose template_id is in this comma-separated list stay; any
                        // other template is removed.
                        if (Arrays.asList("10004,10011,10033,10012,10019,10024,10035,10030,10032,10071,10072,10013,10018,10034,10073,10074".split(",")).contains(modle.template_id)) {
                        } else {
                            if (deleteModles == null) {
                                deleteModles = new ArrayList<>();
                            }
                            deleteModles.add(modle);
                        }
                    }

                    // Removal happens after the loop because removing while iterating the same
                    // list would throw.
                    if (deleteModles != null) {
                        for (FeedListModle modle : deleteModles) {
                            list.remove(modle);
                        }
                    }
                }

                // Only a refresh re-evaluates the header title, since it judges the first item of
                // a fresh list.
                if (refreshType == 1) {
                    adapter.replaceData(list);
                    updateSortTitle(list);
                } else {
                    adapter.addData(list);
                }

                // firstLoad is cleared on success and on failure alike, so the placeholder never
                // stays up after a response.
                if (firstLoad) {
                    firstLoad = false;
                    hideDefView();
                }
            }

            @Override
            public void onFailure(String errorMsg, int stateCode) {
                // Failure keeps the existing list and stops the refresh or load-more spinner with
                // a not-successful state.
                if (firstLoad) {
                    firstLoad = false;
                    hideDefView();
                }
                ToastUtil.showToast(getActivity(), errorMsg);
                recyclerView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Fetches a JSON array of avatar URLs; a failure or empty array leaves the header as it was.
     */
    private void loadBestAvatars() {
        // 使用固定数据
        MscHttp.postKeyed(getActivity(), "https://static.recipes.example/app/api/bestAvatar.json", "follow_getfollowavatar", new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                List<String> avatars = JSON.parseArray(content, String.class);
                if (avatars != null && !avatars.isEmpty()) {
                    showAvatars(avatars);
                }
            }

            @Override
            public void onFailure(String errorMsg, int stateCode) {
            }
        });
    }

    /**
     * Clears old avatars first so repeated refreshes do not stack views.
     */
    private void showAvatars(List<String> avatars) {
        maybeLikeParent.setVisibility(View.VISIBLE);
        maybeLikeLayout.removeAllViews();
        // Adds from last to first; the first added lies at the far right and under the others, the
        // last added at the left and on top.
        for (int i = avatars.size() - 1; i >= 0; i--) {
            maybeLikeLayout.addView(createAvatarView(avatars.size(), avatars.get(i), avatars.get(i)));
        }
    }

    private View createAvatarView(int index, String imageUrl, String linkUrl) {
        ImageView imageView = new ImageView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        // Turns the list size into a slot from the child count: with 3 avatars the slots are 2, 1,
        // 0, so with 40dp avatars and a 10dp overlap the left margins are 60dp, 30dp and 0 in px.
        index = index - 1 - maybeLikeLayout.getChildCount(); // 从0开始
        if (index > 0) {
            layoutParams.leftMargin = (avatarSize - avatarSpacing) * index;
        }
        imageView.setLayoutParams(layoutParams);
        ImageLoader.displayInFragmentWithRadius(fragment, imageUrl, imageView, R.drawable.noavatar_middle_circle, 3, Color.WHITE);
        return imageView;
    }

    private void initViews() {
        View headView = getLayoutInflater().inflate(R.layout.header_fragment_mainrecipe_follow, null);
        adapter.setHeaderView(headView);

        sortView = headView.findViewById(R.id.header_fragment_mainrecipe_follow_sort);
        sortTitleView = headView.findViewById(R.id.header_fragment_mainrecipe_follow_sorttitle);

        maybeLikeLayout = headView.findViewById(R.id.header_fragment_mainrecipe_follow_maybelike);
        // Tapping anywhere in the avatar row opens the recommended user list.
        headView.findViewById(R.id.header_fragment_mainrecipe_follow_maybelike_parent).setOnClickListener(v -> RecommentUserListActivty.start(getActivity()));
        maybeLikeParent = headView.findViewById(R.id.header_fragment_mainrecipe_follow_maybelike_parent);

        avatarSize = MscTools.dpToPx(getActivity(), 40.0F);
        avatarSpacing = MscTools.dpToPx(getActivity(), 10.0F);

        // 设置默认Style
        updateSortStyle();

        // Flips sortType and the title before restyling, since updateSortStyle reads the title
        // text, then forces a refresh that resets the cursor.
        sortView.setOnClickListener(v -> {
            if (sortType.equals("all")) {
                sortType = "original";
                sortTitleView.setText("原创动态");
            } else {
                sortType = "all";
                sortTitleView.setText("全部动态");
            }
            updateSortStyle();
            recyclerView.forceRefresh();
        });
    }

    private void updateSortStyle() {
        int start, end;
        // Highlights characters 5 to 9, the only-original half of the label, when the title is the
        // original title, otherwise characters 0 to 2, the all half; the title must be set before
        // this runs.
        if (sortTitleView.getText().toString().equals("原创动态")) {
            start = 5;
            end = 9;
        } else {
            start = 0;
            end = 2;
        }
        SpannableString spannableString = new SpannableString("全部 · 只看原创");
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF8D8D), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sortView.setText(spannableString);
    }

    /**
     * When logged in and the list is non-empty, keeps the sort toggle only if the first item's
     * author is followed in the local cache, otherwise shows the not-following browsing title;
     * otherwise leaves the header unchanged.
     */
    private void updateSortTitle(List<FeedListModle> list) {
        // 登录状态下，未关注用户随便看看
        if (UserSession.isLoggedIn() && list != null && !list.isEmpty()) {
            if (UserLocalCache.isUserIsFav(list.get(0).getTemplate_data().uid)) {
                sortView.setVisibility(View.VISIBLE);
                sortTitleView.setText(sortType.equals("all") ? "全部动态" : "原创动态");
            } else {
                sortView.setVisibility(View.GONE);
                sortTitleView.setText("没有关注，随便看看");
            }
        }
    }
}
