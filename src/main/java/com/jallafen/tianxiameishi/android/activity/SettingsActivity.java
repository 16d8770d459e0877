/*
 * Presents a settings screen of four fixed-height lists (user info, account, settings, other) and
 * routes each row tap by its list and position. The avatar row drives a picture pipeline. A bottom
 * popup hands off to camera or gallery listeners, and an uncropped result (request 3023) is resent
 * to the system crop action. The cropped result (3021) becomes avatarBitmap, and uploadAvatar
 * writes it to external storage and posts it with the session sid. Other rows run an update check,
 * clear the cache on a worker thread, send feedback from a dialog, or open the about and edit
 * screens. A login broadcast receiver lives from onCreate to onDestroy.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.SessionHelper;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.RequestParams;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.utils.HttpFileUpTool;
import com.jallafen.tianxiameishi.android.utils.MyEnvironment;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.jallafen.tianxiameishi.android.utils.UpdateApp;
import com.jallafen.tianxiameishi.android.widget.CornerListView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SettingsActivity extends MySlideFragmentActivity implements
		AdapterView.OnItemClickListener {
	CornerListView userInfoList;
	CornerListView accountList;
	CornerListView settingList;
	CornerListView otherList;
	UserInfoAdapter userInfoAdapter;
	SettingsListAdapter accountAdapter;
	SettingsListAdapter settingAdapter;
	SettingsListAdapter otherAdapter;
	Dialog feedbackDialog;
	/**
	 * Row labels; the length of each array also sets its list's height in onCreate.
	 */
	String[] userInfoItems = { "头像", "个性签名" };
	/**
	 * Three empty labels: only the count is used here, which gives the account list three 50dp
	 * rows.
	 */
	String[] accountItems = { "", "", "" };
	String[] settingItems = { "消息提醒", "检测新版本", "清除缓存" };
	String[] otherItems = { "欢迎您提出建议", "关于我们" };
	/**
	 * Backing lists for the adapters, filled once in onCreate with a single "text" key per row.
	 */
	ArrayList<HashMap<String, String>> userInfoData = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> accountData = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> settingData = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> otherData = new ArrayList<HashMap<String, String>>();
	ProgressDialog progressDialog4;
	/**
	 * Request code for EditUserDataActivity; when its result arrives, the user info adapter is
	 * refreshed.
	 */
	private static int REQUEST_EDIT_USER = 111;
	LoginChecker loginHelper;
	SessionHelper sessionHelper;
	LoginReceiver2 loginReceiver;
	/**
	 * Stays null unless onCreate finds app.userParams; after that it is either 有新版本 or empty.
	 */
	String versionHint;
	UpdateApp updateApp;

	MyApplication app;
	
	boolean slibingEnabled = false;

	/**
	 * 拍照-上传图片相关
	 */
	private byte[] imageBytes;
	/**
	 * Shared between onActivityResult, which fills it, and uploadAvatar, which writes it to disk.
	 * It must be non-null before uploadAvatar runs.
	 */
	private Bitmap avatarBitmap = null;

	/**
	 * Relative to the external storage root; uploadAvatar appends avatarFileName to form the full
	 * file path.
	 */
	private String cameraDir2 = "/foodapp/foodapp/camera/tmp/";

	private String avatarFileName = "usercover.jpg";

	/**
	 * Shows a toast and stops when MyEnvironment reports network status 0. Otherwise the bitmap is
	 * saved, re-read as a File and sent as the multipart field "filedata". If the file is missing
	 * after the write, it shows 获取图片失败 and sends no request.
	 */
	final void uploadAvatar() {
		if (MyEnvironment.mCurrentNetWorkStatus == 0) {
			Toast.makeText(this, "请检测网络是否链接", Toast.LENGTH_SHORT).show();
		} else {
			String avatarPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + cameraDir2 + avatarFileName;
			File cameraDirFile = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ this.cameraDir2);
			// mkdirs creates every missing parent directory, so the file write below has somewhere
			// to land.
			if (!cameraDirFile.exists()) {
				cameraDirFile.mkdirs();// 创建文件夹
			}
			// 生成图片
			BitmapUtils.bitmap2File(avatarBitmap, avatarPath);

			HashMap<String, String> params = new HashMap<String, String>();
			/** 参数:图片文件 */
			HashMap<String, File> files = new HashMap<String, File>();
			params.put("befrom", "msc_android");
			File f = new File(avatarPath);
			// Checking that the file exists catches a failed bitmap2File write before the upload
			// starts.
			if (!f.exists()) {
				ToastUtil.showTextToast(getApplicationContext(), "获取图片失败");
				return;
			} else {
				files.put("filedata", f);
			}

			// The progress dialog is shown before the request; AvatarUploadCallback receives the
			// same file object that was uploaded.
			this.showProgressDialog();
			HashMap<String, String> headers = new HashMap<String, String>();
			// The sid comes from app.userInfo, so a logged-in user is required; it goes into the
			// URL builder together with the avatar action.
			headers.put("sid", app.userInfo.getSid());
			HttpFileUpTool.post(ApiClient.buildUrl(this, "?ac=user&op=avatar", headers), params,
					files, new AvatarUploadCallback(this, f));
		}
	}

	/**
	 * Static, so callbacks can pass the activity in. The login type maps sina to "1" and qq to
	 * "2"; native, null or any other string give "0". The login type and sid go into the query
	 * string, while the trimmed message and the befrom tag go into the POST body.
	 */
	static void sendFeedback(SettingsActivity activity, EditText editText) {
		// 登录类型: 0 本站, 1 新浪, 2 QQ
		String loginType = "0";
		if (activity.app.getLoginType() != null
				&& activity.app.getLoginType().equals("com.jallafen.tianxiameishi.android.logintype.sina")) {
			loginType = "1";
		} else if (activity.app.getLoginType() != null
				&& activity.app.getLoginType().equals("com.jallafen.tianxiameishi.android.logintype.qq")) {
			loginType = "2";
		} else if (activity.app.getLoginType() != null
				&& activity.app.getLoginType().equals("com.jallafen.tianxiameishi.android.logintype.native")) {
			loginType = "0";
		}
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("sid", activity.app.userInfo.getSid());
		query.put("logintype", loginType);
		String url = ApiClient.buildUrl(activity, "?ac=info&op=feedback", query);
		RequestParams params = new RequestParams();
		params.put("message", editText.getText().toString().trim());
		params.put("befrom", "msc_android");
		new AsyncHttpClient().post(url, params, new SendFeedbackCallback(activity, editText));
	}

	/**
	 * Walks the XML with a pull parser and stores the trimmed text of seven known tags in a map,
	 * ignoring all other tags. Tags match at any depth, and a tag seen twice keeps its last value.
	 * Example: <r><sid> ab </sid><x/></r> gives {sid=ab}. It returns null on any parse error, on
	 * null input (the StringReader constructor throws), or when a known tag holds child elements
	 * (nextText throws).
	 */
	static HashMap<String, String> parseUserXml(String xml) {
		HashMap<String, String> results = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(new StringReader(xml));
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created only on START_DOCUMENT, the parser's first event, so it
					// exists before any tag is stored.
					results = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					if ("sid".equals(xmlParser.getName())) {
						results.put("sid", xmlParser.nextText().trim());
					} else if ("id".equals(xmlParser.getName())) {
						results.put("id", xmlParser.nextText().trim());
					} else if ("name".equals(xmlParser.getName())) {
						results.put("name", xmlParser.nextText().trim());
					} else if ("avatar_mid".equals(xmlParser.getName())) {
						results.put("avatar_mid", xmlParser.nextText().trim());
					} else if ("avatar_big".equals(xmlParser.getName())) {
						results.put("avatar_big", xmlParser.nextText().trim());
					} else if ("error_code".equals(xmlParser.getName())) {
						results.put("error_code", xmlParser.nextText().trim());
					} else if ("error_descr".equals(xmlParser.getName())) {
						results.put("error_descr", xmlParser.nextText().trim());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			results = null;
		}

		return results;
	}

	/**
	 * 读取输入流的全部字节，读完后关闭流.
	 */
	private static byte[] readStream(InputStream input) throws IOException {
		// Copies however many bytes each read returns; for example, a 2500-byte stream might
		// arrive as 1024, 1024 and 452 bytes. The loop ends only when read returns -1.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = input.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}

		byte[] result = bos.toByteArray();
		// Both streams are closed only on success; an IOException from read propagates before
		// these lines are reached.
		bos.close();
		input.close();
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the LoginChecker singleton and, if present, to this activity's own
		// loginHelper SSO handler, before any local handling.
		LoginChecker.getInstance(this).onActivityResult(requestCode, resultCode, data);
		if (loginHelper.ssoHandler != null) {
			loginHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Request 4096 carries an OAuthV2 in the "oauth" extra, and only resultCode 2 with status
		// 0 logs in via Tencent. Any failure shows a toast and returns, which skips both the image
		// cases and the REQUEST_EDIT_USER refresh.
		if (requestCode == 4096) {
			if (resultCode == 2) {
				OAuthV2 oAuthV2 = (OAuthV2) data.getExtras().getSerializable("oauth");

				if (oAuthV2.getStatus() == 0) {
					loginHelper.loginByTencent(false, oAuthV2);
				} else {
					ToastUtil.showTextToast(this, "登录失败");
					return;
				}
			} else {
				ToastUtil.showTextToast(this, "登录失败");
				return;
			}
		}
		try {
			switch (requestCode) {
			// 裁剪后的图片
			case 3021:

				// Three sources are tried in order: a bitmap in the "data" extra, then bytes read
				// from the result URI, then the "filePath" extra scaled to 320 by 320. Each later
				// source is tried only if the earlier ones left avatarBitmap null.
				avatarBitmap = (Bitmap) data.getParcelableExtra("data");
				if (avatarBitmap == null) {
					Uri uri = data.getData();
					if (uri != null) {
						imageBytes = readStream(this
								.getContentResolver()
								.openInputStream(
										Uri.parse(uri.toString())));
						if (imageBytes != null) {
							avatarBitmap = BitmapFactory.decodeByteArray(
									imageBytes, 0, imageBytes.length);
						} else {
							avatarBitmap = null;
						}
					} else {
						String filePath = data.getStringExtra("filePath");
						if (filePath != null) {
							// 优化图片 320w,320h
							avatarBitmap = BitmapUtils.optimizeBitmap(
									filePath, 320, 320);
						}
					}

				}

				// The upload runs only when a bitmap was decoded. A null data intent throws before
				// this point and ends in the outer catch's toast.
				if (avatarBitmap != null) {
					// 上传图片
					uploadAvatar();
				} else {
					ToastUtil.showTextToast(getApplicationContext(),
							"获取图片失败");
				}
				break;
			// 未裁剪的图片，先交给系统裁剪
			case 3023:
				try {
					// Whether the picture comes back as an inline bitmap or as a URI, it goes to
					// com.android.camera.action.CROP with a 1:1 aspect, 300 by 300 output and
					// return-data true. It is requested as 3021, so the cropped image re-enters
					// the case above.
					avatarBitmap = (Bitmap) data.getParcelableExtra("data");
					if (avatarBitmap != null) {
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setType("image/*");
						intent.putExtra("data", avatarBitmap);
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 300);
						intent.putExtra("outputY", 300);
						intent.putExtra("return-data", true);
						startActivityForResult(intent,
								3021);
					} else {
						Uri uri = data.getData();
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 300);
						intent.putExtra("outputY", 300);
						intent.putExtra("return-data", true);
						startActivityForResult(intent,
								3021);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showTextToast(getApplicationContext(),
							"获取图片失败");
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// This outer catch covers any exception from the cases above, including an IOException
			// from readStream and a null data intent, and turns each into the same toast.
			e.printStackTrace();
			ToastUtil.showTextToast(getApplicationContext(), "获取图片失败");
		}
		// Runs after the switch, so returning from the edit screen refreshes the avatar and
		// signature rows.
		if(requestCode == REQUEST_EDIT_USER){
			userInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设置");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		slibingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		app = (MyApplication) this.getApplication();
		loginHelper = new LoginChecker(this);
		sessionHelper = new SessionHelper(this);
		
		setupSlidingMenu(slibingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateApp = new UpdateApp(this);
		// Parses version_code from the server parameters; a missing or non-numeric value gives 0,
		// since Integer.valueOf also throws NumberFormatException for null. Example: with
		// installed code 5, "6" sets 有新版本, while "5" or "abc" leaves the hint empty.
		if (app.userParams != null) {
			int version_code = 0;
			try {
				version_code = Integer.valueOf(app.userParams
						.get("version_code"));
			} catch (NumberFormatException e) {
				version_code = 0;
				e.printStackTrace();
			}
			if (updateApp.getVersionCode() < version_code) {
				versionHint = "有新版本";
			} else {
				versionHint = "";
			}
		}
		setContentView(R.layout.settings_layout);

		userInfoList = (CornerListView) findViewById(R.id.settings_userinfo_listview);
		accountList = (CornerListView) findViewById(R.id.settings_account_listview);
		settingList = (CornerListView) findViewById(R.id.settings_setting_listview);
		otherList = (CornerListView) findViewById(R.id.settings_other_listview);

		// Each list is sized to show every row at 50dp; the settings list, for example, gets 3 ×
		// dip2px(50). Adding a label to an array makes its list taller.
		userInfoList.getLayoutParams().height = BitmapUtils.dip2px(this,50) * userInfoItems.length;
		accountList.getLayoutParams().height = BitmapUtils.dip2px(this,50) * accountItems.length;
		settingList.getLayoutParams().height = BitmapUtils.dip2px(this,50) * settingItems.length;
		otherList.getLayoutParams().height = BitmapUtils.dip2px(this,50) * otherItems.length;
		// All four lists share this activity as their listener, and onItemClick tells them apart
		// by parent.
		userInfoList.setOnItemClickListener(this);
		accountList.setOnItemClickListener(this);
		settingList.setOnItemClickListener(this);
		otherList.setOnItemClickListener(this);

		for (int i = 0; i < userInfoItems.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", userInfoItems[i]);
			userInfoData.add(map);
		}

		for (int i = 0; i < accountItems.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", accountItems[i]);
			accountData.add(map);
		}

		for (int i = 0; i < settingItems.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", settingItems[i]);
			settingData.add(map);
		}

		for (int i = 0; i < otherItems.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", otherItems[i]);
			otherData.add(map);
		}

		userInfoAdapter = new UserInfoAdapter(this, this, userInfoData, new String[]
		{ "text" }, new int[]
		{ R.id.settings_list_userinfo_item_text });

		accountAdapter = new SettingsListAdapter(this, 1, this, accountData, new String[]
		{ "text" }, new int[]
		{ R.id.settings_list_item_text });
		
		settingAdapter = new SettingsListAdapter(this, 2,  this, settingData, new String[]
		{ "text" }, new int[]
		{ R.id.settings_list_item_text });
		
		otherAdapter = new SettingsListAdapter(this, 3, this, otherData, new String[]
		{ "text" }, new int[]
		{ R.id.settings_list_item_text });

		userInfoList.setAdapter(userInfoAdapter);
		accountList.setAdapter(accountAdapter);
		settingList.setAdapter(settingAdapter);

		otherList.setAdapter(otherAdapter);
		
		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		loginReceiver = new LoginReceiver2(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallafen.tianxiameishi.android.home.login.receiver");
		registerReceiver(loginReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}

	/**
	 * Branches on list identity and position. Rows with no branch, such as the whole account list
	 * and settings position 0 (消息提醒), do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.equals(userInfoList) && position == 0){
			PopupWindow menu = new PopupWindow(this);
			View layout = getLayoutInflater().inflate(
					R.layout.pai_popwindow, null);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Button take_picture = (Button) layout
					.findViewById(R.id.upload_photo_from_camera);
			Button from_gallery = (Button) layout
					.findViewById(R.id.upload_photo_from_gallery);
			Button cancle = (Button) layout
					.findViewById(R.id.upload_photo_cancle);
			menu.setContentView(layout);
			menu.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pai_popup_bg));
			menu.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			menu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// Being outside-touchable and focusable with a background drawable lets a tap outside
			// or the back key dismiss the popup, which is anchored to the bottom of the decor
			// view.
			menu.setOutsideTouchable(true);
			menu.setFocusable(true);
			menu.setAnimationStyle(R.style.upload_popupAnimation);
			menu.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);

			// 照相
			take_picture.setOnClickListener(new CameraPopupListener(this, menu));

			// 从相册中选取
			from_gallery.setOnClickListener(new GalleryPopupListener(this, menu));

			// 取消
			cancle.setOnClickListener(
					new PopupCancelListener(this, menu));
		} else if(parent.equals(userInfoList) && position == 1){
			startActivityForResult(new Intent(this, EditUserDataActivity.class),REQUEST_EDIT_USER);
		} else if (parent.equals(settingList) && position == 1) {
			
				progressDialog4 = new ProgressDialog(this);
				progressDialog4.setMessage("正在检测，请稍等...");
				// A failure to show the dialog is only logged; the version check still starts, and
				// CheckUpdateCallback receives the activity.
				try {
					progressDialog4.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				app.checkMsVersion(new CheckUpdateCallback(this));
		}else if (parent.equals(settingList) && position == 2) {
			progressDialog4 = new ProgressDialog(this);
			progressDialog4.setMessage("缓存删除中，请稍等...");
			try {
				progressDialog4.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cache clearing runs on a new thread so the UI thread stays free while the progress
			// dialog is shown.
			new Thread(new ClearCacheRunnable(this)).start();
		} else if (parent.equals(otherList) && position == 0) {
			feedbackDialog = new Dialog(this);
			// Touching outside the dialog does not cancel it; only its two buttons act on it. The
			// ok listener receives the edit text so that sendFeedback can read it.
			feedbackDialog.setCanceledOnTouchOutside(false);
			feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			feedbackDialog.setContentView(R.layout.send_content_layout);
			EditText editText = (EditText) feedbackDialog
					.findViewById(R.id.send_content_edittext_id);
			Button ok = (Button) feedbackDialog
					.findViewById(R.id.send_content_ok_button);
			Button cancle = (Button) feedbackDialog
					.findViewById(R.id.send_content_cancle_button);
			ok.setOnClickListener(new SendFeedbackListener(this, editText));
			cancle.setOnClickListener(new SendCancelListener(this));
			feedbackDialog.show();
		} else if (parent.equals(otherList) && position == 1) {
			startActivity(new Intent(this, com.valdadex.android.activity.AboutActivity.class));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Home toggles the sliding menu when slibingEnabled and otherwise finishes; the superclass
		// still sees every item.
		if(item.getItemId() == android.R.id.home){
			if(slibingEnabled){
  			  toggle();
  		  } else {
  		  finish();
  		  }
        }
		return super.onOptionsItemSelected(item);
	}
}
