/*
 * Receives the outcome of a frame capture. On both success and failure it fills a
 * CaptureImageInfo, sends it to qualityReport, and then forwards the result to adCallback if one
 * is set. A success record carries the real width, height and capture count with error code 0. A
 * failure record carries the error code, with zero size and a zero count.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.capture.CaptureCallback;
import com.tencent.qqlive.mediaplayer.utils.Logger;

class MediaPlayerManager$21
implements CaptureCallback {
    final MediaPlayerManager our;

    MediaPlayerManager$21(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void onCaptureSucceed(int captureId, long time, int width, int height, Bitmap bitmap, int times) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "onCaptureSucceed , width: " + width + " height: " + height + ", times: " + times);
        CaptureImageInfo captureImageInfo = new CaptureImageInfo();
        captureImageInfo.setCaptureTimes(times);
        captureImageInfo.setErrCode(0);
        captureImageInfo.setExtraCode(0);
        captureImageInfo.setFormat("jpeg");
        captureImageInfo.setHeight(height);
        captureImageInfo.setWidth(width);
        captureImageInfo.setExtraFlag(0);
        if (this.our.playerBase != null) {
            // Player type 2 gives flag 0 and any other type gives 1; with no playerBase the flag
            // is never set on the record.
            captureImageInfo.setPlayerTypeFlag(this.our.playerBase.getPlayerType() != 2 ? 1 : 0);
        }
        // The quality report goes out before the callback, and it is sent whether or not a
        // callback is registered.
        this.our.qualityReport.reportCaptureImage(this.our.context, captureImageInfo);
        if (this.our.adCallback != null) {
            this.our.adCallback.onCaptureImageSucceed(this.our, captureId, width, height, bitmap);
        }
    }

    @Override
    public void onCaptureFailed(int captureId, int errCode) {
        Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "onCaptureFailed , errCode: " + errCode);
        CaptureImageInfo captureImageInfo = new CaptureImageInfo();
        captureImageInfo.setCaptureTimes(0);
        captureImageInfo.setErrCode(errCode);
        captureImageInfo.setExtraCode(0);
        captureImageInfo.setFormat("jpeg");
        captureImageInfo.setHeight(0);
        captureImageInfo.setWidth(0);
        captureImageInfo.setExtraFlag(0);
        if (this.our.playerBase != null) {
            captureImageInfo.setPlayerTypeFlag(this.our.playerBase.getPlayerType() != 2 ? 1 : 0);
        }
        this.our.qualityReport.reportCaptureImage(this.our.context, captureImageInfo);
        if (this.our.adCallback != null) {
            this.our.adCallback.onCaptureImageFailed(this.our, captureId, errCode);
        }
    }
}
