package com.jallafen.tianxiameishi.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallafen.tianxiameishi.android.ClientConfig;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.MsgListActivity;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service that starts the push connection thread on creation. onDestroy clears running and
 * puts state back to 2, the value set at creation.
 */
public class PushService extends Service{
	
	MyApplication app;
	String pushHost;
	int pushPort;
	int state;
	boolean running;
	NotificationManager notificationManager;
	volatile java.net.Socket socket;
	
	private PushBinder binder;
	
	public PushService(){
		pushHost = "push.example";
		pushPort = 21;
		// The system properties msc.server (its host) and msc.push.port point the service at
		// another push server.
		String server = System.getProperty("msc.server");
		String port = System.getProperty("msc.push.port");
		if (server != null && port != null) {
			pushHost = java.net.URI.create(server).getHost();
			pushPort = Integer.parseInt(port);
		}
		binder = new PushBinder(this);
	}
	
	// Shows a notification for a pushed message of type "1"
	static void showPushMessage(PushService service, String message){
		String alert;
		try {
			JSONObject obj = new JSONObject(message);
			if(obj.getString("type").equals("1")){
				alert = obj.getJSONObject("aps").getString("alert");
			}else{
				alert = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alert = null;
		}
		if(alert != null && !alert.equals("")){
			int newMsgNum = service.app.getNewMsgNum();
			service.app.saveNewMsgNum(newMsgNum + 1);
			Notification notification = new Notification(R.drawable.app_icon, alert, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			Intent intent = new Intent(service, MsgListActivity.class);
			intent.putExtra("text", alert);
			notification.setLatestEventInfo(service, "通知", alert,
					PendingIntent.getActivity(service, 0, intent, 0));
			service.notificationManager.notify(0, notification);
		}
	}
	
	/**
	 * Packet layout is a 1-byte type (1), a 2-byte big-endian length, then the UTF-8 payload. For
	 * example, "ab" becomes 01 00 02 61 62, 5 bytes in all.
	 */
	public static byte[] encodePacket(String data){
		byte[] dataBytes = null;
		try {
			dataBytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//创建发送的包结构buf
		ByteBuffer byteBuffer = ByteBuffer.allocate(3+dataBytes.length);
		byteBuffer.put((byte) 1);	//消息类别
		byteBuffer.order(ByteOrder.BIG_ENDIAN);	//大模式(BIG_ENDIAN)存取数据
		byteBuffer.putShort((short) data.length());
		byteBuffer.put(dataBytes);
		return byteBuffer.array();
	}
	
	/**
	 * Builds JSON such as {"App":1,"OS":1,"CID":…}. SID is added only when the user has a session
	 * id.
	 */
	public final String buildRegisterInfo(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("App", 1);
			obj.put("OS", 1);
			obj.put("CID", ClientConfig.clientCid);
			if(app.userInfo.getSid() != null){
				obj.put("SID", app.userInfo.getSid());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		state = 2;
		running = true;
		new PushConnectThread(this).start();
		app = (MyApplication) getApplication();
	}
	
	@Override
	public void onDestroy() {
		running = false;
		state = 2;
		try {
			if (socket != null) socket.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
}
