// Plain stand-in for the Sina Weibo SDK's request runner: the Weibo service is not rebuilt and no
// account is ever signed in here, so every request fails with a WeiboException (onError on the
// main looper); nothing is sent.
package com.weibo.sdk.android.net;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {
    public static void request(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new WeiboException("Weibo is not available in this build", 401));
            }
        });
    }
}
