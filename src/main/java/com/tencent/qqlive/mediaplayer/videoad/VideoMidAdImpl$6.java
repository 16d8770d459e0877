/*
 * Ties the mid-roll ad player's lifetime to the video surface. Surface creation is handed back to
 * the owner. On destruction the surface is marked gone, and while an ad is loading the countdown
 * view is closed, the playback position is kept and the player is released. When no ad is loading,
 * destruction only flags that the ad URL must be fetched again.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.logic.DefinitionHelper;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase$IVideoViewCallBack;

class VideoMidAdImpl$6 implements IVideoViewBase$IVideoViewCallBack {
    final VideoMidAdImpl adImpl;

    VideoMidAdImpl$6(VideoMidAdImpl impl) {
        this.adImpl = impl;
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        this.adImpl.onSurfaceCreate();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder) {
    }

    @Override
    public void onSurfaceDestory(SurfaceHolder holder) {
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "OnSurfaceDestory");
        // Set first so that reportPlayPosition in the ad listener returns 0 from here on.
        this.adImpl.surfaceDestroyed = true;
        if (this.adImpl.isLoadingAd) {
            try {
                if (!(this.adImpl.adCountView == null || !DefinitionHelper.closeAdViewOnSurfaceDestroy)) {
                    this.adImpl.adCountView.close();
                }
                // The position is saved only in AD_STATE_PLAYING; in any other state the earlier
                // startPosition is left as it is.
                if (this.adImpl.adState == VideoMidAdImpl$AdState.AD_STATE_PLAYING) {
                    this.adImpl.startPosition = this.adImpl.mediaPlayer.getCurrentPosition();
                }
                Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "CloseAdVideoBySurfaceDestroy\uff0c mLastPlayPosition: " + this.adImpl.startPosition);
                if (this.adImpl.mediaPlayer != null) {
                    // The player is paused before it is released, and the field is cleared so that
                    // later callbacks, which check for a null player, leave it alone.
                    this.adImpl.pauseAd();
                    this.adImpl.mediaPlayer.release();
                    this.adImpl.mediaPlayer = null;
                    return;
                }
                return;
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
                return;
            }
        }
        this.adImpl.needRefetchUrl = true;
    }
}
