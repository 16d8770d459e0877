/*
 * A second report listener with the same test: it reports an ad in progress from the manager's
 * pre-roll, post-roll and mid ad states.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.report.ReportListener;

class MediaPlayerManager$25
implements ReportListener {
    final MediaPlayerManager our;

    MediaPlayerManager$25(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public boolean isAdInProgress() {
        // Because && groups first, a preAdState of AD_STATE_PLAYING alone gives true; with
        // pre-roll none or done, the post-roll ad and the mid ad decide the result.
        return this.our.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE
                && this.our.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE
                || this.our.postRollAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARING
                || this.our.postRollAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED
                || this.our.postRollAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING
                || this.our.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING;
    }
}
