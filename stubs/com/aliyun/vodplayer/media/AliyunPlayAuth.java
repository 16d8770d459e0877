// Plain stand-in for the older Aliyun VOD player's VID + play-auth source. It extends the newer
// VidAuth here so that the one stand-in player view takes both generations' sources.
package com.aliyun.vodplayer.media;

import com.aliyun.player.source.VidAuth;

public class AliyunPlayAuth extends VidAuth {
    private String quality;

    public static class AliyunPlayAuthBuilder {
        private String vid;
        private String playAuth;
        private String quality;

        public void setVid(String vid) {
            this.vid = vid;
        }

        public void setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public AliyunPlayAuth build() {
            AliyunPlayAuth auth = new AliyunPlayAuth();
            auth.setVid(vid);
            auth.setPlayAuth(playAuth);
            auth.quality = quality;
            return auth;
        }
    }
}
