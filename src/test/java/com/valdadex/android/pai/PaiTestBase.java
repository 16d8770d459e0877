package com.valdadex.android.pai;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdadex.android.Screens;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.StubServer;

/** A fresh stand-in server for each test, and the agreement accepted as WelcomeActivity stores it. */
public abstract class PaiTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        SharedPrefs.putStringToFile(RuntimeEnvironment.getApplication(), "CheckAgreement", "agreeVersion", "1");
        MscApp.instance.initSdks();
    }

    @After
    public void stopServer() {
        UserSession.logout();
        Screens.endTest();
        server.stop();
        System.clearProperty("msc.server");
    }

    /** Sends one API call as the app does (params as key, value pairs) and returns its {"error","msg","data"}. */
    protected static JSONObject call(String api, Object... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        return JSON.parseObject(MscHttp.requestSync(RuntimeEnvironment.getApplication(), api, params)).getJSONObject(api);
    }

    /** The first TextView under root that shows exactly text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
