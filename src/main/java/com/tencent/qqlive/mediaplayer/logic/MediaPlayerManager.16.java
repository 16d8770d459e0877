/*
 * Coordinates one video playback session around a main player and up to three ad players: pre-roll
 * (adManager), mid-roll (midRollAd) and post-roll (postRollAd). Control calls such as skip
 * results, mute, gain and loopback are routed by checking the shared VideoAdState fields, so the
 * ad phase that is neither DONE nor NONE gets the call before or alongside playerBase. Playback
 * position drives the mid-roll and in-video ad checks, which either take an item from a list or
 * send a message to mHandler to fetch the ad. It also starts report sessions, pushes device data
 * to the proxy, maps the logo rectangle from video pixels to view pixels and toggles danmu
 * visibility, and release() detaches listeners, cache, handler thread and view callback.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnControllerClickListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnDownloadCallbackListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnFreeNewWorkFlowListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnGetUserInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnVideoOutputFrameListener;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.cache.manager.CacheManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$AdConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.danmu.controller.DanmuController;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportKeys;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.report.ReportManager$ReportListener;
import com.tencent.qqlive.mediaplayer.uicontroller.controller.PlayerUIController;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.UrlUtils;
import com.tencent.qqlive.mediaplayer.videoad.AdCallback;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.LiveAdInfo;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdItem;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase$IVideoViewCallBack;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Player facade whose behaviour depends on the combination of playerState3 and the per-phase ad
 * states; most public calls read these states rather than asking the ad players directly, so any
 * path that stops an ad must also move its state to AD_STATE_DONE or the routing will keep
 * targeting it.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {

    Context context;
    String logTag;
    /**
     * Shared by all instances and only incremented inside startReport under the class lock, so
     * each started session gets a distinct index for quality reporting.
     */
    static int sPlayerIndex = 0;
    TVK_PlayerVideoInfo playerVideoInfo;

    PlayerQualityReport qualityReport;
    TVK_UserInfo      userInfo;
    PreAdController adManager;
    AdController midRollAd;
    VideoAdPlayer postRollAd;

    CornerAdController adController3;
    private final int playerType;
    ReportManager reporter;
    private ReportManager$ReportListener reportListener;
    ReportSession adReport;
    ReportKeys adReportData;
    private HandlerThread handlerThread;
    IPlayerBase playerBase;
    PlayerUIController mUiController;
    DanmuController   danmuController;

    PlayerEventListener mPlayerListener;
    PlayerEventDispatcher eventDispatcher;
    MediaPlayerHelper mediaPlayerHelper;
    IVideoViewBase videoView;
    IVideoViewBase$IVideoViewCallBack viewCallBack;
    MediaPlayerManager$PlayerHandler mHandler;
    TVK_IMediaPlayer$OnGetUserInfoListener  userInfoListener;
    private TVK_IMediaPlayer$OnFreeNewWorkFlowListener  freeNewWorkFlowListener;
    Context appContext;
    TVK_IMediaPlayer$OnVideoOutputFrameListener  videoOutputFrameListener;
    TVK_IMediaPlayer$OnDownloadCallbackListener downloadCallback;
    PlayTimeRecord cgiHelper;

    // ad相关
    VideoAdItem midAdItem;
    /**
     * Pending mid-roll slots; isNeedRequestMidAd removes an item once its time window is hit, so
     * each slot fires at most once per list.
     */
    List<VideoAdItem> midAdList;
    List<VideoAdItem> ivbAdList;
    /**
     * Last in-video ad chosen by checkIvbAdRequest; its id is compared against candidates so the
     * same slot is not requested again while playback stays inside its window.
     */
    VideoAdItem curIvbAdItem;
    /**
     * For live playback, in-video ads are timed from nextAdTime and adInterval rather than from an
     * item list.
     */
    LiveAdInfo liveAdInfo;
    Object adContext;
    AdCallback adBase;
    //states 状态
    MediaPlayerManager$PlayerMgrState playerState3;
    MediaPlayerManager$VideoAdState preAdState;
    MediaPlayerManager$VideoAdState postRollAdState;
    MediaPlayerManager$VideoAdState midAdState;
    MediaPlayerManager$VideoAdState adFinishState;
    MediaPlayerManager$VideoAdState ivbAdState;

    boolean isAdShowing;
    boolean isLocal;
    private boolean isLoopback;
    /**
     * Cached mute flag, returned by getOutputMute only while no playerBase exists.
     */
    private boolean isMuted;
    private float audioGainRatio;
    /**
     * startPosition and endPosition are the loop bounds handed to playerBase together with the
     * loopback flag.
     */
    long startPosition;
    long endPosition;
    /**
     * Baseline in wall-clock milliseconds from which live in-video ad times are measured.
     */
    private long userStartTime;
    private boolean isLogShow;
    /**
     * Logo rectangle in video pixel coordinates, later scaled to view coordinates by
     * reCalculateLogPosition; a logHeight of 0 makes that method forward these values unscaled.
     */
    private int logX;
    private int logY;
    private int logHeight;
    private int logWidth;
    int videoHeight;
    int videoWidth;
    /**
     * Tracks whether a cache was opened for cacheServiceType so release() closes it only once.
     */
    private boolean cacheOpened;
    private int cacheServiceType;
    /**
     * Held only while there is no UI controller; once mUiController exists the listener is given
     * to it instead.
     */
    private TVK_IMediaPlayer$OnControllerClickListener controllerClickListener;
    MediaPlayerManager$danmuState danmuState;

    /**
     * Marks the post-roll phase done before posting follow-up work to mHandler, so any code that
     * runs later already sees AD_STATE_DONE.
     */
    private void stopPostrollAdAuto() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "stopPostrollAdAuto");
        this.postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
        this.mHandler.post(new MediaPlayerManager$23(this));
    }

    @Override
    public void onSkipAdResult(boolean isSucceed){
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "OnSkipAdResult, isSucceed: " + isSucceed);
        if (isSucceed) {
            this.qualityReport.setAdSkipped(1);
            MediaPlayerConfig$AdConfig config;
            // With no video info the config is looked up with an empty cid; a null config skips
            // every success branch, so nothing is stopped.
            if (this.playerVideoInfo == null) {
                config = MediaPlayerConfig.getAdConfig("");
            } else {
                config = MediaPlayerConfig.getAdConfig(this.playerVideoInfo.getCid());
            }
            if (config == null) {
                Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "onSkipAdClicked, config is null ");
            } else if (MediaPlayerManager$VideoAdState.AD_STATE_DONE != this.preAdState && MediaPlayerManager$VideoAdState.AD_STATE_NONE != this.preAdState) {
                try {
                    if (this.adManager != null) {
                        if (this.adManager.isSkipWarnerShowing() && config.isSpecielDealForSkipWarner) {
                            this.adManager.resumeAd();
                        } else {
                            // Stop before release, and the reference is cleared so later calls
                            // fall into the null branch that only updates the state.
                            this.adManager.stopAd();
                            this.adManager.releaseAd();
                            this.adManager = null;
                            this.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                            this.sendBooleanMessage(false);
                        }
                    } else {
                        this.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                        this.sendBooleanMessage(false);
                    }
                } catch (Exception e) {
                    Logger.logException(this.logTag, e);
                }
            } else if (MediaPlayerManager$VideoAdState.AD_STATE_PLAYING != this.midAdState && MediaPlayerManager$VideoAdState.AD_STATE_PREPARED != this.midAdState) {
                // Reached only when the pre-roll is idle and no mid-roll is PLAYING or PREPARED.
                if (MediaPlayerManager$VideoAdState.AD_STATE_DONE != this.postRollAdState && MediaPlayerManager$VideoAdState.AD_STATE_NONE != this.postRollAdState) {
                    try {
                        if (this.postRollAd != null) {
                            if (this.postRollAd.isSkipWarnerShowing() && config.isSpecielDealForSkipWarner) {
                                this.postRollAd.resumeAd();
                            } else {
                                this.postRollAd.stopAd();
                                this.postRollAd.releaseAd();
                                this.postRollAd = null;
                                this.postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                                this.stopPostrollAdAuto();
                            }
                        } else {
                            this.postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                            this.stopPostrollAdAuto();
                        }
                    } catch (Exception e) {
                        Logger.logException(this.logTag, e);
                    }
                } else {
                    Logger.log("MediaPlayerManager.java",0, 10, this.logTag, "OnSkipAdResult, state error, preAd: " + this.preAdState + ", postrollAd: " + this.postRollAdState);
                }
            } else {
                try {
                    if (midRollAd != null) {
                        if (midRollAd.isSkipWarnerShowing() && config.isSpecielDealForSkipWarner) {
                            midRollAd.resumeAd();
                        } else {
                            // State and isAdShowing are cleared before stopping the ad, and
                            // playerBase.start() then resumes the main content that the mid-roll
                            // interrupted.
                            this.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                            this.isAdShowing = false;
                            this.adFinishState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
                            midRollAd.stopAd();
                            midRollAd.releaseAd();
                            midRollAd = null;
                            if (this.playerBase != null) {
                                try {
                                    this.playerBase.start();
                                } catch (Exception e) {
                                    Logger.logException(this.logTag, e);
                                }
                            }
                        }
                    } else {
                        // Same resumption when the mid-roll player object is already gone.
                        this.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                        this.isAdShowing = false;
                        this.adFinishState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
                        if (this.playerBase != null) {
                            try {
                                this.playerBase.start();
                            } catch (Exception e) {
                                Logger.logException(this.logTag, e);
                            }
                        }
                    }
                } catch (Exception e2) {
                    Logger.logException(this.logTag, e2);
                }
            }
        } else if (MediaPlayerManager$VideoAdState.AD_STATE_DONE != this.preAdState && MediaPlayerManager$VideoAdState.AD_STATE_NONE != this.preAdState) {
            if (this.adManager != null) {
                this.adManager.resumeAd();
            }
        } else if (MediaPlayerManager$VideoAdState.AD_STATE_PLAYING != this.midAdState && MediaPlayerManager$VideoAdState.AD_STATE_PREPARED != this.midAdState) {
            if (MediaPlayerManager$VideoAdState.AD_STATE_DONE != this.postRollAdState && MediaPlayerManager$VideoAdState.AD_STATE_NONE != this.postRollAdState) {
                if (this.postRollAd != null) {
                    this.postRollAd.resumeAd();
                }
            } else {
                Logger.log("MediaPlayerManager.java",0, 10, this.logTag, "OnSkipAdResult, state error, preAd: " + this.preAdState + ", postrollAd: " + this.postRollAdState);
            }
        } else if (this.midRollAd != null) {
            this.midRollAd.resumeAd();
        }
    }

    @Override
    public void setOnGetUserInfoListener(TVK_IMediaPlayer$OnGetUserInfoListener listener) {
        this.userInfoListener = listener;
    }

    /**
     * Sends device and user data to the proxy's play manager, and only when the proxy is enabled
     * and a play manager exists.
     */
    public void reportDwInfo() {
        int playCapacityLevel = MediaPlayerConfig$PlayerConfig.vod_device_level;
        // A configured level of zero or below means unset, so the level measured on the device is
        // used instead.
        if (playCapacityLevel <= 0) {
            playCapacityLevel = DeviceUtils.getDeviceLevel();
        }
        if (MediaPlayerConfig$PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
            Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "setDWInfo, wxOpenId:" + this.userInfo.getWx_openID() + ", playCapacityLevel: " + playCapacityLevel);
            Map<String, Object> pfDatas = new HashMap<>();
            // An empty or null WeChat open id is sent as an empty string so the key is always
            // present.
            if (TextUtils.isEmpty(this.userInfo.getWx_openID())) {
                pfDatas.put("wx_open_id", "");
            } else {
                pfDatas.put("wx_open_id", this.userInfo.getWx_openID());
            }
            pfDatas.put("pfversion", Build.VERSION.RELEASE);
            pfDatas.put("ckey_version", String.valueOf(MediaPlayerConfig$PlayerConfig.encrypt_ver));
            pfDatas.put("play_capacity_level", Integer.valueOf(playCapacityLevel));
            // HEVC capability 1 or 2 reports play_hevc as "1"; any other value reports the
            // capacity level as a string, for example level 3 gives "3".
            if (DeviceUtils.getHevcCapability() == 1 || DeviceUtils.getHevcCapability() == 2) {
                pfDatas.put("play_hevc", Integer.toString(1));
            } else {
                pfDatas.put("play_hevc", Integer.toString(playCapacityLevel));
            }
            FactoryManager.getPlayManager().setUserData(pfDatas);
        }
    }

    @Override
    public void release() {
        Logger.log("MediaPlayerManager.java", 0, 50, this.logTag, "release!");
        this.freeNewWorkFlowListener = null;
        this.userInfoListener = null;
        this.videoOutputFrameListener = null;
        this.downloadCallback = null;
        if (this.eventDispatcher != null) {
            // The dispatcher is detached from its listener before being dropped, so any event
            // still in flight does not reach the old listener.
            this.eventDispatcher.setListener(null);
            this.eventDispatcher = null;
        }
        if (this.controllerClickListener != null) {
            this.controllerClickListener = null;
        }
        if (this.mPlayerListener != null) {
            this.mPlayerListener.release();
            this.mPlayerListener = null;
        }
        // The cache is closed only under the is_shouq configuration and only if it was opened; an
        // exception here is ignored so the rest of the teardown still runs.
        if (MediaPlayerConfig$PlayerConfig.is_shouq) {
            try {
                if (this.cacheOpened) {
                    CacheManager.getInstance().closeCache(this.cacheServiceType);
                    this.cacheOpened = false;
                }
            } catch (Exception e) {
            }
        }
        if (this.handlerThread != null) {
            // Quitting the thread stops its looper; the field is nulled so a second release does
            // not quit it again.
            this.handlerThread.quit();
            this.handlerThread = null;
        }
        if (this.videoView != null) {
            // The view callback is removed before the view reference is dropped, so the view no
            // longer calls into this manager.
            this.videoView.removeViewCallBack(this.viewCallBack);
            this.videoView = null;
        }
        this.context = null;
        this.appContext = null;
    }

    /**
     * Resets and reinitialises all report objects for a new playback and gives them one shared
     * session id, play URL and play mode. It must run before playback events are reported, since
     * it resets collected data and marks the start time in cgiHelper.
     */
    private void startReport(TVK_UserInfo vTVK_UserInfo, TVK_PlayerVideoInfo videoInfo, String playUrl, long startPlayTime, long openMediaPlayerTime) {
        // The extra report info is set on static TencentVideo state, so the most recently started
        // session's values apply to every instance.
        TencentVideo.setExtraInfo(videoInfo.getReportExtraInfo());
        TencentVideo.setReportInfoMap(videoInfo.getReportInfoMap());
        int playerIndex;
        // The static counter is shared across instances, so it is incremented under the class lock
        // to give concurrent sessions distinct indexes.
        synchronized (MediaPlayerManager.class) {
            playerIndex = ++sPlayerIndex;
        }
        this.adReport.reset();
        this.adReportData.reset();
        this.adReport.setPlayUrl(playUrl);
        this.reporter.reset();
        reportListener = new MediaPlayerManager$25(this);
        this.reporter.setReportListener(reportListener);
        this.reporter.init(vTVK_UserInfo, videoInfo, "", startPlayTime, openMediaPlayerTime, this.isLocal);
        this.qualityReport.reset();
        // One UUID is used for both qualityReport and reporter so their records for this session
        // can be matched.
        UUID mDW_SESSION_ID = UUID.randomUUID();
        this.qualityReport.setSessionId(mDW_SESSION_ID.toString());
        this.reporter.setSessionId(mDW_SESSION_ID.toString());
        // The play mode is 5 when the extra request params carry a channelid; otherwise it is 6
        // for URLs that UrlUtils treats as special and 4 for the rest. All three report objects
        // get the same mode.
        if (videoInfo.getExtraRequestParamsMap() == null || videoInfo.getExtraRequestParamsMap().get("channelid") == null) {
            if (UrlUtils.isSpecialUrl(playUrl)) {
                this.qualityReport.setPlayMode(6);
                this.adReport.setPlayMode(6);
                this.adReportData.setPlayMode(6);
            } else {
                this.qualityReport.setPlayMode(4);
                this.adReport.setPlayMode(4);
                this.adReportData.setPlayMode(4);
            }
        } else {
            this.qualityReport.setPlayMode(5);
            this.adReport.setPlayMode(5);
            this.adReportData.setPlayMode(5);
        }
        this.qualityReport.setPlayUrl(playUrl);
        // The ad report's step is set before qualityReport.init receives adReport.
        this.adReport.setStep(ReportSession.STEP_START);
        this.qualityReport.init(this.context, this.adReport, playerIndex);
        this.adReportData.setPlayUrl(playUrl);
        this.cgiHelper.markStart();
    }

    /**
     * Maps the logo rectangle from video pixels to the current view size, allowing for letterbox
     * margins, and reports the result through onLogoPositionChanged.
     */
    final void reCalculateLogPosition() {
        int mVideoRenderWidth;
        int mVideoRenderHeight;
        // Without a view both sizes are 0, and the scaled rectangle then also comes out as 0.
        if (this.videoView != null) {
            mVideoRenderWidth = this.videoView.getViewWidth();
            mVideoRenderHeight = this.videoView.getViewHeight();
        } else {
            mVideoRenderWidth = 0;
            mVideoRenderHeight = 0;
        }
        // Nothing is reported without a listener, and nothing is reported while the stored logo X
        // is negative.
        if (this.mPlayerListener != null && mVideoRenderHeight >= 0 && this.logX >= 0) {
            Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "[reCalculateLogPosition] mIsLogShow = " + this.isLogShow + "; mLogX = " + this.logX + "; mlogY=" + this.logY + "; mLogHeight = " + this.logHeight + "; mLogWidth = " + this.logWidth);
            Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "[reCalculateLogPosition] videoViewWidth = " + mVideoRenderWidth + "; videoViewHeight=" + mVideoRenderHeight + "; mVideoHeight=" + this.videoHeight + ";mVideoWidth=" + this.videoWidth);
            int logX = -1;
            int logY = -1;
            int logWidth = -1;
            int logHeight = -1;
            int blackMarginX = 0;
            int blackMarginY = 0;
            // A zero logo height means there is nothing to scale, and the stored values are passed
            // through unchanged.
            if (this.logHeight == 0) {
                this.mPlayerListener.onLogoPositionChanged(this, this.logX, this.logY, this.logHeight, this.logWidth, this.isLogShow);
            } else {
                // scale the logo rect from video size to view size, accounting for letterbox margins
                if (this.videoHeight <= 0 || this.videoWidth <= 0) {
                    // Video size unknown: every scaled value stays -1, which fails the check
                    // before the callback, so no position is reported.
                    logX = -1;
                    logY = -1;
                    logWidth = -1;
                    logHeight = -1;
                    blackMarginX = 0;
                    blackMarginY = 0;
                } else if (this.videoWidth * mVideoRenderHeight > this.videoHeight * mVideoRenderWidth) {
                    blackMarginY = (mVideoRenderHeight - ((this.videoHeight * mVideoRenderWidth) / this.videoWidth)) / 2;
                    logX = (this.logHeight * mVideoRenderWidth) / this.videoWidth;
                    logY = (this.logWidth * mVideoRenderWidth) / this.videoWidth;
                    logWidth = (this.logX * mVideoRenderWidth) / this.videoWidth;
                    logHeight = (this.logY * mVideoRenderWidth) / this.videoWidth;
                    blackMarginX = 0;
                } else if (this.videoWidth * mVideoRenderHeight < this.videoHeight * mVideoRenderWidth) {
                    // Video relatively taller than the view, so the bars are at the sides. For
                    // example a 640x480 video in a 1920x1080 view: the picture width is
                    // 640*1080/480 = 1440, so blackMarginX = (1920-1440)/2 = 240, and the logo
                    // values are scaled by 1080/480.
                    blackMarginX = (mVideoRenderWidth - ((this.videoWidth * mVideoRenderHeight) / this.videoHeight)) / 2;
                    logX = (this.logHeight * mVideoRenderHeight) / this.videoHeight;
                    logY = (this.logWidth * mVideoRenderHeight) / this.videoHeight;
                    logWidth = (this.logX * mVideoRenderHeight) / this.videoHeight;
                    logHeight = (this.logY * mVideoRenderHeight) / this.videoHeight;
                    blackMarginY = 0;
                } else {
                    // Same aspect ratio: no margins, and the values are scaled on each axis by
                    // that axis's own ratio.
                    logX = (this.logHeight * mVideoRenderWidth) / this.videoWidth;
                    logY = (this.logWidth * mVideoRenderHeight) / this.videoHeight;
                    logWidth = (this.logX * mVideoRenderHeight) / this.videoHeight;
                    logHeight = (this.logY * mVideoRenderWidth) / this.videoWidth;
                    blackMarginY = 0;
                    blackMarginX = 0;
                }
                Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "[reCalculateLogPosition] logX = " + logWidth + "; logY=" + logHeight + "; logHeight = " + logX + "; logWidth = " + logY + "; leftBlackMargin=" + blackMarginX + "; topBlackMargin=" + blackMarginY);
                // X is taken inward from the right edge of the picture (view width minus the side
                // margin minus the scaled offset), and Y downward from the top of the picture.
                int realX = (mVideoRenderWidth - blackMarginX) - logWidth;
                int realY = blackMarginY + logHeight;
                // The callback is skipped when any result is negative, for example when the scaled
                // offset is larger than the space left in the view.
                if (realX >= 0 && realY >= 0 && logX >= 0 && logY >= 0) {
                    this.mPlayerListener.onLogoPositionChanged(this, realX, realY, logX, logY, this.isLogShow);
                }
            }
        }
    }

    /**
     * Returns true when the position is within get_mid_ad_active_time seconds on either side of a
     * pending mid-roll slot; the matched item is stored in midAdItem and removed from the list.
     */
    private boolean isNeedRequestMidAd(long mCurPosition) {
        // Refuses while ads are off, the list is empty, a mid-roll is already being fetched,
        // prepared or played, or the manager is not running.
        if (!MediaPlayerConfig$PlayerConfig.is_ad_on || this.midAdList == null || this.midAdList.isEmpty() || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_CGIING || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARING || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING || this.playerState3 != MediaPlayerManager$PlayerMgrState.STATE_RUNNING) {
            return false;
        }
        MediaPlayerConfig$AdConfig config = MediaPlayerConfig.getAdConfig(this.playerVideoInfo.getCid());
        Iterator<VideoAdItem> iterator = this.midAdList.iterator();
        while (iterator.hasNext()) {
            VideoAdItem item = iterator.next();
            long midPlayPosition = item.playPosition;
            // Window check in milliseconds: with an active time of 5 and a slot at 60000,
            // positions from 55000 to 65000 match.
            if (config.get_mid_ad_active_time * 1000 + mCurPosition >= midPlayPosition && mCurPosition - (config.get_mid_ad_active_time * 1000) <= midPlayPosition) {
                this.midAdItem = item;
                // Removing inside the loop is fine only because the method returns right after,
                // before the iterator advances again.
                this.midAdList.remove(item);
                Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "isNeedRequestMidAd ,mCurPosition = " + mCurPosition + ", midPlayPosition: " + midPlayPosition);
                return true;
            }
        }
        return false;
    }

    /**
     * On each position update, decides whether an in-video ad request is due and, if so, marks the
     * state and sends message 900003 to mHandler. VOD content uses the time windows in ivbAdList,
     * and live content uses elapsed time against liveAdInfo.nextAdTime.
     */
    private void checkIvbAdRequest(long mCurPosition) {
        boolean isNeedRequestIvbAd = false;
        if (MediaPlayerConfig$PlayerConfig.is_ad_on && this.playerVideoInfo != null) {
            // Blocked while a mid-roll is in progress, the manager is not running, an in-video ad
            // is being fetched or played, or the main player is paused.
            if (!(this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_CGIING || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARING || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED || this.midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING || this.playerState3 != MediaPlayerManager$PlayerMgrState.STATE_RUNNING || this.ivbAdState == MediaPlayerManager$VideoAdState.AD_STATE_CGIING || this.ivbAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING || (this.playerBase != null && this.playerBase.isPausing()))) {
                // only in landscape
                if (this.context.getResources().getConfiguration().orientation != 2) {
                    return;
                }
                // Nothing to schedule: live content with no live ad info, or VOD content with no
                // in-video ad list.
                if ((this.playerVideoInfo != null && 1 == this.playerVideoInfo.getPlayType() && this.liveAdInfo == null) || (this.playerVideoInfo != null && 1 != this.playerVideoInfo.getPlayType() && (this.ivbAdList == null || this.ivbAdList.isEmpty()))) {
                    return;
                }
                if (this.playerVideoInfo == null || 1 != this.playerVideoInfo.getPlayType()) {
                    MediaPlayerConfig$AdConfig config = MediaPlayerConfig.getAdConfig(this.playerVideoInfo.getCid());
                    for (VideoAdItem vTVK_PlayerMidPlayAdItem : this.ivbAdList) {
                        long midPlayPosition = vTVK_PlayerMidPlayAdItem.playPosition;
                        // A slot at position 0 or below is never matched; otherwise the same
                        // window rule as for mid-rolls applies, using get_ivb_ad_active_time.
                        if (midPlayPosition > 0 && config.get_ivb_ad_active_time * 1000 + mCurPosition >= midPlayPosition && mCurPosition - (config.get_ivb_ad_active_time * 1000) <= midPlayPosition) {
                            // Requests only when the matched slot differs from the last one
                            // requested, so repeated ticks inside one window trigger at most one
                            // request.
                            if (this.curIvbAdItem == null || vTVK_PlayerMidPlayAdItem.id != this.curIvbAdItem.id) {
                                this.curIvbAdItem = vTVK_PlayerMidPlayAdItem;
                                Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "isNeedRequestMidAd ,mCurPosition = " + mCurPosition + ", midPlayPosition: " + midPlayPosition + ", type: " + vTVK_PlayerMidPlayAdItem.type);
                                isNeedRequestIvbAd = true;
                            }
                            // The loop stops at the first slot whose window matches, even an
                            // already-requested one, so a later overlapping slot is not considered
                            // on this tick.
                            break;
                        }
                    }
                } else if (this.liveAdInfo != null && this.liveAdInfo.nextAdTime > 0 && this.liveAdInfo.adInterval > 0) {
                    // Playback time for live content is the wall-clock time since userStartTime
                    // rather than the stream position.
                    long currentTimes = System.currentTimeMillis() - this.userStartTime;
                    if (currentTimes >= this.liveAdInfo.nextAdTime) {
                        isNeedRequestIvbAd = true;
                        Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "isNeedRequestIvbAd , live, mUserStartTime = " + this.userStartTime + ", playTime: " + currentTimes + ", adInterval: " + this.liveAdInfo.adInterval);
                        // Moves the next trigger forward by one interval: with nextAdTime 60000
                        // and adInterval 300000, the first ad is due at 60 s and the next at 360
                        // s.
                        this.liveAdInfo.nextAdTime += this.liveAdInfo.adInterval;
                    }
                }
            }
        }
        if (isNeedRequestIvbAd) {
            // Setting CGIING before sending the message makes later ticks fail the gate above
            // until that state changes.
            this.ivbAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;
            this.mHandler.sendEmptyMessage(900003);
        }
    }

    @Override
    public boolean setOutputMute(boolean isMute) {
        isMuted = isMute;
        try {
            if (this.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE && this.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE && this.adManager != null) {
                this.adManager.setOutputMute(isMute);
            } else if (this.postRollAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE && this.postRollAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE && this.postRollAd != null) {
                postRollAd.setOutputMute(isMute);
            } else if (this.midAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE && this.midAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE && this.midRollAd != null) {
                midRollAd.setOutputMute(isMute);
            }
            if (playerBase != null) {
                return playerBase.setOutputMute(isMute);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setAudioGainRatio(float ratio) {
        audioGainRatio = ratio;
        try {
            if (preAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE && preAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE && adManager != null) {
                adManager.setAudioGainRatio(audioGainRatio);
            } else if (postRollAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE && postRollAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE && postRollAd != null) {
                postRollAd.setAudioGainRatio(audioGainRatio);
            } else if (midAdState != MediaPlayerManager$VideoAdState.AD_STATE_DONE && midAdState != MediaPlayerManager$VideoAdState.AD_STATE_NONE && midRollAd != null) {
                midRollAd.setAudioGainRatio(audioGainRatio);
            }
            if (playerBase != null) {
                playerBase.setAudioGainRatio(audioGainRatio);
            }
        } catch (Exception localException) {
        }
    }

    @Override
    public boolean getOutputMute() {
        // Asks the live player when one exists, since its state may differ from the cached flag.
        return this.playerBase != null ? this.playerBase.getOutputMute() : this.isMuted;
    }

    @Override
    public void setAdServerHandler(Object wrapHandler) {
        this.adContext = wrapHandler;
    }

    @Override
    public void setLoopback(boolean isLoopBack) {
        Logger.log("MediaPlayerManager.java",0, 40, this.logTag, "setLoopback, isLoopback: " + isLoopBack);
        // With no player yet, the flag is only stored.
        this.isLoopback = isLoopBack;
        if (this.playerBase != null) {
            this.playerBase.setLoopback(this.isLoopback, this.startPosition, this.endPosition);
        }
    }

    public void attachUiController() {
        // The controller is attached only when the video view is itself a ViewGroup, since it is
        // added as a child of that view.
        if (mUiController != null && videoView != null && videoView instanceof ViewGroup) {
            mUiController.attachTo((ViewGroup) this.videoView, this);
        }
    }

    @Override
    public void setOnControllerClickListener(TVK_IMediaPlayer$OnControllerClickListener listener) {
        // With a UI controller present the listener goes to it, and the local copy is cleared so
        // only one holder keeps it.
        if (mUiController != null) {
            mUiController.setOnControllerClickListener(listener);
            this.controllerClickListener = null;
            return;
        }
        this.controllerClickListener = listener;
    }

    /**
     * Keeps danmu visibility in step with the controller overlay: while in STATE_INIT the danmu
     * view is hidden. When the controller shows, RUNNING becomes MIN with danmu hidden; when it
     * hides, MIN returns to RUNNING only if the main player is playing.
     */
    private void updateDanmuState(boolean controllerShowing) {
        if (this.danmuState == MediaPlayerManager$danmuState.STATE_INIT) {
            if (this.danmuController != null && this.danmuController.getView().getVisibility() == View.VISIBLE) {
                this.danmuController.getView().setVisibility(View.GONE);
            }
        } else if (controllerShowing) {
            // Only the RUNNING state is minimised, so repeated show events have no further effect.
            if (this.danmuState == MediaPlayerManager$danmuState.STATE_RUNNING) {
                this.danmuController.setShowing(false);
                this.danmuState = MediaPlayerManager$danmuState.STATE_MIN;
            }
        } else if (this.danmuState == MediaPlayerManager$danmuState.STATE_MIN && this.playerBase != null && this.playerBase.isPlaying()) {
            this.danmuController.setShowing(true);
            this.danmuState = MediaPlayerManager$danmuState.STATE_RUNNING;
        }
    }
}
