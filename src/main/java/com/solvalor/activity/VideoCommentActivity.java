/*
 * Lets the user write a comment on a video, or a reply to an existing comment, with inline emoji
 * codes, up to three @-mentioned users and one attached image, then posts it to the server.
 * onCreate reads the video and the optional reply target from the intent extras, then asks for
 * storage permission and after that camera permission; the views are built once both grants have
 * arrived. A text watcher turns emoji codes into image spans and opens the user picker when a lone
 * '@' is typed. Picker and image-selector results come back through onActivityResult. On a
 * successful post the activity returns RESULT_OK and finishes.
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
import com.solvalor.bean.VideoDetailsData;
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

public class VideoCommentActivity extends BaseActivity implements ExpressionControl.OnExpressionListener {
	/**
	 * Matches emoji codes such as [em:ab:], with one or more lowercase letters. The shortest
	 * match, [em:a:], is seven characters, which is why the backspace handlers skip the search for
	 * shorter prefixes.
	 */
	static Pattern				EMOJI_PATTERN		= Pattern.compile("\\[em:[a-z]+:\\]");

	/**
	 * When non-null the screen is in reply mode: the title and hint change, the @ button stays
	 * hidden and a typed '@' does not open the picker.
	 */
	private CommentListItemBean	replyComment		= null;
	private VideoDetailsData		videoDetails	= null;
	private boolean				commentSucceeded	= false;

	private AssetManager		assetManager		= null;
	/**
	 * onTextChanged writes these and afterTextChanged reads them: the start of the last edit and
	 * how many characters it inserted without replacing any.
	 */
	private int					inputCursor			= 0;
	private int					inputAdded			= 0;
	/**
	 * The last text seen without a freshly typed '@'. It is restored when the picker opened by a
	 * typed '@' returns a user, which drops that '@' from the box.
	 */
	private String				inputText			= "";
	private EditText			inputEdit;

	private View aboutLay,aboutText02Lay,aboutText03Lay;
	private TextView aboutText01,aboutText02,aboutText03;
	private View aboutText01Delete,aboutText02Delete,aboutText03Delete;
	private ImageView chooseEmIcon,imageView;
	private View imageLay;
	private String imagePath;
	private int imageSize;

	private BaseActivity activity;
	/**
	 * denyCount starts at zero and falls below it after the first denial, so any later denial
	 * shows no dialog. grantCount reaches 2 only once both permissions are granted.
	 */
	private int denyCount=0,grantCount=0;

	/**
	 * Picked users, each kept as the Intent the picker returned, with uid and user_name extras.
	 * The click and text-watcher checks cap it at three entries.
	 */
	private ArrayList<Intent> atUsers=new ArrayList<Intent>();

	private ViewPager expressionPager = null;
	private ExpressionPagerAdapter expressionAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_pai_comment_activity);

		// Without extras or video data there is nothing to comment on, so the activity closes.
		// replyComment may be null for a top-level comment.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle==null){
			finish();
			return;
		}
		replyComment = (CommentListItemBean) bundle.getSerializable("_comment_item");
		videoDetails = (VideoDetailsData) bundle.getSerializable("_video_info");
		if(videoDetails == null) {
			finish();
			return;
		}

		activity=this;
		assetManager = this.getAssets();

		/**
		 * 动态申请权限
		 */
		// The two requests report back separately, the camera once storage is granted; views are
		// built only once both are granted.
		MPermissions.requestPermissions(activity, 1001, "android.permission.READ_EXTERNAL_STORAGE");//读取存储
	}

	/**
	 * Storage granted: counts the grant, then asks for the camera, so the camera prompt follows a
	 * storage grant.
	 */
	@PermissionGrant(1001)
	public void onStoragePermissionGranted() {
		grantCount++;
		if (grantCount==2) {
			initViews();
		}
		MPermissions.requestPermissions(activity, 1002, "android.permission.CAMERA");//相机
	}

	@PermissionGrant(1002)
	public void onCameraPermissionGranted() {
		grantCount++;
		if (grantCount==2) {
			initViews();
		}
	}


	@PermissionDenied(1001)
	public void onStoragePermissionDenied() {
		if (denyCount<0){
			return;
		}
		denyCount--;
		// Offers to open the app settings or leave. Both the second button and dismissing the
		// dialog finish the activity.
		DialogUtils.showDialog(this, PermissionUtils.permissionDialogTexts[0], PermissionUtils.permissionDialogTexts[1], PermissionUtils.permissionDialogTexts[2], PermissionUtils.permissionDialogTexts[3],
				new DialogUtils.OnDialogClickListener() {
					@Override
					public void onClick() {
						PermissionUtils.openAppSettings(activity);
					}
				}, new DialogUtils.OnDialogClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					// 按取消返回键的情况
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
	}
	@PermissionDenied(1002)
	public void onCameraPermissionDenied() {
		// Same guard and dialog as the storage denial. denyCount is shared, so once either
		// permission has been denied, a later denial of either shows no dialog.
		if (denyCount<0){
			return;
		}
		denyCount--;
		DialogUtils.showDialog(this, PermissionUtils.permissionDialogTexts[0], PermissionUtils.permissionDialogTexts[1], PermissionUtils.permissionDialogTexts[2], PermissionUtils.permissionDialogTexts[3],
				new DialogUtils.OnDialogClickListener() {
					@Override
					public void onClick() {
						PermissionUtils.openAppSettings(activity);
					}
				}, new DialogUtils.OnDialogClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					// 按取消返回键的情况
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handing the result to MPermissions is what reaches the annotated grant and deny
		// handlers, through the generated proxy.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Shows up to three chips for atUsers. Each pass hides slots two and three, then re-shows
	 * those that have a user, so after a removal the later users shift up. For example, deleting
	 * the first of three leaves two users, shown in slots one and two with slot three hidden.
	 */
	private void updateAtUserViews(){
		if(atUsers.isEmpty()){
			aboutLay.setVisibility(View.GONE);
			return;
		}else{
			aboutLay.setVisibility(View.VISIBLE);
		}
		aboutText02Lay.setVisibility(View.GONE);
		aboutText03Lay.setVisibility(View.GONE);
		aboutText01.setText("@"+atUsers.get(0).getStringExtra("user_name"));
		// The delete listeners are rebound on every pass, so each fixed index matches the user
		// shown in that slot at that moment.
		aboutText01Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atUsers.remove(0);
				updateAtUserViews();
			}
		});

		if(atUsers.size()>1){
			aboutText02Lay.setVisibility(View.VISIBLE);
			aboutText02.setText("@"+atUsers.get(1).getStringExtra("user_name"));
			aboutText02Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					atUsers.remove(1);
					updateAtUserViews();
				}
			});
		}
		if(atUsers.size()>2){
			aboutText03Lay.setVisibility(View.VISIBLE);
			aboutText03.setText("@"+atUsers.get(2).getStringExtra("user_name"));
			aboutText03Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					atUsers.remove(2);
					updateAtUserViews();
				}
			});
		}
	}

	// 初始化控件数据
	private void initViews() {
		// Pulls the content up by the status-bar height through a negative top margin, then binds
		// the views. This runs only after both permissions are granted.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getContentLayout().getLayoutParams();
		params.topMargin = -PaiUpLoad.getStatusBarHeight(this);
		getContentLayout().setLayoutParams(params);

		aboutLay=findViewById(R.id.lay_pai_comment_activity_about_lay);
		aboutText02Lay=findViewById(R.id.lay_pai_comment_activity_about_text02_lay);
		aboutText03Lay=findViewById(R.id.lay_pai_comment_activity_about_text03_lay);
		aboutText01=((TextView)findViewById(R.id.lay_pai_comment_activity_about_text01));
		aboutText02=((TextView)findViewById(R.id.lay_pai_comment_activity_about_text02));
		aboutText03=((TextView)findViewById(R.id.lay_pai_comment_activity_about_text03));
		aboutText01Delete=findViewById(R.id.lay_pai_comment_activity_about_text01_delete);
		aboutText02Delete=findViewById(R.id.lay_pai_comment_activity_about_text02_delete);
		aboutText03Delete=findViewById(R.id.lay_pai_comment_activity_about_text03_delete);

		chooseEmIcon = ((ImageView)this.findViewById(R.id.lay_pai_comment_activity_choose_em));
		inputEdit = (EditText) findViewById(R.id.lay_pai_comment_activity_input);
		inputEdit.setMinHeight(screenHeight - UiUtils.dip2px(this, 280));
		// Taps on the input go to onClick, where a tap while the emoji panel is open closes the
		// panel.
		inputEdit.setOnClickListener(this);
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				inputCursor = start;
				// Characters inserted without replacing any (the third and fourth parameters are
				// the replaced and inserted lengths).
				inputAdded = count == 0 ? after : 0;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {
				// Re-scans the whole text after every change and puts an image span over each code
				// whose asset emoji/<code>.png opens. Codes without an asset stay plain text.
				Matcher matcher = EMOJI_PATTERN.matcher(editable.toString());
				while (matcher.find()) {
					String em = matcher.group(0).replace("[em:", "").replace(":]", "");
					InputStream stream = null;
					try {
						stream = assetManager.open("emoji/" + em + ".png");
					}catch (IOException e) {
						e.printStackTrace();
					}
					if(stream != null) {
						Drawable drawable = Drawable.createFromStream(stream, em + ".png");
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Emoji size in pixels: 50 on screens wider than 480 px, otherwise 37.
						int emSize = screenWidth > 480 ? 50 : 37;
						drawable.setBounds(0, 0, emSize, emSize);
						editable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				// This only shows a toast at exactly 200 characters; it does not shorten the text.
				if (inputEdit.getText().toString().length() == 200) {
					UiUtils.showToast(activity, "最多输入200字！");
				}

				// In reply mode mentions are off, so inputText is not updated either.
				if(replyComment!=null){
					return;
				}
				// A single inserted '@' at the cursor opens the picker with code 10002 and leaves
				// inputText as it was before the '@'. For example, with "hi" typed, typing '@'
				// gives start 2 and one added character, so charAt(2) is '@' and the picker opens.
				// Pasting "@x" adds two characters and does not open it.
				if(inputAdded==1&&editable.length()>inputCursor&&editable.charAt(inputCursor)=='@'){
					if(atUsers.size()==3){
						inputText=editable.toString();
						UiUtils.showToast(activity, "最多可@3个人！");
					}else{
						Intent intent=new Intent(activity,CommentAboutUserActivity.class);
						startActivityForResult(intent, 10002);
					}
				}else{
					inputText=editable.toString();
				}
			}
		});
		imageView=((ImageView)this.findViewById(R.id.lay_pai_comment_activity_image));
		imageLay=findViewById(R.id.lay_pai_comment_activity_image_lay);
		// The thumbnail side is a third of the width left after 42 dp. On a 1080 px screen where
		// 42 dp is 126 px, that is 318 px, and the frame around it is 7 dp larger.
		imageSize=(screenWidth-UiUtils.dip2px(this, 42))/3;
		int imageLaySize=imageSize+UiUtils.dip2px(this, 7);
		imageView.getLayoutParams().height=imageSize;
		imageView.getLayoutParams().width=imageSize;
		imageView.requestLayout();
		imageLay.getLayoutParams().height=imageLaySize;
		imageLay.getLayoutParams().width=imageLaySize;
		imageLay.requestLayout();
		// Only new comments show the @ button. Replies relabel the title and put the replied-to
		// author in the hint.
		if (replyComment == null) {
			this.findViewById(R.id.lay_pai_comment_activity_choose_a).setVisibility(View.VISIBLE);
		} else {
			((TextView)this.findViewById(R.id.lay_pai_comment_activity_title)).setText("回复评论");
			inputEdit.setHint("回复" + replyComment.author);
		}

		// The pager must be assigned before the adapter is created, because the adapter's
		// constructor resizes it.
		expressionPager = (ViewPager)this.findViewById(R.id.lay_pai_comment_edit_title_expression_layout);
		expressionAdapter = new ExpressionPagerAdapter();
		expressionPager.setAdapter(expressionAdapter);

		// 判断视频是否存在
		checkVideoExists();
		inputEdit.requestFocus();
	}

	// 校验评论的原视频是否被删除
	private void checkVideoExists() {
		// Any success response is taken to mean the video was deleted: a notice is shown, and
		// dismissing it closes the screen. Failures are ignored and editing continues.
		ResultCallback callback = new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
				DialogUtils.showDialog(activity, "原视频已被删除", "确定", null
				, null, null, new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
				  });
			}
			@Override
			public void onFailure(int errorCode){
			}
		};

		ApiClient.checkDeleted(this, videoDetails.id, "video", callback);
	}

	// 提交评论
	private void submitComment() {
		// Straight apostrophes become ‘ before sending. Trimming makes whitespace-only input count
		// as empty.
		String msgContent = inputEdit.getText().toString().trim().replace("'", "‘");
		if (StringUtils.isEmpty(msgContent)) {
			UiUtils.showToast(activity, "评论内容不能为空");
			return;
		}
		String uid = UserSession.getUid();
		// The empty check runs before the login check, so a logged-out user with empty text sees
		// only the empty-content toast.
		if (!UserSession.isLogin()) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return;
		}
		String userName = UserSession.getUserName();
		File image=null;
		// The selected image is recompressed into a fresh copy, and that copy is uploaded. If
		// compression fails, nothing is posted.
		if (!StringUtils.isEmpty(imagePath)) {
			String tempPhoto= backupImage(imagePath);
			if (tempPhoto == null) {
				UiUtils.showToast(activity, "图片处理失败");
				return;
			}
			image= new File(tempPhoto);
		}

		// For a top-level comment the reply fields stay empty strings. For a reply they carry the
		// target comment's id, author id, author and text.
		String cid="";
		String replyUid="";
		String replyUserName="";
		String replyText="";
		if (replyComment!= null) {
			cid=replyComment.cid;
			replyUid=replyComment.authorid;
			replyUserName=replyComment.author;
			replyText=replyComment.message;
		}
		showProgressDialog(this, null, "评论中,请稍后...");
		ResultCallback callback = new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
				dismissProgressDialog();
				// The server result must parse to 1 to count as success. An unparsable result
				// stays 0 and is reported as a failure. On success the caller gets RESULT_OK with
				// _isSuccessed set to true.
				int success = 0;
				try {
					success = Integer.valueOf(result.toString());
				}catch (Exception e) {
					e.printStackTrace();
				}
				if (success == 1) {
					UiUtils.showToast(activity, "评论成功");
					commentSucceeded = true;
					Intent intent = new Intent();
					intent.putExtra("_isSuccessed", commentSucceeded);
					setResult(RESULT_OK, intent);
					finish();
					return;
				} else {
					UiUtils.showToast(activity, "评论失败");
				}
			}
			@Override
			public void onFailure(int errorCode){
				UiUtils.showToast(activity, "网络超时，请稍后重试...");
				dismissProgressDialog();
			}			
		};

		ApiClient.postVideoComment(activity, videoDetails.id, uid, userName, image, msgContent
		, cid, replyUid, replyUserName,replyText,UserSession.getClientId(),getAtUsersJson()
		, callback);
		
	}

	// 拼接@用户的JSON数组
	private String getAtUsersJson(){
		// Builds the JSON array by hand with escaped values. For example, one user with uid 7 and
		// name x gives [{"uid":"7","username":"x"}]. With no users it returns an empty string
		// rather than [].
		if(atUsers.isEmpty()){
			return "";
		}
		String users="[";
		for(Intent user:atUsers){
			try{
				users+="{\"uid\":\""+StringUtils.escapeJson(user.getStringExtra("uid"))+"\",\"username\":\""+StringUtils.escapeJson(user.getStringExtra("user_name"))+"\"},";
			}catch(NullPointerException e){
				e.printStackTrace();	
			}
		}
		// Drops the trailing comma after the last object, then closes the array.
		users=users.substring(0,users.length()-1)+"]";
		return users;
	}
	/**
	 * Writes the copy under a fixed folder on external storage, named with a random UUID and the
	 * original extension. Returns null when ImageUtils reports failure or the source file is
	 * missing.
	 */
	private String backupImage(String originPhoto) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/backup/";
		String imgSuffix = ImageUtils.getFileExtension(originPhoto);
		String backupPhoto = dir + UUID.randomUUID().toString() + "." + imgSuffix;
		try {
			if (ImageUtils.compressImage(originPhoto, backupPhoto, 800) == null) {
				return null;
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return backupPhoto;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Codes 10001 (the @ button) and 10002 (a typed '@') both return a picked user. The
			// video's author, the current user and anyone already listed are ignored.
			if (resultCode == RESULT_OK && (requestCode == 10001 || requestCode == 10002)){
				if (data == null) return;
				if (data.getStringExtra("uid").equals(videoDetails.uid)) {
					return;
				}
				if (data.getStringExtra("uid").equals(UserSession.getUid())) {
					return;
				}
				// For a typed '@' the text is reset to inputText, which removes that '@', and the
				// cursor moves to the end. This runs after the author and self checks but before
				// the duplicate check, so picking a duplicate still removes the '@'.
				if (requestCode == 10002){
					inputEdit.setText(inputText);
					inputEdit.setSelection(inputText.length());
				}
				for(Intent user:atUsers){
					if(user.getStringExtra("uid").equals(data.getStringExtra("uid"))){
						return;
					}
				}
				atUsers.add(data);
				updateAtUserViews();
			}else if (resultCode == RESULT_OK && (requestCode == 1003)){  //选择图片
				if (data == null) {
					return;
				}

				// Only the first returned path is kept, and it is shown as a centre-cropped square
				// thumbnail.
				ArrayList<String> images = data.getStringArrayListExtra("select_result");
				if (images == null || images.isEmpty()) {
					return;
				}

				imagePath = images.get(0);
				imageLay.setVisibility(View.VISIBLE);
				Glide.with(this).load(imagePath).override(imageSize, imageSize).centerCrop().into(imageView);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * 弹出是否确认退出编辑的提示
	 */
	private void showExitConfirmDialog(){
		DialogUtils.showDialog(VideoCommentActivity.this, "确定退出编辑吗？", "确定", "取消", new DialogUtils.OnDialogClickListener(){

				@Override
				public void onClick(){
					finish();
				}

			}, null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lay_pai_comment_activity_cancel:
				this.showExitConfirmDialog();
				break;
			case R.id.lay_pai_comment_activity_image_delete:
				imageLay.setVisibility(View.GONE);
				imageView.setImageBitmap(null);
				imagePath = null;
				break;
			case R.id.lay_pai_comment_activity_choose_a:
				// Same three-mention limit as in the text watcher.
				if(atUsers.size()==3){
					UiUtils.showToast(activity,"最多可@3个人！");
					return;
				}
				Intent intent=new Intent(activity,CommentAboutUserActivity.class);
				this.startActivityForResult(intent, 10001);
				break;
			case R.id.lay_pai_comment_activity_choose_pic:
				UiUtils.hideKeyboard(view,activity);
				// The selector reports back to onActivityResult under request code 1003.
				com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, 1003, true, 1);
				break;
			case R.id.lay_pai_comment_activity_commit:
				submitComment();
				break;

			case R.id.lay_pai_comment_activity_input:
				// 表情面板打开时，点击输入框按切换处理
				if (expressionPager.getVisibility() != View.VISIBLE) {
					break;
				}

			case R.id.lay_pai_comment_activity_choose_em:
				if (expressionPager.getVisibility() == View.VISIBLE) {
					expressionPager.setVisibility(View.GONE);
					chooseEmIcon.setImageResource(R.drawable.comment_expression_button);
					UiUtils.showKeyboard(inputEdit, this);
					inputEdit.requestFocus();
				} else {
					UiUtils.hideKeyboard(inputEdit, this);
					
					// The panel is shown 100 ms after the keyboard is asked to hide, not at once.
					new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								expressionPager.setVisibility(View.VISIBLE);
							}							
					}, 100);
					
					Picasso.with(this).load(R.drawable.pai_comment_keybord_open).into(chooseEmIcon);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		this.showExitConfirmDialog();
	}

	// 插入表情文字
	private void insertEmoji(int limit) {
		// Inserts [em:<code>:] at the selection start and moves the cursor past it. setText
		// re-runs the text watcher, which turns the code into an image.
		String code = getEmojiCode(limit);
		int index = inputEdit.getSelectionStart();
		String text = inputEdit.getText().toString();
		String former = text.substring(0, index);
		String latter = "";
		if(former.length() < text.length()) {
			latter = text.substring(index, text.length());
		}
		inputEdit.setText(former + "[em:" + code + ":]" + latter);
		try{
			inputEdit.setSelection(former.length()+("[em:" + code + ":]").length());
		}catch(IndexOutOfBoundsException e){
			return;//内容比编辑框还长
		}catch(Exception e){
			return;
		}
	}

	// 表情序号转换为表情代码
	public static String getEmojiCode(int e) {
		// Maps an emoji number to one or two letters. num = e % 26 indexes this string, so 1 gives
		// a, 25 gives y and 26 gives z. Above 26 an 'a' prefix is added, so 27 gives aa and 30
		// gives ad. A negative e makes charAt throw, and the method returns a.
		String letter = "zabcdefghijklmnopqrstuvwxy0";

		try {
			int num = e % 26;

			String code = String.valueOf(letter.charAt(num));
			return (e > 26) ? "a" + code : code;
		}catch(Exception exception) {
		}
		return "a";
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onEmojiClick(int emojiCode, int emojiNo) {
		insertEmoji(emojiNo);
	}

	// 删除光标前的整个表情，否则删除一个字符
	@Override
	public void onBackspaceClick() {
		String text = inputEdit.getText().toString();
		int index = inputEdit.getSelectionStart();
		if (index <= 0) return;
		String former = text.substring(0, index);
		String latter = text.substring(index, text.length());

		// For example, with "hi[em:ab:]" and the cursor at the end, the match ends at 10, which
		// equals the prefix length, so all eight code characters are removed and "hi" is left.
		String emoji = null;
		if (former.length() >= 7) {
			Matcher matcher = EMOJI_PATTERN.matcher(former);
			while (matcher.find()) {
				if (matcher.end() == former.length()) {
					emoji = matcher.group(0);
					break;
				}
			}
		}

		if (emoji == null) {
			former = former.substring(0, former.length() - 1);
		} else {
			int length = former.length() - emoji.length();
			former = former.substring(0, length);
		}

		inputEdit.setText(former + latter);
		inputEdit.setSelection(former.length());
	}


	@Override
	protected boolean isSwipeBackEnabled(){
		return false;
	}
	
	/**
	 * Two pages of emoji grids. Both report clicks and backspace to this adapter, which edits the
	 * activity's input box. The first page's measured height sets the pager height, so both pages
	 * share that height.
	 */
	class ExpressionPagerAdapter extends PagerAdapter implements ExpressionControl.OnExpressionListener {
		List<ExpressionControl> controls = new ArrayList<ExpressionControl>();

		public ExpressionPagerAdapter(){
			ExpressionControl view = new ExpressionControl(VideoCommentActivity.this);
			view.addEmojis(1, 23);
			view.set_notify_listener(this);
			view.measure(0, 0);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)expressionPager.getLayoutParams();
			layoutParams.height = view.getMeasuredHeight();
			expressionPager.setLayoutParams(layoutParams);
			controls.add(view);

			ExpressionControl view2 = new ExpressionControl(VideoCommentActivity.this);
			view2.addEmojis(24, 10);
			view2.set_notify_listener(this);
			controls.add(view2);
		}

		@Override
		public int getCount() {
			return controls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeViewAt(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ExpressionControl view = controls.get(position);
			container.addView(view);
			return view;
		}


		@Override
		public void onEmojiClick(int emojiCode, int emojiNo) {
			insertEmoji(emojiNo);
		}

		// 删除光标前的整个表情，否则删除一个字符
		@Override
		public void onBackspaceClick() {
			String text = inputEdit.getText().toString();
			int index = inputEdit.getSelectionStart();
			if (index <= 0) return;
			String former = text.substring(0, index);
			String latter = text.substring(index, text.length());

			// Same logic as the activity's own onBackspaceClick, applied to the same input box.
			String emoji = null;
			if (former.length() >= 7) {
				Matcher matcher = EMOJI_PATTERN.matcher(former);
				while (matcher.find()) {
					if (matcher.end() == former.length()) {
						emoji = matcher.group(0);
						break;
					}
				}
			}

			if (emoji == null) {
				former = former.substring(0, former.length() - 1);
			} else {
				int length = former.length() - emoji.length();
				former = former.substring(0, length);
			}

			inputEdit.setText(former + latter);
			inputEdit.setSelection(former.length());
		}

	}

}
