package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.ActivityDetailsNew;
import com.solvalor.activity.DutyDetail;
import com.solvalor.activity.DutyMyList;
import com.solvalor.activity.EventActivity;
import com.solvalor.activity.EventUserInfoInput;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The middle tree's events and duties, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndDutiesTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
        System.clearProperty("msc.server");
        UserSession.logout(RuntimeEnvironment.getApplication());
    }

    /** Signs in to the middle tree with the server's login, keeping the user as its login screen does. */
    static void signIn(String username, String password) {
        String[] data = new String[1];
        ApiClient.post(RuntimeEnvironment.getApplication(), "user_userLogin", new Object[] {"username", username, "password", password},
                ApiClient.DATA, null, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        data[0] = (String) result;
                    }
                });
        assertTrue(Screens.waitUntil(() -> data[0] != null));
        UserInfoData info = JSON.parseObject(data[0], UserInfoData.class);
        info.sid = JSON.parseObject(data[0]).getString("session");
        UserSession.save(info, info.uid, info.username);
    }

    /** Lets the middle tree's requests still out finish and reach their screens. */
    static void settle() {
        okhttp3.Dispatcher d = ApiClient.httpClient().dispatcher();
        Screens.waitUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
    }

    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View shows(Activity a, String text) throws InterruptedException {
        View v = MainScreensTest.waitForText(a.getWindow().getDecorView(), text);
        if (v == null) MainScreensTest.dump(a.getWindow().getDecorView(), "");
        assertNotNull(text, v);
        return v;
    }

    @Test
    public void eventListShowsEachStateAndTheDetailShowsTheWorksSent() throws Exception {
        EventActivity list = start(EventActivity.class);
        shows(list, "进行中");
        shows(list, "已结束");

        ActivityDetailsNew detail = start(ActivityDetailsNew.class, "id", "601");
        shows(detail, "1人参与");
        shows(detail, "葱油拌面");
    }

    @Test
    public void joiningAnEventSavesTheDetailsTyped() throws Exception {
        signIn("厨房小白", "secret1");
        ApiClient.saveAddress(RuntimeEnvironment.getApplication(), "小白", "13800000001", "北京", "北京", "海淀区", "中关村大街1号",
                new ResultCallback() { });
        settle();
        EventUserInfoInput input = start(EventUserInfoInput.class, "id", "601");
        EditText name = input.findViewById(R.id.event_userinfo_name);
        assertTrue(Screens.waitUntil(() -> "小白".equals(name.getText().toString())));
        name.setText("小白同学");
        input.findViewById(R.id.event_userinfo_ok).performClick();
        settle();
        assertEquals("小白同学", server.store.user("1").getString("realname"));
        assertTrue(input.isFinishing());
    }

    @Test
    public void aDutyIsListedAndIgnored() throws Exception {
        signIn("厨房小白", "secret1");
        DutyMyList list = start(DutyMyList.class);
        shows(list, "做一道冬日汤羹");

        DutyDetail detail = start(DutyDetail.class, "id", "1301");
        View ignore = shows(detail, "忽略");
        ignore.performClick();
        shows(detail, "已忽略");
        JSONObject task = server.store.find("tasks", "taskid", "1301");
        assertTrue(task.getJSONArray("ignoredby").contains("1"));
    }

    @Test
    public void aSubmittedDutyIsDoneForTheUser() throws Exception {
        signIn("厨房小白", "secret1");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DutyDetail detail = start(DutyDetail.class, "id", "1301");
        View submit = shows(detail, "我已完成，领取奖励");
        submit.performClick();
        settle();
        assertTrue(server.store.find("tasks", "taskid", "1301").getJSONArray("doneby").contains("1"));
    }
}
