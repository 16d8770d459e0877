/*
 * Drives the recipe search screen under Robolectric. Each test signs in and opens the screen for a
 * uid and name, then submits a word through the input's search action. It waits until the expected
 * title appears among the screen's texts, and checks that a title without the word stays absent.
 * The tab test switches the pager to its second tab between two searches and lets pending work
 * settle first. The shared sign-in is undone after every test.
 */
package com.valdadex.android.upload;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.SearchMyRecipeActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.user.UserTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching one's favourite and one's own recipes, and another user's recipes. */
@RunWith(RobolectricTestRunner.class)
public class SearchMyRecipeTest extends UserTestBase {

    /**
     * Runs after each test so that the signed-in session does not carry over into the next test of
     * this class.
     */
    @After
    public void logout() {
        UserSession.logout();
    }

    /**
     * Fires the search action the way the keyboard's search key would, so the screen's
     * editor-action handling runs the query.
     */
    static void search(Activity screen, String word) {
        EditText input = screen.findViewById(R.id.activity_searchmyrecipe_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void myFavouritesAndMyRecipesAreSearchedInTheirTabs() throws Exception {
        login("厨房小白", "secret1");
        Activity screen = open(a -> SearchMyRecipeActivity.start(a, "1", "厨房小白"));
        search(screen, "汤");
        assertTrue(waitFor(() -> Screens.texts(screen).contains("冬瓜排骨汤")));
        assertFalse(Screens.texts(screen).contains("手工馒头"));

        ((ViewPager) screen.findViewById(R.id.activity_searchmyrecipe_viewpager)).setCurrentItem(1, false); // "我发布的菜谱"
        Screens.settle(); // the tab loads the old word first; its late answer would replace the next search's
        search(screen, "黄瓜");
        assertTrue(waitFor(() -> Screens.texts(screen).contains("凉拌黄瓜")));
    }

    @Test
    public void anotherUsersPageSearchesOnlyThatUsersPublishedRecipes() throws Exception {
        login("厨房小白", "secret1");
        Activity screen = open(a -> SearchMyRecipeActivity.start(a, "3", "汤羹达人"));
        search(screen, "面");
        assertTrue(waitFor(() -> Screens.texts(screen).contains("葱油拌面")));
        assertFalse(Screens.texts(screen).contains("手工馒头"));
    }
}
