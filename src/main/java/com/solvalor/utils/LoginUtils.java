/*
 * Drives third-party account login and binding through ShareSDK and reports each outcome as toasts
 * and broadcasts. login installs a listener, then binds at once when the platform is already
 * authorized, or starts authorization. Listener callbacks become Handler messages processed by
 * handle_message on the thread that built the object. Binding sends the platform's stored openid,
 * token, expiry and nickname to the server. The server's integer reply then leads either to
 * loading the user's info or to the username-fix screen. Broadcast intents come from
 * CenterBroadcastReceiver with codes 0, 1, 2 and 5.
 */
package com.solvalor.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.solvalor.activity.FixUserNameActivity;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.core.SettingUtils;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;

import java.util.HashMap;

public class LoginUtils {
	/**
	 * These values are both the Message.what codes posted by LoginPlatformListener and the cases
	 * handled by handle_message.
	 */
	public static final int LOGIN_RESULT_SUCCESSED	= 0;	//登录成功
	public static final int LOGIN_RESULT_FAILED 	= 1;	//登录失败
	public static final int LOGIN_RESULT_CANCEL 	= 2;	//登录取消
	
	private Context _context = null;
	private MSCApp _application = null;
	
	/**
	 * Platform callbacks are delivered only through this handler, so login needs an instance built
	 * on a thread that has a Looper.
	 */
	private Handler _handler = null;
	
	public LoginUtils(Context context) {
		_context = context;
		_application = (MSCApp) _context.getApplicationContext();
		
		if ( Looper.myLooper() != null ) {
			// The no-argument Handler binds to the current thread's Looper. Callbacks are
			// therefore handled on this thread, whatever thread the platform reports from.
			_handler = new Handler() {
				public void handleMessage(Message msg) {
					handle_message(msg);
				}
			};
		}
	}
	
	/**
	 * The platform name and is_login flag come from the bundle filled in by LoginPlatformListener.
	 * A success with is_login true sends the account to the server. With is_login false, only
	 * SinaWeibo, QZone and TencentWeibo get a toast and broadcast 5.
	 */
	protected void handle_message(Message msg) {
		if ( _context != null ) {
			final String name = msg.getData().getString("name");
			Platform platform = ShareSDK.getPlatform(_context, name);
			if ( platform != null ) {
				switch ( msg.what ) {
				case LOGIN_RESULT_SUCCESSED:
					boolean is_login = msg.getData().getBoolean("islogin");
					if ( is_login ) {
						bind_platform_account(platform);
					} else {
						if ( platform.getName().equals(SinaWeibo.NAME) ) {
							AndroidUtils.showTextToast(_context, "绑定成功!" + SinaWeibo.NAME);
							_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(5));
						} else if ( platform.getName().equals(QZone.NAME) ) {
							AndroidUtils.showTextToast(_context, "绑定成功!" + QZone.NAME);
							_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(5));
						} else if ( platform.getName().equals(TencentWeibo.NAME) ) {
							AndroidUtils.showTextToast(_context, "绑定成功!" + TencentWeibo.NAME);
							_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(5));
						}
					}
					break;
					
				case LOGIN_RESULT_FAILED:
					AndroidUtils.showTextToast(_context, "登录失败!");
					_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
					break;
					
				case LOGIN_RESULT_CANCEL:
					AndroidUtils.showTextToast(_context, "取消登录!");
					_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
					break;

				default:
					break;
				}
			}
		}
	}
	
	//绑定第三方平台  
	public void login(String platform_name, boolean is_login) {
		// When the platform is already valid, binding starts at once and this call posts no
		// listener message.
		Platform platform = ShareSDK.getPlatform(_context, platform_name);
		if (platform != null) {
			platform.setPlatformActionListener(new LoginPlatformListener(is_login));
			if (platform.isValid()) { //如果授权就直接登录。
				bind_platform_account(platform);
			} else {
				platform.authorize();
			}
		}
	}
	
	/**
	 * Returns true when the platform reports a valid authorization. A null name or an unknown
	 * platform gives false.
	 */
	public boolean is_bind_out_of_date(String platform_name) {
		boolean ok = false;
		if ( platform_name != null ) {
			Platform platform = ShareSDK.getPlatform(_context, platform_name);
			if (platform != null) {
				ok = platform.isValid();
			}
		}
		
		return ok;
	}
	
	//取消绑定第三方平台
	public void unbind_platform_account(String platform_name) {
		if ( platform_name != null ) {
			Platform platform = ShareSDK.getPlatform(_context, platform_name);
			if (platform != null) {
				platform.removeAccount();
			}
		}
	}
	

	/**
	 * Returns true once a server request has been issued, not when the server accepts it. Only QQ,
	 * SinaWeibo and TencentWeibo are sent; any other name broadcasts 1 and returns false.
	 */
	public boolean bind_platform_account(Platform platform) {
		boolean ok = false;
		if ( platform != null ) {
			PlatformDb pdb = platform.getDb();
			if ( pdb != null ) {
				final long expires = pdb.getExpiresIn();
				final String openid = pdb.getUserId(); // 用户id
				final String token = pdb.getToken();
				final String nickname = pdb.getUserName();
	
				if (QQ.NAME.equals(platform.getName())) {
					MSCApiEx.qq_login(_context, openid, token, ""+expires, nickname, MSCEnvironment.get_befrom(),
						new MyUIRequestListener() {
							public void onSuccess(Object obj) {
								if(obj == null) {
									onFailer(-99);
								} else {
									// A non-numeric reply becomes -10 and reaches the generic
									// failure branch of on_bind_successed. A null reply goes to
									// onFailer.
									int result = StringUtils.stringToInt(obj.toString(), -10);
									on_bind_successed(result, QQ.NAME, expires, openid, token, nickname);
								}
							};
	
							@Override
							public void onFailer(int error_code) {
								AndroidUtils.showTextToast(_context, "网络超时，请稍后重试...");
								_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
							}
					});
				} else if (SinaWeibo.NAME.equals(platform.getName())) {
					MSCApiEx.sina_weibo_login(_context, openid, token, ""+expires, nickname, MSCEnvironment.get_befrom(), 
						new MyUIRequestListener() {
							public void onSuccess(Object obj) {
								if(obj == null) {
									onFailer(-99);
								} else {
									int result = StringUtils.stringToInt(obj.toString(), -10);
									on_bind_successed(result, SinaWeibo.NAME, expires, openid, token, nickname);
								}
							};
	
							@Override
							public void onFailer(int error_code) {
								AndroidUtils.showTextToast(_context, "网络超时，请稍后重试...");
								_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
							}
					});
	
				} else if (TencentWeibo.NAME.equals(platform.getName())) {
					MSCApiEx.qq_weibo_login(_context, openid, token, ""+expires, nickname, MSCEnvironment.get_befrom(),
						new MyUIRequestListener() {
							public void onSuccess(Object obj) {
								if(obj == null) {
									onFailer(-99);
								} else {
									int result = StringUtils.stringToInt(obj.toString(), -10);
									on_bind_successed(result, TencentWeibo.NAME, expires, openid, token, nickname);
								}
							};
	
							@Override
							public void onFailer(int error_code) {
								AndroidUtils.showTextToast(_context, "网络超时，请稍后重试...");
								_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
							}
					});
				} else { //没有该平台。
					assert (false);
					_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
					return ok;
				}
				ok = true;
			}
		}
		
		return ok;
	}
	
	/**
	 * A positive result is the user id, used to load the profile. Results -1 to -3 open the
	 * username-fix screen with the matching error text, -4 shows a bind error, and anything else a
	 * generic failure. Every non-positive result also broadcasts 2; for example, -3 opens the
	 * screen and broadcasts 2.
	 */
	private void on_bind_successed(int result, String apptype, long expires, String openid, String token, String nickname) {
		if (result > 0) {
			AndroidUtils.showTextToast(_context, "登录成功 on_bind_successed");
			do_get_user_info(_application, _context, ""+result);
		} else {
			String errorText = "";
			if (result == -1) {
				errorText = "用户名不合法";
				goto_username_error_activity(apptype, expires, openid, token, nickname, errorText);
			} else if (result == -2) {
				errorText = "包含不允许注册的词语";
				goto_username_error_activity(apptype, expires, openid, token, nickname, errorText);
			} else if (result == -3) {
				errorText = "用户名已经存在";
				goto_username_error_activity(apptype, expires, openid, token, nickname, errorText);
			} else if (result == -4) {
				AndroidUtils.showTextToast(_context, "绑定用户错误");
			} else {
				AndroidUtils.showTextToast(_context, "登录失败");
			}
			_context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(2));
		}
	}
	
	private void goto_username_error_activity(String apptype, long expires, String openid, String token, String nickname, String errorText) {
		// The extras carry everything needed to retry the bind with a corrected name.
		// FLAG_ACTIVITY_NEW_TASK is required when _context is not an Activity.
		Intent intent = new Intent(_context, FixUserNameActivity.class);
		intent.putExtra("nickname", nickname);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("apptype", apptype);
		intent.putExtra("expires", ""+expires);
		intent.putExtra("openid", openid);
		intent.putExtra("token", token);
		intent.putExtra("nickname", nickname);
		intent.putExtra("errorText", errorText);
		_context.startActivity(intent);
	}
	
	/**
	 * Turns ShareSDK callbacks into handler messages that carry the platform name and the is_login
	 * flag chosen at login.
	 */
	class LoginPlatformListener implements PlatformActionListener {
		private boolean _is_login = false;

		public LoginPlatformListener(boolean is_login) {
			_is_login = is_login;
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = _handler.obtainMessage(LOGIN_RESULT_CANCEL);
			msg.getData().putString("name", platform.getName());
			msg.getData().putBoolean("islogin", _is_login);
			_handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> data) {
			// The response map rides along as Message.obj, but handle_message does not read it.
			Message msg = _handler.obtainMessage(LOGIN_RESULT_SUCCESSED, data);
			msg.getData().putString("name", platform.getName());
			msg.getData().putBoolean("islogin", _is_login);
			_handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			error.printStackTrace();

			Message msg = _handler.obtainMessage(LOGIN_RESULT_FAILED);
			msg.getData().putString("name", platform.getName());
			msg.getData().putBoolean("islogin", _is_login);
			_handler.sendMessage(msg);
		}
	}
	
	/**
	 * Static so other code can reload a profile. On success, the app stores the login info in
	 * MSCEnvironment, sets the alias, saves the info to settings and binds the device. Broadcast 0
	 * comes last, after all of that. A null reply goes to the failure path and broadcasts 1.
	 */
	public static void do_get_user_info(final MSCApp app, final Context context, String user_id) {
		MSCApiEx.get_user_info(context, user_id, new MyUIRequestListener() {
			public void onSuccess(Object obj) {
				if(obj == null) {
					onFailer(-99);
				} else {
					AndroidUtils.showTextToast(context, "加载个人信息成功!");
					UserInfoData user_login_info = (UserInfoData)obj;
					MSCEnvironment.setLoginInfo(user_login_info, user_login_info.uid, user_login_info.username);
					
					app.set_alias(true);
					
					SettingUtils.save_user_login_info(context, (UserInfoData)obj);
					app.bind_device_to_server(true);
					
					context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(0));
				}
			}

			@Override
			public void onFailer(int error_code) {
				AndroidUtils.showTextToast(context, "加载个人信息失败!");
				context.sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(1));
			}
		});
	}
}
