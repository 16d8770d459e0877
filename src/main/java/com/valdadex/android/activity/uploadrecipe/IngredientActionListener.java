/*
 * Action codes and the one callback through which ingredient rows and groups report events upward.
 */
package com.valdadex.android.activity.uploadrecipe;

public interface IngredientActionListener {
    int ACTION_REQUEST_OPEN_AMOUNT_PANEL = 8;
    int ACTION_REQUEST_FOCUS_NEXT = 10;
    int ACTION_REQUEST_GROUP_NAME = 7;
    int ACTION_DATA_CHANGED = 6;

    int onAction(int action, Object payload);
}
