/*
 * Lets a signed-in user write a comment on a collect, or a reply when a comment item is passed in,
 * with emoji tags, up to three @-mentioned users and one image. onCreate checks the extras and
 * asks for storage and then camera permission, and the views are built only after both are
 * granted. A TextWatcher turns [em:code:] tags into image spans and opens the user picker when '@'
 * is typed, while the emoji panel's adapter inserts and deletes tags. Picker and image-selector
 * results come back through onActivityResult into atUsers and imagePath, which submitComment
 * compresses, serializes and posts through CommentApi.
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
import android.text.Spanned;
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
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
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

public class CollectCommentActivity extends BaseActivity implements ExpressionControl.OnExpressionListener {
    private EditText inputEditText;
    private ImageView selectedImageView;
    private View imageLayout;
    /**
     * Side length in pixels of the image preview, set in initViews to a third of the screen width
     * after margins.
     */
    private int imageSize;
    /**
     * Path of the picked image; null or empty means the comment is posted without one.
     */
    private String imagePath;
    /**
     * Non-null puts the screen in reply mode: the title and hint change, the @ button stays
     * hidden, a typed '@' is ignored and the reply fields are sent.
     */
    private CommentListItemBean commentItem = null;
    /**
     * Set to true only after the server answers with code 1, and then returned as the _isSuccessed
     * extra.
     */
    private boolean posted = false;
    private View aboutLayout1, aboutLayout2, aboutLayout3;
    private TextView aboutText1, aboutText2, aboutText3;
    private View aboutDelete1, aboutDelete2, aboutDelete3;
    private AssetManager assets = null;
    private ImageView emojiButton;
    /**
     * Index checked for a just-typed '@'; it is set in onTextChanged and read in afterTextChanged
     * during the same edit.
     */
    private int cursorPosition = 0;
    /**
     * Text from before the latest '@' was typed. It is restored into the field when the picker
     * opened by that '@' returns a user, which drops the '@' itself.
     */
    private String pendingInput = "";
    /**
     * Matches emoji tags such as [em:ab:]. The code part is lowercase letters only, so the
     * shortest tag is seven characters.
     */
    static Pattern emojiPattern = Pattern.compile("\\[em:[a-z]+:\\]");
    private BaseActivity activity;
    private String collectId, createUid;
    /**
     * Starts at zero and drops below it after the first denial, so at most one settings dialog
     * appears across both permission requests.
     */
    private int denyCount = 0;
    /**
     * Counts grants of the two requests; initViews runs when it reaches two.
     */
    private int grantCount = 0;

    /**
     * Picker results kept whole, at most three. Each holds the uid and user_name extras read by
     * the chips and by buildAtUsersJson.
     */
    private ArrayList<Intent> atUsers = new ArrayList<Intent>();

    /**
     * Redraws the three @ rows from atUsers in order. Rows two and three are hidden first and
     * shown again only if the list is long enough. Each delete button removes its index and
     * redraws, so later users move up: deleting the second of [a, b, c] leaves [a, c] on rows one
     * and two, with row three hidden.
     */
    private void refreshAtUserViews() {
        if (atUsers.isEmpty()) {
            aboutLayout1.setVisibility(View.GONE);
        } else {
            aboutLayout1.setVisibility(View.VISIBLE);
            aboutLayout2.setVisibility(View.GONE);
            aboutLayout3.setVisibility(View.GONE);

            aboutText1.setText("@" + atUsers.get(0).getStringExtra("user_name"));
            aboutDelete1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atUsers.remove(0);
                    refreshAtUserViews();
                }
            });

            if (atUsers.size() > 1) {
                aboutLayout2.setVisibility(View.VISIBLE);
                aboutText2.setText("@" + atUsers.get(1).getStringExtra("user_name"));
                aboutDelete2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        atUsers.remove(1);
                        refreshAtUserViews();
                    }
                });
            }

            if (atUsers.size() > 2) {
                aboutLayout3.setVisibility(View.VISIBLE);
                aboutText3.setText("@" + atUsers.get(2).getStringExtra("user_name"));
                aboutDelete3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        atUsers.remove(2);
                        refreshAtUserViews();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_pai_comment_activity);
        Bundle extras = getIntent().getExtras();
        // Without extras or a collect id there is nothing to comment on, so the screen closes at
        // once.
        if (extras == null) {
            finish();
            return;
        } else {
            commentItem = (CommentListItemBean) extras.getSerializable("_comment_item");
            collectId = extras.getString("collect_id");
            createUid = extras.getString("create_uid");
            if (StringUtils.isEmpty(collectId)) {
                finish();
                return;
            }
        }

        activity = this;
        assets = getAssets();
        // The camera is asked for once storage is granted; see grantCount for why initViews
        // waits for both.
        MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Storage handler for request 1001. It always asks for the camera next, so both grants are
     * needed before grantCount reaches two.
     */
    @PermissionGrant(1001)
    public void onStorageGranted() {
        grantCount++;
        if (grantCount == 2) {
            initViews();
        }
        MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
    }

    @PermissionGrant(1002)
    public void onCameraGranted() {
        grantCount++;
        if (grantCount == 2) {
            initViews();
        }
    }

    /**
     * The negative button and dismissal both finish the screen; the positive button opens the app
     * settings.
     */
    @PermissionDenied(1001)
    public void onStorageDenied() {
        if (denyCount < 0) return;
        denyCount--;
        DialogUtils.showDialog(this, PermissionUtils.dialogTexts[0], PermissionUtils.dialogTexts[1], PermissionUtils.dialogTexts[2], PermissionUtils.dialogTexts[3], new DialogUtils.DialogClickListener() {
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

    /**
     * Same dialog as the storage denial and shares denyCount, so whichever request is denied first
     * shows it and the other stays silent.
     */
    @PermissionDenied(1002)
    public void onCameraDenied() {
        if (denyCount < 0) return;
        denyCount--;
        DialogUtils.showDialog(this, PermissionUtils.dialogTexts[0], PermissionUtils.dialogTexts[1], PermissionUtils.dialogTexts[2], PermissionUtils.dialogTexts[3], new DialogUtils.DialogClickListener() {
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

    /**
     * Passing the result to MPermissions is what triggers the annotated grant and denied handlers
     * above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called from a grant handler once both permissions are in. Order matters near the end:
     * expressionPager has to be found before ExpressionPagerAdapter is built, because the
     * adapter's constructor resizes the pager.
     */
    private void initViews() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getTitleBar().getLayoutParams();
        // A negative top margin equal to the status bar height pulls the title bar up by that
        // amount.
        layoutParams.topMargin = -PaiUpLoad.getStatusBarHeight(this);
        getTitleBar().setLayoutParams(layoutParams);

        aboutLayout1 = findViewById(R.id.lay_pai_comment_activity_about_lay);
        aboutLayout2 = findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
        aboutLayout3 = findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
        aboutText1 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text01);
        aboutText2 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text02);
        aboutText3 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text03);
        aboutDelete1 = findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
        aboutDelete2 = findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
        aboutDelete3 = findViewById(R.id.lay_pai_comment_activity_about_text03_delete);
        emojiButton = (ImageView) findViewById(R.id.lay_pai_comment_activity_choose_em);

        inputEditText = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
        // The field is at least the screen height minus 280 dp in pixels; for example, 1920 px
        // minus an 840 px conversion leaves 1080 px.
        inputEditText.setMinHeight(screenHeight - UiUtils.dip2px(this, 280.0F));
        inputEditText.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is where a single typed character went. afterTextChanged checks that
                // position for a freshly typed '@'; any other edit points past the text.
                cursorPosition = (count == 1 && before == 0) ? start : s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rescans the whole text and sets a span on each tag, so tags from
                // insertEmoji or from restored text all render as images.
                Matcher matcher = emojiPattern.matcher(s.toString());
                while (matcher.find()) {
                    String name = matcher.group(0).replace("[em:", "").replace(":]", "");
                    InputStream is = null;
                    // A code with no matching asset prints the IOException and leaves the tag
                    // shown as plain text.
                    try { is = assets.open("emoji/" + name + ".png"); } catch (IOException e) { e.printStackTrace(); }
                    if (is != null) {
                        Drawable drawable = Drawable.createFromStream(is, name + ".png");
                        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                        // Emoji are drawn 50 px square on screens wider than 480 px and 37 px
                        // square otherwise.
                        int size = screenWidth > 480 ? 50 : 37;
                        drawable.setBounds(0, 0, size, size);
                        s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Only a length of exactly 200 shows the toast.
                if (inputEditText.getText().toString().length() == 200) UiUtils.showToast(activity,"最多输入200字！");

                // Typing '@' opens the user picker, except when replying to a comment
                if (commentItem == null) {
                    // Example: typing '@' after "hi" gives start 2, so charAt(2) is '@'. Pasting
                    // or replacing text sets cursorPosition to the length, which fails the bounds
                    // test and only updates pendingInput.
                    if (s.length() > cursorPosition && s.charAt(cursorPosition) == '@') {
                        // At the limit the '@' stays as typed text and is stored in pendingInput.
                        if (atUsers.size() == 3) {
                            pendingInput = s.toString();
                            UiUtils.showToast(activity,"最多可@3个人！");
                        } else {
                            // pendingInput is left as it was, still without the '@', so
                            // onActivityResult can restore it.
                            startActivityForResult(new Intent(activity, CommentAboutUserActivity.class), 10002);
                        }
                    } else {
                        pendingInput = s.toString();
                    }
                }
            }
        });
        this.selectedImageView = (ImageView) findViewById(R.id.lay_pai_comment_activity_image);
        this.imageLayout = findViewById(R.id.lay_pai_comment_activity_image_lay);
        // A third of the screen width left after 42 dp, and the frame adds 7 dp. Example: with a
        // width of 1080 and 42 dp as 126 px, the image is 318 px; with 7 dp as 21 px, the frame is
        // 339 px.
        this.imageSize = (screenWidth - UiUtils.dip2px(this, 42.0F)) / 3;
        int margin = imageSize + UiUtils.dip2px(this, 7.0F);
        this.selectedImageView.getLayoutParams().height = this.imageSize;
        this.selectedImageView.getLayoutParams().width = this.imageSize;
        this.selectedImageView.requestLayout();
        this.imageLayout.getLayoutParams().height = margin;
        this.imageLayout.getLayoutParams().width = margin;
        this.imageLayout.requestLayout();

        // Reply mode keeps the @ button hidden, retitles the screen and puts the author in the
        // hint.
        if (commentItem == null) findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(View.VISIBLE);
        else {
            ((TextView) findViewById(R.id.lay_pai_comment_activity_title)).setText("回复评论");
            inputEditText.setHint("回复" + commentItem.author);
        }

        expressionPager = (ViewPager) findViewById(R.id.lay_pai_comment_edit_title_expression_layout);
        expressionAdapter = new ExpressionPagerAdapter();
        expressionPager.setAdapter(expressionAdapter);

        checkCollectExists();
        inputEditText.requestFocus();
    }

    /**
     * Any success callback from checkDeleted is taken to mean the collect was deleted: a notice
     * appears and its dismissal closes the screen. A failure callback leaves the screen open.
     */
    private void checkCollectExists() {
        ApiClient.checkDeleted(this, collectId, "collect", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DialogUtils.showDialog(activity, "原菜单已被删除", "确定", null, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int resultCode) { }
        });
    }

    private void submitComment() {
        // Straight apostrophes become ‘ before the empty check and the upload.
        String input = inputEditText.getText().toString().trim().replace("'", "‘");
        if (StringUtils.isEmpty(input)) {
            UiUtils.showToast(activity,"评论内容不能为空");
            return;
        }

        String uid = UserSession.getUid();
        // A guest is sent to the login screen and nothing is posted; this screen stays open with
        // its text.
        if (!UserSession.isLogin()) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            this.activity.startActivity(intent);
        } else {
            String resid = collectId;
            String cid = "";
            String sessid = UserSession.getSessionId();
            String replyId = "";
            String replyName = "";
            String replyMessage = "";
            File mUploadFile = null;
            if (!StringUtils.isEmpty(this.imagePath)) {
                // Uploads a compressed copy under the backup folder with a random UUID name, not
                // the picked file itself. If compression fails, no comment is sent.
                String newImage = this.backupImage(this.imagePath);
                if (newImage == null) {
                    UiUtils.showToast(activity, "图片处理失败");
                    return;
                }
                mUploadFile = new File(newImage);
            }

            // Reply mode fills in the comment id and the replied-to author and message; otherwise
            // these go out as empty strings.
            if (commentItem != null) {
                cid = commentItem.cid;
                replyId = commentItem.authorid;
                replyName = commentItem.author;
                replyMessage = commentItem.message;
            }

            showProgressDialog(this, null, "评论中,请稍后...");

            ResultCallback r = new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    dismissProgressDialog();

                    int errorCode = 0;
                    // The result is read as an integer. Anything unparseable stays 0 and counts as
                    // failure, and only 1 means success.
                    try { errorCode = Integer.valueOf(result.toString()); } catch (Exception e1) { e1.printStackTrace(); }
                    if (errorCode == 1) {
                        UiUtils.showToast(activity,"评论成功");
                        posted = true;
                        Intent intent = new Intent();
                        intent.putExtra("_isSuccessed", posted);
                        // RESULT_OK with _isSuccessed tells the caller a comment was posted before
                        // the screen closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        UiUtils.showToast(activity,"评论失败");
                    }
                }
                @Override
                public void onFailure(int resultCode) {
                    UiUtils.showToast(activity,"网络超时，请稍后重试...");
                    dismissProgressDialog();
                }
            };

            // The @ list goes out as a JSON string, or as an empty string when nobody is
            // mentioned.
            CommentApi.postComment(activity, resid, uid, sessid, mUploadFile, input, cid, replyId, replyName, replyMessage, UserSession.getUserName(), buildAtUsersJson(), r);
        }
    }

    /**
     * Builds a JSON array of uid and username objects from atUsers, with escaped values. Example:
     * users 7/"a" and 9/"b" give [{"uid":"7","username":"a"},{"uid":"9","username":"b"}]. An empty
     * list gives "" rather than "[]".
     */
    private String buildAtUsersJson() {
        if (atUsers.isEmpty()) {
            return "";
        } else {
            String result = "[";
            for (Intent intent : atUsers) {
                try {
                    result += "{\"uid\":\"" + StringUtils.escapeJson(intent.getStringExtra("uid")) + "\",\"username\":\"" + StringUtils.escapeJson(intent.getStringExtra("user_name")) + "\"},";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing comma after the last object and closes the array.
            result = result.substring(0, result.length() - 1) + "]";
            return result;
        }
    }

    private String backupImage(String oldImage) {
        // The copy goes to a fixed backup folder on external storage and keeps the source file's
        // extension.
        String parentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/backup/";
        String newImage = parentDir + UUID.randomUUID().toString() + "." + ImageUtils.getExtension(oldImage);
        try {
            // If compressImage returns null or the source file is missing, this returns null,
            // which stops submitComment.
            if (ImageUtils.compressImage(oldImage, newImage, 800) == null) return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return newImage;
    }

    /**
     * Codes 10001 and 10002 return a picked user, from the @ button and from a typed '@'
     * respectively; other codes are checked for image selector results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 10001 || requestCode == 10002) {
                if (resultCode != RESULT_OK) return;
                if (data == null) return;

                // The collect's creator and the current user cannot be mentioned, so such picks
                // are dropped. For 10002 the typed '@' stays, because the restore below is
                // skipped.
                if (data.getStringExtra("uid").equals(createUid)) return;
                if (data.getStringExtra("uid").equals(UserSession.getUid())) return;

                if (requestCode == 10002) {
                    // Puts back the text from before the '@' and moves the cursor to its end. This
                    // setText replaces all the text, so the watcher sees no single-character
                    // insert and does not reopen the picker.
                    inputEditText.setText(pendingInput);
                    inputEditText.setSelection(pendingInput.length());
                }

                // A user already in the list is not added twice; by this point the '@' has already
                // been removed.
                for (Intent intent : atUsers) {
                    if (intent.getStringExtra("uid").equals(data.getStringExtra("uid"))) {
                        return;
                    }
                }
                atUsers.add(data);
                refreshAtUserViews();
            } else {
                // 1003 is the image selector. Only the first path is kept, matching the
                // single-image request.
                if (resultCode == RESULT_OK && requestCode == 1003) {
                    if (data == null) return;
                    List<String> pathList = data.getStringArrayListExtra("select_result");
                    if (pathList != null && !pathList.isEmpty()) {
                        imagePath = pathList.get(0);
                        this.imageLayout.setVisibility(View.VISIBLE);
                        // Shows the picked image scaled to the preview size and center-cropped.
                        Glide.with(this).load(this.imagePath).override(imageSize, imageSize).centerCrop().into(selectedImageView);
                    }
                }
            }
        } catch (NullPointerException e) {
            // A result without a uid extra makes getStringExtra return null and equals throw. The
            // catch ends the handling with nothing added.
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving. Only the confirm button finishes the screen; the cancel button has no
     * listener.
     */
    private void confirmExit() {
        DialogUtils.showDialog(this, "确定不写评论了？", "确定", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_pai_comment_activity_cancel:
                this.confirmExit();
                break;
            case R.id.lay_pai_comment_activity_input:
                // Tapping the text field falls through to the toggle only while the emoji panel is
                // open, so it closes the panel and brings the keyboard back; otherwise the tap
                // does nothing extra.
                if (expressionPager.getVisibility() != View.VISIBLE) break;
            case R.id.lay_pai_comment_activity_choose_em:
                // When the panel is open, this hides it, restores the emoji icon and shows the
                // keyboard.
                if (expressionPager.getVisibility() == View.VISIBLE) {
                    expressionPager.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.drawable.comment_expression_button);
                    UiUtils.showKeyboard(inputEditText, activity);

                    inputEditText.requestFocus();
                } else {
                    UiUtils.hideKeyboard(inputEditText, activity);
                    // The panel is shown 100 ms after the keyboard is asked to hide rather than in
                    // the same step, and the button switches to the keyboard icon.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionPager.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    Picasso.with(activity).load(R.drawable.pai_comment_keybord_open).into(emojiButton);
                }
                break;
            case R.id.lay_pai_comment_activity_choose_a:
                // Same three-user limit as a typed '@'; the picked user comes back under 10001.
                if (atUsers.size() == 3) {
                    UiUtils.showToast(activity, "最多可@3个人！");
                } else {
                    startActivityForResult(new Intent(this, CommentAboutUserActivity.class), 10001);
                }
                break;
            case R.id.lay_pai_comment_activity_choose_pic:
                UiUtils.hideKeyboard(view, activity);
                // The selection comes back in onActivityResult as request 1003.
                com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1003, true, 1);
                break;
            case R.id.lay_pai_comment_activity_commit:
                submitComment();
                break;
            case R.id.lay_pai_comment_activity_image_delete:
                // Clearing imagePath means submitComment sends no file.
                imagePath = null;
                imageLayout.setVisibility(View.GONE);
                selectedImageView.setImageBitmap(null);
                break;
        }
    }

    /**
     * Returns false so the screen cannot be swiped away; back press asks for confirmation first.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Inserts the tag for the emoji at the selection start by replacing the whole text. Example:
     * "abc" with the cursor after "ab" and code "b" gives "ab[em:b:]c", with the cursor at 9.
     * Failures to place the cursor are ignored.
     */
    private void insertEmoji(int part) {
        String code = emojiCodeOf(part);

        int start = inputEditText.getSelectionStart();
        String content = inputEditText.getText().toString();
        String beforeContent = content.substring(0, start);
        String afterContent = beforeContent.length() < content.length() ? content.substring(start, content.length()) : "";

        String output = beforeContent + "[em:" + code + ":]" + afterContent;
        inputEditText.setText(output);
        try {
            inputEditText.setSelection((beforeContent + "[em:" + code + ":]").length());
        } catch (IndexOutOfBoundsException e) {
        } catch (Exception e) { }
    }

    // Maps an emoji index to the code used inside an [em:code:] tag
    public static String emojiCodeOf(int part) {
        // part % 26 picks a letter from the table, and parts above 26 get an "a" prefix. Examples:
        // 1 gives "a", 26 gives "z", 27 gives "aa" and 33 gives "ag". A negative part makes charAt
        // throw, which returns "a".
        try { return part > 26 ? "a" + String.valueOf("zabcdefghijklmnopqrstuvwxy0".charAt(part % 26)) : String.valueOf("zabcdefghijklmnopqrstuvwxy0".charAt(part % 26)); } catch (Exception e) { return "a"; }
    }

    @Override
    public void onEmojiClick(int page, int part) {
        insertEmoji(part);
    }

    /**
     * Same logic as the adapter's onBackspaceClick: it removes a whole tag ending at the cursor,
     * or else one character.
     */
    @Override
    public void onBackspaceClick() {
        String content = inputEditText.getText().toString();
        int start = inputEditText.getSelectionStart();

        // There is nothing to delete at the start of the text.
        if (start <= 0) return;

        String beforeContent = content.substring(0, start);
        String afterContent = content.substring(start, content.length());

        String newBefore = null;

        // Seven is the length of the shortest tag, [em:a:], so shorter text cannot end in one.
        if (beforeContent.length() >= 7) {
            Matcher matcher = emojiPattern.matcher(beforeContent);
            while (matcher.find()) {
                String content2 = matcher.group(0);
                // Only a tag ending exactly at the cursor is removed. Example: "hi[em:ab:]" with
                // the cursor at 10 becomes "hi".
                if (matcher.end() == beforeContent.length()) {
                    newBefore = beforeContent.substring(0, beforeContent.length() - content2.length());
                    break;
                }
            }
        }

        // With no tag at the cursor, only the character before it is removed.
        if (newBefore == null) newBefore = beforeContent.substring(0, start - 1);
        inputEditText.setText(newBefore + afterContent);
        inputEditText.setSelection(newBefore.length());
    }

    @Override
    public void onDataLoaded() { }

    // toolbar-expression
    private ViewPager expressionPager = null;
    private ExpressionPagerAdapter expressionAdapter = null;

    /**
     * Holds two pages of emoji controls. The adapter registers itself as each control's listener,
     * so its onEmojiClick and onBackspaceClick handle taps from the panel.
     */
    class ExpressionPagerAdapter extends PagerAdapter implements ExpressionControl.OnExpressionListener {
        List<ExpressionControl> controls = new ArrayList<>();

        public ExpressionPagerAdapter() {
            ExpressionControl feaceFirst = new ExpressionControl(activity);
            feaceFirst.addEmojis(1, 23);
            feaceFirst.set_notify_listener(this);

            // measure(0, 0) asks for the unconstrained size. The pager takes the first page's
            // height, which needs expressionPager to be set already.
            feaceFirst.measure(0, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) expressionPager.getLayoutParams();
            layoutParams.height = feaceFirst.getMeasuredHeight();
            expressionPager.setLayoutParams(layoutParams);

            controls.add(feaceFirst);

            ExpressionControl feaceSecond = new ExpressionControl(activity);
            feaceSecond.addEmojis(24, 10);
            feaceSecond.set_notify_listener(this);
            controls.add(feaceSecond);
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // Pages are their own keys, since instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public int getCount() {
            return controls.size();
        }

        @Override
        public void destroyItem(ViewGroup container , int position , Object object){
            container.removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup view , int position){
            // The same two controls are reused, and each is added to the pager when instantiated.
            ExpressionControl expressionControl = controls.get(position);
            view.addView(expressionControl);
            return expressionControl;
        }

        @Override
        public void onEmojiClick(int page, int part) {
            insertEmoji(part);
        }

        /**
         * Same deletion rule as the activity's onBackspaceClick, applied to the shared input
         * field.
         */
        @Override
        public void onBackspaceClick() {
            String content = inputEditText.getText().toString();
            int start = inputEditText.getSelectionStart();

            if (start <= 0) return;

            String beforeContent = content.substring(0, start);
            String afterContent = content.substring(start, content.length());

            String newBefore = null;

            // Seven characters is the length of the shortest possible tag.
            if (beforeContent.length() >= 7) {
                Matcher matcher = emojiPattern.matcher(beforeContent);
                while (matcher.find()) {
                    String content2 = matcher.group(0);
                    if (matcher.end() == beforeContent.length()) {
                        newBefore = beforeContent.substring(0, beforeContent.length() - content2.length());
                        break;
                    }
                }
            }

            if (newBefore == null) newBefore = beforeContent.substring(0, start - 1);
            inputEditText.setText(newBefore + afterContent);
            inputEditText.setSelection(newBefore.length());
        }
    }
}
