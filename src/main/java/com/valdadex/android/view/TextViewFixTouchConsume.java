/*
 * Lets a TextView with clickable spans pass touches that miss a link on to its parent.
 * FixLinkMovementMethod maps each down or up event to a character offset, then clicks or
 * highlights a ClickableSpan found there and flags the view. onTouchEvent clears the flag before
 * delegating and, while consumeEvent is true, reports the event as handled only when the flag was
 * set.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 处理文本中链接的点击事件，仅在点中链接时消费touch事件。
 */
public class TextViewFixTouchConsume extends AppCompatTextView
{
	/**
	 * Set by FixLinkMovementMethod during super.onTouchEvent when the touch lands on a link.
	 */
	boolean linkClicked;
	boolean consumeEvent = true;// 是否只在点中链接时消费touch事件

	public TextViewFixTouchConsume(Context context)
	{
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean hasFocusable()
	{
		// Reporting no focusable content lets a containing list row still take focus and clicks.
		return false;
	}

	/**
	 * With consumeEvent true, a move event or a touch off a link returns false, so the parent can
	 * handle it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// reset linkclicked
		linkClicked = false;
		// let the movement method handle the touch events
		boolean res = super.onTouchEvent(event);
		// check if linkClicked was set
		return consumeEvent ? linkClicked : res;
	}

	static public class FixLinkMovementMethod extends LinkMovementMethod
	{
		/**
		 * Created on the first call and reused afterwards.
		 */
		static FixLinkMovementMethod instance;

		public static FixLinkMovementMethod getInstance()
		{
			if (instance == null)
				instance = new FixLinkMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
		{
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
			{
				int x = (int)event.getX();
				int y = (int)event.getY();

				// Converts view coordinates to text-layout coordinates: padding is subtracted and
				// scroll is added, e.g. y 100 with 20 padding and 50 scroll gives 130.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range returns the spans that cover this character offset.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0)
				{
					if (action == MotionEvent.ACTION_UP)
					{
						// Only the first span found is clicked if several overlap.
						link[0].onClick(widget);
					}
					else if (action == MotionEvent.ACTION_DOWN)
					{
						// Down highlights the link's text range as touch feedback.
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}

					if (widget instanceof TextViewFixTouchConsume)
					{
						((TextViewFixTouchConsume)widget).linkClicked = true;
					}
					return true;
				}
				else
				{
					// A touch off a link clears any highlight and leaves scrolling to Touch, while
					// returning false so the view is not marked as handled.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			return Touch.onTouchEvent(widget, buffer, event);

		}

	}

}
