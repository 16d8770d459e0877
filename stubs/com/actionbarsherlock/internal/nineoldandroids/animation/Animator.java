// Stand-in for ActionBarSherlock's bundled NineOldAndroids com.actionbarsherlock.internal.nineoldandroids.
// animation.Animator: the listener type of ValueAnimator.
package com.actionbarsherlock.internal.nineoldandroids.animation;

public abstract class Animator {
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
