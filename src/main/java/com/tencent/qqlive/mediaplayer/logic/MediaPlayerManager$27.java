/*
 * Creates the loop ad for nextVideoInfo on the video view and starts its request, with
 * adPauseCallback as the listener. A missing view, no ad from AdFactory, or an exception each
 * reset insertAdState to AD_STATE_NONE, so the manager never waits on a request that did not
 * start.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;

class MediaPlayerManager$27
implements Runnable {
    final MediaPlayerManager our;

    MediaPlayerManager$27(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        if (this.our.videoView == null) {
            this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
            Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "loop ad, view is null:");
            return;
        }
        try {
            Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "start create loop ad");
            this.our.adBase = AdFactory.createLoopAd(this.our.appContext, this.our.videoView, this.our.adContext);
            if (this.our.adBase != null) {
                if (this.our.userInfoListener != null) {
                    // User info is refreshed on each creation only when a listener is registered;
                    // otherwise the last stored value goes into loadAd.
                    this.our.userInfo = this.our.userInfoListener.onGetUserInfo(this.our);
                }
                // AD_STATE_CGIING is set before the listener is attached and loadAd runs, so an
                // answer that arrives during loadAd passes a CGIING check such as the one in the
                // loop ad callbacks.
                this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;
                this.our.adBase.setAdListener(this.our.adPauseCallback);
                this.our.adBase.loadAd(this.our.nextVideoInfo, this.our.definition, this.our.userInfo);
                return;
            }
            this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        }
        catch (Exception exception) {
            this.our.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
            Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "loop ad, e:" + exception.toString());
        }
    }
}
