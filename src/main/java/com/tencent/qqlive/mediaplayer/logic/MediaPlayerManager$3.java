/*
 * Keeps the display surface wired to the player objects the manager owns. On creation and on
 * change it hands the SurfaceHolder to adManager, playerBase and postRollAd, but only when
 * set_display_mul_times is enabled, and a change is ignored while the manager is idle or in
 * STATE_STOPPED_CAN_CONTINUE. Creation and destruction also inform uiController, and they post
 * follow-up work (MediaPlayerManager$3$1 and $3$2) to the manager's handler, so that work runs
 * later on the handler's thread and not inside the surface callback. Destruction skips its posted
 * work in the idle and stopped-can-continue states.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase$IVideoViewCallBack;

class MediaPlayerManager$3
implements IVideoViewBase$IVideoViewCallBack {
    final MediaPlayerManager our;

    MediaPlayerManager$3(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surfaceHolder) {
        if (this.our.mgrState != MediaPlayerManager$PlayerMgrState.STATE_IDLE && this.our.mgrState != MediaPlayerManager$PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
            if (MediaPlayerConfig$PlayerConfig.set_display_mul_times) {
                // Each target is null-checked on its own, but one try covers all three, so a throw
                // from adManager leaves playerBase and postRollAd without the new holder.
                try {
                    if (this.our.adManager != null) {
                        this.our.adManager.setSurfaceHolder(surfaceHolder);
                    }
                    if (this.our.playerBase != null) {
                        this.our.playerBase.setSurfaceHolder(surfaceHolder);
                    }
                    if (this.our.postRollAd != null) {
                        this.our.postRollAd.setSurfaceHolder(surfaceHolder);
                    }
                }
                catch (Throwable throwable) {
                    Logger.log("MediaPlayerManager.java", 0, 20, this.our.logTag, "onSurfaceChanged : " + throwable.toString());
                }
            }
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "onSurfaceChanged, return,state error: " + String.valueOf(this.our.mgrState));
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "onSurfaceCreated, mMgrState:" + String.valueOf(this.our.mgrState) + ", mAdState:" + String.valueOf(this.our.preAdState) + ", MidAdState: " + String.valueOf(this.our.midAdState) + ", mPostrollAdState:" + String.valueOf(this.our.postRollAdState));
        // Unlike a change, creation applies no manager state check: uiController is told and the
        // holder is handed out in every state.
        if (this.our.uiController != null) {
            this.our.uiController.onSurfaceCreated();
        }
        if (MediaPlayerConfig$PlayerConfig.set_display_mul_times) {
            try {
                if (this.our.adManager != null) {
                    this.our.adManager.setSurfaceHolder(surfaceHolder);
                }
                if (this.our.playerBase != null) {
                    this.our.playerBase.setSurfaceHolder(surfaceHolder);
                }
                if (this.our.postRollAd != null) {
                    this.our.postRollAd.setSurfaceHolder(surfaceHolder);
                }
            }
            catch (Throwable throwable) {
                Logger.log("MediaPlayerManager.java", 0, 20, this.our.logTag, "onSurfaceCreated : " + throwable.toString());
            }
        }
        // With no handler the follow-up work is skipped, not run inline.
        if (this.our.handler != null) {
            this.our.handler.post(new MediaPlayerManager$3$1(this));
        }
    }

    @Override
    public void onSurfaceDestory(SurfaceHolder surfaceHolder) {
        // uiController hears of the destruction before the state check, so it is told even when
        // the manager is idle.
        if (this.our.uiController != null) {
            this.our.uiController.onSurfaceDestoryed();
        }
        if (this.our.mgrState == MediaPlayerManager$PlayerMgrState.STATE_IDLE || this.our.mgrState == MediaPlayerManager$PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "OnSurfaceDestory, return,state error: " + String.valueOf(this.our.mgrState));
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, this.our.logTag, "OnSurfaceDestory, State: " + String.valueOf(this.our.mgrState) + ", mAdState: " + String.valueOf(this.our.preAdState) + ", midAdState: " + String.valueOf(this.our.midAdState) + ", postrollAdState: " + String.valueOf(this.our.postRollAdState));
        if (this.our.handler != null) {
            this.our.handler.post(new MediaPlayerManager$3$2(this));
        }
    }
}
