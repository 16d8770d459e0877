/*
 * Edits one recipe on a single screen. It loads the recipe from the server by the id in the
 * intent, binds each field to a view, and lets the user change fields through popups and child
 * activities whose results come back through onActivityResult. Text and choice values are mirrored
 * in the static recipeParams map, which the nested UpdateInputText enum reads and writes. Step
 * rows live in the static stepItems list, where each item's index must equal its position. Each
 * ApiClient request here clears and refills the one requestParams map, and the submitting flag
 * keeps load, submit, save-draft and delete from overlapping. Batch-chosen step images upload one
 * after another while the uploading flag gates leaving and step actions.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.PaiUploadChooseActivity;
import com.valdadex.android.activity.uploadrecipe.UpLoadRecipeUtils.CreatePopViewByType;
import com.valdadex.android.activity.uploadrecipe.UpLoadRecipeUtils.CreateStepItem;
import com.valdadex.android.activity.uploadrecipe.UpLoadRecipeUtils.ResultListener;
import com.valdadex.android.activity.uploadrecipe.UpLoadRecipeUtils.StepClickListener;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.UploadChooseActivityItem;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.ObservableScrollView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpLoadRecipeMain extends MscBaseActivity implements ObservableScrollView.ScrollViewListener {
    private static HashMap<String, String> recipeParams = new HashMap<>();
    /**
     * Step rows in display order, public and static so code outside this class can reach them.
     * Each item's getIndex() is used as a position in this list, so items are only ever appended
     * with index = current size, or the list is cleared.
     */
    public static ArrayList<CreateStepItem> stepItems = new ArrayList<>();

    /*活动组件*/
    private TextView tipTitleView;
    private TextView tipValueView;
    private TextView activityTitleView;
    private TextView activityNumView;
    /**
     * Stays in its layout default until loadEventList finds at least one running event; then it is
     * shown and made clickable.
     */
    private View activityJoinView;
    private View activityJoinLine;
    /**
     * Sent as "eventid" on submit when not empty. It is replaced by the event chooser's result
     * (request code 12) and reset to null when that result lacks an id or a title.
     */
    private String eventId;// 活动id

    /*参数*/
    private String recipeId;//菜谱ID
    private ObservableScrollView rootScrollView;//视图入口
    private View coverNullLayout;
    private ImageView coverImage;//封面图
    private TextView coverUpdateView;
    private TextView coverEditView;//编辑封面
    private TextView subjectValue;//菜谱标题
    private TextView subjectTitleValue;//菜谱标题
    private TextView messageValue;//描述
    private TextView messageTitleValue;//描述
    private TextView ingredientsValue;//食材
    private LinearLayout ingredientsLayout;//食材
    private TextView copyrightValue;//版权
    private TextView levelValue;//难度
    private TextView duringValue;//耗时
    private TextView flavorValue;//菜谱口味
    private TextView techniquesValue;//工艺
    private TextView cookerValue;//烹饪器具

    private LinearLayout stepsLayout;//步骤容器
    private View addStepView;//添加步骤
    private View addStepArrayView;//添加多个步骤
    private View managerStepView;//管理步骤
    private View managerStepTop;

    /*参数*/
    private boolean submitting = false;//请求进行中标识
    /**
     * Only when this is true does finish() hand a result back to the caller.
     */
    private boolean isDraft = false;//是否是草稿
    /**
     * Returned to the caller as "isRefresh" when isDraft is set. It is raised by any successful
     * save, upload, delete or RESULT_OK child result.
     */
    private boolean needRefresh = false;//是否需要刷新草稿列表

    /**
     * Shared by every ApiClient request in this class; each request clears it before filling it,
     * so two requests in flight would overwrite each other's parameters.
     */
    private HashMap<String, Object> requestParams = new HashMap<String, Object>();//请求参数

    /**
     * Lets loadEventList retry only once for the life of the activity; it is never reset.
     */
    private boolean hasRetried = false;

    /**
     * Null until the first successful load, and replaced on each reload. submitRecipe returns
     * silently while it is null.
     */
    private RecipeInfoModle recipeInfo = null;//菜谱详情信息

    /**
     * Sent by every step row's click handler; the result is applied by updateStepFromIntent.
     */
    private final int requestSteps = 2010;//编辑某个步骤请求码
    /**
     * Used when opening UploadRecipeEditIngredients; on RESULT_OK the whole recipe is reloaded.
     */
    private final int requestStepManager = 2020;//编辑食材请求码
    /**
     * Used when opening UpLoadRecipeStepManager; on RESULT_OK the steps are re-rendered from the
     * returned "maps" extra.
     */
    private final int requestInput = 2030;//管理步骤请求码
    /**
     * Used for the single-image selector on the cover; the chosen file is uploaded as a cover
     * image.
     */
    private final int requestEdit = 2050;//选择成品图请求码

    /**
     * True until addStep or addStepWithCallback first runs; addEmptyStep does not clear it. While
     * it is true, a batch image pick replaces the placeholder rows instead of appending to them.
     */
    private boolean firstStepLoad = true;

    /**
     * Describes the three free-text fields edited in UploadRecipeInputText: the recipeParams key,
     * the request code that onActivityResult matches (2001, 2002, 2003), the titles and the
     * maximum length.
     */
    public enum UpdateInputText {
        INTENT_REQUESTCODE_SUBJECT("subject", 2001, "修改标题", "放弃修改", 50),
        INTENT_REQUESTCODE_MESSAGE("message", 2002, "修改描述", "放弃修改", 500),
        INTENT_REQUESTCODE_TIP("tips", 2003, "修改小提示", "放弃修改", 500);

        String keyName;
        int requestCode;
        String dialogTitle;
        String activityTitle;
        int maxLength;

        /**
         * The third argument is stored as activityTitle and the fourth as dialogTitle. For SUBJECT
         * that gives activityTitle "修改标题", dialogTitle "放弃修改" and maxLength 50.
         */
        UpdateInputText(String keyName, int requestCode, String activityTitle, String dialogTitle, int maxLength) {
            this.keyName = keyName;
            this.requestCode = requestCode;
            this.activityTitle = activityTitle;
            this.dialogTitle = dialogTitle;
            this.maxLength = maxLength;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getDialogTitle() {
            return dialogTitle;
        }

        /**
         * Reads the shared static map, so it reflects whatever setNewText or bindRecipeInfo stored
         * last. A missing key yields "" rather than null.
         */
        public String getoldText() {
            String cache = recipeParams.get(keyName);
            return cache == null ? "" : cache;
        }

        public String getKeyName() {
            return keyName;
        }

        /**
         * Writes straight into the static map. onActivityResult then reads the value back through
         * getoldText rather than from the result intent.
         */
        public void setNewText(String text) {
            recipeParams.put(keyName, text);
        }
    }

    /**
     * 打开菜谱上传页
     *
     * @param activity
     */
    public static boolean openRecipeUpload(Activity activity, String recipeId, String eventId) {
        // Returns whatever RecipeUploadActivity.openEditor returns; only activity and recipeId are
        // passed on.
        return RecipeUploadActivity.openEditor(activity, recipeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_upload_recipe_main);

        // A missing or empty "recipe_id" closes the screen before any view or request is set up.
        recipeId = getIntent().getStringExtra("recipe_id");
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        if (StringUtil.isEmpty(recipeId)) {
            finish();
            return;
        }

        // Callbacks use this inherited field together with its finished flag to drop late answers.
        activity = this;
        eventId = getIntent().getStringExtra("eventinfo");
        // Fresh collections on each create, because finish() sets both statics to null.
        recipeParams = new HashMap<String, String>();
        stepItems = new ArrayList<CreateStepItem>();

        // Views must be looked up before loadRecipeInfo, whose callback binds into them.
        initTitleBar();
        initViews();
        loadRecipeInfo();
        loadEventList();
    }


    /**
     * 加载标题
     */
    private void initTitleBar() {
        setBannerTitle("编辑菜谱");
        findViewById(R.id.base_banner_back).setVisibility(View.GONE);

        TextView cancelView = (TextView) findViewById(R.id.base_banner_lefttext);
        cancelView.setText("取消");
        cancelView.setTextSize(16);
        cancelView.setVisibility(View.VISIBLE);
        // The banner's left text goes through onClick to exitPage.
        cancelView.setOnClickListener(this);

        TextView submitView = (TextView) findViewById(R.id.base_banner_righttext);
        submitView.setText("存草稿");
        submitView.setTextSize(16);
        submitView.setVisibility(View.VISIBLE);
        // The banner's right text goes through onClick to saveDraft, with an extra prompt while
        // step images are uploading.
        submitView.setOnClickListener(this);
    }


    private void initViews() {
        activityTitleView = (TextView) findViewById(R.id.lay_upload_recipe_main_activity_title);
        activityNumView = (TextView) findViewById(R.id.lay_upload_recipe_main_activity_num);
        activityNumView.setSelected(true);
        activityJoinView = findViewById(R.id.lay_upload_recipe_main_activity_join);
        activityJoinLine = findViewById(R.id.lay_upload_recipe_main_activity_join_line);

        rootScrollView = (ObservableScrollView) findViewById(R.id.lay_upload_recipe_main_rootview);//视图入口
        rootScrollView.setScrollViewListener(this);

        coverNullLayout = findViewById(R.id.lay_upload_recipe_main_cover_img_null_lay);
        coverNullLayout.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.lay_upload_recipe_main_cover_img);//封面图
        View imgLay = (View) findViewById(R.id.lay_upload_recipe_main_cover_img_lay);//封面图高度
        // Makes the cover area square, screenWidth by screenWidth, matching the size passed to
        // ImageLoader in bindRecipeInfo.
        imgLay.getLayoutParams().height = screenWidth;
        imgLay.requestLayout();
        coverUpdateView = (TextView) findViewById(R.id.lay_upload_recipe_main_cover_img_update);//上传更新
        coverEditView = (TextView) findViewById(R.id.lay_upload_recipe_main_cover_img_edit);//编辑封面

        subjectValue = (TextView) findViewById(R.id.lay_upload_recipe_main_subject_value);//标题
        subjectTitleValue = (TextView) findViewById(R.id.lay_upload_recipe_main_subject_title_value);//标题
        messageValue = (TextView) findViewById(R.id.lay_upload_recipe_main_message_value);//描述
        messageTitleValue = (TextView) findViewById(R.id.lay_upload_recipe_main_message_title_value);//描述

        ingredientsValue = (TextView) findViewById(R.id.lay_upload_recipe_main_ingredients_value);//食材
        ingredientsLayout = (LinearLayout) findViewById(R.id.lay_upload_recipe_main_ingredients_item_lay);//食材
        levelValue = (TextView) findViewById(R.id.lay_upload_recipe_main_nandu_value);//难度
        copyrightValue = (TextView) findViewById(R.id.lay_upload_recipe_main_copyright_value);//版权
        duringValue = (TextView) findViewById(R.id.lay_upload_recipe_main_haoshi_value);//耗时
        flavorValue = (TextView) findViewById(R.id.lay_upload_recipe_main_kouwei_value);//菜谱口味
        techniquesValue = (TextView) findViewById(R.id.lay_upload_recipe_main_gongyi_value);//工艺
        cookerValue = (TextView) findViewById(R.id.lay_upload_recipe_main_cooker_value);//烹饪器具

        stepsLayout = (LinearLayout) findViewById(R.id.lay_upload_recipe_main_steps_lay);//steps
        addStepView = findViewById(R.id.lay_upload_recipe_main_add_step);//添加步骤
        addStepView.setSelected(true);
        addStepArrayView = findViewById(R.id.lay_upload_recipe_main_add_step_array);//添加多个步骤
        addStepArrayView.setSelected(true);
        managerStepView = findViewById(R.id.lay_upload_recipe_main_manager_step);//管理步骤

        addStepBottomLine = findViewById(R.id.lay_upload_recipe_main_add_step_bottom_line);//添加步骤底部线
        managerStepTop = findViewById(R.id.lay_upload_recipe_main_manager_step_top);//管理步骤

        int lineHeight = DensityUtil.dip2px(this, 70);
        // Splits the row left after a 70dp gap between the two add buttons. For example, with
        // screenWidth 1080 and 70dp coming to 210 px, each button is (1080 - 210) / 2 = 435 px
        // wide.
        int width = (screenWidth - lineHeight) / 2;
        addStepView.getLayoutParams().width = width;
        addStepView.requestLayout();
        addStepArrayView.getLayoutParams().width = width;
        addStepArrayView.requestLayout();

        tipValueView = (TextView) findViewById(R.id.lay_upload_recipe_main_tip_value);
        tipTitleView = (TextView) findViewById(R.id.lay_upload_recipe_main_tip_title_value);
    }

  /**
   * 加载当前的活动
   */
  private void loadEventList() {
    // Asks for running events of type "recipe". A null or empty list leaves the join row as it is.
    requestParams.clear();
    requestParams.put("type", "recipe");
    ApiClient.request(activity, "event_getDoingEventList", requestParams, new ApiCallback() {
      @Override
      public void onSuccess(String resultData) {
        List<UploadChooseActivityItem> data = JSON.parseArray(resultData, UploadChooseActivityItem.class);
        // 如果集合是空的 或者集合的size是0 就return啦～
        if (data == null || data.isEmpty()) {
          return;
        }
        // Shows the number of events found, for example "3" for a three-item list, and reveals the
        // join row.
        activityNumView.setText(String.valueOf(data.size()));
        activityJoinView.setVisibility(View.VISIBLE);
        activityJoinLine.setVisibility(View.VISIBLE);
        // The chooser is given eventId as it stands at click time, so a choice made earlier is
        // passed back in.
        activityJoinView.setOnClickListener(view -> openEventChooser(view));
      }

      private void openEventChooser(View view) {
        PaiUploadChooseActivity.launch(activity, "recipe", eventId);
      }

      @Override
      public void onFailure(String msg, int code) {
        // The first failure triggers exactly one more request; a second failure is ignored.
        if (hasRetried) {
          return;
        }
        hasRetried = true;
        loadEventList();
      }
    });


  }


  private void submitRecipe() {
    if (recipeInfo == null) {
      return;
    }
    if (recipeInfo.photoallpic == null || recipeInfo.photoallpic.isEmpty()) {
      ToastUtil.show(this, "请添加封面图！");
      return;
    }
    if (StringUtil.isEmpty(recipeParams.get("subject"))) {
      ToastUtil.show(this, "请添加标题！");
      return;
    }
    if (StringUtil.isEmpty(recipeParams.get("copyright"))) {
      ToastUtil.show(this, "请选择作品授权！");
      return;
    }
    // 校验食材
    if (! checkIngredients()) {
      return;
    }
    // An empty list gets its own message before the count check below.
    if (stepItems.isEmpty()) {
      ToastUtil.show(this, "请添加步骤！");
      return;
    }
    // Only rows with a server step id count. For example, four rows of which two have ids give a
    // size of 2, which is below 3 and fails.
    ArrayList<Integer> indexs = getStepIndexes();
    if (indexs.size() < 3) {
      ToastUtil.show(this, "请至少添加三个步骤！");
      return;
    }
    if (hasEmptyStepDesc()) {
      ToastUtil.show(this, "请填写步骤描述！");
      return;
    }
    // Checked only after validation, so a second tap during a request still shows validation
    // toasts first.
    if (submitting) {
      ToastUtil.show(this, "请等待其他请求完成！");
      return;
    }
    submitting = true;
    showLoading();
    requestParams.clear();
    // Only the id and optional event id are sent; the fields themselves were already saved through
    // their own requests.
    requestParams.put("id", recipeId);
    if (!StringUtil.isEmpty(eventId)) {
      requestParams.put("eventid", eventId);
    }

    ApiClient.request(activity, "uploadrecipe_SubmitAuditRecipe", requestParams, new ApiCallback() {
      @Override
      public void onSuccess(String resultData) {
        hideProgress();
        submitting = false;
        ToastUtil.show(UpLoadRecipeMain.this, "发布成功！");
        // Posts EventMessage 10012, the same event that delete and the draft-state update send,
        // before closing.
        needRefresh = true;
        EventBus.getDefault().post(new EventMessage(10012));
        finish();
      }

      @Override
      public void onFailure(String msg, int code) {
        hideProgress();
        submitting = false;
        ToastUtil.show(UpLoadRecipeMain.this, "发布失败，请重试！");
      }
    });

  }

  /**
   * 校验食材
   * @return
   */
  private boolean checkIngredients() {

    // Needs ingredient groups that exist and report isAble(), and at least two non-null groups
    // that do not report isUnable().
    if (recipeInfo.ingredientgroups==null) {
      ToastUtil.show(activity, "请填写食材");
      return false;
    }
    if (!recipeInfo.ingredientgroups.isAble()) {
      ToastUtil.show(activity, "请填写食材");
      return false;
    }

    // 校验食材至少填写两项
    int count = 0;
    // For example, groups [A usable, null, B unusable] give a count of 1, which fails with the
    // two-groups message.
    for (RecipeDetailBeanIngredientgroupsItem item :recipeInfo.ingredientgroups.ingredient_groups) {
      if (item != null && !item.isUnable()) {
        count ++;
      }
    }
    if (count < 2) {
      ToastUtil.show(activity, "请至少填写两个食材组");
      return false;
    }
    return true;
  }

  /**
   * 是否有未填写步骤内容
   *
   * @return
   */
  private boolean hasEmptyStepDesc() {
    // Rows without a step id are skipped, so empty placeholder rows never block here; they also do
    // not count toward the three-step minimum.
    for (CreateStepItem item : stepItems) {
      if (!StringUtil.isEmpty(item.getStepId()) && StringUtil.isEmpty(item.getMsg())) {
        return true;
      }
    }
    return false;

  }

  /**
   * 上传成品图
   *
   * @param filePath
   */
  private void uploadCoverImage(File filePath) {
    // This label text doubles as a guard: onClick ignores the update button while it reads "上传中…".
    // Both callbacks reset it.
    coverUpdateView.setText("上传中…");
    requestParams.clear();
    requestParams.put("id", recipeId);
    requestParams.put("pic", filePath);
    ApiClient.request(activity, "uploadrecipe_editClientRecipeBatchCoverImage", requestParams, new ApiCallback() {
      @Override
      public void onSuccess(String resultData) {
        coverUpdateView.setText("添加成品图");
        needRefresh = true;
        ToastUtil.show(UpLoadRecipeMain.this, "上传成功！");
        // Reloading rebinds the cover and refreshes photoallpic, which the 20-image limit in
        // onClick reads. The reload is skipped if another guarded request is running.
        loadRecipeInfo();
      }

      @Override
      public void onFailure(String msg, int code) {
        coverUpdateView.setText("添加成品图");
        ToastUtil.show(UpLoadRecipeMain.this, "上传失败！");
      }
    });

  }

  /**
   * 确认删除草稿
   */
  private void confirmDeleteDraft() {
    // Hides the keyboard before the dialog opens.
    DensityUtil.hideSoftInput(getWindow().getDecorView(), this);
    DialogUtil.showDialog(this, "", "是否删除草稿？", "删除", "取消", new DialogUtil.DialogClickListener() {
      @Override
      public void onClick() {
        // Runs only when the user confirms, and bails out if another guarded request is already
        // running.
        if (submitting) {
          return;
        }
        submitting = true;
        showLoading();
        requestParams.clear();
        requestParams.put("id", recipeId);
        ApiClient.request(activity, "uploadrecipe_delClientDraftRecipe", requestParams, new ApiCallback() {
          @Override
          public void onSuccess(String resultData) {
            hideProgress();
            submitting = false;
            ToastUtil.show(UpLoadRecipeMain.this, "删除成功！");
            needRefresh = true;
            EventBus.getDefault().post(new EventMessage(10012));
            finish();
          }

          @Override
          public void onFailure(String msg, int code) {
            hideProgress();
            ToastUtil.show(UpLoadRecipeMain.this, "删除失败！");
            submitting = false;
          }
        });
      }
    }, null,null);
  }

  /**
   * 菜谱详情，请求，绑定
   */
  public void loadRecipeInfo() {
    // A call made while submitting is true is simply dropped, not queued. For example, an
    // ingredient-edit result that arrives during a draft save does not reload.
    if (submitting) {
      return;
    }
    submitting = true;
    showLoading();
    requestParams.clear();
    requestParams.put("id", recipeId);
    ApiClient.request(activity, "recipe_getRecipeInfo", requestParams, new ApiCallback() {
      @Override
      public void onSuccess(String resultData) {
        // An answer that arrives after finish is dropped, as finish has cleared the static maps.
        if (activity == null || activity.finished) {
          return;
        }
        submitting = false;
        // Parsing failure leads to the same reload screen as a network failure.
        recipeInfo = JSON.parseObject(resultData, RecipeInfoModle.class);
        if (recipeInfo == null) {//解析数据
          // Calls this callback's own onFailure, which clears submitting and shows the retry view.
          onFailure("请求失败", 0);
          return;
        }
        recipeInfo.fix();

        hideProgress();
        //绑定数据
        bindRecipeInfo(recipeInfo);
      }

      @Override
      public void onFailure(String msg, int code) {
        // Clears the flag so the retry, or any other guarded request, can start.
        submitting = false;
        // 显示失败页，点击重试
        showReload(view -> retry(view));
      }

      private void retry(View view) {
        loadRecipeInfo();
      }
    });
  }


  /**
   * 绑定数据
   *
   * @param recipeInfo
   */
  private void bindRecipeInfo(RecipeInfoModle recipeInfo) {
    //封面
    if (!StringUtil.isEmpty(recipeInfo.c640)) {
      // With a cover URL present, the empty placeholder is hidden and the update and edit buttons
      // are shown. onClick later uses the placeholder's visibility to choose between picking an
      // image and opening the cover editor.
      coverNullLayout.setVisibility(View.GONE);
      coverUpdateView.setVisibility(View.VISIBLE);
      coverEditView.setVisibility(View.VISIBLE);

      ImageLoader.loadImage(activity, recipeInfo.c640, coverImage, screenWidth, screenWidth);
    } else {
      coverNullLayout.setVisibility(View.VISIBLE);
      coverUpdateView.setVisibility(View.GONE);
      coverEditView.setVisibility(View.GONE);
    }

    //菜谱标题
    if (StringUtil.isEmpty(recipeInfo.subject)) {
      // Empty fields get the hint "添加" and a hidden preview line; filled fields get "修改" and show
      // the text. Each value is mirrored into recipeParams for UpdateInputText and validation.
      subjectValue.setHint("添加");
      subjectTitleValue.setVisibility(View.GONE);
      recipeParams.put("subject", "");
    } else {
      subjectValue.setHint("修改");
      subjectTitleValue.setVisibility(View.VISIBLE);
      subjectTitleValue.setText(recipeInfo.subject);
      recipeParams.put("subject", recipeInfo.subject);
    }
    //菜谱描述
    if (StringUtil.isEmpty(recipeInfo.message)) {
      messageValue.setHint("添加");
      messageTitleValue.setVisibility(View.GONE);
      recipeParams.put("message", "");
    } else {
      messageTitleValue.setVisibility(View.VISIBLE);
      messageValue.setHint("修改");
      messageTitleValue.setText(recipeInfo.message);
      recipeParams.put("message", recipeInfo.message);
    }

    // 刷新食材
    refreshIngredients();

    //难度、耗时、菜谱口味,工艺
    if (StringUtil.toInt(recipeInfo.levelid, 0) < 1) {
      // An id that is missing, non-numeric or below 1 (StringUtil.toInt falls back to 0) blanks
      // the paired name, so the field is neither shown nor put into recipeParams below.
      recipeInfo.level = "";
    }
    if (StringUtil.toInt(recipeInfo.duringid, 0) < 1) {
      recipeInfo.during = "";
    }
    if (StringUtil.toInt(recipeInfo.cuisineid, 0) < 1) {
      recipeInfo.cuisine = "";
    }
    if (StringUtil.toInt(recipeInfo.technicsid, 0) < 1) {
      recipeInfo.technics = "";
    }

    // Only a non-empty name updates the label and stores its id. An empty one leaves the label and
    // any earlier map value as they were.
    if (!StringUtil.isEmpty(recipeInfo.level)) {
      levelValue.setText(recipeInfo.level);
      recipeParams.put("level", recipeInfo.levelid);
    }
    if (!StringUtil.isEmpty(recipeInfo.during)) {
      duringValue.setText(recipeInfo.during);
      recipeParams.put("during", recipeInfo.duringid);
    }
    if (!StringUtil.isEmpty(recipeInfo.cuisine)) {
      flavorValue.setText(recipeInfo.cuisine);
      recipeParams.put("cuisine", recipeInfo.cuisineid);
    }
    if (!StringUtil.isEmpty(recipeInfo.technics)) {
      techniquesValue.setText(recipeInfo.technics);
      recipeParams.put("technics", recipeInfo.technicsid);
    }
    //烹饪器具
    showCookers(recipeInfo);

    // Rebuilds all step rows; this also resets stepItems.
    renderSteps(recipeInfo.steps);

    //版权
    if (StringUtil.isEmpty(recipeInfo.copyright)) {
      recipeInfo.copyright = "0";
    }
    if (recipeInfo.copyright.equals("0")) {
      copyrightValue.setText("非原创作品");
    } else if (recipeInfo.copyright.equals("1")) {
      copyrightValue.setText("原创作品");
    } else if (recipeInfo.copyright.equals("3")) {
      copyrightValue.setText("首发于美食天下");
    } else if (recipeInfo.copyright.equals("5")) {
      copyrightValue.setText("独家发布于美食天下");
    }
    recipeParams.put("copyright", recipeInfo.copyright);

    //小提示
    if (StringUtil.isEmpty(recipeInfo.tips)) {
      tipValueView.setHint("添加");
      tipTitleView.setVisibility(View.GONE);
      recipeParams.put("tips", "");
    } else {
      tipValueView.setHint("修改");
      tipTitleView.setVisibility(View.VISIBLE);
      tipTitleView.setText(recipeInfo.tips);
      recipeParams.put("tips", recipeInfo.tips);
    }
  }



  /**
   * 按顺序绘制步骤
   *
   * @param steps
   */
  private void renderSteps(ArrayList<HashMap<String, String>> steps) {
    // The layout and the list are cleared together so that row positions and indexes start again
    // from 0.
    stepsLayout.removeAllViews();
    stepItems.clear();
    // 步骤为空 应该默认添加两条空数据的视图
    if (steps == null || steps.isEmpty()) {
      // A recipe without steps gets two placeholder rows; these leave firstStepLoad true.
      addEmptyStep();
      addEmptyStep();
      return;
    }

    // 步骤不为空 在循环中添加空步骤
    for (HashMap<String, String> map : steps) {
      // "idx" is 1-based. Empty rows are inserted until the row for idx lands at position idx - 1.
      // For example, idx values 1 then 4 give row 0, empty rows 1 and 2, then the step at position
      // 3.
      int index = StringUtil.toInt(map.get("idx"), 0);
      while (index > stepItems.size() + 1) {
        addEmptyStep();
      }
      addStep(map);
    }
  }


  /**
   * 展示烹饪器具
   *
   * @param recipeInfo
   */
  private void showCookers(RecipeInfoModle recipeInfo) {
    // Without cookers the label is cleared and recipeParams keeps any earlier "cookers" value.
    if (recipeInfo.cookers == null || recipeInfo.cookers.size() < 1) {
      cookerValue.setText("");
      return;
    }

    Iterator iter = recipeInfo.cookers.entrySet().iterator();
    StringBuffer str = new StringBuffer();
    StringBuffer ids = new StringBuffer();
    int index = 0;
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();

      String id = (String) entry.getKey();
      String val = (String) entry.getValue();
      if (id != null && id.length() > 0 && !StringUtil.isEmpty(val)) {
        // Separators are decided by the entry's position in the map, not among the kept entries.
        // For example, {"3":"炒锅","7":""} produces "炒锅,", because the skipped entry was the last
        // one, and the check below trims that comma for display.
        if (index == recipeInfo.cookers.size() - 1) {
          str.append(val);
          ids.append(id);
        } else {
          str.append(val + ",");
          ids.append(id + ",");
        }
      }
      index++;
    }
    if (str.length() > 0) {
      if (str.charAt(str.length() - 1) == ',') {
        cookerValue.setText(str.substring(0, str.length() - 1));
      } else {
        cookerValue.setText(str.toString());
      }
      recipeParams.put("cookers", ids.toString());
    } else {
      cookerValue.setText("");
    }
  }

  /** 展示食材列表 */
  private void renderIngredients() {
    // Rebuilt from scratch each time: for each usable group a group header, then one row per
    // ingredient.
    ingredientsLayout.removeAllViews();

    if(recipeInfo != null
        && recipeInfo.ingredientgroups != null
        && recipeInfo.ingredientgroups.isAble()) {
      ingredientsValue.setTextColor(0xff111111);
      ingredientsValue.setText("修改");

      for(RecipeDetailBeanIngredientgroupsItem item: recipeInfo.ingredientgroups.ingredient_groups) {
        // Null groups and groups reporting isUnable() are left out, matching the count in
        // checkIngredients.
        if (item == null || item.isUnable()) continue;
        ingredientsLayout.addView(UpLoadRecipeUtils.getInstance().createGroupView(activity, item.group_name));
        for (HashMap<String, String> map : item.ingredients) {
          // Only the first entry of each ingredient map is shown, its key and value passed as the
          // row's two texts; the map must hold at least one entry.
          Map.Entry<String, String> entity = map.entrySet().iterator().next();
          ingredientsLayout.addView(UpLoadRecipeUtils.getInstance().createIngredientView(activity, entity.getKey(), entity.getValue()));
        }
      }
    } else {
      ingredientsValue.setText("必填");
      ingredientsValue.setTextColor(0xffff6767);
    }
  }

  /**
   * 更新食材
   */
  private void refreshIngredients() {
    renderIngredients();
  }

  /**
   * 添加一个空白步骤,并执行相关操作
   */
  private void addEmptyStep() {
    // The new row's index is the current size, so it equals its position once added. Its click
    // opens the step editor with the row's data, and the result comes back through requestSteps.
    CreateStepItem item = UpLoadRecipeUtils.getInstance().createEmptyStepItem(this, stepItems.size(), recipeId, new StepClickListener() {
      @Override
      public void onClick(CreateStepItem item) {
        Intent intent = new Intent(UpLoadRecipeMain.this, UpLoadRecipeEditStep.class);
        intent.putExtra("imgFilePath", item.getImgFilePath());
        intent.putExtra("message", item.getMsg());
        intent.putExtra("index", item.getIndex());
        intent.putExtra("recipe_id", recipeId);
        intent.putExtra("stepIndex", item.getStepIndex());
        intent.putExtra("stepId", item.getStepId());
        startActivityForResult(intent, requestSteps);
      }
    });
    stepItems.add(item);
    stepsLayout.addView(item.getView());
  }

  /** 添加步骤 */
  private CreateStepItem addStepWithCallback(HashMap<String, String> map, StepClickListener clicklistener) {
    // Like addStep, but passes a second listener to UpLoadRecipeUtils; onImagesSelected uses it to
    // retry a row's upload by hand.
    CreateStepItem item = UpLoadRecipeUtils.getInstance().createStepItemWithListener(activity, stepItems.size(), recipeId, map, new StepClickListener() {
      @Override
      public void onClick(CreateStepItem item) {
        Intent intent = new Intent(UpLoadRecipeMain.this, UpLoadRecipeEditStep.class);
        intent.putExtra("imgFilePath", item.getImgFilePath());
        intent.putExtra("message", item.getMsg());
        intent.putExtra("index", item.getIndex());
        intent.putExtra("recipe_id", recipeId);
        intent.putExtra("stepIndex", item.getStepIndex());
        intent.putExtra("stepId", item.getStepId());
        startActivityForResult(intent, requestSteps);
      }
    }, clicklistener);
    stepItems.add(item);
    stepsLayout.addView(item.getView());
    // Any real step row ends the placeholder phase, so later batch picks append instead of
    // replacing rows.
    firstStepLoad = false;
    return item;
  }

  private CreateStepItem addStep(HashMap<String, String> map) {
    // Builds a row from a server step map, using the same step-editor click handling as the other
    // two creators.
    CreateStepItem item = UpLoadRecipeUtils.getInstance().createStepItem(this, stepItems.size(), recipeId, map, new StepClickListener() {
      @Override
      public void onClick(CreateStepItem item) {
        Intent intent = new Intent(UpLoadRecipeMain.this, UpLoadRecipeEditStep.class);
        intent.putExtra("imgFilePath", item.getImgFilePath());
        intent.putExtra("message", item.getMsg());
        intent.putExtra("index", item.getIndex());
        intent.putExtra("recipe_id", recipeId);
        intent.putExtra("stepIndex", item.getStepIndex());
        intent.putExtra("stepId", item.getStepId());
        startActivityForResult(intent, requestSteps);
      }
    });
    stepItems.add(item);
    stepsLayout.addView(item.getView());
    firstStepLoad = false;
    return item;
  }

  /**
   *
   * @param data UpLoadRecipeEditStep
   */
  private void updateStepFromIntent(Intent data) {
    if (data==null) return;

    // The index comes back from the editor. A value outside the current list, for example 5 after
    // the list shrank to 3 rows, is ignored.
    int index = data.getIntExtra("index", - 1);
    if (index < 0 || index >= stepItems.size()) {
      return;
    }

    // 获取参数
    String imgPath = data.getStringExtra("imgFilePath");
    String message = data.getStringExtra("message");
    String stepId = data.getStringExtra("stepId");
    if (message == null) {
      message = "";
    }

    // A null message becomes "", so hasEmptyStepDesc treats it as empty. The step id replaces the
    // row's id, even when it is null.
    stepItems.get(index).setMsg(message);
    stepItems.get(index).setImgFilePath(activity, imgPath);
    stepItems.get(index).setStepId(stepId);
    // The empty state is the idle one; uploadStep uses "1" while sending, "3" for a failed batch
    // upload and "4" for a failed manual retry.
    stepItems.get(index).setState(activity, "");
  }

  private void openStepManager() {
    // Opens only when at least one row has a server step id; the manager is started without
    // extras.
    if (getStepIndexes().isEmpty()) return;
    startActivityForResult(new Intent(this, UpLoadRecipeStepManager.class), requestInput);
  }

  /**
   * 获取可用的步骤数字
   *
   * @return
   */
  private ArrayList<Integer> getStepIndexes() {
    // Returns positions of rows that have a step id. For example, rows with ids ["a", "", "b"]
    // give [0, 2].
    ArrayList<Integer> result = new ArrayList<Integer>();
    if (stepItems.isEmpty()) {
      return result;
    }

    for (int i = 0; i < stepItems.size(); i++) {
      if (StringUtil.isEmpty(stepItems.get(i).getStepId())) {
        continue;
      }
      result.add(i);
    }
    return result;
  }

  private void exitPage() {
    // Hides the keyboard, then goes through the overridden finish(), so the upload prompt still
    // applies.
    DensityUtil.hideSoftInput(getWindow().getDecorView(), this);
    finish();
  }

  @Override
  public void finish() {
    // While step images upload, the dialog's confirming callback clears the flag and calls
    // finish() again, which then takes the normal path.
    if (uploading) {
      DialogUtil.showDialog(this, "", "步骤图未上传完成，离开后未上传完成的图片有可能上传失败！", "离开", "继续上传", new DialogUtil.DialogClickListener() {
        @Override
        public void onClick() {
          uploading = false;
          finish();
        }
      }, null,null);
      return;
    }

    // After this, the load and upload callbacks must check activity.finished before using either
    // static.
    recipeParams = null;
    stepItems = null;
    // Only draft callers get a result, carrying whether anything was saved or changed.
    if (isDraft) {
      Intent intent = new Intent();
      intent.putExtra("isRefresh", needRefresh);
      setResult(Activity.RESULT_OK, intent);
    }
    super.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any non-OK result is ignored; every OK one marks the caller's list for refresh, even when
    // nothing is applied below.
    if (resultCode != Activity.RESULT_OK) return;

    needRefresh = true;
    switch (requestCode) {
      case 3001://批量选择步骤图
        // 3001 is the batch step-image pick started from the add-many button.
        onImagesSelected(data.getStringArrayListExtra("select_result"));
        break;
      case requestSteps:
        updateStepFromIntent(data);
        break;

      case requestStepManager:
        // The ingredient editor's changes are picked up by a full reload instead of reading the
        // result intent.
        loadRecipeInfo();
        break;
      case requestInput:
        if (data == null) return;

        // The step manager returns the whole ordered step list, which replaces every row.
        renderSteps((ArrayList<HashMap<String, String>>) data.getSerializableExtra("maps"));
        break;
      case 2001:
        // 2001, 2002 and 2003 match the UpdateInputText request codes. The new text is read from
        // the static map, not from the intent, and an empty value restores the "添加" state.
        if (StringUtil.isEmpty(UpdateInputText.INTENT_REQUESTCODE_SUBJECT.getoldText())) {
          subjectTitleValue.setVisibility(View.GONE);
          subjectValue.setHint("添加");
        } else {
          subjectTitleValue.setVisibility(View.VISIBLE);
          subjectTitleValue.setText(UpdateInputText.INTENT_REQUESTCODE_SUBJECT.getoldText());
          subjectValue.setHint("修改");
        }
        break;
      case 2002:
        if (StringUtil.isEmpty(UpdateInputText.INTENT_REQUESTCODE_MESSAGE.getoldText())) {
          messageTitleValue.setVisibility(View.GONE);
          messageValue.setHint("添加");
        } else {
          messageTitleValue.setVisibility(View.VISIBLE);
          messageTitleValue.setText(UpdateInputText.INTENT_REQUESTCODE_MESSAGE.getoldText());
          messageValue.setHint("修改");
        }
        break;
      case 2003:
        if (StringUtil.isEmpty(UpdateInputText.INTENT_REQUESTCODE_TIP.getoldText())) {
          tipTitleView.setVisibility(View.GONE);
          tipValueView.setHint("添加");
        } else {
          tipTitleView.setVisibility(View.VISIBLE);
          tipTitleView.setText(UpdateInputText.INTENT_REQUESTCODE_TIP.getoldText());
          tipValueView.setHint("修改");
        }
        break;
      case 2040://编辑封面返回
        // 修改了就刷新一下界面
        if (data != null && data.getBooleanExtra("_is_edited", false)) {
          // Reloads only when the cover editor reports "_is_edited" as true.
          loadRecipeInfo();
        }
        break;
      case requestEdit:
        if (data == null) return;
        // Only the first chosen path is used, and it is uploaded only if the file exists;
        // otherwise nothing happens.
        ArrayList<String> coverPaths = data.getStringArrayListExtra("select_result");
        if (coverPaths == null || coverPaths.isEmpty()) return;
        File coverFile = new File(coverPaths.get(0));
        if (coverFile.exists()) {
          uploadCoverImage(coverFile);
        }
        break;

      case 12://选择活动返回
        if (data == null) {
          return;
        }
        String activtiytitle = data.getStringExtra("activitytitle");
        eventId = data.getStringExtra("activityid");
        // A missing id or title resets the row to its prompt and clears eventId, so submit then
        // sends no "eventid".
        if (StringUtil.isEmpty(eventId) || StringUtil.isEmpty(activtiytitle)) {
          activityTitleView.setText("点击参加活动");
          activityNumView.setVisibility(View.VISIBLE);
          eventId = null;
        } else {
          activityTitleView.setTextColor(0xff111111);
          activityNumView.setVisibility(View.GONE);
          activityTitleView.setText(activtiytitle);
        }
        break;
    }
  }

  /**
   * 存草稿
   */
  private void saveDraft() {
    // Guarded by the shared submitting flag; a tap during another request does nothing.
    if (submitting) {
      return;
    }

    submitting = true;
    showLoading();
    requestParams.clear();
    requestParams.put("id", recipeId);

    ApiClient.request(activity, "uploadrecipe_savedrafts", requestParams, new ApiCallback() {
      @Override
      public void onSuccess(String resultData) {
        submitting = false;
        needRefresh = true;
        hideProgress();
        // State "-2" gets a follow-up request that sets the state to "0" before closing. Any other
        // state shows the success toast and closes at once.
        if (recipeInfo != null && !StringUtil.isEmpty(recipeInfo.state) && recipeInfo.state.equals("-2")) {
          updateDraftState();
        } else {
          ToastUtil.show(UpLoadRecipeMain.this, "保存成功！");
          finish();
        }
      }

      @Override
      public void onFailure(String msg, int code) {
        hideProgress();
        submitting = false;
        ToastUtil.show(UpLoadRecipeMain.this, "保存失败！");
      }
    });
  }

  // 修改草稿的状态
  private void updateDraftState() {
    // Saves "state" = "0" through UpLoadRecipeUtils and passes onUploadFinished as the callback.
    UpLoadRecipeUtils.getInstance().saveField(this, recipeId, "state", "0", () -> onUploadFinished());
  }

  private void onUploadFinished() {
    // Closes the screen the same way submit and delete do: it marks the list for refresh and posts
    // EventMessage 10012.
    needRefresh = true;
    EventBus.getDefault().post(new EventMessage(10012));
    finish();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lay_upload_recipe_main_save_draft:
      case R.id.base_banner_righttext:
        // While step images upload, saving is offered through a dialog whose confirming callback
        // saves anyway.
        if (uploading) {
          DialogUtil.showDialog(this, "", "步骤图未上传完成，离开后未上传完成的图片有可能上传失败！", "存草稿", "继续上传", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
              saveDraft();
            }
          }, null,null);
          return;
        }
        saveDraft();
        break;
      case R.id.base_banner_lefttext:
        exitPage();
        break;
      case R.id.lay_upload_recipe_main_delete_draft://删除草稿
        // Delete, submit, add step, manage steps and batch add are each refused with a toast while
        // step images are uploading.
        if (isUploading()) {
          return;
        }
        confirmDeleteDraft();
        break;
      case R.id.lay_upload_recipe_main_submit:
        if (isUploading()) {
          return;
        }
        submitRecipe();
        break;
      /*菜谱信息部分*/
      case R.id.lay_upload_recipe_main_cover_img://编辑封面
      case R.id.lay_upload_recipe_main_cover_img_edit:
      case R.id.lay_upload_recipe_main_cover_img_null_lay:
        // With no cover yet, every cover tap opens the single-image picker; otherwise it opens the
        // cover editor with the loaded recipe.
        if (coverNullLayout.isShown()) {
          ImageSelectorStarter.start(activity, requestEdit, true, 1);
          return;
        }
        UploadRecipeCoverEditActivity.open(activity, recipeInfo);
        break;
      case R.id.lay_upload_recipe_main_cover_img_update:
        // Ignores taps while a cover upload is running, using the label text set in
        // uploadCoverImage.
        if (coverUpdateView.getText().toString().equals("上传中…")) {
          return;
        }
        // Stops at 20 cover images. For example, a photoallpic of size 20 shows the limit toast
        // and the picker does not open.
        if (recipeInfo.photoallpic.size() >= 20) {
          ToastUtil.show(activity, "抱歉，最多只能上传20张成品图");
          return;
        }
        ImageSelectorStarter.start(activity, requestEdit, true, 1);
        break;
      case R.id.lay_upload_recipe_main_subject_lay://编辑标题
        openInputText(UpdateInputText.INTENT_REQUESTCODE_SUBJECT);
        break;
      case R.id.lay_upload_recipe_main_message_lay:
        openInputText(UpdateInputText.INTENT_REQUESTCODE_MESSAGE);
        break;
      case R.id.lay_upload_recipe_main_ingredients_lay://编辑材料
        Intent intent = new Intent(UpLoadRecipeMain.this, UploadRecipeEditIngredients.class);
        intent.putExtra("recipe_id", recipeId);
        // The current groups go to the editor when present; its OK result reloads the recipe
        // through requestStepManager.
        if (recipeInfo.ingredientgroups != null) {
          intent.putExtra("ingredientgroups", recipeInfo.ingredientgroups);
        }
        startActivityForResult(intent, requestStepManager);
        break;
      case R.id.lay_upload_recipe_main_nandu_lay://编辑难度
        // Each picker popup gets the current id from recipeParams as its starting value. Its
        // result updates the label with "name" and the map with "id".
        UpLoadRecipeUtils.getInstance().show(activity, recipeId, CreatePopViewByType.CREATE_LEVEL_VIEW, recipeParams.get("level"), new ResultListener() {
          @Override
          public void onResult(HashMap<String, String> map) {
            levelValue.setText(map.get("name"));
            recipeParams.put("level", map.get("id"));
          }
        });
        break;

      case R.id.lay_upload_recipe_main_copyright_lay://编辑版权

        UpLoadRecipeUtils.getInstance().show(activity, recipeId, CreatePopViewByType.CREATE_COPYRIGHT_VIEW, recipeParams.get("copyright"), new ResultListener() {
          @Override
          public void onResult(HashMap<String, String> map) {
            copyrightValue.setText(map.get("name"));
            recipeParams.put("copyright", map.get("id"));
          }
        });
        break;
      case R.id.lay_upload_recipe_main_haoshi_lay://编辑耗时
        UpLoadRecipeUtils.getInstance().show(activity, recipeId, CreatePopViewByType.CREATE_DURING_VIEW, recipeParams.get("during"), new ResultListener() {
          @Override
          public void onResult(HashMap<String, String> map) {
            duringValue.setText(map.get("name"));
            recipeParams.put("during", map.get("id"));
          }
        });
        break;
      case R.id.lay_upload_recipe_main_kouwei_lay://编辑口味
        UpLoadRecipeUtils.getInstance().show(activity, recipeId, CreatePopViewByType.CREATE_CUISINE_VIEW, recipeParams.get("cuisine"), new ResultListener() {
          @Override
          public void onResult(HashMap<String, String> map) {
            flavorValue.setText(map.get("name"));
            recipeParams.put("cuisine", map.get("id"));
          }
        });
        break;
      case R.id.lay_upload_recipe_main_gongyi_lay://编辑工艺
        UpLoadRecipeUtils.getInstance().show(activity, recipeId, CreatePopViewByType.CREATE_TECHNICS_VIEW, recipeParams.get("technics"), new ResultListener() {
          @Override
          public void onResult(HashMap<String, String> map) {
            techniquesValue.setText(map.get("name"));
            recipeParams.put("technics", map.get("id"));
          }
        });
        break;
      case R.id.lay_upload_recipe_main_cooker_lay://编辑烹饪器具
        UpLoadRecipeUtils.getInstance().show(activity, recipeId, CreatePopViewByType.CREATE_COOKER_VIEW, recipeParams.get("cookers"), new ResultListener() {
          @Override
          public void onResult(HashMap<String, String> map) {
            // An empty name from the cooker picker clears both the label and the stored ids.
            if (StringUtil.isEmpty(map.get("name"))) {
              cookerValue.setText("");
              recipeParams.put("cookers", "");
            } else {
              cookerValue.setText(map.get("name"));
              recipeParams.put("cookers", map.get("id"));
            }
          }
        });

        break;
      case R.id.lay_upload_recipe_main_tip_lay://编辑小提示

        openInputText(UpdateInputText.INTENT_REQUESTCODE_TIP);
        break;
      /*步骤部分*/
      case R.id.lay_upload_recipe_main_add_step://添加步骤
        if (isUploading()) {
          return;
        }
        addEmptyStep();
        break;
      case R.id.lay_upload_recipe_main_manager_step_top://
      case R.id.lay_upload_recipe_main_manager_step://管理步骤
        if (isUploading()) {
          return;
        }
        openStepManager();
        break;
      case R.id.lay_upload_recipe_main_add_step_array:
        if (isUploading()) {
          return;
        }
        // 3001 routes the picked paths to onImagesSelected.
        ImageSelectorStarter.start(activity, 3001, false,9);
        break;
    }
  }


  /**
   * 打开编辑文本框
   *
   * @param UpdateInputText
   */
  private void openInputText(UpdateInputText UpdateInputText) {
    Intent intent = new Intent(UpLoadRecipeMain.this, UploadRecipeInputText.class);
    // The enum constant itself travels as the extra, and its request code selects the matching
    // case in onActivityResult.
    intent.putExtra("UpdateInputText", UpdateInputText);
    intent.putExtra("recipeId", recipeId);
    startActivityForResult(intent, UpdateInputText.getRequestCode());
  }

  private boolean isUploading() {
    // Shows a toast when busy, so callers only need to return on true.
    if (uploading) {
      ToastUtil.show(activity, "正在上传步骤图，请稍后！");
    }
    return uploading;
  }

  /**
   * 批量选择的结果
   * @param resultPath
   */
  private void onImagesSelected(ArrayList<String> resultPath) {
    if(resultPath == null || resultPath.isEmpty()) return;

    // Sets the flag before any row is built, so step actions and leaving are gated for the whole
    // batch. The pending list and cursor restart each batch.
    uploading = true;
    // 清除上一次的数据 清理一下
    pendingSteps.clear();
    uploadIndex = 0;
    HashMap<String, String> values = new HashMap<>();
    // While only placeholder rows exist, they are removed. For example, the two empty rows of a
    // stepless recipe are replaced, so three picked images become rows 0 to 2 rather than 2 to 4.
    if (firstStepLoad) {
      stepsLayout.removeAllViews();
      if (stepItems == null) {
        stepItems = new ArrayList<CreateStepItem>();
      } else {
        stepItems.clear();
      }
    }
    for (String imgPath : resultPath) {
      // The same map instance is passed to every row, each with "upload_state" "2".
      values.put("upload_state", "2");
      CreateStepItem item = addStepWithCallback(values, new StepClickListener() {
        @Override
        public void onClick(CreateStepItem item) {
          // The row's extra listener retries that row's upload as a manual upload.
          UpLoadRecipeMain.this.uploadStep(item, true);
        }
      });
      item.setImgFilePath(activity, imgPath);
      pendingSteps.add(item);
    }

    // 开始上传
    uploadNextStep();
  }

  private void uploadNextStep() {
    // Uploads one row per call and advances the cursor. The next call comes from the previous
    // upload's callback. For example, with 3 pending rows, the third callback finds the cursor at
    // 3 and clears uploading.
    if (uploadIndex >= pendingSteps.size()) {
      uploading = false;
      return;
    }

    // 发起请求
    this.uploadStep(pendingSteps.get(uploadIndex), false);
    uploadIndex ++;
  }

  @TargetApi(17)
  private void uploadStep(CreateStepItem item, boolean manual) {
    // A manual retry is refused while anything else is uploading, and otherwise takes the flag
    // itself. Batch uploads already hold it.
    if (manual) {
      if (uploading) {
        ToastUtil.show(activity, "有图片正在上传，请等待！");
        return;
      }
      uploading = true;
    }
    // Marks the row as sending before the request. The row is looked up by its index, which must
    // still equal its position.
    stepItems.get(item.getIndex()).setState(activity, "1");

    File file = null;
    if (!StringUtil.isEmpty(item.getImgFilePath())) {
      file = new File(item.getImgFilePath());
    }
    requestParams.clear();
    // The image goes only when the path points to an existing file; otherwise only the id and step
    // position are sent.
    if (file != null && file.exists()) {
      requestParams.put("pic", file);
    }
    requestParams.put("id", recipeId);
    // The row's step position tells the server which step this upload fills.
    requestParams.put("idx", item.getStepIndex());

    ApiClient.request(activity, "uploadrecipe_addClientRecipeStepsById", requestParams, new ApiCallback() {
      @Override
      public void onSuccess(String resultData) {
        // An empty body or the text "false" counts as failure, with code 99.
        if (StringUtil.isEmpty(resultData) || resultData.equals("false")) {
          onFailure("保存失败，请重试！", 99);
          return;
        }
        // After finish stepItems is null, so the answer is dropped as the failure is below.
        if (activity == null || activity.finished) {
          return;
        }
        stepItems.get(item.getIndex()).setState(activity, "");
        // The response body becomes the row's step id, which is what getStepIndexes and
        // hasEmptyStepDesc count.
        stepItems.get(item.getIndex()).setStepId(resultData);
        if (manual) {
          uploading = false;
        } else {
          // A batch continues with the next pending row only after this one has answered.
          uploadNextStep();
        }
      }

      @Override
      public void onFailure(String msg, int code) {
        if (activity == null || activity.finished) {
          return;
        }
        if (manual) {
          // A failed manual retry marks the row "4" and releases the flag.
          stepItems.get(item.getIndex()).setState(activity, "4");
          uploading = false;
        } else {
          // A failed batch row is marked "3" and the batch moves on, so one failure does not stop
          // the remaining uploads.
          stepItems.get(item.getIndex()).setState(activity, "3");
          uploadNextStep();
        }
      }
    });
  }

  /**
   * Bottom edge of the steps section, used by onScrollChanged to tell when that section has
   * scrolled past.
   */
  private View addStepBottomLine;

  @Override
  public void onScrollChanged(
      ObservableScrollView scrollView,
      int x, int y, int oldx, int oldy) {
    // 管理步骤的位置，底部线的位置
    int[] manangerPosition = new int[2];
    int[] bottomPosition = new int[2];

    // Screen coordinates; index 1 is the top edge in pixels.
    managerStepView.getLocationOnScreen(manangerPosition);
    addStepBottomLine.getLocationOnScreen(bottomPosition);

    int manangerPositionTop = manangerPosition[1];
    int bottomLineTop = bottomPosition[1];

    // The thresholds are 0 until the first scroll and are then computed once from 70dp and 44dp.
    if (scrollThresholdTop == 0) {
      scrollThresholdTop = DensityUtil.dip2px(activity, 70);
    }
    if (scrollThresholdBar == 0) {
      scrollThresholdBar = DensityUtil.dip2px(activity, 44);
    }

    // The floating manage button shows while the in-list one has scrolled up to the threshold but
    // the section's bottom is still a bar height below it. For example, with 210 and 132 px, a
    // manager top of 150 and a bottom of 900 show it (900 - 132 = 768 ≥ 210), while a bottom of
    // 300 hides it (168 < 210).
    if (manangerPositionTop <= scrollThresholdTop
        && bottomLineTop - scrollThresholdBar >= scrollThresholdTop) {
      managerStepTop.setVisibility(View.VISIBLE);
    } else {
      managerStepTop.setVisibility(View.GONE);
    }
  }

  /**
   * 是否正在上传步骤图
   */
  private boolean uploading = false;

  /**
   * 需要上传的数据
   */
  private ArrayList<CreateStepItem> pendingSteps = new ArrayList<CreateStepItem>();
  /**
   * Cursor into pendingSteps for the running batch. It is reset in onImagesSelected and moved only
   * by uploadNextStep.
   */
  private int uploadIndex = 0;

  /**
   * 滑动顶部的值
   */
  private int scrollThresholdTop = 0;
  /**
   * Pixel thresholds for onScrollChanged; 0 means not yet computed.
   */
  private int scrollThresholdBar = 0;

  @Override
  public void onBackPressed() {
    // Back takes the same path as the cancel button, so the upload prompt in finish() applies.
    exitPage();
  }
}
