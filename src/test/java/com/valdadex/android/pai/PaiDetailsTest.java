/*
 * Exercises the two pai detail screens, PaiDetails and PaiDetailsActivity, against the fake
 * server's store after logging in. Tests open a pai by id and wait until given texts show. They
 * then tap the bottom bar, vote list, banner menu or share bar and check both the screen and what
 * was written to the favs, votelogs, comments and pais tables. Comments go through
 * CommentActivity, whose result the test feeds back to the detail by hand. Menu items are picked
 * through a dialog-row helper, and deletions are confirmed with the dialog's positive button.
 */
package com.valdadex.android.pai;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.CommentActivity;
import com.valdadex.android.activity.PaiDetails;
import com.valdadex.android.activity.PaiDetailsActivity;
import com.valdadex.android.activity.PaiUpLoadActivity;
import com.valdadex.android.upload.RecipeUploadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Opening a pai: what it shows, like, favourite, vote, comment, report and delete. */
@RunWith(RobolectricTestRunner.class)
public class PaiDetailsTest extends PaiTestBase {

    /** Opens a pai with the Intent that PaiDetailsActivity.startPaiDetails builds, once it shows. */
    static Activity open(String id, String... shown) throws Exception {
        // Starts PaiDetails with only the id extra. If any expected text is missing, the assertion
        // message lists everything shown.
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), PaiDetails.class).putExtra("id", id)).get();
        assertTrue(Screens.texts(detail).toString(), Screens.waitUntil(() -> Screens.texts(detail).containsAll(Arrays.asList(shown))));
        return detail;
    }

    /** Picks the item of the menu (share dialog) that a button (the banner's menu, the share bar) opens. */
    static void menu(Activity detail, int button, String item) {
        Screens.tap(detail.findViewById(button));
        Screens.tapDialogRow(item);
    }

    /**
     * Reads labels through the adapter rather than child views, so items scrolled out of sight
     * still count. Each item becomes text through String.valueOf, so a null item reads "null".
     */
    static String[] itemNames(ListView items) {
        String[] names = new String[items.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void aPaiShowsItsAuthorTextCommentsCountsAndVote() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = open("202", "看着就暖和", "赞·30", "冬瓜排骨汤");
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("汤羹达人", "看着就暖和", "赞·30", "评论·1", "你最爱哪种汤(单选)", "冬瓜排骨汤", "投票")));
        // Matched by ending, so any prefix the screen puts before the pai's text is allowed.
        assertTrue(texts.stream().anyMatch(t -> t.endsWith("一锅热汤暖一冬")));
    }

    @Test
    public void likeFavouriteAndVoteAreStoredAndCounted() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = open("202", "看着就暖和", "赞·30", "冬瓜排骨汤");
        // Each tap adds one: likes go from 30 to 31 and favourites from 0 to 1. Exactly one favs
        // row must tie type pai, id 202 and uid 1.
        Screens.tap(detail.findViewById(R.id.activity_paidetails2_bottom_zan_lay));
        Screens.tap(detail.findViewById(R.id.activity_paidetails2_bottom_collection_lay));
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).containsAll(Arrays.asList("赞·31", "收藏·1"))));
        assertEquals(1, server.store.count("favs", f -> "pai".equals(f.getString("type")) && "202".equals(f.getString("id")) && "1".equals(f.getString("uid"))));

        ListView options = detail.findViewById(R.id.fragment_pai_detail2_vote_list);
        // getChildAt(1) is the second option, and the stored vote must name option "2", so stored
        // options count from 1. With this single vote the chosen option shows 1 vote at 100% and
        // the other shows 0 votes at 0%.
        Screens.tap(options.getChildAt(1));
        Screens.tap(detail.findViewById(R.id.fragment_pai_detail2_vote_submit));
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).contains("你已投票")));
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("1票", "100%", "0票", "0%")));
        assertEquals("2", server.store.find("votelogs", "uid", "1").getString("option"));
    }

    @Test
    public void aCommentWrittenFromTheDetailIsStoredAndShown() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = open("202", "看着就暖和", "赞·30");
        Screens.tap(detail.findViewById(R.id.activity_paidetails2_bottom_comment_lay)); // to the comments, where the comment bar shows
        // The floating text starts CommentActivity, which the test then runs itself.
        Screens.tap(detail.findViewById(R.id.activity_paidetails2_bottom_floating_text));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        Activity comment = Screens.start(next).get();
        ((EditText) comment.findViewById(R.id.activity_comment_input)).setText("我也想喝");
        // A picture chosen in the image selector goes with the comment, to the cloud under its key.
        java.io.File picture = RecipeUploadTest.picture("soup.png");
        // Feeds the selector's answer straight into onActivityResult with request code 1001 and a
        // one-path select_result list, without showing any selector screen.
        shadowOf(comment).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new java.util.ArrayList<>(Arrays.asList(picture.getPath()))));
        Screens.tap(comment.findViewById(R.id.activity_comment_send));
        assertTrue(Screens.waitUntil(comment::isFinishing));
        // The stored comment is tied to the pai through idtype paiid, and its pic is a
        // server-relative path under the comment upload folder. The list API returns that same
        // path prefixed with the server url.
        assertEquals("paiid", server.store.find("comments", "message", "我也想喝").getString("idtype"));
        String pic = server.store.find("comments", "message", "我也想喝").getString("pic");
        assertTrue(pic, pic.startsWith("/upload/attachment/comment/"));
        assertEquals(server.url() + pic, call("comment_getCommentList", "id", "202", "type", "pai", "show", "desc").getJSONArray("data").getJSONObject(0).getString("pic"));
        // Polls until the bytes served at the stored path equal the local file. A failed read
        // counts as not yet rather than failing the test.
        assertTrue(Screens.waitUntil(() -> {
            try {
                return Arrays.equals(java.nio.file.Files.readAllBytes(picture.toPath()), RecipeUploadTest.bytes(server.url() + pic));
            } catch (Exception e) {
                return false;
            }
        }));

        // The two activities were started separately, so the comment screen's result intent is
        // handed to the detail as the answer to its pending request. Only then must the new
        // comment and the count of 2 appear.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).containsAll(Arrays.asList("我也想喝", "评论·2"))));
    }

    @Test
    public void anUnsentCommentEndingInAMentionComesBackUnderThePai() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = open("202", "看着就暖和", "赞·30");
        Screens.tap(detail.findViewById(R.id.activity_paidetails2_bottom_comment_lay));
        Screens.tap(detail.findViewById(R.id.activity_paidetails2_bottom_floating_text));
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The comment screen hands back an unsent draft whose mention has no space after the name.
        shadowOf(detail).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("id", "202").putExtra("msg", "一起来喝 @面点师傅")
                .putExtra("aboutusers", "[{\"uid\":\"2\",\"username\":\"面点师傅\"}]"));
        // The draft returns to the bar exactly as sent, with the trailing mention kept as it was.
        assertEquals("一起来喝 @面点师傅", ((android.widget.TextView) detail.findViewById(R.id.activity_paidetails2_bottom_floating_text)).getText().toString());
    }

    @Test
    public void aReportChosenFromTheMenuIsPostedAsAReport() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = open("202", "看着就暖和", "赞·30");
        // Choosing the report item opens a popup window of reasons rather than a dialog, so the
        // reason is searched in the latest popup's content view.
        menu(detail, R.id.activity_paidetails2_banner_menu, "举报");
        Screens.tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "垃圾广告"));
        Activity report = Screens.follow(detail).get();
        assertEquals(PaiUpLoadActivity.class, report.getClass());
        assertTrue(Screens.texts(report).toString(), Screens.texts(report).contains("举报：垃圾广告"));
        ((EditText) report.findViewById(R.id.activity_pai_upload_inputmsg)).setText("全是广告链接，还留了诈骗电话");
        Screens.tap(report.findViewById(R.id.base_banner_righttext));
        assertTrue(Screens.waitUntil(report::isFinishing));
        // The report is stored as a new pai in classify 97. Its subject joins the reported pai's
        // link, the reason inside 【】 and the typed text, separated by newlines.
        JSONObject stored = server.store.find("pais", "classify", "97");
        assertEquals("https://m.recipes.example/pai/202/\n【垃圾广告】\n全是广告链接，还留了诈骗电话", stored.getString("subject"));
    }

    @Test
    public void onlyTheAuthorCanDeleteAPai() throws Exception {
        login("厨房小白", "secret1");
        Activity others = open("202", "看着就暖和", "赞·30");
        Screens.tap(others.findViewById(R.id.activity_paidetails2_banner_menu));
        // For another user's pai the menu has no delete item, and the delete API refuses with
        // error -2 while the stored row stays.
        assertFalse(Arrays.asList(itemNames(((AlertDialog) ShadowDialog.getLatestDialog()).getListView())).contains("删除笔记"));
        assertEquals(-2, call("pai_delPaiById", "id", "202").getIntValue("error"));
        assertNotNull(server.store.find("pais", "id", "202"));

        // For pai 203 the menu offers deletion. Confirming it removes the stored row and finishes
        // the screen with a result that has delete set to true.
        Activity own = open("203", "暂无评论", "赞·4");
        menu(own, R.id.activity_paidetails2_banner_menu, "删除笔记");
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(own::isFinishing));
        assertNull(server.store.find("pais", "id", "203"));
        assertTrue(shadowOf(own).getResultIntent().getBooleanExtra("delete", false));
    }

    @Test
    public void paiDetailsActivityLikesFavouritesSharesAndDeletesOnesOwnPai() throws Exception {
        login("厨房小白", "secret1");
        // PaiDetailsActivity uses its own bottom-bar ids, and its share bar offers both copying
        // the link and deleting.
        Activity own = Screens.start(new Intent(RuntimeEnvironment.getApplication(), PaiDetailsActivity.class).putExtra("id", "203")).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(own).containsAll(Arrays.asList("厨房小白", "赞·4", "分享 · 设置"))));
        Screens.tap(own.findViewById(R.id.activity_paidetails_bottom_zan_lay));
        Screens.tap(own.findViewById(R.id.activity_paidetails_bottom_collection_lay));
        assertTrue(Screens.waitUntil(() -> Screens.texts(own).containsAll(Arrays.asList("赞·5", "收藏·1"))));
        assertEquals(1, server.store.count("favs", f -> "pai".equals(f.getString("type")) && "203".equals(f.getString("id")) && "1".equals(f.getString("uid"))));

        menu(own, R.id.activity_paidetails_bottom_share_lay, "复制链接");
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        menu(own, R.id.activity_paidetails_bottom_share_lay, "删除笔记");
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(own::isFinishing));
        assertNull(server.store.find("pais", "id", "203"));
        assertTrue(shadowOf(own).getResultIntent().getBooleanExtra("delete", false));
    }
}
