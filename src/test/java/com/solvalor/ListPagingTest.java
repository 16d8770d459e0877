/*
 * Tests two paging pieces without a server: RefreshListView deciding when to ask for a next page,
 * and FeedAdapter filtering the home feed's pages. The first builds a 20-row list on a bare
 * Activity whose listener records each request as text, then drives onScroll, setListCount and
 * loadFailed by hand. The second hands FeedAdapter.filterItems pages of Admagic_home items and
 * checks what it keeps and the cursor and offset it takes from their send times.
 */
package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import com.solvalor.adapter.FeedAdapter;
import com.solvalor.bean.Admagic_home;
import com.solvalor.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The paging rule of the middle tree's lists and the home feed's page filter. */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {

    /** A list of 20 rows whose screen hears which pages are asked for. */
    private static RefreshListView list(Activity activity, final List<String> asked) {
        // Each request is recorded as "refresh page" or "more page/pageSize", so the whole run of
        // asks can be compared at once.
        RefreshListView listView = RefreshListView.create(activity);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(int page, int pageSize) {
                asked.add("refresh " + page);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                asked.add("more " + page + "/" + pageSize);
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) rows.add("row " + i);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(listView);
        return listView;
    }

    @Test
    public void theLastRowAsksForTheNextPageUntilAShortPageEndsPaging() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> asked = new ArrayList<>();
        RefreshListView listView = list(activity, asked);

        // First row 10 with 12 visible out of 22 puts the last row on screen, the case that asks
        // for more.
        listView.onScroll(listView, 10, 12, 22);
        assertEquals("nothing is asked before the first page came", 0, asked.size());

        // A full first page of 20 lets the next scroll ask for page 2; the second scroll adds
        // nothing while that page is pending.
        listView.setListCount(20);
        listView.onScroll(listView, 10, 12, 22);
        listView.onScroll(listView, 10, 12, 22);
        assertEquals(Arrays.asList("more 2/20"), asked);

        // loadFailed leaves page 2 unanswered; scrolling must not repeat the ask, only the
        // footer's retry text does.
        listView.loadFailed();
        listView.onScroll(listView, 10, 12, 22);
        assertEquals("a failed page is not asked again by scrolling", 1, asked.size());
        listView.setSelection(listView.getAdapter().getCount() - 2); // the last row, the footer under it
        ServerTest.tap(activity, "加载失败，点击重试");
        assertEquals("the footer asks for it again", "more 2/20", asked.get(1));

        // Page 2 arrives full with 20 rows, so the next scroll asks for page 3.
        listView.setListCount(20);
        listView.onScroll(listView, 10, 12, 22);
        assertEquals("more 3/20", asked.get(2));

        // 7 rows is fewer than the page size 20, so that page is the last and further scrolls ask
        // nothing.
        listView.setListCount(7);
        listView.onScroll(listView, 10, 12, 22);
        assertEquals("a short page ends paging", 3, asked.size());
    }

    /**
     * Builds a feed item of type recipe, with templetid, weight and sendtime as strings the way
     * the bean holds them.
     */
    private static Admagic_home item(String adid, String templetid, String weight, String sendtime) {
        Admagic_home item = new Admagic_home();
        item.adid = adid;
        item.templetid = templetid;
        item.weight = weight;
        item.sendtime = sendtime;
        item.type = "recipe";
        return item;
    }

    @Test
    public void theHomeFeedShowsEachItemOnceAndAsksFromItsSendTimes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "feed").commitNow();
        FeedAdapter feed = new FeedAdapter(fragment, new ArrayList<Admagic_home>());
        // An adapter with no items reports that it needs a refresh.
        assertTrue(feed.checkNeedRefresh());

        ArrayList<Admagic_home> first = new ArrayList<>(Arrays.asList(
                item("a", "1", "1", "500"), item("b", "2", "1", "300"), item("c", "1", "0", "900")));
        // All three new items are kept; of the send times 500, 300 and 900 the cursor becomes 500
        // and the offset 300, so c, with weight 0, sets neither.
        assertEquals(3, feed.filterItems(first, "0", false).size());
        assertEquals(500, feed.getFeedCursor());
        assertEquals(300, feed.getFeedOffset());

        Admagic_home other = item("x", "1", "1", "1");
        other.type = "video";
        // In this page b repeats, x is a video and the item with templetid -11 and no id is a
        // marker; only d and the marker are kept, in that order, and d's 700 moves the cursor.
        ArrayList<Admagic_home> second = new ArrayList<>(Arrays.asList(
                item("b", "2", "1", "300"), item("d", "3", "1", "700"), other, item(null, "-11", null, null)));
        List<Admagic_home> shown = feed.filterItems(second, "2", false);
        assertEquals(2, shown.size());
        assertEquals("d", shown.get(0).adid);
        assertEquals("-11", shown.get(1).templetid);
        assertEquals(700, feed.getFeedCursor());

        // A page of only already shown items plus the marker keeps nothing, while passing true as
        // the last argument lets a known item through again.
        ArrayList<Admagic_home> onlyKnown = new ArrayList<>(Arrays.asList(item("a", "1", "1", "500"), item(null, "-11", null, null)));
        assertEquals("a page of known items and the marker shows nothing", 0, feed.filterItems(onlyKnown, "1", false).size());
        assertEquals("after a resume the items show again", 1, feed.filterItems(
                new ArrayList<>(Arrays.asList(item("a", "1", "1", "500"))), "0", true).size());
    }
}
