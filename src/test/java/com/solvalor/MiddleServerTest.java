package com.solvalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The stand-in server for each test of the middle tree's screens, the permissions they ask for granted. */
public abstract class MiddleServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // the signed-in user is kept in static fields, which outlive an earlier test's application
        UserSession.logout(RuntimeEnvironment.getApplication());
    }

    /** Signs in through the middle tree's client and keeps the user's profile, as its login screen does. */
    protected static void signIn(String username, String password) {
        ApiClient.login(RuntimeEnvironment.getApplication(), username, password, new ResultCallback() {
            @Override
            public void onSuccess(Object uid) {
                ApiClient.getUserInfo(RuntimeEnvironment.getApplication(), String.valueOf(uid), new ResultCallback() {
                    @Override
                    public void onSuccess(Object info) {
                        UserSession.save((UserInfoData) info, ((UserInfoData) info).uid, username);
                    }
                });
            }
        });
        Screens.waitUntil(() -> UserSession.getValue("dateline") != null && username.equals(UserSession.getUserName()));
    }

    /** Waits until the screen shows text (list rows included), at most ~10 s. */
    protected static boolean shows(View root, String text) {
        return Screens.waitUntil(() -> MainScreensTest.find(root, text) != null);
    }

    /** Lets the screens' requests still out reach them before the server stops. */
    @After
    public void stopServer() {
        okhttp3.Dispatcher dispatcher = ApiClient.httpClient().dispatcher();
        Screens.waitUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        server.stop();
        System.clearProperty("msc.server");
    }
}
