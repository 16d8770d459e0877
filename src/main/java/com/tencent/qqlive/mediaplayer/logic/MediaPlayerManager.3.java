/*
 * Opens and resumes playback for one player instance. A video is opened either by id through
 * openMediaPlayer, which validates input, resets the report objects and posts a video-info request
 * to the player handler thread, or by direct URL through openMediaPlayerByUrl, which skips that
 * request and goes straight to playVideoWithUrl. Both paths attach the optional UI controller and
 * danmu controller to the video view on the main thread. They refuse to start unless mState is
 * idle or stopped-can-continue. resumePlaybackOnSurface later resumes whichever pre, patch or mid
 * ad, or main playback, was interrupted.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.common.ContextHolder;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.danmu.controller.DanmuController;
import com.tencent.qqlive.mediaplayer.report.ReportKeys;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.uicontroller.base.PlayerUIController;
import com.tencent.qqlive.mediaplayer.uicontroller.base.PlayerUIControllerPool;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.TaskExecutor;
import com.tencent.qqlive.mediaplayer.utils.UrlUtils;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.wrapper.Authorizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("HandlerLeak")

public class MediaPlayerManager implements TVK_IMediaPlayer {
	/**
	 * Static counter shared by every instance; it is bumped under the class lock each time a new
	 * report session is started, so each session gets a distinct player index.
	 */
	static int sPlayerIndex = 0;
	PlayerHandler mHandler;
	PlayerUIController mUiController;
	private ArrayList<Integer> mSeqList;
	TVK_IMediaPlayer.OnGetUserInfoListener userInfoListener;
	private ReportManager.ReportListener reportListener;
	private HashMap<String, VideoInfo> mVideoInfoCache;
	private TVK_IMediaPlayer.OnDanmuStateCallBack danmuStateCallBack;
	DanmuController mDanmuController;
	private String[] cdnUrls;
	PreAdController mPreAdController;
	AdBaseController mMidAdController;
	VideoAdPlayer adListener;
	AdController mPatchAdController;
	private HandlerThread mHandlerThread;
	TVK_PlayerVideoInfo mPlayerInfo;
	TVK_UserInfo userInfo;
	private int hardwareFlag;
	long lastPosition;
	long endPosition;
	String fallbackDefinition;
	boolean isPreviewSkipped;
	private boolean isSwitching;
	boolean isInnerSwitchDef;
	private boolean mIsPrepared;
	private int defnSwitchLevel;
	private int mBufferTime;
	/**
	 * Main playback state; openMediaPlayer sets it to STATE_CGIING and the URL path to
	 * STATE_CGIED, and both open paths proceed only from STATE_IDLE or STATE_STOPPED_CAN_CONTINUE.
	 */
	PlayerMgrState mState;
	VideoAdState mPreAdState;
	VideoAdState mMidAdState;
	VideoAdState mPatchAdState;
	private boolean isReplay;   // 是否缓存了openMedia()
	boolean isCgiTooLate;
	boolean isAdEnabled;
	boolean isAacSwitched;
	int mCurSeq;
	private String playUrl;
	private String[] backupUrls;
	private String lastUrl;
	private boolean isPreloaded;
	int decodeErrorCount;
	private Map<String, String> extraParams;
	private int cacheKeyIndex;
	String logTag;
	long cacheStartTime;
	IVideoViewBase.IVideoViewCallBack viewCallBack;
	private TVK_IMediaPlayer.OnControllerClickListener controllerClickListener;
	danmuState mDanmuState;
	boolean controllerEnabled;
	private boolean danmuEnabled;
	/**
	 * State before an ad interruption; reset to STATE_IDLE on each open and read by
	 * resumePlaybackOnSurface to decide whether main playback must go back to STATE_CGIED.
	 */
	private PlayerMgrState lastMgrState;
	Context appContext;
	Context context;
	IVideoViewBase videoView;
	PlayerQualityReport qualityReport;
	ReportManager reporter;
	ReportSession adReport;
	ReportKeys adReportData;
	PlayTimeRecord cgiHelper;

	/**
	 * Unauthorized callers get error 123/105 before any field changes. After that the method
	 * stores context, positions, user and video info, resets every report object, and attaches
	 * controllers. Only then does it check mState, so a rejected call has still reconfigured
	 * reporting. On success it posts VideoInfoRequester.request to the handler thread with this
	 * manager as callback.
	 */
	@Override
	public synchronized void openMediaPlayer(Context ctx, TVK_UserInfo user, final TVK_PlayerVideoInfo info, String definition, long startPosition, long endPosition) {
		if (!Authorizer.isAuthorized()) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer fail, because unAuthorized or authorized failed!");
			handleError(123, 105, 0, 0, "", null);
			return;
		}
		appContext = ctx;
		if (null != ctx) {
			context = ctx.getApplicationContext();
		}
		cacheStartTime = System.currentTimeMillis();
		// play types 10 and 11 are remembered and mapped onto 2 and 1
		if (null != info) {
			if (10 == info.getPlayType()) {
				cacheKeyIndex = 10;
				info.setPlayType(2);
			} else if (11 == info.getPlayType()) {
				cacheKeyIndex = 11;
				info.setPlayType(1);
			} else {
				cacheKeyIndex = -1;
			}
		} else {
			cacheKeyIndex = -1;
		}
		// The handler must exist before the CGI request is posted further down; initHandler only
		// creates it on first use.
		initHandler();
		if (null != user) {
			extraParams = user.getCdnHttpHeader();
		}

		// Bad context, info, definition or start position ends the call with error 123/101. The
		// positions, player info and user info fields are left as they were.
		if (!isValidForInParam(context, info, definition, startPosition)) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer fail, because param is invalid!");
			handleError(123, 101, 0, 0, "", null);
			return;
		}
		if (null == user) {
			user = new TVK_UserInfo();
		}
		// Zero or negative positions are normalised to 0, which the position-type report below
		// reads as "not set".
		if (startPosition > 0) {
			lastPosition = startPosition;
		} else {
			lastPosition = 0;
		}
		if (endPosition > 0) {
			this.endPosition = endPosition;
		} else {
			this.endPosition = 0;
		}
		mPlayerInfo = info;
		userInfo = user;

		// The definition built here is both the requested one and the fallback used for reporting,
		// the UI controller and the CGI request.
		String lastDefinition = DefinitionHelper.buildDefinition(context, info, definition);
		fallbackDefinition = lastDefinition;
		isCgiTooLate = false;
		isAdEnabled = false;
		lastMgrState = PlayerMgrState.STATE_IDLE;

		if (mPlayerInfo != null
				&& mPlayerInfo.getConfigMap() != null
				&& mPlayerInfo.getConfigMap().containsKey("playerconfig")) {
			// The player config string is parsed on the shared thread pool rather than on the
			// calling thread; the null check is repeated because mPlayerInfo may change before the
			// task runs.
			TaskExecutor.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (mPlayerInfo != null && mPlayerInfo.getConfigMap() != null) {
						MediaPlayerConfig.parsePlayerConfig(mPlayerInfo.getConfigMap().get("playerconfig"));
					}
				}
			});
		}

		// Sets switch level 1 only when the config allows lowering definition, no level is set
		// yet, and the play type is 1 or 2.
		if (MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition
				&& defnSwitchLevel == 0
				&& (2 == mPlayerInfo.getPlayType()
				|| 1 == mPlayerInfo.getPlayType())) {
			defnSwitchLevel = 1;
		}
		extraParams = null;

		// A preloaded inner definition switch at level 2 or 3 is treated as a skipped preview,
		// which later keeps the report session and marks a definition switch.
		if (!isPreviewSkipped && isInnerSwitchDef && isPreloaded
				&& (2 == defnSwitchLevel
				|| 3 == defnSwitchLevel)) {
			isPreviewSkipped = true;
		}

		if (videoView != null) {
			videoView.addViewCallBack(viewCallBack);

			if (mPlayerInfo != null
					&& mPlayerInfo.getConfigMap() != null
					&& !TextUtils.isEmpty(mPlayerInfo.getConfigMap().get("keep_last_frame"))
					&& mPlayerInfo.getConfigMap().get("keep_last_frame").equalsIgnoreCase("true")) {

				// resetView is run on the main thread, because view work belongs there. When
				// already on the main thread it runs inline instead of being posted.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					TaskExecutor.runOnMainThread(new Runnable() {
						@Override
						public void run() {

							if (videoView != null) {
								videoView.resetView();
							}
						}
					});
				} else {
					if (videoView != null) {
						videoView.resetView();
					}
				}

			}
		}
		if (UIconfig.isControllerSupported()) {
			if (controllerEnabled) {
				// The UI controller is taken from the pool only once per manager and reused on
				// later opens; attaching to the view is always posted to the main thread.
				if (null == mUiController) {
					mUiController = PlayerUIControllerPool.obtain(context);
					if (mUiController != null) {
						if (null != controllerClickListener) {
							mUiController.setOnControllerClickListener(controllerClickListener);
						}
						if (mUiController != null) {
							mUiController.initController(context, userInfo,
									mPlayerInfo, fallbackDefinition,
									lastPosition, this.endPosition);
						}
					}
				}
				TaskExecutor.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (mUiController != null && videoView != null) {
							mUiController.attachTo(videoView);
						}
					}
				});
			}

		}

		if (danmuEnabled) {
			TaskExecutor.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (mDanmuController != null && videoView != null) {
						mDanmuController.attachTo(videoView);
					}
				}
			});
		}

		mDanmuState = danmuState.STATE_INIT;

		// An empty cid falls back to the vid, so ad config lookup and parsing below always have a
		// key.
		if (TextUtils.isEmpty(mPlayerInfo.getCid())) {
			mPlayerInfo.setCid(mPlayerInfo.getVid());
		}
		// The play-mode value sent to the quality report: 1 for the SHORT_VIDEO play mode,
		// compared without regard to case, and 0 otherwise.
		decodeErrorCount = "SHORT_VIDEO".equalsIgnoreCase(mPlayerInfo.getPlayMode()) ? 1 : 0;

		if (mPlayerInfo != null
				&& mPlayerInfo.getConfigMap() != null) {
			TaskExecutor.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (mPlayerInfo != null && mPlayerInfo.getConfigMap() != null) {
						MediaPlayerConfig.parseAdConfig(mPlayerInfo.getCid(), mPlayerInfo.getConfigMap());
					}
				}
			});

		}

		//report
		ContextHolder.init(context);

		TencentVideo.setQQ(userInfo.getUin());
		TencentVideo.setExtraInfo(info.getReportExtraInfo());
		TencentVideo.setWxOpenID(userInfo.getWx_openID());
		TencentVideo.setReportInfoMap(info.getReportInfoMap());
		TencentVideo.setVuserId(userInfo.getVuserId());
		TencentVideo.setKpOpenID(userInfo.getOpenId());
		TencentVideo.setKpAccessToken(userInfo.getAccessToken());
		// Login type becomes 1 for QQ, 2 for WeChat, and 0 for anything else, including no login.
		if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLogintype()) {
			TencentVideo.setMainLoginType(1);
		} else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLogintype()) {
			TencentVideo.setMainLoginType(2);
		} else {
			TencentVideo.setMainLoginType(0);
		}

		// All four report objects are reset on every open, so nothing from the previous video
		// carries into this one.
		adReport.reset();
		adReportData.reset();
		cgiHelper.reset();

		reporter.reset();
		// Forwards speed, handled and unhandled errors and events from the report manager into the
		// quality report.
		reportListener = new ReportManager.ReportListener() {

			@Override
			public void onNetSpeed(int speed) {
				qualityReport.setNetSpeed(speed);
			}

			@Override
			public void onHandledError(String errInfo) {
				qualityReport.addHandledError(errInfo);
			}

			@Override
			public void onUnhandledError(String errInfo) {
				qualityReport.addUnhandledError(errInfo);
			}

			@Override
			public void onEvent(String type, String errInfo) {
				qualityReport.addEvent(type, errInfo);
			}

		};
		reporter.setReportListener(reportListener);
		reporter.start(user, info, fallbackDefinition, lastPosition, this.endPosition, isPreviewSkipped);
		qualityReport.reset();
		qualityReport.setVideoInfo(info);
		qualityReport.setUserInfo(user);
		qualityReport.setPlayMode(decodeErrorCount);
		// Retry count: switch levels 0 and 1 reset it to 0. A higher level adds one per reopening
		// while an inner switch is pending and the player is not prepared. Example: level 2,
		// reopened twice this way, gives 2, and the start position is then reported as the retry
		// position.
		if (1 == defnSwitchLevel || 0 == defnSwitchLevel) {
			mBufferTime = 0;
		}
		else if (isInnerSwitchDef && !mIsPrepared) {
			++mBufferTime;
		}
		qualityReport.setRetryTimes(mBufferTime);
		if (mBufferTime > 0) {
			qualityReport.setRetryPosition(String.valueOf(lastPosition));
		}

		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "retryType = " + defnSwitchLevel);
		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIsSwitchDef:" + isPreviewSkipped
				+ ",mIsSuccessReportVV:" + isPreloaded
				+ ",mIsUserSwitchDef:" + mIsPrepared
				+ ", mIsInnerSwitchDef:" + isInnerSwitchDef);

		qualityReport.setStartPosition(lastPosition);
		if (!isAacSwitched) {
			qualityReport.setAacSwitch(0);
			reporter.setAacSwitch(0);
		} else {
			qualityReport.setAacSwitch(1);
			reporter.setAacSwitch(1);
		}

		MediaPlayerConfig.AdConfig tmpAdConfig = MediaPlayerConfig.getAdConfig(info.getCid());
		adReport.setUseDownload(tmpAdConfig.is_use_download);
		adReportData.setUseDownload(tmpAdConfig.is_use_download);
		// Play types map to report codes. 1 becomes 2 and also records the vid, and 2 becomes 1. 3
		// or 4 become 3, with the reporter getting 4. 8 becomes 7, with the reporter getting 3.
		// Other types change none of these codes.
		if (1 == info.getPlayType()) {
			adReport.setPlayType(2);
			qualityReport.setPlayType(2);
			adReportData.setPlayType(2);
			qualityReport.setVid(info.getVid());
		} else if (2 == info.getPlayType()) {
			adReport.setPlayType(1);
			qualityReport.setPlayType(1);
			adReportData.setPlayType(1);
		}
		else if (3 == info.getPlayType()
				|| 4 == info.getPlayType()) {
			adReport.setPlayType(3);
			qualityReport.setPlayType(3);
			adReportData.setPlayType(3);
			reporter.setPlayType(4);
		} else if (8 == info.getPlayType()) {
			adReport.setPlayType(7);
			qualityReport.setPlayType(7);
			adReportData.setPlayType(7);
			reporter.setPlayType(3);
		}
		// A new session id and player index are created unless preview skip, inner switch and
		// prepared are all true. An internal switch therefore keeps reporting into the same
		// session.
		if (!isPreviewSkipped || !isInnerSwitchDef || !mIsPrepared) {
			int playerIndex;
			synchronized (MediaPlayerManager.class) {
				playerIndex = ++sPlayerIndex;
			}
			UUID uuid = UUID.randomUUID();
			qualityReport.setSessionId(uuid.toString());
			reporter.setSessionId(uuid.toString());
			adReport.setState(ReportSession.INIT);
			qualityReport.init(context, adReport, playerIndex);
		}


		// Position type example: start 30000 with end 0 gives 1, start 0 with end 5000 gives 2,
		// both set gives 3, neither gives 0.
		if (lastPosition > 0 && this.endPosition > 0) {
			qualityReport.setPositionType(3);
		} else if (lastPosition > 0) {
			qualityReport.setPositionType(1);
		} else if (this.endPosition > 0) {
			qualityReport.setPositionType(2);
		} else {
			qualityReport.setPositionType(0);
		}

		// A skipped preview reports the definition as a switch target and marks the switch;
		// otherwise it is the plain starting definition.
		if (isPreviewSkipped) {
			qualityReport.setSwitchDefinition(fallbackDefinition);
		} else {
			qualityReport.setDefinition(fallbackDefinition);
		}
		if (true == isPreviewSkipped) {
			qualityReport.markSwitchDefinition();
		}
		// The video info cache is emptied on every open so results for a previous vid are never
		// reused.
		if (null == mVideoInfoCache) {
			mVideoInfoCache = new HashMap<String, VideoInfo>();
		} else {
			mVideoInfoCache.clear();
		}
		if (mState != PlayerMgrState.STATE_IDLE
				&& mState != PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer, state error: "
					+ mState + " vid: " + mPlayerInfo.getVid()
					+ " lastDef: " + lastDefinition + " startpos: " + startPosition + ", playType: " + mPlayerInfo.getPlayType() + ", playMode: " + mPlayerInfo.getPlayMode()
					+ " vip: " + user.isVip() + " name: " + mPlayerInfo.getVideoName()
					+ ", screenshot: " + mPlayerInfo.isScreenShotPage() + ", drm: " + mPlayerInfo.isDrm() + ", upc: " + TencentVideo.freeNetFlowRequestParamKey + ", "
					+ TencentVideo.freeNetFlowRequestParamValue
					+ ", uin: " + userInfo.getUin());
			return;
		}
		// All three ad states are cleared before the state moves to STATE_CGIING; ad handling
		// restarts from nothing for this video.
		mPreAdState = VideoAdState.AD_STATE_NONE;
		mPatchAdState = VideoAdState.AD_STATE_NONE;
		mMidAdState = VideoAdState.AD_STATE_NONE;
		mState = PlayerMgrState.STATE_CGIING;
		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayer, vid: " + mPlayerInfo.getVid()
				+ " lastDef: " + lastDefinition + " startpos: " + startPosition + " endpos: " + endPosition
				+ ", playMode: " + mPlayerInfo.getPlayMode()
				+ " vip: " + user.isVip() + " name: " + mPlayerInfo.getVideoName()
				+ ", screenshot: " + mPlayerInfo.isScreenShotPage() + ", drm: " + mPlayerInfo.isDrm()
				+ ", upc: " + TencentVideo.freeNetFlowRequestParamKey + ", " + TencentVideo.freeNetFlowRequestParamValue
				+ ", uin: " + userInfo.getUin());

		// 开始cgi请求
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				VideoInfoRequester.request(context, userInfo, info, fallbackDefinition, MediaPlayerManager.this);
			}
		});
		// Danmu is reset for each video but only initialised here in target-id mode 2 with a state
		// callback registered.
		if (UIconfig.danmuSupported && mDanmuController != null) {
			mDanmuController.reset();
			if (MediaPlayerConfig.PlayerConfig.get_targetid_mode == 2 && danmuStateCallBack != null) {
				mDanmuController.init(info.getVid(), info.getPlayType());
			}
		}
	}

	@Override
	public void openMediaPlayerByUrl(Context ctx, String url, long startPosition, long endPosition) {
		// Delegates with no user or video info; the next overload passes a null CDN header.
		openMediaPlayerByUrl(ctx, url, startPosition, endPosition, null, null);
	}

	@Override
	public void openMediaPlayerByUrl(Context ctx, String url, long startPosition, long endPosition, TVK_UserInfo userinfo,
			TVK_PlayerVideoInfo playerInfo) {
		openMediaPlayerByUrl(ctx, url, startPosition, endPosition, null, userinfo, playerInfo);
	}

	@Override
	public void openMediaPlayerByUrl(Context ctx, String[] urls, long startPosition, long endPosition,
			TVK_PlayerVideoInfo playerInfo, TVK_UserInfo user) {
		// The full URL list is kept in cdnUrls while the first entry is opened, so the array must
		// hold at least one element.
		cdnUrls = urls;
		openMediaPlayerByUrl(ctx, urls[0], startPosition, endPosition, null, user, playerInfo);
	}

	@Override
	public synchronized void openMediaPlayerByUrl(Context ctx, String url, long startPosition, long endPosition, Map<String, String> cdnHttpHeader,
			TVK_UserInfo user, TVK_PlayerVideoInfo playerInfo) {
		// The handler is created first because playback and the delayed ad timeout below are
		// posted to it.
		initHandler();
		appContext = ctx;
		context = ctx.getApplicationContext();
		extraParams = cdnHttpHeader;

		if (videoView != null) {
			videoView.addViewCallBack(viewCallBack);
		}
		hardwareFlag = 0;
		userInfo = user;
		if (null == userInfo) {
			userInfo = new TVK_UserInfo();
		}

		mPlayerInfo = playerInfo;
		if (null == mPlayerInfo) {
			mPlayerInfo = new TVK_PlayerVideoInfo();
		}

		// Play type 1 is kept as given. Any other type becomes 5 when the string parses as a URL
		// and 4 otherwise.
		if (1 != mPlayerInfo.getPlayType()) {
			if (UrlUtils.isUrl(url)) {
				mPlayerInfo.setPlayType(5);
			} else {
				mPlayerInfo.setPlayType(4);
			}
		}

		ContextHolder.init(context);
		startReport(userInfo, mPlayerInfo, url, startPosition, endPosition);

		if (UIconfig.isControllerSupported()) {
			if (controllerEnabled) {
				if (null == mUiController) {
					mUiController = PlayerUIControllerPool.obtain(context);
					if (mUiController != null) {
						if (null != controllerClickListener) {
							mUiController.setOnControllerClickListener(controllerClickListener);
							// The click listener is handed to the controller once and then cleared
							// in this path.
							controllerClickListener = null;
						}
						if (mUiController != null) {
							mUiController.initController(context, userInfo, mPlayerInfo,
									"", lastPosition, this.endPosition);
						}
					}
				}

				TaskExecutor.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (mUiController != null && videoView != null) {
							mUiController.attachTo(videoView);
						}
					}
				});
			}
		}
		// Here authorization is checked only after the controller setup above, so a refused call
		// still leaves the controller attached.
		if (!Authorizer.isAuthorized()) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl fail, because unAuthorized or authorized failed!");
			handleError(123, 105, 0, 0, "", null);
			return;
		}

		// 参数检查
		if (TextUtils.isEmpty(url)) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl fail, because param is invalid!");
			handleError(123, 101, 0, 0, "", null);
			return;
		}
		startReport(userInfo, mPlayerInfo, url, startPosition, endPosition);

		// 状态检查
		if (mState != PlayerMgrState.STATE_IDLE
				&& mState != PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl, state error: "
					+ mState + " url: " + url + " startpos: " + startPosition);
			return;
		}
		mPreAdState = VideoAdState.AD_STATE_NONE;
		mPatchAdState = VideoAdState.AD_STATE_NONE;
		mMidAdState = VideoAdState.AD_STATE_NONE;
		// With no CGI step for a direct URL, the state moves through preparing straight to CGIED,
		// and fallbackDefinition is empty.
		mState = PlayerMgrState.STATE_PREPARING;
		playUrl = url;
		backupUrls = null;
		lastUrl = url;
		fallbackDefinition = "";
		lastPosition = startPosition;
		this.endPosition = endPosition;

		Logger.log("MediaPlayerManager.java", 0, 40, logTag,
				"OpenMediaPlayerByUrl, url: " + url + " startpos: " + startPosition);

		mState = PlayerMgrState.STATE_CGIED;

		if (mPreAdState != VideoAdState.AD_STATE_NONE
				&& mPreAdState != VideoAdState.AD_STATE_DONE) {
			int addTimeoutMs = 1000;    // 1s
			// The ad timeout is configured in seconds; for example a value of 5 gives 5 * 1000 =
			// 5000 ms before playVideoWithUrl is forced.
			addTimeoutMs = MediaPlayerConfig.getAdConfig(mPlayerInfo.getCid()).get_ad_timeout
					* addTimeoutMs;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag, "ads timeout");
					playVideoWithUrl();
				}
			}, addTimeoutMs);
		} else {
			playVideoWithUrl();
		}

		refreshState();
	}

	/**
	 * Creates the handler thread and its handler only once; later calls keep the existing ones.
	 */
	private void initHandler() {
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("MediaPlayerMgr");
			mHandlerThread.start();

			try {
				mHandler = new PlayerHandler(mHandlerThread.getLooper());
			} catch (Throwable e) {
				Logger.logException(logTag, e);
				try {
					Looper looper = Looper.myLooper();
					Looper.prepare();
					mHandler = new PlayerHandler(looper);
					Looper.loop();
				} catch (Throwable ignored) {
					Logger.logException(logTag, ignored);
					// just in case give a chance main looper
					mHandler = new PlayerHandler(Looper.getMainLooper());
				}
			}
		}
	}

	@Override
	public void pauseAdDanmu() {
		if (null != mMidAdController) {
			mMidAdController.pauseDanmu();
		}
	}

	@Override
	public void resumeAdDanmu() {
		if (null != mMidAdController) {
			mMidAdController.resumeDanmu();
		}
	}

	/**
	 * Runs when the surface is available again, checking in order: pre-ad, patch ad, mid ad, then
	 * main playback. Only the first matching branch acts. Each ad branch refreshes user info from
	 * the listener before resuming, and a missing controller marks that ad as done instead.
	 * Exceptions are logged rather than thrown to the caller.
	 */
	final synchronized void resumePlaybackOnSurface() {
		try {
			if (mPreAdState == VideoAdState.AD_STATE_PLAYING
					|| mPreAdState == VideoAdState.AD_STATE_CGIING || mPreAdState == VideoAdState.AD_STATE_PREPARING
					|| mPreAdState == VideoAdState.AD_STATE_PREPARED) {
				if (null == mPreAdController) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onSurfaceCreated, pread is null");
					mPreAdState = VideoAdState.AD_STATE_DONE;
				} else {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag,
							"onSurfaceCreated, mgrStateBeforeInterrupt: " + lastMgrState);
					// While main playback is preparing or prepared, the current sequence number is
					// pushed to the head of mSeqList before the pre-ad resumes.
					if ((mState == PlayerMgrState.STATE_PREPARING
							|| mState == PlayerMgrState.STATE_PREPARED) && mSeqList != null) {
						mSeqList.add(0, Integer.valueOf(mCurSeq));
					}
					// If the ad interrupted main playback at CGIED or later, the state drops back
					// to CGIED so the main video is prepared again after the ad.
					if (lastMgrState == PlayerMgrState.STATE_CGIED
							|| lastMgrState == PlayerMgrState.STATE_PREPARING
							|| lastMgrState == PlayerMgrState.STATE_PREPARED) {
						mState = PlayerMgrState.STATE_CGIED;
					}

					isSwitching = false;
					if (null != userInfoListener) {
						userInfo = userInfoListener.onGetUserInfo(MediaPlayerManager.this);
					}
					mPreAdController.setUserInfo(userInfo);
					mPreAdController.resume();

				}
			} else if (mPatchAdState == VideoAdState.AD_STATE_PLAYING
					|| mPatchAdState == VideoAdState.AD_STATE_CGIING || mPatchAdState == VideoAdState.AD_STATE_PREPARING
					|| mPatchAdState == VideoAdState.AD_STATE_PREPARED) {
				if (null == mPatchAdController) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onSurfaceCreated, mid is null");
					isSwitching = false;
					mPatchAdState = VideoAdState.AD_STATE_DONE;
					// When the patch ad ended playback in a resumable stop, the main video
					// continues; with a controller present that controller is released first.
					if (mState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
						continueLastPlay();
					}
				} else {
					isSwitching = false;
					if (null != userInfoListener) {
						userInfo = userInfoListener.onGetUserInfo(this);
					}
					mPatchAdController.setUserInfo(userInfo);
					if (mState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
						mPatchAdController.release();
						continueLastPlay();
					}
				}
			} else if (mMidAdState == VideoAdState.AD_STATE_PLAYING) {
				if (null == adListener) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onSurfaceCreated, state is error");
					mMidAdState = VideoAdState.AD_STATE_DONE;
				} else {

					isSwitching = false;
					if (null != userInfoListener) {
						userInfo = userInfoListener.onGetUserInfo(this);
					}

					adListener.setUserInfo(userInfo);
					adListener.resume();
				}
			} else if (mState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
				continueLastPlay();
			} else if (mState == PlayerMgrState.STATE_CGIING) {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onSurfaceCreated, cgiing ,return");

			} else if (isReplay) {
				isSwitching = false;
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onSurfaceCreated, open MediaPlayer really, url:"
						+ playUrl + "mMediaFormat : " + hardwareFlag + " mStartPosition:" + lastPosition);
				isReplay = false;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						playVideoWithUrl();
					}
				});
			}
		} catch (Exception e) {
			Logger.logException(logTag, e);
		}
	}
}
