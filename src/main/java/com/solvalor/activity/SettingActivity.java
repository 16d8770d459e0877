/*
 * Runs the settings screen. onCreate binds each row to the shared onClick dispatcher, fills the
 * header from UserSession and subscribes to CenterBroadcastReceiver actions 0, 3 and 4; onAction
 * uses these to switch the header between its signed-in and signed-out layouts, and onDestroy
 * unsubscribes. Logout, cache clearing and update checking first request external-storage read
 * permission with codes 1001, 1002 and 1003. The result comes back through
 * onRequestPermissionsResult and MPermissions to the matching Granted or Denied method. Two on/off
 * flags are kept in separate SharedPreferences files and are changed from a bottom popup, while
 * cache clearing and update checking share one ProgressDialog and report back through Handlers on
 * the main thread.
 */
package com.solvalor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.core.CacheCleaner;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.utils.UpdateHelper;
import com.solvalor.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class SettingActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener {
	/*** 基本UI控件 **/
	// 标题栏
	private RelativeLayout titleControl = null;
	// 消息通知
	private RelativeLayout msgNotifyControl = null;
	// 清除缓存空间
	private RelativeLayout clearCacheControl = null;
	// 检查更新空间
	private RelativeLayout checkUpdateControl = null;

	// 开启问题反馈
	private RelativeLayout reportControl = null;

	// 开启推荐设置
	private RelativeLayout recommendControl = null;
	private TextView recommendTipText = null;

	// 关于
	private RelativeLayout aboutControl = null;

	// 退出按钮
	private Button logoutButton = null;

	// 用户头像
	private CircleImageView titleImage = null;

	// 用户名称
	private TextView titleName = null;
	// 用户个性签名
	private TextView titleMsg = null;

	// 软件版本显示
	private TextView appVersionText = null;

	// 数据加载框架
	private ProgressDialog progressDialog = null;

	private RelativeLayout bindThirdLayout;

	private PopupWindow popupWindow;
	private View popupView;
	private TextView cameraText;
	private TextView galleryText;
	private TextView cancelText;
	private TextView joinCollectText;
	private TextView closeRecommendText;
	private TextView uiStyleText;

	/**
	 * Parallel arrays indexed by font-size level minus one: level 1 gives label 大 at size 20,
	 * level 2 gives 中 at 18, and level 3 gives 小 at 16.
	 */
	private String[] fontSizeLabels = new String[] { "大", "中", "小" };
	private int[] fontSizes = new int[] { 20, 18, 16 };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_frg_setting);
		// Must run after setContentView, because setupBanner looks up the banner views in the
		// inflated layout.
		setupBanner();
		// 初始化底层
		MSCApp.instance = (MSCApp) getApplication();

		// 3方绑定
		bindThirdLayout = (RelativeLayout) findViewById(R.id.setting_bind_third);
		bindThirdLayout.setOnClickListener(this);

		joinCollectText = (TextView) findViewById(R.id.setting_join_collect_off);
		// Both flag labels are set once here; after that only the popup handlers update them, and
		// the preferences are not read again while the screen is open.
		if (isCollectEnabled(this)) {
			joinCollectText.setText("打开");
		} else {
			joinCollectText.setText("关闭");
		}

		closeRecommendText = (TextView) findViewById(R.id.setting_close_recomment_focus_off);
		if (isRecommendEnabled(this)) {
			closeRecommendText.setText("打开");
		} else {
			closeRecommendText.setText("关闭");
		}

		// 初始化标题栏
		titleControl = (RelativeLayout) findViewById(R.id.setting_title_control);
		titleControl.setOnClickListener(this);
		// The sign-in prompt header is shown only to signed-out users; onAction actions 0 and 3
		// flip it later without recreating the screen.
		if (UserSession.isLoggedIn()) {
			titleControl.setVisibility(View.GONE);
		} else {
			titleControl.setVisibility(View.VISIBLE);
		}

		// 消息通知
		msgNotifyControl = (RelativeLayout) findViewById(R.id.setting_msg_notify_control);
		msgNotifyControl.setOnClickListener(this);

		// 清理缓存
		clearCacheControl = (RelativeLayout) findViewById(R.id.setting_clear_cache_control);
		clearCacheControl.setOnClickListener(this);

		// 检测更新
		checkUpdateControl = (RelativeLayout) findViewById(R.id.setting_check_update_control);
		checkUpdateControl.setOnClickListener(this);
		appVersionText = (TextView) findViewById(R.id.setting_app_version);

		// 问题反馈
		reportControl = (RelativeLayout) findViewById(R.id.setting_report_control);
		reportControl.setOnClickListener(this);

		// 推荐关注
		recommendControl = (RelativeLayout) findViewById(R.id.setting_recommend_control);
		recommendControl.setOnClickListener(this);
		recommendTipText = (TextView) findViewById(R.id.setting_recommend_control_tip);
		recommendTipText.setOnClickListener(this);
		recommendTipText.setSelected(true);

		// 关于
		aboutControl = (RelativeLayout) findViewById(R.id.setting_about_control);
		aboutControl.setOnClickListener(this);

		// 隐私政策
		findViewById(R.id.setting_protocol_lay).setOnClickListener(this);

		// UI 样式
		findViewById(R.id.setting_uistyle_lay).setOnClickListener(this);
		uiStyleText = (TextView) findViewById(R.id.setting_uistyle_spinner_text);

		// 退出选项
		logoutButton = (Button) findViewById(R.id.setting_logout);
		// Logout asks for confirmation and then requests the storage permission with code 1001.
		// The actual sign-out happens in logoutGranted only after the permission result arrives,
		// and the click does nothing when no one is signed in.
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserSession.isLoggedIn()) {
					DialogUtils.showDialog(SettingActivity.this,
							"您确定退出登录吗？", "退出", "取消", new DialogUtils.DialogClickListener() {

								@Override
								public void onClick() {
									MPermissions.requestPermissions(SettingActivity.this, 1001, "android.permission.READ_EXTERNAL_STORAGE");
								}

							}, null);
				}
			}
		});
		// Only ever made visible here; a signed-out user sees the layout's default visibility
		// until onAction action 0 shows the button.
		if (UserSession.isLoggedIn()) {
			logoutButton.setVisibility(View.VISIBLE);
		}

		// 设置当前版本号
		appVersionText.setText("当前版本为" + UserSession.getVersionName());

		// 初始化 标题头像
		titleImage = (CircleImageView) findViewById(R.id.setting_title_image);
		titleImage.resetBitmap();

		// 标题名称
		titleName = (TextView) findViewById(R.id.setting_title_name);

		// 个性签名
		titleMsg = (TextView) findViewById(R.id.setting_title_msg);

		// 更新用户头像等信息
		if (UserSession.isLoggedIn()) {
			ImageLoader.load(titleImage, (String) UserSession
					.getValue("avatar"), R.drawable.noavatar_middle);
			titleName.setText(UserSession.getUserName());
			titleMsg.setText((String) UserSession.getValue("plug_sign"));
		}

		// Registers for the three actions that onAction handles; onDestroy removes this listener
		// again.
		CenterBroadcastReceiver.requireInstance().addListener(0, this);
		CenterBroadcastReceiver.requireInstance().addListener(3, this);
		CenterBroadcastReceiver.requireInstance().addListener(4, this);
	}

	/**
	 * 判断菜谱收藏 是否开启
	 */
	public static boolean isCollectEnabled(Context context) {
		// Reads the key state from the collect_state file; it is false when never written, so this
		// flag starts off.
		SharedPreferences pref = context.getSharedPreferences("collect_state", MODE_PRIVATE);
		boolean state = pref.getBoolean("state", false);
		return state;
	}
	/**
	 * Uses the same key name as the collect flag but a different file, and defaults to true, so
	 * this flag is on until someone turns it off.
	 */
	public static boolean isRecommendEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences("recommentUser_state", MODE_PRIVATE);
		boolean state = pref.getBoolean("state", true);
		return state;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getFontSizeLevel is expected to return 1 to 3, and any other value makes the lookup
		// throw ArrayIndexOutOfBoundsException. Reading it in onResume picks up a size chosen in
		// FontChooseActivity when the user returns.
		uiStyleText.setTextSize(fontSizes[TextViewHelper.getFontSizeLevel() - 1]);
		uiStyleText.setText(fontSizeLabels[TextViewHelper.getFontSizeLevel() - 1]);
	}

	/**
	 * The Granted methods are reached through the permission proxy after
	 * MPermissions.onRequestPermissionsResult, keyed by the code in their annotation.
	 */
	@PermissionGrant(1002)
	public void clearCacheGranted() {
		clearCache();
	}

	@PermissionGrant(1003)
	public void checkUpdateGranted() {
		checkUpdate();
	}

	/**
	 * Signs out and confirms with a toast first, then clears caches on a background thread so the
	 * file deletion does not block the UI. Unlike clearCacheTask, it skips clearDataCache and
	 * posts no completion message.
	 */
	@PermissionGrant(1001)
	public void logoutGranted() {
		// 触发退出登录事件
		MSCApp.instance.logout();
		UiUtils.showToast(MSCApp.instance, "退出登录完成");
		// 清理缓存
		new Thread() {
			@Override
			public void run() {
				// 降低优先级运行
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// 优先删除图片缓存
				ImageLoader.clearCache(getApplicationContext(), 0L);
				// 清理应用内部缓存数据
				CacheCleaner.clear(SettingActivity.this, 0L);
				// 清理SD卡空间
				MSCApp application = (MSCApp) getApplication();
				// Deletes the upload folder under external storage; the path is rebuilt from
				// getExternalStorageDirectory on each run.
				MSCApp.deleteFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + "/foodsite/foodsite/upload/", 0L);
				MSCApp.clearCache();
			}

		}.start();
	}

	/**
	 * All three Denied methods show the same dialog built from deniedTips entries 0 to 3.
	 * Confirming opens the app settings through PermissionUtils.openSettings so the user can grant
	 * the permission by hand, and cancelling does nothing.
	 */
	@PermissionDenied(1001)
	public void logoutDenied() {
		DialogUtils.showTitleDialog(this, PermissionUtils.deniedTips[0], PermissionUtils.deniedTips[1], PermissionUtils.deniedTips[2], PermissionUtils.deniedTips[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openSettings(SettingActivity.this);
			}
		}, null);
	}

	@PermissionDenied(1002)
	public void clearCacheDenied() {
		DialogUtils.showTitleDialog(this, PermissionUtils.deniedTips[0], PermissionUtils.deniedTips[1], PermissionUtils.deniedTips[2], PermissionUtils.deniedTips[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openSettings(SettingActivity.this);
			}
		}, null);
	}

	@PermissionDenied(1003)
	public void checkUpdateDenied() {
		DialogUtils.showTitleDialog(this, PermissionUtils.deniedTips[0], PermissionUtils.deniedTips[1], PermissionUtils.deniedTips[2], PermissionUtils.deniedTips[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openSettings(SettingActivity.this);
			}
		}, null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to MPermissions, which dispatches through the permission proxy to
		// the annotated Granted or Denied method; without this call none of those methods would
		// run.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**************************************************************************************************************************************** 系统方法
	 ***************************************************************************************************************************************/

	public void setupBanner() {
		// The banner views are looked up in the current content view, and the back arrow is routed
		// to onClick, which finishes the activity.
		TextView navText = (TextView) this.findViewById(R.id.base_banner_text_title);
		ImageView navLeftImg = (ImageView) this.findViewById(R.id.base_banner_back_left);
		navLeftImg.setVisibility(View.VISIBLE);
		navText.setVisibility(View.VISIBLE);
		navText.setText("设置");

		navLeftImg.setOnClickListener(this);
	}


	/**
	 * 显示开关选择窗口
	 */
	private void showPopup(final int type) {
		// Hides the soft keyboard first, then rebuilds the content view for the given type before
		// showing it.
		UiUtils.hideSoftInput(getWindow().getDecorView(), this);
		initPopupView(type);

		// The window is created once and reused. The true flag makes it focusable, and the
		// transparent background drawable together with setOutsideTouchable lets a touch outside
		// the window dismiss it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.upload_popupAnimation);

			// 窗口消失时隐藏遮罩
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Every dismissal path ends here, including the buttons, the background and
					// outside touches, so the mask is hidden in one place.
					maskView.setVisibility(View.GONE);
				}
			});
		} else {
			// 视图每次重新生成，需替换到已有窗口中
			popupWindow.setContentView(popupView);
		}

		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// maskView is inherited, not declared in this class; it dims the screen behind the popup
		// while the popup is open.
		maskView.setVisibility(View.VISIBLE);
	}

	private void initPopupView(final int type) {
		// A fresh view is inflated on each call so the click listeners below capture the current
		// type; the reused window receives it through setContentView.
		popupView = getLayoutInflater().inflate(R.layout.popupwindow_upload_addstep, null);
		popupView.setBackgroundColor(Color.TRANSPARENT);
		cameraText = (TextView) popupView.findViewById(R.id.upload_recipe_pic_from_camera);
		galleryText = (TextView) popupView.findViewById(R.id.upload_recipe_pic_from_gallery);
		// The layout's third option is hidden, which leaves two choices: the first sets the flag
		// on and the second sets it off.
		popupView.findViewById(R.id.upload_recipe_add_text).setVisibility(View.GONE);
		cancelText = (TextView) popupView.findViewById(R.id.upload_recipe_pic_cancle);
		cameraText.setText("打开");
		galleryText.setText("关闭");

		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupView.findViewById(R.id.upload_recipe_background_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		cameraText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				UiUtils.showToast(MSCApp.instance, "已打开");
				// Type 1 is the collect flag and type 2 the recommend flag; any other type only
				// dismisses the popup and shows the toast, without saving anything.
				if (type == 1)	{
					setCollectEnabled(true);
					joinCollectText.setText("打开");
				}
				else if (type == 2) {
					setRecommendEnabled(SettingActivity.this, true);
					closeRecommendText.setText("打开");
				}
			}
		});

		galleryText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				UiUtils.showToast(MSCApp.instance, "已关闭");
				if (type == 1) {
					setCollectEnabled(false);
					joinCollectText.setText("关闭");
				}
				else if (type == 2) {
					setRecommendEnabled(SettingActivity.this, false);
					closeRecommendText.setText("关闭");
				}
			}
		});
	}

	/**
	 * apply updates the in-memory preferences immediately and writes to disk asynchronously, so
	 * isCollectEnabled sees the new value at once.
	 */
	private void setCollectEnabled(boolean bool) {
		SharedPreferences pref = getSharedPreferences("collect_state", MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("state", bool);
		editor.apply();
	}

	/**
	 * Static and taking a Context, unlike setCollectEnabled; it writes the key state into the
	 * recommentUser_state file.
	 */
	public static void setRecommendEnabled(Context context, boolean bool) {
		SharedPreferences pref = context.getSharedPreferences("recommentUser_state", MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("state", bool);
		editor.apply();
	}

	/**************************************************************************************************************************************** 按钮事件方法
	 ***************************************************************************************************************************************/

	@Override
	public void onClick(View __) {
		Intent intent;

		// Clicks from every row registered with this listener arrive here and are routed by view
		// id; ids without a case are ignored.
		switch (__.getId()) {
			case R.id.setting_bind_third:
				intent = new Intent();
				// Without a session, the third-party binding row opens the login screen instead.
				if (UserSession.isLoggedIn())
					intent.setClass(SettingActivity.this, ThirdBindActivity.class);
				else
					intent.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				break;

			case R.id.base_banner_back_left: // 回退键
				finish();
				break;
			case R.id.setting_uistyle_lay: // UI样式
				MSCApp.onSimpleEvent("设置_字体大小");
				startActivity(new Intent(this, FontChooseActivity.class));
				break;

			// These two cases open the on/off popup with type 1 for the collect flag or type 2 for
			// the recommend flag.
			case R.id.setting_join_collect_off_lay:
				showPopup(1);
				break;

			case R.id.setting_close_recomment_focus_off_lay:
				showPopup(2);
				break;

			case R.id.setting_protocol_lay: // 用户注册协议
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("url", "http://static.foodsite.example/v6/help/privacypolicy.html");
				startActivity(intent);
				break;
			case R.id.setting_msg_notify_control: // 消息通知
				openMessageSettings();
				break;

			case R.id.setting_clear_cache_control: // 清除缓存
				// Cache clearing and update checking do not run directly here. They request the
				// permission with codes 1002 and 1003 and continue in clearCacheGranted or
				// checkUpdateGranted.
				MPermissions.requestPermissions(this, 1002, "android.permission.READ_EXTERNAL_STORAGE");
				break;
			case R.id.setting_check_update_control: // 检测更新
				MPermissions.requestPermissions(this, 1003, "android.permission.READ_EXTERNAL_STORAGE");
				break;
			case R.id.setting_title_control: // 点击头像标题
				if (UserSession.isLoggedIn()) { // 打开用户详情页
					intent = new Intent(this, UserCenterActivity.class);
					intent.putExtra("uid", UserSession.getUid());
					startActivity(intent);
				} else { // 打开登录页面
					intent = new Intent();
					intent.setClass(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.setting_recommend_control: // 推荐关注
				openRecommendPage();
				break;
			case R.id.setting_about_control: // 关于
				openAboutPage();
				break;
		}
	}

	/**
	 * 打开推荐页面
	 */
	private void openRecommendPage() {
		// Unlike the protocol page, this intent carries no title extra.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://m.foodsite.example/inviter/shareurl/");

		startActivity(intent);
	}

	/**
	 * 打开消息通知设置应用
	 */
	private void openMessageSettings() {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, SettingMessageActivity.class);
		startActivity(intent);
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// The dialog is shared with checkUpdate, so only its message changes per use. An exception
		// from show is printed and the cleanup still starts.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("缓存删除中，请稍等...");
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs clearCacheTask on a new thread; clearCacheHandler reports when it has finished.
		new Thread(clearCacheTask).start();
	}

	/**
	 * 清理缓存消息控制器
	 */
	Handler clearCacheHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The handler is created with no Looper argument while the activity is constructed, so
			// it runs on the main thread and may touch the dialog. The message content is ignored,
			// and any message closes the dialog and shows the toast.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			UiUtils.showToast(SettingActivity.this, "清除缓存成功!");
		}
	};

	/**
	 * Background work for clearCache. It clears the image cache, the internal cache, the external
	 * upload folder, then MSCApp's caches including clearDataCache, and finally hands control back
	 * to the main thread.
	 */
	Runnable clearCacheTask = new Runnable() {
		@Override
		public void run() {
			// 降低优先级运行
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// 优先删除图片缓存
			ImageLoader.clearCache(getApplicationContext(), 0L);
			// 清理应用内部缓存数据
			CacheCleaner.clear(SettingActivity.this, 0L);
			// 清理SD卡空间
			MSCApp.deleteFiles(Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/foodsite/foodsite/upload/", 0L);
			MSCApp.clearCache();
			MSCApp.clearDataCache();
			// 发送消息
			Message message = clearCacheHandler.obtainMessage();
			// Sending this message is the only signal that closes the progress dialog once the
			// deletions finish.
			clearCacheHandler.sendMessage(message);
		}
	};

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("新版本检测中，请稍等...");
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version code is passed as a string. The handler gets what 1 when the check completes
		// and 0 when it fails; for any other value the dialog stays open. For example, a server
		// coding of "57" against an installed version 56 opens the update dialog, "56" shows the
		// up-to-date toast, and a non-numeric coding makes parseInt throw.
		MSCApp.instance.checkUpdate("" + UserSession.getVersionCode(), new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// 检测成功
				if (msg.what == 1) {
					// 比较版本号，需要更新则开始更新，否则提示已是最新
					if (Integer.parseInt(MSCApp.instance.updateInfo.coding) > UserSession.getVersionCode()) {
						// 开始更新流程。
						UpdateHelper.showUpdate(SettingActivity.this, MSCApp.instance.updateInfo);
					} else {
						// 提示不更新
						UiUtils.showToast(MSCApp.instance
								.getApplicationContext(), "您的版本已经是最新的！");
					}
					// The dismissal is guarded because dismiss can throw IllegalArgumentException
					// when the dialog's window is no longer attached, for example after the
					// activity has gone.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

					// 检测失败
				} else if (msg.what == 0) {
					// 提示网络超时，请稍后再试！
					UiUtils.showToast(MSCApp.instance
							.getApplicationContext(), "网络超时，请稍后再试！");

					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
	}

	/**
	 * 显示关于页面
	 */
	private void openAboutPage() {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, WebActivity.class);
		intent.putExtra("url", "http://static.foodsite.example/v6/help/about.html");
		startActivity(intent);
	}

	/**
	 * 广播器接受广播，处理广播内容
	 */
	@Override
	public void onAction(final int action, final Intent params) {
		// Action 0 switches the header to the signed-in layout, action 3 switches it back to the
		// signed-out one, and action 4 only refreshes the avatar and signature; any other action
		// is ignored.
		switch (action) {
			default:
				break;
			case 0:
				// 更新标题信息
				titleControl.setVisibility(View.GONE);

				// 退出按钮显示
				logoutButton.setVisibility(View.VISIBLE);

				// 头像
				ImageLoader.load(titleImage, (String) UserSession
						.getValue("avatar"), R.drawable.noavatar_middle);
				titleImage.resetBitmap();

				// 姓名
				titleName.setText(UserSession.getUserName());

				// 签名
				titleMsg.setText((String) UserSession.getValue("plug_sign"));
				break;
			case 3:
				titleControl.setVisibility(View.VISIBLE);
				// Loads the bundled placeholder so the previous user's avatar does not stay in the
				// header after sign-out.
				Picasso.with(this).load(R.drawable.noavatar_middle)
						.into(titleImage);

				logoutButton.setVisibility(View.GONE);

				titleName.setText("Hi 欢迎回家");

				titleMsg.setText("让吃更美好!");
				break;
			case 4:
				// 初始化 标题头像
				if (titleImage == null || titleMsg == null) {
					return;
				}

				// 更新用户头像等信息
				if (MSCApp.instance != null && UserSession.isLoggedIn()) {
					ImageLoader.load(titleImage, (String) UserSession
							.getValue("avatar"), R.drawable.noavatar_middle);
					titleMsg.setText((String) UserSession.getValue("plug_sign"));
				}
				break;
		}
	}

	@Override
	public void onFinishRequested() {
		// Called by the broadcast receiver side to close this screen.
		finish();
	}

	/**
	 * 注销广播监听
	 */
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so no further action reaches the views of a destroyed
		// activity.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * 屏幕滑动回退
	 */
	@Override
	protected boolean isSlideBackEnabled() {
		return true;
	}

	/**
	 * Performs the same refresh as onAction action 4 whenever a message is sent to this handler,
	 * on the thread that created the activity.
	 */
	Handler userRefreshHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// 初始化 标题头像
			if (titleImage == null || titleMsg == null) {
				return;
			}

			// 更新用户头像等信息
			if (MSCApp.instance != null && UserSession.isLoggedIn()) {
				ImageLoader.load(titleImage, (String) UserSession.getValue("avatar"), R.drawable.noavatar_middle);
				titleMsg.setText((String) UserSession.getValue("plug_sign"));
			}
		}
	};
}
