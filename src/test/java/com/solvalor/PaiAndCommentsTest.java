/*
 * Drives the pai list, pai detail, comment and collect screens under Robolectric against a server
 * whose store the tests read and change directly. Each test signs in where it needs to, opens an
 * activity with its extras, and waits for text that the server's rows make appear. It then acts by
 * taps, typed text, picked pictures or answered results. It checks both what the screen shows and
 * what rows the server stored. Some tests change store rows between screen actions, by setting a
 * state, deleting or inserting, to put a screen into a case such as a list that has just been
 * emptied.
 */
package com.solvalor;

import static com.solvalor.MainScreensTest.find;
import static com.solvalor.MainScreensTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The middle tree's pai, comment and collect screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaiAndCommentsTest extends ServerTest {
    /**
     * Compares with value.equals, so a row that lacks the key, or holds null there, is skipped
     * instead of throwing; the matches come back in the store's order.
     */
    private List<JSONObject> rows(String table, String key, String value) {
        return server.store.where(table, r -> value.equals(r.getString(key)));
    }

    /** The pai whose text holds the words, or null. */
    private JSONObject posted(String words) {
        // String.valueOf turns a missing subject into the text "null", so contains never throws;
        // only the first match is returned.
        List<JSONObject> found = server.store.where("pais", p -> String.valueOf(p.getString("subject")).contains(words));
        return found.isEmpty() ? null : found.get(0);
    }

    // JOB 6: the pai tab from the launcher, the lists by tip and by kind.
    @Test
    public void paiListsFillFromTheServer() throws Exception {
        signIn("厨房小白", "secret1");
        Activity welcome = open(com.solvalor.activity.WelcomeActivity.class);
        // The welcome screen starts its next activity on its own after a delay, so the test polls
        // until one is queued and only then follows it.
        assertTrue(Screens.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null));
        Activity main = Screens.follow(welcome).get();
        Screens.tap(main.findViewById(R.id.frag_main_tab02_lay));
        // This text is a seeded pai, so it appears only once the pai tab has loaded its list from
        // the server.
        assertNotNull(waitForText(root(main), "今天的早餐：馒头配豆浆"));
        tap(main, "话题");
        tap(main, "投票区");
        // The vote list is only queued by the taps; its class name is checked and it is never
        // started here.
        assertEquals(com.solvalor.activity.PaiListVoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Activity byTip = open(com.solvalor.activity.PaiListByTipsActivity.class, "tipId", "301", "title", "早餐打卡");
        assertNotNull(waitForText(root(byTip), "第一次做番茄炒蛋"));
        // A VIEW intent carrying a supertag link goes through the welcome screen, which queues the
        // list for tag 302; follow then starts that queued screen.
        Activity link = Robolectric.buildActivity(com.solvalor.activity.WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.recipesite.example/?type=supertag&id=302&tag=冬日汤羹"))).setup().get();
        Activity byTag = Screens.follow(link).get();
        assertNotNull(waitForText(root(byTag), "一锅热汤暖一冬"));
        // The tag list holds only pais of its own tag, so the pai seen under tip 301 must be
        // absent.
        assertNull(find(root(byTag), "第一次做番茄炒蛋"));
        tap(byTag, "参与话题");
        Intent join = shadowOf(byTag).getNextStartedActivity();
        assertEquals(com.solvalor.activity.PaiUpLoad.class.getName(), join.getComponent().getClassName());
        // Joining a topic hands the tag's name to the upload screen as the "tag" extra.
        assertEquals("冬日汤羹", join.getStringExtra("tag"));
        Activity votes = open(com.solvalor.activity.PaiListVoteActivity.class, "type", "3");
        shows(votes, "一锅热汤暖一冬");
        Activity ranking = open(com.solvalor.activity.PaiHangBangActivity.class);
        // A ranking row joins a rank number, the collect's name and a second line with a newline,
        // so the whole text is matched at once.
        assertNotNull(waitForText(root(ranking), "5. 食神菜单\n面食合集"));
    }

    // JOB 6: the vote list is pulled to refresh after its only pai was shielded: it shows that it is empty now.
    @Test
    public void aVoteListPulledAfterItsLastPaiWentShowsItEmpty() throws Exception {
        Activity votes = open(com.solvalor.activity.PaiListVoteActivity.class, "type", "3");
        shows(votes, "一锅热汤暖一冬");
        // Changes the stored row in place; "-2" is the state that shielding writes (see
        // aShieldedPaiLeavesThePaiTab), so the next load leaves this pai out.
        rows("pais", "id", "202").get(0).put("state", "-2");
        pullToRefresh(votes, "一锅热汤暖一冬");
        // The list's empty text has to replace the old row, rather than the old row staying or the
        // screen failing.
        shows(votes, "这里还是空的哦~");
        assertNull(find(root(votes), "一锅热汤暖一冬"));
    }

    // A user's pai list pulled to refresh after their only pai went shows it empty, not a crash.
    @Test
    public void aUsersPaiListPulledAfterItsLastPaiWentShowsItEmpty() throws Exception {
        Activity pais = open(com.solvalor.activity.UserPaiActivity.class, "uid", "2");
        shows(pais, "今天的早餐：馒头配豆浆");
        // Pai 201 is user 2's only pai here, so deleting it leaves the next load with no rows.
        server.store.delete("pais", p -> "201".equals(p.getString("id")));
        pullToRefresh(pais, "今天的早餐：馒头配豆浆");
        shows(pais, "这里还是空的哦~");
        assertNull(find(root(pais), "今天的早餐：馒头配豆浆"));
    }

    // JOB 6: the ranking pulled to refresh stays readable, not under a loading layer.
    @Test
    public void theRankingPulledToRefreshStaysReadable() throws Exception {
        Activity ranking = open(com.solvalor.activity.PaiHangBangActivity.class);
        shows(ranking, "食神菜单");
        pullToRefresh(ranking, "食神菜单");
        // Settling lets the refresh's work finish, so the second check sees the list after the
        // refresh and not before it.
        settle();
        shows(ranking, "食神菜单");
    }

    /** Pulls down, as a user does, the list on the screen that shows text, far enough to refresh it. */
    private static void pullToRefresh(Activity screen, String text) {
        // Settles first so the rows are laid out before the text is looked up.
        settle();
        // The text must sit inside a ListView: the loop climbs parents until it reaches one, and
        // it has no other exit.
        View list = onScreen(root(screen), text);
        while (!(list instanceof ListView)) list = (View) list.getParent();
        // Each pair is an action and a y position at x 100, with every event time 0: a press at y
        // 0, a move to y 800, a release at y 800; the 800-pixel drag is the pull.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
    }

    // JOB 7: a pai opens with its comments, is liked, an empty comment is refused and a comment posted.
    @Test
    public void aPaiIsReadLikedAndCommented() throws Exception {
        signIn("厨房小白", "secret1");
        Activity pai = open(com.solvalor.activity.PaiDetailsActivity.class, "pai_id", "202");
        assertNotNull(waitForText(root(pai), "看着就暖和"));
        assertNotNull(waitForText(root(pai), "你最爱哪种汤"));
        ListView options = pai.findViewById(R.id.pai_details_vote_list);
        // Child 1 of the option list is the option that, once submitted, is logged as option "2"
        // (see the wait below); it starts with no votes.
        assertEquals("番茄蛋汤  0票", ((TextView) options.getChildAt(1)).getText().toString());
        Screens.tap(options.getChildAt(1));
        TextView submit = pai.findViewById(R.id.pai_details_vote_submit);
        assertEquals("投票", submit.getText().toString());
        Screens.tap(submit);
        // Waits for exactly one vote log from uid "1", the signed-in user, for that option.
        assertTrue(Screens.waitUntil(() -> server.store.count("votelogs", l -> "1".equals(l.getString("uid")) && "2".equals(l.getString("option"))) == 1));
        tap(pai, "喜欢");
        // A like is stored as a row keyed by the user and the pai id; the like list opened next
        // must then name the user.
        assertTrue(Screens.waitUntil(() -> server.store.count("likes", l -> "1".equals(l.getString("uid")) && "202".equals(l.getString("id"))) == 1));
        assertNotNull(waitForText(root(open(com.solvalor.activity.PaiLikeUserListActivity.class, "paiid", "202")), "厨房小白"));

        tap(pai, "收藏");
        // A favourite records its type, "pai" here, next to the user and the id.
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "1".equals(f.getString("uid")) && "pai".equals(f.getString("type")) && "202".equals(f.getString("id"))) == 1));
        tap(pai, "写评论");
        Activity editor = Screens.follow(pai).get();
        tap(editor, "发表");
        // An empty comment is refused with a toast before any request is made, so the editor stays
        // open.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        tap(editor, "图片");
        // 1003 is the request code of the editor's picture chooser; the other tests answer that
        // same code through pick.
        assertEquals(1003, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText("汤色真漂亮");
        tap(editor, "发表");
        // A posted comment finishes the editor, so the wait gates the store check that follows.
        assertTrue(Screens.waitUntil(editor::isFinishing));
        assertEquals("1", rows("comments", "message", "汤色真漂亮").get(0).getString("authorid"));
        Screens.tap(pai.findViewById(R.id.pai_detail_banner_image_right));
        // The right banner image opens an alert dialog, while the left back image finishes the
        // detail screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Screens.tap(pai.findViewById(R.id.pai_detail_banner_back_left));
        assertTrue(pai.isFinishing());
    }

    // JOB 7: on a first launch the comment editor asks for storage, then for the camera (the platform
    // shows one request at a time), and takes a comment once both are allowed.
    @Test
    public void aFirstCommentAsksForEachPermissionInTurn() throws Exception {
        signIn("厨房小白", "secret1");
        // Both permissions start out denied, so the editor has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity pai = open(com.solvalor.activity.PaiDetailsActivity.class, "pai_id", "202");
        assertNotNull(waitForText(root(pai), "看着就暖和"));
        tap(pai, "写评论");
        Activity editor = Screens.follow(pai).get();
        List<String> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest last = null;
        // Each pass reads the latest request and stops once it is the same object as the previous
        // one, meaning the editor asked nothing new after the last grant.
        for (ShadowActivity.PermissionsRequest r; (r = shadowOf(editor).getLastRequestedPermission()) != last; last = r) {
            asked.addAll(Arrays.asList(r.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
            // Grants the permissions in the shadow app first and then calls back with one granted
            // result, so any follow-up check by the editor sees them as held.
            editor.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The two permissions must have been asked for in turn, storage before camera.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked);
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText("第一次评论");
        tap(editor, "发表");
        assertTrue(Screens.waitUntil(() -> !rows("comments", "message", "第一次评论").isEmpty()));
    }

    // JOB 7: a manager shields a pai from its detail, and the pai tab leaves it out.
    @Test
    public void aShieldedPaiLeavesThePaiTab() throws Exception {
        signIn("厨房小白", "secret1");
        Activity pai = open(com.solvalor.activity.PaiDetailsActivity.class, "pai_id", "202");
        assertNotNull(waitForText(root(pai), "看着就暖和"));
        // Settles so that the manage button of the loaded detail is in place before the tap.
        settle();
        tap(pai, "管理");
        Screens.tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "屏蔽话题"));
        // Shielding sets the pai's state to "-2" in the store.
        assertTrue(Screens.waitUntil(() -> "-2".equals(rows("pais", "id", "202").get(0).getString("state"))));

        Activity main = open(com.solvalor.activity.MainActivity.class);
        Screens.tap(main.findViewById(R.id.frag_main_tab02_lay));
        assertNotNull(waitForText(root(main), "今天的早餐：馒头配豆浆"));
        // Settles after the expected pai appears, so a shielded pai would have had time to show if
        // the list still held it.
        settle();
        assertNull(find(root(main), "一锅热汤暖一冬"));
    }

    // JOB 8: a new pai with two pictures goes up and shows in the pai tab.
    @Test
    public void aNewPaiWithTwoPicturesShowsInTheNewestList() throws Exception {
        signIn("厨房小白", "secret1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity upload = open(com.solvalor.activity.PaiUpLoad.class);
        tap(upload, "图片");
        // 4001 is the upload screen's picture request code; the pick below answers it with two
        // pictures.
        assertEquals(4001, shadowOf(upload).getNextStartedActivityForResult().requestCode);
        pick(upload, 4001, 0xffcc3333, 0xff3333cc);
        ((EditText) upload.findViewById(R.id.upload_pai_inputmsg)).setText("周末烤的全麦面包出炉了");
        tap(upload, "#话题");
        ShadowActivity.IntentForResult topics = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(com.solvalor.activity.SearchTips.class.getName(), topics.intent.getComponent().getClassName());
        // The upload screen waits for SearchTips to return; the test answers for it with a
        // "searchtip" extra, as that screen would.
        shadowOf(upload).receiveResult(topics.intent, Activity.RESULT_OK, new Intent().putExtra("searchtip", "烘焙时光"));
        Screens.tap(upload.findViewById(R.id.upload_pai_top_submit));
        assertTrue(Screens.waitUntil(() -> posted("周末烤的全麦面包出炉了") != null));
        JSONObject pai = posted("周末烤的全麦面包出炉了");
        // The chosen topic is written into the subject wrapped in # signs; the subject is the
        // failure message.
        assertTrue(pai.getString("subject"), pai.getString("subject").contains("#烘焙时光#"));
        // Each picture picked becomes one entry of the pai's pics array, which gives 2 here.
        assertEquals(2, pai.getJSONArray("pics").size());

        Activity main = open(com.solvalor.activity.MainActivity.class);
        Screens.tap(main.findViewById(R.id.frag_main_tab02_lay));
        assertNotNull(waitForText(root(main), "周末烤的全麦面包出炉了"));
    }

    // JOB 4: a recipe's comments and their count, and a comment with a picture posted from the list.
    @Test
    public void aRecipeCommentWithAPictureIsPosted() throws Exception {
        signIn("汤羹达人", "secret3");
        Activity list = open(com.solvalor.activity.RecipeCommentListActivity.class, "recipe_id", "101");
        assertNotNull(waitForText(root(list), "糖放多少合适？"));
        // Recipe 101 starts with two seeded comments, so the count line reads 共2条.
        assertNotNull(waitForText(root(list), "共2条"));

        Screens.tap(list.findViewById(R.id.lay_recipe_comment_list_text));
        Activity editor = Screens.follow(list).get();
        // The editor's picture chooser is answered with request code 1003 and one picture.
        pick(editor, 1003, 0xff33cc33);
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText("少放点糖更好");
        Screens.tap(editor.findViewById(R.id.lay_pai_comment_activity_commit));
        assertTrue(Screens.waitUntil(() -> !rows("comments", "message", "少放点糖更好").isEmpty()));
        JSONObject posted = rows("comments", "message", "少放点糖更好").get(0);
        assertEquals("recipeid", posted.getString("idtype"));
        // The server keeps an uploaded picture under a path that starts with /upload/.
        assertTrue(posted.getString("pic").startsWith("/upload/"));

        // A fresh list screen reads the new count, 3, from the server.
        Activity again = open(com.solvalor.activity.RecipeCommentListActivity.class, "recipe_id", "101");
        assertNotNull(waitForText(root(again), "共3条"));
        tap(again, "少放点糖更好");
        // Tapping one's own comment opens a popup whose delete entry removes the row; the same
        // screen then shows the count back at 2.
        Screens.tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        assertTrue(Screens.waitUntil(() -> rows("comments", "message", "少放点糖更好").isEmpty()));
        assertNotNull(waitForText(root(again), "共2条"));
    }

    // A tap on another user's comment in the comment screen starts a reply to its author.
    @Test
    public void aTapOnAnotherUsersCommentStartsAReply() throws Exception {
        signIn("面点师傅", "secret2");
        Activity comments = open(com.solvalor.activity.CommentActivity.class, "id", "101", "from", "recipe", "owner_uid", "2");
        tap(comments, "做了一次，很好吃！");
        // A tap on a comment by another user turns the input's hint into a reply that names that
        // comment's author.
        assertEquals("回复[汤羹达人]", String.valueOf(((EditText) comments.findViewById(R.id.lay_comment_edit_title_content)).getHint()));
    }

    // A double tap on a recipe of a collect of recipes leaves the collect shown.
    @Test
    public void aDoubleTapOnARecipeOfACollectKeepsTheCollectShown() throws Exception {
        signIn("面点师傅", "secret2");
        Activity collect = open(com.solvalor.activity.CollectRecipeActivity.class, "collection_id", "501");
        // The one-element array lets the lambda keep the row view it finds, so the row can be
        // double-tapped afterwards.
        View[] row = new View[1];
        assertTrue(Screens.waitUntil(() -> (row[0] = onScreen(root(collect), "番茄炒蛋")) != null));
        ListView list = collect.findViewById(R.id.lay_collect_detail_listview);
        Screens.doubleTap(list, row[0]);
        settle();
        assertNotNull(waitForText(root(collect), "番茄炒蛋"));
    }

    // A comment written from a collect's comment list is stored on the collect and listed with its count.
    @Test
    public void aCollectCommentIsPostedAndListed() throws Exception {
        signIn("面点师傅", "secret2");
        Activity collect = open(com.solvalor.activity.CollectRecipeActivity.class, "collection_id", "501");
        assertNotNull(waitForText(root(collect), "番茄炒蛋"));
        settle();
        tap(collect, "写评论");
        Activity editor = Screens.follow(collect).get();
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText("这个菜单很实用");
        Screens.tap(editor.findViewById(R.id.lay_pai_comment_activity_commit));
        assertTrue(Screens.waitUntil(editor::isFinishing));
        // A comment made from a collect is stored with idtype "collectid", where a recipe's
        // comment uses "recipeid".
        assertEquals("collectid", rows("comments", "message", "这个菜单很实用").get(0).getString("idtype"));

        Activity again = open(com.solvalor.activity.CollectCommentList.class, "collect_id", "501");
        assertNotNull(waitForText(root(again), "这个菜单很实用"));
        assertNotNull(waitForText(root(again), "共1条"));
    }

    // JOB 19: a reply written from a video-template message is stored among the video recipe's comments and listed there.
    @Test
    public void aVideoCommentFromAMessageIsPostedAndListed() throws Exception {
        signIn("面点师傅", "secret2");
        // Seeds a comment, cid 480, by uid 3 on recipe 102 addressed to uid 2, so the reply has a
        // stored comment to answer.
        JSONObject comment = new JSONObject();
        comment.put("cid", "480");
        comment.put("id", "102");
        comment.put("idtype", "recipeid");
        comment.put("authorid", "3");
        comment.put("message", "馒头蒸得真白");
        comment.put("dateline", "1765500000");
        comment.put("touid", "2");
        server.store.insert("comments", comment);
        // The notice's data repeats the commenter, the cid and the video's id; dateline here is a
        // number, while the comment row holds it as text.
        JSONObject about = new JSONObject();
        about.put("dateline", 1765500000);
        about.put("video_id", "102");
        about.put("uid", "3");
        about.put("username", "汤羹达人");
        about.put("cid", "480");
        about.put("commentnote", "馒头蒸得真白");
        JSONObject notice = new JSONObject();
        notice.put("id", "1290");
        notice.put("touid", "2");
        notice.put("kind", "other");
        notice.put("template_id", "10039");
        notice.put("template_data", about);
        server.store.insert("notices", notice);

        // type is passed as an int extra, not as a string.
        Activity messages = open(com.solvalor.activity.MyMessageListActivity.class, "type", 4);
        shows(messages, "评论了您的视频");
        // The message shows the notice time formatted as MM-dd HH:mm by the same helper the server
        // uses.
        assertNotNull(find(root(messages), stubserver.Store.time(1765500000, "MM-dd HH:mm")));
        tap(messages, "回复");
        Activity editor = Screens.follow(messages).get();
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText("多揉一会儿面更白");
        Screens.tap(editor.findViewById(R.id.lay_pai_comment_activity_commit));
        assertTrue(Screens.waitUntil(editor::isFinishing));
        JSONObject posted = rows("comments", "message", "多揉一会儿面更白").get(0);
        assertEquals("102", posted.getString("id"));
        // The reply keeps the video recipe's id and, as cuid, the uid of the comment it answers.
        assertEquals("3", posted.getString("cuid"));

        Activity list = open(com.solvalor.activity.RecipeCommentListActivity.class, "recipe_id", "102");
        assertNotNull(waitForText(root(list), "多揉一会儿面更白"));
    }

    // JOB 5 and settings: with 加入菜单 on, the recipe detail's collect panel asks for a note and adds the recipe to the chosen collect.
    @Test
    public void withJoinMenuOnARecipeIsAddedToACollectWithANote() throws Exception {
        signIn("厨房小白", "secret1");
        Activity settings = open(com.solvalor.activity.SettingActivity.class);
        tap(settings, "加入菜单");
        Screens.tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "打开"));
        // After 打开 is chosen in the popup, the setting's label shows that word.
        assertEquals("打开", ((TextView) settings.findViewById(R.id.setting_join_collect_off)).getText().toString());
        tap(settings, "消息通知");
        assertEquals(com.solvalor.activity.SettingMessageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The recipe id goes in as an int extra.
        Activity recipe = open(com.solvalor.activity.RecipeDetailActivity.class, "id", 103);
        assertNotNull(waitForText(root(recipe), "冬瓜排骨汤"));
        settle();
        tap(recipe, "加入菜单");
        // The panel view is kept, since the second open below is expected to show in this same
        // view.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(waitForText(panel, "快手家常菜"));
        ListView collects = panel.findViewById(R.id.pop_join_collect_listview);
        // The first row after the headers is collect 501, which the stored check below confirms.
        Screens.tap(collects.getChildAt(collects.getHeaderViewsCount()));
        // The note area shows only after a collect is chosen.
        assertTrue(Screens.waitUntil(() -> panel.findViewById(R.id.pop_join_collect_child_lay).getVisibility() == View.VISIBLE));
        ((EditText) panel.findViewById(R.id.pop_join_collect_child_msg_input)).setText("冬天常喝");
        Screens.tap(panel.findViewById(R.id.pop_join_collect_child_submit));
        // Adding stores the recipe id as text in the collect's recipes array.
        assertTrue(Screens.waitUntil(() -> rows("collects", "id", "501").get(0).getJSONArray("recipes").contains("103")));
        assertNotNull(waitForText(root(open(com.solvalor.activity.CollectRecipeActivity.class, "collection_id", "501")), "冬瓜排骨汤"));

        Screens.tap(recipe.findViewById(R.id.recipe_details_join_text_lay));
        assertNotNull(waitForText(panel, "快手家常菜"));
        Screens.tap(collects.getChildAt(collects.getHeaderViewsCount()));
        // Choosing the same collect again is answered with a toast saying the recipe was already
        // added.
        assertTrue(Screens.waitUntil(() -> "已添加过此菜谱".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Opens the menu of the collect's first recipe by a long press and taps its pin entry; answers the entry's word. */
    private static String pinFromMenu(Activity collect) {
        ListView recipes = collect.findViewById(R.id.lay_collect_detail_listview);
        // Row index and id both equal the header count, so the long press lands on the first
        // recipe and not on a header.
        int row = recipes.getHeaderViewsCount();
        // Calls the long-click listener directly, which needs no real touch timing.
        recipes.getOnItemLongClickListener().onItemLongClick(recipes, recipes.getChildAt(row), row, row);
        TextView pin = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.upload_recipe_pic_from_gallery);
        // Reads the entry's word before the tap, because the word depends on whether the recipe is
        // pinned yet.
        String word = pin.getText().toString();
        Screens.tap(pin);
        return word;
    }

    // JOB 5: a collect made from a recipe shows in the user's collects with its recipe; another user's collect is favourited.
    @Test
    public void aCollectMadeAndFilledShowsInTheUsersCollects() throws Exception {
        signIn("汤羹达人", "secret3");
        RecipeDetailBean recipe = new RecipeDetailBean();
        recipe.id = "102";
        recipe.title = "手工馒头";
        // The recipe bean is passed as the "recipe_data" extra, so the new collect starts with
        // that recipe.
        Activity create = open(com.solvalor.activity.CreateCollectActivity.class, "recipe_data", recipe);
        ((EditText) create.findViewById(R.id.lay_create_collect_title_input)).setText("周末早餐");
        Screens.tap(create.findViewById(R.id.lay_create_collect_recipe_img));
        // The cover image tap is answered with a picked picture under the chooser's code, 1003.
        pick(create, 1003, 0xffcc8833);
        Screens.tap(create.findViewById(R.id.base_banner_text_right));
        assertTrue(Screens.waitUntil(create::isFinishing));
        JSONObject made = rows("collects", "subject", "周末早餐").get(0);
        // The creator's uid, 3 for the user signed in here, is stored on the collect.
        assertEquals("3", made.getString("uid"));
        assertTrue(made.getString("pic").startsWith("/upload/"));

        Activity favourites = open(com.solvalor.activity.UserCollectionActivity.class, "uid", "1");
        assertNotNull(waitForText(root(favourites), "冬瓜排骨汤"));
        Activity mine = open(com.solvalor.activity.UserCollectRecipe.class, "uid", "3");
        assertNotNull(waitForText(root(mine), "周末早餐"));
        // A collect made without a description must not show the text "null".
        assertNull("a collect without a description", find(root(mine), "null"));
        tap(mine, "怎样创建菜单");
        assertEquals(com.solvalor.activity.WebActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        Activity collect = open(com.solvalor.activity.CollectRecipeActivity.class, "collection_id", made.getString("id"));
        assertNotNull(waitForText(root(collect), "手工馒头"));
        // the owner pins the recipe from its menu, then unpins it
        assertEquals("置顶", pinFromMenu(collect));
        // The waits read made itself, so they rely on the server changing that stored object in
        // place; tops is absent until the first pin, hence the containsKey guard.
        assertTrue(Screens.waitUntil(() -> made.containsKey("tops") && made.getJSONArray("tops").contains("102")));
        // Settles so the menu is rebuilt with the pinned state before it opens again.
        settle();
        assertEquals("取消置顶", pinFromMenu(collect));
        assertTrue(Screens.waitUntil(() -> !made.getJSONArray("tops").contains("102")));
        tap(collect, "编辑");
        ShadowActivity.IntentForResult edit = shadowOf(collect).getNextStartedActivityForResult();
        assertEquals(com.solvalor.activity.CreateCollectActivity.class.getName(), edit.intent.getComponent().getClassName());

        Activity others = open(com.solvalor.activity.CollectRecipeActivity.class, "collection_id", "501");
        assertNotNull(waitForText(root(others), "番茄炒蛋"));
        Screens.tap(others.findViewById(R.id.lay_collect_details_cang_text_lay));
        // Favouriting another user's collect adds exactly one "collect" favourite for uid 3.
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "collect".equals(f.getString("type")) && "3".equals(f.getString("uid"))) == 1));
    }
}
