/*
 * Shows a message-notification settings screen. A local push on/off flag is kept in the
 * "pushState" preferences and is read and written through pushEnabled; shouldShowPrompt uses the
 * same preferences to decide whether a prompt is due again. For logged-in users, initViews loads
 * the server-side settings into settingsModel through loadSettings, and updateSwitches mirrors
 * them onto seven switches. When the screen closes, finish calls saveSettings, which pushes back
 * only settings the user changed.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.SettingsMessageModle;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MessageSettingActivity extends MscBaseActivity {

    /**
     * These switches are looked up only when a user is logged in, so they stay null otherwise;
     * pushSwitch is the one switch that is always bound.
     */
    private Switch privatelySwitch;
    private Switch commentSwitch;
    private Switch favSwitch;
    private Switch followSwitch;
    private Switch othersSwitch;
    private Switch aboutMeSwitch;
    private Switch zanSwitch;
    private Switch pushSwitch;

    /**
     * Holds the server copy of the settings, with each flag stored as an int where 1 means on; it
     * stays null until a load succeeds, and saveSettings edits it in place.
     */
    private SettingsMessageModle settingsModel;

    /**
     * Returns false without starting anything when no context is given.
     */
    public static boolean launch(Context context) {
        if (context == null) return false;
        context.startActivity(new Intent(context, MessageSettingActivity.class));
        return true;
    }

    /**
     * With a non-null enabled value it stores the flag and echoes it back, with "1" meaning on and
     * any other string meaning off; with null it only reads the flag, which defaults to on; with a
     * null context it reports on.
     */
    public static boolean pushEnabled(Context context, String enabled) {
        if (context == null) return true;

        SharedPreferences pushSetting = context.getSharedPreferences("pushState",
                Context.MODE_PRIVATE);

        // 修改数据
        if (enabled != null) {
            SharedPreferences.Editor editor = pushSetting.edit();
            editor.putBoolean("pushSettingState", enabled.equals("1") ? true : false);
            editor.apply();// 提交修改
            return enabled.equals("1") ? true : false;
        } else {
            return pushSetting.getBoolean("pushSettingState", true);

        }
    }

    /**
     * set 为 true 时记录关闭时间；否则判断是否应再次提示（以每天 18:45 为界）
     */
    public static boolean shouldShowPrompt(Context context, boolean set) {
        // dismissal time (key "disMissTime") and push flag come from the same "pushState" file
        // that pushEnabled uses.
        if (context == null) return false;

        boolean shouldShow = false;
        SharedPreferences pushSetting = context.getSharedPreferences("pushState",
                Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        if (set) {
            SharedPreferences.Editor editor = pushSetting.edit();
            editor.putLong("disMissTime", now);
            editor.apply();
            return false;
        }

        boolean isEnable = pushEnabled(context, null);
        if (!isEnable) return false;

        long time12 = 0;
        long lastTime = pushSetting.getLong("disMissTime", time12);
        // A stored 0 means no dismissal has ever been recorded, so the prompt is due.
        if (lastTime == time12) return true;

        // The boundary is today's 18:45, worked out in the device's default time zone.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        String today = ft.format(new Date(now));
        time12 = StringUtils.parseTimeMillis(today + " 18:45:00", "yyyy-MM-dd HH:mm:ss");

        // 1000*60*60*24 is 86,400,000 ms, one day, which still fits in an int.
        long time12Ago = time12 - 1000 * 60 * 60 * 24;

        // For example, at 20:00 the prompt shows if the last dismissal came before today's 18:45;
        // at 10:00 it shows only if the last dismissal came before yesterday's 18:45, so there is
        // at most one prompt per 18:45-to-18:45 period.
        if (now > time12) {
            shouldShow = lastTime < time12;
        } else {
            shouldShow = lastTime < time12Ago;
        }

        return shouldShow;
    }

    /**
     * 获取设置消息
     */
    private void loadSettings() {

        showLoading();

        MscHttp.postMap(activity, "setting_getUserSetting", null, new ResponseCallback() {
            @Override
            public void onFailure(String error, int errorNo) {
                hideProgress();
                ToastUtil.showToast(activity, error);

                // Offers a retry that runs the whole load again.
                showReload(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSettings();
                    }
                });
            }

            @Override
            public void onSuccess(String json) {

                settingsModel = JSON.parseObject(json, SettingsMessageModle.class);
                // A body that parses to null is routed through onFailure with code -99, so the
                // user gets the same toast and reload option as a network error.
                if (settingsModel == null) {
                    onFailure("\u83b7\u53d6\u4fe1\u606f\u5931\u8d25", -99);
                    return;
                }

                hideProgress();
                updateSwitches();
            }
        });

    }

    private void initViews() {
        pushSwitch = (Switch) findViewById(R.id.activity_settingsmessage_push);
        // The listener is attached before the initial setChecked, so if the restore changes the
        // switch state it fires and writes the same stored value back.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pushEnabled(activity, isChecked ? "1" : "0");
            }
        });
        pushSwitch.setChecked(pushEnabled(activity, null));

        // The server-backed rows are shown and loaded only for logged-in users; finish relies on
        // this same check.
        if (UserSession.isLoggedIn()) {
            findViewById(R.id.activity_settingsmessage_needlogin_parentview).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_settingsmessage_other_line).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_settingsmessage_other_parent).setVisibility(View.VISIBLE);

            privatelySwitch = (Switch) findViewById(R.id.activity_settingsmessage_privately);
            commentSwitch = (Switch) findViewById(R.id.activity_settingsmessage_comment);
            favSwitch = (Switch) findViewById(R.id.activity_settingsmessage_fav);
            othersSwitch = (Switch) findViewById(R.id.activity_settingsmessage_other);
            aboutMeSwitch = (Switch) findViewById(R.id.activity_settingsmessage_aboutme);
            zanSwitch = (Switch) findViewById(R.id.activity_settingsmessage_zan);
            followSwitch = (Switch) findViewById(R.id.activity_settingsmessage_follow);

            loadSettings();
        }
    }

    /**
     * 保存设置信息
     */
    private void saveSettings() {
        // Returns if the settings never loaded, so a failed or pending load sends nothing.
        if (settingsModel == null) return;

        boolean isEditSuccess = false;

        // Because == binds tighter than !=, this compares (privately == 1) with the switch. For
        // example, with privately 1 and the switch off, true != false is true, so the field flips
        // to 0. Any value other than 1 counts as off.
        if (settingsModel.privately == 1 != privatelySwitch.isChecked()) {// 和服务器的不一致
            settingsModel.privately = settingsModel.privately == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        if (settingsModel.comment == 1 != commentSwitch.isChecked()) {
            settingsModel.comment = settingsModel.comment == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        if (settingsModel.fav == 1 != favSwitch.isChecked()) {
            settingsModel.fav = settingsModel.fav == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        if (settingsModel.others == 1 != othersSwitch.isChecked()) {
            settingsModel.others = settingsModel.others == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        if (settingsModel.aboutusers == 1 != aboutMeSwitch.isChecked()) {
            settingsModel.aboutusers = settingsModel.aboutusers == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        if (settingsModel.likes == 1 != zanSwitch.isChecked()) {
            settingsModel.likes = settingsModel.likes == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        if (settingsModel.follow == 1 != followSwitch.isChecked()) {
            settingsModel.follow = settingsModel.follow == 1 ? 0 : 1;
            isEditSuccess = true;
        }

        // No request is sent when no switch differs from the loaded values.
        if (!isEditSuccess) return;

        // Every field goes into the request, changed or not, including system, which has no switch
        // on this screen.
        HashMap<String, Object> params = new HashMap<>();
        params.clear();
        params.put("privately", settingsModel.privately);
        params.put("comment", settingsModel.comment);
        params.put("fav", settingsModel.fav);
        params.put("follow", settingsModel.follow);
        params.put("aboutusers", settingsModel.aboutusers);
        params.put("likes", settingsModel.likes);
        params.put("system", settingsModel.system);
        params.put("others", settingsModel.others);

        MscHttp.postMap(activity, "setting_editUserSetting", params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // The application context is used because the request finishes after this
                        // activity has already finished.
                        ToastUtil.showToast(MscApp.instance, "\u4fdd\u5b58\u8bbe\u7f6e\u6210\u529f");
                    }

                    @Override
                    public void onFailure(String error, int errorNo) {
                        ToastUtil.showToast(MscApp.instance, "\u4fdd\u5b58\u8bbe\u7f6e\u5931\u8d25");
                    }
                });
    }

    /**
     * 更新switch状态
     */
    private void updateSwitches() {
        // Must run only after settingsModel is set and the login-only switches are bound, which
        // loadSettings' success path guarantees.
        privatelySwitch.setChecked(settingsModel.privately == 1);
        commentSwitch.setChecked(settingsModel.comment == 1);
        favSwitch.setChecked(settingsModel.fav == 1);
        othersSwitch.setChecked(settingsModel.others == 1);
        aboutMeSwitch.setChecked(settingsModel.aboutusers == 1);
        zanSwitch.setChecked(settingsModel.likes == 1);
        followSwitch.setChecked(settingsModel.follow == 1);
    }

    @Override
    public void finish() {
        // The login check must match the one in initViews, because the switches are null when
        // logged out.
        if (UserSession.isLoggedIn()) saveSettings();
        // The settings are saved first, while the switches still hold the user's final choices.
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagesettings);
        setBannerTitle(null);
        // Runs after setContentView, because initViews looks the switches up in that layout.
        initViews();
    }

}
