/*
 * Drives a recommended feed with a banner header, a one-time popup ad and a check-in badge. The
 * initial load runs once the view exists and the page is visible. It fetches banner ads and the
 * timeline, and a delayed handler message falls back to the timeline JSON saved from an earlier
 * successful first load. Pull-to-refresh puts new items on top behind a marker, load-more appends,
 * and a full refresh (set by resetAndRefresh, or by onResume when the adapter asks for it)
 * replaces everything. After a successful timeline load an event item may be inserted from saved
 * or fetched event JSON, and eventState makes the popup wait until both the list and the event
 * data have arrived.
 */
package com.valdadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.SearchActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.adapter.EmptyViewHelper;
import com.valdadex.android.adapter.TimeLineListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.TimeLineModule;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;
import com.valdadex.android.view.ViewPagerEx;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 *
 */
public class MainRecipeChildRecomment extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private TimeLineListAdapter adapter;
    /**
     * Found in onViewReady; updateSignStatus returns early while signContainer is still null.
     */
    private View signContainer;
    private TextView signText;
    private ViewPagerEx bannerPager;
    /**
     * Banner page width in pixels: screen width minus 32dp, set once in addBannerHeader. Banner
     * height is derived from it as width/2 or width*15/64.
     */
    private int bannerWidth;

    /**
     * viewCreated and visibleLoaded together make the initial load run once, from whichever of
     * onViewReady or setUserVisibleHint first sees both a created view and a visible page.
     */
    private boolean viewCreated = false;
    private boolean visibleLoaded = false;
    /**
     * eventRequesting blocks overlapping event requests. eventShown stops loadEvent from being
     * called after the event item was handled, until a full refresh resets it.
     */
    private boolean eventRequesting = false;
    private boolean eventShown = false;
    /**
     * Popup data parsed from the indexshow part of the event JSON; showAdDialog does nothing while
     * it is null.
     */
    private TimeLineModule eventModule = null;
    /**
     * True while a timeline request is in flight; loadTimeline returns early until a callback
     * clears it.
     */
    private boolean loading = false;
    /**
     * loadTimeline reads this before resolveRefreshType sets 2 back to 1, so a full refresh
     * affects only one request.
     */
    private int refreshMode = 0; // 0:初次 1:常规 2:需整体刷新
    /**
     * Message 1 loads the saved timeline. It is sent 2 s after the initial load starts, sent at
     * once when that load fails with an empty list, and removed when that load returns data.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadCachedList();
            }
        }
    };
    /**
     * True while the banner is shown at width/2 with the pic image; the first ordinary
     * pull-to-refresh switches it to width*15/64 with pic640.
     */
    private boolean bannerSizeFirst = true;
    private boolean headerAdded = false;
    private boolean mobileAdLoaded = false;
    /**
     * The banner list currently in the pager. Each new ad response is compared with it, so the
     * pager is rebuilt only on change.
     */
    private List<TimeLineModule> bannerList;
    /**
     * Shared by loadTimeline and loadMobileAd; each clears it before filling it for its own
     * request.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    /**
     * The list callback and showEvent both move this state, and whichever of them arrives second
     * shows the dialog.
     */
    private int eventState = 0; // 0:初始，1:弹窗数据已就绪待列表加载，2:列表已加载待弹窗数据，-1:已处理

    /**
     * loadType is 0 for the first load, 1 for pull-to-refresh and 2 for load-more.
     */
    private void loadTimeline(final int loadType) {
        // 标记当前刷新时间
        adapter.markRefreshTime();

        // Runs before the loading guard, so a refresh rebuilds the banner even while a timeline
        // request is pending. Example: a bannerWidth of 984 gives a height of 492 on a full
        // refresh, and otherwise 984*15/64 = 230 by integer division.
        if (headerAdded && loadType == 1 && bannerSizeFirst) {
            if (refreshMode == 2) {
                // 用户手动刷新，不改变Banner尺寸
                bannerPager.getLayoutParams().height = bannerWidth / 2;
                bannerPager.requestLayout();
            } else {
                bannerSizeFirst = false;
                bannerPager.getLayoutParams().height = bannerWidth * 15 / 64;
                bannerPager.requestLayout();
            }
            // 释放Banner
            bannerPager.release();
            // 恢复Banner
            bannerPager.initViewPager(getActivity());
            bannerPager.setPageMargins(16, 16, 5);
            // 自动播放
            bannerPager.setData(bannerList, 5000, false);
        }

        if (loading) {
            return;
        }
        // Only the first load shows the placeholder view; both callbacks hide it again for that
        // load type.
        if (loadType == 0) {
            showDefView(MscBaseActivity.BaseDefView.list_timeline);
        }

        // Captured before resolveRefreshType resets refreshMode below, so the callbacks still know
        // this was a full refresh.
        final boolean isRefresh = refreshMode == 2;

        loading = true;

        requestParams.clear();
        // resolveRefreshType may send a pull-to-refresh as type 0. The two time bounds are the
        // newest and oldest send times the adapter currently holds.
        requestParams.put("type", resolveRefreshType(loadType));
        requestParams.put("actiontime", adapter.getMaxSendTime());
        requestParams.put("endtime", adapter.getMinSendTime());
        MscHttp.postMap(getActivity(), "adver_getRefreshTimeLineList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String error, int code) {
                // Clearing loading first lets a later refresh or load-more start again.
                loading = false;
                if (loadType == 0) {
                    hideDefView();
                    // If a failed first load leaves nothing on screen, the pending delayed message
                    // is dropped and the saved list is loaded at once.
                    if (adapter.getData() == null || adapter.getData().isEmpty()) {
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        handler.sendEmptyMessage(1);
                    }
                }
                recyclerView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String content) {
                loading = false;
                // If event data is already waiting (1), the dialog shows now; otherwise the state
                // records that the list is ready (2).
                if (eventState == 1) {
                    eventState = -1;
                    showAdDialog();
                } else if (eventState == 0) {
                    eventState = 2;
                }
                if (loadType == 0) {
                    hideDefView();
                }
                List<TimeLineModule> list = JSON.parseArray(content, TimeLineModule.class);
                // A null or empty result leaves the list unchanged and only ends the refresh or
                // load.
                if (list != null && list.size() > 0) {
                    if (loadType == 0) {
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        // Saves the raw response of a non-empty first load for loadCachedList.
                        SharedPrefs.putRecommendString(getActivity(), "list", content);
                    }
                    // A pull-to-refresh that is not a full refresh puts the new batch on top.
                    if (loadType == 1 && !isRefresh) {
                        if (adapter.getData().size() > 0) {
                            // 去掉上次插入的 -11 标记项
                            int ei = -1;
                            for (int i = 0; i < adapter.getData().size(); i++) {
                                if (adapter.getData().get(i).templetid != null && adapter.getData().get(i).templetid.equals("-11")) {
                                    ei = i;
                                    break;
                                }
                            }
                            if (ei >= 0 && ei < adapter.getData().size()) {
                                adapter.getData().remove(ei);
                            }
                        }

                        // A -11 item appended to the end of the new batch marks where the
                        // prepended items stop and the older ones begin.
                        TimeLineModule module = new TimeLineModule();
                        module.templetid = "-11";
                        list.add(module);

                        // With a banner header, the adapter's positional insert is used; without
                        // one, the data list is changed directly and the whole adapter is redrawn.
                        if (headerAdded) {
                            adapter.addData(0, adapter.filterModules(list, loadType, isRefresh));
                        } else {
                            adapter.getData().addAll(0, adapter.filterModules(list, loadType, isRefresh));
                            adapter.notifyDataSetChanged();
                        }
                    } else if (isRefresh) {
                        // A full refresh re-arms the one-time ad slot and the event item, replaces
                        // all data and scrolls to the top.
                        adapter.adLoadable = true;
                        eventShown = false;
                        adapter.replaceData(adapter.filterModules(list, loadType, isRefresh));
                        recyclerView.scrollToTop();
                    } else {
                        // The first load and load-more append to the end.
                        adapter.addData(adapter.filterModules(list, loadType, isRefresh));
                    }
                    // 添加腾讯广告
                    if (adapter.adLoadable && adapter.getData().size() > 2) {
                        adapter.adLoadable = false;
                        TimeLineModule module = new TimeLineModule();
                        module._isTencentAd = true;
                        adapter.addData(2, module);
                    }
                    recyclerView.finishRefreshAndLoad(true, false);
                    // Tries the event item after each successful non-empty load until showEvent
                    // reports it handled.
                    if (!eventShown) {
                        loadEvent();
                    }
                } else {
                    recyclerView.finishRefreshAndLoad(false, false);
                }
            }
        });
    }

    /**
     * Sends an ad click report with no callback; the banner passes po as a 1-based position.
     */
    public static void reportAdClick(Context context, String clickfrom, String adid, int po) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("type", clickfrom);
        requestParams.put("mid", adid);
        requestParams.put("order", po);
        MscHttp.postMap(context, "adver_mSetAdClick", requestParams, null);
    }

    /**
     * Returns true once the event item is dealt with. That tells loadEvent to skip the network, or
     * to save the fetched JSON. The indexshow popup part is processed first, whatever the list
     * size.
     */
    private boolean showEvent(String content) {
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        JSONObject object = JSON.parseObject(content);
        if (object == null) {
            return false;
        }
        eventModule = JSON.parseObject(object.getString("indexshow"), TimeLineModule.class);
        if (eventModule != null) {
            if (eventState == 2) {
                eventState = -1;
                showAdDialog();
            } else if (eventState == 0) {
                eventState = 1;
            }
        }
        // count comes from the same preferences file as the saved event JSON. At 2 or more the
        // item is never inserted, and eventShown stops further attempts.
        int count = SharedPrefs.getIntFromFile(getActivity(),"home_event_getEventShow", "count", 0);
        if (count >= 2) {
            eventShown = true;
            return false;
        }
        // Example: count 0 with 8 items inserts at index 5, while count 1 with 8 items returns
        // false and waits for a later load to reach 12 items.
        if (adapter.getData().size() < 5) {
            return false;
        }
        if (count == 1 && adapter.getData().size() < 12) {
            return false;
        }
        // The inserted item is forced to a deletable url item with templetid 2. The method still
        // returns true if the timeline part parses to null.
        TimeLineModule module = JSON.parseObject(object.getString("timeline"), TimeLineModule.class);
        if (module != null) {
            module.type = "url";
            module.templetid = "2";
            module.canDelete = true;
            if (count == 1) {
                adapter.addData(12, module);
            } else {
                adapter.addData(5, module);
            }
        }
        eventShown = true;
        return true;
    }

    /**
     * Compares the lists position by position on subid, subject, type and cover. Null or empty on
     * either side counts as changed, so the first ad response always rebuilds the pager.
     */
    private boolean isListChanged(List<TimeLineModule> oldList, List<TimeLineModule> newList) {
        if (oldList == null || newList == null || oldList.isEmpty() || newList.isEmpty()) {
            return true;
        }
        if (oldList.size() != newList.size()) {
            return true;
        }
        for (int i = 0; i < oldList.size(); i++) {
            if (!isSameValue(oldList.get(i).subid, newList.get(i).subid)) {
                return true;
            }
            if (!isSameValue(oldList.get(i).subject, newList.get(i).subject)) {
                return true;
            }
            if (!isSameValue(oldList.get(i).type, newList.get(i).type)) {
                return true;
            }
            if (!isSameValue(oldList.get(i).cover, newList.get(i).cover)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameValue(Object a, Object b) {
        // Null-aware equality: two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Example: with refreshMode 2 it returns 0 and sets the mode to 1. A pull-to-refresh (1) on an
     * empty list also returns 0. Otherwise the load type is sent unchanged.
     */
    private int resolveRefreshType(int old) {
        if (refreshMode == 2) {
            refreshMode = 1;
            // 手动刷新
            return 0;
        }
        if (old == 1 && adapter.getData() != null && adapter.getData().isEmpty()) {
            // 都没有，默认刷新
            return 0;
        }
        return old;
    }

    // 加载Banner广告
    private void loadMobileAd() {
        // Fetched only until resetAndRefresh clears mobileAdLoaded; a failure leaves it false, so
        // the next refresh retries.
        if (mobileAdLoaded) {
            return;
        }
        requestParams.clear();
        requestParams.put("app", "ms3");
        requestParams.put("display", 1);
        MscHttp.postMap(getActivity(), "adver_getMobileAd", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String error, int code) {

            }

            @Override
            public void onSuccess(String content) {
                List<TimeLineModule> list = JSON.parseArray(content, TimeLineModule.class);
                // An empty or unparsable response leaves the banner untouched.
                if (list == null || list.isEmpty()) {
                    return;
                }
                hideDefView();
                mobileAdLoaded = true;

                // addBannerHeader does nothing after its first call. The pager is released and set
                // up again before the new data is set.
                if (isListChanged(bannerList, list)) {
                    addBannerHeader();
                    bannerPager.release();
                    bannerPager.initViewPager(getActivity());
                    bannerPager.setPageMargins(16, 16, 5);
                    bannerPager.setData(list, 5000, false);
                    bannerList = list;
                }
            }
        });
    }

    /**
     * Builds the banner header once, starting at a height of bannerWidth/2. createView sizes each
     * page from bannerSizeFirst at creation time, and in the short layout uses pic640, falling
     * back to pic.
     */
    private void addBannerHeader() {
        if (headerAdded) {
            return;
        }
        headerAdded = true;
        bannerWidth = screenWidth - MscTools.dpToPx(getActivity(), 32.0F);
        View header = getLayoutInflater().inflate(R.layout.header_mainrecipe_recomment, null);
        bannerPager = (ViewPagerEx) header.findViewById(R.id.header_mainrecipe_recoment_viewpager);
        bannerPager.getLayoutParams().height = bannerWidth / 2;
        bannerPager.requestLayout();

        bannerPager.setPageMargins(16, 16, 5);
        bannerPager.setViewPagerExListener(new ViewPagerEx.ViewPagerExListener<TimeLineModule>() {
            @Override
            public View createView(TimeLineModule module) {
                ImageView imageView = new ImageView(getActivity());
                if (bannerSizeFirst) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth, bannerWidth / 2));
                    ImageLoader.displayInFragmentWithSize(fragment, module.pic, imageView, bannerWidth, bannerWidth / 2);
                } else {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth, bannerWidth * 15 / 64));
                    ImageLoader.displayInFragmentWithSize(fragment, StringUtils.isEmpty(module.pic640) ? module.pic : module.pic640, imageView, bannerWidth, bannerWidth * 15 / 64);
                }
                return imageView;
            }

            @Override
            public void onItemSelected(int position, TimeLineModule data) {
            }

            @Override
            public void onItemClick(int po, TimeLineModule module) {
                // Reports the click with a 1-based position before handing navigation to the
                // module.
                reportAdClick(getActivity(), "ms3", module.adid, po + 1);

                module.onItemClick(fragment.getActivity());
            }
        });

        adapter.addHeaderView(header);
        recyclerView.scrollToTop();
    }

    /**
     * Tries the event JSON saved in preferences first. Only if that does not produce the item is
     * the JSON fetched, and the fetched copy is saved only when showEvent succeeds with it.
     */
    private void loadEvent() {
        if (eventRequesting) {
            return;
        }
        if (showEvent(SharedPrefs.getStringFromFile(getActivity(),"home_event_getEventShow", "json"))) {
            return;
        }
        eventRequesting = true;
        MscHttp.postKeyed(getActivity(), "https://static.recipes.example/app/api/bestEvent.json", "event_getEventShow", new ResponseCallback() {
            @Override
            public void onFailure(String error, int code) {
                eventRequesting = false;
            }

            @Override
            public void onSuccess(String content) {
                eventRequesting = false;
                if (showEvent(content)) {
                    SharedPrefs.putStringToFile(getActivity(),"home_event_getEventShow", "json", content);
                }
            }
        });
    }

    /**
     * The tag joins user id, ad id and today's date, so one stored tag stops a repeat of the same
     * ad for the same user on the same day. It is saved before the dialog is shown.
     */
    private void showAdDialog() {
        if (eventModule == null) {
            return;
        }
        String tag = "uid:" + UserSession.getUid() + ",adid:" + eventModule.adid + ",date:" + MscTools.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd");
        if (tag.equals(SharedPrefs.getStringFromFile(getActivity(),"home_dialog_ad", "tag"))) {
            // 相同不显示
            return;
        }
        SharedPrefs.putStringToFile(getActivity(),"home_dialog_ad", "tag", tag);

        final Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.msc_dialog_transparent).create();
        dialog.setCanceledOnTouchOutside(false);// 点击Dialog以外的view不dismiss
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animation);
        // Content is set after show(), and then the window is stretched to fill the screen.
        window.setContentView(R.layout.lay_home_recommend_ad);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dialog.findViewById(R.id.lay_home_recommend_ad_close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        ImageView img = dialog.findViewById(R.id.lay_home_recommend_ad_img);
        // The image is screen width minus 32dp and 1.33 times as tall; for example, 984 wide gives
        // (int) 1308.72 = 1308 high.
        final int w = screenWidth - MscTools.dpToPx(getActivity(), 32.0F);
        final int h = (int) (w * 1.33f);
        img.getLayoutParams().height = h;
        img.requestLayout();
        ImageLoader.displayInFragmentWithSize(fragment, eventModule.pic, img, w, h);
        img.setOnClickListener(v -> {
            // Tapping opens the module's description as a web page and closes the dialog.
            WebActivity.openPage(getActivity(), eventModule.description);
            dialog.dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainrecipe_recomment;
    }

    @Override
    protected void onViewReady(View rootView) {
        // Registered here and unregistered in onDestroy; onEvent updates the check-in badge.
        EventBus.getDefault().register(this);

        recyclerView = (RecyclerViewEx) rootView.findViewById(R.id.fragment_mainrecipe_recimment_recyclerview);
        StatService.setListName(recyclerView, "首页信息流");
        StatService.enableListTrack(recyclerView);
        rootView.findViewById(R.id.fragment_mainrecipe_recimment_search).setOnClickListener(v -> {
            SearchActivity.start(getActivity());
        });
        rootView.findViewById(R.id.fragment_mainrecipe_recimment_sign).setOnClickListener(v -> {
            WebActivity.openPage(getActivity(), "https://member.recipes.example/goodsinapp/");
        });
        signContainer = rootView.findViewById(R.id.fragment_mainrecipe_recimment_sign_hot);
        signText = (TextView) rootView.findViewById(R.id.fragment_mainrecipe_recimment_sign_text);

        adapter = new TimeLineListAdapter(fragment, recyclerView.get_recyclerview());
        // The adapter's load-more action scrolls to the top and starts a pull-to-refresh instead
        // of paging.
        adapter.setLoadMoreListener(() -> {
            recyclerView.scrollToPosition(0);
            recyclerView.get_refreshLayout().autoRefresh();
        });
        EmptyViewHelper.setupEmptyView(getActivity(), adapter, "  ", null);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads banner ads and prepends timeline items; load-more appends with
        // type 2.
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {

            @Override
            public void loadMore(int pageIndex) {
                loadTimeline(2);
            }

            @Override
            public void refresh(int pageIndex) {
                loadMobileAd();
                loadTimeline(1);
            }
        });
        viewCreated = true;
        // If the page is already visible the initial load starts now; otherwise setUserVisibleHint
        // starts it later.
        if (getUserVisibleHint()) {
            visibleLoaded = true;

            loadMobileAd();
            loadTimeline(0);
            // Shows the saved list after 2 s unless the first load has returned data by then.
            handler.sendEmptyMessageDelayed(1, 2 * 1000);
            updateSignStatus();
        }
    }

    /**
     * A logged-out user always gets the check-in prompt without a request. A logged-in user whose
     * badge already shows the signed-in text is not queried again; otherwise a response of "1"
     * hides the badge.
     */
    private void updateSignStatus() {
        if (signContainer == null) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            // 未登录，显示签到
            signContainer.setVisibility(View.VISIBLE);
            signText.setText("今日签到");
            return;
        }
        if (signText.getText().toString().equals("签到有礼")) {
            return;
        }
        MscHttp.postMap(getActivity(), "user_getUserIsSign", null, new ResponseCallback() {
            @Override
            public void onFailure(String error, int code) {
            }

            @Override
            public void onSuccess(String content) {
                if (content == null) {
                    return;
                }
                signContainer.setVisibility(content.equals("1") ? View.GONE : View.VISIBLE);
                signText.setText(content.equals("1") ? "签到有礼" : "今日签到");
            }
        });
    }

    /**
     * Fallback for the first load: shows a failure toast when nothing was saved, otherwise
     * replaces the list with the saved items, filtered as a first load.
     */
    private void loadCachedList() {
        hideDefView();
        String cached = SharedPrefs.getRecommendString(getActivity(), "list");
        if (StringUtils.isEmpty(cached)) {
            ToastUtil.showToast(getActivity(), "加载失败");
        } else {
            List<TimeLineModule> list = JSON.parseArray(cached, TimeLineModule.class);
            if (list != null && list.size() > 0) {
                adapter.replaceData(adapter.filterModules(list, 0, false));
            }
        }
    }

    /**
     * Does nothing until onViewReady has created the adapter.
     */
    public void recycleAdapter() {
        if (adapter != null) {
            adapter.stopPlayingVideo();
        }
    }

    /**
     * Waits 200 ms after scrolling to the top before starting the pull-to-refresh.
     */
    public void refreshDelayed() {
        recyclerView.scrollToTop();
        recyclerView.postDelayed(() -> {
            recyclerView.get_refreshLayout().autoRefresh();
        }, 200);
    }

    /**
     * Sets up a full refresh: banner ads are fetched again, the banner keeps its width/2 height,
     * and the refresh replaces the whole list.
     */
    public void resetAndRefresh() {
        recyclerView.scrollToTop();
        mobileAdLoaded = false;
        bannerSizeFirst = true;
        refreshMode = 2;
        recyclerView.get_refreshLayout().autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results are passed to the adapter.
        if (adapter != null && resultCode == Activity.RESULT_OK) {
            adapter.onActivityResultHandled(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending fallback message so loadCachedList does not run after destruction.
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Login, logout and type 10014 events recheck the check-in status.
        if (msg.isLoginEvent() || msg.isLogoutEvent() || msg.getType() == 10014) {
            updateSignStatus();
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.stopPlayingVideo();
            // Marks the refresh time, as loadTimeline does before each request; onResume then asks
            // the adapter through shouldRefresh whether to reload everything.
            adapter.markRefreshTime();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume only moves refreshMode from 0 to 1, because onViewReady or
        // setUserVisibleHint starts the initial load.
        if (refreshMode == 0) {
            refreshMode = 1;
            return;
        } else if (adapter == null) {
            return;
        }
        // A later resume triggers a full refresh when the adapter asks for one.
        if (adapter.shouldRefresh()) {
            refreshMode = 2;
            recyclerView.get_refreshLayout().autoRefresh();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hiding the page stops video. The first time the page becomes visible after the view
        // exists, the initial load runs.
        if (!isVisibleToUser && adapter != null) {
            adapter.stopPlayingVideo();
        }

        if (isVisibleToUser && viewCreated && !visibleLoaded) {
            visibleLoaded = true;

            loadMobileAd();
            loadTimeline(0);
            handler.sendEmptyMessageDelayed(1, 2 * 1000);
            updateSignStatus();
        }
    }

}
