/*
 * A comment input bar where the user types text with bracketed emoji tokens, shown as inline
 * images, and can attach one photo before posting a comment or a reply on an item of one of five
 * content types. The host calls setTarget to fix the target id, type and callback, and inflation
 * wires the views through initViews. The confirm button runs postComment, which validates the
 * text, runs the keyword filter, makes a compressed copy of the photo and then calls the ApiClient
 * method that matches the source type. The static pendingBitmap and pendingFile carry a picked
 * photo over to the next instance that is inflated. saveDraft and getHistoryMessage store the text
 * and reply target in SharedPreferences and restore them only within an hour and only for the same
 * target.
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
import android.text.Spannable;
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
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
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

/**
 * 评论编辑框封装类
 *
 */
public class CommentEditControl extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Matches tokens such as "[em:ag:]", with lowercase letters between "[em:" and ":]". The text
	 * watcher and onBackspaceClick both depend on it, so codes made by makeEmojiCode must fit this
	 * shape.
	 */
	static Pattern emojiPattern = Pattern.compile("\\[em:[a-z]+:\\]"); // 查找emoji表情正则表达式

	/**
	 * Static, so every instance in the process shares it. onActivityResult sets it, initViews of a
	 * newly inflated control takes it and clears it, and a successful post or a photo removal also
	 * clears it.
	 */
	public static Bitmap pendingBitmap = null; // 暂存状态，供新建的编辑框恢复
	public static File pendingFile = null; // 暂存状态，供新建的编辑框恢复
	
	ImageView cameraButton = null; // 相机按钮
	ImageView expressionButton = null; // 表情按钮
	EditText contentEdit = null; // 编辑框
	Button confirmButton = null; // 提交按钮
	ViewPager expressionPager = null; // 表情选择面板
	ExpressionPagerAdapter expressionAdapter = null; // 面板控制适配器
	ImagePicker imagePicker = null;

	/**
	 * Null means a plain comment, and otherwise postComment sends this item's cid, authorid,
	 * author and message as reply fields.
	 */
	CommentListItemBean replyTo = null; // 回复对象
	/**
	 * Sent as ccid when not replying, and used by getHistoryMessage to match a draft.
	 */
	String ownerUid = null; // 内容作者ID
	/**
	 * Points at the picked original. postComment never uploads this file itself, only a compressed
	 * copy made by backupImage.
	 */
	File photoFile = null; // 要上传的照片文件
	
	BaseActivity activity = null; // 界面容器对象
	AssetManager assets = null; // 资源管理器
	MSCApp app = null; // 应用对象
	
	String targetId = null; // 被评论对象ID
	/**
	 * Compared exactly against five literals in postComment. Any other value sends no request.
	 */
	String sourceType = null; // 被评论内容类型：recipe、report、pai、blog、goods

	OnCommentPostedListener postedCallback = null; // 评论提交完毕回调
	
	/**
	 * 用于设置回复对象信息并定位焦点到输入框
	 * @param keepText 是否保留原有内容
	 */
	public void setReplyTo(CommentListItemBean reply, String _owner_uid, boolean keepText) {
		contentEdit.requestFocus();
		ownerUid = _owner_uid;
		String hint = "评论"; // 默认使用"评论"提示
		// Three cases: null clears the reply. A reply whose author matches the current target's
		// author toggles the reply off and hides the keyboard. Any other item becomes the new
		// target. Example: while replying to "Ann", passing another item by "Ann" resets the hint
		// to "评论".
		if (reply == null) {
			replyTo = null;
		} else if (replyTo != null && reply.author != null && reply.author.equals(replyTo.author)) {
			replyTo = null;
			UiUtils.hideSoftInput(contentEdit, activity);
		} else {
			replyTo = reply;
			hint = "回复[" + replyTo.author + "]";
			UiUtils.showSoftInput(contentEdit, activity);
		}
		contentEdit.setHint(hint);
		// getHistoryMessage passes true because it has already put the restored text into the
		// field.
		if (!keepText) {
			contentEdit.setText("");
		}
	}
	
	/**
	 * 用于设置回复对象信息并定位焦点到输入框
	 */
	public void setReplyTo(CommentListItemBean reply, String _owner_uid) {
		setReplyTo(reply, _owner_uid, false);
	}
	
	public CommentEditControl(Context context) {
		this(context, null);
	}

	public CommentEditControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentEditControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a BaseActivity, or this cast throws a ClassCastException.
		activity = ((BaseActivity) context);
		assets = activity.getAssets();
		imagePicker = new ImagePicker(activity);
		app = (MSCApp) activity.getApplication();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views exist only after inflation. Methods that touch contentEdit or
		// expressionPager need this call to have run first.
		initViews();
	}
	
	/**
	 * 设置评论的对象ID，类型，以及评论成功后的回调
	 */
	public void setTarget(String targetId, String sourceType, OnCommentPostedListener callback) {
		this.targetId = targetId;
		this.sourceType = sourceType;
		postedCallback = callback;
	}

	public void initViews() { // 初始化界面
		cameraButton = (ImageView) findViewById(R.id.lay_comment_edit_title_camera);
		expressionButton = (ImageView) findViewById(R.id.lay_comment_edit_title_expression);
		contentEdit = (EditText) findViewById(R.id.lay_comment_edit_title_content);
		confirmButton = (Button) findViewById(R.id.lay_comment_edit_title_confirm_button);
		expressionPager = (ViewPager) findViewById(R.id.lay_comment_edit_title_expression_layout);
		
		cameraButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// Tapping the text field closes the emoji panel and puts the emoji icon back on its toggle
		// button.
		contentEdit.setOnClickListener(new OnClickListener() { // 点中输入框自动隐藏表情面板
			@Override
			public void onClick(View v) {
				expressionPager.setVisibility(View.GONE);
				expressionButton.setImageResource(R.drawable.comment_expression_button);
			}
		});
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Rescans the whole text on every change and puts an image span over each token,
				// so setText calls elsewhere are rendered again without extra work. If an asset is
				// missing, the IOException is only logged and the token stays as plain text.
				Matcher tokenMatcher = emojiPattern.matcher(s.toString());
				while (tokenMatcher.find()) {
					String emoji = tokenMatcher.group(0).replace("[em:", "").replace(":]", "");
					InputStream imageStream = null; // 找到emoji图片替换
					try {
						// Example: the token "[em:ag:]" loses its "[em:" and ":]" and loads
						// "emoji/ag.png" from assets.
						imageStream = assets.open("emoji/"+emoji+".png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if ( imageStream != null ) {
						Drawable emojiDrawable = Drawable.createFromStream(imageStream, emoji+".png");
						try {
							imageStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Each emoji is drawn at 37 px square, or at 50 px when the display is
						// wider than 480 px.
						int pixelSize = 37; // 适应不同分辨率
						if ( activity.getWindowManager().getDefaultDisplay().getWidth() > 480 )
							pixelSize = 50;
						emojiDrawable.setBounds(0, 0, pixelSize, pixelSize);
						s.setSpan( // 给文字加上图片
								new ImageSpan(emojiDrawable, ImageSpan.ALIGN_BOTTOM),
								tokenMatcher.start(), tokenMatcher.end(), 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// The check is for equality, so the toast appears only when the length is exactly
				// 200.
				if (contentEdit.getText().toString().length() == 200)
					UiUtils.showToast(activity, "最多输入200字！");
			}
		});
		//软键盘事件
		contentEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int key, KeyEvent e) {
				// Hides the keyboard when Enter is released. Returning false still lets the
				// EditText handle the key itself.
				if(e.getAction() == KeyEvent.ACTION_UP &&  key == KeyEvent.KEYCODE_ENTER){
					InputMethodManager imm= (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE );
					if(imm.isActive()){
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					
				}
				return false;
			}
		} );
		// Restores a photo picked while an earlier instance was showing. Both statics are cleared,
		// so only the first control inflated afterwards picks them up.
		if ( pendingBitmap != null ) { // 查询未发送的图片并加载到按钮
			cameraButton.setImageBitmap(pendingBitmap);
			pendingBitmap = null;
		}
		if ( pendingFile != null ) { // 有未发送的图片
			photoFile = pendingFile;
			pendingFile = null;
		}
	}

	public void hideExpressionPanel() {
		UiUtils.hideSoftInput(contentEdit, activity);
		expressionPager.setVisibility(View.GONE);
		expressionButton.setImageResource(R.drawable.comment_expression_button);
	}
	
	/**
	 * 提交完毕回调事件声明
	 *
	 */
	public static interface OnCommentPostedListener {
		public void onPosted();
	}
	
	/**
	 * Writes a compressed copy under external storage, with 800 passed as the size limit. The UUID
	 * file name means each call makes a new file. The path is returned even when compression threw
	 * FileNotFoundException, so that file may not exist.
	 */
	public String backupImage(String originUrl) { // 备份图片（最大800px，自动生成文件名）
		String backupPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/recipebox/recipebox/backup/";
		String filename = UUID.randomUUID().toString()+".jpg"; 
		String backupFullName = backupPath + filename;
		try {
			ImageUtils.compressImage( // 备份长800的图片
					originUrl,
					backupFullName,
					800);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return backupFullName;
	}
	
	public void postComment(String _post_id) { // 发表评论
		if ( contentEdit == null ) {
			UiUtils.showToast(activity, "评论内容不能为空");
			return;
		}
		String content = contentEdit.getText().toString().trim();
		// Every ASCII apostrophe becomes a full-width quote mark before the empty check and the
		// upload.
		content = content.replace("'", "‘");
		if ( StringUtils.isEmpty(content) ) {
			UiUtils.showToast(activity, "评论内容不能为空");
			return;
		}
		String userId = UserSession.getUserId();
		// Users who are not logged in are sent to the login screen, and the text stays in the
		// field.
		if ( !UserSession.isLoggedIn() ) { // 未登录
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return;
		}
		String token = UserSession.getToken();
		File uploadFile = null;
		// A photo is sent only if its file still exists when posting. Otherwise uploadFile stays
		// null.
		if ( photoFile != null && photoFile.exists() ) {
			String backupPath = backupImage(photoFile.getPath());
			uploadFile = new File(backupPath);
		}
		// The keyword filter runs after the backup copy is written, so a rejected comment still
		// leaves that copy on storage.
		if ( checkKeyword(content) != 0 )
			return;
		
		// For a plain comment these stay empty and ccid is the content owner. When replying, all
		// four come from replyTo.
		String cid = "";
		String ccid = ownerUid;
		String cuname = "";
		String pcontent = "";
		if ( replyTo != null ) {
			cid = replyTo.cid;
			ccid = replyTo.authorid;
			cuname = replyTo.author;
			pcontent = replyTo.message;
		}
		
		activity.showProgressDialog(getContext(), null, "评论中,请稍后...");
		ResultCallback callBack = new ResultCallback() {
			@Override
			public void onSuccess(Object value) {
				int result = 0;
				try {
					// The server value must parse as an integer. A null or non-numeric value is
					// caught and leaves result at 0, which counts as a failure.
					result = Integer.valueOf( value.toString() );
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the result 1 clears the reply, text, hint, photo and both statics before
				// the posted callback runs. Any other value leaves the input as it was so the user
				// can retry.
				if (result == 1) {
					UiUtils.showToast(activity, "评论成功");
					replyTo = null;
					contentEdit.setText("");
					contentEdit.setHint("评论");
					cameraButton.setImageResource(R.drawable.comment_camera_button);
					photoFile = null;
					pendingFile = null;
					pendingBitmap = null;
					if ( postedCallback != null ) // 回调
						postedCallback.onPosted();
				} else {
					UiUtils.showToast(activity, "评论失败");
				}
				activity.dismissProgressDialog();
			}

			@Override
			public void onFailure(int errorCode) {
				UiUtils.showToast(activity, "网络超时，请稍后重试...");
				activity.dismissProgressDialog();
			}
		};
		// The recipe, pai and goods calls pass one extra empty string before the callback, and the
		// report and blog calls do not.
		if ( "recipe".equals(sourceType) ) {
			ApiClient.postRecipeComment(activity, _post_id, userId, token, uploadFile, content, cid, ccid, cuname, pcontent, UserSession.getClientId(), "", callBack);
		} else if ( "report".equals(sourceType) ) {
			ApiClient.postReportComment(activity, _post_id, userId, token, uploadFile, content, cid, ccid, cuname, pcontent, UserSession.getClientId(), callBack);
		} else	if ( "pai".equals(sourceType) ) {
			ApiClient.postPaiComment(activity, _post_id, userId, token, uploadFile, content, cid, ccid, cuname, pcontent, UserSession.getClientId(), "", callBack);
		} else if ( "blog".equals(sourceType) ) {
			ApiClient.postBlogComment(activity, _post_id, userId, token, uploadFile, content, cid, ccid, cuname, pcontent, UserSession.getClientId(), callBack);
		} else if ( "goods".equals(sourceType) ) {
			ApiClient.postGoodsComment(activity, _post_id, userId, token, uploadFile, content, cid, ccid, cuname, pcontent, UserSession.getClientId(), "", callBack);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { // 取得拍照或选择的图片
		// photoFile takes the picker's result as it is, so a null result also drops any photo
		// picked earlier.
		photoFile = imagePicker.handleActivityResult(requestCode, resultCode, data);
		if ( photoFile != null && photoFile.exists() ) {
			try {
				pendingFile = photoFile;
				// Makes a 128 by 128 thumbnail for the camera button and keeps it static so the
				// next inflated control can show it.
				pendingBitmap = ImageUtils.decodeThumbnail(photoFile.getPath(), 128, 128);
				cameraButton.setImageBitmap(pendingBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param content
	 *  过滤返回0为通过，-1为未通过
	 */
	public int checkKeyword(String content) {// 接口方式
		// The filter is an optional module found by name. When it is absent, every comment passes.
		XModuleInterface interface1 = XModuleManager.find_module("KeywordFilter");
		if (interface1 != null) {
			// Slot 0 starts as null and is read back after execute as the message to show on
			// rejection. Any nonzero return blocks the post.
			Object[] request_vars = {
					null, UserSession.getToken(),
					UserSession.getParam("plug_sign"),
					UserSession.getUserId(),
					this,
					content 
			};
			int ret = interface1.execute(request_vars);
			if (ret != 0) {
				String comment = (String) request_vars[0];
				if (comment == null || comment.equals("")) {
					comment = "您的输入有误,请重新输入!";
				}
				UiUtils.showToast(activity, comment);
				return -1;
			}
		}
		return 0;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_comment_edit_title_camera: // 拍个照
			UiUtils.hideSoftInput(v, activity);
			// With no photo, the picker opens with no remove option. With a photo, the remove
			// listener clears the photo, both statics and the button image.
			if ( photoFile == null ) {
				imagePicker.showPicker(null, false);
			} else {
				imagePicker.showPicker( // 移除照片
						new ImagePicker.OnPhotoRemovedListener() {
							@Override
							public void onPhotoRemoved() {
								photoFile = null;
								pendingFile = null;
								pendingBitmap = null;
								cameraButton.setImageResource(R.drawable.comment_camera_button);
							}
						}, false);
			}
			break;
		case R.id.lay_comment_edit_title_confirm_button: // 提交评论
			UiUtils.hideSoftInput(v, activity);
			// Submitting closes the emoji panel and resets its toggle icon before posting.
			if ( expressionPager.getVisibility() == View.VISIBLE ) {
				expressionPager.setVisibility(View.GONE);
			}
			expressionButton.setImageResource(R.drawable.comment_expression_button);
			postComment(targetId);
			break;
		case R.id.lay_comment_edit_title_expression: // 弹出表情选择框
			if ( expressionPager.getVisibility() == View.VISIBLE ) {
				expressionPager.setVisibility(View.GONE);
				expressionButton.setImageResource(R.drawable.comment_expression_button);
				UiUtils.showSoftInput(contentEdit, activity);
				contentEdit.requestFocus();
			} else {
				UiUtils.hideSoftInput(contentEdit, activity);
				expressionButton.setImageResource(R.drawable.comment_keyboard_button);
				// The keyboard is hidden first, and the panel appears 100 ms later.
				new Handler()
				.postDelayed( // 稍微延时再显示表情面板
						new Runnable() {
							@Override
							public void run() {
								showExpressionPanel();
							}
						}, 100);
			}
			break;
		}
	}
	
	public void showExpressionPanel() {
		expressionPager.setVisibility(View.VISIBLE);
		// The adapter is built once, on the first show, and reused after that.
		if (expressionPager.getAdapter() == null) {
			expressionAdapter = new ExpressionPagerAdapter();
			expressionPager.setAdapter(expressionAdapter);
		}
	}
	
	/**
	 * Maps an index to a one- or two-letter code. index % 26 picks a letter from the dictionary
	 * string, and indexes above 26 get an "a" prefix. Examples: 1 gives "a", 25 gives "y", 26
	 * gives "z", 27 gives "aa", 33 gives "ag". A negative index makes charAt throw, and the method
	 * returns "a".
	 */
	public static String makeEmojiCode(int index) {
		int baseLength = 26;
		String dictionary = "zabcdefghijklmnopqrstuvwxy0";
		try {
			char codeSymbol = dictionary.charAt(index % baseLength);
			String result = String.valueOf(codeSymbol);
			if ( index > baseLength ) {
				result = "a"+result;
			}
			return result;
		} catch (Exception e) {}
		return "a";
	}
	
	/**
	 * A pager with two fixed pages of emoji controls. Both pages report clicks to this adapter,
	 * which edits contentEdit.
	 */
	class ExpressionPagerAdapter extends PagerAdapter implements ExpressionControl.OnExpressionListener {

		List<ExpressionControl> controls = new ArrayList<ExpressionControl>();

		public ExpressionPagerAdapter() {
			ExpressionControl control1 = new ExpressionControl(getContext());
			control1.addEmojis(1, 23);
			control1.set_notify_listener(this);
			control1.measure(0, 0);
			LayoutParams lp = (LayoutParams) expressionPager.getLayoutParams();
			// The pager height comes from measuring only the first page with unspecified size
			// specs.
			lp.height = control1.getMeasuredHeight(); // 将表情面板高度设为表情控件高度
			expressionPager.setLayoutParams(lp);
			controls.add(control1);

			ExpressionControl control2 = new ExpressionControl(getContext());
			control2.addEmojis(24, 10);
			control2.set_notify_listener(this);
			controls.add(control2);
		}
		
		@Override
		public int getCount() {
			return controls.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the child view at the pager position index.
			container.removeViewAt(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page view itself as the key, which isViewFromObject compares by
			// identity.
			ExpressionControl view = controls.get(position);
			container.addView(view);
			return view;
		}
		
		@Override
		public void onEmojiClick(int index, int group) {
			// The group value, not index, becomes the emoji code.
			insertEmoji(group);
		}
		
		@Override
		public void onBackspaceClick() {
			String content = contentEdit.getText().toString();
			// With the cursor at the start, there is nothing to delete.
			int index = contentEdit.getSelectionStart();
			if ( index <= 0 )
				return;
			String leftSub = content.substring(0, index);
			String rightSub = content.substring(index, content.length());
			String cursorSub = null;
			// "[em:a:]", the shortest token, has 7 characters. When the text before the cursor
			// ends with a token, the whole token is removed. Example: "hi[em:a:]" with the cursor
			// at 9 becomes "hi".
			if (leftSub.length() >= 7) { // emoji编码至少7位
				Matcher tokenMatcher = emojiPattern.matcher(leftSub);
				while (tokenMatcher.find()) {
					String emoji = tokenMatcher.group(0);
					if (tokenMatcher.end() == leftSub.length()) {
						cursorSub = leftSub.substring(0, leftSub.length()- emoji.length());
					}
				}
			}
			if (cursorSub == null)
				cursorSub = leftSub.substring(0, index - 1);
			// Rebuilding the text runs the watcher again, which puts back the spans of the emoji
			// that remain.
			contentEdit.setText( cursorSub + rightSub );
			contentEdit.setSelection(cursorSub.length());
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	private void insertEmoji(int index) {
		String emojiCode = makeEmojiCode(index);
		int cursorStart = contentEdit.getSelectionStart();
		String content = contentEdit.getText().toString();
		// Splits the text at the cursor, inserts the token, and moves the cursor to just after it.
		// Any exception from setSelection is ignored.
		String leftSub = content.substring(0, cursorStart);
		String rightSub = "";
		if (leftSub.length() < content.length()) {
			rightSub = content.substring(cursorStart, content.length());
		}
		contentEdit.setText(leftSub+"[em:"+emojiCode+":]"+rightSub);
		try {
			contentEdit.setSelection((leftSub+"[em:"+emojiCode+":]").length());
		} catch (IndexOutOfBoundsException e) {
		} catch (Exception ex) {
		}
	}
	
	public void saveDraft() {
		if ( activity == null )
			return;
		String content = "";
		if ( contentEdit != null )
			content = contentEdit.getText().toString().trim();
		// Uses one preferences file named after the class, so a single draft slot is shared by all
		// targets. Empty text clears the whole file.
		SharedPreferences.Editor draftEditor = activity.getSharedPreferences( getClass().getName(), Context.MODE_PRIVATE ).edit();
		if ( StringUtils.isEmpty(content) ) { // 内容为空，清空草稿
			draftEditor.clear();
			draftEditor.apply();
			return;
		}
		draftEditor.putString("content", content);
		draftEditor.putString("_from", sourceType);
		draftEditor.putString("_id", targetId);
		draftEditor.putString("_owner_uid", ownerUid);
		// The timestamp drives the one-hour expiry in getHistoryMessage.
		draftEditor.putLong("save_time", System.currentTimeMillis());
		
		// This flag tells the restore step whether to rebuild a reply item from the fields below.
		draftEditor.putBoolean("_comment_item_IsNull", replyTo == null); // 保存回复状态
		if (replyTo != null) { // 保存回复状态
			draftEditor.putString("cid", replyTo.cid);
			draftEditor.putString("id", replyTo.id);
			draftEditor.putString("idtype", replyTo.idtype);
			draftEditor.putString("authorid", replyTo.authorid);
			draftEditor.putString("author", replyTo.author);
			draftEditor.putString("avatar", replyTo.avatar);
			draftEditor.putString("dateline", replyTo.dateline);
			draftEditor.putString("message", replyTo.message);
			draftEditor.putString("pic", replyTo.pic);
			draftEditor.putString("c180", replyTo.c180);
			draftEditor.putString("cpic", replyTo.cpic);
			draftEditor.putString("ccid", replyTo.ccid);
			draftEditor.putString("cuid", replyTo.cuid);
			draftEditor.putString("cuname", replyTo.cuname);
			draftEditor.putString("cmessage", replyTo.cmessage);
			draftEditor.putString("floors", replyTo.floors);
		}
		draftEditor.apply();
	}
	
	public void getHistoryMessage() {
		if ( activity == null )
			return;
		if ( contentEdit == null )
			return;
		SharedPreferences draftPreferences = activity.getSharedPreferences(
				getClass().getName(),
				Context.MODE_PRIVATE);
		long save_time = draftPreferences.getLong("save_time", 0);
		// 3600 * 1000 ms is one hour. A missing save_time defaults to 0, so with no saved draft
		// the method returns here.
		if ( System.currentTimeMillis() > save_time + 3600 * 1000 ) { // 草稿超过1小时
			return;
		}
		String content = draftPreferences.getString("content", "");
		if ( StringUtils.isEmpty(content) ) // 还原内容
			return;
		String _from = draftPreferences.getString("_from", "");
		String _id = draftPreferences.getString("_id", "");
		// Defaults to the current owner, so a draft saved without this key still matches.
		String _owner_uid = draftPreferences.getString("_owner_uid", ownerUid);
		
		// The draft is restored only when type, id and owner all match the current target.
		// sourceType, targetId and ownerUid must already be set, or these calls throw a
		// NullPointerException.
		if( sourceType.equals(_from) && targetId.equals(_id) && ownerUid.equals(_owner_uid) ) { // 还原内容
			boolean _item_is_null = draftPreferences.getBoolean("_comment_item_IsNull", true);
			CommentListItemBean reply = null;
			if (!_item_is_null) {
				reply = new CommentListItemBean();
				reply.cid = draftPreferences.getString("cid", "");
				reply.id = draftPreferences.getString("id", "");
				reply.idtype = draftPreferences.getString("idtype", "");
				reply.authorid = draftPreferences.getString("authorid", "");
				reply.author = draftPreferences.getString("author", "");
				reply.avatar = draftPreferences.getString("avatar", "");
				reply.dateline = draftPreferences.getString("dateline", "");
				reply.message = draftPreferences.getString("message", "");
				reply.pic = draftPreferences.getString("pic", "");
				reply.c180 = draftPreferences.getString("c180", "");
				reply.cpic = draftPreferences.getString("cpic", "");
				reply.ccid = draftPreferences.getString("ccid", "");
				reply.cuid = draftPreferences.getString("cuid", "");
				reply.cuname = draftPreferences.getString("cuname", "");
				reply.cmessage = draftPreferences.getString("cmessage", "");
				reply.floors = draftPreferences.getString("floors", "");
			}
			contentEdit.setText(content);
			// keepText is true so the text restored just above is not cleared. Passing the rebuilt
			// reply, or null, also sets the hint.
			setReplyTo(reply, _owner_uid, true);
		}
	}
}
