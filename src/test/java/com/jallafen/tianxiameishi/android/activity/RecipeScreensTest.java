package com.jallafen.tianxiameishi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Recipe search, the detail's like and favourite, comments and a pai upload, against the server. */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreensTest extends ServerTestBase {

	void signIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.usernameInput.setText("厨房小白");
		login.passwordInput.setText("secret1");
		shadowOf(login).clickMenuItem(0);
		waitFor("the login", login::isFinishing);
	}

	RecipeListActivity search(String q) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeListActivity.class);
		intent.putExtra("category", 6);
		intent.putExtra("q", q);
		return Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
	}

	@Test
	public void searchListsTheMatchingRecipesOrSaysThereAreNone() throws Exception {
		final RecipeListActivity found = search("番茄");
		waitFor("the results", () -> found.dataInfo.data.size() > 0);
		assertEquals(1, found.dataInfo.getTotal());
		assertEquals("番茄炒蛋", found.dataInfo.data.get(0).getRecipeName());
		assertEquals("101", found.dataInfo.data.get(0).getId());

		search("没有这道菜");
		waitFor("the empty answer", () -> "没有搜索到任何数据，请重新搜索！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void likeAndFavouriteOfARecipeAreStoredOnce() throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailPortActivity.class);
		intent.putExtra("id", "101");
		final RecipeDetailPortActivity detail = Robolectric.buildActivity(RecipeDetailPortActivity.class, intent).setup().get();
		waitFor("the detail", () -> detail.hasLoaded);
		assertEquals("番茄炒蛋", detail.recipeTitle.getText().toString());
		assertEquals("12", detail.likeCountText.getText().toString());

		detail.likeLayout.performClick();
		waitFor("the like", () -> "13".equals(detail.likeCountText.getText().toString()));
		assertEquals(13, server.store.find("recipes", "id", "101").getIntValue("likenum"));
		detail.likeLayout.performClick();
		waitFor("the second like refused", () -> "已经喜欢过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, server.store.find("recipes", "id", "101").getIntValue("likenum"));

		detail.collectLayout.performClick();
		waitFor("the favourite", () -> "1".equals(detail.recipeInfo.getIsFav()));
		assertEquals(1, server.store.count("favs", f -> "1".equals(f.getString("uid")) && "101".equals(f.getString("id"))));
		detail.collectLayout.performClick();
		waitFor("the favourite removed", () -> "0".equals(detail.recipeInfo.getIsFav()));
		assertEquals(0, server.store.count("favs", f -> "1".equals(f.getString("uid")) && "101".equals(f.getString("id"))));
	}

	@Test
	public void aCommentIsStoredAndListed() throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaiRecipeCommentActivity.class);
		intent.putExtra("id", "101");
		intent.putExtra("type", "recipe");
		intent.putExtra("title", "番茄炒蛋");
		final PaiRecipeCommentActivity comments = Robolectric.buildActivity(PaiRecipeCommentActivity.class, intent).setup().get();
		waitFor("the comments", () -> comments.listInfo.data.size() == 2);

		TextView box = (TextView) comments.findViewById(com.jallafen.tianxiameishi.android.R.id.pai_recipe_comment_edit_text);
		View send = comments.findViewById(com.jallafen.tianxiameishi.android.R.id.pai_recipe_comment_edit_button);
		box.setText("   ");
		send.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		box.setText("下次多放点糖");
		send.performClick();
		waitFor("the new comment", () -> comments.listInfo.data.size() == 3);
		assertEquals("下次多放点糖", comments.listInfo.data.get(0).get("message"));
		assertEquals("厨房小白", comments.listInfo.data.get(0).get("author"));
		assertEquals("", box.getText().toString());
	}

	@Test
	public void anUploadedPaiIsStoredWithItsPicture() throws Exception {
		signIn();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[]{1, 2, 3, 4});
		out.close();
		final PaiUploadActivity upload = Robolectric.buildActivity(PaiUploadActivity.class).setup().get();
		upload.onImagePathPicked(picture.getPath());
		upload.moodEdit.setText("周末的早午餐");
		int before = server.store.table("pais").size();
		shadowOf(upload).clickMenuItem(0);
		waitFor("the upload", upload::isFinishing);
		assertEquals(before + 1, server.store.table("pais").size());
		JSONObject pai = server.store.find("pais", "subject", "周末的早午餐");
		assertEquals("1", pai.getString("uid"));
		assertTrue(pai.getString("bigpic").startsWith("/upload/"));
		assertEquals(0, new com.jallafen.tianxiameishi.android.draft.DraftManager(upload).getDraftCount());
	}
}
