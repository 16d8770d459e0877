/*
 * Renders one recipe step as a vertical layout with a numbered title, an image area, and a note
 * field. The image area holds a hint overlay, a progress mask, and delete and re-pick buttons. One
 * of the setup overloads must run after construction, because image picking, toasts and HTTP
 * requests all use the activity it stores. The image lifecycle is a small state machine in
 * imageState, and updateViewState redraws the widgets for the current state and usually notifies
 * the StepListener. Notes and pictures reach the server through submitStep, which creates the step
 * on its first save and edits it once stepId is known.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.RecipeUploadMamagerStepModle;
import com.valdadex.android.service.OssUploadManager;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.OssClientHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 步骤项自定义控件
 * <p>
 * 自包含子 View，管理步骤标题、图片上传/删除、说明文本。
 * 通过 setup 方法注入 activity / recipeId 等运行时数据。
 */
public class RecipeUploadStepItemView extends LinearLayout {

    /**
     * Fired at the end of updateViewState after the default, failed or non-initial waiting state
     * is drawn, so the owner can react to a change in this step.
     */
    public interface StepListener {
        void onStepChanged();
    }

    /**
     * Values of imageState. Default means nothing is in progress, whether or not a picture exists.
     * The others are failed upload, picked and waiting, uploading, and deleting.
     */
    private static final int state_def = 0;
    private static final int state_sendfail = 1;
    private static final int state_await = 2;
    private static final int state_sending = 3;
    private static final int state_deleting = 4;

    // --- UI 元素 ---
    private TextView tv_stepTitle;
    private RelativeLayout rl_stepImage;
    private RelativeLayout rl_stepImageFrame;
    private ImageView iv_stepImage;
    private View uploadImgProgressBarBox;
    private ProgressBar uploadImgProgress;
    private TextView uploadImgProgressText;
    private LinearLayout ll_jiaIconBox;
    private ImageView iv_jiaIcon;
    private TextView tv_uploadRecipeStepHint;
    private TextView tv_stepHint;
    private ImageView iv_deleteStepImg;
    private TextView btn_reselectStepImg;
    private EditText et_stepNote;

    private Context context;
    private MscBaseActivity activity;
    private StepListener stepListener;

    // --- 子 View 的状态数据 ---
    private String recipeId;
    private String stepId;
    /**
     * Zero-based position. It is shown as index+1 in the title and sent to the server as idx.
     * index+1700 is the picker request code, e.g. index 2 uses 1702.
     */
    private int index;
    /**
     * Built from the creation time in milliseconds. It is passed to startUpload with every upload
     * and returned by get_tempId.
     */
    private String _tempId;

    private int imageState = state_def;
    /**
     * Set when submitStep sends a note-only create and cleared when that request returns. While it
     * is set, a second create is refused and uploadImage stops after drawing the sending state.
     */
    private boolean isUploading = false;

    private String picPath = null;        // 当前选择的图片路径
    private String picRemoteUrl = null;   // 远程图片 URL
    /**
     * Updated only after a save succeeds, so comparing it with the field text tells whether the
     * note has unsaved edits.
     */
    private String stepNoteContent; //已保存的步骤内容

    // --- 尺寸 ---
    private int screenWidth;
    /**
     * Width available to the picture, and every frame height is derived from it. For example, a
     * 1080px screen at density 3 gives 1080-96 = 984px, and a default 16:9 height of 984*9/16 =
     * 553px.
     */
    private int rightWidth;

    // --- 网络 ---
    private HashMap<String, Object> httpParams = new HashMap<>();
    /**
     * Set by uploadImage and sent as bigpic by resubmitLocalImage. updateViewState resets it to
     * empty whenever the default state is drawn.
     */
    private String saveName;                // 图片的 OSS 路径

    /**
     * Set by release. updateViewState and most async callbacks check it first, so they stop
     * touching views that were released.
     */
    private boolean isDestroyed = false;

    // ================================================================
    // 构造 & 初始化
    // ================================================================

    public RecipeUploadStepItemView(Context context) {
        this(context, null);
    }

    public RecipeUploadStepItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeUploadStepItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        _tempId = "step:" + System.currentTimeMillis();
        initView();
    }

    /**
     * Builds the widget tree in code. An outer image container holds the delete button and a
     * frame, and the frame stacks the image, the progress mask, the hint overlay and the re-pick
     * button. The note field comes last.
     */
    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        Context ctx = getContext();
        int pad = MscTools.dpToPx(ctx, 5);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // --- 屏幕尺寸 ---
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        rightWidth = screenWidth - MscTools.dpToPx(ctx, 32);

        // --- 标题 ---
        tv_stepTitle = new TextView(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad * 2;
        tv_stepTitle.setLayoutParams(lp);
        tv_stepTitle.setTextSize(14);
        tv_stepTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_stepTitle.setTextColor(0xFF777777);
        addView(tv_stepTitle);

        // --- 图片区域容器 ---
        rl_stepImage = new RelativeLayout(ctx);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl_stepImage.setLayoutParams(imgLp);

        // --- 图片容器 (16:9 宽高比) ---
        rl_stepImageFrame = new RelativeLayout(ctx);
        // Starting height is 16:9 of rightWidth. It is later replaced by the picture's own aspect
        // ratio once a picture is known.
        RelativeLayout.LayoutParams imgBoxLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rightWidth * 9 / 16);
        imgBoxLp.topMargin = MscTools.dpToPx(ctx, 16);
        imgBoxLp.rightMargin = MscTools.dpToPx(ctx, 16);
        rl_stepImageFrame.setLayoutParams(imgBoxLp);
        rl_stepImage.addView(rl_stepImageFrame);

        // --- 图片预览 / 点击上传 ---
        iv_stepImage = new ImageView(ctx);
        RelativeLayout.LayoutParams imgBoxInnerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iv_stepImage.setLayoutParams(imgBoxInnerLp);
        iv_stepImage.setBackgroundResource(R.drawable.image_bg_radius);
        iv_stepImage.setScaleType(ScaleType.CENTER_CROP);
        // Both the image and the overlay covering it route taps to onImageClick, so a tap works
        // whichever one is visible.
        iv_stepImage.setOnClickListener(view -> onImageClick());
        rl_stepImageFrame.addView(iv_stepImage);

        // --- 上传进度遮罩 (inflate XML) ---
        uploadImgProgressBarBox = LayoutInflater.from(ctx).inflate(R.layout.layout_uploadimg_progress, null);
        RelativeLayout.LayoutParams progressBoxLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        uploadImgProgressBarBox.setVisibility(View.GONE);
        // Added after the image so the mask draws on top of it while the sending state is shown.
        rl_stepImageFrame.addView(uploadImgProgressBarBox, progressBoxLp);

        uploadImgProgress = uploadImgProgressBarBox.findViewById(R.id.layout_uploadimg_progressbar);
        ViewGroup.LayoutParams uploadBarLp = uploadImgProgress.getLayoutParams();
        // The bar is two thirds of rightWidth, e.g. 984*0.66 = 649px.
        uploadBarLp.width = (int) (rightWidth * 0.66);
        uploadImgProgress.requestLayout();

        uploadImgProgressText = uploadImgProgressBarBox.findViewById(R.id.layout_uploadimg_progressbar_text);

        // --- 提示层 (LinearLayout) ---
        ll_jiaIconBox = new LinearLayout(ctx);
        RelativeLayout.LayoutParams jiaIconBoxLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ll_jiaIconBox.setLayoutParams(jiaIconBoxLp);
        ll_jiaIconBox.setBackgroundResource(R.drawable.image_bg_radius);
        ll_jiaIconBox.setAlpha(0.8f);
        ll_jiaIconBox.setOrientation(LinearLayout.VERTICAL);
        ll_jiaIconBox.setGravity(Gravity.CENTER);
        // Added after the image and mask so it covers both when visible.
        rl_stepImageFrame.addView(ll_jiaIconBox);

        // --- "+" 图标 ---
        iv_jiaIcon = new ImageView(ctx);
        LinearLayout.LayoutParams jiaIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iv_jiaIcon.setLayoutParams(jiaIconLp);
        iv_jiaIcon.setScaleType(ScaleType.CENTER_INSIDE);
        iv_jiaIcon.setImageResource(R.drawable.jia_recipeupload_step);
        ll_jiaIconBox.addView(iv_jiaIcon);

        // --- "上传步骤图" 标题 ---
        tv_uploadRecipeStepHint = new TextView(ctx);
        LinearLayout.LayoutParams stepTitleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stepTitleLp.topMargin = pad;
        tv_uploadRecipeStepHint.setLayoutParams(stepTitleLp);
        tv_uploadRecipeStepHint.setTextSize(14);
        tv_uploadRecipeStepHint.setGravity(Gravity.CENTER);
        tv_uploadRecipeStepHint.setTextColor(0xff111111);
        tv_uploadRecipeStepHint.setText("上传步骤图");
        ll_jiaIconBox.addView(tv_uploadRecipeStepHint);

        // --- "清晰的步骤图让菜谱更受用" 副标题 ---
        tv_stepHint = new TextView(ctx);
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hintLp.topMargin = pad / 2;
        tv_stepHint.setLayoutParams(hintLp);
        tv_stepHint.setTextSize(12);
        tv_stepHint.setGravity(Gravity.CENTER);
        tv_stepHint.setTextColor(0xff777777);
        tv_stepHint.setText("清晰的步骤图让菜谱更受用");
        ll_jiaIconBox.addView(tv_stepHint);

        ll_jiaIconBox.setOnClickListener(view -> onImageClick());

        // --- 删除图片按钮 ---
        iv_deleteStepImg = new ImageView(ctx);
        RelativeLayout.LayoutParams delLp = new RelativeLayout.LayoutParams(
                MscTools.dpToPx(ctx, 32), MscTools.dpToPx(ctx, 32));
        // The button sits at the top right of the outer container. The frame's 16dp top and right
        // margins leave the 32dp button half over the frame's corner.
        delLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_deleteStepImg.setLayoutParams(delLp);
        iv_deleteStepImg.setScaleType(ScaleType.FIT_XY);
        iv_deleteStepImg.setPadding(pad, pad, pad, pad);
        iv_deleteStepImg.setImageResource(R.drawable.recipeupload_deleteimg_icon);
        iv_deleteStepImg.setVisibility(View.GONE);
        iv_deleteStepImg.setOnClickListener(view -> deleteImage());
        rl_stepImage.addView(iv_deleteStepImg);

        // --- 重新上传色块 ---
        btn_reselectStepImg = new TextView(ctx);
        RelativeLayout.LayoutParams retryLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        retryLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        retryLp.bottomMargin = pad;
        retryLp.rightMargin = pad;
        btn_reselectStepImg.setLayoutParams(retryLp);
        btn_reselectStepImg.setTextSize(14);
        btn_reselectStepImg.setTextColor(0xffffffff);
        btn_reselectStepImg.setPadding(pad * 2, 0, pad * 2, 0);
        btn_reselectStepImg.setBackgroundColor(0x66666666);
        btn_reselectStepImg.setBackgroundResource(R.drawable.bg_recipelist_dujia);
        btn_reselectStepImg.setGravity(Gravity.CENTER);
        btn_reselectStepImg.setText("重新传图");
        btn_reselectStepImg.setVisibility(View.GONE);
        btn_reselectStepImg.setOnClickListener(view -> {
            // Uses the same request code as the first pick, so a re-pick result also goes through
            // onImagePicked.
            ImageSelectorStarter.start(activity, (index + 1700), true, 1);
        });
        rl_stepImageFrame.addView(btn_reselectStepImg);

        addView(rl_stepImage);

        // --- 说明文本 (EditText) ---
        et_stepNote = new EditText(ctx);
        LinearLayout.LayoutParams noteLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        et_stepNote.setLayoutParams(noteLp);
        et_stepNote.setTextSize(18);
        et_stepNote.setBackgroundColor(0x00000000);
        et_stepNote.setTag("edittext");
        et_stepNote.setTextColor(0xff111111);
        et_stepNote.setHintTextColor(0xffcccccc);
        et_stepNote.setLineSpacing(MscTools.dpToPx(ctx, 7), 1.0f);
        et_stepNote.setHint("添加步骤说明");
        // Starts non-focusable. updateViewState makes it editable only in the default state, so it
        // cannot be edited while a picture is waiting, uploading, failed or being deleted.
        et_stepNote.setFocusable(false);
        // On losing focus the note is saved unless nothing changed. Both texts empty or both equal
        // skips the save. For example, saved "abc" with field "abc" skips it, while saved "" with
        // field "abc" submits.
        et_stepNote.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String str = et_stepNote.getText().toString();
                if (StringUtils.isEmpty(this.stepNoteContent) && StringUtils.isEmpty(str)) {
                    return;
                }
                if (!StringUtils.isEmpty(this.stepNoteContent) && !StringUtils.isEmpty(str) && this.stepNoteContent.equals(str)) {
                    return;
                }
                submitStep(null);
            }
        });
        // The keyboard offers a "next" action on a single-line field.
        et_stepNote.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        et_stepNote.setInputType(InputType.TYPE_CLASS_TEXT);
        et_stepNote.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // Search, done, send and next actions, or an Enter key-down, all move to the next note
            // field.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT ||
                    (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                focusNextStep();
                return true;
            }
            return false;
        });
        addView(et_stepNote);
    }

    // ================================================================
    // 公共 API
    // ================================================================

    /**
     * 传入相册选择结果
     */
    public void onImagePicked(int requestCode, int resultCode, Intent intent) {
        // Only acts on its own request code, so each step in a list handles only its own pick
        // result. Only the first returned path is used. Drawing the waiting state resizes the
        // frame and starts compression and display.
        if (requestCode == index + 1700) {
            ArrayList<String> paths = intent.getStringArrayListExtra("select_result");
            if (paths == null || paths.isEmpty()) {
                return;
            }
            picPath = paths.get(0);
            imageState = state_await;
            updateViewState(false);
        }
    }

    /**
     * 图片上传进度
     */
    public void setProgress(long currentSize, long totalSize) {
        // Zero on either side resets the bar to 0%, which also avoids dividing by zero below.
        if (currentSize == 0 || totalSize == 0) {
            uploadImgProgress.setProgress(0);
            uploadImgProgressText.setText("0%");
            return;
        }
        // Sizes are cast to int for the bar, and the percentage is truncated. For example, 512 of
        // 2048 bytes gives 25%.
        uploadImgProgress.setMax((int) totalSize);
        uploadImgProgress.setProgress((int) currentSize);
        int percent = (int) ((currentSize / (float) totalSize) * 100.0f);
        uploadImgProgressText.setText(percent + "%");
    }

    /**
     * After this, updateViewState and the callbacks that check isDestroyed return early.
     * iv_stepImage is dropped, so no later code path may draw into it.
     */
    public void release() {
        isDestroyed = true;
        iv_stepImage.setImageBitmap(null);
        iv_stepImage = null;
    }

    // ================================================================
    // 数据绑定
    // ================================================================

    public void setup(MscBaseActivity activity, String recipeId, int stepIndex, StepListener stepListener) {
        // Setup for a new empty step. It does not call updateViewState, so the note keeps the
        // non-focusable state from initView until the state is next drawn.
        this.activity = activity;
        this.recipeId = recipeId;
        this.stepListener = stepListener;
        this.index = stepIndex;
        tv_stepTitle.setText("步骤：" + (stepIndex + 1));
        RecipeUploadActivity.bindFocusOnClick(this.activity, et_stepNote);
    }
    
    /**
     * 绑定并使用本地图片
     */
    public void setup(MscBaseActivity activity, String recipeId, int stepIndex, String localPicPath, StepListener stepListener) {
        // Setup for a step that starts with a local picture. The waiting state is drawn with
        // isInitial true, which resizes the frame and starts compression but skips the listener
        // call.
        this.activity = activity;
        this.recipeId = recipeId;
        this.stepListener = stepListener;
        this.index = stepIndex;
        tv_stepTitle.setText("步骤：" + (stepIndex + 1));
        this.picPath = localPicPath;
        this.imageState = state_await;
        RecipeUploadActivity.bindFocusOnClick(this.activity, et_stepNote);
        updateViewState(true);
    }
    
    /**
     * 绑定已有的步骤数据
     * */
    public void setup(MscBaseActivity activity, String recipeId, int stepIndex, HashMap<String, String> data, StepListener stepListener) {
        this.activity = activity;
        this.stepListener = stepListener;
        this.recipeId = recipeId;
        // With null data, only activity, listener and recipeId are set. Index, title, note and
        // focus binding are left unchanged.
        if (data == null) {return;}
        this.stepId = data.get("stepid");
        this.index = stepIndex;
        tv_stepTitle.setText("步骤：" + (stepIndex + 1));
        RecipeUploadActivity.bindFocusOnClick(this.activity, et_stepNote);
        
        if (!StringUtils.isEmpty(data.get("note"))) {
            et_stepNote.setText(data.get("note"));
            // Places the cursor after the restored note.
            et_stepNote.setSelection(data.get("note").length());
            // Recording the loaded note as saved stops the blur listener and checkAndSaveNote from
            // resubmitting unchanged text.
            this.stepNoteContent = data.get("note");
        }
        
        this.picRemoteUrl = data.get("bigpic");
        if (!StringUtils.isEmpty(this.picRemoteUrl)) {
            // The frame follows the stored picture size rather than 16:9.
            int targetHeight = calcScaledHeight(data.get("pic_w"), data.get("pic_h"));
            rl_stepImageFrame.getLayoutParams().height = targetHeight;
            rl_stepImageFrame.requestLayout();
            ImageLoader.displayInActivity(this.activity, picRemoteUrl, iv_stepImage, rightWidth, targetHeight);
            iv_deleteStepImg.setVisibility(View.VISIBLE);
            btn_reselectStepImg.setVisibility(View.VISIBLE);
        }
        // Drawing the default state with picRemoteUrl set shows the delete and re-pick buttons and
        // hides the overlay. Without it, the empty placeholder is drawn.
        this.imageState = state_def;
        updateViewState(false);
    }
    
    /**
     * Scales the stored size to rightWidth while keeping the aspect ratio. For example, 800x600
     * with rightWidth 984 gives 600*984/800 = 738px. A side below 10, such as 0, gives a square
     * rightWidth tall.
     */
    private int calcScaledHeight(String width, String height) {
        float floatHeight = StringUtils.toNumber(height, 0);
        float floatWidth = StringUtils.toNumber(width, 0);
        if (floatHeight < 10 || floatWidth < 10) {
            return rightWidth;
        }
        return (int) (floatHeight * rightWidth / floatWidth);
    }

    /**
     * @return true 说明无变化；false 说明有变化，已提交保存
     * */
    public boolean checkAndSaveNote(boolean hasErrorToast) {
        // ① 检查说明是否有变化
        String currStepNote = et_stepNote.getText().toString();
        // The note counts as unchanged when both texts are empty, or both are non-empty and equal.
        // Any other pair, such as field "" with saved "abc", submits the note. False only means a
        // save was sent, not that it succeeded.
        if (StringUtils.isEmpty(currStepNote) && StringUtils.isEmpty(stepNoteContent)) {
            return true;
        } else if (!StringUtils.isEmpty(currStepNote) && !StringUtils.isEmpty(stepNoteContent)) {
            if (currStepNote.equals(stepNoteContent)) {
                return true;
            }
        }
        submitStep(null);
        // The toast is shown only when the caller asks for it, as validateStep does.
        if (hasErrorToast) {
            ToastUtil.showToastWithGravity(activity,  "正在保存第 " + (index + 1) + " 个步骤的说明……", Gravity.CENTER, 0, 0);
        }
        return false;
    }

    public void retryUpload() {
        // Draws the failed overlay. A tap on it then moves the step to waiting through
        // onImageClick.
        imageState = state_sendfail;
        updateViewState(false);
    }

    public void resubmitLocalImage() {
        // Resends the step with the path from the last uploadImage as bigpic. If saveName was
        // reset by the default state, the response is handled as a note-only save.
        submitStep(saveName);
    }

    /**
     * 请求焦点
     * */
    public void focusNote() {
        et_stepNote.requestFocus();
    }

    /**
     * Returns true only when every check finds nothing: no server id, no remote or local picture,
     * and both the current and saved notes empty.
     */
    public boolean isStepEmpty ( ) {
        // ① 检查步骤是否已创建
        if ( !StringUtils.isEmpty(stepId)) {
            return false;
        }
        // ② 检查远程图片
        if (!StringUtils.isEmpty(picRemoteUrl)) {
            return false;
        }
        // ③ 检查用户已选择的图像
        if (!StringUtils.isEmpty(picPath)) {
            return false;
        }
        // ④ 检查输入的说明
        if (!StringUtils.isEmpty(et_stepNote.getText().toString())) {
            return false;
        }

        if (!StringUtils.isEmpty(stepNoteContent)) {
            return false;
        }
        return true;
    }
    
    /**
     * 发布前校验步骤
     *
     * @return 0 校验成功；-1 步骤未创建；-2 说明为空；-3 说明正在保存
     *
     * @see #checkAndSaveNote
     */
    public int validateStep() {
        
        // ① 检查步骤说明的保存状态
        if (!checkAndSaveNote(true)) {
            // An unsaved note is submitted and reported as -3, so a step is not reported valid
            // while its note save is in flight.
            return -3;
        }
        
        if (StringUtils.isEmpty(this.stepId)) {
            return -1;
        }

        // Unlike -1, this case also shows a toast naming the step.
        if (StringUtils.isEmpty(stepNoteContent)) {
            ToastUtil.showToastWithGravity(activity,  "请为第 " + (index + 1) +  " 个步骤添加说明" , Gravity.CENTER, 0, 0);
            return -2;
        }
        return 0;
    }

    public void uploadImage() {
        // When offline, the step is shown as failed and isUploading is left untouched.
        if (!UserSession.isNetworkConnected()) {
            ToastUtil.showToastWithGravity(activity, "网络异常！", Gravity.CENTER, 0, 0);
            showUploadError();
            return;
        }
        // The sending state is drawn before the isUploading check, so the mask shows even while a
        // note-only create is still in flight. That create's callback then calls uploadImage again
        // once isUploading is cleared.
        imageState = state_sending;
        updateViewState(false);
        if (isUploading) {
            return;
        }
        // The path is kept in saveName so resubmitLocalImage can send it again. _tempId tags the
        // upload.
        saveName = OssClientHolder.buildAttachmentPath(picPath, "recipe");
        OssUploadManager ossUploadManager = OssUploadManager.getInstance();
        ossUploadManager.setBucketName( "valdadex-i8");
        ossUploadManager.startUpload( picPath, saveName, _tempId, false);
    }

    // ================================================================
    // 状态管理
    // ================================================================

    public int getImageState() {
        return imageState;
    }

    /**
     * 获取步骤数据封装对象
     */
    public RecipeUploadMamagerStepModle getManagerData() {
        // In the default state a local path is preferred over the remote URL. In every other state
        // only the remote URL is reported, and an empty string means no image. For example, a new
        // local pick that is waiting, on a step with an old remote picture, reports the remote
        // URL.
        RecipeUploadMamagerStepModle stepModel = new RecipeUploadMamagerStepModle();
        stepModel.stepid = this.stepId;         //步骤Id
        stepModel.index = this.index;           //序号
        stepModel.msg = et_stepNote.getText().toString();
        String image = "";                      //图片 url 或 本地 path
        if (imageState == state_def) {
            if (!StringUtils.isEmpty(this.picPath)) {
                image = this.picPath;
            } else if (!StringUtils.isEmpty(picRemoteUrl)) {
                image = picRemoteUrl;
            }
        } else if (!StringUtils.isEmpty(picRemoteUrl)) {
            image = picRemoteUrl;
        }
        stepModel.img = image;
        return stepModel;
    }

    public String getStepId() {
        // A step not yet created reads as an empty string rather than null.
        return stepId == null ? "" : stepId;
    }
    
    public String get_tempId() {
        return _tempId;
    }

    // ================================================================
    // 用户交互
    // ================================================================

    /**
     * 点击请求 相册
     */
    private void onImageClick() {
        // In the default state the picker opens only when there is no picture, since existing
        // pictures use the re-pick button. In the failed state a tap returns to waiting, which
        // runs resize and compression again. Other states ignore taps.
        if (imageState == state_def) {
            if (StringUtils.isEmpty(picRemoteUrl) && StringUtils.isEmpty(picPath)) {
                // no picture
                ImageSelectorStarter.start(activity, (index + 1700), true, 1);
            }
        } else if (imageState == state_sendfail) {
            imageState = state_await;
            updateViewState(false);
        }
    }

    /**
     * 跳转到下一个输入框并请求焦点
     * */
    private void focusNextStep ( ) {
        // Expects the parent to hold the step views in order. It moves to the next sibling's note,
        // found by its "edittext" tag, and clicks it if it cannot take focus yet. The last step
        // moves to the tips field in the activity instead.
        EditText targetEdit;
        ViewParent viewParent = getParent();           // 菜谱步骤层
        if (viewParent == null) {return;}
        ViewGroup viewGroup = (ViewGroup) viewParent;
        int viewIndex = viewGroup.indexOfChild(this);
        // ① 跳转到下一个步骤
        if (viewGroup.getChildCount() > viewIndex + 1) {
            View targetView = viewGroup.getChildAt(viewIndex + 1);
            if (targetView == null) {
                return;
            }
            targetEdit = targetView.findViewWithTag("edittext");
            if (targetEdit == null) {
                return;
            }
            // Clearing focus fires this note's blur listener, which saves the note before focus
            // moves on.
            et_stepNote.clearFocus();
            if (targetEdit.isFocusable()) {
                targetEdit.requestFocus();
                return;
            }
            targetEdit.performClick();
            return;
        }
        //② 最后一个步骤时跳转到贴士输入框
        if (viewGroup.getChildCount() - 1 != viewIndex) {
            return;
        }
        targetEdit = activity.findViewById(R.id.activity_recipeupload_tipsmsg);
        if (targetEdit == null) {
            return;
        }
        et_stepNote.clearFocus();
        if (targetEdit.isFocusable()) {
            targetEdit.requestFocus();
        } else {
            targetEdit.performClick();
        }
    }

    // ================================================================
    // 删除图片
    // ================================================================

    private void deleteImage() {
        // Sends an edit with isDelPic=1, the current note, the index and stepId. On success both
        // picture references are cleared and the field text at response time is recorded as saved.
        // On failure the state returns to default with the picture kept.
        if (isDestroyed) {
            return;
        }
        imageState = state_deleting;
        updateViewState(false);
        // httpParams is shared with submitStep, so it is emptied before each request.
        httpParams.clear();
        httpParams.put("id", recipeId);
        String stepNoteMsg = et_stepNote.getText().toString();
        httpParams.put("stepnote", stepNoteMsg);
        httpParams.put("idx", index + 1);
        httpParams.put("stepid", stepId);
        httpParams.put("isDelPic", 1);
        MscHttp.postMap(activity, "newrecipe_editRecipeStepsById", httpParams, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isDestroyed) {
                    return;
                }
                stepNoteContent = et_stepNote.getText().toString();
                picPath = "";
                picRemoteUrl = "";
                imageState = state_def;
                updateViewState(false);
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                ToastUtil.showToastWithGravity(activity, "删除图片失败", Gravity.CENTER, 0, 0);
                imageState = state_def;
                updateViewState(false);
            }
        });
    }

    // ================================================================
    // 提交步骤到服务端
    // ================================================================

    /**
     * 提交当前步骤数据到服务端
     *
     * @param saveName 已上传图片的 OSS 路径（为空时仅提交说明）
     */
    private void submitStep(String saveName) {
        // The saveName parameter shadows the field of the same name in this method and its
        // callbacks. An empty saveName with no stepId is a note-only create, and isUploading stops
        // a second create while the first is in flight. In every other case bigpic is sent, even
        // when empty.
        if (isDestroyed) {
            return;
        }
        httpParams.clear();
        httpParams.put("id", recipeId);
        httpParams.put("stepnote", et_stepNote.getText().toString());
        httpParams.put("idx", index + 1);
        if (StringUtils.isEmpty(saveName) && StringUtils.isEmpty(this.stepId)) {
            if (isUploading) {
                return;
            }
            isUploading = true;
        } else {
            httpParams.put("bigpic", saveName);
        }

        String requestName;
        // A known stepId turns the request from a create into an edit.
        if (!StringUtils.isEmpty(this.stepId)) {
            httpParams.put("stepid", this.stepId);
            requestName = "newrecipe_editRecipeStepsById";
        } else {
            requestName = "newrecipe_createRecipeStepsById";
        }

        MscHttp.postMap(activity, requestName, httpParams, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isDestroyed) {
                    return;
                }
                // The create response body becomes stepId, so later saves are edits.
                if (requestName.equals("newrecipe_createRecipeStepsById")) {
                    stepId = response;
                }
                // The field text at response time is recorded as saved, which can include edits
                // made while the request was in flight.
                stepNoteContent = et_stepNote.getText().toString();
                isUploading = false;

                if (StringUtils.isEmpty(saveName)) {
                    // 仅提交了说明；图片正在等待发送时继续上传
                    if (imageState == state_sending) {
                        uploadImage();
                    }
                } else {
                    // 图片提交成功
                    imageState = state_def;
                    updateViewState(false);
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                // Cleared on failure too, so a later save or upload is not blocked for good.
                isUploading = false;
                if (StringUtils.isEmpty(saveName)) {
                    // 仅提交了说明；图片正在等待发送时继续上传
                    if (imageState == state_sending) {
                        uploadImage();
                    }
                } else {
                    // 图片提交失败
                    showUploadError();
                }
            }
        });
    }

    /**
     * Shared failure path for offline uploads and failed image saves. The failed overlay invites a
     * tap to retry.
     */
    private void showUploadError() {
        if (isDestroyed) {
            return;
        }
        imageState = state_sendfail;
        updateViewState(false);
    }

    // ================================================================
    // 视图状态更新
    // ================================================================

    private void updateViewState(boolean isInitial) {
        // Default, failed and non-initial waiting states break out of the switch and notify the
        // listener. Sending and deleting return without notifying. The note field is editable only
        // in the default state.
        if (isDestroyed) {
            return;
        }
        switch (imageState) {
            case state_def:
                // 默认状态
                uploadImgProgressBarBox.setVisibility(View.GONE);
                // After a successful image save, resubmitLocalImage no longer carries the image
                // path because of this reset.
                saveName = "";
                et_stepNote.setEnabled(true);
                et_stepNote.setFocusable(true);
                et_stepNote.setFocusableInTouchMode(true);
                // With no picture at all, the empty 16:9 placeholder with its hint and plus icon
                // is restored.
                if ( ( StringUtils.isEmpty(picRemoteUrl) && StringUtils.isEmpty(picPath))) {
                    iv_stepImage.setImageBitmap(null);
                    iv_stepImage.setBackgroundResource(R.drawable.image_bg_radius);
                    rl_stepImageFrame.getLayoutParams().height = (rightWidth * 9 ) / 16;
                    rl_stepImageFrame.requestLayout();
                    tv_uploadRecipeStepHint.setText("上传步骤图");
                    tv_stepHint.setVisibility(View.VISIBLE);
                    iv_jiaIcon.setImageResource(R.drawable.jia_recipeupload_step);
                    iv_jiaIcon.setVisibility(View.VISIBLE);
                    ll_jiaIconBox.setVisibility(View.VISIBLE);
                    iv_deleteStepImg.setVisibility(View.GONE);
                    btn_reselectStepImg.setVisibility(View.GONE);
                    break;
                }
                // With a picture present, the delete and re-pick buttons replace the overlay.
                iv_deleteStepImg.setVisibility(View.VISIBLE);
                btn_reselectStepImg.setVisibility(View.VISIBLE);
                ll_jiaIconBox.setVisibility(View.GONE);
                break;
            case state_sendfail:
                uploadImgProgressBarBox.setVisibility(View.GONE);
                et_stepNote.setEnabled(false);
                et_stepNote.setFocusable(false);
                et_stepNote.setFocusableInTouchMode(false);
                tv_uploadRecipeStepHint.setText("上传失败，点击重新上传！");
                tv_stepHint.setVisibility(View.GONE);
                iv_jiaIcon.setImageResource(R.drawable.recipeupload_error_icon);
                iv_jiaIcon.setVisibility(View.VISIBLE);
                ll_jiaIconBox.setVisibility(View.VISIBLE);
                break;
            case state_await:
                uploadImgProgressBarBox.setVisibility(View.GONE);
                et_stepNote.setEnabled(false);
                et_stepNote.setFocusable(false);
                et_stepNote.setFocusableInTouchMode(false);
                // Load image size to adjust display area
                resizeImageFrame();
                tv_uploadRecipeStepHint.setText("等待上传…");
                tv_stepHint.setVisibility(View.GONE);
                iv_jiaIcon.setVisibility(View.GONE);
                ll_jiaIconBox.setVisibility(View.VISIBLE);
                // The initial draw from the local-picture setup stops here, so the listener is not
                // called during setup.
                if (isInitial) {
                    return;
                }
                break;
            case state_sending:
                uploadImgProgressBarBox.setVisibility(View.VISIBLE);
                et_stepNote.setEnabled(false);
                et_stepNote.setFocusable(false);
                et_stepNote.setFocusableInTouchMode(false);
                iv_jiaIcon.setVisibility(View.GONE);
                ll_jiaIconBox.setVisibility(View.GONE);
                return;
            case state_deleting:
                uploadImgProgressBarBox.setVisibility(View.GONE);
                et_stepNote.setEnabled(false);
                et_stepNote.setFocusable(false);
                et_stepNote.setFocusableInTouchMode(false);
                tv_uploadRecipeStepHint.setText("正在删除…");
                tv_stepHint.setVisibility(View.GONE);
                iv_jiaIcon.setVisibility(View.GONE);
                ll_jiaIconBox.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        // Reached only by the cases that break out of the switch above.
        stepListener.onStepChanged();
    }
    
    /**
     * 高度自适应，使用原图片
     * */
    private void resizeImageFrame ( ) {
        // Reads only the picture bounds and sets the frame height to keep its aspect ratio at
        // screen width minus 32dp. For example, a 3000x4000 photo on a 984px width gives scale
        // 0.328 and height 1312px.
        float[] imgSizeArr = new float[2];
        readImageSize(picPath, imgSizeArr);
        float w = imgSizeArr[0], h = imgSizeArr[1];
        float scale = (screenWidth - MscTools.dpToPx(context, 32)) / w;
        int targetHeight = (int) (h * scale);
        rl_stepImageFrame.getLayoutParams().height = targetHeight;
        rl_stepImageFrame.requestLayout();
        compressAndUpload(picPath, targetHeight);
    }

    /**
     * 调用 Luban API 压缩图片并显示
     */
    private void compressAndUpload(String path, int targetHeight) {
        // Compresses the picked file with Luban into the picture directory, leaving files under
        // 100 KB as they are. It then shows the result at rightWidth by targetHeight, or the
        // original path if compression fails. The upload itself is started separately by
        // uploadImage.
        Luban.Builder builder = Luban.with(activity);
        builder.load(path);
        builder.ignoreBy(100);
        builder.setTargetDir(UserSession.getPicDir());
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File compressedFile) {
                if (isDestroyed) {
                    return;
                }
                // On success, show compressed image
                Glide.with(activity).load(compressedFile).apply(RequestOptions.centerCropTransform()).apply(ImageLoader.getRoundedOptions()).apply(ImageLoader.sizeOverride(rightWidth, targetHeight)).into(iv_stepImage);
            }

            @Override
            public void onError(Throwable e) {
                ImageLoader.displayInActivity(activity, path, iv_stepImage, rightWidth, targetHeight);
            }

            @Override
            public void onStart() {
            }
        });
        builder.launch();
    }

    /**
     * 读取本地图片宽高（不解码）
     *
     * @param filePath 图片绝对路径
     * @param sizeArr  结果宽高浮点值
     */
    public static void readImageSize(String filePath, float[] sizeArr) {
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels. The recycle step only runs if a bitmap was returned.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
        sizeArr[0] = opts.outWidth;
        sizeArr[1] = opts.outHeight;
        if (bmp != null) {
            bmp.recycle();
        }
    }
}
