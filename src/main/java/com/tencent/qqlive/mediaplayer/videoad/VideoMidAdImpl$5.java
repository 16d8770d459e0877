/*
 * Receives the result of a frame capture from the mid-roll ad player. Each success or failure is
 * logged and then passed unchanged to the owning ad object's listener, if one is set.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.capture.CaptureCallback;
import com.tencent.qqlive.mediaplayer.utils.Logger;

class VideoMidAdImpl$5 implements CaptureCallback {
    final VideoMidAdImpl adImpl;

    VideoMidAdImpl$5(VideoMidAdImpl impl) {
        this.adImpl = impl;
    }

    @Override
    public void onCaptureSucceed(int reqid, long pts, int width, int height, Bitmap bitmap, int from) {
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onCaptureSucceed , width: " + width + " height: " + height);
        // The listener is read when the callback fires, so a listener cleared on the owner by then
        // means the result is only logged.
        if (this.adImpl.listener != null) {
            this.adImpl.listener.onCaptureSucceed(reqid, pts, width, height, bitmap, from);
        }
    }

    @Override
    public void onCaptureFailed(int reqid, int errcode) {
        Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onCaptureFailed , errCode: " + errcode);
        if (this.adImpl.listener != null) {
            this.adImpl.listener.onCaptureFailed(reqid, errcode);
        }
    }
}
