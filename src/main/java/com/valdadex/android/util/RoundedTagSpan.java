package com.valdadex.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a small badge in a rounded box: filled in the box colour with the text colour
 * on it, or (outlined) a box outline with the text inside. The badge text is drawn at 80% of the
 * line's size unless frozen at the full size.
 */
public class RoundedTagSpan extends ReplacementSpan {
    private final int boxColor;
    private final int textColor;
    private final float radius;
    private final boolean outlined;
    private final boolean freeze;

    public RoundedTagSpan(int boxColor, int textColor, float radius, boolean outlined) {
        this(boxColor, textColor, radius, outlined, false);
    }

    public RoundedTagSpan(int boxColor, int textColor, float radius, boolean outlined, boolean freeze) {
        this.boxColor = boxColor;
        this.textColor = textColor;
        this.radius = radius;
        this.outlined = outlined;
        this.freeze = freeze;
    }

    private Paint badgePaint(Paint paint) {
        Paint p = new Paint(paint);
        if (!freeze) p.setTextSize(paint.getTextSize() * 0.8f);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = badgePaint(paint);
        return Math.round(p.measureText(text, start, end) + radius * 4);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = badgePaint(paint);
        float width = p.measureText(text, start, end) + radius * 2;
        Paint.FontMetrics fm = p.getFontMetrics();
        float boxTop = y + fm.ascent - radius / 2;
        float boxBottom = y + fm.descent + radius / 2;
        RectF box = new RectF(x + radius / 2, boxTop, x + radius / 2 + width, boxBottom);
        Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(boxColor);
        boxPaint.setStyle(outlined ? Paint.Style.STROKE : Paint.Style.FILL);
        boxPaint.setStrokeWidth(Math.max(1f, radius / 3));
        canvas.drawRoundRect(box, radius, radius, boxPaint);
        p.setColor(textColor);
        canvas.drawText(text, start, end, x + radius * 1.5f, y, p);
    }
}
