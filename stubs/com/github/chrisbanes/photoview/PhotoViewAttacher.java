// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoViewAttacher; no registry serves it.
// Draws the image through base (fit to the scale type) x supplementary (user zoom and pan) matrices;
// pinch and double tap zoom, drag pans, a single tap is a click.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private boolean mZoomEnabled = true;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                float scale = getScale();
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnClickListener != null) mOnClickListener.onClick(mImageView);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                // The jump to the target scale happens at once here, while the library animates
                // the zoom.
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) mLongClickListener.onLongClick(mImageView);
            }

            // No onFling is handled here, so panning stops when the finger lifts; the library
            // keeps the image moving after a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScaleDetector.isInProgress()) return false;
                mSuppMatrix.postTranslate(-dx, -dy);
                checkAndDisplayMatrix();
                return true;
            }
        });
        mImageView.setScaleType(ScaleType.MATRIX);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // A MATRIX type is ignored here, whereas the library's attacher throws
        // IllegalStateException for it.
        if (scaleType == null || scaleType == ScaleType.MATRIX || scaleType == mScaleType) return;
        mScaleType = scaleType;
        update();
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        update();
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focalX, float focalY) {
        // Out-of-range scales are clamped here, so 5 becomes 3; the library throws
        // IllegalArgumentException instead.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        mSuppMatrix.setScale(scale, scale, focalX, focalY);
        checkAndDisplayMatrix();
    }

    /** Fits the image again for the current scale type and drops any zoom and pan. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        mSuppMatrix.reset();
        updateBaseMatrix(d);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(mImageView.getDrawable());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mZoomEnabled || mImageView.getDrawable() == null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnClickListener != null) mOnClickListener.onClick(mImageView);
            return mOnClickListener != null;
        }
        // The parent may intercept here only while the image is not zoomed; the library blocks the
        // parent on each touch down and hands the gesture back when a drag reaches an edge.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF displayRect(Matrix matrix) {
        Drawable d = mImageView.getDrawable();
        if (d == null) return null;
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** Keeps the image within the view (centred where it is smaller), then shows the matrix. */
    private void checkAndDisplayMatrix() {
        RectF rect = displayRect(getDrawMatrix());
        if (rect != null) {
            float viewW = viewWidth(), viewH = viewHeight();
            float dx = 0, dy = 0;
            // A side smaller than the view is always centred here; the library pins it to the
            // start or the end for FIT_START and FIT_END.
            if (rect.height() <= viewH) {
                dy = (viewH - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewH) {
                dy = viewH - rect.bottom;
            }
            if (rect.width() <= viewW) {
                dx = (viewW - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewW) {
                dx = viewW - rect.right;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private void updateBaseMatrix(Drawable d) {
        mBaseMatrix.reset();
        if (d == null) {
            mImageView.setImageMatrix(getDrawMatrix());
            return;
        }
        float viewW = viewWidth(), viewH = viewHeight();
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        if (viewW <= 0 || viewH <= 0 || dw <= 0 || dh <= 0) {
            mImageView.setImageMatrix(getDrawMatrix());
            return;
        }
        float ws = viewW / dw, hs = viewH / dh;
        switch (mScaleType) {
            case CENTER:
                mBaseMatrix.postTranslate((viewW - dw) / 2f, (viewH - dh) / 2f);
                break;
            case CENTER_CROP: {
                float s = Math.max(ws, hs);
                mBaseMatrix.postScale(s, s);
                mBaseMatrix.postTranslate((viewW - dw * s) / 2f, (viewH - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1f, Math.min(ws, hs));
                mBaseMatrix.postScale(s, s);
                mBaseMatrix.postTranslate((viewW - dw * s) / 2f, (viewH - dh * s) / 2f);
                break;
            }
            default: {
                RectF src = new RectF(0, 0, dw, dh);
                RectF dst = new RectF(0, 0, viewW, viewH);
                Matrix.ScaleToFit fit;
                switch (mScaleType) {
                    case FIT_START: fit = Matrix.ScaleToFit.START; break;
                    case FIT_END: fit = Matrix.ScaleToFit.END; break;
                    case FIT_XY: fit = Matrix.ScaleToFit.FILL; break;
                    default: fit = Matrix.ScaleToFit.CENTER; break;
                }
                mBaseMatrix.setRectToRect(src, dst, fit);
                break;
            }
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private float viewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private float viewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
