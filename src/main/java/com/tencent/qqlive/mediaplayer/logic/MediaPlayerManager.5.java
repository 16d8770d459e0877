/*
 * Starts, resumes, stops and seeks a player that puts pre-roll, mid-roll and post-roll ads around
 * a main video, and sends play, ad and seek events to the quality reporters. Each ad slot has its
 * own VideoAdState field, and the manager has playerState. Together these pick the branch a call
 * takes, and a ready ad is always started ahead of the main video. startVideo sends the play-count
 * and ad-start reports. stopPlayback tears down the ad controllers and playerBase, then calls
 * resetPlayerState. seekTo either stores the target for a player not yet created, seeks, or ends
 * playback when the target passes the preview limit.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.danmu.core.DanmuController;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportKeys;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.uicontroller.ui.PlayerUIController;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.AdController2.AdEventListener;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.ExtraAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdItem;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
    /**
     * Static, so all instances share it. It is passed unchanged to every report call here and
     * nothing in this file changes it.
     */
    static int reportMode = 0;
    PlayerHandler mHandler;
    ImageCapturer flowController;
    PlayerUIController uiController;
    VideoAdItem curIvbAdItem;
    TVK_IMediaPlayer.OnGetUserInfoListener userInfoListener;
    DanmuController danmuController;
    IPlayerBase playerBase;
    PreAdController adManager;
    AdBaseController adController;
    AdController2 adController2;
    VideoAdPlayer postRollAd;
    AdController midRollAd;
    CornerAdController adController3;
    ExtraAdController extraAdController;
    /**
     * A positive value means a play session is open on playManager. stopPlayback sets it to -1
     * after calling stopPlay, so the session is not stopped twice.
     */
    int playId;
    IPlayManager playManager;
    TVK_PlayerVideoInfo playerVideoInfo;
    TVK_UserInfo userInfo;
    /**
     * Holds a seek target that seekTo received before playerBase existed.
     */
    long startPosition;
    boolean isLocal;
    private boolean isPrepared;
    boolean adSkipped;
    private boolean autoReport;
    /**
     * Volatile. Set to STATE_RUNNING only when adSkipped or isPrepared is true.
     */
    private volatile PlayerMgrState playerMgrState;
    private IPlayerBase.PlayerState playerState2;
    /**
     * The manager state that startVideo, resumeVideo, stopPlayback and seekTo test before acting.
     */
    PlayerMgrState playerState;
    VideoAdState preAdState;
    VideoAdState postRollAdState;
    VideoAdState midAdState;
    VideoAdState danmuAdState;
    VideoAdState pauseAdState;
    /**
     * When true, startVideo skips the one-time main-video play-count report. The main-video path
     * of startVideo always clears it.
     */
    boolean isAdPaused;
    /**
     * True while a seek is being timed through cgiHelper. The next seek or stop closes that timing
     * with a report. A failed seek sets it back to false.
     */
    boolean isLoop;
    /**
     * Passed to reportPlayCount, then set to 1 after each play-count report.
     */
    private int lastErrorCode2;
    /**
     * Holds the window code passed to setPlayWindowType and reportPlayCount: 2 when
     * getPlayWindowType() is 1, otherwise 1.
     */
    int adErrorCount;
    private int cgiState;
    int playType;
    private String playUrl;
    /**
     * Receives the target of seeks made before the player is prepared.
     */
    private int errorStage;
    int videoHeight;
    int videoWidth;
    /**
     * Makes sure the main-video play count is reported at most once.
     */
    private boolean firstReportSent;
    private boolean isPreloaded;
    private TVK_NetVideoInfo netVideoInfo;
    /**
     * adRequestStartMs, adPreparingStartMs and adPlayStartMs are wall-clock milliseconds.
     * reportAdEvent subtracts them from the current time to get the cost time of each ad phase.
     */
    long adRequestStartMs;
    long adPreparingStartMs;
    long adPlayStartMs;
    String logTag;
    LoadingMonitor eventListener;
    danmuState danmuState;
    Context appContext;
    Context context;
    IVideoViewBase videoView;
    PlayerQualityReport qualityReport;
    ReportManager reporter;
    ReportSession adReport;
    ReportKeys adReportData;
    PlayTimeRecord cgiHelper;

    public void startVideo() {
        try {

            // Example: window type 1 gives adErrorCount 2; window type 0 or 3 gives 1.
            if (1 == playerVideoInfo.getPlayWindowType()) {
                adErrorCount = 2;
            } else {
                adErrorCount = 1;
            }
            qualityReport.setPlayWindowType(adErrorCount);
            qualityReport.setPlayFlags(isAdPaused, isLocal);

            // A pre-roll wins when it is PREPARED, or when it is still PREPARING but adManager
            // already reports it is ready to play.
            if (VideoAdState.AD_STATE_PREPARED == preAdState
                    || (VideoAdState.AD_STATE_PREPARING == preAdState && null != adManager && adManager.isReadyToPlay())) {

                // The state becomes PLAYING before the null check. So even when adManager is null,
                // resumeVideo will take its pre-roll branch.
                preAdState = VideoAdState.AD_STATE_PLAYING;
                if (null == adManager) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, adbase is null");
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "StartVideo pre ad");

                    boolean bReportAdFail = false;
                    try {
                        // True when the controller has no ad. It then suppresses the ad-start and
                        // play-count reports below. If an exception is thrown before this
                        // assignment, it stays false.
                        bReportAdFail = !adManager.hasAd();

                        // User info is refreshed from the listener on each start. Without a
                        // listener, the last stored userInfo is handed on.
                        if (null != userInfoListener) {
                            userInfo = userInfoListener.onGetUserInfo(this);
                        }
                        adManager.setUserInfo(userInfo);
                        reporter.onAdStart();
                        adManager.start();
                        reporter.setAdPlaying(true);
                    } catch (Exception e) {
                        Logger.logException(logTag, e);
                    }

                    //广告数据上报
                    if (true == isLocal) {
                        qualityReport.setSkipPlayCountReport(true);
                    } else {
                        if (!bReportAdFail) {
                            // The ad-start step is reported with zero cost and error code. The
                            // play count then goes out with code 11, where the main-video path
                            // below uses 12.
                            adReport.setStep(ReportSession.STEP_AD_START);
                            adReport.setCostTime(0);
                            adReport.setErrorCode(0);
                            qualityReport.reportPreAdEvent(context, adReport, reportMode);
                            // reportAdEvent later measures the ad's play time from this timestamp.
                            adPlayStartMs = System.currentTimeMillis();
                            qualityReport.setAdBufferTime(-1);
                            Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "广告缓冲就绪开始播放上报播放量");
                            qualityReport.reportPlayCount(context, playUrl, cgiState, 11, lastErrorCode2, adErrorCount, reportMode,
                                    playerVideoInfo.getExtraRequestParamsMap());
                            qualityReport.reportPlayStart(0L, context);
                            // After the count is sent, the same follow-up flags are set as on the
                            // main-video path.
                            isPreloaded = true;
                            lastErrorCode2 = 1;
                        }
                    }

                }
            } else if ((VideoAdState.AD_STATE_PREPARED == midAdState || VideoAdState.AD_STATE_PLAYING == midAdState)
                    && null != midRollAd && midRollAd.isReadyToPlay()) {
                midAdState = VideoAdState.AD_STATE_PLAYING;
                if (null == midAdState) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, mibad is null");
                } else {
                    midRollAd.start();
                }
            } else if (VideoAdState.AD_STATE_PREPARED == postRollAdState && PlayerMgrState.STATE_COMPLETE == playerState) {
                postRollAdState = VideoAdState.AD_STATE_PLAYING;
                if (null == postRollAd) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, adbase is null");
                } else {
                    boolean bReportAdFail = false;
                    // This branch has no inner try, so a failure here lands in the outer catch and
                    // is only logged.
                    bReportAdFail = !postRollAd.hasAd();
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "StartVideo postroll ad");
                    
                    if (null != userInfoListener) {
                        userInfo = userInfoListener.onGetUserInfo(this);
                    }
                    postRollAd.setUserInfo(userInfo);
                    postRollAd.start();
                    
                    //广告数据上报
                    if (!bReportAdFail) {
                        // Post-roll events go through adReportData rather than adReport, and no
                        // play count is sent for them.
                        adReportData.setStep(ReportKeys.STEP_AD_START);
                        adReportData.setCostTime(0);
                        adReportData.setErrorCode(0);
                        qualityReport.reportPostrollAdEvent(context, adReportData, reportMode);
                        adPlayStartMs = System.currentTimeMillis();
                        qualityReport.setAdBufferTime(-1);
                    }

                }

            } else if (VideoAdState.AD_STATE_NONE != preAdState && VideoAdState.AD_STATE_DONE != preAdState) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, ad state is error, state: " + preAdState);
            } else {

                // Main-video path. It is reached only when the pre-roll state is NONE or DONE and
                // no mid-roll or post-roll is due.
                try {
                    if (null == playerBase) {
                        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, mMediaPlayer is null");
                    } else {
                        // Before the main video starts, the ad controllers are told so, and the
                        // pause ad is closed with its state reset to NONE.
                        if (null != adManager)
                            adManager.onMainVideoStart();
                        
                        if (null != adController2) {
                            pauseAdState = VideoAdState.AD_STATE_NONE;
                            adController2.close();
                        }
                        
                        if (null != midRollAd)
                            midRollAd.onMainVideoStart();
                        
                        // When the current definition is the audio-only one, the view is reset
                        // before playback begins.
                        if (null != videoView && null != netVideoInfo && null != netVideoInfo.getCurDefinition()
                                && "audio".equalsIgnoreCase(netVideoInfo.getCurDefinition().getmDefn())) {
                            videoView.resetView();
                        }
                        
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "StartVideo");
                        // playerState is set to RUNNING before playerBase.start(), so it is
                        // already RUNNING if start throws.
                        playerState = PlayerMgrState.STATE_RUNNING;
                        playerBase.start();
                        
                        if (null != danmuController && danmuState == danmuState.STATE_RUNNING) {
                            danmuController.resume();
                        }
                        
                        // The volatile state and playerState2 change only when adSkipped or
                        // isPrepared is true. Otherwise they keep their earlier values.
                        if (adSkipped || isPrepared) {
                            playerMgrState = PlayerMgrState.STATE_RUNNING;
                            playerState2 = IPlayerBase.PlayerState.STARTED;
                        }
                        
                        // The stored size is updated only when both dimensions are positive, so a
                        // zero size reported before decoding keeps the last known values.
                        int w = playerBase.getVideoWidth();
                        int h = playerBase.getVideoHeight();
                        if (w > 0 && h > 0) {
                            this.videoWidth = w;
                            this.videoHeight = h;
                        }
                        
                        reCalculateLogPosition();
                        // The started callback is posted to mHandler, so it runs asynchronously on
                        // the handler's thread rather than inside this call.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != eventListener) {
                                    eventListener.onVideoStarted(MediaPlayerManager.this);
                                }
                            }
                        });
                        // Local playback with autoReport skips the play count. Otherwise the count
                        // is sent only once, with code 12, and only when the ad was not paused.
                        if (true == isLocal && autoReport) {
                            qualityReport.setSkipPlayCountReport(true);
                        } else if (!isAdPaused && !firstReportSent) {
                            // 正片缓冲就绪开始播放上报播放量
                            Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "正片缓冲就绪开始播放上报播放量");
                            qualityReport.reportPlayCount(context, playUrl, cgiState, 12, lastErrorCode2, adErrorCount, reportMode,
                                    playerVideoInfo.getExtraRequestParamsMap());
                            qualityReport.reportPlayStart(0L, context);
                            firstReportSent = true;
                            isPreloaded = true;
                            lastErrorCode2 = 1;
                            reporter.init();
                            // Play timing is not started for play types 2 and 3.
                            if (2 != playType && 3 != playType) {
                                reporter.startPlayTiming();
                            }
                        } else {
                            // This and the check below make isAdPaused false in every case once
                            // the main video has started.
                            isAdPaused = false;
                        }
                        if (true == isAdPaused) {
                            isAdPaused = false;
                        }
                        
                    }
                } catch (IllegalStateException e) {
                    // On IllegalStateException, flowController and the player are stopped and
                    // released. Then handleError is called with fixed codes 123 and 100.
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "StartVideo, IllegalStateException happened: " + e.toString());
                    try {
                        if (flowController != null)
                            flowController.stop();
                        if (null != playerBase)
                            playerBase.release();
                    } catch (Exception ee) {
                        Logger.logException(logTag, ee);
                    }

                    handleError(123, 100, 0, 0, "",  null);
                } catch (Exception e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "StartVideo, Exception happened: " + e.toString());
                    Logger.logException(logTag, e);
                }
            }
        } catch (Exception e) {
            // The outer catch swallows every remaining exception, so startVideo never throws.
            Logger.logException(logTag, e);
        }
    }

    public void resumeVideo() {
        try {
            // A pre-roll in any active state is restarted instead of the main video, and the call
            // returns without touching playerBase.
            if ((VideoAdState.AD_STATE_PLAYING == preAdState || VideoAdState.AD_STATE_CGIING == preAdState || VideoAdState.AD_STATE_PREPARING == preAdState || VideoAdState.AD_STATE_PREPARED == preAdState)) {
                if (null == adManager) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ResumeVideo, mVideoPreAdBase is null");
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ResumeVideo pre ad");

                    adManager.start();
                    if (null != uiController) {
                        uiController.informJustResume(true);
                    }
                }
                return;
            } else if (VideoAdState.AD_STATE_PLAYING == midAdState) {
                if (null == midRollAd) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ResumeVideo, mMidAdBase is null");
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ResumeVideo mid ad");
                    
                    if (null != adController2) {
                        pauseAdState = VideoAdState.AD_STATE_NONE;
                        adController2.close();
                    }
                    
                    midRollAd.start();
                    if (null != uiController) {
                        uiController.informJustResume(true);
                    }
                }
                return;
            } else if (VideoAdState.AD_STATE_PREPARED == midAdState && null != midRollAd) {
                midRollAd.onMainVideoStart();
            }

            // A post-roll that was playing is restarted and the call returns.
            if (VideoAdState.AD_STATE_PLAYING == postRollAdState) {
                if (null == postRollAd) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ResumeVideo,  PostrollAd state is error");
                } else {
                    
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ResumeVideo PostrollAd ad");
                    
                    postRollAd.start();
                    if (null != uiController) {
                        uiController.informJustResume(true);
                    }
                }
                return;
            }
        } catch (Exception e) {
            // If an ad branch throws before its return, the exception is logged and the main-video
            // resume below is still attempted.
            Logger.logException(logTag, e);
        }

        try {
            // The main video resumes only while playerState is RUNNING. Any other state, or a null
            // player, is logged and ignored.
            if (null != playerBase && PlayerMgrState.STATE_RUNNING == playerState) {
                
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ResumeVideo");
                if (null != adController2) {
                    pauseAdState = VideoAdState.AD_STATE_NONE;

                    // The pause ad's listener is detached before the ad is closed.
                    adController2.setEventListener((AdEventListener) (null));
                    adController2.close();
                    
                }
                if (null != uiController && playerState == PlayerMgrState.STATE_RUNNING) {
                    uiController.informJustResume(false);
                }
                
                playerBase.start();
                
                // Danmu resumes unless it is minimized (STATE_MIN or STATE_MIN_PAUSE). A MIN_PAUSE
                // state is restored instead and moves to STATE_RUNNING.
                if (null != danmuController && danmuState != danmuState.STATE_MIN && danmuState != danmuState.STATE_MIN_PAUSE) {
                    danmuController.resume();
                }
                
                if (null != danmuController && danmuState == danmuState.STATE_MIN_PAUSE) {
                    danmuController.restore(true);
                    danmuState = danmuState.STATE_RUNNING;
                }
                
                if (adSkipped || isPrepared) {
                    playerMgrState = PlayerMgrState.STATE_RUNNING;
                    playerState2 = IPlayerBase.PlayerState.STARTED;
                }
                
                // Both reporters resume their timing. qualityReport is null-checked, reporter is
                // not.
                reporter.onResume();
                if(qualityReport != null){
                	qualityReport.onResume();
                }
            } else {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "ResumeVideo, mMediaPlayer is null or state error: " + playerState);
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }

    }

    // Reports the pre-roll ad step reached when playback ends; 0 means "measure the play time now".
    private void reportAdEvent(final int timeElapsedMs) {

        // Example: adPlayStartMs 10000, now 25000, argument 0. The PLAYING case reports a play
        // time of 15000 and a cost time of 15000.
        int elapsedMs = timeElapsedMs;
        
        // Each state reports its own stop step. The cost time runs from the start of that phase:
        // the request for PREPARING, the preparing start for PREPARED, the play start for PLAYING.
        // CGIING sends no cost time.
        switch (preAdState) {
            case AD_STATE_CGIING:
                adReport.setStep(ReportSession.STEP_AD_STOP_IN_CGI);
                adReport.setPlayTime(0);
                adReport.setErrorCode(0);
                qualityReport.reportPreAdEvent(context, adReport, reportMode);
                break;
            case AD_STATE_PREPARING:
                adReport.setStep(ReportSession.STEP_AD_STOP_IN_PREPARING);
                adReport.setPlayTime(0);
                adReport.setCostTime((int)(System.currentTimeMillis() - adRequestStartMs));
                adReport.setErrorCode(0);
                qualityReport.reportPreAdEvent(context, adReport, reportMode);
                break;
            case AD_STATE_PREPARED:
                adReport.setStep(ReportSession.STEP_AD_STOP_IN_PREPARED);
                adReport.setPlayTime(0);
                adReport.setCostTime((int)(System.currentTimeMillis() - adPreparingStartMs));
                adReport.setErrorCode(0);
                qualityReport.reportPreAdEvent(context, adReport, reportMode);
                break;
            case AD_STATE_PLAYING:
                if (0 == elapsedMs) {
                    elapsedMs = (int)(System.currentTimeMillis() - adPlayStartMs);
                }
                adReport.setStep(ReportSession.STEP_AD_STOP_IN_PLAYING);
                adReport.setPlayTime(elapsedMs);
                adReport.setCostTime((int)(System.currentTimeMillis() - adPlayStartMs));
                adReport.setErrorCode(0);
                qualityReport.reportPreAdEvent(context, adReport, reportMode);
                break;
            // NONE, DONE and any other state only log; nothing is reported.
            default:
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "广告事件,当前状态=" + preAdState);
                break;
        }
    }

    @Override
    public void stop() {
        // A plain stop is a full teardown: reports are finished and resources released.
        stopPlayback(false);
    }

    /**
     * Synchronized. When ifSwitchDefinition is true, the buffer report and resources are kept for
     * the continuing video, and isLocal is set to true on every exit.
     */
    private synchronized void stopPlayback(boolean ifSwitchDefinition) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Stop, ifSwitchDefinition: " + ifSwitchDefinition);
        
        if (null != uiController) {
            uiController.resetUI();
        }
        
        // An IDLE manager only resets the UI and logs.
        if (PlayerMgrState.STATE_IDLE == playerState)
        {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Stop, state error: " + playerState);
        }else {
            try {
                try {
                    long cgiTime = System.currentTimeMillis();
                    // An unfinished seek timing is closed here with type 3. seekTo closes it with
                    // type 2.
                    if (isLoop) {
                        cgiHelper.setType(3);
                        cgiHelper.setEndTime(cgiTime);
                        qualityReport.reportSeekEvent(context, cgiHelper, reportMode);
                    }

                    if (null != reporter) {
                        reporter.onStop(ifSwitchDefinition);
                    }

                    if (null != adManager) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Stop, stop ad");
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mPreAdState:"+ preAdState+", PreAd.getAdCurrentPosition():" + adManager.getAdCurrentPosition());
                        // The ad's played position is recorded only when a pre-roll is playing and
                        // has advanced past 0.
                        if (VideoAdState.AD_STATE_PLAYING == preAdState && adManager.getAdCurrentPosition() > 0L) {
                            qualityReport.setAdPlayedPosition((int)adManager.getAdCurrentPosition());
                        }
                        
                        adManager.stopAd();
                        adManager.release();
                                          
                    }
                    
                    // 清晰度切换正片继续播放,不需要停止buff上报
                    if (!ifSwitchDefinition){
                    	// Decode, render, network and buffer stats are copied from the player
                    	// before it is released further down.
                    	if(null != playerBase){
                    		qualityReport.setDecodeStats(playerBase.getDecodeStats());
                    		qualityReport.setRenderStats(playerBase.getRenderStats());
                    		qualityReport.setNetworkStats(playerBase.getNetworkStats());
                    		qualityReport.setBufferStats(playerBase.getBufferStats());
                    	}

                        // The play duration is computed here only if nothing has set it yet.
                        if(qualityReport.getPlayDuration() <= 0L){
                            qualityReport.calcPlayDuration();
                        }
                        finishReport();

                    }

                    if (!ifSwitchDefinition)
                        releaseResources();

                    // Runs after adManager has been released but before preAdState is reset. A
                    // playing pre-roll therefore reports its elapsed time measured from
                    // adPlayStartMs.
                    reportAdEvent(0);
                    if (null != adController2) {
                        pauseAdState = VideoAdState.AD_STATE_NONE;
                        adController2.close();
                    }
                    
                    if (null != adController3) {
                        adController3.close();
                    }

                    // postRollAd is stopped and released but its reference is kept. midRollAd and
                    // adController are cleared to null.
                    if (null != postRollAd) {
                        postRollAd.stopAd();
                        postRollAd.release();
                    }

                    if (null != midRollAd) {
                        midRollAd.stopAd();
                        midRollAd.release();
                        midRollAd = null;
                    }
                    
                    if (null != adController) {
                        adController.stopAd();
                        adController.release();
                        adController = null;
                    }
                    
                } catch (Exception e) {
                    // A failure during ad teardown is logged, and the player teardown below still
                    // runs.
                    Logger.logException(logTag, e);
                }
                
                // Without a player, the play session is still stopped and the state reset before
                // returning.
                if (null == playerBase) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Stop, Pointer 'mMediaPlayer' is NullPointer!!");
                    if (playId > 0 && playManager != null) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId));
                        playManager.stopPlay(playId);
                        playId = -1;
                    }
                    resetPlayerState();
                    
                    if (ifSwitchDefinition)
                        isLocal = true;
                    
                    return;
                }
                
                // The position is read only for the log line.
                long position = playerBase.getCurrentPosition();
                
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Stop, position: " + position);

                if (null != flowController)
                    flowController.stop();

                // The player is released after flowController stops and before the play session
                // closes. The reference is then cleared.
                playerBase.release();
                playerBase = null;

                // The session is stopped, its listener removed and playId set to -1.
                if (playId > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId));
                    playManager.stopPlay(playId);
                    playManager.setPlayListener(null);
                    playId = -1;
                }

                resetPlayerState();
                
                if (ifSwitchDefinition)
                    isLocal = true;
                
            } catch (Exception ne) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Stop, Exception happened: " + ne.toString());
                Logger.logException(logTag, ne);
                
                // Even after an exception, the state is reset, so a later start does not see stale
                // state.
                resetPlayerState();
                if (ifSwitchDefinition)
                    isLocal = true;
            }
        }

    }

    @Override
    public void seekTo(int pos) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "SeekTo, state: " + playerState + ", postionMilsec = " + pos);
        
        // Before the player is prepared: with no player yet, the target is stored in startPosition
        // for later. Otherwise the seek is issued with mode 2 and the target is kept in
        // errorStage.
        if (PlayerMgrState.STATE_IDLE == playerState ||
                PlayerMgrState.STATE_CGIING == playerState ||
                PlayerMgrState.STATE_CGIED == playerState ||
                PlayerMgrState.STATE_PREPARING == playerState)
        {
            // not prepared yet: remember the position for later
            if (null == playerBase) {
                startPosition = pos;
                return;
            }
            
            try {
                playerBase.seekTo(pos, 2);
            } catch (Exception ne) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "SeekTo, Exception happened: " + ne.toString());
                Logger.logException(logTag, ne);
            }
            
            errorStage = pos;
            return;
        }
        
        // Only RUNNING and PREPARED accept a normal seek. Any other state, such as COMPLETE, is
        // rejected with a log.
        if (playerState != PlayerMgrState.STATE_RUNNING && PlayerMgrState.STATE_PREPARED != playerState) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "SeekTo, state error: " + playerState);
            return;
        }

        try {
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "SeekTo, position: " + pos + ", state: " + playerState);
            
            // An active danmu ad is marked DONE, closed and dropped, and the current ad item is
            // cleared.
            if (null != adController3 && danmuAdState != VideoAdState.AD_STATE_NONE && danmuAdState != VideoAdState.AD_STATE_DONE) {
                danmuAdState =  VideoAdState.AD_STATE_DONE;
                adController3.close();
                adController3 = null;
            }
            curIvbAdItem = null;
            
            // The seek goes ahead when there is no net info, the net state is 2, or the target is
            // before the preview end (getPrePlayTime() times 1000). Example: preview 360 gives
            // 360000; seeking to 400000 ends playback instead.
            if (null == netVideoInfo || 2 == netVideoInfo.getState() || pos < netVideoInfo.getPrePlayTime() * 1000L) {
                long cgiTime = System.currentTimeMillis();
                // A previous seek still being timed is reported with type 2 before the new timing
                // starts.
                if (isLoop) {
                    cgiHelper.setType(2);
                    cgiHelper.setEndTime(cgiTime);
                    qualityReport.reportSeekEvent(context, cgiHelper, reportMode);
                }
                
                // Records the start position, the target and the wall-clock time, so the next seek
                // or stop can report this seek.
                isLoop = true;
                cgiHelper.setStartPosition(getCurrentPostion());
                cgiHelper.setSeekPosition(pos);
                cgiHelper.setStartTime(cgiTime);

                playerBase.seekTo(pos, 2);
                // The play session is told about the seek with setPlayingState(playId, 1).
                if (null != playManager)
                    playManager.setPlayingState(playId, 1);

                if (null != danmuController)
                    danmuController.seekTo(pos);

                reporter.onSeek();
                qualityReport.onSeek();
                
            } else { // 用户拖动到预览结束时间点，在应用层拦截
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "seekto(), vod handlePermissionTimeout, preplayTime: " + netVideoInfo.getPrePlayTime());
                // Seeking past the preview limit releases the player and completes playback
                // through handlePlayerComplete(null).
                if (null != playerBase) {
                    playerBase.release();
                    playerBase = null;
                }
                
                handlePlayerComplete(null);
            }
            
        } catch (Exception ne) {
            // A failed seek clears isLoop, so the half-started seek timing is never reported.
            isLoop = false;
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "SeekTo, Exception happened: " + ne.toString());
            Logger.logException(logTag, ne);
        }
    }
}
