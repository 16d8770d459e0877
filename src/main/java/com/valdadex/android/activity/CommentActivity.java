/*
 * Lets a signed-in user write a comment or a reply on an item, with emoji, @-mentions and one
 * attached image, and returns the outcome to the screen that opened it. The static start methods
 * pack the target and reply fields into the intent. onCreate copies them into requestParams, which
 * then serves as the draft key, the request body and the source of the result id. A Handler runs
 * UI steps by message code, so the panels, the keyboard and the background change after short
 * delays. finish() writes the result intent and saves the text, mentions and image path as a draft
 * for the same target, whether or not the comment was sent.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.KeyboardPagerAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.CommentDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.AboutuserData;
import com.valdadex.android.modle.CommentListModle;
import com.valdadex.android.service.OssUploadManager;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.OssClientHolder;
import com.valdadex.android.view.CloudEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发表评论
 */
public class CommentActivity extends MscBaseActivity {

    /**
     * Local path of the attached image, or null when there is none. It is set from the image
     * selector result or a restored draft and cleared by the delete button. Both submitComment and
     * finish read it.
     */
    private String imagePath;

    /**
     * Remote path built for localImagePath at the last submission with an image. It is sent as the
     * pic parameter and becomes the upload destination after the server accepts the comment.
     */
    private String uploadedImagePath;

    /**
     * The imagePath value that uploadedImagePath was built from. submitComment compares it with
     * imagePath to tell whether the attachment changed since the last attempt.
     */
    private String localImagePath;

    private CloudEditText inputEditText;

    private ImageView imagePreview;

    private View imageContainer;

    /**
     * Comment parsed from a successful submission response; finish() returns it to the caller.
     */
    private CommentListModle submittedComment;

    /**
     * Shared by the whole screen. onCreate fills it from the intent, loadDraft reads its draft
     * key, submitComment adds message, aboutusers and pic, and both requests post it as is.
     */
    private HashMap<String, Object> requestParams = new HashMap<String, Object>();

    private View   rootView;
    private ImageView   emojiButton;
    private View   sendButton;

    private View   emojiPagerDots;
    private View   emojiDotFirst;
    private View   emojiDotSecond;
    private ViewPager emojiPager;
    private KeyboardPagerAdapter emojiAdapter;

    /**
     * uid of the item's author, used only to refuse an @-mention of that user.
     */
    private String detailAuthorUid;

    /**
     * Draft for the current target. loadDraft always assigns it before finish() can write to it.
     */
    private CommentDraftDB draft;

    /**
     * Preview edge length in pixels. It stays 0 until the first preview and is then set once to
     * 60dp, because the "< 10" check only passes while it is unset.
     */
    private int imageSize;

    /**
     * Runs UI steps by message code: 1 dims the background, 3 opens the soft keyboard, 4 opens the
     * emoji panel, 5 checks an image path and 6 reports an image error. Posting through it lets
     * callers delay these steps with sendEmptyMessageDelayed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // Semi-transparent black with alpha 0x33 replaces the transparent background set
                // in onCreate.
                rootView.setBackgroundColor(0x33000000);
                break;

            case 3:
                MscTools.showSoftKeyboard(inputEditText, activity);
                break;

            case 4:
                // The adapter and its listeners are built only on the first open. Later opens just
                // show the existing pager and dots.
                if (emojiAdapter == null) {
                    emojiAdapter = new KeyboardPagerAdapter(new KeyboardPagerAdapter.KeyboardListener() {

                        @Override
                        public void onBackspace() {
                            // Backspace from the emoji panel is sent to the edit text as a full
                            // down/up delete key pair, so it deletes at the cursor the way a key
                            // press would.
                            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
                            inputEditText.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent);
                        }

                        @Override
                        public void onKeyPressed(int key) {
                            inputEditText.insertKey(key);
                        }

                    }, activity);
                    // The height is fixed at 190dp before the adapter is attached, so the pages
                    // are laid out at that height.
                    emojiPager.getLayoutParams().height = MscTools.dip2px(activity, 190);
                    emojiPager.requestLayout();
                    emojiPager.setAdapter(emojiAdapter);
                    emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(final int position) {
                            // There are only two indicator dots. Page 0 selects the first, page 1
                            // selects the second, and any other page would clear both.
                            emojiDotFirst.setSelected(position == 0);
                            emojiDotSecond.setSelected(position == 1);
                        }

                        @Override
                        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

                        @Override
                        public void onPageScrollStateChanged(final int state) {}
                    });

                    // Sets the dots by hand for the starting page, so they are right before any
                    // page change is reported.
                    emojiDotFirst.setSelected(true);
                    emojiDotSecond.setSelected(false);
                }

                emojiPager.setVisibility(View.VISIBLE);
                emojiPagerDots.setVisibility(View.VISIBLE);
                break;

            case 5:
                // Only a String payload is treated as a file path; any other object or null is
                // ignored.
                Object path = msg.obj;
                if (path != null && path instanceof String) {
                    checkImage((String) path);
                }

                break;

            case 6:
                // checkImage also sends this message when the file it was given does not exist.
                ToastUtil.showToast(activity, "压缩图片异常！");
                break;

            default:
                break;
            }
        };
    };

    /**
     * Set only in the success callback, before finish() runs. finish() uses it to choose between
     * returning the new comment and returning the unsent text.
     */
    private boolean submitted = false;

    /**
     * Opens the editor from an activity. It does nothing when activity is null or id is empty, and
     * it opens the login flow instead when no user is signed in. The result comes back to the
     * caller's onActivityResult under request code 423.
     */
    public static void start(MscBaseActivity activity, String idType, //
                             String id, String detailInfoUid, //
                             String cuid, String cuname, String ccid, String cmessage, //
                             String cpic, boolean choosePic) {
        if (activity == null)
            return;

        if (StringUtils.isNullOrEmpty(id)) {
            return;
        }

        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            return;
        }

        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("idtype", idType);
        intent.putExtra("id", id);
        intent.putExtra("detailInfoUid", detailInfoUid);

        intent.putExtra("cuid", cuid);
        intent.putExtra("cuname", cuname);
        intent.putExtra("ccid", ccid);
        intent.putExtra("cmessage", cmessage);
        intent.putExtra("cpic", cpic);
        intent.putExtra("choosepic", choosePic);

        activity.startActivityForResult(intent, 423);
        activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.anim_silent);
    }

    /**
     * Same checks and extras as the activity version. The result is delivered to the fragment's
     * onActivityResult, and the slide-in transition is applied on the fragment's host activity.
     */
    public static void start(MscBaseFragment fragment, String idType, //
                               String id, String detailInfoUid, //
                               String cuid, String cuname, String ccid, String cmessage, //
                               String cpic, boolean choosePic) {
        if (fragment == null)
            return;
        if (StringUtils.isNullOrEmpty(id))
            return;

        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(fragment.getActivity());
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), CommentActivity.class);
        intent.putExtra("idtype", idType);
        intent.putExtra("id", id);
        intent.putExtra("detailInfoUid", detailInfoUid);

        intent.putExtra("cuid", cuid);
        intent.putExtra("cuname", cuname);
        intent.putExtra("ccid", ccid);
        intent.putExtra("cmessage", cmessage);
        intent.putExtra("cpic", cpic);
        intent.putExtra("choosepic", choosePic);

        fragment.startActivityForResult(intent, 423);
        fragment.getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.anim_silent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initViews(), which looks up the draft for this target, so the cleanup
        // always happens before any draft is read.
        UserLocalCache.clearCommentDrafts();

        setContentView(R.layout.activity_comment);
        setRootBackground(Color.TRANSPARENT);

        // Kept outside requestParams, so it is never posted; it only guards mentions in
        // onActivityResult.
        detailAuthorUid = getIntent().getStringExtra("detailInfoUid");

        requestParams.put("idtype", getIntent().getStringExtra("idtype"));
        requestParams.put("id", getIntent().getStringExtra("id"));
        // authorid and author come from the current session, not from the intent.
        requestParams.put("authorid", UserSession.getUid());
        requestParams.put("author", UserSession.getUsername());

        requestParams.put("cuid", getIntent().getStringExtra("cuid"));
        requestParams.put("cuname", getIntent().getStringExtra("cuname"));
        requestParams.put("ccid", getIntent().getStringExtra("ccid"));
        requestParams.put("cmessage", getIntent().getStringExtra("cmessage"));
        requestParams.put("cpic", getIntent().getStringExtra("cpic"));

        // With choosepic set, the selector opens at once with request code 1001, and
        // onActivityResult handles what it returns.
        if (getIntent().getBooleanExtra("choosepic", false)) {
            // 立即弹出图片选择器
            ImageSelectorStarter.start(activity, 1001, true, 1, imagePath);
        }

        // initViews must run after requestParams is filled, because it reads idtype, cuname and
        // the draft key from it.
        initViews();
    }

    /**
     * 文本高亮
     * 
     * @param message
     * @param aboutUsersStr
     */
    private void highlightAtMentions(String message, String aboutUsersStr) {
        // Puts draft text back into the input and shows each known mention as an image span. A
        // null or empty message returns here and leaves the input unchanged.
        if (StringUtils.isNullOrEmpty(message)) {
            return;
        }

        SpannableString spanString = StringUtils.buildSpannable(activity, message);

        if (!StringUtils.isNullOrEmpty(aboutUsersStr)) {
            // aboutUsersStr is the JSON array that finish() stored, and each entry gives a uid and
            // a username.
            List<AboutuserData> atUsers = JSON.parseArray(aboutUsersStr, AboutuserData.class);
            if (atUsers != null && !atUsers.isEmpty()) {
                // 解析@信息
                ArrayList<HashMap<String, Object>> atList = new ArrayList<HashMap<String, Object>>();

                for (AboutuserData aboutuser : atUsers) {
                    // indexOf matches only the first "@username" in the text. A user whose name no
                    // longer appears in the text gets no span.
                    int index = message.indexOf("@" + aboutuser.username);
                    if (index < 0)
                        continue;
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("uid", aboutuser.uid);
                    item.put("username", aboutuser.username);
                    item.put("start", index);
                    // The range includes one trailing space after the name. For example, "@Tom "
                    // found at index 3 gives start 3 and end 8. A mention at the very end without
                    // that space ends at the end of the text.
                    item.put("end", Math.min(message.length(), index + ("@" + aboutuser.username + " ").length()));
                    atList.add(item);
                }
                if (!atList.isEmpty()) {
                    for (HashMap<String, Object> item : atList) {
                        final int start = (Integer) item.get("start");
                        final int end = (Integer) item.get("end");

                        // The name includes the trailing space when there is one, e.g. "@Tom "
                        // rather than "@Tom".
                        final String name = message.substring(start, end);

                        HashMap<String, String> aboutuserMap = new HashMap<String, String>();
                        aboutuserMap.put("uid", item.get("uid").toString());
                        aboutuserMap.put("username", item.get("username").toString());
                        // The mention is registered with the edit text first. The text and tag it
                        // returns are then used to draw the bitmap and build the span.
                        final CloudEditText.MentionSpanInfo mentionSpanInfo = inputEditText.addMention(start, end, name,
                                                                                         aboutuserMap);

                        Bitmap mentionBitmap = inputEditText.buildMentionBitmap(activity, mentionSpanInfo.text.toString());
                        // Bitmap --> Drawable对象，因为Span需要的是Drawable对象
                        BitmapDrawable mentionDrawable = (BitmapDrawable) CloudEditText.toDrawable(mentionBitmap);
                        // 这两行代码也是必须的
                        mentionDrawable.setBounds(0, 0, mentionDrawable.getIntrinsicWidth(),
                                                  mentionDrawable.getIntrinsicHeight());
                        Object mentionSpan = inputEditText.createMentionSpan(mentionDrawable,
                                                                                  mentionSpanInfo.text.toString(),
                                                                                  mentionSpanInfo.tag);
                        // With EXCLUSIVE_EXCLUSIVE, text typed at either edge of the mention stays
                        // outside the span.
                        spanString.setSpan(mentionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        // spannable对象设置给TextView显示
        inputEditText.setText(spanString);
        // The cursor goes to the end of the restored text.
        inputEditText.setSelection(message.length());
    }

    private void checkImage(String path) {
        // When the file exists, requestParams is posted to "user_checkImg"; only a failure answer
        // shows a message, and success changes nothing. A missing file posts message 6 instead.
        File imageFile = new File(path);
        if (imageFile.exists()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("pic", imageFile);

            MscHttp.postMap(activity, "user_checkImg", requestParams, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(String msg, int errorCode) {
                    ToastUtil.showToast(activity, "检测到图片内有违规信息！");
                }

            });

        } else {
            handler.sendEmptyMessage(6);
            return;
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.activity_comment_rootview);
        // The background darkens 300 ms after this runnable is posted, through message 1.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 300);
        inputEditText = (CloudEditText) findViewById(R.id.activity_comment_input);
        // Input is capped at 300 characters, and the given message is shown when the cap is hit.
        MscTools.limitInputLength(activity, inputEditText, 300, "最多输入300字");

        // Recipe targets get a hint that invites the user to upload a photo of the dish.
        if(requestParams.get("idtype").equals("recipeid")){
            inputEditText.setHint("写评论/上传我做的这道菜");
        }

        inputEditText.setOnClickListener(this);

        imagePreview = (ImageView) findViewById(R.id.activity_comment_img);
        imageContainer = findViewById(R.id.activity_comment_img_parent);
        // Tapping the empty area below the input opens the keyboard and moves the cursor to the
        // end of the text.
        findViewById(R.id.activity_comment_input_emptyview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MscTools.showSoftKeyboard(inputEditText, activity);
                inputEditText.setSelection(inputEditText.getText().toString().length());
            }
        });

        sendButton = findViewById(R.id.activity_comment_send);
        emojiButton = (ImageView) findViewById(R.id.activity_comment_em);

        emojiPager = (ViewPager) findViewById(R.id.activity_comment_em_viewpager);
        emojiPagerDots = (View) findViewById(R.id.activity_comment_em_viewpager_dotlay);
        emojiDotFirst = (View) findViewById(R.id.activity_comment_em_viewpager_dot01);
        emojiDotSecond = (View) findViewById(R.id.activity_comment_em_viewpager_dot02);

        // This runs after the recipe hint, so on a reply the reply hint replaces it. The string
        // concatenation makes the emptiness check work on whatever object is stored.
        if (requestParams.get("cuname") != null && !StringUtils.isNullOrEmpty(requestParams.get("cuname") + "")) {
            inputEditText.setHint("回复  " + requestParams.get("cuname"));
        }

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when exactly one character was inserted and that character is '@'.
                // Pasting "@Tom" inserts four characters and does not open the picker.
                if (count == 1 && s.charAt(start) == '@') {
                    // 弹出被@人
                    AboutUserActivity.start(activity, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled for any non-empty text, including spaces only; submitComment
                // trims the text before sending.
                sendButton.setEnabled(s.length() > 0);
                sendButton.setClickable(s.length() > 0);
            }
        });

        inputEditText.requestFocus();

        loadDraft();
    }

    /**
     * Looks up a saved draft by the (id, idtype, ccid) triple. Without one, a new draft with the
     * same key is created, its first four constructor values null. With one, its text, mentions
     * and image are put back on screen.
     */
    private void loadDraft() {
        // 获取评论缓存（防止用户丢回评论）
        draft = UserLocalCache.findCommentDraft(requestParams.get("id").toString(), requestParams.get("idtype")
            .toString(), requestParams.get("ccid").toString());
        if (draft == null) {
            // 首次进来，需要创建草稿对象
            draft = new CommentDraftDB(null, null, null, null,//
                requestParams.get("id").toString(), requestParams.get("ccid").toString(),
                requestParams.get("idtype").toString());
        } else {
            // 非首次进来，显示草稿信息
            highlightAtMentions(draft.getMessage(), draft.getAboutusers());
            if (!StringUtils.isNullOrEmpty(draft.getImagePath())) {
                // A draft image whose file no longer exists is dropped from the draft instead of
                // being shown.
                if (new File(draft.getImagePath()).exists()) {
                    this.imagePath = draft.getImagePath();
                    if (imageSize < 10) {
                        imageSize = MscTools.dip2px(activity, 60);
                    }
                    imageContainer.setVisibility(View.VISIBLE);
                    ImageLoader.displayInActivity(activity, imagePath, imagePreview, imageSize, imageSize);
                } else {
                    draft.setImagePath(null);
                }
            }
        }
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // The offline check comes before showLoading, so no progress indicator is left open when
        // nothing is sent.
        if (!UserSession.isNetworkConnected()) {
            ToastUtil.showToast(activity, "发送失败，请检查网络");
            return;
        }

        showLoading();
        String message = inputEditText.getText().toString().trim();
        requestParams.put("message", message);
        // Mentions are taken from the edit text's current spans, so deleted mentions are not sent.
        requestParams.put("aboutusers", inputEditText.getAllReturnStringList());
        // With no image, pic is removed and both cached paths are reset, so a later image counts
        // as new.
        if (StringUtils.isNullOrEmpty(this.imagePath)) {
            // 没有附件
            requestParams.remove("pic");
            this.localImagePath = null;
            this.uploadedImagePath = null;
        } else {
            // 有附件
            if (StringUtils.isNullOrEmpty(this.localImagePath) || StringUtils.isNullOrEmpty(this.uploadedImagePath)
                || !this.localImagePath.equals(this.imagePath)) {
                // A remote path is built only when none exists yet or the image changed. For
                // example, a first send with /a.jpg builds a path and sets pic; a retry after
                // failure with /a.jpg keeps that pic; switching to /b.jpg builds a new one.
                this.localImagePath = this.imagePath;
                // 这里默认给附件建立了一个阿里云URL
                this.uploadedImagePath = OssClientHolder.buildAttachmentPath(this.localImagePath, "comment");

                requestParams.put("pic", this.uploadedImagePath);
            }
        }


        // The whole map is posted, including the reply fields from the intent.
        MscHttp.postMap(activity, "comment_addComment", requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                submittedComment = JSON.parseObject(response, CommentListModle.class);
                // The comment is posted with the remote path first. The file upload starts only
                // after the server accepts the comment and is keyed by the new comment's cid.
                if (!StringUtils.isNullOrEmpty(localImagePath) && !StringUtils.isNullOrEmpty(uploadedImagePath)) {
                    submittedComment.local_picPath = localImagePath;
                    submittedComment.local_aliPath = uploadedImagePath;
                    submittedComment.local_state = "1";
                    OssUploadManager.getInstance().startUpload(localImagePath, uploadedImagePath, submittedComment.cid,
                                                               true);
                }
                ToastUtil.showToast(activity, "评论成功");
                // submitted must be true before finish(), which reads it to build the result and
                // the draft.
                submitted = true;
                finish();
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                // On failure the screen stays open with its text and image, so the user can retry;
                // the cached remote path is reused.
                hideProgress();
                ToastUtil.showToast(activity, msg);
            }
        });

    }

    @Override
    public void finish() {
        // Every call returns RESULT_OK, sent or not. The caller tells the two apart by the
        // "successed" extra.
        Intent resultIntent = new Intent();
        CommentListModle resultCommentListModle = null;
        String msg = inputEditText.getText().toString();

        // When sent, the parsed comment goes back as "modle". Otherwise the unsent text goes back
        // as "msg", with "[图片]" in front when an image is attached: "nice" with an image gives
        // "[图片]nice".
        if (submitted) {
            resultCommentListModle = submittedComment;
            if (resultCommentListModle != null) {
                resultIntent.putExtra("modle", resultCommentListModle);
            }
        } else if (StringUtils.isNullOrEmpty(imagePath)) {
            resultIntent.putExtra("msg", msg);
        } else {
            resultIntent.putExtra("msg", "[图片]" + msg);
        }


        resultIntent.putExtra("successed", submitted);
        resultIntent.putExtra("id", requestParams.get("id").toString());

        // Mentions still in the text go as JSON into both the result and the draft. With none, the
        // draft's mentions are cleared and no extra is added.
        List<HashMap<String, String>> aboutusers = inputEditText.getAllReturnStringList();
        if (aboutusers == null || aboutusers.isEmpty()) {
            draft.setAboutusers(null);
        } else {
            String aboutUsersStr = JSON.toJSONString(aboutusers);
            resultIntent.putExtra("aboutusers", aboutUsersStr);
            draft.setAboutusers(aboutUsersStr);
        }
        setResult(RESULT_OK, resultIntent);

        // 保存评论内容
        draft.setMessage(msg);
        // The draft keeps the untrimmed text and the current image path. saveCommentDraft also
        // receives the submitted flag.
        draft.setImagePath(imagePath);
        UserLocalCache.saveCommentDraft(submitted, draft);

        // The dim background is cleared before the slide-out animation starts.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        super.finish();
        overridePendingTransition(R.anim.anim_silent, R.anim.activity_bottom_out);

    }

    @Override
    protected boolean useImmersive() {
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any result, the keyboard reopens after 200 ms unless the emoji panel is showing.
        if (emojiPager.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessageDelayed(3, 200);
        }

        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null)
            return;

        // 1001 is the image selector request; only the first returned path is used.
        if (requestCode == 1001) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
            if (imagePaths == null || imagePaths.isEmpty())
                return;

            imagePath = imagePaths.get(0);
            if (imageSize < 10) {
                imageSize = MscTools.dip2px(activity, 60);
            }
            imageContainer.setVisibility(View.VISIBLE);
            ImageLoader.displayInActivity(activity, imagePath, imagePreview, imageSize, imageSize);

        } else if (requestCode == 1002) {
            // 1002 carries a chosen user. Both username and uid are needed, and avatar is only
            // stored in the history.
            String username = data.getStringExtra("username");
            String uid = data.getStringExtra("uid");
            String avatar = data.getStringExtra("avatar");
            if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(uid)) {
                return;
            }
            String usernameDecode = StringUtils.decodeName(username);

            // 判断是否@了
            if (inputEditText.getText().toString().contains("@" + usernameDecode + " "))
                return;
            // A user already mentioned as "@name " is ignored before this point. The item's author
            // and the current user are refused with a message.
            if (uid.equals(detailAuthorUid)) {
                ToastUtil.showToast(activity, "不能@作者");
                return;
            } else if (uid.equals(UserSession.getUid())) {
                ToastUtil.showToast(activity, "不能@自己");
                return;
            }

            // The history keeps the username as received, not the decoded form.
            UserLocalCache.saveAboutUserHistory(uid, username, avatar);

            HashMap<String, String> aboutuserMap = new HashMap<String, String>();
            aboutuserMap.put("username", usernameDecode);
            aboutuserMap.put("uid", uid);
            // The mention is inserted with the decoded name, which is the form the duplicate check
            // above looks for.
            inputEditText.insertMention(aboutuserMap);

        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.activity_comment_a:
            // 弹出被@人
            AboutUserActivity.start(activity, 0);
            break;

        case R.id.activity_comment_choosepic:// 选择用户图片
            ImageSelectorStarter.start(activity, 1001, true, 1, imagePath);
            break;

        case R.id.activity_comment_em:
            // The emoji button switches between the panel and the soft keyboard, and its icon
            // shows what the next tap will open.
            if (emojiPager.getVisibility() == View.VISIBLE) {
                emojiPager.setVisibility(View.GONE);
                emojiPagerDots.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.emoji_black);

                MscTools.showSoftKeyboard(inputEditText, activity);
            } else {
                // The keyboard is hidden first, and the panel is shown 200 ms later through
                // message 4.
                MscTools.hideSoftKeyboard(inputEditText, activity);
                // 延迟显示表情
                handler.sendEmptyMessageDelayed(4, 200);
                emojiButton.setImageResource(R.drawable.comment_keyboard_icon);

            }
            break;

        case R.id.activity_comment_img:
            // 查看图片
            PhotoViewDialog photoViewDialog = PhotoViewDialog.Factory.newInstance(imagePath, imagePreview);
            // The viewer gets the current local path and the preview view.
            photoViewDialog.show(getSupportFragmentManager(), null);
            break;

        case R.id.activity_comment_img_delete:
            // The path is cleared along with the preview, so the next submission removes pic.
            imagePreview.setImageBitmap(null);
            imagePath = null;
            imageContainer.setVisibility(View.GONE);
            break;

        case R.id.activity_comment_input:
            // Tapping the input while the emoji panel is open closes the panel and brings back the
            // keyboard.
            if (emojiPager.getVisibility() == View.VISIBLE) {
                emojiPager.setVisibility(View.GONE);
                emojiPagerDots.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.emoji_black);

                MscTools.showSoftKeyboard(inputEditText, activity);
            }
            break;

        case R.id.activity_comment_rootview:
            // Tapping outside the content closes the screen through finish(), which also saves the
            // draft.
            finish();
            break;

        case R.id.activity_comment_send:

            // Send is clickable only with non-empty text, as set by the text watcher.
            submitComment();

            break;

        default:
            break;
        }
    }
}
