// Plain stand-in for the GDT (Tencent ads) SDK's self-rendered native ad loader: every request
// reports no ad (onNoAD on the main looper).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.ad.NoAd;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onNoAD(NoAd.error());
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
