/*
 * Listens to the ad SDK for the mid-roll ad. It receives the ad list and chooses how to play it:
 * as one joined URL or as a playlist, and either directly or through the download proxy of the
 * play manager. It also reacts to SDK and user events such as skip, pause and resume, landing
 * page, return, fullscreen and failure. It shares the owner's adState, curIndex, adPlaylist,
 * mediaPlayer and isRequestPaused fields, and reportPlayPosition turns them into elapsed ad time.
 * Several end paths call reset on the owner before notifying its listener.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.text.TextUtils;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdView$SkipCause;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$AdConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.DefinitionHelper;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

class VideoMidAdImpl$7 implements AdListener {
    final VideoMidAdImpl adImpl;

    VideoMidAdImpl$7(VideoMidAdImpl impl) {
        this.adImpl = impl;
    }

    @Override
    public void onReceiveAdSelector(int arg0) {
    }

    @Override
    public void onReceiveAd(AdVideoItem[] array, int type) {
        // Locks the owner so that handling the ad list cannot interleave with any other block that
        // synchronizes on the same object.
        synchronized (this.adImpl) {
            // An ad list that arrives with no view, or in state NONE or DONE, is logged and
            // dropped.
            if (this.adImpl.adView == null || this.adImpl.adState == VideoMidAdImpl$AdState.AD_STATE_DONE || this.adImpl.adState == VideoMidAdImpl$AdState.AD_STATE_NONE) {
                Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd state error, state: " + this.adImpl.adState);
                return;
            }
            int i;
            // A null array means there is nothing to play. The view is closed and told the ad was
            // skipped, the owner is reset, and the listener gets onAdFinished with 0 as the played
            // duration.
            if (array == null) {
                Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onReceiveAd, array is null");
                if (this.adImpl.adView != null) {
                    this.adImpl.adView.close();
                    this.adImpl.adView.informAdSkipped(AdView$SkipCause.OTHER_REASON);
                }
                this.adImpl.reset();
                if (this.adImpl.listener != null) {
                    this.adImpl.listener.onAdFinished(0);
                }
            } else {
                Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, type: " + type + ", itmes: " + array.length + ", isWarner: " + this.adImpl.adView.isWarnerVideo());
                // lastPosition becomes the sum of all item durations; for example, items of 15000
                // and 30000 give 45000. It is reported to the listener together with the first URL
                // of each item.
                this.adImpl.isLoadingAd = true;
                this.adImpl.lastPosition = 0;
                List adids = new ArrayList();
                // iscached stays true only if every item reports isCache; a single uncached item
                // makes the download proxy path possible.
                boolean iscached = true;
                for (i = 0; i < array.length; i++) {
                    this.adImpl.lastPosition += (long) array[i].getDuration();
                    adids.add(array[i].getUrlList().get(0));
                    if (!array[i].isCache()) {
                        iscached = false;
                    }
                }
                // A single streaming item sets isResetDone, which forces playlist mode in the
                // check below.
                if (array.length == 1 && array[0].isStreaming()) {
                    this.adImpl.isResetDone = true;
                }
                MediaPlayerConfig$AdConfig config = MediaPlayerConfig.getAdConfig(this.adImpl.playerVideoInfo.getCid());
                // Joined single-URL play is kept only when the ad config enables both the self
                // player and joint play, the device supports the self player, and isResetDone is
                // false. This code only clears isSinglePlay; its true value comes from the owner.
                if (!config.use_self_player || !DefinitionHelper.isSelfPlayerSupported(this.adImpl.context) || !config.use_joint_play || this.adImpl.isResetDone) {
                    this.adImpl.isSinglePlay = false;
                }
                if (this.adImpl.listener != null) {
                    this.adImpl.listener.onAdReceived(adids, this.adImpl.lastPosition);
                }
                // The state is marked CGIED before playback begins. reportPlayPosition adds the
                // live player position only once the state is AD_STATE_PLAYING.
                this.adImpl.adState = VideoMidAdImpl$AdState.AD_STATE_CGIED;
                try {
                    // The direct path is taken when all items are cached, the config disables
                    // download, the proxy is off, there is no play manager or no P2P, or the
                    // device is a TV. Otherwise the ads go through the download proxy.
                    if (iscached || !config.is_use_download || !MediaPlayerConfig$PlayerConfig.use_proxy || FactoryManager.getPlayManager() == null || !FactoryManager.getPlayManager().isExistP2P() || DefinitionHelper.isTv) {
                        if (this.adImpl.isSinglePlay) {
                            this.adImpl.url = AdHelper.buildPlayUrl(array);
                            this.adImpl.startAd();
                        } else {
                            this.adImpl.adPlaylist = AdHelper.buildPlayList(array);
                            this.adImpl.playAdList();
                        }
                    } else {
                        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "use download local proxy ");
                        if (DefinitionHelper.isTv && this.adImpl.isResetDone && FactoryManager.getPlayManager() != null) {
                            Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "TV & HLS");
                            FactoryManager.getPlayManager().setCookie(this.adImpl.userInfo.getLoginCookie());
                            FactoryManager.getPlayManager().pushEvent(6);
                            this.adImpl.adPlaylist = AdHelper.buildPlayList(array);
                            // The first playlist item's URL is registered with the play manager.
                            // If the manager returns a non-empty MP4 URL, it replaces the
                            // original, so the first ad plays through the proxy.
                            this.adImpl.lastIndex = FactoryManager.getPlayManager().StartPlayByUrl(0, 3, 2, "", "", 0, false, TencentVideo.getStaGuid(), 0, 0, ((AdPlayItem) this.adImpl.adPlaylist.get(0)).getUrl());
                            String url = FactoryManager.getPlayManager().buildPlayURLMP4(this.adImpl.lastIndex, false);
                            if (!TextUtils.isEmpty(url)) {
                                ((AdPlayItem) this.adImpl.adPlaylist.get(0)).setUrl(url);
                            }
                            this.adImpl.playAdList();
                        } else if (FactoryManager.getPlayManager() != null) {
                            FactoryManager.getPlayManager().setCookie(this.adImpl.userInfo.getLoginCookie());
                            FactoryManager.getPlayManager().pushEvent(6);
                            // The proxy is asked to start the ad downloads. A non-empty reply is
                            // parsed into download tasks, which the URL or playlist builders use.
                            // An empty reply falls back to the plain URL or playlist, as on the
                            // direct path.
                            String req = AdHelper.buildAdvPlayRequest(array);
                            String data = FactoryManager.getPlayManager().startAdvPlay(req);
                            if (this.adImpl.isSinglePlay) {
                                if (TextUtils.isEmpty(data)) {
                                    this.adImpl.url = AdHelper.buildPlayUrl(array);
                                    this.adImpl.startAd();
                                    return;
                                } else {
                                    this.adImpl.downloadTasks = AdHelper.parseDownloadTasks(data);
                                    this.adImpl.url = AdHelper.buildPlayUrl(array, this.adImpl.downloadTasks);
                                    this.adImpl.startAd();
                                    return;
                                }
                            } else if (TextUtils.isEmpty(data)) {
                                this.adImpl.adPlaylist = AdHelper.buildPlayList(array);
                                this.adImpl.playAdList();
                                return;
                            } else {
                                this.adImpl.downloadTasks = AdHelper.parseDownloadTasks(data);
                                this.adImpl.adPlaylist = AdHelper.buildPlayList(array, this.adImpl.downloadTasks);
                                this.adImpl.playAdList();
                                return;
                            }
                        } else {
                            // With no play manager nothing is started, and the state stays
                            // AD_STATE_CGIED.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building or starting playback tells the view that play
                    // failed, reports error 999 to the listener, and resets the owner.
                    Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onReceiveAd, pack Exception");
                    if (this.adImpl.adView != null) {
                        this.adImpl.adView.informAdSkipped(AdView$SkipCause.PLAY_FAILED);
                    }
                    if (this.adImpl.listener != null) {
                        this.adImpl.listener.onAdPlayError(999, 0);
                    }
                    this.adImpl.reset();
                }
            }
        }
    }

    @Override
    public void onForceSkipAd() {
        int lastad = 0;
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onForceSkipAd ");
        // In joined mode the player itself moves past the current ad. In list mode the index
        // advances, and either the next item plays or the run finishes.
        if (this.adImpl.isSinglePlay) {
            if (this.adImpl.mediaPlayer != null) {
                try {
                    this.adImpl.mediaPlayer.skipCurrentAd();
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
        } else {
            this.adImpl.curIndex++;
            // Reaching size() means the skipped item was the last one; for example, with 3 items,
            // curIndex going from 2 to 3 ends the run. The played duration is read from the view
            // before the reset.
            if (this.adImpl.curIndex == this.adImpl.adPlaylist.size()) {
                if (this.adImpl.adView != null) {
                    lastad = this.adImpl.adView.getAdPlayedDuration();
                    this.adImpl.adView.informAdFinished();
                }
                this.adImpl.reset();
                if (this.adImpl.listener != null) {
                    this.adImpl.listener.onAdFinished(lastad);
                }
            } else {
                this.adImpl.playAdList();
            }
        }
    }

    @Override
    public void onSeekAd(int arg0) {
    }

    @Override
    public void onGetTickerInfoList(List<AdTickerInfo> list) {
    }

    @Override
    public void onPauseAdApplied() {
        Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onPauseAdApplied ");
        // isRequestPaused records that the SDK paused playback, so closing a landing page does not
        // restart it.
        this.adImpl.isRequestPaused = true;
        if (this.adImpl.mediaPlayer != null) {
            try {
                this.adImpl.mediaPlayer.pause();
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    @Override
    public void onResumeAdApplied() {
        Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onResumeAdApplied ");
        // Clearing the flag lets a later landing page close start the player again.
        this.adImpl.isRequestPaused = false;
        if (this.adImpl.mediaPlayer != null) {
            try {
                this.adImpl.mediaPlayer.start();
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    @Override
    public int getDevice() {
        return DeviceUtils.getDeviceType();
    }

    @Override
    public void onIvbDestoryed() {
    }

    @Override
    public void onLandingViewWillPresent() {
        // The listener is told first, even when there is no player to pause.
        if (this.adImpl.listener != null) {
            this.adImpl.listener.onLandingViewWillPresent();
        }
        if (this.adImpl.mediaPlayer == null) {
            Logger.log("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "onLandingViewWillPresent, mediaPlayer is null");
            return;
        }
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onLandingViewWillPresent,");
        try {
            this.adImpl.mediaPlayer.pause();
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    @Override
    public void onLandingViewPresented() {
    }

    @Override
    public void onLandingViewClosed() {
        if (this.adImpl.mediaPlayer == null) {
            Logger.log("VideoMidAdImpl.java", 0, 20, "MediaPlayerMgr", "onLandingViewClosed, mediaPlayer is null");
            return;
        }
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onLandingViewClosed, mIsRequestPause: " + this.adImpl.isRequestPaused);
        try {
            // Playback restarts only if the SDK had not requested a pause. The listener is
            // notified whether or not the player started.
            if (!this.adImpl.isRequestPaused) {
                this.adImpl.mediaPlayer.start();
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        if (this.adImpl.listener != null) {
            this.adImpl.listener.onLandingViewClosed();
        }
    }

    @Override
    public void onReturnClicked() {
        int playedDuration = 0;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in landscape the return button
        // only exits fullscreen.
        if (this.adImpl.context.getResources().getConfiguration().orientation == 2) {
            Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onReturnClicked ORIENTATION_LANDSCAPE, exit fullscreen");
            if (this.adImpl.listener != null) {
                this.adImpl.listener.onExitFullScreen();
                return;
            }
            return;
        }
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onReturnClicked, return");
        // The played duration stays 0 if reading it from the view throws, and the finally block
        // reports it to the listener either way.
        try {
            playedDuration = this.adImpl.adView.getAdPlayedDuration();
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        } finally {
            if (this.adImpl.listener != null) {
                this.adImpl.listener.onReturnClicked(playedDuration);
            }
        }
    }

    @Override
    public void onSkipAdClicked() {
        if (this.adImpl.adView == null) {
            Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onSkipAdClicked adview is null");
        } else {
            MediaPlayerConfig$AdConfig config = MediaPlayerConfig.getAdConfig(this.adImpl.playerVideoInfo.getCid());
            if (config == null) {
                Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onSkipAdClicked, config is null ");
            } else {
                int videoDuration = this.adImpl.adView.getVideoDuration();
                Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onSkipAdClicked, videoDuration: " + videoDuration + " isWarnerVideo: " + this.adImpl.adView.isWarnerVideo() + "minvideosize_skip: " + config.min_videosize_for_can_skip_video);
                int playedDuration = this.adImpl.adView.getAdPlayedDuration();
                // A skip is honoured only for an ad shorter than min_videosize_for_can_skip_video,
                // and not for a warner video when isSpecielDealForSkipWarner is set. For example,
                // with a threshold of 30, an ad of 15 is skipped but one of 60 is not. In every
                // other case the listener gets false and playback goes on.
                if (videoDuration < config.min_videosize_for_can_skip_video) {
                    if (!this.adImpl.adView.isWarnerVideo() || !config.isSpecielDealForSkipWarner) {
                        this.adImpl.adView.informAdSkipped(AdView$SkipCause.USER_SKIP);
                        // A failure to pause is ignored so that stop is still attempted.
                        try {
                            this.adImpl.mediaPlayer.pause();
                        } catch (Exception e) {
                        }
                        try {
                            this.adImpl.mediaPlayer.stop();
                            this.adImpl.mediaPlayer = null;
                            return;
                        } catch (Exception e2) {
                            Logger.logException("MediaPlayerMgr", e2);
                            return;
                        } finally {
                            // Runs after either return above, so the owner is reset and the
                            // listener hears true whether stop succeeded or threw.
                            this.adImpl.reset();
                            if (this.adImpl.listener != null) {
                                this.adImpl.listener.onSkipAdClicked(playedDuration, true, this.adImpl.adView.isWarnerVideo());
                            }
                        }
                    } else if (this.adImpl.listener != null) {
                        this.adImpl.listener.onSkipAdClicked(playedDuration, false, this.adImpl.adView.isWarnerVideo());
                    }
                } else if (this.adImpl.listener != null) {
                    this.adImpl.listener.onSkipAdClicked(playedDuration, false, this.adImpl.adView.isWarnerVideo());
                }
            }
        }
    }

    @Override
    public void onFullScreenClicked() {
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
        if (this.adImpl.listener != null) {
            this.adImpl.listener.onFullScreenClicked();
        }
    }

    @Override
    public void onFailed(ErrorCode errcode) {
        boolean islandscape = false;
        Logger.log("VideoMidAdImpl.java", 0, 10, "MediaPlayerMgr", "onFailed, errcode: " + errcode.getCode() + " msg: " + errcode.getMsg());
        // Codes 101 and 200 both mark the ad as shown; only 200 also sets the landscape flag sent
        // to the listener.
        if (errcode.getCode() == 101 || errcode.getCode() == 200) {
            this.adImpl.isAdShown = true;
        }
        this.adImpl.reset();
        if (this.adImpl.listener != null) {
            int code = errcode.getCode();
            if (errcode.getCode() == 200) {
                islandscape = true;
            }
            this.adImpl.listener.onAdRequestFailed(code, islandscape);
        }
    }

    @Override
    public void onWarnerTipClick() {
        Logger.log("VideoMidAdImpl.java", 0, 40, "MediaPlayerMgr", "onWarnerTipClick ");
        if (this.adImpl.listener != null) {
            this.adImpl.listener.onWarnerTipClick();
        }
    }

    @Override
    public int reportPlayPosition() {
        int pos = 0;
        // Reports 0 once the run is done or the surface has been destroyed.
        if (this.adImpl.adState == VideoMidAdImpl$AdState.AD_STATE_DONE || this.adImpl.surfaceDestroyed) {
            return 0;
        }
        int i;
        // In joined mode the result is the player's own position, since one URL carries every ad.
        if (this.adImpl.isSinglePlay) {
            if (this.adImpl.mediaPlayer != null) {
                pos = (int) this.adImpl.mediaPlayer.getCurrentPosition();
            }
            return pos;
        }
        // In list mode the durations of the items before curIndex are summed, and the live
        // position is added only while playing. For example, items of 15000 and 30000, with
        // curIndex 1 and the player at 5000, give 20000.
        for (i = 0; i < this.adImpl.curIndex; i++) {
            pos = (int) (((long) pos) + ((AdPlayItem) this.adImpl.adPlaylist.get(i)).getDuration());
        }
        if (this.adImpl.mediaPlayer == null || this.adImpl.adState != VideoMidAdImpl$AdState.AD_STATE_PLAYING) {
            return pos;
        }
        i = (int) (((long) pos) + this.adImpl.mediaPlayer.getCurrentPosition());
        return i;
    }
}
