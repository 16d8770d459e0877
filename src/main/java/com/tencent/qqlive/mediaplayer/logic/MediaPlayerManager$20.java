/*
 * Handles the answer to a loop ad request for the next video, and acts only while insertAdState is
 * AD_STATE_CGIING, so a late or repeated answer is ignored. On an error it marks the ad done and
 * starts nextVideoInfo through playManager, and reports error 123 if that start throws. On success
 * with a non-empty list it marks the ad playing, starts the first ad URL through the global play
 * manager and removes that URL from the list. A null or empty list resets the state to
 * AD_STATE_NONE.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdLoadCallback;
import com.tencent.qqlive.mediaplayer.videoad.AdPlayItem;

import java.util.List;

class MediaPlayerManager$20
implements AdLoadCallback {
    final MediaPlayerManager our;

    MediaPlayerManager$20(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void onGetAdError(int errCode, boolean flag) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "onGetAdError(), loop ad, onGetAdError, mLoopAdState = " + String.valueOf(this.our.insertAdState));
        if (MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.our.insertAdState) {
            // The state leaves AD_STATE_CGIING before playback starts, so a second error or ad
            // answer for this request fails the guard above.
            this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
            try {
                Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "onGetAdError(), startOnlineOrOfflinePlay, vid = " + this.our.nextVideoInfo.getVid());
                // The usecacheflag value is parsed as a decimal int, so "1" gives 1, and it is 0
                // when the key is absent. A non-numeric value throws NumberFormatException, which
                // the catch below turns into an error report.
                int useCacheFlag = this.our.nextVideoInfo.getOtherParams("usecacheflag") != null ? Integer.valueOf(this.our.nextVideoInfo.getOtherParams("usecacheflag")).intValue() : 0;
                this.our.playId = this.our.playManager.startOnlineOrOfflinePlay(this.our.context, 3, this.our.nextVideoInfo.getCid(), this.our.nextVideoInfo.getVid(), this.our.definition, this.our.nextVideoInfo.isNeedCharge(), this.our.nextVideoInfo.isDrm(), useCacheFlag, this.our.nextVideoInfo.getExtraRequestParamsMap());
            }
            catch (Throwable throwable) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "dealVideoRequest, download start failed, " + throwable.toString());
                // Reports code 123 with extra code 100 and the start position narrowed to int; the
                // catch covers both the parsing and the play start.
                this.our.notifyError(123, 100, 0, (int) this.our.startPosition, "", null);
            }
        }
    }

    @Override
    public void onReceivedAd(List<AdPlayItem> list, long timeMs) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "loop ad, onReceivedAd mLoopAdState:" + String.valueOf(this.our.insertAdState));
        if (MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.our.insertAdState) {
            if (list != null && !list.isEmpty()) {
                this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_PLAYING;
                this.our.adItemList = list;
                Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "loop ad, StartPlayByUrl:" + this.our.adItemList.get(0).getUrl());
                if (FactoryManager.getPlayManager() != null) {
                    this.our.playId = FactoryManager.getPlayManager().StartPlayByUrl(0, 3, 3, "", "", 0, false, TencentVideo.getStaGuid(), 0, 0, this.our.adItemList.get(0).getUrl());
                    // Removing the started item leaves adItemList holding only the ads still to
                    // play, and timeMs is kept in lastReportMs.
                    this.our.adItemList.remove(0);
                    this.our.lastReportMs = timeMs;
                }
                return;
            }
            Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "loop ad, adPlayUrlList is empty");
            this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        }
    }
}
