/*
 * Forwards one custom KV event to two reporting services. It sets the SDK version on the omg
 * StatConfig and copies the app key over from the odk StatConfig. It then tracks the event through
 * the odk StatService and then through StatServiceImpl with the given stat info.
 */
package com.tencent.omg.WDK.player;

import android.content.Context;

import com.tencent.omg.stat.StatSpecifyReportedInfo;

import java.util.Properties;

public class WDKService {

	/**
	 * 手动跟踪用户行为 <br/>
	 * 该接口手动统计自定义事件的发生次数、以及每次事件的自定义属性 <br/>
	 *
	 * @param context
	 *            应用的Context
	 * @param event_id
	 *            自定义事件ID
	 * @param properties
	 *            自定义事件属性，即kv事件
	 * @param stat
	 *            指定的上报信息
	 */
	public static void trackCustomKVEvent(Context context, String event_id,Properties properties,StatSpecifyReportedInfo stat) {
		com.tencent.omg.stat.StatConfig.setSdkVersion("2.3.3.1");
		com.tencent.omg.stat.StatConfig.setAppKey(context,com.tencent.odk.player.StatConfig.getAppKey(context));

		com.tencent.odk.player.StatService.trackCustomKVEvent(context, event_id, properties);
		com.tencent.omg.stat.StatServiceImpl.trackCustomKVEvent(context,event_id, properties, stat);
	}
}
