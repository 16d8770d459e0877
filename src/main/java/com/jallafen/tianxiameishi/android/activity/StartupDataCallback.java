/*
 * Main-looper handler that takes the startup version check as message 1, with its result map in
 * obj, and passes it to offerUpdate. offerUpdate can also be called directly with tellCurrent set.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallafen.tianxiameishi.android.utils.UpdateApp;

import java.util.HashMap;

/** The start's version check: a newer version is offered for download. */
class StartupDataCallback extends Handler {

	private final HomeActivity activity;

	StartupDataCallback(HomeActivity activity) {
		// Bound to the main looper, so the dialog is built on the UI thread whatever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Other message codes, and a finishing activity, are ignored, so no dialog is attached to
		// a closing screen.
		if (msg.what != 1 || activity.isFinishing()) {
			return;
		}
		offerUpdate(activity, (HashMap<String, String>) msg.obj, false);
	}

	/** Asks to download the newer version of result; with tellCurrent, says so when there is none. */
	static void offerUpdate(final android.app.Activity activity, HashMap<String, String> result, boolean tellCurrent) {
		int code = 0;
		try {
			// A missing or non-numeric version_code becomes 0.
			code = Integer.parseInt(result.get("version_code"));
		} catch (Exception e) {
			code = 0;
		}
		// The offer is made only when the server's code is strictly higher; for example, 12
		// against an installed 12 shows nothing, or the up-to-date toast.
		if (code <= new UpdateApp(activity).getVersionCode()) {
			if (tellCurrent) {
				com.jallafen.tianxiameishi.android.utils.ToastUtil.showTextToast(activity, "已是最新版本");
			}
			return;
		}
		final String url = result.get("url");
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + result.get("version_name"))
				.setMessage(result.get("descr"))
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With an empty or absent url, the download button only closes the dialog.
						if (url != null && url.length() > 0) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				}).setNegativeButton("以后再说", null).create().show();
	}
}
