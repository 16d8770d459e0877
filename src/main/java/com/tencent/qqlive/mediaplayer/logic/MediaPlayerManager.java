/*
 * Coordinates one media playback session. The player, ad controllers, live and on-demand request
 * handles, report objects and many state flags are kept as fields, and the static helpers here
 * take the manager as an argument and change those fields directly. dealVideoRequest starts the
 * content request: live content goes through a LivePlayer, and on-demand content goes through an
 * IPlayManager whose returned id is kept in playId. dealAdRequest starts the pre-roll ad load and
 * sets preAdState. onGetLiveInfoFailed and the mobile-network stop end in notifyError, while
 * reportPostAdExit turns postRollAdState into an ad report.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr$ICallBackListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnControllerClickListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnDanmuStateCallBack;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnDownloadCallbackListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnFreeNewWorkFlowListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnGetUserInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer$OnVideoOutputFrameListener;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer$CaptureCallback;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.danmu.controller.DanmuController;
import com.tencent.qqlive.mediaplayer.live.LivePlayer;
import com.tencent.qqlive.mediaplayer.live.LivePlayer$LiveProgramListener;
import com.tencent.qqlive.mediaplayer.live.LivePlayerFactory;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase$FrameListener;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase$PlayerState;
import com.tencent.qqlive.mediaplayer.report.AdReportInfo;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.report.ReportManager$ReportListener;
import com.tencent.qqlive.mediaplayer.uicontroller.view.PlayerUIController;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.SystemUtil;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController$AdBaseListener;
import com.tencent.qqlive.mediaplayer.videoad.AdCallback;
import com.tencent.qqlive.mediaplayer.videoad.AdCallback$AdLoadCallback;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.AdController$AdControllerListener;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.AdController2$AdEventListener;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;
import com.tencent.qqlive.mediaplayer.videoad.AdPlayItem;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController$CornerAdListener;
import com.tencent.qqlive.mediaplayer.videoad.LiveAdInfo;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController$PreAdListener;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdItem;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer$AdPlaybackListener;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase$IVideoViewCallBack;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VodCgiPlayManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The lint check for Handler classes that can leak their outer instance is suppressed for the
 * whole class.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
	/**
	 * Shared by all instances and passed as the mode argument to every reportPlayCount,
	 * reportAdSession and reportAdInfo call in these helpers.
	 */
	static int reportMode;
	private static boolean globalInitFlag;
	MediaPlayerManager$EventHandler eventHandler;
	ImageCapturer imageCapturer;
	PlayerUIController uiController;
	private String lastUrl;
	private MediaPlayerManager$MediaPlayerReceiver mediaPlayerReceiver;
	VideoInfo videoInfo;
	LiveProgInfo liveProgInfo;
	/**
	 * Wall-clock milliseconds at which dealVideoRequest began; also sent to the event notifier
	 * with event 33.
	 */
	long videoRequestTime;
	List<VideoAdItem> midAdList;
	VideoAdItem midAdItem;
	List<VideoAdItem> ivbAdList;
	VideoAdItem curIvbAdItem;
	LiveAdInfo liveAdInfo;
	private ArrayList<Integer> errorCodes;
	Object adExtraObject;
	TVK_IMediaPlayer$OnGetUserInfoListener onGetUserInfoListener;
	private TVK_IMediaPlayer$OnFreeNewWorkFlowListener freeNewWorkFlowListener;
	TVK_IMediaPlayer$OnVideoOutputFrameListener videoOutputFrameListener;
	TVK_IMediaPlayer$OnDownloadCallbackListener downloadCallback;
	private ReportManager$ReportListener reportListener;
	private HashMap<String, VideoInfo> videoInfoCache;
	private String cacheFilePath;
	private TVK_IMediaPlayer$OnDanmuStateCallBack danmuStateCallBack;
	DanmuController danmuController;
	private String[] cdnUrls;
	IPlayerBase playerBase;
	PreAdController preAdController;
	AdController adController;
	AdController2 adController2;
	CornerAdController cornerAdController;
	VideoAdPlayer videoAdPlayer;
	AdBaseController adBaseController;
	AdCallback adCallback;
	private Timer progressTimer;
	private final int playerType;
	private final int maxRetryTimes;
	private final int retryIntervalMs;
	private final int bufferTimeoutMs;
	private final int prepareTimeoutMs;
	private final int progressIntervalMs;
	private final int reportIntervalMs;
	LivePlayer liveController;
	private HandlerThread handlerThread;
	private boolean isReleased;
	/**
	 * Id returned by startOnlineOrOfflinePlay. A value above zero means a proxy play is active,
	 * and the mobile-network stop resets it to -1 after stopPlay.
	 */
	int pendingPlayId;
	int playId;
	/**
	 * Id returned by LivePlayer.requestLiveInfo for the live branch of dealVideoRequest.
	 */
	int livePlayId;
	private int audioTrack;
	IPlayManager playManager;
	ProxyPlayListener playListener;
	TVK_PlayerVideoInfo playerVideoInfo;
	TVK_PlayerVideoInfo nextVideoInfo;
	TVK_UserInfo userInfo;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Start and end positions are in milliseconds but go into the request as whole seconds by
	 * integer division, so 95500 becomes "95".
	 */
	long startPositionMs;
	long endPositionMs;
	String definition;
	/**
	 * When set, dealAdRequest skips the ad and dealVideoRequest skips the play-count report.
	 */
	boolean isReopen;
	private boolean isLoop;
	boolean isNoAdMode;
	private boolean isMuted;
	private volatile MediaPlayerManager$PlayerMgrState playerState;
	private IPlayerBase$PlayerState playerBaseState;
	private volatile boolean isStopping;
	private long adStartTime;
	private long adDuration;
	private long adElapsedTime;
	private int errorStage;
	private int logCount;
	private boolean continueFlag;
	/**
	 * onGetLiveInfoFailed acts only while this is STATE_CGIING; in any other state it only logs.
	 */
	MediaPlayerManager$PlayerMgrState mgrState;
	private MediaPlayerManager$PlayerMgrState lastMgrState;
	MediaPlayerManager$VideoAdState preAdState;
	/**
	 * Chooses which exit step and step duration reportPostAdExit records.
	 */
	MediaPlayerManager$VideoAdState postRollAdState;
	MediaPlayerManager$VideoAdState midAdState;
	MediaPlayerManager$VideoAdState adFinishState;
	MediaPlayerManager$VideoAdState danmuAdState;
	MediaPlayerManager$VideoAdState insertAdState;
	MediaPlayerManager$VideoAdState pauseAdState;
	List<AdPlayItem> adItemList;
	boolean isAdPaused;
	boolean isVideoPrepared;
	private boolean isPreloaded;
	boolean isLiveStream;
	private int seekPos;
	private int minBufferCount;
	int adTotalCount;
	/**
	 * Passed as the flag argument of reportPlayCount. It is set to 1 after each report, so only
	 * the first report of a session carries its earlier value.
	 */
	int playReportFlag;
	int adReportCount;
	int playReportSeq;
	private int bufferRetry;
	private boolean hasTrailer;
	boolean isAdEnabled;
	boolean isAdShowing;
	private boolean forceFlag;
	boolean isOnlineVideo;
	private MediaPlayerManager$PlayerMgrState savedMgrState;
	private int logWidth;
	private int logY;
	boolean isCgiSuccess;
	private boolean isCacheReady;
	private boolean cacheOpened;
	private float audioGainRatio;
	boolean liveOption;
	int adIndex;
	private String currentUrl;
	private String[] backupUrls;
	private String cacheKey;
	private int bufferCounter;
	private int lastErrorCode;
	private int adLoadCount;
	private long bufferStartTime;
	private long lastBufferTime;
	private int decodeErrorCount;
	private boolean hasRequestedNextAd;
	private boolean isAacSwitched;
	private int adErrorCount;
	private int lastBufferPos;
	private int curBufferCount;
	private int bufferCount;
	int cacheTaskId;
	int cacheElapsedTime;
	private String danmuId;
	long cgiEndTime;
	private int cacheKeyIndex;
	private IPlayManager cacheApiMgr;
	private long cgiStartTime;
	private boolean isCacheReport;
	private boolean hasVideoPlaySuccess;
	private boolean isCacheFinished;
	private int cacheServiceType;
	private int networkType;
	private int cacheCtrl;
	private TVK_NetVideoInfo netVideoInfo;
	/**
	 * Start times of the ad phases in wall-clock milliseconds; reportPostAdExit subtracts them
	 * from the current time to get step durations.
	 */
	long adCgiStartTime;
	long adPreparedTime;
	long adPlayStartTime;
	int mediaFormat;
	/**
	 * False when the created play manager is a VodCgiPlayManager and true for any other manager;
	 * play type 8 cannot run without it.
	 */
	boolean useProxy;
	IVideoViewBase currentVideoView;
	private Map<String, String> extraParams;
	private int definitionAuto;
	private String defaultStreamDumpInfo;
	private boolean isProxyPlayer;
	private int definitionIndex;
	private String lastDefinition;
	private boolean firstReportSent;
	private boolean autoReport;
	String logTag;
	long lastReportMs;
	LoadingMonitor loadingMonitor;
	String flowId;
	IVideoViewBase$IVideoViewCallBack videoViewCallback;
	ProxyPlayCallback playCallback;
	LivePlayer$LiveProgramListener liveProgramListener;
	private PlaybackMonitor playbackMonitor;
	private int playType;
	private int bitrateKbps;
	private int pendingRetry;
	AdController$AdControllerListener adControllerListener;
	PreAdController$PreAdListener preAdListener;
	private AdController2$AdEventListener adEventListener;
	CornerAdController$CornerAdListener cornerAdListener;
	VideoAdPlayer$AdPlaybackListener adPlaybackListener;
	AdBaseController$AdBaseListener adBaseListener;
	AdCallback$AdLoadCallback adLoadCallback;
	ImageCapturer$CaptureCallback captureCallback;
	private ProxyPlayListener cachePlayListener;
	private MediaPlayerManager$PlayerListener playerListener;
	private TVK_IMediaPlayer$OnControllerClickListener controllerClickListener;
	MediaPlayerManager$danmuState danmuState;
	private boolean isDanmuOpened;
	boolean isOpenPending;
	private boolean isLocal;
	private IPlayerBase$FrameListener frameListener;
	private int retryCount;
	int skipPosition;
	private TVK_IDownloadMgr$ICallBackListener downloadMgrCallback;
	private MediaPlayerManager$PlayerMgrState prevMgrState;
	Context uiContext;
	Context context;
	IVideoViewBase videoView;
	/**
	 * May be null; every use below checks it first.
	 */
	PlayerEventNotifier eventNotifier;
	SparseArray<String> definitionNames;
	private SparseArray<String> errorNames;
	private SparseArray<String> playTypeNames;
	/**
	 * Looked up by getNameFromArray only to put a readable format name in the request log.
	 */
	SparseArray<String> formatNames;
	private SparseArray<String> stateNames;
	PlayerQualityReport qualityReport;
	ReportManager reporter;
	AdReportSession adReport;
	AdReportInfo postAdReport;
	MediaPlayerManager$StatTimerTask statTimerTask;
	CgiHelper cgiHelper;

	/* Stops the online player when the network switches to mobile data without free-flow parameters. */
	static void stopOnlinePlayOnMobileNetwork(MediaPlayerManager manager, Context context) {
		// All of these must hold: a context, an available network that is mobile, at least one
		// free-flow parameter empty, and an online video. On Wi-Fi, or with both free-flow key and
		// value set, playback keeps running.
		if (context != null && SystemUtil.isNetworkAvailable(context)
				&& SystemUtil.isMobileNetwork(context)
				&& (TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamKey)
				|| TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamValue)) && manager.isOnlineVideo) {
			LogUtil.printTag("MediaPlayerManager.java", 0, 10, manager.logTag,
					"Network switch to 3G, and stop online player");
			// Frame capture is stopped first so it does not keep reading from the player that is
			// about to stop.
			if (manager.imageCapturer != null) {
				manager.imageCapturer.stopCapture();
			}
			// Stays 0 if reading the position throws, and is passed to notifyError as the position
			// where playback ended.
			int position = 0;
			// A null playerBase throws inside this block; the exception is caught and logged, so
			// the proxy stop below still runs.
			try {
				position = (int) manager.playerBase.getCurrentPosition();
				manager.playerBase.stop();
				manager.playerBase = null;
			} catch (Exception e) {
				LogUtil.printException(manager.logTag, e);
				LogUtil.printTag("MediaPlayerManager.java", 0, 10, manager.logTag,
						"stop exception(mPlayID=%d)", Integer.valueOf(manager.playId));
			}
			// Only an active proxy play (playId above 0) with a manager is stopped. The listener
			// is detached so the stopped play sends no more callbacks, and playId is set to -1 so
			// it is not stopped twice.
			if (manager.playId > 0 && manager.playManager != null) {
				LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
						"FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(manager.playId));
				manager.playManager.stopPlay(manager.playId);
				manager.playManager.setPlayListener(null);
				manager.playId = -1;
			}
			// Reports the forced stop as error 122/202 with the position read above.
			manager.notifyError(122, 202, 0, position, "", null);
		}
	}

	/**
	 * Turns a failed live-info result into an error notification, but only while the manager is
	 * still waiting on that request.
	 */
	static void onGetLiveInfoFailed(MediaPlayerManager manager, LiveProgInfo info) {
		if (manager.mgrState != MediaPlayerManager$PlayerMgrState.STATE_CGIING) {
			LogUtil.printTag("MediaPlayerManager.java", 0, 10, manager.logTag,
					"onGetLiveInfoFailed, state error: " + manager.mgrState);
		} else {
			LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
					"onGetLiveInfoFailed, get live info failed, module: " + info.getErrModule() + ", retCode: "
					+ info.getRetCode());
			// Closes the live CGI timing that reporter.onLiveCgiStart opened in dealVideoRequest.
			manager.reporter.onLiveCgiEnd();
			// Play info is zeroed because no stream details exist after a failed request.
			manager.qualityReport.setPlayInfo(0, 0, 0, 0, 0, 0);
			// The extra error code is recorded only when nonzero, so a zero never overwrites an
			// earlier value.
			if (info.getExtraErrorCode() != 0) {
				manager.qualityReport.setExtraErrorCode(info.getExtraErrorCode());
			}
			int errCode;
			int what;
			TVK_NetVideoInfo netInfo;
			// For module 10001, the server's retCode becomes the error code and the response is
			// parsed into net info, with what set to 104. Any other module gives a fixed 123/103
			// with no net info.
			if (info.getErrModule() == 10001) {
				errCode = info.getRetCode();
				netInfo = null;
				try {
					netInfo = manager.parseNetVideoInfo(info.getCgiResponse());
					LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
							"onGetLiveInfoFailed, cgi Error: " + errCode);
					what = 104;
				} catch (Exception e) {
					LogUtil.printException(manager.logTag, e);
					LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
							"onGetLiveInfoFailed, parse live cgi exception!" + e.getMessage());
					what = 104;
				}
			} else {
				what = 123;
				errCode = 103;
				netInfo = null;
			}
			manager.notifyError(what, errCode, 0, 0, "", netInfo);
		}
	}

	/* Reports the post-roll ad step at which the ad was left. */
	static void reportPostAdExit(MediaPlayerManager manager, int playDuration) {
		// Each exit step measures time from the start of the phase it was in: preparing from
		// adCgiStartTime, prepared from adPreparedTime, playing from adPlayStartTime. The CGI step
		// sets no step duration.
		switch (manager.postRollAdState) {
			case AD_STATE_CGIING:
				manager.postAdReport.setStep(AdReportInfo.EXIT_AT_CGI);
				manager.postAdReport.setPlayDuration(0);
				manager.postAdReport.setErrorCode(0);
				manager.qualityReport.reportAdInfo(manager.context, manager.postAdReport, reportMode);
				break;
			case AD_STATE_PREPARING:
				manager.postAdReport.setStep(AdReportInfo.EXIT_AT_PREPARING);
				manager.postAdReport.setPlayDuration(0);
				manager.postAdReport.setStepDuration((int) (System.currentTimeMillis() - manager.adCgiStartTime));
				manager.postAdReport.setErrorCode(0);
				manager.qualityReport.reportAdInfo(manager.context, manager.postAdReport, reportMode);
				break;
			case AD_STATE_PREPARED:
				manager.postAdReport.setStep(AdReportInfo.EXIT_AT_PREPARED);
				manager.postAdReport.setPlayDuration(0);
				manager.postAdReport.setStepDuration((int) (System.currentTimeMillis() - manager.adPreparedTime));
				manager.postAdReport.setErrorCode(0);
				manager.qualityReport.reportAdInfo(manager.context, manager.postAdReport, reportMode);
				break;
			case AD_STATE_PLAYING:
				{
					// A passed duration of 0 means the caller has none, so the time since
					// adPlayStartTime is used; an ad started 4000 ms ago and reported with 0 gets
					// 4000.
					int duration = playDuration == 0
							? (int) (System.currentTimeMillis() - manager.adPlayStartTime) : playDuration;
					manager.postAdReport.setStep(AdReportInfo.EXIT_AT_PLAYING);
					manager.postAdReport.setPlayDuration(duration);
					manager.postAdReport.setStepDuration((int) (System.currentTimeMillis() - manager.adPlayStartTime));
					manager.postAdReport.setErrorCode(0);
					manager.qualityReport.reportAdInfo(manager.context, manager.postAdReport, reportMode);
					break;
				}
			// Any other state sends no ad report and is only logged.
			default:
				LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
						"\u540e\u8d34\u7247\u5e7f\u544a\u4e8b\u4ef6,\u5f53\u524d\u72b6\u6001=" + manager.postRollAdState);
				break;
		}
	}

	/**
	 * Starts the content request after filling the request parameters. Play type 1 uses a
	 * LivePlayer; every other type uses an IPlayManager. Errors are reported through notifyError
	 * instead of being thrown.
	 */
	static void dealVideoRequest(MediaPlayerManager manager) {
		manager.videoRequestTime = System.currentTimeMillis();
		if (manager.eventNotifier != null) {
			manager.eventNotifier.notifyEvent(manager, 33, Long.valueOf(manager.videoRequestTime));
		}
		manager.playerVideoInfo.addExtraRequestParamsMap("play_start_time",
				String.valueOf(manager.startPositionMs / 1000L));
		manager.playerVideoInfo.addExtraRequestParamsMap("play_end_time",
				String.valueOf(manager.endPositionMs / 1000L));
		// Play type 8 gets tv_task_type=1 and must later run through the proxy.
		if (8 == manager.playerVideoInfo.getPlayType()) {
			manager.playerVideoInfo.addExtraRequestParamsMap("tv_task_type", String.valueOf(1));
		}
		if (1 == manager.playerVideoInfo.getPlayType()) {
			/* live stream */
			manager.liveController = LivePlayerFactory.create(manager.context);
			manager.liveController.setListener(manager.liveProgramListener);
			int format = PlayerFormatSelector.getLiveFormat(manager.context, manager.playerVideoInfo);
			// Opens the live CGI timing that onGetLiveInfoFailed closes on failure.
			manager.reporter.onLiveCgiStart();
			manager.livePlayId = manager.liveController.requestLiveInfo(manager.userInfo,
					manager.playerVideoInfo.getVid(), manager.definition, format,
					PlayerFormatSelector.getLiveDecoderParam(manager.context, manager.liveOption),
					manager.playerVideoInfo.getExtraRequestParamsMap());
			manager.qualityReport.onCgiRequestSent();
			LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
					"Send out request... | vid=" + manager.playerVideoInfo.getVid() + " | def=" + manager.definition
					+ " | format=" + format + " playID = " + manager.livePlayId);
		} else {
			// When the proxy is enabled and exists, the global play manager gets the user's
			// cookie, open-API credentials and VIP flag before any request. Its version is
			// recorded for quality reports.
			if (MediaPlayerConfig$PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
				FactoryManager.getPlayManager().setCookie(manager.userInfo.getLoginCookie());
				FactoryManager.getPlayManager()
						.setOpenApi(manager.userInfo.getOpenId(), manager.userInfo.getAccessToken(),
						manager.userInfo.getOauthConsumeKey(), manager.userInfo.getPf());
				FactoryManager.getPlayManager().setIsVip(manager.userInfo.isVip());
				FactoryManager.getPlayManager().pushEvent(6);
				manager.qualityReport.setProxyVersion(FactoryManager.getPlayManager().getCurrentVersion());
			}
			// A fresh listener wrapping playCallback is created for each request and attached to
			// the new play manager.
			manager.playListener = new ProxyPlayListener(manager.playCallback);
			manager.playManager = PlayManagerFactory.create(manager.playerVideoInfo, manager.definition);
			manager.playManager.setPlayListener(manager.playListener);
			if (manager.playManager != null) {
				// A VodCgiPlayManager counts as non-proxy; any other manager counts as proxy, and
				// the quality report records this as 1 or 0.
				if (manager.playManager instanceof VodCgiPlayManager) {
					manager.useProxy = false;
				} else {
					manager.useProxy = true;
				}
				if (manager.qualityReport != null) {
					manager.qualityReport.setUseProxy(manager.useProxy ? 1 : 0);
				}
			}
			// Play type 8 without a proxy cannot proceed, so it fails with 123/108 and no request
			// is sent.
			if (8 == manager.playerVideoInfo.getPlayType() && !manager.useProxy) {
				manager.notifyError(123, 108, 0, 0, null, null);
			} else {
				if (manager.playManager != null) {
					manager.playManager.setCookie(manager.userInfo.getLoginCookie());
					manager.playManager.setOpenApi(manager.userInfo.getOpenId(), manager.userInfo.getAccessToken(),
							manager.userInfo.getOauthConsumeKey(), manager.userInfo.getPf());
				}
				// With HEVC enabled, the configured hevclv is sent when positive; otherwise the
				// device's level from SystemUtil is sent.
				if (MediaPlayerConfig$PlayerConfig.is_use_hevc) {
					if (MediaPlayerConfig$PlayerConfig.hevclv > 0) {
						manager.playerVideoInfo.addExtraRequestParamsMap("hevclv",
								String.valueOf(MediaPlayerConfig$PlayerConfig.hevclv));
					} else {
						manager.playerVideoInfo.addExtraRequestParamsMap("hevclv",
								String.valueOf(SystemUtil.getHevcLevel()));
					}
				}
				int format = PlayerFormatSelector.getVodFormat(manager.context, manager.playerVideoInfo,
						manager.definition);
				manager.reporter.setFormat(format);
				manager.updatePlayerSettings();
				// usecacheflag defaults to 0 when absent. A non-numeric value throws during
				// parsing, and the Throwable handler reports 123/100 and returns before any report
				// is sent.
				int defaultCacheFlag = 0;
				try {
					int useCacheFlag = manager.playerVideoInfo.getOtherParams("usecacheflag") != null
							? Integer.valueOf(manager.playerVideoInfo.getOtherParams("usecacheflag")).intValue()
							: defaultCacheFlag;
					// The returned id becomes playId, the value that the mobile-network stop later
					// passes to stopPlay.
					manager.playId = manager.playManager.startOnlineOrOfflinePlay(manager.context, format,
							manager.playerVideoInfo.getCid(), manager.playerVideoInfo.getVid(), manager.definition,
							manager.playerVideoInfo.isNeedCharge(), manager.playerVideoInfo.isDrm(), useCacheFlag,
							manager.playerVideoInfo.getExtraRequestParamsMap());
				} catch (Throwable e) {
					// Any failure to start, including a bad usecacheflag, ends the request with
					// error 123/100 at startPositionMs.
					LogUtil.printException(manager.logTag, e);
					LogUtil.printTag("MediaPlayerManager.java", 0, 10, manager.logTag,
							"dealVideoRequest, download start failed, " + e.toString());
					manager.notifyError(123, 100, 0, (int) manager.startPositionMs, "", null);
					return;
				}
				// The play count is reported only on a first open, not on a reopen, and the flag
				// is then set to 1 for later reports.
				if (!manager.isReopen) {
					LogUtil.printTag("MediaPlayerManager.java", 0, 10,
							"\u64ad\u653e\u91cf\u4e0a\u62a5",
							"\u83b7\u53d6\u6b63\u7247\u4fe1\u606f\u5f00\u59cb\u4e0a\u62a5\u64ad\u653e\u91cf");
					manager.qualityReport.reportPlayCount(manager.context, null, 0, 6, manager.playReportFlag,
							manager.playReportSeq, reportMode, manager.playerVideoInfo.getExtraRequestParamsMap());
					manager.playReportFlag = 1;
				}
				// Marks the request as sent for quality timing and opens the on-demand CGI timing.
				manager.qualityReport.onCgiRequestSent();
				manager.reporter.onVodCgiStart();
				LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag,
						"Send out request... | vid=" + manager.playerVideoInfo.getVid() + " | def=" + manager.definition
						+ " | type=" + manager.getNameFromArray(manager.formatNames, format) + " playDWID = "
						+ manager.playId);
			}
		}
	}

	/**
	 * Decides whether a pre-roll ad is loaded. If so, it creates the controller, sets preAdState
	 * to AD_STATE_CGIING and reports the start; otherwise preAdState becomes AD_STATE_NONE.
	 */
	static void dealAdRequest(MediaPlayerManager manager) {
		// An ad is requested only when ads are on globally and this is not a reopen, not no-ad
		// mode and not a screenshot page.
		if (MediaPlayerConfig$PlayerConfig.is_ad_on && !manager.isReopen && !manager.isNoAdMode
				&& !manager.playerVideoInfo.isScreenShotPage()) {
			LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag, "Need play ad");
			manager.qualityReport.setNeedAd(1);
			manager.reporter.setHasAd(true);
			if (manager.eventNotifier != null) {
				manager.eventNotifier.onNeedPlayAd(manager);
			}
			// The factory may return null, which is handled below by marking the pre-roll ad as
			// absent.
			manager.preAdController = AdFactory.createPreAd(manager.uiContext, manager.videoView,
					manager.adExtraObject);
			if (manager.preAdController != null) {
				try {
					manager.preAdController.setListener(manager.preAdListener);
					// State and CGI start time are set before loadAd so the ad is already marked
					// as loading when the request goes out.
					manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;
					manager.adCgiStartTime = System.currentTimeMillis();
					manager.preAdController.loadAd(manager.playerVideoInfo, manager.definition, manager.userInfo);
					// The request id is read only if the controller field is still set after
					// loadAd.
					if (manager.preAdController != null) {
						manager.qualityReport.setAdRequestId(manager.preAdController.getRequestId());
					}
					// Logs the CGI start step, then sends the play-count report for the ad request
					// and sets the report flag to 1.
					manager.adReport.setStep(AdReportSession.STEP_CGI_START);
					manager.qualityReport.reportAdSession(manager.context, manager.adReport, reportMode);
					LogUtil.printTag("MediaPlayerManager.java", 0, 10,
							"\u64ad\u653e\u91cf\u4e0a\u62a5",
							"\u83b7\u53d6\u5e7f\u544a\u4fe1\u606f\u5f00\u59cb\u4e0a\u62a5\u64ad\u653e\u91cf");
					manager.qualityReport.reportPlayCount(manager.context, null, 0, 5, manager.playReportFlag,
							manager.playReportSeq, reportMode, manager.playerVideoInfo.getExtraRequestParamsMap());
					manager.playReportFlag = 1;
				} catch (Exception e) {
					LogUtil.printException(manager.logTag, e);
				}
			} else {
				LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag, "create ad instance failed");
				manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
			}
		} else {
			// With no ad needed, the notifier is told through onNoAd, which is separate from the
			// failed-creation path above that sends no event.
			LogUtil.printTag("MediaPlayerManager.java", 0, 40, manager.logTag, "Need not play ad");
			manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
			if (manager.eventNotifier != null) {
				manager.eventNotifier.onNoAd(manager);
			}
		}
	}
}
