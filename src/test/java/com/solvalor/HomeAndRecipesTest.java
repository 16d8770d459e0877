/*
 * Checks the home feed, recipe lists and categories, a recipe's detail and steps, search, videos
 * and the category database through Robolectric screens against the server in ServerTest. Most
 * tests open a screen, wait for text with waitForText, shows or Screens.waitUntil, then assert on
 * views found with find or onScreen and on rows counted in server.store. Screens started by a tap
 * are reached with Screens.follow, or checked through the intent that getNextStartedActivity takes
 * off the queue. The helpers listsItsOwnMenus and search hold the steps that several checks
 * repeat.
 */
package com.solvalor;

import static com.solvalor.MainScreensTest.find;
import static com.solvalor.MainScreensTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.JiaChangCaiTypeActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.MMPaiActivity;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.RecipeActivity02;
import com.solvalor.activity.RecipeCommentActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.RecipeDetailsVideoPlayer;
import com.solvalor.activity.RecipeStepActivity;
import com.solvalor.activity.SearchActivity;
import com.solvalor.activity.SearchUserRecipeActivity;
import com.solvalor.activity.VideoListActivity;
import com.solvalor.activity.WelcomeActivity;
import com.solvalor.activity.YirisancnaListActivity;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.bean.RecipeUploadInfo;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import stubserver.StubServer;

/** The middle tree's home tab, recipe lists, a recipe's detail, search and videos, against the stand-in server. */
public class HomeAndRecipesTest extends ServerTest {

    @Test
    public void theHomeFeedShowsThePublishedRecipesButNoDraftOrFeedback() throws Exception {
        // The welcome screen is built from its launch intent, and the screen it starts next is
        // followed to read the home feed.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
        Screens.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        View home = Screens.follow(welcome).get().getWindow().getDecorView();
        assertNotNull(waitForText(home, "冬瓜排骨汤"));
        // The published soup shows while the draft and the feedback entry from the same store stay
        // off the feed.
        assertNull(find(home, "红烧肉（草稿）"));
        assertNull(find(home, "图片上传有时很慢"));
    }

    @Test
    public void reloadingTheProfileKeepsTheSession() {
        // The stored user and the saved session share the token s1, so reloading the profile must
        // come back under that same session.
        server.store.user("1").put("session", "s1");
        UserInfoData me = new UserInfoData();
        me.uid = "1";
        me.username = "厨房小白";
        me.sid = "s1";
        UserSession.save(me, "1", "厨房小白");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // loadUserInfo fetches user 1; credit turning 120 marks the answer as arrived, after which
        // the token must still be s1.
        main.loadUserInfo("1");
        Screens.waitUntil(() -> "120".equals(((UserInfoData) UserSession.getUserInfo()).credit));
        assertEquals("s1", UserSession.getToken());
    }

    /** The fixed entry's list shows no general menu on its first tab, and on its tab of that kind its own menu, not the other's. */
    private static void listsItsOwnMenus(Activity main, String entry, String tab, String own, String other) throws Exception {
        // The screen the entry starts is followed and left to settle before the general menu is
        // checked absent; the tab tap then loads the kind's own menu, which is waited for before
        // the other kind's menu is checked absent.
        tap(main, entry);
        Activity menuScreen = Screens.follow(main).get();
        View menus = root(menuScreen);
        settle();
        assertNull(find(menus, "快手家常菜"));
        tap(menuScreen, tab);
        assertNotNull(waitForText(menus, own));
        assertNull(find(menus, other));
    }

    @Test
    public void aCategoryListsTheRecipesOfItsTag() throws Exception {
        // Tapping 面食 must list its tagged recipes 葱油拌面 and 手工馒头 and leave out 番茄炒蛋.
        RecipeActivity02 categoryScreen = open(RecipeActivity02.class);
        View category = waitForText(root(categoryScreen), "面食");
        assertNotNull(category);
        Screens.tap(category);
        View recipes = root(Screens.follow(categoryScreen).get());
        assertNotNull(waitForText(recipes, "葱油拌面"));
        // Store.time formats the stored dateline with the yyyy-MM-dd pattern, so the row's date is
        // matched exactly.
        assertNotNull(find(recipes, stubserver.Store.time(server.store.find("recipes", "title", "葱油拌面").getLongValue("dateline"), "yyyy-MM-dd")));
        assertNotNull(find(recipes, "手工馒头"));
        assertNull(find(recipes, "番茄炒蛋"));

        MainActivity main = open(MainActivity.class);
        ViewGroup pages = main.findViewById(R.id.lay_user_fragment_rootview_viewpager);
        // The tab button sits two levels above the pager, so it is found through the pager's
        // grandparent.
        Screens.tap(((View) pages.getParent().getParent()).findViewById(R.id.lay_user_fragment_rootview_tab01));
        // the category tab's list (the ingredient tab's list has the same id)
        View[] list = new View[1];
        // The wait scans every page the pager holds and keeps the list that shows 一日三餐.
        Screens.waitUntil(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i).findViewById(R.id.category_lab_listview);
                if (page != null && find(page, "一日三餐") != null) list[0] = page;
            }
            return list[0] != null;
        });
        String[][] entries = {{"最新发布", "RecipeListCommentActivity"}, {"一周热门", "RecipeListCommentActivity"},
                {"最受欢迎", "RecipeListCommentActivity"}, {"一日三餐", "YirisancnaListActivity"}, {"明星菜肴", "RecipeListCommentActivity"},
                {"达人榜", "PaXingBangActivity"}, {"视频菜谱", "VideoListActivity"}, {"烘焙", "HongBeiActivity"}, {"亲子", "MMPaiActivity"}};
        // Each entry must start the activity named beside it, with the entry's text as the
        // assertion message; getNextStartedActivity takes each intent off the queue so the next
        // check reads the next start.
        for (String[] entry : entries) {
            tap(main, entry[0]);
            assertEquals(entry[0], "com.solvalor.activity." + entry[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // 一周热门 lists the recipes of the store's newest week.
        tap(main, "一周热门");
        View week = root(Screens.follow(main).get());
        assertTrue(Screens.waitUntil(() -> onScreen(week, "番茄炒蛋") != null));

        // 一日三餐 lists the topics, each dated as a day.
        tap(main, "一日三餐");
        View meals = root(Screens.follow(main).get());
        assertNotNull(waitForText(meals, "家常快手菜"));
        // The dateline is in seconds, so it is multiplied by 1000 for Date's milliseconds and
        // formatted in the default zone.
        assertNotNull(find(meals, new SimpleDateFormat("yyyy-MM-dd").format(new Date(1765700000L * 1000))));

        // 烘焙 and 亲子 list the menus of their own kind in their own tabs.
        listsItsOwnMenus(main, "烘焙", "面包", "新手面包", "宝宝辅食一周");
        listsItsOwnMenus(main, "亲子", "辅食", "宝宝辅食一周", "新手面包");

    }

    // A tab of 亲子 pulled to refresh after its only menu was taken down shows that it is empty now.
    @Test
    public void aMenuTabPulledAfterItsLastMenuWentShowsItEmpty() throws Exception {
        // MMPaiActivity is the 亲子 screen, as the entry list above maps it.
        Activity mama = open(MMPaiActivity.class);
        tap(mama, "辅食");
        shows(mama, "宝宝辅食一周");
        // State -1 on collects row 504 takes the menu down only in the store; the screen keeps its
        // old rows until it asks again.
        server.store.find("collects", "id", "504").put("state", "-1");
        settle();
        View list = onScreen(root(mama), "宝宝辅食一周");
        while (!(list instanceof ListView)) list = (View) list.getParent();
        // A down at y 0, a move to 800 and an up at 800, all at x 100, make one long pull down.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        // Another tab may show the empty text already, so the pull's answer is waited for first.
        settle();
        shows(mama, "这里还是空的哦~");
        assertNull(onScreen(root(mama), "宝宝辅食一周"));
    }

    @Test
    public void aRecipeOfTheMealsOfTheDayOpensItsDetail() throws Exception {
        // The tapped recipe must start RecipeDetailActivity with the int extra id 101.
        Activity meals = open(YirisancnaListActivity.class);
        tap(meals, "番茄炒蛋");
        Intent next = shadowOf(meals).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("id", 0));
        // a meal without recipes says so, not under the loading layer
        shows(open(YirisancnaListActivity.class, "title", "早餐"), "加载失败");
    }

    @Test
    public void aRecipeShowsItsStepsAndItsVisitIsStoredAndItIsLiked() throws Exception {
        // The id extra is an int here, the same type the meals list sends.
        RecipeDetailActivity screen = open(RecipeDetailActivity.class, "id", 101);
        View detail = root(screen);
        assertNotNull(waitForText(detail, "番茄切块，鸡蛋打散。"));
        settle();
        // Opening the detail stores one visit for recipe 101, and settle waits for that request.
        assertEquals(1, server.store.count("visits", v -> "101".equals(v.getString("id"))));
        // Tapping 难度 starts a screen with the int extra type 14.
        tap(screen, "难度");
        assertEquals(14, shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));

        // Liking while signed out starts the login screen instead.
        Screens.tap(screen.findViewById(R.id.recipe_detail_center_like_lay));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        signIn("厨房小白", "secret1");
        RecipeDetailActivity signedIn = open(RecipeDetailActivity.class, "id", 101);
        assertNotNull(waitForText(root(signedIn), "番茄切块，鸡蛋打散。"));
        settle();
        // Signed in, a like adds one likes row for user 1 and recipe 101, after which the stored
        // likenum reads 13.
        Screens.tap(signedIn.findViewById(R.id.recipe_detail_center_like_lay));
        assertTrue(Screens.waitUntil(() -> server.store.count("likes", l -> "1".equals(l.getString("uid")) && "101".equals(l.getString("id"))) == 1));
        assertEquals(13, server.store.find("recipes", "id", "101").getIntValue("likenum"));
        tap(signedIn, "收藏");
        // A favourite is stored as a favs row of type recipe for user 1 and id 101.
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "1".equals(f.getString("uid")) && "recipe".equals(f.getString("type")) && "101".equals(f.getString("id"))) == 1));
        tap(signedIn, "写评论");
        assertEquals(RecipeCommentActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        // A freshly opened detail of recipe 101 shows the text 谢谢鼓励～.
        assertNotNull(waitForText(root(open(RecipeDetailActivity.class, "id", 101)), "谢谢鼓励～"));
    }

    // A recipe written without steps still shows its tips.
    @Test
    public void aRecipeWithoutStepsShowsItsTips() throws Exception {
        // Steps are removed and tips set on recipe 104 before the screen opens, so the server
        // answers with tips only.
        server.store.find("recipes", "id", "104").remove("steps");
        server.store.find("recipes", "id", "104").put("tips", "黄瓜拍完再切更入味。");
        RecipeDetailActivity detail = open(RecipeDetailActivity.class, "id", 104);
        assertNotNull(waitForText(root(detail), "夏天的快手菜。"));
        // The description shows first; settle lets the rest of the detail fill in before the tips
        // are looked for.
        settle();
        assertNotNull(onScreen(root(detail), "黄瓜拍完再切更入味。"));
    }

    @Test
    public void theStepViewerShowsTheStepsOfARecipeAndOfALocalOne() throws Exception {
        RecipeDetailBean[] recipe = new RecipeDetailBean[1];
        // fetchRecipeDetail hands the bean to onSuccess, and the wait holds until it arrives
        // before the bean is passed whole as the recipeinfo extra.
        ApiClient.fetchRecipeDetail(RuntimeEnvironment.getApplication(), "101", "", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                recipe[0] = (RecipeDetailBean) result;
            }
        });
        assertTrue(Screens.waitUntil(() -> recipe[0] != null));
        shows(open(RecipeStepActivity.class, "recipeinfo", recipe[0]), "番茄切块，鸡蛋打散。");
        // A local recipe carries its steps as maps with type and text; one text step is enough for
        // the viewer to show.
        RecipeUploadInfo local = new RecipeUploadInfo();
        local.name = "拍黄瓜";
        HashMap<String, String> step = new HashMap<>();
        step.put("type", "text");
        step.put("text", "黄瓜拍碎切段。");
        local.steps.add(step);
        shows(open(RecipeStepActivity.class, "local", local), "黄瓜拍碎切段。");
    }

    @Test
    public void theVideoButtonOfARecipeWithAVideoOpensThePlayer() throws Exception {
        Activity detail = open(RecipeDetailActivity.class, "id", 105);
        TextView play = detail.findViewById(R.id.recipe_detail_title_image_video_button);
        // The wait holds until the video button is shown, and its label must read 视频.
        assertTrue(Screens.waitUntil(play::isShown));
        assertEquals("视频", play.getText().toString());
        Screens.tap(detail.findViewById(R.id.recipe_details_banner_right_img));
        // Tapping the banner's right image must bring up a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Screens.tap(play);
        // The player gets the whole detail bean as the serializable extra info, with id 105.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecipeDetailsVideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals("105", ((RecipeDetailBean) next.getSerializableExtra("info")).id);
    }

    /** Types the word into the search screen, on the tab named (none: recipes), and follows the search to its results. */
    private static View search(String tab, String word) throws Exception {
        // Builds a fresh search screen on each call, so the tab and the word never carry over from
        // an earlier search.
        Activity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        if (tab != null) tap(screen, tab);
        ((TextView) screen.findViewById(R.id.search_et)).setText(word);
        Screens.tap(screen.findViewById(R.id.search_btn));
        // Follows the screen the search button starts and returns its decor view for finding text.
        return Screens.follow(screen).get().getWindow().getDecorView();
    }

    @Test
    public void searchFindsRecipesByWordAndMembersAndGoodsByName() throws Exception {
        // With no tab picked the search is for recipes: 面 finds 葱油拌面 but not 番茄炒蛋.
        View recipes = search(null, "面");
        assertNotNull(waitForText(recipes, "葱油拌面"));
        assertNull(find(recipes, "番茄炒蛋"));
        View members = search("会员", "面点");
        assertNotNull(waitForText(members, "面点师傅"));
        View goods = search("商品", "平底锅");
        assertNotNull(waitForText(goods, "铸铁平底锅"));
        assertNull(find(goods, "硅胶刮刀"));
        // The delete button on the goods results starts a new search with searchType 3 and no name
        // extra, read from the application shadow's queue.
        Screens.tap(goods.findViewById(R.id.search_resouce_delete));
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, again.getIntExtra("searchType", -1));
        assertNull(again.getStringExtra("name"));
    }

    @Test
    public void aSearchOfTheUsersRecipesThatFindsNoneLeavesNoRowOfTheLastSearch() throws Exception {
        // Searches user 2's own recipes: 番茄 finds one, then 冬瓜 finds none, and the first search's
        // row must be gone while 无结果~ shows.
        Activity search = open(SearchUserRecipeActivity.class, "uid", "2", "type", "my_recipe");
        ((TextView) search.findViewById(R.id.search_user_recipe_et)).setText("番茄");
        Screens.tap(search.findViewById(R.id.search_user_recipe_btn));
        shows(search, "番茄炒蛋");
        ((TextView) search.findViewById(R.id.search_user_recipe_et)).setText("冬瓜");
        Screens.tap(search.findViewById(R.id.search_user_recipe_btn));
        shows(search, "无结果~");
        assertNull(find(root(search), "番茄炒蛋"));
    }

    @Test
    public void theVideoListShowsTheRecipesWithAVideo() throws Exception {
        View videos = root(open(VideoListActivity.class));
        assertNotNull(waitForText(videos, "葱油拌面"));
        assertNotNull(find(videos, "手工馒头"));
        // Only recipes with a video are listed, so 番茄炒蛋 must be absent.
        assertNull(find(videos, "番茄炒蛋"));
    }

    @Test
    public void theCategoriesOfAnOlderInstallGiveWayToTheShippedOnes() throws Exception {
        // the category database an older version of the app left behind
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(), "categorys.db"), null);
        // The table and its single row are written into categorys.db in the app's files directory
        // before any screen opens.
        old.execSQL("CREATE TABLE Category (id INTEGER PRIMARY KEY, cid INTEGER, name TEXT, level INTEGER, parentid INTEGER, type INTEGER, sort INTEGER, subject TEXT, red INTEGER, pinyin TEXT)");
        old.execSQL("INSERT INTO Category VALUES (9589, 19, '旧的分类', 2, 958, 4, 3, '旧的分类', 0, 'jiude')");
        // The file is stamped with version 2 and closed, so the app opens an existing file with
        // that version and this row.
        old.setVersion(2);
        old.close();
        // The category screen must list the shipped 汤羹 and no longer show the planted 旧的分类.
        View categories = root(open(JiaChangCaiTypeActivity.class));
        assertNotNull(waitForText(categories, "汤羹"));
        assertNull(find(categories, "旧的分类"));
    }
}
