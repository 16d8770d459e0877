package com.valdadex.android.db;

/**
 * Whether the signed-in user has favourited a recipe, as UserLocalCache holds it.
 */
public class FavoriteDao {

    public static boolean isFavorite(String recipeId) {
        return UserLocalCache.isRecipeUserFav(recipeId);
    }
}
