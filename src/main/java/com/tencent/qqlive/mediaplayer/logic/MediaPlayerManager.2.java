/*
 * Coordinates one media player instance: it keeps the playback, ad, danmu, cache, retry and report
 * state, and points a shared video view at the player base and at each ad controller. The
 * constructor fills defaults and code-to-name tables, and registers the view callback on the first
 * view. When is_shouq is set, it also opens the shared CacheManager. updatePlayerVideoView swaps
 * views in a fixed order: it detaches the old view, hands the new one to every ad controller,
 * validates and registers it, posts UI and danmu tasks, updates the player base, and only then
 * resets the old view. createAdBaseController builds an ad controller for the current view and
 * starts its load.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.util.SparseArray;
import android.view.TextureView;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.CaptureManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.danmu.view.DanmuController;
import com.tencent.qqlive.mediaplayer.danmu.view.DanmuViewFactory;
import com.tencent.qqlive.mediaplayer.live.LivePlayer;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.preload.cache.CacheManager;
import com.tencent.qqlive.mediaplayer.report.ReportKeys;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.FileUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.TaskExecutor;
import com.tencent.qqlive.mediaplayer.videoad.AdBaseController;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.AdControllerFactory;
import com.tencent.qqlive.mediaplayer.videoad.AdEventManager;
import com.tencent.qqlive.mediaplayer.videoad.AdLoader;
import com.tencent.qqlive.mediaplayer.videoad.AdPlayItem;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint({"HandlerLeak"})
public class MediaPlayerManager implements TVK_IMediaPlayer {
    // Passed as-is to AdControllerFactory.create in createAdBaseController; nothing here reads it
    // otherwise.
    Object adParam;
    DanmuController danmuController;
    IPlayerBase playerBase;
    PreAdController adManager;
    AdBaseController adBaseController;
    VideoAdPlayer postRollAd;
    AdController midRollAd;
    CornerAdController adController3;
    // Internal message ids; the constructor sets them to 900001 and 900003 through 900008, and
    // formatNames names five of them.
    private final int MSG_LOAD_POSTROLL_AD;
    private final int MSG_LOAD_IVB_AD;
    private final int MSG_PLAYINFO_DATA;
    private final int MSG_PLAYINFO_ERROR;
    private final int MSG_RESERVED_A;
    private final int MSG_RESERVED_B;
    private final int MSG_PLAYAFTERAD;
    LivePlayer liveController;
    private HandlerThread handlerThread;
    private boolean handlerReady;
    // These error fields start at -1, which means no error has been recorded yet.
    int errorStage;
    int errorCode;
    int errorDetailCode;
    private int errorModule;
    IPlayManager playManager;
    PlayInfoHelper playInfoHelper;
    TVK_PlayerVideoInfo playerVideoInfo;
    TVK_PlayerVideoInfo lastPlayerVideoInfo;
    TVK_UserInfo userInfo;
    private int startPosition;
    private int resumePosition;
    long openTimeMs;
    long prepareTimeMs;
    String definition;
    boolean isPaused;
    private boolean isMuted;
    boolean isOutputMute;
    private boolean isSeeking;
    // Volatile so that a state change made on one thread is seen by readers on others; it starts
    // at STATE_IDLE.
    private volatile PlayerMgrState mgrState;
    private IPlayerBase.PlayerState playerBaseState;
    private volatile boolean isStopping;
    private long openStartTime;
    private long prepareStartTime;
    private long playStartTime;
    private int seekCount;
    private int bufferingCount;
    private boolean isFirstFrameRendered;
    // updatePlayerVideoView reads this value: when it equals STATE_STOPPED_CAN_CONTINUE and the
    // new view's surface is ready, playback resumes on that view.
    PlayerMgrState playerState3;
    private PlayerMgrState prevMgrState;
    VideoAdState preAdState;
    VideoAdState postRollAdState;
    VideoAdState midAdState;
    VideoAdState cornerAdState;
    VideoAdState pauseAdState;
    VideoAdState endAdState;
    VideoAdState ivbAdState;
    List<AdPlayItem> adPlayItems;
    boolean isAdPrepared;
    boolean isAdPlaying;
    private boolean isAdSkipped;
    boolean isAdFinished;
    private int adIndex;
    private int adCount;
    int videoWidth;
    int videoHeight;
    int adPosition;
    int adRemainTime;
    private int decodeMode;
    private boolean isLoopback;
    boolean isLiveVideo;
    boolean isLocalVideo;
    private boolean isOfflineVideo;
    boolean isHlsVideo;
    private PlayerMgrState stateBeforePause;
    private int switchDefPosition;
    private int switchDefCount;
    boolean isSwitchingDef;
    private boolean isAacSwitched;
    private boolean isLoop;
    private float audioGainRatio;
    boolean isSetVolume;
    int playType;
    private String playUrl;
    private String[] backupUrls;
    private String defaultStreamDumpInfo;
    private int bitrateKbps;
    private int networkType;
    private int retryCount;
    private long lastReportMs;
    private long lastBufferTime;
    private int cacheKeyIndex;
    private boolean isCacheFinished;
    private boolean isCacheReady;
    private int logX;
    private int logY;
    private int logWidth;
    private int logHeight;
    int definitionIndex;
    int audioTrack;
    private String lastUrl;
    long adRequestStartMs;
    private int decodeErrorCount;
    private IPlayManager cacheApiMgr;
    private long adDuration;
    private boolean isStarted;
    private boolean isReplay;
    private boolean isCacheReport;
    private int errorRetryCount;
    private int playInfoRetryCount;
    private int maxRetry;
    private TVK_NetVideoInfo netVideoInfo;
    long cgiStartTime;
    long cgiEndTime;
    long adLoadTime;
    int havePostAd;
    boolean isAdShowing;
    IVideoViewBase currentVideoView;
    private Map<String, String> extraParams;
    private int cacheTaskId;
    private String cacheKey;
    private boolean cacheOpened;
    private int cacheServiceType;
    private String cacheFilePath;
    private boolean isProxyPlayer;
    private boolean isCgiTooLate;
    // Starts as "MediaPlayerMgr"; the constructor appends a random int, so each instance logs
    // under its own tag.
    String logTag;
    long lastErrorTime;
    PlayTimeStats liveInfoCache;
    String currentUrl;
    // Registered on whichever view is current and removed from a view before that view is replaced
    // or dropped, so only one view drives this manager at a time.
    IVideoViewBase.IVideoViewCallBack viewCallBack;
    PlayInfoListener playInfoListener;
    LivePlayer.LiveProgramListener liveProgramListener;
    private RetryController retryController;
    private int retryLimit;
    private int retryTimes;
    private int pendingRetry;
    AdBaseController.AdBaseListener adBaseListener;
    PreAdController.PreAdListener preAdListener;
    private AdEventManager.AdEventListener adEventListener;
    VideoAdPlayer.AdPlaybackListener adPlaybackListener;
    AdController.AdControllerListener adControllerListener;
    CornerAdController.CornerAdListener cornerAdListener;
    AdLoader.AdLoadCallback adLoadCallback;
    CaptureManager.CaptureCallback captureCallback;
    private PlayInfoHelper preloadPlayInfoHelper;
    private EventHandler eventHandler;
    private TVK_IMediaPlayer.OnControllerClickListener controllerClickListener;
    danmuState danmuState;
    private boolean isDanmuShown;
    // Defaults to true; with UIconfig enabled, updatePlayerVideoView posts a ControllerViewTask on
    // each view change.
    boolean controllerEnabled;
    // Set to false in the constructor; updatePlayerVideoView creates a danmu controller only while
    // this flag is true.
    private boolean danmuEnabled;
    private IPlayerBase.FrameListener playerBaseCallback;
    private int renderCount;
    int selectedAudioTrack;
    private TVK_IDownloadMgr.ICallBackListener downloadCallback2;
    private PlayerMgrState lastMgrState;
    Context context;
    Context appContext;
    // May be null, either when given as null or after updatePlayerVideoView drops a view that is
    // not attached to a window.
    IVideoViewBase videoView;
    PlayerEventListener adCallback;
    // Maps player event, player error and internal message codes to readable names, for example 21
    // to "PLAYER_BASE_INFO_START_BUFFERING".
    SparseArray<String> formatNames;
    private SparseArray<String> formatNames2;
    private SparseArray<String> playTypeNames;
    SparseArray<String> definitionNames;
    private SparseArray<String> errorNames;
    PlayerQualityReport qualityReport;
    ReportManager reporter;
    ReportSession adReport;
    ReportKeys adReportData;
    BufferConfig playPosTimer;
    PlayTimeRecord cgiHelper;

    // Synchronized so that two view swaps cannot interleave. Passing the current view again only
    // logs. Any other value, including null, replaces the view and is pushed to every ad
    // controller and to the player base.
    @Override
    public synchronized void updatePlayerVideoView(IVideoViewBase videoView) {
        if (videoView == this.videoView) {
            Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "updatePlayerVideoView, the same");
        } else {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "updatePlayerVideoView, is null: " + (videoView == null));
            // The old view is kept until the end, so resetView runs only after all consumers have
            // been moved to the new view.
            IVideoViewBase old = this.videoView;
            if (old != null) {
                // Unhooks the callback first, so surface events from the outgoing view no longer
                // reach this manager.
                old.removeViewCallBack(this.viewCallBack);
            }
            this.videoView = videoView;
            if (this.adManager != null) {
                this.adManager.updateVideoView(this.videoView);
            }
            if (this.midRollAd != null) {
                this.midRollAd.updateVideoView(this.videoView);
            }
            if (this.adController3 != null) {
                this.adController3.updateVideoView(this.videoView);
            }
            if (this.midRollAd != null) {
                this.midRollAd.updateVideoView(this.videoView);
            }
            if (this.postRollAd != null) {
                this.postRollAd.updateVideoView(this.videoView);
            }
            // Only ViewGroup views get the callback, the attach check and the resume; other view
            // types are stored and passed on without them.
            if (this.videoView != null) {
                IVideoViewBase iVideoViewBase = this.videoView;
                if (iVideoViewBase instanceof ViewGroup) {
                    this.videoView.addViewCallBack(this.viewCallBack);
                    Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "updatePlayerVideoView, ready:" + this.videoView.isSurfaceReady() + ", NO: " + this.videoView.getSeriableNO());
                    ViewGroup viewGroup = (ViewGroup) this.videoView;
                    // A view with no parent or root is treated as unusable. Its callback is
                    // removed and the field becomes null, so the player base and danmu below
                    // receive null instead.
                    if (viewGroup.getParent() == null || viewGroup.getRootView() == null) {
                        Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "updatePlayerVideoView, parent is null:");
                        this.videoView.removeViewCallBack(this.viewCallBack);
                        this.videoView = null;
                    }
                    // Resumes at once only when the surface is already ready; a detached view was
                    // nulled above, so it never triggers a resume.
                    if (this.playerState3 == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE && this.videoView != null && this.videoView.isSurfaceReady()) {
                        resumePlaybackOnSurface();
                    }
                }
            }
            if (UIconfig.isEnabled() && this.controllerEnabled) {
                TaskExecutor.post(new ControllerViewTask(this));
            }
            // API level 14 is where TextureView first appears, so older devices, a missing view,
            // or a missing display view all fall to type 1.
            if (this.danmuEnabled) {
                // a TextureView display takes the second danmu view type
                this.danmuController = Build.VERSION.SDK_INT < 14 || this.videoView == null || this.videoView.getCurrentDisplayView() == null || !(this.videoView.getCurrentDisplayView() instanceof TextureView) ? DanmuViewFactory.create(this.appContext, 1) : DanmuViewFactory.create(this.appContext, 2);
                // The danmu view task is posted only for a ViewGroup host, because the danmu layer
                // needs a container to attach to.
                if (this.danmuController != null && this.videoView != null && this.danmuController != null && (this.videoView instanceof ViewGroup)) {
                    TaskExecutor.post(new DanmuViewTask(this));
                }
            }
            // The player base follows the view change last among consumers, after the ad
            // controllers and the view checks, and may receive null.
            if (this.playerBase != null) {
                this.playerBase.updateVideoView(this.videoView);
            }
            // Resetting the outgoing view after the swap keeps it from being cleared while it is
            // still the player base's target.
            if (old != null) {
                old.resetView();
            }
        }
    }

    // Forwards directly to the current view. With no view set the call is dropped and not replayed
    // on a later view.
    @Override
    public void setVideoScaleParam(int i, int width, float hight) {
        if (this.videoView != null) {
            this.videoView.setScaleParam(i, width, hight);
        }
    }

    @Override
    public void setXYaxis(int xyaxis) {
        if (this.videoView != null) {
            this.videoView.setXYaxis(xyaxis);
        }
    }

    // Needs a non-null context, because getApplicationContext is called on it directly. The video
    // view may be null, in which case no callback is registered until updatePlayerVideoView
    // supplies one.
    public MediaPlayerManager(Context context, IVideoViewBase videoView) {
        MSG_LOAD_POSTROLL_AD = 900001;
        MSG_LOAD_IVB_AD = 900003;
        MSG_PLAYINFO_DATA = 900004;
        MSG_PLAYINFO_ERROR = 900005;
        MSG_RESERVED_A = 900006;
        MSG_RESERVED_B = 900007;
        MSG_PLAYAFTERAD = 900008;
        liveController = null;
        handlerThread = null;
        handlerReady = false;
        // -1 in the error fields marks "no error yet", distinct from any real code in errorNames.
        errorStage = -1;
        errorCode = -1;
        errorDetailCode = -1;
        errorModule = -1;
        playManager = null;
        playInfoHelper = null;
        playerVideoInfo = null;
        lastPlayerVideoInfo = null;
        userInfo = null;
        startPosition = 0;
        resumePosition = 0;
        openTimeMs = 0L;
        prepareTimeMs = 0L;
        definition = "";
        isPaused = false;
        isMuted = false;
        isOutputMute = false;
        isSeeking = false;
        mgrState = PlayerMgrState.STATE_IDLE;
        playerBaseState = IPlayerBase.PlayerState.IDLE;
        isStopping = false;
        openStartTime = 0L;
        prepareStartTime = 0L;
        playStartTime = 0L;
        seekCount = 0;
        bufferingCount = 0;
        isFirstFrameRendered = false;
        playerState3 = PlayerMgrState.STATE_IDLE;
        prevMgrState = PlayerMgrState.STATE_IDLE;
        preAdState = VideoAdState.AD_STATE_NONE;
        postRollAdState = VideoAdState.AD_STATE_NONE;
        midAdState = VideoAdState.AD_STATE_NONE;
        cornerAdState = VideoAdState.AD_STATE_NONE;
        pauseAdState = VideoAdState.AD_STATE_NONE;
        endAdState = VideoAdState.AD_STATE_NONE;
        ivbAdState = VideoAdState.AD_STATE_NONE;
        adPlayItems = null;
        isAdPrepared = false;
        isAdPlaying = false;
        isAdSkipped = false;
        isAdFinished = false;
        adIndex = 0;
        adCount = 0;
        videoWidth = 0;
        videoHeight = 0;
        adPosition = 0;
        adRemainTime = 0;
        // Default decodeMode is 1 and default playType is 1; playTypeNames maps 1 to
        // "AndroidMediaPlayer".
        decodeMode = 1;
        isLoopback = false;
        isLiveVideo = false;
        isLocalVideo = false;
        isOfflineVideo = false;
        isHlsVideo = false;
        stateBeforePause = PlayerMgrState.STATE_IDLE;
        switchDefPosition = 0;
        switchDefCount = 0;
        isSwitchingDef = false;
        isAacSwitched = false;
        isLoop = false;
        audioGainRatio = 1.0f;
        isSetVolume = false;
        playType = 1;
        playUrl = null;
        backupUrls = null;
        defaultStreamDumpInfo = null;
        bitrateKbps = 0;
        networkType = 0;
        retryCount = 0;
        lastReportMs = 0L;
        lastBufferTime = 0L;
        // These -1 values mark "unset" for the cache index, the log rectangle, the definition
        // index and the audio track.
        cacheKeyIndex = -1;
        isCacheFinished = false;
        isCacheReady = false;
        logX = -1;
        logY = -1;
        logWidth = -1;
        logHeight = -1;
        definitionIndex = -1;
        audioTrack = -1;
        lastUrl = "";
        adRequestStartMs = 0L;
        decodeErrorCount = 0;
        cacheApiMgr = null;
        adDuration = 0L;
        isStarted = false;
        isReplay = false;
        isCacheReport = false;
        errorRetryCount = 0;
        playInfoRetryCount = 0;
        maxRetry = 0;
        netVideoInfo = null;
        cgiStartTime = 0L;
        cgiEndTime = 0L;
        adLoadTime = 0L;
        havePostAd = 0;
        isAdShowing = false;
        currentVideoView = null;
        extraParams = null;
        cacheTaskId = -1;
        cacheKey = "";
        cacheOpened = false;
        cacheServiceType = 0;
        cacheFilePath = "";
        isProxyPlayer = false;
        isCgiTooLate = false;
        logTag = "MediaPlayerMgr";
        lastErrorTime = 0L;
        liveInfoCache = null;
        currentUrl = "";
        // All listener objects are built here, before the view registration further down, so
        // viewCallBack is non-null when it is added to the first view.
        viewCallBack = new ViewCallBackImpl(this);
        playInfoListener = new PlayInfoListenerImpl(this);
        liveProgramListener = new LiveProgramListenerImpl(this);
        retryController = null;
        retryLimit = 5;
        retryTimes = 0;
        pendingRetry = 0;
        adBaseListener = new AdBaseListenerImpl(this);
        preAdListener = new PreAdListenerImpl(this);
        adEventListener = new AdEventListenerImpl(this);
        adPlaybackListener = new AdPlaybackListenerImpl(this);
        adControllerListener = new AdControllerListenerImpl(this);
        cornerAdListener = new CornerAdListenerImpl(this);
        adLoadCallback = new AdLoadCallbackImpl(this);
        captureCallback = new CaptureCallbackImpl(this);
        preloadPlayInfoHelper = null;
        eventHandler = null;
        controllerClickListener = null;
        danmuState = danmuState.STATE_INIT;
        isDanmuShown = false;
        controllerEnabled = true;
        danmuEnabled = false;
        playerBaseCallback = new PlayerBaseCallbackImpl(this);
        renderCount = 0;
        selectedAudioTrack = -1;
        downloadCallback2 = new DownloadCallBackImpl(this);
        try {
            // The tag is built by string concatenation. For example, nextInt returning 12345 gives
            // "MediaPlayerMgr12345", and a negative value gives a tag such as "MediaPlayerMgr-42".
            // If this step throws, the plain tag set above stays.
            this.logTag = "MediaPlayerMgr" + new Random().nextInt();
        } catch (Exception e) {
        }
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "Create MediaPlayerManager, version: " + DefinitionHelper.getVersion());
        this.preAdState = VideoAdState.AD_STATE_NONE;
        this.midAdState = VideoAdState.AD_STATE_NONE;
        this.postRollAdState = VideoAdState.AD_STATE_NONE;
        this.playerState3 = PlayerMgrState.STATE_IDLE;
        this.lastMgrState = PlayerMgrState.STATE_IDLE;
        this.context = context;
        // Long-lived helpers below receive the application context, not the caller's context.
        this.appContext = context.getApplicationContext();
        this.videoView = videoView;
        this.userInfo = new TVK_UserInfo();
        this.adCallback = new PlayerEventListener();
        this.liveInfoCache = new PlayTimeStats();
        // Player callback codes and internal message ids share one table. The internal ids 900001,
        // 900003, 900004, 900005 and 900008 are named, but 900006 and 900007 have no entry.
        this.formatNames = new SparseArray<>();
        this.formatNames.put(0, "PLAYER_BASE_COMPLETE");
        this.formatNames.put(1, "PLAYER_BASE_SEEK_COMPLETED");
        this.formatNames.put(2, "PLAYER_BASE_PREPARED");
        this.formatNames.put(3, "PLAYER_BASE_SIZE_CHANGE");
        this.formatNames.put(4, "PLAYER_BASE_PERMISSION_TIMEOUT");
        this.formatNames.put(5, "PLAYER_BASE_SUB_FINISH");
        this.formatNames.put(6, "PLAYER_BASE_SUB_ERROR");
        this.formatNames.put(7, "PLAYER_BASE_SKIP_LOTS_OF_FRAMES");
        this.formatNames.put(8, "PLAYER_BASE_READY_TO_SWITCH_DEF");
        this.formatNames.put(20, "PLAYER_BASE_INFO_UNKNOW");
        this.formatNames.put(21, "PLAYER_BASE_INFO_START_BUFFERING");
        this.formatNames.put(22, "PLAYER_BASE_INFO_ENDOF_BUFFERING");
        this.formatNames.put(23, "PLAYER_BASE_INFO_START_RENDERING");
        this.formatNames.put(24, "PLAYER_BASE_INFO_SUCC_SET_DECODER_MODE");
        this.formatNames.put(26, "PLAYER_BASE_INFO_NOMORE_DATA");
        this.formatNames.put(27, "PLAYER_BASE_INFO_REDIRECT_IPADDR");
        this.formatNames.put(28, "PLAYER_BASE_INFO_RETRY_CONNECT");
        this.formatNames.put(29, "PLAYER_BASE_INFO_TCP_CONNECT_TIME");
        this.formatNames.put(30, "PLAYER_BASE_INFO_GET_STREAM_DATA_TIME");
        this.formatNames.put(1000, "PLAYER_ERR_SYSPLAYER_UNKNOW");
        this.formatNames.put(1001, "PLAYER_ERR_SYSPLAYER_PREPARE_TIMEOUT");
        this.formatNames.put(1002, "PLAYER_ERR_SYSPLAYER_PREPARED_BUT_NODATA");
        this.formatNames.put(1014, "PLAYER_BASE_ERR_SYSPLAYER_BUFFER_LAST_TOO_LONG");
        this.formatNames.put(1003, "PLAYER_ERR_SYSPLAYER_OPEN_ILLEGALSTATE_EXCEPTION");
        this.formatNames.put(1004, "PLAYER_ERR_SYSPLAYER_OPEN_ILLEGALARGUMENT_EXCEPTION");
        this.formatNames.put(1005, "PLAYER_ERR_SYSPLAYER_OPEN_SECURITY_EXCEPTION");
        this.formatNames.put(1006, "PLAYER_ERR_SYSPLAYER_MALFORMED");
        this.formatNames.put(1007, "PLAYER_ERR_SYSPLAYER_UNSUPPORTED");
        this.formatNames.put(1008, "PLAYER_ERR_SYSPLAYER_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
        this.formatNames.put(1009, "PLAYER_BASE_ERR_SYSPLAYER_POSITION_NO_CHANGE_LAST_TOO_LONG");
        this.formatNames.put(1016, "PLAYER_BASE_ERR_SYSPLAYER_ON_ERROR_NET_ERR");
        this.formatNames.put(1010, "PLAYER_ERR_SYSPLAYER_TIMEOUT");
        this.formatNames.put(1011, "PLAYER_ERR_SYSPLAYER_SVR_DIED");
        this.formatNames.put(1012, "PLAYER_BASE_ERR_SYSPLAYER_OPEN_IO_EXCEPTION");
        this.formatNames.put(1013, "PLAYER_BASE_ERR_SYSPLAYER_OPEN_GENERAL_EXCEPTION");
        this.formatNames.put(1015, "PLAYER_ERR_SYSPLAYER_EARLY_ONCOMPLETE");
        this.formatNames.put(2000, "PLAYER_BASE_ERR_SELFPLAYER_UNKNOW");
        this.formatNames.put(2001, "PLAYER_BASE_ERR_SELFPLAYER_AVSRC_ERROR");
        this.formatNames.put(2011, "PLAYER_BASE_ERR_SELFPLAYER_URL_ERROR");
        this.formatNames.put(2012, "PLAYER_BASE_ERR_SELFPLAYER_OPEN_FAILED");
        this.formatNames.put(2013, "PLAYER_BASE_ERR_SELFPLAYER_START_EXCE");
        this.formatNames.put(2041, "PLAYER_BASE_ERR_SELFPLAYER_NETWORK_ERR");
        this.formatNames.put(2042, "PLAYER_BASE_ERR_SELFPLAYER_TIMEOUT");
        this.formatNames.put(2005, "PLAYER_BASE_ERR_SELFPLAYER_SET_DEC_FAILED");
        this.formatNames.put(900001, "INTERNAL_Main_MSG_Load_PostrollAd");
        this.formatNames.put(900003, "INTERNAL_Main_MSG_Load_IvbAd");
        this.formatNames.put(900004, "INTERNAL_MSG_ONPLAYINFODATA");
        this.formatNames.put(900005, "INTERNAL_MSG_ONPLAYINFOERROR");
        this.formatNames.put(900008, "INTERNAL_MSG_PLAYAFTERAD");
        // Names for stream format ids, for example 5 for "VOD_HLS" and 6 for "VOD_WholeMP4"; ids 3
        // and 4 have no entry.
        this.formatNames2 = new SparseArray<>();
        this.formatNames2.put(0, "Format_Unknown");
        this.formatNames2.put(1, "Live_FLV");
        this.formatNames2.put(2, "Live_HLS");
        this.formatNames2.put(5, "VOD_HLS");
        this.formatNames2.put(6, "VOD_WholeMP4");
        this.formatNames2.put(7, "VOD_5minMP4");
        this.formatNames2.put(8, "VOD_20minMP4");
        // Names for playType values 1 to 3, telling the system player apart from the FFmpeg player
        // and its software-decode mode.
        this.playTypeNames = new SparseArray<>();
        this.playTypeNames.put(1, "AndroidMediaPlayer");
        this.playTypeNames.put(2, "FFmpegPlayer");
        this.playTypeNames.put(3, "FFmpegPlayer_softdec");
        // Names for definition ids; 2 has no entry, so a lookup of 2 yields no name.
        this.definitionNames = new SparseArray<>();
        this.definitionNames.put(0, "AUTO");
        this.definitionNames.put(1, "HTTP");
        this.definitionNames.put(3, "HLS");
        this.definitionNames.put(4, "MP4_5MIN");
        this.definitionNames.put(5, "MP4_20MIN");
        // Error names grouped by leading digit: 1xxxx, 2xxxx, 3xxxx and 40000 for unknown.
        this.errorNames = new SparseArray<>();
        this.errorNames.put(10001, "ERROR_NETWORK");
        this.errorNames.put(20001, "ERROR_STORAGE");
        this.errorNames.put(10002, "ERROR_OUT_OF_MEMORY");
        this.errorNames.put(20002, "ERROR_REC_NOT_FOUND");
        this.errorNames.put(10003, "ERROR_PLAYDATA_NOT_FOUND");
        this.errorNames.put(10007, "ERROR_INVALID_VIDEO_INFO");
        this.errorNames.put(20004, "ERROR_INVAL_URL");
        this.errorNames.put(20005, "ERROR_INVAL_IP");
        this.errorNames.put(10004, "ERROR_FORMAT_NOT_FOUND");
        this.errorNames.put(10005, "ERROR_HTTP_ERROR");
        this.errorNames.put(20006, "ERROR_INVAL_GETKEY");
        this.errorNames.put(40000, "ERROR_UNKNOWN");
        this.errorNames.put(30001, "ERROR_CODE_QQOPEN_ERROR");
        // Unlike updatePlayerVideoView, this registration has no ViewGroup or attached-parent
        // check.
        if (this.videoView != null) {
            this.videoView.addViewCallBack(this.viewCallBack);
        }
        this.qualityReport = new PlayerQualityReport(this.appContext.getApplicationContext());
        this.reporter = new ReportManager(this.appContext.getApplicationContext());
        this.adReport = new ReportSession();
        this.adReportData = new ReportKeys();
        // BufferConfig receives this manager as its owner.
        this.playPosTimer = new BufferConfig(this);
        this.cgiHelper = new PlayTimeRecord();
        // The cache opens only if init returns 0. On a non-zero return or an exception,
        // cacheOpened stays false, cacheServiceType stays 0 and cacheFilePath stays "", and no
        // download callback is set.
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            try {
                File workDir = FileUtils.getStorageDir(this.appContext, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                if (CacheManager.getInstance().init(this.appContext, MediaPlayerConfig.PlayerConfig.cache_default_service_type, workDir.getAbsolutePath()) == 0) {
                    this.cacheOpened = true;
                    this.cacheServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                    this.cacheFilePath = workDir.getAbsolutePath();
                    // The download callback is registered with the same service type that init
                    // succeeded with, so cache events for that service reach this manager.
                    CacheManager.getInstance().setCallBackListener(this.cacheServiceType, this.downloadCallback2);
                }
            } catch (Exception e2) {
            }
        }
        // Logs the current player config once per created manager.
        MediaPlayerConfig.PlayerConfig.printPlayerConfig();
        this.danmuEnabled = false;
    }

    // Creates the ad controller for the current view and starts loading it with the current video info.
    static void createAdBaseController(MediaPlayerManager manager) {
        // Uses whatever view, definition, user info and video info the manager holds at call time.
        // A null view or an empty definition is passed through unchanged.
        manager.adBaseController = AdControllerFactory.create(manager.appContext, manager.videoView, manager.adParam);
        // The factory may return null, in which case no listener is set and no load starts.
        if (manager.adBaseController != null) {
            // The listener is attached before loadAd, so callbacks raised during the load reach
            // adBaseListener.
            manager.adBaseController.setListener(manager.adBaseListener);
            manager.adBaseController.loadAd(manager.playerVideoInfo, manager.definition, manager.userInfo);
        }
    }
}
