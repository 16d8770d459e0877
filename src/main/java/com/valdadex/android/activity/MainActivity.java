/*
 * Runs the app's main screen: four bottom tabs, each backed by a fragment that is created on first
 * use, added once to activity_main_content, and afterwards only shown or hidden. Jump requests
 * arrive as the "to_home_page" intent extra. handleJumpTarget turns them into a tab switch plus
 * delayed handler messages, and the handler then sets the inner tab of the recipe or square
 * fragment. Startup work is spread over the first six seconds on the same handler. Message counts
 * and login state come in through EventBus. The middle tab opens an upload popup dialog. The
 * skipTabReload flag links the jump path with selectTab, so a programmatic switch to the tab that
 * is already current posts no reload event.
 */
package com.valdadex.android.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.bumptech.glide.Glide;
import com.fm.openinstall.model.AppData;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.MainNewsFragment;
import com.valdadex.android.fragment.MainRecipeFragment;
import com.valdadex.android.fragment.MainSquareFragment;
import com.valdadex.android.fragment.MainUserFragment;
import com.valdadex.android.modle.CheckVersionModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.MsgNumberModle;
import com.valdadex.android.modle.PaiTipListModle;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.ComponentUtils;
import com.valdadex.android.util.StatusBarUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.UriRouter;
import com.valdadex.android.view.UserAvatarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends MscBaseActivity {
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the activity is finishing, because several startup delays (up to
            // 6 s) can outlive a quick exit and the cases touch views and fragments.
            if (activity == null || activity.isFinishing() || activity.finished) {
                return;
            }
            switch (msg.what) {
                // Cases 1, 3, 4, 11 and 19 set the recipe fragment's inner tab after
                // handleJumpTarget has already selected tab 0. The null check covers a fragment
                // that was never created.
                case 1:
                    if (recipeFragment != null) {
                        recipeFragment.setCurrentTab(1);
                    }
                    break;
                case 2:
                    checkVersion();
                    break;

                case 3:
                    if (recipeFragment != null) {
                        recipeFragment.setCurrentTab(3);
                    }
                    break;
                case 4:
                    if (recipeFragment != null) {
                        recipeFragment.setCurrentTab(2);
                    }
                    break;
                case 5:
                    UserLocalCache.clearAllDrafts();
                    UserLocalCache.refreshAllUserData(activity, true);
                    break;
                case 6:
                    fetchUserInfo();
                    break;
                case 7:
                    // tabViews index 2 is the tab04 view, because the list skips tab03, so this
                    // opens the news fragment.
                    selectTab(tabViews.get(2).getId());
                    handler.sendEmptyMessageDelayed(107, 300);
                    break;
                case 107:
                    EventBus.getDefault().post(new EventMessage(10009));
                    break;
                case 8:
                    // 打开消息
                    selectTab(tabViews.get(2).getId());
                    // Unlike case 7, event 10010 is posted at once rather than through a delayed
                    // follow-up.
                    EventBus.getDefault().post(new EventMessage(10010));
                    break;
                case 9:
                    UserAvatarView.loadStarUserIds(activity);
                    reportAppStart();
                    break;
                case 10:
                    selectTab(tabViews.get(3).getId());
                    break;

                case 11:
                    if (recipeFragment != null) {
                        recipeFragment.setCurrentTab(0);
                    }
                    break;
                case 12:
                    // Setting skipTabReload makes selectTab return quietly if tab 1 is already
                    // current, instead of posting 10013. If the switch really happens, the flag
                    // stays set until the next same-tab selection.
                    skipTabReload = true;
                    selectTab(tabViews.get(1).getId());
                    handler.sendEmptyMessageDelayed(112, 300);
                    break;
                case 13:
                    skipTabReload = true;
                    selectTab(tabViews.get(1).getId());
                    handler.sendEmptyMessageDelayed(113, 300);
                    break;
                case 14:
                    skipTabReload = true;
                    selectTab(tabViews.get(1).getId());
                    handler.sendEmptyMessageDelayed(114, 300);
                    break;
                case 15:
                    skipTabReload = true;
                    selectTab(tabViews.get(1).getId());
                    handler.sendEmptyMessageDelayed(115, 300);
                    break;
                case 16:
                    if (plusButton != null) {
                        // Rotates the popup's close button to 45 degrees, 100 ms after
                        // openUploadPopupDelayed shows the dialog. toggleUploadPopup(true) turns
                        // it back to 0.
                        plusButton.animate().rotation(45).setDuration(300).setListener(null).start();
                    }
                    break;
                case 18:
                    skipTabReload = true;
                    selectTab(tabViews.get(1).getId());
                    handler.sendEmptyMessageDelayed(118, 300);
                    break;
                // Follow-ups map to the square fragment's inner tabs as 112→4, 113→1, 114→2, 115→0
                // and 118→3. These match pai_4, pai_1, pai_2, pai_0 and pai_3 in handleJumpTarget.
                case 118:
                    if (squareFragment != null) {
                        squareFragment.setCurrentTab(3);
                    }
                    break;
                case 112:
                    if (squareFragment != null) {
                        squareFragment.setCurrentTab(4);
                    }
                    break;
                case 113:
                    if (squareFragment != null) {
                        squareFragment.setCurrentTab(1);
                    }
                    break;
                case 114:
                    if (squareFragment != null) {
                        squareFragment.setCurrentTab(2);
                    }
                    break;
                case 115:
                    if (squareFragment != null) {
                        squareFragment.setCurrentTab(0);
                    }
                    break;
                case 21:
                    // Cases 21 and 22 come from onConfigurationChanged, for portrait and landscape
                    // respectively.
                    StatusBarUtil.exitFullScreen(activity);
                    break;
                case 22:
                    StatusBarUtil.setFullScreen(activity);
                    break;
                case 19:
                    if (recipeFragment != null) {
                        recipeFragment.setCurrentTab(4);
                    }
                    break;
                case 20:
                    UserLocalCache.syncAllUserData(activity);
                    break;
            }
        }

    };
    /**
     * Time of the back press that last showed the exit toast. A second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime;
    private MainRecipeFragment recipeFragment;
    private MainSquareFragment squareFragment;
    private MainNewsFragment newsFragment;
    private MainUserFragment userFragment;
    /**
     * Request map shared across calls. reportAppStart clears it before each use, so no earlier
     * keys leak into the request.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();
    private FragmentManager fragmentManager;
    /**
     * Holds tab01, tab02, tab04 and tab05 in that order. tab03, the upload button, is not in the
     * list, so index 2 is tab04 and index 3 is tab05.
     */
    private List<View> tabViews = new ArrayList<View>();
    /**
     * Starts at 0, which no tab view id equals, so the first selectTab in onCreate always takes
     * the full switch path.
     */
    private int currentTabId;
    private String pageToOpen;
    private boolean isFromOtherApp = false;
    /**
     * Holds 1, 2, 4 or 5, the number of the tab whose fragment is visible. It is -1 until the
     * first switch, and then hideCurrentFragment hides nothing.
     */
    private int currentFragmentType = -1;

    private boolean skipTabReload = false;
    /**
     * -1 means event data has not been parsed yet, and loadEventShow fetches only while it is
     * negative. After parsing, any value above 0 shows the tab badge and the upload popup's event
     * tip.
     */
    private int eventCode = -1;
    /**
     * Keeps loadEventShow from starting a second request while one is in flight. Both callbacks
     * reset it.
     */
    private boolean eventLoading;

    private View uploadPopupView;
    private View plusButton;
    private View msgIconView;
    private View uploadEventTipView;
    /**
     * Goods tips parsed before the user fragment exists. selectTab hands them over when it creates
     * that fragment.
     */
    private List<PaiTipListModle> pendingGoodsList;
    private List<HashMap> pendingNoteList;
    private Dialog uploadDialog;
    /**
     * Hides the fragment of the tab being left, inside the caller's transaction, so the hide and
     * the following show or add commit together.
     */
    private void hideCurrentFragment(FragmentTransaction transaction){
        MscBaseFragment target;
        switch (currentFragmentType) {
            case 1:
                target = recipeFragment;
                break;
            case 2:
                target = squareFragment;
                break;
            case 4:
                target = newsFragment;
                break;
            case 5:
                target = userFragment;
                break;
            default:
                return;
        }

        transaction.hide(target);
    }
    /**
     * Drives a tab by gestures instead of a plain click. A confirmed single tap selects the tab. A
     * double tap runs clickListener when the tab is already selected, otherwise it selects the
     * tab. A single tap is confirmed only after the double-tap timeout, so selection lags
     * slightly.
     */
    private void bindTabClick(final View tab, final View.OnClickListener clickListener) {
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if(currentTabId == tab.getId()){
                    clickListener.onClick(tab);
                }else {
                    loadEventShow();
                    selectTab(tab.getId());
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                loadEventShow();
                selectTab(tab.getId());
                return super.onSingleTapConfirmed(e);
            }
        });
        tab.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                skipNextTouchCheck();
            }
            return gestureDetector.onTouchEvent(event);
        });
    }

    /**
     * Returns false and starts nothing when context is null.
     */
    public static boolean start(Context context) {
        if (context == null) return false;
        context.startActivity(new Intent(context, MainActivity.class));
        return true;
    }

    /**
     * Selecting the current tab again either consumes skipTabReload silently or posts a reload
     * event: 10003 for tab 0, 10013 for tab 1, none for the other two. Otherwise it records the
     * tab, refreshes the selected states, hides the old fragment and shows or creates the new one.
     */
    private void selectTab(int tabId) {
        if (tabId == currentTabId) {
            if (skipTabReload) {
                skipTabReload = false;
                return;
            } else {
                if (tabId == tabViews.get(0).getId()) {
                    EventBus.getDefault().post(new EventMessage(10003));
                } else if (tabId == tabViews.get(1).getId()) {
                    EventBus.getDefault().post(new EventMessage(10013));
                }
                return;
            }
        }
        currentTabId = tabId;
        updateTabSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideCurrentFragment(transaction);

        switch (tabId) {
            case R.id.activity_main_tab01:
                if (recipeFragment == null) {
                    recipeFragment = new MainRecipeFragment();
                    // Each fragment is added once and only shown afterwards, so it keeps its state
                    // while hidden.
                    transaction.add(R.id.activity_main_content, recipeFragment);
                } else {
                    transaction.show(recipeFragment);
                }
                currentFragmentType = 1;
                break;
            case R.id.activity_main_tab02:
                if (squareFragment == null) {
                    squareFragment = new MainSquareFragment();
                    transaction.add(R.id.activity_main_content, squareFragment);
                } else {
                    transaction.show(squareFragment);
                }
                currentFragmentType = 2;
                break;
            case R.id.activity_main_tab04:
                if (newsFragment == null) {
                    newsFragment = new MainNewsFragment();
                    transaction.add(R.id.activity_main_content, newsFragment);
                } else {
                    transaction.show(newsFragment);
                }
                currentFragmentType = 4;
                break;
            case R.id.activity_main_tab05:
                if (userFragment == null) {
                    userFragment = new MainUserFragment();

                    // Tips parsed before this fragment existed are passed in before it is added.
                    // pendingGoodsList is cleared so they are handed over once.
                    if(pendingGoodsList != null){
                        userFragment.setTipData(pendingGoodsList, pendingNoteList);
                        pendingGoodsList = null;
                    }

                    transaction.add(R.id.activity_main_content, userFragment);
                } else {
                    transaction.show(userFragment);
                }
                currentFragmentType = 5;
                break;
        }
        // commitAllowingStateLoss lets switches run from handler messages and back presses even
        // after the state is saved, accepting that such a transaction may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private View tabBadgeView;

    /**
     * Adds every positive count of the five categories, plus one when the message-setting prompt
     * should show. Zero and negative counts are skipped. Example: aboutusers 2, comment 0, system
     * 3, other and privately 0, prompt shown gives a badge of 6.
     */
    private void updateMsgBadge(MsgNumberModle msgNumberModle) {
        int countNumber = 0;
        if (MessageSettingActivity.shouldShowPrompt(activity, false)) {
            countNumber++;
        }
        if (msgNumberModle.getAboutusers() > 0) {
            countNumber += msgNumberModle.getAboutusers();
        }
        if (msgNumberModle.getComment() > 0) {
            countNumber += msgNumberModle.getComment();
        }
        if (msgNumberModle.getOther() > 0) {
            countNumber += msgNumberModle.getOther();
        }
        if (msgNumberModle.getSystem() > 0) {
            countNumber += msgNumberModle.getSystem();
        }
        if (msgNumberModle.getPrivately() > 0) {
            countNumber += msgNumberModle.getPrivately();
        }
        ComponentUtils.setBadgeCount(countNumber);
    }

    /**
     * Returns false for empty text or text that does not parse to an object, so the caller falls
     * back to the network. It returns true once fields are applied, even if the lists are absent.
     */
    private boolean parseEventData(String json){
        if(StringUtils.isEmpty(json)){
            return false;
        }
        JSONObject jsonObject = JSONObject.parseObject(json);
        if(jsonObject == null){
            return false;
        }

        // getIntValue yields 0 when "event" is missing. That hides the badge and, being
        // non-negative, stops further fetches.
        eventCode = jsonObject.getIntValue("event");
        tabBadgeView.setVisibility(eventCode > 0 ? View.VISIBLE : View.GONE);
        pendingNoteList = JSONObject.parseArray(jsonObject.getString("notelist"), HashMap.class);
        List<PaiTipListModle> list = JSONObject.parseArray(jsonObject.getString("goodslist"), PaiTipListModle.class);
        // Non-empty goods tips go straight to the user fragment if it exists. Otherwise they wait
        // in pendingGoodsList. An empty or missing list changes nothing.
        if(list != null && list.size() > 0){
            if(userFragment != null){
                userFragment.setTipData(list, pendingNoteList);
            }else {
                pendingGoodsList = list;
            }
        }
        return true;
    }

    /**
     * Reads event data from the file cache first and from the network only if the cache does not
     * parse. It runs at startup and on each tab tap, so after a failed request the next tap tries
     * again.
     */
    private void loadEventShow(){
        if(eventCode < 0 && !eventLoading){
            String json = SharedPrefs.getStringFromFile(activity, "home_event_getEventShow", "json");
            boolean isAlreadyParsed = parseEventData(json);
            if(isAlreadyParsed){
                return;
            }
            eventLoading = true;
            MscHttp.postKeyed(activity, "https://static.foodsite.example/app/api/bestEvent.json", "event_getEventShow", new ResponseCallback() {
                @Override
                public void onFailure(String description, int responseCode) {
                    eventLoading = false;
                }

                @Override
                public void onSuccess(String retData) {
                    eventLoading = false;
                    boolean isParseOk = parseEventData(retData);
                    if(isParseOk){
                        // Only responses that parse are cached, so a later launch reads them
                        // without a request.
                        SharedPrefs.putStringToFile(activity, "home_event_getEventShow", "json", retData);
                    }
                }
            });
        }
    }

    private void updateTabSelection() {
        // tab03 is not in tabViews, so its selected state is never changed here.
        tabViews.get(0).setSelected(currentTabId == tabViews.get(0).getId());
        tabViews.get(1).setSelected(currentTabId == tabViews.get(1).getId());
        tabViews.get(2).setSelected(currentTabId == tabViews.get(2).getId());
        tabViews.get(3).setSelected(currentTabId == tabViews.get(3).getId());
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String session_versionInit = SharedPrefs.getPublicString(activity, "session_versionInit");
        // A stored "0" triggers a session renewal check. Null or any other value skips it.
        if (session_versionInit != null && session_versionInit.equals("0")) {
            UserSession.checkAndRenew(activity);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The top padding keeps content below the status bar. onConfigurationChanged removes it in
        // landscape and restores it in portrait.
        contentView.setPadding(0, getStatusBarHeight(), 0, 0);
        isFromOtherApp = getIntent().getBooleanExtra("isFromOtherApp", false);
        msgIconView = findViewById(R.id.activity_main_msgicon);

        tabViews.add(findViewById(R.id.activity_main_tab01));
        tabViews.add(findViewById(R.id.activity_main_tab02));
        tabViews.add(findViewById(R.id.activity_main_tab04));
        tabViews.add(findViewById(R.id.activity_main_tab05));
        tabBadgeView = findViewById(R.id.activity_main_tab03_text);
        fragmentManager = getSupportFragmentManager();

        selectTab(tabViews.get(0).getId());

        // Only tab 0 gets gesture handling here. Double-tapping it while it is selected posts
        // 10017.
        bindTabClick(tabViews.get(0), v -> EventBus.getDefault().post(new EventMessage(10017)));

        // Registered before any events are posted here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Uses the counts cached by the last loadMsgNumber, so the icon is correct before the
        // first network reply.
        msgIconView.setVisibility(SharedPrefs.getInstance().loadMsgNumber(activity).hasMainIcon() || MessageSettingActivity.shouldShowPrompt(activity, false) ? View.VISIBLE : View.GONE);
        pageToOpen = getIntent().getStringExtra("to_home_page");
        handleJumpTarget();

        // Startup work is staggered: version check at 1 s, user info at 2 s (logged in only), star
        // ids and start report at 3 s, draft clear and data refresh at 4 s, and data sync at 6 s.
        if (UserSession.isLoggedIn()) {
            handler.sendEmptyMessageDelayed(6, 2000);
        }

        handler.sendEmptyMessageDelayed(2, 1000);
        handler.sendEmptyMessageDelayed(5, 4000);
        handler.sendEmptyMessageDelayed(20, 6000);
        handler.sendEmptyMessageDelayed(9, 3000);
        loadEventShow();
        clearCacheIfDue();
        // lastLauncherVersion is 0 only until this first launch stores the version code, so
        // install data is read once per install. Its openurl is URL-decoded as UTF-8 and routed.
        if(SharedPrefs.getPublicInt(activity, "lastLauncherVersion", 0) == 0){
            SharedPrefs.putPublicInt(activity, "lastLauncherVersion", UserSession.getVersionCode());
            com.fm.openinstall.OpenInstall.getInstall(new com.fm.openinstall.listener.AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    String datajson = appData.getData();
                    if (datajson != null) {
                        JSONObject jsonObject = JSON.parseObject(datajson);
                        if (jsonObject != null) {
                            String openurl = jsonObject.getString("openurl");
                            if (!StringUtils.isEmpty(openurl)) {
                                try {
                                    UriRouter.openUrl(activity, java.net.URLDecoder.decode(openurl, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean useImmersive() {
        return false;
    }

    /**
     * Values aimed at the recipe tab select it now and set the inner tab 200 ms later. The others
     * defer the whole switch 300 ms through the handler. Example: "pai_1" sends 13 at 300 ms,
     * which selects tab 1 and sends 113 for square inner tab 1 at about 600 ms.
     */
    private void handleJumpTarget() {
        if (!StringUtils.isEmpty(pageToOpen)) {
            if (pageToOpen.equals("recipe_recomment")) {
                skipTabReload = true;
                selectTab(tabViews.get(0).getId());
                handler.sendEmptyMessageDelayed(1, 200);
            } else if (pageToOpen.equals("ingredient")) {
                skipTabReload = true;
                selectTab(tabViews.get(0).getId());
                handler.sendEmptyMessageDelayed(3, 200);
            } else if (pageToOpen.equals("recipe")) {
                skipTabReload = true;
                selectTab(tabViews.get(0).getId());
                handler.sendEmptyMessageDelayed(4, 200);
            } else if (pageToOpen.equals("privately")) {
                handler.sendEmptyMessageDelayed(7, 300);
            } else if (pageToOpen.equals("message")) {
                handler.sendEmptyMessageDelayed(8, 300);
            } else if (pageToOpen.equals("mine")) {
                handler.sendEmptyMessageDelayed(10, 300);
            } else if (pageToOpen.equals("follow")) {
                skipTabReload = true;
                selectTab(tabViews.get(0).getId());
                handler.sendEmptyMessageDelayed(11, 200);
            } else if (pageToOpen.equals("pai_0")) {
                handler.sendEmptyMessageDelayed(15, 300);
            } else if (pageToOpen.equals("pai_1")) {
                handler.sendEmptyMessageDelayed(13, 300);
            } else if (pageToOpen.equals("pai_2")) {
                handler.sendEmptyMessageDelayed(14, 300);
            } else if (pageToOpen.equals("pai_3")) {
                handler.sendEmptyMessageDelayed(18, 300);
            } else if (pageToOpen.equals("pai_4")) {
                handler.sendEmptyMessageDelayed(12, 300);
            } else if (pageToOpen.equals("main_video")) {
                skipTabReload = true;
                selectTab(tabViews.get(0).getId());
                handler.sendEmptyMessageDelayed(19, 200);
            }
            // Cleared whether or not the value matched, so a later call does not replay the jump.
            pageToOpen = null;
        }
    }

    /**
     * Refreshes the stored profile of the logged-in user. A locked account (plug_rank "-3") or a
     * deleted one (plug_del "1") goes to onFailure with code -2, which logs the user out.
     */
    private void fetchUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", UserSession.getUid());
        MscHttp.postMap(activity, "user_getUserinfo", params, new ResponseCallback() {

            @Override
            public void onSuccess(String retData) {
                // 更新用户信息
                UserInfoModle userInfoModle = JSON.parseObject(retData, UserInfoModle.class);
                if (userInfoModle != null && userInfoModle.isValid()) {
                    if (userInfoModle.getPlug_rank().equals("-3")) {
                        onFailure("账号被锁定", -2);
                        return;
                    } else if (userInfoModle.getPlug_del().equals("1")) {
                        onFailure("账号已注销", -2);
                        return;
                    } else {
                        UserSession.saveUserInfo(userInfoModle);
                    }

                }
            }

            @Override
            public void onFailure(String description, int responseCode) {
                // Only codes -1 and -2 log out. Any other failure keeps the session.
                if (responseCode == -1 || responseCode == -2) {
                    UserSession.logout();
                }
            }

        });
    }

    /**
     * Sends the previous launch time, which SharedPrefs reads and then updates, with no callback.
     * It reuses the shared params map.
     */
    private void reportAppStart() {
        params.clear();
        params.put("laststart", SharedPrefs.getInstance().getLauncherTimeAndUpdate(activity));
        MscHttp.postMap(activity, "app_appStart", params, null);
    }

    /**
     * Skips the request if a check already succeeded today or if an update download is running. A
     * reply whose coding exceeds the installed version code opens the update screen only when
     * forceupdate is "1".
     */
    private void checkVersion() {
        boolean isCurrentDay = SharedPrefs.getInstance().isVersionCheckedToday(activity);
        if (isCurrentDay) {
            return;
        }
        if (AppCheckUpdateActivity.isDownloading()) {
            return;
        }
        MscHttp.postKeyed(activity, "https://static.foodsite.example/app/api/checkVersion.json", "app_checkVersionMsc", new ResponseCallback() {

            @Override
            public void onSuccess(String retData) {
                CheckVersionModle checkVersionModle = JSON.parseObject(retData, CheckVersionModle.class);
                if (checkVersionModle == null) {
                    onFailure("请求失败", -99);
                } else {
                    // The day is recorded before the version comparison, so an up-to-date reply
                    // also suppresses checks until the next day. Failures record nothing and are
                    // retried on the next launch.
                    SharedPrefs.getInstance().saveVersionCheckTime(activity);
                    if (checkVersionModle.coding <= UserSession.getVersionCode()) {
                        // App已经更新
                        return;
                    }
                    // 跳转到下载界面
                    String forceupdate = checkVersionModle.forceupdate;
                    if (forceupdate != null && forceupdate.equals("1")) {
                        AppCheckUpdateActivity.launch(activity, checkVersionModle);
                    }
                }

            }

            @Override
            public void onFailure(String description, int responseCode) {
            }
        });
    }

    /**
     * 清除缓存：计数达到20后清一次
     */

    private void clearCacheIfDue() {
        // The counter rises once per activity creation. At 20 it resets to 0 and clears the app
        // directory and Glide's disk cache. The first clear comes on the 21st creation and then
        // every 21st after that.
        int days = SharedPrefs.getIntFromFile(activity, "msc_clearcache_days", "days", 0);
        if (days < 20) {
            SharedPrefs.putIntToFile(activity, "msc_clearcache_days", "days", ++days);
        } else {
            SharedPrefs.putIntToFile(activity, "msc_clearcache_days", "days", 0);
            // Runs off the main thread, since clearDiskCache and the directory delete do disk work
            // that Glide does not allow on the main thread.
            new Thread() {
                public void run() {
                    super.run();
                    // 清除缓存
                    com.mob.tools.utils.FileUtils.deleteAllInDir(UserSession.getMscDir());
                    Glide.get(activity).clearDiskCache();
                }
            }.start();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first presses the player's screen-mode button when a player is the only child of
        // the video container. If launched from another app, it finishes at once. Otherwise it
        // returns to tab 0, and on tab 0 it needs a second press within 2000 ms to exit.
        RelativeLayout mVideoView = findViewById(R.id.activity_main_videoview);
        if (mVideoView.getChildCount() == 1) {
            View childAt = mVideoView.getChildAt(0);
            if (childAt != null && childAt instanceof AliyunVodPlayerView) {
                ((AliyunVodPlayerView) childAt).clickScreenModeBtn();
                return;
            }
        }
        if (isFromOtherApp) {
            finish();
            return;
        }
        if (!tabViews.get(0).isSelected()) {
            selectTab(tabViews.get(0).getId());
        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            } else {
                finish();
                // After finish, the process is ended 500 ms later with System.exit(0), giving the
                // finish time to proceed.
                new Thread() {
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
    }

    @Override
    public void onClick(View v) {
        // Handles taps on tab02, tab04 and tab05, and on tab03, which opens the upload popup
        // instead of a tab. On the user tab it first refreshes that page.
        loadEventShow();
        switch (v.getId()) {
            case R.id.activity_main_tab02:
                selectTab(R.id.activity_main_tab02);
                break;
            case R.id.activity_main_tab03:
                if(userFragment != null && currentTabId == R.id.activity_main_tab05){
                    userFragment.refreshPage(false, true);
                }
                openUploadPopupDelayed();
                break;
            case R.id.activity_main_tab04:
                selectTab(R.id.activity_main_tab04);
                break;
            case R.id.activity_main_tab05:
                selectTab(R.id.activity_main_tab05);
                break;

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                contentView.setPadding(0, 0, 0, 0);
                handler.sendEmptyMessage(22);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                contentView.setPadding(0, getStatusBarHeight(), 0, 0);
                handler.sendEmptyMessage(21);
                break;

        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        RelativeLayout mVideoView = findViewById(R.id.activity_main_videoview);
        if (mVideoView.getChildCount() == 1) {
            View childAt = mVideoView.getChildAt(0);
            if (childAt != null && childAt instanceof AliyunVodPlayerView) {
                ((AliyunVodPlayerView) childAt).onStop();
                ((AliyunVodPlayerView) childAt).onDestroy();
            }
        }
        super.onDestroy();

    }

    /**
     * Runs on the main thread. Login reloads user data, logout resets caches, and 10007 re-queries
     * message counts. An update event carrying a MsgNumberModle refreshes the message icon and the
     * launcher badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event == null) {
            return;
        }
        if (event.isLoginEvent()) {
            // 登陆刷新数据
            UserLocalCache.refreshAllUserData(activity, false);
        } else if (event.isLogoutEvent()) {
            UserLocalCache.resetCaches();
        } else if (event.getType() == 10007) {
            loadMsgNumber();
        } else if (event.isUpdateEvent()) {

            MsgNumberModle msgNumberModle = (MsgNumberModle) event.get("MsgNumberModle");
            if (msgNumberModle != null) {
                msgIconView.setVisibility(msgNumberModle.hasMainIcon() || MessageSettingActivity.shouldShowPrompt(activity, false) ? View.VISIBLE : View.GONE);
                updateMsgBadge(msgNumberModle);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        isFromOtherApp = intent.getBooleanExtra("isFromOtherApp", false);
        pageToOpen = intent.getStringExtra("to_home_page");
        handleJumpTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Presses a present player's screen-mode button when the activity pauses, the same call
        // back uses.
        RelativeLayout mVideoView = findViewById(R.id.activity_main_videoview);
        if (mVideoView.getChildCount() == 1) {
            View childAt = mVideoView.getChildAt(0);
            if (childAt != null && childAt instanceof AliyunVodPlayerView) {
                ((AliyunVodPlayerView) childAt).clickScreenModeBtn();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMsgNumber();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * When logged out, posts and stores an empty MsgNumberModle so listeners clear their counts
     * without a request. When logged in, posts event 10006 with the parsed counts and caches them.
     * Failures leave the last cached counts.
     */
    private void loadMsgNumber() {
        if (!UserSession.isLoggedIn()) {
            // 发消息去首页
            MsgNumberModle msgNumberModle = new MsgNumberModle();
            EventMessage event = new EventMessage(10006);
            event.put("MsgNumberModle", msgNumberModle);
            EventBus.getDefault().post(event);
            SharedPrefs.getInstance().saveMsgNumber(activity, msgNumberModle);
            return;
        }

        MscHttp.postMap(activity, "notification_getMoreNotifNumByScreen", null, new ResponseCallback() {

            @Override
            public void onSuccess(String retData) {
                // 发送消息去更新首页
                MsgNumberModle msgNumberModle = JSON.parseObject(retData, MsgNumberModle.class);
                if (msgNumberModle != null) {
                    EventMessage event = new EventMessage(10006);
                    event.put("MsgNumberModle", msgNumberModle);
                    EventBus.getDefault().post(event);
                    SharedPrefs.getInstance().saveMsgNumber(activity, msgNumberModle);
                }

            }

            @Override
            public void onFailure(String description, int responseCode) {
            }
        });
    }

    /**
     * true animates the close button back to 0 degrees over 300 ms and dismisses the dialog when
     * the animation ends. false dismisses at once and is used before launching an upload screen.
     * Either way uploadDialog ends up null.
     */
    private void toggleUploadPopup(boolean hidePop) {
        if(hidePop){
            plusButton.animate().rotation(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(uploadDialog != null){
                        if(uploadDialog.isShowing()){
                            uploadDialog.dismiss();
                        }
                        uploadDialog = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }else {
            if(uploadDialog != null){
                if(uploadDialog.isShowing()){
                    uploadDialog.dismiss();
                }
                uploadDialog = null;
            }
        }
    }

    /**
     * Inflates a new popup view on each call and shows it full-screen in a dialog that outside
     * touches do not cancel. The window's content and size are set after show().
     */
    private void showUploadPopup() {
        initUploadPopup();
        uploadDialog = new AlertDialog.Builder(activity, R.style.msc_dialog_bg).create();
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
        Window window = uploadDialog.getWindow();
        window.setWindowAnimations(R.style.pop_alpha);
        window.setContentView(uploadPopupView);
        WindowManager.LayoutParams p = uploadDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        uploadDialog.getWindow().setAttributes(p);  //设置生效
    }

    /**
     * The rotation goes through message 16 100 ms later, so it starts after the dialog is on
     * screen.
     */
    private void openUploadPopupDelayed(){
        showUploadPopup();
        handler.sendEmptyMessageDelayed(16, 100);
    }

    private void initUploadPopup(){
        uploadPopupView = getLayoutInflater().inflate(R.layout.pop_main_upload, null);
        // Both upload choices dismiss without animation before starting their screen. The close
        // button and the background frame dismiss with the rotation.
        uploadPopupView.findViewById(R.id.pop_main_upload_pai).setOnClickListener(v -> {
            toggleUploadPopup(false);
            PaiUpLoadActivity.launch(activity);
        });
        uploadPopupView.findViewById(R.id.pop_main_upload_recipe).setOnClickListener(v -> {
            toggleUploadPopup(false);
			RecipeUploadActivity.openEditor(activity, null);
		});
        uploadPopupView.findViewById(R.id.pop_main_upload_close).setOnClickListener(v -> toggleUploadPopup(true));
        uploadPopupView.findViewById(R.id.pop_main_upload_frame).setOnClickListener(v -> toggleUploadPopup(true));
        // plusButton is the close button of the newly inflated popup, so case 16 and the dismiss
        // animation act on the current dialog.
        plusButton = uploadPopupView.findViewById(R.id.pop_main_upload_close);
        uploadEventTipView = uploadPopupView.findViewById(R.id.pop_main_upload_eventtip);
        // The tip appears only when eventCode is above 0, and tapping it opens the activity list.
        uploadEventTipView.setVisibility(eventCode > 0 ? View.VISIBLE : View.GONE);
        uploadEventTipView.setOnClickListener(v -> {
            toggleUploadPopup(false);
            ActivityListActivity.start(activity);
        });
    }
}
