// Plain stand-in for the GDT (Tencent ads) SDK's template ad view: an empty FrameLayout. The
// stand-in NativeExpressAD never delivers one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
