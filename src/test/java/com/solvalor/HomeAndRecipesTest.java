package com.solvalor;

import static com.solvalor.MainScreensTest.find;
import static com.solvalor.MainScreensTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.IngredentsBaike;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.RecipeListActivity;
import com.solvalor.activity.SearchActivity;
import com.solvalor.activity.VideoListActivity;
import com.solvalor.activity.WelcomeActivity;
import com.solvalor.activity.YirisancnaListActivity;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import stubserver.StubServer;

/** The middle tree's home tab, recipe lists, a recipe's detail, search and videos, against the stand-in server. */
public class HomeAndRecipesTest extends ServerTest {

    @Test
    public void theHomeFeedShowsThePublishedRecipesButNoDraftOrFeedback() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
        Screens.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        View home = Screens.follow(welcome).get().getWindow().getDecorView();
        assertNotNull(waitForText(home, "冬瓜排骨汤"));
        assertNull(find(home, "红烧肉（草稿）"));
        assertNull(find(home, "图片上传有时很慢"));
    }

    @Test
    public void reloadingTheProfileKeepsTheSession() {
        server.store.user("1").put("session", "s1");
        UserInfoData me = new UserInfoData();
        me.uid = "1";
        me.username = "厨房小白";
        me.sid = "s1";
        UserSession.save(me, "1", "厨房小白");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.loadUserInfo("1");
        Screens.waitUntil(() -> "120".equals(((UserInfoData) UserSession.getUserInfo()).credit));
        assertEquals("s1", UserSession.getToken());
    }

    @Test
    public void aCategoryListsTheRecipesOfItsTag() throws Exception {
        View list = root(open(RecipeListActivity.class, "id", 11, "type", 4, "title", "家常菜"));
        assertNotNull(waitForText(list, "凉拌黄瓜"));
        assertNotNull(find(list, "番茄炒蛋"));
        assertNull(find(list, "手工馒头"));
    }

    @Test
    public void anIngredientsRecipesOpenItsPages() throws Exception {
        Activity ingredient = open(RecipeListActivity.class, "id", 11, "type", 5, "title", "番茄");
        tap(ingredient, "食用宜忌");
        Intent next = shadowOf(ingredient).getNextStartedActivity();
        assertEquals(IngredentsBaike.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
    }

    @Test
    public void aRecipeOfTheMealsOfTheDayOpensItsDetail() throws Exception {
        Activity meals = open(YirisancnaListActivity.class);
        tap(meals, "番茄炒蛋");
        Intent next = shadowOf(meals).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("id", 0));
    }

    @Test
    public void aRecipeShowsItsStepsAndItsVisitIsStored() throws Exception {
        View detail = root(open(RecipeDetailActivity.class, "id", 101));
        assertNotNull(waitForText(detail, "番茄切块，鸡蛋打散。"));
        settle();
        assertEquals(1, server.store.count("visits", v -> "101".equals(v.getString("id"))));
    }

    /** Types the word into the search screen, on the tab given (none: recipes), and follows the search to its results. */
    private static View search(int tab, String word) throws Exception {
        Activity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        if (tab != 0) screen.findViewById(tab).performClick();
        ((TextView) screen.findViewById(R.id.search_et)).setText(word);
        screen.findViewById(R.id.search_btn).performClick();
        return Screens.follow(screen).get().getWindow().getDecorView();
    }

    @Test
    public void searchFindsRecipesByWordAndMembersAndGoodsByName() throws Exception {
        View recipes = search(0, "面");
        assertNotNull(waitForText(recipes, "葱油拌面"));
        assertNull(find(recipes, "番茄炒蛋"));
        View members = search(R.id.search_title05, "面点");
        assertNotNull(waitForText(members, "面点师傅"));
        View goods = search(R.id.search_title03, "平底锅");
        assertNotNull(waitForText(goods, "铸铁平底锅"));
        assertNull(find(goods, "硅胶刮刀"));
    }

    @Test
    public void theVideoListShowsTheRecipesWithAVideo() throws Exception {
        View videos = root(open(VideoListActivity.class));
        assertNotNull(waitForText(videos, "葱油拌面"));
        assertNotNull(find(videos, "手工馒头"));
        assertNull(find(videos, "番茄炒蛋"));
    }
}
