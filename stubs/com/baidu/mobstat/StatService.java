// Plain stand-in for Baidu Mobile Statistics (mobstat): every call is a no-op, nothing is sent.
package com.baidu.mobstat;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class StatService {
    public static void start(Context context) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void setFeedTrack(MtjConfig.FeedTrackStrategy strategy) {
    }

    public static void autoTrace(Context context, boolean trackActivity, boolean trackFragment) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    /**
     * Here the event id and label are dropped, while Baidu mobstat records them as a custom event
     * to upload.
     */
    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
    }

    public static void setListName(View list, String name) {
    }

    public static void enableListTrack(View list) {
    }
}
