package com.valdadex.android.util;

/**
 * The favourite helpers under the name the mofang screen uses (addMofangFav, removeMofangFav).
 */
public class FavUtil extends RecipeFavoriteHelper {
}
