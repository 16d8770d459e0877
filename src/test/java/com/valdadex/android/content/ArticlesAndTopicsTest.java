package com.valdadex.android.content;

import static com.valdadex.android.Screens.login;
import static com.valdadex.android.message.NotificationsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.ArticleDetailActivity;
import com.valdadex.android.activity.ArticleListActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.MofangListActivity;
import com.valdadex.android.adapter.MofangListAdapter;
import com.valdadex.android.view.RecyclerViewEx;
import com.valdadex.android.user.UserTestBase;
import com.valdadex.android.util.UriRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Articles and topics (mofang): lists, details and favourites against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesAndTopicsTest extends UserTestBase {

    /**
     * True only for exactly one favourite record of user "1" with this type and id. A duplicate
     * record fails the check just as a missing one does, so after the removal below the count is 0
     * and this gives false.
     */
    private boolean favStored(String type, String id) {
        return server.store.count("favs", f -> "1".equals(f.getString("uid")) && type.equals(f.getString("type")) && id.equals(f.getString("id"))) == 1;
    }

    @Test
    public void articleFromTheListShowsItsTextRelatedArticlesAndIsFavourited() throws Exception {
        login("厨房小白", "secret1");
        Activity list = open(a -> ArticleListActivity.launch(a, 0));
        // The result is discarded: the call is made so that the list must also hold this other
        // row, not only the one tapped next.
        rowOf(list, "发面的三个要点");
        Screens.tap(rowOf(list, "怎样挑选新鲜的番茄"));
        Activity a = follow(list);
        assertTrue(a instanceof ArticleDetailActivity);
        WebView web = a.findViewById(R.id.activity_articledetail_webview);
        // The detail page fills its WebView through loadDataWithBaseURL once the article arrives,
        // so the test waits for that call before reading the loaded HTML.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("颜色红润"));
        rowOf(a, "发面的三个要点");

        click(a, R.id.activity_articledetail_bottomfav);
        assertTrue(waitFor(() -> "1".equals(text(a, R.id.activity_articledetail_bottomfav_num))));
        assertTrue(favStored("article", "701"));

        click(a, R.id.activity_articledetail_bottomfav);
        // A second tap on the favourite button asks for confirmation; only the dialog's positive
        // button removes the favourite and brings the count back to 0.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> "0".equals(text(a, R.id.activity_articledetail_bottomfav_num))));
        assertTrue(!favStored("article", "701"));
    }

    @Test
    public void aTopicLinkWithoutATrailingSlashInAnArticleOpensTheTopic() throws Exception {
        Activity a = open(x -> ArticleDetailActivity.start(x, "701"));
        WebView web = a.findViewById(R.id.activity_articledetail_webview);
        // True means the page's client handled the link itself. The topic screen it started
        // receives the link's last path segment, 1101, as its id.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.foodsite.example/mofang/1101"));
        assertEquals("1101", started(a).getStringExtra("id"));
    }

    /**
     * Returns the page of the pager whose list adapter shows topics. Every page must be a
     * RecyclerViewEx, or the cast fails before the search ends.
     */
    private static RecyclerView latestList(Activity a) {
        ViewGroup pages = a.findViewById(R.id.activity_ranking_viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = ((RecyclerViewEx) pages.getChildAt(i)).get_recyclerview();
            if (list.getAdapter() instanceof MofangListAdapter) return list;
        }
        throw new AssertionError("no latest topics list");
    }

    @Test
    public void topicFromTheListShowsItsRecipesAndIsFavourited() throws Exception {
        login("厨房小白", "secret1");
        Activity list = open(a -> UriRouter.openUrl(a, "beautifulfoods://com.solvalor.com/open?type=mofang"));
        assertTrue(list instanceof MofangListActivity);
        // The rows show the topics' pictures and subjects; the newest is first.
        RecyclerView rows = latestList(list);
        // Both counts must reach 2. Having the answer in the adapter is not enough: the rows must
        // also be laid out as child views, so that getChildAt(0) has a row to tap.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2));
        Screens.tap(rows.getChildAt(0));
        Activity a = follow(list);
        assertTrue(a instanceof MofangDetailsActivity);
        assertTrue(waitFor(() -> Screens.texts(a).contains("凉拌黄瓜")));
        assertTrue(Screens.texts(a).contains("番茄炒蛋"));
        assertTrue(Screens.texts(a).contains("家常快手菜"));

        click(a, R.id.activity_mofangdetails_bottomfav);
        assertTrue(waitFor(() -> "1".equals(text(a, R.id.activity_mofangdetails_bottomfav_num))));
        assertTrue(favStored("mofang", "1101"));
    }
}
