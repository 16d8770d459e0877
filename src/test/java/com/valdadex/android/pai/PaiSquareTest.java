/*
 * Drives the main screen's second tab under Robolectric. Twelve pai are seeded in the server
 * store, the tab is tapped, and the test polls until the visible pai list shows the last seeded
 * subject. It then checks that the first page holds ten rows, that scrolling past the end loads a
 * second page, and that tapping a row starts PaiDetails with that pai's id. shownPaiList and
 * subjects read the live list that these polls inspect.
 */
package com.valdadex.android.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.PaiDetails;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.modle.PaiListModle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The main screen's square tab: its pai list, paged, opening a pai. */
@RunWith(RobolectricTestRunner.class)
public class PaiSquareTest extends PaiTestBase {

    /** The pai list on screen (the square's page now shown). */
    static RecyclerView shownPaiList(View v) {
        // An invisible subtree is skipped entirely, so a pai list on a hidden page is not
        // returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only a RecyclerView backed by PaiListAdapter that has some visible area on screen
        // counts; getGlobalVisibleRect returns false for a list clipped fully out of the window,
        // such as one on an off-screen page.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof PaiListAdapter && v.getGlobalVisibleRect(new Rect())) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first search in child order, so the first match found is returned.
                RecyclerView r = shownPaiList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static List<String> subjects(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than bound views, so rows that are not laid out still
        // count.
        for (PaiListModle p : ((PaiListAdapter) list.getAdapter()).getData()) out.add(p.subject);
        return out;
    }

    @Test
    public void theSquareListsPaiPageByPageAndOpensOne() throws Exception {
        // Ids run 901..912 with increasing datelines, so subject number 12 has the largest
        // dateline.
        for (int i = 1; i <= 12; i++) {
            JSONObject p = new JSONObject();
            p.put("id", String.valueOf(900 + i));
            p.put("uid", "2");
            p.put("subject", "晚餐打卡第" + i + "天");
            p.put("dateline", String.valueOf(1766000000 + i));
            server.store.insert("pais", p);
        }
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Screens.tap(main.findViewById(R.id.activity_main_tab02));
        View root = main.getWindow().getDecorView();
        // shownPaiList is evaluated again on every poll, because the tab's pages can be built
        // after the tap.
        assertTrue(Screens.waitUntil(() -> shownPaiList(root) != null && subjects(shownPaiList(root)).contains("晚餐打卡第12天")));
        RecyclerView list = shownPaiList(root);
        assertEquals(10, subjects(list).size());
        list.scrollBy(0, 100000);
        // Fifteen rows after the scroll means the second page added five to the first ten.
        assertTrue(Screens.waitUntil(() -> subjects(list).size() == 15));
        // The last row has to be laid out before Screens.texts, which reads views, can see its
        // text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("第一次做番茄炒蛋")));

        // find returns the TextView; climbing to the list's direct child gives the row view that
        // takes the tap.
        View row = PaiTestBase.find(list, "第一次做番茄炒蛋");
        while (row.getParent() != list) row = (View) row.getParent();
        Screens.tap(row);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PaiDetails.class.getName(), next.getComponent().getClassName());
        // 203 is the id of the tapped pai, which is not one of the 901..912 seeded here.
        assertEquals("203", next.getStringExtra("id"));
    }
}
