/*
 * Checks favourites lists under Robolectric. The first test adds a pai favourite through the
 * helper and waits until the server store holds exactly one fav with that id. It then reads both
 * pager tabs of the own favourites screen. The second test opens another user's page, switches to
 * its third tab and follows the favourites header to that user's favoured recipes.
 */
package com.valdadex.android.user;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.UserFavListActivity;
import com.valdadex.android.util.RecipeFavoriteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recipes and pai a user favoured: one's own (the user tab) and another user's (their page's favourites). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends UserTestBase {

    @Test
    public void ownFavouriteRecipesAndPai() throws Exception {
        login("厨房小白", "secret1");
        RecipeFavoriteHelper.addPaiFav(host, "202", null);
        // Counting rather than testing presence also catches the same favourite being written
        // twice.
        assertTrue(waitFor(() -> server.store.count("favs", f -> "202".equals(f.getString("id"))) == 1));

        Activity favs = open(a -> UserFavListActivity.start(a, "1", 0));
        row(favs, R.id.activity_ranking_viewpager, "冬瓜排骨汤");
        row(favs, R.id.activity_ranking_viewpager, "手工馒头");
        ((ViewPager) favs.findViewById(R.id.activity_ranking_viewpager)).setCurrentItem(1, false);
        row(favs, R.id.activity_ranking_viewpager, "一锅热汤暖一冬");
    }

    @Test
    public void anotherUsersFavourites() throws Exception {
        login("厨房小白", "secret1");
        Activity page = open(a -> UserCenterActivity.start(a, "3"));
        assertTrue(waitFor(() -> Screens.texts(page).contains("共发布2篇菜谱")));
        ((ViewPager) page.findViewById(R.id.activity_usercenter_viewpager)).setCurrentItem(2, false);
        row(page, R.id.activity_usercenter_viewpager, "共1篇菜谱");
        // The count view may not carry the listener itself, so the loop below climbs its parents
        // until it reaches the view that takes the tap.
        View header = page.findViewById(R.id.item_menulist_userfav_number);
        while (!header.hasOnClickListeners()) header = (View) header.getParent();
        Screens.tap(header);
        Activity favs = follow(page);
        row(favs, R.id.activity_ranking_viewpager, "番茄炒蛋");
    }
}
