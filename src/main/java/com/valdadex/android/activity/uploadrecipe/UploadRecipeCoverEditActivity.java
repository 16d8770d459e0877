/*
 * Shows a recipe's photos full screen in a pager and lets the user delete a photo or mark one as
 * the cover. Each change goes to the server first and is applied to the local list only on
 * success. recipeInfo.photoallpic is the one list shared by the pager adapter, the indicator and
 * both actions, and a photo whose state is "1" is the cover. After each change,
 * notifyDataSetChanged rebuilds every page because getItemPosition answers POSITION_NONE. Pages
 * reuse a small pool of PhotoViews, and finish reports RESULT_OK with "_is_edited" when any change
 * succeeded.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.imageselector.utils.BitmapScaler;
import com.valdadex.android.imageselector.view.MyViewPager;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜谱封面操作
 */
public class UploadRecipeCoverEditActivity extends MscBaseActivity {

    /**
     * Both arguments are required. The recipe travels as the serializable extra "info", and the
     * result reaches the caller's onActivityResult under request code 2040.
     */
    public static void open(Activity activity, RecipeInfoModle recipeInfo) {
        if (activity == null || recipeInfo == null) {
            throw new NullPointerException("RecipeBigPicStepActivity.open param is null");
        }
        Intent intent = new Intent(activity, UploadRecipeCoverEditActivity.class);
        intent.putExtra("info", recipeInfo);
        activity.startActivityForResult(intent, 2040);
        activity.overridePendingTransition(R.anim.alpha_imagepreview, R.anim.anim_silent);
    }

    private View deleteView;

    private ProgressBar progressBar;

    private MyViewPager viewPager;

    private TextView indicatorText;

    private TextView setCoverText;

    private RecipeInfoModle recipeInfo;

    private CoverPagerAdapter pagerAdapter;

    /**
     * Set after any successful delete or cover change; finish reads it to decide whether to report
     * a result.
     */
    private boolean edited = false;

    /**
     * Request parameters reused by both server calls; each call clears the map first so keys from
     * the previous request are not sent again.
     */
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * PhotoViews not attached to any page: the adapter fills it with four views, instantiateItem
     * takes from the front and destroyItem puts views back.
     */
    private List<PhotoView> photoPool = new ArrayList<>();

    protected boolean isBannerEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipeInfo = (RecipeInfoModle) getIntent().getSerializableExtra("info");

        // Without at least one photo the pager has nothing to show, so the screen closes at once.
        if (recipeInfo == null || recipeInfo.photoallpic == null || recipeInfo.photoallpic.isEmpty()) {
            finish();
            return;
        }

        // The translucent status flag lets the pager draw behind the status bar; it is only
        // applied from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.lay_upload_recipe_coveredit);

        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_upload_recipe_coveredit_delete:
                deleteCurrentPhoto();
                break;

            case R.id.lay_upload_recipe_coveredit_set:
                setCurrentAsCover();
                break;
        }
    }

    private void deleteCurrentPhoto() {
        // The position is captured before the dialog opens, so the confirmed delete targets the
        // photo that was showing when the button was tapped.
        final int position = viewPager.getCurrentItem();
        if (position < 0 || position >= recipeInfo.photoallpic.size()) {
            return;
        }

        // The prompt names either a cover photo (state "1") or a finished-dish photo.
        String title = "是否删除这张" + (recipeInfo.photoallpic.get(position).getState().equals("1") ? "封面图" : "成品图");

        DialogUtil.showDialog(activity, "", title, "删除", "取消", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
                showLoading();
                params.clear();
                params.put("id", recipeInfo.id);
                params.put("photoid", recipeInfo.photoallpic.get(position).photoid);
                ApiClient.request(activity, "uploadrecipe_deletePhotoPic", params, new ApiCallback() {
                    @Override
                    public void onSuccess(String dataJsonStr) {
                        hideProgress();

                        edited = true;

                        // The local list changes only inside the success callback, so a failed
                        // call leaves the pages as they were.
                        RecipeInfoModle.Title_Image removed = recipeInfo.photoallpic.remove(position);

                        // The delete button is hidden whenever one photo remains, so at least one
                        // is left here. When the cover was deleted, the first of them is marked "1".
                        if (removed.getState().equals("1")) {
                            recipeInfo.photoallpic.get(0).state = "1";
                        }

                        if (recipeInfo.photoallpic.size() == 1) {
                            deleteView.setVisibility(View.GONE);
                        }

                        // Rebuilds every page and refreshes the counter and cover label for the
                        // page now current.
                        pagerAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String message, int exceptionType) {
                        hideProgress();
                        ToastUtil.show(activity, message);
                    }

                });
            }
        }, null, null);

    }

    private void setCurrentAsCover() {
        int position = viewPager.getCurrentItem();
        if (position < 0 || position >= recipeInfo.photoallpic.size()) {
            return;
        }

        // Tapping the button on the photo that is already the cover sends no request.
        if (recipeInfo.photoallpic.get(position).getState().equals("1")) {
            return;
        }

        showLoading();

        params.clear();
        params.put("id", recipeInfo.id);
        params.put("photoid", recipeInfo.photoallpic.get(position).photoid);

        final int finalPosition = position;
        ApiClient.request(activity, "uploadrecipe_updatePhotoPicStateByPhotoidAndRecipeid", params, new ApiCallback() {
            @Override
            public void onSuccess(String dataJsonStr) {
                hideProgress();
                edited = true;
                // Exactly one photo ends up as the cover: with three photos and finalPosition 2,
                // the states become "0", "0", "1".
                for (int i = 0; i < recipeInfo.photoallpic.size(); i++) {
                    recipeInfo.photoallpic.get(i).state = (i == finalPosition ? "1" : "0");
                }
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int exceptionType) {
                hideProgress();
                ToastUtil.show(activity, message);
            }

        });
    }

    @Override
    public void finish() {
        // Only an edit sets RESULT_OK; otherwise the result stays at the platform default,
        // RESULT_CANCELED.
        if (edited) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("_is_edited", edited);
            setResult(RESULT_OK, resultIntent);
        }

        super.finish();
    }

    private void initViews() {
        deleteView = findViewById(R.id.lay_upload_recipe_coveredit_delete);

        progressBar = (ProgressBar) findViewById(R.id.lay_upload_recipe_coveredit_progressbar);

        viewPager = (MyViewPager) findViewById(R.id.lay_upload_recipe_coveredit_viewpager);
        setupPager(viewPager);
        indicatorText = (TextView) findViewById(R.id.lay_upload_recipe_coveredit_indicator);
        setCoverText = (TextView) findViewById(R.id.lay_upload_recipe_coveredit_set);

        pagerAdapter = new CoverPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator is filled in for page 0 directly; the listener only updates it when the
        // selected page changes.
        viewPager.setCurrentItem(0);

        updateIndicator(0);

        if (recipeInfo.photoallpic.size() == 1) {
            deleteView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a 1-based counter (position 2 of 5 photos reads "3/5") and labels the set button
     * either as the cover or as an offer to set it. Out-of-range positions are ignored.
     */
    private void updateIndicator(int position) {
        if (position < 0 || position >= recipeInfo.photoallpic.size()) {
            return;
        }
        indicatorText.setText((position + 1) + "/" + recipeInfo.photoallpic.size());
        setCoverText.setText(recipeInfo.photoallpic.get(position).getState().equals("1") ? "封面图" : "设为封面");
    }

    /**
     * Each page is a PhotoView loaded from the photo's bigphoto URL; views are recycled through
     * photoPool rather than created per page.
     */
    private class CoverPagerAdapter extends PagerAdapter {

        public CoverPagerAdapter() {
            super();

            fillPhotoPool();
        }

        private void fillPhotoPool() {
            // Four views are created up front and shared by all pages.
            for (int i = 0; i < 4; i++) {
                final PhotoView photoView = new PhotoView(activity);
                photoView.setAdjustViewBounds(true);
                photoPool.add(photoView);
            }
        }

        /**
         * Besides rebuilding pages, this refreshes the counter and hides the delete button once
         * one photo is left, because a delete or cover change can alter both.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            updateIndicator(viewPager.getCurrentItem());

            if (recipeInfo.photoallpic.size() == 1) {
                deleteView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return recipeInfo.photoallpic.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only PhotoViews come out of instantiateItem, so any other object is ignored.
            if (!(object instanceof PhotoView)) {
                return;
            }

            final PhotoView photoView = (PhotoView) object;
            // Cancels the page's load, so its photo never lands in the view once it is reused, and
            // clears the old image so a reused view never shows the previous photo while the next
            // one loads.
            Glide.with(activity).clear((SimpleTarget<?>) photoView.getTag());
            photoView.setImageDrawable(null);
            photoPool.add(photoView);
            container.removeView(photoView);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager destroy and re-create all pages on
            // notifyDataSetChanged, so the pages follow the list after a delete or cover change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Takes the first free view from the pool; destroyItem returns it when the page goes
            // away.
            final PhotoView photoView = photoPool.remove(0);

            final String path = recipeInfo.photoallpic.get(position).bigphoto;
            container.addView(photoView);

            // One progress bar serves all pages, so it hides as soon as any page's bitmap arrives.
            progressBar.setVisibility(View.VISIBLE);

            // The view keeps its load's target, so destroyItem can cancel the load.
            photoView.setTag(Glide.with(activity)
                    .asBitmap()
                    .load(path)
                    .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            progressBar.setVisibility(View.GONE);

                            if (bitmap != null) {
                                int sourceWidth = bitmap.getWidth();
                                int sourceHeight = bitmap.getHeight();

                                // Bitmaps up to 8192 pixels on each side are shown as they are;
                                // larger ones first go through BitmapScaler.scale with 8192 as
                                // both bounds.
                                if (sourceWidth <= 8192 && sourceHeight <= 8192) {
                                    fitBitmap(photoView, bitmap);
                                } else {
                                    // 如果超出最大尺寸范围则需要对图片进行缩放
                                    Bitmap scaledBitmap = BitmapScaler.scale(
                                            bitmap,
                                            8192,
                                            8192);

                                    fitBitmap(photoView, scaledBitmap);
                                }

                            } else {
                                photoView.setImageBitmap(null);
                            }
                        }
                    }));

            // Tapping a photo closes the screen through finish, which also reports any edit.
            photoView.setOnClickListener(v -> closeOnClick(v));

            return photoView;
        }

        private void closeOnClick(View v) {
            finish();
        }

        /**
         * Shows the bitmap, then picks a fit. An image that is taller in proportion than the view
         * is cropped and shifted; any other image is fitted whole.
         */
        private void fitBitmap(PhotoView photoView, Bitmap bitmap) {
            photoView.setImageBitmap(bitmap);

            if (bitmap != null) {
                int sourceWidth = bitmap.getWidth();
                int sourceHeight = bitmap.getHeight();

                int targetWidth = photoView.getWidth();
                int targetHeight = photoView.getHeight();

                // A view that has not been laid out yet reports zero size; in that case the bitmap
                // keeps whatever scale type the view already has.
                if (sourceWidth == 0 || sourceHeight == 0 || targetWidth == 0 || targetHeight == 0) {
                    return;
                }

                float sourceRatio = sourceHeight * 1.0f / sourceWidth;
                float targetRatio = targetHeight * 1.0f / targetWidth;

                // Example: a 1000x3000 bitmap (ratio 3.0) in a 1080x1920 view (ratio about 1.78)
                // is taller in proportion. So newHeight is 3000*1080/1000 = 3240, and diff is
                // (3240-1920)/2 = 660, the part that overflows on each side when centered.
                if (sourceRatio > targetRatio) {
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    float newHeight = sourceHeight * 1.0f * targetWidth / sourceWidth;
                    float diff = (newHeight - targetHeight) / 2f;
                    adjustPhotoMatrix(photoView, diff);

                } else {
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

        }

    }

    /**
     * Reads the attacher's private field p as a Matrix and translates it vertically by distanceY,
     * then invokes the attacher's private no-argument method l. Any reflection failure is only
     * printed, and fitBitmap carries on.
     */
    private void adjustPhotoMatrix(PhotoView photoView, float distanceY) {
        PhotoViewAttacher photoViewAttacher = photoView.getAttacher();

        try {
            Field matrixField = PhotoViewAttacher.class.getDeclaredField("p");
            matrixField.setAccessible(true);
            Matrix matrix = (Matrix) matrixField.get(photoViewAttacher);
            matrix.postTranslate(0, distanceY);

            Method checkAndDisplayMatrixMethod = PhotoViewAttacher.class.getDeclaredMethod("l");
            checkAndDisplayMatrixMethod.setAccessible(true);
            checkAndDisplayMatrixMethod.invoke(photoViewAttacher);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
