// Plain stand-in for Baidu Mobile Statistics (mobstat) settings: analytics are no-ops here.
package com.baidu.mobstat;

public class MtjConfig {
    public enum FeedTrackStrategy {
        TRACK_ALL, TRACK_SINGLE, TRACK_NONE
    }
}
