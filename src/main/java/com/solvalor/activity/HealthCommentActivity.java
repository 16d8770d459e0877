/*
 * Lets the user write a comment, or a reply when a comment item is passed in, with emoji tokens,
 * up to three @-mentioned users and one picked image, then posts it through CommentApi. onCreate
 * checks the extras and starts a chain of runtime permission requests. The grant callbacks,
 * dispatched through MPermissions, build the views only after both storage and camera are granted.
 * The input's TextWatcher turns "[em:key:]" tokens into image spans and, for a new comment, opens
 * the user picker when '@' is typed. Picker and image-selector results come back through
 * onActivityResult into atUsers and imagePath. submitComment reads that shared state, compresses
 * the image to a backup copy, serialises the mentions and returns RESULT_OK with a success flag
 * once the server answers 1.
 */
package com.solvalor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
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
 * Implements OnExpressionListener with the same emoji and backspace handling as
 * ExpressionPagerAdapter, which is the listener set on the emoji controls.
 */
public class HealthCommentActivity extends BaseActivity
        implements ExpressionControl.OnExpressionListener {
    /**
     * Matches a whole emoji token: "[em:", one or more lowercase letters, then ":]", e.g.
     * "[em:ab:]". The shortest token, "[em:a:]", is 7 characters, which the backspace handlers
     * rely on.
     */
    static Pattern EMOJI_PATTERN = Pattern.compile("\\[em:[a-z]+:\\]");
    //表情
    private ViewPager expressionPager = null;
    private ExpressionPagerAdapter pagerAdapter = null;
    private BaseActivity activity = null;
    /**
     * Result Intents from CommentAboutUserActivity, each read for its "uid" and "user_name"
     * extras. They are kept in pick order, a repeated uid is rejected, and the UI stops adding at
     * three.
     */
    private ArrayList<Intent> atUsers = new ArrayList<>();
    private EditText inputEdit = null;
    /**
     * Path of the one picked image, or null when there is none. It is set from the selector result
     * and cleared by the delete button.
     */
    private String imagePath = null;
    private View imageLay = null;
    private ImageView imageView = null;
    private String commentId = null;
    /**
     * Non-null means reply mode. The '@' picker is not offered, the title and hint change, and
     * this item's fields are sent with the comment.
     */
    private CommentListItemBean commentItem = null;
    private boolean isSuccessed = false;
    private View aboutLay = null, about02Lay = null, about03Lay = null;
    private View about01Delete = null, about02Delete = null, about03Delete = null;
    private TextView about01Text = null, about02Text = null, about03Text = null;
    private ImageView emButton = null;
    private AssetManager assets = null;
    /**
     * Index where the last single-character insert landed, or the text length after any other
     * edit. afterTextChanged checks it for a typed '@'.
     */
    private int cursorPos = 0;
    /**
     * Text as it was before the latest '@' was typed. When the picker returns with code 10002 this
     * text is put back, which drops that '@'.
     */
    private String pendingText = "";
    /**
     * Side length in px of the image thumbnail. It is computed in initViews and reused to size the
     * Glide load.
     */
    private int imageSize;

    // the settings dialog is shown only for the first denial
    private int deniedCount = 0;
    // the views are built once both permissions are granted
    private int grantCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_pai_comment_activity);

        Bundle bundle = getIntent().getExtras();
        // finish() does not stop this method, so the else branches keep the rest from running when
        // the extras are missing or the id is empty.
        if (bundle == null) finish();
        else {
            commentItem = (CommentListItemBean) bundle.getSerializable("_comment_item");
            commentId = bundle.getString("id");
            if (StringUtils.isEmpty(commentId)) finish();
            else {
                activity = this;
                assets = getAssets();
                // The camera is asked for once storage is granted. initViews runs from the
                // second grant callback.
                MPermissions.requestPermissions(activity,
                        1001,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    @PermissionGrant(1001)
    public void onStorageGranted() {
        // Storage is requested first, so this normally lifts grantCount to 1 and only then asks
        // for the camera. onCameraGranted then reaches 2 and builds the views.
        grantCount++;
        if (grantCount == 2) initViews();
        MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
    }

    @PermissionGrant(1002)
    public void onCameraGranted() {
        grantCount++;
        if (grantCount == 2) initViews();
    }

    @PermissionDenied(1001)
    public void onStorageDenied() {
        // deniedCount starts at 0 and drops to -1 on the first denial, so later denials return at
        // once. A storage denial never leads to a camera request, because that request is made
        // only on a storage grant. The second button and the dismiss listener both finish the
        // activity.
        if (deniedCount < 0) return;
        deniedCount--;
        DialogUtils.showDialog(this,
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
                        finish();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @PermissionDenied(1002)
    public void onCameraDenied() {
        // Shares deniedCount with onStorageDenied, so at most one of these dialogs is ever shown
        // across both permissions.
        if (deniedCount < 0) return;
        deniedCount--;
        DialogUtils.showDialog(this,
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
                        finish();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MPermissions dispatches the result through the generated
        // HealthCommentActivity$$PermissionProxy to the annotated callbacks above.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Redraws the up-to-three @ chips from atUsers. Slots 2 and 3 are hidden first, then shown
     * only when that index exists. Each delete listener removes its fixed index and redraws: with
     * [A,B,C], deleting slot 1 leaves B and C in slots 1 and 2 and hides slot 3. Listeners are set
     * again on every call, so their indexes match the current list.
     */
    private void refreshAtUsers() {
        if (atUsers.isEmpty()) aboutLay.setVisibility(View.GONE);
        else {
            aboutLay.setVisibility(View.VISIBLE);
            about02Lay.setVisibility(View.GONE);
            about03Lay.setVisibility(View.GONE);
            about01Text.setText("@" +
                    (atUsers.get(0)).getStringExtra("user_name"));
            about01Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atUsers.remove(0);
                    refreshAtUsers();
                }
            });
            if (atUsers.size() > 1) {
                about02Lay.setVisibility(View.VISIBLE);
                about02Text.setText("@" +
                        atUsers.get(1).getStringExtra("user_name"));
                about02Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        atUsers.remove(1);
                        refreshAtUsers();
                    }
                });
            }
            if (atUsers.size() > 2) {
                about03Lay.setVisibility(View.VISIBLE);
                about03Text.setText("@" +
                        atUsers.get(2).getStringExtra("user_name"));
                about03Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        atUsers.remove(2);
                        refreshAtUsers();
                    }
                });
            }
        }
    }

    private void initViews() {
        // Shifts the content view up by getTopOffset(this) through a negative top margin. The cast
        // needs its layout params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                getContentView().getLayoutParams();
        params.topMargin = -getTopOffset(this);
        getContentView().setLayoutParams(params);

        aboutLay = findViewById(R.id.lay_pai_comment_activity_about_lay);
        about02Lay = findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
        about03Lay = findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
        about01Text = findViewById(R.id.lay_pai_comment_activity_about_text01);
        about02Text = findViewById(R.id.lay_pai_comment_activity_about_text02);
        about03Text = findViewById(R.id.lay_pai_comment_activity_about_text03);
        about01Delete = findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
        about02Delete = findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
        about03Delete = findViewById(R.id.lay_pai_comment_activity_about_text03_delete);

        emButton = findViewById(R.id.lay_pai_comment_activity_choose_em);
        //输入框
        inputEdit = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
        inputEdit.setMinHeight(screenHeight - UiUtils.dpToPx(this, 280.0F));
        // The input is its own click target, so onClick can close the emoji panel when the input
        // is tapped.
        inputEdit.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For a typed '@' at position 5, start is 5, so charAt(cursorPos) below sees the
                // '@'. Any edit other than one typed character points past the text.
                cursorPos = (count == 1 && before == 0) ? start : s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                //添加表情
                Matcher matcher = EMOJI_PATTERN.matcher(s.toString());
                // Rescans the whole text after every edit. A token like "[em:ab:]" is stripped to
                // "ab" and loads emoji/ab.png from the assets. A missing asset is logged and the
                // token stays as plain text.
                while (matcher.find()) {
                    String group = matcher.group(0);
                    group = group.replace("[em:", "");
                    group = group.replace(":]", "");
                    InputStream inputStream = null;
                    try {
                        inputStream = assets.open("emoji/" + group + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        Drawable drawable = Drawable.createFromStream(inputStream, group + ".png");
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The span is 37x37 px, or 50x50 px when the screen is wider than 480 px.
                        // It covers the token's start to end, so the text keeps the token
                        // characters while the image is shown.
                        int width = 37;
                        int height = 37;
                        if (screenWidth > 480) {
                            width = 50;
                            height = 50;
                        }
                        drawable.setBounds(0, 0, width, height);
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        s.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                //判断字符长度
                if (inputEdit.getText().toString().length() == 200) {
                    // The toast appears only when the length is exactly 200.
                    UiUtils.showToast(activity, "最多输入200字！");
                }
                //是回复评论
                if (commentItem != null) {
                    // Replies skip the '@' detection below, so in reply mode '@' is ordinary text
                    // and pendingText is not updated.
                    return;
                }
                //是发送评论
                if (s.length() > cursorPos) {
                    // cursorPos must fall inside the text for charAt: typing '@' into "hi " gives
                    // cursorPos 3 and length 4. At three mentions the text, '@' included, becomes
                    // pendingText. Otherwise pendingText keeps the text from before the '@', and
                    // the picker opens with code 10002.
                    if (s.charAt(cursorPos) == '@') {
                        if (atUsers.size() == 3) {
                            pendingText = s.toString();
                            UiUtils.showToast(activity, "最多可@3个人！");
                        } else
                            startActivityForResult(new Intent(activity,
                                    CommentAboutUserActivity.class), 10002);
                    } else pendingText = s.toString();
                } else pendingText = s.toString();
            }
        });
        imageView = findViewById(R.id.lay_pai_comment_activity_image);
        imageLay = findViewById(R.id.lay_pai_comment_activity_image_lay);

        // Fits three thumbnails per row after 42dp of margins. On a 1080 px wide screen at density
        // 3, 42dp is 126 px, so imageSize is (1080 - 126) / 3 = 318 and the frame is 318 + 21 =
        // 339 px.
        imageSize  = (screenWidth - UiUtils.dpToPx(this, 42.0F)) / 3;
        int laySize = imageSize + UiUtils.dpToPx(this, 7.0F);

        imageView.getLayoutParams().height = imageSize;
        imageView.getLayoutParams().width = imageSize;
        imageView.requestLayout();

        imageLay.getLayoutParams().height = laySize;
        imageLay.getLayoutParams().width = laySize;
        imageLay.requestLayout();
        //如果回复评论
        if (commentItem == null) {
            // A new comment shows the '@' button. A reply instead gets a new title and has the
            // author put into the hint.
            findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(View.VISIBLE);
        } else {
            TextView title = (TextView) findViewById(R.id.lay_pai_comment_activity_title);
            title.setText("回复评论");
            inputEdit.setHint("回复" + commentItem.author);
        }

        // The pager must be found before the adapter is built, because the adapter's constructor
        // reads and resets the pager's layout params.
        expressionPager = (ViewPager) findViewById(R.id.lay_pai_comment_edit_title_expression_layout);

        pagerAdapter = new ExpressionPagerAdapter();
        expressionPager.setAdapter(pagerAdapter);

        checkArticleExists();
    }

    /**
     * onSuccess is taken to mean the article was deleted: a one-button dialog is shown and the
     * activity finishes when it is dismissed. onFailure does nothing, so the screen stays usable
     * when the check fails.
     */
    private void checkArticleExists() {
        ApiClient.checkExists(this, commentId, "article", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                DialogUtils.showDialog(activity, "原文章已被删除", "确定", null, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    private void submitComment() {
        //判断评论内容是否为空
        String comment = inputEdit.getText().toString().trim().replace("'", "‘");
        // The comment is trimmed and each ASCII apostrophe becomes ‘ before the empty check, so
        // whitespace-only input is rejected.
        if (StringUtils.isEmpty(comment)) {
            UiUtils.showToast(activity, "评论内容不能为空");
            return;
        }

        String uid = UserSession.getUid();
        // Without a login the user is sent to LoginActivity and nothing is posted. This screen
        // stays open with its text.
        if (!UserSession.isLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }

        String token = UserSession.getToken();
        File imageFile = null;
        // A picked image is compressed to a new backup file, and that copy is uploaded. If
        // compression fails, the method returns before the loading dialog appears.
        if (!StringUtils.isEmpty(imagePath)) {
            String compressPath = backupImage(imagePath);
            if (compressPath == null) {
                UiUtils.showToast(activity, "图片处理失败");
                return;
            }
            imageFile = new File(compressPath);
        }

        String cid = "";
        String authorid = "";
        String author = "";
        String message = "";
        // Reply fields come from the comment being answered. A new comment sends them as empty
        // strings.
        if (commentItem != null) {
            cid = commentItem.cid;
            authorid = commentItem.authorid;
            author = commentItem.author;
            message = commentItem.message;
        }

        showLoading(this, null, "评论中,请稍后...");

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                // The server result must parse as an integer; anything else leaves state at 0 and
                // counts as failure. Only 1 is success, which returns RESULT_OK with
                // "_isSuccessed" true to the caller.
                int state = 0;
                try {
                    state = Integer.valueOf(obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (state == 1) {
                    UiUtils.showToast(activity, "评论成功");
                    isSuccessed = true;
                    Intent data = new Intent();
                    data.putExtra("_isSuccessed", isSuccessed);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    UiUtils.showToast(activity, "评论失败");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // On a network failure the screen stays open with its text, image and mentions.
                UiUtils.showToast(activity, "网络超时，请稍后重试...");
                hideLoading();
            }
        };
        CommentApi.commentSubmit(activity, commentId, uid, token, imageFile,
                comment, cid, authorid, author, message, UserSession.getClientId(), buildUsersJson(),
                callback);
    }

    /**
     * Builds the mentions as a JSON array by hand, escaping each value, and returns "" rather than
     * "[]" when there are none. Two users give
     * [{"uid":"7","username":"a"},{"uid":"9","username":"b"}]: each object ends with a comma, and
     * the last comma is cut before "]" is appended. An entry that throws NullPointerException
     * while it is built is logged and left out.
     */
    private String buildUsersJson() {
        if (atUsers.isEmpty()) return "";
        String data = "[";
        for (Intent intent : atUsers) {
            try {
                data += "{" +
                        "\"uid\":\"" + StringUtils.escapeJson(intent.getStringExtra("uid")) +
                        "\",\"username\":\"" + StringUtils.escapeJson(intent.getStringExtra("user_name")) +
                        "\"},";
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // 去掉最后一个逗号
        data = data.substring(0, data.length() - 1);
        data += "]";
        return data;
    }

    /**
     * Writes a compressed copy under valdadex/valdadex/backup/ on external storage, named with a
     * random UUID plus the source's extension. Returns that path, or null when compressImage
     * returns null or throws FileNotFoundException.
     */
    private String backupImage(String source) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/valdadex/valdadex/backup/";
        String name = UUID.randomUUID().toString() + "." +
                ImageUtils.getExtension(source);
        String target = dir + name;
        try {
            if (ImageUtils.compressImage(source, target, 800) == null) return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return target;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not an OK answer to the two user pickers goes to this branch. Only an
        // OK image-selector result (1003) is used: its first path is taken and shown as a
        // centre-cropped imageSize thumbnail. A cancelled picker also ends here, so a typed '@'
        // stays in the text.
        if (resultCode != Activity.RESULT_OK ||
                (requestCode != 10001 && requestCode != 10002)) {
            try {
                if (resultCode == BaseActivity.RESULT_OK && requestCode == 1003) {
                    if (data == null) return;
                    ArrayList<String> results = data.getStringArrayListExtra("select_result");
                    if (results == null || results.isEmpty()) return;
                    imagePath = results.get(0);
                    imageLay.setVisibility(View.VISIBLE);
                    Glide.with(this).load(imagePath).override(imageSize, imageSize).centerCrop().into(imageView);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return;
        }else if(data == null) return;

        try {
            // Picking yourself is ignored. This check comes before the 10002 restore, so the typed
            // '@' then stays. A missing "uid" extra throws NullPointerException, which is caught
            // below, and nothing is added.
            if (data.getStringExtra("uid").equals(UserSession.getUid()))
                return;
            if (requestCode == 10002) {
                // For a pick started by typing '@', putting back pendingText removes that '@' and
                // places the caret at the end; the chip shows the mention instead.
                inputEdit.setText(pendingText);
                inputEdit.setSelection(pendingText.length());
            }

            //判断是否重复@
            for (Intent intent : atUsers) {
                // A uid already in the list returns here. This happens after the text restore, so
                // the '@' is still removed.
                if (intent.getStringExtra("uid").equals(data
                        .getStringExtra("uid")))
                    return;
            }
            atUsers.add(data);
            refreshAtUsers();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cancel button and Back both go through this two-button dialog. Only its confirm button
     * finishes the activity.
     */
    private void confirmExit() {
        DialogUtils.showDialog(this, "确定不写评论了？", "确定", "取消",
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
            case R.id.lay_pai_comment_activity_cancel:
                confirmExit();
                break;
            case R.id.lay_pai_comment_activity_commit:
                submitComment();
                break;
            case R.id.lay_pai_comment_activity_choose_pic:
                UiUtils.showKeyboard(v, activity);
                // Request code 1003 is the one onActivityResult reads the selected image path for.
                ImageSelectorStarter.start(activity, 1003, true, 1);
                break;
            case R.id.lay_pai_comment_activity_choose_a:
                // The '@' button uses code 10001, so its result adds the user without touching the
                // text.
                if (atUsers.size() == 3) {
                    UiUtils.showToast(activity, "最多可@3个人！");
                } else
                    startActivityForResult(new Intent(activity,
                            CommentAboutUserActivity.class), 10001);
                break;
            case R.id.lay_pai_comment_activity_image_delete:
                imagePath = null;
                imageLay.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                break;
            case R.id.lay_pai_comment_activity_input:
                // Tapping the input does nothing unless the emoji panel is open. In that case it
                // falls through to the toggle below, which closes the panel.
                if (expressionPager.getVisibility() != View.VISIBLE) {
                    break;
                }
            case R.id.lay_pai_comment_activity_choose_em:
                //切换表情面板与软键盘
                if (expressionPager.getVisibility() == View.VISIBLE) {
                    expressionPager.setVisibility(View.GONE);
                    emButton.setImageResource(R.drawable.comment_expression_button);
                    UiUtils.hideKeyboard(inputEdit, activity);
                    inputEdit.requestFocus();
                } else {
                    UiUtils.showKeyboard(inputEdit, activity);
                    // The panel is made visible 100 ms after the keyboard call, not at once, and
                    // the button switches to the keyboard icon.
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            expressionPager.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                    Picasso.with(activity).load(R.drawable.pai_comment_keybord_open).into(emButton);
                }
                break;
        }
    }

    @Override
    public void onLoginChanged() {

    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Inserts the token "[em:key:]" at the selection start by rebuilding the whole text, then puts
     * the caret after it. "ab|cd" with key "c" becomes "ab[em:c:]cd" with the caret at 9. setText
     * runs the TextWatcher again, which draws the image span. The change counts as more than one
     * character, so cursorPos moves to the end and no '@' check fires.
     */
    private void insertEmoji(int position) {
        String group = emojiKeyFromIndex(position);
        int index = inputEdit.getSelectionStart();
        Editable editable = inputEdit.getText();
        String temp = editable.toString();
        temp = temp.substring(0, index);
        String end = "";
        if (temp.length() < editable.toString().length()) {
            end = editable.toString().substring(index, editable.toString().length());
        }
        temp += "[em:" + group + ":]";
        String tem = end;
        inputEdit.setText(temp + tem);
        // Selection errors are swallowed, leaving the caret where setText put it.
        try {
            inputEdit.setSelection(temp.length());
        } catch (IndexOutOfBoundsException e) {
        } catch (Exception e) {
        }
    }

    // maps an expression index to the key of its emoji asset
    public static String emojiKeyFromIndex(int index) {
        // The key is one letter for indexes up to 26 and "a" plus a letter above that: 1 gives
        // "a", 26 gives "z" (26 % 26 is 0), and 27 gives "aa". A negative index makes charAt
        // throw; the exception is swallowed and the default "a" is returned.
        String group = "a";
        try {
            String table = "zabcdefghijklmnopqrstuvwxy0";
            String smallGroup = String.valueOf(table.charAt(index % 26));
            if (index > 26) {
                group = "a" + smallGroup;
            } else
                group = smallGroup;
        } catch (Exception e) {
        }
        return group;
    }

    @Override
    public void onEmojiClick(int index, int pageIndex) {
        // Only pageIndex is passed on as the emoji position.
        insertEmoji(pageIndex);
    }

    @Override
    public void onBackspaceClick() {
        // Deletes the whole emoji token when the text before the caret ends with one, and
        // otherwise one character. For "hi[em:ab:]" with the caret at 10, the match ends at 10, so
        // newStr is "hi" and the caret moves to 2. Below 7 characters no token fits, so the scan
        // is skipped.
        String text = inputEdit.getText().toString();
        int index = inputEdit.getSelectionStart();
        if (index <= 0) return;
        String temp = text.substring(0, index);
        String end = text.substring(index, text.length());
        String newStr = null;
        if (temp.length() >= 7) {
            Matcher m = EMOJI_PATTERN.matcher(temp);
            String group = null;
            while (m.find()) {
                group = m.group(0);
                // Only a match that ends exactly at the caret counts; tokens further back are
                // kept.
                if (m.end() == temp.length()) {
                    newStr = temp.substring(0, temp.length() - group.length());
                    break;
                }
            }
        }

        if (newStr == null) {
            newStr = temp.substring(0, index - 1);
        }
        inputEdit.setText(newStr + end);
        inputEdit.setSelection(newStr.length());
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Serves the two emoji pages to the pager. Its constructor reads expressionPager and activity,
     * so it can only be built after both are assigned.
     */
    class ExpressionPagerAdapter extends PagerAdapter
            implements ExpressionControl.OnExpressionListener {

        List<ExpressionControl> controls = new ArrayList<>();

        public ExpressionPagerAdapter() {
            ExpressionControl ec1 = new ExpressionControl(activity);
            ec1.addEmojis(1, 23);
            ec1.set_notify_listener(this);
            // measure(0, 0) passes UNSPECIFIED specs, so the first page reports its natural
            // height. That height becomes the pager's height for both pages.
            ec1.measure(0, 0);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    expressionPager.getLayoutParams();
            params.height = ec1.getMeasuredHeight();
            expressionPager.setLayoutParams(params);
            controls.add(ec1);

            ec1 = new ExpressionControl(activity);
            ec1.addEmojis(24, 10);
            ec1.set_notify_listener(this);
            controls.add(ec1);
        }

        @Override
        public int getCount() {
            return controls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself, which isViewFromObject compares by identity.
            ExpressionControl comp = controls.get(position);
            container.addView(comp);
            return comp;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * This adapter is the listener set on both controls, so these handlers are the ones the
         * emoji panel calls.
         */
        @Override
        public void onEmojiClick(int index, int pageIndex) {
            insertEmoji(pageIndex);
        }

        @Override
        public void onBackspaceClick() {
            // Uses the same token-aware deletion as the activity's onBackspaceClick.
            String text = inputEdit.getText().toString();
            int index = inputEdit.getSelectionStart();
            if (index <= 0) return;
            String temp = text.substring(0, index);
            String end = text.substring(index, text.length());
            String newStr = null;
            if (temp.length() >= 7) {
                Matcher m = EMOJI_PATTERN.matcher(temp);
                String group = null;
                while (m.find()) {
                    group = m.group(0);
                    if (m.end() == temp.length()) {
                        newStr = temp.substring(0, temp.length() - group.length());
                        break;
                    }
                }
            }
            if (newStr == null) newStr = temp.substring(0, index - 1);
            inputEdit.setText(newStr + end);
            inputEdit.setSelection(newStr.length());
        }
    }
}
