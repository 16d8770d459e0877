package com.valdadex.android.recipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.Screens;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.SharedPrefs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import stubserver.StubServer;

/** A tall screen (whole short lists shown), the stand-in server for the recipe tests, the agreement accepted as WelcomeActivity stores it, and a login. */
@Config(qualifiers = "h1200dp")
public abstract class RecipeTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("msc.server");
    }

    @After
    public void settle() {
        Screens.settle();
    }

    @Before
    public void acceptAgreement() {
        SharedPrefs.putStringToFile(RuntimeEnvironment.getApplication(), "CheckAgreement", "agreeVersion", "1");
        MscApp.instance.initSdks();
    }

    /** Signs in through the server's login, as the login screen does. */
    protected static void login(String username, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        String body = MscHttp.requestSync(RuntimeEnvironment.getApplication(), "user_userLogin", params);
        UserSession.login(JSON.parseObject(JSON.parseObject(body).getJSONObject("user_userLogin").getString("data"), UserInfoModle.class));
    }

    /** The list row (a child of a RecyclerView under root) that holds the text. */
    protected static View row(View root, String text) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
