/*
 * Applies the player configuration that travels with the current video: when playerVideoInfo has a
 * config map holding a "playerconfig" entry, that string is parsed as JSON and handed to
 * MediaPlayerConfig.parsePlayerConfig.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import org.json.JSONObject;

class MediaPlayerManager$22
implements Runnable {
    final MediaPlayerManager our;

    MediaPlayerManager$22(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        if (this.our.playerVideoInfo == null) return;
        if (this.our.playerVideoInfo.getConfigMap() == null) return;
        if (!this.our.playerVideoInfo.getConfigMap().containsKey("playerconfig")) return;
        try {
            // A value that is not a String, or not valid JSON, throws here; the catch only logs
            // it, and run returns normally.
            JSONObject jSONObject = new JSONObject((String) this.our.playerVideoInfo.getConfigMap().get("playerconfig"));
            MediaPlayerConfig.parsePlayerConfig(jSONObject);
        }
        catch (Throwable throwable) {
            Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "OpenMediaPlayer, configJson Exception = " + throwable.toString());
        }
    }
}
