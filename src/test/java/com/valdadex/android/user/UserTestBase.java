package com.valdadex.android.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.Screens;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.Consumer;

import stubserver.StubServer;

/** A fresh stand-in server per test, the agreement accepted as WelcomeActivity stores it, and screen helpers. */
public abstract class UserTestBase {
    protected StubServer server;
    /** The screen that starts the one under test, as a tab or another screen of the program would. */
    protected Activity host;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        SharedPrefs.putStringToFile(RuntimeEnvironment.getApplication(), "CheckAgreement", "agreeVersion", "1");
        MscApp.instance.initSdks();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        Screens.endTest();
        server.stop();
        System.clearProperty("msc.server");
    }

    /** Runs the program's starter against the host and starts the screen it asked for. */
    protected Activity open(Consumer<Activity> starter) throws Exception {
        starter.accept(host);
        return follow(host);
    }

    protected static Activity follow(Activity from) throws Exception {
        return Screens.follow(from).get();
    }

    protected static void click(Activity a, int id) {
        Screens.tap(a.findViewById(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Types into the first text field under the view. */
    protected static void type(Activity a, int id, String text) {
        edit(a.findViewById(id)).setText(text);
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Screens.waitUntil: whether the condition holds within Screens.WAIT_MILLIS. */
    protected static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return Screens.waitUntil(condition);
    }

    /** The Intent the activity started last, or null. */
    protected static Intent started(Activity a) {
        return shadowOf(a).peekNextStartedActivity();
    }

    /** The code the server sent to the phone (it keeps it and writes it to its log). */
    protected String codeSentTo(String phone) {
        return server.store.find("codes", "phone", phone).getString("code");
    }

    /** The shown row, of a list under the view, one of whose texts holds the text; fails when there is none. */
    protected static View row(Activity a, int viewId, String text) {
        View root = a.findViewById(viewId);
        waitFor(() -> find(root, text) != null);
        View row = find(root, text);
        if (row == null) throw new AssertionError("no row " + text + " in " + Screens.texts(root));
        return row;
    }

    private static View find(View v, String text) {
        if (!(v instanceof ViewGroup) || v.getVisibility() != View.VISIBLE) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View child = g.getChildAt(i);
            View found = v instanceof RecyclerView && Screens.texts(child).stream().anyMatch(t -> t.contains(text)) ? child : find(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the result the started screen set back to the screen that started it for one. */
    protected static void returnResult(Activity from, Activity to) {
        org.robolectric.shadows.ShadowActivity s = shadowOf(from);
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** Signs in with a code sent to the phone, registering an account for a new phone, as the phone login does. */
    protected UserInfoModle phoneLogin(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("phone", phone);
        MscHttp.requestSync(RuntimeEnvironment.getApplication(), "user_sendVerificationCode", params);
        params.put("code", codeSentTo(phone));
        String body = MscHttp.requestSync(RuntimeEnvironment.getApplication(), "user_userPhoneLogin", params);
        UserInfoModle user = JSON.parseObject(JSON.parseObject(body).getJSONObject("user_userPhoneLogin").getString("data"), UserInfoModle.class);
        UserSession.login(user);
        return user;
    }

    private static java.util.List<View> windows(Activity a) {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews();
    }

    /** A view of the newest popup window shown over the activity, or null. */
    protected static View popupView(Activity a, int id) {
        java.util.List<View> views = windows(a);
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** The row with this text in the popup windows shown over the activity, or null. */
    protected static View popupRow(Activity a, String text) {
        for (View w : windows(a)) {
            if (w == a.getWindow().getDecorView()) continue;
            View found = findText(w, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
