package com.valdadex.android.util;

import com.valdadex.android.modle.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Start times of the recipe detail screens opened one from another. When more than MAX_OPEN are
 * open, the oldest is asked to close (event 10020 with its start time as "id").
 */
public class RecentIds {
    public static final int MAX_OPEN = 3;

    private static final List<Long> recent = new ArrayList<>();

    public static synchronized void addRecent(long id) {
        recent.add(id);
        while (recent.size() > MAX_OPEN) {
            EventMessage event = new EventMessage(10020);
            event.put("id", recent.remove(0));
            EventBus.getDefault().post(event);
        }
    }

    public static synchronized void removeRecent(long id) {
        recent.remove(Long.valueOf(id));
    }

    public static synchronized void clearRecent() {
        recent.clear();
    }
}
