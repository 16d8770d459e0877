/*
 * Drives the event and duty screens through Robolectric against the server that ServerTest holds,
 * checking what each screen shows and what server.store holds afterwards. Each test opens a screen
 * with open, waits for text with shows or Screens.waitUntil, acts through taps, drags or a
 * broadcast, then reads the store for the saved effect. Tests that act for a user call signIn or
 * signInWithAddress first. The helpers today and listed rebuild the date line a duty list shows,
 * so an ignored or submitted duty is checked on the list as well as in the store.
 */
package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.ActivityDetails;
import com.solvalor.activity.ActivityDetailsNew;
import com.solvalor.activity.DutyDetail;
import com.solvalor.activity.DutyMyList;
import com.solvalor.activity.EventChildListActivity;
import com.solvalor.activity.EventActivity;
import com.solvalor.activity.EventUserInfoInput;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.widget.wheel.WheelView;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import stubserver.SolvalorShopApis;

/** The middle tree's events and duties, against the stand-in server. */
public class EventsAndDutiesTest extends ServerTest {
    @Test
    public void eventListShowsEachStateAndTheDetailShowsTheWorksSent() throws Exception {
        // Both state labels are waited for before the event's title; the title is then looked for
        // a second time under the main screen's tab frag_main_tab04_lay.
        EventActivity list = open(EventActivity.class);
        shows(list, "进行中");
        shows(list, "已结束");
        assertTrue(Screens.waitUntil(() -> onScreen(root(list), "家常菜征集") != null));
        MainActivity main = open(MainActivity.class);
        Screens.tap(main.findViewById(R.id.frag_main_tab04_lay));
        shows(main, "家常菜征集");

        // Event 601's newer detail screen must show its count of joiners, a work sent to it and a
        // tag, and no view may show the literal text "null".
        ActivityDetailsNew detail = open(ActivityDetailsNew.class, "id", "601");
        shows(detail, "1人参与");
        shows(detail, "葱油拌面");
        shows(detail, "家常菜菜谱");
        assertNull(MainScreensTest.find(root(detail), "null"));
    }

    @Test
    public void aPaiLikedWithADoubleTapStillOpensOnALaterTap() throws Exception {
        signIn("厨房小白", "secret1");
        Collections.reverse(server.store.find("events", "id", "601").getJSONArray("children")); // its notes part first: an event of pai
        ActivityDetails detail = open(ActivityDetails.class, "id", "601");
        shows(detail, "第一次做番茄炒蛋");
        settle();
        ListView list = detail.findViewById(R.id.activity_detail_listview);
        list.setSelection(list.getCount() - 2); // the pai, the last row
        View[] row = new View[1];
        assertTrue(Screens.waitUntil(() -> (row[0] = onScreen(root(detail), "第一次做番茄炒蛋")) != null));
        // The double tap likes the pai, and the wait on one likes row for id 203 makes sure the
        // like reached the store before the single tap is tried.
        Screens.doubleTap(list, row[0]);
        assertTrue(Screens.waitUntil(() -> server.store.count("likes", l -> "203".equals(l.getString("id"))) == 1));
        // A later single tap must still start the pai's own detail screen.
        tap(detail, "第一次做番茄炒蛋");
        // peekNextStartedActivity only looks at the queue, so the started intent is then taken
        // with getNextStartedActivity to read its class.
        assertTrue(Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
        assertEquals(PaiDetailsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVideosSentToAnEventAreListedForTheUser() throws Exception {
        // The extras type 0, classid 104 and tid 601 pick the list, and 葱油拌面 must appear in it.
        shows(open(EventChildListActivity.class, "type", "0", "classid", "104", "tid", "601"), "葱油拌面");
    }

    @Test
    public void anEmptyNextPageOfAnEventsWorksKeepsTheWorksShown() throws Exception {
        for (int i = 0; i < 19; i++) { // 20 works: the next page is empty
            // Each copy is a clone of recipe 105 given a new id from 900 to 918, so no id repeats.
            JSONObject recipe = (JSONObject) server.store.find("recipes", "id", "105").clone();
            recipe.put("id", String.valueOf(900 + i));
            server.store.insert("recipes", recipe);
        }
        EventChildListActivity works = open(EventChildListActivity.class, "type", "1", "classid", "100", "tid", "601");
        shows(works, "葱油拌面");
        ListView list = works.findViewById(R.id.home_listview_id);
        // Scrolling to the last row asks for the next page; its empty answer must end in the 没有更多了
        // footer while the list itself stays VISIBLE.
        list.setSelection(list.getCount() - 1);
        assertTrue(Screens.waitUntil(() -> onScreen(root(works), "没有更多了") != null));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void joiningAnEventSavesTheDetailsTyped() throws Exception {
        signInWithAddress();
        settle();
        EventUserInfoInput input = open(EventUserInfoInput.class, "id", "601");
        EditText name = input.findViewById(R.id.event_userinfo_name);
        // The name field fills in after the screen opens, so it is waited for before being
        // overwritten; typing first could be replaced by the loaded value.
        assertTrue(Screens.waitUntil(() -> "小白".equals(name.getText().toString())));
        name.setText("小白同学");
        Screens.tap(input.findViewById(R.id.event_userinfo_adr));
        // The area picker opens as a popup window, reached through the application shadow's latest
        // popup, and it starts at the province level.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("请选择省份", ((TextView) popup.findViewById(R.id.city_pop_type_text)).getText().toString());
        // a drag past either end of the list stops at the last or the first province
        WheelView wheel = popup.findViewById(R.id.city_pop_list);
        drag(wheel, -100000);
        assertEquals(wheel.getAdapter().getItemsCount() - 1, wheel.getCurrentItem());
        drag(wheel, 100000);
        assertEquals(0, wheel.getCurrentItem());
        // Each pass moves the wheel one row and confirms, going from province to city to district,
        // and the third confirm writes the joined address into the field.
        for (int level = 0; level < 3; level++) {
            Screens.scrollOneRow(popup.findViewById(R.id.city_pop_list));
            Screens.tap(popup.findViewById(R.id.city_pop_ok));
        }
        assertEquals("广东省深圳市福田区", ((TextView) input.findViewById(R.id.event_userinfo_adr)).getText().toString());
        // Submitting saves realname and the three area parts on user 1 and finishes the screen.
        tap(input, "提交");
        settle();
        JSONObject user = server.store.user("1");
        assertEquals("小白同学", user.getString("realname"));
        // The three stored parts, joined in order, must give back the text the field showed.
        assertEquals("广东省深圳市福田区", user.getString("province") + user.getString("city") + user.getString("district"));
        assertTrue(input.isFinishing());
    }

    @Test
    public void theAreaPickerOpenedAgainTakesTheEntriesItShows() throws Exception {
        signIn("厨房小白", "secret1");
        EventUserInfoInput input = open(EventUserInfoInput.class, "id", "601");
        TextView address = input.findViewById(R.id.event_userinfo_adr);
        Screens.tap(address);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View wheel = popup.findViewById(R.id.city_pop_list), ok = popup.findViewById(R.id.city_pop_ok);
        // One row down and confirm picks the province, one row down and confirm the city, and a
        // plain confirm the district the wheel shows first.
        Screens.scrollOneRow(wheel);
        Screens.tap(ok);
        Screens.scrollOneRow(wheel);
        Screens.tap(ok);
        Screens.tap(ok);
        assertEquals("广东省深圳市南山区", address.getText().toString());
        // Opened again, the picker must start over from the first province it lists rather than
        // the rows scrolled to before.
        Screens.tap(address);
        Screens.tap(ok); // 北京市 has one city: its districts come next
        Screens.tap(ok);
        assertEquals("北京市北京市东城区", address.getText().toString());
    }

    /** Drags the wheel by dy pixels (down when positive). */
    private static void drag(View wheel, float dy) {
        // Down at y 0, then move and up at y dy, all at x 10 and event time 0, so the wheel takes
        // the whole distance in one move.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, dy, 0));
    }

    @Test
    public void aDutyIsListedAndIgnored() throws Exception {
        signIn("厨房小白", "secret1");
        DutyMyList list = open(DutyMyList.class);
        // The duty's range is two days in the yyyy年MM月dd日 form joined by " - ".
        shows(list, "做一道冬日汤羹");
        shows(list, "2025年10月09日 - 2037年12月31日");

        tap(list, "做一道冬日汤羹");
        // Screens.follow opens the screen that the tapped row started.
        DutyDetail detail = (DutyDetail) Screens.follow(list).get();
        View ignore = shows(detail, "忽略");
        // settle lets the detail finish loading before the ignore button is tapped.
        settle();
        Screens.tap(ignore);
        shows(detail, "已忽略");
        JSONObject task = server.store.find("tasks", "taskid", "1301");
        // Ignoring adds user id 1 to the task's ignoredby array, and the 已忽略 tab then dates the
        // row with today followed by 忽略.
        assertTrue(task.getJSONArray("ignoredby").contains("1"));
        assertEquals(today() + "忽略", listed("已忽略"));
    }

    @Test
    public void aSignInWhileTheDutiesAreShownAddsNoPages() throws Exception {
        signIn("厨房小白", "secret1");
        DutyMyList list = open(DutyMyList.class);
        shows(list, "做一道冬日汤羹");
        list.sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(0)); // a sign-in, as the daily sign-in screen reports one
        shadowOf(Looper.getMainLooper()).idle();
        // The pager must still hold three pages after the broadcast, so reloading for a sign-in
        // may not add the tabs again.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.lay_tab_change_viewpager)).getAdapter().getCount());
    }

    /** Today as the duty lists show a day. */
    private static String today() {
        // Formats the device clock with Locale.CHINA in the zero-padded yyyy年MM月dd日 form the duty
        // rows use.
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
    }

    /** The date line of 做一道冬日汤羹 in the tab of the user's duty list. */
    private static String listed(String tab) throws Exception {
        // Opens a fresh duty list, waits for the 我的任务 header and lets it settle before switching
        // to the tab named.
        DutyMyList list = open(DutyMyList.class);
        shows(list, "我的任务");
        settle();
        tap(list, tab);
        View row = shows(list, "做一道冬日汤羹");
        // The title view's parent is the row, whose item_dutylist_dateline view holds the date
        // text.
        return ((TextView) ((View) row.getParent()).findViewById(R.id.item_dutylist_dateline)).getText().toString();
    }

    @Test
    public void aSubmittedDutyIsDoneForTheUser() throws Exception {
        signIn("厨房小白", "secret1");
        // External storage is reported as mounted before the detail screen opens.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DutyDetail detail = open(DutyDetail.class, "id", "1301");
        View submit = shows(detail, "我已完成，领取奖励");
        JSONObject user = server.store.user("1");
        // The three balances are read before the tap so the rewards are checked as differences:
        // credit rises by 10, addluckdraw by 1 and gold by 2, so a user with 50 credit ends with
        // 60.
        int credit = user.getIntValue("credit"), clovers = user.getIntValue("addluckdraw"), gold = SolvalorShopApis.gold(server.store, "1");
        Screens.tap(submit);
        settle();
        // The task's doneby array gets user id 1, and the 已完成 tab dates the row with today
        // followed by 完成.
        assertTrue(server.store.find("tasks", "taskid", "1301").getJSONArray("doneby").contains("1"));
        assertEquals(credit + 10, user.getIntValue("credit"));
        assertEquals(clovers + 1, user.getIntValue("addluckdraw"));
        assertEquals(gold + 2, SolvalorShopApis.gold(server.store, "1"));
        assertEquals(today() + "完成", listed("已完成"));
    }
}
