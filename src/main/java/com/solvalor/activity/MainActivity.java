/*
 * Hosts a four-tab main screen, but only after the WRITE_EXTERNAL_STORAGE request (code 1001) is
 * granted; until then onResume and onNewIntent return early. On grant, startMainFlow wires the tab
 * views, checks for an update, loads user info, picks the first tab from intent extras, registers
 * for broadcast actions and schedules a comment check five seconds later. selectTab drives a
 * FragmentPagerAdapter by hand, using tab view ids as positions, so each tab's fragment is created
 * lazily and then reused. A tap on a tab that is already selected reloads that tab, at most once
 * per five seconds. Broadcast actions become handler messages, state changes or tab switches.
 */
package com.solvalor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.fragment.AdNavigator;
import com.solvalor.fragment.FocusFragment;
import com.solvalor.fragment.HomeFragment02;
import com.solvalor.fragment.MainPaiFragment;
import com.solvalor.fragment.MainUserFragmentNew;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.DialogUtils.DialogClickListener;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.utils.UpdateHelper;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.HashMap;

public class MainActivity extends BaseFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, CenterBroadcastReceiver.ReceiveListener {
    /**
     * Set by the constructor to the newest MainActivity, and read by the handler's 101 case and by
     * the settings button in the denied-permission dialog.
     */
    private static MainActivity instance;

    public MainActivity() {
        super();
        instance = this;
    }

    private UserInfoData userInfo = null;
    private long lastBackTime;// 上次用户点击返回键的时刻
    private ImageView msgIcon;
    private PopupWindow popupWindow;
    private View homeTab;
    private View paiTab;
    private View focusTab;
    private View userTab;
    /**
     * Holds the "to_home_page" extra until the next selectTab applies it and resets it to null.
     */
    private String pendingHomePage;
    private FrameLayout contentLayout;
    /**
     * Set only in onPermissionGranted; views such as msgIcon are looked up only after that, so
     * onResume and onNewIntent skip their work while it is false.
     */
    private boolean permissionGranted = false;

    /**
     * Every message first refreshes the message icon. What 0 copies the session's user info into
     * userInfo, 3 returns to the home tab if the user tab is showing and then opens the start
     * page, and 101 runs CommentApi.check; other codes only refresh the icon.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            updateMessageIcon();
            switch (msg.what) {
                case 0:
                    userInfo = (UserInfoData) UserSession.getUserInfo();
                    break;
                case 3:
                    if (userTab.isSelected())
                        selectTab(R.id.frag_main_tab01_lay);
                    openStartPage();
                    break;
                case 101:
                    CommentApi.check(instance);
                    break;
            }
        }

        ;
    };

    /**
     * Order matters: tab views and contentLayout must be looked up before initData, because
     * initData calls selectTab, which reads both. Message 101 is delivered 5000 ms later.
     */
    private void startMainFlow() {
        initTabViews();
        checkAppVersion(MSCApp.instance);
        MSCApp.instance.setNotice(0, "");
        // Copies the session account into the app only when logged in and no account is stored
        // yet, so an existing stored account is not overwritten.
        if (UserSession.isLogin()
                && StringUtils.isEmpty(MSCApp.instance.getAccount())) {
            MSCApp.instance.setAccount(UserSession.getAccount());
        }
        contentLayout = (FrameLayout) findViewById(R.id.main_content_layout);
        initData();
        initPush();
        showWelcomeAd();
        handler.sendEmptyMessageDelayed(101, 5000);
    }

    private void showWelcomeAd() {
        Intent ad = getIntent();
        // The extra may be absent, in which case null is handed to AdNavigator.
        Admagic_home data = (Admagic_home) ad.getSerializableExtra("welcome_click_data");
        AdNavigator.open(this, data);
    }

    /**
     * Every finish, including the double-back exit and the denied-permission exit, plays the fade
     * exit animation pair.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.app_exit_alpha_in, R.anim.app_exit_alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Only the layout is set here; the rest of setup waits for MPermissions to report the
        // result through MainActivity$$PermissionProxy with code 1001.
        MPermissions.requestPermissions(this, 1001, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void onBackPressed() {
        // Back on the home tab goes through the double-press exit; on any other tab it returns to
        // home instead of leaving.
        if (homeTab != null && homeTab.isSelected()) {
            exitOnDoubleBack();
        } else {
            selectTab(R.id.frag_main_tab01_lay);
        }
    }

    protected void onResume() {
        super.onResume();
        // msgIcon is only looked up in startMainFlow, so the icon refresh waits until the
        // permission has been granted.
        if (!permissionGranted)
            return;
        updateMessageIcon();
    }

    @Override
    protected void onDestroy() {
        CenterBroadcastReceiver.requireInstance().unregister();
        CenterBroadcastReceiver.requireInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Walks selectTab across all four tabs and ends on home, so each tab's fragment passes through
     * the adapter once and home is left selected.
     */
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        selectTab(R.id.frag_main_tab01_lay);
        selectTab(R.id.frag_main_tab02_lay);
        selectTab(R.id.frag_main_tab03_lay);
        selectTab(R.id.frag_main_tab04_lay);
        selectTab(R.id.frag_main_tab01_lay);
    }

    /**
     * The four tab views' ids double as the adapter positions used by selectTab and getItem, and
     * all their clicks go to onClick.
     */
    public void initTabViews() {
        msgIcon = (ImageView) findViewById(R.id.frag_main_tab04_msgicon);
        homeTab = findViewById(R.id.frag_main_tab01_lay);
        paiTab = findViewById(R.id.frag_main_tab02_lay);
        focusTab = findViewById(R.id.frag_main_tab03_lay);
        userTab = findViewById(R.id.frag_main_tab04_lay);

        homeTab.setOnClickListener(this);
        paiTab.setOnClickListener(this);
        focusTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
    }

    /**
     * 检测更新
     */
    private void checkAppVersion(final MSCApp app) {
        // The checked flag is set only after a result with what == 1, so any other result leaves
        // it unset and a later call checks again.
        if (app.isUpdateChecked())
            return;
        String coding = "" + UserSession.getVersionCode();
        app.checkUpdate(coding, new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    // 检测到高版本
                    if (Integer.parseInt(app.updateInfo.coding) > UserSession
                            .getVersionCode()) {
                        UpdateHelper.showUpdateDialog(MainActivity.this,
                                app.updateInfo);
                    }
                    app.setUpdateChecked();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MPermissions dispatches the result to the methods annotated with @PermissionGrant(1001)
        // or @PermissionDenied(1001) through the proxy class.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    @PermissionGrant(1001)
    public void onPermissionGranted() {
        // The flag is set before the main flow so that onResume and onNewIntent do their work from
        // then on.
        permissionGranted = true;
        startMainFlow();
    }

    @PermissionDenied(1001)
    public void onPermissionDenied(){
        // Texts come from deniedDialogTexts indices 0 to 3; the positive action opens the app's
        // settings screen, and dismissing the dialog finishes the activity and then ends the
        // process.
        DialogUtils.showDialog(this, PermissionUtils.deniedDialogTexts[0], PermissionUtils.deniedDialogTexts[1],
                PermissionUtils.deniedDialogTexts[2], PermissionUtils.deniedDialogTexts[3],
                new DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openSettings(instance);
                    }
                }, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                        // The 500 ms sleep runs off the main thread so finish and its exit
                        // animation can start before System.exit ends the process; an interrupted
                        // sleep only prints its trace and the exit still happens.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                System.exit(0);
                            }
                        }.start();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按两次后退键退出程序
     */
    private void exitOnDoubleBack() {// 不是第一次按，并且和上次相差小于2000毫秒时退出
        // lastBackTime starts at 0, so the first press always lands here: it records the time and
        // shows the toast. A second press within 2000 ms exits; a press after more than 2000 ms
        // restarts the window.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            lastBackTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            finish();
            // Same delayed process exit as in the denied-permission dialog.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.exit(0);
                }
            }.start();
        }
    }

    /**
     * Last refresh time per tab, keyed "home", "pai", "zhen" and "user"; read and written only by
     * isRefreshThrottled.
     */
    private HashMap<String, Long> lastRequestTimes = new HashMap<>();
    private HomeFragment02 homeFragment = null;
    private MainPaiFragment paiFragment = null;
    private MainUserFragmentNew userFragment = null;
    private FocusFragment focusFragment = null;
    /**
     * Used without a ViewPager: selectTab calls instantiateItem, setPrimaryItem and finishUpdate
     * itself with contentLayout as the container. Positions are tab view ids rather than 0 to 3,
     * and FragmentPagerAdapter tags each fragment by container id and position, so a later
     * selection of the same id reuses the fragment it already added.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {
        public Fragment getItem(int position) {
            switch (position) {
                case R.id.frag_main_tab01_lay:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment02();
                    }
                    return homeFragment;
                case R.id.frag_main_tab02_lay:
                    if (paiFragment == null) {
                        paiFragment = new MainPaiFragment();
                    }
                    return paiFragment;
                case R.id.frag_main_tab03_lay:
                    if (focusFragment == null) {
                        focusFragment = new FocusFragment();
                    }
                    return focusFragment;
                case R.id.frag_main_tab04_lay:
                    if (userFragment == null) {
                        userFragment = new MainUserFragmentNew();
                    }
                    return userFragment;
            }
            // Any position that is not one of the four tab ids falls back to the home fragment.
            if (homeFragment == null) {
                homeFragment = new HomeFragment02();
            }
            return homeFragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    /**
     * When logged in with no cached user info, fetches it from the server; with cached info,
     * message 0 copies it into userInfo. Then opens the user tab if "toUserCenter" is true,
     * otherwise home, and registers for broadcast actions: onAction handles 0, 3, 4, 8, 9, 12 and
     * 14, while 10 and 11 are registered but ignored there.
     */
    public void initData() {
        // 如果已登录, 获取用户信息
        if (UserSession.isLogin()) {
            if (UserSession.getUserInfo() == null) {
                loadUserInfo(UserSession.getUid());
            } else {
                handler.sendEmptyMessage(0);
            }
        }
        // 处理参数
        Intent intent = getIntent();
        // Read before selectTab so the call below can apply and clear it.
        pendingHomePage = intent.getStringExtra("to_home_page");
        boolean toUser = intent.getBooleanExtra("toUserCenter", false);
        if (toUser) {
            selectTab(R.id.frag_main_tab04_lay);
        } else {
            selectTab(R.id.frag_main_tab01_lay);
        }
        // 侦听数据变化
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        CenterBroadcastReceiver.requireInstance().addListener(3, this);
        CenterBroadcastReceiver.requireInstance().addListener(4, this);
        CenterBroadcastReceiver.requireInstance().addListener(8, this);
        CenterBroadcastReceiver.requireInstance().addListener(9, this);
        CenterBroadcastReceiver.requireInstance().addListener(10, this);
        CenterBroadcastReceiver.requireInstance().addListener(11, this);
        CenterBroadcastReceiver.requireInstance().addListener(12, this);
        CenterBroadcastReceiver.requireInstance().addListener(14, this);
    }

    /**
     * 获取用户资料
     */
    public void loadUserInfo(String uid) {
        // A null or empty uid returns without a request.
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        ApiClient.getUserInfo(this, uid, new ResultCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                // A null response still overwrites userInfo, but saving the user and message 0
                // happen only for non-null data; failures are ignored with no retry.
                userInfo = (UserInfoData) responseObj;
                if (userInfo == null) {
                    return;
                }
                UserSession.saveUser(userInfo, userInfo.uid,
                        userInfo.username);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    /**
     * 更新导航标签选中状态
     */
    public void updateTabSelection(int index) {
        // 视图尚未初始化时直接返回
        if (homeTab == null) {
            return;
        }
        // When index matches one of the four ids exactly that tab ends selected; any other value
        // leaves all four deselected.
        homeTab.setSelected(index == homeTab.getId());
        paiTab.setSelected(index == paiTab.getId());
        focusTab.setSelected(index == focusTab.getId());
        userTab.setSelected(index == userTab.getId());
    }

    /**
     * 切换到指定导航栏
     */
    public void selectTab(final int index) {

        // Runs before updateTabSelection, so it sees the selection from before this call: a tab is
        // reloaded only when it was already selected, i.e. on a repeat tap.
        refreshTabFragment(index);
        updateTabSelection(index);
        Fragment selectedFragment = (Fragment) pagerAdapter.instantiateItem(
                contentLayout, index);
        pagerAdapter.setPrimaryItem(contentLayout, 0, selectedFragment);
        // finishUpdate commits the fragment transaction that instantiateItem opened.
        pagerAdapter.finishUpdate(contentLayout);
        pagerAdapter.notifyDataSetChanged();
        // "ingredient" sets home page 2 and "recipe" page 1; any other value, or a home fragment
        // not yet created, is dropped because pendingHomePage is cleared either way.
        if (!StringUtils.isEmpty(pendingHomePage)) {
            if (pendingHomePage.equals("ingredient")) {
                if (homeFragment != null) {
                    homeFragment.setPendingPage(2);
                }
            } else if (pendingHomePage.equals("recipe")) {
                if (homeFragment != null) {
                    homeFragment.setPendingPage(1);
                }
            }
            pendingHomePage = null;
        }
    }

    /**
     * Each branch reloads only if the tab view and its fragment exist, the tab is already selected
     * and isRefreshThrottled allows it; otherwise it returns with no effect.
     */
    private void refreshTabFragment(int index) { // 只刷新当前栏
        switch (index) {
            case R.id.frag_main_tab01_lay:
                if (homeTab != null && homeFragment != null) {
                    if (homeTab.isSelected()) {
                        // 间隔5秒执行下一次
                        if (isRefreshThrottled("home")) {
                            return;
                        }
                        homeFragment.onTabShown();
                    } else { // 非选中状态不做任何操作
                        return;
                    }
                } else {
                    return;
                }

                break;
            case R.id.frag_main_tab02_lay:
                if (paiTab != null && paiFragment != null) {
                    if (paiTab.isSelected()) {
                        if (isRefreshThrottled("pai")) {
                            return;
                        }
                        paiFragment.refreshCurrentPage();
                    } else { // 非选中状态不做任何操作
                        return;
                    }
                } else {
                    return;
                }
                break;
            case R.id.frag_main_tab03_lay:
                if (focusTab != null && focusFragment != null) {
                    if (focusTab.isSelected()) {
                        // The focus tab's throttle key is "zhen".
                        if (isRefreshThrottled("zhen")) {
                            return;
                        }
                        focusFragment.reload();
                    } else { // 非选中状态不做任何操作
                        return;
                    }
                } else {
                    return;
                }
                break;
            case R.id.frag_main_tab04_lay:
                if (userTab != null && userFragment != null) {
                    if (userTab.isSelected()) {
                        if (isRefreshThrottled("user")) {
                            return;
                        }
                        userFragment.loadData();
                    } else { // 非选中状态不做任何操作
                        return;
                    }
                }
        }
    }

    /**
     * 是否跳过本次刷新: 首次调用只记录时间, 距上次刷新不足5秒也跳过
     */
    private boolean isRefreshThrottled(String key) {
        // Trace: the first call for "home" at time t stores t and returns true, so the first
        // repeat tap never reloads; a call at t+3000 returns true without storing; one at t+6000
        // stores t+6000 and returns false, allowing one reload.
        if (!lastRequestTimes.containsKey(key)) {
            lastRequestTimes.put(key, System.currentTimeMillis());
            return true;
        }
        if (lastRequestTimes.get(key) > System.currentTimeMillis() - 5000) {
            return true;
        }
        lastRequestTimes.put(key, System.currentTimeMillis());
        return false;
    }

    public void updateMessageIcon() {
        if (MSCApp.instance.getUnreadCount() > 0 ||
                // 是否需要显示推送提醒
                MessageActivity.shouldShowPushReminder(this, false)) {
            // The badge shows when the unread count is positive or a push reminder is due, and is
            // hidden otherwise.
            msgIcon.setVisibility(View.VISIBLE);
        } else {
            msgIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Intents arriving before the permission grant are ignored.
        if (!permissionGranted)
            return;
        if (intent == null) {
            return;
        }
        // Updated before selectTab so the chosen tab switch also applies it.
        pendingHomePage = intent.getStringExtra("to_home_page");

        // Extras are checked in priority order: toUserCenter, then to_home_pai, then to_home_zhen,
        // with home when none is true.
        boolean toUser = intent.getBooleanExtra("toUserCenter", false);
        if (toUser) {
            selectTab(R.id.frag_main_tab04_lay);
        } else {
            boolean toPai = intent.getBooleanExtra("to_home_pai", false);
            if (toPai) {
                selectTab(R.id.frag_main_tab02_lay);
            } else {
                boolean toZhen = intent.getBooleanExtra("to_home_zhen", false);
                if (toZhen) {
                    selectTab(R.id.frag_main_tab03_lay);
                } else {
                    selectTab(R.id.frag_main_tab01_lay);
                }
            }
        }
    }

    public void onClick(View v) {
        // Each tab tap logs an analytics event (the focus and user events differ by login state)
        // before switching; the upload entries open their screen and then dismiss and drop the
        // popup.
        switch (v.getId()) {
            case R.id.base_banner_title_lay:
                Intent searchintent = new Intent(this, SearchActivity.class);
                startActivity(searchintent);
                break;
            case R.id.frag_main_tab01_lay:// 主导航：菜谱
                MSCApp.onEvent("主导航_菜谱", "主导航");
                // Tapping home while already on home marks the home fragment for refresh before
                // selectTab runs.
                if (homeTab.isSelected() && homeFragment != null) {
                    homeFragment.markNeedsRefresh();
                }
                selectTab(R.id.frag_main_tab01_lay);
                break;
            case R.id.frag_main_tab02_lay:// 主导航：话题
                MSCApp.onEvent("主导航_话题", "主导航");
                selectTab(R.id.frag_main_tab02_lay);
                break;
            case R.id.frag_main_tab03_lay:// 主导航：关注
                if (UserSession.isLogin()) {
                    MSCApp.onEvent("主导航_关注_已登录", "主导航_关注_已登录");
                } else {
                    MSCApp.onEvent("主导航_关注_未登录", "主导航_关注_未登录");
                }
                selectTab(R.id.frag_main_tab03_lay);
                break;
            case R.id.frag_main_tab04_lay:// 主导航：我的
                if (UserSession.isLogin()) {
                    MSCApp.onEvent("主导航_我的_已登录", "主导航_我的_已登录");
                } else {
                    MSCApp.onEvent("主导航_我的_未登录", "主导航_我的_未登录");
                }
                selectTab(R.id.frag_main_tab04_lay);
                break;

            case R.id.pop_upload_pai:// 上传发布的拍
                Intent paiIntent = new Intent(this, PaiUpLoad.class);
                startActivity(paiIntent);
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                }
                break;
            case R.id.pop_upload_recipe:// 上传菜谱
                Intent recipeIntent = new Intent(this, UpLoadRecipeCreate.class);
                startActivity(recipeIntent);
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                }
                break;
        }
    }

    @Override
    public void onAction(final int action, Intent intent) {
        // Codes 0 and 4 both post message 0 to reload cached user info, 3 posts message 3, 8 and 9
        // set the app state to 1 and 0, and 12 returns to home; unlisted codes do nothing.
        switch (action) {
            case 0:
                handler.sendEmptyMessage(0);
                break;
            case 3:
                handler.sendEmptyMessage(3);
                break;
            case 4:
                handler.sendEmptyMessage(0);
                break;
            case 8:
                MSCApp.instance.setState(1);
                break;
            case 9:
                MSCApp.instance.setState(0);
                break;
            case 12:
                selectTab(R.id.frag_main_tab01_lay);
                break;
            case 14:
                // performClick goes through onClick, so the "话题" analytics event is logged as well
                // as the tab switch.
                paiTab.performClick();
                break;
        }
    }

    private void initPush() {
        ApiClient.initPush(this);
    }

    private void openStartPage() {
        MSCApp.openStartPage(this, "");
    }
}
