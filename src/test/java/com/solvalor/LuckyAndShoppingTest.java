/*
 * Exercises the lucky centre, gold mall, gold log, orders, trials, lotteries, help and shopping
 * screens under Robolectric. The tests drive activities by tapping views, then check both the text
 * on screen and the records left in server.store or UserSession. Each test but the closed-mall one
 * signs in first, opens screens through helpers inherited from ServerTest, and waits with
 * Screens.waitUntil or settle for network answers before asserting. The helper
 * postGoodsFromTheShopLink runs a whole goods upload, so its two callers only read back the stored
 * goods. Every expected count, name and id depends on the data the store is seeded with.
 */
package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.GoodsMain;
import com.solvalor.activity.LuckyDetailsActivity;
import com.solvalor.activity.LuckyHelpActivity;
import com.solvalor.activity.LuckyMeiliLog;
import com.solvalor.activity.LuckyMeiliMall;
import com.solvalor.activity.LuckyMeiliMallDetails;
import com.solvalor.activity.LuckySignCenterActivity;
import com.solvalor.activity.LuckyTestDetailsActivity;
import com.solvalor.activity.LuckyTestListActivity;
import com.solvalor.activity.LuckyTestSubmitActivity;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.OrderListActivity;
import com.solvalor.activity.PaiUpLoad;
import com.solvalor.activity.ShoppingGoodsCommentActivity;
import com.solvalor.activity.ShoppingGoodsCommentListActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.ShoppingListDetailsActivity;
import com.solvalor.activity.UpLoadGoodsMainActivity;
import com.solvalor.activity.UserCollectionActivity;
import com.solvalor.activity.UserGoodsListActivity;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The middle tree's lucky centre (sign-in, gold mall, gold log, orders) and shopping, against the stand-in server. */
public class LuckyAndShoppingTest extends ServerTest {
    @Test
    public void signingInAndAnExchangeShowInTheLuckyCentreGoldLogAndOrders() throws Exception {
        signInWithAddress();
        LuckySignCenterActivity centre = open(LuckySignCenterActivity.class);
        // The gold count starts at 70 here. The session reports the same 70 before the exchange,
        // and 40 after it, so exchanging the shovel costs 30.
        shows(centre, "70个美粒");
        View sign = shows(centre, "签到");
        // The clover count beside the sign-in button (the gold tab's header holds the same id).
        ViewGroup header = (ViewGroup) sign.getParent();
        TextView clovers = null;
        // Only the sign-in button's direct siblings are scanned, so the duplicate id in the gold
        // tab's header cannot be picked up. If the layout moves the count elsewhere, clovers stays
        // null and the next assertion throws NullPointerException.
        for (int i = 0; i < header.getChildCount(); i++)
            if (header.getChildAt(i).getId() == R.id.shopping_lucky_center_cloverNum) clovers = (TextView) header.getChildAt(i);
        assertEquals("2", clovers.getText().toString());
        // Signing in raises the clover count from 2 to 3 on the same view and changes the button's
        // text, all without reopening the screen.
        Screens.tap(sign);
        shows(centre, "今日已签，明日再来");
        assertEquals("3", clovers.getText().toString());

        LuckyMeiliMallDetails mall = open(LuckyMeiliMallDetails.class, "cid", "1401", "ctid", "2401");
        shows(mall, "不粘锅铲");
        // The gold check waits on the session value rather than the screen, so the exchange below
        // starts only once the user's gold is loaded.
        assertTrue(Screens.waitUntil(() -> "70".equals(UserSession.getValue("gold"))));
        Screens.tap(mall.findViewById(R.id.lay_lucky_meilimall_detail_submit_lay));
        // The submit tap raises a confirmation popup, not an activity. The application's shadow
        // returns the latest popup shown in the whole app, which is this one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The popup's content view is not under the activity's window, so the confirm button is
        // searched for in the popup itself.
        Screens.tap(MainScreensTest.find(popup.getContentView(), "确定"));
        settle();
        assertTrue(Screens.waitUntil(() -> "40".equals(UserSession.getValue("gold"))));
        // The banner's back arrow leaves the screen; no word of a direction stands among its views.
        assertNull(MainScreensTest.find(root(mall), "左"));
        Screens.tap(mall.findViewById(R.id.base_banner_back_left));
        // isFinishing being true shows that the back arrow called finish on the mall detail.
        assertTrue(mall.isFinishing());

        shows(open(LuckyMeiliLog.class), "兑换不粘锅铲");
        OrderListActivity orders = open(OrderListActivity.class);
        tap(orders, "不粘锅铲");
        // Screens.follow is given the list activity and yields the activity its tap started, here
        // the order detail.
        Activity order = Screens.follow(orders).get();
        shows(order, "待发货");
        tap(order, "不粘锅铲");
        // The goods tap in the order detail is checked only through the next started intent's
        // class name; that screen is never launched.
        assertEquals(ShoppingGoodsDetailsActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        // This second order is in a state that offers the receipt confirmation, unlike the first,
        // which is still awaiting shipment.
        tap(orders, "有机酱油试用");
        Activity shipped = Screens.follow(orders).get();
        // The lower bound is taken before the tap, in the same fixed-width zero-padded format as
        // the screen's time. Plain string comparison therefore orders the two chronologically, and
        // >= allows both to fall in the same second.
        String beforeConfirm = UiUtils.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss");
        tap(shipped, "确认收货");
        shows(shipped, "收货时间：");
        String received = ((TextView) shipped.findViewById(R.id.lay_order_detail_order_time)).getText().toString();
        assertTrue(received, received.compareTo(beforeConfirm) >= 0);
        LuckySignCenterActivity again = open(LuckySignCenterActivity.class);
        shows(again, "40个美粒");
        // The banner entries select pages of this pager: orders is page 2, gold is page 1, lucky
        // is page 0. Each tap starts from a different page, so every assertion sees a real change.
        ViewPager pages = again.findViewById(R.id.lay_lucky_center_viewpager);
        Screens.tap(again.findViewById(R.id.lay_lucky_center_banner_order_lay));
        assertEquals(2, pages.getCurrentItem());
        shows(again, "待发货");
        Screens.tap(again.findViewById(R.id.lay_lucky_center_banner_meili));
        assertEquals(1, pages.getCurrentItem());
        Screens.tap(again.findViewById(R.id.lay_lucky_center_banner_lucky));
        assertEquals(0, pages.getCurrentItem());
    }


    @Test
    public void aClosedMallItsDetailAndALotteryLeaveASignInAlone() throws Exception {
        // Controllers are kept, not just activities, so all three screens can later be paused,
        // stopped and destroyed explicitly.
        ActivityController<LuckyMeiliMall> mall = Robolectric.buildActivity(LuckyMeiliMall.class).setup();
        ActivityController<LuckyMeiliMallDetails> detail = Robolectric.buildActivity(LuckyMeiliMallDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), LuckyMeiliMallDetails.class).putExtra("cid", "1401").putExtra("ctid", "2401")).setup();
        shows(detail.get(), "不粘锅铲");
        ActivityController<LuckyDetailsActivity> lottery = Robolectric.buildActivity(LuckyDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LuckyDetailsActivity.class).putExtra("cid", "1403").putExtra("ctid", "2403")).setup();
        // While signed out the lottery shows the sign-in prompt in this view. The view is kept so
        // it can be read again after the destroyed screen would have reacted.
        TextView address = (TextView) shows(lottery.get(), "登录/注册");
        settle();
        // These views are captured while the screens are alive. After destroy, their visibility
        // and text show whether a destroyed screen still handled the sign-in broadcast.
        View gold = mall.get().findViewById(R.id.header_lucky_meili_mall_meili_lay);
        // The last child of the detail's root view is the topmost one added.
        View layer = detail.get().getRootView().getChildAt(detail.get().getRootView().getChildCount() - 1);
        Screens.tap(mall.get().findViewById(R.id.base_banner_back_left));
        Screens.tap(detail.get().findViewById(R.id.base_banner_back_left));
        Screens.tap(lottery.get().findViewById(R.id.base_banner_back_left));
        // All three are destroyed before the sign-in is sent. Any change to the captured views
        // would therefore have to come from a receiver or callback outliving its screen.
        mall.pause().stop().destroy();
        detail.pause().stop().destroy();
        lottery.pause().stop().destroy();
        signIn("厨房小白", "secret1");
        RuntimeEnvironment.getApplication().sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(0)); // a sign-in, as the sign-in screen reports one
        // Idling the main looper delivers the broadcast before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, gold.getVisibility());
        assertEquals(View.GONE, layer.getVisibility());
        // The settle lets any network reply started by the sign-in arrive before the address text
        // is compared.
        settle();
        assertEquals("登录/注册", address.getText().toString());
    }

    @Test
    public void aLotteryOfTheCentreIsDrawnFromItsDetail() throws Exception {
        signIn("厨房小白", "secret1");
        LuckySignCenterActivity centre = open(LuckySignCenterActivity.class);
        tap(centre, "电烤箱");
        Activity lottery = Screens.follow(centre).get();
        shows(lottery, "立即抽奖");
        shows(lottery, "我的幸运号（共0个）");
        Screens.tap(lottery.findViewById(R.id.shopping_lucky_detail_goods_drawlucky_lay));
        // The wait succeeds only once exactly one draw exists for user 1 on commodity 1403, so a
        // double submit fails it.
        assertTrue(Screens.waitUntil(() -> server.store.count("draws", d -> "1".equals(d.getString("uid")) && "1403".equals(d.getString("cid"))) == 1));
        assertEquals("1", server.store.user("1").getString("addluckdraw"));
        // The number of lucky numbers goes from 0 to 1 on the same screen, without a reload.
        shows(lottery, "我的幸运号（共1个）");
        shows(lottery, "1次申请");
        // The commodity's end time is changed directly in the store, then a fresh detail is opened
        // so it reads the new value.
        server.store.find("commodities", "cid", "1403").put("ctendtime", "1764000000");
        LuckyDetailsActivity ended = open(LuckyDetailsActivity.class, "cid", "1403", "ctid", "2403");
        // The expected date comes from the store's own time helper with the same pattern, so the
        // test does not hard-code a formatted date. The assertion also pins which view shows it.
        assertEquals(R.id.shopping_lucky_detail_goods_endtime, shows(ended, stubserver.Store.time(1764000000L, "yyyy-MM-dd")).getId());
    }

    @Test
    public void aTrialAppliedForIsShownAppliedAndAmongTheOrders() throws Exception {
        signInWithAddress();
        // With pagerIndex 1, tapping the trial only needs to start the detail with cid 1404; the
        // started intent is read instead of launched.
        LuckyTestListActivity trials = open(LuckyTestListActivity.class, "pagerIndex", 1);
        tap(trials, "手工挂面试吃");
        assertEquals("1404", shadowOf(trials).getNextStartedActivity().getStringExtra("cid"));
        LuckySignCenterActivity centre = open(LuckySignCenterActivity.class);
        tap(centre, "手工挂面试吃");
        Activity trial = Screens.follow(centre).get();
        assertEquals(LuckyTestDetailsActivity.class, trial.getClass());
        shows(trial, "立即申请");
        tap(trial, "活动记录");
        // The activity record screen shows the trial's start date followed by "~", with the date
        // built the same way the store formats it.
        shows(Screens.follow(trial).get(), stubserver.Store.time(server.store.find("commodities", "cid", "1404").getLongValue("ctstarttime"), "yyyy-MM-dd") + "~");
        // The detail's data must finish loading before its bottom bar is tapped, or the tap may
        // not open the apply form.
        settle();
        Screens.tap(trial.findViewById(R.id.lay_lucky_test_detail_bottom_lay));
        Activity apply = Screens.follow(trial).get();
        assertEquals(LuckyTestSubmitActivity.class, apply.getClass());
        // The name and phone in the apply form come from the address set up by signInWithAddress.
        shows(apply, "小白/13800000001");
        ((EditText) apply.findViewById(R.id.lay_lucky_test_submit_inputmsg)).setText("家里天天吃面");
        Screens.tap(apply.findViewById(R.id.base_banner_text_right));
        settle();
        // Submitting through the banner's right text finishes the form once the server has
        // answered.
        assertTrue(apply.isFinishing());
        shows(open(LuckyTestDetailsActivity.class, "cid", "1404", "ctid", "2404"), "已申请");
        shows(open(OrderListActivity.class), "申请中");
        // Commodity 1405's end date is read from the store. Its detail is expected to show that
        // date in the trial end-time view.
        String ended = stubserver.Store.time(server.store.find("commodities", "cid", "1405").getLongValue("ctendtime"), "yyyy-MM-dd");
        assertEquals(R.id.lucky_test_detail_goods_endtime, shows(open(LuckyTestDetailsActivity.class, "cid", "1405", "ctid", "2405"), ended).getId());
    }

    @Test
    public void goodsAreListedKeptCommentedAndShoppingListsShowTheirGoods() throws Exception {
        signIn("厨房小白", "secret1");
        Activity home = open(MainActivity.class);
        // Tapping this entry on the home screen starts GoodsMain, which the next lines confirm by
        // type.
        tap(home, "珍选");
        Activity main = Screens.follow(home).get();
        assertTrue(main instanceof GoodsMain);
        shows(main, "硅胶刮刀");
        // The shopping list title arrives in a later load than the goods, so it is polled for
        // instead of expected at once.
        assertTrue(Screens.waitUntil(() -> onScreen(root(main), "新手厨房必备") != null));

        ShoppingGoodsDetailsActivity detail = open(ShoppingGoodsDetailsActivity.class, "id", "1602");
        assertTrue(Screens.waitUntil(() -> onScreen(root(detail), "铸铁平底锅") != null));
        tap(detail, "喜欢");
        settle();
        // Goods main's own like entry opens the favourites list, which now holds the pan liked
        // from its detail.
        tap(main, "喜欢");
        shows(Screens.follow(main).get(), "铸铁平底锅");

        // The comment screens take the goods as a Shopping_detail_info extra, and only its cid is
        // filled in here.
        Shopping_detail_info goods = new Shopping_detail_info();
        goods.cid = "1602";
        Intent comment = new Intent(RuntimeEnvironment.getApplication(), ShoppingGoodsCommentActivity.class).putExtra("_goods_info", goods);
        ShoppingGoodsCommentActivity write = Robolectric.buildActivity(ShoppingGoodsCommentActivity.class, comment).setup().get();
        ((EditText) write.findViewById(R.id.lay_pai_comment_activity_input)).setText("锅很重但很好用");
        // The commit posts the typed text, and the screen finishes after the server answers;
        // settle lets that happen before the check.
        Screens.tap(write.findViewById(R.id.lay_pai_comment_activity_commit));
        settle();
        assertTrue(write.isFinishing());
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), ShoppingGoodsCommentListActivity.class).putExtra("_goods_info", goods);
        shows(Robolectric.buildActivity(ShoppingGoodsCommentListActivity.class, comments).setup().get(), "锅很重但很好用");

        ShoppingListDetailsActivity list = open(ShoppingListDetailsActivity.class, "collect_id", "1701");
        shows(list, "新手厨房必备");
        shows(list, "电子厨房秤");
        // The second banner image on the list detail toggles the favourite. Its selected state
        // reflects whether the list is kept.
        Screens.tap(list.findViewById(R.id.base_banner_image_right2));
        settle();
        tap(main, "收藏的清单");
        shows(Screens.follow(main).get(), "新手厨房必备");
        UserCollectionActivity favourites = open(UserCollectionActivity.class, "uid", "1");
        settle(); // the recipe tab's answer is in before the 清单 tab is chosen
        Screens.tap(((View) MainScreensTest.find(root(favourites), "清单").getParent()));
        shows(favourites, "新手厨房必备");
        // On a list that is already kept, the same button asks for confirmation. Only the positive
        // button removes it, after which the button is no longer selected.
        Screens.tap(list.findViewById(R.id.base_banner_image_right2));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(() -> !list.findViewById(R.id.base_banner_image_right2).isSelected()));
        // The store must hold no shopping-list favourite of list 1701 for the signed-in uid, so
        // the removal happened on the server, not just on screen.
        assertEquals(0, server.store.count("favs", f -> "shoppinglist".equals(f.getString("type")) && "1701".equals(f.getString("id"))
                && UserSession.getUid().equals(f.getString("uid"))));
    }

    @Test
    public void aPictureTakenOffAGoodsCommentIsNotPostedWithIt() throws Exception {
        signIn("厨房小白", "secret1");
        Shopping_detail_info goods = new Shopping_detail_info();
        goods.cid = "1602";
        ShoppingGoodsCommentActivity write = open(ShoppingGoodsCommentActivity.class, "_goods_info", goods);
        // pick supplies a picture to the comment writer; its delete button then takes the picture
        // off again.
        pick(write, 1003, 0xffcc3333);
        Screens.tap(write.findViewById(R.id.lay_pai_comment_activity_image_delete));
        ((EditText) write.findViewById(R.id.lay_pai_comment_activity_input)).setText("不配图也说得清");
        Screens.tap(write.findViewById(R.id.lay_pai_comment_activity_commit));
        settle();
        assertTrue(write.isFinishing());
        // get returns null whether the stored comment has no pic key or a null one, so either
        // passes.
        assertNull(server.store.find("comments", "message", "不配图也说得清").get("pic"));
    }

    @Test
    public void aCancelledUnfavouriteOfGoodsCanBeAskedAgain() throws Exception {
        signIn("厨房小白", "secret1");
        ShoppingGoodsDetailsActivity detail = open(ShoppingGoodsDetailsActivity.class, "id", "1602");
        assertTrue(Screens.waitUntil(() -> onScreen(root(detail), "铸铁平底锅") != null));
        // The first tap keeps the goods; the next tap on a kept item raises a confirmation dialog.
        tap(detail, "喜欢");
        settle();
        tap(detail, "喜欢");
        // Choosing the negative button keeps the goods, and the following tap must raise the
        // dialog again.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        tap(detail, "喜欢");
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        // After the positive button, no goods favourite of 1602 remains for user 1.
        assertEquals(0, server.store.count("favs", f -> "goods".equals(f.getString("type")) && "1602".equals(f.getString("id"))
                && "1".equals(f.getString("uid"))));
    }

    @Test
    public void theHelpOpensTheUsersFeedbackAndTheFeedbackUpload() throws Exception {
        signIn("厨房小白", "secret1");
        LuckyHelpActivity help = open(LuckyHelpActivity.class);
        tap(help, "我的反馈");
        shows(Screens.follow(help).get(), "图片上传有时很慢");
        tap(help, "上传反馈");
        Intent upload = shadowOf(help).getNextStartedActivity();
        assertEquals(PaiUpLoad.class.getName(), upload.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing paiTypeIndex fails the check rather than
        // passing it.
        assertEquals(7, upload.getIntExtra("paiTypeIndex", 0));
    }

    @Test
    public void goodsPostedFromAShopLinkAreAmongTheUsersGoods() throws Exception {
        postGoodsFromTheShopLink(null);
        // Exactly one goods record by user 1 carries the name taken from the shop item, so a
        // repeated post would fail.
        assertEquals(1, server.store.count("goods", g -> "1".equals(g.getString("createuid")) && "铸铁平底锅".equals(g.getString("cname"))));
        shows(open(UserGoodsListActivity.class, "uid", "1"), "铸铁平底锅");
    }

    @Test
    public void aRecommendationWithQuotesAndTwoLinesIsPostedAsTyped() throws Exception {
        postGoodsFromTheShopLink("真的\"不粘\"\n好用");
        // The recommendation must come back unchanged, with its quotes and line break intact.
        assertEquals(1, server.store.count("goods", g -> "真的\"不粘\"\n好用".equals(g.getString("recommend"))));
    }

    /** Signs in, fills a goods upload from shop item 5002, types the recommendation unless it is null, picks a kind and posts. */
    private void postGoodsFromTheShopLink(String recommendation) throws Exception {
        signIn("厨房小白", "secret1");
        UpLoadGoodsMainActivity upload = open(UpLoadGoodsMainActivity.class);
        ((EditText) upload.findViewById(R.id.upload_goods_main_inputurl)).setText("https://item.shop.example/item.htm?id=5002");
        // Submitting the link fetches the shop item; its name appearing on the form shows the info
        // part is filled in.
        Screens.tap(upload.findViewById(R.id.upload_goods_main_inputurl_submit));
        shows(upload, "铸铁平底锅");
        if (recommendation != null)
            ((EditText) upload.findViewById(R.id.upload_goods_main_info_inputmsg)).setText(recommendation);
        // The kind row starts a chooser for a result. The test answers that request directly
        // instead of running the chooser.
        Screens.tap(upload.findViewById(R.id.upload_goods_main_info_type_lay));
        Intent chosen = new Intent().putExtra("parentid", "5").putExtra("id", "304").putExtra("parentname", "厨电厨具").putExtra("name", "烹饪锅具");
        // The result is delivered for the exact intent the upload started, with category 304 under
        // parent 5 and their names.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        Screens.tap(upload.findViewById(R.id.base_banner_text_right));
        // settle lets the post's answer come back, so callers can read the new goods from the
        // store.
        settle();
    }

    @Test
    public void theBackKeyLeavesTheEmptyPageOfAGoodsUploadForTheLinkInput() throws Exception {
        signIn("厨房小白", "secret1");
        UpLoadGoodsMainActivity upload = open(UpLoadGoodsMainActivity.class);
        ((EditText) upload.findViewById(R.id.upload_goods_main_inputurl)).setText("铸铁平底锅");
        Screens.tap(upload.findViewById(R.id.upload_goods_main_inputurl_submit));
        assertTrue(Screens.waitUntil(() -> upload.findViewById(R.id.upload_goods_main_empty_lay).isShown()));
        // Back on the empty page returns to the link input and keeps the upload open, rather than
        // finishing it.
        upload.onBackPressed();
        assertTrue(upload.findViewById(R.id.upload_goods_main_inputurl_submit_lay).isShown());
        assertFalse(upload.isFinishing());
    }
}
