package com.solvalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server per test of the middle tree's screens, the permissions they ask for, and its sign-in. */
public abstract class ServerTestBase extends com.jallafen.tianxiameishi.android.activity.ServerTestBase {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs before the server stops. */
    @After
    public void settleRequests() {
        settle();
    }

    /** Lets the middle client's requests finish and their answers reach the screens. */
    static void settle() {
        okhttp3.Dispatcher d = ApiClient.httpClient().dispatcher();
        Screens.waitUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        Screens.settle();
    }

    /** Signs in through the server's login and keeps its session as the middle tree's login does. */
    void login(String username, String password) throws Exception {
        String p = "{\"m\":{\"user_userLogin\":{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}}}";
        okhttp3.Request post = new okhttp3.Request.Builder().url(server.url() + "/api.php").post(new okhttp3.FormBody.Builder().add("p", p).build()).build();
        try (okhttp3.Response answer = ApiClient.httpClient().newCall(post).execute()) {
            JSONObject user = JSONObject.parseObject(answer.body().string()).getJSONObject("user_userLogin").getJSONObject("data");
            UserInfoData info = new UserInfoData();
            info.uid = user.getString("uid");
            info.username = username;
            info.sid = user.getString("session");
            UserSession.save(info, info.uid, username);
        }
    }

    /** Starts a screen by its Intent with text extras, as the program does. */
    static Activity open(Class<? extends Activity> screen, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Screens.start(intent).get();
    }

    /** Waits until the screen shows the text (list rows included). */
    static boolean shows(Activity screen, String text) {
        return Screens.waitUntil(() -> MainScreensTest.find(screen.getWindow().getDecorView(), text) != null);
    }

    /** Waits until the screen's web view is given a page holding the text. */
    static boolean showsPage(Activity screen, String text) {
        return Screens.waitUntil(() -> {
            WebView web = webView(screen.getWindow().getDecorView());
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
        });
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
