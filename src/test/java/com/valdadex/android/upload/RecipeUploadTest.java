/*
 * Robolectric tests that drive the recipe editor and its neighbouring screens (draft box, create
 * screen, cover and step managers, recipe details, user centre) against a stub server, then read
 * the server's store to see what the app saved. Each test logs in first. It then either seeds
 * draft 106 with completeDraft or opens a fresh draft whose record newest reads. It acts through
 * taps, typed text and image-selector results, and waits for the stored record to change. Pictures
 * made by picture travel through choose into the app, and bytes reads back what the server serves,
 * so the uploaded content can be compared. The drafts field is shared between openDraft and the
 * tests that inspect the draft box after the editor opens.
 */
package com.valdadex.android.upload;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.imageselector.ImageSelectorActivity;
import com.valdadex.android.user.UserTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Writing a recipe in the editor the main screen opens (RecipeUploadActivity): title, cover, ingredients, steps, tags, submit. */
@RunWith(RobolectricTestRunner.class)
public class RecipeUploadTest extends UserTestBase {

    @After
    public void logout() {
        // Every test logs in at its start, so logging out afterwards keeps one test's session from
        // carrying into the next.
        UserSession.logout();
    }

    /**
     * Writes an 8×8 ARGB PNG at quality 100 under the given name in the app's cache directory,
     * replacing any file of that name. Tests later compare this file's exact bytes with what the
     * server serves.
     */
    public static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The try-with-resources block closes the stream before the file is returned, so the whole
        // PNG is on disk before its path reaches the app.
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Hands the pictures to the screen as the image selector it started returns them. */
    public static void choose(Activity screen, File... pics) {
        // Takes the next activity start that the shadow recorded as waiting for a result, which is
        // the request this reply answers.
        Intent selector = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A test fails here if the screen asked for something other than the image selector,
        // instead of delivering paths to the wrong request.
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : pics) paths.add(f.getPath());
        // Paths keep the order of pics. In the step test, the first file becomes step 0 and the
        // second becomes step 1.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT, paths));
    }

    /** The editor as the main screen's upload button opens it (no recipe id: a new draft). */
    Activity openNew() throws Exception {
        // A null recipe id asks the editor for a new draft rather than loading an existing one.
        Activity editor = open(a -> RecipeUploadActivity.openEditor(a, null));
        // Two unpublished ("0") recipes for uid "1" means the seeded draft plus the one the editor
        // created, which newest then reads as id 107.
        assertTrue(waitFor(() -> server.store.count("recipes", r -> "1".equals(r.getString("uid")) && "0".equals(r.getString("state"))) == 2));
        // Lets the editor apply the server's answer before the caller starts touching its views.
        Screens.settle();
        return editor;
    }

    /** Taps the shown view whose text is text. */
    static void tap(Activity screen, String text) {
        android.view.View v = find(screen.getWindow().getDecorView(), text);
        // The failure message lists every text on the screen, so a missing label can be told apart
        // from a renamed one.
        if (v == null) throw new AssertionError("no " + text + " in " + Screens.texts(screen));
        Screens.tap(v);
    }

    /**
     * Depth-first, pre-order search that returns the first TextView (buttons and EditTexts
     * included, as they extend TextView) whose text equals the string exactly. It returns null
     * when nothing under root matches.
     */
    static android.view.View find(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) root).getText()))) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** What the server serves at a URL the app was given. */
    public static byte[] bytes(String url) throws Exception {
        // Streams the URL in 4096-byte chunks into memory. The loop ends when read returns -1 at
        // end of stream.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    JSONObject newest() {
        // Id "107" is the draft that openNew and the create screen leave behind for user 1.
        return server.store.find("recipes", "id", "107");
    }

    @Test
    public void aNewDraftGetsItsTitleAndACoverPictureSentThroughTheCloud() throws Exception {
        login("厨房小白", "secret1");
        Activity editor = openNew();
        EditText title = editor.findViewById(R.id.activity_recipeupload_title_input);
        Screens.tap(title);
        title.setText("葱爆羊肉");
        // Moving the focus away is the step after which the test expects the title to reach the
        // store.
        title.clearFocus();
        assertTrue(waitFor(() -> "葱爆羊肉".equals(newest().getString("title"))));

        File cover = picture("cover.png");
        // This label opens the image selector that choose then answers.
        tap(editor, "添加成品图");
        choose(editor, cover);
        assertTrue(waitFor(() -> newest().getJSONArray("photoallpic").size() == 1));
        // The stored bigphoto is a server path such as "/img/…", so the server's base URL is put
        // in front before reading it.
        String stored = server.url() + newest().getJSONArray("photoallpic").getJSONObject(0).getString("bigphoto");
        // Equal bytes show that the cover reached the server unchanged.
        assertArrayEquals(java.nio.file.Files.readAllBytes(cover.toPath()), bytes(stored));
    }

    /** Draft 106 of user 1 with all a published recipe needs, as the editor would have saved it; title as given. */
    public static void completeDraft(stubserver.StubServer server, String title) {
        // Changes the stored record in place. It must run before openDraft so the editor loads
        // these values. Each call rewrites every field the refusal test breaks, except cover.
        JSONObject r = server.store.find("recipes", "id", "106");
        r.put("title", title);
        r.put("subject", title);
        r.put("photoallpic", com.alibaba.fastjson.JSON.parseArray("[{\"photoid\":\"9001\",\"bigphoto\":\"/img/r106.png\",\"pic_w\":\"640\",\"pic_h\":\"480\",\"state\":\"1\"}]"));
        // Two ingredient groups, each mapping an ingredient name to its amount, such as 五花肉 →
        // 500g.
        r.put("ingredientgroups", com.alibaba.fastjson.JSON.parseObject("{\"measure\":\"9\",\"ingredient_groups\":[{\"group_name\":\"主料\",\"ingredients\":[{\"五花肉\":\"500g\"}]},"
                + "{\"group_name\":\"辅料\",\"ingredients\":[{\"冰糖\":\"20g\"}]}]}"));
        // Three steps, the least a submit accepts according to the refusal test.
        r.put("steps", com.alibaba.fastjson.JSON.parseArray("[{\"stepid\":\"10601\",\"note\":\"五花肉切块焯水\"},{\"stepid\":\"10602\",\"note\":\"炒糖色\"},{\"stepid\":\"10603\",\"note\":\"加水炖一小时\"}]"));
        r.put("copyright", "1");
        // Each tag gets id "1" and a name built from its key. For "level" this stores levelid =
        // "1" and level = "level1".
        for (String f : new String[]{"level", "during", "cuisine", "technics"}) {
            r.put(f + "id", "1");
            r.put(f, f + "1");
        }
        r.put("cookers", com.alibaba.fastjson.JSON.parseObject("{\"2\":\"蒸锅\"}"));
    }

    /** The draft as the draft box opens it. */
    Activity drafts;

    Activity openDraft(int steps) throws Exception {
        // Kept in a field so tests can inspect the draft box after the editor it opened is in
        // front.
        drafts = open(a -> com.valdadex.android.activity.DraftActivity.start(a, 0));
        assertTrue(waitFor(() -> find(drafts.getWindow().getDecorView(), "五花肉") != null));
        android.view.View v = find(drafts.getWindow().getDecorView(), "五花肉");
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (android.view.View) v.getParent();
        Screens.tap(v);
        Activity editor = follow(drafts);
        // Waiting for the expected number of step views shows the draft has loaded: 3 after
        // completeDraft, 1 for the seeded draft, 2 after the step fault.
        assertTrue(waitFor(() -> ((android.view.ViewGroup) editor.findViewById(R.id.lay_recipeupload_step_stepsparent)).getChildCount() == steps));
        return editor;
    }

    @Test
    public void aCompleteDraftIsSubmittedFromTheDraftBoxAndShowsAmongTheUsersRecipes() throws Exception {
        login("厨房小白", "secret1");
        completeDraft(server, "红烧肉");
        Activity editor = openDraft(3);
        // The draft box row is expected to show the record's dateline formatted as yyyy-MM-dd
        // after "更新于 ".
        String made = stubserver.Store.time(server.store.find("recipes", "id", "106").getLongValue("dateline"), "yyyy-MM-dd");
        assertTrue(find(drafts.getWindow().getDecorView(), "更新于 " + made) != null);
        enter(editor.findViewById(R.id.activity_recipeupload_tipsmsg), "糖色炒到枣红色");
        assertTrue(waitFor(() -> "糖色炒到枣红色".equals(server.store.find("recipes", "id", "106").getString("tips"))));
        Screens.settle(); // the editor takes the saved tips from the server's answer, not from the store
        // Submitting only after the tips were saved makes the published record carry them.
        Screens.tap(editor.findViewById(R.id.activity_recipeupload_main_submit));
        assertTrue(waitFor(editor::isFinishing));
        // Publishing moves the state from "0" to "1".
        assertEquals("1", server.store.find("recipes", "id", "106").getString("state"));
        // the published recipe shows the tips under their heading
        Activity recipe = Screens.start(new Intent(RuntimeEnvironment.getApplication(), com.valdadex.android.activity.RecipeDetailsActivity.class).putExtra("id", "106")).get();
        assertTrue(waitFor(() -> Screens.texts(recipe).contains("糖色炒到枣红色")));
        Screens.reach(recipe.findViewById(R.id.fragment_recipe_detail_step_tipstitle));
        // Screens.texts is read in layout order, so the text just before the tips must be their
        // heading.
        assertEquals("温馨小贴士", Screens.texts(recipe).get(Screens.texts(recipe).indexOf("糖色炒到枣红色") - 1));

        // The user centre of uid "1" is where the published recipe is expected to appear by title.
        Activity mine = open(a -> com.valdadex.android.activity.UserCenterActivity.start(a, "1"));
        assertTrue(waitFor(() -> Screens.texts(mine).contains("红烧肉")));
    }

    @Test
    public void aDraftWithoutATitleTwoIngredientGroupsThreeStepsOrACoverIsRefused() throws Exception {
        login("厨房小白", "secret1");
        // A LinkedHashMap runs the faults in this order. Each maps the expected toast to the
        // change that provokes it.
        java.util.Map<String, java.util.function.Consumer<JSONObject>> faults = new java.util.LinkedHashMap<>();
        // fluentPut returns the record, so the title and subject are both cleared.
        faults.put("请添加标题！", r -> r.fluentPut("title", "").put("subject", ""));
        // Leaves one ingredient group where two are needed.
        faults.put("请至少填写两个食材组", r -> r.getJSONObject("ingredientgroups").getJSONArray("ingredient_groups").remove(1));
        // Leaves two steps where three are needed.
        faults.put("请至少添加三个步骤！", r -> r.getJSONArray("steps").remove(2));
        // Removes both the cover list and the cover field. This fault runs last because
        // completeDraft does not restore cover.
        faults.put("请添加封面图！", r -> r.fluentRemove("photoallpic").remove("cover"));
        for (java.util.Map.Entry<String, java.util.function.Consumer<JSONObject>> fault : faults.entrySet()) {
            completeDraft(server, "红烧肉");
            fault.getValue().accept(server.store.find("recipes", "id", "106"));
            // The step count comes from the store, so openDraft waits for 2 steps in the step
            // fault and 3 otherwise.
            Activity editor = openDraft(server.store.find("recipes", "id", "106").getJSONArray("steps").size());
            Screens.tap(editor.findViewById(R.id.activity_recipeupload_main_submit));
            assertEquals(fault.getKey(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // Sleeping and then draining the main looper lets anything the refused submit
            // scheduled run before the editor is checked.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(editor.isFinishing());
            // A refused submit leaves the draft unpublished.
            assertEquals("0", server.store.find("recipes", "id", "106").getString("state"));
        }
    }

    /** The views with the id under root, in layout order. */
    public static java.util.List<EditText> fields(android.view.View root, int id) {
        // Same walk as find, but it collects every EditText carrying the id, in layout order.
        // Views with the id that are not EditTexts are skipped.
        java.util.List<EditText> out = new ArrayList<>();
        if (root.getId() == id && root instanceof EditText) out.add((EditText) root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(fields(((android.view.ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** Types into a field as a user does: a tap makes it editable, then the text, then the focus moves on. */
    public static void enter(EditText field, String text) {
        // The order matters: the tap and the focus come first, and clearing the focus last is the
        // moment these tests expect a save to follow.
        Screens.tap(field);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    @Test
    public void ingredientsTypedIntoTheGroupsAreSaved() throws Exception {
        login("厨房小白", "secret1");
        Activity editor = openNew();
        android.view.View groups = editor.findViewById(R.id.activity_recipeupload_ingredient);
        // A new draft starts with three named groups.
        assertTrue(Screens.texts(groups).containsAll(java.util.Arrays.asList("主料", "辅料", "调料")));
        // Names and amounts are gathered separately in layout order, so index 0 of each belongs to
        // the first row of 主料.
        java.util.List<EditText> names = fields(groups, R.id.item_recipeupload_ingredient_name);
        java.util.List<EditText> amounts = fields(groups, R.id.item_recipeupload_ingredient_num);
        // Each field sends all groups; an earlier send landing last would undo the next, so each lands first.
        enter(names.get(0), "羊肉");
        Screens.settle();
        enter(amounts.get(0), "300g");
        assertTrue(waitFor(() -> "羊肉".equals(newest().getString("mainingredient"))));
        Screens.settle();
        enter(names.get(1), "大葱");
        // The stored summary joins names with "、": 羊肉 then 大葱 gives "羊肉、大葱".
        assertTrue(waitFor(() -> "羊肉、大葱".equals(newest().getString("mainingredient"))));
        com.alibaba.fastjson.JSONArray stored = newest().getJSONObject("ingredientgroups").getJSONArray("ingredient_groups");
        assertEquals("主料", stored.getJSONObject(0).getString("group_name"));
        // Each ingredient is stored as an object mapping its name to its amount.
        assertEquals("300g", stored.getJSONObject(0).getJSONArray("ingredients").getJSONObject(0).getString("羊肉"));
    }

    @Test
    public void stepPicturesGoThroughTheCloudAndEachBecomesAStepWithItsNote() throws Exception {
        login("厨房小白", "secret1");
        Activity editor = openNew();
        File one = picture("step1.png"), two = picture("step2.png");
        // This control starts the image selector, and each picture returned becomes one step.
        Screens.tap(editor.findViewById(R.id.lay_recipeupload_step_addarray));
        choose(editor, one, two);
        // The pictures are sent one by one, so the wait lasts until both steps exist and the
        // second has its picture.
        assertTrue(waitFor(() -> newest().getJSONArray("steps").size() == 2
                && newest().getJSONArray("steps").getJSONObject(1).containsKey("bigpic")));
        Screens.settle();
        com.alibaba.fastjson.JSONArray steps = newest().getJSONArray("steps");
        // Step 0 carries the first file's bytes, which shows that selection order is kept.
        assertArrayEquals(java.nio.file.Files.readAllBytes(one.toPath()), bytes(server.url() + steps.getJSONObject(0).getString("bigpic")));

        // The note field inside a step view is found by its tag "edittext".
        EditText first = (EditText) ((android.view.ViewGroup) editor.findViewById(R.id.lay_recipeupload_step_stepsparent)).getChildAt(0).findViewWithTag("edittext");
        enter(first, "羊肉切片");
        assertTrue(waitFor(() -> "羊肉切片".equals(newest().getJSONArray("steps").getJSONObject(0).getString("note"))));
        // The step id is unchanged, so writing a note updates the existing step rather than
        // replacing it.
        assertEquals(steps.getJSONObject(0).getString("stepid"), newest().getJSONArray("steps").getJSONObject(0).getString("stepid"));
    }

    /** Picks the items of the choice panel that the control opens (the cookers panel takes several, then its button). */
    public static void pick(Activity editor, android.view.View control, int... positions) {
        // Tapping the control opens the choice panel whose grid the positions index.
        Screens.tap(control);
        android.widget.GridView grid = (android.widget.GridView) popupView(editor, R.id.pop_uploadrecipe_choose_gridview);
        for (int p : positions) {
            // Waits until the grid has more than p children, so position p exists before it is
            // tapped.
            Screens.waitUntil(() -> grid.getChildCount() > p);
            Screens.tap(grid.getChildAt(p));
        }
        // With one position the panel needs no confirmation. With several, its submit button
        // finishes the choice, as in the cookers pick of positions 1 and 2.
        if (positions.length > 1) Screens.tap(popupView(editor, R.id.pop_uploadrecipe_submit));
    }

    @Test
    public void tagsAndTheCopyrightAreChosenFromTheirPanelsAndSaved() throws Exception {
        login("厨房小白", "secret1");
        Activity editor = openNew();
        android.view.ViewGroup tags = editor.findViewById(R.id.activity_recipeupload_tagsview); // 难度, 时间, 口味, 工艺, 厨具
        // Position 1 of the difficulty panel is expected to show "中等" and store levelid "2".
        pick(editor, tags.getChildAt(0), 1);
        assertTrue(waitFor(() -> Screens.texts(editor).contains("中等")));
        assertEquals("2", newest().getString("levelid"));
        // Cooker positions 1 and 2 are expected to store ids 3 and 4 and show "烤箱,微波炉".
        pick(editor, tags.getChildAt(4), 1, 2);
        assertTrue(waitFor(() -> Screens.texts(editor).contains("烤箱,微波炉")));
        assertEquals("{\"3\":\"烤箱\",\"4\":\"微波炉\"}", newest().getJSONObject("cookers").toJSONString());
        pick(editor, editor.findViewById(R.id.activity_recipeupload_copyright_lay), 1);
        assertTrue(waitFor(() -> "原创作品".equals(text(editor, R.id.activity_recipeupload_copyright_value))));
        assertEquals("1", newest().getString("copyright"));
    }

    @Test
    public void aTagTappedWhileTheDraftCouldNotLoadLeavesTheEditorOpen() throws Exception {
        login("厨房小白", "secret1");
        // With the server stopped, the new draft cannot load and the editor shows its reload view
        // instead.
        server.stop();
        Activity editor = open(a -> RecipeUploadActivity.openEditor(a, null));
        assertTrue(waitFor(() -> editor.findViewById(R.id.base_reload).isShown()));
        android.view.ViewGroup tags = editor.findViewById(R.id.activity_recipeupload_tagsview);
        // Tapping a tag with no loaded draft is the case under test; the editor must not finish
        // because of it.
        Screens.tap(tags.getChildAt(0));
        Screens.settle();
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aDraftDeletedFromTheEditorLeavesTheServerAndTheDraftBox() throws Exception {
        login("厨房小白", "secret1");
        // The seeded draft, left without completeDraft, has one step.
        Activity editor = openDraft(1);
        Screens.tap(editor.findViewById(R.id.activity_recipeupload_delete_draft));
        // Confirms the deletion through the positive button of the dialog the delete control
        // opened.
        Screens.tap(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(editor::isFinishing));
        // Deletion removes the record from the store, not just its state.
        assertEquals(null, server.store.find("recipes", "id", "106"));
        assertTrue(waitFor(() -> find(drafts.getWindow().getDecorView(), "五花肉") == null));
    }

    @Test
    public void aRecipeNamedOnTheCreateScreenOpensInTheEditorAndAnEmptyNameIsRefused() throws Exception {
        login("厨房小白", "secret1");
        Activity create = Screens.start(new Intent(RuntimeEnvironment.getApplication(), com.valdadex.android.activity.uploadrecipe.UpLoadRecipeCreate.class)).get();
        // A name of only spaces is refused. The table staying at 6 recipes shows no draft was
        // created.
        type(create, R.id.lay_upload_recipe_create_input, "   ");
        Screens.tap(create.findViewById(R.id.lay_upload_recipe_create_submit));
        assertEquals("请填写菜谱名字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(6, server.store.table("recipes").size());

        type(create, R.id.lay_upload_recipe_create_input, "葱爆羊肉");
        Screens.tap(create.findViewById(R.id.lay_upload_recipe_create_submit));
        assertTrue(waitFor(create::isFinishing));
        // The create screen finishes after starting the editor, which follow then returns.
        Activity editor = follow(create);
        assertEquals(RecipeUploadActivity.class, editor.getClass());
        assertTrue(waitFor(() -> "葱爆羊肉".equals(text(editor, R.id.activity_recipeupload_title_input))));
        assertEquals("1", newest().getString("uid"));
    }

    /** Drags row from onto row to of a drag-sort list, as a long press and a move of the finger do. */
    public static void drag(android.widget.ListView list, int from, int to) {
        // Draining the looper lets the list lay out its rows, so getChildAt finds them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Calls the long-click listener directly with the row view, position and id all set to
        // from, which starts the drag.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(from), from, from);
        android.view.View target = list.getChildAt(to);
        // Drops at the vertical centre of the target row. For drag(list, 1, 0) that moves the
        // second row to the top.
        float y = target.getTop() + target.getHeight() / 2f;
        // Only an up event is sent. It ends the drag at x 10 and the computed y.
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void coverPicturesAreReorderedOnTheirManagerScreen() throws Exception {
        login("厨房小白", "secret1");
        completeDraft(server, "红烧肉");
        // A second cover, 9002, is appended so there are two pictures to reorder.
        server.store.find("recipes", "id", "106").getJSONArray("photoallpic").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"photoid\":\"9002\",\"bigphoto\":\"/img/r106b.png\",\"pic_w\":\"640\",\"pic_h\":\"480\",\"state\":\"1\"}"));
        Activity editor = openDraft(3);
        tap(editor, "排序与删除");
        Activity manager = follow(editor);
        assertEquals(com.valdadex.android.activity.uploadrecipe.RecipeUploadManagerMainImg.class, manager.getClass());
        drag(manager.findViewById(android.R.id.list), 1, 0);
        // The banner's right-hand text saves the order and closes the manager.
        Screens.tap(manager.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(manager::isFinishing));
        assertEquals("9002", server.store.find("recipes", "id", "106").getJSONArray("photoallpic").getJSONObject(0).getString("photoid"));
        // The picture moved to the top also becomes the recipe's cover.
        assertEquals("/img/r106b.png", server.store.find("recipes", "id", "106").getString("cover"));
    }

    @Test
    public void stepsAreReorderedOnTheirManagerScreen() throws Exception {
        login("厨房小白", "secret1");
        completeDraft(server, "红烧肉");
        Activity editor = openDraft(3);
        Screens.tap(editor.findViewById(R.id.lay_recipeupload_step_banner));
        Activity manager = follow(editor);
        assertEquals(com.valdadex.android.activity.uploadrecipe.RecipeUploadManegerStep.class, manager.getClass());
        // Moving step 2 to the top gives 加水炖一小时, 五花肉切块焯水, 炒糖色.
        drag(manager.findViewById(android.R.id.list), 2, 0);
        Screens.tap(manager.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(manager::isFinishing));
        com.alibaba.fastjson.JSONArray steps = server.store.find("recipes", "id", "106").getJSONArray("steps");
        assertEquals("加水炖一小时", steps.getJSONObject(0).getString("note"));
        assertEquals("五花肉切块焯水", steps.getJSONObject(1).getString("note"));
    }

    @Test
    public void aStepDeletedOnItsManagerScreenIsGone() throws Exception {
        login("厨房小白", "secret1");
        completeDraft(server, "红烧肉");
        Activity editor = openDraft(3);
        Screens.tap(editor.findViewById(R.id.lay_recipeupload_step_banner));
        Activity manager = follow(editor);
        android.widget.ListView list = manager.findViewById(android.R.id.list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View delete = list.getChildAt(0).findViewById(R.id.item_upload_recipe_step_manager_step_delete);
        // The delete button's bounds are converted into the list's coordinates, so the touch lands
        // on its centre.
        android.graphics.Rect r = new android.graphics.Rect(0, 0, delete.getWidth(), delete.getHeight());
        list.offsetDescendantRectToMyCoords(delete, r);
        // A down then an up 50 ms later at the same point, sent through the list, acts as a tap on
        // the button.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // Three steps become two once the first is deleted.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(find(manager.getWindow().getDecorView(), "五花肉切块焯水") == null);
        Screens.tap(manager.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(manager::isFinishing));
        com.alibaba.fastjson.JSONArray steps = server.store.find("recipes", "id", "106").getJSONArray("steps");
        // The saved steps match the manager's list, without the deleted step.
        assertEquals(2, steps.size());
        assertFalse(steps.toJSONString().contains("五花肉切块焯水"));
    }
}
