/*
 * Builds analytics events as JSON strings and sends them. trackCustomKVEvent triggers the
 * record-count report, builds a KV event and hands it to sendEvent; if any of that throws, it
 * reports the throwable through reportException. reportException builds an error event, and if
 * that fails it assembles a fallback JSON by hand from both stack traces. sendEvent has
 * EventCounter check the content and wraps the result in an EventSendTask, which send uses as the
 * HTTP response listener. send turns the content into UTF-8 bytes, passes them through
 * DataCompressor and Base64Encoder, and posts the result to StatConfig.statReportUrl.
 * sendRecordNumber sends a count URL only when EventCounter allows it.
 */
package com.tencent.odk.player;

import android.content.Context;

import com.tencent.odk.player.client.counter.EventCheckResult;
import com.tencent.odk.player.client.counter.EventCounter;
import com.tencent.odk.player.client.util.Base64Encoder;
import com.tencent.odk.player.client.util.DataCompressor;
import com.tencent.odk.player.client.util.HttpSender;
import com.tencent.odk.player.client.util.Logger;
import com.tencent.odk.player.client.util.ResponseListener;
import com.tencent.odk.player.client.repository.ConfigRepository;
import com.tencent.odk.player.client.repository.DeviceInfo;
import com.tencent.odk.player.client.repository.StrategyRepository;
import com.tencent.odk.player.client.service.callback.EventSendTask;
import com.tencent.odk.player.client.service.callback.RecordNumberCallback;
import com.tencent.odk.player.client.service.event.ErrorEvent;
import com.tencent.odk.player.client.service.event.ErrorType;
import com.tencent.odk.player.client.service.event.EventType;
import com.tencent.odk.player.client.service.event.KVEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.json.JSONObject;

public class StatService {

	/**
	 * 手动跟踪用户行为 <br/>
	 * 该接口手动统计自定义事件的发生次数、以及每次事件的自定义属性 <br/>
	 *
	 * @param context
	 *            应用的Context，如果为null会导致本次数据丢弃
	 * @param event_id
	 *            自定义事件ID
	 * @param properties
	 *            自定义事件属性，即kv事件
	 */
	public static void trackCustomKVEvent(Context context, String event_id,
			Properties properties) {

		if (null == context) {
			Logger.warn("The Context can not be null!");
			return;
		}

		// Every downstream call gets the application context rather than the caller's context.
		Context applicationContext = context.getApplicationContext();
		try {
			// The record-count report is attempted before each KV event; it catches its own
			// errors, so a failure there does not stop the event.
			sendRecordNumber(context.getApplicationContext());

			String kvEvent = new KVEvent(applicationContext, event_id,
					null, properties).build();
			sendEvent(applicationContext, kvEvent);
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);

			// A failure while building or sending the KV event is itself sent as an error event.
			reportException(context.getApplicationContext(), e);
		}
	}

	/**
	 * 错误信息发送
	 *
	 */
	public static void reportException(Context context, Throwable error) {

		if (null == context) {
			Logger.warn("The Context can not be null!");
			return;
		}
		Context applicationContext = context.getApplicationContext();
		try {

			// If error is null, getMessage() throws here and the fallback runs, where
			// printStackTrace throws again and is only logged.
			String error_common = new ErrorEvent(applicationContext,
					ErrorType.USER_EXCEPTION, error.getMessage(), error, null)
					.build();
			sendEvent(applicationContext, error_common);
		} catch (Throwable e) {

			Logger.error(e.getMessage(), e);
			// 如果正常Error创建、发送过程出错,则创建默认的Error对象并发送。
			JSONObject error_default = new JSONObject();
			try {
				// Fallback fields: et is the error event type and ts is the current time in whole
				// seconds.
				error_default.putOpt("et", EventType.ERROR.getValue());
				error_default.putOpt("ts", System.currentTimeMillis() / 1000);
				StringBuilder error_default_sb = new StringBuilder(
						4 * 1024);
				StringWriter sw_default = new StringWriter();
				PrintWriter pw_default = new PrintWriter(sw_default);
				error.printStackTrace(pw_default);
				String trace = sw_default.toString();
				// Each trace is cut to at most 2 * 1024 = 2048 chars, so the two together fit the
				// builder's initial capacity of 4 * 1024.
				error_default_sb.append(trace.substring(0,
						Math.min(trace.length(), 2 * 1024)));
				// 关闭资源
				pw_default.close();
				sw_default.close();
				// 将异常详细信息拼接了一个错误描述
				sw_default = new StringWriter();
				pw_default = new PrintWriter(sw_default);
				// The second trace is of e, the failure in the normal path, appended straight
				// after the original error's trace with no separator.
				e.printStackTrace(pw_default);
				trace = sw_default.toString();
				error_default_sb.append(trace.substring(0,
						Math.min(trace.length(), 2 * 1024)));
				// 关闭资源
				pw_default.close();
				sw_default.close();

				error_default.putOpt("er", error_default_sb.toString());
				// Marked as SDK_EXCEPTION, unlike the USER_EXCEPTION used on the normal path.
				error_default
						.putOpt("ea", ErrorType.SDK_EXCEPTION.getValue());
				error_default.putOpt("sv", "4.0.1");

				// Goes through sendEvent again, which catches its own errors.
				sendEvent(applicationContext, error_default.toString());
			} catch (Throwable ex) {
				// If the fallback fails too, the error is only logged and nothing is sent.
				Logger.error(ex.getMessage(), ex);
			}
		}

	}

	/**
	 * 发送event数目
	 *
	 * @param context
	 */
	public static void sendRecordNumber(Context context) {
		try {
			// 满足条件时才发送
			if (EventCounter.shouldSendRecordNumber(context)) {
				StringBuilder recordNumberSB = new StringBuilder();
				// The _dc value is Math.round(Math.random() * Long.MAX_VALUE), so each request URL
				// carries a different random number.
				recordNumberSB
						.append("http://record.example/kvcollect?BossId=YOUR_BOSS_ID&Pwd=YOUR_BOSS_PWD&count=")
						.append(EventCounter.getEventCount(context))
						.append("&appkey=")
						.append(ConfigRepository.getAppKey(context))
						.append("&ui=")
						.append(ConfigRepository.getUserId(context))
						.append("&omgid=")
						.append(ConfigRepository.getOmgId(context))
						.append("&omgbizid=")
						.append(ConfigRepository.getOmgBizId(context))
						.append("&ov=")
						.append(DeviceInfo.getOsVersion(context))
						.append("&md=")
						.append(DeviceInfo.getModel(context))
						.append("&appid=")
						.append(ConfigRepository.getAppId(context))
						.append("&_dc=")
						.append(Math.round(Math.random()
								* Long.MAX_VALUE));
				String url = recordNumberSB.toString();
				// The same url string is handed to RecordNumberCallback together with the context.
				HttpSender.send(url, true, new RecordNumberCallback(context,
						url));

			}
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 发送事件流程
	 *
	 * @param context
	 * @param content
	 */
	public static void sendEvent(Context context, String content) {

		try {
			Logger.debug("ReportStrategy:"
					+ StrategyRepository.getReportStrategy(
							context).getName());
			Logger.debug("Network:"
					+ DeviceInfo.getNetworkType(context));
			// The check runs before sending, and its result travels in the EventSendTask that
			// receives the HTTP response.
			EventCheckResult checkResult = EventCounter
					.checkEvent(context, content);
			EventSendTask sendTask = new EventSendTask(context, content,
					checkResult);

			send(context, content, sendTask);

		} catch (Throwable e) {

			Logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 发送数据 <br/>
	 * 发送指定的http请求消息内容
	 *
	 * 
	 * @param content
	 *            发送的内容
	 * @param responseListener
	 *            HTTP发送结果的回调.
	 */
	public static void send(Context context, String content,
			ResponseListener responseListener)
			throws UnsupportedEncodingException {

		// Logs the full content at debug level before it is encoded.
		Logger.debug(content);

		// getBytes("UTF-8") is why send declares UnsupportedEncodingException; the payload that is
		// posted is the Base64 string, not the raw JSON.
		String encodeBase64Str = Base64Encoder.encode(DataCompressor.compress(content
				.getBytes("UTF-8")));

		// send
		HttpSender.send(StatConfig.statReportUrl, encodeBase64Str, true,
				responseListener);
	}
}
