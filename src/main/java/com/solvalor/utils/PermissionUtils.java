package com.solvalor.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The texts of the dialogs shown when a permission is refused ({title, message, the button that
 * opens the settings, the button that gives up}) and the way to the app's settings page.
 */
public class PermissionUtils {

	private static String[] texts(String what) {
		return new String[] { "权限申请", "请在“设置-应用-权限”中打开" + what + "，以便正常使用该功能。", "去设置", "取消" };
	}

	public static final String[] phoneStateTips = texts("读取手机状态权限");
	public static final String[] storageTips = texts("存储权限");
	public static final String[] STORAGE_TIPS = storageTips;
	public static final String[] locationTips = texts("定位权限");
	public static final String[] LOCATION_TIPS = locationTips;
	public static final String[] CAMERA_TIPS = texts("相机权限");
	/** The other screens ask for camera and storage together. */
	public static final String[] dialogTexts = texts("相机和存储权限");
	public static final String[] DIALOG_TEXTS = dialogTexts;
	public static final String[] TIPS = dialogTexts;
	public static final String[] permissionDialogTexts = dialogTexts;
	public static final String[] PERMISSION_DIALOG_TEXTS = dialogTexts;
	public static final String[] permissionMessages = dialogTexts;
	public static final String[] permissionTips = dialogTexts;
	public static final String[] deniedDialogTexts = texts("所需权限");
	public static final String[] DENIED_DIALOG_TEXTS = deniedDialogTexts;
	public static final String[] deniedTips = deniedDialogTexts;

	/** Opens the system page of this app's settings, where its permissions are granted. */
	public static void openSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}

	public static void openAppSettings(Activity activity) {
		openSettings(activity);
	}

	public static void openPermissionSettings(Activity activity) {
		openSettings(activity);
	}
}
