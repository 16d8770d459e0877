/*
 * Builds a shareable recipe card image. onCreate reads the recipe from the intent and asks for
 * storage write permission, and only a grant leads to initViews filling the scrollable layout with
 * the top image, title, author, tips, ingredients and numbered steps. One second later, handler
 * message 2 draws the whole scroll content into a bitmap. A background thread writes that bitmap
 * as a PNG to the fixed cardPath, then message 1 hides the loading view and frees the bitmap. The
 * save, share and moments buttons all read that same file, so they depend on the capture having
 * finished, and back and close presses are ignored until message 1 clears canExit.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.widget.UserAvatarView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 食谱详情卡片
 */
public class RecipeDetailCardActivity extends BaseActivity {
    private ThirdPlatformUtils platformUtils;

    private RecipeDetailBean recipe;
    /**
     * Width in pixels available for step images: the screen width minus 100dp. It is set in
     * initViews and read by calcImageHeight and addSteps.
     */
    private int contentWidth;
    private ScrollView scrollView = null;
    /**
     * Starts true and makes back and close presses do nothing. Handler message 1 sets it false
     * once the card file is written, after which those presses finish the activity.
     */
    private boolean canExit = true;
    /**
     * Bounds for a step image's width-to-height ratio. calcImageHeight clamps to this range, so
     * any picture gets a height between contentWidth/1.78 and contentWidth/0.68.
     */
    private float minRatio = 0.68f, maxRatio = 1.78f;

    private ImageView topImage;
    private TextView titleView;
    private UserAvatarView avatarView;
    private TextView usernameView;
    private TextView messageView;
    private TextView tipsView;
    private LinearLayout materialLayout;
    private LinearLayout stepsLayout;

    /**
     * Holds the captured card only from captureScrollView until handler message 1, which recycles
     * it and clears the reference.
     */
    private Bitmap cardBitmap = null;
    /**
     * The same file is reused for every card, so each capture overwrites the previous one;
     * saveCardToGallery copies it under a per-recipe name.
     */
    private String cardPath;
    /**
     * Once a copy succeeds, saved stays true, so later save taps only repeat the success toast;
     * saving marks a copy as under way.
     */
    private boolean saved = false;
    private boolean saving = false;

    private BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the "info" extra there is nothing to render, so the activity closes before any
        // layout is set.
        recipe = (RecipeDetailBean) getIntent().getSerializableExtra("info");
        if (recipe == null) {
            finish();
            return;
        } else {
            recipe.fix();
        }
        // Creates the output folder so that ImageUtils.saveBitmap can later write cardPath into
        // it.
        File recipeCardFile = new File(Environment.getExternalStorageDirectory().getPath()
                + "/recipebook/recipebook/recipecard/");
        if (!recipeCardFile.exists()) {
            recipeCardFile.mkdirs();
        }
        cardPath = Environment.getExternalStorageDirectory().getPath()
                + "/recipebook/recipebook/recipecard/recipecard.png";

        activity = this;
        platformUtils = new ThirdPlatformUtils(activity);

        setContentView(R.layout.lay_recipe_detail_card);

        // The layout stays unfilled until the permission result arrives; rendering and capture
        // start only in onStoragePermissionGranted, because the card is written to external
        // storage.
        MPermissions.requestPermissions(activity, 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @PermissionGrant(1001)
    public void onStoragePermissionGranted() {
        // The loading state covers the card while views are filled and the delayed capture runs;
        // handler message 1 dismisses it.
        showLoading(STATE_LOADING);

        initViews();
    }

    @PermissionDenied(1001)
    public void onStoragePermissionDenied() {
        // Offers to open system settings or leave; the second button and any dismissal of the
        // dialog finish the activity, since the card cannot be written without storage access.
        DialogUtils.showConfirmDialog(RecipeDetailCardActivity.this,
                PermissionUtils.dialogTexts[0],
                PermissionUtils.dialogTexts[1],
                PermissionUtils.dialogTexts[2],
                PermissionUtils.dialogTexts[3],
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openSettings(activity);
                    }
                },
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        RecipeDetailCardActivity.this.finish();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RecipeDetailCardActivity.this.finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to MPermissions is what reaches the proxy, which then calls the annotated
        // grant or denial method for code 1001.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void initViews() {

        contentWidth = screenWidth - UiUtils.dip2px(activity, 100.0f);

        scrollView = (ScrollView) findViewById(R.id.recipe_card_scrollview);
        topImage = (ImageView) findViewById(R.id.recipe_card_topimg);
        titleView = (TextView) findViewById(R.id.recipe_card_title);
        avatarView = (UserAvatarView) findViewById(R.id.recipe_card_avatar);
        usernameView = (TextView) findViewById(R.id.recipe_card_username);
        messageView = (TextView) findViewById(R.id.recipe_card_message);
        tipsView = (TextView) findViewById(R.id.recipe_card_tips_data);
        materialLayout = (LinearLayout) findViewById(R.id.recipe_card_material);
        stepsLayout = (LinearLayout) findViewById(R.id.recipe_card_cooking_steps);

        // Makes the top image square at full screen width, matching the size requested from
        // GlideHelper below.
        topImage.getLayoutParams().height = screenWidth;
        topImage.requestLayout();
        View qrCodeImageView = findViewById(R.id.recipe_card_erweima);
        // The QR code view is sized to two thirds of the screen width on both sides.
        qrCodeImageView.getLayoutParams().height = screenWidth * 2 / 3;
        qrCodeImageView.getLayoutParams().width= screenWidth * 2 / 3;
        qrCodeImageView.requestLayout();

        GlideHelper.loadImage(activity, recipe.c640, topImage, screenWidth, screenWidth, GlideHelper.CropType.centerCrop, 0.1f);
        titleView.setText(recipe.subject);
        avatarView.setUser(activity, recipe.avatar, recipe.uid);
        usernameView.setText(recipe.username);
        messageView.setText(StringUtils.formatText(recipe.message == null ? "" : recipe.message));
        // With no tips, the whole tips block is hidden, so it takes no space in the captured
        // image.
        if (StringUtils.isEmpty(recipe.tips)) {
            findViewById(R.id.recipe_card_tips_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.recipe_card_tips_layout).setVisibility(View.VISIBLE);
            tipsView.setText(StringUtils.formatText(recipe.tips));
        }

        addMaterials(recipe);
        addSteps();

        // 延迟截图，等待布局完成
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * 计算图片高度
     */
    private int calcImageHeight(String w, String h) {
        // Step image height comes from contentWidth and the clamped ratio. Example with
        // contentWidth 800: w "1600" and h "900" give a ratio of 1.777…, inside the range, so the
        // height is 450. w "2000" and h "500" give a ratio of 4, clamped to 1.78, so the height is
        // 449. A dimension under 10, including the default 0 passed to toInt, gives a square of
        // 800.
        float ratio = 0f, ih = 0;
        float height = StringUtils.toInt(h,0), width = StringUtils.toInt(w,0);
        if (height < 10 || width < 10) {
            ih = contentWidth;
        } else {
            // 计算宽高比
            ratio = width / height;
            // 限制宽高比范围
            if (ratio > maxRatio)
                ratio = maxRatio;
            else if (ratio < minRatio)
                ratio = minRatio;
            // 按照新的宽高比计算 image_h
            ih = contentWidth / ratio;
        }
        // The cast truncates, e.g. 449.4 becomes 449.
        return (int) ih;
    }

    /**
     * 添加步骤
     */
    private void addSteps() {
        // Nothing is added when the recipe has no steps.
        if (recipe.steps == null || recipe.steps.isEmpty())
            return;

        int index = 0;
        // Each step becomes a horizontal row: a bold index on the left, and a vertical column
        // holding an optional picture above the note text.
        for (HashMap<String, String> step : recipe.steps) {
            LinearLayout lay = new LinearLayout(activity);
            lay.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout laySub = new LinearLayout(activity);
            laySub.setOrientation(LinearLayout.VERTICAL);
            TextView tv_index = new TextView(activity);
            TextView tv_content = new TextView(activity);
            LinearLayout.LayoutParams l_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams l_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // 设置布局属性
            // l_lay 属性
            l_lay.topMargin = UiUtils.dip2px(activity, 20.0f);
            l_lay.leftMargin = UiUtils.dip2px(activity, 10.0f);
            // l_content 属性
            l_content.leftMargin = UiUtils.dip2px(activity, 15.0f);
            l_content.rightMargin = UiUtils.dip2px(activity, 20.0f);
            int choosed = calcImageHeight(step.get("pic_w"), step.get("pic_h"));
            // l_img 属性
            LinearLayout.LayoutParams l_img = new LinearLayout.LayoutParams(contentWidth, choosed);
            l_img.bottomMargin = UiUtils.dip2px(activity, 10.0f);

            // 设置控件属性
            // 第几步
            tv_index.setTextSize(19);
            tv_index.setTextColor(0xff666666);
            tv_index.getPaint().setFakeBoldText(true);
            // Pre-increment makes the first step read 1.
            tv_index.setText(String.valueOf(++index));
            // 做法内容
            tv_content.setTextSize(18);
            tv_content.setTextColor(0xff111111);
            tv_content.setText(StringUtils.formatText(step.get("note")));

            String url = step.get("bigpic");
            // A picture is added only when the URL is non-empty and differs from this fixed
            // placeholder URL; otherwise the step shows text only.
            if (!StringUtils.isEmpty(url) && !url.equals("http://static.recipebook.example/v6/img/recipepicnull.png")) {
                ImageView img = new ImageView(activity);

                img.setLayoutParams(l_img);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setBackgroundColor(0xfff2f2f2);

                // Glide loads asynchronously, so a picture appears in the card only if it arrives
                // before the one-second delayed capture draws the views.
                Glide.with(activity).asBitmap().load(url).override(contentWidth, choosed).centerCrop().into(img);
                laySub.addView(img);
            }
            laySub.addView(tv_content);

            lay.addView(tv_index);
            lay.addView(laySub, l_content);
            stepsLayout.addView(lay, l_lay);

        }

    }

    /**
     * 加所需的材料和调味料
     */
    private void addMaterials(RecipeDetailBean info) {
        // Merges the three ingredient groups in order into one list; each get_ingredient list must
        // be non-null for addAll.
        ArrayList<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();

        infos.addAll(info.get_ingredient1());
        infos.addAll(info.get_ingredient2());
        infos.addAll(info.get_ingredient3());

        if (infos.isEmpty())
            return;

        // Clearing happens only when at least one ingredient exists; with none, the container
        // keeps its inflated content.
        materialLayout.removeAllViews();
        for (HashMap<String, String> i : infos) {

            RelativeLayout lay = new RelativeLayout(activity);
            TextView tv_name = new TextView(activity);
            TextView tv_dmsn = new TextView(activity);
            View line = new View(activity);

            LinearLayout.LayoutParams l_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 0.5f));
            LinearLayout.LayoutParams l_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 44.0f));
            RelativeLayout.LayoutParams l_name = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams l_dmsn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            l_name.addRule(RelativeLayout.CENTER_VERTICAL);
            l_dmsn.addRule(RelativeLayout.CENTER_VERTICAL);
            l_dmsn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            l_dmsn.rightMargin = UiUtils.dip2px(activity, 20.0f);

            // name
            Map.Entry<String, String> map = i.entrySet().iterator().next();
            tv_name.setTextSize(16);
            tv_name.setTextColor(0xff111111);
            tv_name.setText(map.getKey());
            // dmsn
            String strDmsn = map.getValue();
            // An empty amount is shown as a fixed default wording.
            if (StringUtils.isEmpty(strDmsn))
                strDmsn = "适量";
            tv_dmsn.setTextSize(14);
            tv_dmsn.setTextColor(0xff666666);
            tv_dmsn.setText(strDmsn);

            lay.addView(tv_name, l_name);
            lay.addView(tv_dmsn, l_dmsn);

            // 分隔线
            line.setBackgroundColor(0xffdddddd);

            // Each ingredient gets a 44dp row followed by a 0.5dp divider, the last row included.
            materialLayout.addView(lay, l_lay);
            materialLayout.addView(line, l_line);
        }
    }

    // 获取ScrollView 截图
    private void captureScrollView(ScrollView scrollView) {
        // Sums the heights of the scroll view's children, so the bitmap covers all scrollable
        // content and not just the visible part. Each child gets an opaque background because
        // RGB_565 has no alpha channel.
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(0xfffafafa);
        }

        // 创建对应大小的bitmap
        cardBitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        // Drawing happens on the main thread; PNG compression and the file write run on a worker
        // thread.
        scrollView.draw(new Canvas(cardBitmap));

        new Thread() {
            public void run() {
                super.run();
                ImageUtils.saveBitmap(cardBitmap, cardPath, Bitmap.CompressFormat.PNG);

                // Completion goes through the main-thread handler, since the loading view and the
                // exit flag must be changed there.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * 保存到本地相册
     */
    private void saveCardToGallery() {
        // Checks in order: a copy under way, an earlier successful save, then a missing source
        // file. The card is copied only when all three checks pass.
        if (saving) {
            UiUtils.showToast(activity, "正在保存……");
            return;
        }

        if (saved) {
            UiUtils.showToast(activity, "保存成功");
            return;
        }

        // 检测源文件是否存在
        File cardFile = new File(cardPath);
        // The source file is absent until the capture thread has written cardPath.
        if (!cardFile.exists()) {
            UiUtils.showToast(activity, "保存失败，找不到文件");
            return;
        }

        saving = true;

        // 复制到新的路径
        try {
            // 保存到相册
            File cardCopyFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/recipebook/recipebook/recipecard/" + recipe.id + ".png");
            FileUtils.copyFile(cardFile, cardCopyFile);
            UiUtils.showToast(activity, "保存成功");
            saved = true;
            saving = false;

            // 通知图库更新
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cardCopyFile));
            sendBroadcast(scannerIntent);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            saving = false;
            UiUtils.showToast(activity, "保存失败");
        } catch (IOException e) {
            e.printStackTrace();
            saving = false;
            UiUtils.showToast(activity, "保存失败");
        }
    }

    /**
     * Created in a field initializer on the main thread, so messages run there. Message 2 starts
     * the capture, and message 1 arrives after the PNG has been written.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 截图已保存
                dismissLoading();

                // 截图完成后允许退出
                canExit = false;

                // 释放 bitmap
                if (cardBitmap != null) {
                    // The bitmap is no longer needed once the file exists, because save and share
                    // read the file.
                    if (!cardBitmap.isRecycled()) {
                        cardBitmap.recycle();
                    }
                    cardBitmap = null;
                }
            } else if (msg.what == 2) {
                captureScrollView(scrollView);
            }
        }
    };

    /**
     * Shows a fixed title and a close icon whose clicks come back to onClick as
     * base_banner_back_left.
     */
    protected boolean initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("菜谱卡");

        ImageView leftView = (ImageView) findViewById(R.id.base_banner_back_left);
        leftView.setVisibility(View.VISIBLE);
        leftView.setImageResource(R.drawable.web_close_new_white);
        leftView.setOnClickListener(this);
        return true;
    }

    @Override
    public void onExitRequested() {
        // Uses the same gate as the back button: nothing happens until the capture has finished.
        if (canExit) {
            return;
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        if (canExit) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                // The close icon follows the same gate and stays inert until handler message 1.
                if (canExit) {
                    return;
                }

                finish();
                break;
            case R.id.recipe_card_wechatmoment_lay:
                // Shares the card file through the sharing SDK's moments platform, with the recipe
                // title plus a fixed suffix as text.
                platformUtils.share(WechatMoments.NAME, recipe.title + "@好味厨房", null, null, cardPath, null);

                break;
            case R.id.recipe_card_share_lay:
                share("好味厨房", "菜谱卡@好味厨房", "", cardPath);
                break;
            case R.id.recipe_card_save_lay:
                saveCardToGallery();
                break;
        }
    }

    /**
     * Builds an ACTION_SEND chooser. When localImg names an existing file, it is attached as a PNG
     * stream; a null or empty path sends text only.
     */
    public void share(String title, String subject, String text, String localImg) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (localImg != null && !localImg.equals("")) {
            File f = new File(localImg);
            if (f.exists() && f.isFile()) {
                shareIntent.setType("image/png");
                Uri u = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u = FileProvider.getUriForFile(activity, "com.jallafen.tianxiameishi.android.fileprovider", f);
                } else {
                    u = Uri.fromFile(f);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, title));
    }
}
