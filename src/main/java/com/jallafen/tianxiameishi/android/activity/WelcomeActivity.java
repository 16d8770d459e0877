/*
 * Splash screen that shows the welcome layout and posts a message to its handler after a
 * 1.5-second delay. When external storage is mounted and the network status is not 0, it runs a
 * startup task on a new thread at most once a day. isShowStartHelp returns true on first run or
 * when the version code is higher than the stored one, and it saves the current version, so a
 * repeat call with the same version returns false.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;
import com.jallafen.tianxiameishi.android.utils.MyEnvironment;
import com.jallafen.tianxiameishi.android.utils.UpdateApp;

public class WelcomeActivity extends Activity {
	private UpdateApp updateApp;

	// 启动页显示
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		updateApp = new UpdateApp(this);

		setContentView(R.layout.welcome);
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)
				&& MyEnvironment.mCurrentNetWorkStatus != 0) {

			// at most once a day
			if (System.currentTimeMillis() > AndroidUtils.getSaveTime(this)
					+ 60 * 60 * 24 * 1000L) {
				new Thread(new WelcomeStartupTask(this)).start();

				AndroidUtils.saveCurrentTime(WelcomeActivity.this);
			}
		}
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	private Handler handler = new WelcomeHandler(this);

	public final boolean isShowStartHelp() {
		boolean isStartHelp = false;
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.starthelp", MODE_PRIVATE);
		isStartHelp = preferences.getBoolean(
				"starthelp", true);
		int version = preferences.getInt("version", 0);
		if (isStartHelp || updateApp.getVersionCode() > version) {
			int newVersion = updateApp.getVersionCode();
			SharedPreferences preferencess = getSharedPreferences(
					"com.jallafen.tianxiameishi.android.starthelp", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencess.edit();
			editor.putBoolean("starthelp", false);
			editor.putInt("version", newVersion);
			editor.commit();
			isStartHelp = true;
		}
		return isStartHelp;
	}

}
