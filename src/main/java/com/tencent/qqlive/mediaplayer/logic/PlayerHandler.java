/*
 * Handler bound to a given Looper that dispatches messages for a MediaPlayerManager by msg.what
 * and logs each one as it arrives. Player core events update play, buffering, size and
 * quality-report state and notify adCallback when it is set. Codes 1000 to 1016 go to
 * handleCustomMessage, and the listed 2000-range codes go to handleErrorMessage. Codes from 900001
 * load the post-roll and mid ads and deliver VOD and live info results. Every case reads or writes
 * the manager's fields directly, so the handler and the manager share all of this state.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqlive.mediaplayer.AdCallback.Logger;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.report.ReportKeys;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/**
 * The lint warning is suppressed; the handler holds a strong reference to its manager.
 */
@SuppressLint({ "HandlerLeak" })
class PlayerHandler extends Handler {
	final MediaPlayerManager owner;

	// Messages are handled on the thread of the given looper, not the thread that builds the
	// handler.
	public PlayerHandler(MediaPlayerManager mgr, Looper looper) {
		super(looper);
		this.owner = mgr;
	}

	public void handleMessage(Message msg) {
		Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag, "PlayerCore msg arrives: "
				+ this.owner.getFormatName(this.owner.formatNames, msg.what)
				+ ", value: " + msg.what + ", arg1: " + msg.arg1 + ", arg2: "
				+ msg.arg2);

		switch (msg.what) {
		case 0:
			this.owner.handleComplete(msg);
			break;
		// Play start: clears loading, records step 1 with the current time in cgiHelper and
		// reports it, marks play start for both reporters, notifies adCallback, then sets playing
		// state 0 for playId.
		case 1:
			this.owner.isLoading = false;
			this.owner.cgiHelper.setStep(1);
			this.owner.cgiHelper.setTimestamp(System.currentTimeMillis());
			this.owner.qualityReport.report(this.owner.context,
					this.owner.cgiHelper, MediaPlayerManager.reportParams);
			this.owner.reporter.onPlayStart();
			this.owner.qualityReport.markPlayStart();

			if (this.owner.adCallback != null)
				this.owner.adCallback.onVideoStarted(this.owner);

			if (this.owner.playManager != null)
				this.owner.playManager.setPlayingState(
						this.owner.playId, 0);
			break;
		case 2:
			// For shouq builds with a live info cache, played and idle times are written to the
			// cache before handlePlayerComplete. Played time is getPlayedTime divided by 1000, and
			// cacheStartTime is cleared so it is used only once. Without a player or a start time,
			// both values are set to 0.
			if ((this.owner.liveInfoCache != null)
					&& (MediaPlayerConfig$PlayerConfig.is_shouq)) {
				if ((this.owner.playerBase != null)
						&& (this.owner.cacheStartTime > 0L)) {
					long l = this.owner.playerBase.getPlayedTime() / 1000L;
					this.owner.liveInfoCache
							.setIdleTime(System.currentTimeMillis()
									- this.owner.cacheStartTime - l);
					this.owner.liveInfoCache.setPlayedTime(l);
					this.owner.cacheStartTime = 0L;
				} else {
					this.owner.liveInfoCache.setIdleTime(0L);
					this.owner.liveInfoCache.setPlayedTime(0L);
				}
			}

			this.owner.handlePlayerComplete(msg);
			break;
		case 3:
			if (this.owner.adCallback != null)
				this.owner.adCallback.onVideoSizeChanged(this.owner, msg.arg1,
						msg.arg2);
			// The size is stored after the callback, and the log position is recalculated only
			// when both dimensions are positive.
			this.owner.videoWidth = msg.arg1;
			this.owner.videoHeight = msg.arg2;

			if ((this.owner.videoWidth > 0) && (this.owner.videoHeight > 0))
				this.owner.reCalculateLogPosition();
			break;
		case 4:
			this.owner.handleSelfPlayerError2(msg);
			break;
		case 5:
			// Codes 5 and 6 report buffering as true and false to adCallback, passing arg1.
			if (this.owner.adCallback != null)
				this.owner.adCallback.onBufferStateChanged(this.owner, true,
						msg.arg1);
			break;
		case 6:
			if (this.owner.adCallback != null)
				this.owner.adCallback.onBufferStateChanged(this.owner, false,
						msg.arg1);
			break;
		case 7:
			// Passed on as info 28 only when decode mode is 1 and the definition equals "fhd" in
			// any letter case.
			if ((this.owner.playerBase != null)
					&& (this.owner.playerBase.getDecodeMode() == 1)
					&& (this.owner.definition != null)
					&& (this.owner.definition.equalsIgnoreCase("fhd"))
					&& (this.owner.adCallback != null))
				this.owner.adCallback.onInfo(this.owner, 28,
						Integer.valueOf(msg.arg1));
			break;
		case 8: // PLAYER_BASE_READY_TO_SWITCH_DEF
			Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag, "PLAYER_BASE_READY_TO_SWITCH_DEF, stop proxy: "
					+ this.owner.playId + ", switchDefID: " + this.owner.pendingPlayId);
			// When a switch id is pending, the old playId is stopped and playId takes the pending
			// id; equal ids leave playback unchanged.
			if (this.owner.pendingPlayId != this.owner.playId) {
				this.owner.playManager.stopPlay(this.owner.playId);

				this.owner.playId = this.owner.pendingPlayId;
			}
			break;
		case 20:
		case 21:
		case 22:
			int i = 0;
			// Local or fully downloaded videos skip all buffering handling, including the
			// callback.
			if ((this.owner.playManager != null)
					&& (this.owner.playManager.isLocalVideo(this.owner.playId))) {
				Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag, "Offline or Download-Completed files. No buffering...");
				break;
			}

			// Code 21 sets playing state 2 and 22 sets it back to 0; 20 is only passed on as info.
			// In each case i takes the message code.
			if (21 == msg.what) {
				i = 21;
				this.owner.reporter.onBufferingStart();
				if (this.owner.playManager != null)
					this.owner.playManager.setPlayingState(
							this.owner.playId, 2);
			} else if (22 == msg.what) {
				i = 22;
				this.owner.reporter.onBufferingEnd();
				if (this.owner.playManager != null)
					this.owner.playManager.setPlayingState(
							this.owner.playId, 0);
			} else if (20 == msg.what) {
				i = 20;
			}

			if (this.owner.adCallback != null) {
				this.owner.adCallback.onInfo(this.owner, i, null);
			}

			// Quality-report buffering is counted only for play types 1 and 8 while the main video
			// is playing. The isBuffering checks keep start and end paired, so a repeated 21 or 22
			// is not counted twice.
			if ((1 == this.owner.playerVideoInfo.getPlayType())
					|| (8 == this.owner.playerVideoInfo.getPlayType())) {
				if ((!this.owner.qualityReport.isBuffering())
						&& (this.owner.isPlayingVideo())
						&& (21 == msg.what)) {
					this.owner.qualityReport.startBuffering();
				} else if ((this.owner.qualityReport.isBuffering())
						&& (this.owner.isPlayingVideo())
						&& (22 == msg.what)) {
					this.owner.qualityReport.endBuffering();
				}
			}
			break;
		case 23:
			this.owner.onPlayEnd(this.owner.playId);

			if (this.owner.adCallback != null)
				this.owner.adCallback.onInfo(this.owner,
						23, null);
			break;
		case 24:
			if (this.owner.adCallback != null)
				this.owner.adCallback.onInfo(this.owner,
						24, Integer.valueOf(msg.arg1));
			break;
		case 27:
			// msg.obj carries the live URL; only its host is kept for the quality report, and a
			// parse failure is only logged.
			String str = (String) msg.obj;

			try {
				String str2 = Uri.parse(str).getHost();
				if (!TextUtils.isEmpty(str2))
					this.owner.qualityReport.setLiveHost(str2);

			} catch (Exception e) {
				Logger.log("MediaPlayerManager.java", 0, 20, this.owner.logTag, "parse liveurl throws exceptions");
			}

			break;
		case 28:
			// Core type and resolution are recorded only for the main video, not while an ad
			// plays.
			if ((!this.owner.isPlayingAD()) && (this.owner.reporter != null)) {
				if (this.owner.playerBase != null)
					this.owner.reporter.setCoreType(this.owner.playerBase.getCoreType());
				this.owner.reporter.setVideoResolution(msg.arg1);
			}
			break;
		case 29:
			// Integer division truncates, so arg1 29970 gives 29.
			this.owner.reporter.setFrameRate(msg.arg1 / 1000);
			break;
		case 30:
			// Truncated the same way, so 1500 becomes 1 before being sent to both reporters.
			int j = msg.arg1 / 1000;
			Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag, "player get stream data time " + j);

			this.owner.qualityReport.setStreamDataTime(j);
			this.owner.reporter.setStreamDataTime(j);
			break;
		case 31:
			int k = msg.arg1 / 1000;
			Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag, "player get sync frame time " + k);

			this.owner.qualityReport.setSyncFrameTime(k);
			this.owner.reporter.setSyncFrameTime(k);

			// The sync frame is reported at once only when playType is 2 or 3.
			if ((2 == this.owner.playType)
					|| (3 == this.owner.playType))
				this.owner.reporter.reportSyncFrame();
			break;
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
		case 1011:
		case 1012:
		case 1013:
		case 1014:
		case 1015:
		case 1016:
			this.owner.handleCustomMessage(msg);
			break;
		case 2000:
		case 2001:
		case 2005:
		case 2006:
		case 2007:
		case 2011:
		case 2012:
		case 2013:
		case 2041:
		case 2042:
			// Exceptions from handleErrorMessage are caught and logged here, so they do not
			// propagate out of handleMessage.
			try {
				this.owner.handleErrorMessage(msg);
			} catch (Exception localException) {
				Logger.logException(this.owner.logTag, localException);
			}
			break;
		case 900001:
			// The post-roll step is reported before the ad is created. State becomes CGIING just
			// before loadAd, or NONE if creation returns null, and a setup exception simply ends
			// the case.
			this.owner.adReportData.setStep(ReportKeys.POSTROLL_AD);
			this.owner.qualityReport
					.report(this.owner.context, this.owner.adReportData,
							MediaPlayerManager.reportParams);

			this.owner.postRollAd = AdFactory.createPostRollAd(
					this.owner.appContext, this.owner.videoView,
					this.owner.adContext);

			if (this.owner.postRollAd != null)
				try {
					this.owner.postRollAd
							.setListener(this.owner.adFinishCallback);
					if (this.owner.userInfoListener != null)
						this.owner.userInfo = this.owner.userInfoListener
								.onGetUserInfo(this.owner);
					this.owner.adRequestStartMs = System
							.currentTimeMillis();
					this.owner.postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;

					this.owner.postRollAd.loadAd(
							this.owner.playerVideoInfo,
							this.owner.definition, this.owner.userInfo);
				} catch (Exception e) {
					break;
				}
			else
				this.owner.postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
			break;
		case 900003: // INTERNAL_Main_MSG_Load_IvbAd
			if (this.owner.videoView != null) {
				Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag, "INTERNAL_Main_MSG_Load_IvbAd, start create mid ad");

				// The mid ad is attached to the extra object instead of videoView only when extra
				// views are enabled and that object is a View.
				if ((DefinitionHelper.extraViewEnabled)
						&& ( this.owner.playerVideoInfo.getExtraObject() instanceof View)) {
					this.owner.adController3 = AdFactory.createIvbAd(
							(Context) this.owner.appContext, (Object) this.owner.playerVideoInfo.getExtraObject(),
							(Object) this.owner.adContext);
				} else {
					this.owner.adController3 = AdFactory.createIvbAd(
							(Context) this.owner.appContext, (Object) this.owner.videoView, (Object) this.owner.adContext);
				}

				// Play type 1 with an adConfig loads by the adConfig id with type -1. Otherwise it
				// needs curIvbAdItem and loads with that item's type and id. danmuAdState becomes
				// CGIING just before loadAd, or NONE if nothing can be loaded.
				if ((this.owner.playerVideoInfo != null)
						&& (1 == this.owner.playerVideoInfo.getPlayType())
						&& (this.owner.adConfig != null)) {
					try {
						if (this.owner.adController3 != null) {
							if (this.owner.adConfig == null)
								break;
							if (this.owner.userInfoListener != null)
								this.owner.userInfo = this.owner.userInfoListener
										.onGetUserInfo(this.owner);
							this.owner.adController3.setListener(this.owner.adStartCallback);

							this.owner.danmuAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;

							this.owner.adController3.loadAd(-1,
									this.owner.adConfig.id, this.owner.playerVideoInfo,
									this.owner.definition, this.owner.userInfo);
						} else {
							this.owner.danmuAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
						}
					} catch (Exception e2) {
						Logger.logException(this.owner.logTag, e2);
					}
				} else {
					try {
						if ((this.owner.adController3 != null)
								&& (this.owner.curIvbAdItem != null)) {
							if (this.owner.userInfoListener != null)
								this.owner.userInfo = this.owner.userInfoListener
										.onGetUserInfo(this.owner);
							this.owner.adController3.setListener(this.owner.adStartCallback);

							this.owner.danmuAdState = MediaPlayerManager$VideoAdState.AD_STATE_CGIING;

							this.owner.adController3.loadAd(
									this.owner.curIvbAdItem.type,
									this.owner.curIvbAdItem.id, this.owner.playerVideoInfo,
									this.owner.definition, this.owner.userInfo);
						} else {
							this.owner.danmuAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
						}
					} catch (Exception e) {
						Logger.logException(this.owner.logTag, e);
					}
				}
			} else {
				Logger.log("MediaPlayerManager.java", 0, 10, this.owner.logTag, "INTERNAL_Main_MSG_Load_IvbAd, view is null:");

				// With no view, no ad is created and midAdState is set to NONE.
				this.owner.midAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
			}
			break;
		case 900004:
			this.owner.handlePlayInfoData(msg.arg1,
					(VideoInfo) msg.obj);
			break;
		case 900005:
			// A null message text is replaced with an empty string, so handlePlayInfoError never
			// receives null.
			if (msg.obj != null)
				this.owner.handlePlayInfoError(msg.arg1, msg.arg2, (String) msg.obj);
			else
				this.owner.handlePlayInfoError(msg.arg1, msg.arg2, "");
			break;
		case 900006:
			this.owner.onGetLiveInfoSucceed(
					(LiveProgInfo) msg.obj);
			break;
		case 900007:
			this.owner.onLiveProgInfoUpdated(
					(LiveProgInfo) msg.obj);
			break;
		case 900008:
			// An arg1 of 1 means true; any other value means false.
			if (msg.arg1 == 1){
				this.owner.playVideoAfterAd(true);
			} else {
				this.owner.playVideoAfterAd(false);
			}
			break;
		default:
			Logger.log("MediaPlayerManager.java", 0, 20, this.owner.logTag,
					"MediaPlayerManager.handleMessage() doesn't handle this msg!!");
			break;

		}
	}
}
