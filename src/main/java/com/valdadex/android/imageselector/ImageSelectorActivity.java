/*
 * Builds an image picker entirely in code: a title bar with a confirm button above a three-column
 * grid of every device image. The launch extras set whether a camera cell leads the grid and the
 * pick limit. The shared selected list drives the grid's check numbers, the confirm count and the
 * returned result. Taps either toggle a path in that list, finish at once in single-pick mode, or
 * open the camera. A finished photo is returned on its own. cameraFile is kept in the saved state,
 * so the camera's result is still found after the activity is recreated.
 */
package com.valdadex.android.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valdadex.android.imageselector.bean.Folder;
import com.valdadex.android.imageselector.bean.Image;
import com.valdadex.android.imageselector.utils.DateUtils;
import com.valdadex.android.imageselector.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to a given number of images from the device's pictures, newest first, optionally with a
 * camera cell first. The chosen paths go back as the "select_result" string list.
 */
public class ImageSelectorActivity extends Activity {

    /**
     * Callers read the chosen paths under this key from the result intent.
     */
    public static final String SELECT_RESULT = "select_result";
    /**
     * Lets onActivityResult tell the camera's result apart from other results.
     */
    private static final int REQUEST_CAMERA = 0x10;

    private boolean isShowCamera;
    private int maxCount;
    /**
     * The order matters: a path's index plus one is the number shown on its grid cell.
     */
    private ArrayList<String> selected;
    private Folder folder;
    private TextView titleView;
    private TextView confirmView;
    /**
     * The file the camera app is told to write. It is set before the camera starts and read when
     * its result arrives.
     */
    private File cameraFile;

    public static void start(Activity activity, int requestCode, boolean isShowCamera, int maxCount, ArrayList<String> selected) {
        start(activity, requestCode, isShowCamera, maxCount, selected, null);
    }

    public static void start(Activity activity, int requestCode, boolean isShowCamera, int maxCount, ArrayList<String> selected, String from) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("is_show_camera", isShowCamera);
        intent.putExtra("max_count", maxCount);
        intent.putStringArrayListExtra("selected", selected);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowCamera = getIntent().getBooleanExtra("is_show_camera", true);
        // A missing, zero or negative limit becomes 1. That turns on single-pick mode, where one
        // tap finishes the screen.
        maxCount = Math.max(1, getIntent().getIntExtra("max_count", 1));
        selected = getIntent().getStringArrayListExtra("selected");
        if (selected == null) selected = new ArrayList<>();
        // The activity may be recreated while the camera app is open. Restoring the path lets
        // onActivityResult still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 24, 24, 24);
        // With weight 1 and zero width, the title takes all width left over, which keeps the
        // confirm text at the right end.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirmView = new TextView(this);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setPadding(24, 24, 24, 24);
        confirmView.setOnClickListener(v -> finishWith(selected));
        bar.addView(confirmView);
        root.addView(bar);

        // Must run before the adapter is set, because getCount and getView read folder.
        folder = loadImages();
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImageGridAdapter());
        // The grid position indexes the folder's list directly. When the camera cell is shown it
        // is position 0.
        grid.setOnItemClickListener((parent, view, position, id) -> onImageClick(folder.getImages().get(position), (BaseAdapter) parent.getAdapter()));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateTitle();
    }

    /** Every image of the device in one folder, newest first; the camera cell heads it when shown. */
    private Folder loadImages() {
        ArrayList<Image> images = new ArrayList<>();
        // The argument-less Image is added first, as the camera cell.
        if (isShowCamera) images.add(new Image());
        Folder all = new Folder("全部图片", images);
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped.
                if (path != null && new File(path).exists()) {
                    all.addImage(new Image(path, cursor.getLong(1), cursor.getString(2)));
                }
            }
        } catch (SecurityException e) {
            // without the storage permission only the camera cell is offered
        }
        return all;
    }

    /**
     * In multi-pick mode, a tap on an unselected image when the list is already full adds nothing.
     * For example, with max 3 and 3 chosen, the title stays at 3/3.
     */
    private void onImageClick(Image image, BaseAdapter adapter) {
        if (image.isCamera()) {
            openCamera();
            return;
        }
        if (selected.contains(image.getPath())) {
            selected.remove(image.getPath());
        } else if (maxCount == 1) {
            selected.clear();
            selected.add(image.getPath());
            finishWith(selected);
            return;
        } else if (selected.size() < maxCount) {
            selected.add(image.getPath());
        }
        // Redraws every cell, because removing a path renumbers the rest. Deselecting the first of
        // three makes the others "✓ 1" and "✓ 2".
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take a picture, the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) == null) return;
        // The name carries the current time in milliseconds, so each shot gets its own file in the
        // external cache.
        cameraFile = new File(getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose file was actually written finishes the screen. The photo is
        // returned alone, and any earlier picks are dropped. A cancelled shot leaves the picker
        // open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(cameraFile.getAbsolutePath());
            finishWith(paths);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString("camera_file", cameraFile.getAbsolutePath());
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(SELECT_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateTitle() {
        // The title always shows the single folder's name.
        titleView.setText(folder.getName());
        // Shows the count against the limit, for example "确定(2/9)".
        confirmView.setText("确定(" + selected.size() + "/" + maxCount + ")");
        // The confirm button is disabled while nothing is chosen, so it never returns an empty
        // list.
        confirmView.setEnabled(!selected.isEmpty());
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folder.getImages() == null ? 0 : folder.getImages().size();
        }

        @Override
        public Object getItem(int position) {
            return folder.getImages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reused cells were built below with the image at child 0 and the mark at child 1, and
            // the casts that follow depend on that order.
            FrameLayout cell = (FrameLayout) view;
            if (cell == null) {
                cell = new FrameLayout(ImageSelectorActivity.this);
                cell.addView(new SquareImageView(ImageSelectorActivity.this));
                TextView mark = new TextView(ImageSelectorActivity.this);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0x80000000);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            SquareImageView imageView = (SquareImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            Image image = folder.getImages().get(position);
            if (image.isCamera()) {
                // Replaces any earlier Glide request on this reused view, so an image loaded for
                // another position cannot arrive later and cover the camera cell.
                Glide.with(ImageSelectorActivity.this).load((File) null).into(imageView);
                imageView.setImageDrawable(null);
                imageView.setBackgroundColor(Color.GRAY);
                mark.setText("拍照");
            } else {
                Glide.with(ImageSelectorActivity.this).load(new File(image.getPath())).into(imageView);
                int index = selected.indexOf(image.getPath());
                // DATE_ADDED is in seconds, so it is multiplied by 1000 before formatting. A
                // selected image shows its pick number instead, for example "✓ 2" for the second
                // pick.
                mark.setText(index >= 0 ? "✓ " + (index + 1) : DateUtils.formatDate(image.getDateAdded() * 1000));
            }
            return cell;
        }
    }
}
