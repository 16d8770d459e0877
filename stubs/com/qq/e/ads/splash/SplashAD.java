// Plain stand-in for the GDT (Tencent ads) SDK's splash ad: it shows nothing and reports no ad
// (onNoAD on the main looper). The older constructor fetches at once, the newer one on
// fetchAndShowIn.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.ad.NoAd;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        reportNoAd();
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        reportNoAd();
    }

    private void reportNoAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onNoAD(NoAd.error());
            }
        });
    }
}
