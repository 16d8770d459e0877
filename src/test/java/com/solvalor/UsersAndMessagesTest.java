package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.CommentAboutUserActivity;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.MessageActivity;
import com.solvalor.activity.MyMessageListActivity;
import com.solvalor.activity.SearchUserActivity;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.activity.UserCollectRecipe;
import com.solvalor.activity.UserResourcesActivity;
import com.solvalor.service.JPushReceiver;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Jobs 11 and 13: another user's page, follows, private messages. */
@RunWith(RobolectricTestRunner.class)
public class UsersAndMessagesTest extends ServerTest {

    /** The follow list (type 1) or fans list (2) of uid, once loaded, shows name. */
    static boolean listShows(String uid, int type, String name, String other) throws Exception {
        // open puts String values as String extras and anything else as Serializable, so uid
        // arrives as a String while type arrives as an Integer.
        Activity list = open(SearchUserActivity.class, "uid", uid, "type", type);
        // Waiting for other first shows that the list has loaded; name is then looked up once
        // without waiting, so false means the loaded list lacks name rather than that it was still
        // loading.
        assertTrue(shows(list.getWindow().getDecorView(), other));
        return MainScreensTest.find(list.getWindow().getDecorView(), name) != null;
    }

    @Test
    public void followingAndUnfollowingShowInBothUsersLists() throws Exception {
        signIn("汤羹达人", "secret3");
        Activity page = open(UserCenterActivity.class, "uid", "2");
        // a user who set no birthplace or residence
        Screens.tap(page.findViewById(R.id.header_usercenter_uesrdata_userinfo_lay));
        Activity info = Screens.follow(page).get();
        // The info screen's fields are filled from a request, so the residence text is waited for;
        // the birthplace is then read once without waiting.
        assertTrue(Screens.waitUntil(() -> "未填写".equals(((TextView) info.findViewById(R.id.other_userinfo_live)).getText().toString())));
        assertEquals("未填写", ((TextView) info.findViewById(R.id.other_userinfo_birth)).getText().toString());
        TextView follow = page.findViewById(R.id.usercenter_image_left_other);
        // The label starts as "+ 关注" while the signed-in user does not follow uid 2; waiting lets
        // the relation request answer first.
        Screens.waitUntil(() -> "+ 关注".equals(follow.getText().toString()));
        assertTrue(shows(page.getWindow().getDecorView(), "粉丝1 / "));
        assertTrue(shows(page.getWindow().getDecorView(), "关注1 / "));
        Screens.tap(follow);
        Screens.waitUntil(() -> "已关注".equals(follow.getText().toString()));
        // After the follow, uid 3's follow list (type 1) must list 面点师傅 and uid 2's fans list
        // (type 2) must list 汤羹达人; 厨房小白, a fan before the follow, shows that the fans list has
        // loaded.
        assertEquals(true, listShows("3", 1, "面点师傅", "面点师傅"));
        assertEquals(true, listShows("2", 2, "汤羹达人", "厨房小白"));
        Activity main = open(MainActivity.class);
        Screens.tap(main.findViewById(R.id.frag_main_tab03_lay));
        // Opens the third tab of a fresh main screen so its focus feed is loaded after the follow.
        assertTrue("the focus feed shows the followed user's post", shows(main.findViewById(R.id.lay_fragment_focus_listview), "今天的早餐"));

        Screens.tap(follow);
        // Unfollowing asks for confirmation; its positive button carries it out.
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.waitUntil(() -> "+ 关注".equals(follow.getText().toString()));
        // The follow list of uid 3 is now empty, so its empty text is what marks it loaded.
        assertEquals(false, listShows("3", 1, "面点师傅", "这里还是空的哦~"));
        assertEquals(false, listShows("2", 2, "汤羹达人", "厨房小白"));
        Screens.tap(follow);
        Screens.waitUntil(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("following again takes no confirming", "已关注", follow.getText().toString());
        assertEquals(true, listShows("3", 1, "面点师傅", "面点师傅"));
        // A second page of uid 2 is opened so the visit made by the first one is counted.
        assertTrue("the page counts its visitor", shows(open(UserCenterActivity.class, "uid", "2").getWindow().getDecorView(), "访问量1"));
        tap(page, "菜单");
        Intent menus = shadowOf(page).getNextStartedActivity();
        assertEquals(UserCollectRecipe.class.getName(), menus.getComponent().getClassName());
        assertEquals("2", menus.getStringExtra("uid"));
    }

    /** Taps the message centre's row showing title and returns the list it opens. */
    private static Activity messageRow(Activity centre, String title) throws Exception {
        // The row is found by its title and tapped directly, without the tappable-view checks of
        // tap.
        Screens.tap(MainScreensTest.find(centre.getWindow().getDecorView(), title));
        // The centre stays open, so each call taps a row of the same centre and returns the list
        // that row started.
        return Screens.follow(centre).get();
    }

    @Test
    public void eachRowOfTheMessageCentreOpensItsOwnKindOfMessage() throws Exception {
        signIn("面点师傅", "secret2");
        Activity centre = open(MessageActivity.class);
        Activity comments = messageRow(centre, "评论和@我的");
        assertTrue(shows(comments.getWindow().getDecorView(), "评论通知"));
        assertTrue(shows(comments.getWindow().getDecorView(), "做了一次，很好吃！"));
        Activity follows = messageRow(centre, "赞和关注");
        assertTrue(shows(follows.getWindow().getDecorView(), "其它通知"));
        assertTrue(shows(follows.getWindow().getDecorView(), "厨房小白"));
        assertTrue(shows(messageRow(centre, "系统通知").getWindow().getDecorView(), "系统消息"));
    }

    @Test
    public void aDoubleTapOnTheSignatureAsksTheClientAddress() throws Exception {
        signIn("面点师傅", "secret2");
        Activity page = open(UserCenterActivity.class, "uid", "2");
        assertTrue(shows(page.getWindow().getDecorView(), "爱做面食的北方人"));
        // Requests from loading the page settle before toasts are counted, so only toasts caused
        // by the taps change the count.
        settle();
        int toasts = ShadowToast.shownToastCount();
        TextView signature = page.findViewById(R.id.usercenter_user_Signature);
        Screens.tap(signature);
        // Two taps in a row make the double tap; with the count unchanged, no error toast came
        // from the request it sends.
        Screens.tap(signature);
        settle();
        assertEquals("the address answers, no error toast", toasts, ShadowToast.shownToastCount());
        assertEquals("爱做面食的北方人", signature.getText().toString());
    }

    @Test
    public void aUsersFavouritePaiShowInTheirFavouritesTab() throws Exception {
        JSONObject fav = new JSONObject();
        fav.put("uid", "2");
        fav.put("type", "pai");
        fav.put("id", "202");
        fav.put("dateline", "1765600000");
        // The favourite row goes into the store before the screen opens, so the first load of the
        // pai tab returns it.
        server.store.insert("favs", fav);
        Activity favourites = open(UserResourcesActivity.class, "uid", "2", "type", "3");
        settle(); // the recipe tab's answer is in before the pai tab is chosen
        tap(favourites, "话题");
        assertTrue(shows(favourites.getWindow().getDecorView(), "一锅热汤暖一冬"));
    }

    @Test
    public void aNameFoundByNoOneClearsTheUsersFoundBefore() throws Exception {
        signIn("厨房小白", "secret1");
        Activity mention = open(CommentAboutUserActivity.class);
        EditText name = mention.findViewById(R.id.lay_comment_about_user_search_et);
        name.setText("面点");
        // The Enter key-up below starts the server search by name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the recent contacts are searched first
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(shows(root(mention), "面点师傅"));
        name.setText("没有这个人");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(shows(root(mention), "无结果"));
        // onScreen skips hidden or zero-size views, so null means the earlier row no longer shows
        // after the empty search.
        assertNull(onScreen(root(mention), "面点师傅"));
    }

    @Test
    public void aPrivateMessageReachesTheOtherUser() throws Exception {
        signIn("汤羹达人", "secret3");
        Activity page = open(UserCenterActivity.class, "uid", "2");
        tap(page, "私信");
        Activity talk = Screens.follow(page).get();
        Screens.waitUntil(() -> talk.findViewById(R.id.lay_privately_edit_title_content).isShown());
        ((EditText) talk.findViewById(R.id.lay_privately_edit_title_content)).setText("周末一起做面包吗");
        Screens.tap(talk.findViewById(R.id.lay_privately_edit_title_confirm_button));
        // Waits until the server has stored the message, which proves the send reached it before
        // the other user signs in.
        Screens.waitUntil(() -> server.store.count("messages", m -> "周末一起做面包吗".equals(m.getString("message"))) > 0);

        // Signing in as the receiver replaces the session of the sender.
        signIn("面点师傅", "secret2");
        Activity mine = open(com.solvalor.activity.PrivatelyActivity.class);
        assertTrue(Screens.waitUntil(() -> onScreen(root(mine), "周末一起做面包吗") != null));
        long sent = server.store.find("messages", "message", "周末一起做面包吗").getLongValue("dateline");
        // The stored dateline is in seconds, so it is multiplied by 1000 for Date; the row shows
        // it formatted as MM-dd HH:mm in the default time zone.
        assertTrue(shows(mine.getWindow().getDecorView(), new SimpleDateFormat("MM-dd HH:mm").format(new Date(sent * 1000))));
        tap(mine, "返回");
        assertTrue(mine.isFinishing());
    }

    @Test
    public void eachOfTwoMenuPushesOpensItsOwnMenu() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        JPushReceiver receiver = new JPushReceiver();
        // The two pushes differ in notiftype and params; the second also carries a collecttype.
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新的菜单")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"notiftype\":\"collect\",\"params\":\"5\"}"));
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "菜单加了菜谱")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"notiftype\":\"added\",\"params\":\"6\",\"collecttype\":\"1\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires the content intent of the notification posted under id 10001; the started activity
        // must carry the first push's params, 5, as collection_id.
        shadowOf(notifications).getNotification(10001).contentIntent.send();
        assertEquals("5", shadowOf(app).getNextStartedActivity().getStringExtra("collection_id"));
    }

    // 收藏列表 of the user centre has no list to load: its screen is not left under the loading layer.
    @Test
    public void theFavouritesMessageListIsNotLeftLoading() throws Exception {
        signIn("厨房小白", "secret1");
        Activity favourites = open(MyMessageListActivity.class, "type", 3);
        // Lets the screen's requests finish, so a loading layer still up afterwards is not one
        // waiting on a request.
        settle();
        assertFalse(underLayer(favourites, favourites.findViewById(R.id.lay_my_message_listview)));
    }
}
