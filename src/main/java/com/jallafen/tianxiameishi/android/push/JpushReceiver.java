package com.jallafen.tianxiameishi.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.HomeActivity;
import com.jallafen.tianxiameishi.android.activity.MsgListActivity;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

/**
 * Handles JPush broadcasts. A custom message raises a local notification, received notifications
 * set the unread flag, and opening a notification brings the app forward.
 */
public class JpushReceiver extends BroadcastReceiver {
	
	private MyApplication app;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(app == null){
			app = (MyApplication) context.getApplicationContext();
		}
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d("JpushReceiver", "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JpushReceiver", "接受到推送下来的自定义消息");
			Log.d("JpushReceiver",
					"extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			String selfMessage = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d("JpushReceiver", "selfMessage : "+selfMessage);
			// Only a non-empty custom message produces a notification.
			if(selfMessage.length()>0){	//显示通知栏
				Notification notification = new Notification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.icon_notification;
				notification.when = System.currentTimeMillis();
				notification.tickerText = "您有新消息";
				Intent i;
				if(app.isLoggedIn()){
					i = new Intent(app, MsgListActivity.class);
				}else{
					i = new Intent(app, HomeActivity.class);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
				// the tap target follows the current login state.
				PendingIntent pi = PendingIntent.getActivity(app,0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo(app, "厨房助手", "您有新消息", pi);
				notification.contentIntent = pi;
				// The fixed id 999 makes each new message replace the previous notification
				// instead of stacking.
				app.notificationManager.notify(999, notification);
				//显示小红点
				if(AndroidUtils.isApplicationBroughtToBackground(context.getApplicationContext())){
					if(!AndroidUtils.isTopActivity(context.getApplicationContext(), MsgListActivity.class.getName()) && app.isLoggedIn()){
						int newMsgNum = app.getNewMsgNum();
						if(newMsgNum == 0){
							app.saveNewMsgNum(newMsgNum+1);
						}
					}
				}else{	// is foreground
					if(!AndroidUtils.isTopActivity(context.getApplicationContext(), MsgListActivity.class.getName()) && app.isLoggedIn()){
						int newMsgNum = app.getNewMsgNum();
						if(newMsgNum == 0){
							app.saveNewMsgNum(newMsgNum+1);
						}
					}
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JpushReceiver", "接受到推送下来的通知");
			Log.d("JpushReceiver", " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			Log.d("JpushReceiver", "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));
			Log.d("JpushReceiver", "extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			if(app.isLoggedIn()){
				int newMsgNum = app.getNewMsgNum();
				if(newMsgNum == 0){
					app.saveNewMsgNum(newMsgNum+1);
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JpushReceiver", "用户点击打开了通知");
			// An activity is launched only when the app is in the background. NEW_TASK is needed
			// because the context is not an activity.
			if(AndroidUtils.isApplicationBroughtToBackground(context)){
				if(app.isLoggedIn()){
					Intent i = new Intent(context, MsgListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}else{
					Intent i = new Intent(context, HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
			// The tapped notification is removed whatever the app state.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(context, notificationId);
		} else {
			Log.d("JpushReceiver", "Unhandled intent - " + intent.getAction());
		}	
	}
}
