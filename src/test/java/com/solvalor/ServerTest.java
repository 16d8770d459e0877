package com.solvalor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the middle tree's screen tests: a fresh stand-in server for each test, the app pointed
 * at it and the host's permissions granted; afterwards the requests settle and the user is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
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

    /** Signs in as 厨房小白 and saves a delivery address through the app's client. */
    static void signInWithAddress() {
        signIn("厨房小白", "secret1");
        ApiClient.saveAddress(RuntimeEnvironment.getApplication(), "小白", "13800000001", "北京", "北京", "海淀区", "中关村大街1号",
                new ResultCallback() { });
        settle();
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
}
