/*
 * Coordinates one player session: it drives a DanmuController through the currentDanmuState
 * machine, sends minimize/maximize and touch/key input to whichever ad controller is still active,
 * and switches definition either by restarting only the proxy stream or by stopping and reopening
 * the whole player. Most methods read the shared fields playerState, the per-ad VideoAdState
 * values, currentDanmuState and userInfo, and those values decide which branch runs. The attach
 * methods require playerState to be STATE_IDLE, so they must be called before playback is opened.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.DanmuCallback;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnDanmuStateCallBack;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnGetUserInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoOutputFrameListener;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.danmu.core.DanmuController;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.TaskExecutor;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.uicontroller.core.PlayerUIController;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.MidRollAdController;
import com.tencent.qqlive.mediaplayer.videoad.PauseAdController;
import com.tencent.qqlive.mediaplayer.videoad.PostRollAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import java.util.ArrayList;
import java.util.Properties;

@SuppressLint({"HandlerLeak"})
public class MediaPlayerManager implements TVK_IMediaPlayer {
    int playId;
    Context context;
    TVK_PlayerVideoInfo playerVideoInfo;

    IPlayManager playManager;
    private ArrayList<Integer> errorCodes;
    String definition;
    long totalDuration;
    AdCallback adCallback;
    PlayerUIController uiController;
    // Cleared by switchDefinitionInner after stopPlayback so the reopen that follows does not see
    // an open still pending.
    private volatile boolean isOpenPending = false;

    private int playerMode;

    private String danmuId;
    private String defaultStreamDumpInfo;
    // Set only by the attachControllerView overloads.
    boolean controllerEnabled;


    DanmuController danmuController;
    private OnDanmuStateCallBack danmuStateCallBack;

    // Set to STATE_CGIING when the fast definition switch starts a new proxy request.
    private PlayerMgrState cgiState;

    // Moves INIT to STARTING when playback runs before a controller exists, INIT or CGIED to
    // RUNNING on start, and RUNNING to PAUSE and back on stop and resume.
    danmuState currentDanmuState;

    // Set by attachDanmuView; switchDefinition keeps its value across stopPlayback.
    private boolean danmuEnabled;
    PlayerQualityReport qualityReport;

    PlayerHandler handler;
    OnGetUserInfoListener userInfoListener;
    IPlayerBase playerBase;
    PreAdController adManager;
    PauseAdController pauseAdController;
    PostRollAdController postRollAd;
    MidRollAdController midRollAd;
    CornerAdController cornerAdController;
    // Proxy id started by the fast definition switch; while it differs from playId, the next fast
    // switch stops it before starting another, so at most one extra proxy stays open.
    int pendingPlayId;
    TVK_UserInfo userInfo;
    boolean isLocal;
    boolean adSkipped;
    private boolean autoReport;
    PlayerMgrState playerState;
    VideoAdState preAdState;
    VideoAdState postRollAdState;
    VideoAdState midAdState;
    VideoAdState cornerAdState;
    VideoAdState pauseAdState;
    int videoHeight;
    int videoWidth;
    String logTag;
    // Counts frames seen by onVideoFrameOut; only the call that finds it at zero logs the
    // first-frame line.
    private int frameOutCount;
    IVideoViewBase videoView;

    // Starts or resumes danmu; what happens depends on whether the controller exists and on the
    // current danmu state.
    public void startPlayDanmu() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "startPlayDanmu mDanmuState: " + currentDanmuState + "mbulletm" + danmuController + "mvideoView== " + videoView);
        // Without a controller the start is only recorded as STARTING, and only when playback is
        // not idle; in the idle state nothing changes.
        if ((danmuController == null) && currentDanmuState == danmuState.STATE_INIT) {
            if (playerState != PlayerMgrState.STATE_IDLE) {
                currentDanmuState = danmuState.STATE_STARTING;
            }
        } else if ((danmuController != null) && ((videoView != null) && (videoView instanceof ViewGroup))) {
            if (currentDanmuState == danmuState.STATE_INIT || currentDanmuState == danmuState.STATE_CGIED) {
                // CGIED means a danmu id may already be known, so it is handed over before
                // starting; an empty id is skipped.
                if (currentDanmuState == danmuState.STATE_CGIED) {
                    if (!TextUtils.isEmpty(danmuId)) {
                        danmuController.setDanmuId(danmuId);
                    }
                }
                // The second argument is true only for play type 1.
                danmuController.startDanmu(this,
                        playerVideoInfo.getPlayType() == 1, (ViewGroup) videoView);
                // applyUserInfo dereferences its argument, so it is called only when userInfo is set.
                if (userInfo != null)
                    applyUserInfo(userInfo);
                currentDanmuState = danmuState.STATE_RUNNING;
            } else if (currentDanmuState == danmuState.STATE_PAUSE) {
                danmuController.setPlaying(true);
                currentDanmuState = danmuState.STATE_RUNNING;
            }
        }
    }

    // Pauses rather than tears down, so a later startPlayDanmu resumes via setPlaying(true).
    // Before a start (INIT or CGIED) nothing happens, and with no controller the state is left
    // unchanged.
    public void stopPlayDanmu() {//弹幕

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "stopPlayDanmu mDanmuState: " + currentDanmuState);
        if (currentDanmuState == danmuState.STATE_INIT || currentDanmuState == danmuState.STATE_CGIED) {
            return;
        }
        if (danmuController != null) {
            danmuController.setPlaying(false);
            currentDanmuState = danmuState.STATE_PAUSE;
        }
    }

    public void setOnDanmuCallback(DanmuCallback cb) {
        if (danmuController != null)
            danmuController.setCallback(cb);
    }

    // info must be non-null, because its getters are called directly; the two global setters run
    // even when there is no controller.
    public void applyUserInfo(TVK_UserInfo info) {
        if (danmuController != null) {
            danmuController.setUserInfo(info.getUin(), info.getOpenId(), info.getLoginCookie());
        }
        TencentVideo.setQQ(info.getUin());
        TencentVideo.setWxOpenID(info.getWx_openID());
    }

    // Drops empty content and anything added before danmu has left the INIT state.
    public void addDanmuContent(String content, String str_extra_info) {
        if (!TextUtils.isEmpty(content)) {
            if (currentDanmuState != danmuState.STATE_INIT)
                if (danmuController != null) danmuController.addContent(content, str_extra_info);
        }
    }

    // Minimizes the first ad that is still active, checked in the order pre-roll, post-roll,
    // mid-roll; an ad counts as active unless its state is DONE or NONE. For example, pre-roll
    // DONE and post-roll PLAYING minimizes only the post-roll ad. When none is active, only an
    // error is logged.
    public void setAdMinWin() {
        if (VideoAdState.AD_STATE_DONE == preAdState
                || VideoAdState.AD_STATE_NONE == preAdState) {
            if (VideoAdState.AD_STATE_DONE == postRollAdState
                    || VideoAdState.AD_STATE_NONE == postRollAdState) {
                if (VideoAdState.AD_STATE_DONE == midAdState || VideoAdState.AD_STATE_NONE == midAdState) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                            "OnSkipAdResult, state error, preAd: " + preAdState + ", postrollAd: " + postRollAdState);
                } else {
                    if (midRollAd != null)
                        midRollAd.setMinimized(true);
                }
            } else {
                if (postRollAd != null)
                    postRollAd.setMinimized(true);
            }
        } else {
            if (adManager != null)
                adManager.setMinimized(true);
        }
        // Runs whether or not an ad was found, so the UI and danmu always follow the window size.
        if (uiController != null)
            uiController.dealMiniWindow(true);

        updateDanmuState(true);
    }

    // Mirror of setAdMinWin that restores the active ad, UI and danmu to full size.
    public void setAdMaxWin() {
        if (VideoAdState.AD_STATE_DONE == preAdState
                || VideoAdState.AD_STATE_NONE == preAdState) {
            if (VideoAdState.AD_STATE_DONE == postRollAdState
                    || VideoAdState.AD_STATE_NONE == postRollAdState) {
                if (VideoAdState.AD_STATE_DONE == midAdState || VideoAdState.AD_STATE_NONE == midAdState) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                            "OnSkipAdResult, state error, preAd: " + preAdState + ", postrollAd: " + postRollAdState);
                } else {
                    if (midRollAd != null)
                        midRollAd.setMinimized(false);
                }
            } else {
                if (postRollAd != null)
                    postRollAd.setMinimized(false);
            }
        } else {
            if (adManager != null)
                adManager.setMinimized(false);
        }
        if (uiController != null)
            uiController.dealMiniWindow(false);
        updateDanmuState(false);
    }

    // Refreshes userInfo from the listener when one is set, and falls back to the stored value
    // when the listener returns null.
    public void switchDefinition(String filePath) {
        TVK_UserInfo info = userInfo;
        if (userInfoListener != null) {
            // The field is overwritten even with null, so later calls that read userInfo directly
            // then see null.
            userInfo = userInfoListener.onGetUserInfo(this);
            if (userInfo != null)
                info = userInfo;
        }
        switchDefinition(info, playerVideoInfo, filePath);
    }

    // Requires a non-idle player and an existing playerVideoInfo; the new definition is stored
    // before either switch path runs.
    public void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo info, String filePath) {
        if (playerState == PlayerMgrState.STATE_IDLE) {
            throw new IllegalStateException("state error, player not running");
        }
        if (playerVideoInfo == null)
            throw new IllegalStateException("state error, none definition to choose");

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinition, switch to: " + filePath);
        definition = filePath;


        // Fast path: with the new switch flag on, play type not 1, playerMode 8 and a player whose
        // state is not 1, only the proxy is restarted with the new definition.
        if (PlayerConfig.is_use_new_def_switch
                && info.getPlayType() != 1
                && playerMode == 8) {
            if (playerBase != null && playerBase.getState() != 1) {
                // restart the proxy with the new definition, the player itself stays open
                int playMode = DefinitionHelper.getPlayMode(context, playerVideoInfo, definition);

                // Defaults to 0; a usecacheflag value that is not an integer makes Integer.valueOf
                // throw, which is logged and leaves 0.
                int isBlock = 0;

                if (playerVideoInfo.getOtherParams("usecacheflag") != null) {
                    try {
                        isBlock = Integer.valueOf(playerVideoInfo.getOtherParams("usecacheflag"));
                    } catch (Throwable e) {
                        Logger.log(logTag, e);
                    }
                }

                if (pendingPlayId != playId) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinition, stop old proxy, vodPlayerID: " + pendingPlayId);
                    playManager.stopPlay(pendingPlayId);
                }

                try {
                    pendingPlayId = playManager.startOnlineOrOfflinePlay(context, playMode, playerVideoInfo.getCid(), playerVideoInfo.getVid(), definition, playerVideoInfo.isNeedCharge(), playerVideoInfo.isDrm(), isBlock, playerVideoInfo.getExtraRequestParamsMap());
                    // cgiState and pendingPlayId change only if startOnlineOrOfflinePlay returns;
                    // if it throws, both keep their old values.
                    cgiState = PlayerMgrState.STATE_CGIING;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinition, new vodPlayerID: " + pendingPlayId);
                } catch (Throwable e) {
                    Logger.log(logTag, e);
                }
                // The running player is left untouched; the new stream is attached through the
                // proxy.
                return;
            }
        }

        // Slow path: remember position and duration, stop everything, then reopen at the same
        // point.
        final long currentPostion = getCurrentPostion();
        long seekPosition2 = currentPostion;
        // Play types 8 and 1 always reopen from position 0 instead of the current one.
        if (info != null && (8 == info.getPlayType() || 1 == info.getPlayType())) {
            seekPosition2 = 0;
        }
        final long duration = totalDuration;
        //关闭播放器
        boolean dmflag = danmuEnabled;

        // danmuEnabled is copied before and written back after stopPlayback, so openMediaPlayer
        // sees the value it had before the switch.
        stopPlayback(true);
        danmuEnabled = dmflag;


        // Both flags are set after stopPlayback, so these are the values the reopen sees.
        isLocal = true;
        autoReport = true;
        openMediaPlayer(context, userInfo, info, filePath, seekPosition2, duration);

    }

    // Internal switch that fires ad callback events, then closes and reopens at the given position
    // with the error-code list kept.
    private void switchDefinitionInner(String filePath, long position) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinitionInner, switch to: " + filePath + " ,position = " + position);

        if (adCallback != null) {
            adCallback.onEvent(this, 36, null);
        }

        final Context tmpContext = context;
        TVK_UserInfo userInfo2 = userInfo;
        TVK_PlayerVideoInfo info = playerVideoInfo;
        if (userInfoListener != null) {
            userInfo = userInfoListener.onGetUserInfo(this);
            if (userInfo != null)
                userInfo2 = userInfo;
        }
        if (adCallback != null) {
            adCallback.onEvent(this, 36, null);
            adCallback.onEvent(this, 21, null);
        }
        // A negative position means resume where playback is now; for example, -1 becomes
        // getCurrentPostion().
        long seekPosition2 = position;
        if (position < 0) {
            seekPosition2 = getCurrentPostion();
        }
        if (info != null && (8 == info.getPlayType() || 1 == info.getPlayType())) {
            seekPosition2 = 0;
        }
        // Resets the quality report key and value to "#" before the old session is stopped.
        qualityReport.setReportKey(String.valueOf("#"));
        qualityReport.setReportValue(String.valueOf("#"));

        final long duration = totalDuration;
        // The error-code list is saved and put back after stopPlayback, so the reopened session
        // keeps the earlier codes.
        final ArrayList<Integer> tmperrorCodes = errorCodes;
        stopPlayback(true);
        isOpenPending = false;
        adSkipped = true;
        errorCodes = tmperrorCodes;
        openMediaPlayer(tmpContext, userInfo2, info, filePath, seekPosition2, duration);
    }


    // Offers the touch to handlers in priority order: corner ad while active, pause ad, danmu,
    // then the UI controller; the first one that consumes it ends the chain with true.
    public boolean onTouchEvent(View v, MotionEvent evt) {
        if (cornerAdState != VideoAdState.AD_STATE_NONE && cornerAdState != VideoAdState.AD_STATE_DONE
                && cornerAdController != null && cornerAdController.handleTouchEvent(v, evt)) {
            return true;
        }

        if (pauseAdController != null) {
            if (pauseAdController.handleTouchEvent(v, evt))
                return true;
        }

        if (danmuController != null && danmuController.handleTouchEvent(evt)) {
            return true;

        }
        if (uiController != null && uiController.ontouchevent(evt)) {
            return true;
        }
        return false;
    }

    // An active pre-roll ad gets keys first; otherwise the pause ad gets them only while it is
    // PLAYING and DefinitionHelper.enabled is on; in any other case the key is not consumed.
    public boolean onKeyEvent(KeyEvent evt) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onKeyEvent");
        boolean ret = false;
        if (adManager != null && preAdState != VideoAdState.AD_STATE_NONE &&
                preAdState != VideoAdState.AD_STATE_DONE) {
            ret = adManager.handleKeyEvent(evt);
        } else if (pauseAdController != null && DefinitionHelper.enabled && pauseAdState == VideoAdState.AD_STATE_PLAYING) {
            ret = pauseAdController.handleKeyEvent(evt);
        }
        return ret;
    }

    public boolean getRecommandState() {
        return uiController != null ? uiController.getIsRecommand() : false;
    }

    public void addDanmuContentForLocal(String content) {
        if (danmuController != null) danmuController.addLocalContent(content);
    }

    public void informShowRecommend() {
        if (uiController != null) {
            uiController.InformShowRecommend();
        }
    }

    public void updateUserInfo(TVK_UserInfo user) {
        userInfo = user;
    }

    public void setOnDanmuStateCallBack(OnDanmuStateCallBack cb) {
        danmuStateCallBack = cb;

        if (danmuController != null)
            danmuController.setStateCallback(cb);
    }

    // Throws if the build lacks UI or playback has already left the idle state; otherwise it only
    // sets controllerEnabled.
    @Override
    public void attachControllerView() throws IllegalAccessException {
        if (!UIconfig.isUiAvailable()) {
            throw new IllegalStateException("can not attach view! please contact SDK provider for a new jar with UI.");
        }
        if (playerState != PlayerMgrState.STATE_IDLE) {
            throw new IllegalAccessException("state error! please check before openMediaPlayer or openMediaPlayerByUrl.");
        }
        controllerEnabled = true;
    }

    @Override
    public void attachDanmuView() throws IllegalAccessException {
        if (!UIconfig.isDanmuAvailable) {
            throw new IllegalStateException("can not attach view! please contact SDK provider for a new jar with Danmu.");
        }
        if (playerState != PlayerMgrState.STATE_IDLE) {
            throw new IllegalAccessException("state error! please check before openMediaPlayer or openMediaPlayerByUrl.");
        }

        Logger.log("", 0, 10, "MediaPlayerMgr", "attachDanmuView, ");
        danmuEnabled = true;
    }


    @Override
    public void attachControllerView(Properties param) throws IllegalAccessException {
        if (!UIconfig.isUiAvailable()) {
            throw new IllegalAccessException("can not attach view! please contact SDK provider for a new jar with UI.");
        }
        if (playerState != PlayerMgrState.STATE_IDLE) {
            throw new IllegalStateException("state error! please check before openMediaPlayer or openMediaPlayerByUrl.");
        }
        controllerEnabled = true;

        Logger.log("", 0, 10, "MediaPlayerMgr", "attachControllerView, ");

        if (param != null)
            UIconfig.applyProperties(param);
    }

    @Override
    public String getStreamDumpInfo() {
        String value = null;
        if (playerBase != null) {
            value = playerBase.getDumpInfo();
        }
        if (TextUtils.isEmpty(value))
            value = defaultStreamDumpInfo;
        return value;
    }

    TVK_PlayerVideoInfo nextVideoInfo;

    // Validates the next loop item with start position 0; an invalid item is reported as a play
    // error and is not stored.
    public void setNextLoopVideoInfo(TVK_PlayerVideoInfo info, String filePath) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "setNextLoopVideoInfo()");

        if (!isValidForInParam(context, info, filePath, 0L))
        {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer fail, because param is invalid!");
            reportPlayError(0x7B, 0x65, 0, 0, "", null);
        } else
        {
            nextVideoInfo = info;
            {
                // For play type 8 with DefinitionHelper.enabled, the request is tagged with
                // tv_task_type 1.
                if (DefinitionHelper.enabled && 8 == nextVideoInfo.getPlayType()) {
                    nextVideoInfo.addExtraRequestParamsMap("tv_task_type", String.valueOf(1));
                }
                if (PlayerConfig.is_ad_on) {
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                // The ad-vid info fetch runs on the handler after fetch_loop_vinfo_delay_time and
                // reads nextVideoInfo only when it runs, so if another call replaces it first, the
                // newer item is fetched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayerConfig.is_ad_on) {
                            VinfoAdapter.fetchVInfoForAdVid(nextVideoInfo);
                        }
                    }
                }, PlayerConfig.fetch_loop_vinfo_delay_time);
            }
        }
    }

    @Override
    public void saveReport() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "saveReport");
        try {
            TaskExecutor.executor.execute(new Runnable() {
                @Override
                public void run() {

                }
            });
        } catch (Throwable e) {
        }
    }

    @Override
    public String getHlsTagInfo(String filepath) {
        String str = "";
        if (playerBase != null) {
            str = playerBase.getHlsTag(filepath);
        }
        return str;
    }

    TVK_IMediaPlayer.OnVideoOutputFrameListener videoOutputFrameListener;

    @Override
    public void setOnVideoOutputFrameListener(OnVideoOutputFrameListener cb) {
        videoOutputFrameListener = cb;
    }

    /**
     * Logs an output frame whose size differs from the last known video size, and the first output frame.
     */
    public void onVideoFrameOut(byte[] bmp, int w, int h) {
        try {
            // bmp.length is read inside the try, so a null bmp throws here and the catch logs it
            // instead of passing it to the caller.
            if (videoWidth != w || videoHeight != h) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onVideoFrameOut, width or height invalid, width: " + w + ", height: " + h
                        + ", lastWidth: " + videoWidth + ", lastHeight: " + videoHeight + ", len: " + bmp.length);
            }

            // The post-increment compares the old count, so only the very first call sees 0; later
            // calls only increase the counter.
            if (frameOutCount++ == 0) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onVideoFrameOut, the first frame, width: " + w + ", height: " + h
                        + ", lastWidth: " + videoWidth + ", lastHeight: " + videoHeight + ", len: " + bmp.length);
            }
        } catch (Exception e) {
            Logger.log(logTag, e);
        }
    }
}
