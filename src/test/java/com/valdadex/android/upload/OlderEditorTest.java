/*
 * Drives the older recipe editor, UpLoadRecipeMain opened on recipe 106, and the screens it starts
 * for results. Each test logs in, prepares draft 106 on the StubServer and opens the editor, which
 * waits until the title is on screen. Sub-screens are started from the intent the editor asked
 * for. Their results are handed back with receiveResult, and the test then checks both the
 * server's store and the editor's text. Some tests replace a server API or Glide's network loader
 * to hold an answer back and check what happens when it arrives late.
 */
package com.valdadex.android.upload;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.uploadrecipe.UpLoadRecipeMain;
import com.valdadex.android.activity.uploadrecipe.UploadRecipeInputText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older editor (UpLoadRecipeMain, opened with a recipe id) and its text screen. */
@RunWith(RobolectricTestRunner.class)
public class OlderEditorTest extends com.valdadex.android.user.UserTestBase {

    Activity openOlder() throws Exception {
        // Recipe 106 is passed as the recipe_id extra, and the editor is ready once the draft's
        // title shows.
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UpLoadRecipeMain.class).putExtra("recipe_id", "106")).get();
        assertTrue(waitFor(() -> Screens.texts(main).contains("红烧肉")));
        return main;
    }

    @Test
    public void theTitleIsEditedOnItsTextScreenAndACompleteDraftIsSubmitted() throws Exception {
        login("厨房小白", "secret1");
        // The title passed here is the text openOlder waits for.
        RecipeUploadTest.completeDraft(server, "红烧肉");
        Activity main = openOlder();
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_subject_lay));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity input = Screens.start(request).get();
        assertEquals(UploadRecipeInputText.class, input.getClass());
        // Two spaces count as empty: saving them shows a toast and the screen stays open.
        type(input, R.id.lay_upload_recipe_inputtext_edittext, "  ");
        Screens.tap(input.findViewById(R.id.base_banner_righttext));
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        type(input, R.id.lay_upload_recipe_inputtext_edittext, "东坡肉");
        Screens.tap(input.findViewById(R.id.base_banner_righttext));
        // The screen closes only after the server holds the new title, so the store is read after
        // isFinishing.
        assertTrue(waitFor(input::isFinishing));
        assertEquals("东坡肉", server.store.find("recipes", "id", "106").getString("title"));
        // The text screen was started on its own, so its result is handed to the editor by hand.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(Screens.texts(main).contains("东坡肉"));

        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_submit));
        assertTrue(waitFor(main::isFinishing));
        // Submitting a complete draft sets its state to "1" in the store.
        assertEquals("1", server.store.find("recipes", "id", "106").getString("state"));
    }

    @Test
    public void aCoverPictureIsSentWithTheCallAndChosenOrDeletedOnTheCoverScreen() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        Activity main = openOlder();
        java.io.File pic = RecipeUploadTest.picture("dish.png");
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_cover_img_update));
        RecipeUploadTest.choose(main, pic);
        com.alibaba.fastjson.JSONObject r = server.store.find("recipes", "id", "106");
        // The draft holds one picture beforehand, so a second entry means the upload arrived; its
        // bigphoto path is read from index 1.
        assertTrue(waitFor(() -> r.getJSONArray("photoallpic").size() == 2));
        String added = r.getJSONArray("photoallpic").getJSONObject(1).getString("bigphoto");
        // The bytes fetched from the server at that path must equal the file that was chosen.
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(pic.toPath()), RecipeUploadTest.bytes(server.url() + added));

        // the editor reloads the recipe once the picture is in
        assertTrue(waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()) && !main.findViewById(R.id.base_progressbar_lay).isShown()));
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_cover_img_edit));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity covers = Screens.start(request).get();
        ((android.support.v4.view.ViewPager) covers.findViewById(R.id.lay_upload_recipe_coveredit_viewpager)).setCurrentItem(1, false);
        Screens.tap(covers.findViewById(R.id.lay_upload_recipe_coveredit_set));
        // The wait also needs the progress bar hidden, so the delete below does not start while a
        // reload is running.
        assertTrue(waitFor(() -> added.equals(r.getString("cover")) && !covers.findViewById(R.id.base_progressbar_lay).isShown()));

        ((android.support.v4.view.ViewPager) covers.findViewById(R.id.lay_upload_recipe_coveredit_viewpager)).setCurrentItem(1, false);
        Screens.tap(covers.findViewById(R.id.lay_upload_recipe_coveredit_delete));
        Screens.tap(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // After the delete is confirmed, the store is back to the one picture it held before.
        assertTrue(waitFor(() -> r.getJSONArray("photoallpic").size() == 1));
    }

    @Test
    public void theDraftsAnswerAfterBackIsLeftAlone() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        stubserver.Api load = server.apis.get("recipe_getRecipeInfo");
        // The recipe_getRecipeInfo API is wrapped so its answer waits until the latch opens or 30
        // seconds pass, then it calls the original.
        server.apis.put("recipe_getRecipeInfo", c -> {
            try {
                answer.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the waiting server thread can still see it.
                Thread.currentThread().interrupt();
            }
            return load.call(c);
        });
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UpLoadRecipeMain.class).putExtra("recipe_id", "106")).get();
        // Back is pressed while the draft's answer is still held, so the screen is finishing
        // before any data arrives.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        answer.countDown();
        Screens.settle();
        // Once the late answer has been handled, the finished editor must not show its reload
        // view.
        assertTrue(!main.findViewById(R.id.base_reload).isShown());
    }

    @Test
    public void deletingAPictureBeforeTheCoverLeavesTheCoverWhereItIs() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        // Three pictures are given, with the first (state "1") as the cover.
        server.store.find("recipes", "id", "106").put("photoallpic", com.alibaba.fastjson.JSON.parseArray("["
                + "{\"photoid\":\"9001\",\"bigphoto\":\"/img/r106.png\",\"state\":\"1\"},{\"photoid\":\"9002\",\"bigphoto\":\"/img/r106b.png\",\"state\":\"0\"},"
                + "{\"photoid\":\"9003\",\"bigphoto\":\"/img/r106c.png\",\"state\":\"0\"}]"));
        Activity main = openOlder();
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_cover_img_edit));
        Activity covers = Screens.start(shadowOf(main).getNextStartedActivityForResult().intent).get();
        android.support.v4.view.ViewPager pages = covers.findViewById(R.id.lay_upload_recipe_coveredit_viewpager);
        android.widget.TextView set = covers.findViewById(R.id.lay_upload_recipe_coveredit_set);
        pages.setCurrentItem(2, false);
        // Page 2 is made the cover, and its button then shows the cover label.
        Screens.tap(set);
        assertTrue(waitFor(() -> "封面图".equals(set.getText().toString()) && !covers.findViewById(R.id.base_progressbar_lay).isShown()));

        pages.setCurrentItem(1, false);
        Screens.tap(covers.findViewById(R.id.lay_upload_recipe_coveredit_delete));
        Screens.tap(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Deleting page 1, which comes before the cover, leaves two pages, and the cover moves
        // from index 2 to index 1.
        assertTrue(waitFor(() -> pages.getAdapter().getCount() == 2 && !covers.findViewById(R.id.base_progressbar_lay).isShown()));
        pages.setCurrentItem(0, false);
        // The labels follow the cover to its new index: page 0 is offered as a cover and page 1 is
        // still marked as cover.
        assertEquals("设为封面", set.getText().toString());
        pages.setCurrentItem(1, false);
        assertEquals("封面图", set.getText().toString());
    }

    @Test
    public void aPhotoStillLoadingWhenItsPageGoesNeverLandsOnThePageThatReusesItsView() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        // Five pictures are given; only the first, slow.png, is held back by the loader installed
        // below.
        server.store.find("recipes", "id", "106").put("photoallpic", com.alibaba.fastjson.JSON.parseArray("["
                + "{\"photoid\":\"9001\",\"bigphoto\":\"/img/slow.png\",\"state\":\"1\"},{\"photoid\":\"9002\",\"bigphoto\":\"/img/r106b.png\",\"state\":\"0\"},"
                + "{\"photoid\":\"9003\",\"bigphoto\":\"/img/r106c.png\",\"state\":\"0\"},{\"photoid\":\"9004\",\"bigphoto\":\"/img/r106d.png\",\"state\":\"0\"},"
                + "{\"photoid\":\"9005\",\"bigphoto\":\"/img/r106e.png\",\"state\":\"0\"}]"));
        Activity main = openOlder();
        // the first photo's answer waits until the test lets it go
        java.util.concurrent.CompletableFuture<Object> release = new java.util.concurrent.CompletableFuture<>();
        // Glide's loader for GlideUrl is replaced by one whose OkHttp client holds any request
        // ending in slow.png until release completes or 30 seconds pass.
        com.bumptech.glide.Glide.get(main).getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, java.io.InputStream.class,
                new com.valdadex.android.util.OkHttpModelLoader.OkHttpModelLoaderFactory(com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
                    if (chain.request().url().encodedPath().endsWith("slow.png")) release.completeOnTimeout(null, 30, java.util.concurrent.TimeUnit.SECONDS).join();
                    return chain.proceed(chain.request());
                }).build()));
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_cover_img_edit));
        Activity covers = Screens.start(shadowOf(main).getNextStartedActivityForResult().intent).get();
        android.support.v4.view.ViewPager pages = covers.findViewById(R.id.lay_upload_recipe_coveredit_viewpager);
        // ViewPager keeps one page on each side by default, so at page 3 only pages 2 to 4 have
        // views, and the first page's view has been reused.
        for (int page = 1; page <= 3; page++) pages.setCurrentItem(page, false); // swiped one by one: the first photo's view now shows the fifth
        java.util.List<Object> shown = new java.util.ArrayList<>();
        // The drawables are recorded once all three views hold one, so the slow answer has not
        // arrived when they are captured.
        assertTrue(waitFor(() -> {
            shown.clear();
            for (int i = 0; i < pages.getChildCount(); i++) shown.add(((android.widget.ImageView) pages.getChildAt(i)).getDrawable());
            return shown.size() == 3 && !shown.contains(null);
        }));
        release.complete(null);
        Screens.settle();
        // A fixed two seconds of wall-clock time lets the slow answer be decoded and delivered
        // before the views are compared.
        long until = System.currentTimeMillis() + 2000; // time for the answer to be decoded and handed over
        Screens.waitUntil(() -> System.currentTimeMillis() > until);
        // Each view must still hold the same drawable object, so the late first photo replaced
        // nothing.
        for (int i = 0; i < pages.getChildCount(); i++) org.junit.Assert.assertSame(shown.get(i), ((android.widget.ImageView) pages.getChildAt(i)).getDrawable());
    }

    @Test
    public void stepPicturesAreSentAsNewStepsAndTheStepsReorderedOnTheirManager() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        Activity main = openOlder();
        java.io.File pic = RecipeUploadTest.picture("plate.png");
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_add_step_array));
        RecipeUploadTest.choose(main, pic);
        com.alibaba.fastjson.JSONObject r = server.store.find("recipes", "id", "106");
        // The draft has three steps beforehand, so a fourth step with a bigpic means the upload
        // arrived.
        assertTrue(waitFor(() -> r.getJSONArray("steps").size() == 4 && r.getJSONArray("steps").getJSONObject(3).containsKey("bigpic")));
        String stored = r.getJSONArray("steps").getJSONObject(3).getString("bigpic");
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(pic.toPath()), RecipeUploadTest.bytes(server.url() + stored));

        // the manager opens once the editor has the step's answer ("正在上传步骤图，请稍后！" before)
        assertTrue(waitFor(() -> {
            Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_manager_step));
            return shadowOf(main).peekNextStartedActivityForResult() != null;
        }));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity manager = Screens.start(request).get();
        // Moving the item at position 2 to position 0 makes the third step first in the stored
        // order.
        RecipeUploadTest.drag(manager.findViewById(android.R.id.list), 2, 0);
        Screens.tap(manager.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(manager::isFinishing));
        // The store is in the new order as soon as the manager closes, before its result reaches
        // the editor.
        assertEquals("加水炖一小时", r.getJSONArray("steps").getJSONObject(0).getString("note"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        // Once the result is handed back, the editor lists that step first.
        assertEquals("加水炖一小时", Screens.texts(main.findViewById(R.id.lay_upload_recipe_main_steps_lay)).get(0));
    }

    @Test
    public void aStepAddedInTheOlderEditorIsWrittenWithItsPictureOnTheStepScreen() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        Activity main = openOlder();
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_add_step));
        android.view.ViewGroup steps = main.findViewById(R.id.lay_upload_recipe_main_steps_lay);
        // Child 3 is the step just added after the draft's three steps.
        Screens.tap(steps.getChildAt(3));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = Screens.start(request).get();
        type(edit, R.id.lay_upload_recipe_step_edit_input, "收汁装盘");
        java.io.File pic = RecipeUploadTest.picture("final.png");
        Screens.tap(edit.findViewById(R.id.lay_upload_recipe_step_edit_img));
        RecipeUploadTest.choose(edit, pic);
        // Saving sends the note and the picture, and the screen closes once the server holds both.
        Screens.tap(edit.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(edit::isFinishing));
        com.alibaba.fastjson.JSONObject step = server.store.find("recipes", "id", "106").getJSONArray("steps").getJSONObject(3);
        assertEquals("收汁装盘", step.getString("note"));
        // The step's bigpic path is fetched from the server and compared byte for byte with the
        // chosen file.
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(pic.toPath()), RecipeUploadTest.bytes(server.url() + step.getString("bigpic")));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(Screens.texts(steps).contains("收汁装盘"));
    }

    @Test
    public void ingredientsChangedOnTheIngredientScreenAreSavedAndShown() throws Exception {
        login("厨房小白", "secret1");
        RecipeUploadTest.completeDraft(server, "红烧肉");
        Activity main = openOlder();
        Screens.tap(main.findViewById(R.id.lay_upload_recipe_main_ingredients_lay));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = Screens.start(request).get();
        // The first amount field belongs to the first ingredient of the first group, which the
        // store is read from below.
        android.widget.EditText amount = RecipeUploadTest.fields(edit.findViewById(R.id.lay_upload_recipe_editingredients_listview_lab),
                R.id.item_upload_recipe_ingredient_input_value).get(0);
        RecipeUploadTest.enter(amount, "600g");
        Screens.tap(edit.findViewById(R.id.base_banner_righttext));
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("600g", server.store.find("recipes", "id", "106").getJSONObject("ingredientgroups")
                .getJSONArray("ingredient_groups").getJSONObject(0).getJSONArray("ingredients").getJSONObject(0).getString("五花肉"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        // After the result the editor shows the name, four spaces and the amount.
        assertTrue(waitFor(() -> Screens.texts(main).contains("五花肉    600g")));
    }
}
