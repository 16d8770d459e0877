/*
 * Screen for writing a comment or a reply on a topic, with inline emoji codes shown as images, up
 * to three @-mentioned users and one optional picture, which is then posted through ApiClient.
 * onCreate needs extras with a non-empty topic id, then asks for storage permission; the storage
 * grant asks for camera permission, and the views are built only once both grants have arrived. A
 * text watcher turns emoji codes into image spans and opens the user picker when "@" is typed.
 * Picker and image-selector results come back through onActivityResult and fill atUserIntents and
 * imagePath, which submitComment reads. The emoji panel is a two-page ViewPager whose pages call
 * back into insertEmoji and the backspace handlers.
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
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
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
 * 《魔方》评论页面
 */
public class MofangCommentActivity extends BaseActivity implements
		ExpressionControl.OnExpressionListener {

	/**
	 * Matches codes such as "[em:ab:]", which are lowercase letters between "[em:" and ":]". The
	 * shortest code, "[em:a:]", has 7 characters, which is why the backspace handlers only look
	 * for a code when at least 7 characters precede the cursor.
	 */
	static Pattern EMOJI_PATTERN = Pattern.compile("\\[em:[a-z]+:\\]");

	private ImageView imageView;
	private View imageLayout;
	private EditText inputEdit;

	private String topicId;
	/**
	 * Null means a new comment. Non-null means a reply: "@" mentions are turned off, and the reply
	 * fields sent with the post come from it.
	 */
	private CommentListItemBean replyTo = null;
	private BaseActivity activity;
	private boolean isSuccessed = false;
	private String imagePath;
	private int imageSize;
	private AssetManager assets = null;
	/**
	 * Index checked for a just-typed "@"; set by onTextChanged and read by afterTextChanged.
	 */
	private int cursorPos = 0;
	/**
	 * Last text seen without a fresh "@". It is restored after a pick started by typing "@", so
	 * the typed "@" is dropped from the text.
	 */
	private String textBeforeAt = "";
	private View aboutLayout, aboutText02Layout, aboutText03Layout;
	private TextView aboutText01, aboutText02, aboutText03;
	private View aboutText01Delete, aboutText02Delete, aboutText03Delete;
	private ImageView expressionButton;
	/**
	 * Starts at 0 and goes negative after the first denial, so only one denial dialog is ever
	 * shown.
	 */
	private int deniedCount = 0;
	/**
	 * Counts granted permissions; it reaches 2 only after both the storage grant and the camera
	 * grant.
	 */
	private int grantCount = 0;

	/**
	 * Result intents from the user picker, each carrying "uid" and "user_name". The list holds at
	 * most three entries with no repeated uid, and its order maps onto the three mention slots.
	 */
	private ArrayList<Intent> atUserIntents = new ArrayList<Intent>();

	private ViewPager expressionPager = null;

	private ExpressionPagerAdapter expressionAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_pai_comment_activity);
		Bundle data = getIntent().getExtras();
		if (data == null) {
			finish();
			return;
		}
		// "_comment_item" is optional; when it is absent, replyTo stays null and the screen writes
		// a new comment.
		replyTo = (CommentListItemBean) data.getSerializable("_comment_item");
		topicId = data.getString("mfid");
		if (StringUtils.isEmpty(topicId)) {
			finish();
			return;
		}
		// Views are not built here; initViews runs from the permission callbacks once both grants
		// are in.
		activity = this;
		assets = getAssets();
		// 存储读取权限和相机权限
		MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@PermissionGrant(1001)
	public void onStoragePermissionGranted() {
		grantCount++;
		if (grantCount == 2) {
			initViews();
		}
		// Camera is asked for only after storage is granted, so the two requests run one after the
		// other. If storage is denied, camera is never requested.
		MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
	}

	@PermissionGrant(1002)
	public void onCameraPermissionGranted() {
		grantCount++;
		if (grantCount == 2) {
			initViews();
		}
	}

	@PermissionDenied(1001)
	public void onStoragePermissionDenied() {
		// After the first denial of either permission deniedCount is -1, so later denials return
		// here without another dialog.
		if (deniedCount < 0) {
			return;
		}
		deniedCount--;
		// The listeners passed here either open the app settings or finish the activity, and
		// dismissing the dialog also finishes it.
		DialogUtils.showDialog(this, PermissionUtils.PERMISSION_DIALOG_TEXTS[0], PermissionUtils.PERMISSION_DIALOG_TEXTS[1],
				PermissionUtils.PERMISSION_DIALOG_TEXTS[2], PermissionUtils.PERMISSION_DIALOG_TEXTS[3],
				new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						PermissionUtils.openSettings(activity);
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
	public void onCameraPermissionDenied() {
		// Shares deniedCount with the storage denial, so one dialog covers both permissions.
		if (deniedCount < 0) {
			return;
		}
		deniedCount--;
		DialogUtils.showDialog(this, PermissionUtils.PERMISSION_DIALOG_TEXTS[0], PermissionUtils.PERMISSION_DIALOG_TEXTS[1],
				PermissionUtils.PERMISSION_DIALOG_TEXTS[2], PermissionUtils.PERMISSION_DIALOG_TEXTS[3],
				new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						PermissionUtils.openSettings(activity);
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
		// Forwarding the result to MPermissions is what makes the annotated grant and denial
		// methods run; without it initViews would never be reached.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Redraws up to three mention slots from atUserIntents. Each delete button removes its own
	 * index and then redraws, so later users move up. Example: with A, B, C, deleting slot 2
	 * leaves A, C, so slot 2 shows C and slot 3 is hidden.
	 */
	private void refreshReplyUsers() {
		if (atUserIntents.isEmpty()) {
			aboutLayout.setVisibility(View.GONE);
			return;
		}
		aboutLayout.setVisibility(View.VISIBLE);
		// Slots 2 and 3 are hidden first so that a shorter list does not leave old names showing.
		aboutText02Layout.setVisibility(View.GONE);
		aboutText03Layout.setVisibility(View.GONE);
		aboutText01.setText("@" + atUserIntents.get(0).getStringExtra("user_name"));
		aboutText01Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atUserIntents.remove(0);
				refreshReplyUsers();
			}
		});
		if (atUserIntents.size() > 1) {
			aboutText02Layout.setVisibility(View.VISIBLE);
			aboutText02.setText("@" + atUserIntents.get(1).getStringExtra("user_name"));
			aboutText02Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					atUserIntents.remove(1);
					refreshReplyUsers();
				}
			});
		}
		if (atUserIntents.size() > 2) {
			aboutText03Layout.setVisibility(View.VISIBLE);
			aboutText03.setText("@" + atUserIntents.get(2).getStringExtra("user_name"));
			aboutText03Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					atUserIntents.remove(2);
					refreshReplyUsers();
				}
			});
		}
	}

	/** 初始化界面 */
	private void initViews() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getHeaderView()
				.getLayoutParams();
		// getTopOffset is subtracted so the header moves up by that amount.
		lp.topMargin = -getTopOffset(this);// 负数表示向上挪动
		getHeaderView().setLayoutParams(lp);
		aboutLayout = findViewById(R.id.lay_pai_comment_activity_about_lay);
		aboutText02Layout = findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
		aboutText03Layout = findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
		aboutText01 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text01);
		aboutText02 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text02);
		aboutText03 = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text03);
		aboutText01Delete = findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
		aboutText02Delete = findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
		aboutText03Delete = findViewById(R.id.lay_pai_comment_activity_about_text03_delete);
		expressionButton = (ImageView) findViewById(R.id.lay_pai_comment_activity_choose_em);
		inputEdit = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
		// Keeps the input at least the screen height minus 280dp tall.
		inputEdit.setMinHeight(screenHeight - UiUtils.dp2px(this, 280.0F));
		// Clicks on the input reach onClick, which closes the emoji panel when it is open.
		inputEdit.setOnClickListener(this);
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Start of a one-character insertion, or the text length for any other edit (a
				// deletion or a whole-text set); afterTextChanged uses it to check whether an "@"
				// was just typed.
				cursorPos = count == 1 ? start : s.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rescans the whole text and sets a span on every code found, including
				// codes that already had one. A key is read from assets at emoji/<key>.png; if
				// that file cannot be opened, the code stays as plain text.
				Matcher matcher = EMOJI_PATTERN.matcher(s.toString());
				while (matcher.find()) {
					String code = matcher.group(0);
					String key = code.replace("[em:", "").replace(":]", "");
					InputStream inputStream = null;
					try {
						inputStream = assets.open("emoji/" + key + ".png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (inputStream != null) {
						Drawable d = Drawable.createFromStream(inputStream,
								key + ".png");
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Size of the emoji in pixels: 37, or 50 when screenWidth is above 480.
						int emojiwidth = 37;
						if (screenWidth > 480)
							emojiwidth = 50;
						d.setBounds(0, 0, emojiwidth, emojiwidth);
						ImageSpan span = new ImageSpan(d,
								ImageSpan.ALIGN_BOTTOM);
						s.setSpan(span, matcher.start(), matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// Only warns when the length is exactly 200; nothing here stops longer input.
				if (inputEdit.getText().toString().length() == 200) {
					UiUtils.showToast(activity, "最多输入200字！");
				}
				if (replyTo != null) { // 如果是回复别人的评论,不能@别人
					return;
				}
				// After a deletion cursorPos equals the length, so this returns. Example: typing
				// "@" after "hi" gives start 2 and count 1, so cursorPos is 2 and charAt(2) is
				// '@', and the check below passes.
				if (s.length() <= cursorPos) {
					textBeforeAt = s.toString();
					return;
				}
				if (s.charAt(cursorPos) != '@') { // 不是@
					textBeforeAt = s.toString();
					return;
				}
				// When the limit is already reached, the typed "@" is kept in textBeforeAt and
				// stays in the text.
				if (atUserIntents.size() == 3) { // 已经@了 3 个人
					textBeforeAt = s.toString();
					UiUtils.showToast(activity, "最多可@3个人！");
					return;
				}
				// Code 10002 marks a pick started by typing "@". onActivityResult uses it to put
				// back textBeforeAt, which removes that "@"; the mention icon uses 10001 instead.
				startActivityForResult(new Intent(activity, CommentAboutUserActivity.class), 10002); // 出现输入@之后的界面
			}
		});
		imageView = (ImageView) findViewById(R.id.lay_pai_comment_activity_image);
		imageLayout = findViewById(R.id.lay_pai_comment_activity_image_lay);
		// Thumbnail side for three across the width minus 42dp, and the frame is 7dp larger.
		// Example: a width of 1080 with dp2px giving 126 for 42dp and 21 for 7dp yields
		// (1080-126)/3 = 318 and a frame of 339.
		imageSize = (screenWidth - UiUtils.dp2px(this, 42.0F)) / 3;
		int imageLayoutSize = imageSize + UiUtils.dp2px(this, 7.0F);
		imageView.getLayoutParams().height = imageSize;
		imageView.getLayoutParams().width = imageSize;
		imageView.requestLayout();
		imageLayout.getLayoutParams().height = imageLayoutSize;
		imageLayout.getLayoutParams().width = imageLayoutSize;
		imageLayout.requestLayout();
		// Only new comments show the mention icon; replies get a reply title and a hint with the
		// author's name instead.
		if (replyTo == null) {
			findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(
					View.VISIBLE); // 显示选择用户的图标
		} else {
			((TextView) findViewById(R.id.lay_pai_comment_activity_title))
					.setText("回复评论");
			inputEdit.setHint("回复" + replyTo.author);
		}
		expressionPager = (ViewPager) findViewById(R.id.lay_pai_comment_edit_title_expression_layout);
		expressionAdapter = new ExpressionPagerAdapter();
		expressionPager.setAdapter(expressionAdapter);
		// Runs once the views exist, because a deleted topic closes the screen through a dialog.
		checkTopicExists();
		inputEdit.requestFocus(); //可以输入
	}

	private void checkTopicExists() {
		// Success is taken to mean the topic was deleted: a dialog is shown and dismissing it
		// finishes the screen. A failure is ignored, so the user can still comment.
		ApiClient.checkTopicDeleted(this, topicId, "mofang", new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				DialogUtils.showDialog(activity, "原专题已被删除", "确定", null, null, null,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
			}

			@Override
			public void onFailure(int statu_code) {
			}
		});
	}

	/** 提交评论 */
	private void submitComment() {
		// The text is trimmed and apostrophes become "‘", so input that is only whitespace is
		// rejected as empty.
		String content = inputEdit.getText().toString().trim().replace("'", "‘");
		if (StringUtils.isEmpty(content)) {
			UiUtils.showToast(activity, "评论内容不能为空");
			return;
		}
		//如果没有登录
		if (!UserSession.isLoggedIn()) {
			// Opens login and stops; the typed text stays, and the user has to press commit again
			// after logging in.
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return;
		}
		File file = null;
		// The picture is compressed into a backup copy before upload. If that fails, submitting
		// stops before the progress dialog appears.
		if (!StringUtils.isEmpty(imagePath)) {
			String backupImageFile = backupImage(imagePath);
			if (backupImageFile == null) {
				UiUtils.showToast(activity, "图片处理失败");
				return;
			}
			file = new File(backupImageFile);
		}
		// New comments send empty reply fields.
		String replyId = "", replyUid = "", replyUsername = "", replyMessage = "";
		if (replyTo != null) {
			replyId = replyTo.cid;
			replyUid = replyTo.authorid;
			replyUsername = replyTo.author;
			replyMessage = replyTo.message;
		}
		showProgressDialog(this, null, "评论中,请稍后...");
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				dismissProgressDialog();
				int status = 0;
				try {
					// The result must parse as an integer. A result that fails to parse, or a null
					// one, leaves status at 0 and gives the failure toast; only 1 counts as
					// success.
					status = Integer.valueOf(result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (status == 1) {
					UiUtils.showToast(activity, "评论成功");
					isSuccessed = true;
					Intent intent = new Intent();
					intent.putExtra("_isSuccessed", isSuccessed);
					// The caller gets RESULT_OK with "_isSuccessed" set to true.
					setResult(RESULT_OK, intent); // 设置回调值
					finish();
				} else {
					UiUtils.showToast(activity, "评论失败");
				}
			}

			@Override
			public void onFailure(int statu_code) {
				UiUtils.showToast(activity, "网络超时，请稍后重试...");
				dismissProgressDialog();
			}
		};
		ApiClient.postComment(activity, "mfid", topicId, file, content, replyId,
				replyUid, replyUsername, replyMessage, buildAtUsersJson(), resultCallback);
	}

	/**
	 * Builds a JSON array such as [{"uid":"7","username":"bob"}] by adding a trailing comma after
	 * each entry and cutting the last one off. Only the username is escaped. An empty list gives
	 * "", not "[]".
	 */
	private String buildAtUsersJson() {
		if (atUserIntents.isEmpty()) {
			return "";
		}
		String retV = "[";
		for (Intent intent : atUserIntents) {
			try {
				retV += "{\"uid\":\"" + intent.getStringExtra("uid")
						+ "\",\"username\":\""
						+ StringUtils.escapeJson(intent.getStringExtra("user_name")) + "\"},";
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		retV = retV.substring(0, retV.length() - 1);
		retV += "]";
		return retV;
	}

	/** 把图片备份到本地 */
	private String backupImage(String imageFile) {
		// Backup copies go under external storage in valdadex/valdadex/backup/.
		String outPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/valdadex/valdadex/backup/";
		// A random UUID name that keeps the source extension, so a repeated submit never
		// overwrites an earlier backup.
		String outName = UUID.randomUUID().toString() + "."
				+ ImageUtils.getExtension(imageFile); // 图片的名称;
		String output = outPath + outName;
		try {
			// A null from compress, or a missing source file, returns null, which submitComment
			// reports as an image processing failure.
			if (ImageUtils.compress(imageFile, output, 800) == null) {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	/** 选择用户或图片的回调 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both user-pick codes share this path; 10002 also restores the text from before the "@".
		if (resultCode == RESULT_OK
				&& (requestCode == 10001 || requestCode == 10002)) {
			if (data == null)
				return;
			try {
				// Picking yourself is ignored, and this happens before the text is restored. A
				// result without "uid" throws a NullPointerException, which is caught, so the pick
				// is ignored.
				if (data.getStringExtra("uid").equals(UserSession.getUid())) { // @自己
					return;
				}
				if (requestCode == 10002) {
					inputEdit.setText(textBeforeAt);
					inputEdit.setSelection(textBeforeAt.length());
				}
				// A uid that is already mentioned is not added again.
				for (Intent i : atUserIntents){
					if (i.getStringExtra("uid").equals(data.getStringExtra("uid"))){
						return;
					}
				}
				atUserIntents.add(data);
				refreshReplyUsers();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Code 1003 is the image selector. Only the first path is used, and it replaces
				// any earlier picture.
				if (resultCode == RESULT_OK && (requestCode == 1003)) {
					if (data == null)
						return;
					ArrayList<String> selectList = data.getStringArrayListExtra("select_result");
					if (selectList == null || selectList.isEmpty()){
						return;
					}
					final String path = selectList.get(0);
					imagePath = path;
					imageLayout.setVisibility(View.VISIBLE);
					Glide.with(this)
							.load(path).override(imageSize, imageSize).centerCrop()
							.into(imageView);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/** 退出确认 */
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
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Inserts the code at the selection start and puts the cursor just after it. Example: with
	 * selStart 3 and key "b", the 7 characters "[em:b:]" go in and the cursor moves to 10. The
	 * insert fires the text watcher, which turns the code into an image.
	 */
	private void insertEmoji(int position) {
		String key = emojiCodeAt(position);
		int selStart = inputEdit.getSelectionStart();
		String text = inputEdit.getText().toString();
		String temp = text.substring(0, selStart);
		inputEdit.getText().insert(selStart, "[em:" + key + ":]");
		try {
			inputEdit.setSelection((temp + "[em:" + key + ":]")
					.length());
		} catch (IndexOutOfBoundsException e) {
		} catch (Exception e){
		}
	}

	/**
	 * Maps a panel position to an emoji key using position % 26. Examples: 1 gives "a", 0 and 26
	 * give "z", and 27 gives "aa" because positions above 26 get an "a" prefix. A negative
	 * position throws, and the catch returns "a".
	 */
	public static String emojiCodeAt(int position) {
		try {
			String s = "zabcdefghijklmnopqrstuvwxy0";
			String key = String.valueOf(s.charAt(position % 26));
			if (position > 26) {
				key = "a" + key;
			}
			return key;
		} catch (Exception e) {
		}
		return "a";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_pai_comment_activity_choose_a:
			// 选择用户
			if (atUserIntents.size() == 3) {
				UiUtils.showToast(activity, "最多可@3个人！");
				return;
			}
			startActivityForResult(new Intent(activity,
					CommentAboutUserActivity.class), 10001);
			break;
		case R.id.lay_pai_comment_activity_choose_pic:
			// 选择图片
			UiUtils.hideKeyboard(v, activity);
			// Opens the selector with code 1003 for a single image, which onActivityResult
			// handles.
			ImageSelectorStarter.start(activity, 1003, true, 1);
			break;
		case R.id.lay_pai_comment_activity_input:
			// 表情面板未显示时，点击输入框不做处理
			if (expressionPager.getVisibility() != View.VISIBLE) {
				break;
			}
			// 表情面板显示时，继续执行下面的切换
		case R.id.lay_pai_comment_activity_choose_em: {
			//表情面板显示时，让表情面板消失，键盘出现
			if (expressionPager.getVisibility() == View.VISIBLE) {
				expressionPager.setVisibility(View.GONE);
				expressionButton.setImageResource(R.drawable.comment_expression_button);
				UiUtils.showKeyboard(inputEdit, activity);
				inputEdit.requestFocus();
			//否则键盘消失，表情面板出现
			} else {
				UiUtils.hideKeyboard(inputEdit, activity);
				// The 100 ms delay gives the keyboard time to hide before the panel appears.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						expressionPager.setVisibility(View.VISIBLE);
					}
				}, 100);
				Picasso.with(activity).load(R.drawable.pai_comment_keybord_open)
						.into(expressionButton);
			}
		}
			break;
		case R.id.lay_pai_comment_activity_image_delete:
			// 删除选择要上传的的图片
			imagePath = null;
			imageLayout.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
			break;
		case R.id.lay_pai_comment_activity_cancel:
			confirmExit();
			break;
		case R.id.lay_pai_comment_activity_commit:
			submitComment();
			break;
		}
	}

	@Override
	public void onEmojiClick(int e, int position) {
		insertEmoji(position);
	}

	/**
	 * Deletes a whole emoji code that ends at the cursor, or else one character. Example: with
	 * "hi[em:ab:]" and the cursor at 10, the code spans 2 to 10, so the text becomes "hi" and the
	 * cursor goes to 2. setText replaces all text, so the watcher rescans it.
	 */
	@Override
	public void onBackspaceClick() {
		String text = inputEdit.getText().toString();
		int selStart = inputEdit.getSelectionStart();
		if (selStart <= 0) {
			return;
		}
		String temp = text.substring(0, selStart);
		String nextText = text.substring(selStart, text.length());
		String newText = null;
		if (temp.length() >= 7) {
			Matcher matcher = EMOJI_PATTERN.matcher(temp);
			String last = null;
			while (matcher.find()) {
				last = matcher.group(0);
				if (matcher.end() == temp.length()) {
					newText = temp.substring(0,
							temp.length() - last.length());
					break;
				}
			}
		}
		if (newText == null) {
			newText = temp.substring(0, selStart - 1);
		}
		inputEdit.setText(newText + nextText);
		inputEdit.setSelection(newText.length());
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	public void onTitleAction() {

	}

	/**
	 * Holds two fixed emoji pages. The constructor reads expressionPager's layout params, so it
	 * must run after the pager is found in initViews. The first page's measured height sets the
	 * pager height for both pages.
	 */
	class ExpressionPagerAdapter extends PagerAdapter implements
			ExpressionControl.OnExpressionListener {

		List<ExpressionControl> controls = new ArrayList<ExpressionControl>();

		public ExpressionPagerAdapter() {
			ExpressionControl control = new ExpressionControl(activity);
			control.addEmojis(1, 23);
			control.set_notify_listener(this);
			control.measure(0, 0);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) expressionPager.getLayoutParams();
			lp.height = control.getMeasuredHeight();
			expressionPager.setLayoutParams(lp);
			controls.add(control);
			ExpressionControl control2 = new ExpressionControl(activity);
			control2.addEmojis(24, 10);
			control2.set_notify_listener(this);
			controls.add(control2);
		}

		@Override
		public int getCount() {
			return controls.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeViewAt(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are created once and added again here rather than rebuilt.
			ExpressionControl v = controls.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void onEmojiClick(int e, int position) {
			insertEmoji(position);
		}

		@Override
		public void onBackspaceClick() {
			// Same algorithm as the activity's onBackspaceClick, so a change to one must be made
			// in both.
			String text = inputEdit.getText().toString();
			int selStart = inputEdit.getSelectionStart();
			if (selStart <= 0) {
				return;
			}
			String temp = text.substring(0, selStart);
			String nextText = text.substring(selStart, text.length());
			String newText = null;
			if (temp.length() >= 7) {
				Matcher matcher = EMOJI_PATTERN.matcher(temp);
				String last = null;
				while (matcher.find()) {
					last = matcher.group(0);
					if (matcher.end() == temp.length()) {
						newText = temp.substring(0, temp.length()
								- last.length());
						break;
					}
				}
			}
			if (newText == null) {
				newText = temp.substring(0, selStart - 1);
			}
			inputEdit.setText(newText + nextText);
			inputEdit.setSelection(newText.length());
		}

	}
}
