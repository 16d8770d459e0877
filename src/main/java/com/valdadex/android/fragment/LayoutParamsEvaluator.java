package com.valdadex.android.fragment;

import android.animation.TypeEvaluator;
import android.widget.FrameLayout;

/**
 * Animates a view's frame between two FrameLayout.LayoutParams: size and left/top margins move
 * linearly with the fraction (PhotoViewDialog's grow and shrink between the source view and the
 * full screen).
 */
class LayoutParamsEvaluator implements TypeEvaluator<FrameLayout.LayoutParams> {

    @Override
    public FrameLayout.LayoutParams evaluate(float fraction, FrameLayout.LayoutParams start, FrameLayout.LayoutParams end) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (start.width + (end.width - start.width) * fraction),
                (int) (start.height + (end.height - start.height) * fraction));
        params.leftMargin = (int) (start.leftMargin + (end.leftMargin - start.leftMargin) * fraction);
        params.topMargin = (int) (start.topMargin + (end.topMargin - start.topMargin) * fraction);
        return params;
    }
}
