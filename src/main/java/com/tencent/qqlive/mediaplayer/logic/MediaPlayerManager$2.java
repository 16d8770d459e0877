/*
 * Runs as a deferred check on a MediaPlayerManager. If the manager has reached STATE_CGIED while
 * the pre-roll ad is still requesting, already done or absent, it tells adCallback about the
 * timeout and moves on to the main video through playVideoAfterAd. In any other combination of
 * states it does nothing.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;

class MediaPlayerManager$2
implements Runnable {
    /**
     * The manager whose state fields are read and whose methods are called; it is set once in the
     * constructor.
     */
    final MediaPlayerManager our;

    MediaPlayerManager$2(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        // The ad did not get going in time: skip it and start the video itself.
        if (this.our.mgrState == MediaPlayerManager$PlayerMgrState.STATE_CGIED
                && (MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.our.preAdState
                || MediaPlayerManager$VideoAdState.AD_STATE_DONE == this.our.preAdState
                || MediaPlayerManager$VideoAdState.AD_STATE_NONE == this.our.preAdState)) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "OpenMediaPlayerByUrl, ad timeout, need play video");
            if (this.our.adCallback != null) {
                this.our.adCallback.onAdTimeout(this.our);
            }
            // The callback hears of the timeout before playVideoAfterAd runs, so it can react
            // before the main video starts.
            this.our.playVideoAfterAd();
        } else if (this.our.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PLAYING
                && this.our.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PREPARING
                && this.our.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED) {
        }
    }
}
