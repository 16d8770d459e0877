/*
 * Phone verification-code login screen: it validates the entered number, decides whether a code
 * may be sent, requests one from user_sendVerificationCode and opens the code-entry screen. Two
 * stores limit sending. SharedPrefs keeps the last phone and send time, so asking again for the
 * same number within 115 seconds skips the request. A private preferences set remembers every
 * number that received a code and accepts at most ten distinct numbers. The submit button follows
 * the phone field's validity, and the screen finishes on an EventBus login or registration
 * success.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 验证码登录
 */
public class LoginActivityWithVerificationCode extends MscBaseActivity {
    private AutoCompleteTextViewEx phoneInput;
    private TextView errorMsg;
    private Button submitButton;

    private boolean errorShown = false;

    /**
     * Does nothing for a null context or when a user is already logged in.
     */
    public static void startIfAllowed(Context context) {
        if (context == null) return;
        if (UserSession.isLoggedIn()) return;
        Intent intent = new Intent(context, LoginActivityWithVerificationCode.class);
        context.startActivity(intent);
    }

    /**
     * Works on a copy of the stored set, because the Set returned by getStringSet must not be
     * modified. Adding a phone that is already stored leaves the set unchanged.
     */
    public static void savePhoneSent(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences("save_send_successed_phone", Context.MODE_PRIVATE);
        Set<String> phones = new HashSet<>(sp.getStringSet("phoneNembers", new HashSet<String>()));

        if (!phones.contains(phone)) {
            phones.add(phone);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("phoneNembers", phones);
        editor.apply();
    }

    /**
     * Allows sending when nothing is stored yet, when this phone is already in the set, or while
     * fewer than ten numbers are stored. Example: with ten other numbers saved, an eleventh new
     * number is refused.
     */
    public static boolean canSendCode(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences("save_send_successed_phone", Context.MODE_PRIVATE);

        Set<String> phones = sp.getStringSet("phoneNembers", null);
        if (phones == null) return true;
        if (phones.contains(phone)) return true;
        if (phones.size() < 10) return true;
        return false;
    }

    private void showError(String msg) {
        if (StringUtils.isEmpty(msg)) {
            if (errorShown) return;
            errorShown = true;
            errorMsg.setTextColor(0xff777777);
            errorMsg.setText("接收手机验证码，快速注册或登录");
        } else {
            errorShown = false;
            errorMsg.setTextColor(0xffff8d8d);
            errorMsg.setText(msg);
        }
    }

    private void sendVerificationCode() {
        String phone = phoneInput.getText();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtil.showToast(activity, "请输入正确的手机号");
            return;
        }

        long time = SharedPrefs.getInstance().getLoginTime(activity);

        String phoneS = SharedPrefs.getInstance().getLoginPhone(activity);
        // Example: if a code went to this same phone 60 seconds ago, 60000 < 115000, so the
        // code-entry screen opens without a new request.
        if (System.currentTimeMillis() - time < 115 * 1000 && !StringUtils.isEmpty(phoneS) && phoneS.equals(phone)) {
            LoginActivityWithVerificationCodeSubmit.start(activity);
            return;
        }

        // Checked after the recent-send shortcut, so reopening within 115 seconds is never blocked
        // by the ten-number limit.
        if (!canSendCode(activity, phone)) {
            ToastUtil.showToast(activity, "验证码发送失败");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("phone", phone);
        MscHttp.postMap(activity, "user_sendVerificationCode", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Only a successful send records the phone, so failed requests do not count toward
                // the limit of ten.
                savePhoneSent(activity, phone);

                phoneInput.saveHistory();

                // Stores the phone for the 115-second check above.
                SharedPrefs.getInstance().saveLoginPhone(activity, phone);
                LoginActivityWithVerificationCodeSubmit.start(activity);
            }

            @Override
            public void onFailure(String msg, int errorType) {
                // Writes directly instead of calling showError, so errorShown is cleared here.
                LoginActivityWithVerificationCode.this.errorShown = false;
                LoginActivityWithVerificationCode.this.errorMsg.setTextColor(0xffff6767);
                LoginActivityWithVerificationCode.this.errorMsg.setText(msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_login_verificationcode_password:
                // Opens the password login screen on top; this screen is not finished.
                LoginActivifty.start(activity);
                break;
            case R.id.activity_login_verificationcode_submit:
                sendVerificationCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verificationcode);
        EventBus.getDefault().register(this);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_login_verificationcode_scrollchild);
        // Fills the screen minus 50dp and the status bar, the same as on the password screen.
        layout.getLayoutParams().height = screenHeight - MscTools.dpToPx(activity, 50.0F) - getStatusBarHeight();
        layout.requestLayout();


        setBannerTitle(null);

        // Turns the banner's right-menu icon into a visible settings button that opens
        // SettingActivity.
        ImageView setting = (ImageView) findViewById(R.id.base_banner_rightmenu);
        setting.setImageResource(R.drawable.user_setting_icon_black);
        int paddingTopBottom = MscTools.dpToPx(activity, 12.0F);
        setting.setPadding(0, paddingTopBottom, MscTools.dpToPx(activity, 16.0F), paddingTopBottom);
        setting.setVisibility(View.VISIBLE);
        setting.setOnClickListener(v -> SettingActivity.start(activity));


        phoneInput = (AutoCompleteTextViewEx) findViewById(R.id.activity_login_verificationcode_inputphone);
        errorMsg = (TextView) findViewById(R.id.activity_login_verificationcode_errormsg);
        submitButton = (Button) findViewById(R.id.activity_login_verificationcode_submit);


        phoneInput.setAutoCompleteType(AutoCompleteTextViewEx.AutoCompleteTypes.phone);
        // The button is enabled and clickable only while the field reports a valid number. Each
        // change also restores the hint text.
        phoneInput.set_listener(valid -> {
            showError(null);
            submitButton.setEnabled(valid);
            submitButton.setClickable(valid);
        });
    }

    @Override
    protected void onDestroy() {
        // Balances the EventBus register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * eventbus接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage eventMessage) {
        if (eventMessage == null) return;
        if (eventMessage.isLoginSuccess() || eventMessage.isRegisterSuccess()) {
            finish();
        }
    }
}
