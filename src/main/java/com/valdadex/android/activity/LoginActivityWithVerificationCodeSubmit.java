/*
 * Second step of phone login: the user types the SMS code, and the screen submits it with the
 * login phone saved earlier. onCreate reads that phone from SharedPrefs, shortens the 120-second
 * resend countdown by the time since the last send, and starts a Timer whose ticks reach the views
 * through countdownHandler. When the count reaches zero the label becomes a resend link, and
 * resendCode requests a new code and restarts the countdown. loginWithCode posts the code, and
 * hands a valid, usable account to UserSession. A login or logout event arriving over EventBus
 * closes the screen.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.ActionCallback2;
import com.valdadex.android.util.MobLoginUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.AutoCompleteTextViewEx;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivityWithVerificationCodeSubmit extends MscBaseActivity {
    private String phone;
    private AutoCompleteTextViewEx phoneInput;
    private TextView timeText;
    private Button submitButton;
    private TextView errorMsg;
    /**
     * True while errorMsg holds the default sent-to-phone notice, so repeated showError(null)
     * calls leave it alone until an error text clears the flag.
     */
    private boolean errorShown = false;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Exact check for zero: startCountdown first shows 120s, then each tick lowers
            // countdown by one (119s, 118s, ...), so the switch comes on the 120th tick of a full
            // countdown.
            if (countdown == 0) {
                // Stops further ticks so countdown does not keep falling below zero.
                countdownTimer.cancel();
                timeText.setText("重新发送");
                timeText.setTextColor(0xffff6767);
                // Once the countdown ends, tapping the label sends a new code through resendCode.
                timeText.setOnClickListener(v -> resendCode());
            } else {
                timeText.setText(countdown + "s");
            }
        }
    };
    private Timer countdownTimer;
    /**
     * Seconds left before a resend is allowed; lowered on the timer thread, read on the main
     * thread.
     */
    private int countdown = 120;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivityWithVerificationCodeSubmit.class);
        context.startActivity(intent);

    }

    /**
     * An empty or null text restores the grey notice naming the phone; any other text is shown in
     * the error color and clears errorShown.
     */
    private void showError(String text) {
        if (StringUtils.isEmpty(text)) {
            if (errorShown) return;
            errorShown = true;
            errorMsg.setTextColor(0xff777777);
            errorMsg.setText("验证码已通过短信发送至 " + phone);
        } else {
            errorShown = false;
            errorMsg.setTextColor(0xffff8d8d);
            errorMsg.setText(text);
        }
    }

    private void resendCode() {
        String loginPhone = SharedPrefs.getInstance().getLoginPhone(activity);
        // The helper on LoginActivityWithVerificationCode decides whether this phone may get
        // another code; a refusal only shows a toast and leaves the link active.
        if (!LoginActivityWithVerificationCode.canSendCode(activity, loginPhone)) {
            ToastUtil.showToast(activity, "验证码发送失败");
            return;
        }
        // Blocks a second tap while the request is in flight; failure makes the label clickable
        // again, success removes its listener instead.
        timeText.setClickable(false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("phone", loginPhone);
        MscHttp.postMap(activity, "user_sendVerificationCode", params, new ResponseCallback() {
            @Override
            public void onFailure(String result, int id) {
                timeText.setClickable(true);
                showError(result);
            }

            @Override
            public void onSuccess(String result) {
                // Records the send through the same helper as the throttle check, then restarts
                // the full 120-second wait with the label no longer tappable.
                LoginActivityWithVerificationCode.savePhoneSent(activity, loginPhone);
                SharedPrefs.getInstance().saveLoginPhone(activity, loginPhone);
                timeText.setTextColor(0xff777777);
                timeText.setOnClickListener(null);
                countdown = 120;
                startCountdown();
                showError(null);
            }
        });
    }

    /**
     * Shows the current value at once, then ticks every second after a one-second delay; the new
     * Timer replaces the field, so the earlier one should already be cancelled, as the handler
     * does at zero.
     */
    private void startCountdown() {
        timeText.setText(countdown + "s");
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                countdownHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    private void loginWithCode() {
        showLoading();
        String code = phoneInput.getText();
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("phone", phone);
        // An inviter uid stored under inviteruid, if any, is sent along with the login.
        String inviter_uid = SharedPrefs.getPublicString(activity, "inviteruid");
        if (!StringUtils.isEmpty(inviter_uid)) {
            params.put("inviteruid", inviter_uid);
        }
        MscHttp.postMap(activity, "user_userPhoneLogin", params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                UserInfoModle modle = JSON.parseObject(result, UserInfoModle.class);
                // The response counts as a failure unless it parses and isValid() returns true.
                if (modle == null || !modle.isValid()) {
                    onFailure("用户信息错误", 0);
                } else {
                    // A plug_rank of -3 or a plug_del of 1 goes to onFailure, which hides progress
                    // again and shows the reason in errorMsg; only other accounts reach
                    // UserSession.login.
                    if (modle.getPlug_rank().equals("-3")) {
                        onFailure("账号被锁定，无法登录", 0);
                        return;
                    }
                    if (modle.getPlug_del().equals("1")) {
                        onFailure("账号已注销", 0);
                        return;
                    }
                    // The screen stays open here and closes only if onEventBus then receives a
                    // login or logout event.
                    UserSession.login(modle);
                }
            }

            @Override
            public void onFailure(String result, int id) {
                hideProgress();
                showError(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.activity_login_verificationcodesubmit_submit) {
            loginWithCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verificationcodesubmit);
        EventBus.getDefault().register(this);
        RelativeLayout scrollChild = (RelativeLayout) findViewById(R.id.activity_login_verificationcodesubmit_scrollchild);
        // Fits the content to the screen height minus 40 dp and the status bar; for example 2000
        // px minus 120 px (40 dp at density 3) minus 75 px gives 1805 px.
        scrollChild.getLayoutParams().height = screenHeight - MscTools.dpToPx(activity, 40.0F) - getStatusBarHeight();
        scrollChild.requestLayout();
        setBannerTitle("请输入验证码");
        new MobLoginUtil(activity, contentView, new ActionCallback2() {
            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onError(String info) {
                hideProgress();
                ToastUtil.showToast(activity, info);
            }

            @Override
            public void start() {
                showLoading();
            }
        });

        phone = SharedPrefs.getInstance().getLoginPhone(activity);
        // Without a stored phone there is nothing to verify, so the screen closes before the timer
        // starts; onDestroy's null check covers this path.
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showToast(activity, "未知错误，请稍后重试！");
            finish();
            return;
        }
        long timeLastSend = SharedPrefs.getInstance().getLoginTime(activity);
        // Resumes a countdown from an earlier send: 30 000 ms since the last send gives 120 - 30 =
        // 90 seconds, while 118 000 ms or more keeps the full 120.
        if (System.currentTimeMillis() - timeLastSend < 118000L) {
            countdown -= (int) ((System.currentTimeMillis() - timeLastSend) / 1000);
        }
        phoneInput = (AutoCompleteTextViewEx) findViewById(R.id.activity_login_verificationcodesubmit_inputphone);
        phoneInput.setAutoCompleteType(AutoCompleteTextViewEx.AutoCompleteTypes.sendcode);
        timeText = (TextView) findViewById(R.id.activity_login_verificationcodesubmit_time);
        submitButton = (Button) findViewById(R.id.activity_login_verificationcodesubmit_submit);
        errorMsg = (TextView) findViewById(R.id.activity_login_verificationcodesubmit_errormsg);
        // Each input change restores the notice, and the listener's flag decides whether the
        // submit button can be used.
        phoneInput.set_listener(enabled -> {
            showError(null);
            submitButton.setEnabled(enabled);
            submitButton.setClickable(enabled);
        });
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and dropping queued messages keeps a late tick from touching views
        // of a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (countdownTimer != null)
            countdownTimer.cancel();
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage event) {
        if (event == null) return;
        if (event.isLoginEvent() || event.isLogoutEvent()) {
            finish();
        }
    }

}
