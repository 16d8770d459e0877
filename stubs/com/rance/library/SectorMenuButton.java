// Stand-in for FloatingActionMenu's com.rance.library.SectorMenuButton; no registry serves it. The first
// button is the main one, in the bottom right corner; tapping it opens or closes the others on a
// quarter circle above and left of it; wrapped to its content, the view takes the size of that circle.
package com.rance.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SectorMenuButton extends FrameLayout {
    private static final int DURATION = 200;

    private final List<ImageView> buttons = new ArrayList<ImageView>();
    private ButtonEventListener listener;
    private boolean expanded;

    public SectorMenuButton(Context context) {
        this(context, null);
    }

    /**
     * Only the base FrameLayout reads attrs; the library's own menu attributes (button sizes,
     * gaps, angles, animation duration, main-button rotation) are not applied, and this stub uses
     * fixed 48 dp buttons, a 100 dp radius, 200 ms animations and a 45 degree turn.
     */
    public SectorMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public void setButtonDatas(List<ButtonData> datas) {
        removeAllViews();
        buttons.clear();
        expanded = false;
        int size = dp(48);
        for (int i = datas.size() - 1; i >= 0; i--) {
            ButtonData data = datas.get(i);
            ImageView button = new ImageView(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(data.getBackgroundColor());
            button.setBackground(bg);
            button.setImageResource(data.getIconResId());
            int pad = dp(data.getIconPaddingDp());
            button.setPadding(pad, pad, pad, pad);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(index);
                }
            });
            LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            lp.rightMargin = lp.bottomMargin = dp(16);
            addView(button, lp);
            if (i > 0) button.setVisibility(GONE);
            buttons.add(0, button);
        }
    }

    /** Wrapped to its content, the view is as large as the open quarter circle. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = dp(16 + 48 + 100 + 16);
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(side, widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(side, heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void onButtonClick(int index) {
        if (index == 0) {
            if (expanded) collapse(); else expand();
        } else {
            collapse();
        }
        if (listener != null) listener.onButtonClicked(index);
    }

    public void expand() {
        if (expanded || buttons.size() < 2) return;
        expanded = true;
        float radius = dp(100);
        int count = buttons.size() - 1;
        for (int i = 1; i < buttons.size(); i++) {
            double angle = count == 1 ? Math.PI * 3 / 4 : Math.PI / 2 + (Math.PI / 2) * (i - 1) / (count - 1);
            ImageView b = buttons.get(i);
            b.setVisibility(VISIBLE);
            b.animate().translationX((float) (radius * Math.cos(angle))).translationY((float) (-radius * Math.sin(angle)))
                    .setDuration(DURATION).start();
        }
        buttons.get(0).animate().rotation(45).setDuration(DURATION).start();
        if (listener != null) listener.onExpand();
    }

    public void collapse() {
        if (!expanded) return;
        expanded = false;
        for (int i = 1; i < buttons.size(); i++) {
            final ImageView b = buttons.get(i);
            b.animate().translationX(0).translationY(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!expanded) b.setVisibility(GONE);
                }
            }).start();
        }
        buttons.get(0).animate().rotation(0).setDuration(DURATION).start();
        if (listener != null) listener.onCollapse();
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
