/*
 * Requests a loop ad for a video and hands the resulting ad segments to a registered
 * AdLoadCallback rather than playing them here. loadLoopAd builds an AdRequest from the video
 * info, user info and ad config, marks the state as requesting and passes the request to an AdView
 * whose listener is this object. The AdView answers through onReceiveAd or onFailed, and both
 * paths end in release, which stops proxy playback, resets the flags, sets the state to done and
 * quits the helper thread. While in the done state, further onReceiveAd callbacks are ignored
 * until loadLoopAd runs again.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.DefinitionHelper;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParseUtils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoLoopAdImpl implements AdListener, AdCallback {
	private AdView adView;
	private Context context;
	private List<AdPlayItem> adSegments;// 广告中的所有分片
	/**
	 * Used by reportPlayPosition to add up the durations of segments before the current one; the
	 * constructor and release reset it to 0.
	 */
	private int itemIndex;// 当前播放的第几段广告
	private TVK_PlayerVideoInfo videoInfo;
	private String definition;
	private TVK_UserInfo userInfo;
	private IVideoViewBase videoView;
	private AdLoadCallback stateListener;
	/**
	 * Chooses the source for reportPlayPosition: the player's own position when true, or the sum
	 * of earlier segments plus the player position when false.
	 */
	private boolean useLocalPosition = true;
	private IPlayerBase player;
	private String requestId;
	private HandlerThread handlerThread = null;
	private boolean requestPending = false;
	private boolean adInProgress = false;
	private boolean receiving = false;
	private boolean adRequested = false;
	private boolean adPaused = false;
	private boolean loopFlag = false;
	private long totalDuration = 0;
	private ArrayList<AdHelper.AdPlayInfo> playInfos;
	/**
	 * Starts as NONE, becomes CGIING in loadLoopAd and RECEIVED_ADURL in onReceiveAd, and is set
	 * to DONE by release; onReceiveAd drops callbacks that arrive in NONE or DONE.
	 */
	private AdState state = AdState.AD_STATE_NONE;
	private boolean adUnavailable = false;
	private boolean adStarted = false;
	private boolean skipAllowed = false;
	private boolean forceSkipped = false;
	private boolean finished = false;
	
	/**
	 * Builds the AdView and registers this object as its listener; the handler thread started here
	 * is later quit by release.
	 */
	public VideoLoopAdImpl(Context context, IVideoViewBase videoView, Object adServiceHandler){
		this.context = context;
		this.videoView = videoView;
		handlerThread = new HandlerThread("VideoPostrollAdImpl");
		handlerThread.start();
		// the field keeps the caller's context; only the AdView falls back to the application context
		Context adContext = this.context;
		if(null == adContext) {
			adContext = TencentVideo.getApplicationContext();
		}
		adView = new AdView(adContext);
		adView.setAdListener(this);
		try {
			// If the passed object is not an AdServiceHandler, the cast throws, the exception is
			// logged, and construction continues without a service handler.
			adView.setAdServieHandler((AdServiceHandler)adServiceHandler);
		} catch (Exception e) {
			Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "setAdServerHandler, error,: " + e.toString());
		}
		this.itemIndex = 0;
		adStarted = false;
	}

	@Override
	public void setStateListener(AdLoadCallback stateListener) {
		this.stateListener = stateListener;
	}
	@Override
	public void onReceiveAd(AdVideoItem[] array, int timeout) {
		// Locking on this serialises concurrent ad callbacks, so the state check and the state
		// change are applied as a single step.
		synchronized (this) {
			try {
				if(null == adView || state == AdState.AD_STATE_DONE || state == AdState.AD_STATE_NONE){
					Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "onReceiveAd state error, state: " + state);
					return;
				}
				Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "onReceiveAd, type: " + timeout + ", itmes: " + (null == array ? 0 : array.length) + ", isWarner: " + adView.isWarnerVideo());
				// Reports the segments and total that are already held, before dealReceivedAdItem
				// replaces them; in the ADSELECTING state this early report is skipped.
				if (null != this.stateListener && state != AdState.AD_STATE_ADSELECTING) {
					stateListener.onAdListReceived(adSegments, totalDuration);
				}
				state = AdState.AD_STATE_RECEIVED_ADURL;
				dealReceivedAdItem(array);
			} catch (Exception e) {
				Logger.logException("MediaPlayerMgr",  e);
			}
		}
		
	}
	@Override
	public void onWarnerTipClick() {
	}
	@Override
	public void onFullScreenClicked() {
		Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "onFullScreenClicked");
	}

	/**
	 * Turns the received items into play items and reports them to the listener. A null array is
	 * reported as failure 999, and so is an exception thrown during conversion. Every path calls
	 * release, so the state always ends in DONE.
	 */
	private void dealReceivedAdItem(AdVideoItem[] array) {
		if (null == array) {
			Logger.log("VideoPreAdImpl.java", 0, 10, "MediaPlayerMgr",  "dealReceivedAdItem, array is null");
			if (null != adView) {
				adView.close();
				adView.informAdSkipped(AdView.SkipCause.OTHER_REASON);
			}
			release();
			if (null != stateListener) {
				stateListener.onAdFailed(999, false);
			}
			return;
		}
		if (null != adView && null != array) {
			Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "dealReceivedAdItem, itmes: " + array.length + ", isWarner: " + adView.isWarnerVideo());
		}
		// The total is the sum of the item durations; for example, items of 15 and 30 give 45, in
		// the same unit that getDuration returns.
		totalDuration = 0;
		for(int i = 0; i < array.length; i++){
			totalDuration += array[i].getDuration();
		}
		try {
			adSegments = AdHelper.toPlayItems(array);
			if(null != stateListener){
				stateListener.onAdListReceived(adSegments, totalDuration);
			}
			if (null != adView) {
				adView.informAdFinished();
			}
			// Release comes after informAdFinished and sets the state to DONE, so any later
			// onReceiveAd for this request is ignored.
			release();
		} catch (Exception e) {
			Logger.log("VideoPreAdImpl.java", 0, 10, "MediaPlayerMgr",  "dealReceivedAdItem, pack Exception");
			if (null != adView) {
				adView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
			}
			if (null != stateListener) {
				stateListener.onAdFailed(999, false);
			}
			release();
			return;
		}
		
	}

	@Override
	public void onFailed(ErrorCode errorInfo) {
		Logger.log("VideoPreAdImpl.java", 0, 10, "MediaPlayerMgr",  "onFailed, errcode: " + errorInfo.getCode() + " msg: " + errorInfo.getMsg());
		// Codes 101 and 200 both mark the ad as unavailable, but the listener receives true as its
		// second argument only for 200.
		if(errorInfo.getCode() == 101 || errorInfo.getCode() == 200){
			adUnavailable = true;
		}
		release();
		int reason = errorInfo.getCode();
		if (null != stateListener) {
			stateListener.onAdFailed(reason, reason == 200 ? true : false);
		}
	}

	@Override
	public void onLandingViewWillPresent() {
		
	}

	@Override
	public void onLandingViewPresented() {
		
	}

	@Override
	public void onLandingViewClosed() {
		
	}

	@Override
	public void onSkipAdClicked() {
		
	}

	@Override
	public void onReceiveAdSelector(int result) {
		
	}

	@Override
	public void onForceSkipAd() {
		
	}
	@Override
	public void onIvbDestoryed() {
		
	}

	@Override
	public void onReturnClicked() {
		
	}

	@Override
	public void onGetTickerInfoList(List<AdTickerInfo> list) {
		
	}

	@Override
	public void onSeekAd(int adSegmentIndex) {
		
	}

	@Override
	public void loadLoopAd(TVK_PlayerVideoInfo videoInfo,
			String definition, TVK_UserInfo userInfo) {
		this.videoInfo = videoInfo;
		this.definition = definition;
		this.userInfo = userInfo;
		// Clears the per-request flags so that a reused instance does not carry state over from an
		// earlier request.
		adRequested = false;
		adPaused = false;
		loopFlag = false;
		requestPending = false;
		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();
		// The cid is sent as empty when it equals the vid; the config lookup below still uses the
		// video info's original cid.
		if(null != vid && vid.equals(cid)){
			cid = "";
		}
		MediaPlayerConfig.AdConfig tmpPreAdConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		tmpPreAdConfig.printAdConfig();
		Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "loadLoopeAd, vid: " + vid + " cid: "+ cid+ ", uin: " + this.userInfo.getUin() + ", isVip: " + this.userInfo.isVip() + ", def: " + definition);
		state = AdState.AD_STATE_CGIING;
		AdHelper.updateVideoInfo(videoInfo);
		AdRequest adRequest = new AdRequest(vid,cid,1);
		adRequest.setUin(userInfo.getUin());
		// When an access token is present, the cookie is built from openid, access_token,
		// oauth_consumer_key and pf, and any existing login cookie is appended after a ';'.
		// Without a token, the plain login cookie is sent.
		if(!TextUtils.isEmpty(userInfo.getAccessToken())){
			String loginCookie = "openid=" + userInfo.getOpenId()+ ";access_token=" + userInfo.getAccessToken()+ 
				";oauth_consumer_key=" + userInfo.getOauthConsumeKey() + ";pf=" + userInfo.getPf();
			if(!TextUtils.isEmpty(userInfo.getLoginCookie())){
				loginCookie += (";" + userInfo.getLoginCookie());
			}
			adRequest.setLoginCookie(loginCookie);
		}else{
			adRequest.setLoginCookie(userInfo.getLoginCookie());
		}
		adRequest.setFmt(definition);
		adRequest.setTypeId(videoInfo.getTypeID());
		adRequest.setMid(AdHelper.getMid(context));
		adRequest.setSdtfrom(DefinitionHelper.getSdtfrom());
		adRequest.setPlatform(DefinitionHelper.getPlatform());
		adRequest.setGuid(TencentVideo.getStaGuid());
		Map<String, String> adRequestParamMap = videoInfo.getAdRequestParamMap();
		// 免流量优化, 将免流量标记掺杂到广告请求中
		if (!TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamKey)
				&& !TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamValue)) {
			// 判断当前网络为移动网络
			if (DeviceUtils.isMobileNetwork(context)) {
				// When the video info supplies no parameter map, a new one is created just to
				// carry the free-traffic flag, which is added only on a mobile network.
				if (adRequestParamMap == null) {
					adRequestParamMap = new HashMap<String, String>();
				}
				adRequestParamMap.put(TencentVideo.freeNetFlowRequestParamKey,
						TencentVideo.freeNetFlowRequestParamValue);
			}
		}
		adRequest.setOtherInfoMap(adRequestParamMap);
		// When loop ads or ads in general are turned off in the config, the request is still sent,
		// but in CONTROL mode and without the live or cache settings.
		if(!tmpPreAdConfig.loop_ad_on || !tmpPreAdConfig.use_ad){
			adRequest.setPlayMode("CONTROL");
			Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr",  "loadpreAd, config closed");
		}else{
			if(!TextUtils.isEmpty(videoInfo.getPlayMode())){
				adRequest.setPlayMode(videoInfo.getPlayMode());
			}else{
				adRequest.setPlayMode("NORMAL");
			}
			// Play type 1 marks the request as live. Types 3 and 4 are always marked as cached.
			// Any other type is marked as cached only when the proxy reports an offline record for
			// this vid and definition.
			if(1 == videoInfo.getPlayType()){
				adRequest.setLive(1);// 直播要将liveflag设置为1
			} else if (3 == videoInfo.getPlayType() 
					|| 4 == videoInfo.getPlayType()) {
				adRequest.setCache(true);
				if(MediaPlayerConfig.PlayerConfig.use_proxy && null != FactoryManager.getPlayManager()) {
					adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
				}
			} else {
				if(MediaPlayerConfig.PlayerConfig.use_proxy && null != FactoryManager.getPlayManager() && FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), definition)) {
					adRequest.setCache(true);
					adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
				}
			}
			
		}
		// The user level is 0 when there is neither a token nor a cookie, 2 for a logged-in VIP,
		// and 1 for any other logged-in user.
		if(TextUtils.isEmpty(userInfo.getAccessToken()) && TextUtils.isEmpty(userInfo.getLoginCookie())){
			adRequest.setPu(0);
		}else{
			if(userInfo.isVip()){
				adRequest.setPu(2);
			}else{
				adRequest.setPu(1);
			}
		}
		// When no AdView exists, one is created, preferring the root view's context when the video
		// view is a ViewGroup.
		if(null == adView){
			Context parentContext = context;
			if(null != videoView && videoView instanceof ViewGroup){
				ViewGroup parent = (ViewGroup)videoView;
				parentContext = parent.getRootView().getContext();
			}
			adView = new AdView(parentContext);
			adView.setAdListener(this);
		}
		// The listener is set again here so that an existing AdView reports to this instance as
		// well.
		adView.setAdListener(this);
		if(videoInfo.isMiniWindow()){
			adView.setMiniView(true);
		}else{
			adView.setMiniView(false);
		}
		adView.loadAd(adRequest);
		// The request id is read after loadAd and kept so this request can be identified later.
		requestId = adRequest.getRequestId();
	}
	/**
	 * Returns 0 in the DONE state or while paused. In summed mode, with itemIndex 2, earlier
	 * segments of 15000 and 10000, and the player at 3000 in the PLAYING state, the result is
	 * 28000.
	 */
	@Override
	public int reportPlayPosition() {
		int position = 0;
		if(state == AdState.AD_STATE_DONE || adPaused){
			return position;
		}
		if(useLocalPosition){
			if(null != player){
				position = (int) player.getCurrentPosition();
			}
		}else{
			for(int i = 0; i < itemIndex; i++){
				position += adSegments.get(i).getDuration();
			}
			if(null != player && state == AdState.AD_STATE_PLAYING){
				position += (int) player.getCurrentPosition();
			}
		}
		return position;
	}
	
	/**
	 * Shared end point for the success and failure paths. It stops every proxy play started for
	 * the ad segments, detaches the ad download listener, resets the playback flags and index, and
	 * moves the state to DONE.
	 */
	private void release() {
		if (null != playInfos) {
			for (AdHelper.AdPlayInfo adPlayInfo : playInfos) {
				if(null != FactoryManager.getPlayManager()){
					// A play id that is not numeric is parsed as 0 and passed to stopPlay as 0.
					int runId = ParseUtils.toInt(adPlayInfo.getPlayId(), 0);
					FactoryManager.getPlayManager().stopPlay(runId);
				}
			}
		}
		if(null != FactoryManager.getPlayManager()){
			FactoryManager.getPlayManager().setAdvDownloadListener(null);
		}
		receiving = false;
		state = AdState.AD_STATE_DONE;
		adInProgress = false;
		finished = false;
		itemIndex = 0;
		adStarted = false;
		// The thread is quit and the reference dropped, so repeated calls do not quit it twice.
		if(null != handlerThread){
			handlerThread.quit();
			handlerThread = null;
		}
		videoView = null;
	}
	
	@Override
	public void onPauseAdApplied() {
		
	}
	@Override
	public void onResumeAdApplied() {
		
	}
	/**
	 * Reports the device type to the ad SDK through its callback interface.
	 */
	@Override
	public int getDevice() {
		return DeviceUtils.getDeviceType();
	}
}
