/*
 * Runs one media playback session at a time. openLocalVideoByOnline asks playManager for an MP4
 * URL, opens playerBase with it and registers a connectivity receiver. A 400 ms timer task is
 * driven by startStatTimer and stopStatTimer, and sampleNetSpeed turns received-byte totals into
 * speed figures for qualityReport and reporter. Every failure goes through callOnErrorCB. That
 * method may defer the error while a pre-roll ad is active; otherwise it records it, maps the what
 * code to the code handed to adCallback, and calls resetState. resetState stops the player, the
 * play session, the ads, the timer and the view work, and returns the shared state fields to idle
 * so the instance can open another video.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.FrameLayout;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.cache.service.CacheManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.danmu.core.DanmuController;
import com.tencent.qqlive.mediaplayer.live.LivePlayer;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase$PlayerState;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.report.ReportManager.ReportListener;
import com.tencent.qqlive.mediaplayer.uicontroller.api.PlayerUIController;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.TaskExecutor;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.AdController.AdControllerListener;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.AdController2.AdEventListener;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController.CornerAdListener;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController.PreAdListener;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdItem;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer.AdPlaybackListener;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase$IVideoViewCallBack;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The fields below hold one session's state. resetState and resetPlaybackStats put almost all of
 * them back to idle values, so a later open starts from a known baseline.
 */
@SuppressLint({"HandlerLeak"})
public class MediaPlayerManager implements TVK_IMediaPlayer {
    // Static, so one value is shared by every instance. It is passed to reportCgiRecord when a
    // looping CGI request fails.
    static int reportMode = 0;
    MediaPlayerManager$EventHandler handler;
    PlayerUIController uiController;
    // Holds an error that callOnErrorCB deferred because a pre-roll ad was active and
    // DefinitionHelper.pendingErrorEnabled was set. Only callOnErrorCB writes it here.
    private MediaPlayerManager$PendingError pendingPlayParams;
    LiveProgInfo liveProgInfo;
    List<VideoAdItem> midAdList;
    List<VideoAdItem> ivbAdList;
    private ArrayList<Integer> errorCodes;
    private ReportListener reportListener;
    private HashMap<String, VideoInfo> videoInfoCache;
    DanmuController danmuController;
    IPlayerBase playerBase;
    PreAdController adManager;
    AdBaseController adController;
    AdController2 adController2;
    VideoAdPlayer postRollAd;
    AdController midRollAd;
    CornerAdController adController3;
    // Works together with jumpHelper: startStatTimer schedules jumpHelper on this timer every 400
    // ms, and stopStatTimer cancels and clears both.
    private Timer progressTimer;
    LivePlayer liveController;
    private HandlerThread handlerThread;
    private boolean forceFlag;
    // playId, pendingPlayId and livePlayId use -1 after reset. Code here only treats a value above
    // 0 as a live session to stop.
    int pendingPlayId;
    int playId;
    int livePlayId;
    IPlayManager playManager;
    EventDispatcher eventDispatcher;
    TVK_PlayerVideoInfo playerVideoInfo;
    TVK_PlayerVideoInfo nextVideoInfo;
    private int mediaFormat;
    private int maxRetry;
    long startPosition;
    long skipEnd;
    String definition;
    boolean isLocal;
    private boolean isSwitching;
    boolean adSkipped;
    private boolean isPrepared;
    // Volatile and read by callOnErrorCB before resetPlaybackStats sets it to STATE_IDLE. This
    // snapshot is the state the player was in when the error happened.
    private volatile MediaPlayerManager$PlayerMgrState playerState;
    private IPlayerBase$PlayerState playerState2;
    private volatile boolean isOpenPending;
    private long adStartTime;
    private long adElapsedTime;
    private int networkType;
    private int bitrateKbps;
    private boolean hasBuffered;
    // The manager's lifecycle state. Opening sets it to PREPARING, a deferred error sets it to
    // ERROR, and resetState sets it to IDLE.
    MediaPlayerManager$PlayerMgrState playerState3;
    MediaPlayerManager$VideoAdState preAdState;
    MediaPlayerManager$VideoAdState postRollAdState;
    MediaPlayerManager$VideoAdState midAdState;
    MediaPlayerManager$VideoAdState adFinishState;
    MediaPlayerManager$VideoAdState danmuAdState;
    MediaPlayerManager$VideoAdState insertAdState;
    boolean isAdShowing;
    boolean continueFlag;
    private boolean isAdPaused;
    boolean isLoop;
    private int lastErrorCode;
    private int lastBufferPos;
    int adReportCount;
    int adPlayCount;
    int adLoadCount;
    int adErrorCount;
    private int cgiState;
    private boolean isReplay;
    boolean hasRequestedNextAd;
    boolean isAdEnabled;
    private boolean isCgiTooLate;
    boolean isLiveStream;
    // Holds the playerState3 value from before the latest open. callOnErrorCB uses it with
    // isLiveStream to choose the coarse live error mapping.
    private MediaPlayerManager$PlayerMgrState pendingMgrState;
    boolean isAacSwitched;
    private boolean isMuted;
    private boolean isStarted;
    boolean isDefinitionSwitched;
    int playType;
    private String lastUrl;
    private String[] backupUrls;
    private String captureImageUrl;
    private int bufferCount;
    private int bufferPercent;
    private int playStatCount;
    private long adRequestStartMs;
    private int errorStage;
    private String defaultStreamDumpInfo;
    private int cachePercent;
    // Despite the name, sampleNetSpeed keeps the previous total received byte count here as its
    // baseline. Zero means no baseline yet.
    private long adPlayMs;
    private boolean firstReportSent;
    private boolean bufferReportSent;
    private boolean seekReportSent;
    private int bufferCounter;
    private int bufferTime;
    private int currentDraw;
    private TVK_NetVideoInfo netVideoInfo;
    long cgiRequestTime;
    int adIndex;
    boolean isProxyPlayer;
    IVideoViewBase currentVideoView;
    private Map<String, String> extraParams;
    private boolean cacheOpened;
    private int cacheServiceType;
    String logTag;
    PlayTimeStats liveInfoCache;
    String currentUrl;
    IVideoViewBase$IVideoViewCallBack viewCallBack;
    LoadingMonitor eventListener;
    private StatTimerTask jumpHelper;
    // sampleNetSpeed does its work once every bufferRetry calls. curBufferCount counts the calls
    // since the last sample.
    private int bufferRetry;
    private int curBufferCount;
    // Connectivity-change receiver. It is registered at most once per session by
    // openLocalVideoByOnline and unregistered in resetState.
    private MediaPlayerManager$MediaPlayerReceiver playlistHandler;
    MediaPlayerManager$danmuState danmuState;
    boolean controllerEnabled;
    private boolean danmuEnabled;
    private int cgiRetryCount;
    int cacheTaskId;
    private MediaPlayerManager$PlayerMgrState lastMgrState;
    Context context;
    IVideoViewBase videoView;
    PlayerEventListener adCallback;
    PlayerQualityReport qualityReport;
    ReportManager reporter;
    // Running speed statistics in sampleNetSpeed: count of accepted samples, total of bytes per
    // second, and average in KB/s.
    MediaPlayerManager$BufferConfig playPosTimer;
    PlayTimeRecord cgiHelper;

    // Opens the current playId's MP4 stream through playerBase. Every failure path stops the play
    // session, detaches its listener and calls callOnErrorCB with model 123. The what code depends
    // on the failure: 107 for an empty URL, 100 when playManager is null, the exception's own code
    // for InternException, and 102 for any other exception.
    private void openLocalVideoByOnline(int playType, long position) {
        try {
            isLiveStream = true;
            // Saves the pre-open state before switching to PREPARING. Errors raised from this open
            // then see the earlier state in pendingMgrState.
            pendingMgrState = playerState3;
            this.playType = playType;
            playerState3 = MediaPlayerManager$PlayerMgrState.STATE_PREPARING;
            extraParams = null;
            setPlayType(playType);
            if (playManager != null) {
                String url = playManager.buildPlayURLMP4(playId, true);
                String captureUrl = playManager.buildCaptureImageURLMP4(playId, true);
                if (TextUtils.isEmpty(url)) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                            "openLocalVideoByOnline, build url is null");
                    // The error code is read before stopPlay, so it comes from the session that is
                    // being stopped.
                    int errorCode = 0;
                    if (playId > 0 && playManager != null) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId));
                        errorCode = playManager.getErrorCode(playId);
                        playManager.stopPlay(playId);
                        playManager.setPlayListener(null);
                    }
                    callOnErrorCB(123, 107, errorCode, 0, "", null);
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                            "openLocalVideoByOnline, mLastUrl: " + url + "pos: " + position + ", skipend: " + skipEnd);
                    lastUrl = url;
                    // An empty capture-image URL falls back to the playback URL, so
                    // captureImageUrl is always set once a URL was built.
                    if (TextUtils.isEmpty(captureUrl)) {
                        captureImageUrl = lastUrl;
                    } else {
                        captureImageUrl = captureUrl;
                    }
                    isOpenPending = false;
                    // Opens at the requested position with the session's skipEnd. If
                    // playerVideoInfo is null, the exception lands in the generic catch and is
                    // reported as 102.
                    playerBase.openPlayerByUrl(lastUrl, backupUrls, position, skipEnd, playerVideoInfo.isOnlyAudio());
                    if (adCallback != null) {
                        adCallback.onInfo(this, 38, null);
                    }
                    // The null check keeps a second open in the same session from registering a
                    // duplicate receiver. resetState unregisters it and sets the field back to
                    // null.
                    if (playlistHandler == null) {
                        playlistHandler = new MediaPlayerManager$MediaPlayerReceiver(this);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        context.registerReceiver(playlistHandler, filter);
                    }
                }
            } else {
                // With playManager null, the inner playManager check below fails too. No session
                // is stopped, and errorCode stays 0.
                Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                        "openLocalVideoByOnline, fmt error: " + mediaFormat);
                int errorCode = 0;
                if (playId > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId));
                    errorCode = playManager.getErrorCode(playId);
                    playManager.stopPlay(playId);
                    playManager.setPlayListener(null);
                }
                callOnErrorCB(123, 100, errorCode, 0, "", null);
            }
        } catch (MediaPlayerManager$InternException e) {
            Logger.logException(logTag, e);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                    "openLocalVideoByOnline error: " + e.getErrorMessage());
            int errorCode = 0;
            if (playId > 0) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                        "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId));
                errorCode = playManager.getErrorCode(playId);
                playManager.stopPlay(playId);
                playManager.setPlayListener(null);
            }
            callOnErrorCB(123, e.getErrorCode(), errorCode, 0, "", null);
        } catch (Exception e) {
            Logger.logException(logTag, e);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                    "openLocalVideoByOnline,open error: " + e.toString());
            int errorCode = 0;
            if (playId > 0) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                        "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId));
                errorCode = playManager.getErrorCode(playId);
                playManager.stopPlay(playId);
                playManager.setPlayListener(null);
            }
            callOnErrorCB(123, 102, errorCode, 0, "", null);
        }
    }

    // Calls uiController.informPreLoad when the position is inside the last 3000 ms of a known
    // positive duration, unless preloading is disabled. Example: duration 120000 and position
    // 117500 is past 117000, so it triggers. Nothing here prevents repeated calls while the
    // position stays in that window.
    protected void checkPreLoad() {
        if (!UIconfig.Settings.preloadDisabled && (this.uiController != null && getDuration() > 0 && getCurrentPostion() > getDuration() - 3000)) {
            this.uiController.informPreLoad();
        }
    }

    protected void sampleNetSpeed() {
        long preLength;
        long curLength;
        long curTimeEscape;
        // When not playing, the byte baseline is cleared. The first sample after resuming then
        // spans the whole byte total since 0, and it is dropped if it reaches the cap below.
        if (!isRunningPlaying()) {
            this.adPlayMs = 0;
            return;
        }
        // Every call counts as one tick. Work is done only on the bufferRetry-th tick, and the
        // divisor below treats each tick as 400 ms, the period startStatTimer schedules.
        curBufferCount++;
        if (this.curBufferCount >= this.bufferRetry) {
            if (this.playerBase != null && isProxyPlayer) {
                // For playType 1 the remaining buffered time comes from the buffer percent.
                // Example: duration 200000 ms, 50 percent and position 60000 give (100000 - 60000)
                // / 1000 = 40 s. Other types use the player's buffered duration in seconds.
                if (1 == this.playType) {
                    int percent = this.playerBase.getBufferPercent();
                    this.playManager.setRemainTime(playId, (int) ((((getDuration() * percent) / 100) - getCurrentPostion()) / 1000));
                } else {
                    this.playManager.setRemainTime(playId, (int) (this.playerBase.getBufferedDuration() / 1000));
                }
            }
            // Example: bufferRetry 5 gives a 2000 ms period. If 1,000,000 bytes arrived since the
            // baseline, the speed is 500,000 bytes per second.
            preLength = this.adPlayMs;
            curLength = DeviceUtils.getTotalRxBytes(context);
            // bytes received per second over the last sampling period
            curTimeEscape = (long) ((curLength - preLength) * 1000.0 / (this.bufferRetry * 400));
            this.adPlayMs = curLength;

            // A negative speed (the byte counter went down) or one of 8388608 bytes per second or
            // more is not counted. The baseline still moves forward.
            if (curTimeEscape >= 0 && curTimeEscape < 8388608) {
                qualityReport.addNetSpeed(curTimeEscape);
                if (reporter != null) {
                    // The reporter gets the current speed in KB/s; qualityReport gets raw bytes
                    // per second.
                    reporter.setCurrentSpeed((int) (curTimeEscape / 1024L));
                }
                this.playPosTimer.count++;
                this.playPosTimer.total = (int) (this.playPosTimer.total + curTimeEscape);
                if (this.playPosTimer.count > 0) {
                    // The average is in KB/s. Example: count 4 with total 2,048,000 gives 512,000
                    // / 1024 = 500. The count is at least 1 after the increment, so the division
                    // is guarded.
                    this.playPosTimer.average = (this.playPosTimer.total / this.playPosTimer.count) / 1024;
                    // The two reports are staggered. qualityReport gets the average at counts 10,
                    // 20 and so on; reporter gets it at counts 1, 11, 21 and so on.
                    if (this.playPosTimer.count % 10 == 0) {
                        qualityReport.setAverageNetSpeed(this.playPosTimer.average);
                    }
                    if (this.playPosTimer.count % 10 == 1 && reporter != null) {
                        reporter.setAverageSpeed(this.playPosTimer.average);
                    }
                }
            }
            // The tick counter restarts whether or not the sample was accepted.
            this.curBufferCount = 0;
        }
    }

    // Handles every playback error. It may defer the error behind a running pre-roll ad. Otherwise
    // it reports it, maps what to the code handed to adCallback, and tears the session down with
    // resetState before notifying adCallback.
    final void callOnErrorCB(int model, int what, int dwErrorCode, int position, String detail, Object extra) {
        int errorType;

        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "callOnErrorCB = " + model + ",what = " + what + ",dwErrorCode= " + dwErrorCode + ", position: " + position + ", detail: " + detail);
        // These four ad states mean a pre-roll ad is requesting, preparing, prepared or playing.
        if (this.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_CGIING || this.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING
                || this.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARING || this.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "callOnErrorCB, preAd is running, so wait, model:" + model
                    + ",what = " + what + ",extra= " + position);

            // With deferral enabled, the error is stored in pendingPlayParams and the method
            // returns. No reporting, reset or callback happens yet. Without deferral, the pre-roll
            // ad is marked done and stopped, and the error goes on.
            if (DefinitionHelper.pendingErrorEnabled) {
                playerState3 = MediaPlayerManager$PlayerMgrState.STATE_ERROR;
                pendingPlayParams = new MediaPlayerManager$PendingError(this);
                pendingPlayParams.model = model;
                pendingPlayParams.what = what;
                pendingPlayParams.errorCode = dwErrorCode;
                pendingPlayParams.position = position;
                pendingPlayParams.detail = detail;
                pendingPlayParams.extra = extra;
                return;
            }

            if (this.adManager != null) {
                this.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                this.adManager.stop();
            }
        }
        if (this.reporter != null) {
            this.reporter.onPlayError(model, what, dwErrorCode, position, detail);
        }

        // Captured before resetPlaybackStats below sets playerState to STATE_IDLE. The mapping
        // further down needs the state at the time of the error.
        MediaPlayerManager$PlayerMgrState stateAtError = playerState;
        if (qualityReport != null) {
            qualityReport.setErrorModel(model);
            // With a detail code, the two codes and their signs are joined into one number, with 0
            // for positive and 1 otherwise. Example: what 1006 and detail -5 give "1006" + "5" +
            // "0" + "1" = 1006501. If parsing fails, what is the fallback.
            if (dwErrorCode != 0) {
                String whatFlag = what > 0 ? "0" : "1";
                String codeFlag = dwErrorCode > 0 ? "0" : "1";
                qualityReport.setErrorCode(DataUtil.parseLong(Math.abs(what) + "" + Math.abs(dwErrorCode) + whatFlag + codeFlag, what));
            } else {
                qualityReport.setErrorCode(what);
            }

            qualityReport.setDetailErrorCode(dwErrorCode);
            long curtime = System.currentTimeMillis();
            // 对于循环去cgi失败的情况，汇报去cgi结束时间
            if (isLoop) {
                cgiHelper.setStep(3);
                cgiHelper.setEndTime(curtime);
                qualityReport.reportCgiRecord(context, cgiHelper, MediaPlayerManager.reportMode);
            }
            if (playerBase != null) {
                qualityReport.setDecoderType(playerBase.getDecoderType());
                qualityReport.setRenderType(playerBase.getRenderType());
                qualityReport.setVideoFrameCount(playerBase.getVideoFrameCount());
                qualityReport.setDroppedFrameCount(playerBase.getDroppedFrameCount());
            }
            // This report finishing and stats reset run only when qualityReport exists.
            // resetPlaybackStats runs again unconditionally after resetState.
            finishReport();
            resetPlaybackStats();
        }

        // The full table is used unless isSwitching is set while the player was running or
        // prepared. In that case the code collapses to 202, 203 or 204. Example: what 1003, not
        // switching and not live, maps to 201. An unlisted what such as 5000 is passed through as
        // 5000.
        if (!isSwitching || (stateAtError != MediaPlayerManager$PlayerMgrState.STATE_RUNNING
                && stateAtError != MediaPlayerManager$PlayerMgrState.STATE_PREPARED)) {
            // A live stream whose pre-open state was running or prepared uses the same coarse
            // 202/203/204 mapping as the switching case.
            if (isLiveStream && (pendingMgrState == MediaPlayerManager$PlayerMgrState.STATE_RUNNING
                    || pendingMgrState == MediaPlayerManager$PlayerMgrState.STATE_PREPARED)) {
                if (2001 == what) {
                    errorType = 202;
                } else if (1006 == what || 1007 == what) {
                    errorType = 203;
                } else {
                    errorType = 204;
                }
            } else if (2011 == what || 2012 == what || 2013 == what || 1001 == what || 1003 == what
                    || 1004 == what || 1005 == what || 1012 == what || 1013 == what || 1008 == what) {
                errorType = 201;
            } else if (2041 == what || 2042 == what || 1009 == what || 1016 == what ||
                    1010 == what || 1002 == what || 1014 == what || 1011 == what) {
                errorType = 204;
            } else if (1006 == what || 1007 == what || 2005 == what) {
                errorType = 203;
            } else if (2001 == what) {
                errorType = 202;
            } else if (2000 == what || 1000 == what) {
                errorType = 200;
            } else {
                errorType = what;
            }
        } else if (2001 == what) {
            errorType = 202;
        } else if (1006 == what || 1007 == what) {
            errorType = 203;
        } else {
            errorType = 204;
        }

        // By the time onError is called, the manager is already reset and idle.
        resetState();
        resetPlaybackStats();
        this.playerBase = null;
        if (this.adCallback != null) {
            this.adCallback.onError(this, model, errorType, position, detail, extra);
        }
    }

    // Tears the session down in order: danmu, cache, player, play session, state fields, timer,
    // view, ad controllers, handler messages, live play, caches, handler thread and receiver. Each
    // release step is guarded by a null check, so calling it twice only repeats field resets.
    final void resetState() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "reset, game over");
        this.danmuEnabled = false;
        // The danmu controller is stopped only if it has left STATE_INIT.
        if (danmuController != null && danmuState != MediaPlayerManager$danmuState.STATE_INIT) {
            this.danmuController.stop();
            this.danmuState = MediaPlayerManager$danmuState.STATE_INIT;
        }
        // A cache task is stopped only for the two listed play modes, and only when is_shouq and
        // cacheOpened are both set. A failure is logged and does not stop the rest of the reset.
        if (MediaPlayerConfig$PlayerConfig.is_shouq && this.cacheOpened) {
            if ((this.playerVideoInfo != null) && !TextUtils.isEmpty(this.playerVideoInfo.getPlayMode())
                    && (this.playerVideoInfo.getPlayMode().equals("extern_video_output")
                    || this.playerVideoInfo.getPlayMode().equals("cache_video"))) {
                try {
                    CacheManager.getInstance().stopCache(this.cacheServiceType, this.cacheTaskId);
                    this.cacheTaskId = 0;
                } catch (Throwable th) {
                    Logger.logException(this.logTag, th);
                }
            }
        }
        // A failure in stop is logged, and playerBase is cleared either way.
        if (this.playerBase != null) {
            try {
                this.playerBase.stop();
            } catch (Throwable th2) {
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "reset," + th2.toString());
            }
            this.playerBase = null;
        }
        // Ends the play session, detaches its listener and marks playId as having no session.
        if (this.playId > 0 && this.playManager != null) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId));
            this.playManager.stopPlay(this.playId);
            this.playManager.setPlayListener(null);
            this.playId = -1;
        }
        // The manager state and every ad state return to their initial values, so the next open
        // starts without a leftover ad flow.
        this.playerState3 = MediaPlayerManager$PlayerMgrState.STATE_IDLE;
        this.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        this.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        this.postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        this.danmuAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        this.insertAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        this.adFinishState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
        this.lastMgrState = MediaPlayerManager$PlayerMgrState.STATE_IDLE;
        this.pendingMgrState = MediaPlayerManager$PlayerMgrState.STATE_IDLE;
        this.isReplay = false;

        // Cancels the 400 ms stat task and its timer.
        stopStatTimer();

        this.currentUrl = "";
        this.mediaFormat = 0;
        this.maxRetry = 0;
        this.isSwitching = false;
        this.isLiveStream = false;
        this.bufferPercent = 0;
        this.bufferCount = 0;
        this.startPosition = 0;
        this.adElapsedTime = 0;
        this.definition = "";
        this.isLocal = false;
        this.continueFlag = false;
        this.isAdPaused = false;
        this.playId = -1;
        this.pendingPlayId = -1;
        this.lastErrorCode = 0;
        this.lastBufferPos = 0;
        this.adReportCount = 0;
        this.adPlayCount = 0;
        this.adLoadCount = 0;
        this.adErrorCount = 0;
        this.cgiState = 1;
        this.hasRequestedNextAd = false;
        this.isCgiTooLate = false;
        this.cgiRequestTime = 0;
        this.isLiveStream = false;
        this.isAdEnabled = false;
        this.isLoop = false;
        this.isAacSwitched = false;
        this.isAdShowing = false;
        this.isMuted = false;
        this.isStarted = false;
        this.errorStage = -1;
        this.isDefinitionSwitched = false;
        this.forceFlag = false;
        this.reportListener = null;
        this.netVideoInfo = null;
        this.errorCodes = null;
        this.adSkipped = false;
        this.isPrepared = false;
        this.defaultStreamDumpInfo = "";
        this.ivbAdList = null;
        this.midAdList = null;
        this.defaultStreamDumpInfo = "";
        this.nextVideoInfo = null;
        this.isProxyPlayer = false;
        this.cgiRetryCount = 0;
        this.adRequestStartMs = 0;

        // The listener is detached before the dispatcher is dropped.
        if (eventDispatcher != null) {
            eventDispatcher.setListener(null);
            eventDispatcher = null;
        }

        // View work runs inline when there is no view or the caller is already on the main looper.
        // Otherwise it is posted to the UI thread.
        if (this.videoView == null || Looper.myLooper() == Looper.getMainLooper()) {
            if (this.videoView != null) {
                if (this.videoView != null && danmuController != null) {
                    ((FrameLayout) this.videoView).removeView(danmuController.getView());
                    this.danmuController = null;
                }

                // When the config map has keep_last_frame equal to "true" (any case), the view is
                // not reset and the UI is not re-added, so the last frame stays shown.
                boolean keepFrame = playerVideoInfo != null && playerVideoInfo.getConfigMap() != null &&
                        !TextUtils.isEmpty(playerVideoInfo.getConfigMap().get("keep_last_frame"))
                        && playerVideoInfo.getConfigMap().get("keep_last_frame").equalsIgnoreCase("true");

                if (!keepFrame) {
                    this.videoView.resetView();
                    if (UIconfig.Settings.readdUIOnReset &&
                            this.controllerEnabled && uiController != null) {
                        uiController.readdUI();
                    }
                }

                // The view callback is removed whether or not the frame is kept.
                this.videoView.removeViewCallBack(this.viewCallBack);
            }
        } else {
            // View operations have to run on the main thread
            this.currentVideoView = this.videoView;
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentVideoView != null) {
                        currentVideoView.resetView();
                        currentVideoView.removeViewCallBack(viewCallBack);
                    }
                }
            });
        }
        // Each ad controller has its listener cleared before release, so release cannot call back
        // into this manager. Each sits in its own try, so one failure does not skip the others.
        if (adManager != null) {
            try {
                adManager.setListener((PreAdListener) null);
                adManager.release();
                adManager = null;
            } catch (Exception err) {
                Logger.logException(logTag, err);
            }
        }
        try {
            if (adController != null) {
                adController.setListener(null);
                adController.release();
                adController = null;
            }
        } catch (Exception err) {
            Logger.logException(logTag, err);
        }
        if (midRollAd != null) {
            try {
                midRollAd.setListener((AdControllerListener) null);
                midRollAd.release();
                midRollAd = null;
            } catch (Exception err) {
                Logger.logException(logTag, err);
            }
        }

        if (adController2 != null) {
            try {
                adController2.setListener((AdEventListener) null);
                adController2.release();
                adController2 = null;
            } catch (Exception err) {
                Logger.logException(logTag, err);
            }
        }

        if (adController3 != null) {
            try {
                adController3.setListener((CornerAdListener) null);
                adController3.release();
                adController3 = null;
            } catch (Exception err) {
                Logger.logException(logTag, err);
            }
        }

        if (postRollAd != null) {
            try {
                postRollAd.setListener((AdPlaybackListener) null);
                postRollAd.release();
                postRollAd = null;
            } catch (Exception err) {
                Logger.logException(logTag, err);
            }
        }
        if (this.liveController != null) {
            this.liveController.setListener(null);
        }
        // A null token removes every pending callback and message on this handler.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        // A live play session is stopped only when a live id above 0 and a controller exist; its
        // program info is dropped with it.
        if (this.livePlayId > 0 && this.liveController != null) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "reset, stop livePlay, mLivePlayID: " + this.livePlayId);
            this.liveController.stopPlay(this.livePlayId);
            this.livePlayId = -1;
            this.liveProgInfo = null;
        }
        if (this.videoInfoCache != null) {
            this.videoInfoCache.clear();
            this.videoInfoCache = null;
        }
        // Quitting the handler thread ends its looper; the field is cleared so a later session
        // creates a new one.
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread = null;
        }
        if (liveInfoCache != null) {
            liveInfoCache.stop();
        }

        // An unregister failure is swallowed, and in that case playlistHandler stays set.
        if (this.playlistHandler != null) {
            try {
                context.unregisterReceiver(playlistHandler);
                playlistHandler = null;
            } catch (Exception e) {
            }
        }
    }

    // 重置播放统计信息
    private void resetPlaybackStats() {
        // Clears the speed baseline, the report-sent flags, the buffer counters and both player
        // state fields. callOnErrorCB reads playerState before calling this.
        this.adPlayMs = 0;
        this.firstReportSent = false;
        this.bufferReportSent = false;
        this.seekReportSent = false;
        this.bufferCounter = 0;
        this.bufferTime = 0;
        this.currentDraw = 0;
        this.hasBuffered = false;
        this.adStartTime = 0;
        this.adIndex = 0;
        this.bitrateKbps = 0;
        this.networkType = 0;
        this.cachePercent = 0;
        this.playerState = MediaPlayerManager$PlayerMgrState.STATE_IDLE;
        this.playerState2 = IPlayerBase$PlayerState.IDLE;
        this.isOpenPending = false;
        this.playStatCount = 0;
    }

    // Uses indexOfKey rather than checking get for null, so a key mapped to null returns null.
    // Example: a missing key 5 returns "Unknown(id=5)".
    private String getErrorName(SparseArray<String> errors, int key) {
        if (errors.indexOfKey(key) >= 0) {
            return errors.get(key);
        }
        return "Unknown(id=" + key + ")";
    }

    // Builds the task and the timer only when they are missing. The task runs first at once and
    // then every 400 ms. Since a TimerTask can be scheduled only once, stopStatTimer clears both
    // fields so the next start builds new ones.
    private void startStatTimer() {
        if (this.jumpHelper == null) {
            this.jumpHelper = new StatTimerTask(this);
            this.jumpHelper.setEnabled(true);
        }
        if (this.progressTimer == null) {
            try {
                this.progressTimer = new Timer("MediaPlayerManager.startStatTimer");
                this.progressTimer.schedule(this.jumpHelper, 0, 400);
            } catch (Exception e) {
                Logger.logException(this.logTag, e);
            }
        }
    }

    // The task is disabled before cancel so a run already in progress can see the flag. Purge
    // removes cancelled tasks from the queue before the timer is cancelled. Both fields are
    // cleared for startStatTimer.
    private void stopStatTimer() {
        try {
            if (this.jumpHelper != null) {
                this.jumpHelper.setEnabled(false);
                this.jumpHelper.cancel();
                this.jumpHelper = null;
            }
            if (this.progressTimer != null) {
                this.progressTimer.purge();
                this.progressTimer.cancel();
                this.progressTimer = null;
            }
        } catch (Exception e) {
            Logger.logException(this.logTag, e);
        }
    }
}
