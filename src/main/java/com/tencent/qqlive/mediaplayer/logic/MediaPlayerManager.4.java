/*
 * Coordinates the main video player with the pre-roll, mid-roll, post-roll and pause ad
 * controllers, using playerState3 and the preAdState, midAdState and postRollAdState fields as
 * shared state that every method checks before acting. When the surface is destroyed,
 * stopPlayerOnSurfaceDestroy stops whichever ad is active and may release the main player, saving
 * the resume position in adDuration. continueLastPlay later either asks for a new play URL or
 * reopens the saved one at that position, but only when playerState3 is
 * STATE_STOPPED_CAN_CONTINUE. start and pause send each call to the active ad or to the main
 * player, and onClickPause may also load a pause ad.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.danmu.controller.DanmuController;
import com.tencent.qqlive.mediaplayer.live.LivePlayer;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.uicontroller.core.PlayerUIController;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;
import com.tencent.qqlive.mediaplayer.videoad.MidAdController;
import com.tencent.qqlive.mediaplayer.videoad.PostAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import java.util.ArrayList;

/**
 * Turns off Android lint's HandlerLeak check, which warns about Handler subclasses declared as
 * inner classes.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer
{
    private int                          mediaFormat;

    SparseArray<String>                  definitionNames;

    IVideoViewBase                 videoView;

    long                                 cgiStartTime;

    /**
     * Resume position saved by stopPlayerOnSurfaceDestroy and passed to openMediaPlayer by
     * continueLastPlay. It is copied from startPosition when the main player had not started
     * playing, and from getCurrentPosition otherwise.
     */
    private long                         adDuration;

    private boolean                      isDestroyed;

    /**
     * Duration read from the player when the surface is destroyed, or 0 in the no-ad branch when
     * the player was still before STATE_PREPARED.
     */
    private long                         adElapsedTime;

    /******************************************************************************
     * null,播放器没有准备 preparing,播放器准备中 prepared,播放器准备完毕,可以播放 running,播放中
     ***************************************************************************/
    private volatile PlayerMgrState      playerState;

    /**
     * Set to PAUSED, together with playerState set to STATE_RUNNING, by both pause paths, but only
     * once isPrepared or adSkipped is true.
     */
    private IPlayerBase.PlayerState      playerState2;

    /**
     * Position used as the resume point when the player had not yet started playing.
     * continueLastPlay sets it to adDuration after reopening the player.
     */
    long                       startPosition;

    long                       endPosition;

    boolean                              isCgiSuccess;

    private ArrayList<Integer>           errorCodes;

    boolean                              adSkipped;

    int                          playType;

    private String[]                     backupUrls;

    private String                       playUrl;

    private String                       lastUrl;

    PlayTimeRecord                 cgiHelper;

    private long                         lastBufferTime;

    private final int                    playerType;

    /**
     * Holds the value playerState3 had when stopPlayerOnSurfaceDestroy began, before any branch
     * changes it.
     */
    private MediaPlayerManager.PlayerMgrState  lastMgrState;

    private boolean                      isPrepared;

    /**
     * Set to true each time continueLastPlay gets past its state check.
     */
    private boolean                      continueFlag;

    /**
     * When true, start() posts the first-frame cost report to mHandler after starting a prepared
     * main video.
     */
    boolean                              needPostStartTask;

    String                               logTag;

    Context                      context;

    PlayerUIController             uiController;

    boolean                              isAacSwitched;

    MidAdController               midRollAd;

    AdController2                  adController2;

    AdBaseController               adController;

    PreAdController                adManager;

    DanmuController                danmuController;

    /** 当前弹幕状态 */
    danmuState                   danmuState;

    private boolean                      isDanmuCached;

    /** 分辨率名称（普通，高清...） */
    String                       definition;

    Context                      appContext;

    MediaPlayerManager.VideoAdState     midAdState;

    MediaPlayerManager.VideoAdState     preAdState;

    MediaPlayerManager.VideoAdState     postRollAdState;

    MediaPlayerManager.VideoAdState     adFinishState;

    ImageCapturer                flowController;

    LoadingMonitor               eventListener;

    /**
     * Main player state that start, stopPlayerOnSurfaceDestroy and continueLastPlay branch on.
     * STATE_STOPPED_CAN_CONTINUE is the only state from which continueLastPlay will resume.
     */
    MediaPlayerManager.PlayerMgrState   playerState3;

    PostAdController             postRollAd;

    PlayerQualityReport          qualityReport;

    TVK_IMediaPlayer.OnGetUserInfoListener userInfoListener;

    Object                       adContext;

    TVK_PlayerVideoInfo          playerVideoInfo;

    TVK_UserInfo                 userInfo;

    ReportManager                reporter;

    private AdController2.AdEventListener        adEventListener;

    LivePlayer                   liveController;

    IPlayManager                 playManager;

    IPlayerBase                  playerBase;

    /**
     * Handle returned by liveController.getLiveInfo for live play types.
     */
    int                          livePlayId;

    /**
     * Session ID from playManager.startOnlineOrOfflinePlay. Only values above 0 are passed to
     * stopPlay, and the field is reset to -1 afterwards to mark that no session is open.
     */
    int                          playId;

    PlayerEventListener          adCallback;

    EventHandler                 mHandler;

    /**
     * Synchronized so that a surface teardown cannot overlap with other synchronized calls on this
     * manager.
     */
    final synchronized void stopPlayerOnSurfaceDestroy() {
        // Taken first, because the branches below overwrite playerState3.
        lastMgrState = playerState3;
        adFinishState = midAdState;
        // Checks ads in a fixed order: pre-roll first, then mid-roll, both counted as active in
        // CGIING, PREPARING, PREPARED or PLAYING. Post-roll comes next, counted only while
        // PLAYING. Only the first matching branch runs.
        if ((preAdState == VideoAdState.AD_STATE_PLAYING ||
                preAdState == VideoAdState.AD_STATE_CGIING ||
                preAdState == VideoAdState.AD_STATE_PREPARING ||
                preAdState == VideoAdState.AD_STATE_PREPARED) && adManager != null) {
            //在前贴里
            if (adManager == null) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OnSurfaceDestory, pointer is null");
            } else {
                try {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mPreAdState:"
                            + preAdState + ", PreAd.getAdCurrentPosition():" + adManager.getAdCurrentPosition());
                    // The pre-roll break point is recorded only while the ad is actually playing
                    // and has moved past position 0.
                    if (preAdState == VideoAdState.AD_STATE_PLAYING && adManager.getAdCurrentPosition() > 0) {
                        //上报前贴断点
                        qualityReport.setPreAdPosition((int) adManager.getAdCurrentPosition());
                    }
                    adManager.stopAd();
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                }
            }
            try {
                // During a pre-roll the main video has not played yet, so the resume point is the
                // requested start position.
                adDuration = startPosition;
                // The main player is torn down only if it was preparing or prepared behind the
                // pre-roll. In any other state only a log line is written.
                if ((playerState3 == PlayerMgrState.STATE_PREPARED
                        || playerState3 == PlayerMgrState.STATE_PREPARING) && playerBase != null) {
                    // The duration is read only once the player is prepared. While it is still
                    // preparing, adElapsedTime keeps its previous value.
                    if (playerState3 == PlayerMgrState.STATE_PREPARED) {
                        adElapsedTime = (int) playerBase.getDuration();
                    }
                    releasePlayer();
                    // Unlike the other branches, this sets STATE_CGIED. continueLastPlay returns
                    // early for that state, while playUrl stays as it was.
                    playerState3 = PlayerMgrState.STATE_CGIED;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "OnSurfaceDestory, pread, stop player, lastPosition: " + adDuration
                                    + " isPaused: " + playerBase.isPaused());
                    isDestroyed = false;
                    if (errorCodes != null) {
                        // Inserts playType at the front of the list, ahead of any earlier entries.
                        errorCodes.add(0, playType);
                    }
                    try {
                        // Errors from pause are ignored so that release still runs.
                        playerBase.pause();
                    } catch (Exception e) {

                    }
                    playerBase.release();
                    // Cleared so that later null checks in pause, onClickPause and this method see
                    // that there is no player.
                    playerBase = null;
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "OnSurfaceDestory, pread, stop player, mgrState: " + playerState3);
                }
            } catch (Exception e) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                        "OnSurfaceDestory,stop mediaplayer, Exception happened: " + e.toString());
            }
        } else if ((midAdState == VideoAdState.AD_STATE_PLAYING ||
                midAdState == VideoAdState.AD_STATE_CGIING ||
                midAdState == VideoAdState.AD_STATE_PREPARING ||
                midAdState == VideoAdState.AD_STATE_PREPARED) && midRollAd != null) {
            //在中插里
            if (midRollAd == null) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OnSurfaceDestory, midAdBase pointer is null");
            } else {
                try {
                    midRollAd.stopAd();
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                }
            }
            try {
                // Example: if the main video was prepared but not started, startPosition becomes
                // the resume point. If it was running and getCurrentPosition returns 90000, then
                // 90000 is resumed.
                if (playerState3 == PlayerMgrState.STATE_PREPARED){
                    adDuration = startPosition;
                    adElapsedTime = (int) playerBase.getDuration();
                }else {
                    adDuration = (int) playerBase.getCurrentPosition();
                    adElapsedTime = (int) playerBase.getDuration();
                }
                releasePlayer();
                // Lets continueLastPlay reopen the main video after the mid-roll was cut off.
                playerState3 = PlayerMgrState.STATE_STOPPED_CAN_CONTINUE;
                Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                        "OnSurfaceDestory, midad, stop player, lastPosition: " + adDuration
                                + " isPaused: " + playerBase.isPaused());
                isDestroyed = false;
                if (flowController != null) {
                    flowController.stop();
                }
                try {
                    playerBase.pause();
                } catch (Exception e) {
                }
                playerBase.release();
                playerBase = null;
            } catch (Exception e) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                        "OnSurfaceDestory,stop mediaplayer, Exception happened: " + e.toString());
            }
        } else if (postRollAdState == VideoAdState.AD_STATE_PLAYING && postRollAd != null) {
            //在后贴里
            if (postRollAd == null) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OnSurfaceDestory, pointer is null");
            } else {
                try {
                    // Only the post-roll ad is stopped here. The main player, playerState3 and the
                    // saved position are left unchanged.
                    postRollAd.stopAd();
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                }
            }
        } else  {
            //没在广告
            try {
                // While the URL request is still pending or has just returned, there is no started
                // player whose position could be saved. Clearing playUrl makes continueLastPlay
                // send a new request instead of reopening.
                if (playerState3 == PlayerMgrState.STATE_CGIING
                        || playerState3 == PlayerMgrState.STATE_CGIED) {
                    //stop流程
                    playUrl = "";
                    backupUrls = null;
                    lastUrl = "";
                    playerState3 = PlayerMgrState.STATE_STOPPED_CAN_CONTINUE;
                    return;
                }
                if (playerBase == null) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                            "OnSurfaceDestory,Pointer 'mMediaPlayer' is NullPointer!!");
                } else {
                    if (playerState3 == PlayerMgrState.STATE_CGIING
                            || playerState3 == PlayerMgrState.STATE_CGIED
                            || playerState3 == PlayerMgrState.STATE_PREPARING) {
                        // While the player is still preparing its duration is not known, so
                        // adElapsedTime is reset to 0.
                        adDuration = startPosition;
                        adElapsedTime = 0;
                    } else if (playerState3 == PlayerMgrState.STATE_PREPARED) {
                        adDuration = startPosition;
                        adElapsedTime = (int) playerBase.getDuration();
                    } else {
                        // Covers states after PREPARED, such as running or paused, where the live
                        // position is saved.
                        adDuration = (int) playerBase.getCurrentPosition();
                        adElapsedTime = (int) playerBase.getDuration();
                    }
                    releasePlayer();
                    playerState3 = PlayerMgrState.STATE_STOPPED_CAN_CONTINUE;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "OnSurfaceDestory, stop player, lastPosition: " + adDuration
                                    + " isPaused: " + playerBase.isPaused());
                    // Cleared here as in the two ad branches whenever the main player is released.
                    isDestroyed = false;
                    if (flowController != null) {
                        flowController.stop();
                    }
                    try {
                        playerBase.pause();
                    } catch (Exception e) {
                    }
                    playerBase.release();
                    playerBase = null;
                }
            } catch (Exception e) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                        "OnSurfaceDestory,stop mediaplayer, Exception happened: " + e.toString());
                Logger.logException(logTag, e);
            }
        }
    }


    /**
     * Restarts the main video after stopPlayerOnSurfaceDestroy. It requests a new URL when playUrl
     * is empty, and otherwise reopens playUrl and backupUrls at adDuration.
     */
    private void continueLastPlay() {
        // Precondition: only the mid-roll and no-ad branches of stopPlayerOnSurfaceDestroy leave
        // this state behind.
        if ((playerState3 != PlayerMgrState.STATE_STOPPED_CAN_CONTINUE)) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "ContinueLastPlay, state error: " + playerState3);
            return;
        }
        // The continue callback is skipped while a mid-roll is playing or a pre-roll is in any
        // active state.
        if (adCallback != null && midAdState != VideoAdState.AD_STATE_PLAYING && preAdState != VideoAdState.AD_STATE_CGIING && preAdState != VideoAdState.AD_STATE_PREPARING && preAdState != VideoAdState.AD_STATE_PREPARED && preAdState != VideoAdState.AD_STATE_PLAYING) {
            adCallback.onContinuePlay(this);
        }
        // Resets the session flags so the reopened playback goes through preparation again as a
        // fresh start.
        continueFlag = true;
        isPrepared = false;
        adSkipped = false;
        // 如果播放链接不存在
        if (TextUtils.isEmpty(playUrl)) {
            // Reached when the surface was destroyed during the URL request, which cleared
            // playUrl, so the whole request is sent again.
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "ContinueLastPlay, url is null, try again cgi ");
            playerState3 = PlayerMgrState.STATE_CGIING;

            // stop download
            if (playId > 0 && playManager != null) {
                // Closes the previous download session before a new one is started, then marks it
                // as gone with -1.
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)",playId);
                playManager.stopPlay(playId);
                playId = -1;
            }

            // report
            cgiStartTime = System.currentTimeMillis();
            // start cgi
            int format = 0;
            // Play type 1 gets its URL through liveController. Every other type goes through
            // playManager's online or offline download session.
            if (1 == playerVideoInfo.getPlayType()) {
                format = DefinitionHelper.getLiveFormat(context, playerVideoInfo);
                livePlayId = liveController.getLiveInfo(userInfo, playerVideoInfo.getVid(), definition,
                        format, DefinitionHelper.getAudioFormat(context, isAacSwitched), playerVideoInfo.getExtraRequestParamsMap());
            } else {
                // Get and check request format
                format = DefinitionHelper.getRequestFormat(context, playerVideoInfo, definition);

                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ContinueLastPlay, Send out request... | vid=" + playerVideoInfo.getVid() + " | def="
                        + definition + " | type=" + getFormatName(definitionNames, format));

                // The proxy is sent event 6 only when proxy use is enabled and a play manager
                // exists.
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    FactoryManager.getPlayManager().pushEvent(6);
                }

                reportDwInfo();
                try {
                    // The optional usecacheflag parameter defaults to 0. A non-numeric value makes
                    // Integer.valueOf throw NumberFormatException, which the Throwable handler
                    // below reports as error 123/100.
                    int usecacheFlag = 0;
                    if (playerVideoInfo.getOtherParams("usecacheflag") != null) {
                        usecacheFlag = Integer.valueOf(playerVideoInfo.getOtherParams("usecacheflag"));
                    }
                    playId = playManager.startOnlineOrOfflinePlay(context, format,
                            playerVideoInfo.getCid(), playerVideoInfo.getVid(), definition,
                            playerVideoInfo.isNeedCharge(), playerVideoInfo.isDrm(), usecacheFlag,playerVideoInfo.getExtraRequestParamsMap());
                } catch (Throwable e) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ContinueLastPlay, download start failed, " + e.toString());
                    // Returns with playerState3 still at STATE_CGIING, because no request is in
                    // flight.
                    reportStartError(123, 100, 0, (int) startPosition, "", null);
                    return;
                }
                // Records the proxy version in the quality report once the request has been sent.
                if (qualityReport != null && MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    qualityReport.setProxyVersion(FactoryManager.getPlayManager().getCurrentVersion());
                }
            }
        } else {
            try {
                // The URL is still known, so the request step is skipped and the player is
                // reopened directly.
                isCgiSuccess = true;
                playerState3 = PlayerMgrState.STATE_PREPARING;
                int playtype = playType;
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ContinueLastPlay, startpos: " + adDuration + ", url: " + playUrl);
                // 1: 直播, 2: 点播
                int playerType = playerVideoInfo.getPlayType() != 1 && playerVideoInfo.getPlayType() != 8 ? 2 : 1;
                // Play types 1 and 8 count as live and always open at 0. Example: with type 2 and
                // adDuration 90000 the player opens at 90000, with type 8 it opens at 0.
                long pos = adDuration;
                if (1 == playerType) {
                    pos = 0;
                }
                // createPlayer runs before openMediaPlayer, which is then called on playerBase
                // with the URL, backup URLs, start and end positions and the audio-only flag.
                createPlayer(playtype);
                playerBase.openMediaPlayer(playUrl, backupUrls, pos, endPosition, playerVideoInfo.isOnlyAudio());
                // Keeps startPosition in line with the point just opened, so a teardown before
                // PREPARED resumes at the same place.
                startPosition = adDuration;
                onPlayerStarted();
            } catch (MediaPlayerManager.InternException e) {
                Logger.logException(logTag, e);
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ContinueLastPlay error: " + e.getErrMsg());
                // An InternException carries its own error code for the report. In either failure
                // case the download session is stopped and its listener is detached.
                if (playId > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)", playId);
                    playManager.stopPlay(playId);
                    playManager.setPlayListener(null);
                }
                reportStartError(123, e.getErrCode(), 0, (int) adDuration, "", null);
            } catch (Exception e) {
                Logger.logException(logTag, e);
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ContinueLastPlay error: " + e.toString());
                if (playId > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)", playId);
                    playManager.stopPlay(playId);
                    playManager.setPlayListener(null);
                }

                // Any other exception is reported with the fixed code 102.
                reportStartError(123, 102, 0, (int) adDuration, "", null);
            }
        }
    }

    /**
     * Chooses between an ad and the main video. Prepared pre-roll or post-roll and ready mid-roll
     * go to startVideo with informJustStart(true). A prepared main video with no pending pre-roll
     * or post-roll uses informJustStart(false). Everything else resumes.
     */
    @Override
    public void start() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "start, state: " + playerState3 + ", midAdState: " + midAdState + ", postrollAdState: " + postRollAdState);
        if (!DefinitionHelper.danmuSwitch) {
            boolean cacheSwitch = isDanmuCached;
        }
        if ((preAdState == VideoAdState.AD_STATE_PREPARING
                || preAdState == VideoAdState.AD_STATE_PREPARED || postRollAdState == VideoAdState.AD_STATE_PREPARED)) {
            startVideo();

            if (uiController != null) {
                uiController.informJustStart(true);
            }
        } else if ((VideoAdState.AD_STATE_PREPARED == midAdState || VideoAdState.AD_STATE_PLAYING == midAdState)
                && midRollAd != null && midRollAd.isAdReady()) {
            startVideo();
            if (uiController != null) {
                uiController.informJustStart(true);
            }
        } else if (PlayerMgrState.STATE_PREPARED == playerState3
                && (preAdState == VideoAdState.AD_STATE_NONE || preAdState == VideoAdState.AD_STATE_DONE)
                && (postRollAdState == VideoAdState.AD_STATE_NONE || postRollAdState == VideoAdState.AD_STATE_DONE)) {
            // Marks when the main video was started from the prepared state.
            lastBufferTime = System.currentTimeMillis();

            if (uiController != null) {
                uiController.informJustStart(false);
            }
            startVideo();
            // The report runs later through mHandler, not inside start().
            if (needPostStartTask) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reporter.reportFirstFrameCost();
                    }
                });
            }
        }else {
            resumeVideo();
        }
        // Runs on every path, whether an ad or the main video was started.
        cgiHelper.onStart();
    }


    /**
     * Pauses only the active ad if there is one and returns without touching the main player.
     * Otherwise it pauses the main player, danmu and the reporters.
     */
    @Override
    public void pause() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Pause");
        try {
            // A pre-roll in any active state takes the pause. A missing controller makes the call
            // return, not fall through to the main player.
            if (preAdState == VideoAdState.AD_STATE_PLAYING
                    || preAdState == VideoAdState.AD_STATE_CGIING
                    || preAdState == VideoAdState.AD_STATE_PREPARING
                    || preAdState == VideoAdState.AD_STATE_PREPARED) {
                if (adManager == null) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Pause, state is error");
                    return;
                }
                adManager.pauseAd();
                return;
            }
            if (VideoAdState.AD_STATE_PLAYING == midAdState) {
                if (null == midRollAd) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Pause, mMidAdBase is null");
                    return;
                }
                midRollAd.pauseAd();
                return;
            }
            if (postRollAdState == VideoAdState.AD_STATE_PLAYING) {
                if (postRollAd == null) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Pause, state is error");
                    return;
                }
                postRollAd.pauseAd();
                return;
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }
        // Reached when no ad is active, or when an ad pause call threw, because the catch above
        // falls through to this block.
        try {
            if (playerBase == null) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Pause, mMediaPlayer is null ");
            } else {
                playerBase.pause();
                // A danmu in STATE_MIN is paused and moved to STATE_MIN_PAUSE. Any other danmu
                // state is paused and left as it is.
                if (danmuController != null && danmuState != danmuState.STATE_MIN) {
                    danmuController.pause();
                } else if (danmuController != null
                        && danmuState == danmuState.STATE_MIN) {
                    danmuController.pause();
                    danmuState = danmuState.STATE_MIN_PAUSE;
                }
                // The UI is told only when the main video was running, with false marking a pause
                // made by code.
                if (uiController != null
                        && (playerState3 == PlayerMgrState.STATE_RUNNING)) {
                    // false: is programmatically pause
                    uiController.informJustPause(false);
                }
                if (adSkipped || isPrepared) {
                    playerState = PlayerMgrState.STATE_RUNNING;
                    playerState2 = IPlayerBase.PlayerState.PAUSED;
                }
                // The quality report, cgiHelper and reporter are told about the pause only when a
                // main player exists.
                qualityReport.onPause();
                cgiHelper.onPause();
                reporter.onPause();
            }
        } catch (Exception e) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Pause, Exception happened: " + e.toString());
        }
    }

    /**
     * Pauses the main player at once, before any ad state is checked. If no ad is active it may
     * then load a pause ad over the root view.
     */
    @Override
    public void onClickPause(ViewGroup root) {
        try {
            if (playerBase == null) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "OnClickPause, mMediaPlayer is null ");
            } else {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OnClickPause");
                playerBase.pause();
                qualityReport.onPause();
                cgiHelper.onPause();
                if (isPrepared || adSkipped) {
                    playerState = PlayerMgrState.STATE_RUNNING;
                    playerState2 = IPlayerBase.PlayerState.PAUSED;
                }

                // While any pre-roll, mid-roll or post-roll is active, nothing more is done beyond
                // a log line, so no pause ad is loaded.
                if (preAdState == VideoAdState.AD_STATE_PLAYING
                        || preAdState == VideoAdState.AD_STATE_CGIING
                        || preAdState == VideoAdState.AD_STATE_PREPARING
                        || preAdState == VideoAdState.AD_STATE_PREPARED
                        || VideoAdState.AD_STATE_PREPARED == midAdState
                        || VideoAdState.AD_STATE_PLAYING == midAdState
                        || postRollAdState == VideoAdState.AD_STATE_PLAYING) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OnClickPause, state is error, preAd: " + preAdState
                            + ", midAd: " + midAdState + ", postrallAd: " + postRollAdState);
                } else {
                    // 处理AD
                    ViewGroup mRootContainer = root;
                    // A new pause ad is created only when ads are enabled in config and a root
                    // view was given. Otherwise any adController2 left from an earlier call is
                    // used again.
                    if (MediaPlayerConfig.PlayerConfig.is_ad_on && mRootContainer != null) {
                        adController2 = AdFactory.createPauseAd(appContext, mRootContainer, adContext);
                    }
                    if (adController2 != null) {
                        adController2.setAdEventListener(adEventListener);
                        // The user info is refreshed from the listener before the ad request.
                        if (userInfoListener != null) {
                            userInfo = userInfoListener.onGetUserInfo(this);
                        }

                        // 如果是截图页面,不需要广告
                        if (!playerVideoInfo.isScreenShotPage()) {
                            // The ad gets the video size, played position, current display view,
                            // last URL and media format.
                            int width = playerBase.getVideoWidth();
                            int height = playerBase.getVideoHeight();
                            long playedTime = playerBase.getCurrentPosition();
                            View currentView = null;
                            if (videoView != null) {
                                currentView = videoView.getCurrentDisplayView();
                            }
                            adController2.setPlayerInfo(currentView, lastUrl, mediaFormat, playedTime, width, height);
                            adController2.loadAd(playerVideoInfo, definition, userInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Pause, Exception happened: " + e.toString());
        }
    }

    /**
     * A videoView that is a ViewGroup becomes the root. Otherwise null is passed, so no new pause
     * ad is created.
     */
    @Override
    public void onClickPause() {
        if(videoView instanceof ViewGroup) {
            ViewGroup mRootContainer = (ViewGroup)videoView;
            onClickPause(mRootContainer);
        } else {
            onClickPause(null);
        }
    }
}
