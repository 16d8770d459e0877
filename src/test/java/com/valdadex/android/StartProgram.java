package com.valdadex.android;

import android.app.Activity;

import com.jallafen.tianxiameishi.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The start command: starts the stand-in server, launches the launcher activity as Android would,
 * accepts the first-run agreement as a new user, follows WelcomeActivity into MainActivity and
 * prints what the screen shows: the home tab, then the square, news and user tabs.
 * Run: mvn -B -o test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class StartProgram {
    private static StubServer server;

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

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Activity welcome = Screens.launch().get();
        print(welcome);
        Screens.tap(welcome.findViewById(R.id.activity_checkagreement_btn_right));
        Screens.waitUntil(welcome::isFinishing);
        Activity main = Screens.follow(welcome).get();
        Screens.waitUntil(() -> Screens.listRows(main.getWindow().getDecorView()) > 0);
        print(main);
        // the other three tabs, each as a tap on the tab bar shows it
        for (int tab : new int[]{R.id.activity_main_tab02, R.id.activity_main_tab04, R.id.activity_main_tab05}) {
            Screens.tap(main.findViewById(tab));
            long shownAt = System.currentTimeMillis();
            Screens.waitUntil(() -> System.currentTimeMillis() - shownAt > 3000);
            print(main);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName());
        for (String text : Screens.texts(activity)) System.out.println("  " + text);
    }
}
