/*
 * Runnable that starts playback once the info request stage has finished, and runs only while the
 * manager is in STATE_CGIING. In shouq builds with play mode extern_video_output, cache_video or
 * cache_extend_video, it first looks for a cached copy. On a hit it sets the manager to STATE_IDLE
 * and plays the cache URL through openMediaPlayerByUrl. Otherwise it attaches the UI controller,
 * starts the video and, if asked, the ad danmu.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.AdCallback.Logger;
import com.tencent.qqlive.mediaplayer.AdCallback.DeviceUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.storage.cache.CacheManager;

class OpenMediaPlayerTask implements Runnable {
	final MediaPlayerManager owner;
	final TVK_PlayerVideoInfo videoInfo;

	OpenMediaPlayerTask(MediaPlayerManager mgr,
			TVK_PlayerVideoInfo tvk_PlayerVideoInfo) {
		this.owner = mgr;
		this.videoInfo = tvk_PlayerVideoInfo;
	}

	public void run() {
		// Any other state only produces a log line; nothing is started.
		if (this.owner.playerState3 != MediaPlayerManager$PlayerMgrState.STATE_CGIING) {
			Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag,
					"OpenMediaPlayer Error, state: " + this.owner.playerState3);
		} else {
			if ((MediaPlayerConfig$PlayerConfig.is_shouq)
					&& (this.owner.playerVideoInfo != null)
					&& (!TextUtils.isEmpty(this.owner.playerVideoInfo
							.getPlayMode()))
					&& ((this.owner.playerVideoInfo.getPlayMode().equals("extern_video_output"))
							|| (this.owner.playerVideoInfo.getPlayMode()
									.equals("cache_video")) || (this.owner.playerVideoInfo
							.getPlayMode().equals("cache_extend_video")))) {
				String str = null;
				try {
					// The cache key is the vid, a dot and the current definition, or ".msd" when
					// no definition is set; for example vid abc with definition hd gives "abc.hd".
					if (!TextUtils.isEmpty(this.owner.definition)) {
						str = this.owner.playerVideoInfo.getVid() + "."
								+ this.owner.definition;
					} else {
						str = this.owner.playerVideoInfo.getVid() + ".msd";
					}
					if (CacheManager.getInstance().hasCache(
							MediaPlayerConfig$PlayerConfig.cache_default_service_type, str, 1)) {
						// This first hit reuses the existing cacheTaskId for its play URL instead
						// of creating a task; state becomes IDLE before openMediaPlayerByUrl is
						// called.
						this.owner.playerState3 = MediaPlayerManager$PlayerMgrState.STATE_IDLE;
						String str2 = CacheManager.getInstance().getPlayUrl(
								this.owner.cacheTaskId);
						this.owner.openMediaPlayerByUrl(this.owner.context,
								str2, this.owner.startPosition,
								this.owner.extraParam, this.owner.userInfo,
								this.owner.playerVideoInfo);
						return;
					}
					// Only when the network is unavailable does it try every known definition, in
					// list order, and take the first one with a cached copy.
					if (!DeviceUtils.isNetworkAvailable(this.owner.context)) {
						if ((DefinitionNameMapper.getDefinitions() != null)
								&& (DefinitionNameMapper.getDefinitions().size() > 0)) {
							int i = 0;
							while (i < DefinitionNameMapper.getDefinitions().size()) {
								String str3 = this.owner.playerVideoInfo
										.getVid()
										+ "."
										+ ((String) DefinitionNameMapper.getDefinitions()
												.get(i));

								if (CacheManager
										.getInstance()
										.hasCache(MediaPlayerConfig$PlayerConfig.cache_default_service_type,
												str3, 1)) {
									this.owner.playerState3 = MediaPlayerManager$PlayerMgrState.STATE_IDLE;
									// Unlike the first hit path, this creates a new cache task for
									// the key it found and stores its id before asking for the
									// play URL.
									this.owner.cacheTaskId = CacheManager.getInstance()
											.createCacheTask(MediaPlayerConfig$PlayerConfig.cache_default_service_type,
													MediaPlayerConfig$PlayerConfig.preload_default_url,
													1, str3, 0L, 0);

									String str4 = CacheManager.getInstance().getPlayUrl(
											this.owner.cacheTaskId);
									this.owner.openMediaPlayerByUrl(
											this.owner.context, str4,
											this.owner.startPosition,
											this.owner.extraParam,
											this.owner.userInfo,
											this.owner.playerVideoInfo);
									return;
								} else {
									i++;
								}
							}
						}
					}
				} catch (Throwable localThrowable) {
					// A failed cache lookup is only logged; control then falls through to the
					// normal start below.
					Logger.logException(this.owner.logTag, localThrowable);
				}
			}
			// Reached when the mode is not a cache mode, no cache was found, or the lookup threw;
			// the UI controller is attached before the video starts.
			this.owner.attachUiController();
			this.owner.startVideo();
			// Checks the videoInfo given to this task, not owner.playerVideoInfo.
			if ((this.videoInfo != null) && (this.videoInfo.isNeedAdDanmu()))
				this.owner.startAdDanmu();
		}
	}
}
