/*
 * Opens two recipes, then checks that HistoryActivity lists them and can clear them. It lists them
 * with the recipe opened last at the top. Clearing goes through the title-bar menu, a popup row
 * and a confirming dialog. Afterwards both the list and UserLocalCache's "recipe" history are
 * empty.
 */
package com.valdadex.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.HistoryActivity;
import com.valdadex.android.db.UserLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browse history: each opened recipe is recorded; the history screen (from settings) lists and clears it. */
@RunWith(RobolectricTestRunner.class)
public class RecipeHistoryTest extends RecipeTestBase {

    /**
     * Depth-first search for the first TextView whose whole text equals text. It returns null when
     * nothing matches, and partial matches are not found.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openedRecipesAreListedNewestFirstAndCleared() throws Exception {
        // Recipe 103 is opened first and 105 second. The history should then show 105's title
        // above 103's.
        RecipeDetailTest.openRecipe("103");
        RecipeDetailTest.openRecipe("105");

        // The history screen is started on its own and not through settings, so the list's
        // contents come only from the two opens above.
        Activity history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).get();
        assertTrue(Screens.waitUntil(() -> RecipeListTest.rows(history).size() == 2));
        assertEquals("葱油拌面", RecipeListTest.rows(history).get(0).getTitle());
        assertEquals("冬瓜排骨汤", RecipeListTest.rows(history).get(1).getTitle());

        // The title-bar menu opens a PopupWindow; its row is found by text in the application's
        // latest popup.
        Screens.tap(history.findViewById(R.id.activity_ranking_banner_menutext));
        Screens.tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "清空浏览历史"));
        // Clearing only happens after the dialog's positive button, so the list is checked after
        // that tap.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(() -> RecipeListTest.rows(history).isEmpty()));
        // Both the list on screen and the local store are checked, so clearing only the adapter
        // would fail.
        assertTrue(UserLocalCache.getUserHistoryByType("recipe").isEmpty());
    }
}
