/*
 * Handles errors from the self-developed player and finishes a playback when it completes, as part
 * of the player manager that implements TVK_IMediaPlayer. On an error, handleSelfPlayerError does
 * one of these: reopens after an AAC switch, treats an error near the preview limit as completion,
 * reopens through the CGI path, defers while a pre-roll ad plays, tries the next player type
 * queued in mSeqList, steps down one definition, or reports the failure. Both handlers first check
 * playerState3 and return in the idle, stopped-can-continue or complete states.
 * handlePlayerComplete stops the play, reports quality and finish data, then either resets and
 * signals completion or hands over to the post-roll ad.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import java.util.ArrayList;

/**
 * Holds one playback's context, video info, ad controllers, report objects and state flags, which
 * the two handlers below read and update during error recovery and completion.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
    private static final String TAG = "MediaPlayerManager.java";
    /**
     * Mode passed to qualityReport.report when a looping playback completes; it is static, so
     * every instance shares it.
     */
    static int reportMode = 0;

    Context context;
    TVK_UserInfo userInfo;
    PlayerQualityReport qualityReport;
    TVK_PlayerVideoInfo playerVideoInfo;
    ImageCapturer flowController;
    int playId;
    long playFlags;
    long startPosition;
    String definition;
    boolean isLoop;

    IPlayerBase playerBase;
    LoadingMonitor eventListener;
    private TVK_NetVideoInfo netVideoInfo;
    /**
     * Queue of player types still to try after an error; handleSelfPlayerError removes and uses
     * its head, and setting it to null after a definition downgrade ends further player switches.
     */
    private ArrayList<Integer> mSeqList;

    PreAdController adManager;
    PlayerEventListener adCallback;
    AdController2 adController2;
    VideoAdPlayer postRollAd;
    private PlayerState playerState2;

    /**
     * During error recovery it is only raised to playerState3 when its ordinal is lower, never
     * lowered.
     */
    private volatile PlayerMgrState playerState;
    private volatile boolean isOpenPending;
    /**
     * Set to 3 when a definition downgrade reaches list index 0 and to 2 otherwise.
     */
    private int bufferCount;
    /**
     * Used as the resume position when an error message carries no positive position.
     */
    private long adStartTime;
    /**
     * Start of the interval that the error handler compares, in whole seconds, against the preview
     * time from netVideoInfo.
     */
    private long bufferStartTime;
    private boolean isPrepared;
    /**
     * One-shot flag, cleared the first time a preview-time error fires onPermissionTimeout, so
     * that callback is sent once.
     */
    private boolean hasTrailer;

    /**
     * Play time record that receives result 4 and an end time when a looping playback completes.
     */
    PlayTimeRecord cgiHelper;
    int playType;

    VideoAdState preAdState;
    VideoAdState postRollAdState;
    VideoAdState pauseAdState;
    boolean isAacSwitched;
    boolean isLiveStream;
    PlayerMgrState playerState3;
    ReportManager reporter;
    String logTag;

    IPlayManager playManager;

    /**
     * Synchronized, so one error is processed at a time per instance; handlePlayerComplete runs
     * under the same lock when called from here.
     */
    private synchronized void handleSelfPlayerError(Message msg) {
        if (playerState3 == PlayerMgrState.STATE_IDLE || playerState3 == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
                || playerState3 == PlayerMgrState.STATE_COMPLETE) {
            Logger.log(TAG, 0, 10, logTag, "handleSelfPlayerError, state error: " + playerState3);
            return;
        }

        Logger.log(TAG, 0, 40, logTag, "Current mMgrState: " + playerState3);
        if (playerBase == null) {
            Logger.log(TAG, 0, 10, logTag, "handleSelfPlayerError, mediaplayer is null,: " + playerState3);
            return;
        }

        if (isOpenPending) {
            Logger.log(TAG, 0, 20, logTag, "handleSelfPlayerError, mIsProcessPlayError = " + isOpenPending + ", ignore it");
            return;
        }

        if (msg == null) {
            Logger.log(TAG, 0, 10, logTag, "handleSelfPlayerError, msg is null,: " + playerState3);
            return;
        }

        // Set before any recovery so later error messages stop at the check above; within this
        // method only the AAC reopen clears it again.
        isOpenPending = true;

        // 播放错误时，暂停广告一定无效
        if (adController2 != null) {
            pauseAdState = VideoAdState.AD_STATE_NONE;
            adController2.close();
        }

        // msg.arg1 is the error position in milliseconds; for example arg1 0 with adStartTime 0
        // and startPosition 15000 resumes at 15000.
        long errorPosition = (long) msg.arg1;
        // 播放位置不大于0时使用之前记录的位置接着播放
        if (errorPosition <= 0)
            errorPosition = adStartTime > 0 ? adStartTime : startPosition;

        // 切换到AAC后重新打开播放
        if (playerVideoInfo.getPlayType() == 1 && msg.what == 2007) {
            if (adCallback != null) {
                adCallback.onInfo(this, 27, null);
            }
            Logger.log(TAG, 0, 40, logTag, "switchToAac, position: " + errorPosition);
            // The open arguments are copied to locals before stopPlayback(true), so the reopen
            // uses the values held at the error whatever the stop does to the fields.
            Context ctx = this.context;
            TVK_UserInfo tmpInfo = userInfo;
            TVK_PlayerVideoInfo tmpVInfo2 = playerVideoInfo;
            long tmpFlg = playFlags;
            String tmpDef = definition;

            stopPlayback(true);
            // Marks the AAC switch and clears the pending flag so errors from the reopened player
            // are handled again.
            isAacSwitched = true;
            isOpenPending = false;
            openMediaPlayer(ctx, tmpInfo, tmpVInfo2, tmpDef, errorPosition, tmpFlg);
            return;
        }

        if (playerVideoInfo.getPlayType() == 1 && msg.what != 2012) {
            if (netVideoInfo != null) {
                // Whole seconds since bufferStartTime; for example 65400 ms gives 65, which
                // exceeds a preview time of 60 and fires the permission timeout if hasTrailer is
                // still set.
                long buffTime = (System.currentTimeMillis() - bufferStartTime) / 1000;
                if (buffTime > netVideoInfo.getPrePlayTime() && hasTrailer) // 播放超过预览时间再触发错误时才计
                {
                    hasTrailer = false;
                    if (adCallback != null) {
                        adCallback.onPermissionTimeout(this);
                    }
                }
            }

            // Play type 1 errors other than 2012 are reported here, before any retry below.
            reporter.onPlayerError(playerBase.getReportInfo());
        } else if (playerVideoInfo.getPlayType() == 2 || playerVideoInfo.getPlayType() == 3) {
            // For play types 2 and 3, unless the video info state is 2, an error within 10 s of
            // the preview limit counts as reaching it: prePlayTime 360 and position 352000 give
            // 360000 - 352000 = 8000, below 10000, so playback completes instead of retrying.
            if (netVideoInfo != null && 2 != netVideoInfo.getState()) {
                // 点播的情况下如果距离有限制的结束时长小于10s就认为到了客户端限制的结束，进行限制业务处理
                if (errorPosition >= 0 && netVideoInfo.getPrePlayTime() >= 0
                        && ((netVideoInfo.getPrePlayTime() * 1000) - (errorPosition)) < 10000) {
                    Logger.log(TAG, 0, 40, logTag, "handleSelfPlayerError(), vod handlePermissionTimeout");
                    handlePlayerComplete(null);
                    return;
                }
            }
        }

        // Logs the inputs of the CGI retry decision that follows.
        if (playManager != null) {
            Logger.log(TAG, 0, 40, logTag, "player error, playDWID: " + playId +
                    ",isLocalVideo: " + playManager.isPermitForceOnline(this.playId) +
                    ", network: " + DeviceUtils.getNetworkName(context) +
                    ", isWitched: " + isLiveStream +
                    ", upc: " + TencentVideo.freeNetFlowRequestParamKey + ", " + TencentVideo.freeNetFlowRequestParamValue);
        }

        // 如果是播放本地做种视频失败，则改走CGI
        if (playManager != null && playManager.isPermitForceOnline(this.playId) && DeviceUtils.isNetworkAvailable(context) &&
                (1 == DeviceUtils.getNetworkType(context)
                        || (!TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamKey)
                        && !TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamValue)))
                && !isLiveStream) {
            // The CGI retry needs forced online play allowed for this playId, an available network
            // that is type 1 or has both free-flow parameters set, and a non-live stream; retry
            // reason 9999 marks this case in the quality report.
            if (qualityReport != null) {
                qualityReport.setRetryReason(9999);
            }

            if (adCallback != null)
                adCallback.onInfo(this, 21, null);

            reopenPlayer(playType, errorPosition);
        } else {
            // In extern_video_output mode the play is stopped and the error reported here, and the
            // code then still continues into the ad check and retry logic below.
            if (playerVideoInfo != null && !TextUtils.isEmpty(playerVideoInfo.getPlayMode()) &&
                    "extern_video_output".equalsIgnoreCase(playerVideoInfo.getPlayMode())) {
                int errCode = 0;
                int playerDWID = playId;
                if (playerDWID > 0 && playManager != null) {
                    Logger.log(TAG, 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playerDWID);
                    errCode = playManager.getErrorCode(playerDWID);
                    playManager.stopPlay(playerDWID);
                    playManager.setPlayListener(null);
                }
                // Codes that DefinitionHelper treats as special are reported as type 102 with the
                // play manager code in both code slots; others use 122 with the message's what.
                if (DefinitionHelper.isSpecialError(errCode)) {
                    reportPlayError(102, errCode, errCode, msg.arg1, "", null);
                } else {
                    reportPlayError(122, msg.what, errCode, msg.arg1, "", null);
                }
            }

            // While a pre-roll ad is neither absent nor done, the current player type is pushed
            // back to the head of mSeqList and the state set to STATE_CGIED, so that type is tried
            // again later instead of switching now.
            if (preAdState != VideoAdState.AD_STATE_NONE && preAdState != VideoAdState.AD_STATE_DONE) {
                Logger.log(TAG, 0, 40, logTag, "self player error, ad is playing, so wait");
                if (mSeqList != null) {
                    mSeqList.add(0, playType);
                }
                playerState3 = PlayerMgrState.STATE_CGIED;
                return;
            }

            // A non-empty mSeqList means another player type can be tried; isPrepared is set and
            // the manager states are brought forward before the switch.
            if (mSeqList != null && mSeqList.size() > 0) {
                isPrepared = true;
                if (playerState.ordinal() < playerState3.ordinal()) {
                    playerState = playerState3;
                }
                // msg.arg2 carries the inner player's state ordinal; only values below STOPPED are
                // kept, anything else becomes IDLE.
                if (msg != null && msg.arg2 < PlayerState.STOPPED.ordinal()) {
                    playerState2 = PlayerState.values()[msg.arg2];
                } else {
                    playerState2 = PlayerState.IDLE;
                }

                if (adCallback != null) {
                    adCallback.onInfo(this, 21, null);
                }
                if (adCallback != null) {
                    adCallback.onInfo(this, 29, "self player switch to sys player, err code =" + msg.what);
                }

                // Removes the head of the queue, so each queued entry is tried once.
                int tempType = mSeqList.get(0);
                mSeqList.remove(0);

                Logger.log(TAG, 0, 40, logTag, "Try to switchPlayer. Player: " + tempType + " | startPos:" + errorPosition);
                // Type 3 with soft-decode retry allowed is handled apart: for play type 8 it is
                // tried only at hd, otherwise the definition is switched first and type 3 queued
                // again.
                if (DefinitionHelper.allowSoftDecodeRetry && 3 == tempType) {
                    if (8 == playerVideoInfo.getPlayType()) {
                        if (netVideoInfo != null && netVideoInfo.getCurDefinition() != null
                                && "hd".equals(netVideoInfo.getCurDefinition().getmDefn())) {
                            qualityReport.setSwitchPlayerType(String.valueOf(tempType));
                            qualityReport.setSwitchErrorCode(String.valueOf(msg.what));
                            if (PlayerMgrState.STATE_PREPARING == playerState) {
                                qualityReport.setSwitchWhilePreparing(true);
                            } else {
                                qualityReport.setSwitchWhilePreparing(false);
                            }
                            switchPlayer(tempType, errorPosition);
                        } else {
                            // Not at hd, so the play is stopped and the error reported instead of
                            // switching player.
                            Logger.log(TAG, 0, 40, logTag, "current defn isn't hd, not try softDec");
                            int playerDWID = playId;
                            int errCode = 0;
                            if (playerDWID > 0 && playManager != null) {
                                Logger.log(TAG, 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playerDWID);
                                errCode = playManager.getErrorCode(playerDWID);
                                playManager.stopPlay(playerDWID);
                                playManager.setPlayListener(null);
                            }
                            if (DefinitionHelper.isSpecialError(errCode)) {
                                reportPlayError(102, errCode, errCode, (int) (errorPosition), "", null);
                            } else {
                                reportPlayError(122, msg.what, errCode, (int) (errorPosition), String.valueOf(errCode), null);
                            }
                        }
                    } else {
                        if (playerState.ordinal() < playerState3.ordinal()) {
                            playerState = playerState3;
                        }
                        if (msg != null && msg.arg2 < PlayerState.STOPPED.ordinal()) {
                            playerState2 = PlayerState.values()[msg.arg2];
                        } else {
                            playerState2 = PlayerState.IDLE;
                        }
                        // 核数不足的手机使用hd
                        String defn = "hd";
                        // Devices with at least shd_least_core_num cores try shd, others keep hd.
                        if (DeviceUtils.getCpuCoreCount() >= PlayerConfig.shd_least_core_num) {
                            defn = "shd";
                        }

                        // When DataUtil.isLowerDefinition(defn, definition) holds, the current
                        // definition replaces the chosen one.
                        if (DataUtil.isLowerDefinition(defn, definition)) {
                            defn = definition;
                        }

                        Logger.log(TAG, 0, 40, logTag, "Try to switch defn: " + defn);
                        // Queues type 3 again so a later error after this definition switch tries
                        // that player.
                        mSeqList.add(3);
                        qualityReport.setSwitchErrorCode(String.valueOf(msg.what));
                        qualityReport.setSwitchDefinition(defn);
                        qualityReport.setDefinitionErrorCode(String.valueOf(msg.what));
                        if (PlayerMgrState.STATE_PREPARING == playerState) {
                            qualityReport.setSwitchWhilePreparing(true);
                        } else {
                            qualityReport.setSwitchWhilePreparing(false);
                        }

                        switchDefinitionInner(defn, errorPosition);
                    }
                } else {
                    // Other player types switch directly, recording the type, error code and
                    // whether the switch happened while preparing.
                    qualityReport.setSwitchPlayerType(String.valueOf(tempType));
                    qualityReport.setSwitchErrorCode(String.valueOf(msg.what));
                    if (PlayerMgrState.STATE_PREPARING == playerState) {
                        qualityReport.setSwitchWhilePreparing(true);
                    } else {
                        qualityReport.setSwitchWhilePreparing(false);
                    }

                    // The resume position is narrowed to int for this call.
                    switchPlayer(tempType, (int) errorPosition);
                }
            } else {
                // No player type left: the play is stopped and its error code read before choosing
                // between a downgrade and a report.
                int playerDWID = playId;
                int errCode = 0;
                if (playerDWID > 0 && playManager != null) {
                    Logger.log(TAG, 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playerDWID);
                    errCode = playManager.getErrorCode(playerDWID);
                    playManager.stopPlay(playerDWID);
                    playManager.setPlayListener(null);
                }

                // 获取判断是否有清晰度降级的可能性
                int defIndex;
                // defIndex is the current definition's position in the definition list, or -1
                // without video info; a value above 0 lets the entry at defIndex - 1 be used as
                // the downgrade.
                if (netVideoInfo != null) {
                    defIndex = DefinitionIndexer.indexOf(netVideoInfo.getCurDefinition(), netVideoInfo.getDefinitionList());
                } else {
                    defIndex = -1;
                }
                if (PlayerConfig.is_allow_decreases_definition
                        && (playerVideoInfo.getPlayType() == 1 || playerVideoInfo.getPlayType() == 2)
                        && defIndex > 0 && playerVideoInfo != null) {
                    if (playerState.ordinal() < playerState3.ordinal()) {
                        playerState = playerState3;
                    }
                    if (msg != null && msg.arg2 < PlayerState.STOPPED.ordinal()) {
                        playerState2 = PlayerState.values()[msg.arg2];
                    } else {
                        playerState2 = PlayerState.IDLE;
                    }
                    // Clearing mSeqList sends any later error straight to this downgrade-or-report
                    // branch.
                    mSeqList = null;
                    // For example, from index 2 the entry at index 1 is chosen and bufferCount
                    // becomes 2; from index 1 the entry at index 0 is chosen and bufferCount
                    // becomes 3.
                    DefnInfo defInfo = (DefnInfo) netVideoInfo.getDefinitionList().get(defIndex - 1);
                    --defIndex;
                    if (defIndex == 0) {
                        bufferCount = 3;
                    } else {
                        bufferCount = 2;
                    }

                    qualityReport.setSwitchErrorCode(String.valueOf(msg.what));
                    qualityReport.setDefinitionErrorCode(String.valueOf(msg.what));
                    qualityReport.setSwitchDefinition(defInfo.getmDefn());

                    switchDefinitionInner(defInfo.getmDefn(), errorPosition);

                } else {
                    // With no downgrade possible, the error is reported using the same 102 or 122
                    // split as above.
                    if (DefinitionHelper.isSpecialError(errCode)) {
                        reportPlayError(102, errCode, errCode, (int) (errorPosition), "", null);
                    } else {
                        reportPlayError(122, msg.what, errCode, (int) (errorPosition), String.valueOf(errCode), null);
                    }
                }
            }
        }
    }

    private void handlePlayerComplete(Message msg) {
        if (playerState3 == PlayerMgrState.STATE_IDLE || playerState3 == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
                || playerState3 == PlayerMgrState.STATE_COMPLETE) {
            Logger.log(TAG, 0, 10, logTag, "IPlayerBase.PLAYER_BASE_PERMISSION_TIMEOUT, state error: " + playerState3);
            return;
        }

        // Setting STATE_COMPLETE first makes any repeated call return at the check above.
        playerState3 = PlayerMgrState.STATE_COMPLETE;

        // 播时长超时了，停播
        int playerDWID = playId;
        if (playerDWID > 0 && playManager != null) {
            Logger.log(TAG, 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playerDWID);
            playManager.stopPlay(playerDWID);
            playManager.setPlayListener(null);
            // playId is reset to 0 so later playId > 0 checks skip the already stopped play.
            playId = 0;
        }

        // 暂停广告一定无效
        if (adController2 != null) {
            pauseAdState = VideoAdState.AD_STATE_NONE;
            adController2.close();
        }

        if (flowController != null) {
            flowController.stop();
        }

        if (playerBase != null) {
            // Decode and drop counters are copied from the player into the quality report before
            // clearPlayerState below.
            qualityReport.setVideoDecodeCount(playerBase.getVideoDecodeCount());
            qualityReport.setVideoDropCount(playerBase.getVideoDropCount());
            qualityReport.setAudioDecodeCount(playerBase.getAudioDecodeCount());
            qualityReport.setAudioDropCount(playerBase.getAudioDropCount());
        }

        long curTime = System.currentTimeMillis();
        // Only looping playback records result 4 and the end time and sends the quality report
        // here.
        if (isLoop) {
            cgiHelper.setPlayResult(4);
            cgiHelper.setEndTime(curTime);
            qualityReport.report(this.context, cgiHelper, reportMode);
        }

        // Finish reporting and state clearing run before the post-roll ad is told the video is
        // complete.
        reportFinish();
        clearPlayerState();

        // 处理后贴片广告
        if (postRollAd != null) {
            postRollAd.onVideoComplete();
        }

        // Without a post-roll ad, playback is reset and onCompletion is called only when
        // onPermissionTimeout returns false.
        if (postRollAd == null || !postRollAd.hasAd()) {
            this.resetPlayback();
            if (adCallback != null && !adCallback.onPermissionTimeout(this)) {
                adCallback.onCompletion(this);
            }
        } else {
            // A prepared post-roll ad starts at once and its duration is passed on if the listener
            // asks for it; otherwise it is marked preparing, the listener told, and prepare()
            // called.
            if (VideoAdState.AD_STATE_PREPARED == postRollAdState) {
                postRollAd.start();
                postRollAdState = VideoAdState.AD_STATE_PLAYING;
                if (adCallback != null && adCallback.needPostrollAdCallback()) {
                    adCallback.onPostrollAdPrepared(this, postRollAd.getDuration());
                }
            } else {
                postRollAdState = VideoAdState.AD_STATE_PREPARING; // 广告正在准备视频中
                if (adCallback != null) {
                    adCallback.onPostrollAdPreparing(this);
                }
                postRollAd.prepare();
            }
        }
    }
}
