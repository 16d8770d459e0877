/*
 * Second step of the phone flow. It reads the phone saved by ResetPasswordPhone and takes a
 * verification code plus, unless type is 3, a new password. It then posts to
 * "user_userBindingPhone" for type 3 or "user_userUpdatePassword" otherwise. A Timer ticks every
 * second and passes messages to a main-thread Handler, which counts down on resendView and turns
 * it into a resend link at zero; resendCode restarts the countdown after a successful send. On
 * success, type 3 stores the new number's tail and posts event 10005, and other types log the user
 * out and open the login screen.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.AutoCompleteTextViewEx;
import com.valdadex.android.view.PassWordView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ResetPasswordPhoneSubmit extends MscBaseActivity {

    public static boolean start(Activity activity, int type) {
        if (null == activity) return false;
        Intent intent = new Intent(activity, ResetPasswordPhoneSubmit.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        return true;
    }

    private TextView titleView;
    private AutoCompleteTextViewEx codeInput;
    private PassWordView passwordView;
    private TextView resendView;
    private Button submitButton;
    private TextView errorView;

    private int type;// 3：修改绑定手机    其他：设置密码

    private Timer countdownTimer;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // At zero the timer stops and the countdown text becomes a resend link that calls
                // resendCode.
                if (secondsLeft == 0) {
                    countdownTimer.cancel();
                    resendView.setText("重新发送");
                    resendView.setTextColor(0xFFFF6767);
                    resendView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendCode();
                        }
                    });
                } else {
                    resendView.setText(secondsLeft + "s");
                }
            }
        }
    };

    /**
     * Decremented on the Timer thread and read by the Handler. It can start below 120 when
     * onCreate subtracts the time already spent since the code was sent.
     */
    private int secondsLeft = 120;// 目前验证码剩余时间，以秒为单位计时，初始值为120秒
    private String phone;

    private String tipText;

    private HashMap<String, Object> requestParams;

    private boolean passwordValid = false, codeValid = false;

    public ResetPasswordPhoneSubmit() {
        requestParams = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resetpassword_phone_submit);

        // Without a saved phone, the screen shows a toast and finishes before any view or timer is
        // set up.
        phone = SharedPrefs.getInstance().getLoginPhone(activity);
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showToast(activity, "未知错误，请稍后重试！");
            finish();
        } else {
            type = getIntent().getIntExtra("type", 0);

            setBannerTitle(null);

            long sendTime = SharedPrefs.getInstance().getLoginTime(activity);
            // Whole seconds already spent are subtracted. For example, a send 30.5 s ago gives 120
            // - 30 = 90. If 118 s or more have passed, the count restarts at 120.
            if (System.currentTimeMillis() - sendTime < 118000L)
                secondsLeft -= (int) ((System.currentTimeMillis() - sendTime) / 1000L);

            titleView = (TextView) findViewById(R.id.activity_resetpassword_phone_submit_title);
            titleView.setText(type == 3 ? "请输入验证码" : "设置密码");

            codeInput = (AutoCompleteTextViewEx) findViewById(R.id.activity_resetpassword_phone_submit_inputphone);
            codeInput.setAutoCompleteType(AutoCompleteTextViewEx.AutoCompleteTypes.sendcode);

            passwordView = (PassWordView) findViewById(R.id.activity_resetpassword_phone_submit_password);

            resendView = (TextView) findViewById(R.id.activity_resetpassword_phone_submit_time);

            submitButton = (Button) findViewById(R.id.activity_resetpassword_phone_submit_submit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });

            errorView = (TextView) findViewById(R.id.activity_resetpassword_phone_submit_errormsg);

            // Type 3 hides the password field and presets passwordValid, so only the code gates
            // the submit button.
            if (type == 3) {
                tipText = "验证码已发短信至 " + phone;

                passwordView.setVisibility(View.GONE);
                findViewById(R.id.activity_resetpassword_phone_submit_password_line).setVisibility(View.GONE);
                passwordValid = true;
            } else {
                tipText = "验证码已发短信至 " + phone + "\n密码长度须6~25位，且同时包含数字与字母";

                passwordView.setup();
                passwordView.set_listener(new PassWordView.TextChangeListener() {
                    @Override
                    public void textChange(boolean validate) {
                        showError(null);
                        passwordValid = validate;
                        updateSubmitButton();
                    }
                });
            }

            // Each input change restores the tip, records validity and recomputes the button from
            // both flags.
            codeInput.set_listener(new AutoCompleteTextViewEx.TextChangeListener() {
                @Override
                public void textChange(boolean validate) {
                    showError(null);
                    codeValid = validate;
                    updateSubmitButton();
                }
            });

            startCountdown();

            codeInput.requestFocus();
        }
    }

    private boolean errorShown = false;

    private void showError(String err) {
        if (StringUtils.isEmpty(err)) {
            if (errorShown) return;
            errorShown = true;

            errorView.setTextColor(0xFF777777);
            errorView.setText(tipText);
        } else {
            errorShown = false;

            errorView.setTextColor(0xFFFF8D8D);
            errorView.setText(err);
        }
    }

    /**
     * Submit is usable only while both the code and, where shown, the password validate.
     */
    private void updateSubmitButton() {
        submitButton.setEnabled(codeValid && passwordValid);
        submitButton.setClickable(codeValid && passwordValid);
    }

    private void resendCode() {
        // The phone is read again from SharedPrefs instead of using the field set in onCreate.
        String phone = SharedPrefs.getInstance().getLoginPhone(activity);
        if (!LoginActivityWithVerificationCode.canSendCode(activity, phone)) {
            ToastUtil.showToast(activity, "验证码发送失败");
            return;
        }

        showLoading();

        // The link stays unclickable while the request runs and is made clickable again only on
        // failure.
        resendView.setClickable(false);

        final HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("phone", phone);
        MscHttp.postMap(activity, "user_sendVerificationCode", params, new ResponseCallback() {
            @Override
            public void onFailure(String err, int code) {
                hideProgress();
                resendView.setClickable(true);
                showError(err);
            }

            @Override
            public void onSuccess(String result) {
                LoginActivityWithVerificationCode.savePhoneSent(activity, phone);

                hideProgress();
                SharedPrefs.getInstance().saveLoginPhone(activity, phone);
                resendView.setTextColor(0xFF999999);
                // After a successful resend, the link is disabled and a fresh 120 s countdown
                // starts on a new Timer, because the old one was cancelled when the count reached
                // zero.
                resendView.setOnClickListener(null);
                secondsLeft = 120;
                startCountdown();
            }
        });
    }

    /**
     * Shows the current count at once; the first tick comes after 1 s and then once a second. Each
     * call replaces countdownTimer with a new Timer.
     */
    private void startCountdown() {
        resendView.setText(secondsLeft + "s");
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                countdownHandler.sendEmptyMessage(1);
            }
        }, 1000L, 1000L);
    }

    @Override
    protected void onDestroy() {
        // The timer is null when onCreate finished early for lack of a phone. Clearing pending
        // messages keeps the Handler from touching views after destroy.
        if (countdownTimer != null) countdownTimer.cancel();
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void submit() {
        showLoading();

        requestParams.clear();
        requestParams.put("code", codeInput.getText());
        requestParams.put("phone", phone);
        // A password is sent only when a password is being set, matching the hidden field for type
        // 3.
        if (type != 3) requestParams.put("password", passwordView.getText());
        MscHttp.postMap(activity, type == 3 ? "user_userBindingPhone" : "user_userUpdatePassword", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String err, int code) {
                hideProgress();
                showError(err);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (type == 3) {
                    ToastUtil.showToast(activity, "修改成功");

                    // Keeps the characters from index 7 on; an 11-digit number leaves its last
                    // four digits.
                    UserSession.getUserInfo().mobiletail = phone.substring(7);
                    UserSession.saveUserInfo(UserSession.getUserInfo());

                    EventBus.getDefault().post(new EventMessage(10005));
                } else {
                    ToastUtil.showToast(activity, "设置成功，请重新登录");
                    // After a password change, the session is cleared and the user must log in
                    // again with the new password.
                    UserSession.logout();
                    LoginActivifty.start(activity);
                }

                finish();
            }
        });
    }
}
