// Stand-in for FloatingActionMenu's com.rance.library.ButtonData: the icon and colour of one round button.
package com.rance.library;

import android.content.Context;

public class ButtonData {
    private final int iconResId;
    private final float iconPaddingDp;
    private int backgroundColor = 0xFFFF4081;

    private ButtonData(int iconResId, float iconPaddingDp) {
        this.iconResId = iconResId;
        this.iconPaddingDp = iconPaddingDp;
    }

    /**
     * The context is ignored here and only the icon's resource id is stored, whereas the library's
     * builder uses the context to load the icon.
     */
    public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
        return new ButtonData(iconResId, iconPaddingDp);
    }

    public ButtonData setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public float getIconPaddingDp() {
        return iconPaddingDp;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
