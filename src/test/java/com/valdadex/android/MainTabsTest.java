package com.valdadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.fragment.MainRecipeChildMaterial;
import com.valdadex.android.view.UserAvatarView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** MainActivity as WelcomeActivity opens it, each of its four tabs against the stand-in server, as a new user. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Static because the class-level setup and teardown share it across all tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
    }

    /**
     * Runs after every test; the server itself stays up.
     */
    @After
    public void settle() {
        Screens.endTest();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("msc.server");
    }

    private static Activity startMain() throws Exception {
        Activity main = Screens.startAsNewUser();
        // Checks that the new-user start lands on MainActivity and not on another screen.
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private static Activity openTab(int tabId) throws Exception {
        Activity main = startMain();
        Screens.tap(main.findViewById(tabId));
        return main;
    }

    /** Values of one field of a server table. */
    private static List<String> stored(String table, String field) {
        List<String> out = new ArrayList<>();
        // fastjson's getString gives null for a row without the field, so the list holds one entry
        // per row.
        for (JSONObject row : server.store.table(table)) out.add(row.getString(field));
        return out;
    }

    private static boolean showsAnyOf(Activity activity, List<String> values) {
        List<String> texts = Screens.texts(activity);
        // Compares whole texts, so a value that is only part of a shown text does not count.
        for (String v : values) if (texts.contains(v)) return true;
        return false;
    }

    @Test
    public void recipeTabShowsTheHomeFeedAndItsChildPagesFromTheServer() throws Exception {
        Activity main = startMain();
        List<String> feed = stored("recipes", "title");
        // Adds to the fresh list that stored returns; the feed passes when any recipe title or pai
        // subject shows.
        feed.addAll(stored("pais", "subject"));
        boolean shown = Screens.waitUntil(() -> showsAnyOf(main, feed));
        assertTrue(Screens.texts(main).toString(), shown);

        ViewPager pages = main.findViewById(R.id.fragment_mainrecipe_viewpager);
        List<String> categories = new ArrayList<>();
        for (JSONObject group : server.store.table("categories")) {
            // Each categories row holds a categorylist of objects, each with a tagname.
            for (Object c : group.getJSONArray("categorylist")) categories.add(((JSONObject) c).getString("tagname"));
        }
        assertPageShows(pages, 2, categories);
        // A frame measures the ingredient page's list as the page opens and lays it out after the
        // page's cache is read (the read waits for the assets until the measure is done).
        View rows = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                // Keeps the list of the MainRecipeChildMaterial page found among the child
                // fragments of every top fragment.
                if (child instanceof MainRecipeChildMaterial) rows = child.getView().findViewById(R.id.fragment_mainrecipe_classify_lab);
            }
        }
        synchronized (main.getAssets()) {
            pages.setCurrentItem(3, false);
            rows.requestLayout();
            // Measures at exactly the list's current width and height, so only its contents change
            // and not its size.
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        }
        // Joins every live thread whose class is nested in MainRecipeChildMaterial, so its cache
        // read has finished before the list is laid out.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getEnclosingClass() == MainRecipeChildMaterial.class) t.join();
        // Lays out at the same bounds, which places the rows read from the cache.
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        assertPageShows(pages, 3, stored("ingredients", "title"));
        // An ingredient's tile opens the recipes of that ingredient.
        tap(pages, "排骨");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipeListByClassifyActivity.class.getName(), next.getComponent().getClassName());
        // The tile passes the ingredient's id, here paigu for 排骨, as the id extra.
        assertEquals("paigu", next.getStringExtra("id"));
        assertPageShows(pages, 4, stored("recipes", "title"));
    }

    /** Clicks the nearest clickable view around a shown view of just the text, once there is one. */
    private static void tap(View root, String text) {
        // On failure the message lists every text under root.
        assertTrue("nothing to tap shows " + text + ": " + Screens.texts(root), Screens.waitUntil(() -> click(root, text, false)));
    }

    private static boolean click(View view, String text, boolean clickable) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // Once a view or one of its ancestors has a click listener, every view below it counts as
        // clickable.
        clickable |= view.hasOnClickListeners();
        if (clickable && view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
            // The walk up from the matching text always ends at a view with a click listener,
            // since clickable was set by the view itself or an ancestor.
            for (View v = view; ; v = (View) v.getParent()) if (v.hasOnClickListeners()) {
                Screens.tap(v);
                return true;
            }
        }
        // Depth first; the first match tapped stops the search.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text, clickable)) return true;
        return false;
    }

    /** Whether an avatar under the view carries the star badge of uid. */
    private static boolean starred(View view, String uid) {
        // An avatar with more than one child carries the badge as its second child, whose tag must
        // equal uid.
        if (view instanceof UserAvatarView && ((UserAvatarView) view).getChildCount() > 1) return uid.equals(((UserAvatarView) view).getChildAt(1).getTag());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (starred(((ViewGroup) view).getChildAt(i), uid)) return true;
        return false;
    }

    /** Scrolls the shown lists under view on by a third of a screen, as a swipe up does. */
    private static void swipeUp(View view) {
        if (!view.isShown()) return;
        // A RecyclerView scrolls by a third of the root's height, 600 px for an 1800 px root; its
        // shown children are walked too.
        if (view instanceof RecyclerView) view.scrollBy(0, view.getRootView().getHeight() / 3);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) swipeUp(((ViewGroup) view).getChildAt(i));
    }

    /** Turns the pager to a child page and waits for it to show one of the values. */
    private static void assertPageShows(ViewPager pages, int page, List<String> values) {
        // Turns without the smooth scroll, so the page is current at once.
        pages.setCurrentItem(page, false);
        boolean shown = Screens.waitUntil(() -> {
            List<String> texts = Screens.texts(pages);
            for (String v : values) if (texts.contains(v)) return true;
            return false;
        });
        assertTrue("page " + page + ": " + Screens.texts(pages), shown);
    }

    @Test
    public void squareTabShowsNotesAndTopicsFromTheServer() throws Exception {
        // User 3 is marked as an expert before the start, so the ids asked for after the start
        // include 3.
        server.store.user("3").put("isDaren", 1);
        Activity main = startMain();
        // The start asks for the experts' ids after 3 s; their avatars then carry the star badge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Lets the ids request finish, so the badges exist before the square tab opens.
        Screens.settle();
        Screens.tap(main.findViewById(R.id.activity_main_tab02));
        boolean shown = Screens.waitUntil(() -> showsAnyOf(main, stored("pais", "subject")) && showsAnyOf(main, stored("tips", "tipname")));
        assertTrue(Screens.texts(main).toString(), shown && showsAnyOf(main, stored("tips", "tipname")));
        ViewPager pages = main.findViewById(R.id.fragment_mainsquare_viewpager);
        assertTrue(Screens.waitUntil(() -> {
            if (starred(main.getWindow().getDecorView(), "3")) return true;
            // Each poll that finds no badge scrolls the pager's lists further.
            swipeUp(pages); // user 3's notes lie further down
            return false;
        }));
        // User 1 has no expert mark, so no avatar of uid 1 may carry the badge.
        assertTrue(!starred(main.getWindow().getDecorView(), "1"));

        for (int page : new int[]{0, 2, 3}) assertPageShows(pages, page, stored("pais", "subject"));
        List<String> topics = new ArrayList<>();
        // Topic rows show each tip name after a '#', so the expected texts get that prefix.
        for (String tip : stored("tips", "tipname")) topics.add("#" + tip);
        assertPageShows(pages, 4, topics);
    }

    @Test
    public void newsTabShowsTheEventsFromTheServer() throws Exception {
        Activity main = openTab(R.id.activity_main_tab04);
        // an event row shows its dates and its state; the newest event on the server is running
        boolean shown = Screens.waitUntil(() -> Screens.texts(main).contains("进行中"));
        assertTrue(Screens.texts(main).toString(), shown);
    }

    @Test
    public void userTabOffersLoginToANewUser() throws Exception {
        // The first welfare good is renamed before the tab loads; the shared server keeps the new
        // name for later tests.
        server.store.table("welfaregoods").get(0).put("subject", "铸铁炖锅");
        Activity main = openTab(R.id.activity_main_tab05);
        Screens.waitUntil(() -> Screens.texts(main).contains("手机号登录"));
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("手机号登录"));
        // 福利社: the four goods of the server under its note.
        assertTrue(Screens.waitUntil(() -> Screens.texts(main).containsAll(java.util.Arrays.asList("铸铁炖锅", "硅胶刮刀", "烘焙油纸", "厨房秤", "积分可以兑换厨房好物"))));

        Screens.tap(main.findViewById(R.id.fragment_mainuser_login_phone));
        // getNextStartedActivity gives null when nothing was started, so the first tap, made
        // before the agreement is ticked, opens no screen.
        assertEquals("phone login waits for the agreement", null, shadowOf(main).getNextStartedActivity());
        Screens.tap(main.findViewById(R.id.activity_login_agreement_checkbox));
        Screens.tap(main.findViewById(R.id.fragment_mainuser_login_phone));
        // After the checkbox is ticked, the same tap starts the verification-code login.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivityWithVerificationCode.class.getName(), next.getComponent().getClassName());
    }
}
