/*
 * Lets a user who has just signed in by phone number or through QQ, Sina Weibo, Tencent Weibo or
 * WeChat either register a new account under a chosen nickname or bind that sign-in to an existing
 * account. The two choices are two tab pages. The sign-in data arrives as Intent extras, which
 * initViews reads into fields. The submit buttons reach submitNewUser or submitBind through
 * onClick; each validates the input, shows a progress dialog and calls the ApiClient method that
 * matches appType. The integer the server returns goes to handleLoginResult or handleBindResult: a
 * positive value saves the login and closes the screen, and any other value is shown as a message.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.utils.ThirdPartyLogin;
import com.solvalor.widget.CircleImageView;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * initViews registers this activity as the click handler of both submit buttons, so onClick is the
 * only entry point for submitting.
 */
public class FixUserNameActivity extends BaseActivity {

    private Context context;

    private EditText nameEdit;
    private EditText passEdit;
    private TextView tipTitleText;
    private TextView tipDetailText;

    private TextView titleText;

    private CircleImageView userIconView;

    /**
     * 手机号码。
     */
    private String phoneNumber;

    /**
     * 验证码。
     */
    private String verifyCode;

    /**
     * These stay null until initViews copies them from the Intent; the ApiClient calls then pass
     * them through unchanged.
     */
    private String openId = null;
    private String token = null;
    private String expires = null;
    private String nickname = null;
    private String userIconUrl = null;
    private String unionId = null;
    /**
     * Holds "phoneNomber" or one of the ShareSDK platform NAME constants, and picks which
     * ApiClient branch each submit method takes.
     */
    private String appType = null;
    private String params = null;
    /**
     * Set only on the phone branch of submitNewUser, just before phoneRegister reads it.
     */
    private String password;

    private EditText bindNameEdit;
    private EditText bindPassEdit;

    /**
     * Defaults to -99 when the Intent has no "result" extra; only -3 changes how the nickname is
     * prefilled.
     */
    private int loginResult;

    private MSCApp app = null;
    private ViewPagerWithTabTabChangeFactory tabFactory = null;

    private View newUserView;
    private View bindView;

    /**
     * 52 letters, so appendRandomSuffix can index it with values 0 to 51.
     */
    private final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory must exist before pages and titles are added; screenWidth is inherited from
        // BaseActivity.
        tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);

        newUserView = getLayoutInflater().inflate(R.layout.lay_fix_username, null);
        bindView = getLayoutInflater().inflate(R.layout.lay_fix_username_bind, null);

        // Titles pair with pages in the order addPage is called: page 0 is new user, page 1 is
        // bind.
        tabFactory.setTabTitles(new String[]{"注册新用户", "绑定账号"});

        tabFactory.addPage(newUserView);
        tabFactory.addPage(bindView);

        // The listener reads titleText, which initBanner sets later; that works because no page
        // change is reported before showPage(0), which runs after initBanner.
        tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
            @Override
            public void onPageChecked(int position, boolean isClick, int currentPoint) {

                if (position == 0) {
                    titleText.setText("注册新用户");
                } else if (position == 1) {
                    titleText.setText("绑定账号");
                }
            }
        });

        // Must come before initBanner, whose findViewById calls search the content view set here.
        setContentView(tabFactory.getContainerView());

        initBanner();
        app = (MSCApp) getApplication();

        // The anonymous callbacks show toasts with this field, so it must be set before any submit
        // can run.
        context = this;

        initViews();

        // 默认显示注册新用户界面。
        tabFactory.showPage(0);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * 仅在第一页时关闭界面。
     */
    @Override
    public void handleBack() {

        // On page 0 back closes the activity; on page 1 this method does nothing.
        if (tabFactory.getCurrentItemOnDown() == 0) {
            finish();
        }
    }

    /**
     * initBanner: 初始化顶部栏
     */
    public void initBanner() {

        titleText = (TextView) findViewById(R.id.base_banner_text_title);

        ImageView backImage = (ImageView) findViewById(R.id.base_banner_back_left);

        titleText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * initViews：  初始化视图组件。
     */
    public void initViews() {

        bindNameEdit = (EditText) bindView.findViewById(R.id.lay_fix_username_bind_name);
        bindPassEdit = (EditText) bindView.findViewById(R.id.lay_fix_username_bind_pass);
        // Both submit buttons share this activity as listener, and onClick tells them apart by
        // view id.
        bindView.findViewById(R.id.lay_fix_username_bind_submit).setOnClickListener(this);

        userIconView = (CircleImageView) newUserView.findViewById(R.id.lay_fix_username_usericon);
        nameEdit = (EditText) newUserView.findViewById(R.id.lay_fix_username_text);
        passEdit = (EditText) newUserView.findViewById(R.id.lay_fix_username_pass_edit);

        tipTitleText = (TextView) newUserView.findViewById(R.id.lay_fix_username_tip_1);
        tipDetailText = (TextView) newUserView.findViewById(R.id.lay_fix_username_tip_2);

        newUserView.findViewById(R.id.lay_fix_username_submit).setOnClickListener(this);

        final Intent intent = getIntent();

        nickname = intent.getStringExtra("nickname");
        userIconUrl = intent.getStringExtra("usericon");
        unionId = intent.getStringExtra("unionid");
        openId = intent.getStringExtra("openid");
        token = intent.getStringExtra("token");
        expires = intent.getStringExtra("expires");
        appType = intent.getStringExtra("apptype");
        params = intent.getStringExtra("params");

        // A missing extra reads as -99, which matches none of the cases below.
        loginResult = intent.getIntExtra("result", -99);

        verifyCode = intent.getStringExtra("yzm");
        // The extra key "phoneNomber" must match the spelling the caller uses.
        phoneNumber = intent.getStringExtra("phoneNomber");

        // 根据登录的类型来显示相应的界面。
        if ("phoneNomber".equals(appType)) {
            passEdit.setVisibility(View.VISIBLE);
            bindNameEdit.setHint("请输入昵称");
            userIconView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(userIconUrl)) {
            ImageLoader.loadImage(userIconView, userIconUrl, R.drawable.noavatar_middle);
        }

        if (!StringUtils.isEmpty(nickname)) {
            // -3 is the result that handleLoginResult reports as a nickname already registered, so
            // the suggestion gets a random suffix: "cook" becomes "cook_" plus six letters.
            if (loginResult == -3) {
                nameEdit.setText(appendRandomSuffix(nickname));
            } else {
                nameEdit.setText(nickname);
            }
        }

        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Matches surrogate pairs with high surrogate D83C or D83D, plus single chars from
                // U+2600 to U+27FF.
                Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                Matcher emojiMatcher = emoji.matcher(source);

                // Returning "" drops the whole inserted chunk, so pasting "hi☀" inserts nothing,
                // not just "hi"; returning null keeps the input as typed.
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };

        // 过滤昵称中的表情符号。
        nameEdit.setFilters(new InputFilter[]{nameFilter});
    }

    /**
     * 名字后追加随机字母.
     */
    private String appendRandomSuffix(String name) {

        // The result is always the name plus 7 characters.
        String result = name + "_";
        Random random = new Random();

        for (int i = 0; i < 6; i++) {
            // nextInt() % 52 lies in -51..51 and abs maps it into 0..51; for example -105 % 52 is
            // -1, which gives index 1, 'b'.
            result += alphabet.charAt(Math.abs(random.nextInt() % alphabet.length()));
        }
        return result;
    }

    /**
     * submitBind: 提交绑定申请。
     */
    public void submitBind() {
        final String bindName = bindNameEdit.getText().toString();
        final String bindPass = bindPassEdit.getText().toString();

        if (StringUtils.isEmpty(bindName)) {
            UiUtils.showToast(this, "用户名不能为空");
            return;
        }

        // Both bounds are inclusive, so 3 and 15 characters are accepted.
        if (bindName.length() < 3 || bindName.length() > 15) {
            UiUtils.showToast(this, "昵称需在3-15个字符之间");
            return;
        }

        if (StringUtils.isEmpty(bindPass)) {
            UiUtils.showToast(this, "密码不能为空!");
            return;
        }

        if (bindPass.length() < 6) {
            UiUtils.showToast(this, "密码不能小于6位!");
            return;
        }

        // matches() must cover the whole input, so the pattern allows any characters around a
        // letter and a digit. "abc123", "1a2b" and "abc123!" pass; "abcdef"
        // fails.
        if (!bindPass.matches(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*")) {
            UiUtils.showToast(this, "密码中必须包含数字和字母!");
            return;
        }

        if (bindPass.equals(bindName)) {
            UiUtils.showToast(this, "密码不能和昵称相同!");
            return;
        }

        // Every callback path below dismisses this dialog, either directly or through onFailure.
        showProgressDialog(this, null, "正在绑定...");

        // The phone branch passes "2" to phoneRegister, where submitNewUser passes "1".
        if ("phoneNomber".equals(appType)) {
            ApiClient.phoneRegister(this, phoneNumber, bindPass, verifyCode, bindName, "2", new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    dismissProgressDialog();

                    // Text that does not parse becomes -99, which handleBindResult reports with
                    // its default message.
                    int result = StringUtils.toInt((String) response, -99);

                    handleBindResult(result);
                }

                @Override
                public void onFailure(int code) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });

        } else if (Wechat.NAME.equals(appType)) {
            ApiClient.bindWechat(context, bindName, bindPass, openId, unionId, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    // A null response goes to onFailure, which dismisses the dialog and shows the
                    // network error.
                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    dismissProgressDialog();
                    // Text that does not parse becomes -4, which falls to the default "登录失败！"
                    // branch in handleBindResult.
                    int result = StringUtils.toInt(String.valueOf(response), -4);

                    handleBindResult(result);
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        } else {

            String type = null;

            // Maps the ShareSDK platform name to the type string that bindAccount sends.
            if (QQ.NAME.equals(appType)) {
                type = "qq";
            } else if (TencentWeibo.NAME.equals(appType)) {
                type = "qqweibo";
            } else if (SinaWeibo.NAME.equals(appType)) {
                type = "sina";
            } else {
                // Any other appType stops here, so no request is sent and the dialog is closed.
                dismissProgressDialog();
                UiUtils.showToast(context, "网络请求失败");
                return;
            }

            ApiClient.bindAccount(context, bindName, bindPass, openId, token, expires, type, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    dismissProgressDialog();
                    int result = StringUtils.toInt(String.valueOf(response), -4);

                    handleBindResult(result);
                }

                @Override
                public void onFailure(int code) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        }
    }

    /**
     * submitNewUser: 注册新用户
     */
    public void submitNewUser() {
        // Overwrites the nickname field, so the "抱歉, " tip text later shows what the user typed.
        nickname = nameEdit.getText().toString();

        if (StringUtils.isEmpty(nickname)) {
            UiUtils.showToast(this, "用户名不能为空");
            return;
        }

        if (nickname.length() < 3 || nickname.length() > 15) {
            UiUtils.showToast(this, "昵称需在3-15个字符之间");
            return;
        }

        // Only the first character is checked; "a1b" passes and "1ab" fails.
        if ("1234567890".contains(String.valueOf(nickname.charAt(0)))) {
            UiUtils.showToast(this, "昵称不能以数字开头");
            return;
        }

        if ("phoneNomber".equals(appType)) {
            password = passEdit.getText().toString();

            // The 3-15 length and digit-first checks above apply to the nickname for all sign-in
            // types, but these password checks run only for phone sign-ups.
            if (StringUtils.isEmpty(password) || password.length() < 6) {
                UiUtils.showToast(this, "密码不能小于6位!");
                return;
            }

            if (!password.matches(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*")) {
                UiUtils.showToast(this, "密码中必须包含数字和字母!");
                return;
            }

            if (password.equals(nickname)) {
                UiUtils.showToast(this, "密码不能和昵称相同!");
                return;
            }
        }

        // The dialog is closed by handleLoginResult on a result, or by onFailure on a network
        // error.
        showProgressDialog(this, null, "正在提交...");

        if ("phoneNomber".equals(appType)) {
            ApiClient.phoneRegister(this, phoneNumber, password, verifyCode, nickname, "1", new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    int result = StringUtils.toInt((String) response, -99);

                    // Passes the activity fields; handleLoginResult dismisses the dialog itself.
                    handleLoginResult(result, appType, expires, openId, token, nickname, userIconUrl);
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        } else if (QQ.NAME.equals(appType)) {
            // "" + expires turns a null expires into the text "null".
            ApiClient.thirdPartyRegister(context, openId, token, nickname, userIconUrl, "" + expires, "qq", "2", "msc_android_qq", params, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    int result = StringUtils.toInt(String.valueOf(response), -99);
                    handleLoginResult(result, QQ.NAME, expires, openId, token, nickname, userIconUrl);
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        } else if (SinaWeibo.NAME.equals(appType)) {
            ApiClient.thirdPartyRegister(context, openId, token, nickname, userIconUrl, "" + expires, "sina", "2", "msc_android_qq", params, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    int result = StringUtils.toInt(String.valueOf(response), -99);
                    handleLoginResult(result, SinaWeibo.NAME, expires, openId, token, nickname, userIconUrl);
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        } else if (TencentWeibo.NAME.equals(appType)) {
            // Tencent Weibo sends an empty string where the QQ and Sina branches send
            // "msc_android_qq".
            ApiClient.thirdPartyRegister(context, openId, token, nickname, userIconUrl, "" + expires, "qqweibo", "2", "", params, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {

                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    int result = StringUtils.toInt(String.valueOf(response), -99);
                    handleLoginResult(result, TencentWeibo.NAME, expires, openId, token, nickname, userIconUrl);
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        } else if (Wechat.NAME.equals(appType)) {
            ApiClient.wechatRegister(context, openId, unionId, nickname, userIconUrl, token, "2", params, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (response == null) {
                        onFailure(-99);
                        return;
                    }

                    // Text that does not parse becomes -10, which reaches the generic "登录失败"
                    // message.
                    int result = StringUtils.toInt(String.valueOf(response), -10);
                    handleLoginResult(result, Wechat.NAME, expires, openId, token, nickname, userIconUrl);
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissProgressDialog();
                    UiUtils.showToast(context, "网络请求失败");
                }
            });
        } else {
            assert (false);
        }


    }

    /**
     * Positive results count as success and are saved; -1, -2 and -3 get their own messages, and
     * anything else gets a generic failure.
     */
    private void handleBindResult(int result) {
        if (result > 0) {
            UiUtils.showToast(this, "绑定成功！");

            // The positive result is passed to saveLogin as a string.
            ThirdPartyLogin.saveLogin(app, context, String.valueOf(result));

            finish();

            return;
        }

        String errorMessage = null;

        switch (result) {
            case -1:
                errorMessage = "账号不存在";
                break;
            case -2:
                errorMessage = "账号或密码错误";
                break;
            case -3:
                errorMessage = "该账号已被锁定";
                break;
            default:
                errorMessage = "登录失败！";
                break;
        }

        // nickname is the field, holding either the Intent value or the last text submitNewUser
        // read.
        tipTitleText.setText("抱歉, " + nickname);
        tipDetailText.setText(errorMessage);

        UiUtils.showToast(this, errorMessage);

    }

    /**
     * handleLoginResult : 处理登录结果。
     */
    private void handleLoginResult(int result, String appType, String expires, String openId, String token, String nickname,
                                   String userIcon) {

        // Runs first so the dialog closes on both success and failure.
        dismissProgressDialog();

        if (result > 0) {
            UiUtils.showToast(this, "登录成功！");

            ThirdPartyLogin.saveLogin(app, this, String.valueOf(result));

            finish();

            return;
        }

        String errorMessage = "登录失败";

        // This is the parameter, not the field, although the callers pass the same values.
        if (appType.equals("phoneNomber")) {
            if (result == -1 || result == -2) {
                errorMessage = "昵称中包含非法字符";
            } else if (result == -3) {
                errorMessage = "您的昵称已被注册";
            } else if (result == -4) {
                errorMessage = "验证码错误";
            } else if (result == -5) {
                errorMessage = "参数非法";
            } else {
                errorMessage = "注册失败";
            }
        } else {

            // -1 and -2 give the same message here, and -4 has a bind-specific meaning in this
            // branch only.
            if (result == -1) {
                errorMessage = "昵称中包含非法字符";
            } else if (result == -2) {
                errorMessage = "昵称中包含非法字符";
            } else if (result == -3) {
                errorMessage = "您的昵称已被注册";
            } else if (result == -4) {
                errorMessage = "绑定用户错误";
            } else {
                errorMessage = "登录失败";
            }
        }

        tipTitleText.setText("抱歉, " + nickname);
        tipDetailText.setText(errorMessage);

        UiUtils.showToast(this, errorMessage);

    }

    @Override
    public void onClick(View v) {
        // The view id picks the action; clicks on any other view do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.lay_fix_username_bind_submit:
                submitBind();
                break;
            case R.id.lay_fix_username_submit:
                // The event is tracked before validation, so it is recorded even when
                // submitNewUser rejects the input.
                MSCApp.trackEvent("我的_注册新用户_确认注册","我的_注册新用户_确认注册");
                submitNewUser();
                break;
        }
    }
}
