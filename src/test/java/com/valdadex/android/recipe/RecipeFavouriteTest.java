/*
 * Drives the recipe detail's bottom bar against the StubServer and checks both the screen and the
 * server's store. The favourite test toggles on and then off and reads the "favs" records after
 * each tap. The menu test follows the started menu screen and checks collection 501 in "collects".
 * A third test runs with nobody logged in and expects each tap to start only the login screen. The
 * logout after each test keeps one test's session out of the next.
 */
package com.valdadex.android.recipe;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.core.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourite, un-favourite and add to a menu from the recipe detail's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class RecipeFavouriteTest extends RecipeTestBase {

    @After
    public void logout() {
        UserSession.logout();
    }

    /**
     * True when at least one "favs" record pairs this uid with this recipe id; duplicates still
     * count as stored.
     */
    private static boolean stored(String uid, String recipeId) {
        return server.store.count("favs", f -> uid.equals(f.getString("uid")) && recipeId.equals(f.getString("id"))) > 0;
    }

    @Test
    public void favouriteThenUnfavouriteIsStoredAndShown() throws Exception {
        // The favourite records below are expected under uid "1" for this account.
        login("厨房小白", "secret1");
        Activity detail = RecipeDetailTest.openRecipe("104");
        View fav = detail.findViewById(R.id.activity_recipe_detail_bottom_collection_lay);
        // The favourite view starts unselected, so the first tap must add a favourite rather than
        // remove one.
        assertFalse(fav.isSelected());

        Screens.tap(fav);
        assertTrue(Screens.waitUntil(fav::isSelected));
        // The record is checked only after the selected state shows, so the request has had time
        // to reach the server.
        assertTrue(stored("1", "104"));
        // The favourite count on the bar is expected to read 1 after this single favourite.
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).contains("收藏·1")));

        // A second tap on the same view removes the favourite: the view is unselected again and no
        // record is left.
        Screens.tap(fav);
        assertTrue(Screens.waitUntil(() -> !fav.isSelected()));
        assertFalse(stored("1", "104"));
    }

    @Test
    public void addToAMenuStoresTheRecipeInThatMenu() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = RecipeDetailTest.openRecipe("103");
        // The bottom_zan view opens the menu chooser; the started intent is checked by class name
        // before it is launched.
        Screens.tap(detail.findViewById(R.id.activity_recipe_detail_bottom_zan_lay));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecipeDetailCreateMenuActivity.class.getName(), next.getComponent().getClassName());

        Activity menus = Screens.start(next).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(menus).contains("快手家常菜")));
        // Tapping the menu's row adds the recipe and closes the chooser, so the test waits for
        // isFinishing before it reads the store.
        Screens.tap(row(menus.findViewById(R.id.activity_createmenu_list), "快手家常菜"));
        assertTrue(Screens.waitUntil(menus::isFinishing));
        assertTrue(server.store.find("collects", "id", "501").getJSONArray("recipes").contains("103"));
    }

    /** Favourite, add to a menu and comment each send a visitor to the login screen first. */
    @Test
    public void aVisitorGetsTheLoginScreenAndNothingIsStored() throws Exception {
        Activity detail = RecipeDetailTest.openRecipe("105");
        // Each id stands for one bottom-bar action; the floating-text id is not tapped itself, it
        // only selects the comment bar from RecipeDetailTest.
        for (int id : new int[]{R.id.activity_recipe_detail_bottom_collection_lay, R.id.activity_recipe_detail_bottom_zan_lay,
                R.id.activity_recipe_detail_bottom_floating_text}) {
            Screens.tap(id == R.id.activity_recipe_detail_bottom_floating_text ? RecipeDetailTest.commentBar(detail) : detail.findViewById(id));
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(LoginActivityWithVerificationCode.class.getName(), next.getComponent().getClassName());
            // Taking the next intent also consumes it, so this null shows each tap started exactly
            // one screen.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
        // No favourite of recipe 105 exists for any uid, so the visitor's tap stored nothing.
        assertEquals(0, server.store.count("favs", f -> "105".equals(f.getString("id"))));
    }
}
