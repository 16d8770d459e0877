package com.valdadex.android.util;

/**
 * The favourite helpers of the mofang screen (addMofangFav, removeMofangFav).
 */
public class FavUtil extends RecipeFavoriteHelper {
}
