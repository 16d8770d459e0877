/*
 * Starts the two push services, both keyed by the channel from UserSession. preInit only
 * pre-initialises Umeng. init then initialises Umeng fully as a phone device and registers its
 * push agent, which logs the device token or the error. Last, init starts JPush, with debug mode
 * following UserSession.
 */
package com.valdadex.android.service;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.valdadex.android.core.UserSession;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the push services: Umeng (pre-initialised in every process, registered in full once)
 * and JPush.
 */
public class PushHelper {
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    private static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static void preInit(Context context) {
        // This only pre-initialises Umeng. Pushes are not registered until init runs.
        UMConfigure.preInit(context, UMENG_APPKEY, UserSession.getChannel());
    }

    public static void init(Context context) {
        UMConfigure.init(context, UMENG_APPKEY, UserSession.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
        // Registration finishes asynchronously. The outcome is only logged and is not retried
        // here.
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d("PushHelper", "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.d("PushHelper", "push not registered: " + errCode + " " + errDesc);
            }
        });
        // Debug mode is set before JPush is initialised on the next line.
        JPushInterface.setDebugMode(UserSession.isDebugMode());
        JPushInterface.init(context);
    }
}
