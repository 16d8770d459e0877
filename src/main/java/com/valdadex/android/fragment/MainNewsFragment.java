/*
 * Builds a two-page messaging screen: page 0 is an inflated header of notification categories with
 * unread counts and an event list, and page 1 is a paged private-message list loaded from the
 * server. Both pages sit in a ViewPager tied to a sliding tab bar that carries a count badge per
 * tab. onViewReady must run first, since it creates every view that the event handler, badge
 * updates and pager callbacks touch, and it registers with EventBus only at its end. Bus events
 * and lifecycle callbacks post numbered messages to a main-thread Handler, which switches tabs,
 * refreshes the list or leaves delete mode, some after a delay. The private list has a delete
 * mode, flagged by the back button's visibility, in which rows can be removed one at a time or all
 * at once.
 */
package com.valdadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityListActivity;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.MessageSettingActivity;
import com.valdadex.android.activity.NotifyListAboutmeActivity;
import com.valdadex.android.activity.NotifyListCommentActivity;
import com.valdadex.android.activity.NotifyListOtherActivity;
import com.valdadex.android.activity.NotifyListSystemActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.adapter.ActivityListAdapter;
import com.valdadex.android.adapter.PrivatelyAllListAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.ActivityListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.MsgNumberModle;
import com.valdadex.android.modle.PrivatelyAllListModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.PermissionUtil;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainNewsFragment extends MscBaseFragment
{
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView deleteButton;
    private View backButton;

    private RecyclerViewEx recyclerView;
    private PrivatelyAllListAdapter adapter;

    /**
     * Taken from tab 0 and tab 1 of the tab bar in onViewReady; updateBadges writes both, so it
     * must not run before they are set.
     */
    private MsgView noticeBadge;
    private MsgView privatelyBadge;

    /**
     * These header views are filled by initNotifyHeader; stateLayout stays null until then, which
     * is why updateNotifyState checks it.
     */
    private View stateLayout;
    private TextView systemCountView;
    private TextView systemTitleView;
    private TextView aboutCountView;
    private TextView aboutTitleView;
    private TextView commentCountView;
    private TextView commentTitleView;
    private TextView moreCountView;
    private TextView moreTitleView;
    private TextView jpushCountView;
    private RecyclerView activityRecyclerView;

    /**
     * Shared request map for loadPage and deletePrivately; each request clears it and fills it
     * again before posting.
     */
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Only index 1 is read: it stays true until the first successful private-list load. While
     * true, loads show a progress view, failures show a reload view, and selecting page 1 forces a
     * refresh.
     */
    private boolean[] tabLoaded = new boolean[]{true, true};
    /**
     * Page order comes from insertion order: initNotifyHeader adds the header at index 0, then
     * onViewReady adds the list at index 1, matching the two tab titles.
     */
    private List<View> pageViews = new ArrayList<View>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 1: open private tab and refresh, 2: open notify tab, 3: refresh, 4: login state changed,
            // 5: logged out, 6: back to notify tab without scrolling, 7: leave delete mode
            switch (msg.what)
            {
                case 1:
                    tabLayout.setCurrentTab(1);
                    recyclerView.forceRefresh();
                    break;
                case 4:
                    updateTitleColors();
                case 3:
                    recyclerView.forceRefresh();
                    break;
                case 2:
                    tabLayout.setCurrentTab(0);
                    break;
                case 5:
                    updateTitleColors();
                    // Clearing the list on logout leaves no other user's conversations behind; the
                    // tab then moves off page 1, which needs a login.
                    adapter.setNewData(null);
                    if (1 == tabLayout.getCurrentTab()) tabLayout.setCurrentTab(0);
                    break;
                case 6:
                    tabLayout.setCurrentTab(0, false);
                    break;
                case 7:
                    exitDeleteMode();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_mainrecipe_news;
    }

    @Override
    protected void onViewReady(View mainView)
    {
        viewPager = (ViewPager) mainView.findViewById(R.id.fragment_mainrecipe_news_viewpager);
        tabLayout = (SlidingTabLayout) mainView.findViewById(R.id.fragment_mainrecipe_news_tablauout);

        deleteButton = (TextView) mainView.findViewById(R.id.fragment_mainrecipe_news_delete);
        // The same gray that exitDeleteMode restores, marking the normal non-delete state.
        deleteButton.setTextColor(0xFF777777);
        backButton = mainView.findViewById(R.id.fragment_mainrecipe_news_back);
        deleteButton.setOnClickListener(v -> onDeleteClicked());
        backButton.setOnClickListener(v -> exitDeleteMode());

        // Built in code rather than found in the layout; it becomes page 1 of the pager.
        recyclerView = new RecyclerViewEx(getActivity());

        adapter = new PrivatelyAllListAdapter(fragment);
        // The position i is resolved to a model at click time; the delete control passes both the
        // row position and that row's uid on to deletePrivately.
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) ->
        {
            if (view.getId() == R.id.item_privately_alllist_avatar)
            {
                UserCenterActivity.start(getActivity(), adapter.getItem(i).uid);
            } else if (view.getId() == R.id.item_privately_alllist_delete)
            {
                deletePrivately(i, adapter.getItem(i).uid);
            }
        });

        recyclerView.setAdapter(adapter);

        // Refresh and load-more both go to loadPage with the index the list supplies; loadPage
        // tells them apart only by whether the index is 1.
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener()
        {
            @Override
            public void refresh(int pageIndex)
            {
                loadPage(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex)
            {
                loadPage(pageIndex);
            }
        });

        // Must run before pageViews.add(recyclerView) so the header becomes page 0, and before
        // updateBadges, which writes into the header's count views.
        initNotifyHeader();

        pageViews.add(recyclerView);

        NewsPagerAdapter hiPagerAdapter = new NewsPagerAdapter();
        viewPager.setAdapter(hiPagerAdapter);
        viewPager.addOnPageChangeListener(hiPagerAdapter);

        String[] titleArray = new String[]{"通知", "私信"};
        tabLayout.setViewPager(viewPager, titleArray);
        noticeBadge = tabLayout.getMsgView(0);
        privatelyBadge = tabLayout.getMsgView(1);
        // Badge margins are set per tab index, in the same 0/1 order as the titles.
        tabLayout.setMsgMargin(0, 4f, 2f);
        tabLayout.setMsgMargin(1, 4f, 2f);
        styleBadge(noticeBadge);
        styleBadge(privatelyBadge);

        loadActivities();
        // Shows the counts saved in SharedPrefs right away, before any bus update arrives.
        updateBadges(SharedPrefs.getInstance().loadMsgNumber(getActivity()));

        // Registration comes after every view exists, because onEvent and the handler messages it
        // posts use them.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EventMessage(10007));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 121 the adapter only redraws its current rows; nothing is fetched
        // again.
        if (requestCode == 121)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the register call in onViewReady so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg)
    {
        if (msg == null) return;
        // Each event type maps to one handler message. 10009 and 10010 are posted 300 ms late, so
        // the tab switch runs after the current event has finished dispatching.
        if (msg.isLoginEvent())
        {
            handler.sendEmptyMessage(4);
        } else if (msg.isLogoutEvent())
        {
            handler.sendEmptyMessage(5);
        } else if (msg.isUpdateEvent())
        {
            // An update event carries its counts under the key "MsgNumberModle"; a missing entry
            // is ignored rather than clearing the badges.
            MsgNumberModle msgNumber = (MsgNumberModle) msg.get("MsgNumberModle");
            if (msgNumber != null) updateBadges(msgNumber);
        } else if (msg.getType() == 10008)
        {
            if (adapter != null)
            {
                String uid = msg.get("uid").toString();
                adapter.markRead(uid);
            }
        } else if (msg.getType() == 10011)
        {
            handler.sendEmptyMessage(3);
        } else if (msg.getType() == 10009)
        {
            handler.sendEmptyMessageDelayed(1, 300);
        } else if (msg.getType() == 10010)
        {
            handler.sendEmptyMessageDelayed(2, 300);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the notification-permission banner is rechecked and delete
        // mode is left 100 ms later through message 7.
        if (!hidden)
        {
            updateNotifyState();
            handler.sendEmptyMessageDelayed(7, 100);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Same as onHiddenChanged: the user may have changed notification settings while away.
        updateNotifyState();
        handler.sendEmptyMessageDelayed(7, 100);
    }

    private void loadPage(final int pageIndex)
    {
        // With no login no request is sent, so the list keeps whatever it showed.
        if (!UserSession.isLoggedIn())
        {
            return;
        }
        // Only the very first load shows the full progress view; later pages rely on the list's
        // own refresh indicator.
        if (tabLoaded[1]) showProgress();

        params.clear();
        params.put("pagesize", 20);
        params.put("pageindex", pageIndex);

        MscHttp.postMap(getActivity(), "private_getUserAllMessageList", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                // A null parse result becomes an empty list, so the size checks below and
                // data.isEmpty() stay valid.
                List<PrivatelyAllListModle> data = JSON.parseArray(result, PrivatelyAllListModle.class);
                if (data == null) data = new ArrayList<>();

                if (tabLoaded[1])
                {
                    tabLoaded[1] = false;
                    hideProgress();
                }
                // Page 1 replaces the rows and any later page appends; with pagesize 20, pageIndex
                // 3 adds rows 41 to 60 after the existing 40.
                if (pageIndex == 1)
                    adapter.replaceData(data);
                else
                    adapter.addData(data);

                // Recomputed after each load because the button should only show on page 1 when
                // the list has rows.
                updateDeleteButton();
                // The second argument tells the list whether this page came back empty.
                recyclerView.finishRefreshAndLoad(true, data.isEmpty());
            }

            @Override
            public void onFailure(String msg, int code)
            {
                // Before the first success, a failure shows a reload view that retries the same
                // page index; afterwards, the list just ends its refresh with a failure flag.
                if (tabLoaded[1])
                    showReload(v -> loadPage(pageIndex));
                else
                    recyclerView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Sends the current user's uid, the other party's uid and pid -1; on success the row is
     * removed at the position captured when it was clicked.
     */
    private void deletePrivately(final int position, String uid)
    {
        params.clear();
        params.put("uid", UserSession.getUid());
        params.put("ruid", uid);
        params.put("pid", -1);

        MscHttp.postMap(getActivity(), "private_detelePrivateByPid", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                adapter.remove(position);
                ToastUtil.showToast(getActivity(), "已删除");
            }

            @Override
            public void onFailure(String msg, int code)
            {
                ToastUtil.showToast(getActivity(), msg);
            }
        });
    }

    private void styleBadge(MsgView badge)
    {
        // margin is 5dp converted by MscTools.dpToPx; if that returns 15, the badge gets a minimum
        // of 45 by 45 and padding of 7, since 15 / 2 truncates.
        int margin = MscTools.dpToPx(getActivity(), 5.0F);
        if (badge == null) return;

        // The cast assumes the tab bar places badges in a RelativeLayout; width and height switch
        // to wrap content so longer text such as "99+" can widen the badge.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) badge.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        badge.setLayoutParams(lp);

        badge.setMinWidth(margin * 3);
        badge.setMinHeight(margin * 3);
        badge.setStrokeWidth(0);
        badge.setBackgroundColor(0xFFFF6767);
        badge.setCornerRadius(7);
        badge.setTextSize(8);
        badge.setIncludeFontPadding(false);
        badge.setSingleLine();
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
    }

    /**
     * The notice badge shows the sum of four category counts plus 1 if the push prompt shows. For
     * example, system 60, comment 30, other 5, aboutusers 4 and the prompt give 100, shown as
     * "99+".
     */
    private void updateBadges(MsgNumberModle msgNumber)
    {
        int total = 0;
        if (msgNumber.system > 0)
        {
            systemCountView.setVisibility(View.VISIBLE);
            systemCountView.setText(String.valueOf(msgNumber.getSystem()));
            total += msgNumber.system;
        } else
        {
            systemCountView.setVisibility(View.GONE);
        }

        if (msgNumber.comment > 0)
        {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(String.valueOf(msgNumber.getComment()));
            total += msgNumber.comment;
        } else
        {
            commentCountView.setVisibility(View.GONE);
        }

        if (msgNumber.other > 0)
        {
            moreCountView.setVisibility(View.VISIBLE);
            moreCountView.setText(String.valueOf(msgNumber.getOther()));
            total += msgNumber.other;
        } else
        {
            moreCountView.setVisibility(View.GONE);
        }
        if (msgNumber.aboutusers > 0)
        {
            aboutCountView.setVisibility(View.VISIBLE);
            aboutCountView.setText(String.valueOf(msgNumber.getAboutusers()));
            total += msgNumber.aboutusers;
        } else
        {
            aboutCountView.setVisibility(View.GONE);
        }

        // The push-prompt row counts as a single unread item toward the notice total.
        if (MessageSettingActivity.shouldShowPrompt(getActivity(), false))
        {
            jpushCountView.setVisibility(View.VISIBLE);
            total += 1;
        } else
        {
            jpushCountView.setVisibility(View.GONE);
        }

        if (total > 0)
        {
            noticeBadge.setVisibility(View.VISIBLE);
            noticeBadge.setText(total > 99 ? "99+" : ("" + total));
        } else
        {
            noticeBadge.setVisibility(View.GONE);
        }

        // The private-message badge uses only the privately count and is capped at "99+" in the
        // same way.
        if (msgNumber.privately > 0)
        {
            privatelyBadge.setVisibility(View.VISIBLE);
            privatelyBadge.setText(msgNumber.privately > 99 ? "99+" : ("" + msgNumber.privately));
        } else
        {
            privatelyBadge.setVisibility(View.GONE);
        }
    }

    private void updateNotifyState()
    {
        if (stateLayout == null) return;
        // The banner shows only while notifications are disabled for the app; clicking it opens
        // the notification settings.
        boolean enabled = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        stateLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void deleteAllPrivately()
    {
        // No parameters are sent. On success delete mode ends, the list reloads from page 1 and
        // the tab 1 badge is hidden.
        MscHttp.postMap(getActivity(), "private_detelePrivateMoreUid", null, new ResponseCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                exitDeleteMode();
                recyclerView.forceRefresh();
                tabLayout.hideMsg(1);
                ToastUtil.showToast(getActivity(), "已删除");
            }

            @Override
            public void onFailure(String msg, int code)
            {
                ToastUtil.showToast(getActivity(), msg);
            }
        });
    }

    private void initNotifyHeader()
    {
        // Inflated with no parent; NewsPagerAdapter attaches it to the pager when page 0 is
        // created.
        View headerView = getLayoutInflater().inflate(R.layout.lay_framgent_new_notify, null);
        pageViews.add(headerView);

        stateLayout = headerView.findViewById(R.id.lay_fragment_new_notify_state_lay);
        stateLayout.setOnClickListener(v -> PermissionUtil.openNotificationSettings(getActivity()));

        systemCountView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_system_num);
        systemTitleView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_system_title);
        aboutCountView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_a_num);
        aboutTitleView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_a_title);
        commentCountView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_comment_num);
        commentTitleView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_comment_title);
        moreCountView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_more_num);
        moreTitleView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_more_title);
        jpushCountView = (TextView) headerView.findViewById(R.id.lay_fragment_new_notify_jpush_num);
        activityRecyclerView = (RecyclerView) headerView.findViewById(R.id.lay_fragment_new_notify_activity_recyclerview);

        // Each header row opens its own list screen; the push-prompt row opens a web page.
        headerView.findViewById(R.id.lay_fragment_new_notify_system_lay).setOnClickListener(
                v -> NotifyListSystemActivity.launch(getActivity()));
        headerView.findViewById(R.id.lay_fragment_new_notify_comment_lay).setOnClickListener(
                v -> NotifyListCommentActivity.start(getActivity()));
        headerView.findViewById(R.id.lay_fragment_new_notify_a_lay).setOnClickListener(
                v -> NotifyListAboutmeActivity.startIfLoggedIn(getActivity()));
        headerView.findViewById(R.id.lay_fragment_new_notify_more_lay).setOnClickListener(
                v -> NotifyListOtherActivity.start(getActivity()));
        headerView.findViewById(R.id.lay_fragment_new_notify_jpush_lay).setOnClickListener(
                v -> WebActivity.openPage(getActivity(), "https://m.recipes.example/pushinapp/"));
        headerView.findViewById(R.id.lay_fragment_new_notify_activity_showmore).setOnClickListener(
                v -> ActivityListActivity.start(getActivity()));

        // Colors the titles at creation; login and logout messages recolor them afterwards.
        updateTitleColors();
    }

    private void loadActivities()
    {
        MscHttp.postMap(getActivity(), "event_getEventShowList", null, new ResponseCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                List<ActivityListModle> list = JSON.parseArray(result, ActivityListModle.class);
                // A null or empty result leaves the event list without an adapter, so nothing is
                // drawn there.
                if (list == null || list.isEmpty()) return;

                LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                activityRecyclerView.setLayoutManager(manager);
                // The event list does not take part in nested scrolling with its parent.
                activityRecyclerView.setNestedScrollingEnabled(false);

                // This local adapter shadows the private-list field of the same name; it belongs
                // only to the event list.
                ActivityListAdapter adapter = new ActivityListAdapter(fragment);
                adapter.setNewData(list);
                activityRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String msg, int code)
            {
            }
        });
    }

    /**
     * The button's text holds the state: the first press enters delete mode, and a press while in
     * delete mode asks to delete everything.
     */
    private void onDeleteClicked()
    {
        if (deleteButton.getText().toString().equals("删除"))
        {
            // An empty list never enters delete mode, so the delete-all confirmation cannot be
            // reached with nothing to delete.
            if (adapter.getData().size() == 0) return;

            deleteButton.setTextColor(0xFFFF8D8D);
            deleteButton.setText("全部删除");
            backButton.setVisibility(View.VISIBLE);
            adapter.setShowDelete(true);
        } else
        {
            // deleteAllPrivately runs only if the confirm choice is pressed; cancel does nothing.
            DialogUtil.showDialog(getActivity(), null, "确定删除全部私信吗？", "确定", "取消", () -> deleteAllPrivately(), null, null);
        }
    }

    /**
     * The back button's visibility is the delete-mode flag, so calling this outside delete mode
     * does nothing.
     */
    private void exitDeleteMode()
    {
        if (backButton.getVisibility() == View.VISIBLE)
        {
            adapter.setShowDelete(false);
            backButton.setVisibility(View.GONE);
            deleteButton.setTextColor(0xFF777777);
            deleteButton.setText("删除");
        }
    }

    /**
     * Titles are dark when logged in and gray when logged out.
     */
    private void updateTitleColors()
    {
        systemTitleView.setTextColor(UserSession.isLoggedIn() ? 0xFF111111 : 0xFF777777);
        aboutTitleView.setTextColor(UserSession.isLoggedIn() ? 0xFF111111 : 0xFF777777);
        commentTitleView.setTextColor(UserSession.isLoggedIn() ? 0xFF111111 : 0xFF777777);
        moreTitleView.setTextColor(UserSession.isLoggedIn() ? 0xFF111111 : 0xFF777777);
    }

    /**
     * Hidden on page 0; on page 1 shown only when the adapter has at least one row.
     */
    private void updateDeleteButton()
    {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0)
        {
            deleteButton.setVisibility(View.GONE);
        } else
        {
            deleteButton.setVisibility(
                    (adapter.getData() != null && !adapter.getData().isEmpty()) ? View.VISIBLE : View.GONE
            );
        }
    }

    /**
     * Serves the prebuilt views in pageViews as pages and also listens for page changes.
     */
    private class NewsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The bounds check keeps a stale position from indexing past pageViews.
            if (position >= 0 && position < pageViews.size()) container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount()
        {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // An out-of-range position falls back to page 0 instead of failing.
            if (position < 0 || position >= pageViews.size()) position = 0;
            View view = pageViews.get(position);
            // A view can have only one parent, so it is detached from any earlier container before
            // being added again.
            ViewParent viewParent = view.getParent();
            if (viewParent != null)
            {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(view);
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            if (position < 0 || position >= tabLoaded.length) return;
            // Page 1 needs a login: the login screen opens, and message 6 returns to page 0 after
            // 300 ms without animation.
            if (1 == position && !UserSession.isLoggedIn())
            {
                LoginActivityWithVerificationCode.startIfAllowed(getActivity());
                handler.sendEmptyMessageDelayed(6, 300);
                return;
            }

            if (0 == position)
                deleteButton.setVisibility(View.GONE);
            else
                updateDeleteButton();

            // Switching pages always leaves delete mode so the delete-all state does not carry
            // over.
            if (backButton.getVisibility() == View.VISIBLE) exitDeleteMode();

            // The first visit to page 1 triggers a load; after the first success tabLoaded[1] is
            // false and later visits keep the current rows.
            if (1 == position && tabLoaded[position])
            {
                recyclerView.forceRefresh();
            }
        }
    }
}
