/*
 * Shows a block of text cut to foldLines lines, with a toggle label under it that animates the
 * whole layout's height between the folded and the full height. setText sets needMeasure, and the
 * next onMeasure measures the text without a line limit, stores its full height in
 * collapsedHeight, clamps it to foldLines when folded and shows the toggle. A posted task then
 * records extraHeight and expandedHeight from the folded layout. The toggle's click listener is
 * set in onFinishInflate, which the framework calls after XML inflation. FoldAnimation resizes the
 * layout frame by frame, and while it runs onInterceptTouchEvent takes all touches away from the
 * children.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.TapOnlyTouchUtil;

/**
 * 带有展开收起功能的TextView
 */

public class MscFoldLineTextViewEx extends LinearLayout {
    //设定折叠的行数
    int foldLines = 3;
    //设定动画时长,单位毫秒
    int animDuration = 300;

    private TextView contentView;
    private TextView toggleView;

    //收起和展开的监听器
    OnFoldListener listener;

    //文本变更后需要重新测量
    boolean needMeasure = false;

    //文本完全展开时的高度
    int collapsedHeight = 0;
    //是否处于收起状态
    boolean folded = true;
    //收起状态下整个布局的高度
    int expandedHeight = 0;
    //总高度和contentView高度的差值,用来控制动画
    int extraHeight = 0;

    //动画中的标志
    boolean animating = false;

    public MscFoldLineTextViewEx(Context context) {
        this(context, null);
    }

    public MscFoldLineTextViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MscFoldLineTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Height of the laid-out text: the top of the line after the last line, which includes the
     * extra line spacing, plus the compound paddings. getLayout() is only non-null after the
     * TextView has been measured.
     */
    private int getTextHeight(TextView textView) {
        return textView.getLayout().getLineTop(textView.getLineCount()) + textView.getCompoundPaddingBottom() + textView.getCompoundPaddingTop();
    }

    /**
     * Children are added content first, then toggle, so the vertical layout puts the toggle under
     * the text.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#111111"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // When maxLines clamps the text, the last visible line ends with an ellipsis.
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setLineSpacing(MscTools.dpToPx(context, 7), 1.0f);
        addView(contentView);

        // The toggle starts with no visibility change, but onMeasure hides it unless the text has
        // more than foldLines lines.
        LayoutParams toggleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleParams.gravity = Gravity.RIGHT;
        toggleView = new TextView(context);
        toggleView.setLayoutParams(toggleParams);
        toggleView.setTextColor(Color.parseColor("#777777"));
        toggleView.setPadding(0, MscTools.dpToPx(context, 10), 0, 0);
        TapOnlyTouchUtil.setTapOnlyTouchListener(toggleView);
        toggleView.setText("展开全部");
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // setCompoundDrawables uses the bounds exactly as set, so they must be set here; the top
        // edge starts 4px down.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.open_close_icon, null);
        drawable.setBounds(0, 4, MscTools.dpToPx(context, 13), MscTools.dpToPx(context, 15));
        toggleView.setCompoundDrawablePadding(MscTools.dpToPx(context, 3));
        toggleView.setCompoundDrawables(null, null, drawable, null);

        addView(toggleView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state first, so the branch below handles the state being entered.
                // Folding targets expandedHeight, the folded layout height. Unfolding targets
                // collapsedHeight + extraHeight: for example, a 400px text with a 60px toggle area
                // gives 460.
                folded ^= true;
                Animation anim;
                if (folded) {
                    toggleView.setText("展开全部");
                    toggleView.setSelected(false);
                    if (listener != null) {
                        listener.onFoldChanged(true);
                    }
                    anim = new FoldAnimation(getHeight(), expandedHeight);
                } else {
                    toggleView.setText("收起");
                    toggleView.setSelected(true);
                    if (listener != null) {
                        listener.onFoldChanged(false);
                    }
                    anim = new FoldAnimation(getHeight(), collapsedHeight + extraHeight);
                }
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The final height is already in the layout params written by
                        // applyTransformation, so clearing the finished animation keeps the new
                        // size.
                        clearAnimation();
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Cancels any animation that is still attached before the new one starts from the
                // current getHeight().
                clearAnimation();
                startAnimation(anim);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while animating takes the touch stream from the children, so the toggle
        // can't be tapped again mid-animation.
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // No pending text change, or hidden: keep the normal measurement.
        if (getVisibility() == GONE || !needMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Reset first, so this two-pass work runs once per setText.
        needMeasure = false;
        // Hiding the toggle and lifting the line limit make the first pass report the true line
        // count.
        toggleView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        //测量一次
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //如果行数没有超过设定值,则无需折叠
        if (contentView.getLineCount() <= foldLines) {
            // Example: with foldLines 3, a 2-line text returns here, leaving the toggle GONE and
            // the text unclamped.
            return;
        }
        //计算完整文本的高度
        collapsedHeight = getTextHeight(contentView);
        //如果是收起状态,把行数设定为foldLines行
        if (folded) {
            // When unfolded, the text stays unclamped and only the toggle is added back.
            contentView.setMaxLines(foldLines);
        }
        //测量第二次
        toggleView.setVisibility(VISIBLE);
        // The second pass measures the folded layout with the toggle shown.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (folded) {
            // Posted so that it runs after layout, when getHeight() and contentView.getHeight()
            // reflect the folded size. extraHeight is then the space taken by the toggle and its
            // padding. These values are only refreshed while folded.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    extraHeight = getHeight() - contentView.getHeight();
                    expandedHeight = getMeasuredHeight();
                }
            });
        }
    }

    /**
     * The flag is set before setText so that the layout pass setText triggers redoes the fold
     * measurement.
     */
    public void setText(String text) {
        needMeasure = true;
        contentView.setText(text);
    }

    public void setListener(OnFoldListener listener) {
        this.listener = listener;
    }

    /**
     * Interpolates the layout height from startHeight to endHeight over animDuration milliseconds.
     */
    private class FoldAnimation extends Animation {
        int startHeight = 0;
        int endHeight = 0;

        public FoldAnimation(int startHeight, int endHeight) {
            setDuration(animDuration);
            this.startHeight = startHeight;
            this.endHeight = endHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example: start 200, end 460 and interpolatedTime 0.5 give 330.
            int height = (int) (startHeight + interpolatedTime * (endHeight - startHeight));
            // The text gets the height minus extraHeight, so the toggle keeps its room at every
            // frame.
            contentView.setMaxHeight(height - extraHeight);
            // The height is written into the layout params, so it stays fixed after the animation
            // ends.
            getLayoutParams().height = height;
            requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Called from the click handler with the new folded state, before the animation starts.
     */
    public interface OnFoldListener {
        void onFoldChanged(boolean isFolded);
    }
}
