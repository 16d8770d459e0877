package com.solvalor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvalor.activity.BaseActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Base of the middle tree's screen tests: a fresh stand-in server for each test, the app pointed
 * at it and the host's permissions granted; screens started by their Intents, a signed-in user and
 * picked pictures. Afterwards the requests settle and the user is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // the signed-in user is kept in static fields, which outlive an earlier test's application
        UserSession.logout(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // a user reaches each screen by touch, so no list selects and scrolls to its first row
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Lets the requests of both trees' clients finish before the server stops. */
    @After
    public void stopServer() {
        settle();
        Screens.endTest();
        server.stop();
        System.clearProperty("msc.server");
        UserSession.logout(RuntimeEnvironment.getApplication());
    }

    /** Signs in through the middle tree's client and keeps the user's profile, as its login screen does. */
    static void signIn(String username, String password) {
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
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits until the screen shows text (list rows included), not under the loading layer of the screen it is on. */
    static boolean shows(View root, String text) {
        return Screens.waitUntil(() -> { View v = MainScreensTest.find(root, text); return v != null && !underLayer(screenOf(v), v); });
    }

    /** The activity a view was made for. */
    static Activity screenOf(View v) {
        Context c = v.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The view showing text, waited for; the screen's views are printed when it never shows. */
    static View shows(Activity a, String text) throws InterruptedException {
        View[] v = new View[1];
        Screens.waitUntil(() -> (v[0] = MainScreensTest.find(root(a), text)) != null && !underLayer(a, v[0]));
        if (v[0] == null) MainScreensTest.dump(root(a), "");
        assertNotNull(text, v[0]);
        assertFalse(text + " stays under the loading layer", underLayer(a, v[0]));
        return v[0];
    }

    /** Whether the middle screen's loading layer is up over v (the layer lies over all of the root but the banner). */
    static boolean underLayer(Activity screen, View v) {
        if (!(screen instanceof BaseActivity) || ((BaseActivity) screen).getRootView() == null) return false;
        ViewGroup root = ((BaseActivity) screen).getRootView();
        View banner = root.getChildAt(0), layer = root.getChildAt(root.getChildCount() - 1);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p == banner || p == layer) return false;
        return layer.isShown();
    }

    /**
     * Taps, as a user would, the text the screen shows: the text must be on the screen with a size
     * and not under its loading layer, and the tap goes to the nearest view around it that takes a
     * click (a list row to its list).
     */
    static void tap(Activity screen, String text) {
        View[] shown = new View[1];
        if (!Screens.waitUntil(() -> (shown[0] = onScreen(root(screen), text, v -> taker(v) != null && !underLayer(screen, v))) != null)) {
            MainScreensTest.dump(root(screen), "");
            throw new AssertionError("no tappable view on the screen shows " + text);
        }
        Screens.tap(taker(shown[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that takes a tap on v: the nearest around it that is clickable, or its list row; null when none does. */
    private static View taker(View v) {
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || v.isClickable() || v.getParent() instanceof AdapterView) return v;
        }
        return null;
    }

    /** The text view under v whose text holds text and that a user can reach (Screens.reachable), or null. */
    static View onScreen(View v, String text) {
        return onScreen(v, text, shown -> true);
    }

    private static View onScreen(View v, String text, Predicate<View> wanted) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return null;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text) && wanted.test(v)) {
            return Screens.reachable(v) ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) v).getChildAt(i), text, wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the screen's web view is given a page holding the text. */
    static boolean showsPage(Activity screen, String text) {
        return Screens.waitUntil(() -> {
            WebView web = webView(root(screen));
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
