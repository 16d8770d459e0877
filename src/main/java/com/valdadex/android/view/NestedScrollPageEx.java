/*
 * Turns over-pulls at the top and bottom of a NestedScrollView into previous- and next-page
 * requests, and reports the scroll offset as an alpha from 0 to 255. setup binds the header and
 * footer views and the listener, and setEnableLast and setEnableNext switch each direction on.
 * dispatchTouchEvent follows the drag. Pulling down at the top grows headerLayout, and pulling up
 * at the bottom grows footerLayout, but only if next is enabled; each grows by the finger distance
 * divided by 3. Crossing the threshold flips the arrow and label. On release, a collapse animates
 * the height back to 0 and fires onPrevPage or onNextPage if the pull was past the threshold.
 */
package com.valdadex.android.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.VibratorUtil;

/**
 * 带有手势下拉和上拉的 分页 变色滚动 控件
 */
public class NestedScrollPageEx extends NestedScrollView {
    private Context context;
    private OnPageScrollListener scrollListener = null;

    private TextView footerText;
    private View footerLayout;
    private ImageView footerArrow;
    private TextView headerText;
    private ImageView headerArrow;
    private LinearLayout headerLayout;

    //alpha值变化初始高度
    private int alphaStart = 20;
    //alpha值变化结束高度
    private int alphaEnd = 300;

    /**
     * Finger Y where the current pull began. It is captured on the first pull move, while dragging
     * is still false.
     */
    private float startY = 0;
    private Boolean dragging = false;
    //下一页是否启用
    private boolean nextEnabled = false;
    //上一页是否启用
    @SuppressWarnings("FieldCanBeLocal")
    private boolean lastEnabled = false;
    //拉到底 是否切换下一篇 的阀值
    private int footerThreshold = 60;
    /**
     * Stays 0 until bindViews converts headerThresholdDp.
     */
    private int headerThreshold;

    /**
     * Dp values that bindViews converts to the pixel thresholds. The 60 above is replaced by the
     * conversion of footerThresholdDp.
     */
    private int headerThresholdDp = 50;
    private int footerThresholdDp = 40;

    private int childHeight;
    private int viewHeight;

    //上拉滑动的高度
    private int footerPullDistance;
    //下拉滑动的高度
    private int headerPullDistance;

    //用于存放滚动范围（将决定 footerLayout 何时出现）
    private int scrollRange;

    //是否启用触屏
    private boolean touchEnabled = true;

    /**
     * True while the pull is past its threshold; collapse reads these to decide whether to fire a
     * page change.
     */
    private boolean footerExpanded = false;
    private boolean headerExpanded = false;

    //顶部内容的差距
    private int headerOffset;

    /**
     * onPageScrolled receives the old scroll position in its last two arguments, passed from
     * onScrollChanged.
     */
    public interface OnPageScrollListener {
        void onPrevPage();

        /**
         * 透明度变化
         */
        void onAlphaChanged(int newAlpha);

        void onPageScrolled(int scrollX, int scrollY, int clampedX, int clampedY);

        void onNextPage();
    }

    private float downY = 0, downX = 0;
    /**
     * Pull distance is the finger distance divided by this: a 180px finger move gives a 60px
     * header.
     */
    private int headerDragRatio = 3;
    private int footerDragRatio = 3;

    public NestedScrollPageEx(Context context) {
        super(context);
        this.context = context;
    }

    public NestedScrollPageEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NestedScrollPageEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Looks up the fixed ids inside the two views. The thresholds become density-based only here,
     * so they depend on setup receiving both views.
     */
    private void bindViews(View footerView, View headerView) {
        footerThreshold = MscTools.dpToPx(context, footerThresholdDp);
        headerThreshold = MscTools.dpToPx(context, headerThresholdDp);

        footerText = (TextView) footerView.findViewById(R.id.lay_scroll_footerview_text);
        footerLayout = footerView.findViewById(R.id.lay_scroll_footerview_image_parent);
        footerArrow = (ImageView) footerView.findViewById(R.id.lay_scroll_footerview_image);

        headerText = (TextView) headerView.findViewById(R.id.lay_scroll_headerview_text);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.lay_scroll_headerview_image_parent);
        headerArrow = (ImageView) headerView.findViewById(R.id.lay_scroll_headerview_image);
    }

    /**
     * Sets footerExpanded, swaps the label, vibrates on expand and rotates the arrow 180 degrees
     * over 100ms.
     */
    private void animateFooterArrow(boolean expand) {
        ObjectAnimator rotationAnimation;
        if (expand) {
            footerExpanded = true;
            footerText.setText("松开阅读下一篇");
            VibratorUtil.vibrateNow();
            rotationAnimation = ObjectAnimator.ofFloat(footerArrow, "rotation", 0, 180);
        } else {
            footerExpanded = false;
            footerText.setText("上拉阅读下一篇");
            rotationAnimation = ObjectAnimator.ofFloat(footerArrow, "rotation", 180, 0);
        }
        rotationAnimation.setDuration(100).start();
    }

    /**
     * headerExpanded is updated even when last is disabled, but then the label and arrow stay
     * unchanged and there is no vibration.
     */
    private void animateHeaderArrow(boolean expand) {
        ObjectAnimator rotationAnimation;
        if (expand) {
            headerExpanded = true;
            if (!lastEnabled) {
                return;
            }
            headerText.setText("松开阅读上一篇");
            VibratorUtil.vibrateNow();
            rotationAnimation = ObjectAnimator.ofFloat(headerArrow, "rotation", 0, 180);
        } else {
            headerExpanded = false;
            if (!lastEnabled) {
                return;
            }
            headerText.setText("下拉阅读上一篇");
            rotationAnimation = ObjectAnimator.ofFloat(headerArrow, "rotation", 180, 0);
        }
        rotationAnimation.setDuration(100).start();
    }

    /**
     * If the footer views aren't bound, next is forced off, so setEnableNext before setup leaves
     * the footer pull disabled.
     */
    private boolean refreshNextState() {
        if (footerText != null && footerLayout != null && footerArrow != null) {
            if (nextEnabled) {
                footerText.setText("上拉阅读下一篇");
            } else {
                footerText.setText("没有更多了");
            }
            return nextEnabled;
        } else {
            nextEnabled = false;
            return nextEnabled;
        }
    }

    /**
     * Same rule as refreshNextState; in addition, the arrow is hidden while disabled.
     */
    private boolean refreshLastState() {
        if (headerText != null && headerLayout != null && headerArrow != null) {
            headerArrow.setVisibility(lastEnabled ? View.VISIBLE : View.INVISIBLE);
            headerText.setText(lastEnabled ? "下拉阅读上一篇" : "没有更多了");
            return lastEnabled;
        } else {
            lastEnabled = false;
            return lastEnabled;
        }
    }

    /**
     * Shrinks footerLayout from its current height to 0 over 200ms and resets the arrow on the
     * last frame. The footerExpanded check below runs right after start, so it still sees the
     * state at release. scrollRange stays 0 until the next ACTION_DOWN recomputes it.
     */
    private void collapseFooter() {
        ViewGroup.LayoutParams lp = footerLayout.getLayoutParams();
        final float startHeight = footerLayout.getLayoutParams().height;
        final ValueAnimator animator = ObjectAnimator.ofFloat(0, 1).setDuration(200);
        animator.addUpdateListener(anim -> {
            float value = (float) anim.getAnimatedValue();
            lp.height = (int) (startHeight - startHeight * value);
            footerLayout.setLayoutParams(lp);
            if (value == 1.0f) {
                animateFooterArrow(false);
            }
        });
        animator.start();
        if (footerExpanded) {
            scrollRange = 0;
            scrollListener.onNextPage();
        }
    }

    /**
     * Same shrink for headerLayout; onPrevPage fires only if last is enabled and the pull passed
     * the threshold.
     */
    private void collapseHeader() {
        ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
        final float startHeight = headerLayout.getLayoutParams().height;
        final ValueAnimator animator = ObjectAnimator.ofFloat(0, 1).setDuration(200);
        animator.addUpdateListener(anim -> {
            float value = (float) anim.getAnimatedValue();
            lp.height = (int) (startHeight - startHeight * value);
            headerLayout.setLayoutParams(lp);
            if (value == 1.0f) {
                animateHeaderArrow(false);
            }
        });
        animator.start();
        if (lastEnabled && headerExpanded) {
            scrollListener.onPrevPage();
        }
    }

    /**
     * Uses float math so the ratio doesn't truncate. With start 0, alpha falls from 255 as the
     * scroll grows toward end: end 300 at offset 150 gives 127. Otherwise it ramps from 0 at start
     * to 255 at end: 20 to 300 at offset 160 gives 255*140/280 = 127.
     */
    public int calcAlpha(int start, int end) {
        float offset = getScrollY();
        if (start == 0) {
            if (offset >= end) {
                return 255;
            } else {
                return (int) (255 * ((end - offset) / end));
            }
        } else {
            if (offset <= start) {
                return 0;
            } else if (offset >= end) {
                return 255;
            } else {
                return (int) (255 * ((offset - start) / (end - start)));
            }
        }
    }

    /**
     * Maximum scroll of the single child, from measured sizes: a 2000px child in a 1200px view
     * gives 800.
     */
    public void updateScrollRange() {
        childHeight = getChildAt(0).getMeasuredHeight();
        viewHeight = getMeasuredHeight();
        scrollRange = childHeight - viewHeight;
    }

    /**
     * A null listener makes the whole call a no-op. The views are bound only if both are given,
     * and headerContentMargin is added to the header threshold.
     */
    public void setup(View headerView, View footerView, int headerContentMargin, OnPageScrollListener listener) {
        if (listener == null) {
            return;
        }
        if (headerView != null && footerView != null) {
            headerOffset = headerContentMargin;
            bindViews(footerView, headerView);
        }
        scrollListener = listener;
    }

    public void setAlphaRange(int start, int end) {
        alphaStart = start;
        alphaEnd = end;
        // Reports the alpha for the new range at once, without waiting for a scroll.
        if (scrollListener != null) scrollListener.onAlphaChanged(calcAlpha(start, end));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch off, the pull logic is bypassed and plain scrolling still works.
        if (!touchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The bottom edge is only needed for the footer pull, which requires next to
                    // be enabled.
                    if (nextEnabled) {
                        updateScrollRange();
                    }
                    footerPullDistance = 0;
                    headerPullDistance = 0;
                    downY = ev.getY();
                    downX = ev.getX();
                    // 拖动状态清除
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // With no pull under way, a move that is more horizontal than vertical (for
                    // example dx 30, dy 10) is left to normal handling.
                    if (footerPullDistance == 0 && headerPullDistance == 0 && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                        break;
                    }
                    // Continues a header pull, or starts one when the view is at the top and the
                    // finger is below its down point. This branch reads headerLayout, so setup
                    // with both views must have run.
                    if (headerPullDistance > 0 || (getScrollY() <= 0 && downY < ev.getY())) {
                        // 开始拖动时记录起点
                        if (!dragging) {
                            startY = ev.getY();
                        }

                        // Negative distances are clamped, so pushing back up past the start leaves
                        // the header at 0.
                        headerPullDistance = (int) ((ev.getY() - startY) / headerDragRatio);
                        if (headerPullDistance < 0) {
                            headerPullDistance = 0;
                        }

                        if (headerText != null && headerArrow != null) {
                            // 高度到达阈值，旋转箭头
                            if (headerPullDistance > headerThreshold + headerOffset && !headerExpanded) {
                                animateHeaderArrow(true);
                            }
                            // 高度回到阈值以下，箭头复位
                            else if (headerPullDistance <= headerThreshold + headerOffset && headerExpanded) {
                                animateHeaderArrow(false);
                            }
                        }

                        dragging = true;
                        // 增加下拉布局高度
                        ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
                        lp.height = headerPullDistance;
                        headerLayout.requestLayout();

                        // 重置ScrollView Y轴的滚动，不响应NestedScrollView本身的拖动
                        scrollBy(0, 0);
                        // Consuming the move keeps NestedScrollView from scrolling while the
                        // header grows.
                        return true;
                    } else if (nextEnabled && ((getScrollY() >= scrollRange && downY > ev.getY()) || footerPullDistance > 0)) {
                        // 开始拖动时记录起点
                        if (!dragging) {
                            startY = ev.getY();
                        }

                        footerPullDistance = (int) ((startY - ev.getY()) / footerDragRatio);
                        if (footerPullDistance < 0) {
                            footerPullDistance = 0;
                        }

                        if (footerText != null && footerArrow != null) {
                            // 高度到达阈值，旋转箭头
                            if (footerPullDistance > footerThreshold && !footerExpanded) {
                                animateFooterArrow(true);
                            }
                            // 高度回到阈值以下，箭头复位
                            else if (footerPullDistance <= footerThreshold && footerExpanded) {
                                animateFooterArrow(false);
                            }
                        }

                        dragging = true;
                        // 增加上拉布局高度
                        ViewGroup.LayoutParams lp = footerLayout.getLayoutParams();
                        lp.height = footerPullDistance;
                        footerLayout.requestLayout();

                        if (footerPullDistance > 0) {
                            // The scroll is relative and NestedScrollView clamps it to its range,
                            // which keeps the growing footer in view. At distance 0 the move falls
                            // through to normal handling.
                            scrollBy(0, scrollRange + footerPullDistance);
                            return true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    dragging = false;

                    // The footer is checked first. Returning true keeps the release from reaching
                    // NestedScrollView's own handling.
                    if (footerPullDistance > 0) {
                        // 收起布局
                        collapseFooter();
                        return true;
                    } else if (headerPullDistance > 0) {
                        // 收起布局
                        collapseHeader();
                        return true;
                    }
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        super.onScrollChanged(scrollX, scrollY, oldX, oldY);
        // Alpha is recomputed on every scroll change, using the range last given to setAlphaRange.
        if (scrollListener != null) {
            scrollListener.onPageScrolled(scrollX, scrollY, oldX, oldY);
            scrollListener.onAlphaChanged(calcAlpha(alphaStart, alphaEnd));
        }
    }

    public void setEnable(boolean enable) {
        touchEnabled = enable;
    }

    /**
     * The label updates at once; if the header views aren't bound, the flag ends up false.
     */
    public void setEnableLast(boolean Enabled) {
        lastEnabled = Enabled;
        refreshLastState();
    }

    public void setEnableNext(boolean Enabled) {
        nextEnabled = Enabled;
        refreshNextState();
    }
}
