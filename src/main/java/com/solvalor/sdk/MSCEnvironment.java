/*
 * Holds process-wide app and device state in static fields, filled by initialize with an
 * Application, a mode index and a debug flag, and cleared in part by release. The mode picks one
 * entry from each per-mode array (paths and encoded byte tables). is_invalid guards most getters,
 * so they return null or -1 until initialize has run with mode 1 or 2. Package, version, OS, model
 * and channel values are read lazily from the platform and cached in fields, and all but the
 * channel are URL-encoded first. Login data is an opaque object whose fields are read and written
 * by reflection, while network type, free storage and the saved open-from value are read fresh on
 * each call.
 */
package com.solvalor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solvalor.runtime.MSCRuntime;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class MSCEnvironment {

	public static final int NOTIFICATION_BASE_ID = 999;

	public static final String OS = "1";
	public static final String PLATFORM = "android";

	public static int MSC_CONFIG_TYPE_APPKEY = 10010;
	public static int MSC_CONFIG_TYPE_BEFROM = 10011;

	public static final String BAIDU_APPLINK = "open_from_baidu_applink"; // 唯一标示，用于保存百度推送应用打开入口
	public static final String BAIDU_APPLINK_KEY = "from"; // 参数名

	/**
	 * Paths here are relative strings built by concatenation, e.g. LOCALPATH_APP_DOWNLOAD is
	 * "/valdadex/valdadex/app"; within this class get_camera_path is the one method that joins a
	 * path to the external storage root.
	 */
	public static final String LOCALPATH_BASE = "/valdadex";
	public static final String LOCALPATH_APP_DOWNLOAD = LOCALPATH_BASE + "/valdadex/app"; // 默认下载升级包目录
	public static final String LOCALPATH_BACKUP = LOCALPATH_BASE + "/valdadex/backup"; // 默认备份目录
	public static final String LOCALPATH_SAVE_PHOTO = LOCALPATH_BASE + "/photo"; // 默认保存拍摄图片目录
	public static final String LOCALPATH_DISK_IMAGE_CACHE = LOCALPATH_BASE + "/valdadex/image/"; // 默认disk图片缓存目录
	public static final String LOCALPATH_APP_IMAGE_CACHE = LOCALPATH_BASE + "/valdadex_image/"; // 默认图片缓存目录

	/**
	 * Indexed by _mode like the other per-mode arrays: slot 0 is the empty entry for the invalid
	 * mode 0, and slots 1 and 2 are the two usable modes.
	 */
	public static final String[] LOCALPATH_CAMERA = { "",
			LOCALPATH_BASE + "/msc/camera/", LOCALPATH_BASE + "/sprite/camera/" };

	/**
	 * Encoded per-mode tables that the matching getter hands to MSCRuntime.GeneralDecode; the
	 * empty first row keeps row numbers equal to the valid _mode values 1 and 2.
	 */
	private static final byte[][] _encrypt_bucket = { {},
			new byte[] { 104, -59, -128, 113, 56, 48, -41, 52, 92, 112, -47,
					-54, -125, -52, -84, 23 },
			new byte[] { 104, -59, -128, 113, 56, 48, -41, 52, 92, 112, -47,
					-54, -125, -52, -84, 23 } };
	/**
	 * Like each _decrypt_ field, null means not decoded yet; release() does not reset it, so the
	 * first successful decode is kept for the life of the class.
	 */
	private static String _decrypt_bucket = null;

	private static final byte[][] _encrypt_apikey = { {},
			new byte[] { 66, -110, -60, 99, -65, -92, -99, -24, 84, 117, -42,
					94, -71, 80, -69, -92, 85, -15, 23, 45, -21, 42, -85, 5,
					-6, -55, -58, -68, -78, 12, -38, 71 },
			new byte[] { 66, -110, -60, 99, -65, -92, -99, -24, 84, 117, -42,
					94, -71, 80, -69, -92, 85, -15, 23, 45, -21, 42, -85, 5,
					-6, -55, -58, -68, -78, 12, -38, 71 } };
	private static String _decrypt_apikey = null;

	/**
	 * Besides its own use, this table sets the valid mode range, because is_invalid compares _mode
	 * against its length of 3.
	 */
	private static final byte[][] _encrypt_appkey = {
			{},
			new byte[] { -64, -33, 49, -13, 10, -49, 20, -72, 14, 116, 26, 20,
					-48, -35, 94, 86 },
			new byte[] { 113, -38, -64, 126, 65, 125, -102, -101, 34, -30, -53,
					19, 6, -85, 49, 90 } };
	private static String _decrypt_appkey = null;

	private static final byte[][] _encrypt_befrom = { {},
			new byte[] { 73, 4, 9, -112, 41, 47, -50, -112, 109, 58, 85, -102,
					-26, 70, 63, 74 },
			new byte[] { -58, -67, 93, 3, 108, 87, -69, -90, 43, 28, -116, 100,
					-25, 101, -57, 121 } };
	private static String _decrypt_befrom = null;

	private static Application _app; // 应用程序上下文
	/**
	 * Index into every per-mode array; 0 is the uninitialised value, and release() restores it.
	 */
	private static int _mode = 0;
	private static String _udid; // device id
	private static String _regid; // PUSH regist id
	private static String _uid; // login uid
	private static String _uname; // login uname
	private static Object _login_info; // login user info
	private static int _appVersionCode = 0; // 应用程序版本号
	private static String _appVersionName; // 应用程序版本名称
	private static String _appPackageName; // 应用程序包名
	private static String _osVersion;
	private static String _deviceName;
	private static String _channel;
	private static int _screen_width_pixel;
	private static int _screen_height_pixel;
	private static int _screen_width_dpi;
	private static int _screen_height_dpi;

	private static boolean _isDebug = false;

	/**
	 * Defaults to true, so isApiUrlCacheMode reports caching before initialize; initialize sets it
	 * to the opposite of isDebug.
	 */
	private static boolean _isCacheData = true;

	/**
	 * Returned as stored by get_cache_path_disk, so the result is a relative path such as
	 * "/valdadex/sprite/cache/" for mode 2.
	 */
	private static final String[] _cache_path_disk = { "", // invalid
			LOCALPATH_BASE + "/valdadex/cache/", // release cache directory
			LOCALPATH_BASE + "/sprite/cache/" // debug cache directory
	};
	/**
	 * Unlike _cache_path_disk, these entries carry no LOCALPATH_BASE prefix, e.g. mode 1 yields
	 * "/valdadex/valdadex_cache/".
	 */
	private static final String[] _cache_path_app = { "", // invalid
			"/valdadex/valdadex_cache/", // release cache directory
			"/sprite/sprite_cache/" // debug cache directory
	};

	/**
	 * 判断当前应用程序信息是否无效(是否初始化)
	 * 
	 * @return
	 */
	public static boolean is_invalid() {
		// With the three-row tables only modes 1 and 2 pass: mode 0 (never initialised or after
		// release) and mode 3 both report invalid, as does a null Application.
		return _app == null || _mode <= 0
				|| _mode >= MSCEnvironment._encrypt_appkey.length;
	}

	/**
	 * 初始化应用程序信息
	 * 
	 * @param app
	 * @param exec_mode
	 * @param isDebug
	 */
	public static void initialize(Application app, int exec_mode, boolean isDebug) {
		// Fields are assigned before initScreenInfo runs because it checks is_invalid; with an
		// out-of-range mode the screen values stay as they were, which is 0 on first use.
		_app = app;
		_mode = exec_mode;
		_isDebug = isDebug;
		_isCacheData = !isDebug;

		initScreenInfo();
	}

	/**
	 * Only the Application and mode are cleared; login data, IDs, screen values and cached decoded
	 * or package values stay in place.
	 */
	public static void release() {
		_app = null;
		_mode = 0;
	}

	/**
	 * 设置DeviceID
	 * 
	 * @param udid
	 */
	public static void setUDID(String udid) {
		// Null and empty input both store "", so getUDID never has to tell them apart.
		if (udid != null && udid.length() > 0) {
			_udid = udid;
		} else
			_udid = "";
	}

	/**
	 * 获取DeviceID
	 * 
	 * @return
	 */
	public static String getUDID() {
		return _udid == null ? "" : _udid;
	}

	/**
	 * 设置RegID
	 * 
	 * @param regid
	 */
	public static void setRegID(String regid) {
		// Write-once: after a non-empty regid is stored, later calls are ignored, while a null or
		// empty argument stores "" and a later call can still set it.
		if (_regid == null || _regid.equals("")) {
			if (regid != null && regid.length() > 0) {
				_regid = regid;
			} else
				_regid = "";
		}
	}

	/**
	 * 获取RegID
	 * 
	 * @return
	 */
	public static String getRegID() {
		return _regid == null ? "" : _regid;
	}

	/**
	 * 获取登录用户UID
	 * 
	 * @return
	 */
	public static String getUID() {
		return _uid == null ? "" : _uid;
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public static String getUName() {
		return _uname == null ? "" : _uname;
	}

	/**
	 * 获取登录用户信息
	 * 
	 * @return
	 */
	public static Object getLoginInfo() {
		return _login_info;
	}

	/**
	 * 设置登录信息
	 * 
	 * @param info User信息
	 * @param uid User ID
	 * @param uname 用户名
	 */
	public static void setLoginInfo(Object info, String uid, String uname) {
		// Stored without checks; uid decides is_login_successed, and info is the object that
		// setLoginField and getLoginField reflect on.
		_login_info = info;
		_uid = uid;
		_uname = uname;
	}

	/**
	 * 设置一个User字段
	 * 
	 * @param fieldName 字段的名称
	 * @param fieldValue 字段的值
	 * @return 成功true,失败false
	 */
	public static boolean setLoginField(String fieldName, Object fieldValue) {
		boolean is_success = false;
		if (fieldName == null || fieldName.equals("") || _login_info == null)
			return is_success;

		// getDeclaredField looks only at fields declared on the runtime class itself, so an
		// inherited field is not found and the method returns false.
		Class<? extends Object> owner_class = _login_info.getClass();
		if (owner_class != null) {
			Field target_field = null;
			try {
				target_field = owner_class.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			if (target_field != null) {
				try {
					// Accessibility is not overridden, so a field this class cannot access raises
					// IllegalAccessException and a value of the wrong type raises
					// IllegalArgumentException; both are caught and leave is_success false.
					target_field.set(_login_info, fieldValue);
					is_success = true;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return is_success;
	}

	/**
	 * 获取一个User字段
	 * 
	 * @param fieldName 字段的名称
	 * @return 成功返回字段值,失败null
	 */
	public static Object getLoginField(String fieldName) {
		// Null is returned both for a failed lookup and for a field whose value is null, so
		// callers cannot tell the two apart.
		Object fieldValue = null;
		if (fieldName == null || fieldName.equals("") || _login_info == null)
			return fieldValue;

		Class<? extends Object> owner_class = _login_info.getClass();
		if (owner_class != null) {
			Field target_field = null;
			try {
				target_field = owner_class.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			if (target_field != null) {
				try {
					fieldValue = target_field.get(_login_info);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return fieldValue;
	}

	/**
	 * 检查是否登录成功
	 * 
	 * @return
	 */
	public static boolean is_login_successed() {
		// Does not look at _mode, so a stored non-empty uid counts as logged in whenever an
		// Application is set.
		return (_app != null && _uid != null && !_uid.equals(""));
	}

	/**
	 * 获取当前程序版本号
	 * 
	 * @return
	 */
	public static int getAppVersionCode() {
		// 0 doubles as the not-yet-read marker, so an app whose versionCode is 0 queries
		// PackageManager on every call.
		if (_appVersionCode != 0)
			return _appVersionCode;
		try {
			PackageManager packageManager = _app.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					_app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			_appVersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return _appVersionCode;
	}

	/**
	 * 获取当前程序版本名称
	 * 
	 * @return
	 */
	public static String getAppVersionName() {
		if (is_invalid())
			return null;
		if (_appVersionName == null) {
			try {
				PackageManager packageManager = _app.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(
						_app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				// URL-encoded with UTF-8, so a versionName of "1.2 beta" is cached as "1.2+beta";
				// if the lookup fails the field stays null and the next call tries again.
				_appVersionName = URLEncoder.encode(packInfo.versionName,
						"utf-8");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return _appVersionName;
	}

	/**
	 * 获取系统版本名称
	 * 
	 * @return
	 */
	public static String getOSVersion() {
		// Needs no Application, so it works before initialize; the encoded release string is
		// cached after the first success.
		if (_osVersion == null) {
			try {
				_osVersion = URLEncoder.encode(
						android.os.Build.VERSION.RELEASE, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _osVersion;
	}

	/**
	 * 获取系统SDK版本号
	 * 
	 * @return
	 */
	public static String getSDKVersion() {
		// Not cached; the integer SDK level is turned into its decimal string on each call.
		return android.os.Build.VERSION.SDK_INT + "";
	}

	/**
	 * 获取设备名称
	 * 
	 * @return
	 */
	public static String getDeviceName() {
		if (_deviceName == null) {
			try {
				// Spaces in a model name become "+" after encoding, e.g. "Model X 1" is cached as
				// "Model+X+1".
				_deviceName = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _deviceName;
	}

	/**
	 * 获取当前程序包名
	 * 
	 * @return
	 */
	public static String getAppPackageName() {
		if (is_invalid())
			return null;

		if (_appPackageName == null) {
			try {
				PackageManager packageManager = _app.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(
						_app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				// URLEncoder leaves letters, digits, '.' and '_' unchanged, so a package name made
				// of those comes back as it was.
				_appPackageName = URLEncoder.encode(packInfo.packageName,
						"utf-8");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return _appPackageName;
	}

	/**
	 * Reads the manifest meta-data entry named channel_key and caches its toString form, so an
	 * integer value 5 becomes "5". The cache ignores the key on later calls, so a second call with
	 * a different key returns the first value; if the key is absent, _channel stays null and the
	 * lookup repeats next time.
	 */
	public static String getChannel(String channel_key) {
		if (is_invalid())
			return null;

		if (_channel == null) {
			try {
				ApplicationInfo appInfo = _app.getPackageManager()
						.getApplicationInfo(_app.getPackageName(),
								PackageManager.GET_META_DATA);
				Object obj = appInfo.metaData == null ? null : appInfo.metaData.get(channel_key);
				if (obj != null)
					_channel = obj.toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return _channel;
	}

	private static void initScreenInfo() {
		if (is_invalid())
			return;
		// Measured once from the default display during initialize; later rotation or display
		// changes are not read again.
		WindowManager windowManager = (WindowManager) _app
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		_screen_width_pixel = displayMetrics.widthPixels;
		_screen_height_pixel = displayMetrics.heightPixels;
		// dpi values are floats truncated toward zero, e.g. an xdpi of 403.41 is stored as 403.
		_screen_width_dpi = (int) displayMetrics.xdpi;
		_screen_height_dpi = (int) displayMetrics.ydpi;
	}

	/**
	 * Screen getters return 0 until initialize has run with a valid mode.
	 */
	public static int GetScreenWidthDpi() {
		return _screen_width_dpi;
	}

	public static int GetScreenHeightDpi() {
		return _screen_height_dpi;
	}

	public static int GetScreenWidthPixel() {
		return _screen_width_pixel;
	}

	public static int GetScreenHeightPixel() {
		return _screen_height_pixel;
	}

	/**
	 * 获取SDCard可用空间
	 * 
	 * @return
	 */
	public static long getSDCardAvailCount() {
		// Stays 0 when external storage is not mounted, which a caller cannot tell apart from a
		// full card.
		long availCount = 0;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// The result is available blocks times block size in bytes, divided by 1024: 1000
			// blocks of 4096 bytes give 4,096,000 / 1024 = 4000 KB, and the product is formed in
			// long.
			long blockSize = sf.getBlockSize();
			long availableCount = sf.getAvailableBlocks();
			// 返回单位为KB
			availCount = availableCount * blockSize / 1024;
		}
		return availCount;
	}

	/**
	 * 获取系统磁盘可用空间
	 * 
	 * @return
	 */
	public static long getSystemAvailCount() {
		// Measures the partition holding the system root directory rather than external storage,
		// with the same KB arithmetic as getSDCardAvailCount.
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// 返回单位为KB
		return availCount * blockSize / 1024;
	}

	public static boolean isDebugMode() {
		return _isDebug;
	}

	/**
	 * True before initialize and whenever initialize got isDebug false.
	 */
	public static boolean isApiUrlCacheMode() {
		return _isCacheData;
	}

	/**
	 * 获取相机文件夹目录
	 * 
	 * @return
	 */
	public static final String get_camera_path() {
		if (is_invalid()) {
			return null;
		}
		// Unlike the cache paths, this joins the absolute external storage path with the mode's
		// entry, e.g. a root of "/sdcard" and mode 1 give "/sdcard/valdadex/msc/camera/".
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ LOCALPATH_CAMERA[_mode];
	}

	/**
	 * 获取缓存文件目录
	 * 
	 * @return
	 */
	public static final String get_cache_path_disk() {
		if (is_invalid()) {
			return null;
		}
		return _cache_path_disk[_mode];
	}

	/**
	 * 获取缓存文件目录
	 * 
	 * @return
	 */
	public static final String get_cache_path_app() {
		if (is_invalid()) {
			return null;
		}
		return _cache_path_app[_mode];
	}

	/**
	 * 获取AppKey
	 * 
	 * @return
	 */
	public static final String get_appkey() {
		if (is_invalid())
			return null;

		// Decoded lazily: the GeneralDecode result is turned into a String with the platform
		// default charset and cached; a null or empty result returns null without caching, so the
		// next call decodes again.
		if (MSCEnvironment._decrypt_appkey == null) {
			byte[] bytes = MSCRuntime.GeneralDecode(null, _encrypt_appkey[_mode]);
			if (bytes == null || bytes.length <= 0)
				return null;
			MSCEnvironment._decrypt_appkey = new String(bytes);
		}
		return MSCEnvironment._decrypt_appkey;
	}

	/**
	 * Same decode-and-cache steps as get_appkey, using the bucket table and _decrypt_bucket.
	 */
	public static final String get_upload_bucket() {
		if (is_invalid())
			return null;

		if (MSCEnvironment._decrypt_bucket == null) {
			byte[] bytes = MSCRuntime.GeneralDecode(null, _encrypt_bucket[_mode]);
			if (bytes == null || bytes.length <= 0)
				return null;
			MSCEnvironment._decrypt_bucket = new String(bytes);
		}
		return MSCEnvironment._decrypt_bucket;
	}

	/**
	 * Same steps as get_appkey with the apikey table, whose rows hold 32 bytes instead of 16.
	 */
	public static final String get_upload_apikey() {
		if (is_invalid())
			return null;

		if (MSCEnvironment._decrypt_apikey == null) {
			byte[] bytes = MSCRuntime.GeneralDecode(null, _encrypt_apikey[_mode]);
			if (bytes == null || bytes.length <= 0)
				return null;
			MSCEnvironment._decrypt_apikey = new String(bytes);
		}
		return MSCEnvironment._decrypt_apikey;
	}

	/**
	 * 获取Befrom
	 * 
	 * @return
	 */
	public static final String get_befrom() {
		if (is_invalid())
			return null;

		// Same decode-and-cache steps as get_appkey; the value depends only on the mode in force
		// at the first successful call, because the cache is not tied to the mode.
		if (MSCEnvironment._decrypt_befrom == null) {
			byte[] bytes = MSCRuntime.GeneralDecode(null,
					_encrypt_befrom[_mode]);
			if (bytes == null || bytes.length <= 0)
				return null;
			MSCEnvironment._decrypt_befrom = new String(bytes);
		}
		return MSCEnvironment._decrypt_befrom;
	}

	/**
	 * 获取当前数据网络类型
	 * 
	 * @return WIFI: ConnectivityManager.TYPE_WIFI, 移动网络:
	 *         ConnectivityManager.TYPE_MOBILE, 其他情况为负数
	 */
	public static int getCurrentNetworkType() {
		// Negative codes tell failures apart: -1 uninitialised, -2 no service, -3 and -4
		// exceptions while reading the active network, -5 no active network, -6 not connected, and
		// -999 any other connected type. WIFI and MOBILE come back as their non-negative
		// ConnectivityManager constants.
		if (is_invalid())
			return -1; // 未初始化
		ConnectivityManager connectMgr = (ConnectivityManager) _app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr == null)
			return -2; // 无法获取连接服务
		NetworkInfo netInfo;
		try {
			netInfo = connectMgr.getActiveNetworkInfo();
			if (netInfo == null)
				return -5; // 无可用网络信息
		} catch (NullPointerException np_ex) {
			// NullPointerException is caught ahead of the general Exception, so it maps to its own
			// code -3.
			np_ex.printStackTrace();
			return -3;
		} catch (Exception e) {
			e.printStackTrace();
			return -4;
		}

		// 网络是否可用
		if (!netInfo.isConnected()) {
			return -6;
		}
		// 判断NetworkInfo的类型
		int type = netInfo.getType();
		switch (type) {
		case ConnectivityManager.TYPE_WIFI:
			return ConnectivityManager.TYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return ConnectivityManager.TYPE_MOBILE;
		default:
			break;
		}
		return -999; // 未处理的网络类型
	}

	/**
	 * Reads the "from" key from the BAIDU_APPLINK private preferences file and returns "" when
	 * nothing was saved; it uses _app directly, so initialize must have run first.
	 */
	public static String getOpenFrom() {
		SharedPreferences sp = _app.getSharedPreferences(
				MSCEnvironment.BAIDU_APPLINK, Context.MODE_PRIVATE);
		return sp.getString(MSCEnvironment.BAIDU_APPLINK_KEY, "");
	}
}
