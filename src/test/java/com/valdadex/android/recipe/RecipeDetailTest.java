/*
 * Tests the recipe detail screen under Robolectric, opened by openRecipe with an "id" extra and
 * treated as loaded once "步骤 1" shows. commentBar scrolls to the page's end, which other tests use
 * to reach the comment bar. The tests check the layout of the cover, ingredient groups and steps,
 * the first-open hint and link copying, a comment draft shown in the bar, following the author,
 * and the event block with similar recipes and the tag timeline. They also check that a level chip
 * opens a level list. Some tests edit the server store before opening a recipe to set up event or
 * level data.
 */
package com.valdadex.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.db.CommentDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.RecipeDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A recipe opened as the home list opens it (RecipeDetailsActivity.start: an Intent with "id"). */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest extends RecipeTestBase {

    static Activity openRecipe(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailsActivity.class).putExtra("id", id);
        Activity detail = Screens.start(intent).get();
        // On timeout, the screen's texts become the failure message.
        if (!Screens.waitUntil(() -> Screens.texts(detail).contains("步骤 1"))) throw new AssertionError(Screens.texts(detail).toString());
        return detail;
    }

    /** The comment bar, which shows once the page is scrolled down to its comments. */
    static View commentBar(Activity detail) {
        View footer = detail.findViewById(R.id.lay_scroll_footerview_text);
        // Screens.reachable is polled until the footer at the page's end can be reached; the bar
        // is returned without a check that it shows.
        assertTrue("the page's end can't be reached", Screens.waitUntil(() -> Screens.reachable(footer)));
        return detail.findViewById(R.id.activity_recipe_detail_bottom_floating_text);
    }

    @Test
    public void detailShowsTitleCoverIngredientGroupsAndSteps() throws Exception {
        Activity detail = openRecipe("101");
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.contains("番茄炒蛋"));
        ViewPager cover = detail.findViewById(R.id.fragment_recipe_detail_viewpager);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_recipe_detail_viewpager_parent).getVisibility());
        // One cover image gives the pager one page.
        assertEquals(1, cover.getAdapter().getCount());
        // Bringing the pager into reach lets its image load a drawable.
        Screens.reach(cover);
        ImageView coverImage = detail.findViewById(R.id.item_recipedetail_viewpager_image);
        assertTrue(Screens.waitUntil(() -> coverImage.getDrawable() != null));
        // Each group's name stands before its own ingredients, each with its amount.
        int main = texts.indexOf("主料"), spice = texts.indexOf("调料");
        // Text order shows "主料" before its first ingredient and "调料" after the last main
        // ingredient but before the salt.
        assertTrue(main >= 0 && main < texts.indexOf("番茄") && texts.indexOf("鸡蛋") < spice && spice < texts.indexOf("盐"));
        // An ingredient's amount is the text right after its name.
        assertEquals("3个", texts.get(texts.indexOf("鸡蛋") + 1));
        assertTrue(texts.indexOf("番茄切块，鸡蛋打散。") < texts.indexOf("步骤 2"));
        assertTrue(texts.contains("先炒蛋，再炒番茄，合炒调味。"));
        // the first detail's hint closes by its word
        Dialog hint = ShadowDialog.getLatestDialog();
        TextView ok = hint.findViewById(R.id.lay_detail_show_once_dialog_ok);
        assertEquals("知道了", ok.getText().toString());
        Screens.tap(ok);
        assertFalse(hint.isShowing());
        // 复制链接 copies the recipe's link.
        Screens.tap(detail.findViewById(R.id.activity_recipe_detail_bottom_share_lay));
        // The share panel's copy action yields the recipe's link, built from its id 101.
        assertEquals("https://m.recipes.example/recipe/101/", Screens.copyLink(detail));
    }

    @Test
    public void aDraftEndingInAMentionShowsInTheCommentBar() throws Exception {
        // Saves a comment draft for recipe 101 whose text ends in a mention, with the mention's
        // uid and name as JSON.
        UserLocalCache.saveCommentDraft(false, new CommentDraftDB(null, "好吃 @面点师傅", null,
                "[{\"uid\":\"2\",\"username\":\"面点师傅\"}]", "101", null, "recipeid"));
        Activity detail = openRecipe("101");
        TextView bar = detail.findViewById(R.id.activity_recipe_detail_bottom_floating_text);
        assertTrue(Screens.waitUntil(() -> "好吃 @面点师傅".equals(bar.getText().toString())));
    }

    @Test
    public void theAuthorIsFollowedFromTheRecipe() throws Exception {
        Screens.login("汤羹达人", "secret3");
        Activity detail = openRecipe("101");
        TextView follow = detail.findViewById(R.id.fragment_recipe_detail_favuser);
        assertTrue(follow.isShown());
        assertEquals("关注", follow.getText().toString());
        Screens.tap(follow);
        // Following adds the author's uid 2 to user 3's following list before the label changes.
        assertTrue(Screens.waitUntil(() -> server.store.user("3").getJSONArray("following").contains("2")));
        assertTrue(Screens.waitUntil(() -> "已关注".equals(follow.getText().toString())));
    }

    @Test
    public void aRecipeOfAnEventShowsTheEventAndItsSimilarRecipes() throws Exception {
        server.store.insert("events", JSON.parseObject("{\"id\":\"603\",\"subject\":\"凉菜季\",\"wappic\":\"/img/e603.png\",\"starttime\":1700049600,\"endtime\":4102488000}"));
        // Linking recipe 104 to the new event makes its detail show the event block.
        server.store.find("recipes", "id", "104").put("eventid", "603");
        // Two pai with classify 97 and 91, shaped as a report and a recipe correction, must stay
        // out of the timeline.
        server.store.insert("pais", JSON.parseObject("{\"id\":\"291\",\"uid\":\"1\",\"subject\":\"被举报用户uid：3\\n【垃圾广告】\\n发广告\",\"dateline\":\"1766000000\",\"classify\":\"97\",\"type\":\"\"}"));
        server.store.insert("pais", JSON.parseObject("{\"id\":\"292\",\"uid\":\"1\",\"subject\":\"菜谱ID：104\\n盐放多了\",\"dateline\":\"1766000001\",\"classify\":\"91\",\"type\":\"\"}"));
        Activity detail = openRecipe("104");
        View heading = detail.findViewById(R.id.fragment_recipe_detail_taglist_title);
        // The similar-recipes heading stays hidden until the extras load.
        assertFalse(heading.isShown());
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).contains("凉菜季")));
        assertFalse(detail.findViewById(R.id.fragment_recipe_detail_activityinfo).isShown()); // the ended-event line, on a running event
        assertEquals("2023.11.15 - 2100.01.01", ((android.widget.TextView) detail.findViewById(R.id.fragment_recipe_detail_activity_dateline)).getText().toString());

        // Scrolling past the comments loads the foot: the recipes of its first tag (家常菜) but itself.
        RecipeDetail fragment = (RecipeDetail) ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager().getFragments().get(0);
        // loadExtras is called directly in place of scrolling past the comments.
        assertTrue(fragment.loadExtras());
        View similar = detail.findViewById(R.id.fragment_recipe_detail_taglist_recyclerview);
        assertTrue(Screens.waitUntil(() -> Screens.texts(similar).contains("番茄炒蛋")));
        // The similar list holds recipes sharing the first tag, without recipe 104 itself and
        // without recipes outside that tag.
        assertTrue(!Screens.texts(similar).contains("凉拌黄瓜") && !Screens.texts(similar).contains("手工馒头"));
        assertTrue(heading.isShown());
        assertEquals("相关推荐", ((android.widget.TextView) heading).getText().toString());
        // The timeline of the recipe's tag shows the posts the lists show, no report or recipe correction.
        View timeline = detail.findViewById(R.id.fragment_recipe_detail_timeline_recyclerview);
        assertTrue(Screens.texts(timeline).toString(), Screens.waitUntil(() -> Screens.texts(timeline).contains("今天的早餐：馒头配豆浆")));
        assertTrue(Screens.texts(timeline).stream().noneMatch(t -> t.startsWith("被举报用户uid") || t.startsWith("菜谱ID")));
    }

    @Test
    public void aLevelChipListsTheRecipesOfThatLevel() throws Exception {
        JSONObject r = server.store.find("recipes", "id", "103");
        // The store record is edited in place before the screen opens, so the detail reads the new
        // level.
        r.put("level", "困难");
        r.put("levelid", "3");
        Activity detail = openRecipe("103");
        android.view.ViewGroup chips = detail.findViewById(R.id.fragment_recipe_detail_flexlayout);
        // Taps every chip whose texts contain the level name.
        for (int i = 0; i < chips.getChildCount(); i++) if (Screens.texts(chips.getChildAt(i)).contains("困难")) Screens.tap(chips.getChildAt(i));
        Intent next = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        // The level list is opened with type "9".
        assertEquals("9", next.getStringExtra("type"));
        Activity list = Screens.start(next).get();
        assertEquals(RecipeListByClassifyActivity.class, list.getClass());
        assertTrue(Screens.waitUntil(() -> RecipeListTest.rows(list).size() == 1));
        assertEquals("冬瓜排骨汤", RecipeListTest.rows(list).get(0).getTitle());
        // The label's info gives the list its share button.
        assertTrue(Screens.waitUntil(() -> list.findViewById(R.id.activity_ranking_banner_menu).getVisibility() == View.VISIBLE));
        // Writes level and levelid back as "简单" and "1", so later reads of recipe 103 see those
        // values.
        r.fluentPut("level", "简单").put("levelid", "1");
    }
}
