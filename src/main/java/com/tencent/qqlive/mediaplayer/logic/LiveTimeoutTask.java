/*
 * Runnable that ends the wait for a pre-roll ad on a live stream and starts the video from the
 * live program info stored in the manager. It reads and writes the manager's player state and ad
 * state fields directly, and catches any exception so nothing escapes run().
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.AdCallback.Logger;

class LiveTimeoutTask implements Runnable {
	final MediaPlayerManager owner;

	LiveTimeoutTask(MediaPlayerManager mgr) {
		this.owner = mgr;
	}

	public void run() {
		try {
			// Acts only when the player state is STATE_CGIED and the pre-roll ad state is CGIING,
			// DONE or NONE; in any other ad state the task does nothing.
			if ((this.owner.playerState3 == MediaPlayerManager$PlayerMgrState.STATE_CGIED)
					&& ((MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.owner.preAdState)
							|| (MediaPlayerManager$VideoAdState.AD_STATE_DONE == this.owner.preAdState) || (MediaPlayerManager$VideoAdState.AD_STATE_NONE == this.owner.preAdState))) {
				Logger.log("MediaPlayerManager.java", 0, 40, this.owner.logTag,
						"onGetLiveInfoSucceed live timeout, need play video");
				if (this.owner.adCallback != null)
					this.owner.adCallback.onAdTimeout(this.owner);
				// An ad that is still being requested is stopped, released and dropped, so the
				// manager no longer holds it.
				if ((MediaPlayerManager$VideoAdState.AD_STATE_CGIING == this.owner.preAdState)
						&& (this.owner.adManager != null)) {
					this.owner.adManager.stop();
					this.owner.adManager.release();
					this.owner.adManager = null;
				}
				// Marked DONE before the saved liveProgInfo is handed to handleLiveInfoRet, so the
				// ad state is already settled when the video path runs.
				this.owner.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
				this.owner.handleLiveInfoRet(this.owner.liveProgInfo);
			} else if ((this.owner.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PLAYING)
					&& (this.owner.preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PREPARING)
					&& (this.owner.preAdState == MediaPlayerManager$VideoAdState.AD_STATE_PREPARED));
		} catch (Exception e) {
			Logger.logException(this.owner.logTag, e);
		}
	}
}
