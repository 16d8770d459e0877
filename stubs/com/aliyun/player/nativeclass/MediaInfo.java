// Plain stand-in for the Aliyun player's media information; the stand-in player never loads a
// medium, so it never hands one out.
package com.aliyun.player.nativeclass;

public class MediaInfo {
    private int duration;

    public int getDuration() {
        return duration;
    }
}
