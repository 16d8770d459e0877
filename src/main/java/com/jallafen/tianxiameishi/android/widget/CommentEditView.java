/*
 * An input bar for comments that collects text, emoji markers of the form [em:N:] and an optional
 * picture, then posts them as a file upload to the comment API. onFinishInflate binds the child
 * views and sends their clicks to onClick. setTarget supplies the id, type and CommentCallback
 * used when sending. handleActivityResult must be forwarded from the hosting activity so a picked
 * picture lands in picFile. replyTo holds the comment being answered; setReplyTarget toggles it
 * and submitComment sends it with the message. The emoji panel is a ViewPager whose adapter is
 * created the first time the panel is shown.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.TempletActivity;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.utils.ChoosePictureUtils;
import com.jallafen.tianxiameishi.android.utils.HttpFileUpTool;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 评论编辑视图
 */
public class CommentEditView extends RelativeLayout implements OnClickListener{

	TempletActivity activity;
	MyApplication app;
	
	ImageView expressionButton;
	ImageView imageButton;
	Button sendButton;
	EditText editText;
	CommentCallback callback;
	String targetId;
	String targetType;
	RelativeLayout layout;
	/**
	 * The last picture chosen. It is attached to the upload only if the file still exists.
	 */
	File picFile;
	
	/**
	 * Read through the keys id, uid, author and message. Null means a plain comment rather than a
	 * reply.
	 */
	HashMap<String, String> replyTo;

	/**
	 * Matches the markers written by insertExpression, such as "[em:12:]".
	 */
	static Pattern EMOJI_PATTERN = Pattern.compile("\\[em:\\d+:\\]");
	ExpressionAdapter expressionAdapter;
	ViewPager expressionPager;
	ChoosePictureUtils picChooser;
	AssetManager assets;
	LoginChecker loginChecker;

	static int EXPRESSION_COUNT = 33;
	static int PAGE_SIZE_A = 6;
	static int PAGE_SIZE_B = 4;
	

	public CommentEditView(Context context) {
		this(context, null);
		
	}

	public CommentEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Throws ClassCastException unless the view is hosted in a TempletActivity, which supplies
		// the progress dialog, the application and the assets.
		activity = (TempletActivity) context;
		app = (MyApplication) activity.getApplication();
		
		picChooser = new ChoosePictureUtils(activity);
		assets = activity.getAssets();
		
		loginChecker = new LoginChecker(activity);
	}

	/**
	 * 在光标处插入表情标记
	 */
	static void insertExpression(CommentEditView view, int index) {
		int selectionStart = view.editText.getSelectionStart();
		String text = view.editText.getText().toString();
		String before = text.substring(0, selectionStart);
		// Example: text "ab", cursor 1, index 5 gives before "a" and after "b", so the result is
		// "a[em:5:]b". With the cursor at the end, after is empty.
		String after = before.length() < text.length() ? text.substring(selectionStart, text.length()) : "";
		view.editText.setText(before + "[em:" + index + ":]" + after);
		// Puts the cursor just after the inserted marker, at position 8 in the example above.
		view.editText.setSelection((before + "[em:" + index + ":]").length());
	}

	/**
	 * 选择图片回调
	 */
	public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The chooser's result replaces any earlier choice, including with null.
		picFile = picChooser.onActivityResult(requestCode, resultCode, data);
		if (null != picFile && picFile.exists()) { // 如果用户选择了文件
			try {
				// The picture is decoded at the button's current size as a thumbnail. If the file
				// is missing, the exception is only logged and the old image stays.
				imageButton.setImageBitmap(BitmapUtils.optimizeBitmap(picFile.getPath(), imageButton.getWidth(), imageButton.getHeight()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置视图目标
	 */
	public final void setTarget(String targetId, String targetType, CommentCallback callback) {
		this.targetId = targetId;
		this.targetType = targetType;
		this.callback = callback;
	}
	
	/**
	 * 提交评论
	 */
	public final void submitComment(String targetId, String targetType, HashMap<String, String> replyTo) {
		// Whitespace-only input counts as empty, but the text is sent untrimmed.
		if (null != editText && !editText.getText().toString().trim().equals("")) { // 如果用户没有输入评论，则提示
			activity.showProgressDialog();

			HashMap<String, String> parames = new HashMap<String, String>();
			parames.put("id", targetId);
			// A type of "recipe" becomes "recipeid".
			parames.put("idtype", targetType + "id");
			parames.put("sid", app.userInfo.getSid());

			// id, idtype and sid go into the URL query, while the message and reply fields go into
			// the posted form.
			String url = ApiClient.buildUrl(activity, "?ac=osrecipe&op=addcomment", parames);

			// 评论内容
			HashMap<String, String> textNameValuePairs = new HashMap<String, String>();
			textNameValuePairs.put("message", editText.getText().toString());
			if( replyTo != null ){
				// Reply fields are copied straight from the replyTo map, so a missing key becomes
				// a null value.
				textNameValuePairs.put("cid", replyTo.get("id"));
				textNameValuePairs.put("cuid", replyTo.get("uid"));
				textNameValuePairs.put("cuname", replyTo.get("author"));
				textNameValuePairs.put("cmessage", replyTo.get("message"));
			}
			textNameValuePairs.put("befrom", "msc_android");

			HashMap<String, File> fileNameValuePairs = new HashMap<String, File>();
			if( null != picFile && picFile.exists() ){
				fileNameValuePairs.put("pic", picFile);
			}
			
			// UploadCallback receives this view together with the same target and reply values.
			HttpFileUpTool.post(url, textNameValuePairs, fileNameValuePairs, new UploadCallback(this, targetId, targetType, replyTo));
		} else {
			ToastUtil.showTextToast(activity, "评论内容不能为空");
		}
	}
	
	public final void setReplyTarget(HashMap<String, String> target){ // 设置回复的对象
		String hitstr;
		// Focus and the keyboard are requested on every call; the cancel branch below then hides
		// the keyboard again.
		editText.requestFocus();
		AndroidUtils.showSoftInput(editText, activity);
		if( target == null ){
			replyTo = null;
			hitstr = "评论";
			// 显示出输入法
			AndroidUtils.showSoftInput(editText, activity);
		} else{
			// The same reply is recognized only by author name, so choosing the same author again
			// cancels reply mode.
			if( replyTo != null && target.get("author") != null
					&& target.get("author").equals(replyTo.get("author")) ){ // 点击的是同一个回复，即取消
				replyTo = null;
				hitstr = "评论";
				AndroidUtils.hideSoftInput(editText, activity);
			} else{ // 设置回复对象
				replyTo = target;
				hitstr = "回复" + replyTo.get("author");
				// 显示出输入法
				AndroidUtils.showSoftInput(editText, activity);
			}
		}
		// The text is cleared on every call, so any half-written comment is dropped when the
		// target changes.
		editText.setText("");
		editText.setHint(hitstr);
	}

	public final boolean hideExpressionPanel() {
		// Returns true only when the panel was visible and has now been hidden.
		if (expressionPager.getVisibility() == View.VISIBLE) {
			expressionPager.setVisibility(View.GONE);
			expressionButton.setImageResource(R.drawable.comment_expression_button);
			return true;
		}
		return false;
	}
	
	public final void showExpressionPanel() {
		expressionPager.setVisibility(View.VISIBLE);
		// The adapter is created once and reused on later showings.
		if (expressionPager.getAdapter() == null) {
			expressionAdapter = new ExpressionAdapter(this);
			expressionPager.setAdapter(expressionAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pai_recipe_comment_edit_image: // 选择图片
			AndroidUtils.hideSoftInput(v, activity);
			// With no picture yet the chooser gets a null callback; once one is chosen it gets a
			// PicPickCallback for this view.
			if( null == picFile ){
				picChooser.doChoosePicture(null);
			}else{
				picChooser.doChoosePicture(new PicPickCallback(this));
			}
			break;

		case R.id.pai_recipe_comment_edit_expression_button: // 显示或隐藏表情
			if (expressionPager.getVisibility() == View.VISIBLE) {
				expressionPager.setVisibility(View.GONE);
				expressionButton.setImageResource(R.drawable.comment_expression_button);
				AndroidUtils.showSoftInput(editText, activity);
				editText.requestFocus();
			} else {
				AndroidUtils.hideSoftInput(editText, activity);
				expressionButton.setImageResource(R.drawable.comment_jianpan_button);
				// The keyboard is asked to hide first, and ShowKeyboardTask runs 100 ms later
				// through a handler on the current thread.
				new Handler().postDelayed(new ShowKeyboardTask(this), 100);
			}

			break;

		case R.id.pai_recipe_comment_edit_button: // 提交评论
			AndroidUtils.hideSoftInput(v, activity);
			// Before sending, the emoji panel is closed and its button icon reset.
			if (expressionPager.getVisibility() == View.VISIBLE) {
				expressionPager.setVisibility(View.GONE);

			}
			expressionButton.setImageResource(R.drawable.comment_expression_button);
			// A null sid is treated as an expired login, so the login dialog is shown and nothing
			// is sent.
			if( app.userInfo.getSid() == null ) { // 登陆过期
				loginChecker.showLoginDialog();
            } else {
            	submitComment(targetId, targetType, replyTo);
            }
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		layout = (RelativeLayout) findViewById(R.id.pai_recipe_comment_edit_layout);
		imageButton = (ImageView) findViewById(R.id.pai_recipe_comment_edit_image);
		expressionButton = (ImageView) findViewById(R.id.pai_recipe_comment_edit_expression_button);
		sendButton = (Button) findViewById(R.id.pai_recipe_comment_edit_button);
		editText = (EditText) findViewById(R.id.pai_recipe_comment_edit_text);
		expressionPager = (ViewPager) findViewById(R.id.pai_recipe_comment_expresstion_layout);
		
		expressionButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// Clicks and edits in the text field go to FocusClickListener and CommentTextWatcher, each
		// given this view.
		editText.setOnClickListener(new FocusClickListener(this));
        editText.addTextChangedListener(new CommentTextWatcher(this));
	}
		
}
