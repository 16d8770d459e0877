/*
 * Shows a swipeable full-screen preview of the image paths passed in the launching Intent and lets
 * the user save the current image to a gallery folder. onCreate reads the "paths", optional
 * "pathsLoad" and "indicator" extras, then initViews connects a ViewPager to ImagePagerAdapter.
 * The adapter recycles page views from a shared pool and loads each page's bitmap through Glide.
 * For images taller than the view, the fit step uses reflection on PhotoView's attacher to shift
 * the image to its top. The save button goes through ImagePreviewPermissions, which calls back
 * into the package-private permission handlers and saveCurrentImage; that loads the pathsLoad
 * entry of the current page and writes it out as a JPEG.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.imageselector.utils.BitmapScaler;
import com.valdadex.android.imageselector.view.MyViewPager;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends MscBaseActivity {
    private ArrayList<String> paths;
    /**
     * URLs used when saving. onCreate makes this the same length as paths, or replaces it with
     * paths itself, so index i in both lists refers to the same image.
     */
    private ArrayList<String> pathsLoad;
    private MyViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private TextView indicator;
    private View saveButton;

    /**
     * One slot per path, sized in onCreate and filled with each page's unscaled bitmap as Glide
     * delivers it.
     */
    private Bitmap bitmaps[];// 缓存Bitmap
    /**
     * Start page taken from the "indicator" extra, reset to 0 in onCreate when it is out of range.
     */
    private int currentIndex = 0;

    /**
     * Loads url as a bitmap through Glide, using any disk-cached copy, then saves it with
     * saveBitmapToGallery and toasts success or failure. Only onResourceReady is handled, so a
     * load that never delivers a bitmap shows no toast.
     */
    public static void saveImageFromUrl(Activity mActivity, String url) {
        final Activity activity = mActivity;
        Glide.with(mActivity).asBitmap().load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    if (saveBitmapToGallery(activity, resource)) {
                        ToastUtil.showToast(activity, "已保存到相册");
                    } else {
                        ToastUtil.showToast(activity, "保存失败");
                    }
                }
            }

        });
    }

    /**
     * Moves the image vertically by translateY. It reaches the Matrix in PhotoViewAttacher field
     * "mSuppMatrix" by reflection, shifts it, then invokes "checkAndDisplayMatrix" to apply it. Any failure is printed and
     * swallowed, so the caller always carries on.
     */
    private void alignImageTop(PhotoView view, float translateY) {
        final PhotoViewAttacher mAttacher = view.getAttacher();
        try {
            Field matrixField = PhotoViewAttacher.class
                    .getDeclaredField("mSuppMatrix");
            matrixField.setAccessible(true);
            Matrix matrix = (Matrix) matrixField.get(mAttacher);
            // Shifts the existing matrix rather than replacing it, so two calls move the image
            // twice as far.
            matrix.postTranslate(0, translateY);
            Method scheduleMethod = PhotoViewAttacher.class
                    .getDeclaredMethod("checkAndDisplayMatrix");
            scheduleMethod.setAccessible(true);
            scheduleMethod.invoke(mAttacher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pool of inflated page views. The adapter constructor fills it, instantiateItem takes from
     * its front and destroyItem returns views to it. A view sits in the pool only while it is
     * detached from the pager.
     */
    private List<View> cachedItemViews = new ArrayList<>();

    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
            super();
            populateItemViews();
        }

        /**
         * Pre-inflates exactly four page views. instantiateItem removes one per attached page and
         * only destroyItem refills the pool, so four pages is the most that can be attached at
         * once.
         */
        private void populateItemViews() {
            for (int i = 0; i < 4; i++) {
                View item = getLayoutInflater().inflate(R.layout.lay_image_preview_item, null);
                cachedItemViews.add(item);
            }
        }

        /**
         * Picks the scale mode by comparing aspect ratios. Example: a 1000x3000 bitmap in a
         * 1080x1920 view has a ratio of 3.0 against about 1.78, so it counts as taller.
         * CENTER_CROP scales it to 1080x3240, and the shift of (3240-1920)/2 = 660 pixels moves
         * its top edge to the top of the view instead of cropping it evenly. Images that are not
         * taller than the view get FIT_CENTER.
         */
        private void fitBitmapToView(PhotoView view, Bitmap bitmap) {
            // The bitmap is set even when it is null, so a missing image clears the page.
            view.setImageBitmap(bitmap);
            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                // Stops before layout, while the view still measures zero, or for an empty bitmap.
                // The view then keeps its current scale type.
                if (bitmapWidth == 0 || bitmapHeight == 0
                        || viewWidth == 0 || viewHeight == 0)
                    return;
                if (bitmapHeight * 1.0f / bitmapWidth > viewHeight * 1.0f / viewWidth) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    alignImageTop(view, (bitmapHeight * 1.0f * viewWidth / bitmapWidth - viewHeight) / 2.0f);
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }

        /**
         * Runs when a page leaves the pager's window. It cancels the page's pending Glide load
         * (kept as the view's tag) and clears the image. It also shows the progress bar again so
         * the view is ready for reuse, and puts the view back in the pool before detaching it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View itemView = (View) object;
                if (itemView.getTag() instanceof SimpleTarget) {
                    Glide.with(activity).clear((SimpleTarget<?>) itemView.getTag());
                }
                PhotoView iv = (PhotoView) itemView.findViewById(R.id.lay_image_preview_item_img);
                iv.setImageDrawable(null);
                itemView.findViewById(R.id.lay_image_preview_item_progressbar).setVisibility(View.VISIBLE);
                cachedItemViews.add(itemView);
                container.removeView(itemView);
            }
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever the data set is reported
            // as changed.
            return POSITION_NONE;
        }

        /**
         * Takes the first pooled view (remove(0) needs the pool to be non-empty) and attaches it.
         * It then starts an async Glide load for paths[position]. The returned target is stored as
         * the view's tag so that destroyItem can cancel the load.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View itemView = cachedItemViews.remove(0);
            final String filePath = paths.get(position);

            container.addView(itemView);

            itemView.setTag(Glide.with(activity).asBitmap().load(filePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (activity == null) return;
                    itemView.findViewById(R.id.lay_image_preview_item_progressbar).setVisibility(View.GONE);

                    if (resource != null) {
                        // The cache keeps the full-size bitmap, not the scaled copy made below.
                        bitmaps[position] = resource;
                        int w = resource.getWidth();
                        int h = resource.getHeight();
                        Bitmap bitmap = resource;
                        // Bitmaps wider or taller than 8192 pixels go through BitmapScaler with an
                        // 8192x8192 limit, and only its result is displayed.
                        if (w > 8192 || h > 8192) {
                            bitmap = BitmapScaler.scale(resource, 8192, 8192);
                        }

                        PhotoView iv = (PhotoView) itemView.findViewById(R.id.lay_image_preview_item_img);
                        fitBitmapToView(iv, bitmap);
                    } else {
                        PhotoView iv = (PhotoView) itemView.findViewById(R.id.lay_image_preview_item_img);
                        iv.setImageBitmap(null);
                    }
                }
            }));

            ((PhotoView) itemView.findViewById(R.id.lay_image_preview_item_img)).setOnClickListener(view -> finish());

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the current time in milliseconds. The
     * file goes in a fixed subfolder of UserSession.getMscDir(), which is created with mkdir, so
     * the base directory must already exist. A media-scan broadcast then lets the gallery find the
     * file. Returns false for a null activity, a null or recycled bitmap, an empty base path, a
     * failed mkdir, an IOException, or when compress reports failure.
     */
    public static boolean saveBitmapToGallery(Activity activity, Bitmap bitmap) {
        if (activity == null)
            return false;
        if (bitmap == null || bitmap.isRecycled())
            return false;

        String fixedPath = UserSession.getMscDir();
        if (StringUtils.isEmpty(fixedPath)) {
            return false;
        }
        String folderpath = fixedPath + "/好味道";
        File folder = new File(folderpath);
        if (!folder.exists()) {
            if (!folder.mkdir())
                return false;
        }
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(folder, name);
        boolean result;
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The finally block closes the stream even if compress or flush throws; that
            // IOException then reaches the catch below.
            try {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            Uri uri = Uri.fromFile(file);
            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so a failed save leaves nothing behind.
            file.delete();
            return false;
        }
        if (result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finishes at once when no paths are passed. Otherwise it reconciles pathsLoad with paths,
     * sizes the bitmap cache and checks the start index before building the UI. This order matters
     * because the adapter and initViews read paths, bitmaps and currentIndex.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra("paths");
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        pathsLoad = getIntent().getStringArrayListExtra("pathsLoad");
        if (pathsLoad == null)
            pathsLoad = new ArrayList<>();
        // A missing, empty or mismatched pathsLoad falls back to paths. Example: 3 paths with 2
        // load URLs uses the 3 paths, which keeps saveCurrentImage's index in range.
        if (pathsLoad.isEmpty() || pathsLoad.size() != paths.size()) {
            pathsLoad = paths;
        }


        bitmaps = new Bitmap[paths.size()];

        currentIndex = getIntent().getIntExtra("indicator", 0);
        if (currentIndex < 0 || currentIndex >= paths.size())
            currentIndex = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
// 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.lay_image_preview);
        setFullScreen(false);
        initViews();
    }

    /**
     * Shows a two-button dialog. The positive button lets the permission request go ahead, and the
     * negative button cancels it.
     */
    private void requestStoragePermission(PermissionRequest request) {
        DialogUtil.showDialog(activity, "", "需要开启读写手机存储空间的权限", "设置", "不开启", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        }, null);
    }

    /**
     * These handlers and saveCurrentImage are package-private so that
     * ImagePreviewPermissions, in the same package, can call them.
     */
    void showStoragePermissionRationale(PermissionRequest request) {
        requestStoragePermission(request);
    }

    void onStoragePermissionDenied() {
        ToastUtil.showToast(activity, "获取权限失败");
    }

    void onStoragePermissionNeverAskAgain() {
        ToastUtil.showToast(activity, "您已关闭了读写SD卡权限，可在设置 --> 应用管理 中开启");
    }

    @Override
    public void onBackPressed() {
        closePreview();
    }

    private void closePreview() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Saves the page currently shown, using its pathsLoad entry rather than its display path.
     */
    void saveCurrentImage() {
        saveImageFromUrl(activity, pathsLoad.get(viewPager.getCurrentItem()));
    }

    /**
     * false sets both LAYOUT_FULLSCREEN and FULLSCREEN, which also hides the status bar; true only
     * sets LAYOUT_FULLSCREEN.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Connects the save button to the storage permission check, then sets up the pager. The
     * adapter is created only here because its constructor and getCount rely on paths and the
     * pool. The position label for the start page is set directly after setCurrentItem.
     */
    private void initViews() {
        saveButton = findViewById(R.id.lay_image_preview_save);
        saveButton.setOnClickListener(v -> ImagePreviewPermissions.askStoragePermission(this));

        viewPager = (MyViewPager) findViewById(R.id.lay_image_preview_viewpager);
        setupPager(viewPager);

        indicator = (TextView) findViewById(R.id.lay_image_preview_indicator);
        // A single image needs no position label.
        if (paths.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows a one-based position; for example, the third of five pages reads 3/5.
                indicator.setText((position + 1) + "/" + paths.size());
            }
        });
        viewPager.setCurrentItem(currentIndex);
        indicator.setText((currentIndex + 1) + "/" + paths.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and results on to ImagePreviewPermissions, which calls the
        // handlers above.
        ImagePreviewPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
