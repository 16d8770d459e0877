/*
 * An EditText where emoji keys and user mentions are inserted as text covered by image spans. A
 * mention is the text "@username " drawn as a bitmap label, and its span keeps a copy of the user
 * map; getAllReturnStringList reads these copies back in text order. A text watcher keeps mentions
 * whole: an edit that removes part of a mention's text is followed by deleting the rest of it.
 * Emoji keys become their code from StringUtils, so the text stays plain while the field shows the
 * image.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comment input: emoji keys are inserted as their code drawn as the emoji, and each "@name "
 * mention as one image that deletes as a unit and carries the user it names.
 */
public class CloudEditText extends AppCompatEditText {

    public static class MentionSpanInfo {
        public int start;
        public int end;
        public CharSequence text;
        public Object tag;
    }

    /** An image span that carries its mention's data (uid, username). */
    public static class MentionSpan extends ImageSpan {
        public final Object tag;

        public MentionSpan(Drawable drawable, String source, Object tag) {
            super(drawable, source, ImageSpan.ALIGN_BASELINE);
            this.tag = tag;
        }
    }

    /** The mentions that the edit under way cuts into; after it, the rest of each goes too. */
    private final List<MentionSpan> cutMentions = new ArrayList<>();

    {
        // The instance initializer runs for every constructor, so each instance gets the watcher.
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A pure insertion removes no text and cannot cut a mention.
                if (count == 0) return;
                Spanned text = (Spanned) s;
                for (MentionSpan span : text.getSpans(start, start + count, MentionSpan.class)) {
                    // A span lying wholly inside the replaced range goes with its text; only a
                    // span reaching past either end is kept, for deletion of its rest.
                    if (text.getSpanStart(span) < start || text.getSpanEnd(span) > start + count) cutMentions.add(span);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each delete runs this watcher again; taking a span off the list before deleting
                // keeps the nested call from handling it twice.
                while (!cutMentions.isEmpty()) {
                    MentionSpan span = cutMentions.remove(0);
                    // A span no longer attached to the text gives -1 and is skipped.
                    if (s.getSpanStart(span) >= 0) s.delete(s.getSpanStart(span), s.getSpanEnd(span));
                }
            }
        });
    }

    public CloudEditText(Context context) {
        super(context);
    }

    public CloudEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(null, bitmap);
    }

    public static Drawable toDisplayDrawable(Bitmap bitmap) {
        return toDrawable(bitmap);
    }

    /** The text drawn as a label bitmap in the mention colour, at the given text size. */
    static Bitmap drawLabel(String text, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(0xFF4A7FB8);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width and height are at least 1, since a bitmap cannot be created with a zero size.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A baseline at minus the ascent puts the top of the tallest glyphs at the bitmap's top
        // edge; an ascent of -39 and descent of 10.2 give a 50 px high bitmap with the baseline at
        // 39.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    public MentionSpanInfo addMention(int start, int end, String text, Object data) {
        MentionSpanInfo info = new MentionSpanInfo();
        info.start = start;
        info.end = end;
        info.text = text;
        info.tag = data;
        return info;
    }

    public Bitmap buildMentionBitmap(Context context, String text) {
        return drawLabel(text, getTextSize());
    }

    public Object createMentionSpan(Drawable drawable, String text, Object tag) {
        return new MentionSpan(drawable, text, tag);
    }

    /** Inserts "@username " for the user {uid, username} at the cursor. */
    public void insertMention(Map<String, String> user) {
        String text = "@" + user.get("username") + " ";
        BitmapDrawable drawable = (BitmapDrawable) toDrawable(buildMentionBitmap(getContext(), text));
        // ImageSpan draws the drawable within its bounds, so they are set to the bitmap's own
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString span = new SpannableString(text);
        // The span covers the trailing space too, so deleting that space removes the whole
        // mention; the user map is copied, so later changes to the caller's map do not reach the
        // span.
        span.setSpan(new MentionSpan(drawable, text, new HashMap<>(user)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insert(span);
    }

    /** The users mentioned in the text now, in text order. */
    @SuppressWarnings("unchecked")
    public List<HashMap<String, String>> getAllReturnStringList() {
        List<HashMap<String, String>> users = new ArrayList<>();
        Editable text = getText();
        if (text == null) return users;
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        // Sorted by span start so users come in text order whatever order getSpans returns.
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (MentionSpan span : spans) {
            if (span.tag instanceof Map) users.add(new HashMap<>((Map<String, String>) span.tag));
        }
        return users;
    }

    /** Inserts the code of an emoji key at the cursor, drawn as the emoji. */
    public void insertKey(int drawableId) {
        String code = StringUtils.emojiCode(getContext(), drawableId);
        if (code == null) return;
        Drawable drawable = getResources().getDrawable(drawableId);
        // The same 18 dp as StringUtils.toSpannable, so emoji match in the input and in shown
        // comments.
        int size = MscTools.dpToPx(getContext(), 18);
        drawable.setBounds(0, 0, size, size);
        SpannableString span = new SpannableString(code);
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insert(span);
    }

    public void insertEmoji(int drawableId) {
        insertKey(drawableId);
    }

    private void insert(CharSequence text) {
        Editable editable = getText();
        if (editable == null) return;
        // With no cursor the selection is -1 and becomes 0, so text goes at the start; min and max
        // order a backwards selection. Replacing a selection runs the watcher, so a mention it
        // cuts is deleted whole.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }
}
