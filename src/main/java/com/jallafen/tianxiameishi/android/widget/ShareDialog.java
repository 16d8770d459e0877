package com.jallafen.tianxiameishi.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.Map;

/** The list of places to share to; the chosen one is handed to the caller's listener. */
public class ShareDialog {

	private AlertDialog dialog;

	public void show(Activity activity, String[] items, DialogInterface.OnClickListener listener, View anchor) {
		dialog = new AlertDialog.Builder(activity).setTitle("分享到").setItems(items, listener)
				.setNegativeButton("取消", null).create();
		dialog.show();
	}

	/** Shares params' "content" (text and link) through the apps of the device that take text. */
	public static void share(Context context, String target, Map<String, String> params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.get("name"));
		send.putExtra(Intent.EXTRA_TEXT, params.get("content"));
		Intent chooser = Intent.createChooser(send, "分享到" + target);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
