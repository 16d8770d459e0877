package com.valdadex.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.RecipeDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A recipe opened as the home list opens it (RecipeDetailsActivity.start: an Intent with "id"). */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest extends RecipeTestBase {

    static Activity openRecipe(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailsActivity.class).putExtra("id", id);
        Activity detail = Screens.start(intent).get();
        if (!Screens.waitUntil(() -> Screens.texts(detail).contains("步骤 1"))) throw new AssertionError(Screens.texts(detail).toString());
        return detail;
    }

    @Test
    public void detailShowsTitleCoverIngredientGroupsAndSteps() throws Exception {
        Activity detail = openRecipe("101");
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.contains("番茄炒蛋"));
        ViewPager cover = detail.findViewById(R.id.fragment_recipe_detail_viewpager);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_recipe_detail_viewpager_parent).getVisibility());
        assertEquals(1, cover.getAdapter().getCount());
        ImageView coverImage = detail.findViewById(R.id.item_recipedetail_viewpager_image);
        assertTrue(Screens.waitUntil(() -> coverImage.getDrawable() != null));
        // Each group's name stands before its own ingredients, each with its amount.
        int main = texts.indexOf("主料"), spice = texts.indexOf("调料");
        assertTrue(main >= 0 && main < texts.indexOf("番茄") && texts.indexOf("鸡蛋") < spice && spice < texts.indexOf("盐"));
        assertEquals("3个", texts.get(texts.indexOf("鸡蛋") + 1));
        assertTrue(texts.indexOf("番茄切块，鸡蛋打散。") < texts.indexOf("步骤 2"));
        assertTrue(texts.contains("先炒蛋，再炒番茄，合炒调味。"));
    }
}
