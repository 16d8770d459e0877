/*
 * Gives each recipe test class one StubServer, started before the class and stopped after it, and
 * shared by every test through the static field. Its URL is published as the msc.server system
 * property while the class runs. Before each test, the agreement flag is stored and MscApp's SDKs
 * are started. After each test, Screens.endTest runs. row finds a list row by its text.
 */
package com.valdadex.android.recipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valdadex.android.Screens;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.util.SharedPrefs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The stand-in server for the recipe tests, and the agreement accepted as WelcomeActivity stores it. */
public abstract class RecipeTestBase {
    /**
     * Static, so every test of a class sees the same store; data a test inserts stays until it is
     * deleted.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // The property is set before any test runs and cleared in stopServer.
        System.setProperty("msc.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped before the property is cleared, so the property never points at a
        // server that was never started.
        server.stop();
        System.clearProperty("msc.server");
    }

    @After
    public void settle() {
        // As a superclass @After this runs after any subclass @After, such as the logouts in the
        // subclasses.
        Screens.endTest();
    }

    @Before
    public void acceptAgreement() {
        // The agreement is stored as accepted before initSdks runs, on every test.
        SharedPrefs.putStringToFile(RuntimeEnvironment.getApplication(), "CheckAgreement", "agreeVersion", "1");
        MscApp.instance.initSdks();
    }

    /** The list row (a child of a RecyclerView under root) that holds the text. */
    protected static View row(View root, String text) {
        // Only the RecyclerView's direct children are checked, and its rows are not searched any
        // deeper; views that are not attached are not seen.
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
        // Null means no attached row holds the text yet, so callers poll it inside waitUntil.
        return null;
    }
}
