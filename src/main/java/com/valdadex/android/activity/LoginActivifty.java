/*
 * Password login screen. Listeners on the two inputs keep the submit button enabled only while
 * both the username and the password are valid. Submitting posts both values, plus any stored
 * inviter id, to user_userLogin. The response is parsed and checked before UserSession.login is
 * called, and any rejection or server error appears in the message line. Failures with error type
 * -2 are counted, and from the third one on, a menu offers code login or a password reset; the
 * screen closes when an EventBus message reports login or registration success.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.valdadex.android.util.OptionPopupWindow;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.AutoCompleteTextViewEx;
import com.valdadex.android.view.PassWordView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
public class LoginActivifty extends MscBaseActivity {

    private AutoCompleteTextViewEx usernameInput;
    private PassWordView passwordInput;
    private TextView errorMsg;
    private Button submitButton;

    /**
     * True while the grey default hint is shown, so repeated showError(null) calls from input
     * changes do nothing.
     */
    private boolean errorShown = false;
    private boolean usernameValid = false;
    private boolean passwordValid = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivifty.class);
        context.startActivity(intent);
    }

    /**
     * An empty msg restores the default hint once. Any other text is shown in the error colour and
     * clears errorShown, so the next empty call restores the hint again.
     */
    private void showError(String msg) {
        if (StringUtils.isEmpty(msg)) {
            if (errorShown) return;
            errorShown = true;
            errorMsg.setTextColor(0xff777777);
            errorMsg.setText("使用你在好味道设置的密码登录");
        } else {
            errorShown = false;
            errorMsg.setTextColor(0xffff8d8d);
            errorMsg.setText(msg);
        }
    }

    /**
     * Both flags are updated by the input listeners set in onCreate.
     */
    private void updateSubmitButton() {
        submitButton.setEnabled(passwordValid && usernameValid);
        submitButton.setClickable(passwordValid && usernameValid);
    }

    /**
     * Counts failures with error type -2 for the life of this screen. The count is never reset.
     */
    private int failureCount = 0;
    private OptionPopupWindow menuDialog;


    private void countLoginFailure() {
        failureCount++;
        // Example: the first and second failures only raise the count. The third and every later
        // failure each build and show a new option popup.
        if (failureCount < 3) return;

        // Index 2 (cancel) has no branch, so choosing it starts nothing.
        menuDialog = new OptionPopupWindow(activity, new String[]{"验证码登录", "找回密码", "取消"}, index -> {
            if (index == 0) {
                LoginActivityWithVerificationCode.startIfAllowed(activity);
            } else if (index == 1) {
                ResetPasswordPhone.start(activity, 1);
            }
        });
        menuDialog.showPopup();
    }

    private void login() {
        showLoading();

        String name = usernameInput.getText();
        String password = passwordInput.getText();


        HashMap<String, Object> params = new HashMap<>();
        params.put("username", name);
        params.put("password", password);
        // The inviter id is sent only when one is stored in public shared preferences.
        String sharedPrefs = SharedPrefs.getPublicString(activity, "inviteruid");
        if (!StringUtils.isEmpty(sharedPrefs)) {
            params.put("inviteruid", sharedPrefs);
        }
        MscHttp.postMap(activity, "user_userLogin", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Saves the username to the input history as soon as the request succeeds, before
                // the user data is checked.
                usernameInput.saveHistory();


                UserInfoModle user = JSON.parseObject(response, UserInfoModle.class);
                // Login continues only when isValid() returns true. Each rejection goes through
                // onFailure with errorType 0, so it never counts toward the failure menu.
                if (user == null || !user.isValid()) {
                    onFailure("用户信息错误", 0);
                } else if (user.getPlug_rank().equals("-3")) {
                    // 锁定，无法登录
                    onFailure("账号被锁定，无法登录", 0);
                } else if (user.getPlug_del().equals("1")) {
                    onFailure("账号已注销", 0);
                } else {
                    // The screen is not finished here. It closes in onEventBus when a
                    // login-success message arrives.
                    UserSession.login(user);
                    hideProgress();
                }
            }

            @Override
            public void onFailure(String msg, int errorType) {
                hideProgress();
                LoginActivifty.this.showError(msg);
                // Only error type -2 counts toward the failure menu; other types just show the
                // message.
                if (errorType == -2) {
                    countLoginFailure();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_login_codelogin:
                LoginActivityWithVerificationCode.startIfAllowed(activity);
                break;
            case R.id.activity_login_resetpassword:
                ResetPasswordPhone.start(activity, 1);
                break;
            case R.id.activity_login_submit:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);


        RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_login_scrollchild);
        // Makes the scroll content as tall as the screen minus 50dp and the status bar.
        layout.getLayoutParams().height = screenHeight - MscTools.dpToPx(activity, 50.0F) - getStatusBarHeight();
        layout.requestLayout();


        setBannerTitle(null);


        // MobLoginUtil receives the content view and callbacks that show loading, hide it, and
        // toast errors.
        new MobLoginUtil(activity, contentView, new ActionCallback2() {
            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onError(String msg) {
                hideProgress();
                ToastUtil.showToast(activity, msg);
            }

            @Override
            public void start() {
                showLoading();
            }
        });


        usernameInput = (AutoCompleteTextViewEx) findViewById(R.id.activity_login_name_input);
        passwordInput = (PassWordView) findViewById(R.id.activity_login_password_input);
        passwordInput.setupViews();
        passwordInput.set_isLogin(true);
        errorMsg = (TextView) findViewById(R.id.activity_login_error_msg);
        submitButton = (Button) findViewById(R.id.activity_login_submit);

        usernameInput.setAutoCompleteType(AutoCompleteTextViewEx.AutoCompleteTypes.usernameOrPhone);
        // Every change resets the message line to the hint and re-checks the submit button.
        usernameInput.set_listener(valid -> {
            LoginActivifty.this.showError(null);
            LoginActivifty.this.usernameValid = valid;
            LoginActivifty.this.updateSubmitButton();
        });
        passwordInput.set_listener(valid -> {
            LoginActivifty.this.showError(null);
            LoginActivifty.this.passwordValid = valid;
            LoginActivifty.this.updateSubmitButton();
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
