/*
 * Runs a mid-roll ad. It builds an ad request from the video and user info, hands it to an AdView,
 * and once the ad service answers it plays the ad media in a dedicated video view through an
 * IPlayerBase whose handler runs on a private HandlerThread. The adState field moves from NONE
 * through CGIING (request sent), PREPARED, PREPARING and PLAYING to DONE, and most public calls
 * check it before touching the player. Surface callbacks from the video view set surfaceDestroyed
 * or pausedBySurface, and on re-creation the code reopens the player, reloads the ad or resumes
 * play. reset() removes the views on the UI thread, quits the worker thread and nulls the handler,
 * so a later loadMidAd does nothing.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.view.AdCountView;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer.CaptureCallback;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturerFactory;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.DefinitionHelper;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerFactory;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.TaskExecutor;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMidAdImpl implements AdController {
    /**
     * Filled from the AdRequest right after loadAd is called.
     */
    private String requestId;
    Context context;
    String url;
    /**
     * True plays the single url field; false plays the adPlaylist entry at curIndex. This choice
     * affects opening, position and capture.
     */
    boolean isSinglePlay = true;
    /**
     * Index into adPlaylist of the clip now playing. getCurrentPosition adds up the durations of
     * all clips before it.
     */
    int curIndex;
    List<AdPlayItem> adPlaylist;
    IPlayerBase mediaPlayer;
    private HandlerThread workThread = null;
    IVideoViewBase videoView;
    EventHandler handler;
    IVideoViewBase parentView;
    int lastIndex = -1;
    /**
     * Set when playback has to wait for the surface or for a reloaded ad. startAd clears it, and
     * isPendingPlay exposes it.
     */
    boolean pendingPlay = false;
    private boolean isAdRunning = false;
    /**
     * Milliseconds, taken from the ad config in seconds times 1000. isCountdownFinished treats any
     * value of 0 or less as finished.
     */
    long countdownMs = 0L;
    /**
     * Offset passed to openMediaPlayerByUrl when the player is reopened after the surface comes
     * back.
     */
    long startPosition;
    /**
     * Set when the surface is destroyed during an ad. While it is true, onReceiveAd defers startAd
     * instead of calling it.
     */
    boolean pausedBySurface = false;
    AdController.AdControllerListener listener;
    boolean isLoadingAd = false;
    /**
     * When true, the next dealOnSurfaceCreate opens the player instead of continuing earlier
     * playback.
     */
    boolean needOpenOnCreate = false;
    boolean surfaceDestroyed = false;
    /**
     * When true, surface re-creation sends the ad request again instead of reopening the existing
     * url.
     */
    boolean needRefetchUrl = false;
    long lastPosition = 0L;
    AdState adState = AdState.AD_STATE_NONE;
    boolean isAdShown = false;
    /**
     * Ad listener callbacks ignore the service while this is true. reset() sets it back to false.
     */
    boolean isResetDone = false;
    /**
     * Mute and volume are kept here so that createPlayer can apply them to every newly created
     * player, not only the current one.
     */
    private boolean volumeMuted = false;
    private float volume = 1.0F;
    /**
     * While true, the start paths in startAd and onSurfaceCreate leave the player stopped.
     */
    boolean isRequestPaused = false;
    /**
     * Callback handed to captureImageWithPosition. Both of its methods only log the result.
     */
    CaptureCallback playerListener = new CaptureCallback() {
        public void onException(Object sender, int what, int extra, Object cookie) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onException, param1 " + what + " param2 " + extra);
        }

        public void onImageCaptured(Object sender, ImageCapturer pInstance, Bitmap pBitmap, Object cookie, int result) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onImageCaptured, result: " + result);
        }
    };
    /**
     * Registered on videoView in the constructor. Destruction sets surfaceDestroyed before
     * pausing, so that dealOnSurfaceCreate later takes the continue-play branch.
     */
    IVideoViewBase.IVideoViewCallBack videoViewCallback = new IVideoViewBase.IVideoViewCallBack() {
        public void onSurfaceCreate() {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "ad OnSurfaceCreate");
            VideoMidAdImpl.this.dealOnSurfaceCreate();
        }

        public void onSurfaceSizeChanged(int width, int height) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "ad onSurfaceChanged:, width:" + width + " height: " + height);
        }

        public void onSurfaceDestroy() {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "ad onSurfaceDestory");
            VideoMidAdImpl.this.surfaceDestroyed = true;
            VideoMidAdImpl.this.closeAdBySurfaceDestroy();
        }
    };

    private AdListener adListener = new AdListener() {
        // Acts only while a request is outstanding (CGIING) and no reset has been flagged. The
        // state becomes PREPARED even when the surface is gone, so that dealOnSurfaceCreate can
        // reopen the player later.
        public void onReceiveAd(AdView adView, int type, String extraInfo) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, type: " + type);
            if (!VideoMidAdImpl.this.isResetDone && VideoMidAdImpl.this.adState == AdState.AD_STATE_CGIING) {
                VideoMidAdImpl.this.adState = AdState.AD_STATE_PREPARED;
                if (!VideoMidAdImpl.this.surfaceDestroyed) {
                    // A surface pause stores the start as pending instead of starting the ad now.
                    // onSurfaceCreate or resumeAfterSurface then continue from there.
                    if (VideoMidAdImpl.this.pausedBySurface) {
                        VideoMidAdImpl.this.pendingPlay = true;
                        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                                "Surface is recreated, pending start ad, return");
                    } else {
                        VideoMidAdImpl.this.pendingPlay = false;
                        VideoMidAdImpl.this.startAd();
                    }
                }
            } else {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onReceiveAd, isreset, return,mAdState =" + VideoMidAdImpl.this.adState.ordinal());
                // A late or unexpected answer marks the ad DONE so that later calls treat it as
                // finished, unless a reset has been flagged.
                if (VideoMidAdImpl.this.isResetDone) {
                    return;
                }

                VideoMidAdImpl.this.adState = AdState.AD_STATE_DONE;
            }

        }

        // Reason 4 goes through closeVideo and is reported as USER_RETURN. Every other reason goes
        // through skipAd and is reported as USER_SKIP. Both paths end in reset().
        public void onFailedReceiveAd(AdView adView, int failedReason, String extraInfo) {
            if (adView != null && !VideoMidAdImpl.this.isResetDone) {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onFailedReceiveAd, err:" + failedReason);
                if (failedReason == 4) {
                    VideoMidAdImpl.this.closeVideo();
                } else {
                    VideoMidAdImpl.this.skipAd();
                }
            } else {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onFailedReceiveAd, isreset, return");
            }

        }

        public void onSkipAd(AdView adView, int cause) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onSkipAd, cause: " + cause);
            // Only cause 3 restarts the ad player. Every other cause is only logged.
            switch (cause) {
                case 3:
                    if (VideoMidAdImpl.this.mediaPlayer != null) {
                        try {
                            VideoMidAdImpl.this.mediaPlayer.start();
                            return;
                        } catch (Exception e) {
                            Logger.printException("MediaPlayerMgr", e);
                            return;
                        }
                    }
                    break;
                default:
                    return;
            }

        }
    };
    /**
     * Posted by postDelayedStart 200 ms later on the worker handler.
     */
    private Runnable delayedStartTask = new CountDownRunnable(this);

    /**
     * Runs when the ad surface appears. It has three cases: a first open requested by
     * needOpenOnCreate, a return after the surface was destroyed, or nothing to do.
     */
    void dealOnSurfaceCreate() {
        int playedDuration = 0;
        if (this.needOpenOnCreate) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "dealOnSurfaceCreate, NeedOpenPlayerOnCreated, doplay");
            this.needOpenOnCreate = false;
            // The open is delayed 200 ms on the worker thread. With isSinglePlay true it runs the
            // path that plays the url field, otherwise the path that plays the playlist entry at
            // curIndex.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (VideoMidAdImpl.this.isSinglePlay) {
                        VideoMidAdImpl.this.doPlayForJointPlay();
                    } else {
                        VideoMidAdImpl.this.doPlayForSinglePlay();
                    }
                }
            }, 200L);
            this.postDelayedStart();
        } else if (this.surfaceDestroyed) {
            this.surfaceDestroyed = false;
            // A fresh count view is created for the resumed ad when count views are enabled.
            if (DefinitionHelper.adCountViewEnabled) {
                this.adCountView = new AdCountView(this.context);
            }

            if (this.needRefetchUrl) {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "dealOnSurfaceCreate, ContinuePlay, need get url");
                // The request is sent again with the index, video info, definition and user info
                // saved by the last loadMidAd. pendingPlay is set after the call because loadMidAd
                // clears it.
                this.loadMidAd(this.index, this.playerVideoInfo, this.definition, this.userInfo);
                this.pendingPlay = true;
            } else if (this.adState == AdState.AD_STATE_CGIING) {
                // The request is still outstanding; onReceiveAd handles it now that the surface exists.
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "dealOnSurfaceCreate, ContinuePlay, request outstanding, wait for ad");
            } else {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "dealOnSurfaceCreate, ContinuePlay, need continue play, startPosition: " + this.startPosition);
                // The player is rebuilt from startPosition, because the old one was tied to the
                // destroyed surface.
                this.pendingPlay = true;
                this.adState = AdState.AD_STATE_PREPARING;
                try {
                    if (this.mediaPlayer != null) {
                        try {
                            // A failure to release is only logged, and the reference is dropped
                            // anyway, so createPlayer always starts from an empty slot.
                            this.mediaPlayer.release();
                        } catch (Exception e) {
                            Logger.printException("MediaPlayerMgr", e);
                        }
                        this.mediaPlayer = null;
                    }

                    this.createPlayer();
                    if (this.isSinglePlay) {
                        this.mediaPlayer.openMediaPlayerByUrl(this.url, null, this.startPosition, 0L, false);
                    } else {
                        this.mediaPlayer.openMediaPlayerByUrl(this.adPlaylist.get(this.curIndex).getUrl(), null, this.startPosition, 0L, false);
                    }
                } catch (Exception e) {
                    Logger.printException("MediaPlayerMgr", e);
                    Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                            "dealOnSurfaceCreate, ContinuePlay, exception happed " + e.toString());
                    if (this.adView != null) {
                        playedDuration = this.adView.getAdPlayedDuration();
                        this.adView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                    }

                    this.reset();
                    if (this.listener != null) {
                        this.listener.onAdPlayError(2012, playedDuration);
                    }
                }
            }
        } else {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "dealOnSurfaceCreate, ContinuePlay, do nothing");
        }
    }

    /**
     * Opens the url field from position 0. It does nothing when the ad is already DONE or the
     * surface is gone.
     */
    void doPlayForJointPlay() {
        int playedDuration = 0;
        if (this.adState == AdState.AD_STATE_DONE) {
            Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "doPlayForJointPlay, is closed");
        } else if (this.surfaceDestroyed) {
            Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "doPlayForJointPlay, surface destory, don't play");
        } else {
            try {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "doPlayForJointPlay, Ad doPlay");
                this.adState = AdState.AD_STATE_PREPARING;
                // An empty url is thrown into the catch below, so it is reported like any other
                // open failure.
                if (TextUtils.isEmpty(this.url)) {
                    throw new Exception("url is NULL");
                }

                // The reference is cleared only if stop succeeds. If stop throws, createPlayer
                // overwrites the reference anyway.
                if (this.mediaPlayer != null) {
                    try {
                        this.mediaPlayer.stop();
                        this.mediaPlayer = null;
                    } catch (Exception e) {
                        // the old player is replaced below anyway
                    }
                }

                this.createPlayer();
                this.mediaPlayer.openMediaPlayerByUrl(this.url, null, 0L, 0L, false);
            } catch (Exception e) {
                Logger.printException("MediaPlayerMgr", e);
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "doPlayForJointPlay, exception happed " + e.toString());
                if (this.adView != null) {
                    playedDuration = this.adView.getAdPlayedDuration();
                    this.adView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }

                this.reset();
                if (this.listener != null) {
                    this.listener.onAdPlayError(2012, playedDuration);
                }
            }
        }
    }

    /**
     * Opens the playlist entry at curIndex from position 0. It has the same DONE and surface
     * guards as the url path.
     */
    void doPlayForSinglePlay() {
        int playedDuration = 0;
        if (this.adState == AdState.AD_STATE_DONE) {
            Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "doPlayForSinglePlay, is closed");
        } else if (this.surfaceDestroyed) {
            Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "doPlayForSinglePlay, surface destory, don't play");
        } else if (this.adPlaylist != null && this.curIndex <= this.adPlaylist.size() - 1) {
            try {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "doPlayForSinglePlay, Ad doPlay");
                this.adState = AdState.AD_STATE_PREPARING;
                if (TextUtils.isEmpty(this.adPlaylist.get(this.curIndex).getUrl())) {
                    throw new Exception("url is NULL");
                }

                if (this.mediaPlayer != null) {
                    try {
                        this.mediaPlayer.stop();
                        this.mediaPlayer = null;
                    } catch (Exception e) {
                        // the old player is replaced below anyway
                    }
                }

                this.createPlayer();
                this.mediaPlayer.openMediaPlayerByUrl(this.adPlaylist.get(this.curIndex).getUrl(), null, 0L, 0L, false);
            } catch (Exception e) {
                Logger.printException("MediaPlayerMgr", e);
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "doPlayForSinglePlay, exception happed " + e.toString());
                if (this.adView != null) {
                    playedDuration = this.adView.getAdPlayedDuration();
                    this.adView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }

                this.reset();
                if (this.listener != null) {
                    this.listener.onAdPlayError(2012, playedDuration);
                }
            }
        } else {
            Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "doPlayForSinglePlay, index error, cur:" + this.curIndex);
            if (this.adView != null) {
                playedDuration = this.adView.getAdPlayedDuration();
                this.adView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
            }

            this.reset();
            if (this.listener != null) {
                this.listener.onAdPlayError(2012, playedDuration);
            }
        }
    }

    /**
     * Builds the ad's own video view, the worker thread, the handler and the AdView.
     * serviceHandler must be an AdServiceHandler; any other type is only logged.
     */
    public VideoMidAdImpl(Context context, IVideoViewBase view, Object serviceHandler) {
        this.context = context;
        this.parentView = view;
        // Below API 14 the plain video view factory is used, otherwise the scroll variant.
        if (Build.VERSION.SDK_INT < 14) {
            this.videoView = TVK_SDKMgr.getProxyFactory().createVideoView(this.context, false, true);
        } else {
            this.videoView = TVK_SDKMgr.getProxyFactory().createVideoView_Scroll(this.context);
        }

        this.videoView.addViewCallBack(this.videoViewCallback);
        // MATCH_PARENT on both axes with centered gravity, so the ad view covers the parent view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = 17;
        if (this.parentView instanceof ViewGroup) {
            ((ViewGroup) this.parentView).addView((View) this.videoView, lp);
        }

        // If the thread cannot start, the constructor returns with handler and adView left null.
        // loadMidAd then only stores its arguments.
        try {
            this.workThread = new HandlerThread("VideoMidAdImpl");
            this.workThread.start();
        } catch (Throwable e) {
            return;
        }

        // Player events are delivered on the worker looper. The same handler is given to
        // createPlayer and used for all delayed posts.
        this.handler = new EventHandler(workThread.getLooper());
        Context needContext = this.context;
        // Without a caller context, the application context is used to build the AdView.
        if (null == this.context) {
            needContext = TencentVideo.getApplicationContext();
        }

        this.adView = new AdView(needContext);
        this.adView.setAdListener(this.adListener);
        try {
            this.adView.setAdServieHandler((AdServiceHandler) serviceHandler);
        } catch (Exception e) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "setAdServerHandler, error,: " + e.toString());
        }

        if (DefinitionHelper.adCountViewEnabled) {
            this.adCountView = new AdCountView(context);
        }

    }

    /**
     * Saved by loadMidAd so that surface re-creation can resend the same request. createPlayer
     * reads the cid from playerVideoInfo, so loadMidAd must run before any player is created.
     */
    TVK_PlayerVideoInfo playerVideoInfo;
    TVK_UserInfo userInfo;
    AdView adView;
    AdCountView adCountView;
    String definition;
    /**
     * reset() stops each proxy play id here. An id that cannot be parsed is passed as 0.
     */
    ArrayList<AdHelper.AdPlayInfo> downloadTasks;
    int index;

    @Override
    public void updateUserInfo(TVK_UserInfo userInfo) {
        this.userInfo = userInfo;
        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "updateUserInfo, uin: " + userInfo.getUin() + ", vip: " + userInfo.isVip());
    }

    @Override
    public void loadMidAd(int index, TVK_PlayerVideoInfo playerVideoInfo, String defn, TVK_UserInfo userInfo) {
        this.index = index;
        this.playerVideoInfo = playerVideoInfo;
        this.definition = defn;
        this.userInfo = userInfo;
        this.needOpenOnCreate = false;
        this.surfaceDestroyed = false;
        this.isLoadingAd = false;
        this.needRefetchUrl = false;
        this.pendingPlay = false;
        if (this.handler != null) {
            String vid = playerVideoInfo.getVid();
            String cid = playerVideoInfo.getCid();
            // A vid equal to the cid is sent with an empty cid. The ad config is still looked up
            // with the original cid.
            if (vid != null && vid.equals(cid)) {
                cid = "";
            }

            MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getCid());
            adConfig.printAdConfig();
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "loadMidAd, vid: " + vid + " cid: " + cid + ", index:" + index + ", uin: " + this.userInfo.getUin() + ", isVip: " + this.userInfo.isVip() + ", def: " + defn);
            this.adState = AdState.AD_STATE_CGIING;
            AdHelper.updateVideoInfo(playerVideoInfo);
            // For example, a configured countdown of 5 seconds gives countdownMs = 5000.
            this.countdownMs = adConfig.play_mid_ad_countdown_time * 1000;
            AdRequest adRequest = new AdRequest(vid, cid, 4);
            adRequest.setZCIndex(this.index);
            adRequest.setUin(this.userInfo.getUin());
            // With an access token, the cookie carries openid, access_token, oauth_consumer_key
            // and pf, followed by ";" and the login cookie when there is one. Without a token, the
            // login cookie is sent alone.
            if (!TextUtils.isEmpty(this.userInfo.getAccessToken())) {
                String cookie = "openid=" + this.userInfo.getOpenId() + ";access_token=" + this.userInfo.getAccessToken() + ";oauth_consumer_key=" + this.userInfo.getOauthConsumeKey() + ";pf=" + this.userInfo.getPf();
                if (!TextUtils.isEmpty(this.userInfo.getLoginCookie()))
                    cookie = cookie + ";" + this.userInfo.getLoginCookie();
                adRequest.setLoginCookie(cookie);
            } else {
                adRequest.setLoginCookie(this.userInfo.getLoginCookie());
            }

            adRequest.setFmt(defn);
            adRequest.setTypeId(playerVideoInfo.getTypeID());
            adRequest.setMid(AdHelper.getMid(this.context));
            adRequest.setSdtfrom(DefinitionHelper.getSdtfrom());
            adRequest.setPlatform(DefinitionHelper.getPlatform());
            adRequest.setGuid(TencentVideo.getStaGuid());
            Map<String, String> otherInfoMap = playerVideoInfo.getAdRequestParamMap();
            // The free-flow parameter is added only on a mobile network and only when both key and
            // value are non-empty. A map is created if the video info had none.
            if (!TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamKey) && !TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamValue) && DeviceUtils.isMobileNet(this.context)) {
                if (otherInfoMap == null) {
                    otherInfoMap = new HashMap<>();
                }
                otherInfoMap.put(TencentVideo.freeNetFlowRequestParamKey, TencentVideo.freeNetFlowRequestParamValue);
            }
            adRequest.setOtherInfoMap(otherInfoMap);
            // With ads on and mid ads on, the info's play mode is used, or NORMAL when it is
            // empty. Otherwise the mode is CONTROL.
            if (adConfig.use_ad && adConfig.mid_ad_on) {
                if (!TextUtils.isEmpty(playerVideoInfo.getPlayMode())) {
                    adRequest.setPlayMode(playerVideoInfo.getPlayMode());
                } else {
                    adRequest.setPlayMode("NORMAL");
                }

                // Play type 1 is flagged live. Types 3 and 4 are flagged cached, with a duration
                // from the proxy when it is in use. Any other type is flagged cached only when the
                // proxy reports an offline record for this vid and definition.
                if (1 == playerVideoInfo.getPlayType()) {
                    adRequest.setLive(1);
                } else if (3 == playerVideoInfo.getPlayType() || 4 == playerVideoInfo.getPlayType()) {
                    adRequest.setCache(true);
                    if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                        adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, defn));
                    }
                } else if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null && FactoryManager.getPlayManager().isOfflineRecord(playerVideoInfo.getVid(), defn)) {
                    adRequest.setCache(true);
                    adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, defn));
                }
            } else {
                adRequest.setPlayMode("CONTROL");
            }

            // 0 when there is neither a token nor a login cookie, 2 for a VIP, 1 otherwise. A
            // logged-in user who is not a VIP sends 1.
            if (TextUtils.isEmpty(this.userInfo.getAccessToken()) && TextUtils.isEmpty(this.userInfo.getLoginCookie())) {
                adRequest.setPu(0);
            } else if (this.userInfo.isVip()) {
                adRequest.setPu(2);
            } else {
                adRequest.setPu(1);
            }

            // The AdView can be null after release(). It is rebuilt with the context of the video
            // view's root view when one is available.
            if (this.adView == null) {
                Context needContext = this.context;
                if (this.videoView != null && this.videoView instanceof ViewGroup) {
                    View childView = (View) this.videoView;
                    View rootView = ((ViewGroup) childView).getRootView();
                    if (rootView != null) {
                        needContext = ((ViewGroup) childView).getRootView().getContext();
                        if (null == needContext) {
                            needContext = this.context;
                        }
                    }
                }

                this.adView = new AdView(needContext);
                this.adView.setAdListener(this.adListener);
            }

            // The listener is set again in both cases, so the current adListener always receives
            // this request's callbacks.
            this.adView.setAdListener(this.adListener);
            if (playerVideoInfo.isMiniWindow()) {
                this.adView.setMiniView(true);
            } else {
                this.adView.setMiniView(false);
            }

            this.adView.loadAd(adRequest);
            this.requestId = adRequest.getRequestId();
        }

    }

    @Override
    public void setListener(AdController.AdControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void startAd() {
        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "startAd, mIsRequestPause: " + this.isRequestPaused);
        if (this.adState == AdState.AD_STATE_PREPARED) {
            // Both the AdView and a created player are needed. Without them the state stays
            // PREPARED and nothing plays.
            if (this.adView != null && this.mediaPlayer != null) {
                if (this.adView.hasLandingView()) {
                    Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "startAd, have midPage, return");
                } else {
                    if (this.pendingPlay) {
                        this.pendingPlay = false;
                    }

                    this.adState = AdState.AD_STATE_PLAYING;
                    this.isAdRunning = true;
                    if (this.adView != null) {
                        if (this.videoView != null && this.videoView instanceof ViewGroup) {
                            this.adView.attachTo((ViewGroup) this.videoView);
                            // The background change must run on the UI thread, and this method can
                            // be reached from the worker thread.
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                TaskExecutor.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((ViewGroup) VideoMidAdImpl.this.videoView).setBackgroundColor(Color.BLACK);
                                    }
                                });
                            } else {
                                ((ViewGroup) this.videoView).setBackgroundColor(Color.BLACK);
                            }
                        } else {
                            Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "Dispview is error");
                        }
                    }

                    if (this.mediaPlayer != null) {
                        try {
                            if (!this.isRequestPaused) {
                                this.mediaPlayer.start();
                            }
                        } catch (Exception e) {
                            Logger.printException("MediaPlayerMgr", e);
                        }
                    }
                }
            } else {
                Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "startAd, mAdView or mMediaPlayer is null");
            }
        } else if (this.adState == AdState.AD_STATE_PLAYING && this.mediaPlayer != null) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "resumeAd, mIsRequestPause:" + this.isRequestPaused);
            if (this.adView == null || this.adView.hasLandingView()) {
                Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "resumeAd, have midPage, return");
                return;
            }

            try {
                if (!this.isRequestPaused) {
                    this.mediaPlayer.start();
                }
            } catch (Exception e) {
                Logger.printException("MediaPlayerMgr", e);
            }
        } else {
            Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "resumeAd, state error or mediaPlayer is null, state: " + this.adState);
        }

    }

    @Override
    public void pauseAd() {
        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "pauseAd");
        if (this.adState == AdState.AD_STATE_PLAYING && this.mediaPlayer != null) {
            try {
                this.mediaPlayer.pause();
            } catch (Exception e) {
                Logger.printException("MediaPlayerMgr", e);
            }
        } else {
            Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "pauseAd, state error or mediaPlayer is null");
        }

    }

    @Override
    public void release() {
        if (this.adView != null) {
            this.adView.setAdListener((AdListener) null);
            this.adView = null;
        }

        this.lastPosition = 0L;
        this.listener = null;
        if (this.workThread != null) {
            this.workThread.quit();
            this.workThread = null;
        }

        this.context = null;
    }

    @Override
    public void closeAdBySurfaceDestroy() {
        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "CloseAdVideoBySurfaceDestroy");

        try {
            this.pausedBySurface = true;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.pause();
            }
        } catch (Exception e) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "CloseAdVideoBySurfaceDestroy， pause exception:" + e.toString());
        }

    }

    @Override
    public void closeVideo() {
        synchronized (this) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "CloseVideo");
            if (this.adState != AdState.AD_STATE_DONE && this.adState != AdState.AD_STATE_NONE) {
                this.adState = AdState.AD_STATE_DONE;
                if (this.adView != null) {
                    this.adView.informAdSkipped(AdView.SkipCause.USER_RETURN);
                }

                if (this.adCountView != null && DefinitionHelper.adCountViewEnabled) {
                    this.adCountView.close();
                }

                if (this.mediaPlayer == null) {
                    Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "CloseAd, mMediaPlayer is null");
                } else {
                    try {
                        this.mediaPlayer.release();
                        this.mediaPlayer = null;
                    } catch (Exception e) {
                        Logger.printException("MediaPlayerMgr", e);
                        this.reset();
                    }
                }
            }

            this.reset();
        }
    }

    @Override
    public void skipAd() {
        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "SkipAd ");
        if (this.adState != AdState.AD_STATE_DONE && this.adState != AdState.AD_STATE_NONE) {
            this.adState = AdState.AD_STATE_DONE;
            if (this.adView != null) {
                this.adView.informAdSkipped(AdView.SkipCause.USER_SKIP);
            }

            if (this.adCountView != null) {
                this.adCountView.close();
            }

            if (this.mediaPlayer == null) {
                Logger.printTag("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "SkipAd, mMediaPlayer is null");
            } else {
                try {
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                } catch (Exception e) {
                    Logger.printException("MediaPlayerMgr", e);
                }
            }
        }

        this.reset();
    }

    @Override
    public void onSurfaceCreate() {
        this.pausedBySurface = false;
        if (this.mediaPlayer != null && !this.surfaceDestroyed) {
            if (this.isCountdownFinished()) {
                Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "OnSurfaceCreate, start mediaplayer directly");

                try {
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // The state is checked again at run time because the ad may have
                                // finished during the 200 ms delay.
                                if (VideoMidAdImpl.this.mediaPlayer != null && VideoMidAdImpl.this.adState != AdState.AD_STATE_DONE && VideoMidAdImpl.this.adState != AdState.AD_STATE_NONE && VideoMidAdImpl.this.adView != null) {
                                    Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "OnSurfaceCreate, resume ad");
                                    VideoMidAdImpl.this.adState = AdState.AD_STATE_PLAYING;
                                    VideoMidAdImpl.this.isAdRunning = true;
                                    VideoMidAdImpl.this.mediaPlayer.start();
                                } else {
                                    Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "OnSurfaceCreate return cause player is null  or ad done");
                                }

                            } catch (Exception e) {
                                Logger.printException("MediaPlayerMgr", e);
                            }
                        }
                    }, 200L);
                } catch (Exception e) {
                    Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "OnSurfaceCreate, start exception");
                }
            } else {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (VideoMidAdImpl.this.mediaPlayer != null && !VideoMidAdImpl.this.isRequestPaused) {
                                VideoMidAdImpl.this.mediaPlayer.start();
                            }
                        } catch (Exception e) {
                            Logger.printException("MediaPlayerMgr", e);
                        }
                    }
                }, 200L);
                this.postDelayedStart();
            }
        }

    }

    @Override
    public boolean isAdMidPagePresent() {
        if (this.adView == null) {
            Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad IsAdMidPagePresent adview is null");
            return false;
        } else {
            return this.adView.hasLandingView();
        }
    }

    @Override
    public void removeAdMidPage() {
        if (this.adView == null) {
            Logger.printTag("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad RemoveAdMidPage adview is null");
        } else if (this.adView.hasLandingView()) {
            this.adView.closeLandingView();

            try {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.start();
                }
            } catch (Exception e) {
                Logger.printException("MediaPlayerMgr", e);
            }
        }

    }

    @Override
    public boolean isPendingPlay() {
        return this.pendingPlay;
    }

    @Override
    public boolean isPlayerPrepared() {
        return this.mediaPlayer == null ? false : this.mediaPlayer.isPrepared();
    }

    @Override
    public boolean isPlayerPlaying() {
        boolean retval = false;

        try {
            if (this.mediaPlayer != null && this.adState != AdState.AD_STATE_DONE && this.adState != AdState.AD_STATE_NONE) {
                retval = this.mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
        }

        return retval;
    }

    @Override
    public long getCurrentPosition() {
        if (this.isSinglePlay) {
            return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0L;
        } else {
            int pos = 0;

            for (int i = 0; i < this.curIndex; ++i) {
                pos = (int) ((long) pos + this.adPlaylist.get(i).getDuration());
            }

            return this.mediaPlayer != null ? (long) (pos + (int) this.mediaPlayer.getCurrentPosition()) : (long) pos;
        }
    }

    @Override
    public int captureImage(int width, int height) throws IllegalAccessException {
        if (this.adState == AdState.AD_STATE_PLAYING && this.mediaPlayer != null) {
            long position = this.mediaPlayer.getCurrentPosition();
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "CaptureImageInTime, width:" + width + " height:" + height + " position: " + position);
            if (width <= 0 || height <= 0) {
                width = this.mediaPlayer.getVideoWidth();
                height = this.mediaPlayer.getVideoHeight();
            }

            String playUrl = this.isSinglePlay ? this.url : this.adPlaylist.get(this.curIndex).getUrl();
            ImageCapturer pInstance = ImageCapturerFactory.getImageCapturer(this.context);
            if (pInstance == null) {
                throw new IllegalAccessException("Device not support");
            } else {
                View renderView = this.videoView != null ? this.videoView.getCurrentDisplayView() : null;

                int result = pInstance.captureImageWithPosition(this.playerListener, renderView, playUrl, 99, position, width, height, MediaPlayerConfig.PlayerConfig.post_seek_search_range);
                if (result < 0) {
                    throw new IllegalAccessException("Create capture image class failed");
                } else {
                    return result;
                }
            }
        } else {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "CaptureImageInTime, mediaplayer is not running");
            throw new IllegalStateException("ad mediaplayer is not running");
        }
    }

    /**
     * Stops the proxy downloads and the download listener now. It posts the removal of the views
     * to the UI thread, because callers may run on the worker thread. Then it marks the ad DONE
     * and discards the worker thread and handler. Any handler use after this needs a fresh
     * instance.
     */
    final void reset() {
        Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "MidAd reset");
        if (this.downloadTasks != null) {
            for (AdHelper.AdPlayInfo item : this.downloadTasks) {
                if (FactoryManager.getPlayManager() != null) {
                    FactoryManager.getPlayManager().stopPlay(DataUtil.optInt(item.getPlayId(), 0));
                }
            }
        }

        if (FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setAdvDownloadListener(null);
        }

        TaskExecutor.runOnUiThread(new Runnable() {
            public void run() {
                if (VideoMidAdImpl.this.adView != null) {
                    ViewGroup mViewGroup = (ViewGroup) VideoMidAdImpl.this.adView.getParent();
                    if (mViewGroup != null && VideoMidAdImpl.this.adView != null) {
                        mViewGroup.removeView(VideoMidAdImpl.this.adView);
                    }

                    if (VideoMidAdImpl.this.adCountView != null) {
                        VideoMidAdImpl.this.adCountView.close();
                    }
                }

                if (VideoMidAdImpl.this.videoView != null) {
                    if (VideoMidAdImpl.this.mediaPlayer != null) {
                        // The player is detached from the view before the view leaves its parent.
                        VideoMidAdImpl.this.mediaPlayer.updateVideoView((IVideoViewBase) null);
                    }

                    ViewGroup mViewGroup = (ViewGroup) ((View) VideoMidAdImpl.this.videoView).getParent();
                    if (mViewGroup != null && VideoMidAdImpl.this.videoView != null) {
                        mViewGroup.removeView((View) VideoMidAdImpl.this.videoView);
                    }
                }

            }
        });
        this.adState = AdState.AD_STATE_DONE;
        this.isAdRunning = false;
        this.isResetDone = false;
        // Quitting the looper drops any queued delayed runnables, such as a pending
        // delayedStartTask.
        if (this.workThread != null) {
            this.workThread.quit();
            this.workThread = null;
        }

        this.handler = null;
        this.parentView = null;
    }

    /**
     * Chooses the system player when self-playback is unsupported or the config says "system", and
     * the self player for "self" or any other value. It then applies the timeouts, retries,
     * decoding mode and the remembered audio settings. A timeout of 10 seconds is passed as
     * "10000".
     */
    final void createPlayer() throws Exception {
        byte playertype = 1;
        if (!DefinitionHelper.isSelfPlayerSupported(this.context)) {
            playertype = 1;
        } else if ("system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.mid_ad_player)) {
            playertype = 1;
        } else if ("self".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.mid_ad_player)) {
            playertype = 2;
        } else {
            playertype = 2;
        }

        if (1 == playertype) {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "createPlayer, create system player");
            this.mediaPlayer = PlayerFactory.createSystemPlayer(this.context, this.handler, this.videoView);
            // The system player falls back to software decoding when the ad hardware flag is off.
            // The mid-ad flag below can force software decoding for either player.
            if (!MediaPlayerConfig.PlayerConfig.is_ad_use_ha) {
                this.mediaPlayer.setSoftwareDecode(true);
            }
        } else {
            Logger.printTag("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "createPlayer, create self player");
            this.mediaPlayer = PlayerFactory.createSelfPlayer(this.context, this.handler, this.videoView);
        }

        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(this.playerVideoInfo.getCid());
        this.mediaPlayer.setPlayerOptionalParam(2, String.valueOf(adConfig.max_adplay_timeout * 1000));
        this.mediaPlayer.setPlayerOptionalParam(3, String.valueOf(adConfig.max_adretry_times));
        this.mediaPlayer.setPlayerOptionalParam(4, String.valueOf(adConfig.max_adplay_timeout * 1000));
        this.mediaPlayer.setPlayerOptionalParam(7, String.valueOf(99));
        if (!MediaPlayerConfig.PlayerConfig.is_mid_ad_use_ha) {
            this.mediaPlayer.setSoftwareDecode(true);
        }

        // Only values that differ from the defaults are pushed, since a new player starts unmuted
        // at gain 1.0.
        if (this.volumeMuted) {
            this.mediaPlayer.setOutputMute(this.volumeMuted);
        }

        if (this.volume != 1.0F) {
            this.mediaPlayer.setAudioGainRatio(this.volume);
        }

    }

    @Override
    public long getLastPosition() {
        return this.lastPosition;
    }

    /**
     * Requires a live handler, so it must not run after reset() or after a failed thread start.
     */
    final void postDelayedStart() {
        this.handler.postDelayed(this.delayedStartTask, 200L);
    }

    @Override
    public boolean isCountdownFinished() {
        return this.countdownMs <= 0L;
    }

    @Override
    public void resumeAfterSurface() {
        if (this.pausedBySurface) {
            this.pausedBySurface = false;
            if (this.countdownMs > 0L) {
                this.postDelayedStart();
            }
        }

    }

    @Override
    public void setMiniView(boolean mIsMiniView) {
        if (this.adView != null) {
            this.adView.setMiniView(mIsMiniView);
        }

    }

    @Override
    public boolean isWarnerVideo() {
        return this.adView != null ? this.adView.isWarnerVideo() : false;
    }

    @Override
    public boolean setMute(boolean bMute) {
        this.volumeMuted = bMute;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOutputMute(bMute);
        }

        return true;
    }

    @Override
    public void setVolume(float fVolume) {
        this.volume = fVolume;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setAudioGainRatio(this.volume);
        }

    }

    @Override
    public void setVideoView(IVideoViewBase vv) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.updateVideoView(vv);
        }

    }
}
