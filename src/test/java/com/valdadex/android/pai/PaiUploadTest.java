/*
 * Tests posting a pai from the upload screen under Robolectric, each flow ending with a check of
 * what the server store kept. pick runs a child screen that the upload screen started for a
 * result: it starts that screen, lets the test drive it, waits for it to finish and hands its
 * result intent back. Picture choices skip the selector, and their result is delivered straight to
 * the upload screen. The flows cover a picture with a tag and an event, posting from an event
 * page, a link card and rejected links, a failed post kept as a draft and reposted, and the
 * location checks behind the city control.
 */
package com.valdadex.android.pai;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.DraftActivity;
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.activity.PaiUpLoadActivity;
import com.valdadex.android.activity.PaiUploadChooseActivity;
import com.valdadex.android.activity.PaiUploadChooseUrl;
import com.valdadex.android.activity.SearchPaiTipActivity;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Posting a pai: pictures, tag, activity; the link chooser; drafts; the location. */
@RunWith(RobolectricTestRunner.class)
public class PaiUploadTest extends PaiTestBase {

    /** The upload screen as PaiUpLoadActivity.launch starts it from the main screen's upload menu. */
    static Activity openUpload() throws Exception {
        // Starts the upload screen directly with a plain Intent and no extras.
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), PaiUpLoadActivity.class)).get();
    }

    /** Clicks a control of the screen, runs the screen it starts for a result, lets act drive it, and hands its result back. */
    static void pick(Activity from, int control, Class<?> expected, java.util.function.Consumer<Activity> act) throws Exception {
        Screens.tap(from.findViewById(control));
        // Consumes the started intent, so a later getNextStartedActivity call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Screens.start(next);
        act.accept(screen.get());
        // The child must finish itself, which happens once it has set its result intent.
        assertTrue(Screens.waitUntil(screen.get()::isFinishing));
        // The request intent is taken from the for-result queue so that receiveResult matches the
        // request the upload screen made.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
    }

    /** Taps the list row that shows text. */
    static void tapRow(Activity screen, String text) {
        // Polled because rows can arrive after a network load.
        assertTrue(Screens.waitUntil(() -> find(screen.getWindow().getDecorView(), text) != null));
        View v = find(screen.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        Screens.tap(v);
    }

    static File picture() throws Exception {
        // The same file name is reused, so each call overwrites the previous picture.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "breakfast.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 8x8 PNG gives the upload bytes to send and to compare with what the server
            // serves back.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void aPaiWithAPictureTagAndActivityIsStoredAndShowsInTheTagList() throws Exception {
        login("厨房小白", "secret1");
        Activity upload = openUpload();
        File pic = picture();
        Screens.tap(upload.findViewById(R.id.activity_pai_upload_bottom_pic_icon));
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), chooser.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(pic.getPath());
        // The selector is never run; its result, a list holding one file path, is handed back
        // directly.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT, chosen));

        pick(upload, R.id.activity_pai_upload_bottom_tip_text, SearchPaiTipActivity.class, tips -> {
            ((EditText) tips.findViewById(R.id.activity_searchpaitip_input)).setText("早餐");
            tapRow(tips, "#早餐打卡#");
        });
        TextView running = upload.findViewById(R.id.activity_pai_upload_activity_num);
        // Waiting for the running-event count makes sure the events are loaded before the join
        // control is used.
        assertTrue(Screens.waitUntil(() -> "1".equals(running.getText().toString()) && running.isShown())); // one running event
        pick(upload, R.id.activity_pai_upload_activity_join, PaiUploadChooseActivity.class, events -> tapRow(events, "家常菜征集"));
        assertTrue(Screens.texts(upload).contains("家常菜征集"));
        ((EditText) upload.findViewById(R.id.activity_pai_upload_inputmsg)).append("早上吃了馒头");
        // The banner's right text sends the post, and the screen finishes after the send.
        Screens.tap(upload.findViewById(R.id.base_banner_righttext));
        assertTrue(Screens.waitUntil(upload::isFinishing));

        // The stored subject is the chosen tag, a space, then the typed text; the tag gives
        // classify 301 and the joined event gives hd_id 601.
        JSONObject stored = server.store.find("pais", "subject", "#早餐打卡# 早上吃了馒头");
        assertEquals("301", stored.getString("classify"));
        assertEquals("601", stored.getString("hd_id"));
        // pics holds a server-relative path; fetching it and comparing bytes checks that the
        // picture arrived unchanged.
        try (InputStream in = new URL(server.url() + stored.getJSONArray("pics").getString(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(pic.toPath()), readAll(in));
        }
        // The tag list takes the tag name without its hash marks.
        Activity list = Screens.start(new Intent(RuntimeEnvironment.getApplication(), PaiListByTag.class).putExtra("tag", "早餐打卡")).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("#早餐打卡# 早上吃了馒头")));
    }

    @Test
    public void aPaiPostedFromAnEventsPageShowsInThatEvent() throws Exception {
        login("厨房小白", "secret1");
        Intent eventPage = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailsActivity.class).putExtra("id", "601");
        Activity event = Screens.start(eventPage).get();
        View post = event.findViewById(R.id.activity_activitydetail_uploadpai);
        assertTrue(Screens.waitUntil(post::isShown));
        assertFalse(Screens.texts(event).contains("左"));
        Screens.tap(post);
        // follow returns the screen that the event page started on the tap.
        Activity upload = Screens.follow(event).get();
        TextView chosen = upload.findViewById(R.id.activity_pai_upload_activity_title);
        assertTrue(Screens.waitUntil(() -> "家常菜征集".equals(chosen.getText().toString()) && chosen.isShown()));
        // Posting from an event preselects that event, so the running-event counter stays hidden.
        assertFalse(upload.findViewById(R.id.activity_pai_upload_activity_num).isShown());
        ((EditText) upload.findViewById(R.id.activity_pai_upload_inputmsg)).setText("家常的红烧茄子做好了");
        Screens.tap(upload.findViewById(R.id.base_banner_righttext));
        assertTrue(Screens.waitUntil(upload::isFinishing));
        assertEquals("601", server.store.find("pais", "subject", "家常的红烧茄子做好了").getString("hd_id"));
        Activity again = Screens.start(eventPage).get();
        // The texts are printed as the failure message if the new pai never shows.
        assertTrue(Screens.texts(again).toString(), Screens.waitUntil(() -> Screens.texts(again).contains("家常的红烧茄子做好了")));
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // With a 4096-byte buffer, read returns a positive count until end of stream, where it
        // returns -1 and the loop stops.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void aLinkBecomesACardOfItsPageAndABadLinkCannotBeAdded() throws Exception {
        // The page is first POSTed to the server so that it can be served back with a title for
        // the link card.
        String page = server.url() + "/upload/menu.html";
        HttpURLConnection put = (HttpURLConnection) new URL(page).openConnection();
        put.setRequestMethod("POST");
        put.setDoOutput(true);
        put.getOutputStream().write("<html><head><title>一周早餐菜单</title></head></html>".getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
        login("厨房小白", "secret1");
        Activity upload = openUpload();
        pick(upload, R.id.activity_pai_upload_bottom_url_text, PaiUploadChooseUrl.class, chooser -> {
            EditText input = chooser.findViewById(R.id.activity_paiupload_chooseurl_input);
            View add = chooser.findViewById(R.id.base_banner_righttext);
            // The add control stays unclickable for each of these inputs and becomes clickable for
            // the page's full http address.
            for (String bad : new String[]{"ftp://example.com/menu", "www.example.com/menu", "http://a.b"}) {
                input.setText(bad);
                assertFalse(bad, add.isClickable());
            }
            input.setText(page);
            assertTrue(add.isClickable());
            Screens.tap(add);
        });
        // The card shows the title read from the served page's HTML.
        assertTrue(Screens.waitUntil(() -> Screens.texts(upload).contains("一周早餐菜单")));
        ((EditText) upload.findViewById(R.id.activity_pai_upload_inputmsg)).setText("这份菜单一周都不重样");
        Screens.tap(upload.findViewById(R.id.base_banner_righttext));
        assertTrue(Screens.waitUntil(upload::isFinishing));
        // The card is stored in the pai's parserurl array with both the link and the title.
        JSONObject card = server.store.find("pais", "subject", "这份菜单一周都不重样").getJSONArray("parserurl").getJSONObject(0);
        assertEquals(page, card.getString("url"));
        assertEquals("一周早餐菜单", card.getString("title"));
    }

    @Test
    public void aFailedPostIsKeptAsADraftAndPostedFromIt() throws Exception {
        login("厨房小白", "secret1");
        Activity upload = openUpload();
        File pic = picture();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(pic.getPath());
        Screens.tap(upload.findViewById(R.id.activity_pai_upload_bottom_pic_icon));
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT, chosen));
        ((EditText) upload.findViewById(R.id.activity_pai_upload_input_title)).setText("周末早午餐");
        ((EditText) upload.findViewById(R.id.activity_pai_upload_inputmsg)).setText("煎蛋和吐司");
        assertTrue(pic.delete()); // the picture is gone before it is sent: the post fails
        Screens.tap(upload.findViewById(R.id.base_banner_righttext));
        assertTrue(Screens.waitUntil(upload::isFinishing));
        // The pai table holds four rows right after the failed send.
        assertEquals(4, server.store.table("pais").size());

        // After the failure, the upload screen starts the drafts screen.
        Activity drafts = Screens.follow(upload).get();
        assertEquals(DraftActivity.class, drafts.getClass());
        tapRow(drafts, "周末早午餐");
        // Tapping the draft reopens the upload screen with the draft's title and text filled in.
        Activity again = Screens.follow(drafts).get();
        assertTrue(Screens.texts(again).containsAll(java.util.Arrays.asList("周末早午餐", "煎蛋和吐司")));
        ((EditText) again.findViewById(R.id.activity_pai_upload_inputmsg)).append("，配一杯热牛奶");
        Screens.tap(again.findViewById(R.id.base_banner_righttext));
        assertTrue(Screens.waitUntil(again::isFinishing));
        assertEquals("周末早午餐", server.store.find("pais", "subject", "煎蛋和吐司，配一杯热牛奶").getString("title"));
        // A successful post from a draft removes it from the local cache.
        assertTrue(UserLocalCache.getPaiDrafts().isEmpty());
    }

    @Test
    public void theCityIsAskedOnlyWithLocationOnAndPermitted() throws Exception {
        login("厨房小白", "secret1");
        Activity upload = openUpload();
        LocationManager locations = (LocationManager) upload.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the tap stops at the dialog that asks for location services to
        // be turned on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View city = upload.findViewById(R.id.activity_pai_upload_local);
        Screens.tap(city);
        assertEquals("您需要开启定位服务才可使用此功能", dialogMessage());

        // With one provider on, the next tap requests coarse location permission instead.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Screens.tap(city);
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // The denial is fed back directly, and a dialog pointing to the system settings follows.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogMessage().startsWith("在系统“设置”"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.tap(city);
        // Once permission is granted, the control shows an in-progress label, then returns to its
        // default label after the failure toast.
        assertEquals("正在定位……", ((TextView) city).getText().toString());
        assertTrue(Screens.waitUntil(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("显示城市", ((TextView) city).getText().toString());
    }

    static String dialogMessage() {
        // Reads the message view of the most recent dialog; it throws if no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
