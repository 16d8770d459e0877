/*
 * Starts the next video through playManager unless the loop ad has moved past its request stage.
 * It acts only when insertAdState is AD_STATE_CGIING or AD_STATE_NONE, and it sets the state to
 * NONE first so that a later answer for the pending loop ad fails any CGIING check.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;

class MediaPlayerManager$28
implements Runnable {
    final MediaPlayerManager our;

    MediaPlayerManager$28(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        if (MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.our.insertAdState || MediaPlayerManager$VideoAdState.AD_STATE_NONE == this.our.insertAdState) {
            try {
                this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
                // Unlike onGetAdError in the loop ad listener, the cache flag here is always 0; a
                // throw reports error 123 with the start position.
                this.our.playId = this.our.playManager.startOnlineOrOfflinePlay(this.our.context, 3, this.our.nextVideoInfo.getCid(), this.our.nextVideoInfo.getVid(), this.our.definition, this.our.nextVideoInfo.isNeedCharge(), this.our.nextVideoInfo.isDrm(), 0, this.our.nextVideoInfo.getExtraRequestParamsMap());
            }
            catch (Throwable throwable) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "dealVideoRequest, download start failed, " + throwable.toString());
                this.our.notifyError(123, 100, 0, (int) this.our.startPosition, "", null);
            }
        }
    }
}
