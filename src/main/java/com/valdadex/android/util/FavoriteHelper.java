package com.valdadex.android.util;

import com.valdadex.android.base.MscBaseActivity;

/**
 * Toggles a recipe favourite through RecipeFavoriteHelper: a favourited recipe is removed, any
 * other is added.
 */
public class FavoriteHelper {

    public static void toggleFavorite(MscBaseActivity activity, String recipeId, boolean isFavorite, String tagName, FavoriteCallback callback) {
        if (isFavorite) {
            RecipeFavoriteHelper.unfavRecipe(activity, recipeId, null, callback);
        } else {
            RecipeFavoriteHelper.favRecipe(activity, recipeId, callback);
        }
    }
}
