/*
 * Recovers from an error reported by the system player (type 1) while the manager is preparing,
 * prepared or running. The handler runs once, guarded by isOpenPending. It picks the first
 * matching path: restart online when forced online playback is permitted, report error 122 when
 * there is no network, finish playback when the error falls at the end of the trial or trailer
 * time, try the next player type queued in mSeqList, or step down one definition. If none applies,
 * it reports error 122. The paths share playId, PlayerState, playerState2 and qualityReport, and
 * stop the play session before reporting.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo$DefnInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase$PlayerState;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdController2;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import java.util.ArrayList;

/**
 * 播放器管理类,对播放引擎进行一次包装管理。
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {
	ReportManager reporter;//播放上报管理对象
	PlayerQualityReport qualityReport;
	Context context;
	private String playUrl;
	String logTag;
	LoadingMonitor eventListener;
	/**
	 * A positive value means a session is active in playManager, and the error paths read its
	 * error code from it. After stopPlay the id is reset to 0, so later code sees no active
	 * session.
	 */
	int playId;//播放器id
	/**
	 * Only the first entry is used: it replaces playUrl when error 1009 or 1016 triggers a player
	 * switch.
	 */
	private String[] backupUrls;//备份播放地址
	int playType;
	String definition;
	/**
	 * Compared with the current time in seconds against getPrePlayTime to decide whether a trailer
	 * has run its full length.
	 */
	private long bufferStartTime;//播放开始时间
	long startPosition;
	/**
	 * When positive, it is the fallback restart position if the error message gives no usable
	 * position.
	 */
	private long adStartTime;
	/**
	 * Cleared just before the trailer completion path so that path fires at most once.
	 */
	private boolean hasTrailer;
	PlayerEventListener adCallback;
	AdController2 adController2;
	VideoAdPlayer postRollAd;
	MediaPlayerManager$VideoAdState pauseAdState;
	boolean isLiveStream;
	IPlayerBase playerBase;
	private IPlayerBase$PlayerState playerState2;
	IPlayManager playManager;
	TVK_PlayerVideoInfo playerVideoInfo;
	private TVK_NetVideoInfo netVideoInfo;
    /**
     * Volatile because errors may arrive from other threads. Once this handler sets it to true,
     * any later call only logs and returns.
     */
    private volatile boolean isOpenPending;
    private boolean isPrepared;
    private int definitionSwitchType;
    /**
     * Queue of player types to try in order. The head is taken on each switch, type 3 may be
     * appended again, and the list is set to null when falling back to a definition change.
     */
    private ArrayList<Integer> mSeqList;
    
    
    
    /**
     * Raised to mgrState whenever its ordinal is lower, so it keeps the furthest manager state
     * reached. It tells qualityReport whether a switch happened while preparing.
     */
    private volatile MediaPlayerManager$PlayerMgrState PlayerState;
    MediaPlayerManager$PlayerMgrState mgrState;
    /**
     * 系统播放器播放出错处理
     * @param message
     */
    private synchronized void handleSystemPlayerError(Message message)
	{
    	// Holds the play session's error code, read before stopPlay; it stays 0 when no session is
    	// active.
    	int err = 0;
		if(message != null)
		{
			Logger.log("MediaPlayerManager.java", 0, 40,
					logTag, "handleSystemPlayerError, msg.what=" + message.what + ", msg.arg1=" + message.arg1);
		}
		// Without a player there is nothing to recover, so the error is only logged.
		if (this.playerBase == null) {
			Logger.log("MediaPlayerManager.java", 0, 10,
					logTag, "onError, mediaplayer is null,: "
							+ mgrState);
			return;
		} else {
			// Only the system player (type 1) is handled here; errors from any other player type
			// are logged and dropped.
			if (this.playerBase.getPlayerType() != 1) {
				Logger.log("MediaPlayerManager.java", 0, 10,
						logTag, "onError, mediaplayer error: "
								+ mgrState);
				return;
			}
		}
		// check State
		if (mgrState != MediaPlayerManager$PlayerMgrState.STATE_PREPARING
				&& mgrState != MediaPlayerManager$PlayerMgrState.STATE_PREPARED
				&& mgrState != MediaPlayerManager$PlayerMgrState.STATE_RUNNING) {
			// Errors outside the preparing, prepared or running states are ignored.
			Logger.log("MediaPlayerManager.java", 0, 10,
					logTag, "onError, state error: "
							+ mgrState);
			return;
		}
		
		Logger.log("MediaPlayerManager.java", 0, 40,
				logTag, "Current mMgrState: "
						+ mgrState);
	    if (isOpenPending) {
	        Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleSystemPlayerError, mIsProcessPlayError = " + isOpenPending + ", ignore it");
	    } else {
	        // Set before any recovery starts, so a second error raised while restarting or
	        // switching is dropped instead of starting another recovery.
	        isOpenPending = true;
	        // The ad is stopped and the pause ad state is cleared so the ad does not keep running
	        // while the main player is restarted or switched.
	        if(adController2 !=null) {
	        	pauseAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
	        	adController2.stop();
	        }
	        // Example: arg1 = 0, adStartTime = 0, startPosition = 30000 gives startPos = 30000. If
	        // adStartTime were 5000, it would win over startPosition.
	        long startPos = message.arg1;// 出错时的播放位置，无效时取起播位置
	        if (startPos <= 0) {
	            if (adStartTime > 0) {
	                // preopen ad playing error
	                startPos = adStartTime;
	            } else {
	                startPos = startPosition;
	            }
	        }
	        if (playManager != null) {
	        	Logger.log("MediaPlayerManager.java", 0, 40, logTag, "system player error, playDWID: " + playId + ",isLocalVideo: "
	        			+ playManager.isPermitForceOnline(playId) + ", network: " + DeviceUtils.getNetworkInfo(context) + ", isWitched: "
	        			+ isLiveStream + ", state: " + mgrState + ", upc: "
	        			+ TencentVideo.freeNetFlowRequestParamKey + ", " + TencentVideo.freeNetFlowRequestParamValue);
	        }
	        // The forced online retry needs all of these: permission for this playId, an available
	        // network, and either network type 1 or both free-flow parameters non-empty. It is
	        // also skipped for live streams.
	        if (playManager != null && playManager.isPermitForceOnline(playId) && DeviceUtils.isNetworkAvailable(context)
	                    && (DeviceUtils.getNetworkType(context) == 1 || (!TextUtils.isEmpty(TencentVideo.freeNetFlowRequestParamKey) && !TextUtils
	                            .isEmpty(TencentVideo.freeNetFlowRequestParamValue))) 
	                            && !isLiveStream)
	        {
	        	// 9999 is set as the default retry code for the quality report.
	        	if(qualityReport != null)
	        		qualityReport.setRetryErrorCode(9999);//给缺省值
	        	if(adCallback != null)
	        	{
	        		// Event 21 is sent before the restart, as it is before the player switch
	        		// below.
	        		adCallback.onEvent(this, 21, null);
	        		
	        	}
	            // Restarts with the same play type at the computed position rather than switching
	            // player or definition.
	            restartPlayer(playType, startPos);
	        }
	        // 无网络时直接报错
	        else if (!DeviceUtils.isNetworkAvailable(context)
	                    && (playerVideoInfo
	                            .getPlayType() == 1
	                            || playerVideoInfo
	                                    .getPlayType() == 5 || playerVideoInfo
	                    .getPlayType() == 2))
	        {
	            // Stop current playback
	        	if (playId > 0 && playManager != null) {
	                // The error code is read, the session stopped, its listener cleared and playId
	                // zeroed, so the report below carries that code.
	                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)",  playId);
	                err = playManager.getErrorCode(playId);
	                playManager.stopPlay(playId);
	                playManager.setPlayListener(null);
	                playId = 0;
	            }
	        	// Error 2012 skips the trailer check and the player info update and goes straight
	        	// to the report.
	        	if(playerVideoInfo.getPlayType() == 1 && message.what != 2012)
	        	{
	        		if(this.netVideoInfo!= null)
	        		{
	        			// Example: buffering started 65 s ago and prePlayTime is 60, with a
	        			// trailer, so 65 > 60 and playback completes instead of reporting an
	        			// error.
	        			if ( ((System.currentTimeMillis() - bufferStartTime) / 1000) > netVideoInfo.getPrePlayTime() && hasTrailer == true)
	        			{
	        				hasTrailer = false;
	        				handlePlayerComplete(null);
	        				return;
	        			}
	        		}
	        		if(this.playerBase != null)
	        			reporter.setPlayerInfo(this.playerBase.getPlayerInfo());
	        	}
	        	// Error 122 is reported with message.what as the sub-code, the session error code
	        	// and the error position.
	        	reportPlayError(122, message.what, err, (int)startPos, String.valueOf(err), null);
	        }
	        // 试看时长结束前10s内出错
	        else if ((playerVideoInfo
	                .getPlayType() == 2 || playerVideoInfo
	                        .getPlayType() == 3)
	                && netVideoInfo != null
	                && 2 != netVideoInfo.getState()
	                && startPos >= 0 && netVideoInfo
	                            .getPrePlayTime() >= 0 && (netVideoInfo
	                    .getPrePlayTime()) * 1000 - startPos < 10000)
	        {
	            // Trial-time end for play types 2 and 3 when the video state is not 2. Example:
	            // prePlayTime 360 gives 360000 ms, and startPos 352000 leaves 8000 < 10000, so the
	            // error is treated as completion.
	            Logger.log("MediaPlayerManager.java", 0, 40,
	              		 logTag, "handleSysPlayerError2(), vod handlePermissionTimeout");
	            handlePlayerComplete(null);
	        }
	        else if (playerVideoInfo.getPlayType() == 1 && netVideoInfo != null
	                && (System.currentTimeMillis() - bufferStartTime) / 1000 > netVideoInfo
	                .getPrePlayTime() && hasTrailer == true){
	        	// Same trailer rule as the no-network branch, applied here while the network is
	        	// available.
	        	hasTrailer = false;
	        	handlePlayerComplete(null);
	        }
	        else {
	            // 判断是否为试看时长
	            long mDuration = (netVideoInfo == null) ? 0 : (netVideoInfo
	                    .getPrePlayTime() * 1000);
	            // Uses long integer division. Example: mDuration 300000 and startPos 297000 give
	            // 300000 / 3000 = 100; if that exceeds duration_error_ignore_ratio, the error
	            // counts as reaching the end. Equality also completes.
	            if (netVideoInfo != null
	                    && netVideoInfo.getPrePlayTime() > 0 &&
	                    startPos > 0
	                    &&
	                    (mDuration == startPos || ((mDuration - startPos) > 0 && mDuration
	                            / (mDuration - startPos)   > MediaPlayerConfig$PlayerConfig.duration_error_ignore_ratio))) {
	                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switched position is close to Duration,  oncomplete, prePlayTime: "
	                        + netVideoInfo.getPrePlayTime());
	                // position is close to Duration, oncomplete
	                Message newMessage = Message.obtain();
	                // A completion message with what = 0 is built so completePlayback runs as for
	                // a normal end.
	                newMessage.what = 0;
	                completePlayback(newMessage);
	                return;
	            }
	            // 如果在可选播放器中
	            if (mSeqList != null && mSeqList.size() > 0) {
	                // The head of the queue is read here but removed only after the state is
	                // recorded and the callbacks are notified.
	                int nextType = mSeqList.get(0);
	                isPrepared = true;
	                if (PlayerState.ordinal() < mgrState.ordinal()) {
	                	PlayerState = mgrState;
	                }
	                
	                // arg2 carries the player's state ordinal. Values at or above STOPPED map to
	                // IDLE so the array index stays in range.
	                if(message.arg2 < IPlayerBase$PlayerState.STOPPED.ordinal())
	            	{
	            		playerState2 = IPlayerBase$PlayerState.values()[message.arg2];
	            	}
	            	else
	            		playerState2 = IPlayerBase$PlayerState.IDLE;
	                
	                if(adCallback != null) {
	                	adCallback.onEvent(this, 21, null);
	                }
	                if(adCallback != null)
	                {
	                	// Event 29 passes the error code as text so the retry can be logged by the
	                	// listener.
	                	adCallback.onEvent(this, 29, "sys player retry, err code=" + message.what);
	                }

	                mSeqList.remove(0);
	                //如果切软播器
	                if (DefinitionHelper.softDecodeEnabled
	                        && 3 == nextType) {
	                	// Software decoding (type 3) for play type 8 is tried only when the
	                	// current definition is "hd". Otherwise the session is stopped and error
	                	// 122 is reported.
	                	if (8 == playerVideoInfo
	                                .getPlayType()) {
	                        if (netVideoInfo == null || netVideoInfo.getCurDefinition() 
	                        		== null	|| !"hd".equals(netVideoInfo.getCurDefinition().getmDefn())) {
	                        	Logger.log("MediaPlayerManager.java", 0, 40,
	                              		 logTag, "current defn isn't hd, not try softDec");
	                        	if (playId > 0 && playManager != null) {
	                                Logger.log("MediaPlayerManager.java", 0, 40,
	   	                                   		 logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId);
	                                err = playManager.getErrorCode(playId);
	                                playManager.stopPlay(playId);
	                                playManager.setPlayListener(null);
	                                playId = 0;
	                            }
	                        	if(this.playerBase != null)
	                    			reporter.setPlayerInfo(this.playerBase.getPlayerInfo());
	                        	reportPlayError(122, message.what, err, (int)startPos, String.valueOf(err), null);
	                            return;
	                        }
	                	 
	                        /** switch to softdecode */
	                        Logger.log("MediaPlayerManager.java", 0, 40,
	                          		 logTag, "Try to switchPlayer. Player: "
	                                + nextType + " | startPos: " + 0);
	                    
	                        // 播放器上报
	                        qualityReport.setSwitchPlayer(String.valueOf(nextType));
		                    qualityReport.setSwitchReason(String.valueOf(message.what));
		                    if (MediaPlayerManager$PlayerMgrState.STATE_PREPARING == PlayerState) {
		                        qualityReport.setSwitchOnPreparing(true);
		                    } else {
		                        qualityReport.setSwitchOnPreparing(false);
		                    }
	                        // For play type 8 the software player starts from position 0, not from
	                        // startPos.
	                        switchPlayer(nextType, 0L);
	                    } else {
	                    	if (PlayerState.ordinal() < mgrState.ordinal()) {
	                    		PlayerState = mgrState;
	                    	}
	                    	if(message != null && message.arg2 < IPlayerBase$PlayerState.STOPPED.ordinal())
	                    		playerState2 = IPlayerBase$PlayerState.values()[message.arg2];
	                    	else
	                    		playerState2 = IPlayerBase$PlayerState.IDLE;
	                    	if (MediaPlayerManager$PlayerMgrState.STATE_PREPARING == PlayerState) {
	                    		qualityReport.setSwitchOnPreparing(true);
	                    	} else {
	                    		qualityReport.setSwitchOnPreparing(false);
	                    	}
	                    	// 按CPU核数选择切换的清晰度，不超过当前清晰度
	                    	String defn = "hd";
	                    	if (DeviceUtils.getCpuCoreCount() >= MediaPlayerConfig$PlayerConfig.shd_least_core_num) {
	                    		defn = "shd";
	                    	}
	                    	if (DataUtil.isHigherDefinition(defn, definition)) {
	                    		defn = definition;
	                    	}
	                    	Logger.log("MediaPlayerManager.java", 0, 40,
	                    			logTag, "Try to switch defn: " + defn);
	                    	// Type 3 goes back on the queue because it was removed above without
	                    	// being used, so a later error can still try it.
	                    	mSeqList.add(3);
	                    	qualityReport.setSwitchReason(String.valueOf(message.what));
	                    	qualityReport.setSwitchDefinition(defn);
	                    	qualityReport.setDefinitionSwitchReason(String.valueOf(message.what));
	                    	switchDefinitionInner(defn, startPos);
	                    }
	                }
	                else {
	    	      Logger.log("MediaPlayerManager.java", 0, 40,
	                          		 logTag, "Try to switchPlayer. Player: "
	                                    + nextType + " | startPos:" + startPos);
	    	     
	    	   // 播放器上报
	    	      qualityReport.setSwitchPlayer(String.valueOf(nextType));
	              qualityReport.setSwitchReason(String.valueOf(message.what));
	              if (MediaPlayerManager$PlayerMgrState.STATE_PREPARING == PlayerState) {
	                  qualityReport.setSwitchOnPreparing(true);
	              } else {
	                  qualityReport.setSwitchOnPreparing(false);
	              }
	              // Errors 1009 and 1016 move playback to the first backup URL before the switch.
	              if((1009 == message.what || 1016 == message.what) && backupUrls != null && backupUrls.length > 0)
	              {
	            	  playUrl = backupUrls[0];
	              }
	    	      // Unlike the software decode path, this switch keeps the error position.
	    	      switchPlayer(nextType, startPos);
	            }
	            }
	            // 尝试降低清晰度
	            else {
	                // -1 means no definition is known, which fails the defnIndex > 0 test, so the
	                // code falls through to the error report.
	                int defnIndex = -1;
	                if (playId > 0 && playManager != null) {
	                    Logger.log("MediaPlayerManager.java", 0, 40,
		                      		 logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId);
	                    err = playManager.getErrorCode(playId);
	                    playManager.stopPlay(playId);
	                    playManager.setPlayListener(null);
	                    playId = 0;
	                }
	                if (netVideoInfo != null) {
	                    defnIndex = DefinitionIndexer.getDefinitionIndex(
	                            netVideoInfo.getCurDefinition(),
	                            netVideoInfo.getDefinitionList());
	                }
	                // Stepping down needs the config flag, play type 1 or 2, and a current
	                // definition that is not already the first in the list.
	                if (MediaPlayerConfig$PlayerConfig.is_allow_decreases_definition) {
	                    // try to switch definition
	                    if (playerVideoInfo != null
	                            && (playerVideoInfo.getPlayType() ==  2
	                                    || playerVideoInfo.getPlayType() ==  1
	                                    )
	                            && defnIndex > 0
	                            && playerVideoInfo != null) {
	                    	
	                    	if (PlayerState.ordinal() < mgrState.ordinal()) {
	                    		PlayerState = mgrState;
	                    	}
	                    	if(message != null && message.arg2 < IPlayerBase$PlayerState.STOPPED.ordinal())
	                    		playerState2 = IPlayerBase$PlayerState.values()[message.arg2];
	                    	else
	                    		playerState2 = IPlayerBase$PlayerState.IDLE;
	                    	// Clearing the queue makes later errors skip player switching and go
	                    	// straight to the definition or report paths.
	                    	mSeqList = null;    
	                        TVK_NetVideoInfo$DefnInfo defItem = (TVK_NetVideoInfo$DefnInfo) netVideoInfo
	                                .getDefinitionList().get(defnIndex - 1);
	                        // Example: defnIndex 2 selects item 1, giving type 2. defnIndex 1
	                        // selects item 0, the first in the list, giving type 3.
	                        int nextDefn = defnIndex - 1;
	                        if (nextDefn == 0) {
	                            definitionSwitchType = 3;
	                        } else {
	                            definitionSwitchType = 2;
	                        }
	                        qualityReport.setSwitchReason(String.valueOf(message.what));
				            qualityReport.setDefinitionSwitchReason(String.valueOf(message.what));
	                        qualityReport.setSwitchDefinition(defItem.getmDefn());
	                        switchDefinitionInner(defItem.getmDefn(), startPos);
	                        // Returning skips the error report below, because the definition
	                        // switch is the recovery.
	                        return;
	                    }
	                }
	    	    
	    	    // 播放器上报
	    	    reportPlayError(122, message.what, err, 0, String.valueOf(err), null);
	        }
	    }
	    }
	}
}
