package com.valdadex.android.view.shimmer;

/**
 * How a ShimmerFrameLayout shimmers: the alpha of its content away from and under the moving
 * highlight, and the time of one sweep.
 */
public class ShimmerConfig {
    float baseAlpha = 1f;
    float highlightAlpha = 0.5f;
    long duration = 1000;

    public static abstract class Builder<T extends Builder<T>> {
        final ShimmerConfig config = new ShimmerConfig();

        protected abstract T getThis();

        public T setBaseAlpha(float alpha) {
            config.baseAlpha = Math.max(0f, Math.min(1f, alpha));
            return getThis();
        }

        public T setHighlightAlpha(float alpha) {
            config.highlightAlpha = Math.max(0f, Math.min(1f, alpha));
            return getThis();
        }

        public T setDuration(long millis) {
            config.duration = millis;
            return getThis();
        }

        public ShimmerConfig build() {
            return config;
        }
    }

    /** A shimmer that only changes the alpha of the content. */
    public static class AlphaBuilder extends Builder<AlphaBuilder> {
        @Override
        protected AlphaBuilder getThis() {
            return this;
        }
    }
}
