package com.solvalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * A fresh stand-in server per test, the app pointed at it, the permissions the middle screens ask
 * for granted; screens started by their Intents, a signed-in user and picked pictures.
 */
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

    /** Signs the middle tree's session in as a user of the server, through its login. */
    static void signIn(String username, String password) {
        com.valdadex.android.core.MscHttp.initHttpClient(RuntimeEnvironment.getApplication());
        Screens.login(username, password);
        UserInfoData info = new UserInfoData();
        info.uid = com.valdadex.android.core.UserSession.getUid();
        info.username = username;
        info.sid = com.valdadex.android.core.UserSession.getSession();
        com.solvalor.sdk.UserSession.save(info, info.uid, username);
    }

    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) intent.putExtra((String) extras[i], (String) extras[i + 1]);
            else intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Hands the screen, as its picture picker would under requestCode, small PNGs of the given colours written to temp files. */
    static void pick(Activity screen, int requestCode, int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            File f = File.createTempFile("pic", ".png");
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getPath());
        }
        shadowOf(screen).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }
}
