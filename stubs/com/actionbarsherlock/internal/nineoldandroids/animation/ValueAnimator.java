// Stand-in for ActionBarSherlock's bundled NineOldAndroids ValueAnimator, over android.animation.ValueAnimator.
package com.actionbarsherlock.internal.nineoldandroids.animation;

public class ValueAnimator extends Animator {
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }

    private final android.animation.ValueAnimator animator;

    /**
     * Unlike NineOldAndroids, whose ValueAnimator has a public no-argument constructor, this stub
     * is built only through ofFloat, around a platform animator.
     */
    private ValueAnimator(android.animation.ValueAnimator animator) {
        this.animator = animator;
    }

    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    public ValueAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator a) {
                listener.onAnimationUpdate(ValueAnimator.this);
            }
        });
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator a) {
                listener.onAnimationStart(ValueAnimator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                listener.onAnimationEnd(ValueAnimator.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator a) {
                listener.onAnimationCancel(ValueAnimator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator a) {
                listener.onAnimationRepeat(ValueAnimator.this);
            }
        });
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
