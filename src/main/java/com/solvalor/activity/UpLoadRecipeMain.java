/*
 * Drives the recipe editing screen: it loads one recipe by the id from the Intent and binds its
 * cover, title, description, ingredients, picker values, steps and tips into the views. Each part
 * is edited through child activities or pop-up pickers, and the user can then save a draft, delete
 * it or publish. Setup waits until both the storage and camera permissions are granted; onCreate
 * starts that chain and each grant requests the next. Form values live in the static
 * recipeFormValues map and steps in the static createStepItems list, and the bind and result
 * handlers both write to them. The requestPending flag keeps load, save, delete and publish from
 * overlapping, while isUploading serializes step-image uploads.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.bean.RecipeDetailBeanIngredientgroups.RecipeDetailBeanIngredientgroupsItem;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.DialogUtils.DialogClickListener;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.ImagePicker;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.utils.UpLoadRecipeUtils;
import com.solvalor.utils.UpLoadRecipeUtils.ActionCallback;
import com.solvalor.utils.UpLoadRecipeUtils.CreatePopViewByType;
import com.solvalor.utils.UpLoadRecipeUtils.CreateStepItem;
import com.solvalor.utils.UpLoadRecipeUtils.RecipeSelectListener;
import com.solvalor.utils.UpLoadRecipeUtils.StepClickListener;
import com.solvalor.widget.ObservableScrollView;
import com.solvalor.widget.ObservableScrollView.ScrollViewListener;
import com.solvalor.widget.RefreshListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 编辑菜谱界面
 */
public class UpLoadRecipeMain extends BaseActivity implements ScrollViewListener {

    /**
     * Each constant describes one free-text field edited in UploadRecipeInputText: its form key,
     * the request code for its result, a screen title, a dialog title and a maximum length (50 for
     * the title, 500 for description and tips). The constant is sent as an Intent extra.
     * getoldText and setNewText read and write recipeFormValues under keyName, and a nested enum
     * can reach only static fields, which is why that map is static.
     */
    public enum UpdateInputText {
        INTENT_REQUESTCODE_SUBJECT("subject", 2001, "修改标题", "放弃修改", 50),
        INTENT_REQUESTCODE_MESSAGE("message", 2002, "修改描述", "放弃修改", 500),
        INTENT_REQUESTCODE_TIP("tips", 2003, "修改小提示", "放弃修改", 500);

        String keyName;
        int requestCode;
        String activityTitle;
        String dialogTitle;
        int maxLength;

        UpdateInputText(String keyName, int requestCode, String activityTitle, String dialogTitle, int maxLength) {
            this.keyName = keyName;
            this.requestCode = requestCode;
            this.activityTitle = activityTitle;
            this.dialogTitle = dialogTitle;
            this.maxLength = maxLength;
        }

        public int getMaxLength() {
            return this.maxLength;
        }

        public String getActivityTitle() {
            return this.activityTitle;
        }

        public int getRequestCode() {
            return this.requestCode;
        }

        public String getDialogTitle() {
            return this.dialogTitle;
        }

        /**
         * Returns an empty string when nothing has been stored under this key, so callers can test
         * the result with isEmpty without a null check.
         */
        public String getoldText() {
            String temp = recipeFormValues.get(keyName);
            if (temp == null)
                return "";
            else
                return temp;
        }

        public String getKeyName() {
            return this.keyName;
        }

        /**
         * A value written here is what the matching onActivityResult case later reads back through
         * getoldText to refresh the view.
         */
        public void setNewText(String newText) {
            recipeFormValues.put(this.keyName, newText);
        }
    }

    private BaseActivity hostActivity;
    /**
     * Copied from the eventinfo extra and handed to loadActivities once both permissions are
     * granted.
     */
    private String eventInfo;
    private String recipeId;
    /**
     * Set while a load, save, delete or publish request is in flight; those paths return early or
     * refuse while it is true, and their callbacks clear it.
     */
    private boolean requestPending = false;
    /**
     * Comes from the isDraft extra; finish returns isRefresh as a result only when this is true.
     */
    private boolean isDraft = false;
    /**
     * Set after server changes and after any OK child result; finish sends it back as the
     * isRefresh extra for drafts.
     */
    private boolean isRefresh = false;

    // view相关
    private TextView cuisineValueText;
    private TextView technicsValueText;
    private TextView cookerValueText;
    private LinearLayout stepsLayout;
    private View addStepButton;
    private View addStepArrayButton;
    private View manageStepView;
    private View addStepBottomLine;
    private View manageStepTopView;
    private ObservableScrollView rootScrollView;
    private RefreshListView eventListView;
    private TextView tipValueText;
    private TextView tipTitleText;

    //权限回调次数
    private int permissionDeniedCount = 0;
    /**
     * Reaches 2 only after both the storage (1001) and camera (1002) grants, which is the moment
     * the screen gets built. A denial handler lowers permissionDeniedCount from 0 to -1, so only
     * the first denial shows a dialog.
     */
    private int permissionGrantedCount = 0;

    // 表单各字段的当前值，键为字段名
    private static HashMap<String, String> recipeFormValues = new HashMap<String, String>();

    /**
     * Holds one entry per step view in stepsLayout, in the same order. A step's getIndex is its
     * list size at creation, and upload and edit results use it to find the step here again. The
     * list is replaced in onCreate and set to null in finish.
     */
    public static ArrayList<CreateStepItem> createStepItems = new ArrayList<>();
    /**
     * These request codes must stay distinct from 2001 to 2003 (used by UpdateInputText) and 3001
     * (used by the batch image selector), since onActivityResult switches on all of them.
     */
    private final int requestCodeEditStep = 2010;
    private final int requestCodeIngredients = 2020;
    private final int requestCodeStepManager = 2030;
    private final int requestCodeCoverPhoto = 2040;
    private ImagePicker photoPicker;
    /**
     * Stays null until the first successful loadRecipeDetail; publishRecipe returns silently while
     * it is null.
     */
    private RecipeDetailBean recipeDetail = null;

    // 为true时批量添加图片前先清空现有步骤
    private boolean isStepsPristine = true;
    // 图片选择器，批量选择图片，并顺序上传
    private ArrayList<CreateStepItem> uploadQueue = new ArrayList<>();
    /**
     * Index in uploadQueue of the next image to send. uploadNextPendingImage sends the item at
     * this index and then advances it, so while a request is running it already points one past
     * that item.
     */
    private int uploadIndex = 0;
    /**
     * True from the start of a batch until the queue is drained, and during a single retry. While
     * it is set, step changes, publish and delete are blocked, and leaving or saving asks for
     * confirmation.
     */
    private boolean isUploading = false;

    private TextView subjectTitleText;
    private TextView subjectValueText;
    private TextView messageValueText;
    private TextView messageTitleText;
    private TextView ingredientsValueText;
    private LinearLayout ingredientsLayout;
    private TextView levelValueText;
    private TextView copyrightValueText;
    private TextView duringValueText;
    /**
     * 0 means not yet converted; onScrollChanged fills both values on first use.
     */
    private int scrollTriggerPx = 0;
    private int bannerHeightPx = 0;

    // 成品图
    private View coverNullLayout;
    private ImageView coverImageView;
    private TextView coverUpdateText;
    private TextView coverEditText;

    /**
     * An empty recipe_id closes the screen before any view is built. The static map and list are
     * replaced so nothing carries over from an earlier instance. The views are built later, in the
     * permission callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_upload_recipe_main);

        recipeId = getIntent().getStringExtra("recipe_id");
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        if (StringUtils.isEmpty(recipeId)) {
            finish();
            return;
        }
        hostActivity = this;
        eventInfo = getIntent().getStringExtra("eventinfo");

        recipeFormValues = new HashMap<>();
        createStepItems = new ArrayList<>();

        //权限申请
        MPermissions.requestPermissions(hostActivity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs when request 1001 is granted and then chains camera request 1002. On the normal path
     * the count is only 1 here, so the setup block runs later, in onCameraPermissionGranted.
     */
    @PermissionGrant(1001)
    public void onReadStoragePermissionGranted() {
        permissionGrantedCount = permissionGrantedCount + 1;
        if (permissionGrantedCount == 2) {
            photoPicker = new ImagePicker(this);
            initBannerViews();
            initContentViews();
            loadRecipeDetail();
            UpLoadRecipeUtils.getInstance().loadActivities(this, eventListView, eventInfo);
        }
        MPermissions.requestPermissions(hostActivity, 1002, Manifest.permission.CAMERA);
    }

    /**
     * Second link of the chain: after the storage grant the count becomes 2 here. Setup then
     * creates the picker, builds the views, loads the recipe and fills the event list, in that
     * order; bindRecipe writes into the content views, so initContentViews must run before
     * loadRecipeDetail.
     */
    @PermissionGrant(1002)
    public void onCameraPermissionGranted() {
        permissionGrantedCount = permissionGrantedCount + 1;
        if (permissionGrantedCount == 2) {
            photoPicker = new ImagePicker(this);
            initBannerViews();
            initContentViews();
            loadRecipeDetail();
            UpLoadRecipeUtils.getInstance().loadActivities(this, eventListView, eventInfo);
        }
    }

    /**
     * Runs when request 1003 from the batch-add button is granted. It makes sure the camera
     * directory exists, then opens the multi-image selector with request code 3001;
     * onActivityResult passes that selector's result to uploadPickedImages.
     */
    @PermissionGrant(1003)
    public void openImagePicker() {
        // 确保相机目录存在
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cookhub/cookhub/camera/");
        if (!file.exists()) {
            file.mkdirs();
        }
        ImageSelectorStarter.start(hostActivity, 3001, false, 9);
    }

    /**
     * The first denial of either 1001 or 1002 takes the count from 0 to -1 and shows a dialog. Its
     * buttons open the app settings or close the screen, and dismissing it also closes the screen.
     * Any later denial finds the count below 0 and returns, so at most one of these dialogs
     * appears.
     */
    @PermissionDenied(1001)
    public void onReadStoragePermissionDenied() {
        if (permissionDeniedCount >= 0) {
            permissionDeniedCount = permissionDeniedCount - 1;
        } else {
            return;
        }
        DialogUtils.showDetailDialogWithDismiss(this, PermissionUtils.deniedDialogTexts[0], PermissionUtils.deniedDialogTexts[1], PermissionUtils.deniedDialogTexts[2], PermissionUtils.deniedDialogTexts[3], new DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(hostActivity);
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });
    }

    /**
     * Shares the one-dialog guard and the same dialog with the storage denial, through
     * permissionDeniedCount.
     */
    @PermissionDenied(1002)
    public void onCameraPermissionDenied() {
        if (permissionDeniedCount >= 0) {
            permissionDeniedCount = permissionDeniedCount - 1;
        } else {
            return;
        }
        DialogUtils.showDetailDialogWithDismiss(this, PermissionUtils.deniedDialogTexts[0], PermissionUtils.deniedDialogTexts[1], PermissionUtils.deniedDialogTexts[2], PermissionUtils.deniedDialogTexts[3], new DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(hostActivity);
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });
    }

    /**
     * A denial of the batch-add request only offers the settings dialog; the screen stays open,
     * unlike with the setup denials.
     */
    @PermissionDenied(1003)
    public void onImagePickerPermissionDenied() {
        DialogUtils.showDetailDialog(this, PermissionUtils.deniedDialogTexts[0], PermissionUtils.deniedDialogTexts[1], PermissionUtils.deniedDialogTexts[2], PermissionUtils.deniedDialogTexts[3], new DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(hostActivity);
            }
        }, null);
    }

    /**
     * MPermissions dispatches to the annotated grant and denied methods above through
     * UpLoadRecipeMain$$PermissionProxy.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //动态申请权限
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * The left banner text acts as cancel and the right one as save draft; both are sent to
     * onClick on this activity.
     */
    private void initBannerViews() {
        // 设置返回按钮
        TextView bannerBackText = (TextView) this.findViewById(R.id.base_banner_left_text);
        bannerBackText.setText("取消");
        bannerBackText.setPadding(UiUtils.dpToPx(this, 10.0F), 0, 0, 0);
        bannerBackText.setTextSize(16);
        bannerBackText.setVisibility(View.VISIBLE);
        bannerBackText.setOnClickListener(this);
        // 设置标题
        TextView bannerTitleText = (TextView) this.findViewById(R.id.base_banner_text_title);
        bannerTitleText.setText("编辑菜谱");
        bannerTitleText.setVisibility(View.VISIBLE);
        // 设置保存按钮
        TextView bannerSaveText = (TextView) this.findViewById(R.id.base_banner_text_right);
        bannerSaveText.setText("存草稿");
        bannerSaveText.setTextSize(16);

        bannerSaveText.setVisibility(View.VISIBLE);
        bannerSaveText.setOnClickListener(this);
    }

    /**
     * Looks up every content view once. It must run before loadRecipeDetail, because bindRecipe
     * and onScrollChanged use these fields.
     */
    private void initContentViews() {

        rootScrollView = (ObservableScrollView) this.findViewById(R.id.lay_upload_recipe_main_rootview);
        rootScrollView.setScrollViewListener(this);
        coverNullLayout = this.findViewById(R.id.lay_upload_recipe_main_cover_img_null_lay);
        coverNullLayout.setOnClickListener(this);

        // 成品图片
        coverImageView = (ImageView) this.findViewById(R.id.lay_upload_recipe_main_cover_img);
        View coverLayout = this.findViewById(R.id.lay_upload_recipe_main_cover_img_lay);
        // Makes the cover area square, as tall as the screen is wide, to match the screenWidth by
        // screenWidth image that bindRecipe requests.
        coverLayout.getLayoutParams().height = screenWidth;
        coverLayout.requestLayout();
        coverUpdateText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_cover_img_update);
        coverEditText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_cover_img_edit);

        subjectValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_subject_value);
        subjectTitleText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_subject_title_value);
        messageValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_message_value);
        messageTitleText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_message_title_value);

        ingredientsValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_ingredients_value);
        ingredientsLayout = (LinearLayout) this.findViewById(R.id.lay_upload_recipe_main_ingredients_item_lay);


        levelValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_nandu_value);
        copyrightValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_copyright_value);
        duringValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_haoshi_value);
        cuisineValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_kouwei_value);
        technicsValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_gongyi_value);
        cookerValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_cooker_value);

        stepsLayout = (LinearLayout) this.findViewById(R.id.lay_upload_recipe_main_steps_lay);
        addStepButton = this.findViewById(R.id.lay_upload_recipe_main_add_step);
        addStepButton.setSelected(true);
        addStepArrayButton = this.findViewById(R.id.lay_upload_recipe_main_add_step_array);
        addStepArrayButton.setSelected(true);
        manageStepView = this.findViewById(R.id.lay_upload_recipe_main_manager_step);

        addStepBottomLine = this.findViewById(R.id.lay_upload_recipe_main_add_step_bottom_line);
        manageStepTopView = this.findViewById(R.id.lay_upload_recipe_main_manager_step_top);

        // The remaining width is split evenly between the two add buttons. For a 1080px screen at
        // density 3, 70dp is 210px, so each button gets (1080 - 210) / 2 = 435px.
        int stepBtnW = (screenWidth - UiUtils.dpToPx(this, 70.0F)) / 2;
        addStepButton.getLayoutParams().width = stepBtnW;
        addStepButton.requestLayout();
        addStepArrayButton.getLayoutParams().width = stepBtnW;
        addStepArrayButton.requestLayout();

        tipValueText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_tip_value);
        tipTitleText = (TextView) this.findViewById(R.id.lay_upload_recipe_main_tip_title_value);

        // 活动列表
        eventListView = (RefreshListView) this.findViewById(R.id.lay_upload_recipe_main_event_listview);
        // The event list sits inside the scroll view, so its own header, footer and scrolling are
        // turned off.
        eventListView.removeHeader();
        eventListView.removeFooter();
        eventListView.setScrollAble(false);
    }

    /**
     * 校验发布条件
     */
    private void publishRecipe() {
        if (recipeDetail == null) {
            return;
        }

        if (recipeDetail.photoallpic == null || recipeDetail.photoallpic.isEmpty()) {
            UiUtils.showToast(this, "请添加封面图！");
            return;
        }

        if (StringUtils.isEmpty(recipeFormValues.get("subject"))) {
            UiUtils.showToast(this, "请添加标题！");
            return;
        }
        if (StringUtils.isEmpty(recipeFormValues.get("copyright"))) {
            UiUtils.showToast(this, "请选择作品授权！");
            return;
        }
        if (!checkIngredientGroups()) {
            return;
        }
        if (StringUtils.isEmpty(recipeFormValues.get("level"))) {
            UiUtils.showToast(this, "请选择难度！");
            return;
        }
        if (StringUtils.isEmpty(recipeFormValues.get("during"))) {
            UiUtils.showToast(this, "请选择耗时！");
            return;
        }
        if (StringUtils.isEmpty(recipeFormValues.get("cuisine"))) {
            UiUtils.showToast(this, "请选择口味！");
            return;
        }
        if (StringUtils.isEmpty(recipeFormValues.get("technics"))) {
            UiUtils.showToast(this, "请选择工艺！");
            return;
        }
        if (StringUtils.isEmpty(recipeFormValues.get("cookers"))) {
            UiUtils.showToast(this, "请选择厨具！");
            return;
        }
        if (createStepItems.isEmpty()) {
            UiUtils.showToast(this, "请添加步骤！");
            return;
        }
        // Only steps that already carry a step id count here, so blank steps added on the device
        // do not meet the minimum of three.
        if (this.getStepIndexesWithId().size() < 3) {
            UiUtils.showToast(this, "请至少添加三个步骤！");
            return;
        }
        if (hasEmptyStepMessage()) {
            UiUtils.showToast(this, "请填写步骤描述！");
            return;
        }
        if (requestPending) {
            UiUtils.showToast(this, "请等待其他请求完成！");
            return;
        }

        // Both ids stay empty strings when no activity is selected in the event list, and are sent
        // that way.
        String activityId = "";
        String asId = "";
        HashMap<String, String> hashMap = UpLoadRecipeUtils.getInstance().getSelectedActivity();
        if (hashMap != null && !hashMap.isEmpty()) {
            activityId = hashMap.get("activityid");
            asId = hashMap.get("asid");
        }

        requestPending = true;
        showProgress(STATE_LOADING);
        // On success the screen closes with isRefresh set, so a draft caller is told to reload. On
        // failure the screen stays open for another try.
        ApiClient.publishRecipe(this, recipeId, activityId, asId, new ResultCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                dismissProgress();
                requestPending = false;
                UiUtils.showToast(UpLoadRecipeMain.this, "发布成功！");
                isRefresh = true;
                UpLoadRecipeMain.this.finish();
            }

            @Override
            public void onFailure(int returnCode) {
                dismissProgress();
                requestPending = false;
                UiUtils.showToast(UpLoadRecipeMain.this, "发布失败，请重试！");
            }
        });

    }

    /**
     * Requires a non-null group container that reports isAble, plus at least two groups that are
     * non-null and not isUnable. For groups [valid, null, unable] the count is 1 and the check
     * fails. The method dereferences recipeDetail, which publishRecipe has already checked for
     * null.
     */
    private boolean checkIngredientGroups() {
        if (recipeDetail.ingredientgroups == null) {
            UiUtils.showToast(hostActivity, "请填写食材");
            return false;
        }
        if (!recipeDetail.ingredientgroups.isAble()) {
            UiUtils.showToast(hostActivity, "请填写食材");
            return false;
        }

        // 检测有效食材组
        int validGroupCount = 0;
        for (RecipeDetailBeanIngredientgroupsItem ingredientgroup : recipeDetail.ingredientgroups.ingredient_groups) {
            if (ingredientgroup == null)
                continue;
            if (ingredientgroup.isUnable())
                continue;
            validGroupCount += 1;
        }
        if (validGroupCount < 2) {
            UiUtils.showToast(hostActivity, "请至少填写两个食材组");
            return false;
        }
        return true;
    }

    /**
     * Steps without a step id are skipped, the same rule getStepIndexesWithId uses, so only saved
     * steps need a description.
     */
    private boolean hasEmptyStepMessage() {
        for (CreateStepItem item : UpLoadRecipeMain.createStepItems) {
            if (StringUtils.isEmpty(item.getStepId())) {
                continue;
            }
            if (StringUtils.isEmpty(item.getMsg())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上传本地相册照片作为封面图
     *
     * @param imgFile
     */
    private void uploadCoverImage(File imgFile) {
        // This text doubles as a busy flag: onClick ignores the add-cover tap while the text reads
        // as uploading, and both callbacks restore the normal text.
        coverUpdateText.setText("上传中…");
        ApiClient.uploadCoverImage(this, recipeId, imgFile, new ResultCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                coverUpdateText.setText("添加成品图");
                isRefresh = true;
                UiUtils.showToast(UpLoadRecipeMain.this, "上传成功！");
                // Reloads the whole recipe so the new cover and photo list are bound again.
                loadRecipeDetail();
            }

            @Override
            public void onFailure(int returnCode) {
                coverUpdateText.setText("添加成品图");
                UiUtils.showToast(UpLoadRecipeMain.this, "上传失败！");
            }
        });
    }

    /**
     * The confirm dialog comes first, and the delete request is still guarded by requestPending
     * inside the click handler. Success closes the screen with isRefresh set.
     */
    private void confirmDeleteDraft() {
        UiUtils.hideSoftInput(getWindow().getDecorView(), this);
        DialogUtils.showConfirmDialog(this, "是否删除草稿？", "删除", "取消", new DialogClickListener() {

            @Override
            public void onClick() {
                if (requestPending)
                    return;
                requestPending = true;
                showProgress(STATE_LOADING);
                ApiClient.deleteDraft(UpLoadRecipeMain.this, recipeId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object returnObject) {
                        dismissProgress();
                        requestPending = false;
                        UiUtils.showToast(UpLoadRecipeMain.this, "删除成功！");
                        isRefresh = true;
                        UpLoadRecipeMain.this.finish();
                    }

                    @Override
                    public void onFailure(int returnCode) {
                        dismissProgress();
                        UiUtils.showToast(UpLoadRecipeMain.this, "删除失败！");
                        requestPending = false;
                    }
                });
            }

        }, null);
    }

    /**
     * 获取并绑定菜谱详情
     */
    public void loadRecipeDetail() {
        // Skips when another request is in flight. A null result, a null cast result or any
        // exception while binding all go to onFailure. onFailure replaces the content with an
        // error view whose click calls this method again.
        if (requestPending)
            return;
        requestPending = true;
        showProgress(STATE_LOADING);
        ApiClient.getRecipeDetail(this, recipeId, new ResultCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                if (returnObject == null) {
                    onFailure(-99);
                    return;
                }
                // Cleared before binding, so if binding throws, the retry from the error view is
                // not blocked.
                requestPending = false;
                try {
                    dismissProgress();
                    recipeDetail = (RecipeDetailBean) returnObject;
                    if (recipeDetail == null) {
                        onFailure(-98);
                        return;
                    }
                    recipeDetail.fix();
                    bindRecipe(recipeDetail);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    onFailure(99);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(99);
                }
            }

            @Override
            public void onFailure(int returnCode) {
                dismissProgress();
                requestPending = false;
                showErrorView(STATE_ERROR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadRecipeDetail();
                    }
                });
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindRecipe(RecipeDetailBean newrecipeDetail) {
        // 成品图
        if (!StringUtils.isEmpty(newrecipeDetail.c640)) {
            // A non-empty c640 hides the empty-cover placeholder and shows the change and edit
            // texts. onClick later checks whether that placeholder is shown to decide between
            // picking a photo and opening the viewer.
            coverNullLayout.setVisibility(View.GONE);
            coverUpdateText.setVisibility(View.VISIBLE);
            coverEditText.setVisibility(View.VISIBLE);
            // Requests the image at screenWidth by screenWidth with a center crop, filling the
            // square area set up in initContentViews.
            GlideHelper.loadImageCroppedScaled(hostActivity, RecipeDetailActivity.stripGifSuffix(newrecipeDetail.c640), coverImageView, screenWidth, screenWidth, GlideHelper.CropType.centerCrop, 0.1f);
        } else {
            coverNullLayout.setVisibility(View.VISIBLE);
            coverUpdateText.setVisibility(View.GONE);
            coverEditText.setVisibility(View.GONE);
        }

        // 标题
        if (StringUtils.isEmpty(newrecipeDetail.subject)) {
            subjectValueText.setHint("添加");
            subjectTitleText.setVisibility(View.GONE);
            // Text fields are always written to recipeFormValues, as an empty string when blank,
            // so getoldText and publishRecipe never see a value left over from an earlier load.
            recipeFormValues.put("subject", "");
        } else {
            subjectValueText.setHint("修改");
            subjectTitleText.setVisibility(View.VISIBLE);
            subjectTitleText.setText(newrecipeDetail.subject);
            recipeFormValues.put("subject", newrecipeDetail.subject);
        }

        // 描述
        if (StringUtils.isEmpty(newrecipeDetail.message)) {
            messageValueText.setHint("添加");
            messageTitleText.setVisibility(View.GONE);
            recipeFormValues.put("message", "");
        } else {
            messageTitleText.setVisibility(View.VISIBLE);
            messageValueText.setHint("修改");
            messageTitleText.setText(newrecipeDetail.message);
            recipeFormValues.put("message", newrecipeDetail.message);
        }

        // 食材
        refreshIngredients();

        // An id below 1 blanks its name, so the matching block below neither sets text nor stores
        // an id; for example, levelid "0" leaves the level name empty. These lines change
        // recipeDetail while the checks below read newrecipeDetail, which is the same object when
        // called from loadRecipeDetail.
        if (StringUtils.toInt(recipeDetail.levelid, 0) < 1)
            recipeDetail.level = "";
        if (StringUtils.toInt(recipeDetail.duringid, 0) < 1)
            recipeDetail.during = "";
        if (StringUtils.toInt(recipeDetail.cuisineid, 0) < 1)
            recipeDetail.cuisine = "";
        if (StringUtils.toInt(recipeDetail.technicsid, 0) < 1)
            recipeDetail.technics = "";

        // 难度
        if (!StringUtils.isEmpty(newrecipeDetail.level)) {
            // The view shows the name while the map stores the id, and the pop-up pickers receive
            // that id as the current selection. With an empty name, any value already in the map
            // is left as it is.
            levelValueText.setText(newrecipeDetail.level);
            recipeFormValues.put("level", newrecipeDetail.levelid);
        }

        // 耗时
        if (!StringUtils.isEmpty(newrecipeDetail.during)) {
            duringValueText.setText(newrecipeDetail.during);
            recipeFormValues.put("during", newrecipeDetail.duringid);
        }

        // 口味
        if (!StringUtils.isEmpty(newrecipeDetail.cuisine)) {
            cuisineValueText.setText(newrecipeDetail.cuisine);
            recipeFormValues.put("cuisine", newrecipeDetail.cuisineid);
        }

        // 工艺
        if (!StringUtils.isEmpty(newrecipeDetail.technics)) {
            technicsValueText.setText(newrecipeDetail.technics);
            recipeFormValues.put("technics", newrecipeDetail.technicsid);
        }

        // 厨具
        bindCookers(newrecipeDetail);

        // 步骤
        bindSteps(newrecipeDetail.steps);

        if (StringUtils.isEmpty(newrecipeDetail.copyright))
            newrecipeDetail.copyright = "0";
        if (newrecipeDetail.copyright.equals("0"))
            copyrightValueText.setText("非原创作品");
        else if (newrecipeDetail.copyright.equals("1"))
            copyrightValueText.setText("原创作品");
        else if (newrecipeDetail.copyright.equals("3"))
            copyrightValueText.setText("首发于味享网");
        else if (newrecipeDetail.copyright.equals("5"))
            copyrightValueText.setText("独家发布于味享网");

        recipeFormValues.put("copyright", newrecipeDetail.copyright);

        if (StringUtils.isEmpty(newrecipeDetail.tips)) {
            tipValueText.setHint("添加");
            tipTitleText.setVisibility(View.GONE);
            recipeFormValues.put("tips", "");
        } else {
            tipValueText.setHint("修改");
            tipTitleText.setVisibility(View.VISIBLE);
            tipTitleText.setText(newrecipeDetail.tips);
            recipeFormValues.put("tips", newrecipeDetail.tips);
        }
    }

    /**
     * Rebuilds all step views from server maps. A null or empty list gives two blank steps.
     * Otherwise each map's idx is a 1-based position, and blank steps pad any gap: for idx 1 then
     * 4, the first map lands at index 0, blanks fill 1 and 2, and the second map lands at index 3.
     * Blank steps leave isStepsPristine alone, so a recipe with no steps still lets a batch add
     * replace the two blanks.
     */
    private void bindSteps(ArrayList<HashMap<String, String>> stepItems) {
        stepsLayout.removeAllViews();
        createStepItems.clear();
        if (stepItems == null || stepItems.isEmpty()) {
            this.addEmptyStep();
            this.addEmptyStep();
            return;
        }

        for (HashMap<String, String> map : stepItems) {
            int stepIndex = StringUtils.toInt(map.get("idx"), 0);
            // The loop stops when idx is at most the size plus one; an idx that parses to 0 or 1
            // therefore adds no blanks and the map is appended at the current end.
            while (stepIndex > createStepItems.size() + 1) {
                this.addEmptyStep();
            }
            this.addStep(map);
        }
    }

    /**
     * 绑定厨具
     *
     * @param newrecipeDetail
     */
    private void bindCookers(RecipeDetailBean newrecipeDetail) {
        // Null or empty cookers clear the text and leave any stored cookers value untouched.
        if (newrecipeDetail.cookers == null || newrecipeDetail.cookers.size() < 1) {
            cookerValueText.setText("");
            return;
        }

        Iterator<Map.Entry<String, String>> iter = newrecipeDetail.cookers.entrySet().iterator();

        StringBuffer sb = new StringBuffer();
        StringBuffer sb_key = new StringBuffer();
        int index = 0;
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            // Entries with an empty key or value are skipped but still advance index, so the comma
            // rule below is based on the full map size.
            if (key != null && key.length() > 0 && !StringUtils.isEmpty(val)) {
                // A comma follows every kept entry except the one at the last position. If that
                // last entry was skipped, the text ends with a comma, which the display trims.
                // Example: {a: Wok, b: empty} builds "Wok,", shown as "Wok", and stores the ids as
                // "a,".
                if (index == newrecipeDetail.cookers.size() - 1) {
                    sb.append(val);
                    sb_key.append(key);
                } else {
                    sb.append(val + ",");
                    sb_key.append(key + ",");
                }
            }
            index++;
        }


        if (sb.length() > 0) {
            if (sb.charAt(sb.length() - 1) == ',')
                cookerValueText.setText(sb.substring(0, sb.length() - 1));
            else
                cookerValueText.setText(sb.toString());
            // The stored value is the keys joined by commas, the form the cooker picker receives
            // as its current selection.
            recipeFormValues.put("cookers", sb_key.toString());
        } else
            cookerValueText.setText("");
    }

    /**
     * Redraws the ingredient rows from recipeDetail: one header row for each usable group, then
     * one key-value row per ingredient, taken from the first entry of that ingredient's map.
     * Without usable groups the label turns red and shows the required-field text.
     */
    private void bindIngredients() {
        ingredientsLayout.removeAllViews();

        if (recipeDetail != null && recipeDetail.ingredientgroups != null && recipeDetail.ingredientgroups.isAble()) {
            // 绑定食材
            ingredientsValueText.setTextColor(0xff111111);
            ingredientsValueText.setText("修改");
            for (RecipeDetailBeanIngredientgroupsItem item : recipeDetail.ingredientgroups.ingredient_groups) {
                if (item == null)
                    continue;
                if (item.isUnable())
                    continue;
                ingredientsLayout.addView(UpLoadRecipeUtils.getInstance().createHeaderRow(hostActivity, item.group_name));
                for (HashMap<String, String> ingredientitem : item.ingredients) {
                    Iterator<Map.Entry<String, String>> iter = ingredientitem.entrySet().iterator();
                    Map.Entry<String, String> best = iter.next();
                    ingredientsLayout.addView(UpLoadRecipeUtils.getInstance().createKeyValueRow(hostActivity, best.getKey(), best.getValue()));
                }
            }
        } else {
            ingredientsValueText.setText("必填");
            ingredientsValueText.setTextColor(0xffff6767);
        }
    }

    /**
     * 刷新食材
     */
    private void refreshIngredients() {
        bindIngredients();
    }

    /**
     * Appends a blank step whose index is the current list size, so its index matches its
     * position. Tapping it opens UpLoadRecipeEditStep with the step's data and index, and the
     * result returns through updateStepFromResult. Unlike the other add methods, it leaves
     * isStepsPristine unchanged.
     */
    private void addEmptyStep() {
        CreateStepItem item = UpLoadRecipeUtils.getInstance().createStepItem(this, createStepItems.size(), recipeId,
                new StepClickListener() {
                    @Override
                    public void onClick(CreateStepItem item) {
                        Intent editStepIntent = new Intent(UpLoadRecipeMain.this, UpLoadRecipeEditStep.class);// 编辑单个步骤
                        editStepIntent.putExtra("imgFilePath", item.getImgFilePath());
                        editStepIntent.putExtra("message", item.getMsg());
                        editStepIntent.putExtra("index", item.getIndex());
                        editStepIntent.putExtra("recipe_id", recipeId);
                        editStepIntent.putExtra("stepIndex", item.getStepIndex());
                        editStepIntent.putExtra("stepId", item.getStepId());

                        UpLoadRecipeMain.this.startActivityForResult(editStepIntent, requestCodeEditStep);
                    }
                });
        createStepItems.add(item);
        stepsLayout.addView(item.getView());
    }

    /**
     * Used for batch uploads. It works like addStep but passes a second listener, which
     * uploadPickedImages uses for retry taps, and returns the item so its image path can be set.
     */
    private CreateStepItem addStepWithListener(HashMap<String, String> step, StepClickListener stepClickListener) {
        CreateStepItem item = UpLoadRecipeUtils.getInstance().createStepItem(this, createStepItems.size(), recipeId, step,
                new StepClickListener() {
                    @Override
                    public void onClick(CreateStepItem item) {
                        Intent editStepIntent = new Intent(UpLoadRecipeMain.this, UpLoadRecipeEditStep.class);// 编辑单个步骤
                        editStepIntent.putExtra("imgFilePath", item.getImgFilePath());
                        editStepIntent.putExtra("message", item.getMsg());
                        editStepIntent.putExtra("index", item.getIndex());
                        editStepIntent.putExtra("recipe_id", recipeId);
                        editStepIntent.putExtra("stepIndex", item.getStepIndex());
                        editStepIntent.putExtra("stepId", item.getStepId());

                        UpLoadRecipeMain.this.startActivityForResult(editStepIntent, requestCodeEditStep);
                    }
                }, stepClickListener);
        createStepItems.add(item);
        stepsLayout.addView(item.getView());
        isStepsPristine = false;
        return item;
    }

    /**
     * Appends a step built from a server map, with the same tap-to-edit behaviour as blank steps,
     * and marks the list as changed so a later batch add keeps it.
     */
    private CreateStepItem addStep(HashMap<String, String> step) {
        CreateStepItem item = UpLoadRecipeUtils.getInstance().createStepItem(
                this,
                createStepItems.size(),
                this.recipeId,
                step,
                new StepClickListener() {
                    @Override
                    public void onClick(CreateStepItem item) {
                        Intent editStepIntent = new Intent(
                                UpLoadRecipeMain.this,
                                UpLoadRecipeEditStep.class);// 编辑单个步骤
                        editStepIntent.putExtra("imgFilePath",
                                item.getImgFilePath());
                        editStepIntent.putExtra("message", item.getMsg());
                        editStepIntent.putExtra("index", item.getIndex());
                        editStepIntent.putExtra("recipe_id", recipeId);
                        editStepIntent.putExtra("stepIndex",
                                item.getStepIndex());
                        editStepIntent.putExtra("stepId", item.getStepId());

                        UpLoadRecipeMain.this.startActivityForResult(
                                editStepIntent, requestCodeEditStep);
                    }
                });
        createStepItems.add(item);
        stepsLayout.addView(item.getView());
        isStepsPristine = false;
        return item;
    }

    /**
     * Applies an edit result to the step at the returned index; a missing Intent or an index
     * outside the list is ignored. A null message is stored as empty, and the state is reset to
     * empty once the new image path and step id are set.
     */
    private void updateStepFromResult(Intent data) {
        if (data == null)
            return;
        int index = data.getIntExtra("index", -1);
        if (index < 0 || index >= createStepItems.size())
            return;

        String imgFilePath = data.getStringExtra("imgFilePath");
        String message = data.getStringExtra("message");
        String stepId = data.getStringExtra("stepId");

        if (message == null)
            message = "";

        createStepItems.get(index).setMsg(message);
        createStepItems.get(index).setImgFilePath(hostActivity, imgFilePath);
        createStepItems.get(index).setStepId(stepId);
        createStepItems.get(index).setState(hostActivity, "");
        isStepsPristine = false;
    }

    /**
     * 打开步骤管理界面
     */
    private void openStepManager() {
        // The manager opens only when at least one step has a step id.
        if (this.getStepIndexesWithId().isEmpty()) {
            return;
        }
        // 编辑步骤
        Intent intent = new Intent(this, UpLoadRecipeStepManager.class);
        this.startActivityForResult(intent, requestCodeStepManager);
    }

    /**
     * Collects the positions of steps that have a non-empty step id; for steps [saved, blank,
     * saved] it returns [0, 2].
     */
    private ArrayList<Integer> getStepIndexesWithId() {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (createStepItems.isEmpty()) {
            return indexes;
        }
        for (int i = 0; i < createStepItems.size(); i++) {
            if (!StringUtils.isEmpty(createStepItems.get(i).getStepId())) {
                indexes.add(Integer.valueOf(i));
            }
        }
        return indexes;
    }

    @Override
    public void onDataRefresh() {

    }

    /**
     * Both the back key and the banner cancel text come here; the keyboard is hidden before
     * leaving.
     */
    private void onBackRequested() {
        UiUtils.hideSoftInput(getWindow().getDecorView(), this);
        this.finish();
    }

    /**
     * Every exit path goes through this override. While a batch upload runs, a confirm dialog
     * appears instead; choosing to leave clears isUploading and calls finish again, which then
     * goes ahead. Leaving sets both static collections to null and, for drafts, returns isRefresh
     * to the caller.
     */
    @Override
    public void finish() {
        if (isUploading) {
            DialogUtils.showConfirmDialog(this,
                    "步骤图未上传完成，离开后未上传完成的图片有可能上传失败！",
                    "离开", "继续上传", new DialogClickListener() {
                        @Override
                        public void onClick() {
                            isUploading = false;
                            UpLoadRecipeMain.this.finish();
                        }
                    }, null);
            return;
        }
        recipeFormValues = null;
        createStepItems = null;
        if (isDraft) {
            Intent data = new Intent();
            data.putExtra("isRefresh", isRefresh);
            this.setResult(RESULT_OK, data);
        }
        super.finish();
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_upload_recipe_main_manager_step:
            case R.id.lay_upload_recipe_main_manager_step_top:// 管理步骤

                // Step changes are blocked during uploads because the upload callbacks find items
                // by their index in createStepItems.
                if (isUploadBusy()) {
                    return;
                }
                this.openStepManager();
                break;

            case R.id.lay_upload_recipe_main_cover_img_update:// 添加成品图

                // 选择照片作为成品图上传
                if (coverUpdateText.getText().toString().equals("上传中…"))
                    return;
                // Allows at most 20 cover photos, counted from the loaded recipe's photoallpic
                // list.
                if (recipeDetail.photoallpic.size() >= 20) {
                    UiUtils.showToast(hostActivity, "抱歉，最多只能上传20张成品图");
                    return;
                }
                photoPicker.showPicker(null, false);
                break;

            case R.id.lay_upload_recipe_main_cover_img_null_lay:
            case R.id.lay_upload_recipe_main_cover_img:
            case R.id.lay_upload_recipe_main_cover_img_edit:// 编辑成品图
                // A visible placeholder means there is no cover yet, so a tap picks one. Otherwise
                // the viewer opens at the first image in edit mode, and its _is_edited result
                // triggers a reload.
                if (coverNullLayout.isShown()) {
                    photoPicker.showPicker(null, false);
                } else {
                    Intent intent = new Intent(hostActivity,
                            RecipeStepBigPicActivity.class);
                    intent.putExtra("recipeinfo", recipeDetail);
                    intent.putExtra("index", 0);
                    intent.putExtra("isTitleImage", true);
                    intent.putExtra("is_edit", true);
                    startActivityForResult(intent, requestCodeCoverPhoto);
                }
                break;

            case R.id.lay_upload_recipe_main_add_step:// 增加步骤

                if (isUploadBusy()) {
                    return;
                }
                this.addEmptyStep();
                break;

            case R.id.lay_upload_recipe_main_add_step_array:// 批量增加步骤

                if (isUploadBusy()) {
                    return;
                }

                // Requests storage again under code 1003. On grant the proxy calls
                // openImagePicker, and on denial it calls onImagePickerPermissionDenied.
                MPermissions.requestPermissions(hostActivity, 1003, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;

            case R.id.lay_upload_recipe_main_subject_lay:// 标题

                this.openInputText(UpdateInputText.INTENT_REQUESTCODE_SUBJECT);
                break;

            case R.id.lay_upload_recipe_main_message_lay:// 描述

                this.openInputText(UpdateInputText.INTENT_REQUESTCODE_MESSAGE);
                break;

            case R.id.lay_upload_recipe_main_tip_lay:// 小提示

                this.openInputText(UpdateInputText.INTENT_REQUESTCODE_TIP);
                break;

            case R.id.lay_upload_recipe_main_ingredients_lay:// 食材

                Intent uploadRecipeEditIngredients = new Intent(this, UploadRecipeEditIngredients.class);// 编辑食材
                uploadRecipeEditIngredients.putExtra("recipe_id", recipeId);
                if (recipeDetail.ingredientgroups != null)
                    uploadRecipeEditIngredients.putExtra("ingredientgroups", recipeDetail.ingredientgroups);
                this.startActivityForResult(uploadRecipeEditIngredients, requestCodeIngredients);
                break;

            case R.id.lay_upload_recipe_main_nandu_lay:// 难度

                // Each picker receives the stored id as its current selection. On select it shows
                // the chosen name and stores the chosen id under the same key.
                UpLoadRecipeUtils.getInstance().showPopView(
                        this,
                        recipeId,
                        CreatePopViewByType.CREATE_LEVEL_VIEW,
                        recipeFormValues.get("level"),
                        new RecipeSelectListener() {
                            @Override
                            public void onSelect(HashMap<String, String> map) {
                                levelValueText.setText(map
                                        .get("name"));
                                recipeFormValues.put("level",
                                        map.get("id"));
                            }
                        }
                );
                break;

            case R.id.lay_upload_recipe_main_kouwei_lay:// 口味

                UpLoadRecipeUtils.getInstance().showPopView(
                        this,
                        recipeId,
                        CreatePopViewByType.CREATE_CUISINE_VIEW,
                        recipeFormValues.get("cuisine"),
                        new RecipeSelectListener() {
                            @Override
                            public void onSelect(HashMap<String, String> map) {
                                cuisineValueText.setText(map
                                        .get("name"));
                                recipeFormValues.put("cuisine",
                                        map.get("id"));
                            }
                        }
                );
                break;

            case R.id.lay_upload_recipe_main_gongyi_lay:// 工艺

                UpLoadRecipeUtils.getInstance().showPopView(
                        this,
                        recipeId,
                        CreatePopViewByType.CREATE_TECHNICS_VIEW,
                        recipeFormValues.get("technics"),
                        new RecipeSelectListener() {
                            @Override
                            public void onSelect(HashMap<String, String> map) {
                                technicsValueText.setText(map
                                        .get("name"));
                                recipeFormValues.put("technics",
                                        map.get("id"));
                            }
                        }
                );
                break;

            case R.id.lay_upload_recipe_main_haoshi_lay:// 耗时

                UpLoadRecipeUtils.getInstance().showPopView(
                        this,
                        recipeId,
                        CreatePopViewByType.CREATE_DURING_VIEW,
                        recipeFormValues.get("during"),
                        new RecipeSelectListener() {
                            @Override
                            public void onSelect(HashMap<String, String> map) {
                                duringValueText.setText(map
                                        .get("name"));
                                recipeFormValues.put("during",
                                        map.get("id"));
                            }
                        }
                );
                break;

            case R.id.lay_upload_recipe_main_copyright_lay:// 作品授权

                UpLoadRecipeUtils.getInstance().showPopView(
                        this,
                        recipeId,
                        CreatePopViewByType.CREATE_COPYRIGHT_VIEW,
                        recipeFormValues.get("copyright"),
                        new RecipeSelectListener() {
                            @Override
                            public void onSelect(
                                    HashMap<String, String> map) {
                                copyrightValueText.setText(map
                                        .get("name"));
                                recipeFormValues.put("copyright",
                                        map.get("id"));
                            }
                        }
                );
                break;

            case R.id.lay_upload_recipe_main_cooker_lay:// 厨具

                UpLoadRecipeUtils.getInstance().showPopView(
                        this,
                        recipeId,
                        CreatePopViewByType.CREATE_COOKER_VIEW,
                        recipeFormValues.get("cookers"),
                        new RecipeSelectListener() {
                            @Override
                            public void onSelect(
                                    HashMap<String, String> map) {
                                // Unlike the other pickers, an empty name from the cooker picker
                                // clears both the text and the stored value.
                                if (StringUtils.isEmpty(map
                                        .get("name"))) {
                                    cookerValueText.setText("");
                                    recipeFormValues
                                            .put("cookers", "");
                                } else {
                                    cookerValueText.setText(map
                                            .get("name"));
                                    recipeFormValues.put("cookers",
                                            map.get("id"));
                                }
                            }
                        }
                );
                break;

            case R.id.lay_upload_recipe_main_submit:// 发布

                if (isUploadBusy()) {
                    return;
                }
                this.publishRecipe();
                break;

            case R.id.lay_upload_recipe_main_delete_draft:// 删除草稿

                if (isUploadBusy()) {
                    return;
                }
                this.confirmDeleteDraft();
                break;

            case R.id.lay_upload_recipe_main_save_draft:// 保存草稿
            case R.id.base_banner_text_right:
                // Saving during an upload asks for confirmation first; saveDraft closes the screen
                // on success.
                if (isUploading) {
                    DialogUtils.showConfirmDialog(
                            this,
                            "步骤图未上传完成，离开后未上传完成的图片有可能上传失败！",
                            "存草稿", "继续上传",
                            new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    saveDraft();
                                }
                            }, null);
                } else {
                    saveDraft();
                }
                break;
            case R.id.base_banner_left_text:

                onBackRequested();
                break;
        }
    }

    /**
     * The request code comes from the enum, so onActivityResult can tell which text field
     * returned.
     */
    private void openInputText(UpdateInputText updateInputText) {
        Intent eidt = new Intent(UpLoadRecipeMain.this, UploadRecipeInputText.class);
        eidt.putExtra("UpdateInputText", updateInputText);
        eidt.putExtra("recipeId", recipeId);
        startActivityForResult(eidt, updateInputText.getRequestCode());
    }

    /**
     * Shows the toast itself when busy, so callers only need to return.
     */
    private boolean isUploadBusy() {
        if (isUploading) {
            UiUtils.showToast(hostActivity, "正在上传步骤图，请稍后！");
        }
        return isUploading;
    }

    /**
     * Starts a batch: each picked path becomes a new step, is queued, and the uploads then run one
     * at a time from the first. If the steps are still pristine, the existing views and items are
     * removed first. Tapping a batch step later calls uploadStepImage in retry mode.
     */
    private void uploadPickedImages(ArrayList<String> imagePaths) {
        if (imagePaths == null || imagePaths.isEmpty()) {
            return;
        }
        isUploading = true;
        uploadQueue.clear();
        uploadIndex = 0;
        HashMap<String, String> newStep = new HashMap<String, String>();
        if (isStepsPristine) {
            this.stepsLayout.removeAllViews();
            if (createStepItems == null) {
                createStepItems = new ArrayList<CreateStepItem>();
            } else {
                createStepItems.clear();
            }
        }
        // The same newStep map, holding only upload_state 2, is reused for every new step.
        for (String path : imagePaths) {
            newStep.put("upload_state", "2");
            CreateStepItem newItem = this.addStepWithListener(newStep, new StepClickListener() {
                @Override
                public void onClick(CreateStepItem item) {
                    uploadStepImage(item, true);
                }
            });
            newItem.setImgFilePath(hostActivity, path);
            uploadQueue.add(newItem);
        }
        uploadNextPendingImage();
    }

    /**
     * Ends the batch once the queue is exhausted. Otherwise it sends the current item and advances
     * the index, and that request's callback calls back here. For three images the sends are 0, 1
     * and 2, and the fourth call clears isUploading.
     */
    private void uploadNextPendingImage() {
        if (uploadIndex >= uploadQueue.size()) {
            isUploading = false;
            return;
        }
        this.uploadStepImage(uploadQueue.get(uploadIndex), false);
        uploadIndex++;
    }

    /**
     * Sends one step image and shows its state on the step: 1 while sending, then empty with the
     * new step id on success, 4 after a failed retry, 3 after a failed batch item. A retry refuses
     * to start while another upload runs and holds isUploading until its callback. A batch item
     * moves on through the queue after both success and failure.
     */
    private void uploadStepImage(final CreateStepItem item, boolean retry) {
        if (retry) {
            if (isUploading) {
                UiUtils.showToast(hostActivity, "有图片正在上传，请等待！");
                return;
            }
            isUploading = true;
        }
        createStepItems.get(item.getIndex()).setState(hostActivity, "1");
        ApiClient.uploadStepImage(hostActivity, recipeId, "", String.valueOf(item.getStepIndex()), new File(item.getImgFilePath()), new ResultCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                // Callbacks that arrive after the activity is destroyed are dropped, so they never
                // touch its views.
                if (hostActivity == null || hostActivity.destroyed)
                    return;
                if (returnObject == null) {
                    this.onFailure(-99);
                    return;
                }
                HashMap<String, String> map = JsonUtils.parseToMap(returnObject
                        .toString());
                if (map == null) {
                    this.onFailure(-99);
                    return;
                }
                // The step id is read from the parsed response under this key; an empty value or
                // the text false counts as a failure.
                String stepId = map.get("recipe_addClientRecipeStepsById");
                if (StringUtils.isEmpty(stepId)
                        || stepId.equals("false")) {
                    this.onFailure(-99);
                    return;
                }
                createStepItems
                        .get(item.getIndex()).setState(
                        hostActivity,
                        "");
                createStepItems
                        .get(item.getIndex()).setStepId(
                        stepId);
                if (retry) {
                    isUploading = false;
                    return;
                }
                uploadNextPendingImage();
            }

            @Override
            public void onFailure(int returnCode) {
                if (hostActivity == null || hostActivity.destroyed)
                    return;
                if (retry) {
                    createStepItems
                            .get(item.getIndex())
                            .setState(
                                    hostActivity,
                                    "4");
                    isUploading = false;
                } else {
                    createStepItems
                            .get(item.getIndex()).setState(
                            hostActivity,
                            "3");
                    uploadNextPendingImage();
                }
            }
        });
    }

    /**
     * Only OK results are handled, and any OK result sets isRefresh. Cases that return skip the
     * cover step at the end. Cases that break, and any request code not listed, fall through to
     * ask photoPicker for a result file, and an existing file is uploaded as a cover.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        isRefresh = true;
        switch (requestCode) {
            case 3001:
                // The selector returns the chosen paths under select_result.
                ArrayList<String> imagePathList = data.getStringArrayListExtra("select_result");
                uploadPickedImages(imagePathList);
                break;
            case requestCodeCoverPhoto:
                if (data != null && data.getBooleanExtra("_is_edited", false))
                    loadRecipeDetail();
                break;

            case requestCodeEditStep:
                updateStepFromResult(data);
                return;

            case 2001:// 标题
                // The text itself comes from recipeFormValues through getoldText; only the views
                // are refreshed here.
                if (StringUtils.isEmpty(UpdateInputText.INTENT_REQUESTCODE_SUBJECT.getoldText())) {
                    subjectTitleText.setVisibility(View.GONE);
                    subjectValueText.setHint("添加");
                } else {
                    subjectTitleText.setVisibility(View.VISIBLE);
                    subjectTitleText.setText(UpdateInputText.INTENT_REQUESTCODE_SUBJECT.getoldText());
                    subjectValueText.setHint("修改");
                }
                return;

            case 2002:// 描述
                if (StringUtils.isEmpty(UpdateInputText.INTENT_REQUESTCODE_MESSAGE.getoldText())) {
                    messageTitleText.setVisibility(View.GONE);
                    messageValueText.setHint("添加");
                } else {
                    messageTitleText.setVisibility(View.VISIBLE);
                    messageTitleText.setText(UpdateInputText.INTENT_REQUESTCODE_MESSAGE.getoldText());
                    messageValueText.setHint("修改");
                }
                return;

            case 2003:// 小提示
                if (StringUtils.isEmpty(UpdateInputText.INTENT_REQUESTCODE_TIP.getoldText())) {
                    tipTitleText.setVisibility(View.GONE);
                    tipValueText.setHint("添加");
                } else {
                    tipTitleText.setVisibility(View.VISIBLE);
                    tipTitleText.setText(UpdateInputText.INTENT_REQUESTCODE_TIP.getoldText());
                    tipValueText.setHint("修改");
                }
                return;

            case requestCodeStepManager:// 步骤管理返回
                if (data != null) {
                    // The manager sends steps back as a serialized list of maps, which is bound
                    // the same way as server steps.
                    ArrayList<HashMap<String, String>> maps = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("maps");
                    this.bindSteps(maps);
                }
                break;

            case requestCodeIngredients:// 更新食材
                // Ingredients are not passed back; the whole recipe is reloaded instead.
                this.loadRecipeDetail();
                return;
        }

        File file = photoPicker.getResultFile(requestCode, resultCode, data);
        if (file != null && file.exists()) {
            uploadCoverImage(file);
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Guarded by requestPending like the other requests. After saving, a recipe in state -2
        // first has its state set to 0 through updateRecipeState, which closes the screen when
        // done. Any other state closes right after a toast.
        if (requestPending)
            return;
        requestPending = true;
        showProgress(STATE_LOADING);
        ApiClient.saveDraft(this, recipeId, new ResultCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                requestPending = false;
                isRefresh = true;
                dismissProgress();

                if (recipeDetail != null
                        && !StringUtils.isEmpty(recipeDetail.state)
                        && recipeDetail.state.equals("-2")) {
                    updateRecipeState();
                } else {
                    UiUtils.showToast(UpLoadRecipeMain.this, "保存成功！");
                    finish();
                }
            }

            @Override
            public void onFailure(int returnCode) {
                dismissProgress();
                requestPending = false;
                UiUtils.showToast(UpLoadRecipeMain.this, "保存失败！");
            }
        });
    }

    /**
     * Sends state 0 for this recipe through UpLoadRecipeUtils and closes the screen, with
     * isRefresh set, once onDone fires.
     */
    private void updateRecipeState() {
        UpLoadRecipeUtils.getInstance().uploadRecipe(this,
                recipeId, "state", "0", new ActionCallback() {

                    @Override
                    public void onDone() {
                        isRefresh = true;
                        finish();
                    }
                });
    }

    @Override
    protected boolean isBannerEnabled() {
        return true;
    }

    /**
     * Shows the floating manage-steps bar while the manage row is within 70dp of the screen top
     * and the add-step bottom line is still at least 70dp plus 44dp down. At density 2 these are
     * 140px and 88px: a manage row at 120 with the line at 300 gives 120 ≤ 140 and 212 ≥ 140, so
     * the bar shows.
     */
    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
        int[] location = new int[2];
        
        // The same array is reused for both lookups, so each top must be copied out before the
        // next call overwrites it.
        manageStepView.getLocationOnScreen(location);
        int manageStepTop = location[1];

        addStepBottomLine.getLocationOnScreen(location);
        int addStepBottomTop = location[1];

        // Converted from dp on the first scroll and then kept.
        if (this.scrollTriggerPx == 0) {
            scrollTriggerPx = UiUtils.dpToPx(hostActivity, 70.0F);
        }
        if (this.bannerHeightPx == 0) {
            bannerHeightPx = UiUtils.dpToPx(hostActivity, 44.0F);
        }

        if (manageStepTop <= scrollTriggerPx
                && (addStepBottomTop - bannerHeightPx >= scrollTriggerPx)) {
            manageStepTopView.setVisibility(View.VISIBLE);
        } else {
            manageStepTopView.setVisibility(View.GONE);
        }
    }
}
