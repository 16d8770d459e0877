/*
 * Handles the pre-ad callbacks for the manager, moving preAdState through PREPARING, PREPARED,
 * PLAYING and DONE and writing each step into the shared adReport and qualityReport. onReceivedAd
 * sets adPreparingStartMs, which onAdPrepared measures from. Both take their time costs from
 * timers kept on the manager. onAdCompletion, onPlayAdError and a direct skip release and null
 * adManager; these three and onGetAdError then call access$15700 with false. Starting the ad is
 * never done inline but posted to the manager's handler through the nested runnables. Most methods
 * catch and log every exception, so a failed report can leave preAdState at whatever was last set.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.player.PlayerHelper;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.LiveAdInfo;
import com.tencent.qqlive.mediaplayer.videoad.PreAdListener;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdItem;

import java.util.Iterator;
import java.util.List;

class MediaPlayerManager$15
  implements PreAdListener
{
  /**
   * Owning manager; every callback reads and writes its fields directly, so these methods share
   * all their state through it.
   */
  final MediaPlayerManager manager;

  MediaPlayerManager$15(MediaPlayerManager paramMediaPlayerManager)
  {
    this.manager = paramMediaPlayerManager;
  }
  
  /**
   * Sends two report steps back to back through the one reused adReport object. The first is
   * RECEIVED_AD, costed by the time since adRequestStartMs. The second is AD_LOAD_START with zero
   * cost. Every field is set again before each reportAdStep so a value from the first step does
   * not carry into the second. Example: a request started 1200 ms earlier reports RECEIVED_AD with
   * cost 1200, then AD_LOAD_START with cost 0.
   */
  @Override
  public void onReceivedAd(long paramLong)
  {
    try
    {
      this.manager.adReport.setStep(AdReportStep.RECEIVED_AD);
      // The long duration is cast to int, so values beyond the int range wrap.
      this.manager.adReport.setDuration((int)paramLong);
      this.manager.adReport.setTimeCost((int)(System.currentTimeMillis() - this.manager.adRequestStartMs));
      this.manager.adReport.setErrorCode(0);
      this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
      this.manager.adReport.setStep(AdReportStep.AD_LOAD_START);
      this.manager.adReport.setDuration((int)paramLong);
      this.manager.adReport.setTimeCost(0);
      this.manager.adReport.setErrorCode(0);
      this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
      // Start time for the AD_PREPARED time cost computed in onAdPrepared.
      this.manager.adPreparingStartMs = System.currentTimeMillis();
      Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "获取广告信息结束上报播放量");
      // Reports the play count with the current adLoadCount. The next line then sets it to 1, as
      // onGetAdError also does after its own report.
      this.manager.qualityReport.reportPlayCount(this.manager.context, null, 0, 7, this.manager.adLoadCount, this.manager.adErrorCount, MediaPlayerManager.reportMode, this.manager.playerVideoInfo.getExtraRequestParamsMap());
      this.manager.adLoadCount = 1;
      this.manager.qualityReport.setAdDuration((int)paramLong);
      this.manager.reporter.onAdReceived();
      Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReceivedAd, ");
      this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_PREPARING;
      // When adManager already reports prepared, starting or announcing the ad is posted to the
      // handler here. Otherwise the method stops at PREPARING and leaves that work to
      // onAdPrepared.
      if ((this.manager.adManager != null) && (this.manager.adManager.isPrepared()))
      {
        this.manager.handler.post(new MediaPlayerManager$15$1(this));
        return;
      }
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  /**
   * paramInt is used both as the play time and as the time cost of the AD_COMPLETION step. The
   * state becomes DONE before the ad step is reported and adManager is released.
   */
  @Override
  public void onAdCompletion(int paramInt)
  {
    try
    {
      this.manager.qualityReport.setAdPlayTime(paramInt);
      this.manager.qualityReport.setAdStatus(60);
      Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdCompletion ");
      this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
      this.manager.adReport.setStep(AdReportStep.AD_COMPLETION);
      this.manager.adReport.setPlayTime(paramInt);
      this.manager.adReport.setTimeCost(paramInt);
      this.manager.adReport.setErrorCode(0);
      this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
      this.manager.reporter.onAdCompletion(paramInt);
      // The null check lets completion arrive after another path has already released and nulled
      // adManager.
      if (this.manager.adManager != null)
      {
        this.manager.adManager.release();
        this.manager.adManager = null;
      }
      MediaPlayerManager.access$15700(this.manager, false);
      return;
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  /**
   * Stores the boolean in isCgiSuccess. It then reports GET_AD_ERROR with the elapsed request time
   * and the error code, and passes the same error code to reportPlayCount. It ends at DONE and
   * calls access$15700 with false. adManager is left as it is.
   */
  @Override
  public void onGetAdError(int paramInt, boolean paramBoolean)
  {
    Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnGetAdError pre ad: , error: " + paramInt + ", isvip: " + paramBoolean);
    try
    {
      this.manager.isCgiSuccess = paramBoolean;
      this.manager.adReport.setStep(AdReportStep.GET_AD_ERROR);
      this.manager.adReport.setTimeCost((int)(System.currentTimeMillis() - this.manager.adRequestStartMs));
      this.manager.adReport.setErrorCode(paramInt);
      this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
      Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "获取广告信息结束上报播放量");
      this.manager.qualityReport.reportPlayCount(this.manager.context, null, paramInt, 7, this.manager.adLoadCount, this.manager.adErrorCount, MediaPlayerManager.reportMode, this.manager.playerVideoInfo.getExtraRequestParamsMap());
      this.manager.adLoadCount = 1;
      this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
      MediaPlayerManager.access$15700(this.manager, false);
      return;
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  /**
   * paramInt1 is the error code and paramInt2 serves as play time and time cost. Example: a
   * failure at 0 reports AD_PLAY_ERROR_AT_START, while a failure at 3000 reports AD_PLAY_ERROR
   * with play time and cost 3000.
   */
  @Override
  public void onPlayAdError(int paramInt1, int paramInt2)
  {
    try
    {
      // A play position of 0 means the ad failed before it started
      int step = paramInt2 == 0 ? AdReportStep.AD_PLAY_ERROR_AT_START : AdReportStep.AD_PLAY_ERROR;
      this.manager.adReport.setStep(step);
      this.manager.adReport.setPlayTime(paramInt2);
      this.manager.adReport.setTimeCost(paramInt2);
      this.manager.adReport.setErrorCode(paramInt1);
      this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
      this.manager.qualityReport.setAdPlayTime(paramInt2);
      Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "OnPlayAdError error: " + paramInt1);
      this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
      if (this.manager.adManager != null)
      {
        this.manager.adManager.release();
        this.manager.adManager = null;
      }
      MediaPlayerManager.access$15700(this.manager, false);
      return;
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  /**
   * The pre-ad is wanted in every manager state except STATE_RUNNING; once the main video runs,
   * the ad is declined.
   */
  @Override
  public boolean isNeedPlayAd()
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "IsNeedPlayAd, state: " + String.valueOf(this.manager.playerState3));
    return this.manager.playerState3 != MediaPlayerManager$PlayerMgrState.STATE_RUNNING;
  }
  
  /**
   * Returns without reporting when adManager is null, for example after completion, a play error
   * or a direct skip has nulled it.
   */
  @Override
  public void onAdPrepared(long paramLong)
  {
    if (this.manager.adManager == null)
    {
      Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdPrepared, mVideoPreAdBase is null , state: " + String.valueOf(this.manager.playerState3));
      return;
    }
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdPrepared, mgrState: " + String.valueOf(this.manager.playerState3));
    try
    {
      if (this.manager.playerState3 != MediaPlayerManager$PlayerMgrState.STATE_RUNNING)
      {
        // hasReportedPrepared keeps AD_PREPARED and its play count from being reported twice for
        // one adManager. The cost counts from adPreparingStartMs; if that was set 800 ms earlier,
        // the cost is 800.
        if (!this.manager.adManager.hasReportedPrepared())
        {
          this.manager.adReport.setStep(AdReportStep.AD_PREPARED);
          this.manager.adReport.setTimeCost((int)(System.currentTimeMillis() - this.manager.adPreparingStartMs));
          this.manager.adReport.setErrorCode(0);
          this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
          Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "广告缓冲就绪上报播放量");
          // Play count uses adReportCount before setting it to 1; markAdPrepared runs only in this
          // branch.
          this.manager.qualityReport.reportPlayCount(this.manager.context, null, 0, 9, this.manager.adReportCount, this.manager.adErrorCount, MediaPlayerManager.reportMode, this.manager.playerVideoInfo.getExtraRequestParamsMap());
          this.manager.adReportCount = 1;
          this.manager.reporter.onAdPrepared();
          this.manager.qualityReport.markAdPrepared();
        }
        this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_PREPARED;
        // The app is told of preparation only when adCallback asks for it and adManager is not yet
        // prepared. In every other case, including one where adManager already reports prepared,
        // $15$2 starts the ad on the handler.
        if ((this.manager.adCallback != null) && (this.manager.adCallback.shouldNotifyAdPrepared()) && (!this.manager.adManager.isPrepared()))
        {
          if (this.manager.adCallback != null) {
            this.manager.adCallback.onAdPrepared(this.manager, paramLong);
          }
        }
        else
        {
          this.manager.handler.post(new MediaPlayerManager$15$2(this));
        }
      }
      else
      {
        // The video is already running, so the prepared ad is dropped
        if (!this.manager.adManager.hasReportedPrepared())
        {
          this.manager.adReport.setStep(AdReportStep.AD_PREPARED);
          this.manager.adReport.setTimeCost((int)(System.currentTimeMillis() - this.manager.adPreparingStartMs));
          this.manager.adReport.setErrorCode(0);
          this.manager.qualityReport.reportAdStep(this.manager.context, this.manager.adReport, MediaPlayerManager.reportMode);
          Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "广告缓冲就绪上报播放量");
          this.manager.qualityReport.reportPlayCount(this.manager.context, null, 0, 9, this.manager.adReportCount, this.manager.adErrorCount, MediaPlayerManager.reportMode, this.manager.playerVideoInfo.getExtraRequestParamsMap());
          this.manager.adReportCount = 1;
          this.manager.reporter.onAdPrepared();
        }
        this.manager.adManager.stop();
        this.manager.adManager.release();
        this.manager.adManager = null;
        this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
      }
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  @Override
  public void onAdClick()
  {
    // Only sets the click flag in the quality report; no callback or state change follows.
    this.manager.qualityReport.setAdClick(1);
  }
  
  /**
   * paramBoolean1 chooses between ending the ad here and handing the skip to the app.
   */
  @Override
  public void onClickSkip(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnClickSkip, isskipDirect: " + paramBoolean1 + " isWarnerVideo: " + paramBoolean2);
    try
    {
      // On a direct skip, the skip click and play time are recorded, adManager is released, the
      // state moves to DONE and access$15700 is called with false, as in the other ending paths.
      if (paramBoolean1)
      {
        this.manager.qualityReport.setAdSkipClick(1);
        this.manager.qualityReport.setAdPlayTime(paramInt);
        if (this.manager.adManager != null)
        {
          this.manager.adManager.release();
          this.manager.adManager = null;
        }
        this.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
        MediaPlayerManager.access$15700(this.manager, false);
      }
      else if (this.manager.adCallback != null)
      {
        // Otherwise adCallback decides, receiving paramBoolean2. Without adCallback, nothing is
        // recorded and preAdState is unchanged.
        this.manager.qualityReport.setAdPlayTime(paramInt);
        this.manager.adCallback.onClickSkip(this.manager, paramBoolean2);
      }
      else
      {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnClickSkip, skipClickListener is null, resume ad");
      }
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  /**
   * Records the return click and play time before passing paramInt to access$17300, and only then
   * informs adCallback.
   */
  @Override
  public void onReturnClick(int paramInt)
  {
    try
    {
      this.manager.qualityReport.setAdReturnClick(1);
      this.manager.qualityReport.setAdPlayTime(paramInt);
      MediaPlayerManager.access$17300(this.manager, paramInt);
      Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReturnClick ");
      if (this.manager.adCallback != null) {
        this.manager.adCallback.onReturnClick(this.manager);
      }
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  @Override
  public void onFullScreenClick()
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnFullScreenClick ");
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onFullScreenClick(this.manager);
    }
  }
  
  @Override
  public void onExitFullScreenClick()
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnExitFullScreenClick ");
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onExitFullScreenClick(this.manager);
    }
  }
  
  @Override
  public void onAdDownloadDone()
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdDownloadDone, mMgrState: " + String.valueOf(this.manager.playerState3));
    try
    {
      // isCgiTooLate and the reporter are updated before any check, so they change even when
      // playManager is null.
      this.manager.isCgiTooLate = true;
      this.manager.reporter.onAdDownloadDone();
      if (this.manager.playManager == null)
      {
        Logger.log("MediaPlayerManager.java", 0, 20, this.manager.logTag, "OnAdDownloadDone, download is null ,return");
        return;
      }
      // The MP4 is prepared only in STATE_CGIED and only once, since isAdEnabled is set before
      // prepareMP4.
      if (this.manager.playerState3 == MediaPlayerManager$PlayerMgrState.STATE_CGIED)
      {
        Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnAdDownloadDone, start prepared download, mIsPreparedDownload: " + this.manager.isAdEnabled);
        if (!this.manager.isAdEnabled)
        {
          this.manager.isAdEnabled = true;
          this.manager.playManager.prepareMP4(this.manager.playId);
          // The preload call access$15700 with true also needs is_allow_preload_video,
          // DefinitionHelper.canPreload returning true, and a vod_player other than "system",
          // compared ignoring case.
          if ((MediaPlayerConfig$PlayerConfig.is_allow_preload_video) && (DefinitionHelper.canPreload(this.manager.context)) && (!"system".equalsIgnoreCase(MediaPlayerConfig$PlayerConfig.vod_player))) {
            MediaPlayerManager.access$15700(this.manager, true);
          }
        }
      }
      return;
    }
    catch (Exception localException)
    {
      Logger.logException(this.manager.logTag, localException);
    }
  }
  
  /**
   * Forwards the bitmap and its size to adCallback. paramLong is not passed on and paramInt4 only
   * appears in the log.
   */
  @Override
  public void onCaptureSucceed(int paramInt1, long paramLong, int paramInt2, int paramInt3, Bitmap paramBitmap, int paramInt4)
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "ad onCaptureSucceed , width: " + paramInt2 + " height: " + paramInt3 + ", times: " + paramInt4);
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onCaptureSucceed(this.manager, paramInt1, paramInt2, paramInt3, paramBitmap);
    }
  }
  
  @Override
  public void onCaptureFailed(int paramInt1, int paramInt2)
  {
    Logger.log("MediaPlayerManager.java", 0, 10, this.manager.logTag, "ad onCaptureFailed , errCode: " + paramInt2);
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onCaptureFailed(this.manager, paramInt1, paramInt2);
    }
  }
  
  /**
   * For event 11, a second value of 1 is sent as 1 and any other value as 2. The two checks are
   * independent, so event 12 is recorded even with no adCallback.
   */
  @Override
  public void onAdEvent(int paramInt1, int paramInt2)
  {
    // Event 11 is forwarded to the app as info 32, event 12 is only recorded in the quality report
    if ((this.manager.adCallback != null) && (11 == paramInt1))
    {
      if (1 == paramInt2) {
        this.manager.adCallback.onInfo(this.manager, 32, Integer.valueOf(1));
      } else {
        this.manager.adCallback.onInfo(this.manager, 32, Integer.valueOf(2));
      }
    }
    if ((this.manager.qualityReport != null) && (12 == paramInt1)) {
      this.manager.qualityReport.setAdInteracted(true);
    }
  }
  
  @Override
  public void onWarnerTipClick()
  {
    // Forwards to adCallback when set; otherwise the click only produces a log line.
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnWarnerTipClick");
    if (this.manager.adCallback != null)
    {
      this.manager.adCallback.onWarnerTipClick(this.manager);
      return;
    }
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnWarnerTipClick, listener is null");
  }
  
  @Override
  public void onPostAdAction()
  {
    // The action is posted as $15$3 to the handler; with no handler it is dropped.
    if (this.manager.handler != null) {
      this.manager.handler.post(new MediaPlayerManager$15$3(this));
    }
  }
  
  @Override
  public void onReceivedMidAdBreakTime(List<VideoAdItem> paramList)
  {
    // paramList must be non-null; it is stored first, and its iterator is taken after that.
    this.manager.midAdList = paramList;
    // PlayerHelper.update runs only when DefinitionHelper.enableMidAdNotify is set.
    if (DefinitionHelper.enableMidAdNotify) {
      PlayerHelper.update();
    }
    Iterator iterator = paramList.iterator();
    // Builds the log text by appending each item's time and a trailing comma; times 30 and 90 give
    // "30,90,".
    String times = "";
    while (iterator.hasNext()) {
      times = times + ((VideoAdItem)iterator.next()).time + ",";
    }
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "OnReceivedMidAdBreakTime, breakTime: " + paramList.size() + ", times: " + times);
  }
  
  @Override
  public void onAdExtraEvent()
  {
    // Passes the extra ad event to adCallback when set; no state on the manager changes.
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onAdExtraEvent(this.manager);
    }
  }
  
  @Override
  public void onReceivedExtraAdList(List<VideoAdItem> paramList)
  {
    // Each call replaces the previously stored extra ad list.
    this.manager.extraAdList = paramList;
  }
  
  @Override
  public void onReceivedLiveAdInfo(LiveAdInfo paramLiveAdInfo)
  {
    // Each call replaces the previously stored live ad info in adConfig.
    this.manager.adConfig = paramLiveAdInfo;
  }
}
