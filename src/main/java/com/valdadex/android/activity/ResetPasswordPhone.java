/*
 * First step of a phone verification flow chosen by the "type" extra: 1 and 2 lead to setting a
 * password, 3 to changing the bound phone. sendCode checks the entered number and then finishes at
 * once, skips ahead, refuses, or sends a code via "user_sendVerificationCode". When a code is
 * sent, it saves the phone in SharedPrefs before opening ResetPasswordPhoneSubmit, which reads the
 * phone back. The EventBus registration closes this screen on a login, a logout or an event of
 * type 10005, which the submit screen posts after rebinding a phone.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.AutoCompleteTextViewEx;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordPhone extends MscBaseActivity {

    public static boolean start(Activity activity, int type) {
        if (null == activity) return false;
        Intent intent = new Intent(activity, ResetPasswordPhone.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        return true;
    }

    private int type;// 1：找回密码    2：修改密码    3：修改绑定手机

    private TextView titleView;
    private AutoCompleteTextViewEx phoneInput;
    private Button submitButton;
    private TextView tipView;

    private String tipText;

    /**
     * Bound to the main looper. The delayed message sent at the end of onCreate focuses the phone
     * field and opens the keyboard 500 ms later.
     */
    Handler focusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            phoneInput.getEditText().requestFocus();
            MscTools.showKeyboard(phoneInput.getEditText(), activity);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resetpassword_phone);
        // Registered here and unregistered in onDestroy, so onEventBus receives events only while
        // the screen exists.
        EventBus.getDefault().register(this);

        // With no extra, type is 0. That gives the phone-change title but the password tip,
        // because the two ternaries test different values.
        type = getIntent().getIntExtra("type", 0);

        setBannerTitle(null);

        titleView = (TextView) findViewById(R.id.activity_resetpassword_phone_title);
        titleView.setText(type == 1 ? "找回密码" : type == 2 ? "修改密码" : "修改绑定手机");

        submitButton = (Button) findViewById(R.id.activity_resetpassword_phone_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        tipView = (TextView) findViewById(R.id.activity_resetpassword_phone_toptip);

        // Only the password-change screen offers a link that opens this same screen again with
        // type 3 on top of itself.
        if (type == 2) {
            findViewById(R.id.activity_resetpassword_phone_updatephone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResetPasswordPhone.start(activity, 3);
                }
            });
        } else {
            findViewById(R.id.activity_resetpassword_phone_updatephone).setVisibility(View.GONE);
        }
        // Types other than 3 get the password hint. Type 3 says either that no phone is bound or
        // shows the masked bound number.
        tipText = type != 3 ? "通过绑定的手机号，设置新密码" : StringUtils.isEmpty(UserSession.getUserInfo().getMobile()) ? "当前未绑定手机号码，绑定成功后可使用验证码登录" : "当前绑定的手机号码为："
                + UserSession.getUserInfo().getMobileWithXing() + "\n修改成功后需使用新手机号登录";
        // Called with null, this shows tipText in the muted colour and sets errorShown.
        showError(null);

        phoneInput = (AutoCompleteTextViewEx) findViewById(R.id.activity_resetpassword_phone_input);
        phoneInput.setAutoCompleteType(AutoCompleteTextViewEx.AutoCompleteTypes.phone);
        phoneInput.set_listener(new AutoCompleteTextViewEx.TextChangeListener() {
            @Override
            public void textChange(boolean validate) {
                showError(null);
                // The submit button is usable only while the phone input reports a valid value.
                submitButton.setEnabled(validate);
                submitButton.setClickable(validate);
            }
        });

        focusHandler.sendEmptyMessageDelayed(1, 500L);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * True while the normal tip is displayed, so repeated showError(null) calls from typing leave
     * the text alone; an error message resets it.
     */
    private boolean errorShown = false;

    private void showError(String err) {
        if (StringUtils.isEmpty(err)) {
            if (errorShown) return;
            errorShown = true;

            tipView.setTextColor(0xFF777777);
            tipView.setText(tipText);
        } else {
            errorShown = false;

            tipView.setTextColor(0xFFFF8D8D);
            tipView.setText(err);
        }
    }

    private void sendCode() {
        String phone = phoneInput.getText();

        // Entering the already bound number counts as success with no request. Posting 10005
        // closes other screens listening for it.
        if (type == 3 && UserSession.getUserInfo().getMobile().equals(phone)) {
            ToastUtil.showToast(activity, "修改成功");
            EventBus.getDefault().post(new EventMessage(10005));
            finish();
            return;
        }

        // If a code was sent to this same phone less than 115 s ago, the submit screen opens
        // without a new request. For example, a code sent 60 s ago is reused.
        long sendTime = SharedPrefs.getInstance().getLoginTime(activity);
        String loginPhone = SharedPrefs.getInstance().getLoginPhone(activity);
        if (System.currentTimeMillis() - sendTime < 115000L && !StringUtils.isEmpty(loginPhone) && loginPhone.equals(phone)) {
            ResetPasswordPhoneSubmit.start(activity, type);
            return;
        }

        // When LoginActivityWithVerificationCode.canSendCode refuses, the method shows a toast and
        // sends nothing.
        if (!LoginActivityWithVerificationCode.canSendCode(activity, phone)) {
            ToastUtil.showToast(activity, "验证码发送失败");
            return;
        }

        showLoading();

        final HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("phone", phone);
        MscHttp.postMap(activity, "user_sendVerificationCode", params, new ResponseCallback() {
            @Override
            public void onFailure(String err, int code) {
                hideProgress();
                showError(err);
            }

            @Override
            public void onSuccess(String result) {
                LoginActivityWithVerificationCode.savePhoneSent(activity, phone);

                hideProgress();
                phoneInput.saveHistory();
                // The phone must be stored before ResetPasswordPhoneSubmit starts, because that
                // screen takes its phone from SharedPrefs and finishes when none is found.
                SharedPrefs.getInstance().saveLoginPhone(activity, phone);
                ResetPasswordPhoneSubmit.start(activity, type);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage event) {
        if (null == event) return;
        // Closes this screen once a login, a logout or a successful phone change has happened
        // elsewhere.
        if (event.isLoginEvent() || event.isLogoutEvent() || event.getType() == 10005) {
            finish();
        }
    }
}
