/*
 * Tests recipe comments under Robolectric, using RecipeDetailTest's helpers to open a recipe and
 * reach its comment bar. write follows the CommentActivity a tap started, fills in the text and
 * presses send. stored looks a comment up in the server store by its exact message. The cases
 * cover posting from the detail page, replying to another user's comment and deleting one's own in
 * the list, refusing blank text, removing a whole mention with one backspace, and previewing a
 * chosen picture.
 */
package com.valdadex.android.recipe;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.CommentActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.imageselector.ImageSelectorActivity;
import com.valdadex.android.view.CloudEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Comments on a recipe: post from the detail, reply and delete in the comment list, empty text refused. */
@RunWith(RobolectricTestRunner.class)
public class RecipeCommentTest extends RecipeTestBase {

    @After
    public void logout() {
        // Ends the session after each test so a login does not carry into the next one.
        UserSession.logout();
    }

    /** Follows the CommentActivity the screen started, types the text and presses send. */
    private static Activity write(Activity from, String text) throws Exception {
        // The caller must already have tapped something that starts CommentActivity; the intent is
        // consumed here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        Activity comment = Screens.start(next).get();
        ((EditText) comment.findViewById(R.id.activity_comment_input)).setText(text);
        Screens.tap(comment.findViewById(R.id.activity_comment_send));
        // Returns without waiting, so each caller decides whether to expect the screen to finish
        // or to refuse the text.
        return comment;
    }

    private static JSONObject stored(String message) {
        // An exact match on message, so a comment sent with surrounding spaces is only found under
        // its trimmed text.
        return server.store.find("comments", "message", message);
    }

    @Test
    public void aPostedCommentIsStoredAndShownOnTheDetail() throws Exception {
        login("汤羹达人", "secret3");
        Activity detail = RecipeDetailTest.openRecipe("102");
        Screens.tap(RecipeDetailTest.commentBar(detail));
        Activity comment = write(detail, "  发得很好  ");
        assertTrue(Screens.waitUntil(comment::isFinishing));
        // The text was sent with surrounding spaces but is stored trimmed, with authorid 3.
        assertEquals("3", stored("发得很好").getString("authorid"));

        // The detail's pending for-result request receives the comment screen's result, which
        // leads it to show the new comment.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(comment).getResultIntent());
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).contains("发得很好")));
    }

    @Test
    public void theListRepliesToOthersAndDeletesOnlyOnesOwn() throws Exception {
        login("厨房小白", "secret1");
        Activity detail = RecipeDetailTest.openRecipe("101");
        Screens.tap(detail.findViewById(R.id.activity_recipe_detail_bottom_comment_lay));
        Activity list = Screens.follow(detail).get();
        assertTrue(Screens.waitUntil(() -> row(list.getWindow().getDecorView(), "做了一次，很好吃！") != null));
        // Formats with the default time zone and the same pattern as the list row, so the check
        // does not depend on where it runs.
        String time = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(1765100000000L));
        // A row's label is the floor number 1, three spaces, then the time.
        assertTrue(Screens.texts(row(list.getWindow().getDecorView(), "做了一次，很好吃！")).contains("1#   " + time));

        // Another's comment: a reply to it.
        Screens.tap(row(list.getWindow().getDecorView(), "做了一次，很好吃！"));
        // Tapping another user's comment starts a reply rather than a delete.
        Activity reply = write(list, "谢谢分享");
        assertTrue(Screens.waitUntil(reply::isFinishing));
        // ccid ties the reply to comment 401, and cuname records that comment's author.
        assertEquals("401", stored("谢谢分享").getString("ccid"));
        assertEquals("汤羹达人", stored("谢谢分享").getString("cuname"));

        // One's own comment: deleted after the confirmation.
        Screens.tap(row(list.getWindow().getDecorView(), "糖放多少合适？"));
        // Tapping one's own comment asks for confirmation, and the positive button deletes it.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(() -> row(list.getWindow().getDecorView(), "糖放多少合适？") == null));
        // The deleted comment is gone from the store while the other comment still shows.
        assertNull(server.store.find("comments", "cid", "402"));
        assertTrue(Screens.texts(list).contains("做了一次，很好吃！"));
    }

    @Test
    public void anEmptyCommentCannotBeSentAndBlankTextIsRefused() throws Exception {
        login("汤羹达人", "secret3");
        Activity detail = RecipeDetailTest.openRecipe("104");
        Screens.tap(RecipeDetailTest.commentBar(detail));
        Activity comment = write(detail, "   ");
        // Text of only spaces is refused with a toast, the screen stays open and nothing is stored
        // for recipe 104.
        assertTrue(Screens.waitUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(comment.isFinishing());
        assertEquals(0, server.store.count("comments", m -> "104".equals(m.getString("id"))));

        TextView input = comment.findViewById(R.id.activity_comment_input);
        input.setText("");
        // Emptying the input disables the send button.
        assertFalse(comment.findViewById(R.id.activity_comment_send).isEnabled());
    }

    @Test
    public void aBackspaceAfterAMentionTakesTheWholeMention() throws Exception {
        login("汤羹达人", "secret3");
        Activity detail = RecipeDetailTest.openRecipe("104");
        Screens.tap(RecipeDetailTest.commentBar(detail));
        // Starts the comment screen directly instead of through write, so nothing is sent.
        Activity comment = Screens.start(shadowOf(detail).getNextStartedActivity()).get();
        CloudEditText input = comment.findViewById(R.id.activity_comment_input);
        input.setText("好吃 ");
        input.setSelection(input.length());
        // A result carrying username and uid under request code 1002 makes the input insert "@name
        // " at the cursor.
        shadowOf(comment).callOnActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("username", "面点师傅").putExtra("uid", "2").putExtra("avatar", ""));
        assertEquals("好吃 @面点师傅 ", input.getText().toString());
        // The keyboard's backspace right after the mention.
        input.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals("好吃 ", input.getText().toString());
        assertTrue(input.getAllReturnStringList().isEmpty());
    }

    @Test
    public void aTapOnTheChosenPictureShowsItAndOpensNoSelector() throws Exception {
        login("汤羹达人", "secret3");
        Activity detail = RecipeDetailTest.openRecipe("104");
        Screens.tap(RecipeDetailTest.commentBar(detail));
        AppCompatActivity comment = (AppCompatActivity) Screens.start(shadowOf(detail).getNextStartedActivity()).get();
        // With no picture chosen yet, the tap opens the image selector.
        Screens.tap(comment.findViewById(R.id.activity_comment_choosepic));
        Intent selector = shadowOf(comment).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        File picture = new File(comment.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(comment).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT, chosen));

        // Once a picture is chosen, a tap on it opens a PhotoViewDialog, and no activity is
        // started.
        Screens.tap(comment.findViewById(R.id.activity_comment_img));
        assertTrue(Screens.waitUntil(() -> comment.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotoViewDialog)));
        assertNull(shadowOf(comment).getNextStartedActivity());
    }
}
