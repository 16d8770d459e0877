/*
 * Lays out a 4-row by 6-column grid of initially invisible ImageViews, each tagged with its
 * 1-based cell number. It fills them with emoji bitmaps read from the app's assets, plus a
 * backspace image in the last cell. addEmojis maps cell indexes to row and column children and
 * loads images through AssetBitmapLoader, whose static cache every instance shares. A click
 * reports either a backspace, or the cell tag and emoji id, to the registered
 * OnExpressionListener.
 */
package com.solvalor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ExpressionControl extends LinearLayout implements View.OnClickListener {
    Activity activity = null;
    int columns = 6;
    int rows = 4;

    OnExpressionListener listener = null;

    public ExpressionControl(Context context) {
        this(context, null);
    }

    public ExpressionControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressionControl(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity or this cast throws. The grid is built here so that its
        // cells exist before addEmojis runs.
        activity = (Activity) context;
        setOrientation(LinearLayout.VERTICAL);
        buildGrid(columns, rows);
    }

    public void addEmojis(int startId, int size) {
        // Fills at most 23 cells because the 24th holds backspace: size 10 fills cells 0 to 9, and
        // size 30 fills 0 to 22. Cell i shows emoji startId + i, which also becomes its view id.
        for (int i = 0; i < ((size >= 24) ? 23 : size); i++) {
            int tag = i + startId;
            String assetFile = "emoji/" + CommentEditControl.makeEmojiCode(tag)
		            + ".png";
            setImageFromAsset(i, tag, assetFile);
        }
        // Index 23 is row 3, column 5, the cell tagged 24 that onClick treats as backspace; its id
        // is set to -1.
        setEmojiImageRes(23, -1, R.drawable.btn_backspace);
    }

    public void setExpressionRange(int startId, int size) {
        addEmojis(startId, size);
    }

    public static class AssetBitmapLoader {
        public static Map<String, Bitmap> cache = new HashMap<>();

        public static Bitmap loadAsset(Context context, String path) {
            // Keyed by asset path and shared across all controls; a hit skips opening and
            // decoding.
            Bitmap bmp = cache.get(path);
            if (bmp != null)
                return bmp;

            AssetManager asset = context.getAssets();
            InputStream is = null;
            try {
                is = asset.open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If opening failed, nothing is cached, so a later request for the same path tries
            // again.
            if (is == null)
                return null;
            bmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            cache.put(path, bmp);
            return bmp;
        }
    }

    private void buildGrid(int col, int row) {
        int margin = ImageUtils.dip2px(getContext(), 10.0F);
        for (int i = 0; i < row; i++) {
            LinearLayout horLayout = new LinearLayout(getContext());
            horLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.MATCH_PARENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int j = 0; j < col; j++) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams colParam = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
                colParam.weight = 1;
                colParam.topMargin = margin;
                colParam.bottomMargin = margin;

                // Tags run from 1 to col*row in row-major order, so cell (1, 2) gets 1*6+2+1 = 9.
                // onClick relies on the last tag equalling rows*columns.
                iv.setTag(i * col + j + 1);
                iv.setVisibility(View.INVISIBLE);
                iv.setOnClickListener(this);
                horLayout.addView(iv, colParam);
            }
            addView(horLayout, rowParam);
        }

    }

    public void setImageFromAsset(int index, int id, String pathTo) {
        Bitmap bmp = AssetBitmapLoader.loadAsset(getContext(), pathTo);
        // Row-major lookup: index 14 gives row 14/6 = 2 and column 14%6 = 2. The index must be
        // below rows*columns for the row child to exist.
        int rid = index / columns;
        int cid = index % columns;
        LinearLayout child = (LinearLayout) getChildAt(rid);
        ImageView view = (ImageView) child.getChildAt(cid);
        view.setId(id);
        view.setVisibility(View.VISIBLE);
        view.setImageBitmap(bmp);
    }

    public void setEmojiImageRes(int index, int id, int resId) {
        int rid = index / columns;
        int cid = index % columns;
        LinearLayout child = (LinearLayout) getChildAt(rid);
        ImageView view = (ImageView) child.getChildAt(cid);
        view.setId(id);
        view.setVisibility(View.VISIBLE);
        view.setImageResource(resId);
    }

    public void set_notify_listener(OnExpressionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof ImageView))
            return;

        // The tag is the 1-based cell number set in buildGrid, while the id is the emoji number
        // set by addEmojis.
        int tag = (Integer) v.getTag();
        if (tag == (rows * columns)) {
            //backspace
            if (listener != null)
                listener.onBackspaceClick();
        } else {
            if (listener != null)
                listener.onEmojiClick(tag, v.getId());
        }
    }

    public interface OnExpressionListener {
        void onEmojiClick(int key, int val);

        void onBackspaceClick();
    }
}
