/*
 * Relays post-roll ad events from the ad player into the manager it was built with. Each handler
 * updates the manager's shared adReportData, its quality report and postRollAdState, and forwards
 * user actions to manager.adCallback when one is set. An ad moves from onReceivedAd (PREPARING) to
 * onAdPrepared (PREPARED, then PLAYING if started here) to onAdCompletion. onGetAdError,
 * onPlayAdError and a direct skip each set the state to DONE. adReportData is one object reused
 * for every event, so each handler overwrites its event type, time cost and error code before
 * reporting. Most handlers catch and log any exception, so a failing report or callback does not
 * escape to the ad player.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.report.ReportKeys;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdPlaybackListener;

class MediaPlayerManager$17
implements AdPlaybackListener {
    /**
     * The manager whose fields every handler reads and writes; it is set once in the constructor.
     */
    final MediaPlayerManager manager;

    MediaPlayerManager$17(MediaPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReturnClick(int position) {
        try {
            // Sets the return-click flag to 1 and records the ad position reached, in the units
            // the ad player passes in.
            this.manager.qualityReport.setReturnClick(1);
            this.manager.qualityReport.setAdPlayDuration(position);
            MediaPlayerManager.access$17600(this.manager, position);
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReturnClick post");
            // adCallback is optional; without it the click is only recorded and logged, not
            // forwarded.
            if (this.manager.adCallback != null) {
                this.manager.adCallback.onReturnClick(this.manager);
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
        }
    }

    @Override
    public void onReceivedAd(int adDuration) {
        try {
            // Two events are reported back to back from the same adReportData: GET_AD_SUCCESS with
            // the time since adRequestStartMs, then AD_PREPARE_START with the time cost reset to
            // 0.
            this.manager.adReportData.setEventType(ReportKeys.GET_AD_SUCCESS);
            this.manager.adReportData.setAdDuration(adDuration);
            // Elapsed milliseconds since the request, cast to int; for example, a request at 10000
            // ms and this call at 10350 ms give a time cost of 350.
            this.manager.adReportData.setTimeCost((int)(System.currentTimeMillis() - this.manager.adRequestStartMs));
            this.manager.adReportData.setErrorCode(0);
            this.manager.qualityReport.reportAdEvent(this.manager.context, this.manager.adReportData, MediaPlayerManager.reportMode);
            this.manager.adReportData.setEventType(ReportKeys.AD_PREPARE_START);
            this.manager.adReportData.setAdDuration(adDuration);
            this.manager.adReportData.setTimeCost(0);
            this.manager.adReportData.setErrorCode(0);
            this.manager.qualityReport.reportAdEvent(this.manager.context, this.manager.adReportData, MediaPlayerManager.reportMode);
            // Start time for the AD_PREPARED time cost that onAdPrepared computes.
            this.manager.adPreparingStartMs = System.currentTimeMillis();
            this.manager.qualityReport.setAdDuration(adDuration);
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReceivedAd, ");
            // onAdPrepared later moves this state on to PREPARED.
            this.manager.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_PREPARING;
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
        }
    }

    @Override
    public void onPlayAdError(int errorCode, int position) {
        try {
            // A position of 0 means the ad failed before any playback and is reported as
            // PLAY_AD_ERROR; any other position, for example 5000, is reported as
            // PLAY_AD_ERROR_PLAYED.
            int eventType = position == 0 ? ReportKeys.PLAY_AD_ERROR : ReportKeys.PLAY_AD_ERROR_PLAYED;
            this.manager.adReportData.setEventType(eventType);
            this.manager.adReportData.setPlayDuration(position);
            // Here the time cost carries the play position, not wall-clock time.
            this.manager.adReportData.setTimeCost(position);
            this.manager.adReportData.setErrorCode(errorCode);
            this.manager.qualityReport.reportAdEvent(this.manager.context, this.manager.adReportData, MediaPlayerManager.reportMode);
            this.manager.qualityReport.setAdPlayDuration(position);
            Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnPlayAdError error: " + errorCode);
            this.manager.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
            // Releasing and nulling the ad makes a later onAdPrepared hit its null check and
            // change nothing.
            if (this.manager.postRollAd != null) {
                this.manager.postRollAd.release();
                this.manager.postRollAd = null;
            }
            // While the main player is still STATE_RUNNING, only the state changes and finishing
            // is left pending; in any other state the post-roll is stopped and adCallback is told
            // it finished.
            if (this.manager.playerState3 == MediaPlayerManager.PlayerMgrState.STATE_RUNNING) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnPlayAdError, player is running, so wait: mMgrState:" + String.valueOf(this.manager.playerState3));
            } else {
                this.manager.stopPostrollAdAuto();
                if (this.manager.adCallback != null) {
                    this.manager.adCallback.onPostrollAdFinish(this.manager);
                }
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
        }
    }

    @Override
    public void onGetAdError(int errorCode) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnGetAdError post ad: , error: " + errorCode);
            this.manager.adReportData.setEventType(ReportKeys.GET_AD_ERROR);
            // Same elapsed-time calculation as in onReceivedAd, measured from adRequestStartMs.
            this.manager.adReportData.setTimeCost((int)(System.currentTimeMillis() - this.manager.adRequestStartMs));
            this.manager.adReportData.setErrorCode(errorCode);
            this.manager.qualityReport.reportAdEvent(this.manager.context, this.manager.adReportData, MediaPlayerManager.reportMode);
            // Only the report and the state change here; no callback is made and postRollAd is
            // left as it is.
            this.manager.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
            return;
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
    public void onClickSkip(int position, boolean isSkipDirect, boolean isWarnerVideo) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnClickSkip, isskipDirect: " + isSkipDirect + " isWarnerVideo: " + isWarnerVideo);
            // A direct skip ends the post-roll at once: it records the skip, releases the ad,
            // marks it DONE, stops it and reports the finish. Otherwise adCallback decides what to
            // do, and isWarnerVideo is passed through.
            if (isSkipDirect) {
                this.manager.qualityReport.setSkipClick(1);
                this.manager.qualityReport.setAdPlayDuration(position);
                if (this.manager.postRollAd != null) {
                    this.manager.postRollAd.release();
                    this.manager.postRollAd = null;
                }
                this.manager.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_DONE;
                this.manager.stopPostrollAdAuto();
                if (this.manager.adCallback != null) {
                    this.manager.adCallback.onPostrollAdFinish(this.manager);
                    return;
                }
            } else if (this.manager.adCallback != null) {
                this.manager.adCallback.onClickSkip(this.manager, isWarnerVideo);
                return;
            } else {
                // With no callback and no direct skip, the click is only logged and the ad state
                // is unchanged.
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
    public void onAdDetailClick() {
        // Only the detail-click flag is set; nothing is forwarded to adCallback.
        this.manager.qualityReport.setDetailClick(1);
    }

    @Override
    public void onAdPrepared(long duration) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "PostrollAd OnAdPrepared, mgrState: " + String.valueOf(this.manager.playerState3) + ", duration: " + duration);
            // The ad may already have been released by an error or a skip before preparation
            // finished; in that case nothing changes.
            if (this.manager.postRollAd == null) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "PostrollAd OnAdPrepared, mPostrollAdBase is null , state: " + String.valueOf(this.manager.playerState3));
                return;
            }
            this.manager.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_PREPARED;
            // A preloaded ad skips the AD_PREPARED report, so the time since adPreparingStartMs is
            // reported only for an ad prepared on demand.
            if (!this.manager.postRollAd.isPreloaded()) {
                this.manager.adReportData.setEventType(ReportKeys.AD_PREPARED);
                this.manager.adReportData.setTimeCost((int)(System.currentTimeMillis() - this.manager.adPreparingStartMs));
                this.manager.adReportData.setErrorCode(0);
                this.manager.qualityReport.reportAdEvent(this.manager.context, this.manager.adReportData, MediaPlayerManager.reportMode);
            }
            // The ad starts only once the manager is STATE_COMPLETE; in any other state it stays
            // PREPARED and is not started here.
            if (this.manager.playerState3 != MediaPlayerManager.PlayerMgrState.STATE_COMPLETE) return;
            // If the callback asks to wait, it gets the duration and starting is left to it;
            // otherwise the ad starts here and the state becomes PLAYING.
            if (this.manager.adCallback != null && this.manager.adCallback.shouldWaitPostrollAd()) {
                this.manager.adCallback.onPostrollAdPrepared(this.manager, duration);
                return;
            }
            this.manager.postRollAd.start();
            this.manager.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_PLAYING;
            return;
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onAdCompletion(int position) {
        try {
            Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCompletion post");
            this.manager.qualityReport.setAdPlayDuration(position);
            this.manager.qualityReport.setStep(60);
            this.manager.adReportData.setEventType(ReportKeys.AD_COMPLETE);
            this.manager.adReportData.setPlayDuration(position);
            // As in onPlayAdError, the time cost carries the play position.
            this.manager.adReportData.setTimeCost(position);
            this.manager.adReportData.setErrorCode(0);
            this.manager.qualityReport.reportAdEvent(this.manager.context, this.manager.adReportData, MediaPlayerManager.reportMode);
            // Completion stops the post-roll and notifies adCallback whatever playerState3 is,
            // unlike the error path, which waits while the player is running.
            this.manager.stopPostrollAdAuto();
            if (this.manager.adCallback != null) {
                this.manager.adCallback.onPostrollAdFinish(this.manager);
                return;
            }
        }
        catch (Exception exception) {
            Logger.logException(this.manager.logTag, exception);
            return;
        }
    }

    @Override
    public void onCaptureSucceed(int id, long position, int width, int height, Bitmap bitmap, int times) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ad onCaptureSucceed , width: " + width + " height: " + height + ", times: " + times);
        if (this.manager.adCallback != null) {
            // Only id, size and bitmap reach the callback; position is dropped, and times appears
            // only in the log.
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
    public void onWarnerTipClick() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnWarnerTipClick");
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onWarnerTipClick(this.manager);
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnWarnerTipClick, listener is null");
    }

    @Override
    public void onWarnerBuyViewClick() {
        // Without a handler the click is dropped; with one, the callback runs later on the
        // handler's looper thread rather than in this call.
        if (this.manager.handler != null) {
            this.manager.handler.post(new Runnable(){

                @Override
                public void run() {
                    // adCallback is read when the Runnable runs, not when it was posted, so a
                    // callback cleared in between is seen as null and only logged.
                    if (MediaPlayerManager$17.this.manager.adCallback != null) {
                        MediaPlayerManager$17.this.manager.adCallback.onWarnerBuyViewClick(MediaPlayerManager$17.this.manager);
                        return;
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager$17.this.manager.logTag, "OnWarnerBuyViewClick, listener is null");
                }
            });
        }
    }

    @Override
    public void onCustomEvent() {
        if (this.manager.adCallback != null) {
            this.manager.adCallback.onAdCustomEvent(this.manager);
        }
    }

}
