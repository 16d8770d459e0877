/*
 * Lets a user write a comment on, or a reply to, the post given by the PaiDetailsInfo extra, with
 * inline emoji, up to three mentioned users and one attached image. onCreate asks for storage
 * permission, whose grant then asks for camera permission. Views are built only after both are
 * granted, and a first denial shows a dialog that opens settings or closes the screen. Emoji live
 * in the text as "[em:key:]" tokens: afterTextChanged draws them as ImageSpans from assets, and
 * backspace removes a whole token at once. Picked users come back as result Intents held in
 * aboutUsers. On submit they go as a JSON array, together with the text and a copy of the chosen
 * image made under external storage.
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
import com.solvalor.bean.PaiDetailsInfo;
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
 * Implements OnExpressionListener with the same emoji and backspace logic as
 * ExpressionPagerAdapter, but the adapter is the listener registered on the expression controls.
 */
public class PaiCommentActivity extends BaseActivity implements ExpressionControl.OnExpressionListener
{
	private ImageView emButton;
	private View imageLayout;
	private ImageView imageView;
	private EditText commentInput;

	private BaseActivity activity;

	/**
	 * Null means a new comment. Non-null means a reply, which hides the @ button path and skips
	 * the typed-'@' handling.
	 */
	private CommentListItemBean commentItem = null;
	private PaiDetailsInfo paiInfo = null;

	/**
	 * Set only when the server answers 1, and returned to the caller as the "_isSuccessed" extra.
	 */
	private boolean commentSucceeded = false;

	// 判断是否@了别人的layout
	private View aboutLayout;
	private View about02Layout;
	private View about03Layout;
	private TextView about01Text;
	private TextView about02Text;
	private TextView about03Text;
	private View about01Delete;
	private View about02Delete;
	private View about03Delete;

	private AssetManager assets = null;
	/**
	 * Index of a single character just inserted, or -1 after any other edit; read by
	 * afterTextChanged.
	 */
	private int cursorPosition = 0;
	/**
	 * Text as it was before a typed '@'; it is restored after a user is picked through request
	 * 10002, which drops that '@'.
	 */
	private String lastText = "";
	private String imagePath;

	/**
	 * Starts at 0 and goes to -1 on the first denial, so only the first denial shows the dialog;
	 * later ones return at the < 0 check.
	 */
	private int deniedCount = 0; // 被拒绝的次数，一共有两个获取权限的操作
	/**
	 * initViews runs only when this reaches 2, that is after both the storage and the camera
	 * grant.
	 */
	private int grantedCount = 0;

	// 管理要@的人
	private ArrayList<Intent> aboutUsers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_pai_comment_activity);

		// Later code reads paiInfo.id and paiInfo.uid without null checks, so the screen closes at
		// once without extras or without paiInfo.
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			finish();
			return;
		}
		commentItem = (CommentListItemBean) extras.getSerializable("_comment_item");
		paiInfo = (PaiDetailsInfo) extras.getSerializable("_pai_info");
		if (paiInfo == null)
		{
			finish();
			return;
		}
		activity = this;

		assets = getAssets();

		// No views are found here, so view fields stay null until both grant callbacks have run.
		MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	// 有两个权限需要都获取
	@PermissionGrant(1001)
	public void onStoragePermissionGranted() {
		grantedCount++;
		if (grantedCount == 2) {
			initViews();
		}
		// Chains the camera request after the storage grant, so initViews normally runs from
		// onCameraPermissionGranted.
		MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
	}
	@PermissionGrant(1002)
	public void onCameraPermissionGranted() {
		grantedCount++;
		if (grantedCount == 2) {
			initViews();
		}
	}

	@PermissionDenied(1001)
	public void onStoragePermissionDenied() {
		// Trace: 0 is not < 0, so it decrements to -1 and shows the dialog; on a second call -1 <
		// 0 returns at once.
		if(deniedCount < 0){
			return;
		}
		deniedCount--;

		// The first button opens permission settings; the second button and dismissing the dialog
		// both finish the activity.
		DialogUtils.showTitleDialog(PaiCommentActivity.this,
				PermissionUtils.DIALOG_TEXTS[0],
				PermissionUtils.DIALOG_TEXTS[1],
				PermissionUtils.DIALOG_TEXTS[2],
				PermissionUtils.DIALOG_TEXTS[3],
				new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						PermissionUtils.openPermissionSettings(activity);
					}
				}, new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						finish();// 直接关闭当前页面
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();// 直接关闭当前页面
					}
				});
	}
	@PermissionDenied(1002)
	public void onCameraPermissionDenied() {
		// Shares deniedCount with the storage handler, so only one dialog is shown across both
		// requests.
		if(deniedCount < 0){
			return;
		}
		deniedCount--;


		DialogUtils.showTitleDialog(PaiCommentActivity.this,
				PermissionUtils.DIALOG_TEXTS[0],
				PermissionUtils.DIALOG_TEXTS[1],
				PermissionUtils.DIALOG_TEXTS[2],
				PermissionUtils.DIALOG_TEXTS[3],
				new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						PermissionUtils.openPermissionSettings(activity);
					}
				}, new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						finish();// 直接关闭当前页面
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();// 直接关闭当前页面
					}
				});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to MPermissions, which calls the annotated handlers through the
		// generated proxy.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Redraws three fixed rows from aboutUsers: rows 2 and 3 are hidden first, then shown only if
	 * the list is long enough.
	 */
	private void refreshAboutUsers()
	{
		if (aboutUsers.isEmpty())
		{
			aboutLayout.setVisibility(View.GONE);
		}
		else
		{
			aboutLayout.setVisibility(View.VISIBLE);
			about02Layout.setVisibility(View.GONE);
			about03Layout.setVisibility(View.GONE);

			about01Text.setText("@" + aboutUsers.get(0).getStringExtra("user_name"));
			about01Delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Each delete removes its own index and redraws, so later users shift up; with
					// [A,B,C], deleting row 1 leaves [B,C] and hides row 3.
					aboutUsers.remove(0);
					refreshAboutUsers();
				}
			});
			if (aboutUsers.size() > 1)
			{
				about02Layout.setVisibility(View.VISIBLE);
				about02Text.setText("@" + aboutUsers.get(1).getStringExtra("user_name"));
				about02Delete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						aboutUsers.remove(1);
						refreshAboutUsers();
					}
				});
			}
			if (aboutUsers.size() > 2)
			{
				about03Layout.setVisibility(View.VISIBLE);
				about03Text.setText("@" + aboutUsers.get(2).getStringExtra("user_name"));
				about03Delete.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						aboutUsers.remove(2);
						refreshAboutUsers();
					}
				});
			}
		}
	}

	private void initViews()
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRootLayout().getLayoutParams();
		// Shifts the root layout up by the status bar height, which goes with
		// isStatusBarTintEnabled returning false.
		layoutParams.topMargin = -PaiUpLoad.getStatusBarHeight(this);
		getRootLayout().setLayoutParams(layoutParams);

		aboutLayout = findViewById(R.id.lay_pai_comment_activity_about_lay);
		about02Layout = findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
		about03Layout = findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
		about01Text = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text01);
		about02Text = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text02);
		about03Text = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text03);
		about01Delete = findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
		about02Delete = findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
		about03Delete = findViewById(R.id.lay_pai_comment_activity_about_text03_delete);

		emButton = (ImageView) findViewById(R.id.lay_pai_comment_activity_choose_em);

		commentInput = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
		commentInput.setMinHeight(screenHeight - UiUtils.dip2px(this, 280.0F));
		// Clicks go to onClick, which switches back from the emoji panel to the keyboard.
		commentInput.setOnClickListener(this);
		commentInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Remembers where a single typed character went so afterTextChanged can check
				// whether it was '@'; -1 for any other edit (a deletion, setText).
				cursorPosition = (count == 1 && before == 0) ? start : -1;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Rescans the whole text on every change and spans each token whose asset
				// "emoji/<key>.png" opens. A token with no asset stays plain text, because the
				// IOException leaves stream null.
				Matcher matcher = emojiPattern.matcher(s.toString());
				while (matcher.find())
				{
					String temp = matcher.group(0).replace("[em:", "").replace(":]", "");

					InputStream stream = null;
					try
					{
						stream = assets.open("emoji/" + temp + ".png");
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					if (stream != null)
					{
						Drawable d = Drawable.createFromStream(stream, temp + ".png");
						try
						{
							stream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// Emoji are drawn 37 px square, or 50 px when the screen is wider than 480
						// px.
						int wh = 37;
						if (screenWidth > 480)
						{
							wh = 50;
						}
						d.setBounds(0, 0, wh, wh);//设置表情图片的显示大小 
						ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
						s.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				// The toast fires only when the length is exactly 200.
				if (commentInput.getText().toString().length() == 200)
				{
					UiUtils.showToast(activity, "最多输入200字！");
				}

				// Replies stop here, so lastText is not kept up to date for them.
				if (commentItem != null)
				{
					return;
				}

				// Trace: typing '@' after "hi" gives start 2 with count 1 and before 0, so
				// cursorPosition is 2. Since charAt(2) is '@', the picker opens with 10002, and
				// lastText stays "hi".
				if (cursorPosition >= 0 && s.length() > cursorPosition && s.charAt(cursorPosition) == '@')
				{
					if (aboutUsers.size() == 3)
					{
						// At the limit, the '@' is kept as typed by saving it into lastText.
						lastText = s.toString();
						UiUtils.showToast(activity, "最多可@3个人！");
					}
					else
					{
						Intent intent = new Intent(activity, CommentAboutUserActivity.class);
						startActivityForResult(intent, 10002);
					}
				}
				else
				{
					lastText = s.toString();
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.lay_pai_comment_activity_image);
		imageLayout = findViewById(R.id.lay_pai_comment_activity_image_lay);
		// Three images fit across the width, less 42 dp of margin. For example, 1080 px with 42 dp
		// as 126 px gives 318 px, and the frame is 7 dp larger.
		imageSize = (screenWidth - UiUtils.dip2px(this, 42.0F)) / 3;
		int normalSize = imageSize + UiUtils.dip2px(this, 7.0F);
		imageView.getLayoutParams().height = imageSize;
		imageView.getLayoutParams().width = imageSize;
		imageView.requestLayout();
		imageLayout.getLayoutParams().height = normalSize;
		imageLayout.getLayoutParams().width = normalSize;
		imageLayout.requestLayout();

		if (commentItem == null)
		{
			// 发评论
			findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(View.VISIBLE);
		}
		else
		{
			// 回复评论
			((TextView) findViewById(R.id.lay_pai_comment_activity_title)).setText("回复评论");
			commentInput.setHint("回复" + commentItem.author);
		}

		expressionPager = (ViewPager) findViewById(R.id.lay_pai_comment_edit_title_expression_layout);
		// The adapter constructor reads expressionPager's layout params, so the pager must be
		// assigned first.
		expressionAdapter = new ExpressionPagerAdapter();
		expressionPager.setAdapter(expressionAdapter);

		checkPaiExists();

		commentInput.requestFocus();
	}

	/**
	 * Any success from checkDeleted is taken to mean the post is gone: a dialog shows and the
	 * screen closes when it is dismissed. A failure is ignored so the user can keep editing.
	 */
	private void checkPaiExists()
	{
		// 判断原话题是否存在
		ApiClient.checkDeleted(this, paiInfo.id, "pai", new ResultCallback()
		{
			@Override
			public void onSuccess(Object o)
			{
				DialogUtils.showDismissDialog(activity, "原话题已被删除", "确定", null, null, null, new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						finish();
					}
				});
			}

			@Override
			public void onFailure(int code)
			{
			}
		});

	}

	private ViewPager expressionPager = null;
	private ExpressionPagerAdapter expressionAdapter = null;

	/**
	 * Holds two fixed ExpressionControl pages. The first is measured with measure(0, 0), and the
	 * pager's height is set to the measured height.
	 */
	class ExpressionPagerAdapter extends PagerAdapter implements ExpressionControl.OnExpressionListener
	{
		List<ExpressionControl> controls = new ArrayList<ExpressionControl>();

		public ExpressionPagerAdapter()
		{
			ExpressionControl firstControl = new ExpressionControl(PaiCommentActivity.this);
			firstControl.setExpressionRange(1, 23);
			firstControl.set_notify_listener(this);
			firstControl.measure(0, 0);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) expressionPager.getLayoutParams();
			param.height = firstControl.getMeasuredHeight();
			expressionPager.setLayoutParams(param);
			controls.add(firstControl);

			ExpressionControl secondControl = new ExpressionControl(PaiCommentActivity.this);
			secondControl.setExpressionRange(24, 10);
			secondControl.set_notify_listener(this);
			controls.add(secondControl);
		}

		@Override
		public int getCount()
		{
			return controls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeViewAt(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Pages are created once in the constructor and only added to the container here.
			ExpressionControl ex = controls.get(position);
			container.addView(ex);
			return ex;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void onEmojiClick(int caseValue, int position)
		{
			insertEmoji(position);
		}

		@Override
		public void onBackspaceClick()
		{
			// Trace: for "hi[em:ab:]" with the caret at 10, the token ends at the caret, so delStr
			// becomes "hi" and the whole token goes. Otherwise a single character before the caret
			// is removed.
			String str = commentInput.getText().toString();
			int index = commentInput.getSelectionStart();
			if (index <= 0)
			{
				return;
			}

			String temp = str.substring(0, index);
			String temp2 = str.substring(index, str.length());
			String delStr = null;
			// 7 is the length of the shortest token, "[em:a:]".
			if (temp.length() >= 7)
			{
				Matcher matcher = emojiPattern.matcher(temp);
				while (matcher.find())
				{
					String temp_str = matcher.group(0);
					if (matcher.end() == temp.length())
					{
						delStr = temp.substring(0, temp.length() - temp_str.length());
						break;
					}
				}
			}
			if (delStr == null)
			{
				delStr = temp.substring(0, index - 1);
			}

			// setText runs afterTextChanged again, which restores the spans on the remaining
			// tokens.
			commentInput.setText(delStr + temp2);
			commentInput.setSelection(delStr.length());
		}
	}

	/**
	 * Set in initViews and used as the Glide target size for the attached image.
	 */
	private int imageSize;

	private void submitComment()
	{
		// The text is trimmed and each straight apostrophe is swapped for ‘ before the empty
		// check.
		String text = commentInput.getText().toString().trim().replace("'", "‘");
		if (StringUtils.isEmpty(text))
		{
			UiUtils.showToast(activity, "评论内容不能为空");
			return;
		}
		String uid = UserSession.getUid();
		// When the user is not logged in, the login screen opens and nothing is posted; uid is
		// read before this check.
		if (!UserSession.isLogin())
		{
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return;
		}
		String hash = UserSession.getUserHash();
		File imageFile = null;
		if (!StringUtils.isEmpty(imagePath))
		{
			// 将图片备份到指定目录后再使用
			String string = backupImage(imagePath);
			if (string == null)
			{
				UiUtils.showToast(activity, "图片处理失败");
				return;
			}
			imageFile = new File(string);
		}

		// Stay empty strings for a new comment and are filled from commentItem for a reply.
		String replyCid = "";
		String replyUid = "";
		String replyUserName = "";
		String replyContent = "";
		if (commentItem != null)
		{
			replyCid = commentItem.cid;
			replyUid = commentItem.authorid;
			replyUserName = commentItem.author;
			replyContent = commentItem.message;
		}

		showProgressDialog(activity, null, "评论中,请稍后...");

		ResultCallback callback = new ResultCallback()
		{

			@Override
			public void onSuccess(Object responseText)
			{
				dismissProgressDialog();

				int resultCode = 0;
				try
				{
					// A non-numeric response leaves resultCode at 0, which counts as a failure.
					resultCode = Integer.valueOf(responseText.toString()).intValue();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (resultCode == 1)
				{
					UiUtils.showToast(activity, "评论成功");
					// Returns RESULT_OK with the flag and closes only on a result of 1; the screen
					// stays open on any other value.
					commentSucceeded = true;

					Intent intent = new Intent();
					intent.putExtra("_isSuccessed", commentSucceeded);
					setResult(RESULT_OK, intent);

					finish();
				}
				else
				{
					UiUtils.showToast(activity, "评论失败");
				}
			}

			@Override
			public void onFailure(int errorCode)
			{
				UiUtils.showToast(activity, "网络超时，请稍后重试...");
				dismissProgressDialog();
			}
		};
		ApiClient.postPaiComment(activity, paiInfo.id, uid, hash, imageFile, text, replyCid, replyUid, replyUserName, replyContent, UserSession.getUserName(), buildAboutUsersJson(), callback);
	}

	/**
	 * Returns "" for no users, otherwise objects joined by commas. Example: one user with uid "5"
	 * and name "u1" gives [{"uid":"5","username":"u1"}]. The last comma is cut before the bracket.
	 */
	private String buildAboutUsersJson()
	{
		if (aboutUsers.isEmpty())
		{
			return "";
		}
		String json = "[";
		for (Intent i : aboutUsers)
		{
			try
			{
				json += "{\"uid\":\"" + StringUtils.escapeJson(i.getStringExtra("uid")) + "\",\"username\":\"" + StringUtils.escapeJson(i.getStringExtra("user_name")) + "\"}" + ",";
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		json = json.substring(0, json.length() - 1);
		json += "]";
		return json;
	}

	/**
	 * Writes a copy, named by a random UUID with the source's extension, into a backup folder on
	 * external storage. Returns its path, or null when compressImage returns null or throws
	 * FileNotFoundException.
	 */
	private String backupImage(String image)
	{
		String backDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/backup/";
		String backPath = backDir + UUID.randomUUID().toString() + "." + ImageUtils.getExtension(image);
		try
		{
			if (ImageUtils.compressImage(image, backPath, 800) == null)
			{
				return null;
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}

		return backPath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{

			// 10001 comes from the @ button, 10002 from typing '@', and 1003 from the image
			// selector.
			if (resultCode == RESULT_OK && (requestCode == 10001 || requestCode == 10002))
			{
				if (data == null)
				{
					return;
				}
				// 避免@话题作者和自己
				if (data.getStringExtra("uid").equals(paiInfo.uid))
				{
					return;
				}
				if (data.getStringExtra("uid").equals(UserSession.getUid()))
				{
					return;
				}

				if (requestCode == 10002)
				{
					// Restoring lastText removes the '@' that opened the picker, and the caret
					// moves to its end.
					commentInput.setText(lastText);
					commentInput.setSelection(lastText.length());
				}

				// 排除重复
				for (Intent i : aboutUsers)
				{
					if (i.getStringExtra("uid").equals(data.getStringExtra("uid")))
					{
						return;
					}
				}
				aboutUsers.add(data);
				refreshAboutUsers();
			}
			else if (resultCode == RESULT_OK && requestCode == 1003)
			{
				if (data == null)
				{
					return;
				}
				ArrayList<String> images = data.getStringArrayListExtra("select_result");
				if (images == null || images.isEmpty())
				{
					return;
				}
				// Only the first path of "select_result" is used.
				imagePath = images.get(0);

				imageLayout.setVisibility(View.VISIBLE);

				Glide.with(this).load(imagePath).override(imageSize, imageSize).centerCrop().into(imageView);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * onBackPressed comes here as well, so leaving always needs confirmation.
	 */
	private void confirmExit()
	{
		DialogUtils.showConfirmDialog(this, "确定退出编辑吗？", "确定", "取消", new DialogUtils.DialogClickListener()
		{
			@Override
			public void onClick()
			{
				finish();
			}
		}, null);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lay_pai_comment_activity_cancel:
				confirmExit();
				break;

			case R.id.lay_pai_comment_activity_choose_pic:
				UiUtils.hideSoftInput(v, activity);
				com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1003, true, 1);
				break;

			case R.id.lay_pai_comment_activity_commit:
				submitComment();
				break;

			case R.id.lay_pai_comment_activity_choose_a:
				if (aboutUsers.size() == 3)
				{
					UiUtils.showToast(activity, "最多可@3个人！");
				}
				else
				{
					Intent intent = new Intent(activity, CommentAboutUserActivity.class);
					startActivityForResult(intent, 10001);
				}
				break;

			case R.id.lay_pai_comment_activity_input:
				// 只有表情面板显示时，点击输入框才切回软键盘
				if (expressionPager.getVisibility() != View.VISIBLE)
				{
					break;
				}
			// Reached from the emoji button, and by fall-through from the input click.
			case R.id.lay_pai_comment_activity_choose_em:
				if (expressionPager.getVisibility() == View.VISIBLE)
				{
					expressionPager.setVisibility(View.GONE);
					emButton.setImageResource(R.drawable.comment_expression_button);
					// 显示软键盘
					UiUtils.showSoftInput(commentInput, activity);
					commentInput.requestFocus();
				}
				else
				{
					// 隐藏软键盘后显示表情
					UiUtils.hideSoftInput(commentInput, activity);
					// The pager appears 100 ms after the hide request instead of at once, so it is
					// not shown beside the keyboard.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							expressionPager.setVisibility(View.VISIBLE);
						}
					}, 100);
					Picasso.with(activity).load(R.drawable.pai_comment_keybord_open).into(emButton);
				}
				break;

			case R.id.lay_pai_comment_activity_image_delete:
				imageLayout.setVisibility(View.GONE);
				imageView.setImageBitmap(null);
				// Clearing imagePath makes submitComment send no image.
				imagePath = null;
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		confirmExit();
	}

	/**
	 * Inserts a token at the caret and moves the caret past it. Example: "ab" with the caret at 1
	 * and position 1 gives "a[em:a:]b" with the caret at 8.
	 */
	private void insertEmoji(int position)
	{

		String value = emojiKeyFromIndex(position);
		int index = commentInput.getSelectionStart();
		String str = commentInput.getText().toString();
		String temp = str.substring(0, index);
		String temp2 = "";
		if (temp.length() < str.length())
		{
			temp2 = str.substring(index, str.length());
		}
		temp = temp + "[em:" + value + ":]";
		commentInput.setText(temp + temp2);
		// Failures of setSelection are swallowed.
		try
		{
			commentInput.setSelection(temp.length());
		}
		catch (IndexOutOfBoundsException e)
		{
		}
		catch (Exception e)
		{
		}
	}

	// 根据序号得到表情key
	public static String emojiKeyFromIndex(int index)
	{
		try
		{
			String em = "zabcdefghijklmnopqrstuvwxy0";
			char value = em.charAt(index % 26);
			String v = String.valueOf(value);
			if (index > 26)
			{
				v = "a" + v;
			}
			return v;
		}
		catch (Exception e)
		{
			return "a";
		}
	}

	// 判断文本中的表情的正则表达式
	static Pattern emojiPattern = Pattern.compile("\\[em:[a-z]+:\\]");

	@Override
	public void onEmojiClick(int caseValue, int position)
	{
		insertEmoji(position);
	}

	@Override
	public void onBackspaceClick()
	{
		String str = commentInput.getText().toString();
		int index = commentInput.getSelectionStart();
		if (index <= 0)
		{
			return;
		}

		String temp = str.substring(0, index);
		String temp2 = str.substring(index, str.length());
		String delStr = null;
		if (temp.length() >= 7)
		{
			Matcher matcher = emojiPattern.matcher(temp);
			while (matcher.find())
			{
				String temp_str = matcher.group(0);
				if (matcher.end() == temp.length())
				{
					delStr = temp.substring(0, temp.length() - temp_str.length());
					break;
				}
			}
		}
		if (delStr == null)
		{
			delStr = temp.substring(0, index - 1);
		}

		commentInput.setText(delStr + temp2);
		commentInput.setSelection(delStr.length());
	}

	@Override
	protected boolean isStatusBarTintEnabled()
	{
		// False, so the status bar is not tinted; initViews shifts the root layout up by the
		// status bar height.
		return false;
	}

	public void initTitleBar()
	{
	}
}
