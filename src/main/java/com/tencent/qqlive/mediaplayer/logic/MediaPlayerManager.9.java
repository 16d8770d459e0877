/*
 * Handles the two responses that start playback for the player manager: video-on-demand info and
 * live program info. Each handler acts only in STATE_CGIED, then moves to STATE_PREPARING. It
 * picks a play URL and backup URLs, records format, player type and start data in the two
 * reporters, opens the player core with the chosen URL and then starts playback. Failures go to
 * handlePlayError with type 123, or 104 for live status 10001. On several on-demand failure paths,
 * the download proxy session named by playId is stopped and its listener cleared first.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.FlowUrlHelper;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/**
 * 播放器管理器
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {

    /**
     * Start offset passed to openPlayer for on-demand play, except play types 1 and 8. Its sign
     * also picks the first argument of the quality start report. The live handler resets it to 0.
     */
    long startPosition;
    /**
     * Passed unchanged to openPlayer by both handlers.
     */
    long duration;
    /**
     * When true, neither handler sends the quality start report.
     */
    boolean isLocal;

	// the state of the player manager.
	PlayerMgrState playerState3;

	/**
	 * In the live handler, true also suppresses the quality start report.
	 */
	boolean isAdPaused;

	// the player need to use the value(duration,size...).
	TVK_PlayerVideoInfo playerVideoInfo;

	// ad controllers.
	AdController midRollAd;
	VideoAdPlayer postRollAd;
	AdBaseController adController;
	
	// download proxy module.
	IPlayManager playManager;
    /**
     * Proxy session id used to build URLs. Stop calls are made only when it is greater than 0.
     */
    int playId;
    // the url to play.
    private String playUrl;
    // the media format.
    private int mediaFormat;
    // backup urls of the play url.
    private String[] backupUrls;
    // the capture image url, or the play url when there is none.
    private String lastUrl;
    
    // the player core.
    IPlayerBase playerBase;
    
    // vid pid info.
    private TVK_NetVideoInfo netVideoInfo;
    
    LoadingMonitor eventListener;
	
    // report infomataion about quality.
    PlayerQualityReport qualityReport;
    /**
     * Lookup used by formatNameOf, only to put a readable format name into log lines.
     */
    private SparseArray<String> formatNames2;
	
	/**
	 * Receives the VInfo-returned flag, the requested and played format, the player-open mark, the
	 * live program id and the m3u8 flag.
	 */
	ReportManager reporter;
	/**
	 * Told the chosen play URL only when DefinitionHelper.callbackEnabled is set.
	 */
	PlayerEventListener adCallback;

    // log tag
	String logTag;
	/**
	 * When set, it may replace the built URL for formats 6 and 5, but only when the proxy download
	 * type is 3.
	 */
	private TVK_IMediaPlayer.OnFreeNewWorkFlowListener freeNewWorkFlowListener;

    /**
	 * 获取到VInfo数据后的回调处理：校验状态，选取播放地址并打开播放器。
	 * 
	 * @param vInfo
	 *            -- getVInfo返回的数据
	 */
	private void handleVideoInfoRet(VideoInfo vInfo) {
		// if the status in uncorrect.
		if ( playerState3 != PlayerMgrState.STATE_CGIED) {
			// Any other state drops the response without changing state or raising an error.
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet, state Error, mMgrState: " + playerState3);
			return;
		}
		Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet");
		// The state advances before the null check, so a null response still reaches
		// handlePlayError in STATE_PREPARING.
		playerState3 = PlayerMgrState.STATE_PREPARING;
		
		// Marks that a response arrived, whether or not it carries data.
		reporter.setVInfoRet(1);
		// no date returned.
		if (vInfo == null) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet data is null, return error");
			
			// The proxy session is stopped and its listener detached before the error is reported.
			if (playId > 0 && playManager != null) {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)", playId);
                playManager.stopPlay(playId);
                playManager.setPlayListener(null);
            }

			// Same type/code pair (123, 107) as the empty-URL case below.
			handlePlayError(123, 107, 0, 0, "", null);
			return;
		}

		// if user has mExem card,try direct get the playurl
		if (netVideoInfo != null 
		        && ((8 == netVideoInfo.getState() || netVideoInfo.getmExem() > 0)
			    && (2 == playerVideoInfo.getPlayType() 
			        || 3 == playerVideoInfo.getPlayType())
			    && 0 >= netVideoInfo.getPrePlayTime()// 没有试看时间
			 )) {
			// Taken when net info state is 8 or exem is positive, play type is 2 or 3, and there
			// is no preview time. No URL is built on this path.
			handleDirectPlay(null);
		}else{
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoWithGetVInfoRet, The final streaming format: " 
			+ formatNameOf(formatNames2, mediaFormat));
			String url = null;
			String[] backUrls = null;
			// Filled only for format 6. If it stays empty, lastUrl falls back to the play URL.
			String playUrl2 = "";
			// we decide the play url using the mMediaFormat
			if (playManager != null) {
				// The main URL is built for every format while a proxy exists. Only formats 6 and
				// 5 also get backup URLs.
				url = playManager.buildPlayURLMP4(playId, playerVideoInfo.isForeceOnline());
                // do something by format type.
				if(6 == mediaFormat) {
					// Format-to-report mapping: 6→1, 5→3, 7→5, 8→6, anything else→0.
					qualityReport.setFormatType(1);
                    playUrl2 = playManager.buildCaptureImageURLMP4(playId, false);
                    backUrls = playManager.buildPlayURLMP4Back(playId);
                    if(null != freeNewWorkFlowListener) {
                    	if(3 == playManager.getDWType()) {
                    		url = freeNewWorkFlowListener.onFreeNewWorkFlow(this, url);
                    	}
					}
                }
				else if (5 == mediaFormat) {
                    qualityReport.setFormatType(3);
                    backUrls = playManager.buildPlayURLMP4Back(playId);
                    if(null != freeNewWorkFlowListener) {
                    	if(3 == playManager.getDWType()) {
                    		url = freeNewWorkFlowListener.onFreeNewWorkFlow(this, url);
                    	}
					}
                }
				else if (7 == mediaFormat) {
					qualityReport.setFormatType(5);

				} else if (8 == mediaFormat) {
					qualityReport.setFormatType(6);

				} else {
					qualityReport.setFormatType(0);
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Unknown media type:" + mediaFormat);
				}
			} else {
				// Without a proxy, url stays null, so the empty-URL branch below reports (123,
				// 107).
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "download proxy is null");
			}
			if (!isLocal) {
				// For example, startPosition 5000 reports 1 and startPosition 0 reports 0.
				qualityReport.reportStart(startPosition > 0 ? 1 : 0, qualityReport.getCacheSize());
			}
			try {
				reporter.setRequestFormat(mediaFormat);

				// Covers both a null url (no proxy) and an empty string from the proxy.
				if (TextUtils.isEmpty(url)) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet, url is null");
					// Notify player error.
					if (playId > 0 && playManager != null) {
						Logger.log("MediaPlayerManager.java", 0, 40, logTag,
								"FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId);
						playManager.stopPlay(playId);
						playManager.setPlayListener(null);
					}
					handlePlayError(123, 107, 0, 0, "", null);
				} else {
					playUrl = url;
					backupUrls = backUrls;
					// For example, format 6 with a capture URL stores that capture URL; every
					// other case stores playUrl.
					if(TextUtils.isEmpty(playUrl2)){
						lastUrl = playUrl;
					}else{
						lastUrl = playUrl2;
					}
					reporter.setPlayFormat(mediaFormat);
					reporter.markPlayerOpen();
					
					// choose the PlayerCore.
					int hardDecode = choosePlayer();
					// the core player informatino.
					qualityReport.setPlayerType(hardDecode);
					
					// Prefers the URL carried in the response and falls back to the built playUrl.
					if (DefinitionHelper.callbackEnabled && adCallback != null) {
						if (!TextUtils.isEmpty(vInfo.getUrl())) {
							adCallback.onPlayUrl(this, vInfo.getUrl());
						}else{
							adCallback.onPlayUrl(this, playUrl);
						}
					}
					// For example, play type 3 with startPosition 12000 opens at 12000, while type
					// 8 opens at 0.
					int playType = (playerVideoInfo.getPlayType() == 1 || playerVideoInfo.getPlayType() == 8)
					        ? 1
							: 2;
					
					long startPos = startPosition;
					// play type 1 and 8 always start from the beginning.
					if(1 == playType){
						startPos = 0;
					}
					Logger.log("MediaPlayerManager.java", 0, 40, logTag,"PlayVideoWithGetVInfoRet, Open PlayerCore finally... url=" + playUrl + " | format=" + formatNameOf(formatNames2, mediaFormat) 
					            + " | " + "startPos=" + startPos);
					
					//set the url to player open
					applyPlayerType(hardDecode);
					// The resolved URL replaces playUrl only when non-empty. backupUrls and
					// lastUrl keep the values set above.
					if (PlayerConfig.is_shouq) {
						String firstImageUrl = resolveCachedUrl(playUrl, vInfo);
						if(!TextUtils.isEmpty(firstImageUrl)){
							playUrl = firstImageUrl;
						}
					}
					
					// Opened only after applyPlayerType has configured the chosen core.
					playerBase.openPlayer(playUrl,backupUrls, startPos, duration, playerVideoInfo.isOnlyAudio());

					onPlayIdReady(playId);
					
					// start the paly.
					startPlayback();
				}
			} catch (InternException e) {
				Logger.logException(logTag, e);
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet,open error: " + e.toString());
				
				// This path stops the proxy session and forwards the exception's own error code.
				if (playId > 0 && playManager != null) {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag,
							"FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId);
					playManager.stopPlay(playId);
					playManager.setPlayListener(null);
				}
				
				handlePlayError(123, e.getErrorCode(), 0, 0, "", null); // push err.
			} catch (Exception e) {
				// Any other exception is reported with the fixed code 102.
				Logger.logException(logTag, e);
				// the abnomal info.
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet,open error: " + e.toString());
				// delegate error to caller.
				handlePlayError(123, 102, 0, 0, "", null);
			}
		}

	}
	
	/**
	 * Opens a live stream from program info. It needs STATE_CGIED. Null data reports code 100. A
	 * non-zero error code reports an error, and only a clean response moves to STATE_PREPARING and
	 * opens the player.
	 */
	private void handleLiveInfoRet(LiveProgInfo liveData) {
		// From the success branch on, errorMsg carries the live play URL.
		String errorMsg = "";
		// if the status in uncorrect.
		if (playerState3 != PlayerMgrState.STATE_CGIED) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayLiveVideoWithCGIRet, mMgrState: " + playerState3);
			return;
		} else if (liveData == null) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet, param is null");
			
			handlePlayError(123, 100, 
			        0, 0, "", null);
			return;
		} else if (liveData.getErrorCode() != 0) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet, return err:" + liveData.getErrorCode());

			int errType;
			int errCode;
			// For example, errorCode 5 with status 10001 gives (104, 5), while any other status
			// gives (123, 103).
			if(liveData.getStatus() == 10001){
				errType = 104;
				errCode = liveData.getErrorCode();
				
			}else{
				errType = 123;
				errCode = 103;
			}
			
			handlePlayError(errType, errCode,0,0,"", null);
			
		} else {
			playerState3 = PlayerMgrState.STATE_PREPARING;
			errorMsg = liveData.getPlayUrl();
			
			// The URL is wrapped by FlowUrlHelper only when the free-flow key or value is empty.
			if (TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamKey) || TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamValue))
			{ 
				errorMsg = FlowUrlHelper.wrapUrl(errorMsg);
			}
			
			String[] backUrls = liveData.getBackupUrls();
			// These fields are set before the empty check, so an empty URL still overwrites
			// playUrl and lastUrl.
			playUrl = errorMsg;
			lastUrl = playUrl;
			backupUrls = backUrls;
			
			if(TextUtils.isEmpty(errorMsg)){
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet, url is null");
				
				handlePlayError(123, 107, 
				        0, 0, "", null);
				return;
			}
			try {
				// choose the PlayerCore.
				int hardDecode = choosePlayer();
                qualityReport.setPlayerType(hardDecode);
				reporter.markPlayerOpen();
				int cacheSize = qualityReport.getCacheSize();

				// The live start report always passes 0 as its first argument.
				if (!isAdPaused && !isLocal) {
					qualityReport.reportStart(0, cacheSize);
				}
				qualityReport.setProgId(liveData.getProgId());
				reporter.setProgId(liveData.getProgId());
				if (DataUtil.isM3u8Url(errorMsg)) {
					reporter.setM3u8(1);
					// Clearing the field means openPlayer receives null backups for m3u8 streams.
					backupUrls = null;
				} else {
					reporter.setM3u8(0);
				}
				// Set before logging and opening, overwriting any on-demand offset left in this
				// shared field.
				startPosition = 0;// 直播不用时移
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "playLiveVideoWithCGIRet, Open PlayerCore finally... url=" + errorMsg 
						+ " | format=" + formatNameOf(formatNames2, mediaFormat) + " | startPos=" + startPosition);
				applyPlayerType(hardDecode);
				
				// playUrl equals errorMsg here, possibly wrapped.
				playerBase.openPlayer(playUrl,backupUrls, startPosition, duration, playerVideoInfo.isOnlyAudio());
				
				// start the paly.
				startPlayback();
			} catch (InternException e) {
				// Unlike the on-demand handler, the live error paths do not stop a proxy session.
				Logger.logException(logTag, e);
				Logger.log("MediaPlayerManager.java", 0, 10, logTag,"PlayLiveVideoWithCGIRet error: " + e.getErrorMessage()); 
				
				handlePlayError(123, e.getErrorCode(), 0, 0, "", null);
			}catch (Exception e) {
                Logger.logException(logTag, e);
                // the abnomal info.
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet,open error: " + e.toString());
                // delegate error to caller.
                handlePlayError(123, 
                        102, 0, 0, "", null);
            }
			
		}
	}

}
