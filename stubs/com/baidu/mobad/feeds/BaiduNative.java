// Plain stand-in for the Baidu mobads SDK's native ad loader: every request fails with
// LOAD_AD_FAILED (onNativeFail on the main looper); no ad is shown.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode code);

        void onNativeLoad(List<NativeResponse> list);
    }
}
