/*
 * Builds the pieces a mention is made of. createSpanInfo records a range, its text and a user
 * object. createLabel draws mention text as a bitmap at this view's text size through
 * CloudEditText.drawLabel, and createImageSpan wraps a drawable in a CloudEditText.MentionSpan.
 * The add, load and create variants each forward to one of these with the same arguments, so
 * either name gives the same result.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that shows "@name" mentions as label images, each carrying the user it names.
 */
public class CloudTextView extends AppCompatTextView {

    /** One mention: its range, its text and the user data (uid, username). */
    public static class ImageSpanInfo {
        public int start;
        public int end;
        public int index;
        public CharSequence text;
        public CharSequence url;
        public Object tag;
        public Object span;
        public Object data;
    }

    public CloudTextView(Context context) {
        super(context);
    }

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a new record and leaves the view's text untouched. The text also fills url and start
     * also fills index. The one data object is shared by tag, span and data, so a change made to
     * it shows through all three fields.
     */
    public ImageSpanInfo createSpanInfo(int start, int end, CharSequence text, Object data) {
        ImageSpanInfo info = new ImageSpanInfo();
        info.start = start;
        info.end = end;
        info.index = start;
        info.text = text;
        info.url = text;
        info.tag = data;
        info.span = data;
        info.data = data;
        return info;
    }

    public ImageSpanInfo addImageSpan(int start, int end, CharSequence text, Object data) {
        return createSpanInfo(start, end, text, data);
    }

    public ImageSpanInfo createMentionSpan(int start, int end, CharSequence text, Object data) {
        return createSpanInfo(start, end, text, data);
    }

    /** The mention text as a label bitmap at this view's text size. */
    public Bitmap createLabel(Context context, String text) {
        return CloudEditText.drawLabel(text, getTextSize());
    }

    /**
     * The context is passed on but not read by createLabel, which uses only the text and the
     * view's text size.
     */
    public Bitmap loadImage(Context context, String text) {
        return createLabel(context, text);
    }

    public Bitmap loadEmoji(Context context, String text) {
        return createLabel(context, text);
    }

    public Object createImageSpan(Drawable drawable, String text, Object data) {
        return new CloudEditText.MentionSpan(drawable, text, data);
    }

    public Object createSpan(Drawable drawable, String text, Object data) {
        return createImageSpan(drawable, text, data);
    }
}
