/*
 * Tracks a corner ad in danmuAdState and ties the main player to it. Showing a landing view or
 * applying a pause ad pauses playerBase; closing the view or applying resume restarts it. On start
 * or error, the ivbAdList entry whose id matches curIvbAdItem is removed; on error or completion,
 * adController3 is released and nulled. Exceptions from pausing or starting the main player are
 * swallowed without a log.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdListener;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdItem;

class MediaPlayerManager$19
implements CornerAdListener {
    final MediaPlayerManager manager;

    MediaPlayerManager$19(MediaPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdStart() {
        // The state is set before the list entry is removed, even when curIvbAdItem is null and
        // nothing is removed.
        this.manager.danmuAdState = MediaPlayerManager.VideoAdState.AD_STATE_PLAYING;
        if (this.manager.ivbAdList != null) {
            for (VideoAdItem videoAdItem : this.manager.ivbAdList) {
                // With curIvbAdItem null every entry is skipped; otherwise only the first entry
                // with the same id is removed.
                if (this.manager.curIvbAdItem == null || videoAdItem.id != this.manager.curIvbAdItem.id) continue;
                this.manager.ivbAdList.remove(videoAdItem);
                // The loop ends right after the removal, so the for-each iterator is not advanced
                // over the changed list.
                break;
            }
        }
    }

    @Override
    public void onAdError(int errorCode, boolean flag) {
        this.manager.danmuAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
        // Both error and completion release the controller; only the error path also removes the
        // list entry.
        if (this.manager.adController3 != null) {
            this.manager.adController3.release();
            this.manager.adController3 = null;
        }
        if (this.manager.ivbAdList != null) {
            for (VideoAdItem videoAdItem : this.manager.ivbAdList) {
                if (this.manager.curIvbAdItem == null || videoAdItem.id != this.manager.curIvbAdItem.id) continue;
                this.manager.ivbAdList.remove(videoAdItem);
                break;
            }
        }
    }

    @Override
    public void onAdCompletion() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ivb onAdCompletion ");
        this.manager.danmuAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
        if (this.manager.adController3 != null) {
            this.manager.adController3.release();
            this.manager.adController3 = null;
        }
    }

    @Override
    public void onLandingViewClosed() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ivb onLandingViewClosed ");
        if (this.manager.playerBase != null) {
            try {
                // Any exception from start() is ignored and not logged.
                this.manager.playerBase.start();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    @Override
    public void onLandingViewWillPresent() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ivb onLandingViewWillPresent ");
        if (this.manager.playerBase != null) {
            try {
                this.manager.playerBase.pause();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    @Override
    public void onPauseAdApplied() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ivb onPauseAdApplied ");
        if (this.manager.playerBase != null) {
            try {
                // Applying a pause ad pauses the main player in the same way as showing a landing
                // view.
                this.manager.playerBase.pause();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    @Override
    public void onResumeAdApplied() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ivb onResumeAdApplied ");
        if (this.manager.playerBase != null) {
            try {
                this.manager.playerBase.start();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

}
