/*
 * Binds a phone number or third-party accounts to the signed-in user, choosing the mode from the
 * is_bind_phone extra. Phone mode validates the number, requests an SMS code through ApiClient and
 * starts a 120-second resend countdown. The countdown's start time and number are stored in
 * per-user SharedPreferences, so reopening resumes it, and a Timer posts a tick each second to
 * myHandler on the UI thread. A successful bind stores the number in UserSession and broadcasts
 * event 4. Third-party mode starts ThirdPartyLogin and reacts to CenterBroadcastReceiver events 5
 * and 13 in onAction.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ThirdPartyLogin;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdBindActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener {

    /**
     * Only created in third-party mode; the platform cases in onClick depend on it being set.
     */
    private ThirdPartyLogin thirdPartyLogin = null;
    /**
     * Set from intent extras in onCreate: is_bind_phone selects the mode, is_reset_password
     * replaces the tip text, and is_update_username opens UpdateUserName after a successful bind.
     */
    private boolean isBindPhone = false;
    private boolean isResetPassword = false;
    private boolean isUpdateUsername = false;

    private TextView titleText, getCodeButton, phoneTip;
    private EditText phoneEdit;
    private TextView wechatText, qqText, sinaText;
    private RelativeLayout wechatLayout, qqLayout, sinaLayout;

    /**
     * Alias of this, used where inner callbacks need the activity as a Context or click listener.
     */
    private BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_third_bind);
        activity = this;
        isBindPhone = getIntent()
                .getBooleanExtra("is_bind_phone", false);
        isResetPassword = getIntent()
                .getBooleanExtra("is_reset_password", false);
        isUpdateUsername = getIntent().getBooleanExtra("is_update_username",
                false);
        initBaseViews();
    }

    public void initBaseViews() {
        titleText = (TextView)findViewById(R.id.base_banner_text_title);
        ImageView back = (ImageView)findViewById(R.id.base_banner_back_left);
        back.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        // bind phone
        if (isBindPhone) {
            titleText.setText("绑定手机号");
            initBindPhoneView();
        } else {
            titleText.setText("第三方账号绑定");
            thirdPartyLogin = new ThirdPartyLogin(getApplicationContext());
            // Registers for events 5 and 13, which onAction uses to refresh the status and hide
            // the loading view after a platform login.
            CenterBroadcastReceiver.requireInstance().addListener(5, this);
            CenterBroadcastReceiver.requireInstance().addListener(13, this);
            initThirdBindView();
        }
    }

    private void initBindPhoneView() {
        findViewById(R.id.user_setting_bind_phone_lay).setVisibility(
                View.VISIBLE);
        getCodeButton = (TextView)findViewById(R.id.user_setting_get_code);
        getCodeButton.setOnClickListener(this);
        phoneEdit = (EditText)findViewById(R.id.user_setting_phonenumber_edit);
        phoneTip = (TextView)findViewById(R.id.user_setting_phonenumber_tip);
        /**
         * if a phone is already bound, change the title and show the masked
         * number
         */
        String boundPhone = (String)UserSession.getValue("mobile");
        // Masks the middle of the stored number, e.g. 13812345678 becomes 138****5678; numbers
        // shorter than 11 characters keep the default title and tip.
        if (!StringUtils.isEmpty(boundPhone) && boundPhone.length() >= 11) {
            titleText.setText("更换手机号");
            phoneTip.setText("更换手机后。下次请使用新手机号登录\n当前手机号："
                    + boundPhone.substring(0, 3) + "****"
                    + boundPhone.substring(7));
        }
        // Runs after the masked text is set, so in reset-password mode this tip replaces it.
        if (isResetPassword) {
            phoneTip.setText("重置密码功能需绑定手机号\n绑定后请使用手机号和密码登录");
        }
    }

    private Timer countTimer = null;

    /**
     * Seconds left in the resend countdown; set before startTimer and decremented on each handler
     * message.
     */
    private long timercount;

    /**
     * Number the last code was sent for, or is cooling down for; submitBindCode binds this number,
     * not whatever the field now holds.
     */
    private String bindPhoneNum;

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs once per Timer tick: starting from 120, the 120th tick reaches 0 and restores
            // the button text, listener, colour and field focus, then stops the timer.
            timercount--;
            if (timercount < 1) {
                getCodeButton.setText("重新获取");
                getCodeButton.setOnClickListener(activity);
                getCodeButton.setBackgroundColor(0xffff6767);
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                countTimer.cancel();
                countTimer = null;
            } else {
                getCodeButton.setText("(" + timercount + "秒) 重新获取");
            }
        };
    };

    /**
     * Set while a bind request is in flight so a second submit is ignored; see tryLockSubmit.
     */
    private boolean postlock = false;

    private void startTimer() {

        // Cancels any running countdown first so two timers never tick the same counter.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        countTimer = new Timer(true);
        // tick once per second
        TimerTask task = new TimerTask()
        {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(1);
            }
        };
        // Daemon timer whose first tick comes one second after start and then every second; each
        // tick only posts a message.
        countTimer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        // Drops pending ticks so no message updates views after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * request bind code
     */
    private void requestSmsCode() {

        try {
            if (phoneEdit.getText() == null) {
                UiUtils.showToast((Context)this, "请输入手机号");
                return;
            }
            final String phoneNumber = phoneEdit.getText().toString().trim();
            // Non-numeric input throws NumberFormatException, handled below with the same format
            // error.
            long phoneValue = Long.parseLong(phoneNumber);// check if a
                                                          // correct phone
                                                          // number

            if (phoneValue > 19999999999l || phoneValue < 13000000000l) {
                UiUtils.showToast((Context)this, "手机号码格式错误");
                return;
            }
            // 120 means no cooldown is running for this number, so a new code is requested; a
            // smaller value means one was sent recently.
            if (getRemainingSeconds(activity, phoneNumber) == 120) {
                showLoading(STATE_LOADING);
                ApiClient.sendSmsCode(this, phoneNumber, "1",
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // A null or empty reply is routed to onFailure with -99, so
                                // loading is hidden and the network toast is shown.
                                if (null == result) {
                                    this.onFailure(-99);
                                    return;
                                }
                                HashMap<String, String> map = JsonUtils
                                        .parseMap((String)result);
                                if (map == null || map.isEmpty()) {
                                    this.onFailure(-99);
                                    return;
                                }
                                hideLoading();
                                String error = map.get("error");

                                // Error value "1" is handled as success: record the send, lock the
                                // button and field, and start the countdown; otherwise the
                                // server's msg is shown.
                                if (error.equals("1")) {
                                    UiUtils.showToast((Context)activity, "已发送！");
                                    timercount = 120;
                                    // to record the time and phone number
                                    saveSendTime(activity, phoneNumber);
                                    // Removing the listener blocks repeat sends until the handler
                                    // re-adds it at zero.
                                    getCodeButton.setOnClickListener(null);
                                    getCodeButton.setBackgroundColor(0xffbbbbbb);
                                    getCodeButton.setText("(" + timercount
                                            + "秒) 重新获取");
                                    phoneEdit.setFocusable(false);
                                    bindPhoneNum = phoneNumber;
                                    startTimer();

                                } else {
                                    String msg = map
                                            .get("msg");
                                    UiUtils.showToast((Context)activity, msg);
                                }
                            }

                            public void onFailure(int error) {
                                hideLoading();
                                UiUtils.showToast(activity,
                                        "网络请求失败");
                            };

                        });
            } else {
                // Resumes the existing countdown with the remaining seconds instead of sending
                // again; e.g. a send 30.5 s ago gives 120 - 30 = 90.
                UiUtils.showToast((Context)activity, "已发送！");
                timercount = getRemainingSeconds(activity,
                        phoneNumber);
                getCodeButton.setOnClickListener(null);
                getCodeButton.setBackgroundColor(0xffbbbbbb);
                getCodeButton.setText("(" + timercount + "秒) 重新获取");
                phoneEdit.setFocusable(false);
                bindPhoneNum = phoneNumber;
                startTimer();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UiUtils.showToast((Context)this, "手机号码格式错误");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast((Context)this, "手机号码格式错误");
            return;
        }

    }

    /**
     * submit bind code
     */
    private void submitBindCode() {
        // check whether a code was requested
        if (StringUtils.isEmpty(bindPhoneNum)) {
            // With no code sent, a filled field gets the wrong-code message and an empty one asks
            // for a number.
            if (!StringUtils.isEmpty(phoneEdit.getText().toString())) {
                UiUtils.showToast(this, "验证码错误");
            } else {
                UiUtils.showToast(this, "请填写手机号！");
            }
            return;
        }

        EditText smsph = (EditText)this.findViewById(R.id.user_setting_code_edit);
        String code = smsph.getText().toString().trim();
        // Codes shorter than 6 characters are rejected locally without a request.
        if (StringUtils.isEmpty(code) || code.length() < 6) {
            UiUtils.showToast(this, "验证码错误");
            return;
        }

        // A tap during a pending submit is ignored; both callbacks release the lock.
        if (tryLockSubmit()) {
            showLoading(STATE_LOADING);
            ApiClient.bindPhone(this, bindPhoneNum, code,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            unlockSubmit();
                            hideLoading();
                            UiUtils.showToast((Context)activity, "绑定成功");
                            // Saves the new number so the masked display shows it next time;
                            // broadcast 4 lets other CenterBroadcastReceiver listeners react.
                            UserSession.putValue("mobile", bindPhoneNum);
                            sendBroadcast(CenterBroadcastReceiver
                                    .requireInstance().getIntent(4));
                            if (isUpdateUsername) {
                                startActivity(new Intent(activity,
                                        UpdateUserName.class));
                            }
                           ThirdBindActivity.this.finish();
                        }

                        public void onFailure(int error) {
                            unlockSubmit();
                            hideLoading();
                            UiUtils.showToast((Context)activity, "绑定失败");
                        };
                    });
        }
    }

    private boolean tryLockSubmit() {
        if (postlock) {
            return false;
        } else {
            postlock = true;
            return true;
        }
    }

    private void unlockSubmit() {
        postlock = false;
    }

    private void saveSendTime(Context context, String phoneNumber) {
        // The file name includes the user id, so each account keeps its own send time and number;
        // mode 0 is private.
        SharedPreferences timer0 = context.getSharedPreferences(
                "bind_phone_HistroyTimer" + UserSession.getUserId(), 0);
        SharedPreferences.Editor timeRecorder = timer0.edit();
        timeRecorder.putLong("timer", System.currentTimeMillis());
        timeRecorder.putString("phoneNumber", phoneNumber);
        timeRecorder.apply();
    }

    // get the time left
    private long getRemainingSeconds(Context context, String realPhoneNum) {
        // the seconds left
        long lastSecond = 0;
        try {
            // get time and phone num
            SharedPreferences settingLogRecoder = context.getSharedPreferences(
                    "bind_phone_HistroyTimer" + UserSession.getUserId(), 0);
            // A missing time defaults to 0, which makes the elapsed time huge, so a first send
            // always yields 120.
            long lastTime = settingLogRecoder.getLong("timer", 0);
            long eidTime = System.currentTimeMillis();
            long seconds = eidTime - lastTime;
            String phoneNum = settingLogRecoder.getString("phoneNumber", null);
            // the time default is 2 mins 120seconds
            if (seconds > 119000L) {
                return 120;
            }
            // same phone num to cal the seconds left
            if (!StringUtils.isEmpty(phoneNum)
                    && phoneNum.equals(realPhoneNum)) {
                lastSecond = 120 - (seconds / 1000);
                return lastSecond;
            } else {
                return 120;
            }
        } catch (Exception e) {
            // if some error is happened
            e.printStackTrace();
            return 120;
        }
    }

    /**
     * shows the third-party bind section and wires its click handlers
     */
    private void initThirdBindView() {
        findViewById(R.id.user_setting_bind_third_lay).setVisibility(
                View.VISIBLE);

        qqText = (TextView)findViewById(R.id.user_setting_Tencent_text);
        sinaText = (TextView)findViewById(R.id.user_setting_sina_text);
        wechatText = (TextView)findViewById(R.id.user_setting_wechat_text);

        qqLayout = (RelativeLayout)findViewById(R.id.user_setting_Tencent_text_lay);
        sinaLayout = (RelativeLayout)findViewById(R.id.user_setting_sina_text_lay);
        wechatLayout = (RelativeLayout)findViewById(R.id.user_setting_wechat_text_lay);
        // Rows start clickable; refreshBindStatus then removes the listeners from platforms that
        // are already bound.
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        refreshBindStatus();
    }

    private void refreshBindStatus() {

        // Without cached user info nothing changes and every row stays clickable.
        UserInfoData info = (UserInfoData)UserSession.getUserInfo();
        if (info == null) {
            return;
        }
        // Flag "1" marks a bound platform; its row gets the bound label and loses its listener, so
        // it can't be started again.
        if (null != info.isweixin && info.isweixin.equals("1")) {
            wechatText.setText("已绑定");
            wechatLayout.setOnClickListener(null);
        }
        if (null != info.isqq && info.isqq.equals("1")) {
            qqText.setText("已绑定");
            qqLayout.setOnClickListener(null);
        }
        if (null != info.issina && info.issina.equals("1")) {
            sinaText.setText("已绑定");
            sinaLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.base_banner_back_left:
            finish();
            break;
        case R.id.user_setting_get_code:// 获取验证码
            requestSmsCode();
            break;
        case R.id.user_setting_request: // 提交绑定验证码
            submitBindCode();
            break;
        case R.id.user_setting_Tencent_text_lay:
            // QQ and Sina show the loading view before login, and onAction hides it on event 5 or
            // 13; each platform case calls clearAuthorization and then login with that platform's
            // name.
            showLoading(STATE_LOADING);
            thirdPartyLogin.clearAuthorization(QQ.NAME);
            thirdPartyLogin.login(QQ.NAME, false);
            break;
        case R.id.user_setting_wechat_text_lay:
            thirdPartyLogin.clearAuthorization(Wechat.NAME);
            thirdPartyLogin.login(Wechat.NAME, false);
            break;
        case R.id.user_setting_sina_text_lay:
            showLoading(STATE_LOADING);
            thirdPartyLogin.clearAuthorization(SinaWeibo.NAME);
            thirdPartyLogin.login(SinaWeibo.NAME, false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackAction() {
        finish();

    }

    @Override
    public void onAction(int what, Intent intent) {
        // Event 5 refreshes the bound labels and hides loading; event 13 only hides loading.
        switch (what) {
        case 5:
            refreshBindStatus();
            hideLoading();
            break;
        case 13:
            hideLoading();
            break;
        default:
            break;
        }
    }

    /* (non-Javadoc)
     * @see com.solvalor.activity.BaseActivity#isBackEnabled()
     */
    @Override
    protected boolean isBackEnabled() {
        return true;
    }
}
