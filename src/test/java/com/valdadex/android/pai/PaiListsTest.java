/*
 * Checks the pai list screens against the fake server store: the class list with paging, the tag
 * list and its post button, the helper's feedback list, and shielding a pai from its row. The
 * start helper opens any screen with string extras given as key, value pairs. Lists are read
 * through the RecyclerView inside RecyclerViewEx, whose adapter count shows how many pages have
 * loaded.
 */
package com.valdadex.android.pai;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.HelperPaiListActivity;
import com.valdadex.android.activity.PaiDetails;
import com.valdadex.android.activity.PaiListByClassidActivity;
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.activity.PaiUpLoadActivity;
import com.valdadex.android.view.RecyclerViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The pai lists: by class (with load-more), by tag, the helper's feedback list. */
@RunWith(RobolectricTestRunner.class)
public class PaiListsTest extends PaiTestBase {

    static Activity start(Class<?> screen, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read as key, value pairs, so an odd count would index past the end on the
        // last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Screens.start(intent).get();
    }

    @Test
    public void theClassListShowsItsPaiAndLoadsMoreAtTheEnd() throws Exception {
        // Inserts twelve pai in class 303 with rising datelines, so number 12 lists first and
        // number 1 falls on the second page.
        for (int i = 1; i <= 12; i++) {
            JSONObject p = new JSONObject();
            p.put("id", String.valueOf(900 + i));
            p.put("uid", "2");
            p.put("subject", "烤面包第" + i + "次");
            p.put("classify", "303");
            p.put("dateline", String.valueOf(1760000000 + i));
            server.store.insert("pais", p);
        }
        Activity list = start(PaiListByClassidActivity.class, "id", "303", "name", "烘焙时光");
        RecyclerView rv = ((RecyclerViewEx) list.findViewById(R.id.lay_recyclerview)).get_recyclerview();
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("烤面包第12次")));
        assertEquals(11, rv.getAdapter().getItemCount()); // the title and the first page of ten
        assertTrue(Screens.texts(list).contains("烘焙时光"));
        // Each row prints the day it was posted.
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("2025-10-09"));

        // Scrolling far past the end asks for more, and the second page adds the last two pai: the
        // count goes from 11 to 13.
        rv.scrollBy(0, 100000);
        assertTrue(Screens.waitUntil(() -> rv.getAdapter().getItemCount() == 13));
        // Position 12 is the last of 13 items (the title plus twelve pai), where the oldest pai
        // sits.
        rv.scrollToPosition(12);
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("烤面包第1次")));
    }

    @Test
    public void theTagListShowsThePaiOfTheTagAndPostsToIt() throws Exception {
        login("厨房小白", "secret1");
        Activity list = start(PaiListByTag.class, "tag", "早餐打卡");
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("第一次做番茄炒蛋")));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.contains("今天的早餐：馒头配豆浆"));
        // A pai without this tag must not show.
        assertFalse(texts.contains("一锅热汤暖一冬"));

        // The upload button opens the post screen with the tag prefilled between # signs.
        Screens.tap(list.findViewById(R.id.activity_pailistbytag_upload));
        Activity upload = Screens.follow(list).get();
        assertEquals(PaiUpLoadActivity.class, upload.getClass());
        assertTrue(Screens.texts(upload).contains("#早餐打卡#"));
    }

    @Test
    public void theHelperListShowsOnlyFeedbackAndOpensIt() throws Exception {
        Activity list = start(HelperPaiListActivity.class);
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("图片上传有时很慢")));
        assertFalse(Screens.texts(list).contains("第一次做番茄炒蛋"));

        RecyclerView rv = ((RecyclerViewEx) list.findViewById(R.id.lay_recyclerview)).get_recyclerview();
        // Taps the first row and checks that it starts PaiDetails for id 204 without running it.
        Screens.tap(rv.getChildAt(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PaiDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("204", next.getStringExtra("id"));
    }

    @Test
    public void aPaiShieldedFromItsRowLeavesTheListsForGood() throws Exception {
        JSONObject p = new JSONObject(); // a pai of its own: the shielded ids stay for the whole run
        p.put("id", "950");
        p.put("uid", "3");
        p.put("subject", "冬日羊肉汤");
        p.put("classify", "302");
        p.put("dateline", "1766000000");
        server.store.insert("pais", p);
        Activity list = start(PaiListByClassidActivity.class, "id", "302");
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("冬日羊肉汤")));
        // Climbs from the matched text up to the list's direct child, which is the row holding the
        // report icon.
        View row = find(list.getWindow().getDecorView(), "冬日羊肉汤");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Screens.tap(row.findViewById(R.id.item_pailist_reporticon));
        // Chooses to shield the pai in the report popup, then confirms in the dialog that follows.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.pop_pailist_report_shield_pai_lay));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(() -> !Screens.texts(list).contains("冬日羊肉汤")));
        assertTrue(Screens.texts(list).stream().anyMatch(t -> t.endsWith("一锅热汤暖一冬")));

        // A different screen and tag list must also leave it out, so the shielding outlasts the
        // screen where it was done.
        Activity again = start(PaiListByTag.class, "tag", "冬日汤羹");
        assertTrue(Screens.waitUntil(() -> Screens.texts(again).stream().anyMatch(t -> t.endsWith("一锅热汤暖一冬"))));
        assertFalse(Screens.texts(again).contains("冬日羊肉汤"));
    }
}
