/*
 * Keeps the reporting settings as static fields shared by the whole process, with getters and
 * setters for them. Numeric setters accept only an inclusive range; any other value is logged as a
 * warning and the current value is kept. The app key, install channel and custom user id are not
 * held here but passed to ConfigRepository, and the report strategy is read from and saved to
 * StrategyRepository. setReportStrategy first calls StatService.sendRecordNumber, which catches
 * its own errors, and then stores the strategy that ReportStrategy.fromValue returns.
 */
package com.tencent.odk.player;

import android.content.Context;

import com.tencent.odk.player.client.util.Logger;
import com.tencent.odk.player.client.repository.ConfigRepository;
import com.tencent.odk.player.client.repository.StrategyRepository;
import com.tencent.odk.player.client.repository.vo.ReportStrategy;

public class StatConfig {
	/**
	 * Endpoint that StatService.send posts every encoded event payload to.
	 */
	public final static String statReportUrl = "http://report.example/mkvcollect";
	private static boolean debugEnable = false;
	/**
	 * Default 30 * 1000 = 30000 ms; setSessionTimoutMillis only replaces it with a value from 1000
	 * to 86400000.
	 */
	private static int sessionTimeoutMillis  = 30 * 1000; // 单位：毫秒
	private static boolean autoExceptionCaught = true; // 是否捕获未处理异常
	/**
	 * Default 100000; the setter accepts 0 to 500000 inclusive, so 0 is a legal value.
	 */
	private static int maxStoreEventCount = 100000; // 本地存储容量限制
	/**
	 * Default 30; the setter accepts 2 to 1000, so a batch size of 1 is rejected.
	 */
	private static int maxBatchReportCount = 30; // 批量上报阈值
	private static int maxSendRetryCount = 10; // 最大上报重试次数
	/**
	 * Default 4 * 1024 = 4096; the setter accepts any positive value and has no upper bound.
	 */
	private static int maxReportEventLength = 4 * 1024; // 单条数据最大长度

	/**
	 * 设置应用的app_key
	 * 
	 * @param appKey
	 *            appkey最大不能超过256字节(Byte)。
	 */
	public static void setAppKey(String appKey) {
		// The limit is checked with String.length(), which counts UTF-16 chars, not bytes; a null
		// or too long key is only logged, and nothing is saved.
		if (appKey == null || appKey.length() > 256) {
			Logger.warn("appkey in StatConfig.setAppKey() is null or exceed 256 bytes");
			return;
		}

		ConfigRepository.saveAppKey(appKey);
	}

	/**
	 * 获取应用的app_key
	 * 
	 * @param context
	 *            应用的Context
	 * 
	 * @return app_key
	 * */
	public static String getAppKey(Context context) {
		return ConfigRepository.getAppKey(context);
	}

	/**
	 * 获取debug开关是否打开
	 */
	public static boolean isDebugEnable() {
		return debugEnable;
	}

	/**
	 * 设置debug开关, 默认为关闭。
	 * 
	 * @param debugEnable
	 */
	public static void setDebugEnable(boolean debugEnable) {
		StatConfig.debugEnable = debugEnable;
	}

	/**
	 * 获取Session超时的时间
	 */
	public static int getSessionTimoutMillis() {
		return sessionTimeoutMillis;
	}

	/**
	 * 设置Session超时时间(毫秒).
	 * 
	 * @param sessionTimoutMillis
	 *            int,单位ms， 范围是[1000ms,24小时]
	 * */
	public static void setSessionTimoutMillis(int sessionTimoutMillis) {
		// Both ends are inclusive: 24 * 60 * 60 * 1000 = 86400000 fits in an int and is accepted,
		// while 999 is rejected and the previous timeout stays.
		if (sessionTimoutMillis >= 1 * 1000 && sessionTimoutMillis <= 24 * 60 * 60 * 1000) {
			StatConfig.sessionTimeoutMillis = sessionTimoutMillis;
		} else {
			Logger.warn("setSessionTimoutMillis can not exceed the range of [1000, 24 * 60 * 60 * 1000].");
		}
	}

	/**
	 * 返回是否捕获未处理异常
	 * 	 
	 * @return 是否捕获未处理异常
	 */
	public static boolean isAutoExceptionCaught() {
		return autoExceptionCaught;
	}

	/**
	 * 是否捕获未处理异常。 <br/>
	 * true：默认值，捕获未处理异常。<br/>
	 * false: 关闭未处理异常捕获。
	 * 
	 * @param autoExceptionCaught
	 */
	public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
		StatConfig.autoExceptionCaught = autoExceptionCaught;
	}

	/**
	 * 获取本地最大存储数据量
	 */
	public static int getMaxStoreEventCount() {
		return maxStoreEventCount;
	}

	/**
	 * 设置本地最大存储数据量<br />
	 * 
	 * @param maxStoreEventCount
	 *            本地最大存储数据量，范围[0 500000]
	 */
	public static void setMaxStoreEventCount(int maxStoreEventCount) {
		if (maxStoreEventCount >= 0 && maxStoreEventCount <= 500000) {
			StatConfig.maxStoreEventCount = maxStoreEventCount;
		} else {
			Logger.warn("setMaxStoreEventCount can not exceed the range of [0, 500000].");
		}
	}

	/**
	 * 获取上报一包数据包对应的最大events数，默认30
	 */
	public static int getMaxBatchReportCount() {
		return maxBatchReportCount;
	}

	/**
	 * 设置一包数据最大events数，范围[2,1000]。
	 * 
	 * @param maxBatchReportCount
	 */
	public static void setMaxBatchReportCount(int maxBatchReportCount) {
		if (maxBatchReportCount >= 2 && maxBatchReportCount <= 1000) {
			StatConfig.maxBatchReportCount = maxBatchReportCount;
		} else {
			Logger.warn("setMaxBatchReportCount can not exceed the range of [2,1000].");
		}
	}

	/**
	 * 设置最大发送失败次数，范围[1,1000]。
	 * 
	 * @param maxSendRetryCount
	 */
	public static void setMaxSendRetryCount(int maxSendRetryCount) {
		// Accepts 1 to 1000 inclusive; 0 or a negative count is logged and ignored.
		if (maxSendRetryCount >= 1 && maxSendRetryCount <= 1000) {
			StatConfig.maxSendRetryCount = maxSendRetryCount;
		} else {
			Logger.warn("setMaxSendRetryCount can not exceed the range of [1,1000].");
		}
	}

	/**
	 * 获取最大发送失败次数
	 * 
	 * @return 最大发送失败次数
	 */
	public static int getMaxSendRetryCount() {
		return maxSendRetryCount;
	}

	/**
	 * 打包渠道标识。<br/>
	 * 
	 * @param installChannel
	 */
	public static void setInstallChannel(String installChannel) {
		// Only a length above 128 chars is rejected; any shorter string, including an empty one,
		// is saved.
		if(installChannel.length() > 128){
			Logger.warn("the length of installChannel can not exceed the range of 128 bytes.");
		} else {
			ConfigRepository.saveInstallChannel(installChannel);
		}
	}

	/**
	 * 获取上报一条数据的最大长度
	 * @return int 单位Byte
	 */
	public static int getMaxReportEventLength() {
		return maxReportEventLength;
	}

	/**
	 * 设置上报一条数据的最大长度，必须大于0。
	 * @param maxReportEventLength 单位Byte
	 */
	public static void setMaxReportEventLength(int maxReportEventLength) {
		if (maxReportEventLength <= 0) {
			Logger.warn("maxReportEventLength on setMaxReportEventLength() must greater than 0.");
		} else {
			StatConfig.maxReportEventLength = maxReportEventLength;
		}
	}

	/**
	 * 获取自定义用户帐号id
	 * 
	 * @param context
	 * @return usr_id
	 */
	public static String getCustomUserId(Context context) {
		return ConfigRepository.getCustomUserId(context);
	}

	/**
	 * 设置自定义用户帐号id
	 * 
	 * @param context
	 * @param usr_id
	 */
	public static void setCustomUserId(Context context, String usr_id) {
		// Only usr_id reaches the repository; the context argument is not used here.
		ConfigRepository.saveCustomUserId(usr_id);
	}

	/**
	 * 获取数据上报策略<br/>
	 * 
	 * @return ReportStrategy 上报策略
	 */
	public static ReportStrategy getReportStrategy(Context context){
		return StrategyRepository.getReportStrategy(context);
	}

	/**
	 * 设置数据上报策略
	 * 
	 * @param reportStrategy 上报策略的标识
	 */
	public static void setReportStrategy(Context context,int reportStrategy) {
		//1.上报event数
		StatService.sendRecordNumber(context.getApplicationContext()); 
		//2.更改上报策略
		StrategyRepository.saveReportStrategy(context, ReportStrategy.fromValue(reportStrategy));
	}

	
}
