/*
 * Drives RecentIds through its static calls and counts the close requests it posts on the default
 * EventBus. These arrive as type 10020 messages that carry the id of the screen to close. An id
 * removed before it ages out does not count toward the three, and after clearRecent no earlier id
 * is left to close.
 */
package com.valdadex.android.util;

import static org.junit.Assert.assertEquals;

import com.valdadex.android.modle.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Recipe detail screens opened one from another: beyond three, the oldest is told to close. */
@RunWith(RobolectricTestRunner.class)
public class RecentIdsTest {
    /**
     * EventBus's default thread mode delivers on the posting thread, so ids are added before
     * addRecent returns.
     */
    private final List<Long> closed = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage event) {
        if (event.getType() == 10020) closed.add(event.getLong("id"));
    }

    @Before
    public void register() {
        // The recent ids live in static state that outlives a test, so they are emptied first.
        RecentIds.clearRecent();
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theFourthScreenClosesTheOldestStillOpen() {
        RecentIds.addRecent(1);
        RecentIds.addRecent(2);
        // Id 2 leaves at once, so after 3 and 4 the open ids are 1, 3 and 4. That is three, so
        // nothing is closed yet.
        RecentIds.removeRecent(2);
        RecentIds.addRecent(3);
        RecentIds.addRecent(4);
        assertEquals(0, closed.size());

        // A fourth open id pushes out the oldest, which is 1.
        RecentIds.addRecent(5);
        assertEquals(1, closed.size());
        assertEquals(1L, (long) closed.get(0));

        RecentIds.clearRecent();
        // After the clear, 6 is the only open id, so no new close request is posted.
        RecentIds.addRecent(6);
        assertEquals(1, closed.size());
    }
}
