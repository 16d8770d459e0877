/*
 * Creates and loads the mid-roll ad on the manager's video view. Without a view, or when AdFactory
 * returns no ad, midAdState goes back to AD_STATE_NONE. Otherwise user info is refreshed,
 * adErrorCallback is attached, the state is set to AD_STATE_CGIING, and loadMidAd is called with
 * midAdItem's ad info.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;

class MediaPlayerManager$26
implements Runnable {
    final MediaPlayerManager our;

    MediaPlayerManager$26(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        try {
            if (this.our.videoView == null) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "mid ad, view is null:");
                this.our.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
                return;
            }
            Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "start create mid ad");
            this.our.midRollAd = AdFactory.createMidAd(this.our.appContext, this.our.videoView, this.our.adContext);
            if (this.our.midRollAd != null) {
                if (this.our.userInfoListener != null) {
                    // User info is fetched again only when a listener is registered; otherwise the
                    // stored userInfo is sent as it is.
                    this.our.userInfo = this.our.userInfoListener.onGetUserInfo(this.our);
                }
                this.our.midRollAd.setAdListener(this.our.adErrorCallback);
                // The state is set before loadMidAd, so a listener that is called during the load
                // already sees AD_STATE_CGIING.
                this.our.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;
                this.our.midRollAd.loadMidAd(this.our.midAdItem.adInfo, this.our.playerVideoInfo, this.our.definition, this.our.userInfo);
                return;
            }
            this.our.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        }
        catch (Throwable throwable) {
            // This catch only logs, so midAdState keeps whatever value it held when the throw
            // happened.
            Logger.logThrowable(this.our.logTag, throwable);
        }
    }
}
