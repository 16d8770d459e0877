// Plain stand-in for the GDT (Tencent ads) SDK's splash ad listener. The older SDK generation
// lacks onADExposure/onADLoaded, and the app implements both generations, so those two default.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    default void onADExposure() {
    }

    default void onADLoaded(long expireTimestamp) {
    }
}
