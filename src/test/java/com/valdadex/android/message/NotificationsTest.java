/*
 * Logs in as one of the users held in the server store, opens each notification list, and checks
 * its rows and the records their actions write. rowOf is also used by other tests: it waits for a
 * RecyclerView row that shows the text and fails with all of the screen's texts when none appears.
 * Some tests first edit server.store so that the server computes a mention or a follow for the
 * user. Several screens are reopened to check that deletions and read marks persist in the store.
 */
package com.valdadex.android.message;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.NotifyListAboutmeActivity;
import com.valdadex.android.activity.NotifyListCommentActivity;
import com.valdadex.android.activity.NotifyListOtherActivity;
import com.valdadex.android.activity.NotifyListSystemActivity;
import com.valdadex.android.user.UserTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The four notification lists, computed by the stand-in server from comments, mentions, follows and notices. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends UserTestBase {

    /** The row of a list of the screen that shows the text. */
    public static View rowOf(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // The wait's result is ignored; the lookup after it decides, and the failure message lists
        // every text on the screen.
        waitFor(() -> find(root, text) != null);
        View row = find(root, text);
        if (row == null) throw new AssertionError("no row " + text + " in " + Screens.texts(root));
        return row;
    }

    private static View find(View root, String text) {
        // The search stops at the first RecyclerView and checks only its direct children, so the
        // returned row is a whole list item.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void commentsOnMyRecipeAreListedAndOneIsDeleted() throws Exception {
        login("面点师傅", "secret2");
        Activity a = open(NotifyListCommentActivity::start);
        View row = rowOf(a, "做了一次，很好吃！");
        // One row holds both the actor line and the recipe title.
        assertTrue(Screens.texts(row).contains("汤羹达人 评论了菜谱"));
        assertTrue(Screens.texts(row).contains("番茄炒蛋"));
        rowOf(a, "糖放多少合适？");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen leaves edit mode 100 ms after it opens
        click(a, R.id.base_banner_righttext);
        Screens.tap(rowOf(a, "做了一次，很好吃！").findViewById(R.id.item_notify_system_delete));
        assertTrue(waitFor(() -> !Screens.texts(a).contains("做了一次，很好吃！")));
        // The deletion is stored as a noticedels record with the comment's id, c401.
        assertTrue(server.store.find("noticedels", "id", "c401") != null);

        // A reopened list leaves the deleted comment out but still shows the other one.
        Activity again = open(NotifyListCommentActivity::start);
        rowOf(again, "糖放多少合适？");
        assertFalse(Screens.texts(again).contains("做了一次，很好吃！"));
    }

    @Test
    public void newFollowerIsFollowedBackFromOtherNotifications() throws Exception {
        login("汤羹达人", "secret3");
        Activity a = open(NotifyListOtherActivity::start);
        View row = rowOf(a, "厨房小白 关注了您");
        rowOf(a, "面点师傅 关注了您");
        // Keeps the button's label so the wait below can detect a change without naming the new
        // text.
        String before = text(row, R.id.item_notify_system_reply_btn);

        Screens.tap(row.findViewById(R.id.item_notify_system_reply_btn));
        // Following back adds uid 1 to user 3's following list.
        assertTrue(waitFor(() -> server.store.user("3").getJSONArray("following").contains("1")));
        assertTrue(waitFor(() -> !before.equals(text(rowOf(a, "厨房小白 关注了您"), R.id.item_notify_system_reply_btn))));
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void systemNoticeShowsTheApprovedRecipe() throws Exception {
        login("厨房小白", "secret1");
        Activity a = open(NotifyListSystemActivity::launch);
        View row = rowOf(a, "您发布的菜谱已通过审核");
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("凉拌黄瓜"));
        // Showing the list marks the notice read, so unread becomes "0".
        assertEquals("0", server.store.find("notices", "id", "1201").getString("unread"));
        Screens.tap(row.findViewById(R.id.item_notify_system_content01_parent));
        // Tapping the content starts an activity whose id extra is the recipe, 104.
        assertEquals("104", started(a).getStringExtra("id"));
    }

    @Test
    public void mentionInACommentShowsInAboutMe() throws Exception {
        // Adds user 1 to this comment's aboutusers before login, so the about-me list has a
        // mention to show.
        server.store.find("comments", "cid", "403").put("aboutusers", com.alibaba.fastjson.JSON.parseArray("[{\"uid\":\"1\",\"username\":\"厨房小白\"}]"));
        login("厨房小白", "secret1");
        Activity a = open(NotifyListAboutmeActivity::startIfLoggedIn);
        View row = rowOf(a, "看着就暖和");
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("面点师傅 在笔记里@了你"));
    }

    @Test
    public void deletingAllOfOneKindLeavesTheOthers() throws Exception {
        login("面点师傅", "secret2");
        Activity a = open(NotifyListCommentActivity::start);
        rowOf(a, "糖放多少合适？");
        click(a, R.id.base_banner_righttext);
        click(a, R.id.base_banner_righttext);
        // Two taps on the banner's right text lead to a confirmation dialog, whose positive button
        // deletes this kind of notice.
        Screens.tap(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Two noticedels records, c401 and c402, one for each comment notice.
        assertTrue(waitFor(() -> server.store.count("noticedels", d -> true) == 2));
        for (String id : Arrays.asList("c401", "c402")) assertTrue(server.store.find("noticedels", "id", id) != null);

        login("汤羹达人", "secret3");
        Activity other = open(NotifyListOtherActivity::start);
        // Another user's follow notice, from 面点师傅 to 汤羹达人, still shows, so only the one kind was
        // deleted.
        rowOf(other, "面点师傅 关注了您");
    }

    @Test
    public void theMessageTabCountsNewMentionsAndFollowersUntilListed() throws Exception {
        // User 3 following user 1, plus a mention of uid 1, gives one new follower and one new
        // mention.
        server.store.user("3").getJSONArray("following").add("1");
        server.store.find("comments", "cid", "403").put("aboutusers", com.alibaba.fastjson.JSON.parseArray("[{\"uid\":\"1\"}]"));
        login("厨房小白", "secret1");
        Activity main = Screens.start(new android.content.Intent(host, MainActivity.class)).get();
        click(main, R.id.activity_main_tab04);
        // Both badges of the message tab must read 1.
        assertTrue(waitFor(() -> "1".equals(text(main, R.id.lay_fragment_new_notify_a_num)) && "1".equals(text(main, R.id.lay_fragment_new_notify_more_num))));

        rowOf(open(NotifyListOtherActivity::start), "汤羹达人 关注了您");
        // Listing the follow notices clears the other count to 0, while the mention, never listed,
        // keeps its 1.
        assertEquals("{\"aboutusers\":1,\"other\":0}", counts());
    }

    /** The counts of the message tab as the server answers them now. */
    private static String counts() {
        // Asks the server directly with no parameters, apart from any screen, and renders the two
        // counts in a fixed order so that one string compare checks both.
        String body = com.valdadex.android.core.MscHttp.requestSync(org.robolectric.RuntimeEnvironment.getApplication(), "notification_getMoreNotifNumByScreen", new java.util.HashMap<>());
        com.alibaba.fastjson.JSONObject n = com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("notification_getMoreNotifNumByScreen").getJSONObject("data");
        return "{\"aboutusers\":" + n.get("aboutusers") + ",\"other\":" + n.get("other") + "}";
    }
}
