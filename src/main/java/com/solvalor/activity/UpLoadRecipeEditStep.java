/*
 * Lets the user edit one recipe step's description and optional picture, then saves the step
 * through ApiClient and returns the outcome to the calling screen. onCreate reads the step from
 * the launching intent and sizes and fills the views. Tapping the picture asks for storage read
 * permission under request code 1001. A grant opens an image selector under request code 1002, and
 * onActivityResult stores the chosen path. save compares the current text and picture with the
 * originals. It then either closes at once or sends an add request (no stepId) or an edit request,
 * and a success returns the step's fields with RESULT_OK.
 */
package com.solvalor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UpLoadRecipeEditStep extends BaseActivity {

    private EditText stepInput;
    private TextView inputCountText;
    private ImageView stepImage;
    private ImageView deleteImage;
    private BaseActivity activity;

    /**
     * Image path from the launching intent; save compares it with imagePath to detect a replaced
     * or removed picture.
     */
    private String originalImagePath;
    /**
     * Current picture path: null when none was passed in, an empty string after the delete icon is
     * tapped, or the path picked in the selector.
     */
    private String imagePath;
    private String recipeId;
    /**
     * An empty value means the step does not exist on the server yet, so save adds it instead of
     * editing it.
     */
    private String stepId;
    private String originalMessage;
    /**
     * stepIndex is sent to the server as the step's position, while index is only echoed back to
     * the caller in the result intent.
     */
    private int stepIndex;
    private int imageSize;
    private int index;

    /**
     * Set before a request is sent and cleared only in the failure callbacks, because a success
     * finishes the activity.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalImagePath = getIntent().getStringExtra("imgFilePath");
        originalMessage = getIntent().getStringExtra("message");
        index = getIntent().getIntExtra("index", -1);
        recipeId = getIntent().getStringExtra("recipe_id");
        stepId = getIntent().getStringExtra("stepId");
        stepIndex = getIntent().getIntExtra("stepIndex", -1);
        // A step index, a recipe id and a list index are required; stepId, message and image may
        // be absent for a new step.
        if (stepIndex < 0 || StringUtils.isEmpty(recipeId) || index < 0) {
            finish();
            return;
        }
        activity = this;
        if (!StringUtils.isEmpty(originalImagePath)) {
            imagePath = originalImagePath;
        }
        setContentView(R.layout.lay_upload_recipe_step_edit);
        setupBanner();
        setupViews();
    }

    private void setupBanner() {
        TextView left = (TextView) findViewById(R.id.base_banner_left_text);
        left.setText("取消");
        left.setPadding(UiUtils.dip2px(this, 10.0F), 0, 0, 0);
        left.setTextSize(16);
        left.setVisibility(View.VISIBLE);
        // Both banner texts route their taps to onClick.
        left.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        title.setText("编辑步骤");
        title.setVisibility(View.VISIBLE);
        TextView right = (TextView) findViewById(R.id.base_banner_text_right);
        right.setText("保存");
        right.setTextSize(16);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
    }

    private void setupViews() {
        stepInput = (EditText) findViewById(R.id.lay_upload_recipe_step_edit_input);
        inputCountText = (TextView) findViewById(R.id.lay_upload_recipe_step_edit_input_num);
        stepImage = (ImageView) findViewById(R.id.lay_upload_recipe_step_edit_img);
        deleteImage = (ImageView) findViewById(R.id.lay_upload_recipe_step_edit_img_delete);
        View imgFrame = findViewById(R.id.lay_upload_recipe_step_edit_img_frame);
        // Three tiles fit across the screen after 42 dp of margins: with screenWidth 1080 and 42
        // dp converting to 126 px, imageSize is (1080 - 126) / 3 = 318.
        imageSize = (screenWidth - UiUtils.dip2px(this, 42.0F)) / 3;
        stepImage.getLayoutParams().height = imageSize;
        stepImage.getLayoutParams().width = imageSize;
        stepImage.requestLayout();
        imgFrame.getLayoutParams().height = imageSize;
        imgFrame.getLayoutParams().width = imageSize;
        imgFrame.requestLayout();
        View imgLay = findViewById(R.id.lay_upload_recipe_step_edit_img_lay);
        imgLay.getLayoutParams().height = imageSize + UiUtils.dip2px(this, 10.0F);
        imgLay.requestLayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteImage.getLayoutParams();
        // Places the delete icon 10 dp inside the image's right edge, for example 318 - 30 = 288
        // px when 10 dp is 30 px.
        params.leftMargin = imageSize - UiUtils.dip2px(this, 10.0F);
        deleteImage.setLayoutParams(params);
        if (!StringUtils.isEmpty(originalMessage)) {
            stepInput.setText(originalMessage);
            stepInput.setSelection(originalMessage.length());
            // The counter is filled only when there is starting text; after that the watcher keeps
            // it current.
            inputCountText.setText(originalMessage.length() + "/200");
        }
        // The same default drawable serves as placeholder and error image, so it stays visible
        // while loading or when the path cannot be loaded.
        Glide.with(this).load(RecipeDetailActivity.stripGifSuffix(imagePath)).override(imageSize, imageSize).centerCrop().placeholder(R.drawable.recipe_step_default_img).error(R.drawable.recipe_step_default_img)
                .into(stepImage);
        if (!StringUtils.isEmpty(imagePath)) {
            deleteImage.setVisibility(View.VISIBLE);
        }
        stepInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character typed, including whitespace that save later trims.
                inputCountText.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //获取当前界面窗口对应的顶级view
        final View decorView = getWindow().getDecorView();
        //对顶级view设置一个ViewTreeObserver，监听全局布局事件
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //用来存储当前window的可见区域
                final Rect rect = new Rect();
                //获取当前window的可见区域，赋值给rect
                decorView.getWindowVisibleDisplayFrame(rect);
                //顶级view中被遮挡的高度（如软键盘）
                int rootInvisibleHeight = decorView.getRootView().getHeight() - rect.bottom;
                // Only a changed margin lays out again; the next layout pass calls this listener again.
                if (((RelativeLayout.LayoutParams) getContentRoot().getLayoutParams()).bottomMargin != rootInvisibleHeight) {
                	((RelativeLayout.LayoutParams) getContentRoot().getLayoutParams()).setMargins(0, 0, 0, rootInvisibleHeight);
                	getContentRoot().requestLayout();
                }
            }
        });
    }

    private void save() {
        // Ignores repeated taps while a request is in flight, including a save chosen from the
        // exit dialog.
        if (saving) {
            return;
        }
        // A description of only whitespace trims to empty and is rejected.
        String message = stepInput.getText().toString().trim();
        if (StringUtils.isEmpty(message)) {
            UiUtils.showToast(this, "请添加步骤描述！");
            return;
        }
        // Nothing changed when the picture is either the same non-empty path or absent both times,
        // and the text equals a non-empty original. For example, a step opened as "a" with no
        // picture and saved as "a" closes with a success toast, no request and no result set.
        if (((!StringUtils.isEmpty(imagePath) && !StringUtils.isEmpty(originalImagePath) && imagePath.equals(originalImagePath)) || (StringUtils.isEmpty(imagePath) && StringUtils.isEmpty(originalImagePath)))
                && (!StringUtils.isEmpty(originalMessage) && originalMessage.equals(message))) {
            UiUtils.showToast(this, "保存成功！");
            finish();
            return;
        }
        saving = true;
        if (StringUtils.isEmpty(stepId)) {
            addStep(recipeId, message, stepIndex);
        } else {
            File file = null;
            if (!StringUtils.isEmpty(imagePath)) {
                // An edit uploads a file only for a newly picked picture; an unchanged one is sent
                // as null.
                if (StringUtils.isEmpty(originalImagePath) || !originalImagePath.equals(imagePath)) {
                    file = new File(imagePath);
                }
            }
            String imageDeleteFlag = "0";
            // "1" asks the server to drop the picture: there was one originally and it was
            // deleted. A replaced picture keeps "0" and sends the new file instead.
            if (!StringUtils.isEmpty(originalImagePath) && StringUtils.isEmpty(imagePath)) {
                imageDeleteFlag = "1";
            }
            editStep(recipeId, message, stepIndex, stepId, imageDeleteFlag, file);
        }
    }

    private void addStep(String recipeId, final String message, int stepIndex) {
        showLoading(STATE_LOADING);
        File file = null;
        // Unlike an edit, an add uploads whatever picture is present, including one passed in at
        // launch.
        if (!StringUtils.isEmpty(imagePath)) {
            file = new File(imagePath);
        }
        ApiClient.addRecipeStep(this, recipeId, message, String.valueOf(stepIndex), file, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    // A null result, unparseable JSON or a failed flag all go through
                    // onFailure(-99), which hides the loading state and clears saving so the user
                    // can retry.
                    onFailure(-99);
                    return;
                }
                HashMap<String, String> resultMap = JsonUtils.parseToMap(result.toString());
                if (resultMap == null) {
                    onFailure(-99);
                    return;
                }
                String resultFlag = resultMap.get("recipe_addClientRecipeStepsById");
                // Any non-empty value other than "false" counts as success and is returned to the
                // caller as the new step's stepId.
                if (!StringUtils.isEmpty(resultFlag) && !resultFlag.equals("false")) {
                    hideLoading();
                    UiUtils.showToast(activity, "保存成功！");
                    Intent intent = new Intent();
                    intent.putExtra("imgFilePath", imagePath);
                    intent.putExtra("stepId", resultFlag);
                    intent.putExtra("message", message);
                    intent.putExtra("index", index);
                    setResult(RESULT_OK, intent);
                    activity.finish();
                } else {
                    onFailure(-99);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                hideLoading();
                UiUtils.showToast(activity, "保存失败！");
                saving = false;
            }
        });
    }

    private void editStep(String recipeId, final String message, int stepIndex, final String stepId, String imageDeleteFlag, File stepImageFile) {
        showLoading(STATE_LOADING);
        ApiClient.editRecipeStep(this, recipeId, message, String.valueOf(stepIndex), stepId, imageDeleteFlag, stepImageFile, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(-99);
                    return;
                }
                HashMap<String, String> resultMap = JsonUtils.parseToMap(result.toString());
                if (resultMap == null) {
                    onFailure(-99);
                    return;
                }
                String resultFlag = resultMap.get("recipe_editClientRecipeStepsById");
                // An edit succeeds only on the exact value "true", and the existing stepId is
                // returned unchanged.
                if (!StringUtils.isEmpty(resultFlag) && resultFlag.equals("true")) {
                    hideLoading();
                    UiUtils.showToast(activity, "保存成功！");
                    Intent intent = new Intent();
                    intent.putExtra("imgFilePath", imagePath);
                    intent.putExtra("stepId", stepId);
                    intent.putExtra("message", message);
                    intent.putExtra("index", index);
                    setResult(RESULT_OK, intent);
                    activity.finish();
                } else {
                    onFailure(-99);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                hideLoading();
                UiUtils.showToast(activity, "保存失败！");
                saving = false;
            }
        });
    }

    private void confirmExit() {
        // Hides the soft keyboard before the dialog appears.
        UiUtils.hideKeyboard(getWindow().getDecorView(), this);
        DialogUtils.showConfirmDialog(this, "是否保存编辑？", "保存", "不保存", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                // Runs the full save, so an empty description shows its toast and the screen stays
                // open.
                save();
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current picture as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1002:
                if (data == null) {
                    return;
                }
                try {
                    // Only the first selected path is used; the selector is started in
                    // onStorageGranted with a limit of 1.
                    ArrayList<String> imgPaths = data.getStringArrayListExtra("select_result");
                    if (imgPaths == null || imgPaths.isEmpty()) {
                        return;
                    }
                    imagePath = imgPaths.get(0);
                    Glide.with(this).load(RecipeDetailActivity.stripGifSuffix(imagePath)).override(imageSize, imageSize).centerCrop().placeholder(R.drawable.recipe_step_default_img).error(R.drawable.recipe_step_default_img)
                            .into(stepImage);
                    deleteImage.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // On any error the previous picture and path are kept.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_text_right:
                save();
                break;
            case R.id.base_banner_left_text:
                confirmExit();
                break;
            case R.id.lay_upload_recipe_step_edit_img:
                // The code 1001 must match the @PermissionGrant and @PermissionDenied annotations
                // and the permission proxy, or neither handler runs.
                MPermissions.requestPermissions(activity, 1001, "android.permission.READ_EXTERNAL_STORAGE");
                break;
            case R.id.lay_upload_recipe_step_edit_img_delete:
                stepImage.setImageResource(R.drawable.recipe_step_default_img);
                // save tests this with StringUtils.isEmpty, which decides between no picture and a
                // removed picture.
                imagePath = "";
                deleteImage.setVisibility(View.GONE);
                break;
        }
    }

    @PermissionDenied(1001)
    public void onStorageDenied() {
        // The first button opens the app's settings; the second button and any dismissal close the
        // editor.
        DialogUtils.showDialog(this, PermissionUtils.TIPS[0], PermissionUtils.TIPS[1], PermissionUtils.TIPS[2], PermissionUtils.TIPS[3], new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(UpLoadRecipeEditStep.this.activity);
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                UpLoadRecipeEditStep.this.finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UpLoadRecipeEditStep.this.finish();
            }
        });
    }


    @PermissionGrant(1001)
    public void onStorageGranted() {
        // Result code 1002 is the case onActivityResult handles.
        com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1002, true, 1);
    }

    @Override
    public void onBannerLeftClick() {
        // The banner's left action, the cancel text and the back key all lead to the same
        // save-or-discard dialog.
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }
}
