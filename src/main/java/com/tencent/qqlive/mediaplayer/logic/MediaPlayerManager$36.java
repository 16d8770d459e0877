/*
 * Applies both configs that travel with the current video: "playerconfig" is parsed as JSON for
 * MediaPlayerConfig.parsePlayerConfig, and "adconfig" is passed to parseAdConfig as a raw string.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import org.json.JSONObject;

class MediaPlayerManager$36
implements Runnable {
    final MediaPlayerManager our;

    MediaPlayerManager$36(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        if (this.our.playerVideoInfo == null) {
            return;
        }
        if (this.our.playerVideoInfo.getConfigMap() == null) {
            return;
        }
        // Each key has its own try, so a bad player config does not stop the ad config from being
        // applied.
        if (this.our.playerVideoInfo.getConfigMap().containsKey("playerconfig")) {
            try {
                JSONObject jSONObject = new JSONObject((String) this.our.playerVideoInfo.getConfigMap().get("playerconfig"));
                MediaPlayerConfig.parsePlayerConfig(jSONObject);
            }
            catch (Throwable throwable) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "OpenMediaPlayer, configJson Exception = " + throwable.toString());
            }
        }
        // The ad config is applied after the player config; with no playerVideoInfo or no config
        // map, neither one is applied.
        if (this.our.playerVideoInfo.getConfigMap().containsKey("adconfig")) {
            try {
                String string = (String) this.our.playerVideoInfo.getConfigMap().get("adconfig");
                MediaPlayerConfig.parseAdConfig(string);
            }
            catch (Throwable throwable) {
                Logger.log("MediaPlayerManager.java", 0, 10, this.our.logTag, "OpenMediaPlayer, configJson Exception = " + throwable.toString());
            }
        }
    }
}
