/*
 * Drives a combined login and phone-registration screen: the banner's right text flips between the
 * two pages, and onClick dispatches the tapped controls after a one-second throttle. Password
 * login posts the credentials, and a positive account id triggers a profile fetch that saves the
 * session and preferences, broadcasts event 0 and closes the screen. Registration first requests
 * an SMS code, whose 120-second resend countdown is stored in shared preferences so reopening the
 * screen resumes it, then submits phone and code. Third-party logins are started here and end
 * through broadcast events 0 to 2 delivered to onAction. The submitting flag keeps only one
 * request in flight at a time.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.core.UserInfoStore;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ThirdPartyLogin;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener {
    /**
     * Both pages live in one layout; togglePage shows one and hides the other by switching their
     * visibility.
     */
    private View registerPage, loginPage;

    /**
     * Time of the last accepted click, used by onClick to reject taps within 1000 ms of it.
     */
    private long lastClickTime;

    @Override
    protected boolean isLoginScreen() {
        return true;
    }

    private TextView titleText, rightText;

    private TextView statementText, statementStateView, passwordRetrieveView;

    private TextView getCodeView;

    private EditText accountEdit, passwordEdit, phoneEdit;

    private BaseActivity activity;

    /**
     * Set by tryStartSubmit and cleared by endSubmit in the callbacks, so a second login, profile
     * fetch or registration cannot start while one is pending.
     */
    private boolean submitting = false;

    private ThirdPartyLogin thirdPartyLogin = null;
    /**
     * Read from the "is_Login" extra; when it is false or absent the screen opens on the
     * registration page instead of the login page.
     */
    private boolean isFromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromLogin = getIntent().getBooleanExtra("is_Login", false);
        activity = this;
        setContentView(R.layout.lay_login_activity);
        // initBanner must run before initViews, because initViews may call togglePage, which reads
        // titleText and rightText set up there.
        initBanner();

        thirdPartyLogin = new ThirdPartyLogin(getApplicationContext());

        initViews();

        // 进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Subscribes to events 0, 1 and 2; they arrive in onAction and the subscription is removed
        // again in onDestroy.
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        CenterBroadcastReceiver.requireInstance().addListener(1, this);
        CenterBroadcastReceiver.requireInstance().addListener(2, this);
    }

    public void initViews() {
        findViewById(R.id.login_button_qq).setOnClickListener(this);
        findViewById(R.id.register_button_qq).setOnClickListener(this);

        findViewById(R.id.login_button_sina_weibo).setOnClickListener(this);
        findViewById(R.id.register_button_sina_weibo).setOnClickListener(this);

        findViewById(R.id.login_button_wechat).setOnClickListener(this);
        findViewById(R.id.register_button_wechat).setOnClickListener(this);

        accountEdit = (EditText) findViewById(R.id.login_account_edit);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);

        // A saved user name is prefilled and focus moves to the password field, so only the
        // password needs typing.
        if (!StringUtils.isEmpty(MSCApp.userPrefs.getUserName())) {
            accountEdit.setText(MSCApp.userPrefs.getUserName());
            accountEdit.clearFocus();
            passwordEdit.requestFocus();
        }

        statementText = (TextView) findViewById(R.id.login_statement);
        statementStateView = (TextView) findViewById(R.id.login_statement_state);
        statementStateView.setOnClickListener(this);
        statementText.setOnClickListener(this);
        statementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The agreement checkbox starts selected; submitRegister refuses to proceed when it is
        // unselected.
        statementStateView.setSelected(true);

        passwordRetrieveView = (TextView) findViewById(R.id.login_passwordretrieve);
        passwordRetrieveView.setOnClickListener(this);

        loginPage = findViewById(R.id.login_page_login);
        registerPage = findViewById(R.id.login_page_register);

        getCodeView = (TextView) findViewById(R.id.register_get_code);
        getCodeView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.register_phonenumber_edit);

        // togglePage(-1) flips from the default "登录" title set in initBanner to the registration
        // page.
        if (!isFromLogin) {
            togglePage(-1);
        }
    }

    /**
     * Only index -1 is handled: it flips between the two pages by reading the current title text,
     * so the title must be exactly "登录" or "免费注册" for anything to happen. Other indexes are
     * ignored.
     */
    public void togglePage(int pageIndex) {
        if (pageIndex == -1) {
            if (titleText.getText().toString().equals("登录")) {
                registerPage.setVisibility(View.VISIBLE);
                loginPage.setVisibility(View.GONE);
                titleText.setText("免费注册");
                rightText.setText("登录");
            } else if (titleText.getText().toString().equals("免费注册")) {
                registerPage.setVisibility(View.GONE);
                loginPage.setVisibility(View.VISIBLE);
                titleText.setText("登录");
                rightText.setText("免费注册");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and clearing queued handler messages stops pending countdown ticks
        // from touching views after the activity is gone.
        CenterBroadcastReceiver.requireInstance().removeListener(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Returns false if a request is already in flight; otherwise marks one as started. Callers
     * must call endSubmit in both success and failure callbacks, or later submissions stay
     * blocked.
     */
    private boolean tryStartSubmit() {
        if (submitting)
            return false;

        submitting = true;

        return true;
    }

    private void endSubmit() {
        submitting = false;
    }

    /**
     * Validates locally before any network call: the name must be 1 to 25 characters and the
     * password at least 6; each failure shows a toast and returns.
     */
    private void login() {
        String username = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (StringUtils.isEmpty(username)) {
            UiUtils.showToast(this, "用户名不能为空");
            return;
        } else if (username.length() < 1 || username.length() > 25) {
            UiUtils.showToast(this, "昵称需在1-25个字符之间");
            return;
        }

        if (StringUtils.isEmpty(password)) {
            UiUtils.showToast(this, "请输入密码!");
            return;
        } else if (password.length() < 6) {
            UiUtils.showToast(this, "密码错误!");
            return;
        }

        if (!tryStartSubmit())
            return;

        showProgress(this, null, "正在登录, 请稍候...");
        ApiClient.login(this, username, password, new ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                // endSubmit must run before fetchUserInfo, which calls tryStartSubmit itself and
                // would silently return while the flag is still set.
                endSubmit();
                hideProgress();

                // The server result is an account id; positive values mean success, -1 to -4 map
                // to specific error messages, and anything else, including 0, gives a generic
                // failure.
                int cid = (Integer) value;
                if (cid > 0) {
                    UiUtils.showToast(getApplicationContext(), "登录成功!");
                    fetchUserInfo("" + cid);
                } else if (cid == -1) {
                    UiUtils.showToast(getApplicationContext(), "账号不存在");
                } else if (cid == -2) {
                    UiUtils.showToast(getApplicationContext(), "账号或密码错误");
                } else if (cid == -3) {
                    UiUtils.showToast(getApplicationContext(), "该账号已被锁定");
                } else if (cid == -4) {
                    UiUtils.showToast(getApplicationContext(), "账号或密码为空");
                } else {
                    UiUtils.showToast(getApplicationContext(), "登录失败!");
                }
            }

            @Override
            public void onFailure(int reason) {
                endSubmit();
                hideProgress();
                UiUtils.showToast(getApplicationContext(), "网络请求失败");
            }
        });
    }

    /**
     * Loads the profile for a numeric id passed as a string, e.g. id 42 arrives as "42", under the
     * same submitting guard as login.
     */
    public void fetchUserInfo(String cid) {
        if (!tryStartSubmit())
            return;

        showProgress(this, null, "正在加载个人信息, 请稍候...");
        ApiClient.getUserInfo(this, cid, new ResultCallback() {

            @Override
            public void onSuccess(Object value) {
                endSubmit();
                hideProgress();
                UiUtils.showToast(getApplicationContext(), "加载个人信息成功!");

                UserInfoData userinfo = (UserInfoData) value;

                // The user is persisted in the session, the user preferences and the user info
                // store before the broadcast, so listeners of event 0 can read the new login
                // state.
                UserSession.save(userinfo, userinfo.uid, userinfo.username);
                MSCApp.userPrefs.setUserName(userinfo.username);
                MSCApp.userPrefs.setLoggedIn(true);
                UserInfoStore.save(getApplicationContext(), userinfo);
                MSCApp.userPrefs.setUserInfoUpdated(true);

                // Event 0 is also one this activity subscribes to; if it comes back after finish,
                // the isFinishing check in onAction ignores it.
                Intent i = CenterBroadcastReceiver.requireInstance().getIntent(0);
                sendBroadcast(i);

                // 跳回上一页面
                finish();
            }

            @Override
            public void onFailure(int reason) {
                endSubmit();
                hideProgress();
                UiUtils.showToast(getApplicationContext(), "加载个人信息失败!");
            }
        });
    }

    private Timer timer = null;
    /**
     * Seconds left before a code can be requested again; set by requestSmsCode and decremented
     * once per tick by timerHandler.
     */
    private long countdownSeconds;

    /**
     * Receives one message per second from the timer thread and updates views on the thread that
     * created the handler. When the count drops below 1 it restores the button's listener, text
     * and color, makes the phone field editable again, and stops the timer.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownSeconds--;
            if (countdownSeconds < 1) {
                getCodeView.setText("重新获取");
                getCodeView.setOnClickListener(activity);
                getCodeView.setBackgroundColor(0xFFFF6767);
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                // Guards against a timer that was already cancelled and cleared.
                if (timer == null)
                    return;
                timer.cancel();
                timer = null;
            } else {
                getCodeView.setText("(" + countdownSeconds + "秒) 重新获取");
            }
        }
    };

    /**
     * Any running timer is cancelled first so two timers never decrement the same counter and
     * double the countdown speed.
     */
    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A daemon timer, so its thread does not keep the process alive; the first tick comes
        // after 1000 ms and then one every 1000 ms.
        timer = new Timer(true);

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    private String phoneNumber;

    /**
     * Parses the phone as a number and accepts only 13000000000 to 19999999999, i.e. eleven digits
     * starting 13 to 19. Non-numeric input throws NumberFormatException and is reported as a
     * format error by the catch below.
     */
    private void requestSmsCode() {
        try {
            if (phoneEdit.getText() == null) {
                UiUtils.showToast(this, "请输入手机号");
                return;
            }
            String phone = phoneEdit.getText().toString().trim();
            long a = Long.parseLong(phone);
            if (a > 19999999999L || a < 13000000000L) {
                UiUtils.showToast(this, "手机号码格式错误");
                return;
            }
            // 120 means no active countdown for this phone; any other value resumes the stored
            // countdown without a new request, e.g. a code sent 30 s ago gives 90.
            long time = getRemainingSeconds(activity, phone);
            if (time != 120) {
                UiUtils.showToast(activity, "已发送！");
                countdownSeconds = getRemainingSeconds(activity, phone);
                // Removing the listener and greying the button blocks new requests until
                // timerHandler restores them at zero.
                getCodeView.setOnClickListener(null);
                getCodeView.setBackgroundColor(0xFFBBBBBB);
                getCodeView.setText("(" + countdownSeconds + "秒) 重新获取");
                phoneEdit.setFocusable(false);
                // phoneNumber is set only once a code is pending for it; submitRegister uses it
                // rather than the current field text.
                phoneNumber = phone;
                startCountdown();
                return;
            } else {
                showLoading(STATE_LOADING);
                ApiClient.sendVerifyCode(LoginActivity.this, phone, "1", new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null or empty parsed reply goes to onFailure, which hides the loading
                        // dialog and shows a network error.
                        if (result == null) {
                            onFailure(-99);
                            return;
                        }

                        HashMap<String, String> response = JsonUtils.parseMap((String) result);
                        if (response == null || response.isEmpty()) {
                            onFailure(-99);
                            return;
                        }

                        hideLoadingDialog();

                        // An "error" field equal to "1" is handled as success here; any other
                        // value shows the server's "msg" text.
                        if (response.get("error").equals("1")) {
                            UiUtils.showToast(activity, "已发送！");
                            countdownSeconds = 120;
                            // Stores the send time and phone so getRemainingSeconds can resume
                            // this countdown if the screen is reopened.
                            saveSendTime(activity, phone);
                            getCodeView.setOnClickListener(null);
                            getCodeView.setBackgroundColor(0xFFBBBBBB);
                            getCodeView.setText("(" + countdownSeconds + "秒) 重新获取");
                            phoneEdit.setFocusable(false);
                            phoneNumber = phone;
                            startCountdown();
                        } else {
                            UiUtils.showToast(activity, response.get("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int reason) {
                        hideLoadingDialog();
                        UiUtils.showToast(activity, "网络请求失败");
                    }
                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UiUtils.showToast(this, "手机号码格式错误");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(this, "手机号码格式错误");
            return;
        }
    }

    /**
     * 记录重新发送的时间
     */
    private void saveSendTime(Context context, String phone) {
        // Only one send is remembered: a new phone overwrites the previous phone and timestamp.
        SharedPreferences timerSp = context.getSharedPreferences("HistroyTimer",
                Context.MODE_PRIVATE);
        // 手机发现的时间戳
        long currentTimeMillis = System.currentTimeMillis();

        SharedPreferences.Editor edit = timerSp.edit();
        edit.putLong("timer", currentTimeMillis);
        edit.putString("phoneNumber", phone);
        edit.apply();
    }

    /**
     * 获取剩余时间
     */
    private long getRemainingSeconds(Context context, String phone) {
        try {
            // 首先判断当前sp是否存储过发送时间
            // 如果有，计算差值

            SharedPreferences timerSp = context.getSharedPreferences("HistroyTimer",
                    Context.MODE_PRIVATE);
            // 手机发现的时间戳
            long currentTimeMillis = System.currentTimeMillis();
            // 取出保存的旧的时间戳
            long time = timerSp.getLong("timer", 0);
            String phoneNum = timerSp.getString("phoneNumber", null);
            // 时间戳的差=流失掉的毫秒
            long l = currentTimeMillis - time;
            // Worked example: a send 30 000 ms ago for the same phone gives 120 - 30 = 90. More
            // than 119 s elapsed, a different or missing phone, or no stored time (read as 0, so
            // the difference is huge) all give 120, which requestSmsCode treats as free to send.
            if (l > 119 * 1000)
                return 120;
            if (StringUtils.isEmpty(phoneNum) || !phoneNum.equals(phone))
                return 120;

            // 返回剩余时间
            return 120 - (l / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error falls back to 120, allowing a fresh request.
            return 120;
        }
    }

    /**
     * Sets the banner to the login state; togglePage relies on the exact "登录" and "免费注册" texts
     * written here.
     */
    public void initBanner() {

        titleText = (TextView) findViewById(R.id.base_banner_text_title);
        rightText = (TextView) findViewById(R.id.base_banner_text_right);
        rightText.setTextSize(16);
        ImageView left = (ImageView) findViewById(R.id.base_banner_back_left);

        titleText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        titleText.setText("登录");
        rightText.setText("免费注册");

        rightText.setOnClickListener(this);
        left.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The agreement checkbox is exempt from the throttle so it can be toggled quickly; any
        // other click within 1000 ms of the last accepted one is rejected with a toast.
        if (v.getId() != R.id.login_statement_state) {
            if ((System.currentTimeMillis() - lastClickTime) < 1000) {
                UiUtils.showToast(this, "您的操作过于频繁！");
                return;
            }

            lastClickTime = System.currentTimeMillis();
        }

        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;

            case R.id.base_banner_text_right:
                togglePage(-1);
                break;

            case R.id.login_button:
                login();
                MSCApp.recordEvent("我的_登录注册_登录", "我的_登录注册_登录");
                break;

            // Each third-party case shows a progress dialog that onAction hides when event 0, 1 or
            // 2 arrives.
            case R.id.login_button_qq:
            case R.id.register_button_qq:
                MSCApp.recordEvent("我的_登录注册_QQ", "我的_登录注册_QQ");
                showProgress(this, null, "正在从QQ登录...");
                thirdPartyLogin.preparePlatform(QQ.NAME);
                thirdPartyLogin.authorize(QQ.NAME, true);
                break;

            case R.id.login_button_sina_weibo:
            case R.id.register_button_sina_weibo:
                MSCApp.recordEvent("我的_登录注册_微博", "我的_登录注册_微博");
                showProgress(this, null, "正在从新浪微博登录...");
                thirdPartyLogin.preparePlatform(SinaWeibo.NAME);
                thirdPartyLogin.authorize(SinaWeibo.NAME, true);
                break;

            case R.id.register_button_wechat:
            case R.id.login_button_wechat:
                MSCApp.recordEvent("我的_登录注册_微信", "我的_登录注册_微信");
                showProgress(this, null, "正在从微信登录...");
                thirdPartyLogin.preparePlatform(Wechat.NAME);
                thirdPartyLogin.authorize(Wechat.NAME, true);
                break;

            case R.id.register_get_code:
                MSCApp.recordEvent("我的_登录注册_获取验证码", "我的_登录注册_获取验证码");
                requestSmsCode();
                break;

            case R.id.register_request:
                MSCApp.recordEvent("我的_登录注册_下一步", "我的_登录注册_下一步");
                submitRegister();
                break;

            case R.id.login_passwordretrieve:
                MSCApp.recordEvent("我的_登录注册_忘记密码", "我的_登录注册_忘记密码");
                Intent i = new Intent(this, ResetPassWordActivity.class);
                i.putExtra("is_login", true);
                startActivity(i);
                break;

            case R.id.login_statement_state:
                statementStateView.setSelected(!statementStateView.isSelected());
                break;

            case R.id.login_statement:
                // 用户协议
                Intent it = new Intent(this, WebActivity.class);
                it.putExtra("title", "用户协议");
                it.putExtra("url", "http://static.cookbook.example/v6/help/privacypolicy.html");
                startActivity(it);
                break;

            default:
                break;
        }
    }

    /**
     * 注册信息提交
     */
    private void submitRegister() {
        // phoneNumber stays empty until a code has been sent, so a typed but unsent number is
        // reported as a code error and an empty field asks for the phone.
        if (StringUtils.isEmpty(phoneNumber)) {
            String peekstr = phoneEdit.getText().toString();
            if (!StringUtils.isEmpty(peekstr)) {
                UiUtils.showToast(this, "验证码错误");
            } else {
                UiUtils.showToast(this, "请填写手机号！");
            }
            return;
        }

        EditText yzmEdit = (EditText) findViewById(R.id.register_code_edit);
        final String yzm = yzmEdit.getText().toString().trim();

        // Codes shorter than six characters are rejected before any request.
        if (StringUtils.isEmpty(yzm) || yzm.length() < 6) {
            UiUtils.showToast(this, "验证码错误");
            return;
        }

        if (!statementStateView.isSelected()) {
            UiUtils.showToast(this, "请同意用户协议！");
            return;
        }

        if (!tryStartSubmit()) {
            return;
        }

        showLoading(STATE_LOADING);
        ApiClient.register(this, phoneNumber, "", yzm, "", "1", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String str = (String) result;
                // Non-numeric replies parse to the default -10 and go to onFailure. Otherwise -4
                // means a wrong code, -6 opens FixUserNameActivity with the phone and code, and
                // any other number is reported as a failure.
                int state = StringUtils.parseInt(str, -10);
                if (state == -10) {
                    onFailure(state);
                    return;
                }

                endSubmit();
                hideLoadingDialog();

                if (state == -4) {
                    UiUtils.showToast(activity, "验证码错误");
                } else if (state == -6) {
                    Intent name = new Intent(activity, FixUserNameActivity.class);
                    name.putExtra("yzm", yzm);
                    name.putExtra("phoneNomber", phoneNumber);
                    name.putExtra("apptype", "phoneNomber");
                    startActivity(name);
                } else {
                    onFailure(-99);
                }
            }

            @Override
            public void onFailure(int reason) {
                endSubmit();
                hideLoadingDialog();
                UiUtils.showToast(activity, "网络请求失败");
            }
        });
    }

    @Override
    public void onAction(int what, Intent intent) {
        // Events can arrive after finish has been requested; they are ignored then.
        if (isFinishing()) {
            return;
        }

        switch (what) {
            // Event 0 closes the screen after hiding progress; events 1 and 2 only hide the
            // progress dialog and leave the screen open.
            case 0:
                hideProgress();
                finish();
                break;

            case 1:
                hideProgress();
                break;

            case 2:
                hideProgress();
                break;
            default:
                break;
        }
    }
}
