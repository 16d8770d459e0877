/*
 * startShimmer runs a repeating ValueAnimator from 0 to 1, stores its value in progress and
 * redraws the view each frame. dispatchDraw draws the children into a layer, then multiplies them
 * by a horizontal alpha gradient placed by progress. The band is drawn only while showing is set
 * by showShimmer; stopShimmer clears it and drops the animator.
 */
package com.valdadex.android.view.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws its children (the placeholder rows of a loading screen) with a band of lower alpha that
 * sweeps across from left to right while the shimmer runs.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShimmerConfig config = new ShimmerConfig.AlphaBuilder().build();
    private ValueAnimator animator;
    private float progress;
    private boolean showing;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // DST_IN keeps what is already drawn, scaled by the alpha of the paint's gradient, so the
        // full-size rectangle acts as a mask over the children.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public ShimmerFrameLayout setShimmer(ShimmerConfig config) {
        this.config = config;
        if (animator != null) {
            stopShimmer();
            // Rebuilds the animator so the new config's duration is used.
            startShimmer();
        }
        return this;
    }

    public void startShimmer() {
        if (animator != null && animator.isStarted()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        showing = false;
        invalidate();
    }

    /** Shows the shimmer, started at once when startShimmer is true. */
    public void showShimmer(boolean startShimmer) {
        showing = true;
        if (startShimmer) startShimmer();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!showing || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Drawing into a layer keeps the DST_IN mask on the children only, not on whatever lies
        // under this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // The alpha goes in the top byte of a colour with zero RGB; for example 0.5 gives 127
        // shifted left 24 bits.
        int base = (int) (config.baseAlpha * 255) << 24;
        int high = (int) (config.highlightAlpha * 255) << 24;
        float band = getWidth() / 2f;
        // The band is half the width and travels from fully left of the view to fully right. For
        // width 400, x runs from -200 at progress 0 to 400 at progress 1, and CLAMP paints base
        // alpha outside it.
        float x = -band + progress * (getWidth() + band);
        maskPaint.setShader(new LinearGradient(x, 0, x + band, 0, new int[]{base, high, base}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cancelled animator is kept but no longer started, so a later startShimmer builds a
        // new one.
        if (animator != null) animator.cancel();
    }
}
