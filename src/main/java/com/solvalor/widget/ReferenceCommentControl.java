/*
 * Lays out a quoted-comment block: a vertical line image beside a text view, both added in code at
 * construction. onMeasure stretches the line to the block's height and sizes the text to the width
 * left over, so callers only set the text, its size and its color through the setters.
 */
package com.solvalor.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.ImageUtils;

public class ReferenceCommentControl extends RelativeLayout {

	public ReferenceCommentControl(Context context, AttributeSet attrs,int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		initViews();
	}
	
	public ReferenceCommentControl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * Sizes taken in the last onMeasure, reused there for sizing the children.
	 */
	public int width = 0;
	public int height = 0;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		if(height == 0){
			for(int i=0; i<getChildCount(); i++)
			{
				View child = getChildAt(i);
				if(child.getMeasuredHeight() <= 0){
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}
				int h = child.getMeasuredHeight();
				if(h > height){
					height = h;
				}
			}
		}
		setMeasuredDimension(width, height);
		
		for(int i=0; i<getChildCount(); i++)
		{
			View child = getChildAt(i);
			if(child instanceof ImageView)
			{
				// Each image child is set to the block height; layout params are reassigned only
				// when the value differs, since setLayoutParams requests another layout.
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if(lp == null)
					continue;
				if(lp.height == height)
					continue;
				lp.height = height;
				child.setLayoutParams(lp);
			}
			else if(child instanceof TextView)
			{
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if(lp == null)
					continue;
				
				// Control width minus line image width minus the text's margins, for example
				// 300 − 4 − 10 = 286.
				int childWidth = width - lineImage.getMeasuredWidth() - (lp.leftMargin + lp.rightMargin);
				if(lp.width == childWidth)
					continue;
				lp.width = childWidth;
				child.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
	}
	
	public ImageView lineImage = null;
	public TextView contentText = null;
	public void initViews(){
		// The line is wrap-content and drawn with FIT_XY, so it stretches once onMeasure sets its
		// height; the text gets a 10 dp left margin.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineImage = new ImageView(getContext());
		lineImage.setImageResource(R.drawable.reply_line);
		lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(lineImage, lp);
		
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentText = new TextView(getContext());
		lp.leftMargin = ImageUtils.dpToPx(getContext(), 10);
		addView(contentText, lp);
	}

	public void set_text(SpannableString content){
		contentText.setText(content);
	}
	
	public void set_text_size(int sp){
		contentText.setTextSize(sp);
	}
	
	public void set_text_color(int color){
		contentText.setTextColor(color);
	}
}
