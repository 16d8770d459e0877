/*
 * Forwards each download message to downloadCallback when one is set, and stores a message in
 * currentUrl only while that field is still null or empty, so later messages never replace it.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr$ICallBackListener;

class MediaPlayerManager$31
implements TVK_IDownloadMgr$ICallBackListener {
    final MediaPlayerManager our;

    MediaPlayerManager$31(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void downloadCallBack(String message) {
        // Only the first message is kept.
        if (TextUtils.isEmpty(this.our.currentUrl)) {
            this.our.currentUrl = message;
        }
        if (this.our.downloadCallback != null) {
            this.our.downloadCallback.OnDownloadCallback(message);
        }
    }
}
