/*
 * Drives the welcome, help and home screens under Robolectric against the server that
 * ServerTestBase starts for each test. The first test launches the welcome screen twice: the first
 * launch must pass through the help slides to home, and the second must go straight home, so the
 * record of the seen help has to survive between launches. The other tests check home signed out,
 * where the recipe tab loads the server's list, and signed in through signIn.
 */
package com.jallafen.tianxiameishi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.valdadex.android.Screens;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeHomeTest extends ServerTestBase {

	@Test
	public void welcomeShowsTheHelpOnceThenLeadsToHome() {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the paused main looper by 1.6 s so that a start the welcome screen posts with a
		// delay has run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		android.content.Intent help = shadowOf(first).getNextStartedActivity();
		assertEquals(StartHelpActivity.class.getName(), help.getComponent().getClassName());
		// The help's last slide, swiped to, leads on to the home screen.
		StartHelpActivity helpScreen = Robolectric.buildActivity(StartHelpActivity.class, help).setup().get();
		// One indicator view is expected for each slide.
		assertEquals(helpScreen.slideGroup.getChildCount(), helpScreen.pageIndicator.getChildCount());
		Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		// Starting at 1 gives one swipe fewer than there are slides, e.g. 4 slides take 3 swipes
		// to reach the last.
		for (int page = 1; page < helpScreen.slideGroup.getChildCount(); page++) {
			// Down at x 600, then move and up at x 100 within 100 ms: a 500-pixel leftward drag
			// meant to advance one slide.
			helpScreen.slideGroup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 600, 0));
			helpScreen.slideGroup.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
			helpScreen.slideGroup.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 600, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			helpScreen.getWindow().getDecorView().draw(frame); // the frame that settles the slide
		}
		// The start button is looked up inside the last slide only.
		android.view.View start = helpScreen.slideGroup.getChildAt(helpScreen.slideGroup.getChildCount() - 1)
				.findViewById(com.jallafen.tianxiameishi.android.R.id.start_help_child_start_button);
		Screens.tap(start);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(helpScreen).getNextStartedActivity().getComponent().getClassName());

		// A second launch in the same test must skip the help.
		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheNewestRecipesOfTheServer() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Signed out, the recipe tab is the one shown.
		assertEquals(1, home.tabHost.getCurrentTab());
		final RecipeFragment recipes = (RecipeFragment) home.getSupportFragmentManager().findFragmentByTag("recipe");
		// The list fills asynchronously from the server; waitFor fails the test if it stays empty.
		waitFor("the recipe list", () -> recipes.listInfo.data.size() > 0);
		ListView list = recipes.listView;
		// Row 0 is built straight from the adapter, so the check does not rely on the ListView
		// having laid out its rows.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("番茄炒蛋", first.getText().toString());
		// A loaded count equal to the reported total means the whole list arrived in this load.
		assertEquals(recipes.listInfo.getTotal(), recipes.listInfo.data.size());
	}

	@Test
	public void signedInTheHomeButtonOpensTheSideMenuWithTheUsersCounts() throws Exception {
		signIn();

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Signed in, the pai tab is shown and the login bar is gone.
		assertEquals(0, home.tabHost.getCurrentTab());
		assertEquals(android.view.View.GONE, home.loginLayout.getVisibility());
		// Signed in, the action bar's home item opens the sliding menu.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		final TextView following = (TextView) home.findViewById(com.jallafen.tianxiameishi.android.R.id.personal_head_guanzhu_num);
		final TextView name = (TextView) home.findViewById(com.jallafen.tianxiameishi.android.R.id.personal_head_user_name);
		// The counts arrive from the server after the menu opens, so the following count is polled
		// before the name is read.
		waitFor("the user's counts", () -> "2".equals(following.getText().toString()));
		assertEquals("厨房小白", name.getText().toString());

		// The upload menu names its two entries; the first starts a pai from the gallery.
		shadowOf(home).clickMenuItem(com.jallafen.tianxiameishi.android.R.id.home_menu_upload);
		TextView pai = (TextView) home.uploadPopup.getContentView().findViewById(com.jallafen.tianxiameishi.android.R.id.menu1);
		TextView recipe = (TextView) home.uploadPopup.getContentView().findViewById(com.jallafen.tianxiameishi.android.R.id.menu2);
		// Both labels are joined with a space so one assertion checks the pair.
		assertEquals("随拍 菜谱", pai.getText() + " " + recipe.getText());
		Screens.tap(pai);
		assertEquals(com.jallafen.tianxiameishi.android.multichoosePicture.MultiChoosePicFolder.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
