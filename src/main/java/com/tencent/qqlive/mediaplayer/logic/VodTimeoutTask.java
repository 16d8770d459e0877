/*
 * Runnable that ends the wait for a pre-roll ad on VOD playback and starts the video from the
 * manager's stored videoInfo. It checks and updates the manager's player and ad state fields
 * directly, and logs any exception instead of throwing it.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.AdCallback.Logger;

class VodTimeoutTask implements Runnable {
	final MediaPlayerManager owner;

	VodTimeoutTask(MediaPlayerManager paramMediaPlayerManager) {
		this.owner = paramMediaPlayerManager;
	}

	public void run() {
		try {
			// Acts only in STATE_CGIED with the pre-roll ad state CGIING, DONE or NONE; any other
			// ad state leaves everything unchanged.
			if ((this.owner.playerState3 == MediaPlayerManager$PlayerMgrState.STATE_CGIED)
					&& ((MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.owner.preAdState)
							|| (MediaPlayerManager$VideoAdState.AD_STATE_DONE == this.owner.preAdState) || (MediaPlayerManager$VideoAdState.AD_STATE_NONE == this.owner.preAdState))) {
				Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag,
						"onPlayInfoData vod timeout, need play video");
				if (this.owner.adCallback != null)
					this.owner.adCallback.onAdTimeout(this.owner);
				// A pre-roll request still in progress is stopped, released and removed from the
				// manager.
				if ((MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.owner.preAdState)
						&& (this.owner.adManager != null)) {
					this.owner.adManager.stop();
					this.owner.adManager.release();
					this.owner.adManager = null;
				}
				// The ad is marked DONE before the saved videoInfo goes to handleVideoInfoRet, so
				// that path sees the ad as finished.
				this.owner.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
				this.owner.handleVideoInfoRet(this.owner.videoInfo);
			} else if ((this.owner.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PLAYING)
					&& (this.owner.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PREPARING)
					&& (this.owner.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED));
		} catch (Exception e) {
			// Failures are logged, not rethrown, so the task's runner never sees them.
			Logger.logException(this.owner.logTag, e);
		}
	}
}
