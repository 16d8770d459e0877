// Plain stand-in for the GDT (Tencent ads) SDK's self-rendered native ad data. The stand-in
// NativeAD never delivers one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
