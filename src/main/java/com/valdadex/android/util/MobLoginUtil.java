/*
 * Drives the third-party login screen for WeChat, QQ and Sina Weibo. The constructor wires the
 * platform buttons and the agreement text with its two links and checkbox, and marks the platform
 * used last, which is read from the "loginLog" preferences. startLogin checks the agreement and
 * the platform, calls callback.start, arms a 20-second timeout on the handler and then asks
 * ShareSDK for the user profile. On onComplete, loginWithPlatform posts the authorization data to
 * the quick-login endpoint. A success stores the session, calls onFinish, cancels the timeout and
 * saves the platform name. Cancels, errors, rejections and the timeout all go through notifyError,
 * which queues message 2 so that callback.onError runs on the handler's thread.
 */
package com.valdadex.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.view.TextViewFixTouchConsume;

import java.util.HashMap;

public class MobLoginUtil implements PlatformActionListener {

    private Activity activity;
    private String prefName = "loginLog";
    private ActionCallback2 callback;
    private boolean agreed;
    private View agreementParent;
    /**
     * Message 1 is the login timeout set in startLogin; it becomes notifyError(null), which means
     * an error with no text. Message 2 carries the error text to callback.onError, and any obj
     * that is not a String arrives as null.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyError(null);
            } else if (msg.what == 2) {
                Object obj = msg.obj;
                String message = (obj instanceof String) ? (String) obj : null;
                callback.onError(message);
            }
        }

    };
    /**
     * Gives the server "type" value for each supported platform name; an unknown name gives null.
     */
    private HashMap<String, String> platformTypes = new HashMap<String, String>() {
        {
            put(QQ.NAME, "qq");
            put(Wechat.NAME, "weixin");
            put(SinaWeibo.NAME, "sina");
        }
    };

    /**
     * The WeChat button is shown and wired only when its client is installed. The QQ and Sina
     * buttons always get click listeners.
     */
    public MobLoginUtil(Activity activity, View rootView, ActionCallback2 callback) {
        this.activity = activity;
        this.callback = callback;

        // 微信
        if (isPlatformAvailable(Wechat.NAME)) {
            View wechatLay = rootView.findViewById(R.id.lay_login_wechat);
            wechatLay.setVisibility(View.VISIBLE);
            wechatLay.setOnClickListener(view -> MobLoginUtil.this.startLogin(Wechat.NAME));
        }
        // QQ
        rootView.findViewById(R.id.lay_login_qq).setOnClickListener(view -> MobLoginUtil.this.startLogin(QQ.NAME));
        // 新浪微博
        rootView.findViewById(R.id.lay_login_sina).setOnClickListener(view -> MobLoginUtil.this.startLogin(SinaWeibo.NAME));
        // 协议
        TextView argTV = (TextView) rootView.findViewById(R.id.activity_login_agreement);
        ImageView checkboxIV = (ImageView) rootView.findViewById(R.id.activity_login_agreement_checkbox);
        agreementParent = rootView.findViewById(R.id.activity_login_agreement_parent);

        // The span ranges index into this exact text: 2 to 6 covers the user-agreement words and 7
        // to the end (11) covers the privacy-policy words. Changing the text means changing both
        // ranges.
        SpannableString sp = new SpannableString("同意用户协议和隐私政策");

        // 设置超链接
        sp.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // 打开协议
                WebActivity.openPage(activity, "file:///android_asset/policy_state.html");
            }

            // 更改样式
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFFF6767);
                ds.setUnderlineText(false);
            }
        }, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // 打开协议
                WebActivity.openPage(activity, "file:///android_asset/privacy_state.html");
            }

            // 更改样式
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFFF6767);
                ds.setUnderlineText(false);
            }
        }, 7, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 让链接可点击
        argTV.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod.getInstance());

        // 添加点击事件之后更改TextView样式
        argTV.setText(sp, TextView.BufferType.SPANNABLE);

        // 选择
        checkboxIV.setOnClickListener(view -> {
            agreed = !agreed;
            checkboxIV.setSelected(agreed);
        });

        // 上次登录的
        String lastName = getLastLoginName();
        if (!StringUtils.isEmpty(lastName)) {
            int id;
            if (lastName.equals(Wechat.NAME)) {
                id = R.id.lay_login_wechat_paopao;
            } else if (lastName.equals(QQ.NAME)) {
                id = R.id.lay_login_qq_paopao;
            } else if (lastName.equals(SinaWeibo.NAME)) {
                id = R.id.lay_login_sina_paopao;
            } else {
                return;
            }

            rootView.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    // 使用第三方账号登录
    private void loginWithPlatform(Platform p, HashMap<String, Object> data) {
        PlatformDb db = p.getDb();
        if (null == db) {
            notifyError("获取授权信息失败");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", db.getUserId());
        params.put("unionid", db.get("unionid"));
        params.put("token", db.getToken());
        params.put("type", platformTypes.get(p.getName()));
        params.put("nickname", db.getUserName());
        params.put("headimgurl", db.getUserIcon());

        params.put("info", p.getDb().exportData());

        // 邀请人ID
        String inviteruid = SharedPrefs.getPublicString(activity, "inviteruid");
        if (!StringUtils.isEmpty(inviteruid)) {
            params.put("inviteruid", inviteruid);
        }

        MscHttp.postMap(activity, "quicklogin_appQuickLogin", params, new ResponseCallback() {

            @Override
            public void onFailure(String errorMessage, int code) {
                notifyError(errorMessage);
            }

            @Override
            public void onSuccess(String object) {
                UserInfoModle logInfo = JSON.parseObject(object, UserInfoModle.class);
                // Login proceeds only when parsing yields a non-null model and isValid() is
                // true. A locked account (plug_rank "-3") or a deleted one (plug_del "1") is
                // rejected before UserSession.login, so no session is stored for it.
                if (null != logInfo && logInfo.isValid()) {
                    // 检查状态
                    if (logInfo.getPlug_rank().equals("-3")) {
                        // onFailure here is this anonymous callback's own method, so these
                        // rejections reach the user through notifyError, the same way a server
                        // failure does.
                        onFailure("账号被锁定，无法登录", 0);
                        return;
                    }
                    if (logInfo.getPlug_del().equals("1")) {
                        onFailure("账号已注销", 0);
                        return;
                    }
                    UserSession.login(logInfo);
                    callback.onFinish();

                    // Removes the pending timeout so that it cannot report an error after a
                    // successful login.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }

                    // The saved name decides which marker the constructor shows the next time the
                    // screen opens.
                    saveLastLoginName(p.getName());

                } else {
                    onFailure("用户信息错误", 0);
                }
            }
        });
    }

    // 上次登录的方式
    private String getLastLoginName() {
        SharedPreferences prefs = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString("name", "");
    }

    // 抛出错误
    private void notifyError(String msg) {
        // The error is queued rather than delivered at once, so callback.onError runs on the
        // handler's thread. The timeout is removed so that a single failure never reports twice.
        // When the timeout itself calls this, message 1 is already being handled, so there is
        // nothing left to remove.
        handler.sendMessage(handler.obtainMessage(2, msg));
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    // 是否安装该平台客户端
    private boolean isPlatformAvailable(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        return (platform != null && platform.isClientValid());
    }

    // 保存登录平台
    private void saveLastLoginName(String name) {
        SharedPreferences prefs = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", name);
        editor.apply();
    }

    // 开始登陆
    public void startLogin(String platformName) {
        // The agreement is enforced only while its row is visible, so a hidden row lets the login
        // go ahead without the checkbox.
        if (agreementParent.getVisibility() == View.VISIBLE && !agreed) {
            ToastUtil.showToast(activity, "请先阅读并同意用户协议和隐私政策");
            return;
        }

        if (null == platformName || (!platformName.equals(QQ.NAME) && !platformName.equals(SinaWeibo.NAME) && !platformName.equals(Wechat.NAME))) {
            // 不认识的第三方
            notifyError("获取授权信息失败");
            return;
        }

        // A missing WeChat client shows a toast and returns before callback.start, so no timeout
        // is armed and onError is not called.
        if (platformName.equals(Wechat.NAME) && !isPlatformAvailable(platformName)) {
            // 没有安装微信客户端
            ToastUtil.showToast(activity, "请先安装微信客户端");
            return;
        }

        MscApp.doNothing();

        // start and the timeout come before the platform lookup, so the failure below goes through
        // notifyError, which ends the started state and cancels the timeout.
        callback.start();
        handler.sendEmptyMessageDelayed(1, 20000);

        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            notifyError("未知错误，请使用手机号登录");
            return;
        }
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    /**
     * Unlike startLogin, this ignores whether the agreement row is visible and shows the toast
     * every time agreed is false.
     */
    public boolean isAgreed() {
        if (!agreed) {
            ToastUtil.showToast(activity, "请先阅读并同意用户协议和隐私政策");
        }
        return agreed;
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancel counts as an error: the caller gets onError with this text.
        notifyError("取消登录");
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        loginWithPlatform(platform, hashMap);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        notifyError("获取授权信息失败");
    }
}
