/*
 * A TextView subclass with the two standard view constructors, plus a shared LinkMovementMethod
 * that acts only on touches landing on a ClickableSpan. The movement method turns the touch point
 * into a character offset in the laid-out text, highlights the link on press and fires it on
 * release; any other touch is reported as not handled.
 */
package com.solvalor.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** A TextView whose links take taps while other taps go on to its parent (a list row). */
public class TextViewFixTouchConsume extends TextView {

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Handles taps on links only. */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * Created lazily on the first getInstance call and shared by every TextView that uses it.
		 */
		private static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			if (instance == null)
				instance = new LocalLinkMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only press and release are handled here; moves, cancels and other actions are
			// reported as not handled.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
				return false;
			// Moves the touch point from view coordinates into layout coordinates: a tap at x=100
			// with a total left padding of 20 and no scroll gives x=80.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			// The layout is null until the text has been laid out, so early touches are not
			// handled.
			if (layout == null)
				return false;
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			// A zero-length range at the offset returns the spans that cover that character.
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) {
				// Clears any highlight left by an earlier press when the touch misses every link.
				Selection.removeSelection(buffer);
				return false;
			}
			// When spans overlap, only the first one returned is used, both for the highlight and
			// for the click.
			if (action == MotionEvent.ACTION_UP)
				links[0].onClick(widget);
			else
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			return true;
		}
	}
}
