/*
 * Drives the private-message screens under Robolectric against the fake server's message store. A
 * JPush "notification opened" broadcast is routed through the welcome screen to the main screen's
 * message tab, and PrivatelyListActivity is opened directly for one talk. Each test logs in first,
 * so talks and stored rows are seen as that user. It then sends, refuses or deletes messages and
 * reads the server store afterwards to check what reached it. openPush and openPushExtras are
 * package-visible so other push tests reuse the same broadcast path.
 */
package com.valdadex.android.message;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.PrivatelyListActivity;
import com.valdadex.android.activity.WelcomeActivity;
import com.valdadex.android.user.UserTestBase;

import static com.valdadex.android.message.NotificationsTest.rowOf;
import static com.valdadex.android.Screens.settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Private messages: the talks list of the message tab, a talk, sending and deleting. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessagesTest extends UserTestBase {

    /** A push opened on the phone, broadcast by action to the app's package as JPush does, with extras {"url": url}. */
    static Activity openPush(String url) throws Exception {
        // Wraps the url as the only key of a JSON object: a url x gives the extras {"url":"x"}.
        return openPushExtras("{\"url\":\"" + url + "\"}");
    }

    /**
     * Passes the extras string as is, so callers may send a JSON object or, as PushTest does, a
     * bare link.
     */
    static Activity openPushExtras(String extras) throws Exception {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        // The broadcast is only handled once the main looper is idled. After that the receiver
        // must have started the welcome screen, which is then taken from the application's
        // started-activity queue.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome screen has to finish by itself before follow reads the activity it handed
        // over to. The assertion fails if waitFor reports that it never finished.
        Activity w = Screens.start(welcome).get();
        assertTrue(waitFor(w::isFinishing));
        return follow(w);
    }

    /**
     * Opens the talk with user id "2" from the host and returns the activity that start led to,
     * read through follow.
     */
    private static Activity talk(Activity host) throws Exception {
        PrivatelyListActivity.start(host, "2", "面点师傅");
        return follow(host);
    }

    /** Taps 发私信, which opens the input row with its send button. */
    private static void openInput(Activity a) {
        click(a, R.id.activity_privately_input_frame);
        // Counts as done only once the send button is on screen, because later steps type into and
        // tap this row.
        assertTrue(waitFor(() -> a.findViewById(R.id.activity_privately_send).isShown()));
    }

    @Test
    public void privatelyPushOpensTheTalksAndATalkOpensFromTheList() throws Exception {
        // Two messages of one second: the talk's row shows the later sent.
        for (String[] m : new String[][]{{"810", "汤里放点胡椒"}, {"811", "再加一勺醋"}}) {
            // Both rows share one dateline, so only insert order (pid 810, then 811) separates
            // them. The checks below expect 811's text in the talk's row and 810's text nowhere.
            server.store.insert("messages", com.alibaba.fastjson.JSON.parseObject("{\"pid\":\"" + m[0] + "\",\"uid\":\"3\",\"touid\":\"1\",\"message\":\""
                    + m[1] + "\",\"dateline\":\"1765560000\",\"unread\":\"1\"}"));
        }
        login("厨房小白", "secret1");
        // A type=privately link lands on MainActivity rather than on a single talk.
        Activity main = openPush("beautifulfoods://com.solvalor.com/open?type=privately");
        assertTrue(main instanceof MainActivity);
        // The message tab opens on its private page.
        assertTrue(waitFor(() -> main.findViewById(R.id.fragment_mainrecipe_news_viewpager) != null
                && ((ViewPager) main.findViewById(R.id.fragment_mainrecipe_news_viewpager)).getCurrentItem() == 1));
        // Simulates a page scroll on the pager before the rows are read. If the expected preview
        // never appears, the assertion message prints every visible text.
        Screens.pageScrolled(main.findViewById(R.id.fragment_mainrecipe_news_viewpager));
        assertTrue(Screens.texts(main).toString(), waitFor(() -> Screens.texts(main).contains("馒头要多发一会儿哦")));
        assertTrue(Screens.texts(main).contains("再加一勺醋"));
        assertFalse(Screens.texts(main).contains("汤里放点胡椒"));

        // Tapping the talk's row opens the conversation. Opening it must leave stored message 801
        // with unread "0".
        View row = rowOf(main, "馒头要多发一会儿哦");
        Screens.tap(row);
        Activity talk = follow(main);
        assertTrue(talk instanceof PrivatelyListActivity);
        assertFalse(Screens.texts(rowOf(talk, "馒头要多发一会儿哦")).contains("重试")); // a received message has nothing to retry
        assertEquals("0", server.store.find("messages", "pid", "801").getString("unread"));
    }

    @Test
    public void sentMessageShowsInTheTalkAndIsStored() throws Exception {
        login("厨房小白", "secret1");
        // rowOf is used only to wait for the seeded message row, and its result is dropped.
        Activity a = talk(host);
        rowOf(a, "馒头要多发一会儿哦");
        // The shown top row asks for older messages; while that fetch runs the screen drops a refresh.
        Screens.settle();
        openInput(a);
        type(a, R.id.activity_privately_input, "谢谢，明天再试一次");
        click(a, R.id.activity_privately_send);
        // The sent text must show as a row and be stored with sender uid 1 and recipient 2, the id
        // talk opened with. The input must also be cleared.
        rowOf(a, "谢谢，明天再试一次");
        JSONObject sent = server.store.find("messages", "message", "谢谢，明天再试一次");
        assertEquals("1", sent.getString("uid"));
        assertEquals("2", sent.getString("touid"));
        assertEquals("", text(a, R.id.activity_privately_input));
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        login("厨房小白", "secret1");
        Activity a = talk(host);
        rowOf(a, "馒头要多发一会儿哦");
        // Counted before sending, so the check compares against the store's own size rather than a
        // fixed number.
        int before = server.store.table("messages").size();
        openInput(a);
        type(a, R.id.activity_privately_input, "   ");
        click(a, R.id.activity_privately_send);
        // settle lets any send attempt run. Whitespace-only input must add no stored row and raise
        // no toast.
        settle();
        assertEquals(before, server.store.table("messages").size());
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletedMessageGoesForMeOnly() throws Exception {
        login("厨房小白", "secret1");
        Activity a = talk(host);
        rowOf(a, "馒头要多发一会儿哦");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen leaves delete mode 100 ms after it opens
        // The banner's right text switches the list into delete mode, which makes each row's
        // delete button available to tap.
        click(a, R.id.base_banner_righttext);
        Screens.tap(rowOf(a, "馒头要多发一会儿哦").findViewById(R.id.item_privatelylist_delete));
        assertTrue(waitFor(() -> !Screens.texts(a).contains("馒头要多发一会儿哦")));

        // Opening the talk afresh checks that the deletion reached the server, not just the shown
        // list.
        Activity again = talk(host);
        settle();
        assertFalse(Screens.texts(again).contains("馒头要多发一会儿哦"));

        // Logged in as the other party, the message still shows on their side, so deleting hides
        // it only for the one who deleted.
        login("面点师傅", "secret2");
        PrivatelyListActivity.start(host, "1", "厨房小白");
        rowOf(follow(host), "馒头要多发一会儿哦");
    }
}
