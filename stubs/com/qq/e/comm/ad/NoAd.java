// Plain stand-in helper for the GDT (Tencent ads) SDK: every ad request of the stand-ins ends in
// "no ad", reported on the main looper as the SDK reports its results.
package com.qq.e.comm.ad;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public final class NoAd {
    /** The SDK's code for a request that found no ad to fill it. */
    public static final int NO_AD = 5004;

    private NoAd() {
    }

    public static AdError error() {
        return new AdError(NO_AD, "no ad (ads are not served in this build)");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
