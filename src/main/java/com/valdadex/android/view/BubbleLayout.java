/*
 * Paints a translucent black rounded box with a downward arrow behind its children, adding the
 * arrow's height to the bottom padding so children stay inside the box.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valdadex.android.util.MscTools;

/**
 * A speech bubble: a rounded box with a small arrow at the middle of its bottom edge, behind the
 * child views.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrow;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the bubble is never painted.
        setWillNotDraw(false);
        paint.setColor(0xCC000000);
        arrow = MscTools.dpToPx(context, 6);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // Example: 200 by 100 px with an 18 px arrow gives a box 200 by 82 with corner radius 18,
        // and a triangle from x 82 to 118 whose tip sits at y 100.
        float h = getHeight() - arrow;
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), arrow, arrow, Path.Direction.CW);
        path.moveTo(w / 2 - arrow, h);
        path.lineTo(w / 2, h + arrow);
        path.lineTo(w / 2 + arrow, h);
        path.close();
        canvas.drawPath(path, paint);
        // The bubble is painted before super.onDraw and the children, so it stays behind them.
        super.onDraw(canvas);
    }
}
