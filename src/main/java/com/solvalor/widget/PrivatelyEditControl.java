/*
 * Implements a private-message composer: a text box that renders [em:name:] codes as inline asset
 * images, an emoji pager, a photo attachment button and a send button. Inflation calls
 * onFinishInflate, which binds the child views; setTarget then supplies the recipient uid and a
 * listener, and setReplyMessage optionally switches to replying to a given message. sendComment
 * validates the text, login state, recipient and keyword filter, compresses any attached photo to
 * a backup copy, and posts through ApiClient, resetting all input state on success. saveDraft and
 * getHistoryMessage persist and restore unsent text and the reply target through SharedPreferences
 * named after the class, and the static pending fields carry a picked photo from one instance of
 * the control to the next.
 */
package com.solvalor.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.module.core.XModuleInterface;
import com.module.core.XModuleManager;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.bean.PrivatelyMessage;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivatelyEditControl extends RelativeLayout implements View.OnClickListener {

    /**
     * Matches codes like [em:abc:]: the literal "[em:", one or more lowercase letters, then ":]".
     * The shortest possible match is 7 characters, which onBackspaceClick relies on.
     */
    static Pattern EMOJI_PATTERN = Pattern.compile("\\[em:[a-z]+:\\]");
    /**
     * Static, so a photo picked by onImagePicked outlives this instance; bindViews moves these
     * values into the new instance and nulls them, and a successful send or an image removal also
     * clears them.
     */
    public static Bitmap pendingBitmap = null;
    public static File pendingFile = null;
    ImageView cameraButton = null;
    ImageView expressionButton = null;
    EditText contentEdit = null;
    Button confirmButton = null;
    ViewPager expressionPager = null;
    ExpressionAdapter expressionAdapter = null;
    ImagePicker imagePicker = null;
    PrivatelyMessage replyMessage = null;
    File photoFile = null;
    BaseActivity activity = null;
    AssetManager assets = null;

    public PrivatelyEditControl(Context context)
    {
        this(context,null);
    }

    public PrivatelyEditControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to BaseActivity and its application to MSCApp, so the control can only
     * be created inside such an activity. Child views are not looked up here because they exist
     * only after inflation finishes.
     */
    public PrivatelyEditControl(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activity = (BaseActivity)context;
        assets = activity.getAssets();
        imagePicker = new ImagePicker(activity);
        app = (MSCApp)activity.getApplication();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding must wait until inflation has added the layout's children, since bindViews finds
        // each of them by id.
        bindViews();
    }

    public interface SendListener {
        void onSent();
    }
    MSCApp app = null;
    /**
     * Target uid for new conversations. sendComment sends to it when no reply is set, and
     * getHistoryMessage restores a draft only when it equals the saved uid, so setTarget must run
     * before either.
     */
    String defaultUid = null;
    SendListener sendListener = null;
    public void setTarget(String uid,SendListener sendListener){
        this.defaultUid = uid;
        this.sendListener = sendListener;
    }

    public void bindViews(){

        cameraButton = (ImageView) findViewById(R.id.lay_privately_edit_title_camera);
        expressionButton = (ImageView) findViewById(R.id.lay_privately_edit_title_expression);
        contentEdit = (EditText) findViewById(R.id.lay_privately_edit_title_content);
        confirmButton = (Button) findViewById(R.id.lay_privately_edit_title_confirm_button);
        expressionPager = (ViewPager) findViewById(R.id.lay_privately_edit_title_expression_layout);

        cameraButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Tapping the text box closes the emoji pager and puts back the emoji icon.
        contentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionPager.setVisibility(View.GONE);
                expressionButton.setImageResource(R.drawable.comment_expression_button);
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rescans the whole text and attaches an image span over each emoji
                // code; for "[em:abc:]" the name "abc" loads the asset emoji/abc.png. A code whose
                // asset cannot be opened stays as plain text.
                Matcher matcher = EMOJI_PATTERN.matcher(s.toString());

                while (matcher.find()) {
                    String emoji = matcher.group(0);
                    emoji = emoji.replace("[em:", "");
                    emoji = emoji.replace(":]", "");

                    InputStream is = null;
                    try {
                        is = assets.open("emoji/" + emoji + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (is != null) {
                        Drawable d = Drawable.createFromStream(is, emoji + ".png");
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Icon size in pixels is 50 on displays wider than 480 px and 37
                        // otherwise, so a 720 px wide screen gets 50 by 50 icons.
                        int wid;
                        // 根据不同屏幕做处理
                        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                        if (screenWidth > 480) {
                            wid = 50;
                        } else {
                            wid = 37;
                        }
                        d.setBounds(0, 0, wid, wid);
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

                        // Exclusive-exclusive bounds keep text typed right next to the code out of
                        // the span.
                        s.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
        });
        contentEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers a send, so one press sends once, and only
                // while the input method is active. Returning false leaves the event unconsumed
                // for the EditText.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                        expressionButton.setImageResource(R.drawable.comment_expression_button);

                        sendComment();
                    }
                }
                return false;
            }
        });

        // Takes over a photo picked into the static pending fields by an earlier instance, showing
        // its thumbnail and attaching its file, then clears the statics so it is consumed only
        // once.
        if(pendingBitmap != null)
        {
            cameraButton.setImageBitmap(pendingBitmap);
            pendingBitmap = null;
        }
        if(pendingFile != null)
        {
            photoFile = pendingFile;
            pendingFile = null;
        }
    }

    public int checkKeywordFilter(String content) {

        // Returns 0 when no KeywordFilter module is registered or the module accepts the text, and
        // -1 after showing a toast when it rejects it.
        XModuleInterface xmi = XModuleManager.find_module("KeywordFilter");
        if(xmi != null)
        {
            // Slot 0 is read back after execute as the module's error message; slots 1 to 5 pass
            // the cookie, the plug_sign setting, the uid, this control and the text.
            Object[] args = new Object[6];
            args[0] = null;
            args[1] = UserSession.getCookie();
            args[2] = UserSession.getSetting("plug_sign");
            args[3] = UserSession.getUid();
            args[4] = this;
            args[5] = content;

            int ret = xmi.execute(args);

            if(ret != 0){

                String err = (String)args[0];
                // A null or empty message falls back to a fixed generic error text.
                if(err == null || err.equals("")){
                    err = "您的输入有误,请重新输入!";
                }
                UiUtils.showToast(activity, err);
                return -1;
            }
        }

        return 0;
    }

    public void hideInput(){
        UiUtils.hideSoftInput(contentEdit, activity);
        expressionPager.setVisibility(View.GONE);
        expressionButton.setImageResource(R.drawable.comment_expression_button);
    }

    public void setReplyMessage(PrivatelyMessage item){
        setReplyMessage(item, false);
    }

    /**
     * With inited true the current text is kept, which getHistoryMessage needs right after it
     * restores the draft text; otherwise the box is cleared.
     */
    public void setReplyMessage(PrivatelyMessage item, boolean inited){
        String hintStr = null;
        contentEdit.requestFocus();
        UiUtils.showSoftInput(contentEdit, activity);

        if (item == null) {
            replyMessage = null;
            hintStr = "评论";
            UiUtils.showSoftInput(contentEdit, activity);

        } else {
            // Passing the message that is already the reply target toggles replying off: the reply
            // is cleared, the hint reverts and the keyboard is hidden. Any other message becomes
            // the target, and the hint names its user.
            if(replyMessage != null && item.pid != null && item.pid.equals(replyMessage.pid)){
                replyMessage = null;
                hintStr = "评论";
                UiUtils.hideSoftInput(contentEdit, activity);
            } else {
                replyMessage = item;
                hintStr = "回复[" + replyMessage.username + "]";
                UiUtils.showSoftInput(contentEdit, activity);
            }
        }
        contentEdit.setHint(hintStr);
        if(inited){
            return;
        }

        contentEdit.setText("");
    }

    /**
     * Writes a compressed copy of the image under a random UUID name with the source's extension
     * in the external-storage backup folder, so a.jpg becomes a UUID name ending in .jpg. If
     * compression throws FileNotFoundException, the trace is printed and the same path is still
     * returned.
     */
    public String copyToBackup(String path){
        String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/backup/";
        String backupPath = backupDir + UUID.randomUUID().toString();
        String suffix = ImageUtils.getExtension(path);
        backupPath += "." + suffix;
        try {
            ImageUtils.compressImage(path, backupPath, 800);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return backupPath;
    }

    public void sendComment() {

        if (contentEdit == null) {
            UiUtils.showToast(activity, "内容不能为空!");
            return;
        }

        String commentString = contentEdit.getText().toString().trim();
        // Straight single quotes are swapped for a typographic quote before filtering and sending.
        commentString = commentString.replace("'", "‘");
        if (StringUtils.isEmpty(commentString)) {
            UiUtils.showToast(activity, "内容不能为空!");
            return;
        }

        String uid = UserSession.getUid();
        // When not logged in, the login screen opens and the send is dropped; the text stays in
        // the box.
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }

        // Only a new conversation set up through setTarget is checked for messaging oneself;
        // replies skip this check.
        if(sendListener != null && replyMessage == null && defaultUid.equals(uid))
        {
            UiUtils.showToast(activity, "不能给自己发私信!");
            return;
        }

        // The compressed backup copy, not the picked file, is what gets uploaded; a picked file
        // that no longer exists means no photo is sent.
        File photo = null;
        if (photoFile != null && photoFile.exists()) {
            String photoPath = copyToBackup(photoFile.getPath());
            photo = new File(photoPath);
        }

        if (checkKeywordFilter(commentString) != 0) {
            return;
        }

        activity.showProgressDialog(getContext(), null, "发送中,请稍后...");

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object result) {

                // The server result is parsed as an integer and any value above 0 counts as
                // success; an unparsable result stays 0 and is reported as failure, so "12"
                // succeeds and "error" fails.
                int ret = 0;
                try {
                    ret = Integer.valueOf(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret > 0) {
                    UiUtils.showToast(activity, "发送成功!");
                    // Success resets the reply target, text, hint and camera icon, and both the
                    // instance and the static photo state, before notifying the listener.
                    replyMessage = null;

                    contentEdit.setText("");
                    contentEdit.setHint("评论");
                    cameraButton.setImageResource(R.drawable.comment_camera_button);

                    photoFile = null;
                    pendingFile = null;
                    pendingBitmap = null;
                    if(sendListener != null){
                        sendListener.onSent();
                    }
                } else {
                    UiUtils.showToast(activity, "发送失败!");
                }

                // The progress dialog shown before the request is dismissed on both the success
                // and the failure path.
                activity.dismissProgressDialog();
            }

            @Override
            public void onFailure(int index) {
                UiUtils.showToast(activity, "网络超时，请稍后重试...");
                activity.dismissProgressDialog();
            }
        };

        String senderUid = UserSession.getUid();

        String tuid = null;
        String pid;
        // A reply goes to the replied message's pid and author uid; a new message uses pid "0" and
        // the setTarget uid.
        if (replyMessage != null) {
            pid = replyMessage.pid;
            tuid = replyMessage.uid;
        } else {
            pid = "0";
            tuid = defaultUid;
        }

        ApiClient.sendPrivateMessage(activity, pid, senderUid, commentString, photo, tuid, callback);
    }

    public void onImagePicked(int requestCode, int resultCode, Intent data)
    {
        // The picker result becomes the attachment, and a thumbnail decoded from it goes into the
        // static pending fields as well as onto the camera button, so a later instance's bindViews
        // can take both over.
        photoFile = imagePicker.handleActivityResult(requestCode, resultCode, data);
        if (photoFile != null && photoFile.exists()) {
            try {
                pendingFile = photoFile;
                pendingBitmap = ImageUtils.decodeBitmap(photoFile
                        .getPath(), 128, 128);
                cameraButton.setImageBitmap(pendingBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.lay_privately_edit_title_camera:
            {
                UiUtils.hideSoftInput(v, activity);

                // With no photo, the chooser opens without a callback. With a photo attached, the
                // callback lets the chooser remove it, which clears the instance and static photo
                // state and restores the camera icon.
                if (photoFile == null) {
                    imagePicker.showChooser(null, false);
                } else {
                    ImagePicker.ImagePickerCallback callback = new ImagePicker.ImagePickerCallback() {
                        @Override
                        public void onImageRemoved() {
                            photoFile = null;
                            pendingFile = null;
                            pendingBitmap = null;
                            cameraButton.setImageResource(R.drawable.comment_camera_button);
                        }
                    };

                    imagePicker.showChooser(callback, false);
                }
                break;
            }
            case R.id.lay_privately_edit_title_expression:
            {
                // The emoji button toggles between the pager and the keyboard, and its icon always
                // shows the input that the next tap switches to.
                if (expressionPager.getVisibility() == View.VISIBLE) {

                    expressionPager.setVisibility(View.GONE);
                    expressionButton.setImageResource(R.drawable.comment_expression_button);
                    UiUtils.showSoftInput(contentEdit, activity);
                    contentEdit.requestFocus();
                } else {
                    UiUtils.hideSoftInput(contentEdit, activity);

                    expressionButton.setImageResource(R.drawable.comment_keyboard_button);
                    // The pager is shown 100 ms after the keyboard hide request rather than at
                    // once.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showExpressionPanel();
                        }
                    }, 100);
                }

                break;
            }
            case R.id.lay_privately_edit_title_confirm_button:
            {
                UiUtils.hideSoftInput(v, activity);
                // Sending first closes the keyboard and emoji pager and resets the emoji icon.
                if (expressionPager.getVisibility() == View.VISIBLE) {
                    expressionPager.setVisibility(View.GONE);
                }
                expressionButton.setImageResource(R.drawable.comment_expression_button);
                sendComment();
                break;
            }

            default:
                break;
        }
    }

    /**
     * The adapter is created on the first show only and reused afterwards.
     */
    public void showExpressionPanel() {

        expressionPager.setVisibility(View.VISIBLE);
        if (expressionPager.getAdapter() == null) {
            expressionAdapter = new ExpressionAdapter();
            expressionPager.setAdapter(expressionAdapter);
        }
    }

    /**
     * Inserts the code for id as [em:code:] at the cursor and moves the cursor after it; for
     * "ab|cd" with code "x" the text becomes "ab[em:x:]cd" with the cursor at 9. setText also
     * reruns afterTextChanged, which turns the code into an image.
     */
    private void insertEmoji(int id) {

        String emoji = CommentEditControl.makeEmojiCode(id);

        int offset = contentEdit.getSelectionStart();
        String oldMsg = contentEdit.getText().toString();
        String oldMsg1 = oldMsg.substring(0, offset);
        String oldMsg2 = "";
        // Text after the cursor is kept only when the cursor is not at the end.
        if (oldMsg1.length() < oldMsg.length()) {
            oldMsg2 = oldMsg.substring(offset, oldMsg.length());
        }

        contentEdit.setText(oldMsg1 + "[em:" + emoji + ":]" + oldMsg2);
        offset = (oldMsg1 + "[em:" + emoji + ":]").length();
        contentEdit.setSelection(offset);
    }

    /**
     * Saves the trimmed text, the target uid, the time and a flattened copy of the reply message.
     * Empty text instead clears the whole preferences file, so no stale draft remains.
     */
    public void saveDraft(){

        if(activity == null){
            return;
        }
        String content = "";
        if(contentEdit != null){
            content = contentEdit.getText().toString().trim();
        }

        SharedPreferences saved = activity.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saved.edit();
        if(StringUtils.isEmpty(content)){
            editor.clear();
            editor.apply();
            return;
        }

        editor.putString("content", content);
        editor.putString("_default_uid", defaultUid);
        editor.putLong("save_time", System.currentTimeMillis());
        // True means there is no reply target, which getHistoryMessage reads back as a new
        // message.
        editor.putBoolean("_comment_item_IsNull", replyMessage == null ? true : false);

        if(replyMessage != null){
            editor.putString("pid", replyMessage.pid);
            editor.putString("message", replyMessage.message);
            editor.putString("ptime", replyMessage.ptime);
            editor.putString("uid", replyMessage.uid);
            editor.putString("pic", replyMessage.pic);
            editor.putString("username", replyMessage.username);
            editor.putString("avatar", replyMessage.avatar);
            editor.putInt("isreply", replyMessage.isreply);
            editor.putString("ruid", replyMessage.ruid);
            editor.putString("rusername", replyMessage.rusername);
            editor.putString("rmessage", replyMessage.rmessage);
            editor.putLong("_datetime", replyMessage._datetime);
        }

        editor.apply();
    }

    public void getHistoryMessage(){

        if(activity == null){
            return;
        }

        if(contentEdit == null){
            return;
        }

        SharedPreferences saved = activity.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        long saved_time = saved.getLong("save_time", 0);
        // Drafts older than one hour (3,600,000 ms) are ignored; with no saved time, the default 0
        // makes the draft count as expired.
        if(System.currentTimeMillis() > saved_time + 1*60*60*1000){
            return;
        }

        String content = saved.getString("content", "");
        if(StringUtils.isEmpty(content)){
            return;
        }

        String uid = saved.getString("_default_uid", "");
        // A draft is restored only for the same target uid it was saved with.
        if(StringUtils.isEmpty(uid) || !uid.equals(defaultUid)){
            return;
        }

        PrivatelyMessage comment = null;
        boolean isNewComment = saved.getBoolean("_comment_item_IsNull", true);
        if(!isNewComment){
            comment = new PrivatelyMessage();
            comment.pid = saved.getString("pid", "");
            comment.message = saved.getString("message", "");
            comment.ptime = saved.getString("ptime", "");
            comment.uid = saved.getString("uid", "");
            comment.pic = saved.getString("pic", "");
            comment.username = saved.getString("username", "");
            comment.avatar = saved.getString("avatar", "");
            comment.isreply = saved.getInt("isreply", 0);
            comment.ruid = saved.getString("ruid", "");
            comment.rusername = saved.getString("rusername", "");
            comment.rmessage = saved.getString("rmessage", "");
            comment._datetime = saved.getLong("_datetime", 0l);
        }

        // do show!
        contentEdit.setText(content);
        // The text is set before this call, and inited true stops it from being cleared; the hint
        // and keyboard follow the restored reply state.
        setReplyMessage(comment, true);
    }

    /**
     * Pager of two emoji pages; each page is created once, and its clicks come back through the
     * listener methods below.
     */
    class ExpressionAdapter extends PagerAdapter implements ExpressionControl.OnExpressionListener {

        List<ExpressionControl> controls = new ArrayList<>();

        public ExpressionAdapter() {
            ExpressionControl expressionControl0 = new ExpressionControl(getContext());
            // The first page gets emojis 1 to 23, the second 24 to 33.
            expressionControl0.addEmojis(1, 23);
            expressionControl0.set_notify_listener(this);
            controls.add(expressionControl0);

            ExpressionControl expressionControl1 = new ExpressionControl(getContext());
            expressionControl1.addEmojis(24, 33);
            expressionControl1.set_notify_listener(this);
            controls.add(expressionControl1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // pairs each page with its key.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {

            return controls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Pages are removed by index but stay in the list, so instantiateItem can add the same
            // view again.
            container.removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ExpressionControl control = controls.get(position);
            container.addView(control);

            return control;
        }

        @Override
        public void onEmojiClick(int id, int res) {
            // The res value, not id, is what becomes the inserted code.
            insertEmoji(res);
        }

        @Override
        public void onBackspaceClick() {
            String _str = contentEdit.getText().toString();
            int position = contentEdit.getSelectionStart();
            // Nothing is deleted when the cursor is at the start.
            if (position <= 0) {
                return;
            }

            String _str1 = _str.substring(0, position);
            String _str2 = _str.substring(position, _str.length());
            String _target = null;
            // If an emoji code ends exactly at the cursor, the whole code is deleted, otherwise
            // one character is; "hi[em:ab:]" with the cursor at 10 becomes "hi" with the cursor at
            // 2, while "hi" with the cursor at 2 becomes "h". Seven is the shortest code length,
            // so shorter prefixes skip the regex.
            if (_str1.length() >= 7) {
                Matcher matcher = EMOJI_PATTERN.matcher(_str1);

                while (matcher.find()) {
                    String emoji = matcher.group(0);
                    if (matcher.end() == _str1.length()) {
                        _str1 = _str1.substring(0, _str1.length() - emoji.length());
                        _target = _str1;
                        break;
                    }
                }
            }

            if (_target == null) {
                _str1 = _str1.substring(0, _str1.length() - 1);
                _target = _str1;
            }

            contentEdit.setText(_target + _str2);
            contentEdit.setSelection(_target.length());
        }
    }
}
