/*
 * Edits one recipe step, its text and an optional picture, and creates the step when no stepId is
 * passed. onCreate validates the extras and stops early if recipe_id, stepIndex or index is
 * missing. bindViews sizes the picture as a square based on screen width and fills in the original
 * text and image. saveStep first checks whether anything changed, then calls addStep or editStep.
 * Each returns the step's path, id, text and list index in an OK result. The submitting flag stops
 * a second save while a request is in flight.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// 菜谱步骤编辑，没有 stepId 时为新建步骤
public class UpLoadRecipeEditStep extends MscBaseActivity {


    private EditText stepInput;
    private TextView inputCount;
    private ImageView stepImage;
    private ImageView deleteButton;

    private String recipeId;
    /**
     * stepIndex is sent to the server as "idx". listIndex is only echoed back in the result so the
     * caller can find its row. Both must be zero or more.
     */
    private int stepIndex;
    private int listIndex;

    private String stepId;
    private String imagePath;
    /**
     * The image path and text at open time, kept to detect changes and to decide whether the old
     * picture is deleted.
     */
    private String originalImagePath;
    private String originalMessage;

    /**
     * Side length in pixels of the square picture area, computed in bindViews.
     */
    private int imageSize;

    // 是否正在提交状态
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        originalImagePath = getIntent().getStringExtra("imgFilePath");
        originalMessage = getIntent().getStringExtra("message");
        listIndex = getIntent().getIntExtra("index", -1);
        recipeId = getIntent().getStringExtra("recipe_id");
        stepId = getIntent().getStringExtra("stepId");
        stepIndex = getIntent().getIntExtra("stepIndex", -1);

        // 参数不存在的错误处理
        if (stepIndex < 0 || StringUtil.isEmpty(recipeId) || listIndex < 0) {
            finish();
            return;
        }
        activity = this;


        // imagePath starts equal to the original, so an untouched picture compares as unchanged in
        // saveStep.
        if (!StringUtil.isEmpty(originalImagePath)) {
            imagePath = originalImagePath;
        }

        setContentView(R.layout.lay_upload_recipe_step_edit);
        setupBanner();
        bindViews();


    }


    private void setupBanner() {
        setBannerTitle("编辑步骤");
        findViewById(R.id.base_banner_back).setVisibility(View.GONE);

        TextView leftButton = (TextView) findViewById(R.id.base_banner_lefttext);
        leftButton.setText("取消");
        leftButton.setTextSize(16);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        TextView rightButton = (TextView) findViewById(R.id.base_banner_righttext);
        rightButton.setText("保存");
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    private void bindViews() {
        stepInput = (EditText) findViewById(R.id.lay_upload_recipe_step_edit_input);
        inputCount = (TextView) findViewById(R.id.lay_upload_recipe_step_edit_input_num);
        stepImage = (ImageView) findViewById(R.id.lay_upload_recipe_step_edit_img);
        deleteButton = (ImageView) findViewById(R.id.lay_upload_recipe_step_edit_img_delete);
        View imgFrame = findViewById(R.id.lay_upload_recipe_step_edit_img_frame);


        // Fits three squares across after subtracting 14dp times three. On a 1080px screen where
        // dp2px returns 126 for 42dp, this gives (1080 − 126) / 3 = 318px.
        imageSize = (screenWidth - DensityUtil.dp2px(UpLoadRecipeEditStep.this, 14 * 3)) / 3;
        stepImage.getLayoutParams().height = imageSize;
        stepImage.getLayoutParams().width = imageSize;
        stepImage.requestLayout();
        imgFrame.getLayoutParams().height = imageSize;
        imgFrame.getLayoutParams().width = imageSize;
        imgFrame.requestLayout();
        // 图片容器比图片高一点，给删除按钮留出位置
        View stepImgLay = findViewById(R.id.lay_upload_recipe_step_edit_img_lay);
        stepImgLay.getLayoutParams().height = imageSize + DensityUtil.dp2px(this, 10);
        stepImgLay.requestLayout();
        // 删除按钮靠近图片右侧
        RelativeLayout.LayoutParams lljParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
        // Sets the left margin to imageSize minus 10dp, which places the delete button's left edge
        // 10dp inside the picture's right edge.
        lljParams.leftMargin = imageSize - DensityUtil.dp2px(UpLoadRecipeEditStep.this, 10);
        deleteButton.setLayoutParams(lljParams);

        if (!StringUtil.isEmpty(originalMessage)) {
            stepInput.setText(originalMessage);
            stepInput.setSelection(originalMessage.length());
            // The caret goes to the end of the prefilled text. The counter shows its length over
            // 200 as a display only.
            inputCount.setText(originalMessage.length() + "/200");
        }
        ImageLoader.load(activity, imagePath, stepImage, R.drawable.recipe_step_default_img, imageSize, imageSize);
        if (!StringUtil.isEmpty(imagePath)) {
            deleteButton.setVisibility(View.VISIBLE);
        }


        stepInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshes the counter on every edit; 12 characters show as "12/200".
                inputCount.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void saveStep() {
        // Ignores taps while a request is pending. The flag is cleared only in onError, since
        // success closes the screen.
        if (submitting) return;

        final String content = stepInput.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            ToastUtil.show(this, "请添加步骤描述！");
            return;
        }

        // The picture counts as unchanged when both paths are non-empty and equal, or both are
        // empty. An original "a.jpg" followed by a tap on delete (imagePath "") counts as changed.
        boolean hasNotChanged = (!StringUtil.isEmpty(imagePath) && !StringUtil.isEmpty(originalImagePath) && imagePath.equals(originalImagePath)
                || StringUtil.isEmpty(imagePath) && StringUtil.isEmpty(originalImagePath));
        // Skipping the request needs a non-empty original text equal to the trimmed input. An
        // original "Stir " compared with input "Stir" still submits, and so does any new step
        // without original text.
        if (hasNotChanged && !StringUtil.isEmpty(originalMessage) && originalMessage.equals(content)) {
            ToastUtil.show(this, "保存成功！");
            finish();
            return;
        }

        submitting = true;

        // No stepId means a new step, which goes to addStep. Otherwise editStep runs with only the
        // parts that changed.
        if (StringUtil.isEmpty(stepId)) {
            addStep(recipeId, content, stepIndex);
        } else {
            File stepImageFile = null;
            // A file is uploaded only when the path is non-empty and differs from the original. An
            // untouched picture is not sent again.
            if (!StringUtil.isEmpty(imagePath) && (StringUtil.isEmpty(originalImagePath) || !originalImagePath.equals(imagePath))) {
                stepImageFile = new File(imagePath);
            }
            // "1" asks the server to drop the picture only when one existed and the user cleared
            // it. Every other case sends "0".
            String isDelete = (!StringUtil.isEmpty(originalImagePath) && StringUtil.isEmpty(imagePath)) ? "1" : "0";
            editStep(recipeId, content, stepIndex, stepId, isDelete, stepImageFile);
        }
    }

    /**
     * The params map is shared by addStep and editStep, and each clears it before filling.
     */
    private HashMap<String, Object> params = new HashMap<>();

    private void addStep(String recipeId, String content, int stepIndex) {
        showLoading();
        File stepImageFile = StringUtil.isEmpty(imagePath)
                ? null : new File(imagePath);

        params.clear();
        // A path that is not an existing local file adds no "pic" entry, and the step is saved
        // without a picture.
        if (stepImageFile != null && stepImageFile.exists()) {
            params.put("pic", stepImageFile);
        }
        params.put("id", recipeId);
        params.put("stepnote", content);
        params.put("idx", stepIndex);

        ApiClient.request(activity, "uploadrecipe_addClientRecipeStepsById", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty reply or the literal "false" is a failure. Any other reply is returned
                // to the caller as the new stepId.
                if (StringUtil.isEmpty(result) || result.equals("false")) {
                    onError("保存失败，请重试！", 99);
                    return;
                }

                hideProgress();
                ToastUtil.show(activity, "保存成功！");

                Intent data = new Intent();
                // The result carries imagePath, the step id, the trimmed text and listIndex so the
                // caller can update the matching row.
                data.putExtra("imgFilePath", imagePath);
                data.putExtra("stepId", result);
                data.putExtra("message", content);
                data.putExtra("index", listIndex);
                setResult(RESULT_OK, data);
                finish();
            }


            @Override
            public void onError(String message, int errorCode) {
                hideProgress();
                ToastUtil.show(activity, message);
                submitting = false;
            }
        });
    }

    private void editStep(String recipeId, String content, int stepIndex, String stepId, String isDel, File stepImageFile) {
        showLoading();
        params.clear();
        if (stepImageFile != null && stepImageFile.exists()) {
            params.put("pic", stepImageFile);
        }
        params.put("id", recipeId);
        params.put("stepnote", content);
        params.put("idx", stepIndex);
        params.put("stepid", stepId);
        params.put("isDelPic", isDel);

        ApiClient.request(activity, "uploadrecipe_editClientRecipeStepsById", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                ToastUtil.show(activity, "保存成功！");

                Intent data = new Intent();
                data.putExtra("imgFilePath", imagePath);
                // The existing stepId is returned and the server's reply is not read. Any
                // successful reply counts as saved.
                data.putExtra("stepId", stepId);
                data.putExtra("message", content);
                data.putExtra("index", listIndex);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String message, int errorCode) {
                hideProgress();
                ToastUtil.show(activity, message);
                submitting = false;
            }
        });
    }


    private void confirmExit() {
        // "保存" runs saveStep, which may stop on an empty text toast and leave the screen open.
        // "不保存" finishes with no result.
        DensityUtil.hideSoftInput(getWindow().getDecorView(), this);
        DialogUtil.showDialog(this, "", "是否保存编辑？",
                "保存", "不保存",
                new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClick() {
                        saveStep();
                    }
                },
                new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                }, null);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Matches ImageSelectorStarter.start(..., 1002, ...) in onClick. Only the first selected path is
        // used.
        if (requestCode == 1002) {
            if (data == null) {
                return;
            }
            try {
                // Only the first selected path is kept. An empty or missing list leaves the
                // current picture in place.
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");

                if (paths == null || paths.isEmpty()) {
                    return;
                }
                imagePath = paths.get(0);

                ImageLoader.load(activity, imagePath, stepImage, R.drawable.recipe_step_default_img, imageSize, imageSize);
                deleteButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Any failure while reading the result is printed and otherwise ignored, keeping
                // the previous picture.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_lefttext:
                confirmExit();
                break;
            case R.id.base_banner_righttext:
                saveStep();
                break;
            case R.id.lay_upload_recipe_step_edit_img:
                ImageSelectorStarter.start(activity, 1002, true, 1);
                break;
            case R.id.lay_upload_recipe_step_edit_img_delete:
                // Clearing the path makes saveStep treat the picture as removed. If the step had
                // an original picture, editStep sends isDelPic "1".
                stepImage.setImageResource(R.drawable.recipe_step_default_img);
                imagePath = "";
                deleteButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the save dialog, even when nothing was edited.
        confirmExit();
    }
}
