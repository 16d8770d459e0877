/*
 * Requires the user to confirm the phone number bound to the account before the nickname screen
 * opens. The user enters that exact number and requests an SMS code, then enters the code; once
 * the server confirms it, UpdateUserName starts and this screen closes. Each send starts a
 * 120-second cooldown on the get-code button. A daemon Timer drives the cooldown by posting to a
 * Handler once a second. The send time and number are saved in SharedPreferences, so a screen
 * reopened within the window resumes the remaining countdown without sending again. A verifying
 * flag stops a second code check while one is pending.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证手机号页面
 */
public class UpdateUsernameVerificationPhone extends BaseActivity {
    /**
     * Holds this activity for use as Context and click listener inside the anonymous callbacks and
     * the Handler.
     */
    private BaseActivity activity;

    private EditText phoneInput;
    private TextView phoneTip;
    private TextView getCodeButton;

    /**
     * Decremented once per Handler message. It starts at 120 after a fresh send, or at the seconds
     * left from a previous send.
     */
    private long countdown; // 验证码之间的间隔限制

    private TextView titleText;

    /**
     * Set only after a code was sent or a cooldown was resumed. verifyCode uses its emptiness to
     * tell whether a code has been requested.
     */
    private String phoneNumber;

    /**
     * At most one timer runs at a time. It is cancelled and nulled when a new countdown starts,
     * when the countdown reaches zero, and in onDestroy.
     */
    private Timer timer = null;

    private boolean verifying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_third_bind);
        activity = this;
    }

    private void initPhoneLayout() {
        findViewById(R.id.user_setting_bind_phone_lay).setVisibility(View.VISIBLE);

        getCodeButton = (TextView) findViewById(R.id.user_setting_get_code);
        getCodeButton.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.user_setting_phonenumber_edit);

        phoneTip = (TextView) findViewById(R.id.user_setting_phonenumber_tip);

        Button submit = (Button) findViewById(R.id.user_setting_request);
        submit.setText("下一步");
        String mobile = (String) UserSession.get("mobile");
        // Characters 0 to 2 and everything from index 7 are shown, and indices 3 to 6 are replaced
        // by four asterisks. An 11-digit number therefore shows its first 3 and last 4 digits.
        phoneTip.setText("为保证您的账号安全，请先验证手机号码\n当前手机号：" + mobile.substring(0, 3) + "****" + mobile.substring(7));
    }

    /**
     * The Handler is created with the activity on the UI thread, so ticks sent from the Timer's
     * thread are handled on that thread, where views may be changed.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The decrement comes before the test. Starting at 120, the first tick shows 119 and
            // the 120th tick reaches 0. That tick restores the red clickable button, makes the
            // input editable again, and stops the timer.
            if (--countdown < 1l) {
                getCodeButton.setText("重新获取");
                getCodeButton.setOnClickListener(activity);
                getCodeButton.setBackgroundColor(0xFFFF6767);
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                timer.cancel();
                timer = null;
            } else
                getCodeButton.setText("(" + countdown + "秒) 重新获取");
        }
    };

    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The timer is a daemon, and its first tick fires one second after scheduling, then once
        // every second.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Returns true only to the first caller. Later calls get false until endVerify clears the flag
     * in the request callback.
     */
    private boolean beginVerify() {
        if (!verifying) {
            verifying = true;
            return true;
        }
        return false;
    }

    private void endVerify() {
        verifying = false;
    }

    // 获取验证码
    private void sendCode() {
        try {
            if (phoneInput.getText() == null) {
                UiUtils.showToast(this, "请输入手机号");
                return;
            }
            final String phone = phoneInput.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                UiUtils.showToast(this, "请输入手机号");
                return;
            }

            // parseLong throws NumberFormatException for non-digit input, and the catch below
            // shows the format error for it. The range accepts only 11-digit numbers from
            // 13000000000 to 19999999999, so "12000000000" is rejected.
            long tmp = Long.parseLong(phone);
            if (tmp > 19999999999l || tmp < 13000000000l) {
                UiUtils.showToast(this, "手机号码格式错误");
                return;
            }

            // Only the number already stored in the session for this account is accepted.
            if (!phone.equals((String) UserSession.get("mobile"))) {
                UiUtils.showToast(activity, "与当前绑定手机号不一致");
                return;
            }

            // A value of 120 means no usable cooldown exists. Any other value means a code went to
            // this same number within about the last 119 seconds, so no request is sent and the
            // button resumes counting from the remaining seconds.
            long seconds = getRemainingSeconds(activity, phone);
            if (seconds != 120) {
                UiUtils.showToast(activity, "已发送！");

                countdown = getRemainingSeconds(activity, phone);
                getCodeButton.setOnClickListener(null);
                getCodeButton.setBackgroundColor(0xFFBBBBBB);
                getCodeButton.setText("(" + countdown + "秒) 重新获取");
                phoneInput.setFocusable(false);
                phoneNumber = phone;
                startCountdown();
                return;
            }

            showProgress(STATE_LOADING);
            CommentApi.sendVerifyCode(this, phone, new ResultCallback() {

                @Override
                public void onSuccess(Object obj) {
                    if (obj == null) {
                        onFailure(-99);
                        return;
                    }
                    String jo = (String) obj;
                    HashMap<String, String> map = JsonUtils.toMap(jo);
                    if (map == null || map.isEmpty()) {
                        onFailure(-99);
                        return;
                    }
                    dismissProgress();
                    // A value of "1" in the "error" field is treated as a successful send; any
                    // other value shows the server's "msg" text.
                    if (map.get("error").equals("1")) {
                        UiUtils.showToast(activity, "已发送！");

                        countdown = 120;
                        // Persisting the send time here lets getRemainingSeconds resume the
                        // cooldown if the screen is closed and reopened.
                        saveSendTime(activity, phone);
                        getCodeButton.setOnClickListener(null);
                        getCodeButton.setBackgroundColor(0xFFBBBBBB);
                        getCodeButton.setText("(" + countdown + "秒) 重新获取");
                        phoneInput.setFocusable(false);
                        phoneNumber = phone;
                        startCountdown();

                    } else
                        UiUtils.showToast(activity, map.get("msg"));
                }

                @Override
                public void onFailure(int status) {
                    dismissProgress();
                    UiUtils.showToast(activity, "网络请求失败");
                }
            });

        } catch (NumberFormatException e) {
            e.printStackTrace();
            UiUtils.showToast(this, "手机号码格式错误");
            return;
        } catch (Exception e) {
            // Any other exception in the send path also ends with the phone-format toast and no
            // request.
            e.printStackTrace();
            UiUtils.showToast(this, "手机号码格式错误");
            return;
        }

    }

    /**
     * Each successful send overwrites the single stored number and timestamp.
     */
    private void saveSendTime(Context context, String phoneNumber) {
        // Only one number and timestamp are kept, and each successful send overwrites them.
        SharedPreferences.Editor editor = context.getSharedPreferences("update_username_HistroyTimer", Context.MODE_PRIVATE).edit();
        editor.putLong("timer", System.currentTimeMillis());
        editor.putString("phoneNumber", phoneNumber);
        editor.apply();
    }

    /**
     * Example: a send 30.5 s ago gives 30500 ms elapsed, and 120 - 30 = 90 is returned. More than
     * 119000 ms elapsed, a different or missing stored number, or any exception returns 120. With
     * no record, the default timestamp of 0 makes the elapsed time huge, so the result is 120.
     */
    private long getRemainingSeconds(Context context, String phoneNumber) {
        try {
            SharedPreferences sp = context.getSharedPreferences("update_username_HistroyTimer", Context.MODE_PRIVATE);
            long lastSentTimer = System.currentTimeMillis() - sp.getLong("timer", 0);
            String oldNumber = sp.getString("phoneNumber", null);
            if (lastSentTimer > 119 * 1000)
                return 120;

            if (StringUtils.isEmpty(oldNumber) || !oldNumber.equals(phoneNumber))
                return 120;

            return 120 - (lastSentTimer / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 120;
        }
    }

    private void verifyCode() {
        // Without a requested code, an empty phone field asks for the number, and anything else is
        // reported as a wrong code.
        if (StringUtils.isEmpty(phoneNumber)) {
            if (StringUtils.isEmpty(phoneInput.getText().toString()))
                UiUtils.showToast(this, "请填写手机号！");
            else
                UiUtils.showToast(this, "验证码错误");
            return;
        }

        String code = ((EditText) findViewById(R.id.user_setting_code_edit)).getText().toString().trim();
        // Codes shorter than six characters are rejected without a request.
        if (StringUtils.isEmpty(code) || code.length() < 6) {
            UiUtils.showToast(this, "验证码错误");
            return;
        }

        // Repeated taps while a check is in flight are ignored.
        if (!beginVerify())
            return;

        showProgress(STATE_LOADING);
        CommentApi.checkVerifyCode(this, phoneNumber, code, new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The flag is cleared in both callbacks, so a failed or rejected check allows
                // another try.
                endVerify();
                dismissProgress();
                String result = (String) obj;
                // Only the exact reply "1" opens the nickname screen; an empty or any other reply
                // counts as a wrong code.
                if (StringUtils.isEmpty(result) || !result.equals("1")) {
                    UiUtils.showToast(activity, "验证码错误");
                    return;
                }
                startActivity(new Intent(activity, UpdateUserName.class));
                finish();
            }

            @Override
            public void onFailure(int status) {
                endVerify();
                dismissProgress();
                UiUtils.showToast(activity, "请求失败");
            }
        });
    }

    protected boolean initView() {
        titleText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backButton = (ImageView) findViewById(R.id.base_banner_back_left);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setText("验证手机号");

        initPhoneLayout();

        return true;
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * The timer is stopped and queued ticks are dropped, so the Handler does not update this
     * screen's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_setting_get_code:
                sendCode();
                break;
            case R.id.user_setting_request:
                verifyCode();
                break;
            case R.id.base_banner_back_left:
                finish();
                break;

        }
    }
}
