/*
 * Runs the menu (collect) screens end to end and checks both the screen and the records in
 * server.store. Tests log in through Screens.login where needed, act through taps, dialogs and
 * popups, then read texts or store records. logout runs after each test so that no test inherits a
 * login. The helpers are shared: openMenu waits for a menu page's list to fill, items reads the
 * newest dialog's list, tapInPopup searches window-manager views from the newest, and recipeRow
 * and favIcon find a list row by text and read its fav icon.
 */
package com.valdadex.android.menu;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.activity.MenuEditActivity;
import com.valdadex.android.activity.MenuListActivity;
import com.valdadex.android.activity.MenuListFromRecipeDetail;
import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.user.UserTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menus (collects): a user's list, a menu's page, favourite, create, edit, delete, the lists of all menus and of those holding a recipe. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends UserTestBase {

    @After
    public void logout() {
        UserSession.logout();
    }

    /**
     * Starts the page from host and follows the started intent, then waits until the list shows
     * more than one row, so the menu has loaded before the test acts.
     */
    static Activity openMenu(Activity host, String id) throws Exception {
        MenuDetailsActivity.start(host, id);
        Activity menu = follow(host);
        assertTrue(Screens.waitUntil(() -> Screens.listRows(menu.getWindow().getDecorView()) > 1));
        return menu;
    }

    /** The items of the dialog shown last. */
    static java.util.List<Object> items() {
        // The cast fails if the latest dialog is not a support AlertDialog; callers compare the
        // adapter's items with equals against plain strings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) items.add(dialog.getListView().getAdapter().getItem(i));
        return items;
    }

    @Test
    public void aUsersMenusListWithTheirCountsAndOneOpensWithItsRecipes() throws Exception {
        Activity center = open(a -> UserCenterActivity.start(a, "2"));
        assertTrue(waitFor(() -> Screens.texts(center).contains("番茄炒蛋")));
        ((ViewPager) center.findViewById(R.id.activity_usercenter_viewpager)).setCurrentItem(2, false); // the "收藏" tab
        // Reads the menu row on the tab selected just above before its recipe count is checked.
        row(center, R.id.activity_usercenter_viewpager, "面食合集");
        assertTrue(Screens.texts(center).contains("共2篇菜谱"));

        Screens.tap(row(center, R.id.activity_usercenter_viewpager, "面食合集"));
        Activity menu = Screens.follow(center).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(menu).containsAll(java.util.Arrays.asList("面食合集", "面点师傅", "手工馒头", "葱油拌面"))));
    }

    @Test
    public void aMenuIsFavouritedAndUnfavouritedFromItsPage() throws Exception {
        login("厨房小白", "secret1");
        Activity menu = openMenu(host, "502");
        Screens.tap(menu.findViewById(R.id.activity_menudetail_fav_lay));
        // The fav layout's selected state marks the menu as favourited; the store must then hold
        // exactly one collect favourite for 502, and the count text must read 1.
        assertTrue(waitFor(() -> menu.findViewById(R.id.activity_menudetail_fav_lay).isSelected()));
        assertEquals(1, server.store.count("favs", f -> "collect".equals(f.getString("type")) && "502".equals(f.getString("id"))));
        assertTrue(waitFor(() -> text(menu, R.id.activity_menudetail_fav_number).equals("1")));

        // Without this pause the second tap would fall inside that guard and be ignored.
        Thread.sleep(400); // the page's 300 ms guard against repeated taps
        Screens.tap(menu.findViewById(R.id.activity_menudetail_fav_lay));
        assertTrue(waitFor(() -> !menu.findViewById(R.id.activity_menudetail_fav_lay).isSelected()));
        // The check counts every collect favourite, so none may remain.
        assertEquals(0, server.store.count("favs", f -> "collect".equals(f.getString("type"))));
    }

    @Test
    public void aNewMenuIsCreatedAndANameOfOnlyNewlinesCannotBe() throws Exception {
        login("厨房小白", "secret1");
        Activity create = open(a -> RecipeDetailCreateMenuActivity.startForResult(a, "", "", true));
        EditText name = create.findViewById(R.id.activity_createmenu_input);
        // A name made only of newlines leaves the create button unclickable.
        name.setText("\n\n");
        assertFalse(create.findViewById(R.id.activity_createmenu_createok).isClickable());

        name.setText("一周早餐");
        Screens.tap(create.findViewById(R.id.activity_createmenu_createok));
        assertTrue(waitFor(create::isFinishing));
        // The new menu is owned by uid 1, the user who created it.
        assertEquals("1", server.store.find("collects", "subject", "一周早餐").getString("uid"));
    }

    @Test
    public void theOwnerEditsAMenuAndAnEmptyTitleIsRefused() throws Exception {
        login("厨房小白", "secret1");
        Activity menu = openMenu(host, "501");
        Screens.tap(menu.findViewById(R.id.activity_menudetail_share));
        Screens.tapDialogRow("编辑菜单");
        // The edit screen is started for a result; the test then starts it itself from the
        // recorded intent.
        Intent next = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MenuEditActivity.class.getName(), next.getComponent().getClassName());
        Activity edit = Screens.start(next).get();
        assertEquals("快手家常菜", text(edit, R.id.activity_menuedit_title_input));

        // A title of spaces only is refused with a toast, and the edit screen stays open.
        type(edit, R.id.activity_menuedit_title_input, "  ");
        Screens.tap(edit.findViewById(R.id.base_banner_righttext));
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.activity_menuedit_title_input, "十分钟快手菜");
        type(edit, R.id.activity_menuedit_msg_input, "下班就能吃上");
        Screens.tap(edit.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("下班就能吃上", server.store.find("collects", "id", "501").getString("message"));
        // Delivers the edit screen's result intent to the menu page with receiveResult; the page's
        // new title and note are checked only after this.
        shadowOf(menu).receiveResult(next, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(Screens.texts(menu).containsAll(java.util.Arrays.asList("十分钟快手菜", "下班就能吃上")));
    }

    @Test
    public void theOwnerDeletesAMenuAndAnotherUserCannot() throws Exception {
        login("面点师傅", "secret2");
        Activity others = openMenu(host, "501");
        Screens.tap(others.findViewById(R.id.activity_menudetail_share));
        // For a user who does not own the menu, the share dialog offers quoting but neither edit
        // nor delete.
        assertTrue(items().contains("引用发帖"));
        assertFalse(items().contains("删除菜单"));
        assertFalse(items().contains("编辑菜单"));
        // The copied link is built from the menu id, 501.
        assertEquals("https://m.recipes.example/collect/501/", Screens.copyLink(others));

        // Logs out before the owner logs in, so the next login starts without a session.
        UserSession.logout();
        login("厨房小白", "secret1");
        Activity menu = openMenu(host, "501");
        Screens.tap(menu.findViewById(R.id.activity_menudetail_share));
        Screens.tapDialogRow("删除菜单");
        // Confirms deletion in the follow-up dialog; the menu record must then be gone from the
        // store.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(menu::isFinishing));
        assertNull(server.store.find("collects", "id", "501"));
    }

    @Test
    public void allMenusAndTheMenusHoldingARecipeAreListed() throws Exception {
        // Started with no extras, the list shows every menu.
        Activity all = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MenuListActivity.class)).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(all).containsAll(java.util.Arrays.asList("快手家常菜", "面食合集"))));

        // With recipe id 105, only menus whose recipes include it are listed.
        Activity holding = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MenuListFromRecipeDetail.class).putExtra("id", "105")).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(holding).contains("面食合集")));
        assertFalse(Screens.texts(holding).contains("快手家常菜"));

        // The 烘焙 category lists the menus of each of its kinds under that kind's tab.
        server.store.insert("collects", com.alibaba.fastjson.JSON.parseObject("{\"id\":\"590\",\"uid\":\"3\",\"subject\":\"戚风蛋糕\",\"dateline\":\"1765000000\","
                + "\"state\":\"1\",\"recipes\":[\"102\"],\"category\":\"hongbei\",\"categorytype\":\"102\"}"));
        // With type hongbei the screen opens on the first kind's tab, which shows 新手面包; the
        // inserted menu with categorytype 102 shows on the second tab, where 新手面包 is no longer
        // shown.
        Activity baking = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MenuListActivity.class).putExtra("type", "hongbei")).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(baking).contains("新手面包")));
        ((ViewPager) baking.findViewById(R.id.activity_ranking_viewpager)).setCurrentItem(1, false);
        assertTrue(Screens.waitUntil(() -> Screens.texts(baking).contains("戚风蛋糕")));
        assertFalse(Screens.texts(baking).contains("新手面包"));
    }

    /** Taps the text in the newest popup window that shows it. */
    static void tapInPopup(Activity a, String text) {
        // Views added to the window manager, oldest first; the loop walks back from the newest, so
        // the newest popup is searched before older windows.
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case,
            // and the first match is tapped.
            views.get(i).findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                Screens.tap(found.get(0));
                return;
            }
        }
        // Fails the test when no window shows the text.
        throw new AssertionError("no popup shows " + text);
    }

    @Test
    public void theOwnerPinsARecipeInTheMenuAndWritesItsNote() throws Exception {
        login("厨房小白", "secret1");
        Activity menu = openMenu(host, "501");
        android.view.View list = menu.findViewById(R.id.activity_menudetail_recyclerviewex);
        // indexOf returns -1 for a missing text, so this wait also needs 凉拌黄瓜 to be present: with
        // -1 on the left the comparison is never true.
        assertTrue(waitFor(() -> Screens.texts(list).indexOf("凉拌黄瓜") > Screens.texts(list).indexOf("番茄炒蛋")));
        Screens.tap(recipeRow(list, "凉拌黄瓜").findViewById(R.id.item_menudetail_recipe_fav));
        tapInPopup(menu, "置顶");
        // Once pinned, 凉拌黄瓜 moves above 番茄炒蛋, and the store lists recipe 104 in tops.
        assertTrue(waitFor(() -> Screens.texts(list).indexOf("凉拌黄瓜") < Screens.texts(list).indexOf("番茄炒蛋")));
        assertTrue(server.store.find("collects", "id", "501").getJSONArray("tops").contains("104"));

        Screens.tap(recipeRow(list, "凉拌黄瓜").findViewById(R.id.item_menudetail_recipe_fav));
        tapInPopup(menu, "写推荐语");
        ((EditText) popupView(menu, R.id.lay_popup_menu_edit_recommentmsg_input)).setText("夏天必备");
        // The submitted note must show in the recipe's row and be stored in unotes under recipe id
        // 104.
        Screens.tap(popupView(menu, R.id.lay_popup_menu_edit_recommentmsg_submit));
        assertTrue(waitFor(() -> Screens.texts(recipeRow(list, "凉拌黄瓜")).contains("夏天必备")));
        assertEquals("夏天必备", server.store.find("collects", "id", "501").getJSONObject("unotes").getString("104"));
    }

    @Test
    public void theRecipesFavIconsTurnBackWhenAnotherUserSignsInOnTheOwnersMenu() throws Exception {
        login("厨房小白", "secret1");
        Activity menu = openMenu(host, "501");
        android.view.View list = menu.findViewById(R.id.activity_menudetail_recyclerviewex);
        assertTrue(waitFor(() -> recipeRow(list, "番茄炒蛋") != null));
        // For the owner, the row shows the red menu fav icon.
        assertEquals(R.drawable.fav_icon_red_menu, favIcon(recipeRow(list, "番茄炒蛋")));

        UserSession.logout();
        login("面点师傅", "secret2");
        // After another user signs in while the page is still open, the icon turns back to the
        // list selector; the test waits for the change.
        assertTrue(waitFor(() -> favIcon(recipeRow(list, "番茄炒蛋")) == R.drawable.selector_list_icon_fav));
    }

    /** The drawable resource the row's fav icon shows. */
    static int favIcon(android.view.View row) {
        // The fav control is a ViewGroup whose second child is the ImageView; getCreatedFromResId
        // gives the resource id the drawable was loaded from.
        android.view.ViewGroup fav = row.findViewById(R.id.item_menudetail_recipe_fav);
        return shadowOf(((android.widget.ImageView) fav.getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    /** The row of the list (a RecyclerView under root) that shows the text. */
    static android.view.View recipeRow(android.view.View root, String text) {
        // At the first RecyclerView reached, only its direct children are checked, so the whole
        // list item is returned; returns null when nothing matches, which lets waits poll with a
        // null check.
        if (root instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View v = recipeRow(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
