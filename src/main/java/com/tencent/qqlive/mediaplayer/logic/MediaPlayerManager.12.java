/*
 * Runs one playback session: openPlayerWithPosition builds a player through createPlayer and opens
 * the play URL, then the handlers react to the player's messages. The session state lives in
 * playerState3, which moves through PREPARING, PREPARED, RUNNING and COMPLETE. handlePrepared acts
 * only after an open has set PREPARING. It either runs the first-prepare reporting and callbacks,
 * or restores the earlier state when isPrepared marks a player switch. handleComplete either
 * reopens looping play type 8 from position 0 as such a switch, or stops the playManager session,
 * tears down ads, sends reports and then starts a post-roll ad or ends playback.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.TimecostReport;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerFactory;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdCallback;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import java.util.Map;

/**
 * Lint's HandlerLeak warning is suppressed because the PlayerHandler in handler is passed to every
 * player built by createPlayer.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer
{
  /**
   * Shared by all instances and passed as the mode argument to reportPlayCount and reportCgi.
   */
  static int reportMode = 0;
  /**
   * Cleared in openPlayerWithPosition before the player is created and opened.
   */
  private volatile boolean isOpenPending;
  /**
   * Set by handleComplete before reopening a looping video. When true, handlePrepared takes the
   * switch branch instead of first-prepare reporting, then resets it to false.
   */
  private boolean isPrepared;
  private boolean continueFlag;
  /**
   * Set by handlePrepared when the surface is not ready, instead of calling onVideoPrepared.
   */
  private boolean isReplay; //标记是否需要在surface创建之后，重新播放
  IPlayerBase playerBase;//the player

  String logTag;
  /**
   * Read in the switch branch of handlePrepared: PAUSED or PAUSED_SEEKING leaves the new player in
   * STATE_PREPARED instead of starting it.
   */
  private IPlayerBase.PlayerState playerState2;

  private boolean isMuted;
  boolean isLoop;
  /**
   * Passed to reportPlayCount and set to 1 right after, so only the first play-count report sends
   * the earlier value.
   */
  int adReportCount;
  int adErrorCount;

  private boolean isStarted;
  /**
   * Pushed to a new player only when it differs from 1.0.
   */
  private float audioGainRatio;
  /**
   * Together with seekPos, replaces the default config keys 2 and 3 in createPlayer when seekPos >
   * 0 and curPos >= 0.
   */
  private int curPos;
  private int seekPos;
  private boolean forceFlag;
  int videoWidth;
  int videoHeight;
  /**
   * Captured once from the first prepared player while still 0, so later switches keep the first
   * value.
   */
  private long adElapsedTime;
  /**
   * Captured from the first prepared player that returns a non-empty dump.
   */
  private String defaultStreamDumpInfo;
  
  /**
   * Values 10 and 11 make createPlayer apply the configured minimum buffer size.
   */
  private int cacheKeyIndex;
  private Map<String, String> extraParams;
  private IPlayerBase.FrameListener playerBaseCallback;
  
  TVK_PlayerVideoInfo playerVideoInfo;
  private TVK_NetVideoInfo netVideoInfo;
  TVK_UserInfo userInfo;
  PlayerQualityReport qualityReport;
  IVideoViewBase videoView; //surface view
  
  CgiReport cgiHelper;
  ReportManager reporter;
  
  Context context;
  MediaPlayerManager.PlayerHandler handler;
  
  private String playUrl;
  private String[] backupUrls; // 多备份url备线
  /**
   * Positive while a playManager session is open; handleComplete stops that session and sets this
   * to 0.
   */
  int playId; // 点播SDK句柄
  int playType; // 当前播放器类型
  private int mediaFormat;
  private SparseArray<String> playTypeNames;
  /**
   * When >= 0 and the self player (type 2) is prepared, it is used as a seek target and then reset
   * to -1, so the seek happens once.
   */
  private int errorStage;
  boolean isLocal;
  private boolean hasTrailer;
  /**
   * Main session state; handlePrepared and handleComplete both check it before acting.
   */
  MediaPlayerManager.PlayerMgrState playerState3;
  
  PlayerEventListener eventListener;

  PreAdController adManager;
  MediaPlayerManager.VideoAdState preAdState;

  AdController2 adController2;
  AdBaseController adController;
  MediaPlayerManager.VideoAdState midAdState;
  
  AdCallback adBase;
  
  ListenerDispatcher adCallback;

  VideoAdPlayer postRollAd;
  MediaPlayerManager.VideoAdState postRollAdState;
  MediaPlayerManager.VideoAdState postRollPlayState;

  IPlayManager playManager;
  MediaPlayerManager.BufferConfig playPosTimer;
  ImageCapturer flowController;
  MediaPlayerManager.VideoAdState adFinishState;
  boolean isAdPaused;
  boolean adSkipped;

  long startPosition;
  long endPosition;
  
  /**
   * Snapshot of the state before a player switch. handleComplete raises it to playerState3 when
   * its ordinal is lower, so the switch branch of handlePrepared knows what to restore.
   */
  private volatile MediaPlayerManager.PlayerMgrState playerState;
  
  /**
   * Sets PREPARING before creating and opening the player; that order lets the later prepared
   * message pass handlePrepared's state check. Any failure stops the playManager session and
   * reports an open error instead of throwing.
   */
  private void openPlayerWithPosition(int playType, long timeMs)
  {
    try {
      this.playType = playType;
      this.playerState3 = PlayerMgrState.STATE_PREPARING;
      // Play types 1 and 8 give 1 and all others give 2. A 1 forces the start to 0: for example,
      // type 8 with timeMs 30000 opens at 0.
      int victoryState = this.playerVideoInfo.getPlayType() == 1 ? 1 : this.playerVideoInfo.getPlayType() == 8 ? 1 : this.playerVideoInfo.getPlayType() == 2 ? 2 : 2;
      if (victoryState == 1) {
        timeMs = 0L;
      }
      this.isOpenPending = false;
      createPlayer(playType);
      this.playerBase.openPlayer(playUrl, this.backupUrls, timeMs, this.endPosition, this.playerVideoInfo.isOnlyAudio());
    } catch (InternException e) {
      Logger.logException(this.logTag, e);
      Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "openPlayerWithPosition,open error: " + e.toString());
      if ((this.playId > 0) && (this.playManager != null)) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId));
        this.playManager.stopPlay(this.playId);
        this.playManager.setPlayListener(null);
      }
      reportOpenError(123, e.getCode(), 0, 0, "", null);
    } catch (Exception e) {
      Logger.logException(this.logTag, e);
      Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "openPlayerWithPosition,open error: " + e.toString());
      int reportErrorCode = 0;
      if ((this.playId > 0) && (this.playManager != null)) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId));
        // The playManager error code is read before stopPlay, and reported together with the fixed
        // code 102.
        reportErrorCode = this.playManager.getErrorCode(this.playId);
        this.playManager.stopPlay(this.playId);
        this.playManager.setPlayListener(null);
      }
      reportOpenError(123, 102, reportErrorCode, 0, "", null);
    }
  }

  /**
   * Synchronized so that prepared handling does not interleave with other synchronized calls on
   * this manager. Messages that arrive in any state other than PREPARING are only logged.
   */
  private synchronized void handlePrepared(Message msg) {
    if (this.playerState3 != MediaPlayerManager.PlayerMgrState.STATE_PREPARING) {
      Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "onPrepared, state error: " + this.playerState3);
    }
    else
    {
      this.continueFlag = false;
      this.playerState3 = PlayerMgrState.STATE_PREPARED;
      // Integer division by 1000 before the cast, so 125400 becomes 125.
      this.reporter.setDuration((int)(getDuration() / 1000L));
      if (this.playerBase != null) {
        this.videoWidth = this.playerBase.getVideoWidth();
        this.videoHeight = this.playerBase.getVideoHeight();
        // The log position is recalculated only when both dimensions are positive; a 0x0 size from
        // an audio-only or not-yet-known stream skips it.
        if ((this.videoHeight > 0) && (this.videoWidth > 0)) {
          reCalculateLogPosition();
        }
      }
      if ((this.adElapsedTime == 0L) && (this.playerBase != null)) {
        this.adElapsedTime = this.playerBase.getElapsedTime();
      }
      if ((this.playerBase != null) && (TextUtils.isEmpty(this.defaultStreamDumpInfo))) {
        this.defaultStreamDumpInfo = this.playerBase.getStreamDumpInfo();
      }
      // Applies a pending seek only on the self player (type 2), with mode 2. A seek failure is
      // logged and still clears the pending position.
      if ((this.errorStage >= 0) && (2 == this.playType)) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "onPrepared, seekWhenPrepared = " + this.errorStage);
        try {
          this.playerBase.seekTo(this.errorStage, 2);
        } catch (Exception e) {
          Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "onPrepared, seekTo : " + e.toString());
        }
        this.errorStage = -1;
      }
      Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "onPrepared, mIsInnerSwitchDef : " + this.adSkipped + ", mIsSwitchPlayer" + this.isPrepared);
      // First prepare of a session. Switch and inner-definition reopens go to the else branch,
      // which skips the play-count and start reports.
      if ((!this.isPrepared) && (!this.adSkipped))
      {
        this.qualityReport.setPrepareTime(this.playPosTimer.average);
        this.qualityReport.setDuration((int)getDuration());
        if (!this.isAdPaused) {
          this.reporter.onPrepared();
        }
        // The play count is reported only when not ad-paused and the source is not local.
        if ((!this.isAdPaused) && (!this.isLocal))
        {
          this.qualityReport.onPrepared();
          this.reporter.reportPlayStart(0, 0, 0, 0, "");
          Logger.log("MediaPlayerManager.java", 0, 10, "\u64ad\u653e\u91cf\u4e0a\u62a5", "\u6b63\u7247\u7f13\u51b2\u5c31\u7eea\u4e0a\u62a5\u64ad\u653e\u91cf");
          this.qualityReport.reportPlayCount(this.context, this.playUrl, 0, 10, this.adReportCount, this.adErrorCount, reportMode, this.playerVideoInfo.getExtraRequestParamsMap());
          this.adReportCount = 1;
        }
        // onVideoPrepared is held back while a pre-roll ad is in any state other than NONE or
        // DONE.
        if ((this.preAdState == MediaPlayerManager.VideoAdState.AD_STATE_NONE) || (this.preAdState == MediaPlayerManager.VideoAdState.AD_STATE_DONE))
        {
          if (this.isAdPaused)
          {
            // With isAdPaused, the notice also waits while a mid-roll or the finishing ad is
            // playing.
            if ((this.adFinishState == MediaPlayerManager.VideoAdState.AD_STATE_PLAYING) || (this.midAdState == MediaPlayerManager.VideoAdState.AD_STATE_PLAYING))
            {
              Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "PLAYER_PREPARED, mid ad is playing, so wait, midad state: " + this.midAdState);
            }
            else if (this.adCallback != null)
            {
              // If the view exists but its surface is not ready, isReplay is set so the notice can
              // be given after the surface is created.
              if ((this.videoView != null) && (!this.videoView.isSurfaceReady())) {
                this.isReplay = true;
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "PLAYER_PREPARED, surface have not create, wait surface create");
              } else {
                this.adCallback.onVideoPrepared(this);
              }
            }
          }
          else if (this.adCallback != null)
          {
            if ((this.videoView != null) && (!this.videoView.isSurfaceReady())) {
              this.isReplay = true;
              Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "PLAYER_PREPARED, surface have not create, wait surface create");
            } else {
              this.adCallback.onVideoPrepared(this);
            }
          }
        } else {
          Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "PLAYER_PREPARED, pre ad is playing, so wait, state: " + this.preAdState);
        }

        // playId is passed as the stage argument, so the timecost fetched belongs to the current
        // playManager session.
        reportTimecost(this.playId);
      }
      else
      {
        // Switch path: onInfo 37 is sent only for an inner switch (adSkipped), and onInfo 22 is
        // sent for every switch, after both flags are cleared.
        if ((this.adSkipped) && (this.adCallback != null))
        {
          this.adCallback.onInfo(this, 37, null);
        }
        this.isPrepared = false;
        this.adSkipped = false;
        if (this.adCallback != null) {
          this.adCallback.onInfo(this, 22, null);
        }
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "onPrepared, mMgrStateBeforeSwitchPlayer : " + this.playerState + ", mPlayerStateBeforeSwithcPlayer" + this.playerState2);
        if (this.playerState == MediaPlayerManager.PlayerMgrState.STATE_RUNNING)
        {
          // A switch made while paused leaves the new player prepared but not started, keeping the
          // user's pause.
          if ((this.playerState2 == IPlayerBase.PlayerState.PAUSED) || (this.playerState2 == IPlayerBase.PlayerState.PAUSED_SEEKING))
          {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "switch onPrepared, last state is pause");
            this.playerState3 = MediaPlayerManager.PlayerMgrState.STATE_PREPARED;
          }
          else
          {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "switch onPrepared, last state is running");
            try {
              if (this.playerBase == null) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "PLAYER_PREPARED, switchpalyer, pointer is null");
              }
              else
              {
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "PLAYER_PREPARED, switchpalyer, start auto");
                // The state is set to RUNNING before start(), so if start throws it stays RUNNING
                // and the error is only logged.
                this.playerState3 = MediaPlayerManager.PlayerMgrState.STATE_RUNNING;
                this.playerBase.start();
              }
            } catch (Exception e) {
              Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "StartVideo, Exception happened: " + e.toString());
              Logger.logException(this.logTag, e);
            }
          }
        }
        else if (this.playerState == MediaPlayerManager.PlayerMgrState.STATE_PREPARED)
        {
          Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "switch onPrepared, last state is prepared");
          if (this.adCallback != null) {
            this.adCallback.onVideoPrepared(this);
          }
        }
        else if (this.playerState == MediaPlayerManager.PlayerMgrState.STATE_PREPARING)
        {
          Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "switch onPrepared, last state is preparing");
          this.qualityReport.setPrepareTime(this.playPosTimer.average);
          this.qualityReport.setDuration((int)getDuration());
          if (!this.isAdPaused) {
            this.reporter.onPrepared();
          }
          if ((!this.isAdPaused) && (!this.isLocal))
          {
            this.qualityReport.onPrepared();
            this.reporter.reportPlayStart(0, 0, 0, 0, "");
            Logger.log("MediaPlayerManager.java", 0, 10, "\u64ad\u653e\u91cf\u4e0a\u62a5", "\u6b63\u7247\u7f13\u51b2\u5c31\u7eea\u4e0a\u62a5\u64ad\u653e\u91cf");
            this.qualityReport.reportPlayCount(this.context, this.playUrl, 0, 10, this.adReportCount, this.adErrorCount, reportMode, this.playerVideoInfo.getExtraRequestParamsMap());
            this.adReportCount = 1;
          }
          if ((this.preAdState == MediaPlayerManager.VideoAdState.AD_STATE_NONE) || (this.preAdState == MediaPlayerManager.VideoAdState.AD_STATE_DONE))
          {
            if (this.adCallback != null) {
              if ((this.videoView != null) && (!this.videoView.isSurfaceReady())) {
                this.isReplay = true;
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "PLAYER_PREPARED, switch player, surface not ready:, wait surface create");
              } else {
                this.adCallback.onVideoPrepared(this);
              }
            }
          }
          else Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "PLAYER_PREPARED, ad is playing, so wait");
          reportTimecost(this.playId);
        }
        else
        {
          Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "PLAYER_PREPARED, must something is wrong, mMgrStateBeforeSwitchPlayer = " + this.playerState);
        }
      }
    }
  }
  
  /**
   * Ignored in IDLE, STOPPED_CAN_CONTINUE and COMPLETE, so a repeated completion message does not
   * tear down twice.
   */
  final void handleComplete(Message msg) {
    if ((this.playerState3 != MediaPlayerManager.PlayerMgrState.STATE_IDLE) && (this.playerState3 != MediaPlayerManager.PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) && (this.playerState3 != MediaPlayerManager.PlayerMgrState.STATE_COMPLETE))
    {
      // play type 8 never completes: reopen the player from the start instead
      if ((this.playerVideoInfo != null) && (8 == this.playerVideoInfo.getPlayType()))
      {
        // Player choice for the retry: without self-player support, or with force type 1, the
        // system player (1) is used, and force type 2 picks the self player. Otherwise the type
        // switches by config. For example, type 2 with no force type, is_allow_self_2_system on
        // and the format supported by type 1 becomes 1. If no rule matches, the type is kept.
        if (!DefinitionHelper.isSelfPlayerSupported(this.context)) {
          this.playType = 1;
        } else if (1 == this.playerVideoInfo.getPlayerForceType()) {
          this.playType = 1;
        } else if (2 == this.playerVideoInfo.getPlayerForceType()) {
          this.playType = 2;
        } else if ((1 == this.playType) && (DefinitionHelper.isSelfPlayerSupported(this.context)) && (MediaPlayerConfig.PlayerConfig.is_allow_system_2_self) && (!MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg) && (DefinitionHelper.canSwitchToSelfPlayer())) {
          this.playType = 2;
        } else if ((2 == this.playType) && (MediaPlayerConfig.PlayerConfig.is_allow_self_2_system) && (DefinitionHelper.isPlayerTypeSupported(1, this.mediaFormat))) {
          this.playType = 1;
        }
        Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "handleComplete,loop cann't been completed, switch player retry: " + this.playType);
        // isPrepared routes the coming prepared message into the switch branch. Raising
        // playerState to the current state lets that branch restore RUNNING or PAUSED playback.
        this.isPrepared = true;
        if (this.playerState.ordinal() < this.playerState3.ordinal()) {
          this.playerState = this.playerState3;
        }
        openPlayerWithPosition(this.playType, 0L);
        return;
      }

      // Marked COMPLETE first, so later completion messages fall into the state-error log.
      this.playerState3 = MediaPlayerManager.PlayerMgrState.STATE_COMPLETE;
      if ((this.playId > 0) && (this.playManager != null)) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "handleComplete,FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId));
        this.playManager.stopPlay(this.playId);
        this.playManager.setPlayListener(null);
        this.playId = 0;
      }
      if (this.adController2 != null) {
        this.postRollAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
        this.adController2.closeAd();
      }
      if (this.adController != null) {
        this.adController.stopAd();
        this.adController.release();
        this.adController = null;
      }
      if (this.flowController != null) {
        this.flowController.release();
      }
      // Buffering and seek statistics are copied from the finished player before it is released.
      if (this.playerBase != null) {
        this.qualityReport.setBufferingCount(this.playerBase.getBufferingCount());
        this.qualityReport.setBufferingTime(this.playerBase.getBufferingTime());
        this.qualityReport.setSeekCount(this.playerBase.getSeekCount());
        this.qualityReport.setSeekTime(this.playerBase.getSeekTime());
      }
      long requestTime = System.currentTimeMillis();
      // The CGI report with step 4 and the current time as end time is sent only when isLoop is
      // set.
      if (this.isLoop) {
        this.cgiHelper.setStep(4);
        this.cgiHelper.setEndTime(requestTime);
        this.qualityReport.reportCgi(this.context, this.cgiHelper, reportMode);
      }
      if (this.reporter != null) {
        this.reporter.onComplete();
      }
      finishReport();
      resetAdState();
      if (this.postRollAd != null) {
        this.postRollAd.onMainVideoComplete();
      }
      if ((this.postRollAd != null) && (this.postRollAd.hasAd())) {
        try {
          // A post-roll that is already prepared starts at once and reports its duration.
          // Otherwise it is loaded and marked PREPARING, so its later prepared callback can start
          // it.
          if (MediaPlayerManager.VideoAdState.AD_STATE_PREPARED == this.postRollPlayState) {
            this.postRollAd.startAd();
            this.postRollPlayState = MediaPlayerManager.VideoAdState.AD_STATE_PLAYING;
            if ((this.adCallback != null) && (this.adCallback.hasPostrollAdPreparedListener())) this.adCallback.onPostrollAdPrepared(this, this.postRollAd.getAdDuration());
          } else {
            this.postRollPlayState = MediaPlayerManager.VideoAdState.AD_STATE_PREPARING;
            if (this.adCallback != null) this.adCallback.onPostrollAdPreparing(this);
            this.postRollAd.loadAd();
          }
        } catch (Throwable e) {
          Logger.logException(this.logTag, e);
          releaseCurrentPlayer();
          if (this.adCallback != null) this.adCallback.onCompletion(this);
        }
      } else
        try {
          if (this.postRollAd != null) {
            this.postRollAd.release();
          }
          // When netVideoInfo is null these defaults (no preview time, state 2, no exem) lead to a
          // normal completion.
          long tryPrevueTime = 0L;
          int playState = 2;
          int playExem = 0;
          if (this.netVideoInfo != null) {
            tryPrevueTime = this.netVideoInfo.getPrePlayTime();
            playState = this.netVideoInfo.getState();
            playExem = this.netVideoInfo.getmExem();
          }
          // A positive preview time on play type 1 means the preview ran out. The listener is
          // asked through onPermissionTimeout, and if it returns false, onCompletion is sent
          // instead.
          if ((tryPrevueTime > 0L) && (this.playerVideoInfo.getPlayType() == 1))
          {
            if (this.adCallback != null) {
              this.hasTrailer = false;
              releaseCurrentPlayer();
              if (!this.adCallback.onPermissionTimeout(this)) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "In Play limited!mOnPermissionTimeoutListener is null!", Integer.valueOf(this.playId));
                if (this.adCallback != null) {
                  this.adCallback.onCompletion(this);
                }
              }
            }
          } else if (((8 == playState) || (playExem > 0)) && ((this.playerVideoInfo.getPlayType() == 2) || (this.playerVideoInfo.getPlayType() == 3))) {
            if (this.adCallback != null) {
              this.hasTrailer = false;
              releaseCurrentPlayer();
              if (!this.adCallback.onPermissionTimeout(this)) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "In Play limited!mOnPermissionTimeoutListener is null!", Integer.valueOf(this.playId));
                if (this.adCallback != null) {
                  this.adCallback.onCompletion(this);
                }
              }
            }
          } else {
            releaseCurrentPlayer();
            if (this.adCallback != null) this.adCallback.onCompletion(this); 
          }
          releaseCurrentPlayer();
        } catch (Throwable e) {
          Logger.logException(this.logTag, e);
        }
    }
    else {
      Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "handleComplete, state error: " + this.playerState3);
    }
  }
  
  /**
   * Fetches the playManager timecost for the given id and pushes its parts into the current
   * player. Nothing happens without a player, a manager or a report.
   */
  private void reportTimecost(int stage) {
    if ((this.playerBase != null) && (this.playManager != null)) {
      TimecostReport di = this.playManager.getTimecostReport(stage);
      if (di != null) {
        if (this.playerBase != null) {
          this.playerBase.setTimecost(di.getVinfoCost(), di.getDnsCost(), di.getTotalCost(), di.getStageCost(0), di.getVkeyCost(), 0);
        } else {
          Logger.log("MediaPlayerManager.java", 1569, 20, this.logTag, "mMediaPlayer is NULL");
        }
      }
    }
  }
  
  /**
   * Builds the player for type 1 (system) or 2 and 3 (self), then applies the shared config keys.
   * It throws InternException 106 when self-player creation fails.
   */
  private void createPlayer(int type) {
    this.playType = type;
    // Sends onInfo 31 with 1 for the system player and 2 for every other type, including 3.
    if (this.adCallback != null) { if (1 == this.playType) this.adCallback.onInfo(this, 31, Integer.valueOf(1)); else
        this.adCallback.onInfo(this, 31, Integer.valueOf(2)); }
    if (1 == type) {
      this.playerBase = PlayerFactory.createSystemPlayer(this.context, this.handler, this.videoView);
      if (this.netVideoInfo != null) {
        // Config keys 4 and 8 get the 1080 buffer timeout for the "shd" definition and the lower
        // timeout for all others. Both are skipped when netVideoInfo is null.
        if (DataUtil.isEqual(this.netVideoInfo.getCurDefinition().getmDefn(), "shd")) {
          this.playerBase.setConfig(4, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080));
          this.playerBase.setConfig(8, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080));
        } else {
          this.playerBase.setConfig(4, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080_below));
          this.playerBase.setConfig(8, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080_below));
        }
      }
    } else if (2 == type) {
      try {
        this.playerBase = PlayerFactory.createSelfPlayer(this.context, this.handler, this.videoView);
      } catch (Exception e) {
        throw new MediaPlayerManager.InternException(this, 106, e.toString());
      }
      if (this.playerVideoInfo.isScreenShotPage())
        this.playerBase.setForceSoftware(true);
      else if (this.forceFlag);
    } else if (3 == type) {
      try {
        this.playerBase = PlayerFactory.createSelfPlayer(this.context, this.handler, this.videoView);
      } catch (Exception e) {
        throw new MediaPlayerManager.InternException(this, 106, e.toString());
      }
      // Type 3 is the self player with software decoding always forced.
      this.playerBase.setForceSoftware(true);
    }
    // Default play timeout (seconds × 1000) and retry count unless both seekPos > 0 and curPos >=
    // 0. For example, max_play_timeout 30 gives "30000".
    if ((this.seekPos <= 0) || (this.curPos < 0)) {
      this.playerBase.setConfig(2, String.valueOf(MediaPlayerConfig.PlayerConfig.max_play_timeout * 1000));
      this.playerBase.setConfig(3, String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times));
    } else {
      this.playerBase.setConfig(2, String.valueOf(this.seekPos));
      this.playerBase.setConfig(3, String.valueOf(this.curPos));
    }
    this.playerBase.setConfig(7, String.valueOf(this.mediaFormat));
    // userInfo must be set before any open, because its uin is read here without a null check.
    this.playerBase.setConfig(1, this.userInfo.getUin());
    // The start–end range is passed on only when isMuted is set.
    if (this.isMuted) {
      this.playerBase.setLoopback(this.isMuted, this.startPosition, this.endPosition);
    }
    if (this.isStarted) {
      this.playerBase.setStarted(this.isStarted);
    }
    if (this.audioGainRatio != 1.0F) {
      this.playerBase.setAudioGainRatio(this.audioGainRatio);
    }

    // Config key 6 is set to 1 for every play type except 2.
    if (2 != this.playerVideoInfo.getPlayType()) {
      this.playerBase.setConfig(6, String.valueOf(1));
    }

    // The pre-play time is multiplied by 1000, so 360 becomes 360000. It is set only for play
    // types 2 and 3 when the net info has a positive duration.
    if ((this.playerVideoInfo != null) && ((2 == this.playerVideoInfo.getPlayType()) || (3 == this.playerVideoInfo.getPlayType())) && (this.netVideoInfo != null) && (this.netVideoInfo.getDuration() > 0)) {
      this.playerBase.setPrePlayTime(this.netVideoInfo.getPrePlayTime() * 1000L);
    }

    this.playerBase.setFrameListener(this.playerBaseCallback);

    // The "extern_video_output" play mode forces software decoding and enables external video
    // output.
    if ((this.playerVideoInfo != null) && (!TextUtils.isEmpty(this.playerVideoInfo.getPlayMode())) && ("extern_video_output".equalsIgnoreCase(this.playerVideoInfo.getPlayMode())))
    {
      this.playerBase.setForceSoftware(true);
      this.playerBase.setExternVideoOutput(true);
    }

    // A config map entry "software_play" equal to exactly "true" (case-sensitive) also forces
    // software decoding.
    if ((this.playerVideoInfo != null) && (this.playerVideoInfo.getConfigMap() != null) && (!TextUtils.isEmpty((CharSequence)this.playerVideoInfo.getConfigMap().get("software_play"))) && (((String)this.playerVideoInfo.getConfigMap().get("software_play")).equals("true")))
    {
      this.playerBase.setForceSoftware(true);
    }
    if ((this.extraParams != null) && (this.extraParams.size() > 0)) {
      this.playerBase.setExtraParams(this.extraParams);
    }
    if ((this.cacheKeyIndex == 10) || (this.cacheKeyIndex == 11)) {
      this.playerBase.setBufferMinSize(MediaPlayerConfig.PlayerConfig.player_buffer_min_size);
    }
    Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "To create: " + getPlayTypeName(this.playTypeNames, type));
  }
}
