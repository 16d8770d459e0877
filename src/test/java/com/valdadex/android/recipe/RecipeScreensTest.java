/*
 * Starts the screens that a recipe leads to and checks their text, the screens they start and what
 * reaches the StubServer. info asks the server for a recipe and parses it into the RecipeInfoModle
 * those screens take as input. host gives a bare activity to launch screens from, and
 * Screens.follow opens the screen it started. The guest, ingredient and video tests also change
 * the server's store or log in first. The last test recreates cooking mode to check that every
 * step is still shown.
 */
package com.valdadex.android.recipe;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.CookingModeActivity;
import com.valdadex.android.activity.GuestBrowseActivity;
import com.valdadex.android.activity.GuestRecipeDetailActivity;
import com.valdadex.android.activity.RecipeBigPicStepActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.VideoPlayerActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.RecipeInfoModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The screens reached from a recipe: the guest pages, ingredient page, video player, big-picture steps and cooking mode. */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreensTest extends RecipeTestBase {

    @After
    public void logout() {
        UserSession.logout();
    }

    /** The recipe as its detail screen parses it (the object these screens are handed). */
    private static RecipeInfoModle info(String id) {
        // The parameters of the recipe_getRecipeInfo call: only the recipe id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        String body = MscHttp.requestSync(RuntimeEnvironment.getApplication(), "recipe_getRecipeInfo", params);
        // The recipe sits as a JSON string under recipe_getRecipeInfo.data, so it is parsed twice:
        // once to get the string, then into RecipeInfoModle.
        RecipeInfoModle info = JSON.parseObject(JSON.parseObject(body).getJSONObject("recipe_getRecipeInfo").getString("data"), RecipeInfoModle.class);
        info.fix();
        return info;
    }

    private static Activity host() {
        // A bare Activity that has been set up, so static start(...) helpers have a context to
        // start from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aVisitorBrowsesRecipeCardsAndOpensOne() throws Exception {
        Activity host = host();
        GuestBrowseActivity.start(host, 1);
        Activity browse = Screens.follow(host).get();
        assertTrue(Screens.waitUntil(() -> row(browse.getWindow().getDecorView(), "冬瓜排骨汤") != null));
        Screens.tap(row(browse.getWindow().getDecorView(), "冬瓜排骨汤"));

        Intent next = shadowOf(browse).getNextStartedActivity();
        assertEquals(GuestRecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tip is added to recipe 103 after the card is tapped but before the detail starts, so
        // the detail's own request sees it.
        server.store.find("recipes", "id", "103").put("tips", "排骨冷水下锅。");
        Activity detail = Screens.start(next).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).contains("加冬瓜小火煮40分钟。")));
        assertTrue(Screens.texts(detail).containsAll(java.util.Arrays.asList("冬瓜排骨汤", "冬瓜", "300克", "排骨焯水。")));
        android.view.ViewGroup steps = detail.findViewById(R.id.activity_guest_recipe_steps);
        // The last step and the tips title are reached first, so the texts read below include the
        // tips section.
        Screens.reach(steps.getChildAt(steps.getChildCount() - 1));
        Screens.reach(detail.findViewById(R.id.activity_guest_recipe_tips_title));
        java.util.List<String> texts = Screens.texts(detail);
        // The tips title must come just before the tip's text in screen order, so a tip shown
        // under another heading fails.
        assertEquals("温馨小贴士", texts.get(texts.indexOf("排骨冷水下锅。") - 1));
    }

    @Test
    public void anIngredientOfTheRecipeOpensItsPageWithItsRecipes() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = RecipeDetailTest.openRecipe("101");
        View tomato = null;
        android.view.ViewGroup ingredients = detail.findViewById(R.id.fragment_recipe_detail_ingredient_parent);
        // Every ingredient row is checked and the last one whose texts include the name is kept;
        // if none matches, tomato stays null.
        for (int i = 0; i < ingredients.getChildCount(); i++) {
            if (Screens.texts(ingredients.getChildAt(i)).contains("番茄")) tomato = ingredients.getChildAt(i);
        }
        Screens.tap(tomato);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecipeListByClassifyActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Screens.start(next).get();
        // The ingredient page shows its own text above a list that holds only the one recipe using
        // it.
        assertTrue(Screens.waitUntil(() -> Screens.texts(page).contains("番茄的挑选与保存")));
        assertTrue(Screens.waitUntil(() -> RecipeListTest.rows(page).size() == 1));
        assertEquals("番茄炒蛋", RecipeListTest.rows(page).get(0).getTitle());
        // Its share menu quotes the ingredient in a new post.
        Screens.tap(page.findViewById(R.id.activity_ranking_banner_menu));
        Screens.tapDialogRow("引用发帖");
        // The quote action passes the ingredient's name in the quotetitle extra of the started
        // post screen.
        assertEquals("番茄", shadowOf(page).getNextStartedActivity().getStringExtra("quotetitle"));
    }

    @Test
    public void theVideoPlayerGetsItsPlayCredentialAndFavouritesTheRecipe() throws Exception {
        login("汤羹达人", "secret3");
        Activity host = host();
        // Recipe 104 is expected to have no playable video, so the player shows its retry text.
        VideoPlayerActivity.start(host, info("104"));
        Activity noVideo = Screens.follow(host).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(noVideo).contains("点击重试")));

        VideoPlayerActivity.start(host, info("102"));
        Activity player = Screens.follow(host).get();

        View fav = player.findViewById(R.id.activity_videoplayer_fav);
        Screens.tap(fav);
        assertTrue(Screens.waitUntil(fav::isSelected));
        // This account favourites under uid "3", and exactly one record exists for recipe 102.
        assertEquals(1, server.store.count("favs", f -> "3".equals(f.getString("uid")) && "102".equals(f.getString("id"))));
        // Pending work is allowed to finish before checking that the playable recipe never falls
        // back to the retry text.
        Screens.settle();
        assertFalse(Screens.texts(player).contains("点击重试"));

        // 分享 → 复制链接 copies the recipe's page.
        Screens.tap(player.findViewById(R.id.activity_videoplayer_share));
        assertTrue(Screens.copyLink(player).startsWith("https://m.recipes.example/recipe/102/"));
    }

    @Test
    public void aVideoRecipePlaysInsideItsDetail() throws Exception {
        Activity detail = RecipeDetailTest.openRecipe("102");
        Screens.tap(detail.findViewById(R.id.item_recipedetail_viewpager_videplayer));
        // The player container may not exist before the tap, so the wait checks for null before
        // reading its visibility.
        assertTrue(Screens.waitUntil(() -> detail.findViewById(R.id.activity_recipe_detail_videoplayer_parent) != null
                && detail.findViewById(R.id.activity_recipe_detail_videoplayer_parent).getVisibility() == View.VISIBLE));
    }

    @Test
    public void bigPictureStepsPageThroughNotesAndSaveThePicture() throws Exception {
        // Storage is granted first, so the save tap writes the picture and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeBigPicStepActivity.class)
                .putExtra("info", info("101")).putExtra("indicator", 1);
        Activity steps = Screens.start(intent).get();
        assertEquals("2/2", ((TextView) steps.findViewById(R.id.activity_recipe_bigpicstep_indicator)).getText().toString());
        assertEquals("先炒蛋，再炒番茄，合炒调味。", ((TextView) steps.findViewById(R.id.activity_recipe_bigpicstep_msg)).getText().toString());

        Screens.tap(steps.findViewById(R.id.activity_recipe_bigpicstep_save));
        assertTrue(Screens.waitUntil(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cookingModeShowsEveryStep() throws Exception {
        Activity host = host();
        RecipeInfoModle recipe = info("102");
        // Steps, ingredient groups and tips are passed to the start helper separately, not as the
        // whole recipe.
        CookingModeActivity.start(host, recipe.steps, recipe.ingredientgroups, recipe.tips);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Screens.follow(host);
        Activity cooking = controller.get();
        assertTrue(Screens.texts(cooking).containsAll(java.util.Arrays.asList("和面发酵至两倍大。", "揉面整形，上锅蒸15分钟。")));

        // turned to landscape, the page is made anew and still shows every step
        controller.recreate();
        // recreate destroys the activity and builds it again, as a turn to landscape does; the new
        // instance must rebuild every step from its intent.
        assertTrue(Screens.texts(controller.get()).containsAll(java.util.Arrays.asList("和面发酵至两倍大。", "揉面整形，上锅蒸15分钟。")));
    }
}
