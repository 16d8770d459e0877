/*
 * Links a QQ, WeChat or Sina Weibo account, through ShareSDK, to the user who is signed in now.
 * startBinding checks the platform name, clears any cached authorization, registers this object as
 * the listener and asks the SDK for the user profile. The SDK then calls onComplete, onCancel or
 * onError. onComplete passes the platform to bindPlatformAccount, which posts the stored
 * authorization data and the current uid to the binding endpoint. The caller's ResponseCallback
 * gets the server result, and each local failure reaches it with its own negative code, from -21
 * to -26.
 */
package com.valdadex.android.util;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;

import java.util.HashMap;

public class MobBindUtils implements PlatformActionListener {

    /**
     * Maps ShareSDK platform names to the "type" strings sent to the server. A platform name
     * outside these three keys yields null for "type".
     */
    private HashMap<String, String> platformTypes = new HashMap<String, String>() {
        {
            put(QQ.NAME, "qq");
            put(Wechat.NAME, "weixin");
            put(SinaWeibo.NAME, "sina");
        }
    };
    private Activity activity;
    private ResponseCallback listener;

    public MobBindUtils(Activity activity, ResponseCallback callback) {
        this.activity = activity;
        this.listener = callback;
    }

    /**
     * Runs only from onComplete, after authorization has succeeded. If the PlatformDb is missing,
     * it fails with -24 and sends no request.
     */
    private void bindPlatformAccount(Platform p) {
        PlatformDb db = p.getDb();
        if (null == db) {
            listener.onFailure("获取授权信息失败", -24);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", db.getUserId());
        params.put("unionid", db.get("unionid"));
        params.put("token", db.getToken());
        params.put("type", platformTypes.get(p.getName()));
        params.put("nickname", db.getUserName());
        params.put("headimgurl", db.getUserIcon());
        // "info" sends the whole stored authorization record as ShareSDK exports it, alongside the
        // single fields above.
        params.put("info", db.exportData());
        // The uid is read from UserSession when the callback arrives, so the account is bound to
        // whoever is signed in at that moment.
        params.put("uid", UserSession.getUid());

        // 绑定APP账号
        MscHttp.postMap(activity, "quicklogin_bindingApp", params, listener);
    }

    // 开始绑定
    public void startBinding(String platformName) {
        // Only the three names known to platformTypes are accepted. Null or any other name fails
        // with -25 before ShareSDK is touched.
        if (null == platformName || (!platformName.equals(QQ.NAME) && !platformName.equals(SinaWeibo.NAME) && !platformName.equals(Wechat.NAME))) {
            // 不认识的第三方
            listener.onFailure("获取授权失败", -25);
            return;
        }


        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            listener.onFailure("绑定失败", -26);
            return;
        }

        // Only WeChat is checked for an installed client here; QQ and Weibo go straight on to
        // authorization.
        if (platformName.equals(Wechat.NAME) && !platform.isClientValid()) {
            // 没有安装微信客户端
            listener.onFailure("请先安装微信客户端", -21);
            return;
        }

        MscApp.doNothing();
        // Cached authorization is removed so the user must authorize again. The listener is set
        // before showUser so that the asynchronous result comes back to this object.
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        listener.onFailure("取消绑定", -22);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The hashMap argument is not read; bindPlatformAccount takes everything from the
        // platform's PlatformDb instead.
        bindPlatformAccount(platform);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        listener.onFailure("获取授权失败", -23);
    }

}
