/*
 * Settings screen that sends row taps to other screens, toggles vibration, clears caches, logs out
 * and checks for a newer app build. onCreate wires the rows, fills the username and version labels
 * and runs a silent version check. A tap on the check-version row runs the same check with
 * showResult true, which adds a loading view, toasts and the update screen. Cache clearing deletes
 * files on a worker thread and reports back through a main-thread Handler. The activity is on the
 * default EventBus from onCreate until onDestroy, and it closes itself on any login or logout
 * event.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.CheckVersionModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.VibratorUtil;
import com.mob.tools.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends MscBaseActivity {
    /**
     * Returns false and launches nothing when context is null; otherwise it starts the screen with
     * a plain intent and returns true.
     */
    public static boolean start(Context context) {
        if (context == null) return false;
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
        return true;
    }

    private TextView logoutView;
    private TextView usernameView;
    private TextView appVersionView;
    private TextView appVersionStateView;
    private View appVersionIconView;

    /**
     * showResult separates the user-started check (true) from the silent one run in onCreate
     * (false). Both update the state label and icon on success, but only the user-started check
     * shows loading, toasts or opens the update screen. While a download is already running, a
     * user-started check toasts and returns before any request is sent.
     */
    private void checkVersion(final boolean showResult) {
        if(showResult) {
            if (AppCheckUpdateActivity.isDownloading()) {
                ToastUtil.showToast(activity, "正在升级……");
                return;
            }
            showLoading();
        }

        String url = "https://static.recipes.example/app/api/checkVersion.json";
        MscHttp.postKeyed(activity, url, "app_checkVersionMsc", new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(showResult) hideProgress();
                CheckVersionModle checkVersionModle = JSON.parseObject(result, CheckVersionModle.class);
                // An unparsable body is sent through onFailure with code -99, so the silent check
                // stays silent and the user-started one gets a toast. On that path the loading
                // view is hidden a second time.
                if(checkVersionModle == null) {
                    onFailure("请求失败", -99);
                    return;
                }

                // A server build number (coding) that is not above the installed version code
                // means up to date. For example, coding 120 against installed 120 keeps the check
                // label and hides the icon, while 121 shows the new-version label and the icon.
                if (checkVersionModle.coding <= UserSession.getVersionCode()) {
                    appVersionStateView.setText("检查新版本");
                    appVersionIconView.setVisibility(View.INVISIBLE);
                    if(showResult) ToastUtil.showToast(activity, "已是最新版本！");
                } else {
                    appVersionStateView.setText("有新版本");
                    appVersionIconView.setVisibility(View.VISIBLE);
                    if(showResult) AppCheckUpdateActivity.launch(activity, checkVersionModle);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // Failures of the silent check are dropped, so the label and icon keep their
                // layout values.
                if(showResult) {
                    hideProgress();
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Glide's memory cache is cleared here on the UI thread, while file deletion and Glide's disk
     * cache (which must be cleared off the main thread) run on the worker thread below.
     */
    private void clearCache() {
        showLoading();
        Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtils.deleteAllInDir(UserSession.getMscDir());
                Glide.get(activity).clearDiskCache();
                // Sent only after both deletions finish. The extra 2000 ms keeps the loading view
                // up for at least two seconds after the work is done.
                cacheClearHandler.sendEmptyMessageDelayed(1, 2 * 1000);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler cacheClearHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            hideProgress();
            ToastUtil.showToast(activity, "清理完毕！");
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids with no case fall through with only super.onClick. Logout is not handled here
        // because it has its own listener set in onCreate.
        switch (v.getId()) {
            case R.id.activity_settings_fontsize:
                FontChooseActivity.start(activity);
                break;
            case R.id.activity_settings_history://历史浏览
                HistoryActivity.start(activity);
                break;
            case R.id.activity_settings_msgsettings: {
                MessageSettingActivity.launch(activity);
                break;
            }
            case R.id.activity_settings_usermaneger:
                UserManagerActivity.start(activity);
                break;
            // 检查更新
            case R.id.activity_settings_checkversion: {
                this.checkVersion(true);
                break;
            }
            case R.id.activity_settings_help: {
                // 帮助
                HelperCenterActivity.start(activity);
                break;
            }
            case R.id.activity_settings_friend: {
                // 邀请好友
                WebActivity.openPage(activity, "https://m.recipes.example/inviter/shareurl/");
                break;
            }
            case R.id.activity_settings_agreement: {
                // 用户协议
                WebActivity.openPage(activity, "https://static.recipes.example/v6/help/policy.html");
                break;
            }
            case R.id.activity_settings_privacy: {
                // 隐私协议
                WebActivity.openPage(activity, "https://static.recipes.example/v6/help/privacy.html");
                break;
            }
            case R.id.activity_settings_me: {
                // 关于
                WebActivity.openPage(activity, "https://static.recipes.example/v6/help/about.html");
                break;
            }
            case R.id.activity_settings_clearcache:
                this.clearCache();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setBannerTitle(null);

        //eventBus 注册
        EventBus.getDefault().register(this);

        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_fontsize));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_usermaneger));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_history));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_msgsettings));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_vibrator));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_help));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_checkversion));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_friend));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_agreement));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_privacy));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_me));
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_settings_clearcache));

        logoutView = (TextView) findViewById(R.id.activity_settings_logout);
        TapOnlyTouchUtil.setTapOnlyTouchListener(logoutView);
        // Logout always asks first. Confirming clears the session and closes the screen;
        // cancelling does nothing.
        logoutView.setOnClickListener(v -> {
            // 退出登录
            DialogUtil.showDialog(activity, null, "确定要退出登录吗", "退出", "取消", () -> {
                UserSession.logout();
                finish();
            }, null, null);
        });

        // When logged out, the user-manager row and its divider line are both removed from layout.
        if (!UserSession.isLoggedIn()) {
            findViewById(R.id.activity_settings_usermaneger_line).setVisibility(View.GONE);
            findViewById(R.id.activity_settings_usermaneger).setVisibility(View.GONE);
        }

        Switch vibratorSwitch = (Switch) findViewById(R.id.activity_settings_vibrator_switch);
        // Vibration is stored as an int. The switch shows on only for 1, and any other stored
        // value shows off; toggling writes 1 or 0.
        vibratorSwitch.setChecked(VibratorUtil.getVibrateState() == 1);
        vibratorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> VibratorUtil.setVibrateState(isChecked ? 1 : 0));

        usernameView = (TextView) findViewById(R.id.activity_settings_username);
        usernameView.setText(UserSession.getUsername());

        // Username, logout visibility and the user-manager rows are computed only once here, which
        // is why onEventBus closes the screen on login or logout.
        logoutView.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);

        appVersionView = (TextView) findViewById(R.id.activity_settings_appversion);
        appVersionView.setText("版本 " + UserSession.getVersionName());
        appVersionStateView = (TextView) findViewById(R.id.activity_settings_appversion_state);
        appVersionIconView = findViewById(R.id.activity_settings_appversion_icon);
        // Silent check on open, so the state label and icon reflect the server before the user
        // taps anything.
        checkVersion(false);
    }

    @Override
    protected void onDestroy() {
        // 解绑 eventBus
        EventBus.getDefault().unregister(this);
        // Unregistering comes before super.onDestroy, so no further events reach the finishing
        // activity.
        super.onDestroy();
    }

    // EventBus 监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(final EventMessage message) {
        // Only login and logout events close the screen; a null message or any other event is
        // ignored.
        if (message != null && (message.isLoginEvent() || message.isLogoutEvent())) finish();
    }

}
