/*
 * Lets a user write a comment on a recipe, or a reply to an existing comment, with emoji tokens,
 * one attached image and up to three @-mentioned users, then posts it through ApiClient. Setup
 * runs in stages: onCreate reads the extras and requests storage permission, that grant requests
 * camera permission, and initViews runs only once both are granted. A text watcher draws
 * [em:name:] tokens as image spans and opens the user picker when '@' is typed. Picker and
 * image-selector results come back through onActivityResult, and the atUsers, imagePath and
 * pendingText fields carry that state to submitComment.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.widget.ExpressionControl;
import com.squareup.picasso.Picasso;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  添加评论界面
 */
public class RecipeCommentActivity extends BaseActivity implements ExpressionControl.OnExpressionListener {

    // 是否成功评论
    private boolean commentSucceeded = false;
    /**
     * Side length in pixels of the image preview, set in initViews and reused when Glide loads the
     * chosen image.
     */
    private int imageSize;
    // 回复评论对象，为空时评论原菜谱
    private CommentListItemBean replyComment = null;
    //菜谱id
    private String recipeId;
    // 菜谱创建人的uid
    private String createUid;
    // 当前activity引用
    private BaseActivity activity;
    // 读取表情图片资源
    private AssetManager assets = null;
    // 当前光标坐标
    private int cursorPosition = 0;
    // 输入@之前的文字内容
    private String pendingText = "";
    // 选择的图片路径
    private String imagePath;
    // 权限申请被拒绝的次数
    private int permissionDeniedCount = 0;
    /**
     * Counts granted permissions out of the two requested; views are built when it reaches 2.
     */
    private int grantedCount = 0;
    // 与@相关的视图
    private TextView aboutUser1, aboutUser2, aboutUser3;
    private View aboutLayout, aboutText02Layout, aboutText03Layout,
            deleteUser1Button, deleteUser2Button, deleteUser3Button;
    /**
     * Intents returned by CommentAboutUserActivity, each read for its "uid" and "user_name"
     * extras; both ways of opening the picker stop at three entries.
     */
    private ArrayList<Intent> atUsers = new ArrayList<>();
    private ImageView imagePreview;
    private ImageView emojiButton;
    private EditText commentInput;
    private ViewPager expressionPager = null;
    private ExpressionPagerAdapter expressionAdapter = null;
    private View imageLayout;
    /**
     * Matches emoji tokens such as [em:ab:]; only lowercase names match, which is what
     * emojiNameForIndex produces.
     */
    static Pattern emojiPattern = Pattern.compile("\\[em:[a-z]+:\\]");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_pai_comment_activity);

        // Missing extras or an empty recipe id close the screen at once, before any permission is
        // requested.
        Bundle intent = getIntent().getExtras();
        if (intent == null) {
            finish();
            return;
        }
        replyComment = (CommentListItemBean) intent.getSerializable("_comment_item");
        recipeId = intent.getString("recipe_id");
        createUid = intent.getString("create_uid");

        if (StringUtils.isEmpty(recipeId)) {
            finish();
            return;
        }

        // Views are not built here; initViews waits for both permission grants.
        activity = this;
        assets = getAssets();

        // 请求读取相册权限
        MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @PermissionGrant(1001)
    public void onReadStorageGranted() {
        // The views are built when the second of the two grants arrives, whichever grant it is.
        if (++grantedCount == 2) {
            initViews();
        }
        // 请求相机权限
        MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
    }

    @PermissionGrant(1002)
    public void onCameraGranted() {
        if (++grantedCount == 2) {
            initViews();
        }
    }

    @PermissionDenied(1001)
    public void onReadStorageDenied() {
        // The counter starts at 0, so the first denial of either permission drops it to -1 and
        // shows the dialog, and every later denial returns here. The dialog therefore appears at
        // most once; its buttons open app settings or finish the activity, and dismissing it also
        // finishes.
        if (permissionDeniedCount < 0) {
            return;
        }
        permissionDeniedCount--;
        DialogUtils.showDialog(this, PermissionUtils.permissionDialogTexts[0],
                PermissionUtils.permissionDialogTexts[1],
                PermissionUtils.permissionDialogTexts[2],
                PermissionUtils.permissionDialogTexts[3],
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openAppSettings(activity);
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
        // Shares the counter with the storage handler, so only one dialog shows across both
        // permissions.
        if (permissionDeniedCount < 0) {
            return;
        }
        permissionDeniedCount--;
        DialogUtils.showDialog(this, PermissionUtils.permissionDialogTexts[0],
                PermissionUtils.permissionDialogTexts[1],
                PermissionUtils.permissionDialogTexts[2],
                PermissionUtils.permissionDialogTexts[3],
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openAppSettings(activity);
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
        // MPermissions dispatches through the generated proxy to the annotated grant or denied
        // method for this request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 刷新@的人
     */
    private void refreshAboutUsers() {
        if (atUsers.isEmpty()) {
            aboutLayout.setVisibility(View.GONE);
            return;
        }

        // Rows 2 and 3 are hidden first and shown again only when enough users exist, so removing
        // a user collapses the list.
        aboutLayout.setVisibility(View.VISIBLE);
        aboutText02Layout.setVisibility(View.GONE);
        aboutText03Layout.setVisibility(View.GONE);
        aboutUser1.setText("@" + atUsers.get(0).getStringExtra("user_name"));
        deleteUser1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by fixed index, so later users shift up; the re-render rebinds every
                // row's listener to the new positions.
                atUsers.remove(0);
                refreshAboutUsers();
            }
        });

        if (atUsers.size() > 1) {
            aboutText02Layout.setVisibility(View.VISIBLE);
            aboutUser2.setText("@" + atUsers.get(1).getStringExtra("user_name"));
            deleteUser2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atUsers.remove(1);
                    refreshAboutUsers();
                }
            });
        }

        if (atUsers.size() > 2) {
            aboutText03Layout.setVisibility(View.VISIBLE);
            aboutUser3.setText("@" + atUsers.get(2).getStringExtra("user_name"));
            deleteUser3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atUsers.remove(2);
                    refreshAboutUsers();
                }
            });
        }
    }

    @Override
    public void initLayout() {
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    /**
     * 初始化一些 view
     */
    private void initViews() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getTitleLayout().getLayoutParams();
        // Pulls the title layout up by the height PaiUpLoad.getStatusBarHeight reports.
        layoutParams.topMargin = -PaiUpLoad.getStatusBarHeight(this);
        getTitleLayout().setLayoutParams(layoutParams);

        // @的用户列表
        aboutLayout = findViewById(R.id.lay_pai_comment_activity_about_lay);
        aboutText02Layout = findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
        aboutText03Layout = findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
        aboutUser1 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text01);
        aboutUser2 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text02);
        aboutUser3 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text03);
        deleteUser1Button = findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
        deleteUser2Button = findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
        deleteUser3Button = findViewById(R.id.lay_pai_comment_activity_about_text03_delete);


        emojiButton = (ImageView) findViewById(R.id.lay_pai_comment_activity_choose_em);

        commentInput = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
        // The input fills the screen height minus 280dp, leaving room for the other controls.
        commentInput.setMinHeight(screenHeight - UiUtils.dip2px(this, 280));
        // Input clicks go to onClick, which closes the emoji panel if it is showing.
        commentInput.setOnClickListener(this);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When exactly one character was inserted, start is where it went; otherwise -1.
                // afterTextChanged checks that index for a freshly typed '@'.
                cursorPosition = (count == 1 && before == 0) ? start : -1;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The whole text is rescanned after every change, and each [em:name:] token gets
                // an ImageSpan drawn from assets/emoji/name.png. A name with no asset file throws
                // IOException, the stream stays null, and that token remains plain text.
                Matcher matcher = emojiPattern.matcher(s.toString());
                while (matcher.find()) {
                    String fileName = matcher.group(0).replace("[em:", "").replace(":]", "");
                    InputStream inputStream = null;
                    try {
                        inputStream = assets.open("emoji/" + fileName + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        Drawable drawable = Drawable.createFromStream(inputStream, fileName + ".png");
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Icons are 37 px square, or 50 px when the screen is wider than 480 px.
                        int size = 37;
                        if (screenWidth > 480) {
                            size = 50;
                        }
                        drawable.setBounds(0, 0, size, size);
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        s.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // 输入达到200字时提示
                if (commentInput.getText().toString().length() == 200) {
                    UiUtils.showToast(activity, "最多输入200字！");
                }

                // 如果是回复评论，则不处理@
                if (replyComment != null) {
                    return;
                }

                // cursorPosition holds the index of a single inserted character, so this fires
                // only when '@' was just typed; a paste or setText sets it to -1. Example: typing
                // '@' after "hi" gives start 2 and s.charAt(2) is '@', so the picker opens with
                // code 10002.
                if (cursorPosition >= 0 && s.length() > cursorPosition && s.charAt(cursorPosition) == '@') {
                    if (atUsers.size() == 3) {
                        // At the limit the '@' stays as ordinary text, so it is saved in
                        // pendingText.
                        pendingText = s.toString();
                        UiUtils.showToast(activity, "最多可@3个人！");
                    } else {
                        startActivityForResult(new Intent(activity, CommentAboutUserActivity.class), 10002);
                    }
                } else {
                    // Every other change refreshes pendingText, so while the picker is open it
                    // still holds the text as it was before the typed '@'.
                    pendingText = s.toString();
                }
            }
        });

        imagePreview = (ImageView) findViewById(R.id.lay_pai_comment_activity_image);
        imageLayout = findViewById(R.id.lay_pai_comment_activity_image_lay);
        // Three previews fit per row after 42dp of margins. Example: on a 1080 px screen where
        // 42dp converts to 126 px, the preview is 318 px and its frame is 318 plus 7dp.
        imageSize = (screenWidth - UiUtils.dip2px(this, 42)) / 3;
        int dp = UiUtils.dip2px(this, 7);
        dp += imageSize;
        imagePreview.getLayoutParams().height = imageSize;
        imagePreview.getLayoutParams().width = imageSize;
        imagePreview.requestLayout();
        imageLayout.getLayoutParams().height = dp;
        imageLayout.getLayoutParams().width = dp;
        imageLayout.requestLayout();

        // Only top-level comments get the @ button; a reply gets a reply title and the replied
        // author in the hint instead.
        if (replyComment == null) {
            findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.lay_pai_comment_activity_title)).setText("回复评论");
            commentInput.setHint("回复" + replyComment.author);
        }

        expressionPager = (ViewPager) findViewById(R.id.lay_pai_comment_edit_title_expression_layout);
        // The adapter constructor reads expressionPager's layout params, so the pager must be
        // looked up first.
        expressionAdapter = new ExpressionPagerAdapter();
        expressionPager.setAdapter(expressionAdapter);

        checkRecipeExists();
        commentInput.requestFocus();
    }

    /**
     * A success callback from ApiClient.checkDeleted is handled as the recipe having been deleted:
     * a dialog shows, and dismissing it finishes the activity. A failure leaves the screen open.
     */
    private void checkRecipeExists() {
        // 检测原菜谱是否已被删除
        ApiClient.checkDeleted(this, recipeId, "recipe", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DialogUtils.showDialog(activity, "原菜谱已被删除",
                        "确定", null,
                        null, null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Text is trimmed and each ASCII apostrophe becomes ‘ before sending, so whitespace-only
        // input counts as empty.
        String text = commentInput.getText().toString().trim().replace("'", "‘");
        if (StringUtils.isEmpty(text)) {
            UiUtils.showToast(activity, "评论内容不能为空");
            return;
        }
        String userId = UserSession.getUid();
        // The empty-text check comes first; without a login it opens LoginActivity and returns
        // without posting.
        if (!UserSession.isLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }
        String token = UserSession.getToken();

        File file = null;
        // The chosen image is compressed into a new backup file and that copy is uploaded; if
        // compression fails nothing is posted.
        if (!StringUtils.isEmpty(imagePath)) {
            String backup = copyImageToBackup(imagePath);
            if (backup == null) {
                UiUtils.showToast(activity, "图片处理失败");
                return;
            }
            file = new File(backup);
        }

        String bridcomstr = "";
        String brauthorStr = "";
        String brnicknameStr = "";
        String brcommentStr = "";
        // For a comment on the recipe itself, all four reply fields are sent as empty strings.
        if (replyComment != null) {
            bridcomstr = replyComment.cid;
            brauthorStr = replyComment.authorid;
            brnicknameStr = replyComment.author;
            brcommentStr = replyComment.message;
        }

        showProgressDialog(this, null, "评论中,请稍后...");
        ResultCallback commentCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissProgressDialog();
                int ret = 0;
                try {
                    // Only a result that parses to 1 counts as success; unparsable output leaves
                    // ret at 0 and reports failure.
                    ret = Integer.valueOf(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret == 1) {
                    UiUtils.showToast(activity, "评论成功");
                    commentSucceeded = true;
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with _isSuccessed set to true; on failure the
                    // screen stays open so the user can retry.
                    intent.putExtra("_isSuccessed", commentSucceeded);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UiUtils.showToast(activity, "评论失败");
                }
            }

            @Override
            public void onFailure(int code) {
                UiUtils.showToast(activity, "网络超时，请稍后重试...");
                // Both callbacks dismiss the progress dialog opened above.
                dismissProgressDialog();
            }
        };
        String appidentifier = UserSession.getAppIdentifier();
        ApiClient.postComment(
                this, recipeId, userId,
                token, file, text,
                bridcomstr, brauthorStr, brnicknameStr,
                brcommentStr, appidentifier,
                buildAtUsersJson(), commentCallback);
    }

    /**
     * 构建@的用户列表为json
     * @return 转换后的json字符串
     */
    private String buildAtUsersJson() {
        // With no mentions the field is sent as an empty string, not as an empty JSON array.
        if (atUsers.isEmpty()) {
            return "";
        }

        String data = "[";
        for (Intent user : atUsers) {
            try {
                String uid = escapeJson(user.getStringExtra("uid"));
                String username = escapeJson(user.getStringExtra("user_name"));
                // Each user adds an object followed by a comma.
                data += ("{\"uid\":\"" + uid + "\",\"username\":\"" + username + "\"},");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Drops the trailing comma. Example: users 1/a and 2/b give
        // [{"uid":"1","username":"a"},{"uid":"2","username":"b"}].
        return data.substring(0, data.length() - 1) + "]";
    }

    /**
     * 转义json字符串中的反斜杠和双引号
     */
    private static String escapeJson(String value) {
        // String.valueOf turns a null extra into the text null. Backslashes are doubled before
        // quotes are escaped, so the backslash added for a quote is not doubled again; for example
        // a"b becomes a\"b.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 压缩图片到备份目录
     * @param originImagePath 源图片路径
     * @return 新目录下的图片路径
     */
    private String copyImageToBackup(String originImagePath) {
        // Each call writes a new file under the external storage backup folder, named by a random
        // UUID and keeping the source extension.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/valdadex/valdadex/backup/";
        filePath += (UUID.randomUUID().toString() + "." + ImageUtils.getExtension(originImagePath));

        try {
            // Long edge limited to 800. Null is returned if compression fails.
            if (ImageUtils.compressImage(originImagePath, filePath, 800) == null) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 被@选择人activity
            if (resultCode == RESULT_OK && (requestCode == 10001 || requestCode == 10002)) {
                if (data == null) {
                    return;
                }
                // The recipe creator and the current user are never added; for 10002 the typed '@'
                // stays in the text.
                if (data.getStringExtra("uid").equals(createUid)) {
                    return;
                }
                if (data.getStringExtra("uid").equals(UserSession.getUid())) {
                    return;
                }
                if (requestCode == 10002) {
                    // Puts back the text as it was before the typed '@', removing it from the
                    // input, and moves the cursor to the end.
                    commentInput.setText(pendingText);
                    commentInput.setSelection(pendingText.length());
                }
                // 如果已经选取过
                for (Intent intent : atUsers) {
                    // A user already in the list is ignored, although the '@' has already been
                    // removed.
                    if (intent.getStringExtra("uid").equals(data.getStringExtra("uid"))) {
                        return;
                    }
                }
                // No size check is needed here, because both ways of opening the picker refuse
                // once three users are chosen.
                atUsers.add(data);
                refreshAboutUsers();
            }

            // 图片选择回来的 Activity
            if (resultCode == RESULT_OK && requestCode == 1003) {
                if (data == null) {
                    return;
                }
                ArrayList<String> result = data.getStringArrayListExtra("select_result");
                if (result == null || result.isEmpty()) return;
                // Only the first selected path is kept, and it replaces any earlier image.
                imagePath = result.get(0);
                imageLayout.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(imagePath)
                        .override(imageSize, imageSize)
                        .centerCrop().into(imagePreview);
            }

        } catch (NullPointerException e) {
            // A result without a "uid" extra throws at the equals calls and is dropped here.
            e.printStackTrace();
        }
    }

    /**
     * 确认是否放弃评论
     */
    private void confirmDiscard() {
        // Cancel only closes the dialog and keeps the draft.
        DialogUtils.showDialog(this,
                "确定不写评论了？",
                "确定", "取消",
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_pai_comment_activity_cancel:   // 关闭按钮
                confirmDiscard();
                break;
            case R.id.lay_pai_comment_activity_commit:   // 发布按钮
                submitComment();
                break;
            case R.id.lay_pai_comment_activity_choose_pic: {     // 发布图片按钮

                // Hides the keyboard before leaving for the image selector.
                UiUtils.hideKeyboard(v, activity);
                // 跳转到选择图片界面
                com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1003, true, 1);
                break;
            }
            case R.id.lay_pai_comment_activity_choose_a: {   //@按钮的点击
                if (atUsers.size() == 3) {
                    UiUtils.showToast(activity, "最多可@3个人！");
                } else {
                    startActivityForResult(new Intent(activity, CommentAboutUserActivity.class), 10001);
                }
                break;
            }
            case R.id.lay_pai_comment_activity_choose_em:   //表情按钮的点击
            case R.id.lay_pai_comment_activity_input: {
                // 点击 __ 文本输入框 __ 时判断表情布局是否在显示，如果显示，则隐藏表情布局，并显示键盘
                if (v.getId() == R.id.lay_pai_comment_activity_input
                        && expressionPager.getVisibility() != View.VISIBLE) {
                    break;
                }
                // The emoji button and the input both go through this branch; a click on the input
                // can only close the panel, never open it.
                if (expressionPager.getVisibility() == View.VISIBLE) {
                    // 隐藏表情布局并显示键盘
                    expressionPager.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.drawable.comment_expression_button);
                    UiUtils.showKeyboard(commentInput, this);
                    commentInput.requestFocus();
                // 隐藏键盘并显示表情布局
                } else {
                    // 先隐藏键盘
                    UiUtils.hideKeyboard(commentInput, this);
                    // 延时后再显示表情布局
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionPager.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    // 按钮切换为键盘图标
                    Picasso.with(activity).load(R.drawable.pai_comment_keybord_open).into(emojiButton);
                }
                break;
            }
            case R.id.lay_pai_comment_activity_image_delete:
                // 删除图片预览
                imagePath = null;
                imageLayout.setVisibility(View.GONE);
                imagePreview.setImageBitmap(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once.
        confirmDiscard();
    }

    /**
     * 在光标处插入表情对应的字符串
     * @param btnIndex 表情的索引
     */
    private void insertEmoji(int btnIndex) {
        // 获取当前选择的表情名
        String fileName = emojiNameForIndex(btnIndex);
        // 字符串拼接
        int selection = commentInput.getSelectionStart();
        String text = commentInput.getText().toString();
        String last = text.substring(0, selection);
        String right = last.length() < text.length() ? text.substring(selection, text.length()) : "";
        // Inserts the token at the cursor. Example: text "ab" with the cursor at 1 and index 2
        // becomes "a[em:b:]b", and the cursor moves to 8, after the token. setText fires the
        // watcher, which draws the token as an icon.
        commentInput.setText(last + "[em:" + fileName + ":]" + right);
        // Any failure to place the cursor is ignored, and the inserted text is kept.
        try {
            commentInput.setSelection((last + "[em:" + fileName + ":]").length());
        } catch (IndexOutOfBoundsException e) {
        } catch (Exception e) {
        }
    }


    /**
     * 根据表情的索引获取对应表情的拼接名
     * @param id 表情的索引
     * @return 对应表情的命名
     */
    public static String emojiNameForIndex(int id) {
        try {
            String origin = "zabcdefghijklmnopqrstuvwxy0";
            // Index modulo 26 picks a letter, and indexes above 26 get an "a" prefix. Examples: 1
            // gives "a", 26 gives "z", 27 gives "aa", 33 gives "ag".
            String s = String.valueOf(origin.charAt(id % 26));
            if (id > 26) {
                s = "a" + s;
            }
            return s;
        } catch (Exception e) {

        }
        // Reached only if the lookup throws, for example for a negative index.
        return "a";
    }

    @Override
    public void onEmojiClick(int pager, int btnIndex) {
        insertEmoji(btnIndex);
    }

    @Override
    public void onBackspaceClick() {
        // 删除表情事件: 1,光标前后的字符串
        String text = commentInput.getText().toString();
        // 2,当前光标的坐标
        int selection = commentInput.getSelectionStart();
        // With the cursor at the start there is nothing to delete.
        if (selection <= 0) {
            return;
        }

        String last = text.substring(0, selection);
        String right = text.substring(selection, text.length());
        String buffer = null;

        // 光标前以表情结尾时整体删除该表情，7 为最短表情 "[em:a:]" 的长度
        if (last.length() >= 7) {
            Matcher matcher = emojiPattern.matcher(last);
            while (matcher.find()) {
                String group = matcher.group(0);
                // 判断是否最后一个，如果不是最后一个 find 会自动查找下一个的
                if (matcher.end() == last.length()) {
                    buffer = last.substring(0, last.length() - group.length());
                    break;
                }
            }
        }
        // 未命中表情时只删除一个字符
        if (buffer == null) {
            // Example: "hi[em:c:]" with the cursor at 9 gives "hi", so the whole token goes; "hi!"
            // gives "hi".
            buffer = last.substring(0, last.length() - 1);
        }
        commentInput.setText(buffer + right);
        // The cursor is placed at the end of the shortened prefix, so the text after the cursor
        // stays unchanged.
        commentInput.setSelection(buffer.length());
    }

    /**
     * 表情键盘的adapter
     */
    class ExpressionPagerAdapter extends PagerAdapter implements ExpressionControl.OnExpressionListener {

        // 存放每页的表情控制器
        List<ExpressionControl> expressionControls = new ArrayList<ExpressionControl>();

        /**
         * 表情键盘的构造方法，初始化各页的表情控制器，并设置表情键盘的高度
         */
        public ExpressionPagerAdapter() {
            // 初始化第一页的表情控制器
            ExpressionControl ex1 = new ExpressionControl(activity);
            // 设置该页显示的表情 (1, 23)
            ex1.addEmojis(1, 23);
            // The adapter is its own listener, so page clicks reach its onEmojiClick and
            // onBackspaceClick, which edit commentInput directly.
            ex1.set_notify_listener(ExpressionPagerAdapter.this);
            // 测量该控制器的高度
            ex1.measure(0, 0);
            // 设置表情键盘（ViewPager）的高度
            RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) expressionPager.getLayoutParams();
            // measure(0, 0) passes an UNSPECIFIED spec, so the first page reports its natural
            // height; the pager takes that height and the second page uses it too.
            currentParams.height = ex1.getMeasuredHeight();
            expressionPager.setLayoutParams(currentParams);
            expressionControls.add(ex1);

            // 初始化第二页的表情控制器
            ExpressionControl ex2 = new ExpressionControl(activity);
            // 设置该页显示的表情 (24, 10)
            ex2.addEmojis(24, 10);
            ex2.set_notify_listener(ExpressionPagerAdapter.this);
            expressionControls.add(ex2);
        }

        @Override
        public int getCount() {
            // Always two, as both pages are built in the constructor.
            return expressionControls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once and reused, so the same view is added back each time.
            ExpressionControl expressionControl = expressionControls.get(position);
            container.addView(expressionControl);
            return expressionControl;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onEmojiClick(int pager, int btnIndex) {
            // Only the button index is used; the page number is ignored.
            insertEmoji(btnIndex);
        }

        @Override
        public void onBackspaceClick() {
            // 删除表情事件: 1,光标前后的字符串
            String text = commentInput.getText().toString();
            // 2,当前光标的坐标
            int selection = commentInput.getSelectionStart();
            // Same deletion rule as the activity's onBackspaceClick: a token ending at the cursor
            // goes whole, otherwise one character goes.
            if (selection <= 0) return;
            String last = text.substring(0, selection);
            String right = text.substring(selection, text.length());
            String buffer = null;

            // 光标前以表情结尾时整体删除该表情，7 为最短表情 "[em:a:]" 的长度
            if (last.length() >= 7) {
                Matcher matcher = emojiPattern.matcher(last);
                while (matcher.find()) {
                    String group = matcher.group(0);
                    // 判断是否最后一个，如果不是最后一个 find 会自动查找下一个的
                    if (matcher.end() == last.length()) {
                        buffer = last.substring(0, last.length() - group.length());
                        break;
                    }
                }
            }
            // 未命中表情时只删除一个字符
            if (buffer == null) {
                buffer = last.substring(0, last.length() - 1);
            }
            commentInput.setText(buffer + right);
            commentInput.setSelection(buffer.length());
        }
    }
}
