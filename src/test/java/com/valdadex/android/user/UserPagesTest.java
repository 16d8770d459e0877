/*
 * Covers other users' pages and the lists reached from them under Robolectric. Tests assert on
 * screen texts, view visibility, result intents and the follow lists in the server store.
 * Following is checked two ways: in the following array of the signed-in user's store record, and
 * in which of the two follow controls is visible. The ranking is reached by routing a link through
 * UriRouter, while the mention picker and the user search open directly. Both are judged by the
 * result or the started intent they produce.
 */
package com.valdadex.android.user;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.AboutUserActivity;
import com.valdadex.android.activity.RecommentUserListActivty;
import com.valdadex.android.activity.SearchUserActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.util.UriRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Another user's page, following, the fans and following lists, recommended users, the ranking and the user search. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest extends UserTestBase {

    @Test
    public void userPageShowsTheUserAndTheirRecipes() throws Exception {
        login("厨房小白", "secret1");
        Activity page = open(a -> UserCenterActivity.start(a, "2"));
        // The profile loads asynchronously, so the checks after this read its fields only once the
        // name has arrived.
        assertTrue(waitFor(() -> text(page, R.id.activity_usercenter_userinfo_username).equals("面点师傅")));
        assertEquals("Lv.7", text(page, R.id.activity_usercenter_userinfo_lv));
        assertEquals("爱做面食的北方人", text(page, R.id.activity_usercenter_userinfo_sign));
        assertEquals("1", text(page, R.id.activity_usercenter_userinfo_fansnum));
        assertTrue(waitFor(() -> Screens.texts(page).contains("番茄炒蛋")));
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).containsAll(java.util.Arrays.asList("共发布2篇菜谱", "手工馒头")));
        Screens.reach(row(page, R.id.activity_usercenter_viewpager, "手工馒头")); // the list scrolls the profile away to its last row
        assertEquals("already followed: no follow button", View.GONE, page.findViewById(R.id.activity_usercenter_userinfo_favbtn).getVisibility());
    }

    /** Follow at once; unfollow only after the confirmation. */
    @Test
    public void followAndUnfollow() throws Exception {
        login("汤羹达人", "secret3");
        Activity page = open(a -> UserCenterActivity.start(a, "1"));
        // The follow button shows from the start; it works once the profile has loaded.
        assertTrue(waitFor(() -> text(page, R.id.activity_usercenter_userinfo_username).equals("厨房小白")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_usercenter_userinfo_favbtn).getVisibility());
        // Following needs no confirmation: one click adds uid 1 to user 3's following array and
        // swaps the button for the followed-state view.
        click(page, R.id.activity_usercenter_userinfo_favbtn);
        assertTrue(waitFor(() -> server.store.user("3").getJSONArray("following").contains("1")));
        assertTrue(waitFor(() -> page.findViewById(R.id.activity_usercenter_favstate).getVisibility() == View.VISIBLE));

        click(page, R.id.activity_usercenter_favstate);
        // Unfollowing goes through the positive button of a confirmation dialog; both the store
        // change and the return of the follow button are awaited.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> !server.store.user("3").getJSONArray("following").contains("1")));
        assertTrue(waitFor(() -> page.findViewById(R.id.activity_usercenter_userinfo_favbtn).getVisibility() == View.VISIBLE));
    }

    /** From the user page's counts: fans, then following. */
    @Test
    public void fansAndFollowingLists() throws Exception {
        login("汤羹达人", "secret3");
        Activity page = open(a -> UserCenterActivity.start(a, "2"));
        assertTrue(waitFor(() -> text(page, R.id.activity_usercenter_userinfo_fansnum).equals("1")));
        // The clicks go to the count views' parents; each opens a list screen, which is then
        // followed from the page.
        click(page, R.id.activity_usercenter_userinfo_fansnum_parent);
        Activity fans = follow(page);
        row(fans, R.id.activity_ranking_viewpager, "厨房小白");

        click(page, R.id.activity_usercenter_userinfo_favnum_parent);
        Activity following = follow(page);
        row(following, R.id.activity_ranking_viewpager, "汤羹达人");
        // The fan shown in the first list must not appear among the users this user follows.
        assertFalse(Screens.texts(following).contains("厨房小白"));
    }

    @Test
    public void recommendedUsersCanBeFollowed() throws Exception {
        login("汤羹达人", "secret3");
        Activity list = open(RecommentUserListActivty::start);
        View first = row(list, R.id.lay_recyclerview, "面点师傅");
        // The row's summary joins the recipe and fan counts, and the reply button inside the row
        // is the follow control.
        assertTrue(Screens.texts(first).contains("2篇菜谱 · 1位粉丝"));
        Screens.tap(first.findViewById(R.id.item_recomment_userlist_reply_btn));
        assertTrue(waitFor(() -> server.store.user("3").getJSONArray("following").contains("2")));
        // After the follow, the row's button text changes to 已关注.
        row(list, R.id.lay_recyclerview, "已关注");
    }

    /** The ranking page of cooks: by published recipes, and the certified experts. */
    @Test
    public void rankingOfCooks() throws Exception {
        // The ranking screen is reached by routing a web link that carries a paper id; the screen
        // it starts is then followed from host.
        UriRouter.openUrl(host, "https://m.recipesite.example/?type=paper&paperid=223");
        Activity ranking = follow(host);
        assertTrue(waitFor(() -> Screens.texts(ranking).contains("厨房小白")));
        List<String> texts = Screens.texts(ranking);
        // Order is checked by index: both higher-ranked users must come before the third, and each
        // must be present because indexOf gives -1 when a name is missing.
        assertTrue(texts.toString(), texts.indexOf("面点师傅") >= 0 && texts.indexOf("汤羹达人") >= 0 && texts.indexOf("面点师傅") < texts.indexOf("厨房小白") && texts.indexOf("汤羹达人") < texts.indexOf("厨房小白"));

        ((ViewPager) ranking.findViewById(R.id.activity_ranking_viewpager)).setCurrentItem(2, false);
        assertTrue(waitFor(() -> Screens.texts(ranking).contains("面点师傅")));
        // The third tab lists certified experts only, so a user without the badge is absent.
        assertFalse("only certified experts", Screens.texts(ranking).contains("汤羹达人"));
    }

    /** The mention picker of the comment screen: a followed user, or one found by name, is handed back. */
    @Test
    public void pickAUserOrSearchOne() throws Exception {
        login("厨房小白", "secret1");
        Activity about = open(a -> AboutUserActivity.start(a, 0));
        ((ViewPager) about.findViewById(R.id.activity_ranking_viewpager)).setCurrentItem(1, false);
        // Picking a followed user in the second tab closes the picker with that user's uid in its
        // result.
        Screens.tap(row(about, R.id.activity_ranking_viewpager, "汤羹达人"));
        assertTrue(about.isFinishing());
        assertEquals("3", shadowOf(about).getResultIntent().getStringExtra("uid"));

        Activity search = open(a -> SearchUserActivity.start(a, false));
        EditText input = search.findViewById(R.id.activity_searchuser_input);
        input.setText("达人");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Unlike the picker, the search opens the tapped user's page instead of returning a
        // result, and exactly one row matches the word.
        Screens.tap(row(search, R.id.activity_searchuser_recyclerview, "汤羹达人"));
        assertEquals(UserCenterActivity.class.getName(), started(search).getComponent().getClassName());
        assertEquals(1, Screens.listRows(search.findViewById(R.id.activity_searchuser_recyclerview)));
    }
}
