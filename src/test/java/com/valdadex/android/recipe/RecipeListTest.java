/*
 * Opens recipe list screens by passing links to UriRouter from a bare host activity, then reads
 * rows from the adapter. A list counts as found only once its adapter holds data. rows and list
 * are package-level so other recipe tests can read list screens the same way. One test adds twelve
 * tagged recipes to see paging in pages of ten, and removes them at the end. Others check the
 * ranking order and that a like on the video list reaches the store.
 */
package com.valdadex.android.recipe;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.RecipeListWithVideoActivity;
import com.valdadex.android.activity.RecipeRankingListActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.UriRouter;
import com.valdadex.android.view.RecyclerViewEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Recipe lists opened as the recipes tab opens them (its tiles' links through UriRouter), with paging. */
@RunWith(RobolectricTestRunner.class)
public class RecipeListTest extends RecipeTestBase {

    @After
    public void logout() {
        UserSession.logout();
    }

    /** Follows the link from an activity as the classify tab does and returns the screen it started. */
    private static Activity openLink(String url) throws Exception {
        // The plain Activity only starts what the router asks for; Screens.follow then turns that
        // started intent into a live screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UriRouter.openUrl(host, url);
        return Screens.follow(host).get();
    }

    /** The list (RecyclerViewEx) of the screen whose adapter holds data, first found. */
    static RecyclerViewEx list(View root) {
        // The view is accepted only when its adapter is non-null and has data, so a list still
        // loading is passed over. The cast assumes every RecyclerViewEx adapter is a
        // BaseQuickAdapter.
        if (root instanceof RecyclerViewEx && ((RecyclerViewEx) root).get_recyclerview().getAdapter() != null
                && !((BaseQuickAdapter<?, ?>) ((RecyclerViewEx) root).get_recyclerview().getAdapter()).getData().isEmpty()) {
            return (RecyclerViewEx) root;
        }
        // Other views are searched depth-first, so the first list with data in child order wins;
        // null means none has data yet.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerViewEx found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<RecipeListModle> rows(Activity screen) {
        // An empty list is returned rather than null when no list has data yet, so callers can
        // poll size() inside waitUntil without a null check.
        RecyclerViewEx list = list(screen.getWindow().getDecorView());
        return list == null ? java.util.Collections.emptyList()
                : ((BaseQuickAdapter<RecipeListModle, ?>) list.get_recyclerview().getAdapter()).getData();
    }

    private static void loadMore(Activity screen, int expectedRows) {
        // The main looper is advanced one second before the next page is asked for, so main-thread
        // work that is still delayed has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // autoLoadMore starts the next-page request on the list's refresh layout, as a scroll to
        // the end would.
        list(screen.getWindow().getDecorView()).get_refreshLayout().autoLoadMore();
        // Asserts the total after the load, not the number added. For example, 10 rows plus the
        // next page reach 14.
        assertTrue(Screens.waitUntil(() -> rows(screen).size() == expectedRows));
    }

    @Test
    public void aTagListPagesTenAtATimeWithLoadMore() throws Exception {
        // Twelve recipes with ids 900 to 911 are added under tag 11, each dateline one higher than
        // the last, and titles end in their index.
        for (int i = 0; i < 12; i++) {
            JSONObject r = JSON.parseObject("{\"uid\":\"2\",\"state\":\"1\",\"r4\":\"0\",\"tags\":[{\"id\":\"11\",\"tagname\":\"家常菜\"}]}");
            r.put("id", String.valueOf(900 + i));
            r.put("title", "家常菜" + i);
            r.put("dateline", String.valueOf(1700000000 + i));
            server.store.insert("recipes", r);
        }
        Activity list = openLink("https://m.recipesite.example/?type=recipe_tag&id=11");
        assertEquals(RecipeListByClassifyActivity.class, list.getClass());
        // The first page stops at 10 rows even though the store holds more for this tag.
        assertTrue(Screens.waitUntil(() -> rows(list).size() == 10));
        assertEquals("番茄炒蛋", rows(list).get(0).getTitle());
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("家常菜")));
        // 分享 → 复制链接 copies the category's page.
        assertTrue(Screens.waitUntil(() -> list.findViewById(R.id.activity_ranking_banner_menu).isShown()));
        Screens.tap(list.findViewById(R.id.activity_ranking_banner_menu));
        // The copied link is expected to differ from the opened link in its host, while its query
        // stays the same.
        assertEquals("https://m.recipes.example/?type=recipe_tag&id=11", Screens.copyLink(list));

        // 14 is the twelve added recipes plus the two the store already holds for tag 11, so the
        // second page brings four more rows.
        loadMore(list, 14);
        // The added recipe with index 0, which has the smallest dateline, ends up last at index
        // 13.
        assertEquals("家常菜0", rows(list).get(13).getTitle());
        // The added rows are removed because the server is shared by every test in the class.
        server.store.delete("recipes", r -> r.getIntValue("id") >= 900);
    }

    @Test
    public void rankingShowsTheRecommendedFirst() throws Exception {
        Activity ranking = openLink("https://m.recipesite.example/?type=paper&paperid=201");
        assertEquals(RecipeRankingListActivity.class, ranking.getClass());
        // The ranking for paper 201 holds five recipes, and a recommended one is expected at index
        // 0.
        assertTrue(Screens.waitUntil(() -> rows(ranking).size() == 5));
        assertEquals("番茄炒蛋", rows(ranking).get(0).getTitle());
        assertEquals("凉拌黄瓜", rows(ranking).get(4).getTitle());
        // row looks among the views that are attached, so this waits until that recipe's row is
        // drawn, not only present in the data.
        assertTrue(Screens.waitUntil(() -> row(ranking.getWindow().getDecorView(), "冬瓜排骨汤") != null));
    }

    @Test
    public void theVideoListHoldsOnlyVideoRecipesAndALikeIsStored() throws Exception {
        login("厨房小白", "secret1");
        Activity videos = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RecipeListWithVideoActivity.class)).get();
        // Waiting for one row to be drawn comes first; only then is the adapter expected to hold
        // exactly the two video recipes.
        assertTrue(Screens.waitUntil(() -> row(videos.getWindow().getDecorView(), "手工馒头") != null));
        assertEquals(2, rows(videos).size());
        assertFalse(Screens.texts(videos).contains("番茄炒蛋"));

        // The like button is looked up inside the row for recipe 105, so the tap likes that recipe
        // and no other.
        Screens.tap(row(videos.getWindow().getDecorView(), "葱油拌面").findViewById(R.id.item_recipelist_smallpic_zan));
        assertTrue(Screens.waitUntil(() -> server.store.count("likes", l -> "1".equals(l.getString("uid")) && "105".equals(l.getString("id"))) == 1));
        // The recipe's likenum in the store is expected to reach 22 after this single like.
        assertTrue(Screens.waitUntil(() -> server.store.find("recipes", "id", "105").getIntValue("likenum") == 22));
    }
}
