/*
 * Drives the search screen under Robolectric and checks the result pager, the suggestion rows and
 * the history list. Each test opens the screen with search(), acts on the input field or on tapped
 * rows, then reads the texts the screen shows. Result rows and suggestion rows are both found with
 * rowOf from NotificationsTest, and isResult tells them apart by whether the row holds the
 * small-picture title view. The hot-word test opens the screen a second time to read history, so
 * its last check depends on state that outlives the first activity.
 */
package com.valdadex.android.content;

import static com.valdadex.android.message.NotificationsTest.rowOf;
import static com.valdadex.android.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.SearchActivity;
import com.valdadex.android.user.UserTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search screen: hot words, suggestions while typing, recipe results, history and the empty search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends UserTestBase {

    /**
     * Opens the screen and waits for the hot word 馒头, so every test starts from a loaded screen;
     * the wait's result is asserted, so a screen that never shows it fails here rather than in a
     * later step.
     */
    private Activity search() throws Exception {
        Activity a = open(SearchActivity::start);
        assertTrue(waitFor(() -> Screens.texts(a).contains("馒头")));
        return a;
    }

    @Test
    public void hotWordShowsMatchingRecipesAndIsKeptInHistory() throws Exception {
        Activity a = search();
        assertTrue(Screens.texts(a).contains("番茄炒蛋"));
        // findText matches the whole, shown text, so the hot-word view itself is tapped.
        Screens.tap(findText(a, "馒头"));
        assertTrue(waitFor(() -> isResult(a, "手工馒头")));
        // The check looks only inside the result pager, because 番茄炒蛋 was shown elsewhere on the
        // screen just above.
        assertFalse(Screens.texts(a.findViewById(R.id.activity_search_viewpager)).contains("番茄炒蛋"));

        // A fresh screen must list the tapped hot word in its history.
        Activity again = search();
        assertTrue(Screens.texts(again.findViewById(R.id.activity_search_history_recyclerview)).contains("馒头"));
    }

    @Test
    public void typingSuggestsTitlesAndASuggestionSearches() throws Exception {
        Activity a = search();
        type(a, R.id.activity_search_input, "面");
        // rowOf waits for the 葱油拌面 suggestion, so suggestions exist before one is tapped.
        rowOf(a, "葱油拌面");
        // Taps the row that shows the typed word 面 itself; the results must then include both 手工馒头
        // and 葱油拌面.
        Screens.tap(rowOf(a, "面"));
        assertTrue(waitFor(() -> isResult(a, "手工馒头") && isResult(a, "葱油拌面")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_search_viewpager).getVisibility());
    }

    @Test
    public void emptySearchShowsNoResultsAndKeepsNoHistory() throws Exception {
        Activity a = search();
        EditText input = a.findViewById(R.id.activity_search_input);
        input.setText("汤");
        rowOf(a, "冬瓜排骨汤");
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_search_viewpager).getVisibility());
        // Clearing the text hides the pager at once, before any search is sent.
        input.setText("");
        assertEquals(View.GONE, a.findViewById(R.id.activity_search_viewpager).getVisibility());
        // The search action on an empty field must leave the pager hidden and the history empty,
        // so an empty query is neither run nor remembered; settle lets posted work finish before
        // the checks.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.activity_search_viewpager).getVisibility());
        assertTrue(Screens.texts(a.findViewById(R.id.activity_search_history_recyclerview)).isEmpty());
    }

    @Test
    public void searchOfAWordNoRecipeHoldsShowsNoRows() throws Exception {
        Activity a = search();
        type(a, R.id.activity_search_input, "披萨");
        ((EditText) a.findViewById(R.id.activity_search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After settle, no 手工馒头 result row may appear, yet the unmatched word is still put in
        // history.
        settle();
        assertFalse(isResult(a, "手工馒头"));
        assertTrue(Screens.texts(a.findViewById(R.id.activity_search_history_recyclerview)).contains("披萨"));
    }

    /** A recipe result row (not a suggestion) shows the title. */
    private static boolean isResult(Activity a, String title) {
        // rowOf throws AssertionError when no list row shows the title after its wait, and that
        // becomes false here; a row that exists but lacks the small-picture title view is a
        // suggestion, which also gives false.
        View row;
        try {
            row = rowOf(a, title);
        } catch (AssertionError e) {
            return false;
        }
        return row.findViewById(R.id.item_recipelist_smallpic_title) != null;
    }

    private static View findText(Activity a, String text) {
        // Searches the whole window from the decor view and fails the test when nothing matches.
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text);
        return v;
    }

    /**
     * Depth-first in child order: returns the first TextView whose full text equals the given text
     * and that isShown, so hidden copies are skipped; null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
