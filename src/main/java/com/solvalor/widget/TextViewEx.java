/*
 * Draws two bands of three one-pixel grey vertical lines down the left edge before the normal
 * text, at x 0 to 2 and 5 to 7 with the default counts. The constructor pads the left side past
 * these lines, so the text starts clear of them.
 */
package com.solvalor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvalor.sdk.utils.ImageUtils;

public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// The left padding is LINE_COUNT times two plus LINE_GAP pixels, 8 with the defaults,
		// converted to dp, plus 2 dp, then back to pixels. It is fixed at construction, so later
		// changes to the statics leave it unchanged.
		setPadding(ImageUtils.dpToPx(context, ImageUtils.pxToDp(context, LINE_COUNT * 2 + LINE_GAP) + 2.0F), 0, 0, 0);
	}
	
	public TextViewEx(Context context)
	{
		this(context, null);
	}
	
	public TextViewEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	static public int LINE_COUNT = 3;
	static public int LINE_GAP = 2;
	Bitmap bitmap = null;
	@Override
	protected void onDraw(Canvas canvas) {
		
		Paint paint = new Paint();
		paint.setColor(0xFFB6B6B6);
		for(int i=0; i<LINE_COUNT; i++)
		{
			canvas.drawLine(i, 0, i, getHeight(), paint);
		}
		for(int i=0; i<LINE_COUNT; i++)
		{
			canvas.drawLine(LINE_COUNT + LINE_GAP + i, 0, LINE_COUNT + LINE_GAP + i, getHeight(), paint);
		}
		
		super.onDraw(canvas);
	}
}
