/*
 * Acts as the media player front end: it checks open parameters, picks which player implementation
 * to try next from a per-video try list, and passes subtitle and audio track calls on to the
 * current playerBase. checkBuffering compares each call's playback position with the previous
 * call's, kept in adStartTime. From that it detects real playback start, reports stalls into
 * qualityReport, and triggers mid-roll, post-roll and next-video ad requests. Definition info from
 * the network is normalized and merged into the video info's definition list. finishReport fills
 * in the last quality fields and flushes both qualityReport and reporter.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.TaskExecutor;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
    /**
     * Each ad slot is set to AD_STATE_CGIING in this code when its request is sent. checkBuffering
     * starts a post-roll only while the pre and mid states are NONE or DONE.
     */
    VideoAdState preAdState;
    VideoAdState midAdState;
    VideoAdState postRollAdState;
    /**
     * Set true when a stall buffering interval is opened in checkBuffering and false when it is
     * closed, so one stall opens exactly one interval.
     */
    private boolean isAdPlaying;
    PlayerEventListener adCallback;
    Context context;
    Context appContext;
    IVideoViewBase videoView;
    TVK_PlayerVideoInfo playerVideoInfo;
    IPlayerBase playerBase;
    TVK_UserInfo userInfo;
    /**
     * Built once on the first choosePlayer call, then used up from the front. Each call removes
     * the entry it returns.
     */
    private ArrayList<Integer> mSeqList;
    private int bitrateKbps;
    PlayerQualityReport qualityReport;
    String definition;
    Object adContext;
    LoadingMonitor eventListener;
    IPlayManager playManager;
    int playId;
    private int mediaFormat;
    private boolean forceFlag;
    private int bufferCount;
    boolean isLocal;
    PlayerMgrState playerState;
    /**
     * Counts consecutive checkBuffering calls whose position did not move. It is reset to 0 as
     * soon as the position changes.
     */
    private int bufferCounter;
    PreAdController adManager;
    AdController midRollAd;
    VideoAdPlayer postRollAd;
    /**
     * Set once the next-video ad preload condition fires, so the preload is attempted at most
     * once.
     */
    private boolean hasRequestedNextAd;
    /**
     * Preload lead time in milliseconds. A value of 0 means it has not yet been read from the ad
     * config, so the config is read again on the next check.
     */
    private int minBufferCount;
    /**
     * Subtracted from the remaining duration in the preload and post-roll threshold checks.
     */
    long endPosition;
    PlayerHandler mHandler;
    ReportManager reporter;
    /**
     * Despite the name, checkBuffering sets this true once playback advances by less than 1500 ms
     * between two nonzero positions. Stall detection runs only after that.
     */
    private boolean isDestroyed;
    /**
     * Position in ms seen by the previous checkBuffering call. It is used for start detection and
     * stall detection.
     */
    private long adStartTime;
    private long adElapsedTime;
    private boolean autoReport;
    private TVK_NetVideoInfo netVideoInfo;
    private int networkType;
    private boolean firstReportSent;
    TVK_IMediaPlayer.OnGetUserInfoListener userInfoListener;
    String logTag;

    /**
     * Checks run in order and the first failure logs and returns false: videoInfo, context,
     * mHandler, a non-empty vid with play type 1 to 8 inclusive, and finally adCallback. It
     * succeeds only when adCallback exists and reports its required listeners.
     */
    private boolean isValidForInParam(Context context, TVK_PlayerVideoInfo videoInfo, String strIsInstantType,
            long openStartTime) {
        if (null == videoInfo) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam ,videoInfo is null");
            return false;
        } else if (null == context) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam ,context is null");
            return false;
        } else if (null == mHandler) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam ,eventHandler is null");
            return false;
        } else if (TextUtils.isEmpty(videoInfo.getVid()) || (videoInfo.getPlayType() < 1)
                || (videoInfo.getPlayType() > 8)) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                    "isValidForInParam , vid is empty or type wrong,vid: " + videoInfo.getVid()
                    + ",type: " + videoInfo.getPlayType());
            return false;
        } else if ((adCallback != null) && adCallback.hasRequiredListeners()) {
            return true;
        } else {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                    "mOnVideoPreparedListener or mOnCompletionListener is null");
            return false;
        }
    }

    /**
     * Network status and a non-empty play URL are filled in first. Open loading and seeking
     * intervals are then ended so they are closed when the report is sent.
     */
    private void finishReport() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "finishReport");
        String videoUrl;
        if (null != qualityReport) {
            qualityReport.setNetworkStatus(DeviceUtils.getNetworkStatus(context));
            videoUrl = null == playManager ? null : playManager.getCurrentPlayURL();
            if ((null != videoUrl) && (!TextUtils.isEmpty(videoUrl))) {
                qualityReport.setPlayUrl(videoUrl);
            }

            if (qualityReport.isLoading()) {
                qualityReport.endLoading();
            }

            if (qualityReport.isSeeking()) {
                qualityReport.endSeeking();
            }

            // Only product ids 2 and 7 carry the first-report flag: 1 while firstReportSent is
            // false, 0 once it is true.
            if ((qualityReport.getProductId() == 2)
                    || (qualityReport.getProductId() == 7)) {
                qualityReport.setFirstReport(firstReportSent ? 0 : 1);
            }

            // Offsets come from playManager for the current playId and are narrowed to int.
            if (null != playManager) {
                qualityReport.setTotalOffset((int) playManager.getTotalOffset(playId));
                qualityReport.setCurrentOffset((int) playManager.getCurrentOffset(playId));
            }
            // Mode 2 is the value logged as avgDownloadSpeed in checkBuffering.
            qualityReport.setAvgDownloadSpeed(getDownloadSpeed(2));
            qualityReport.report(context, DeviceUtils.getNetworkInfo(context));
        }

        if (null != reporter) {
            reporter.finishReport();
        }
    }

    /**
     * Posts message 900008 with arg1 set to 1 for true and 0 for false. mHandler must already be
     * set.
     */
    private void sendBooleanMessage(boolean value) {
        Message msg = mHandler.obtainMessage(900008);
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Requires playerState to be at or past STATE_CGIED in enum order; otherwise it throws.
     */
    private int choosePlayer() throws Exception {
        if (playerState.ordinal() < PlayerMgrState.STATE_CGIED.ordinal()) {
            throw new Exception("choosePlayer, state error: " + playerState);
        } else {
            // A non-empty current definition name from netVideoInfo overrides the stored
            // definition.
            String curDefn = definition;
            if ((null != netVideoInfo) && (null != netVideoInfo.getCurDefinition())) {
                if (!TextUtils.isEmpty(netVideoInfo.getCurDefinition().getmDefn())) {
                    curDefn = netVideoInfo.getCurDefinition().getmDefn();
                }
            }

            if (null == mSeqList) {
                // Play types 4 and 5 build the list from the stored definition with media format
                // 0. All other types use curDefn and mediaFormat.
                if ((playerVideoInfo.getPlayType() != 4)
                        && (playerVideoInfo.getPlayType() != 5)) {
                    mSeqList = DefinitionHelper.getPlayerTryList(context, playerVideoInfo, curDefn, mediaFormat,
                            forceFlag, netVideoInfo, bufferCount);
                } else {
                    mSeqList = DefinitionHelper.getPlayerTryList(context, playerVideoInfo, definition, 0,
                            forceFlag, netVideoInfo, bufferCount);
                }

            }
            // Once every candidate has been taken the next call throws. For example, with the list
            // [a, b], calls return a, then b, then throw.
            if (0 >= mSeqList.size()) {
                throw new Exception("choosePlayer, playerTryList size error: " + mSeqList.size());
            }

            int player = mSeqList.get(0);
            mSeqList.remove(0);

            // The chosen player type is recorded in the quality report only when autoReport is
            // false.
            if (!autoReport) {
                qualityReport.setPlayerType(String.valueOf(player));
            }
            return player;
        }
    }

    protected void checkBuffering() {
        int total = 0;
        int download = 0;
        int curPos = (int) getCurrentPostion();

        // When the video state is 8 or mExem is positive, and the play type is 2 or 3, reaching
        // prePlayTime seconds converted to ms posts MediaPlayerManager$13 and returns early. For
        // example, a prePlayTime of 360 triggers at 360000 ms.
        if ((null != netVideoInfo) && ((8 == netVideoInfo.getState())
                || (netVideoInfo.getmExem() > 0))) {
            if ((2 == playerVideoInfo.getPlayType())
                    || (3 == playerVideoInfo.getPlayType())) {
                if (curPos >= (netVideoInfo.getPrePlayTime() * 1000L)) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "checkBuffing(), vod handlePermissionTimeout!, prePlayTime: "
                                    + netVideoInfo.getPrePlayTime());
                    if (null != mHandler) {
                        mHandler.post(new MediaPlayerManager$13(this));
                    }
                    return;
                }
            }
        }

        // For play type 1 only the ivb request check runs, because the block below handles only
        // types 2, 4 and 5.
        if (1 == playerVideoInfo.getPlayType()) {
            checkIvbAdRequest(curPos);

        }

        // Everything below runs only for play types 2, 4 and 5, and only while isRunningPlaying is
        // true.
        if (((null == playerVideoInfo)
                || (2 == playerVideoInfo.getPlayType()))
                || ((5 == playerVideoInfo.getPlayType())
                        || (4 == playerVideoInfo.getPlayType()))) {
            if (isRunningPlaying()) {

                if (null != reporter) {
                    reporter.updatePosition(curPos);
                }

                // Start detection: with a previous position of 10000 and a current one of 11000
                // the step is 1000, which is under 1500, so isDestroyed becomes true. A previous
                // position of 0 skips the check.
                if (curPos != adStartTime) {
                    if ((0 != curPos) && (0 != adStartTime)) {
                        if (curPos - adStartTime < 1500L) {
                            if (!isDestroyed) {
                                Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                        "CheckWaitMediaData:RealStartPlay:mLastPosition = "
                                                + adStartTime + ",mCurPosition = " + curPos);
                                isDestroyed = true;
                            }
                        }
                    }
                }

                // 发送mid ivb请求消息
                if (isNeedRequestMidAd(curPos)) {
                    // The mid ad state is set before MediaPlayerManager$26 is queued on
                    // TaskExecutor, so it holds CGIING while the task runs.
                    midAdState = VideoAdState.AD_STATE_CGIING;
                    TaskExecutor.execute(new MediaPlayerManager$26(this));
                }

                // 发送midad请求消息
                checkIvbAdRequest(curPos);

                // 提前缓冲下一个视频广告
                if (0 == minBufferCount) {
                    // The config value is in seconds; for example, 5 gives 5000 ms.
                    MediaPlayerConfig.AdConfig ac = MediaPlayerConfig
                            .getAdConfig(playerVideoInfo.getCid());

                    minBufferCount = ac.preload_nextad_beforetimes * 1000;
                }

                if ((MediaPlayerConfig.PlayerConfig.is_ad_on) && (!hasRequestedNextAd)) {

                    // The remaining time is duration minus position minus endPosition. With a
                    // duration of 600000, endPosition 0 and a lead of 5000, this first fires at
                    // position 595000, and only if a next vid is set.
                    if (((getDuration() - curPos) - endPosition) <= minBufferCount) {
                        if (!TextUtils.isEmpty(playerVideoInfo.getNextVid())) {
                            hasRequestedNextAd = true;

                            if (null == adManager) {
                                // The ad controller is created lazily, and user info is refreshed
                                // from the listener just before the preload.
                                adManager = AdFactory.createAdController(appContext, videoView, adContext);
                            }
                            if (null != adManager) {
                                if (null != userInfoListener) {
                                    userInfo = userInfoListener.onGetUserInfo(this);
                                }
                                adManager.preloadAd(playerVideoInfo, definition, userInfo);
                                hasRequestedNextAd = true;
                            }
                        }
                    }
                }

                // post roll ad
                MediaPlayerConfig.AdConfig ac = MediaPlayerConfig.getAdConfig(playerVideoInfo.getCid());

                // The grouping is (ads on and pre NONE) or pre DONE, together with mid NONE or
                // DONE. A pre-roll in DONE qualifies even when ads are off.
                if ((((MediaPlayerConfig.PlayerConfig.is_ad_on)
                        && (VideoAdState.AD_STATE_NONE == preAdState))
                        || (VideoAdState.AD_STATE_DONE == preAdState))
                        && ((VideoAdState.AD_STATE_NONE == midAdState)
                                || (VideoAdState.AD_STATE_DONE == midAdState))) {
                    // Post-roll starts only from NONE. It is marked CGIING before message 900001
                    // is sent, so later checks do not resend it. The threshold is
                    // get_postroll_ad_time seconds converted to ms.
                    if ((VideoAdState.AD_STATE_NONE == postRollAdState)) {

                        if (((getDuration() - curPos)
                                - endPosition) <= (ac.get_postroll_ad_time * 1000L)) {
                            if (1 != playerVideoInfo.getPlayType()) {
                                Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                        "start load postrollAd ,mCurPosition = " + curPos
                                                + ", endPosition: " + endPosition + ",dura: "
                                                + getDuration());
                                postRollAdState = VideoAdState.AD_STATE_CGIING;
                                mHandler.sendEmptyMessage(900001);
                            }
                        }
                    }
                }

                // Each call with an unchanged position increments bufferCounter. On the sixth
                // consecutive one a buffering interval opens once, guarded by isAdPlaying.
                if (true == isDestroyed) {
                    if (curPos == adStartTime) {
                        bufferCounter++;
                        if (bufferCounter >= 6) {
                            if (!isAdPlaying) {
                                // After a drag, or for local auto-report playback, the drag
                                // variant is used with the drag buffer delay. Otherwise the
                                // current and average download speeds are recorded.
                                if (qualityReport.isAfterDrag() || (isLocal && autoReport)) {
                                    qualityReport.setBufferDelay(qualityReport.getDragBufferDelay());
                                    qualityReport.startBufferingAfterDrag(curPos);
                                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                            "startBufferingAfterDrag");
                                } else {
                                    download = getDownloadSpeed(1);
                                    total = getDownloadSpeed(2);
                                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                            "startBuffering currentPosition:" + curPos
                                                    + " curDownloadSpeed:" + download
                                                    + "Kb/s avgDownloadSpeed:" + total + "Kb/s");
                                    qualityReport.setAvgDownloadSpeed(total);
                                    qualityReport.setCurDownloadSpeed(download);
                                    qualityReport.startBuffering(curPos);
                                }
                                isAdPlaying = true;
                            }
                        }
                    } else {
                        // When the position moves, any open interval is closed with the same
                        // variant choice. The buffer delay then goes back to 400 and the counter
                        // is cleared.
                        if (true == isAdPlaying) {
                            if (qualityReport.isAfterDrag() || (isLocal && autoReport)) {
                                qualityReport.finishBufferingAfterDrag(curPos, 0, bitrateKbps, networkType,
                                        DeviceUtils.getNetworkType(context));
                                Logger.log("MediaPlayerManager.java", 0, 50, logTag, "finishBufferingAfterDrag");
                            } else {
                                qualityReport.finishBuffering(curPos, 0, bitrateKbps, networkType,
                                        DeviceUtils.getNetworkType(context));
                                Logger.log("MediaPlayerManager.java", 0, 50, logTag, "finishBuffering");
                            }
                            isAdPlaying = false;
                        }
                        qualityReport.setBufferDelay(400L);
                        bufferCounter = 0;
                    }
                } else if (1 != playerVideoInfo.getPlayType()) {
                }

                // Saved for the next call's start and stall comparisons.
                adStartTime = curPos;
            }
        }
    }

    @Override
    public String getCurrentSubText() {
        // When no playerBase exists this returns an empty string; the other delegates return false
        // or null instead.
        return playerBase == null ? "" : playerBase.getCurrentSubText();
    }

    @Override
    public boolean setExternalSubtitlePath(String textName, String vtt, int indexStart) {
        return playerBase == null ? false : playerBase.setExternalSubtitlePath(textName, vtt, indexStart);
    }

    @Override
    public String[] getSubtitleList() {
        return playerBase == null ? null : playerBase.getSubtitleList();
    }

    @Override
    public boolean setCurrentSubtitle(int trackIndex) {
        return playerBase == null ? false : playerBase.setCurrentSubtitle(trackIndex);
    }

    @Override
    public String[] getAudioTrackList() {
        return playerBase == null ? null : playerBase.getAudioTrackList();
    }

    @Override
    public boolean setCurrentAudioTrack(int trackIndex) {
        return playerBase == null ? false : playerBase.setCurrentAudioTrack(trackIndex);
    }

    /**
     * Works on the passed videoInfo in place and returns it. After normalizing, a non-hd entry is
     * always appended. For an hd entry, the first existing hd entry is looked up; if the incoming
     * entry's name differs from the standard hd name, that existing entry is removed and the new
     * one added, otherwise nothing is added.
     */
    private TVK_NetVideoInfo mergeDefinition(TVK_NetVideoInfo videoInfo, TVK_NetVideoInfo.DefnInfo defnInfo) {
        boolean isNeedRemove = false;
        boolean isNeedAdd = true;
        TVK_NetVideoInfo.DefnInfo hdDefnInfo = null;
        defnInfo = normalizeDefinition(defnInfo);
        if ((defnInfo.getmDefn().equalsIgnoreCase("hd"))
                && (null != videoInfo.getDefinitionList())) {
            Iterator it = videoInfo.getDefinitionList().iterator();

            while (it.hasNext()) {
                TVK_NetVideoInfo.DefnInfo curDefnInfo = (TVK_NetVideoInfo.DefnInfo) it.next();
                if (0 == curDefnInfo.getmDefn().compareToIgnoreCase("hd")) {
                    if (0 != defnInfo.getmDefnName().compareToIgnoreCase(
                            TVK_PlayerUtil.getDefnNameFromDefn("hd"))) {
                        isNeedRemove = true;
                        hdDefnInfo = curDefnInfo;
                    } else {
                        isNeedAdd = false;
                    }
                    break;
                }
            }
        }

        if ((null != videoInfo.getDefinitionList()) && ((isNeedRemove) && (null != hdDefnInfo))) {
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "isNeedRemove");
            videoInfo.getDefinitionList().remove(hdDefnInfo);
        }

        if (isNeedAdd) {
            videoInfo.addDefinition(defnInfo);
        }
        return videoInfo;
    }

    /**
     * Changes and returns the same object: "mp4" becomes "hd" with hd's standard name, and an
     * empty name is filled in from the definition. A null argument returns null.
     */
    private TVK_NetVideoInfo.DefnInfo normalizeDefinition(TVK_NetVideoInfo.DefnInfo defnInfo) {
        if (null != defnInfo) {
            if (defnInfo.getmDefn().equalsIgnoreCase("mp4")) {
                defnInfo.setmDefn("hd");

                defnInfo.setmDefnName(TVK_PlayerUtil.getDefnNameFromDefn("hd"));
            }

            if (TextUtils.isEmpty(defnInfo.getmDefnName())) {
                defnInfo.setmDefnName(TVK_PlayerUtil.getDefnNameFromDefn(defnInfo.getmDefn()));
            }

        } else {
            defnInfo = null;
        }
        return defnInfo;
    }
}
