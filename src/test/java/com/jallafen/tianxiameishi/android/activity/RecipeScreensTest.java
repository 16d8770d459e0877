/*
 * Opens recipe screens against the stub server and drives them through their views, listeners and
 * menu items. It then checks what they show and what the server's store holds afterwards. Search
 * and category entries go through RecipeListActivity, whose dataInfo gathers the loaded pages, and
 * openEntry follows the intents one screen starts into the next. The gallery check registers the
 * Pictures provider under the media authority and fills it with freshly written picture files, so
 * MultiChoosePic and the uploads work on real files.
 */
package com.jallafen.tianxiameishi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.multichoosePicture.MultiChoosePic;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Recipe search, the detail's like and favourite, comments, and pai and recipe uploads from the gallery, against the server. */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreensTest extends ServerTestBase {

	RecipeListActivity search(String q) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeListActivity.class);
		// The list opens with category 6 and the query in q. The results arrive later, so callers
		// wait on dataInfo.
		intent.putExtra("category", 6);
		intent.putExtra("q", q);
		return Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
	}

	@Test
	public void searchListsTheMatchingRecipesOrSaysThereAreNone() throws Exception {
		final RecipeListActivity found = search("番茄");
		waitFor("the results", () -> found.dataInfo.data.size() > 0);
		// The seeded store holds one recipe matching this query, with id 101.
		assertEquals(1, found.dataInfo.getTotal());
		assertEquals("番茄炒蛋", found.dataInfo.data.get(0).getRecipeName());
		assertEquals("101", found.dataInfo.data.get(0).getId());

		search("没有这道菜");
		// An empty answer is reported only through a toast.
		waitFor("the empty answer", () -> "没有搜索到任何数据，请重新搜索！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		// Twenty matching recipes are more than the first page of 15, so a second page is needed.
		for (int i = 0; i < 20; i++) {
			server.store.insert("recipes", JSONObject.parseObject("{\"id\":\"" + (9300 + i) + "\",\"uid\":\"3\",\"title\":\"青菜汤" + i
					+ "\",\"state\":\"1\",\"dateline\":\"1766000000\"}"));
		}
		final RecipeListActivity found = search("青菜汤");
		waitFor("the first page", () -> found.dataInfo.data.size() == 15);
		// The footer is the adapter's last row, and its load_more text shows the paging state.
		final TextView footer = (TextView) found.listView.getAdapter().getView(found.listView.getAdapter().getCount() - 1, null, found.listView)
				.findViewById(R.id.load_more);
		// Nothing listens on port 1 of the local host, so the next page request fails.
		System.setProperty("msc.server", "http://127.0.0.1:1"); // the network is gone for a moment
		// First visible 10 plus 7 visible equals the total of 17, the end of the list, which asks
		// for the next page.
		found.listView.onScroll(found.listView, 10, 7, 17);
		// After the failure the footer goes back to the text that offers more, so the page can be
		// asked for again.
		waitFor("the failed page", () -> found.getString(R.string.app_list_footer_more).equals(footer.getText().toString()));
		System.setProperty("msc.server", server.url());
		found.listView.onScroll(found.listView, 10, 7, 17);
		// With the server back, the retried page brings the remaining 5 recipes, 20 in all.
		waitFor("the second page", () -> found.dataInfo.data.size() == 20);
	}

	/** The recipes listed by the category screen that "from" started, at its entry. */
	static RecipeListActivity openEntry(android.app.Activity from, int entry) throws Exception {
		// The category screen is built from whatever intent from started last, so from must have
		// just been clicked.
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// Null parent and view are enough here, and entry is passed as both position and id.
		category.onItemClick(null, null, entry, entry);
		final RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class,
				shadowOf(category).getNextStartedActivity()).setup().get();
		waitFor("the recipes of " + category.getTitle(), () -> list.dataInfo.data.size() > 0);
		return list;
	}

	@Test
	public void theIngredientAndCategoryEntriesListTheirRecipes() throws Exception {
		// The ordered fastjson object keeps its keys in the order they are put.
		JSONObject pork = new JSONObject(true);
		pork.put("id", "101");
		pork.put("title", "猪肉");
		server.store.insert("ingredients", pork);
		JSONObject dish = JSONObject.parseObject("{\"id\":\"9101\",\"uid\":\"3\",\"title\":\"红烧猪肉\",\"mainingredient\":\"猪肉\","
				+ "\"state\":\"1\",\"dateline\":\"1766000000\",\"tags\":[{\"id\":\"11\"}]}");
		server.store.insert("recipes", dish);
		// Putting the new dish first in every collect's recipe list makes it the first recipe
		// whichever entry is opened.
		for (JSONObject collect : server.store.table("collects")) collect.getJSONArray("recipes").add(0, "9101");

		MaterialActivity material = Robolectric.buildActivity(MaterialActivity.class).setup().get();
		GridView groups = (GridView) material.findViewById(R.id.material_layout_gridview);
		View first = groups.getAdapter().getView(0, null, groups);
		// The first group's picture must already be set when its cell is made.
		assertTrue(((ImageView) first.findViewById(R.id.material_item_image_id)).getDrawable() != null);
		material.onItemClick(groups, first, 0, 0);
		assertEquals("红烧猪肉", openEntry(material, 0).dataInfo.data.get(0).getRecipeName());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("isslibingenable", true);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Each of positions 3 to 7 starts a category screen whose first entry must list the dish
		// first.
		for (int position = 3; position <= 7; position++) {
			search.onItemClick(null, null, position, position);
			assertEquals("红烧猪肉", openEntry(search, 0).dataInfo.data.get(0).getRecipeName());
		}
	}

	@Test
	public void aSecondQuickTapOnACategoryOpensItsEntryToo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
		intent.putExtra("id", 1);
		intent.putExtra("title", "肉禽类");
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		category.onItemClick(null, null, 0, 0);
		assertEquals(101, shadowOf(category).getNextStartedActivity().getIntExtra("req_id", 0));
		// The second tap comes before the first entry's screen has paused this one.
		category.onItemClick(null, null, 1, 1);
		assertEquals(102, shadowOf(category).getNextStartedActivity().getIntExtra("req_id", 0));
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
		final ImageView stepImage = (ImageView) detail.stepsLayout.getChildAt(0).findViewById(R.id.recipe_detail_port_step_item_image);
		// The step picture counts as loaded once the drawable is no longer the loading
		// placeholder.
		waitFor("the step picture", () -> shadowOf(stepImage.getDrawable()).getCreatedFromResId() != R.drawable.pic_loading_icon);
		Screens.reach(detail.tipsText); // the page scrolls to its last step and tips

		Screens.tap(detail.likeLayout);
		waitFor("the like", () -> "13".equals(detail.likeCountText.getText().toString()));
		// The server's stored like count moves with the label, from 12 to 13.
		assertEquals(13, server.store.find("recipes", "id", "101").getIntValue("likenum"));
		Screens.tap(detail.likeLayout);
		waitFor("the second like refused", () -> "已经喜欢过了".equals(ShadowToast.getTextOfLatestToast()));
		// A repeated like is refused with a toast and leaves the stored count at 13.
		assertEquals(13, server.store.find("recipes", "id", "101").getIntValue("likenum"));

		Screens.tap(detail.collectLayout);
		waitFor("the favourite", () -> "1".equals(detail.recipeInfo.getIsFav()));
		// The favourite is checked in the store as exactly one row for user 1 and recipe 101, and
		// as none after the second tap.
		assertEquals(1, server.store.count("favs", f -> "1".equals(f.getString("uid")) && "101".equals(f.getString("id"))));
		Screens.tap(detail.collectLayout);
		waitFor("the favourite removed", () -> "0".equals(detail.recipeInfo.getIsFav()));
		assertEquals(0, server.store.count("favs", f -> "1".equals(f.getString("uid")) && "101".equals(f.getString("id"))));
		Screens.tap(detail.finishButton);
		// The finish button leads on to RecipeDetailLandActivity.
		assertEquals(RecipeDetailLandActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCommentIsStoredAndListed() throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaiRecipeCommentActivity.class);
		intent.putExtra("id", "101");
		intent.putExtra("type", "recipe");
		intent.putExtra("title", "番茄炒蛋");
		final PaiRecipeCommentActivity comments = Robolectric.buildActivity(PaiRecipeCommentActivity.class, intent).setup().get();
		// The seeded store holds two comments on recipe 101.
		waitFor("the comments", () -> comments.listInfo.data.size() == 2);

		TextView box = (TextView) comments.findViewById(com.jallafen.tianxiameishi.android.R.id.pai_recipe_comment_edit_text);
		View send = comments.findViewById(com.jallafen.tianxiameishi.android.R.id.pai_recipe_comment_edit_button);
		Screens.tap(comments.findViewById(R.id.pai_recipe_comment_edit_expression_button));
		// Runs main-looper work posted within the next 200 ms, so the expression panel is filled
		// before its first item is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ViewGroup expressions = (ViewGroup) ((ViewGroup) comments.findViewById(R.id.pai_recipe_comment_expresstion_layout)).getChildAt(0);
		Screens.tap(expressions.getChildAt(0));
		// Tapping the first expression puts its code text into the box.
		assertEquals("[em:1:]", box.getText().toString());
		box.setText("   ");
		Screens.tap(send);
		// Whitespace alone counts as empty and is refused at once, without a request.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		box.setText("下次多放点糖");
		Screens.tap(send);
		waitFor("the new comment", () -> comments.listInfo.data.size() == 3);
		// The new comment is listed first, under the signed-in user's name.
		assertEquals("下次多放点糖", comments.listInfo.data.get(0).get("message"));
		assertEquals("厨房小白", comments.listInfo.data.get(0).get("author"));
		// Sending a comment empties the box.
		assertEquals("", box.getText().toString());
		ListView list = (ListView) comments.findViewById(R.id.pai_recipe_comment_listview);
		Screens.reach(list); // the comments keep their room over the input bar
		// All three comments must be laid out as rows, none pushed out by the input bar.
		assertEquals(3, list.getChildCount());
	}

	/** The device's picture library: the files given, as the media store's rows (_id from 1, _data). */
	public static class Pictures extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric creates and the test share one list. A
		 * test clears it before filling it.
		 */
		static final ArrayList<String> FILES = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
			MatrixCursor rows = new MatrixCursor(columns);
			// Only the images media path gets rows; any other URI gives an empty cursor. Example:
			// with files a and b and no projection, the rows are (1, a) and (2, b).
			for (int i = 0; uri.getPath().endsWith("/images/media") && i < FILES.size(); i++) {
				// A selection starting with _id keeps only the row whose 1-based id equals the
				// first argument.
				if (selection != null && selection.startsWith("_id") && !args[0].equals(String.valueOf(i + 1))) continue;
				Object[] row = new Object[columns.length];
				// Every column other than _id gets the file path.
				for (int k = 0; k < columns.length; k++) row[k] = "_id".equals(columns[k]) ? (Object) (i + 1) : FILES.get(i);
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the library's first two pictures in the gallery screen opened from "from"; it is left. */
	MultiChoosePic pickTwo(String from) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiChoosePic.class);
		intent.putExtra("from", from);
		// The folder to open is the one that holds the first picture.
		intent.putExtra("folderPath", new File(Pictures.FILES.get(0)).getParent());
		final MultiChoosePic chooser = Robolectric.buildActivity(MultiChoosePic.class, intent).setup().get();
		final ListView grid = (ListView) chooser.findViewById(R.id.multiChoosePic_gridview);
		waitFor("the pictures", () -> grid.getChildCount() > 0);
		ViewGroup row = (ViewGroup) grid.getChildAt(0);
		// Taps the first child of each of the first two cells in the top row, selecting both
		// pictures.
		Screens.tap(((ViewGroup) row.getChildAt(0)).getChildAt(0));
		Screens.tap(((ViewGroup) row.getChildAt(1)).getChildAt(0));
		Screens.tap(chooser.findViewById(R.id.btn_select));
		// Runs the main looper's pending work, so the chooser's result is delivered before
		// returning.
		shadowOf(Looper.getMainLooper()).idle();
		return chooser;
	}

	@Test
	public void picturesPickedInTheGalleryArePostedAsAPaiAndAsRecipeSteps() throws Exception {
		signIn();
		// Registering under the media authority makes media store queries reach Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		// FILES is static, so entries from an earlier test are cleared first.
		Pictures.FILES.clear();
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera");
		folder.mkdirs();
		for (String name : new String[]{"brunch1.jpg", "brunch2.jpg"}) {
			File picture = new File(folder, name);
			FileOutputStream out = new FileOutputStream(picture);
			// Each file holds a small real image, so it can be decoded and uploaded.
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Pictures.FILES.add(picture.getPath());
		}

		MultiChoosePic chooser = pickTwo("home");
		final PaiUploadActivity upload = Robolectric.buildActivity(PaiUploadActivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();
		// The upload screen receives the picked paths in the library's order.
		assertEquals(Pictures.FILES, upload.paths);
		upload.moodEdit.setText("周末的早午餐");
		shadowOf(upload).clickMenuItem(0);
		waitFor("the pai upload", upload::isFinishing);
		JSONObject pai = server.store.find("pais", "subject", "周末的早午餐");
		assertEquals("1", pai.getString("uid"));
		assertTrue(pai.getString("bigpic").startsWith("/upload/"));
		// A finished upload leaves no draft behind.
		assertEquals(0, new com.jallafen.tianxiameishi.android.draft.DraftManager(upload).getDraftCount());
		// The pai's detail, opened as the user's zone opens it, pages through both pictures.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailLandActivity.class)
				.putExtra("id", pai.getString("id")).putExtra("type", "pai");
		final RecipeDetailLandActivity detail = Robolectric.buildActivity(RecipeDetailLandActivity.class, open).setup().get();
		waitFor("the pai's pictures", () -> detail.stepContainer.getChildCount() > 1);
		ArrayList<String> pages = new ArrayList<>();
		for (int i = 0; i < detail.stepContainer.getChildCount(); i++) {
			TextView page = (TextView) detail.stepContainer.getChildAt(i).findViewById(R.id.pai_recipe_step_num_info);
			if (page != null) pages.add(page.getText().toString());
		}
		// Each picture page shows its place as n/2.
		assertEquals(Arrays.asList("1/2", "2/2"), pages);
		final ImageView cover = (ImageView) detail.stepContainer.getChildAt(1).findViewById(R.id.pai_recipe_step_cover);
		waitFor("the pai's first picture", () -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.pic_loading_icon);

		// The recipe upload screen must exist before the picking. The chooser opened with from set
		// to upload hands its two pictures to this open screen as two steps, and no new intent is
		// read here.
		final RecipeUploadActivity recipe = Robolectric.buildActivity(RecipeUploadActivity.class).setup().get();
		pickTwo("upload");
		assertEquals(2, recipe.steps.size());
		recipe.nameEdit.setText("早午餐拼盘");
		shadowOf(recipe).clickMenuItem(0);
		waitFor("the recipe upload", recipe::isFinishing);
		JSONArray steps = server.store.find("recipes", "title", "早午餐拼盘").getJSONArray("steps");
		assertEquals(2, steps.size());
		// The second step's picture was uploaded too, with its path under /upload/.
		assertTrue(steps.getJSONObject(1).getString("bigpic").startsWith("/upload/"));
	}
}
