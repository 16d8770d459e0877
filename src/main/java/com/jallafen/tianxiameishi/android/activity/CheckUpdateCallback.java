package com.jallafen.tianxiameishi.android.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The version check asked for in the settings: a newer version is offered, else "up to date". */
class CheckUpdateCallback extends Handler {

	private final SettingsActivity activity;

	CheckUpdateCallback(SettingsActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
			activity.progressDialog4.dismiss();
		}
		if (msg.what != 1 || msg.obj == null) {
			ToastUtil.showTextToast(activity, "检测失败，请稍后再试");
			return;
		}
		StartupDataCallback.offerUpdate(activity, (HashMap<String, String>) msg.obj, true);
	}
}
