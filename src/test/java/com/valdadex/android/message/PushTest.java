/*
 * Checks that a tapped push lands on the screen its link names, reusing the broadcast helpers of
 * PrivateMessagesTest. One push carries the link inside a {"url": ...} object, and the other sends
 * the bare link as the whole extras. Each test waits for the target screen to show data fetched
 * from the server.
 */
package com.valdadex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.ArticleDetailActivity;
import com.valdadex.android.user.UserTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tapped push notification opens the screen its link names, through the welcome screen and UriRouter. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends UserTestBase {

    @Test
    public void articlePushOpensTheArticleFromTheServer() throws Exception {
        Activity a = PrivateMessagesTest.openPush("beautifulfoods://com.solvalor.com/open?type=article&id=701");
        assertTrue(a instanceof ArticleDetailActivity);
        WebView web = a.findViewById(R.id.activity_articledetail_webview);
        // The article body arrives through loadDataWithBaseURL after a server fetch, so the test
        // waits until the WebView's shadow records such a call before reading its data.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("怎样挑选新鲜的番茄"));
    }

    @Test
    public void pushWhoseExtrasAreTheLinkItselfOpensTheEvent() throws Exception {
        // Here the extras are a bare link rather than JSON, and the push must still open the
        // event.
        Activity a = PrivateMessagesTest.openPushExtras("beautifulfoods://com.solvalor.com/open?type=event&id=601");
        assertTrue(a instanceof ActivityDetailsActivity);
        // the event's name, which its banner shows once the header collapses
        TextView title = a.findViewById(R.id.activity_activitydetail_banner_title);
        assertTrue(waitFor(() -> "家常菜征集".equals(title.getText().toString())));
    }
}
