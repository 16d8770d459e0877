/*
 * A horizontal row, aligned to the bottom, with small grey right-aligned text followed by a 15dp
 * square icon, padded on top, bottom and right. The icon comes from an integer attribute read from
 * the msc_list_icon styleable. Values 1 to 4 pick one of four drawables, and any other value
 * leaves the icon empty until setImageViewResource is called.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

/**
 * 文本在左边 图标在右边, 并有个外边距的自定义控件
 */

public class MscListIconView extends LinearLayout {
    private TextView textView;
    private ImageView iconView;

    private int iconType;

    public MscListIconView(Context context) {
        this(context, null);
    }

    public MscListIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MscListIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // iconType is read from index 1 of the styleable, with 0 (no icon) as the default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.msc_list_icon);
        iconType = typedArray.getInt(1, 0);

        typedArray.getInt(0, 0);
        // The array is recycled before initView, which needs only the copied iconType.
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        // Example: at density 2 the icon is 30px, the vertical padding 10px, and the icon's left
        // margin (line below) 6px.
        int iconHeight = MscTools.dpToPx(context, 15);
        int iconMargin = iconHeight / 3;
        setPadding(0, iconMargin, MscTools.dpToPx(context, 16), iconMargin);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView = new TextView(context);
        // Dropping the font padding and using a -1dp bottom padding move the text closer to the
        // icon's bottom edge.
        textView.setIncludeFontPadding(false);
        textView.setPadding(0, 0, 0, -MscTools.dpToPx(context, 1));
        textView.setLayoutParams(params);
        // A 30dp minimum width with right gravity keeps short texts such as small counts ending
        // right beside the icon.
        textView.setMinWidth(MscTools.dpToPx(context, 30));
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(Color.parseColor("#cccccc"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        iconView = new ImageView(context);
        LayoutParams params2 = new LayoutParams(iconHeight, iconHeight);
        params2.leftMargin = iconHeight / 5;
        iconView.setLayoutParams(params2);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (iconType > 0) {
            if (iconType == 1) {
                iconView.setImageResource(R.drawable.selector_list_icon_fav);
            } else if (iconType == 2) {
                iconView.setImageResource(R.drawable.selector_list_icon_zan);
            } else if (iconType == 3) {
                iconView.setImageResource(R.drawable.comment_unselect);
            } else if (iconType == 4) {
                iconView.setImageResource(R.drawable.vote_unselect);
            }
        }

        addView(textView);
        addView(iconView);
    }

    /**
     * Replaces whichever icon the attribute chose.
     */
    public void setImageViewResource(int res) {
        iconView.setImageResource(res);
    }

    /**
     * Passes the text through StringUtils.nullToDefault with an empty default before display.
     */
    public void setText(String text) {
        textView.setText(StringUtils.nullToDefault(text, ""));
    }
}
