/*
 * Relays mid-roll ad events into the manager and keeps midAdState, adFinishState, isAdShowing and
 * the main player in step. An ad moves from onReceivedMidAd (PREPARING) to onMidAdPrepared
 * (PREPARED, with an optional countdown sent to adCallback), through onMidAdCountDown ticks, to
 * onAdCountDownCompletion, which pauses the main content and starts midRollAd, and then to
 * onMidAdCompletion. Completion, a direct skip and a play error share one resume step. The manager
 * is set RUNNING, and the main player restarted, only from PREPARED or RUNNING with no ad showing;
 * then midRollAd is released and adCallback is told the mid ad finished. adController2 is closed,
 * and pauseAdState cleared, when a mid ad is prepared and again when the countdown completes.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdControllerListener;

import java.util.List;

class MediaPlayerManager$18
implements AdControllerListener {
    /**
     * The manager shared by all handlers; it is set once in the constructor.
     */
    final MediaPlayerManager manager;

    MediaPlayerManager$18(MediaPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceivedMidAd(List<String> list, long l) {
        // The ad list and the long argument are not used; only the state moves to PREPARING.
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReceivedMidAd, ");
        this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_PREPARING;
    }

    @Override
    public void onGetMidAdError(int errorCode, boolean flag) {
        Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnGetMidAdError post ad: , error: " + errorCode);
        try {
            // A fetch error resets the mid-ad state and releases the ad without touching the main
            // player or calling adCallback.
            this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
            this.manager.adFinishState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
            this.manager.isAdShowing = false;
            if (this.manager.midRollAd != null) {
                this.manager.midRollAd.release();
                this.manager.midRollAd = null;
            }
            return;
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onPlayMidAdError(int errorCode, int position) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnPlayMidAdError error: " + errorCode);
            this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
            this.manager.adFinishState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
            // This inner try keeps a failure to restart the main player from skipping the cleanup
            // below, so isAdShowing is cleared and the ad released either way.
            try {
                // The manager resumes only from PREPARED or RUNNING; in any other state it is left
                // as it is and only a log line is written.
                if (this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_PREPARED || this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_RUNNING) {
                    this.manager.playerState3 = MediaPlayerManager.PlayerMgrState.STATE_RUNNING;
                    this.manager.isAdPaused = false;
                    // isAdShowing is read here before it is cleared below. onAdCountDownCompletion
                    // sets it when the main player was already paused, and in that case the main
                    // player is not restarted.
                    if (!this.manager.isAdShowing) {
                        this.manager.playerBase.start();
                    }
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnPlayMidAdError, mgr state error, so wait!, state: " + String.valueOf(this.manager.playerState3));
                }
            }
            catch (Exception exception) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnPlayMidAdError, Resume exception: " + exception.toString());
            }
            // Cleared only after the resume check, which depends on the old value.
            this.manager.isAdShowing = false;
            if (this.manager.midRollAd != null) {
                this.manager.midRollAd.release();
                this.manager.midRollAd = null;
            }
            if (this.manager.adCallback != null) {
                this.manager.adCallback.onMidAdFinish(this.manager);
                return;
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onMidAdPrepared(long countdown, long duration) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnMidAdPrepared, mgrState: " + String.valueOf(this.manager.playerState3) + ", countdown: " + countdown + ", duraton: " + duration);
        try {
            this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_PREPARED;
            // Any controller in adController2 is closed, and pauseAdState cleared, as soon as a
            // mid ad is ready.
            if (this.manager.adController2 != null) {
                this.manager.pauseAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
                this.manager.adController2.close();
            }
            // A countdown of 0 or less sends nothing; for example, countdown 5 with duration 15
            // calls onMidAdCountDownStart(manager, 5, 15).
            if (this.manager.adCallback != null && countdown > 0) {
                this.manager.adCallback.onMidAdCountDownStart(this.manager, countdown, duration);
                return;
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onMidAdCountDown(long countdown) {
        // Ticks of 0 or less are dropped; the end of the countdown arrives through
        // onAdCountDownCompletion instead.
        if (this.manager.adCallback != null && countdown > 0) {
            this.manager.adCallback.onMidAdCountDown(this.manager, countdown);
        }
    }

    @Override
    public void onAdCountDownCompletion() {
        try {
            // Nothing happens if midRollAd has already been released, for example by a fetch or
            // play error.
            if (this.manager.midRollAd != null) {
                // For a continue-playing ad the main player is neither paused nor stopped;
                // adCallback is told, then gets onMidAdStart with the ad's duration.
                if (this.manager.midRollAd.isContinuePlaying()) {
                    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCountDownCompletion, IsContinuePlaying, notify UI");
                    if (this.manager.adController2 != null) {
                        this.manager.pauseAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
                        this.manager.adController2.close();
                    }
                    if (this.manager.adCallback != null) {
                        this.manager.adCallback.onMidAdContinuePlaying(this.manager);
                    }
                    if (this.manager.adCallback != null) {
                        this.manager.adCallback.onMidAdStart(this.manager, this.manager.midRollAd.getDuration());
                    }
                } else {
                    if (this.manager.playerBase != null) {
                        long position = this.manager.playerBase.getCurrentPosition();
                        // A main player that is already paused keeps its state, and isAdShowing is
                        // set, which later stops the resume step from restarting it. A playing one
                        // is paused so the ad can take over.
                        if (this.manager.playerBase.isPaused()) {
                            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCountDownCompletion, pause state, position: " + position + ", breakPosition: " + this.manager.midAdItem.breakPosition);
                            this.manager.isAdShowing = true;
                        } else {
                            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCountDownCompletion, start mid ad, position: " + position + ", breakPosition: " + this.manager.midAdItem.breakPosition);
                            // A pause failure is only logged, and the ad still starts below.
                            try {
                                this.manager.playerBase.pause();
                            }
                            catch (Exception exception) {
                                Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCountDownCompletion, pause exception: " + exception.toString());
                            }
                        }
                    } else {
                        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCountDownCompletion, start mid ad, mediaplayer is null");
                    }
                    if (this.manager.adController2 != null) {
                        this.manager.pauseAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
                        this.manager.adController2.close();
                    }
                    if (this.manager.midRollAd != null) {
                        // The state becomes PLAYING before start() is called.
                        this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_PLAYING;
                        this.manager.midRollAd.start();
                    }
                    if (this.manager.adCallback != null) {
                        this.manager.adCallback.onMidAdStart(this.manager, this.manager.midRollAd.getDuration());
                        return;
                    }
                }
            }
            return;
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onMidAdCompletion(int position) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnMidAdCompletion, mgrState: " + String.valueOf(this.manager.playerState3));
            this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
            // Same resume and cleanup sequence as onPlayMidAdError, with the same order rules
            // around isAdShowing.
            this.manager.adFinishState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
            try {
                if (this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_PREPARED || this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_RUNNING) {
                    this.manager.playerState3 = MediaPlayerManager.PlayerMgrState.STATE_RUNNING;
                    this.manager.isAdPaused = false;
                    if (!this.manager.isAdShowing) {
                        this.manager.playerBase.start();
                    }
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnMidAdCompletion, mgr state error, so wait!, state: " + String.valueOf(this.manager.playerState3));
                }
            }
            catch (Exception exception) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnMidAdCompletion, Resume exception: " + exception.toString());
            }
            this.manager.isAdShowing = false;
            if (this.manager.midRollAd != null) {
                this.manager.midRollAd.release();
                this.manager.midRollAd = null;
            }
            if (this.manager.adCallback != null) {
                this.manager.adCallback.onMidAdFinish(this.manager);
                return;
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onAdDetailClick() {
    }

    @Override
    public void onClickSkip(int position, boolean isSkipDirect, boolean isWarnerVideo) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnClickSkip, isskipDirect: " + isSkipDirect + " isWarnerVideo: " + isWarnerVideo);
            // A direct skip releases the ad first, then runs the same resume step as completion,
            // clears isAdShowing and notifies onMidAdFinish.
            if (isSkipDirect) {
                if (this.manager.midRollAd != null) {
                    this.manager.midRollAd.release();
                    this.manager.midRollAd = null;
                }
                this.manager.midAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
                this.manager.adFinishState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
                try {
                    // As in the completion path, a direct skip resumes only from PREPARED or
                    // RUNNING.
                    if (this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_PREPARED || this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_RUNNING) {
                        this.manager.playerState3 = MediaPlayerManager.PlayerMgrState.STATE_RUNNING;
                        this.manager.isAdPaused = false;
                        if (!this.manager.isAdShowing) {
                            this.manager.playerBase.start();
                        }
                    } else {
                        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnClickSkip, mgr state error, so wait!, state: " + String.valueOf(this.manager.playerState3));
                    }
                }
                catch (Exception exception) {
                    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnMidAdCompletion, Resume exception: " + exception.toString());
                }
                this.manager.isAdShowing = false;
                if (this.manager.adCallback != null) {
                    this.manager.adCallback.onMidAdFinish(this.manager);
                    return;
                }
            } else if (this.manager.adCallback != null) {
                this.manager.adCallback.onClickSkip(this.manager, isWarnerVideo);
                return;
            } else {
                Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnClickSkip, lis is null, SkipAD");
                return;
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onReturnClick(int position) {
        try {
            // Unlike the post-roll listener, no quality report is updated; the click is only
            // logged and forwarded.
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReturnClick post");
            if (this.manager.adCallback != null) {
                this.manager.adCallback.onReturnClick(this.manager);
                return;
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onFullScreenClick() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnFullScreenClick ");
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onFullScreenClick(this.manager);
        }
    }

    @Override
    public void onExitFullScreenClick() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnExitFullScreenClick ");
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onExitFullScreenClick(this.manager);
        }
    }

    @Override
    public void onWarnerTipClick() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnWarnerTipClick");
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onWarnerTipClick(this.manager);
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnWarnerTipClick, listener is null");
    }

    @Override
    public void onCaptureSucceed(int id, long position, int width, int height, Bitmap bitmap, int times) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ad onCaptureSucceed , width: " + width + " height: " + height + ", times: " + times);
        // Only id, size and bitmap reach the callback; position is dropped, and times appears only
        // in the log.
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onCaptureSucceed(this.manager, id, width, height, bitmap);
        }
    }

    @Override
    public void onCaptureFailed(int id, int errCode) {
        Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "ad onCaptureFailed , errCode: " + errCode);
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onCaptureFailed(this.manager, id, errCode);
        }
    }

    @Override
    public void onCustomEvent() {
        // Forwarded with no state change and no log.
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onAdCustomEvent(this.manager);
        }
    }

}
