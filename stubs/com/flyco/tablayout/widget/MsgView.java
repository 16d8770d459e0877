// Stand-in for FlycoTabLayout's com.flyco.tablayout.widget.MsgView: a TextView badge on a rounded,
// optionally stroked background.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class MsgView extends TextView {
    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor = 0xFFF43530;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        // The attrs reach only TextView here; the library's MsgView also reads its mv_ attributes
        // for colour, corner radius and stroke.
        super(context, attrs);
        setTextColor(0xFFFFFFFF);
        applyBackground();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyBackground();
    }

    /** Radius in dp. */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = dp(cornerRadius);
        applyBackground();
    }

    /** Width in dp. */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = dp(strokeWidth);
        applyBackground();
    }

    private void applyBackground() {
        background.setColor(backgroundColor);
        background.setCornerRadius(cornerRadius);
        background.setStroke(strokeWidth, strokeColor);
        setBackground(background);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
