/*
 * Builds and keeps current the app's personal-center screen: a RefreshListView whose only real
 * content is an inflated header holding the profile, level bar, counters, shortcut tiles and event
 * list, above one blank row. All view updates go through the handler, and its message codes pick
 * the path: 1 draws the logged-in state, 2 the logged-out state, 5 the badges and counts, 6 the
 * bell alone, and 101 refreshes user info. Broadcast actions from CenterBroadcastReceiver and the
 * onResume and setMenuVisibility hooks post those messages. Network results come back either
 * directly or through further broadcasts, so initViews must run before any message that touches
 * the header views.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.ActivityDetailsNew;
import com.solvalor.activity.BrowseRecordActivity;
import com.solvalor.activity.DraftActivity;
import com.solvalor.activity.DutyMyList;
import com.solvalor.activity.EventActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.LuckyHelpActivity;
import com.solvalor.activity.LuckySignCenterActivity;
import com.solvalor.activity.MessageActivity;
import com.solvalor.activity.PaiUpLoad;
import com.solvalor.activity.SearchUserActivity;
import com.solvalor.activity.SettingActivity;
import com.solvalor.activity.UpLoadRecipeCreate;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.activity.UserCollectRecipe;
import com.solvalor.activity.UserCollectionActivity;
import com.solvalor.activity.UserInformationActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.bean.EventActivityInfo;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.core.UserInfoStore;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.rance.library.SectorMenuButton;
import com.rance.library.ButtonData;
import com.rance.library.ButtonEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 主页面个人中心
public class MainUserFragmentNew extends BaseFragment implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener {
    // 等级基准表
    public static int[] levelThresholds = new int[] {
            0,
            20,
            150,
            500,
            1500,
            5000,
            12000,
            25000,
            40000,
            60000
    };
    /**
     * Time in milliseconds of the last user-info refresh that was scheduled, shared by
     * setMenuVisibility and onResume so that they ask for it at most once every 60 seconds; 0
     * makes the first check pass.
     */
    private long lastUserInfoRefresh = 0;
    /**
     * Time of the last badge and count refresh that was scheduled, so a full refresh through
     * message 5 happens at most once every 5 seconds.
     */
    private long lastEventRefresh = 0;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment; every header view change in this class is made from here or from
     * network callbacks.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reloads the cached user and uid from UserSession before drawing, so data saved
                // by refreshUserInfo is what the logged-in header shows.
                case 1:
                    userInfo = (UserInfoData) UserSession.getUserInfo();
                    userId = UserSession.getUid();
                    showLoggedInViews();
                    updateMessageBadges();
                    break;
                // Logged-out display; showLoggedOutViews also starts onRefresh, which then only
                // reloads events.
                case 2:
                    showLoggedOutViews();
                    updateMessageBadges();
                    break;
                // Badges and counts only; when logged in this ends in a network call through
                // loadUserCounts.
                case 5:
                    updateMessageBadges();
                    break;
                // Sent by onResume when the 5-second window has not passed, so the bell still
                // reflects local unread state without a network request.
                case 6:
                    // 消息中心铃铛显示
                    msgIcon.setVisibility((MSCApp.instance.getUnreadCount() > 0 || MessageActivity.hasUnreadMessages(getActivity(), false)) ? View.VISIBLE : View.GONE);
                    break;
                // Checks the login state again at delivery time, since it can change during the
                // 200 ms delay used by the senders.
                case 101:
                    if(UserSession.isLogin()){
                        refreshUserInfo();
                    }
                    break;
            }
        }
    };
    
    
    // 头像
    private UserAvatarView avatarView;
    // 用户名
    private TextView usernameText;
    // 签名
    private TextView signText;
    // 当前等级
    private TextView lvStartText;
    // 下一级
    private TextView lvEndText;
    // 当前等级进度
    private ProgressBar levelProgress;
    // 等级布局
    private View levelLayout;
    
    /**
     * Register prompt area, shown only in the logged-out state in place of the level and counter
     * rows.
     */
    private View loginLayout;
    // 数量统计布局
    private View numRootLayout;
    // 福利币数量
    private TextView cloverText;
    // 魅力值数量
    private TextView meiliText;
    // 关注数量
    private TextView attentionText;
    // 粉丝数量
    private TextView fansText;
    // 访客数量
    private TextView visitText;

    // 消息中心
    private View msgIcon;
    // 我的任务
    private View dutyIcon;
    // 我的任务数量
    private TextView dutyValueText;
    // 我的订单数量
    private TextView orderValueText;
    // 活动列表布局
    private LinearLayout activityListLayout;
    // 活动列表更多
    private View activityMoreView;
    // 收藏弹出提示布局
    private View collectTipView;

    // 用户的缓存数据
    private UserInfoData userInfo;

    /**
     * Uid of the logged-in user, passed to the avatar view and to ApiClient.getUserInfo; set only
     * in initViews when logged in and by message 1.
     */
    private String userId;
    
    /**
     * Hosts the header; its pull-to-refresh calls onRefresh, and paging is turned off by
     * onLoadMore and hasMore.
     */
    private RefreshListView listView;
    // 设置文字
    private TextView settingText;
    // 已登录显示的图标布局
    private SectorMenuButton sectorMenu;
    // 未登录显示的浏览历史布局
    private View historyLayout;


    /**
     * Called by the container when this page is shown or hidden, and reused here as a "page shown"
     * signal that schedules the same throttled refreshes as onResume.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView() is null before the view is created or after it is destroyed, so the root view
        // is only toggled when it exists.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
        if (menuVisible) {
            // Example: with the last event refresh 3 s ago, the check fails and nothing is posted;
            // 6 s ago, message 5 is posted with a 200 ms delay and the timestamp moves to now.
            if (lastEventRefresh < (System.currentTimeMillis() - 5 * 1000)) {
                handler.sendEmptyMessageDelayed(5, 200);
                lastEventRefresh = System.currentTimeMillis();
            }
            if (lastUserInfoRefresh < (System.currentTimeMillis() - 60 * 1000)) {
                handler.sendEmptyMessageDelayed(101, 200);
                lastUserInfoRefresh = System.currentTimeMillis();
            }
        }
    }

    /**
     * Called with the inflated layout; the listener registrations below stay until onDestroy
     * removes them.
     */
    @Override
    public void initView(View mainView, Bundle savedInstanceState) {
        initViews(mainView);
        // 监听用户信息、登录状态及消息数量广播
        CenterBroadcastReceiver.requireInstance().addListener(4, this);
        CenterBroadcastReceiver.requireInstance().addListener(3, this);
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        CenterBroadcastReceiver.requireInstance().addListener(8, this);
        CenterBroadcastReceiver.requireInstance().addListener(9, this);
        CenterBroadcastReceiver.requireInstance().addListener(10, this);
        CenterBroadcastReceiver.requireInstance().addListener(11, this);
    }

    /**
     * Returns the list to the top and reloads page 1 with a size of 20, the same call that
     * pull-to-refresh makes.
     */
    public void loadData() {
        scrollToTop(listView);
        onRefresh(1, 20);
    }
    
    // 初始化图标菜单
    private void initSectorMenu() {
        // Button order follows the drawables array, and onButtonClicked relies on it: index 1 is
        // the topic upload and index 2 the recipe creation.
        List<ButtonData> imgButtons = new ArrayList<ButtonData>();
        int[] drawables = new int[] {
                R.drawable.user_icon_new_jia, R.drawable.user_icon_new_pai, R.drawable.user_icon_new_recipe
        };
        ButtonData action;
        for (int i = 0; i < drawables.length; i++) {
            action = ButtonData.buildIconButton(getActivity(), drawables[i], 0);
            action.setBackgroundColor(0x11000000);
            imgButtons.add(action);
        }

        sectorMenu.setButtonDatas(imgButtons);
        sectorMenu.setButtonEventListener(new ButtonEventListener() {

            @Override
            public void onExpand() {
                MSCApp.trackEvent("我的_发布", "我的_发布");
            }

            @Override
            public void onButtonClicked(int buttonIndex) {
                // Indexes match the positions in the drawables array; index 0 starts no activity.
                if (buttonIndex == 0) {
                    // 发布list
                } else if (buttonIndex == 1) {
                    MSCApp.trackEvent("我的_发布_话题", "我的_发布_话题");
                    Intent intent1 = new Intent(getActivity(), PaiUpLoad.class);
                    startActivity(intent1);
                } else if (buttonIndex == 2) {
                    MSCApp.trackEvent("我的_发布_菜谱", "我的_发布_菜谱");
                    Intent intent = new Intent(getActivity(), UpLoadRecipeCreate.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCollapse() {
            }

        });
    }

    // 初始化布局
    private void initViews(View view) {
        historyLayout = view.findViewById(R.id.lay_fragment_user_new_history);
        historyLayout.setOnClickListener(this);

        // The sector menu must be found before initSectorMenu, which sets its buttons and
        // listener.
        sectorMenu = (SectorMenuButton) view.findViewById(R.id.lay_fragment_user_new_sector_menu);
        initSectorMenu();
        // 设置
        view.findViewById(R.id.lay_fragment_user_new_setting).setOnClickListener(this);
        
        // The list must be found before initHeaderViews, which adds the header to it.
        listView = (RefreshListView) view.findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        listView.removeFooter();
        
        settingText = (TextView) view.findViewById(R.id.lay_fragment_user_new_setting_text);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized here to 18 dp
        // square, converted to pixels for the screen density.
        Drawable icon_setting = getResources().getDrawable(R.drawable.user_icon_new_setting);
        icon_setting.setBounds(0, 0, UiUtils.dip2px(getActivity(), 18), UiUtils.dip2px(getActivity(), 18));
        settingText.setCompoundDrawables(null, icon_setting, null, null);

        // Fills the cache early so refreshUserInfo and showLoggedInViews have the uid and user on
        // the first pass; when logged out both stay null.
        if (UserSession.isLogin()) {
            userInfo = (UserInfoData) UserSession.getUserInfo();
            userId = UserSession.getUid();
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, so layout params come from the list once it is added as a
        // header.
        View headerView = inflater.inflate(R.layout.header_user_new, null);
        initHeaderViews(headerView);
        // Posted rather than called directly, so the first draw runs after initViews returns and
        // all header views are bound.
        handler.sendEmptyMessage(UserSession.isLogin() ? 1 : 2);
        
        // One blank row under the header, so the list has a data row beneath the header content
        // and pull-to-refresh works over it.
        listView.setAdapter(new BaseAdapter() {
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(getActivity());
                textView.setText(" ");
                return textView;
            }
            
            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public Object getItem(int position) {
                return null;
            }
            
            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    /**
     * Page arguments are ignored; each refresh reloads user info (only when logged in) and the
     * event list, then sets the list count to 20, as both refreshUserInfo callbacks also do.
     */
    @Override
    public void onRefresh(int page, int pageSize) {
        if (UserSession.isLogin()){
            refreshUserInfo();
        }

        loadEventActivities();
        listView.setListCount(20);
    }

    /**
     * Fetches the user by the cached userId and stores the result in UserSession and
     * UserInfoStore. It does not draw the header: the action 4 broadcast sent at the end comes
     * back through onAction as message 1, which rereads UserSession and redraws.
     */
    public void refreshUserInfo(){
        ApiClient.getUserInfo(getActivity(), userId, new ResultCallback() {

            @Override
            public void onFailure(int errorCode) {
                // Sets the list count on failure as well, so a failed fetch still ends the refresh
                // the same way a successful one does.
                listView.setListCount(20);
            }

            @Override
            public void onSuccess(Object data) {
                UserInfoData newUserInfoData = (UserInfoData) data;
                UserSession.saveUser(newUserInfoData, newUserInfoData.uid, newUserInfoData.username);
                UserInfoStore.save(MSCApp.instance, newUserInfoData);
                MSCApp.instance.setUsername(newUserInfoData.username);
                // Saved a second time through the activity's application context after the save
                // through MSCApp.instance; getActivity() must still be attached when this callback
                // runs.
                UserInfoStore.save(getActivity().getApplicationContext(), newUserInfoData);
                
                listView.setListCount(20);
                getActivity().sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
            }
        });
    }

    /**
     * Binds every header view, wires the tile click handlers to onClick, adds the header to the
     * list and starts the first event load.
     */
    private void initHeaderViews(View headerView) {
        msgIcon = headerView.findViewById(R.id.lay_fragment_user_new_msg_icon);
        dutyIcon = headerView.findViewById(R.id.lay_fragment_user_new_duty_icon);
        dutyValueText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_duty_value);
        orderValueText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_order_value);
        avatarView = (UserAvatarView) headerView.findViewById(R.id.lay_fragment_user_new_avatar);
        usernameText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_username);
        signText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_sign);
        lvStartText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_lv_start);
        lvEndText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_lv_end);
        levelProgress = (ProgressBar) headerView.findViewById(R.id.lay_fragment_user_new_progress);
        levelLayout = headerView.findViewById(R.id.lay_fragment_user_new_lv_lay);
        
        loginLayout = headerView.findViewById(R.id.lay_fragment_user_new_login_lay);
        numRootLayout = headerView.findViewById(R.id.lay_fragment_user_new_num_root_lay);
        cloverText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_clover);
        meiliText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_meili);
        attentionText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_attention);
        fansText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_Fans);
        visitText = (TextView) headerView.findViewById(R.id.lay_fragment_user_new_Visit);
        
        
        activityMoreView = headerView.findViewById(R.id.lay_fragment_user_new_activity_more);
        activityMoreView.setOnClickListener(this);
        activityListLayout = (LinearLayout) headerView.findViewById(R.id.lay_fragment_user_new_activity_listview);
        
        // 注册布局
        headerView.findViewById(R.id.lay_fragment_user_new_register).setOnClickListener(this);
        // 福利币布局
        headerView.findViewById(R.id.lay_fragment_user_new_clover_lay).setOnClickListener(this);
        // 魅力值布局
        headerView.findViewById(R.id.lay_fragment_user_new_meili_lay).setOnClickListener(this);
        // 关注布局
        headerView.findViewById(R.id.lay_fragment_user_new_attention_lay).setOnClickListener(this);
        // 粉丝布局
        headerView.findViewById(R.id.lay_fragment_user_new_Fans_lay).setOnClickListener(this);
        // 访客布局
        headerView.findViewById(R.id.lay_fragment_user_new_Visit_lay).setOnClickListener(this);
        // 原创布局
        headerView.findViewById(R.id.lay_fragment_user_new_yuanchuang_lay).setOnClickListener(this);
        // 收藏布局
        headerView.findViewById(R.id.lay_fragment_user_new_collect_lay).setOnClickListener(this);
        collectTipView = headerView.findViewById(R.id.lay_fragment_user_new_collect_tip);
        // 草稿布局
        headerView.findViewById(R.id.lay_fragment_user_new_draft_lay).setOnClickListener(this);
        // 福利社布局
        headerView.findViewById(R.id.lay_fragment_user_new_lucky_lay).setOnClickListener(this);
        // 我的任务布局
        headerView.findViewById(R.id.lay_fragment_user_new_duty_lay).setOnClickListener(this);
        // 账号管理
        headerView.findViewById(R.id.lay_fragment_user_new_maneger_lay).setOnClickListener(this);
        // 消息中心
        headerView.findViewById(R.id.lay_fragment_user_new_msg_lay).setOnClickListener(this);
        // 收藏的菜谱
        headerView.findViewById(R.id.lay_fragment_user_new_collectrecipe_lay).setOnClickListener(this);
        // 帮助与反馈
        headerView.findViewById(R.id.lay_fragment_user_new_help_lay).setOnClickListener(this);
        // 头像，跳转到用户信息
        headerView.findViewById(R.id.lay_fragment_user_new_avatar).setOnClickListener(this);
        // 用户背景图片
        RelativeLayout userLay = (RelativeLayout) headerView.findViewById(R.id.lay_fragment_user_new_user_lay);
        ImageView userLayBg = (ImageView) headerView.findViewById(R.id.lay_fragment_user_new_user_laybg);
        // Measures with a size of 0, which for a MeasureSpec is UNSPECIFIED mode, so the user area
        // reports its natural height; the background image then takes that height and covers the
        // whole block.
        userLay.measure(0, 0);
        userLayBg.getLayoutParams().height = userLay.getMeasuredHeight();
        userLayBg.requestLayout();
        userLayBg.setVisibility(View.VISIBLE);
        
        // Done before initViews calls setAdapter; on older platform versions ListView only accepts
        // headers before an adapter is set.
        listView.addHeaderView(headerView);
        
        loadEventActivities();
    }

    @Override
    public void onClick(View view) {
        // Tiles that need an account send logged-out users to LoginActivity and return early;
        // history, register, welfare, counters, duty, messages, help, settings and more-events
        // open without checking.
        switch (view.getId()) {
            case R.id.lay_fragment_user_new_history:
                // 浏览历史
                MSCApp.trackEvent("我的_浏览历史", "我的_浏览历史");
                startActivity(new Intent(getActivity(), BrowseRecordActivity.class));
                break;
            case R.id.lay_fragment_user_new_avatar:
                // 个人信息
                if(!UserSession.isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                MSCApp.trackEvent("我的_图标_账号管理", "我的_图标_账号管理");
                startActivity(new Intent(getActivity(), UserInformationActivity.class));
                break;
            case R.id.lay_fragment_user_new_register:
                // 注册
                MSCApp.trackEvent("我的_注册", "我的_注册");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.lay_fragment_user_new_collectrecipe_lay:
                // 收藏的菜谱
                if(!UserSession.isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                MSCApp.trackEvent("我的_图标_我的菜单", "我的_图标_我的菜单");
                Intent intent = new Intent(getActivity(), UserCollectRecipe.class);
                intent.putExtra("uid", UserSession.getUid());
                startActivity(intent);
                break;
            // Follow, fans and visitor tiles share SearchUserActivity and differ only by the type
            // extra 1, 2 or 3; openSearchUser does the login check.
            case R.id.lay_fragment_user_new_attention_lay:
                // 关注
                openSearchUser(1);
                break;
            case R.id.lay_fragment_user_new_Fans_lay:
                // 粉丝
                openSearchUser(2);
                break;
            case R.id.lay_fragment_user_new_Visit_lay:
                // 访客
                openSearchUser(3);
                break;
            case R.id.lay_fragment_user_new_yuanchuang_lay:
                if (!UserSession.isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                } else {
                    MSCApp.trackEvent("我的_图标_我的原创", "我的_图标_我的原创");
                    Intent orInt = new Intent(getActivity(), UserCenterActivity.class);
                    orInt.putExtra("uid", UserSession.getUid());
                    startActivity(orInt);
                }
                break;
            case R.id.lay_fragment_user_new_collect_lay:
                if (!UserSession.isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                } else {
                    Intent favInt = new Intent(getActivity(), UserCollectionActivity.class);
                    favInt.putExtra("uid", UserSession.getUid());
                    MSCApp.trackEvent("我的_图标_我的收藏", "我的_图标_我的收藏");
                    startActivity(favInt);
                }
                break;
            case R.id.lay_fragment_user_new_draft_lay:
                if(!UserSession.isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                MSCApp.trackEvent("我的_图标_我的草稿", "我的_图标_我的草稿");
                startActivity(new Intent(getActivity(), DraftActivity.class));
                break;
            case R.id.lay_fragment_user_new_lucky_lay:
                // 福利社
                MSCApp.trackEvent("我的_图标_福利社", "我的_图标_福利社");
            // The welfare tile falls through to here after its tracking call, so all three tiles
            // open the same sign-in center and only the welfare tile is tracked.
            case R.id.lay_fragment_user_new_clover_lay:
            case R.id.lay_fragment_user_new_meili_lay:
                // 福利币和魅力值
                startActivity(new Intent(getActivity(), LuckySignCenterActivity.class));
                break;
            case R.id.lay_fragment_user_new_duty_lay:
                // 我的任务
                MSCApp.trackEvent("我的_图标_我的任务", "我的_图标_我的任务");
                startActivity(new Intent(getActivity(), DutyMyList.class));
                break;
            case R.id.lay_fragment_user_new_maneger_lay:
                if(!UserSession.isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // 账号管理
                MSCApp.trackEvent("我的_图标_账号管理", "我的_图标_账号管理");
                startActivity(new Intent(getActivity(), UserInformationActivity.class));
                break;
            case R.id.lay_fragment_user_new_msg_lay:
                // 消息中心
                MSCApp.trackEvent("我的_图标_消息中心", "我的_图标_消息中心");
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.lay_fragment_user_new_help_lay:
                // 帮助与反馈
                MSCApp.trackEvent("我的_图标_帮助与反馈", "我的_图标_帮助与反馈");
                startActivity(new Intent(getActivity(), LuckyHelpActivity.class));
                break;
            case R.id.lay_fragment_user_new_setting:
                // 设置
                MSCApp.trackEvent("我的_设置", "我的_设置");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.lay_fragment_user_new_activity_more:
                // 更多活动
                MSCApp.trackEvent("我的_更多活动", "我的_更多活动");
                startActivity(new Intent(getActivity(), EventActivity.class));
                break;
        }
    }

    // 显示已登录样式
    private void showLoggedInViews() {
        // Visibility changes come before the null check, so the layout switches to the logged-in
        // form even when no cached user exists yet.
        collectTipView.setVisibility(View.VISIBLE);
        sectorMenu.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        
        levelLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        numRootLayout.setVisibility(View.VISIBLE);
        
        if (userInfo == null) {
            return;
        }
        avatarView.setAvatar(this, userInfo.avatar, userId);
        usernameText.setText(userInfo.username);
        signText.setText(userInfo.plug_sign);
        
        // Level and credit arrive as strings; values that cannot be parsed become 0, and a
        // negative level is raised to 0.
        int currentLevel = StringUtils.toInt(userInfo.lv, 0);
        if (currentLevel < 0) {
            currentLevel = 0;
        }
        int currentCredit = StringUtils.toInt(userInfo.credit, 0);
        // Credit below the current level's threshold is raised to it, so the bar never starts
        // below zero. Example: level 3 with credit 100 becomes 500, giving progress 0.
        if (currentLevel < levelThresholds.length && currentCredit < levelThresholds[currentLevel]) {
            currentCredit = levelThresholds[currentLevel];
        }
        
        lvStartText.setText("Lv." + currentLevel);
        // Level 9 is the last index, so it and any higher level take the else branch with a full
        // bar and no next-level label.
        if (currentLevel >= 0 && currentLevel < (levelThresholds.length - 1)) {
            lvEndText.setVisibility(View.VISIBLE);
            lvEndText.setText("Lv." + (currentLevel + 1));
            // Percent of the way from this level's threshold to the next. Example: level 2 with
            // credit 300 gives (300 - 150) * 100 / (500 - 150) = 15000 / 350 = 42 after integer
            // division. Credit above the next threshold gives more than 100, which ProgressBar
            // limits to its maximum.
            levelProgress.setProgress((currentCredit - levelThresholds[currentLevel]) * 100
                    / (levelThresholds[currentLevel + 1] - levelThresholds[currentLevel]));
        } else {
            levelProgress.setProgress(100);
            lvEndText.setVisibility(View.GONE);
        }
        
        // Welfare coins and charm are shown as raw strings, while follow, fan and visit counts go
        // through StringUtils.formatCount.
        cloverText.setText(userInfo.luckdraw);
        meiliText.setText(userInfo.gold);
        attentionText.setText(StringUtils.formatCount(userInfo.followingcount));
        fansText.setText(StringUtils.formatCount(userInfo.followedcount));
        visitText.setText(StringUtils.formatCount(userInfo.viewnum));
    }

    // 显示未登录样式
    private void showLoggedOutViews() {
        // INVISIBLE rather than GONE, so the tip's space stays reserved and the layout does not
        // shift between states.
        collectTipView.setVisibility(View.INVISIBLE);
        sectorMenu.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
        avatarView.setAvatar(this, "", "");
        usernameText.setText("欢迎加入");
        signText.setText("我所有的朋友都是吃货");
        
        levelLayout.setVisibility(View.GONE);
        numRootLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        // Reloads the event list when drawing the logged-out state; user info is skipped because
        // onRefresh checks the login state.
        onRefresh(1, 20);
    }

    // 打开SearchUser页面
    public void openSearchUser(int type) {
        // The uid extra comes from UserSession at click time, not from the cached userId field.
        if (UserSession.isLogin()) {
            Intent intent = new Intent(getActivity(), SearchUserActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("uid", UserSession.getUid());
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void updateMessageBadges() {
        // The bell shows when either the app-wide unread count is positive or MessageActivity
        // reports unread messages.
        msgIcon.setVisibility((MSCApp.instance.getUnreadCount() > 0 || MessageActivity.hasUnreadMessages(getActivity(), false)) ? View.VISIBLE : View.GONE);
        // Only logged-in users trigger the counts request; otherwise the duty and order badges are
        // reset here without a network call.
        if (UserSession.isLogin()) {
            loadUserCounts();
        } else {
            dutyValueText.setText("");
            dutyValueText.setBackgroundResource(R.drawable.user_icon_new_duty_no_value);
            dutyIcon.setVisibility(View.GONE);
            orderValueText.setVisibility(View.GONE);
        }
    }


    /**
     * Set by applyUserCounts and read once by loadUserCounts. The action 11 broadcast that
     * applyUserCounts sends comes back through onAction as message 5, then updateMessageBadges,
     * then loadUserCounts; this flag swallows that one call so a result does not immediately start
     * another request.
     */
    private boolean skipNextCounts;
    
    public void loadUserCounts() {
        // Consumes the flag, so only the single call right after a result is skipped; the next one
        // makes a real request.
        if (skipNextCounts) {
            skipNextCounts = false;
            return;
        }
        // A failed request leaves every badge as it was.
        ApiClient.getUserCounts(getActivity(), true, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                applyUserCounts((HashMap<String, Integer>) data);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }
    
    /**
     * Applies a counts map keyed by name: "order" drives the order badge, "duty" the duty number,
     * and the duty dot comes from MSCApp.hasNewDuty().
     */
    public void applyUserCounts(HashMap<String, Integer> counts) {
        // A missing, zero or negative order count hides the badge; the count text is shown only
        // for positive values.
        Integer orderCount = counts.get("order");
        if (orderCount != null && orderCount.intValue() > 0) {
            orderValueText.setVisibility(View.VISIBLE);
            orderValueText.setText(String.valueOf(orderCount));
        } else {
            orderValueText.setVisibility(View.GONE);
        }
        
        // Passes the app's message total to other listeners of action 11, including this fragment
        // through onAction.
        Intent intent = CenterBroadcastReceiver.requireInstance().getIntent(11);
        intent.putExtra("total", MSCApp.instance.getMessageTotal());
        getActivity().sendBroadcast(intent);
        // do not refresh duplicated count soon after
        skipNextCounts = true;
        // 消息中心
        msgIcon.setVisibility((MSCApp.instance.getUnreadCount() > 0 || MessageActivity.hasUnreadMessages(getActivity(), false)) ? View.VISIBLE : View.GONE);
        // 我的任务
        if (counts.get("duty") > 0) {
            dutyValueText.setBackgroundResource(R.drawable.user_icon_new_duty);
            dutyValueText.setText(String.valueOf(counts.get("duty")));
        } else {
            dutyValueText.setBackgroundResource(R.drawable.user_icon_new_duty_no_value);
            dutyValueText.setText("");
        }
        dutyIcon.setVisibility(MSCApp.instance.hasNewDuty() ? View.VISIBLE : View.GONE);
    }
    
    // 用户活动列表
    private void loadEventActivities() {
        // A null or empty event list is handled as a failure, so the events section and its "more"
        // link are shown only when at least one event exists.
        CommentApi.getEventList(getActivity(), new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                ArrayList<EventActivityInfo> eventActivityDatas = (ArrayList<EventActivityInfo>)data;
                if (eventActivityDatas != null && !eventActivityDatas.isEmpty()) {
                    activityMoreView.setVisibility(View.VISIBLE);
                    activityListLayout.setVisibility(View.VISIBLE);
                    populateEventList(eventActivityDatas);
                } else {
                    // Calls this callback's own onFailure with -98, so the hide logic stays in one
                    // place; the code only tells this path apart from a server failure.
                    onFailure(-98);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                activityMoreView.setVisibility(View.GONE);
                activityListLayout.setVisibility(View.GONE);
            }
            
        });
    }

    // 填充活动列表单个活动内容
    private void populateEventList(ArrayList<EventActivityInfo> eventActivityDatas) {
        // Cleared first because this runs on each event load, so repeated loads replace the rows
        // instead of adding more.
        activityListLayout.removeAllViews();
        for (int i = 0; i < eventActivityDatas.size(); i++) {
            final EventActivityInfo activityData = eventActivityDatas.get(i);
            View inflate = getActivity().getLayoutInflater().inflate(R.layout.item_event_list, null);
            ImageView eventImg = (ImageView) inflate.findViewById(R.id.item_event_img);
            // Image height is 30/65 of the screen width, and the Glide call below uses the same
            // size. Example: a width of 1080 gives 1080 * 30 / 65 = 498 after integer division.
            eventImg.getLayoutParams().height = screenWidth * 30 / 65;
            TextView eventDate = (TextView) inflate.findViewById(R.id.item_event_date_text);
            TextView eventState = (TextView) inflate.findViewById(R.id.item_event_state_text);
            ((TextView) inflate.findViewById(R.id.item_event_title)).setText(activityData.subject);
            
            GlideHelper.loadFragmentImageCroppedScaled(this, activityData.wappic, eventImg, screenWidth, screenWidth * 30 / 65, GlideHelper.CropType.centerCrop, 0.1F);
            
            eventDate.setText(UiUtils.formatDate(activityData.starttime , "MM月dd日") + " - " + UiUtils.formatDate(activityData.endtime,"MM月dd日"));
            // 活动当前状态
            if ("doing".equals(activityData.state)) {
                // 进行中
                eventState.setText("进行中");
                // Only "doing", "will" and "end" set the state label; any other state leaves the
                // text and color from item_event_list.
                eventState.setTextColor(getResources().getColor(R.color.t_FF6767));
            } else if ("will".equals(activityData.state)) {
                // 即将开始
                eventState.setText("即将开始");
                eventState.setTextColor(getResources().getColor(R.color.t_29a5cb));
            } else if ("end".equals(activityData.state)) {
                // 已结束
                eventState.setText("已结束");
                eventState.setTextColor(getResources().getColor(R.color.t_b0b0b0));
            }
            // activityData is final so each row's listener keeps its own event.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MSCApp.trackEvent("我的_活动", "我的_活动");
                    // A non-empty appurl opens the event in WebActivity with its subject as the
                    // title; otherwise the detail screen opens by event id.
                    if (!StringUtils.isEmpty(activityData.appurl)) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", activityData.appurl);
                        intent.putExtra("title", activityData.subject);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityDetailsNew.class);
                        intent.putExtra("id", activityData.id);
                        startActivity(intent);
                    }
                }
            });
            activityListLayout.addView(inflate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same throttles as setMenuVisibility: a full badge refresh at most every 5 seconds,
        // with only the bell updated in between, and user info at most every 60 seconds.
        if (lastEventRefresh < (System.currentTimeMillis() - 5 * 1000)) {
            handler.sendEmptyMessageDelayed(5, 200);
            lastEventRefresh = System.currentTimeMillis();
        } else {
            handler.sendEmptyMessageDelayed(6, 200);
        }
        // Example: returning 30 s after the last user-info refresh posts nothing; after 61 s,
        // message 101 is posted and the timestamp moves to now.
        if (lastUserInfoRefresh < (System.currentTimeMillis() - 60 * 1000)) {
            handler.sendEmptyMessageDelayed(101, 200);
            lastUserInfoRefresh = System.currentTimeMillis();
        }
    }


    @Override
    public void onAction(int action, Intent intent) {
        // Changes views only by posting to the handler, so each action is drawn on the handler's
        // thread whatever thread delivered it.
        switch (action) {
            case 3:
                handler.sendEmptyMessage(2);
                break;
            case 4:
                handler.sendEmptyMessage(1);
                break;
            case 0:
                handler.sendEmptyMessage(1);
                break;
            case 10:
                handler.sendEmptyMessage(5);
                break;

            // Actions 8 and 9 store message flag 1 or 0 in MSCApp before the badges are redrawn,
            // so the redraw reads the new flag.
            case 8:
                MSCApp.instance.setMessageFlag(1);
                handler.sendEmptyMessage(5);
                break;
            case 9:
                MSCApp.instance.setMessageFlag(0);
                handler.sendEmptyMessage(5);
                break;
            case 11:
                handler.sendEmptyMessage(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemPress(int position) {

    }

    @Override
    public void onDestroy() {
        // Removes this fragment from every action registered in initView before the fragment is
        // destroyed, so later broadcasts no longer reach its views.
        CenterBroadcastReceiver.requireInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_fragment_user_new;
    }

    /**
     * Left empty, and hasMore returns false, so the list never asks for a second page; only
     * pull-to-refresh reloads content.
     */
    @Override
    public void onLoadMore(int page, int pageSize) {
    }

    @Override
    public boolean hasMore() {
        return false;
    }
}
