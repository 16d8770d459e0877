package com.valdadex.android.content;

import static com.valdadex.android.Screens.login;
import static com.valdadex.android.message.NotificationsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.ActivityListActivity;
import com.valdadex.android.activity.DutyDetailActivity;
import com.valdadex.android.activity.DutyListActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.user.UserTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Events with their parts and posts, and the user's tasks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndDutiesTest extends UserTestBase {

    @Test
    public void runningEventFromTheListShowsItsPartsAndPosts() throws Exception {
        Activity list = open(ActivityListActivity::start);
        // The result is discarded: the list must show an ended event as well as the running one
        // tapped next.
        rowOf(list, "已结束");
        Screens.tap(rowOf(list, "进行中"));
        Activity a = follow(list);
        assertTrue(a instanceof ActivityDetailsActivity);
        // The info page lists the event's posts; the recipe part lists its recipe.
        assertTrue(Screens.texts(a).toString(), waitFor(() -> Screens.texts(a).contains("晒出你的拿手家常菜")));
        assertTrue(Screens.texts(a).toString(), Screens.texts(a).contains("菜谱"));
        assertTrue(Screens.texts(a).contains("笔记"));
        // An entry below the cover: the page scrolls up to it, and the banner shows the event's title and tabs.
        Screens.tap(rowOf(a, "第一次做番茄炒蛋").findViewById(R.id.item_feedlist_title01));
        assertEquals("203", started(a).getStringExtra("id"));
        assertTrue(Screens.texts(a).toString(), Screens.texts(a).contains("家常菜征集"));
        // Child 0 of the tab layout holds the tabs, and its child 1 is the second tab; the recipe
        // part it shows must list 葱油拌面.
        Screens.tap(((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.activity_activitydetail_banner_tablayout)).getChildAt(0)).getChildAt(1));
        assertTrue(Screens.texts(a).toString(), waitFor(() -> Screens.texts(a).contains("葱油拌面")));
    }

    @Test
    public void ignoredTaskMovesToTheIgnoredTab() throws Exception {
        login("厨房小白", "secret1");
        Activity list = open(DutyListActivity::launch);
        Screens.tap(rowOf(list, "做一道冬日汤羹"));
        Activity a = follow(list);
        assertTrue(a instanceof DutyDetailActivity);
        assertTrue(waitFor(() -> "做一道冬日汤羹".equals(text(a, R.id.lay_duty_detail_title))));
        assertEquals("10", text(a, R.id.lay_duty_detail_creditNum));

        click(a, R.id.lay_duty_detail_ignore);
        assertTrue(waitFor(() -> "已忽略".equals(text(a, R.id.lay_duty_detail_ignore))));
        // Task records keep lists of user ids: ignoredby for the users who ignored the task,
        // doneby for those who did it.
        JSONObject task = server.store.find("tasks", "taskid", "1301");
        assertTrue(task.getJSONArray("ignoredby").contains("1"));
        assertEquals("已忽略这个任务", ShadowToast.getTextOfLatestToast());

        // ignoretime maps a user id to a time in seconds. Tab 2 of a fresh list must show the date
        // line as that clock time followed by 忽略.
        assertEquals(clock(task.getJSONObject("ignoretime").getLongValue("1")) + "忽略", listed(2));
    }

    /** The time of day of a time today, as the duty lists show it. */
    private static String clock(long seconds) {
        // Seconds times 1000 gives the milliseconds Date takes. HH:mm is a 24-hour clock in the
        // default time zone, so it gives 18:05 rather than 6:05.
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
    }

    /** The date line of 做一道冬日汤羹 in the tab (1 done, 2 ignored) of the user's duty list. */
    private String listed(int tab) throws Exception {
        Activity list = open(DutyListActivity::launch);
        ((android.support.v4.view.ViewPager) list.findViewById(R.id.activity_ranking_viewpager)).setCurrentItem(tab, false);
        return ((TextView) rowOf(list, "做一道冬日汤羹").findViewById(R.id.item_dutylist_dateline)).getText().toString();
    }

    @Test
    public void doneTaskIsStoredAndShowsDone() throws Exception {
        login("厨房小白", "secret1");
        Activity a = open(h -> DutyDetailActivity.launch(h, "1301"));
        assertTrue(waitFor(() -> "做一道冬日汤羹".equals(text(a, R.id.lay_duty_detail_title))));
        click(a, R.id.lay_duty_detail_submit);
        assertTrue(waitFor(() -> server.store.find("tasks", "taskid", "1301").getJSONArray("doneby").contains("1")));
        // Tab 1 of a fresh list shows the done task with its donetime clock followed by 完成.
        assertEquals(clock(server.store.find("tasks", "taskid", "1301").getJSONObject("donetime").getLongValue("1")) + "完成", listed(1));
    }

    @Test
    public void anEndedEventLinksItsRulesAndWinners() throws Exception {
        // Inserts an ended event with its results shown: address is the rules page and drawurl is
        // the winners page, and each of the two buttons must open one of them.
        server.store.insert("events", com.alibaba.fastjson.JSON.parseObject("{\"id\":\"604\",\"classid\":\"1\",\"subject\":\"春卷大赛\","
                + "\"wappic\":\"/img/e604.png\",\"starttime\":1700000000,\"endtime\":1701000000,\"isshowresult\":\"1\","
                + "\"address\":\"https://m.recipesite.example/event/604/rules.html\",\"drawurl\":\"https://m.recipesite.example/event/604/winners.html\"}"));
        Activity a = open(h -> ActivityDetailsActivity.start(h, "604"));
        // For this event the upload button reads 获奖名单, and tapping it starts a screen carrying the
        // drawurl.
        assertTrue(waitFor(() -> "获奖名单".equals(text(a, R.id.activity_activitydetail_upload))));
        click(a, R.id.activity_activitydetail_upload);
        assertEquals("https://m.recipesite.example/event/604/winners.html", started(a).getStringExtra("url"));
        click(a, R.id.activity_activitydetail_rule);
        assertEquals(WebActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("https://m.recipesite.example/event/604/rules.html", started(a).getStringExtra("url"));
    }

    @Test
    public void aDailySignTaskDoneFromItsRowSignsTheUserIn() throws Exception {
        // Inserts a sign task that no one has done yet, with an empty doneby list.
        server.store.insert("tasks", com.alibaba.fastjson.JSON.parseObject("{\"taskid\":\"1310\",\"subject\":\"早起打卡\",\"type\":\"sign\","
                + "\"note\":\"七点前签到\",\"auditing\":\"1\",\"credit\":3,\"gold\":0,\"luckdraw\":0,\"doneby\":[]}"));
        login("厨房小白", "secret1");
        Activity list = open(DutyListActivity::launch);
        Screens.tap(rowOf(list, "早起打卡"));
        Activity a = follow(list);
        assertTrue(waitFor(() -> "早起打卡".equals(text(a, R.id.lay_duty_detail_title))));
        click(a, R.id.lay_duty_detail_submit);
        // The done dialog; closing it hands the list the done task.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
        // Signing in stores the date as yyyyMMdd on user "1"'s record; the test formats the
        // current date with the same pattern in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), server.store.user("1").getString("signdate"));
    }
}
