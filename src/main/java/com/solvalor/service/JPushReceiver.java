/*
 * Receives push broadcasts, parses each payload's JSON extras into an MSCJPushData and routes it
 * by notiftype. A newly arrived custom message goes through dispatchMessage, which picks a target
 * activity and a notification id and then posts a local notification. A tap on a push-service
 * notification reaches dispatchMessage again with bFromNotification true, so the same routing
 * opens the activity directly. The update type instead posts a custom-layout notification whose
 * tap sends this package's own NOTIFICATION_OPENED broadcast back to onReceive, which cancels it
 * and runs checkForUpdate. Counters, entrance records, the notification manager and update info
 * all live on the shared MSCApp.
 */
package com.solvalor.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.ActivityDetailsNew;
import com.solvalor.activity.CollectRecipeActivity;
import com.solvalor.activity.MainActivity;
import com.solvalor.activity.MofangDetailsActivity02;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.ShoppingListDetailsActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.UpdateHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Display labels keyed by notiftype; a type with no entry, such as video, yields a null label
     * in onReceive.
     */
    private static final Map<String, String> NOTIF_TYPE_LABELS = new HashMap<String, String>() {
        {
            put("url", "网址");
            put("update", "升级");
            put("collect", "菜单");
            put("event", "活动");
            put("mofang", "魔方");
            put("pai", "话题");
        }
    };
    /**
     * Status and category pair for the four message and notification actions; other actions, such
     * as registration or connection change, have no entry and give null.
     */
    private static final Map<String, PushAction> ACTION_CONFIGS = new HashMap<String, PushAction>() {
        {
            put(JPushInterface.ACTION_MESSAGE_RECEIVED, new PushAction("到达", "自定义"));
            put("com.jallafen.tianxiameishi.android.NOTIFICATION_OPENED", new PushAction("打开", "自定义"));
            put(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new PushAction("到达", "通知"));
            put(JPushInterface.ACTION_NOTIFICATION_OPENED, new PushAction("打开", "通知"));
        }
    };

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast assumes the application object is an MSCApp; only the connection-change branch
		// uses it.
		MSCApp app = (MSCApp) context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        // Intents without extras stop here, before any action is logged, including registration
        // and connection change.
        if (bundle == null)
            return;
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        MSCJPushData event_info = null;
        if (!StringUtils.isEmpty(extra))
            event_info = (MSCJPushData) JsonUtils.fromJson(extra, MSCJPushData.class);
        
        String eventName = null;
        // A missing, unparsable or typeless payload is labelled as a plain text notice; a typed
        // payload takes its label from NOTIF_TYPE_LABELS.
        if (event_info == null || event_info.is_invalid())
            eventName = "文本公告";
        else
            eventName = NOTIF_TYPE_LABELS.get(event_info.notiftype);
        if (eventName != null) {
            eventName.equals("文本公告");
            PushAction action = ACTION_CONFIGS.get(intent.getAction());
        }
        
        // The custom NOTIFICATION_OPENED action is the one built for update notifications in
        // dispatchMessage, so its bundle carries notification_id and notification_type rather than
        // push-service extras.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("JPushReceiver", "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPushReceiver", "接受到推送自定义消息");
            dispatchMessage(context, bundle, false);
        } else if ("com.jallafen.tianxiameishi.android.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPushReceiver", "用户点击了自定义消息");
            handleNotificationOpened(context, bundle, false);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Notifications that the push service shows itself need no work until they are opened.
            Log.d("JPushReceiver", "接受到推送通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPushReceiver", "用户点击了推送通知");
            handleNotificationOpened(context, bundle, true);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // A missing extra defaults to false, which skips all reconnect work.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            if (connected) {
            	Log.d("JPushReceiver", "jpush连接成功");
                // Each successful connection refreshes the stored registration id; push
                // registration and config loading run only while the app's flags show they have
                // not yet succeeded.
                UserSession.setRegistrationId(JPushInterface.getRegistrationID(app));
                if (!app.pushRegistered)
                	app.registerPush();
                if (!app.configLoaded)
                	app.loadConfig(false);
            }
        } else {
            Log.d("JPushReceiver", "Unhandled intent - " + intent.getAction());
        }
	}
	
    /**
     * Maps one payload to an activity or broadcast intent plus a notification id, then either
     * starts the activity at once (bFromNotification true, the user already tapped) or posts a
     * local notification (false, the message just arrived).
     */
    public void dispatchMessage(Context context, Bundle bundle, boolean bFromNotification) {
        MSCApp app = (MSCApp) context.getApplicationContext();
        String strTitle = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String strExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Payloads that fail to parse or lack notiftype are logged with their raw extras and
        // dropped.
        MSCJPushData data = (MSCJPushData) JsonUtils.fromJson(strExtras, MSCJPushData.class);
        if(data == null || data.is_invalid()) {
            Log.w("UNKNOW_JPUSH_EVENT", "extras:" + (strExtras == null ? "" : strExtras));
            return;
        }
        
        Intent activityIntent = null;
        Intent broadcastIntent = null;
        // Content types use fixed ids, so a newer push of the same type replaces the older
        // notification; the id also serves as the PendingIntent request code in showNotification.
        int nStaticNotificationId = 0;
        
        if (data.notiftype.equals("video")) {
            activityIntent = new Intent(context, MainActivity.class);
            nStaticNotificationId = 10014;
        } else if (data.notiftype.equals("pai")) {
            activityIntent = new Intent(context, PaiDetailsActivity.class);
            activityIntent.putExtra("pai_id", data.params);
            nStaticNotificationId = 10010;
        } else if (data.notiftype.equals("event")) {
            activityIntent = new Intent(context, ActivityDetailsNew.class);
            activityIntent.putExtra("id", data.params);
            nStaticNotificationId = 10007;
        } else if (data.notiftype.equals("collect")) {
            // Collect and added open the same screen with the same extras and differ only in
            // notification id, so each keeps its own notification slot.
            activityIntent = new Intent(app, CollectRecipeActivity.class);
            app.setEntrance(1, CollectRecipeActivity.class.getSimpleName());
            activityIntent.putExtra("collection_id", data.params);
            activityIntent.putExtra("type", data.collecttype);
            nStaticNotificationId = 10001;
        } else if (data.notiftype.equals("zhen")) {
            activityIntent = new Intent(app, ShoppingGoodsDetailsActivity.class);
            app.setEntrance(1, ShoppingGoodsDetailsActivity.class.getSimpleName());
            activityIntent.putExtra("id", data.params);
            nStaticNotificationId = 10011;
        } else if (data.notiftype.equals("listing")) {
            activityIntent = new Intent(app, ShoppingListDetailsActivity.class);
            app.setEntrance(1, ShoppingListDetailsActivity.class.getSimpleName());
            activityIntent.putExtra("collect_id", data.params);
            nStaticNotificationId = 10012;
        } else if (data.notiftype.equals("added")) {
            activityIntent = new Intent(app, CollectRecipeActivity.class);
            app.setEntrance(1, CollectRecipeActivity.class.getSimpleName());
            activityIntent.putExtra("collection_id", data.params);
            activityIntent.putExtra("type", data.collecttype);
            nStaticNotificationId = 10013;
        } else if (data.notiftype.equals("mofang")) {
            activityIntent = new Intent(app, MofangDetailsActivity02.class);
            app.setEntrance(1, MofangDetailsActivity02.class.getSimpleName());
            activityIntent.putExtra("mfid", data.params);
            nStaticNotificationId = 10009;
        } else if (data.notiftype.equals("url")) {
            activityIntent = new Intent(app, WebActivity.class);
            app.setEntrance(1, WebActivity.class.getSimpleName());
            activityIntent.putExtra("url", data.params);
            nStaticNotificationId = 10002;
        } else if (data.notiftype.equals("update")) {
            // The clock cast to int gives update notifications a changing id, so they do not
            // replace one another; the narrowed value may be negative.
            nStaticNotificationId = (int) System.currentTimeMillis();
            // Tapping this notification sends the broadcast back to onReceive, and its bundle
            // carries the id to cancel and the type to act on.
            broadcastIntent = new Intent("com.jallafen.tianxiameishi.android.NOTIFICATION_OPENED");
            Bundle bundleForBroadcast = new Bundle();
            bundleForBroadcast.putString("action", "com.jallafen.tianxiameishi.android.NOTIFICATION_OPENED");
            bundleForBroadcast.putInt("notification_id", nStaticNotificationId);
            bundleForBroadcast.putString("notification_type", data.notiftype);
            broadcastIntent.putExtras(bundleForBroadcast);
        } else if (data.notiftype.equals("exit")) {
            // Exit posts nothing and ends the process after the app's own shutdown step.
            app.exitApp();
            System.exit(0);
            return;
        } else if ("update_privately_message".contains(data.notiftype)) {
            ;
        } else {
            // Unknown types open a web page; when url is empty it is built from notiftype and
            // params as two path segments, so type a with params 7 gives a URL ending in /a/7/.
            activityIntent = new Intent(app, WebActivity.class);
            app.setEntrance(1, WebActivity.class.getSimpleName());
            if(StringUtils.isEmpty(data.url))
                data.url = "http://m.recipes.example/" + data.notiftype + "/" + data.params + "/";
            activityIntent.putExtra("url", data.url);
            nStaticNotificationId = 10008;
        }
        
        if (activityIntent != null)
            activityIntent.putExtra("notification_id", nStaticNotificationId);
        
        // Only update sets broadcastIntent, and it is handled before activityIntent is touched, so
        // the addFlags call below always has an activity intent.
        if (activityIntent != null || broadcastIntent != null) {
            if (bFromNotification) {
                if(data.notiftype.equals("update")) {
                    checkForUpdate(context);
                } else {
                    // A receiver context has no task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(activityIntent);
                }
            } else {
                showNotification(context, nStaticNotificationId, strTitle, activityIntent, broadcastIntent);
            }
        } else if (!UserSession.isLoggedIn()) {
            Log.w("UNKNOW_JPUSH_EVENT_TYPE", "NOLOGIN: " + strExtras);
        } else {
            int nUserNotifId = 0;
            if (data.notiftype.equals("privately")) {
                activityIntent = new Intent(app, MainActivity.class);
                activityIntent.putExtra("toUserCenter", true);
                app.setEntrance(1, MainActivity.class.getSimpleName());
                // The app's count rises by one for each such push, whether the message is later
                // shown or opened directly.
                app.setPrivateMessageCount(app.getPrivateMessageCount() + 1);
                app.sendBroadcast(new Intent(CenterBroadcastReceiver.ACTIONS[8]));
                nUserNotifId = 10004;
            } else if (data.notiftype.equals("message")) {
                activityIntent = new Intent(app, MainActivity.class);
                activityIntent.putExtra("toUserCenter", true);
                app.setEntrance(1, MainActivity.class.getSimpleName());
                app.setMessageCount(app.getMessageCount() + 1);
                app.sendBroadcast(new Intent(CenterBroadcastReceiver.ACTIONS[10]));
                nUserNotifId = 10005;
            } else {
                // Any other match of the earlier substring test, such as date, ends here with an
                // error log.
                Log.e("UNKNOW_JPUSH_EVENT_TYPE", "LOGINED: " + strExtras);
                return;
            }
            
            activityIntent.putExtra("notification_id", nUserNotifId);
            if (bFromNotification) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(activityIntent);
            } else {
                showNotification(context, nUserNotifId, strTitle, activityIntent, broadcastIntent);
            }
        }
        return;
    }
    
    /**
     * Handles both tap paths. With bFromNotification true, the push service's notification is
     * reported and cleared and the payload is dispatched again to open its screen. With false, the
     * bundle comes from this class's own broadcast, so the local notification is cancelled by id
     * and update runs the version check.
     */
    public void handleNotificationOpened(Context context, Bundle bundle, boolean bFromNotification) {
        if ((context != null) && (bundle != null))
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
        if (bFromNotification) {
            // Without a bundle, every local notification is cleared instead of one by id.
            if (bundle != null)
                JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            else
                JPushInterface.clearLocalNotifications(context);
            dispatchMessage(context, bundle, true);
        } else {
            // A missing id reads as 0 from getInt.
            int notificationId = bundle.getInt("notification_id");
            String notificationType = bundle.getString("notification_type");
            MSCApp app = (MSCApp) context.getApplicationContext();
            if (app.notificationManager != null)
                app.notificationManager.cancel(notificationId);
            if (notificationType.equals("update"))
                checkForUpdate(context);
        }
    }
    
    /**
     * Builds and posts one notification under notificationId; the app title is fixed, and strTitle
     * becomes both the text and the ticker.
     */
    private void showNotification(Context context, int notificationId, String strTitle, Intent activityIntent, Intent broadcastIntent) {
        MSCApp app = (MSCApp) context.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.jpush_notification_icon)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setContentTitle("厨艺之家")
            .setContentText(strTitle)
            .setTicker(strTitle)
            .setWhen(System.currentTimeMillis());
        // Only update notifications get the custom layout, whose click target on the whole layout
        // fires the broadcast rather than an activity.
        if(broadcastIntent != null) {
            Calendar calendar = Calendar.getInstance();
            // One is added to the month because Calendar months start at zero; no field is
            // zero-padded, so 9:05 prints as 9:5.
            String strDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            RemoteViews remoteView = new RemoteViews(app.getPackageName(), R.layout.lay_notify);
            remoteView.setTextViewText(R.id.lay_notify_title, "厨艺之家");
            remoteView.setTextViewText(R.id.lay_notify_content, strTitle);
            remoteView.setTextViewText(R.id.lay_notify_date, strDate);
            // FLAG_UPDATE_CURRENT keeps any pending broadcast with the same request code and swaps
            // in the new extras.
            PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(app, notificationId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.lay_notify_layout, pendingBroadcastIntent);
            
            builder.setContent(remoteView);
        }
        if(activityIntent != null) {
            // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_CLEAR_TOP
            // alone.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT drops an earlier pending intent with the same id, so the tap
            // delivers this intent's extras.
            PendingIntent pendingActivityIntent = PendingIntent.getActivity(app, notificationId, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingActivityIntent);
        }
        Notification notification = builder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = (notification.flags | Notification.FLAG_AUTO_CANCEL);
        
        app.notificationManager.notify(notificationId, notification);
    }
	
    /**
     * Asks the app to check for updates against the current version code; the handler treats a
     * what of 1 as a successful check.
     */
    public void checkForUpdate(Context context) {
        final MSCApp app = (MSCApp) context.getApplicationContext();
        app.checkUpdate("" + UserSession.getVersionCode(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // A dialog appears only when the server code is strictly higher; an equal or
                    // lower code ends silently, with no toast.
                    int newVersionCode = Integer.parseInt(app.updateInfo.coding);
                    if (newVersionCode > UserSession.getVersionCode()) {
                        UpdateHelper.showUpdateDialog(app, app.updateInfo, true);
                        return;
                    }
                } else {
                    // Any result other than 1 is reported to the user as a network timeout.
                    UiUtils.showToast(app, "网络超时，请稍后尝试！");
                }
            }
        });
    }

    /**
     * Payload shape parsed by JsonUtils from the push extras; fields absent from the JSON stay
     * null.
     */
    public static class MSCJPushData implements Serializable{
        public String notiftype;
        public String params;
        public String collecttype;
        public String url;
        public MSCJPushData() {
            this.notiftype = null;
            this.params = null;
            this.collecttype = null;
            this.url = null;
        }
        /**
         * A null or empty notiftype marks a payload that neither routing path can use.
         */
        public boolean is_invalid() {
            return this.notiftype == null || this.notiftype.equals("");
        }
    }
    /**
     * Status and category labels for one push action, as stored in ACTION_CONFIGS.
     */
    public static class PushAction {
        public String status = null;
        public String category = null;
        public PushAction(String status, String category) {
            this.status = status;
            this.category = category;
        }
    }
}
