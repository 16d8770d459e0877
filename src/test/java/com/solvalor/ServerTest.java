package com.solvalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solvalor.core.ApiClient;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A fresh stand-in server per test, the app pointed at it, the permissions the middle screens ask for granted. */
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

    /** Lets the requests of both trees' clients finish before the server stops. */
    @After
    public void stopServer() {
        okhttp3.Dispatcher calls = ApiClient.httpClient().dispatcher();
        Screens.waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        Screens.settle();
        server.stop();
        System.clearProperty("msc.server");
    }
}
