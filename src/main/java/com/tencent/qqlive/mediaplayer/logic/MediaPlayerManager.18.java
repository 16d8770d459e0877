/*
 * Routes a video play address through a local cache service and answers questions about cached
 * data and load timing. resolveCachedUrl records the vid-to-url time, then opens or reopens the
 * cache service from the config map's file_dir and cache_servers_type. It then creates a cache
 * task keyed by vid and definition and returns the task's local play url, or, for sectioned
 * videos, rewrites the address into a CLIPMP4 XML that lists a cache url for each clip. The fields
 * cacheOpened, cacheServiceType and cacheFilePath are shared state, and isVideoCached and
 * setDownloadNetworkChange act only once a service is open. getPlayDetailsTime merges JSON stats
 * from currentUrl into liveInfoCache and reports them as Properties.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.cache.service.CacheManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.util.CgiCacheStore;
import com.tencent.qqlive.mediaplayer.util.DataUtil;
import com.tencent.qqlive.mediaplayer.util.FileUtils;
import com.tencent.qqlive.mediaplayer.util.Logger;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.io.File;
import java.util.Properties;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
	Context context;
	/**
	 * Read in getPlayDetailsTime as a JSON object of HTTP timing fields.
	 */
	String currentUrl;
	String logTag;
	PlayerEventListener adCallback;

	/**
	 * Path the open cache service was started with, compared against file_dir to decide whether to
	 * reopen.
	 */
	private String cacheFilePath;
	private int cacheServiceType;
	// 缓存开始时间
	long cacheStartTime;
	/**
	 * True only after openService returned 0; every task creation below depends on it.
	 */
	private boolean cacheOpened;
	
	private String curDefinition;
	TVK_IMediaPlayer.OnDownloadCallbackListener downloadCallback;
	private TVK_IDownloadMgr.ICallBackListener downloadCallback2;
	TVK_PlayerVideoInfo playerVideoInfo;
	/**
	 * Collects stage timings in milliseconds; resolveCachedUrl and getPlayDetailsTime write to it.
	 */
	PlayTimeStats liveInfoCache;
	/**
	 * Id of the most recent cache task; each resolveCachedUrl call that creates a task overwrites
	 * it.
	 */
	int cacheTaskId;
	private TVK_NetVideoInfo netVideoInfo;
	
	
	/**
	 * 取缓存服务类型
	 * <br>
	 * 先设置缓存目录
	 * <br>
	 * 再取播放地址
	 */
	private String resolveCachedUrl(String aPath, VideoInfo videoInfo) {
		try {
			// 缓存开始时间
			if (liveInfoCache != null) {
				// Elapsed time since cacheStartTime is the vid-to-url stage; resetting the start
				// lets the next stage measure from here.
				long cacheEndTime = System.currentTimeMillis();
				liveInfoCache.setVidToUrlTime(cacheEndTime - cacheStartTime);
				cacheStartTime = cacheEndTime;
			}

			// The configured default applies unless both file_dir and cache_servers_type are
			// non-empty in the config map.
			int cacheServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
			String localpath = "";
			if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null
				&& !TextUtils.isEmpty((CharSequence) playerVideoInfo.getConfigMap().get("file_dir"))
				&& !TextUtils.isEmpty((CharSequence) playerVideoInfo.getConfigMap().get("cache_servers_type"))) {
				localpath = (String) playerVideoInfo.getConfigMap().get("file_dir");
				cacheServiceType = DataUtil.toInt((String) playerVideoInfo.getConfigMap().get("cache_servers_type"),
					MediaPlayerConfig.PlayerConfig.cache_default_service_type);
			}

			// p2pmediaplayer增加缓存位置不一样，先关闭再缓存
			if (this.cacheServiceType != cacheServiceType
				|| (!TextUtils.isEmpty(localpath) && !localpath.equals(this.cacheFilePath))) {
				// Closes the previous service first, so at most one service is tracked in these
				// fields.
				if (this.cacheOpened) {
					CacheManager.getInstance().closeService(this.cacheServiceType);
					this.cacheOpened = false;
				}

				// State is updated only when openService returns 0; on failure cacheOpened stays
				// false and the address is returned unchanged.
				if (CacheManager.getInstance().openService(context, cacheServiceType, localpath) == 0) {
					this.cacheOpened = true;
					this.cacheServiceType = cacheServiceType;
					this.cacheFilePath = localpath;

					CacheManager.getInstance().setCallBackListener(this.cacheServiceType, downloadCallback2);
				}

			}
			else if (!this.cacheOpened) {
				// No new config and nothing open yet, so the default service type is opened on the
				// preload folder.
				File mp4seedCacheDirForP2P = FileUtils.getStorageDir(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
				if (CacheManager.getInstance().openService(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type,
					mp4seedCacheDirForP2P.getAbsolutePath()) == 0) {
					this.cacheOpened = true;
					this.cacheServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
					this.cacheFilePath = mp4seedCacheDirForP2P.getAbsolutePath();

					CacheManager.getInstance().setCallBackListener(this.cacheServiceType, downloadCallback2);
				}
			}

			// With no open service, no task is made and aPath falls through to the final return as
			// given.
			if (this.cacheOpened) {
				if (netVideoInfo != null
					&& netVideoInfo.getCurDefinition() != null
					&& !TextUtils.isEmpty(netVideoInfo.getCurDefinition().getmDefn())) {
					// curDefinition keeps its last value across calls when netVideoInfo carries no
					// definition.
					this.curDefinition = netVideoInfo.getCurDefinition().getmDefn();
				}

				String cacheKey;
				// For vid "abc" and definition "shd" the key is "abc.shd"; with no definition it
				// is "abc.msd", the same form isVideoCached builds.
				if (!TextUtils.isEmpty(this.curDefinition)) {
					cacheKey = playerVideoInfo.getVid() + "." + this.curDefinition;
				}
				else {
					cacheKey = playerVideoInfo.getVid() + ".msd";
				}

				// These three play modes with a plain, non-XML address get one single-clip task
				// and return its local play url.
				if (playerVideoInfo != null && !TextUtils.isEmpty(playerVideoInfo.getPlayMode())
					&& (playerVideoInfo.getPlayMode().equals("extern_video_output")
						|| playerVideoInfo.getPlayMode().equals("cache_video") || playerVideoInfo.getPlayMode().equals(
						"cache_extend_video")) && !TextUtils.isEmpty(aPath) && !aPath.contains("<?xml")) {
					// 是否保留最后帧
					if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null
						&& !TextUtils.isEmpty((CharSequence) playerVideoInfo.getConfigMap().get("keep_last_frame"))
						&& ((String) playerVideoInfo.getConfigMap().get("keep_last_frame"))
							.equalsIgnoreCase("true")) {
						// The task id is stored first because setTaskParam, setClipInfo and
						// getPlayUrl all address the task by it.
						this.cacheTaskId = CacheManager.getInstance().createTask(this.cacheServiceType, 1, cacheKey, true, 0);
						CacheManager.getInstance().setTaskParam(this.cacheServiceType, this.cacheTaskId, 6);
						CacheManager.getInstance().setClipInfo(this.cacheTaskId, 1, aPath, netVideoInfo.getFileSize(), netVideoInfo.getDuration());
						return CacheManager.getInstance().getPlayUrl(this.cacheTaskId);
					}
					else {
						this.cacheTaskId = CacheManager.getInstance().createTask(this.cacheServiceType, 1, cacheKey, true, 0);
						CacheManager.getInstance().setTaskParam(this.cacheServiceType, this.cacheTaskId, 6);
						CacheManager.getInstance().setClipInfo(this.cacheTaskId, 1, aPath, netVideoInfo.getFileSize(), netVideoInfo.getDuration());
						return CacheManager.getInstance().getPlayUrl(this.cacheTaskId);
					}
				}
				// 分段视频：逐段建缓存，并拼出分段描述 xml
				else if (videoInfo != null && videoInfo.getSections() != null && videoInfo.getSections().size() > 0) {
					// One task holds all sections; clip indexes are 1-based, so section i becomes
					// clip i + 1.
					this.cacheTaskId = CacheManager.getInstance().createTask(this.cacheServiceType, 1, cacheKey, true, 0);
					CacheManager.getInstance().setTaskParam(this.cacheServiceType, this.cacheTaskId, 6);
					// The loop runs over getUrls() but indexes getSections() with the same i, so
					// both lists must align and sections must be at least as long as urls.
					for (int i = 0; i < videoInfo.getUrls().length; i++) {
						CacheManager.getInstance()
							.setClipInfo(this.cacheTaskId, i + 1, videoInfo.getUrls()[i],
								((VideoInfo.Section) videoInfo.getSections().get(i)).getSize(),
								(int) ((VideoInfo.Section) videoInfo.getSections().get(i)).getDuration());
					}

					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					stringBuffer.append("<CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");

					for (int i = 0; i < videoInfo.getUrls().length; i++) {
						stringBuffer.append("<CLIPINFO>");
						stringBuffer.append("<DURATION>");
						// Section duration is scaled by one million and truncated, so 12.5 becomes
						// 12500000.
						stringBuffer.append(String.valueOf((long) (((VideoInfo.Section) videoInfo.getSections().get(i)).getDuration()
							* 1000.0 * 1000.0)));
						stringBuffer.append("</DURATION>");
						stringBuffer.append("<CLIPSIZE>");
						stringBuffer.append(String.valueOf(((VideoInfo.Section) videoInfo.getSections().get(i)).getSize()));
						stringBuffer.append("</CLIPSIZE>");
						stringBuffer.append("<URL>");
						// CDATA lets the clip url carry characters such as & without XML escaping.
						stringBuffer.append("<![CDATA[" + CacheManager.getInstance().getClipPlayUrl(this.cacheTaskId, i + 1) + "]]>");
						stringBuffer.append("</URL>");
						stringBuffer.append("</CLIPINFO>");
					}

					stringBuffer.append("</CLIPSINFO></CLIPMP4>");
					// This branch does not return; the XML replaces aPath and is returned by the
					// final return.
					aPath = stringBuffer.toString();
				}
				else if (TextUtils.isEmpty(aPath) || !aPath.contains("<?xml")) {

					// Reached for an empty or non-XML address with no sections; an address already
					// holding XML skips every branch and is returned untouched.
					this.cacheTaskId = CacheManager.getInstance().createTask(this.cacheServiceType, 1, cacheKey, true, 0);
					CacheManager.getInstance().setTaskParam(this.cacheServiceType, this.cacheTaskId, 6);
					CacheManager.getInstance().setClipInfo(this.cacheTaskId, 1, aPath, netVideoInfo.getFileSize(), netVideoInfo.getDuration());
					return CacheManager.getInstance().getPlayUrl(this.cacheTaskId);

				}
			}
		}
		catch (Throwable th) {
			// Any failure is logged and the method falls back to returning aPath.
			Logger.printException(logTag, th);
		}
		
		return aPath;
	}
	
	@Override
	public void setOnDownloadCallback(TVK_IMediaPlayer.OnDownloadCallbackListener listener) {
		downloadCallback = listener;
	}
	
	@Override
	public void removeAllListener() {
		// Only the ad listener's listeners are cleared.
		if (adCallback != null) {
			adCallback.clearListeners();
		}
	}
	
	/**
	 * Returns 2 when the key is fully cached, 1 when some length is cached, and 0 when nothing is
	 * cached, no service is open, the key cannot be built, or an exception occurs.
	 */
	@Override
	public int isVideoCached(Context context, String assetIdOrUrl, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo,
							 String forcedUrl) {
		try {
			// 缓存有效性判断

			if (!cacheOpened) {
				return 0;
			}

			String cacheKey = "";
			if (playerVideoInfo != null && !TextUtils.isEmpty(playerVideoInfo.getVid())) {
				if (!TextUtils.isEmpty(forcedUrl)) {
					// forcedUrl fills the definition slot of the key, mirroring vid.definition in
					// resolveCachedUrl.
					cacheKey = playerVideoInfo.getVid() + "." + forcedUrl;
				}
				else {
					cacheKey = playerVideoInfo.getVid() + ".msd";
				}
			}
			else {
				if (TextUtils.isEmpty(assetIdOrUrl)) {
					return 0;
				}
				else {
					// Without a vid, the key is derived from the url or asset id.
					cacheKey = DataUtil.keyFromUrl(assetIdOrUrl);
				}
			}

			// The type stays 0 when the config map gives none, rather than the configured default
			// used in resolveCachedUrl.
			int cacheServiceType = 0;
			if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null
				&& !TextUtils.isEmpty((CharSequence) playerVideoInfo.getConfigMap().get("cache_servers_type"))) {
				cacheServiceType = DataUtil.toInt((String) playerVideoInfo.getConfigMap().get("cache_servers_type"),
					MediaPlayerConfig.PlayerConfig.cache_default_service_type);
			}

			// 第一步：缓存是否已完整
			if (CacheManager.getInstance().isCacheComplete(cacheServiceType, cacheKey, 1)) {
				return 2;
			}
			
			// 第二步：是否有部分缓存
			long validDuration = CacheManager.getInstance().getCachedLength(cacheServiceType, cacheKey, 1);
			// Any positive cached length counts as partial.
			if (validDuration > 0L) {
				return 1;
			}
			return 0;
		}
		catch (Exception e) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, e.toString());
		}
		
		return 0;
	}
	
	/**
	 * Checks the CGI cache store under "Vod_<vid>_<definition>", such as "Vod_abc_shd"; returns
	 * false when the config flag is off, the entry is absent, or reading throws.
	 */
	@Override
	public boolean isCgiCached(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo,
							   String definition) {
		boolean isUseCgicache = MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod;

		if (isUseCgicache) {
			try {
				VideoInfo obj = ((VideoInfo) CgiCacheStore.getInstance(context).read(
					"Vod_" + playerVideoInfo.getVid() + "_" + definition));
				if (obj != null) {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag, "isCgiCached, have local cache ");
					return true;
				}
			}
			catch (Exception e) {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag, "isCgiCached, local cache : " + e.toString());
			}
		}

		return false;
	}
	
	@Override
	public Properties getPlayDetailsTime() {
		Properties prop = new Properties();
		try {
			if (!TextUtils.isEmpty(this.currentUrl)) {
				// Each key present in the JSON overwrites the matching stat in liveInfoCache;
				// absent keys leave earlier values.
				JSONObject obj = new JSONObject(this.currentUrl);
				if (obj.has("httpRedirectCostMs"))
					liveInfoCache.setHttpRedirectTime(obj.optLong("httpRedirectCostMs"));
				if (obj.has("httpDNSCostMs"))
					liveInfoCache.setHttpDnsTime(obj.optLong("httpDNSCostMs"));
				if (obj.has("httpFirstRecvCostMs"))
					liveInfoCache.setHttpFirstRecvTime(obj.optLong("httpFirstRecvCostMs"));
				if (obj.has("errorCode"))
					liveInfoCache.setErrorCode( obj.optInt("errorCode"));
				if (obj.has("httpConnectCostMs"))
					liveInfoCache.setHttpConnectTime( obj.optLong("httpConnectCostMs"));
				if (obj.has("speedKBS"))
					liveInfoCache.setSpeedKbs( obj.optInt("speedKBS"));
			}
		}
		catch (JSONException e) {

			// Malformed JSON only prints a stack trace; the stats already held are still reported
			// below.
			e.printStackTrace();
		}

		// Values are stored as strings, so callers read them with getProperty.
		prop.put("vidtourlMS", String.valueOf(liveInfoCache.getVidToUrlTime()));
		prop.put("getmp4headerMS", String.valueOf(liveInfoCache.getMp4HeaderTime()));
		prop.put("cacheframeMS", String.valueOf(liveInfoCache.getCacheFrameTime()));
		prop.put("httpredirectMS", String.valueOf(liveInfoCache.getHttpRedirectTime()));
		prop.put("httpfirstrecvMS", String.valueOf(liveInfoCache.getHttpFirstRecvTime()));
		prop.put("httpconnectMS", String.valueOf(liveInfoCache.getHttpConnectTime()));
		prop.put("httpdnsMS", String.valueOf(liveInfoCache.getHttpDnsTime()));

		return prop;
	}
	
	@Override
	public void setDownloadNetworkChange(int networkType) {
		// The change is forwarded only while a service is open, and any exception from the cache
		// manager is swallowed.
		if (cacheOpened) {
			try {
				CacheManager.getInstance().onNetworkChange(networkType);
			}
			catch (Exception e) {
			}
		}
	}
}
