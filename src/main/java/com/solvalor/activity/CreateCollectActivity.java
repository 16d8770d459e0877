/*
 * Lets a user create a collection (a menu) from a recipe, or edit or delete an existing one passed
 * in as collectInfo. onCreate reads the intent extras and asks for storage permission, then camera
 * permission. The banner and views are built only after both grants, and a first denial shows a
 * settings dialog that closes the screen. The right banner button sends the title, the message and
 * an optional picked image to ApiClient.saveCollect, while delete and exit go through confirm
 * dialogs. Results go back to the caller through setResult as is_create, is_delete or the updated
 * collectInfo.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.CollectInfo;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.HelpViewUtil;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CreateCollectActivity extends BaseActivity {

    private EditText titleInput;

    private EditText messageInput;

    private TextView deleteText;

    private ImageView recipeImage;

    private TextView msgCountText;

    private BaseActivity activity;

    private TextView recipeNameText;

    /**
     * Recipe to collect, from the recipe_data extra. When present it takes precedence over
     * collectInfo in initViews, and it supplies the id parameter on save.
     */
    private RecipeDetailBean recipe;

    private View recipeLayout;

    /**
     * Local path of the image picked through request 1003. It stays null until a pick, and then no
     * file is uploaded.
     */
    private String selectedImagePath;

    /**
     * Collection being edited, from the collectInfo extra. Its presence picks the edit banner
     * texts, and after a successful edit its subject and message are overwritten and sent back.
     */
    private CollectInfo collectInfo;

    /**
     * 如果collectId为空时则为创建菜单，否则就是编辑菜单。
     */
    private String collectId = "";

    /**
     * Square side in pixels for the recipe image and its frame. It is computed in initViews and
     * reused for every Glide load.
     */
    private int imageSize;

    /**
     * Starts at 0 and drops to -1 on the first denial, so at most one settings dialog is ever
     * shown.
     */
    private int deniedCount = 0;

    /**
     * Counts permission grants; the views are built when it reaches 2.
     */
    private int grantCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_create_collect);

        recipe = (RecipeDetailBean) getIntent().getSerializableExtra("recipe_data");
        collectInfo = (CollectInfo) getIntent().getSerializableExtra("collectInfo");

        // With neither extra there is nothing to create from or edit, so the screen closes before
        // any permission request is made.
        if (collectInfo == null && recipe == null) {
            finish();
            return;
        }

        // Kept as a field so the anonymous listeners and the handler can refer to this screen.
        activity = this;
        // Each permission has its own request code so the proxy can route each result to its own
        // handler; the camera is asked for once storage is granted. The views are not built here.
        // They are built only after both grants arrive.
        MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // The page is only set up once both the storage and the camera permission are granted.
    @PermissionGrant(1001)
    public void onStorageGranted() {
        grantCount++;
        if (grantCount == 2) {
            initBanner();
            initViews();
        }
        // The camera request is made after every storage grant, whatever grantCount is, so the two
        // requests never run at the same time.
        MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
    }

    @PermissionGrant(1002)
    public void onCameraGranted() {
        // This is the usual place where grantCount reaches 2, because the camera request is only
        // made from the storage grant.
        grantCount++;
        if (grantCount == 2) {
            initBanner();
            initViews();
        }
    }

    @PermissionDenied(1001)
    public void onStorageDenied() {
        // Once one denial has been handled, any later denial is ignored.
        if (deniedCount < 0) {
            return;
        }
        deniedCount--;
        // The positive button opens the app settings. The negative button and a dismissal both
        // finish the screen, so it is not used without the permission.
        DialogUtils.showDialog(this, PermissionUtils.DIALOG_TEXTS[0], PermissionUtils.DIALOG_TEXTS[1], PermissionUtils.DIALOG_TEXTS[2], PermissionUtils.DIALOG_TEXTS[3],
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openSettings(activity);
                    }
                }, new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @PermissionDenied(1002)
    public void onCameraDenied() {
        // Shares deniedCount with the storage handler, so only the first denial of either
        // permission shows a dialog.
        if (deniedCount < 0) {
            return;
        }
        deniedCount--;
        DialogUtils.showDialog(this, PermissionUtils.DIALOG_TEXTS[0], PermissionUtils.DIALOG_TEXTS[1], PermissionUtils.DIALOG_TEXTS[2], PermissionUtils.DIALOG_TEXTS[3],
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openSettings(activity);
                    }
                }, new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to MPermissions, which calls the annotated grant or denied methods
        // through the permission proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void initViews() {
        recipeLayout = findViewById(R.id.lay_create_collect_recipe_lay);
        titleInput = findViewById(R.id.lay_create_collect_title_input);
        messageInput = findViewById(R.id.lay_create_collect_msg_input);
        msgCountText = findViewById(R.id.lay_create_collect_msg_count);
        recipeNameText = findViewById(R.id.lay_create_collect_recipe_name_text);
        deleteText = findViewById(R.id.lay_create_collect_delete);
        deleteText.setSelected(true);
        recipeImage = findViewById(R.id.lay_create_collect_recipe_img);

        View imageFrame = findViewById(R.id.lay_create_collect_recipe_img_frame);
        // Fits three images across the screen width less 42dp. For example, a 1080px screen at
        // density 3 gives (1080 - 126) / 3 = 318px.
        imageSize = (screenWidth - UiUtils.dpToPx(this, 42)) / 3;
        recipeImage.getLayoutParams().height = imageSize;
        recipeImage.getLayoutParams().width = imageSize;
        recipeImage.requestLayout();

        // The frame gets the same size so that it matches the image.
        imageFrame.getLayoutParams().height = imageSize;
        imageFrame.getLayoutParams().width = imageSize;
        imageFrame.requestLayout();

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 500; for example, 12 characters give "12/500".
                msgCountText.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A recipe means create mode: the recipe's name and picture are shown, and the title and
        // message start empty.
        if (recipe != null) {
            recipeNameText.setText(recipe.subject);
            Glide.with(this).load(recipe.c640).override(imageSize, imageSize).centerCrop().into(recipeImage);
        } else if (collectInfo != null) {
            // Edit mode hides the recipe row, fills the fields from the collection and shows the
            // delete entry. Setting collectId here is what later makes save and exit treat the
            // screen as an edit.
            recipeLayout.setVisibility(View.GONE);

            collectId = collectInfo.id;

            titleInput.setText(collectInfo.subject);

            if (!StringUtils.isEmpty(collectInfo.message)) {
                messageInput.setText(collectInfo.message);
            }
            Glide.with(this).load(collectInfo.pic).override(imageSize, imageSize).centerCrop().into(recipeImage);
            deleteText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a delayed message, so the help view appears 500ms later unless the
        // screen has paused by then.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // activity stays null when onCreate returned early, and isPaused keeps the help view
            // from appearing after the screen has left the foreground.
            if(activity == null || activity.isPaused){
                return;
            }

            HelpViewUtil.getInstance().show(activity, HelpViewUtil.HelpViewType.CREATE_COLLECT);
        }
    };

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * The title and right button text follow collectInfo: the edit title with a save label,
     * otherwise the create labels. Both banner texts send their clicks to onClick.
     */
    public void initBanner() {
        TextView bannerTitle = (TextView) findViewById(R.id.base_banner_text_title);
        TextView leftText = (TextView) findViewById(R.id.base_banner_left_text);
        TextView rightText = (TextView) findViewById(R.id.base_banner_text_right);

        rightText.setVisibility(View.VISIBLE);
        rightText.setTextSize(16);

        leftText.setVisibility(View.VISIBLE);
        leftText.setPadding(UiUtils.dpToPx(this, 10), 0, 0, 0);

        bannerTitle.setVisibility(View.VISIBLE);

        leftText.setTextColor(Color.WHITE);
        leftText.setTextSize(16);
        leftText.setText("取消");

        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);

        if (collectInfo != null) {
            bannerTitle.setText("编辑菜单");
            rightText.setText("保存");
        } else {
            bannerTitle.setText("创建菜单");
            rightText.setText("确定");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.base_banner_text_right:
                saveCollect();
                break;
            case R.id.base_banner_left_text:
                showExitDialog();
                break;
            case R.id.lay_create_collect_delete:
                showDeleteDialog();
                break;
            case R.id.lay_create_collect_recipe_img:
                // Opens the image selector with request code 1003, which onActivityResult matches
                // in order to read the chosen path.
                com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1003, true, 1);
                break;
        }
    }

    /**
     * Hides the keyboard first. On confirm it deletes collectId, and on success it returns
     * is_delete=true with RESULT_OK and closes. On failure the screen stays open.
     */
    private void showDeleteDialog() {
        UiUtils.hideKeyboard(getWindow().getDecorView(), this);
        DialogUtils.showConfirmDialog(this, "确定移除本菜单？", "确定", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                showLoading(STATE_LOADING);
                ApiClient.deleteCollect(activity, collectId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoading();
                        UiUtils.showToast(activity, "删除成功");

                        Intent intent = new Intent();
                        intent.putExtra("is_delete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        hideLoading();
                        UiUtils.showToast(activity, "删除失败");
                    }
                });
            }
        }, null);
    }

    /**
     * True while a save request is in flight. Both callbacks clear it, so a retry is possible
     * after any outcome.
     */
    private boolean submitting = false;

    private void saveCollect() {
        // Taps made while a save is pending are ignored, so no duplicate request is sent.
        if (submitting) {
            return;
        }

        // Single quotes are replaced by a typographic quote before sending.
        final String title = titleInput.getText().toString().trim().replace("'", "‘");
        // A title that is empty after trimming blocks saving.
        if (StringUtils.isEmpty(title)) {
            UiUtils.showToast(activity, "请填写标题");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The recipe id is sent only when creating from a recipe. collectid is the empty string
        // when creating.
        if (recipe != null) {
            params.put("id", recipe.id);
        }
        params.put("subject", title);
        params.put("uid", UserSession.getUid());
        params.put("username", UserSession.getUserName());
        params.put("idtype", "recipe");
        params.put("collectid", collectId);

        // Unlike the title, the message is not trimmed, and it is sent only if it is non-empty.
        final String message = messageInput.getText().toString().replace("'", "‘");
        if (!StringUtils.isEmpty(message)) {
            params.put("message", message);
        }

        File imgFile = null;
        if (!StringUtils.isEmpty(selectedImagePath)) {
            imgFile = new File(selectedImagePath);
        }

        // The parameters go as one JSON string, together with the image file or null.
        String paramsStr = JsonUtils.toJson(params);
        showLoading(STATE_LOADING);
        submitting = true;
        ApiClient.saveCollect(activity, paramsStr, imgFile, new ResultCallback() {
            @Override
            public void onSuccess(Object r) {
                submitting = false;
                // A null reply, or any reply other than "1", is treated as failure code -999. For
                // example, a reply of "0" reaches onFailure(-999) and shows the creation-failure
                // toast.
                if (r == null) {
                    this.onFailure(-999);
                    return;
                }
                if (((String) r).equals("1")) {
                    hideLoading();
                    Intent intent = new Intent();
                    // An empty collectId means a new collection, and the caller gets is_create.
                    // Otherwise collectInfo is updated with the sent title and message and
                    // returned.
                    if (StringUtils.isEmpty(collectId)) {
                        UiUtils.showToast(activity, "创建成功");
                        intent.putExtra("is_create", true);
                    } else {
                        UiUtils.showToast(activity, "保存成功");
                        collectInfo.subject = title;
                        collectInfo.message = message;
                        intent.putExtra("collectInfo", collectInfo);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    this.onFailure(-999);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                submitting = false;
                hideLoading();
                // -999 is the code onSuccess uses for a rejected reply. Any other code shows the
                // network-failure toast.
                if (errorCode == -999) {
                    UiUtils.showToast(activity, "创建失败");
                } else {
                    UiUtils.showToast(activity, "网络请求失败");
                }
            }
        });
    }

    /**
     * The wording depends on collectId: empty gives the quit-creating prompt, otherwise the
     * stop-editing prompt. Confirm closes without saving, and the cancel button has no listener.
     */
    private void showExitDialog() {
        UiUtils.hideKeyboard(getWindow().getDecorView(), this);
        String title = "确定退出创建菜单？";
        String buttonText1 = "退出";
        if (!StringUtils.isEmpty(collectId)) {
            title = "确定不编辑菜单了？";
            buttonText1 = "确定";
        }
        DialogUtils.showConfirmDialog(this, title, buttonText1, "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003:
                // Only a successful result from the selector counts. A canceled pick, missing data
                // or an empty list keeps the previous image.
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }

                    ArrayList<String> files = data.getStringArrayListExtra("select_result");
                    if (files == null || files.isEmpty()) {
                        return;
                    }

                    // Only the first returned path is used. It is shown at the same square size
                    // and uploaded on the next save.
                    selectedImagePath = files.get(0);
                    Glide.with(this).load(selectedImagePath).override(imageSize, imageSize).centerCrop().into(recipeImage);
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the same exit confirmation as
        // the cancel button.
        showExitDialog();
    }

    @Override
    public void onNavigateBack() {
        // This navigation callback also routes to the exit confirmation.
        showExitDialog();
    }

}
