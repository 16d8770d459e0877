package com.valdadex.android.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdadex.android.activity.WelcomeActivity;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.UriRouter;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens the app at a pushed notification's target: the tap starts WelcomeActivity with the push
 * extras ("notify_extras"), which hands them to openPushTarget.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) return;
        Bundle bundle = intent.getExtras();
        Intent open = new Intent(context, WelcomeActivity.class);
        open.putExtra("notify_extras", bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(open);
    }

    /** Routes the "url" of the push extras (JSON), or the extras themselves when they are a URL. */
    public static void openPushTarget(Activity activity, String extras) {
        if (activity == null || StringUtils.isEmpty(extras)) return;
        String url = extras;
        try {
            JSONObject json = JSON.parseObject(extras);
            if (json != null && !StringUtils.isEmpty(json.getString("url"))) url = json.getString("url");
        } catch (Exception e) {
            // not JSON: the extras are the URL
        }
        UriRouter.openUrlWithStack(activity, url, true);
    }
}
