/*
 * Drives the recipe upload flow under Robolectric, from naming a new recipe through its cover,
 * ingredients, labels and steps, to a draft that is reopened and submitted. Other tests cover
 * pictures added in a batch, a cover taken by the camera through a FileProvider, reordering a
 * draft's steps, deleting a draft, choosing the cover and submitting into an event. When the
 * editor starts a sub-screen for a result, the test starts that screen from the queued intent,
 * drives it, then hands its result back with receiveResult under the same intent. Checks read the
 * recipe row from the server's store; the waits re-read a row fetched once as the screens save.
 * The picture, field, pick, drag and draft helpers come from the upload helper class of the same
 * name in com.valdadex.android.upload.
 */
package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.UpLoadRecipeCreate;
import com.solvalor.activity.UpLoadRecipeMain;
import com.solvalor.activity.WelcomeActivity;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The middle tree's recipe upload: create, cover, ingredients, labels, steps, draft, reopen, submit. */
@RunWith(RobolectricTestRunner.class)
public class RecipeUploadTest extends ServerTest {
    /** Starts the screen the activity asked for, once its requests are answered. */
    static Activity follow(Activity from) throws Exception {
        // Settles first, so the screen has finished what it queued before the next activity is
        // taken from it.
        settle();
        return Screens.follow(from).get();
    }

    /** Signs in as 厨房小白 and creates a recipe of that title; its editor, once loaded. */
    static Activity newRecipe(String title) throws Exception {
        signIn("厨房小白", "secret1");
        Activity create = open(UpLoadRecipeCreate.class);
        type(create, R.id.lay_upload_recipe_create_input, title);
        Screens.tap(create.findViewById(R.id.lay_upload_recipe_create_submit));
        Activity editor = follow(create);
        // Waits until the title shows, so the editor's load has returned; the settle after it lets
        // the remaining work finish.
        assertTrue(Screens.waitUntil(() -> Screens.texts(editor).contains(title)));
        settle();
        return editor;
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** Opens a step, writes its text and, with a picture, chooses it (without, deletes the one it has); the editor gets the result. */
    static void writeStep(Activity main, int index, String note, File pic) throws Exception {
        // Each child of the steps layout is one step row, and index picks the row to open.
        ViewGroup steps = main.findViewById(R.id.lay_upload_recipe_main_steps_lay);
        Screens.tap(steps.getChildAt(index));
        // The editor only queues the step screen for a result; the test starts it from that very
        // intent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = Screens.start(request).get();
        type(edit, R.id.lay_upload_recipe_step_edit_input, note);
        if (pic != null) {
            Screens.tap(edit.findViewById(R.id.lay_upload_recipe_step_edit_img));
            com.valdadex.android.upload.RecipeUploadTest.choose(edit, pic);
        } else if (edit.findViewById(R.id.lay_upload_recipe_step_edit_img_delete).getVisibility() == View.VISIBLE) {
            Screens.tap(edit.findViewById(R.id.lay_upload_recipe_step_edit_img_delete));
        }
        Screens.tap(edit.findViewById(R.id.base_banner_text_right));
        assertTrue(Screens.waitUntil(edit::isFinishing));
        // The step screen's own result intent goes back under the original request, so the editor
        // matches it to its request code.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    @Test
    public void aRecipeStartedFromTheUserTabIsKeptAsDraftReopenedAndSubmitted() throws Exception {
        signIn("厨房小白", "secret1");
        Activity welcome = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).get();
        Intent[] next = new Intent[1];
        // The welcome screen queues the main screen after a delay, so the test polls and keeps the
        // intent in the array.
        assertTrue(Screens.waitUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null));
        assertEquals(com.solvalor.activity.MainActivity.class.getName(), next[0].getComponent().getClassName());
        Activity main = Screens.start(next[0]).get();
        // Tab 04 is the user tab; its sector menu is opened through its last entry and then its
        // first entry is chosen.
        Screens.tap(main.findViewById(R.id.frag_main_tab04_lay));
        ViewGroup menu = main.findViewById(R.id.lay_fragment_user_new_sector_menu);
        Screens.tap(menu.getChildAt(menu.getChildCount() - 1));
        Screens.tap(menu.getChildAt(0));
        Activity create = follow(main);
        assertEquals(UpLoadRecipeCreate.class, create.getClass());

        // Counts the rows first, so the check after submitting can show exactly one recipe was
        // added.
        int before = server.store.table("recipes").size();
        Screens.tap(create.findViewById(R.id.lay_upload_recipe_create_submit));
        // An empty name is refused with a toast and no recipe is made.
        assertEquals("请填写菜谱名字", ShadowToast.getTextOfLatestToast());
        type(create, R.id.lay_upload_recipe_create_input, "酸辣土豆丝");
        Screens.tap(create.findViewById(R.id.lay_upload_recipe_create_submit));
        assertTrue(Screens.waitUntil(create::isFinishing));
        assertEquals(before + 1, server.store.table("recipes").size());
        JSONObject r = server.store.find("recipes", "title", "酸辣土豆丝");
        // A newly created recipe is stored with state "0", which it keeps until it is submitted.
        assertEquals("0", r.getString("state"));

        Activity editor = follow(create);
        assertTrue(Screens.waitUntil(() -> Screens.texts(editor).contains("酸辣土豆丝")));
        settle();
        // the cover, from the gallery
        File cover = com.valdadex.android.upload.RecipeUploadTest.picture("cover.png");
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_cover_img_null_lay));
        Screens.tapDialogRow("从相册选择");
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The gallery's answer is a file URI in the intent's data; the editor uploads it, which
        // gives photoallpic one entry.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        assertTrue(Screens.waitUntil(() -> r.getJSONArray("photoallpic").size() == 1));
        settle();

        // two ingredients, one in each group
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_ingredients_lay));
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity ingredients = Screens.start(request).get();
        android.view.View rows = ingredients.findViewById(R.id.lay_upload_recipe_editingredients_listview_lab);
        java.util.List<android.widget.EditText> names = com.valdadex.android.upload.RecipeUploadTest.fields(rows, R.id.item_upload_recipe_ingredient_input_name);
        java.util.List<android.widget.EditText> amounts = com.valdadex.android.upload.RecipeUploadTest.fields(rows, R.id.item_upload_recipe_ingredient_input_value);
        com.valdadex.android.upload.RecipeUploadTest.enter(names.get(0), "土豆");
        com.valdadex.android.upload.RecipeUploadTest.enter(amounts.get(0), "2个");
        // Noted before 添加, because adding a row changes the fields; the lists are read again once
        // the new row appears.
        int rowsBefore = names.size();
        tap(ingredients, "添加");
        assertTrue(Screens.waitUntil(() -> com.valdadex.android.upload.RecipeUploadTest.fields(rows, R.id.item_upload_recipe_ingredient_input_name).size() == rowsBefore + 1));
        names = com.valdadex.android.upload.RecipeUploadTest.fields(rows, R.id.item_upload_recipe_ingredient_input_name);
        amounts = com.valdadex.android.upload.RecipeUploadTest.fields(rows, R.id.item_upload_recipe_ingredient_input_value);
        com.valdadex.android.upload.RecipeUploadTest.enter(names.get(names.size() - 1), "干辣椒");
        com.valdadex.android.upload.RecipeUploadTest.enter(amounts.get(amounts.size() - 1), "5个");
        Screens.tap(ingredients.findViewById(R.id.lay_upload_recipe_editingredients_commit));
        assertTrue(Screens.waitUntil(ingredients::isFinishing));
        // Ingredient names are joined in row order with the 、 mark.
        assertEquals("土豆、干辣椒", r.getString("mainingredient"));
        // The ingredient screen saves to the server on its own, so the editor is answered with
        // null data.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        settle();

        // the labels, from their panels
        for (int id : new int[]{R.id.lay_upload_recipe_main_nandu_lay, R.id.lay_upload_recipe_main_haoshi_lay,
                R.id.lay_upload_recipe_main_kouwei_lay, R.id.lay_upload_recipe_main_gongyi_lay}) {
            // Each of the four label panels gets its first option, and each is settled before the
            // next opens.
            com.valdadex.android.upload.RecipeUploadTest.pick(editor, editor.findViewById(id), 0);
            settle();
        }
        // The cooker panel takes more than one choice, here its first two options.
        com.valdadex.android.upload.RecipeUploadTest.pick(editor, editor.findViewById(R.id.lay_upload_recipe_main_cooker_lay), 0, 1);
        settle();
        assertEquals("1", r.getString("levelid"));

        // three steps, two with pictures
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_add_step));
        writeStep(editor, 0, "土豆切丝泡水", com.valdadex.android.upload.RecipeUploadTest.picture("s1.png"));
        writeStep(editor, 1, "热油爆香辣椒", com.valdadex.android.upload.RecipeUploadTest.picture("s2.png"));
        writeStep(editor, 2, "下土豆丝翻炒，淋醋出锅", null);
        assertEquals(3, r.getJSONArray("steps").size());
        // Step 1's picture was uploaded, so its bigpic is a path under /upload/.
        assertTrue(r.getJSONArray("steps").getJSONObject(1).getString("bigpic").startsWith("/upload/"));
        writeStep(editor, 1, "热油爆香辣椒", null);
        // Rewriting step 1 without a picture deletes its picture, which leaves bigpic null.
        assertNull(r.getJSONArray("steps").getJSONObject(1).getString("bigpic"));

        tap(editor, "存草稿");
        assertTrue(Screens.waitUntil(editor::isFinishing));
        // Saving as a draft keeps state "0".
        assertEquals("0", r.getString("state"));

        // reopened from the drafts, then submitted
        Activity drafts = open(com.solvalor.activity.DraftActivity.class);
        shows(drafts, "酸辣土豆丝");
        tap(drafts, "酸辣土豆丝");
        // Tapping a draft starts the editor for a result, and the test starts it from that intent.
        Activity reopened = Screens.start(shadowOf(drafts).getNextStartedActivityForResult().intent).get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(reopened).contains("下土豆丝翻炒，淋醋出锅")));
        settle();
        Screens.tap(reopened.findViewById(R.id.lay_upload_recipe_main_submit));
        assertTrue(Screens.waitUntil(reopened::isFinishing));
        // Submitting sets the state to "1".
        assertEquals("1", r.getString("state"));

        Activity mine = open(com.solvalor.activity.UserRecipeListActivity.class, "uid", "1");
        shows(mine, "酸辣土豆丝");
        // dateline is in seconds, so it is multiplied by 1000 and formatted in the default time
        // zone, as the list shows it.
        shows(mine, new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.getLongValue("dateline") * 1000)));
    }

    @Test
    public void aStepWrittenOnANewRecipesEmptyRowStaysWhenPicturesAreAddedInABatch() throws Exception {
        Activity editor = newRecipe("凉拌土豆丝");
        writeStep(editor, 0, "土豆切丝泡水", null);
        // 3001 is the editor's request code for adding pictures as a batch; after that the step
        // written on the first row must still be shown.
        pick(editor, 3001, 0xffcc3333);
        settle();
        assertTrue(MainScreensTest.find(root(editor), "土豆切丝泡水") != null);
    }

    @Test
    public void aCoverPhotoTakenWithTheCameraIsWrittenThroughTheFileProviderAndUploaded() throws Exception {
        Activity editor = newRecipe("炝拌黄瓜");
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_cover_img_null_lay));
        Screens.tapDialogRow("拍照");
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write through EXTRA_OUTPUT, a content URI rather than a file
        // path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // the camera writes the photo into the file the provider's address names, then answers without data
        File shot = new File(editor.getExternalCacheDir(), output.getLastPathSegment());
        // The file sits in the external cache folder under the URI's last segment; the provider
        // mapping it back to the same URI proves that this is the file the editor named.
        assertEquals(output, FileProvider.getUriForFile(editor, "com.jallafen.tianxiameishi.android.fileprovider", shot));
        // The picture has to be in place before the result arrives, because the camera's answer
        // holds no data and the editor reads the file.
        Files.copy(com.valdadex.android.upload.RecipeUploadTest.picture("shot.png").toPath(), shot.toPath());
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject r = server.store.find("recipes", "title", "炝拌黄瓜");
        assertTrue(Screens.waitUntil(() -> r.getJSONArray("photoallpic").size() == 1));
    }

    @Test
    public void aDraftsStepsAreReorderedThenTheDraftIsDeletedAndSentBackRecipesAreCounted() throws Exception {
        signIn("厨房小白", "secret1");
        // completeDraft makes recipe 106, which the later lookups use.
        com.valdadex.android.upload.RecipeUploadTest.completeDraft(server, "红烧肉");
        // A recipe in state "-2" counts as sent back, so the drafts screen's sent-back count reads
        // 1.
        server.store.insert("recipes", JSONObject.parseObject("{\"id\":\"199\",\"uid\":\"1\",\"title\":\"退回的汤\",\"state\":\"-2\",\"dateline\":\"1\"}"));
        Activity drafts = open(com.solvalor.activity.DraftActivity.class);
        shows(drafts, "红烧肉");
        assertTrue(Screens.waitUntil(() -> "1".equals(((android.widget.TextView) drafts.findViewById(R.id.draft_top_unable_recipe_num)).getText().toString())));
        shows(open(com.solvalor.activity.DraftUnableActivity.class), "退回的汤");

        // isDraft marks the editor as opened from the drafts.
        Activity editor = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UpLoadRecipeMain.class).putExtra("recipe_id", "106").putExtra("isDraft", true)).get();
        shows(editor, "加水炖一小时");
        settle();
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_manager_step));
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity manager = Screens.start(request).get();
        // Dragging row 2 to position 0 makes the third step the first one once the manager saves.
        com.valdadex.android.upload.RecipeUploadTest.drag(manager.findViewById(android.R.id.list), 2, 0);
        Screens.tap(manager.findViewById(R.id.base_banner_text_right));
        assertTrue(Screens.waitUntil(manager::isFinishing));
        JSONObject r = server.store.find("recipes", "id", "106");
        assertEquals("加水炖一小时", r.getJSONArray("steps").getJSONObject(0).getString("note"));

        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_delete_draft));
        // Deleting asks for confirmation; the positive button removes the row from the store.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.waitUntil(editor::isFinishing));
        assertEquals(null, server.store.find("recipes", "id", "106"));
    }

    @Test
    public void theCoverIsChosenAndAPictureDeletedOnTheCoverScreen() throws Exception {
        signIn("厨房小白", "secret1");
        com.valdadex.android.upload.RecipeUploadTest.completeDraft(server, "红烧肉");
        JSONObject r = server.store.find("recipes", "id", "106");
        // Adds a second photo, so the cover screen has a page 1 to choose from.
        r.getJSONArray("photoallpic").add(JSONObject.parseObject("{\"photoid\":\"9002\",\"bigphoto\":\"/img/r106b.png\",\"state\":\"0\"}"));
        Activity editor = open(UpLoadRecipeMain.class, "recipe_id", "106");
        assertTrue(Screens.waitUntil(() -> Screens.texts(editor).contains("红烧肉")));
        settle();
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_cover_img_edit));
        Activity covers = Screens.start(shadowOf(editor).getNextStartedActivityForResult().intent).get();
        ((android.support.v4.view.ViewPager) covers.findViewById(R.id.lay_recipe_step_bigpic_viewpager)).setCurrentItem(1, false);
        Screens.tap(covers.findViewById(R.id.lay_recipe_step_bigpic_edit_main));
        // The edit button makes the current page's bigphoto the recipe's cover.
        assertTrue(Screens.waitUntil(() -> "/img/r106b.png".equals(r.getString("cover"))));

        Screens.tap(covers.findViewById(R.id.lay_recipe_step_bigpic_msclogo));
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Deleting a picture, once confirmed, takes photoallpic back to one entry.
        assertTrue(Screens.waitUntil(() -> r.getJSONArray("photoallpic").size() == 1));
    }

    @Test
    public void aRecipeOpenedFromAnEventIsSubmittedIntoThatEvent() throws Exception {
        signIn("厨房小白", "secret1");
        com.valdadex.android.upload.RecipeUploadTest.completeDraft(server, "红烧肉");
        Activity editor = open(UpLoadRecipeMain.class, "recipe_id", "106", "eventinfo", "601");
        // The event's title shows once the editor has loaded the event given by "eventinfo".
        assertTrue(Screens.waitUntil(() -> Screens.texts(editor).contains("家常菜征集")));
        settle();
        Screens.tap(editor.findViewById(R.id.lay_upload_recipe_main_submit));
        assertTrue(Screens.waitUntil(editor::isFinishing));
        JSONObject r = server.store.find("recipes", "id", "106");
        assertEquals("1", r.getString("state"));
        // Submitting from an event stores that event's id on the recipe, next to state "1".
        assertEquals("601", r.getString("eventid"));
    }
}
