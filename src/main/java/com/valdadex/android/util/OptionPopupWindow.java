/*
 * Bottom-anchored popup that lists text options as full-width rows and reports the tapped row's
 * index to a listener. Rows are built on the first showPopup call and the container is kept for
 * later shows. Showing the popup dims the activity window to 0.7 alpha, and the dismiss listener
 * restores full alpha. A row tap calls the listener and then dismisses, so that path also undims
 * the window.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;

public class OptionPopupWindow extends PopupWindow {
    private Activity anchorActivity;
    private String[] items;
    private int[] textColors;

    private int itemMinHeight;
    private int itemSpacing;
    /**
     * Gap above the last row. It is larger than itemSpacing, so the last row stands apart from the
     * others.
     */
    private int lastItemSpacing;

    private LinearLayout container;

    /**
     * Set when buildItems finishes, so repeat showPopup calls reuse the first container instead of
     * building another.
     */
    private boolean itemsBuilt = false;

    private OptionClickListener listener;

    public interface OptionClickListener{
        /**
         * 回调后popupwindow会自动消失
         */
        void onOptionSelected(int index);
    }

    public OptionPopupWindow(Activity activity, String[] items, OptionClickListener optionClickListener) {
        this(activity,items,null,optionClickListener);
    }

    /**
     * @param textColors 文字颜色数组，若数组长度不够，默认使用黑色
     */
    public OptionPopupWindow(Activity activity, String[] items, int[] textColors,OptionClickListener optionClickListener) {
        super(activity);
        this.anchorActivity = activity;

        itemMinHeight = MscTools.dpToPx(anchorActivity, 50f);
        itemSpacing = MscTools.dpToPx(anchorActivity, 0.5f);
        lastItemSpacing = MscTools.dpToPx(anchorActivity, 5f);

        this.items = items;
        this.listener = optionClickListener;
        this.textColors = textColors;
    }

    private void buildItems(){
        container = new LinearLayout(anchorActivity);
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        // The gray container shows through the rows' top margins, and these gaps form the dividers
        // between the white rows.
        container.setBackgroundColor(0xFFDDDDDD);

        for (int i = 0; i < items.length; i++){

            TextView textView = new TextView(anchorActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == items.length - 1){
                layoutParams.topMargin = lastItemSpacing;
            }else{
                layoutParams.topMargin = itemSpacing;
            }
            textView.setMinHeight(itemMinHeight);
            textView.setLayoutParams(layoutParams);
            // Colours are chosen by position, with near-black as the fallback. With three items
            // and a two-entry array, the third row gets 0xFF111111.
            textView.setTextColor(textColors == null || textColors.length <= i ? 0xFF111111 : textColors[i]);
            textView.setTextSize(14f);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(0xFFFFFFFF);
            textView.setText(items[i]);

            // Copied into an effectively final local so the lambda captures this row's index.
            final int finalI = i;
            textView.setOnClickListener(v -> {
                listener.onOptionSelected(finalI);
                dismiss();
            });

            container.addView(textView);
        }

        itemsBuilt = true;
    }

    public void showPopup(){
        if (!itemsBuilt)buildItems();

        setContentView(container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Transparent, so only the rows and the gray gaps between them are visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(true);
        setFocusable(true);

        setAnimationStyle(R.style.pop_translate_from_bottom);

        /** 变暗效果*/
        setOnDismissListener(() -> MscTools.setWindowAlpha(anchorActivity.getWindow(), 1f));

        showAtLocation(anchorActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dimming happens after the popup is shown, and the dismiss listener set above reverses
        // it.
        MscTools.setWindowAlpha(anchorActivity.getWindow(), 0.7f);
    }
}
