package com.solvalor;

import static com.solvalor.EventsAndDutiesTest.settle;
import static com.solvalor.EventsAndDutiesTest.shows;
import static com.solvalor.EventsAndDutiesTest.signIn;
import static com.solvalor.EventsAndDutiesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LuckyMeiliLog;
import com.solvalor.activity.LuckyMeiliMallDetails;
import com.solvalor.activity.LuckySignCenterActivity;
import com.solvalor.activity.OrderListActivity;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The middle tree's lucky centre (sign-in, gold mall, gold log, orders) and shopping, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LuckyAndShoppingTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("msc.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
        System.clearProperty("msc.server");
        UserSession.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signingInAndAnExchangeShowInTheLuckyCentreGoldLogAndOrders() throws Exception {
        signIn("厨房小白", "secret1");
        LuckySignCenterActivity centre = start(LuckySignCenterActivity.class);
        shows(centre, "70个美粒");
        View sign = shows(centre, "签到");
        TextView clovers = null;
        for (int i = 0; i < ((ViewGroup) sign.getParent()).getChildCount(); i++)
            if (((ViewGroup) sign.getParent()).getChildAt(i).getId() == R.id.shopping_lucky_center_cloverNum)
                clovers = (TextView) ((ViewGroup) sign.getParent()).getChildAt(i);
        assertEquals("2", clovers.getText().toString());
        sign.performClick();
        shows(centre, "今日已签，明日再来");
        assertEquals("3", clovers.getText().toString());

        ApiClient.saveAddress(RuntimeEnvironment.getApplication(), "小白", "13800000001", "北京", "北京", "海淀区", "中关村大街1号",
                new ResultCallback() { });
        LuckyMeiliMallDetails mall = start(LuckyMeiliMallDetails.class, "cid", "1401", "ctid", "2401");
        shows(mall, "不粘锅铲");
        assertTrue(Screens.waitUntil(() -> "70".equals(UserSession.getValue("gold"))));
        mall.findViewById(R.id.lay_lucky_meilimall_detail_submit_lay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.pop_meilimall_submit_ok).performClick();
        settle();
        assertTrue(Screens.waitUntil(() -> "40".equals(UserSession.getValue("gold"))));

        shows(start(LuckyMeiliLog.class), "兑换不粘锅铲");
        shows(start(OrderListActivity.class), "不粘锅铲");
        shows(start(LuckySignCenterActivity.class), "40个美粒");
    }
}
