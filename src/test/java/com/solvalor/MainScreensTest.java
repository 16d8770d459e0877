/*
 * Checks the launcher, about page and main screen, and holds the static view helpers the other
 * test classes call. find walks a view tree depth first and returns the first TextView whose text
 * contains the given string. It also builds every adapter row of an AdapterView, so rows not laid
 * out yet are searched. waitForText polls find through Screens.waitUntil, and dump prints the tree
 * when a search fails.
 */
package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvalor.activity.AboutusActivity;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.WelcomeActivity;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The middle tree's launcher and main screen, against the stand-in server. */
public class MainScreensTest extends ServerTest {
    /** Idles the main looper until the screen shows text, for Screens.WAIT_MILLIS at most. */
    static View waitForText(View root, String text) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals. waitUntil's result is ignored, so the method returns null on
        // timeout.
        View[] found = new View[1];
        Screens.waitUntil(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /**
     * Each line gives the class, the adapter's count for lists, the text for TextViews, a hidden
     * mark and the size, indented two spaces per tree level.
     */
    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null ? " count=" + ((android.widget.AdapterView<?>) v).getAdapter().getCount() : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
                + (v.getVisibility() != View.VISIBLE ? " (hidden)" : "") + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** The view under root showing text; list rows are made from their adapters, shown or not. */
    static View find(View root, String text) {
        // contains, not equals, so a label inside longer text also matches. The view itself is
        // checked first, then adapter rows, then children.
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) return root;
        if (root instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) root).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // getView is called with no convertView, so each row is built fresh rather than
                // taken from the list's children.
                View row = list.getAdapter().getView(i, null, (ViewGroup) root);
                // A null row, or an adapter handing back the list itself, is skipped; searching
                // the list again would recurse without end.
                View v = row == null || row == root ? null : find(row, text);
                if (v != null) return v;
            }
        }
        // AdapterViews are ViewGroups too, so their attached rows are searched after the built
        // ones and may match a second time.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void welcomeLeadsToTheMainScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one seen is stored
        // rather than asked for again.
        Screens.waitUntil(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNotNull(next);
        System.out.println("NEXT " + next);
        // Only the class name's suffix is compared, so the package of the main activity does not
        // matter.
        assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
    }

    @Test
    public void theAboutPageOpensItsEntries() {
        AboutusActivity about = open(AboutusActivity.class);
        tap(about, "商务合作");
        assertEquals("商务合作", shadowOf(about).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void mainScreenOpensOnTheHomeFeedOfTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertNotNull(waitForText(main.getWindow().getDecorView(), "番茄炒蛋"));
    }

    @Test
    public void mainScreenShowsThePaiOfTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The main looper is idled so the work posted at startup finishes before the tab is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(main.findViewById(com.jallafen.tianxiameishi.android.R.id.frag_main_tab02_lay));
        View shown = waitForText(main.getWindow().getDecorView(), "今天的早餐：馒头配豆浆");
        // The tree is printed only when the text was not found, just before the assertion fails.
        if (shown == null) dump(main.getWindow().getDecorView(), "");
        assertNotNull(shown);
        // The pinned pai (a vote) come with the banners, in the header's answer.
        assertTrue(Screens.waitUntil(() -> main.findViewById(com.jallafen.tianxiameishi.android.R.id.item_pai_ding_itemview_tip) != null));
        TextView pinned = main.findViewById(com.jallafen.tianxiameishi.android.R.id.item_pai_ding_itemview_tip);
        assertEquals("投票", pinned.getText().toString());
        // The pinned entry's title is looked for among the tip's siblings, so it must sit in the
        // same item as the vote label.
        assertNotNull(find((View) pinned.getParent(), "一锅热汤暖一冬"));
    }
}
