/*
 * Runs the screen for writing a comment on a goods item, or a reply when a comment item is passed
 * in. onCreate checks the extras and asks for storage permission, then camera permission;
 * initViews builds the layout, the mention watcher and the emoji pager only once both grants have
 * arrived. Typed or inserted [em:name:] tags are shown as image spans. Typing '@' or tapping the
 * mention button opens a user picker whose results fill up to three mention slots, and an optional
 * picked image is compressed to a backup file. commitComment gathers the text, image, reply fields
 * and mention JSON, posts them, and returns RESULT_OK on success.
 */
package com.solvalor.activity;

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
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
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

public class ShoppingGoodsCommentActivity extends BaseActivity implements com.solvalor.widget.ExpressionControl.OnExpressionListener{

	/**
	 * Matches an emoji tag such as [em:ab:] with lowercase letters only; the shortest possible
	 * tag, [em:a:], is 7 characters, which the backspace handlers rely on.
	 */
	static Pattern emojiPattern = Pattern.compile("\\[em:[a-z]+:\\]");
	/**
	 * Null for a new comment; when set, the screen is in reply mode, which changes the title and
	 * hint, turns off mentions and fills the reply fields on submit.
	 */
	private CommentListItemBean commentItem = null;
	private Shopping_detail_info goodsInfo = null;
	//评论是否成功
	private boolean isSuccessed = false;
	private BaseActivity activity = null;
	private AssetManager assets = null;
	private EditText inputEdit = null;
	private View aboutLay = null,about02Lay = null,about03Lay = null;
	private TextView about01Text = null,about02Text = null,about03Text = null;
	private View about01Delete = null,about02Delete = null,about03Delete = null;
	private ImageView emButton = null;
	private ImageView imageView = null;
	private String imagePath = null;
	/**
	 * Index of the last single typed character, or the text length after any other edit;
	 * afterTextChanged reads it to detect a typed '@'.
	 */
	private int cursorPos = 0;
	/**
	 * Text as it was just before the latest '@' was typed; it is restored when the picker returns,
	 * so the '@' itself is dropped.
	 */
	private String lastInput = "";
	private int imageSize = 0;
	private View imageLay = null;
	/**
	 * Grants must reach 2 before the views are built; the deny count drops below zero after the
	 * first denial, so only one settings dialog is ever shown.
	 */
	private int permissionDenyCount = 0,permissionGrantCount = 0;
	//选中的用户
	private ArrayList<Intent> selectedUsers = new ArrayList<Intent>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_pai_comment_activity);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to comment on, so the screen closes before any
		// permission is requested.
		if(bundle==null){
			finish();
			return;
		}
		
		// The comment item is optional; the goods info is required because its cid is the post
		// target and its createuid is excluded from mentions.
		commentItem = (CommentListItemBean) bundle.getSerializable("_comment_item");
		goodsInfo = (Shopping_detail_info) bundle.getSerializable("_goods_info");
		if(goodsInfo==null){
			finish();
			return;
		}
		
		activity = this;
		assets = getAssets();
		
		// Starts the permission chain; the result comes back through onRequestPermissionsResult
		// and the proxy to the annotated methods below.
		MPermissions.requestPermissions(activity, 1001, "android.permission.READ_EXTERNAL_STORAGE");
		
	}
	
	@PermissionGrant(1001)
	public void onStorageGranted(){
		// Counts this grant toward the two needed; in the normal order the later camera grant is
		// the one that reaches 2 and builds the views.
		if(++permissionGrantCount==2){
			initViews();
		}
		// Camera is requested only after storage is granted, so a storage denial never leads to a
		// camera prompt.
		MPermissions.requestPermissions(activity, 1002, "android.permission.CAMERA");
	}
	
	@PermissionGrant(1002)
	public void onCameraGranted(){
		if(++permissionGrantCount==2){
			initViews();
		}
	}
	
	@PermissionDenied(1001)
	public void onStorageDenied(){
		// The first denial moves the count from 0 to -1 and shows the dialog; any later denial
		// returns here without a second dialog.
		if(permissionDenyCount<0)
			return;
		permissionDenyCount--;
		// The first button opens the app settings; the second button and dismissal both finish the
		// activity, since its views were never built.
		DialogUtils.showPermissionDialog(this, PermissionUtils.permissionMessages[0], PermissionUtils.permissionMessages[1], PermissionUtils.permissionMessages[2], PermissionUtils.permissionMessages[3], new DialogUtils.DialogClickListener() {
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
	public void onCameraDenied(){
		// Shares the deny counter with the storage handler, so at most one permission dialog
		// appears across both requests.
		if(permissionDenyCount<0)
			return;
		permissionDenyCount--;
		DialogUtils.showPermissionDialog(this, PermissionUtils.permissionMessages[0], PermissionUtils.permissionMessages[1], PermissionUtils.permissionMessages[2], PermissionUtils.permissionMessages[3], new DialogUtils.DialogClickListener() {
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
		// MPermissions maps the request code to the annotated grant or deny method; without this
		// forwarding none of the permission callbacks would run.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//系统回调
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	/**
	 * 刷新@的用户
	 */
	private void refreshAboutUsers(){
		// Redraws up to three mention slots from selectedUsers, each entry a picker result
		// carrying uid and user_name extras; it runs after every add or delete.
		if(selectedUsers.isEmpty()){
			aboutLay.setVisibility(View.GONE);
			return;
		}
		
		aboutLay.setVisibility(View.VISIBLE);
		// Slots two and three are hidden first and shown again below only if the list is long
		// enough, so a deletion that shrinks the list clears stale rows.
		about02Lay.setVisibility(View.GONE);
		about03Lay.setVisibility(View.GONE);
		
		about01Text.setText("@"+selectedUsers.get(0).getStringExtra("user_name"));
		// Each delete listener removes by fixed index and redraws, so after slot one is removed
		// the former second user moves into slot one with a freshly bound listener.
		about01Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedUsers.remove(0);
				refreshAboutUsers();
			}
		});
		
		if(selectedUsers.size()>1){
			about02Lay.setVisibility(View.VISIBLE);
			about02Text.setText("@"+selectedUsers.get(1).getStringExtra("user_name"));
			about02Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedUsers.remove(1);
					refreshAboutUsers();
				}
			});
		}
		
		if(selectedUsers.size()>2){
			about03Lay.setVisibility(View.VISIBLE);
			about03Text.setText("@"+selectedUsers.get(2).getStringExtra("user_name"));
			about03Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedUsers.remove(2);
					refreshAboutUsers();
				}
			});
		}
	}

	private void initViews(){
		
		//布局上移状态栏的高度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getRootLayout().getLayoutParams();
		// A negative top margin equal to the status bar height pulls the root layout up under the
		// status bar.
		params.topMargin = -PaiUpLoad.getStatusBarHeight(this);
		getRootLayout().setLayoutParams(params);
		
		aboutLay = findViewById(R.id.lay_pai_comment_activity_about_lay);
		about02Lay = findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
		about03Lay = findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
		about01Text = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text01);
		about02Text = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text02);
		about03Text = (TextView) findViewById(R.id.lay_pai_comment_activity_about_text03);
		about01Delete = findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
		about02Delete = findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
		about03Delete = findViewById(R.id.lay_pai_comment_activity_about_text03_delete);
		emButton = (ImageView) findViewById(R.id.lay_pai_comment_activity_choose_em);
		inputEdit = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
		//给输入框一个最低高度
		inputEdit.setMinHeight(screenHeight - UiUtils.dip2px(this,280));
		inputEdit.setOnClickListener(this);
		//记录光标位置，并把表情文本显示为图片
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// start is where a single typed character went, which is checked for '@' below;
				// any other edit points past the text.
				cursorPos = (count == 1 && before == 0) ? start : s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Rescans the whole text after every edit and attaches an ImageSpan to each tag
				// whose asset emoji/<name>.png exists; tags with no asset stay plain text.
				Matcher matcher = emojiPattern.matcher(s.toString());
				while(matcher.find()){
					String matchText = matcher.group(0);
					String filename = matchText.replace("[em:","");
					filename = filename.replace(":]","");
					InputStream is = null;
					try {
						is = assets.open("emoji/"+filename+".png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(is == null){
						continue;
					}
					Drawable d = Drawable.createFromStream(is, filename+".png");
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Emoji size is 37 px, or 50 px on screens wider than 480 px.
					int w = 37;
					if(screenWidth>480){
						w=50;
					}
					d.setBounds(0, 0, w,w);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					s.setSpan(span, matcher.start(),matcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				// Only a warning at exactly 200 characters; this code does not cut the text
				// itself.
				if(inputEdit.getText().toString().length()==200){
					UiUtils.showToast(activity, "最多输入200字！");
				}
				
				//非回复时 才能@别人
				if(commentItem!=null)
					return;
				// When cursorPos is at or past the end, the last edit was not a single typed
				// character, so there is no '@' to check and the text is just recorded.
				if(s.length()<=cursorPos){
					lastInput = s.toString();
					return;
				}
				//如果inputEdit输入@时
				if(s.charAt(cursorPos)=='@'){
					
					// With three mentions already, the '@' stays as plain text and becomes part of
					// lastInput.
					if(selectedUsers.size()==3){
						lastInput = s.toString();
						UiUtils.showToast(activity, "最多可@3个人！");
						return;
					}
					
					Intent intent = new Intent(activity,CommentAboutUserActivity.class);
					// Request code 10002 tells onActivityResult to restore lastInput, which
					// removes the typed '@'.
					startActivityForResult(intent,10002);
				}else{
					lastInput = s.toString();
				}
			}
		});
		
		
		imageView = (ImageView) findViewById(R.id.lay_pai_comment_activity_image);
		imageLay = findViewById(R.id.lay_pai_comment_activity_image_lay);
		// The thumbnail side is a third of the screen width less 42 dp; e.g. a 1080 px width with
		// 42 dp at 126 px gives (1080-126)/3 = 318, and the frame adds 7 dp, 318+21 = 339 at the
		// same density.
		imageSize = (screenWidth -UiUtils.dip2px(this, 42))/3;
		int b = imageSize+UiUtils.dip2px(this, 7);
		imageView.getLayoutParams().height = imageSize;
		imageView.getLayoutParams().width = imageSize;
		imageView.requestLayout();
		imageLay.getLayoutParams().height = b;
		imageLay.getLayoutParams().width = b;
		imageLay.requestLayout();
		
		
		
		
		// The mention button is shown only for a new comment; a reply instead gets a reply title
		// and a hint naming the author.
		if(commentItem == null)
			findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(View.VISIBLE);
		else{
			((TextView)findViewById(R.id.lay_pai_comment_activity_title)).setText("回复评论");
			inputEdit.setHint("回复"+commentItem.author);
		}
		// The pager must be assigned before the adapter is built, because the adapter's
		// constructor resizes it.
		expressionPager = (ViewPager) findViewById(R.id.lay_pai_comment_edit_title_expression_layout);
		expressionAdapter = new ExpressionPagerAdapter();
		expressionPager.setAdapter(expressionAdapter);
		
		inputEdit.requestFocus();
	}

	@Override
	public void onDataRefreshed() {
	}

	private void commitComment(){
		String message = inputEdit.getText().toString().trim();
		// Straight apostrophes are swapped for a typographic quote before sending.
		message = message.replace("'","‘");
		// Checked after trimming, so input that is only whitespace is rejected.
		if(StringUtils.isEmpty(message)){
			UiUtils.showToast(activity, "评论内容不能为空");
			return;
		}
		String uid = UserSession.getUid();
		// When not logged in, this opens login and abandons the submit; the typed text stays on
		// screen.
		if (!UserSession.isLogin()) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return;
		}
		String token = UserSession.getToken();
		File file = null;		
		// A picked image is sent as a compressed copy rather than the original; if compression
		// fails nothing is posted.
		if(!StringUtils.isEmpty(imagePath)){
			String targetPath = backupImage(imagePath);
			if (targetPath == null) {
				UiUtils.showToast(activity, "图片处理失败");
				return;
			}
			file = new File(targetPath);
		}		
		// Reply fields stay empty strings for a new comment and take the quoted comment's id,
		// author id, author and text for a reply.
		String replyCid = "";
		String replyPid = "";
		String replyAuthor = "";
		String replyMessage = "";
		if(commentItem!=null){
			replyCid = commentItem.cid;
			replyPid = commentItem.authorid;
			replyAuthor = commentItem.author;
			replyMessage = commentItem.message;
		}
		
		
		showLoading(ShoppingGoodsCommentActivity.this, null, "评论中,请稍后...");
		ResultCallback response = new ResultCallback() {

			@Override
			public void onSuccess(Object object) {

				hideLoading();
				int intResult = 0;
				try {
					// The server result is read as an integer and only 1 counts as success; an
					// unparsable body falls back to 0 and shows the failure toast.
					intResult = Integer.valueOf(object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (intResult == 1) {
					UiUtils.showToast(activity, "评论成功");
					isSuccessed = true;
					Intent intent = new Intent();
					intent.putExtra("_isSuccessed", isSuccessed);
					// The caller gets RESULT_OK with _isSuccessed true only on success; on failure
					// the screen stays open for another try.
					setResult(RESULT_OK, intent);
					ShoppingGoodsCommentActivity.this.finish();
				} else {
					UiUtils.showToast(activity, "评论失败");
				}
				
			}
			@Override
			public void onFailure(int statusCode) {
				UiUtils.showToast(activity, "网络超时，请稍后重试...");
				hideLoading();
			}
			
		};
		// Posts to the goods cid with the mention JSON, which is an empty string when nobody is
		// mentioned.
		ApiClient.postGoodsComment(activity, goodsInfo.cid, uid, token, file, message,replyCid,replyPid,replyAuthor,replyMessage,UserSession.getUserName(),buildUsersJson(), response);
	}
	
	/**
	 * Builds a JSON array by hand; e.g. one user with uid 5 and name Bob yields
	 * [{"uid":"5","username":"Bob"}]. Each object is followed by a comma.
	 */
	private String buildUsersJson(){
		if(selectedUsers.isEmpty())
			return "";
		String json = "[";
		for (Intent n : selectedUsers) {
			try{
				json += "{\"uid\":\""+escapeJson(n.getStringExtra("uid"))+"\",\"username\":\""+escapeJson(n.getStringExtra("user_name"))+"\"},";
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		// Drops the trailing comma left after the last object.
		json = json.substring(0, json.length()-1);
		json += "]";
		return json;
	}
	
	//转义JSON字符串中的反斜杠和引号
	private static String escapeJson(String value){
		if(value == null)
			return null;
		// Backslashes are doubled before quotes are escaped; the reverse order would double the
		// backslashes just added for the quotes.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * 备份图片
	 */
	private String backupImage(String path) {

		// The copy gets a random UUID name with the source's extension, so repeated submits do not
		// overwrite earlier copies.
		String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/exampleapp/exampleapp/backup/";
		String backupName = backupDir + UUID.randomUUID().toString() + "." + ImageUtils.getExtension(path);
		try {
			// A null from compressImage or a missing source file both make this return null, which
			// commitComment turns into an error toast.
			if (ImageUtils.compressImage(path, backupName, 800) == null) return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return backupName;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// 10001 comes from the mention button and 10002 from typing '@'; both add a mentioned
			// user.
			if(resultCode == RESULT_OK && (requestCode==10001 || requestCode==10002)){
				//@别人
				if(data == null)
					return;
				// The goods creator and the current user are never added as mentions; a result
				// with no uid extra makes equals throw, and the outer catch absorbs it.
				if(data.getStringExtra("uid").equals(goodsInfo.createuid))
					return;
				if(data.getStringExtra("uid").equals(UserSession.getUid()))
					return;
				if(requestCode==10002){
					//恢复输入@之前的文字，并把光标移到末尾
					inputEdit.setText(lastInput);
					inputEdit.setSelection(lastInput.length());
				}
				//检验是否重复
				for(Intent n : selectedUsers){
					if(n.getStringExtra("uid").equals(data.getStringExtra("uid"))){
						return;
					}
				}
				selectedUsers.add(data);
				refreshAboutUsers();
			}else if(resultCode == RESULT_OK && requestCode==1003){
				if(data == null)
					return;
				ArrayList<String> paths = data.getStringArrayListExtra("select_result");
				if(paths == null || paths.isEmpty())
					return;
				imagePath = paths.get(0);
				imageLay.setVisibility(View.VISIBLE);
				Glide.with(this).load(imagePath).override(imageSize, imageSize).centerCrop().into(imageView);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	private void confirmExit(){
		DialogUtils.showConfirmDialog(this, "确定不写评论了？", "确定", "取消", new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				ShoppingGoodsCommentActivity.this.finish();
			}
		}, null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_pai_comment_activity_cancel:
			confirmExit();
			break;
		case R.id.lay_pai_comment_activity_choose_a:
			if(selectedUsers.size()==3){
				UiUtils.showToast(activity, "最多可@3个人！");
				return;
			}
			Intent intent = new Intent(activity,CommentAboutUserActivity.class);
			startActivityForResult(intent,10001);
			break;
		case R.id.lay_pai_comment_activity_input:
			// A tap on the input only acts while the emoji panel is open, then falls through to
			// close it and bring the keyboard back.
			if(expressionPager.getVisibility()!=View.VISIBLE)
				return;
			//break穿透
		case R.id.lay_pai_comment_activity_choose_em:
			//表情面板已显示
			if(expressionPager.getVisibility()==View.VISIBLE){
				//显示输入法
				expressionPager.setVisibility(View.GONE);
				emButton.setImageResource(R.drawable.comment_expression_button);
				//键盘控制
				UiUtils.showKeyboard(inputEdit, activity);
				inputEdit.requestFocus();
			}else{
				//隐藏输入法，显示表情面板
				UiUtils.hideKeyboard(inputEdit, activity);
				// The panel appears 100 ms after the keyboard is told to hide, rather than in the
				// same step.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						expressionPager.setVisibility(View.VISIBLE);
					}
				},100);
				Picasso.with(activity).load(R.drawable.pai_comment_keybord_open).into(emButton);
			}
			break;
		case R.id.lay_pai_comment_activity_choose_pic:
			//键盘控制
			UiUtils.hideKeyboard(v, activity);
			// Opens the image selector with request code 1003; its result is handled in
			// onActivityResult.
			com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1003, true, 1);
			break;
		case R.id.lay_pai_comment_activity_commit:
			commitComment();
			break;
		case R.id.lay_pai_comment_activity_image_delete:
			imageLay.setVisibility(View.GONE);
			// Clearing imagePath is what keeps commitComment from attaching an image.
			imageView.setImageBitmap(null);
			imagePath = null;
			break;
		}
	}
	@Override
	protected boolean allowsSwipeBack() {
		// Swipe-back is off, so leaving goes through the cancel button or back key, and both ask
		// for confirmation.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	private void insertEmoji(int num) {
		// Inserts the tag at the selection start and moves the cursor past it; setText fires the
		// text watcher, which turns the tag into an image.
		String name = emojiKey(num);
		int curIndex = inputEdit.getSelectionStart();
		String content = inputEdit.getText().toString();
		String pre = content.substring(0, curIndex);
		String next = pre.length() < content.length() ? (content.substring(
				curIndex, content.length())) : "";
		inputEdit.setText(pre + "[em:" + name + ":]" + next);
		try {
			// Any failure placing the cursor is ignored, since the tag is already in the text.
			inputEdit.setSelection((pre + "[em:" + name + ":]").length());
		} catch (IndexOutOfBoundsException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Maps a position to a tag name: num % 26 indexes the key string, and positions above 26 get
	 * an 'a' prefix. Examples: 1 gives "a", 3 gives "c", 26 gives "z", 27 gives "aa"; a negative
	 * num throws and returns "a".
	 */
	public static String emojiKey(int num) {
		String key = "zabcdefghijklmnopqrstuvwxy0";
		try {
			String c = String.valueOf(key.charAt(num % 26));
			if (num > 26) {
				c = "a" + c;
			}
			return c;
		} catch (Exception e) {
			return "a";
		}
	}
	
	@Override
	public void onEmojiClick(int pageIndex, int position) {
		// pageIndex is unused; the position alone picks the emoji.
		insertEmoji(position);
	}
	
	@Override
	public void onBackspaceClick() {
		String content = inputEdit.getText().toString();
		int curIndex = inputEdit.getSelectionStart();
		if (curIndex <= 0)
			return;
		String pre = content.substring(0, curIndex);
		String next = content.substring(curIndex, content.length());
		String s_emoji = null;
		// Seven is the length of the shortest tag; when the text before the cursor ends in a tag
		// the whole tag is removed, e.g. "hi[em:ab:]" becomes "hi", otherwise one character is
		// removed.
		if (pre.length() >= 7) {
			Matcher matcher = emojiPattern.matcher(pre);
			while (matcher.find()) {
				String g = matcher.group(0);
				// Only a match ending exactly at the cursor counts, so a tag earlier in the text
				// is left alone.
				if (matcher.end() == pre.length()) {
					s_emoji = pre.substring(0, pre.length() - g.length());
					break;
				}
			}
		}
		if (s_emoji == null) {
			s_emoji = pre.substring(0, pre.length() - 1);
		}
		inputEdit.setText(s_emoji + next);
		inputEdit.setSelection(s_emoji.length());
	}
	
	private ViewPager expressionPager = null;
	private ExpressionPagerAdapter expressionAdapter = null;
	/**
     * 评论表情pager adapter.
     */
    class ExpressionPagerAdapter extends PagerAdapter implements
            com.solvalor.widget.ExpressionControl.OnExpressionListener {

        List<com.solvalor.widget.ExpressionControl> pages = new ArrayList<com.solvalor.widget.ExpressionControl>();

        /**
         * Builds both pages once; instantiateItem hands back these same views rather than creating
         * new ones.
         */
        public ExpressionPagerAdapter() {
            super();
            // 第一屏 23个
            com.solvalor.widget.ExpressionControl expressionFirst = new com.solvalor.widget.ExpressionControl(ShoppingGoodsCommentActivity.this);
            expressionFirst.addEmojis(1, 23);
            expressionFirst.set_notify_listener(this);
            // Measuring with 0, 0 is MeasureSpec UNSPECIFIED, which gives the first page's natural
            // height; that becomes the pager's height for both pages.
            expressionFirst.measure(0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expressionPager
                    .getLayoutParams();
            final int expressionHeight = expressionFirst.getMeasuredHeight();
            params.height = expressionHeight;
            expressionPager.setLayoutParams(params);
            pages.add(expressionFirst);
            // 第二屏 10个
            com.solvalor.widget.ExpressionControl expressionSecond = new com.solvalor.widget.ExpressionControl(ShoppingGoodsCommentActivity.this);
            // Starts at 24, right after the first page's 23.
            expressionSecond.addEmojis(24, 10);
            expressionSecond.set_notify_listener(this);
            pages.add(expressionSecond);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys, since instantiateItem returns the view it adds.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            com.solvalor.widget.ExpressionControl expression = pages.get(position);
            container.addView(expression);
            return expression;
        }

        @Override
        public void onEmojiClick(int pageIndex, int position) {
            // Routes page taps to the activity's insertEmoji, the same handling as the activity's
            // own listener.
            insertEmoji(position);
        }

        /**
         * Same deletion rule as the activity's onBackspaceClick: a whole tag before the cursor,
         * otherwise one character.
         */
        @Override
        public void onBackspaceClick() {
            final String content = inputEdit.getText().toString();
            int curIndex = inputEdit.getSelectionStart();
            if (curIndex <= 0)
                return;
            String pre = content.substring(0, curIndex);
            String next = content.substring(curIndex, content.length());
            String s_emoji = null;
            if (pre.length() >= 7) {
                Matcher matcher = emojiPattern.matcher(pre);
                while (matcher.find()) {
                    String g = matcher.group(0);
                    if (matcher.end() == pre.length()) {
                        s_emoji = pre.substring(0, pre.length() - g.length());
                        break;
                    }
                }
            }
            if (s_emoji == null) {
                s_emoji = pre.substring(0, pre.length() - 1);
            }
            inputEdit.setText(s_emoji + next);
            inputEdit.setSelection(s_emoji.length());
        }
    }
}
