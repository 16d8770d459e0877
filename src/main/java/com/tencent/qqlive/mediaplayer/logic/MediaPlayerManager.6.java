/*
 * Implements the media player interface by forwarding every listener registration to one shared
 * callback object and answering state queries from a manager state (playerState3) plus separate
 * states for the pre-roll, mid-roll, post-roll, danmu and pause ads. Query methods check the ad
 * states first and ask the matching ad controller while an ad phase is active. Otherwise they fall
 * back to playerBase, playManager or the cache manager. Cached fields such as bufferPercent,
 * cachePercent and adElapsedTime keep the last answer. playVideoAfterAd is the hand-off once ads
 * finish: by manager state it replays a stored error, reports prepared or preparing, or continues
 * with the stored live or on-demand info.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.cache.proxy.CacheManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.CornerAdController;
import com.tencent.qqlive.mediaplayer.videoad.MidRollAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/** 
 * 播放器控制类 
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
	/**
	 * Returned by getCurrentPostion as the position whenever isAdPaused is set or the manager is
	 * in STATE_STOPPED_CAN_CONTINUE.
	 */
	private long adDuration;
	/**
	 * Fallback position that getCurrentPostion returns when playerBase reports a negative
	 * position.
	 */
	private long adStartTime;
	ReportManager reporter;

	LiveProgInfo liveProgInfo;
	VideoInfo videoInfo;
	
	/**
	 * Holds the last getDuration result; while it is positive, getDuration returns it without
	 * asking the player again.
	 */
	private long adElapsedTime = 0;
	/**
	 * Last reported buffer percentage; getBufferPercent returns it unchanged while isAdPaused is
	 * set.
	 */
	private int bufferPercent;
	/**
	 * Cache progress as current*100/total; in loop mode getBufferPercent reports it only when it
	 * is 99 or 100.
	 */
	private int cachePercent;
	/**
	 * Shared dispatcher that receives every listener below and the prepared or preparing notices
	 * sent from playVideoAfterAd.
	 */
	PlayerEventListener adCallback;
	PlayerQualityReport qualityReport;
	/**
	 * getDuration takes the network-info duration only when this equals 5, a pre-play time is set
	 * and the info state is 8.
	 */
	private int mediaFormat = 0;
	
	/**
	 * Task id passed to CacheManager to read the current and total offsets of the cache stream.
	 */
	int cacheTaskId;
	/**
	 * Each listener setter here and below only forwards to adCallback, so adCallback must be set
	 * before any of them is called, or the call throws NullPointerException.
	 */
	@Override
	public void setOnPreAdListener(OnPreAdListener listener) {
		adCallback.setOnPreAdListener(listener);
	}

	@Override
	public void setOnMidAdListener(OnMidAdListener listener) {
		adCallback.setOnMidAdListener(listener);
	}

	@Override
	public void setOnPostrollAdListener(OnPostrollAdListener listener) {
		adCallback.setOnPostrollAdListener(listener);
	}

	@Override
	public void setOnDanmuAdListener(OnDanmuAdListener listener) {
		adCallback.setOnDanmuAdListener(listener);
	}

	@Override
	public void setOnVideoPreparingListener(OnVideoPreparingListener listener) {
		adCallback.setOnVideoPreparingListener(listener);
	}

	@Override
	public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
		adCallback.setOnVideoPreparedListener(listener);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		adCallback.setOnCompletionListener(listener);
	}

	@Override
	public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener listener) {
		adCallback.setOnPermissionTimeoutListener(listener);
	}
	
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		adCallback.setOnSeekCompleteListener(listener);
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		adCallback.setOnErrorListener(listener);
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		adCallback.setOnInfoListener(listener);
	}
	
	@Override
	public int getDownloadSpeed(int mode) {
		// Returns 0 when the video info or playManager is absent; otherwise asks playManager for
		// the speed of the live id for play type 1, or of the on-demand id for any other type.
		int ret = 0;
		// Stays -1 when the chosen id is itself -1, so playManager is still queried, but with -1.
		int vid = -1;
		if (playerVideoInfo != null && playManager != null) {
			if (1 == playerVideoInfo.getPlayType()) {
				if (livePlayId != -1)
					vid = livePlayId;
			} else {
				if (playId != -1)
					vid = playId;
			}
			ret = playManager.GetDownloadSpeed(vid, mode);
		}
		
		return ret;
	}

	@Override
	public long getDuration() {
		// Lookup order: the cached adElapsedTime, then the player's duration, then the network
		// info for play types 2 and 3 once prepared or running, and finally the pre-play override.
		long ret = 0;
		try {
			if (adElapsedTime > 0) {
				ret = adElapsedTime;
			} else {
				if (playerBase != null)
					ret = playerBase.getDuration();
				if (ret <= 0) {
					if (netVideoInfo != null) {
						if (playerState3 == PlayerMgrState.STATE_PREPARED
								|| playerState3 == PlayerMgrState.STATE_RUNNING) {
							// the network info gives the duration in seconds
							if (playerVideoInfo != null && ((2 == playerVideoInfo.getPlayType()) || (3 == playerVideoInfo.getPlayType()))) {
								// Seconds to milliseconds, e.g. a network duration of 120 becomes
								// 120000.
								ret = netVideoInfo.getDuration() * 1000L;
							}
						}
					}
				}
				// with a pre-play time set, the duration from the network info wins
				if (netVideoInfo != null ) {
				    // This check runs after the player value is known, so when all three
				    // conditions hold the network duration replaces even a positive player
				    // duration.
				    if ( netVideoInfo.getPrePlayTime() > 0 && (8 == netVideoInfo.getState()) && (mediaFormat == 5)) {
				        ret = netVideoInfo.getDuration();
				        ret *= 1000;
				    }
				}
			}
		} catch (Exception e) {
			// keep the duration computed so far
		}
		// A result of 0 is also stored, and because the check above needs a positive value, the
		// next call computes again.
		adElapsedTime = ret;
		return adElapsedTime;
	}

	@Override
	public long getCurrentPostion() {
		long ret = 0;
		// While an ad is paused or playback is stopped but can continue, the stored adDuration is
		// returned instead of the player position.
		if (isAdPaused || playerState3 == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
			ret = adDuration;
		} else if (playerBase == null) {
			ret = 0;
		} else {
			try {
				ret = playerBase.getCurrentPosition();
			} catch (Exception e) {
				// fall back to the last known position below
			}
			// Covers both a negative position from the player and an exception, which leaves ret
			// at 0 only if the call threw before assignment; only negative values fall back to
			// adStartTime.
			if (ret < 0) {
				ret = adStartTime;
			}
		}
		return ret;
	}

	@Override
	public long getAdCurrentPosition() {
		// -1 means no ad is playing.
		long adCurrentPos = -1;
		if (preAdState == VideoAdState.AD_STATE_PLAYING && adManager != null) {
			adCurrentPos = adManager.getAdCurrentPosition();
		}
		// Mid-roll and post-roll are checked after pre-roll, so if one of them is also playing,
		// its position replaces the pre-roll one.
		if (midAdState == VideoAdState.AD_STATE_PLAYING) {
			if (midRollAd != null) {
				adCurrentPos = midRollAd.getAdCurrentPosition();
			}
		} else if (postRollAdState == VideoAdState.AD_STATE_PLAYING && postRollAd != null) {
			adCurrentPos = postRollAd.getAdCurrentPosition();
		}
		return adCurrentPos;
	}

	@Override
	public int getVideoWidth() {
		int ret = 0;
		if (playerBase == null)
			ret = 0;
		else {
			ret = playerBase.getVideoWidth();
		}
		
		return ret;
	}

	@Override
	public long getPlayedTime() {
		long ret = 0;
		if (qualityReport == null || playerVideoInfo == null)
			ret = 0;
		else {
			if (1 == playerVideoInfo.getPlayType()) {
				ret = qualityReport.getLivePlayedTime();
			} else {
				ret = qualityReport.getVodPlayedTime();
			}
			if (ret <= 0)
				ret = 0;
		}
		
		return ret;
	}

	@Override
	public int getVideoHeight() {
		int ret = 0;
		if (playerBase == null)
			ret = 0;
		else {
			ret = playerBase.getVideoHeight();
		}
		
		return ret;
	}
	
	@Override
	public boolean isADRunning() {
		// Counts only ad phases in the PLAYING state; the pause ad counts only when
		// DefinitionHelper.pauseAdEnabled is set.
		boolean isAdRunning = (preAdState == VideoAdState.AD_STATE_PLAYING || postRollAdState == VideoAdState.AD_STATE_PLAYING || midAdState == VideoAdState.AD_STATE_PLAYING || (DefinitionHelper.pauseAdEnabled && pauseAdState == VideoAdState.AD_STATE_PLAYING));
		return isAdRunning;
	}

	@Override
	public boolean isPlayingAD() {
		// Unlike isADRunning, any pre-roll state other than NONE or DONE counts here, so a
		// PREPARED pre-roll already reports true.
		boolean ret = (preAdState != VideoAdState.AD_STATE_NONE
				&& preAdState != VideoAdState.AD_STATE_DONE)
				|| postRollAdState == VideoAdState.AD_STATE_PLAYING
				|| midAdState == VideoAdState.AD_STATE_PLAYING
				|| (DefinitionHelper.pauseAdEnabled && pauseAdState == VideoAdState.AD_STATE_PLAYING);
		
		return ret;
	}
	
	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;

		try {
			// While an ad phase is active, the answer comes from that ad player alone and the main
			// player is never consulted; a missing controller yields false.
			if (preAdState != VideoAdState.AD_STATE_NONE
					&& preAdState != VideoAdState.AD_STATE_DONE) {
				if (adManager != null)
					isPlaying = adManager.isAdPlaying();
				return isPlaying;
			}
			if (midAdState == VideoAdState.AD_STATE_PLAYING) {
				if (midRollAd != null) {
					isPlaying = midRollAd.isAdPlaying();
				}
				return isPlaying;
			}
			if (postRollAdState == VideoAdState.AD_STATE_PLAYING) {
				if (postRollAdState == VideoAdState.AD_STATE_PLAYING && postRollAd != null) {
					isPlaying = postRollAd.isAdPlaying();
				}
				return isPlaying;
			}
		} catch (Throwable e) {
			// After a logged exception, control falls through to the main-player check below.
			Logger.printException(logTag, e);
		}

		if (playerState3 == PlayerMgrState.STATE_RUNNING) {
			try {
				// Any exception from playerBase, including one from a null reference, leaves the
				// result false.
				isPlaying = playerBase.isPlaying();
			} catch (Exception e) {
				// report as not playing
			}
		}
		return isPlaying;
	}

	@Override
	public boolean isPauseing()
	{
		boolean ret = false;
		if (preAdState == VideoAdState.AD_STATE_PLAYING) {
			if (adManager != null)
				ret = adManager.isAdPausing();
		} else if (preAdState == VideoAdState.AD_STATE_PREPARED) {
			// A prepared pre-roll that has not started playing counts as paused; the same holds
			// for a prepared post-roll further down.
			ret = true;
		} else {
			if (midAdState == VideoAdState.AD_STATE_PLAYING) {
				if (midRollAd != null)
					ret = midRollAd.isAdPausing();
			} else if (postRollAdState == VideoAdState.AD_STATE_PLAYING) {
				if (postRollAd != null)
					ret = postRollAd.isAdPausing();
			} else if (postRollAdState == VideoAdState.AD_STATE_PREPARED) {
				ret = true;
			} else {
				// The main player is asked only in STATE_RUNNING with a non-null playerBase;
				// otherwise the result is false.
				if (playerState3 == PlayerMgrState.STATE_RUNNING && playerBase != null) {
					ret = this.playerBase.isPausing();
				}
			}
		}
		
		return ret;
	}

	/**
	 * Same as the main-player part of isPlaying but ignores every ad state.
	 */
	final boolean isRunningPlaying() {
		boolean ret = false;
		if (playerState3 == PlayerMgrState.STATE_RUNNING) {
			try {
				ret = playerBase.isPlaying();
			} catch (Exception e) {
				// report as not playing
			}
		}
		return ret;
	}
	
	@Override
	public boolean isContinuePlaying() {
		boolean ret = (playerState3 == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE);
		// True when either the continueFlag field or the STOPPED_CAN_CONTINUE state is set.
		if (continueFlag || ret) {
			ret = true;
		}
		return ret;
	}
	
	@Override
	public boolean isAdMidPagePresent() {
		boolean ret = false;
		// Priority is pre-roll, mid-roll, post-roll, then the danmu controller; adController2
		// answers only when none of those matches.
		if ((preAdState == VideoAdState.AD_STATE_PLAYING || preAdState == VideoAdState.AD_STATE_PREPARED) && adManager != null) {
			ret = adManager.isAdMidPagePresent();
		} else if ((midAdState == VideoAdState.AD_STATE_PLAYING || midAdState == VideoAdState.AD_STATE_PREPARED) && (midRollAd != null)) {
			ret = midRollAd.isAdMidPagePresent();
		} else if ((postRollAdState == VideoAdState.AD_STATE_PLAYING
				|| postRollAdState == VideoAdState.AD_STATE_PREPARED)
				&& (postRollAd != null)) {
			ret = postRollAd.isAdMidPagePresent();
		} else if (danmuAdState == VideoAdState.AD_STATE_PLAYING && adController3 != null) {
			ret = adController3.isAdMidPagePresent();
		} else if (adController2 != null){
            ret = adController2.isAdMidPagePresent();
        }
		
		return ret;
	}

	@Override
	public void removeAdMidPagePresent() {
		// Unlike isAdMidPagePresent, only PLAYING states are matched here, so for a
		// prepared-but-not-playing ad the request goes to adController2 if it exists.
		if ((preAdState == VideoAdState.AD_STATE_PLAYING) && adManager != null) {
			adManager.removeAdMidPagePresent();
		} else if ((midAdState == VideoAdState.AD_STATE_PLAYING) && (midRollAd != null)) {
			midRollAd.removeAdMidPagePresent();
		} else if ((postRollAdState == VideoAdState.AD_STATE_PLAYING)
				&& (postRollAd != null)) {
			postRollAd.removeAdMidPagePresent();
		} else if (danmuAdState == VideoAdState.AD_STATE_PLAYING && adController3 != null) {
			adController3.removeAdMidPagePresent();
		} else if (adController2 != null) {
            adController2.removeAdMidPagePresent();
        }
	}

	@Override
	public boolean isNeedPlayPostrollAd() {
		// True for any post-roll state from PREPARING through PLAYING.
		boolean ret = ((postRollAdState == VideoAdState.AD_STATE_PREPARING
				|| postRollAdState == VideoAdState.AD_STATE_PREPARED
				|| postRollAdState == VideoAdState.AD_STATE_PLAYING));
		return ret;
	}

	@Override
	public int getBufferPercent() {
		int ret = 0;
		
		// While an ad is paused the last value is frozen; before playback runs, or after it
		// completes, 0 is reported and stored.
		if (isAdPaused) {
			ret = bufferPercent;
		} else if (playerState3 == PlayerMgrState.STATE_IDLE
				|| playerState3 == PlayerMgrState.STATE_CGIING
				|| playerState3 == PlayerMgrState.STATE_CGIED
				|| playerState3 == PlayerMgrState.STATE_PREPARING
				|| playerState3 == PlayerMgrState.STATE_COMPLETE) {
			ret = bufferPercent = 0;
		} else {
			// Play type 4 always reports a full buffer.
			if (4 == playerVideoInfo.getPlayType()) {
				bufferPercent = 100;
				ret = 100;
			} else if (1 == playerVideoInfo.getPlayType() || 5 == playerVideoInfo.getPlayType()) {
				
				// For play types 1 and 5, an open cache in one of the two listed play modes
				// reports cache progress; any other case, an exception or an out-of-range value
				// falls through to playerBase.
				if (MediaPlayerConfig.PlayerConfig.is_shouq) {
					try {
						//外部地址的播放可以使用缓存来报百分比
						String playMode = playerVideoInfo.getPlayMode();
						if (!TextUtils.isEmpty(playMode) && (playMode.equals("cache_extend_video") || ((playMode.equals("extern_video_output")) && playerVideoInfo.getPlayType() == 5))
								&& cacheOpened) {
							long current = CacheManager.getInstance().getCurrentOffset(cacheTaskId);
							long total = CacheManager.getInstance().getTotalOffset(cacheTaskId);
							// A non-positive total returns 0 early, which also avoids dividing by
							// zero.
							if (total <= 0) {
								cachePercent = 0;
								bufferPercent = cachePercent;
								Logger.log("MediaPlayerManager.java", 0, 10, logTag, "getBufferPercent, proxy error, current: " + current + " total:" + total);
								return 0;
							}
							// Example: current 300 and total 1200 give 300*100/1200 = 25.
							cachePercent = (int) (current * 100 / total);
							bufferPercent = cachePercent;
							
							Logger.log("MediaPlayerManager.java", 0, 40, logTag, "getBufferPercent, mCachePercent:" + cachePercent + " current: " + current + " total:" + total);
							
							if (cachePercent >= 0 && cachePercent <= 100) {
								return cachePercent;
							}
							// An out-of-range value clears bufferPercent and the player value
							// below is used instead.
							bufferPercent = 0;
						}
					} catch (Exception exception) {
						Logger.log("MediaPlayerManager.java", 0, 40, logTag, exception.toString());
					}
				}
				
				
				if (playerBase != null ) {
					bufferPercent = playerBase.getBufferPercent();
					ret = bufferPercent;
				} else {
					ret = bufferPercent = 0;
				}
			} else if (playManager != null && (playManager.getDWType() == 3)) {
				if (playerBase != null) {
					bufferPercent = playerBase.getBufferPercent();
					ret = bufferPercent;
				} else {
					ret = bufferPercent = 0;
				}
			} else {
				// Loop mode never queries offsets and reports the last cache value only when it
				// reached 99 or 100, else 0.
				if (isLoop) {
					if (cachePercent >=99 && cachePercent <= 100) {
						ret = bufferPercent = cachePercent;
					} else {
						ret = bufferPercent = 0;
					}
					
					return ret;
				}
				
				long current = 0;
				long total = 0;
				if (playManager != null) {
					current = playManager.getCurrentOffset(playId);
					total = playManager.getTotalOffset(playId);
				}
				
				// A non-positive total returns 0 early and clears both cached values.
				if (total <= 0) {
					cachePercent = 0;
					bufferPercent = cachePercent;
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "getBufferPercent, error, current: " + current + " total:" + total);
					return 0;
				}
				
				// Example: current 50 and total 200 give 25; integer division truncates, so 199 of
				// 200 gives 99.
				ret = cachePercent = (int) (current * 100 / total);
				bufferPercent = ret;
				
				// A value outside 0..100 is reported and stored as 0, while cachePercent keeps the
				// raw value.
				if (ret < 0 || ret > 100) {
					ret = bufferPercent = 0;
				}
			}
		}
		return ret;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		adCallback.setOnVideoSizeChangedListener(listener);
	}
	
	@Override
	public void setOnCaptureImageListener(OnCaptureImageListener onCaptureImageListener) {
		adCallback.setOnCaptureImageListener(onCaptureImageListener);
	}

	@Override
	public void setOnNetVideoInfoListener(OnNetVideoInfoListener listener) {
		adCallback.setOnNetVideoInfoListener(listener);
	}

	@Override
	public void setOnAdClickedListener(OnAdClickedListener listener) {
		adCallback.setOnAdClickedListener(listener);		
	}
	
	@Override
	public void setOnLogoPositonlistener(OnLogoPositonlistener listener) {
		adCallback.setOnLogoPositonlistener(listener);
	}

	@Override
	public void setOnExternalSubtitleInfoListener(OnExternalSubtitleInfoListener listener){
		adCallback.setOnExternalSubtitleInfoListener(listener);
	}

	/**
	 * Manager state; it chooses which branch of the query methods and of playVideoAfterAd applies.
	 */
	PlayerMgrState playerState3;
	VideoAdState preAdState;
	VideoAdState postRollAdState;
	VideoAdState midAdState;
	VideoAdState danmuAdState;
	VideoAdState pauseAdState;
	
	/**
	 * When set, getCurrentPostion and getBufferPercent return their stored values instead of
	 * asking the player.
	 */
	boolean isAdPaused;	
	private boolean continueFlag;
	boolean isLoop;
	
	String logTag;

	/**
	 * -1 in either id makes getDownloadSpeed pass -1 to playManager.
	 */
	int playId;
	int livePlayId;

	Context appContext;
	Context context;
	IPlayerBase playerBase;
	IPlayManager playManager;
	private TVK_NetVideoInfo netVideoInfo;
	private boolean cacheOpened;
	AdController adController2;
	CornerAdController adController3;
	
	PreAdController adManager;
	MidRollAdController midRollAd;
	VideoAdPlayer postRollAd;
	
	
	TVK_PlayerVideoInfo playerVideoInfo;

	/**
	 * Error details kept so playVideoAfterAd can report an error that happened while an ad was
	 * showing.
	 */
	private PendingError pendingPlayParams;

	/**
	 * Synchronized, so two calls on the same manager cannot interleave; it reports the hand-off
	 * first and then acts on playerState3.
	 */
	private synchronized void playVideoAfterAd(boolean error) {
		reporter.reportPlayVideoAfterAd(error);
		
		if (PlayerMgrState.STATE_ERROR == playerState3) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoAfterAd, error state, on error");
			// The stored error is sent only when DefinitionHelper.notifyErrorAfterAd is set; in
			// the error state pendingPlayParams must then be non-null.
			if (DefinitionHelper.notifyErrorAfterAd) {
				notifyPlayError(pendingPlayParams.errorModel, pendingPlayParams.errorWhat, pendingPlayParams.errorExtra, pendingPlayParams.errorDetail, pendingPlayParams.errorInfo, pendingPlayParams.errorFlag);
			}
		} else if (PlayerMgrState.STATE_PREPARED == playerState3) {
			// The video prepared while the ad was playing, so the UI is told now.
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoAfterAd, video has prepared, so send to UI");
			if (adCallback != null)
				adCallback.onVideoPrepared(this);
		} else if (PlayerMgrState.STATE_PREPARING == playerState3) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoAfterAd, video preparing, just wait");
			if (adCallback != null)
				adCallback.onVideoPreparing(this);
		} else {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoAfterAd, mgrState: " + playerState3 + ", preAdState: " + preAdState);
			// Info has arrived but playback has not started; a preparing notice goes out unless
			// the ad ended in error, and then playback continues from the stored info.
			if (playerState3 == PlayerMgrState.STATE_CGIED) {
				if (adCallback != null && !error) {
					adCallback.onVideoPreparing(this);
				}

				// Play type 1 continues with the live info, types 4 and 5 with a direct URL, and
				// every other type with the on-demand video info.
				if (playerVideoInfo.getPlayType() == 1) {
					handleLiveInfoRet(liveProgInfo);
				} else if (playerVideoInfo.getPlayType() == 5 || playerVideoInfo.getPlayType() == 4) {
					playVideoWithUrl();
				} else {
					handleVideoInfoRet(videoInfo);
				}

			} else {
				// Any other state is only logged, and nothing else happens.
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoAfterAd, error state, mgrState: " + playerState3);
			}
		}
	}
	
}
