// Plain stand-in for the Baidu mobads SDK's native ad data. The stand-in BaiduNative never
// delivers one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
