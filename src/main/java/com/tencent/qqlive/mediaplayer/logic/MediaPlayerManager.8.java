/*
 * Handles the outcomes of a play-info request and then starts playback. handlePlayInfoError turns
 * a failed lookup into a quality report, a stopped play task and either a retry or a handleError
 * code. onGetLiveInfoSucceed stores the live program info, updates danmu, pay and trailer data,
 * and then holds playback until the pre-roll ad finishes or its timeout runs out. playVideoWithUrl
 * sets STATE_PREPARING, picks a player, may route playUrl through a CacheManager task and opens
 * playerBase. playId screens out stale callbacks, and mgrState and preAdState decide when live
 * playback may start.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.danmu.core.DanmuController;
import com.tencent.qqlive.mediaplayer.download.cache.CacheManager;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.FileUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The handler field is an inner Handler that holds this instance, so the HandlerLeak lint warning
 * is suppressed for the whole class.
 */
@SuppressLint({"HandlerLeak"})
public class MediaPlayerManager implements TVK_IMediaPlayer {
	
	// Posts LiveTimeoutTask after a delay so that live playback waits for ad info.
	PlayerHandler handler;
	
	// Id of the current play task; callbacks that carry another id are ignored, and stopPlay is
	// called with it only when it is positive.
	int playId;
	
	// Static, so one value is shared by every instance and sent with each reportPlayInfo call.
	static int reportMode;
	
	TVK_PlayerVideoInfo playerVideoInfo;
	Context context;
	Context appContext;
	
	String definition;
	
	// When startPosition is above zero, the CDN request is reported with the cache flag 1; the
	// retry path reuses it so playback resumes at the same point.
	long startPosition;
	long endPosition;
	
	// Starts as the CDN URL; in the cache path it is replaced by the URL that CacheManager returns
	// for the task.
	private String playUrl;
	
	// Local playback skips the CDN request report.
	boolean isLocal;
	VideoInfo videoInfo;
	private TVK_NetVideoInfo netVideoInfo;

	LiveProgInfo liveProgInfo;
	
	IPlayerBase playerBase;
	AdController adManager;
	PreAdController preAdController;
	VideoAdPlayer videoAdPlayer;

	String logTag;

	// Volatile because it is read and raised outside the synchronized success handler; a retry
	// only ever moves it to a higher ordinal.
	private volatile PlayerMgrState playerState;
	// The live-info handler acts only in STATE_CGIING and then sets STATE_CGIED; playVideoWithUrl
	// sets STATE_PREPARING.
	PlayerMgrState mgrState;
	VideoAdState preAdState;

	// Counts retries after error 10012 and is capped by play_info_error_retry_times.
	private int playInfoRetryCount;
	private ArrayList<Integer> errorCodes;
	
	private long bufferStartTime;
	long cgiStartTime;
	long cacheStartTime;
	// Sent with the play-info report, after which it is reset to 1.
	int adLoadCount;
	int adErrorCount;
	private int mediaFormat;
	private boolean hasTrailer;
	private String cacheFilePath;
	private int cacheServiceType;
	private boolean cacheOpened;
	private boolean isCacheReady;
	// Element 0 is skipped when the URL list is joined, because playUrl is used as the first
	// entry.
	private String[] cdnUrls;
	// Registered on the cache service each time that service is initialised.
	private TVK_IDownloadMgr.ICallBackListener downloadCallback;
	
	PlayTimeStats liveInfoCache;
	MediaPlayerHelper playerHelper;
	PlayerCallbackDispatcher adCallback;
	// Maps error codes to readable names for log lines only.
	private SparseArray<String> errorNames;
	
	danmuState danmuLoadState;

	private String danmuId;
	DanmuController danmuController;

	IPlayManager playManager;

	PlayerQualityReport qualityReport;
	ReportManager reporter;
	
	// Id of the cache task whose URL replaced playUrl.
	int cacheTaskId;

	// Runs on a failed info lookup: it reports the failure, stops the play task and then picks an
	// error code for handleError or retries once more.
	private void handlePlayInfoError(int returnId, int errorType, String errorMsg) {
		if (returnId != playId) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData, id not equal error, returnID: " + returnId);
			return;
		}

		Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "获取正片信息结束上报播放量");
		// The report is sent first, then the ad count and the timing fields are reset so the next
		// attempt starts from zero.
		qualityReport.reportPlayInfo(this.context, null, errorType, 8, this.adLoadCount, this.adErrorCount, reportMode, playerVideoInfo.getExtraRequestParamsMap());
		this.adLoadCount = 1;
		qualityReport.setTimes(0, 0, 0, 0, 0, 0);
		
		reporter.reportGetInfoError(errorType, null);
		
		Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onPlayInfoError (playId:" + returnId + ", errorCode:" + getErrorName(errorNames, errorType) + ")");
		
		if (returnId != playId) {
			Logger.log("MediaPlayerManager.java", 0, 20, logTag, "onPlayInfoError() downloadMgr handle differ!! mPlayID=" + playId + ", playId=" + returnId);
		} else {
			int playError = 0;
			// The error code is read before stopPlay, and the listener is cleared so that the
			// stopped task sends no more callbacks.
			if (0 < returnId && playManager != null) {
				playError = playManager.getErrorCode(returnId);
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(playId=%d), err:%d", returnId, playError);
				playManager.stopPlay(returnId);
				playManager.setPlayListener(null);
			}			
			
			// For 10006, what reaches handleError depends on errorMsg: null gives an empty
			// message, XML text is passed on as is, and any other text becomes null.
			if (10006 == errorType) {
				if (null == errorMsg) {
					handleError(101, playError, playError, 0, "", null);
				} else {
					TVK_NetVideoInfo netVideo = null;
					try {
						// If the conversion throws, netVideo stays null and the error is still
						// reported.
						netVideo = videoInfo.toNetVideoInfo();
					} catch (Exception e) {
						Logger.printException(logTag, e);
						Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoWithGetVInfoRet, parse error!");
					}

					if (null != errorMsg && errorMsg instanceof String && errorMsg.contains("<?xml")) {
						handleError(101, playError, playError, 0, errorMsg, netVideo);
					} else {
						handleError(101, playError, playError, 0, null, netVideo);
					}
				}
			} else if (10010 == errorType) {
				// Unlike the 10006 and 30001 branches, this one passes errorType itself as the
				// second argument rather than playError.
				handleError(400, errorType, playError, 0, "", null);
			} else if (30001 == errorType) {
				handleError(105, playError, playError, 0, "", null);
			} else if (errorType == 10012) {
				// With a limit of 2, the first two 10012 errors each retry at the same definition,
				// and the third one falls through to handleError(230).
				if (playInfoRetryCount < MediaPlayerConfig.PlayerConfig.play_info_error_retry_times) {
					playInfoRetryCount++ ;
					// Compares by ordinal so the state moves forward to mgrState and is never set
					// back.
					if (playerState.ordinal() < mgrState.ordinal()) {
						playerState = mgrState;
					}
					errorCodes = null;
					qualityReport.setLastErrorCode(String.valueOf(errorType));
					qualityReport.setRetryReason(String.valueOf(errorType));
					qualityReport.setRetryDefinition(definition);
					// Retries at the current definition from the original start position.
					switchDefinitionInner(definition, startPosition);
				} else {
					handleError(230, errorType, playError, 0, "", null);
				}
			} else {
				handleError(230, errorType, playError, 0, "", null);
			}
		}
	}
	
	// Synchronized so the state check and the later changes to mgrState, preAdState and adManager
	// act as one step.
	private synchronized void onGetLiveInfoSucceed(LiveProgInfo progInfo) {
		if (mgrState != PlayerMgrState.STATE_CGIING) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onGetLiveInfoSucceed, state error: " + mgrState);
			return;
		} else if (progInfo == null) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onGetLiveInfoSucceed, proginfo is null ");
			return;
		}

		mediaFormat = DefinitionHelper.getVideoFormat(progInfo);
		
		// In targetid mode 1 with a controller present, the id goes straight to the controller;
		// otherwise it is kept with STATE_CGIED so danmu can load it later.
		if (null != progInfo && !TextUtils.isEmpty(progInfo.getTargetId())) {
			if (danmuController != null && MediaPlayerConfig.PlayerConfig.get_targetid_mode == 1) {

				danmuController.setTargetId(progInfo.getTargetId());
			} else {
				this.danmuLoadState = danmuState.STATE_CGIED;
				this.danmuId = progInfo.getTargetId();
			}
		}
		
		// A program id of 0 is not recorded.
		if (0 != progInfo.getProgId()) {
			qualityReport.setProgId(progInfo.getProgId());
		}
		
		qualityReport.setTimes(0, 0, 0, 0, 0, 0);

		liveProgInfo = progInfo;

		// Set before the ad handling below, so LiveTimeoutTask or a later ad callback finds the
		// info already stored.
		mgrState = PlayerMgrState.STATE_CGIED;
		reporter.onGetInfoSucceed();
		bufferStartTime = System.currentTimeMillis();

		// A trailer needs a non-zero preview start, a positive duration, a pay status other than
		// 1, the preview flag at 1 and a preview URL; all five must hold.
		hasTrailer = progInfo.getPreviewStartTime() != 0L && progInfo.getPreviewDuration() > 0 && progInfo.getPayStatus() != 1 && progInfo.getPreviewEnabled() == 1
		        && progInfo.getPreviewUrl() != null;
		
		// A parse failure is only logged, and the method carries on to the ad handling with the
		// state already at CGIED.
		try {
			netVideoInfo = parseNetVideoInfo(progInfo.getDefinitionJson());
			if(reporter != null && progInfo != null) {
				reporter.setLiveProgInfo(progInfo);
			}
			
			if (null != adCallback) {
				if(netVideoInfo!=null && netVideoInfo.getDefinitionList()!=null) {
					// Builds a list with a trailing comma for the log only, for example "hd,sd,".
					String list = "";
					for(TVK_NetVideoInfo.DefnInfo current : netVideoInfo.getDefinitionList()) {
						list += current.getmDefn() + ",";
					}
					Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayLiveVideoWithCGIRet 2" +
							", curDef: " + netVideoInfo.getCurDefinition().getmDefn() +
							" list: " + list + 
							", previewTime: " + netVideoInfo.getPrePlayTime() +
							", st: " + netVideoInfo.getState());
				}
				// Reached only if parsing did not throw, so listeners see the parsed info before
				// playback starts.
				adCallback.onNetVideoInfo(this, netVideoInfo);
			}
			
			if (netVideoInfo != null && qualityReport != null) {
				int isPay = netVideoInfo.isPay();
				int isNeedPay = netVideoInfo.isNeedPay();

				// isPay 0 with isNeedPay 1 gives status 1, both at 1 gives status 2, and any other
				// pair gives status 0.
				if (0 == isPay && 1 == isNeedPay) {
					qualityReport.setPayStatus(1);
				} else if (1 == isPay && 1 == isNeedPay) {
					qualityReport.setPayStatus(2);
				} else {
					qualityReport.setPayStatus(0);
				}
			}
		} catch (Exception e) {
			Logger.printException(logTag, e);
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayLiveVideoWithCGIRet, parse vod cgi " + e.getMessage());
		}

		long use_time = System.currentTimeMillis() - cgiStartTime;
		// The config value is in seconds and becomes milliseconds: with 5 it is 5000, so a CGI
		// that took 1200 ms waits 3800 ms more.
		int timeout = MediaPlayerConfig.getConfig(this.playerVideoInfo.getCid()).get_ad_timeout * 1000;

		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onGetLiveInfoSucceed, ad cgiing, timeout: " + timeout + ", use time: " + use_time +
				", format: " + mediaFormat);
		
		// When the current definition is audio and an ad is still in progress, the ad is stopped
		// and marked done so playback does not wait for it.
		if (preAdState != VideoAdState.AD_STATE_DONE && preAdState != VideoAdState.AD_STATE_NONE && netVideoInfo != null && !TextUtils.isEmpty(netVideoInfo.getCurDefinition().getmDefn()) && netVideoInfo.getCurDefinition().getmDefn().equalsIgnoreCase("audio")) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onGetLiveInfoSucceed, audio, closead, queue: " + netVideoInfo.getQueue_status());
			if (adManager != null) {
				adManager.stopAd();
				adManager.release();
				adManager = null;
			}
			preAdState = VideoAdState.AD_STATE_DONE;
		}

		// Ad info is still pending: playback waits for the rest of the timeout or starts now if
		// the timeout has passed.
		if (preAdState == VideoAdState.AD_STATE_CGIING) {
			if (use_time < timeout) {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onGetLiveInfoSucceed, live cgi reach，need wait:" + (timeout - use_time));
				// 还有广告信息返回，等待广告信息，延迟后播放直播
				handler.postDelayed(new LiveTimeoutTask(this), timeout - use_time);
			} else {
				// 广告超时未返回处理
				if (VideoAdState.AD_STATE_CGIING == preAdState) {
					// Errors from stopping the ad are swallowed so that live playback still
					// starts.
					try {
						if (adManager != null) {
							adManager.stopAd();
							adManager.release();
							adManager = null;
						}
					} catch (Exception e) {
						Logger.printException(logTag, e);
					}
				}
				preAdState = VideoAdState.AD_STATE_DONE;

				if (adCallback != null) {
					adCallback.onAdFinished(this);
				}
				handleLiveInfoRet(this.liveProgInfo);
			}
		} else if (preAdState == VideoAdState.AD_STATE_DONE || preAdState == VideoAdState.AD_STATE_NONE) {
			// onAdFinished fires only when an ad flow has finished; with no ad it is skipped. For
			// any other preAdState this method starts nothing.
			if (adCallback != null && preAdState == VideoAdState.AD_STATE_DONE) {
				adCallback.onAdFinished(this);
			}
			handleLiveInfoRet(this.liveProgInfo);
		}
	}
	
	

	// Opens the player with playUrl, which in some cases is first replaced by a cache task URL.
	// Every failure is passed to handleError with the code 123.
	final void playVideoWithUrl() {

		try {
			// With no URL, the play task is stopped and its error code is reported instead of
			// opening a player.
			if(TextUtils.isEmpty(this.playUrl)) {
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "playVideoWithUrl, build url is null");
				
				int playError = 0;
				if (0 < playId && playManager != null) {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId);
					playError = playManager.getErrorCode(playId);
					playManager.stopPlay(playId);
					playManager.setPlayListener(null);
				}
				
				handleError(123, 107, playError, 0, "", null);
				return;
			}


			if (!isLocal) {
				boolean useCache = this.startPosition > 0 ? true : false;
				int tryTime = qualityReport.getTryTimes();
				qualityReport.reportCdnRequest(useCache ? 1 : 0, tryTime);
			}

			// Set before choosePlayer and switchPlayType so that the callbacks they trigger see
			// the preparing state.
			mgrState = PlayerMgrState.STATE_PREPARING;

			switchPlayType(choosePlayer());
			
			// Cache routing is used only in is_shouq mode; in other cases the URL is opened as it
			// is.
			if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			
				try {
					if(this.liveInfoCache != null) {
						cacheStartTime = System.currentTimeMillis();
						this.liveInfoCache.start(0L);
					}
					
					// yunbo mode and URLs that contain the loopback host are marked cache-ready,
					// which skips the cache setup below.
					if((this.playerVideoInfo != null) && (!TextUtils.isEmpty(this.playerVideoInfo.getPlayMode())) && this.playerVideoInfo.getPlayMode().equals("yunbo")) {
						this.isCacheReady = true;
					}
					
					if((!TextUtils.isEmpty(this.playUrl)) && this.playUrl.contains("127.0.0.1")) {
						this.isCacheReady = true;
					}
					
					// Creates a default info object so the getVid and getConfigMap calls below
					// have an object to work on.
					if(this.playerVideoInfo == null) {
						this.playerVideoInfo = new TVK_PlayerVideoInfo();
					}
					
					// Play types 4 and 1 bypass the cache service.
					if(this.playerVideoInfo != null && this.playerVideoInfo.getPlayType() != 4
							&& this.playerVideoInfo.getPlayType() != 1 && !this.isCacheReady) {
						// the config map may override the cache service type and folder
						int serversType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
						String cachefile = "";
						
						// The config map overrides the defaults only when both file_dir and
						// cache_servers_type are set; an unparsable type falls back to the
						// default.
						if(this.playerVideoInfo != null && this.playerVideoInfo.getConfigMap() != null && 
								!TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("file_dir")) 
								&& !TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("cache_servers_type"))) {
							cachefile = this.playerVideoInfo.getConfigMap().get("file_dir");
							serversType = DataUtil.optInt(this.playerVideoInfo.getConfigMap().get("cache_servers_type"), MediaPlayerConfig.PlayerConfig.cache_default_service_type);							
						} 
						
						Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl:serversType = " + serversType + ";cachefile==" + cachefile + ";current=" + this.cacheServiceType);
		
						// A different service type with a folder given replaces the running
						// service; the old one is shut down first so that only one is open.
						if(this.cacheServiceType != serversType && !TextUtils.isEmpty(cachefile)) {
							if(this.cacheOpened) {
								CacheManager.getInstance().deinitService(this.cacheServiceType);
								this.cacheOpened = false;
							}
							
							Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl:serversType = " + serversType + ";cachefile==" + cachefile);
							// Success is a return value of 0; on failure cacheOpened stays false
							// and the original URL is played.
							if(CacheManager.getInstance().initService(this.context, serversType, "") == 0) {
								this.cacheOpened = true;
								this.cacheServiceType = serversType;
								this.cacheFilePath = cachefile;
								CacheManager.getInstance().setCallBackListener(this.cacheServiceType, this.downloadCallback);
							}						
							
						} else {
							// When no service is open yet, the default service is started with the
							// preload download folder.
							if(!this.cacheOpened) { // 未初始化，利用默认的配置初始化
								File file_path = FileUtils.getDownloadDir(this.context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
								if(CacheManager.getInstance().initService(this.context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, file_path.getAbsolutePath()) == 0) {
									this.cacheOpened = true;
									this.cacheServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
									this.cacheFilePath = file_path.getAbsolutePath();
									CacheManager.getInstance().setCallBackListener(this.cacheServiceType, this.downloadCallback);
								}
							}
		
						}
		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl vid = " + this.playerVideoInfo.getVid() + "isDownloadInit"+this.cacheOpened);
						// The extend-cache path needs an open service, a non-empty cachefile, the
						// cache_extend_video play mode and a vid; otherwise an open service falls
						// back to a plain play task.
						if(this.cacheOpened && !TextUtils.isEmpty(cachefile) && !TextUtils.isEmpty(this.playerVideoInfo.getPlayMode()) && this.playerVideoInfo.getPlayMode().equals("cache_extend_video") && !TextUtils.isEmpty(this.playerVideoInfo.getVid())) {
							String vid = this.playerVideoInfo.getVid();
							String cdnString = this.playUrl;
							int videotype = 1;
							if(this.cdnUrls != null) {
								// Starting at 1: playUrl "a" with cdnUrls {x, b, c} gives "a;b;c".
								for(int i = 1; i < this.cdnUrls.length; i++) {
									cdnString = cdnString + ";" + this.cdnUrls[i];
								}
							}
		
							Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl:cdnString = " + cdnString + ";vid==" + vid);
							long filesize = 0;
							int duration = 0;
							if(this.playerVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("filesize"))) {
								filesize = DataUtil.optLong(this.playerVideoInfo.getConfigMap().get("filesize"), 0L);
							}
							
							if(this.playerVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("duration"))) {
								duration = DataUtil.optInt(this.playerVideoInfo.getConfigMap().get("duration"), 0);
							}
							
							// Filesize and duration default to 0 when the map does not hold them
							// or they fail to parse.
							this.cacheTaskId = CacheManager.getInstance().addExtendCacheTask(this.cacheServiceType, cdnString, vid, filesize, duration, cachefile, videotype);
							CacheManager.getInstance().setTaskType(this.cacheServiceType, this.cacheTaskId, 6);
							this.playUrl = CacheManager.getInstance().getPlayUrl(this.cacheTaskId);
						} else if(this.cacheOpened ) {
							// The cache file is named after the vid, for example "v1" becomes
							// "v1.msd"; with no vid the name is taken from the URL.
							String filename = "";
							if((this.playerVideoInfo != null) && (!TextUtils.isEmpty(this.playerVideoInfo.getVid()))) {
								filename = this.playerVideoInfo.getVid() + ".msd";
							} else {
								filename =  DataUtil.getFileName(this.playUrl);
							}
							
							int videotype = 1;
							// The task is created first and only later given the CDN list and
							// sizes through setTaskInfo, and its URL is read after that.
							this.cacheTaskId = CacheManager.getInstance().createPlayTask(this.cacheServiceType, videotype, filename, true,0);
							CacheManager.getInstance().setTaskType(this.cacheServiceType, this.cacheTaskId, 6);
							String cdnString = this.playUrl;
							if(this.cdnUrls != null) {
								for(int i = 1; i < this.cdnUrls.length; i++) {
									cdnString = cdnString + ";" + this.cdnUrls[i];
								}
							}
							long filesize = 0;
							int duration = 0;
							if(this.playerVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("filesize"))) {
								filesize = DataUtil.optLong(this.playerVideoInfo.getConfigMap().get("filesize"), 0L);
							}
							
							if(this.playerVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("duration"))) {
								duration = DataUtil.optInt(this.playerVideoInfo.getConfigMap().get("duration"), 0);
							}
							
							CacheManager.getInstance().setTaskInfo(this.cacheTaskId,videotype , cdnString, filesize, duration);
							this.playUrl = CacheManager.getInstance().getPlayUrl(this.cacheTaskId);
						} else {
							Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl: by original url == " + this.playUrl);
						}
					}
				} catch (Exception e) {
					// on failure the original url is played
				}
			
			}

			// Any exception in the cache block is swallowed, so playback opens whatever playUrl
			// holds, either the cache URL or the original one.
			playerBase.open(this.playUrl, null, this.startPosition, this.endPosition, false);

		} catch (InternException e) {
			Logger.printException(logTag, e);
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl,open error: " + e.toString());
			// The InternException's own code is passed on, while any other exception is reported
			// with 102.
			handleError(123, e.getErrorCode(), 0, 0, "", null);
		} catch (Exception e) {
			Logger.printException(logTag, e);
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl,open error: " + e.toString());
			handleError(123, 102, 0, 0, "", null);
		}
	
	}
}
