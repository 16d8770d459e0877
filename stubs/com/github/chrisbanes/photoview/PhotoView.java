// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView: an ImageView whose image is
// placed, zoomed and panned by a PhotoViewAttacher.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Unlike PhotoView 2.x, which always puts the ImageView into MATRIX at this point, this
        // stub does so only if the layout gave a scale type during inflation.
        attacher = new PhotoViewAttacher(this);
        if (pendingScaleType != null) {
            attacher.setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public ScaleType getScaleType() {
        return attacher == null ? super.getScaleType() : attacher.getScaleType();
    }

    /** The view itself always draws through a matrix; the attacher fits the image for this type. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null) {
            if (scaleType != ScaleType.MATRIX) pendingScaleType = scaleType;
            super.setScaleType(ScaleType.MATRIX);
        } else if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX);
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) attacher.update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) attacher.update();
        return changed;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (attacher == null) {
            super.setOnClickListener(l);
        } else {
            attacher.setOnClickListener(l);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (attacher == null) {
            super.setOnLongClickListener(l);
        } else {
            attacher.setOnLongClickListener(l);
        }
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }
}
