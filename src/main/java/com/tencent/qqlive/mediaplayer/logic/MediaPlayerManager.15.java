/*
 * Turns the server's video-info reply, which may be XML or JSON, into a TVK_NetVideoInfo with a
 * current definition and a definition list. It also takes screenshots, pauses and resumes
 * downloads, and skips ads. The shared ad-state fields (preAdState, midAdState, postRollAdState)
 * decide which path capture and skip take: pre-roll first, then mid-roll, then post-roll, with the
 * main video as the last case. Capture goes either to the active ad controller or to a fresh
 * ImageCapturer. Each capture rejection is reported to qualityReport before the exception is
 * thrown. Download pause and resume are forwarded to the proxy play manager and, in some play
 * modes, to CacheManager.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo$DefnInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.cache.download.CacheManager;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer$CaptureCallback;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturerFactory;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$AdConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdController;
import com.tencent.qqlive.mediaplayer.videoad.MidAdController;
import com.tencent.qqlive.mediaplayer.videoad.PostrollAdController;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.wrapper.Authorizer;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Most fields below have package access, so other classes in this package can read and change
 * playback and ad state directly.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer{
    /**
     * Tag passed to every Logger call in this class.
     */
    String logTag;
    
    LoadingMonitor eventListener;
    
    IPlayerBase playerBase;
    Context        context;
    IVideoViewBase videoView;
    
    /**
     * Main-video capture is allowed only when this is STATE_RUNNING and playerBase is non-null.
     */
    MediaPlayerManager$PlayerMgrState playerState3;
    
    /**
     * In skipAd, a stage counts as active when its state is neither DONE nor NONE. The mid-roll
     * stage is the exception: it counts only when PLAYING or PREPARED. captureImageInTime treats
     * pre-roll as active only when it is PLAYING or PREPARED.
     */
    MediaPlayerManager$VideoAdState preAdState;
    MediaPlayerManager$VideoAdState postRollAdState;
    MediaPlayerManager$VideoAdState midAdState;
    MediaPlayerManager$VideoAdState adFinishState;
    /**
     * Cleared together with adFinishState when a mid-roll ad is skipped.
     */
    boolean isAdShowing;
    
    /**
     * Pre-roll controller. skipAd stops it, releases it and sets it to null, so later calls take
     * the no-controller branches.
     */
    PreAdController adManager;
    PostrollAdController postRollAd;
    MidAdController midRollAd;
    AdController adController;
    
    TVK_PlayerVideoInfo playerVideoInfo;
    
    /**
     * Replaced by a new instance from ImageCapturerFactory on every main-video capture.
     */
    ImageCapturer flowController;
    /**
     * Listener handed to the capturer. It receives the capture result, while the int return only
     * signals failure when it is negative.
     */
    ImageCapturer$CaptureCallback captureListener;
    ListenerManager adCallback;
    /**
     * Receives a CaptureImageInfo for each rejected capture, and the skip flag from skipAd.
     */
    PlayerQualityReport qualityReport;
    
    /**
     * Both are written by setTcpTimeOut, from its probe and livetime arguments.
     */
    private int seekPos;
    private int curPos;
    /**
     * Passed to the image capturer together with the current playback position.
     */
    private String lastUrl;
    private int mediaFormat;
    
    /**
     * Returns a new TVK_NetVideoInfo. A null or empty string skips parsing and gets only the
     * defaults applied at the end. The text counts as XML when it contains "<?xml" anywhere; any
     * other text is parsed as JSON. Any exception is logged, the fields filled before it are kept,
     * and the defaults still apply.
     */
    private TVK_NetVideoInfo parseNetVideoInfo(String netvideoInfo) {
    	TVK_NetVideoInfo retVideoInfo = new TVK_NetVideoInfo();
		if (false == TextUtils.isEmpty(netvideoInfo)) {
	        try {
				if (netvideoInfo.contains("<?xml")) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					// Entity references are left unexpanded in the DOM rather than replaced by
					// their content.
					dbFactory.setExpandEntityReferences(false);
					DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
					
					Document doc = docBuilder.parse(new InputSource(new StringReader(netvideoInfo)));
					// The fn and fnname lists are matched by position, so the i-th fnname gives
					// the display name for the i-th fn.
					NodeList formatNodes = doc.getElementsByTagName("fn");
					NodeList fnNameNodes = doc.getElementsByTagName("fnname");
					NodeList defnNodes = doc.getElementsByTagName("defn");
					
		            TVK_NetVideoInfo$DefnInfo curDefn = new TVK_NetVideoInfo$DefnInfo();
		            // Only the first defn element sets the current definition. Its name comes from
		            // DefinitionNameMapper, and the result goes through normalizeDefinition.
		            if (defnNodes != null && defnNodes.getLength() > 0) {
		            	curDefn.setmDefn(defnNodes.item(0).getTextContent());
		            	curDefn.setmDefnName(DefinitionNameMapper.getName(defnNodes.item(0).getTextContent()));
		            	retVideoInfo.setCurDefinition(normalizeDefinition(curDefn));
		            }
		            
		            if (formatNodes != null && fnNameNodes != null) {
		                for(int i = 0; i < formatNodes.getLength(); i++) {
		                	TVK_NetVideoInfo$DefnInfo defn = new TVK_NetVideoInfo$DefnInfo();
		                            
		                	// The id is parsed from the same text as the definition string. Text
		                	// that DataUtil.toInt cannot parse falls back to the default 0.
		                	defn.setmDefnId(DataUtil.toInt(formatNodes.item(i).getTextContent(), 0));
                            defn.setmDefn(formatNodes.item(i).getTextContent());
                            defn.setmDefnName(fnNameNodes.item(i).getTextContent());
                            
                            // When a listed format matches the current definition, ignoring case,
                            // the server's fnname replaces the mapped name on the current
                            // definition.
                            TVK_NetVideoInfo orgVideoInfo = retVideoInfo;
                            if ((orgVideoInfo.getCurDefinition() != null) && 
                            		orgVideoInfo.getCurDefinition().getmDefn().equalsIgnoreCase(defn.getmDefn())) {
                            	orgVideoInfo.getCurDefinition().setmDefnName(defn.getmDefnName());
                            }
                            
                            // mergeDefinition returns the info object used for later iterations,
                            // so its result must be reassigned here.
                            retVideoInfo = mergeDefinition(retVideoInfo, defn);
		                }
		            }
		            
		            NodeList preTotalTimeNodes = doc.getElementsByTagName("totalplaytime");
		                
		            // For this tag and the ones after it, only the first element's text is read.
		            if (preTotalTimeNodes != null) {
		            	retVideoInfo.setPrePlayTime(DataUtil.toInt(preTotalTimeNodes.item(0).getTextContent(), 0));
		            }
		            
		            NodeList danmuFlagNodes = doc.getElementsByTagName("bullet_flag");
		    		if (danmuFlagNodes != null) {
		    			retVideoInfo.setDanmuState(DataUtil.toInt(danmuFlagNodes.item(0).getTextContent(), 0));   	
		    			// A value of 1 turns the static UIconfig.danmuEnabled flag on. Any other
		    			// value, including unparsable text read as 0, turns it off. The flag is
		    			// static, so the change is seen outside this instance.
		    			if(1 != DataUtil.toInt(danmuFlagNodes.item(0).getTextContent(), 0)){
							UIconfig.danmuEnabled = false;
						}else{
							UIconfig.danmuEnabled = true;
						}	
		    		}
		            
		            NodeList isNeedPayNodes = doc.getElementsByTagName("ispay");
		                
		            if (isNeedPayNodes != null) {
		            	retVideoInfo.setNeedPay(DataUtil.toInt(isNeedPayNodes.item(0).getTextContent(), 0));
		            }
		            
		            NodeList isPayNodes = doc.getElementsByTagName("isuserpay");
		            if (isPayNodes != null) {
		            	retVideoInfo.setPay(DataUtil.toInt(isPayNodes.item(0).getTextContent(), 0));
		            }	
		               
		            NodeList prePlayCntPerDayNodes = doc.getElementsByTagName("previewcnt");
		            if (prePlayCntPerDayNodes != null) {
		            	retVideoInfo.setPrePlayCountPerDay(DataUtil.toInt(prePlayCntPerDayNodes.item(0).getTextContent(), 0));
		            }

		            NodeList restPrePlayCntNodes = doc.getElementsByTagName("restpreviewcnt");
		            if (restPrePlayCntNodes != null) {
		            	retVideoInfo.setRestPrePlayCount(DataUtil.toInt(restPrePlayCntNodes.item(0).getTextContent(), 0));
		            }
		            
		            // The queue fields are set only when their tag exists, so absent tags leave
		            // the object's defaults in place.
		            NodeList queue_status = doc.getElementsByTagName("queue_status");
		            if (queue_status != null && queue_status.getLength() > 0) {
		            	retVideoInfo.setQueue_status(DataUtil.toInt(queue_status.item(0).getTextContent(), 0));
		            }
		            
		            NodeList queue_rank = doc.getElementsByTagName("queue_rank");
		            if (queue_rank != null && queue_rank.getLength() > 0) {
		            	retVideoInfo.setQueue_rank(DataUtil.toInt(queue_rank.item(0).getTextContent(), 0));
		            }
		            
		            NodeList queue_vip_jump = doc.getElementsByTagName("queue_vip_jump");
		            if (queue_vip_jump != null && queue_vip_jump.getLength() > 0) {
		            	retVideoInfo.setQueue_vip_jump(DataUtil.toInt(queue_vip_jump.item(0).getTextContent(), 0));
		            }
		            
		            NodeList queue_session_key = doc.getElementsByTagName("queue_session_key");
		            if (queue_session_key != null && queue_session_key.getLength() > 0) {
		            	retVideoInfo.setQueue_session_key(queue_session_key.item(0).getTextContent());
		            }
				} else {
					//数据是json
					JSONObject infoJson = new JSONObject(netvideoInfo);
			        if (infoJson.has("iretcode")) {
			        	retVideoInfo.setRetCode(infoJson.optInt("iretcode"));
			        }
			        
			        if (infoJson.has("type")) {
			        	retVideoInfo.setSubErrType(infoJson.optInt("type"));
			        }

			        if (infoJson.has("errinfo")) {
			        	retVideoInfo.setErrInfo(infoJson.optString("errinfo"));
			        }
			        
			        if (infoJson.has("errtitle")) {
			        	retVideoInfo.setErrtitle(infoJson.optString("errtitle"));
			        }
			        
			        if (infoJson.has("defn")) {
		            	TVK_NetVideoInfo$DefnInfo curDefn = new TVK_NetVideoInfo$DefnInfo();
		                curDefn.setmDefn(infoJson.optString("defn"));
		                curDefn.setmDefnName(DefinitionNameMapper.getName(infoJson.optString("defn")));
		                retVideoInfo.setCurDefinition(normalizeDefinition(curDefn));
		            }
			        
			        // getJSONArray throws if "formats" is not an array, which ends parsing through
			        // the catch below. Each entry sets only the fields it contains.
			        if (infoJson.has("formats")) {
			            JSONArray formatsJson = infoJson.getJSONArray("formats");
			            for (int i = 0; i < formatsJson.length(); i++) {
			                TVK_NetVideoInfo$DefnInfo defn = new TVK_NetVideoInfo$DefnInfo();
			                if (formatsJson.getJSONObject(i).has("fn")) {
			                	defn.setmDefn(formatsJson.getJSONObject(i).optString("fn"));
			                }
			                        
			                if (formatsJson.getJSONObject(i).has("fnname")) {
			                	defn.setmDefnName(formatsJson.getJSONObject(i).optString("fnname"));
			                }
			                
			                if (formatsJson.getJSONObject(i).has("vip")) {
			                	defn.setVip(formatsJson.getJSONObject(i).optInt("vip"));
			                }
			                
			                if (formatsJson.getJSONObject(i).has("id")) {
			                	defn.setmDefnId(formatsJson.getJSONObject(i).optInt("id"));
			                }
			                
			                if (formatsJson.getJSONObject(i).has("defnname")) {
			                }
			                
			                if (formatsJson.getJSONObject(i).has("defnrate")) {
			                }
			                
			                // Unlike the XML branch, a match here copies the vip flag onto the
			                // current definition as well as the name.
			                TVK_NetVideoInfo orgVideoInfo = retVideoInfo;
			                if (orgVideoInfo.getCurDefinition() != null) {
			                	TVK_NetVideoInfo$DefnInfo curDefn = orgVideoInfo.getCurDefinition();
			                	if (curDefn.getmDefn().equalsIgnoreCase(defn.getmDefn())) {
			                		curDefn.setmDefnName(defn.getmDefnName());
			                		curDefn.setVip(defn.isVip());
			                	}
			                }
			                
			                retVideoInfo = mergeDefinition(retVideoInfo, defn);
			            }
			        }

			        if (infoJson.has("iretdetailcode")) {
			        	// If the value is not numeric, the explicit default 0 is stored.
			        	retVideoInfo.setIretdetailcode(infoJson.optInt("iretdetailcode", 0));
			        }
			        
			        if (infoJson.has("totalplaytime")) {
			            retVideoInfo.setPrePlayTime(infoJson.optInt("totalplaytime"));
			        }
			        
			        if (infoJson.has("ispay")) {
			            retVideoInfo.setNeedPay(infoJson.optInt("ispay"));
			        }
			        
			        if (infoJson.has("isuserpay")) {
			            retVideoInfo.setPay(infoJson.optInt("isuserpay"));
			        }	
			        
			        if (infoJson.has("previewcnt")) {
			            retVideoInfo.setPrePlayCountPerDay(infoJson.optInt("previewcnt"));
			        }
			        
			        if (infoJson.has("restpreviewcnt")) {
			            retVideoInfo.setRestPrePlayCount(infoJson.optInt("restpreviewcnt"));
			        }

			       
			        if (infoJson.has("iretcode")) {
			        	retVideoInfo.setRetCode(infoJson.optInt("iretcode"));
			        }
			        
			        if (infoJson.has("type")) {
			        	retVideoInfo.setSubErrType(infoJson.optInt("type"));
			        }

			        if (infoJson.has("errinfo")) {
			        	retVideoInfo.setErrInfo(infoJson.optString("errinfo"));
			        }
			        
			        if (infoJson.has("queue_status")) {
			        	retVideoInfo.setQueue_status(infoJson.optInt("queue_status"));
			        }
			        
			        if (infoJson.has("queue_rank")) {
			        	retVideoInfo.setQueue_rank(infoJson.optInt("queue_rank"));
			        }
			        
			        if (infoJson.has("queue_vip_jump")) {
			        	retVideoInfo.setQueue_vip_jump(infoJson.optInt("queue_vip_jump"));
			        }
			        
			        if (infoJson.has("queue_session_key")) {
			        	retVideoInfo.setQueue_session_key(infoJson.optString("queue_session_key"));
			        }
			        
			        // Same rule as the XML branch: only a value of 1 enables the static danmu
			        // flag.
			        if (infoJson.has("bullet_flag")) {
			        	retVideoInfo.setDanmuState(infoJson.optInt("bullet_flag"));
			        	if(1 != infoJson.optInt("bullet_flag")){
							UIconfig.danmuEnabled = false;
						}else{
							UIconfig.danmuEnabled = true;
						}
			        }
				}
	        } catch (Exception ex) {
	        	// Parse errors are logged and then dropped. The caller still receives the partly
	        	// filled object after the fallback below.
	        	Logger.printException(logTag, ex);
	        }
		}
		
		// Fallback: when no current definition was parsed, "hd" is used with its mapped name and
		// vip 0. Otherwise the current definition is normalized again. A missing definition list
		// is seeded with the current definition.
		if(retVideoInfo != null) {
		    TVK_NetVideoInfo$DefnInfo curDefinition = retVideoInfo.getCurDefinition();
		    if(curDefinition == null) {
		    	curDefinition = new TVK_NetVideoInfo$DefnInfo();
		    	curDefinition.setmDefn("hd");
		    	curDefinition.setmDefnName(DefinitionNameMapper.getName("hd"));
		    	curDefinition.setVip(0);
		    	retVideoInfo.setCurDefinition(curDefinition);
		    } else {
		    	retVideoInfo.setCurDefinition(normalizeDefinition(curDefinition));
		    }
		    
		    if(retVideoInfo.getDefinitionList() == null)
		    	retVideoInfo.addDefinition(retVideoInfo.getCurDefinition());
		}
		
    	return retVideoInfo;
	}
    
    /**
     * These three cache fields address the CacheManager notifications in pauseDownload and
     * resumeDownload, which are sent only while cacheOpened is true.
     */
    private int cacheServiceType;
    
    private boolean cacheOpened;
    
    int cacheTaskId;
    
    /**
     * 设置TCP超时时间
     */
	@Override
	public void setTcpTimeOut(int probe, int livetime) {
        seekPos = probe;
        curPos = livetime;
    }
    
	/**
	 * Checks run in a fixed order: authorization, a registered capture listener, non-negative
	 * dimensions, then routing by ad state. The method returns the ad controller's result or the
	 * capturer's result. It returns -1 when the active ad's controller is missing. Main-video
	 * failures end in an exception, not a return code.
	 */
	@Override
	public int captureImageInTime(int width, int height) throws IllegalAccessException {
    	int ret = 0;


    	// 授权失败的账号，不允许使用截图功能
    	if(!Authorizer.isAuthorized()) {
    		Logger.log("MediaPlayerManager.java", 0, 10, logTag, "captureImageInTime fail, because unAuthorized or authorized failed!");
    		throw new IllegalAccessException("captureImageInTime fail, because unAuthorized or authorized failed!");
    	}
    	
    	
    	// A capture listener must be registered, because results arrive through it rather than the
    	// return value.
    	if (adCallback == null || !adCallback.hasCaptureImageListener()) {
            Logger.log("MediaPlayerManager.java", 0, 40
                    , logTag, "CaptureImageInTime, mOnCaptureImageListener is null");

			CaptureImageInfo info = new CaptureImageInfo();
			info.setCaptureMode(0);
			info.setErrorCode(CaptureImageInfo.ERR_NO_LISTENER);
			info.setCaptureStatus(0);
			info.setFormat("jpeg");
			info.setHeight(height);
			info.setWidth(width);
			info.setRetryCount(0);
			info.setDeviceFlag(0);
			qualityReport.reportCaptureImage(context, info);

            throw new IllegalArgumentException("listener is null");
        }
        
        // Only negative sizes are rejected. Zero passes here and is later replaced with the
        // video's own size.
        if (width < 0 || height < 0) {
            Logger.log("MediaPlayerManager.java", 0, 40
                    , logTag, "CaptureImageInTime, path is empty or null");

			CaptureImageInfo info = new CaptureImageInfo();
			info.setCaptureMode(0);
			info.setErrorCode(CaptureImageInfo.ERR_INVALID_PARAM);
			info.setCaptureStatus(0);
			info.setFormat("jpeg");
			info.setHeight(height);
			info.setWidth(width);
			info.setRetryCount(0);
			info.setDeviceFlag(0);
			qualityReport.reportCaptureImage(context, info);
            throw new IllegalArgumentException("path is empty or null");
        }
        
        // Pre-roll PLAYING or PREPARED sends the call to adManager in the last branch. Otherwise
        // mid-roll is tried, then post-roll, then the main video.
        if (preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PLAYING
            && preAdState != MediaPlayerManager$VideoAdState.AD_STATE_PREPARED) {
			if (midAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING) {
				if (midRollAd == null) {
					Logger.log("MediaPlayerManager.java", 0, 10
                        , logTag, "CaptureImageInTime, mid ad is null");
					ret = -1;
				} else {
					ret = midRollAd.captureImageInTime(width, height);
				}
	        } else if (postRollAdState == MediaPlayerManager$VideoAdState.AD_STATE_PLAYING) {
				if (postRollAd == null) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "CaptureImageInTime, postroll is null");
					ret = -1;
				} else {
					ret = postRollAd.captureImageInTime(width, height);
				}
	        } else {
				// The main video can be captured only while the manager is running with a player.
				// Otherwise the failure is reported as ERR_NOT_RUNNING and the method throws.
				if (playerState3 != MediaPlayerManager$PlayerMgrState.STATE_RUNNING || playerBase == null) {
                Logger.log("MediaPlayerManager.java", 0, 40
                        , logTag, "CaptureImageInTime, mediaplayer is not running, mgrState: " + playerState3);

					CaptureImageInfo info = new CaptureImageInfo();
					info.setCaptureMode(0);
					info.setErrorCode(CaptureImageInfo.ERR_NOT_RUNNING);
					info.setCaptureStatus(0);
					info.setFormat("jpeg");
					info.setHeight(height);
					info.setWidth(width);
					info.setRetryCount(0);
					info.setDeviceFlag(0);
					qualityReport.reportCaptureImage(context, info);
            	throw new IllegalStateException("mediaplayer is not running");
				
            }

            long position = getCurrentPostion();
                
            Logger.log("MediaPlayerManager.java", 0, 40
                    , logTag, "CaptureImageInTime, width:" + width
                    + " height:" + height + " position: " + position);
            
                try {
                    // A null capturer from the factory means the device cannot capture.
                    flowController = ImageCapturerFactory.create(context);

                    if (null == flowController) {
                    	throw new IllegalAccessException("Device not support");
                    }
                    
                    int w = width;
                    int h = height;
                    // If either side is not positive, both are replaced. For example, 0×720
                    // becomes the video's own width and height, so the pair never mixes a caller
                    // value with a video value.
                    if( w <= 0 || h <= 0 ) {
                    	w = playerBase.getVideoWidth();
                    	h = playerBase.getVideoHeight();
                    }
                    
                    // With no video view, a null view is handed to the capturer.
                    View currentDisplayView = videoView != null ? videoView.getCurrentDisplayView() : null;
                    
					ret = flowController.capture(captureListener, currentDisplayView, lastUrl, mediaFormat, position, w, h, MediaPlayerConfig$PlayerConfig.post_seek_search_range);
                    
    				// A negative result is a failure code. The report records device flag 0 when
    				// the player type is 2, and 1 otherwise.
    				if (0 > ret) {
    					CaptureImageInfo info = new CaptureImageInfo();
    					info.setCaptureMode(0);
    					info.setErrorCode(ret);
    					info.setCaptureStatus(0);
    					info.setFormat("jpeg");
    					info.setHeight(h);
    					info.setWidth(w);
    					info.setRetryCount(0);
    					if(playerBase != null)
    						info.setDeviceFlag(playerBase.getPlayerType() == 2 ? 0 : 1);
    					qualityReport.reportCaptureImage(context, info);
    					throw new IllegalAccessException("Create capture image class failed");
    				}
                } catch (Exception e) {
                	// This catch also receives the IllegalAccessExceptions thrown above. Callers
                	// therefore see one "capture create failed" error for an unsupported device,
                	// for a failed capture, or for any other exception.
                	throw new IllegalAccessException("capture create failed");
                }
            }
        } else if (adManager == null) {
            Logger.log("MediaPlayerManager.java", 0, 10
                    , logTag, "CaptureImageInTime, pre ad is null");
            ret = -1;
        } else {
            ret = adManager.captureImageInTime(width, height);
        }
        return ret;
	}
    
	/**
	 * Forwards the pause to the proxy play manager when use_proxy is set. When is_shouq is set and
	 * the play mode is cache_extend_video, or extern_video_output with play type 4, it also sends
	 * event 5 to CacheManager; resumeDownload sends 6. Exceptions in the cache step are swallowed.
	 */
	@Override
    public void pauseDownload() {
		Logger.log("MediaPlayerManager.java", 0, 40
                , logTag, "pauseDownload,network switch");
		if (MediaPlayerConfig$PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null)
			FactoryManager.getPlayManager().pauseDownloadOn3G();
		if (MediaPlayerConfig$PlayerConfig.is_shouq) {
			try {
				if (playerVideoInfo != null
						&& !TextUtils.isEmpty(playerVideoInfo.getPlayMode())
						&& (playerVideoInfo.getPlayMode().equals(
								"cache_extend_video") || (playerVideoInfo
								.getPlayMode()
								.equals("extern_video_output") && playerVideoInfo
								.getPlayType() == 4))) {
					// Without an opened cache task there is nothing to notify.
					if (cacheOpened) {
						CacheManager.getInstance().notifyEvent(cacheServiceType, cacheTaskId,
								5);
					}
				}
			} catch (Exception e) {
			}
		}
    }

	/**
	 * Mirrors pauseDownload, calling resumeDownloadOn3G and sending event 6 under the same
	 * play-mode and cacheOpened conditions.
	 */
	@Override
	public void resumeDownload() {
		Logger.log("MediaPlayerManager.java", 0, 40
                , logTag, "resumeDownload,network switch");
		if (MediaPlayerConfig$PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null)
			FactoryManager.getPlayManager().resumeDownloadOn3G();
		if (MediaPlayerConfig$PlayerConfig.is_shouq) {
			try {
				if (playerVideoInfo != null
						&& !TextUtils.isEmpty(playerVideoInfo.getPlayMode())
						&& (playerVideoInfo.getPlayMode().equals(
								"cache_extend_video") || (playerVideoInfo
								.getPlayMode()
								.equals("extern_video_output") && playerVideoInfo
								.getPlayType() == 4))) {
					if (cacheOpened) {
						CacheManager.getInstance().notifyEvent(cacheServiceType, cacheTaskId,
								6);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Synchronized, so concurrent skip calls cannot interleave their state changes. Skipping
	 * proceeds when the platform string equals "10303" ignoring case, or when
	 * DefinitionHelper.skipAdEnabled is true; otherwise the call only logs.
	 */
	@Override
	public synchronized void skipAd() {
    	if(!"10303".equalsIgnoreCase(DefinitionHelper.getPlatform()) && !DefinitionHelper.skipAdEnabled) {
    		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "skipAd failed, forbidden to do");
    		return;
    	}

        Logger.log("MediaPlayerManager.java",
                0,
                40,
                logTag,
                "skipAd directly, pre: " + preAdState + ", mid: "
                    + midAdState + ", postroll: " + postRollAdState);

        // The skip flag is recorded before the config check, so it is set even when the method
        // returns early below.
        if (null != qualityReport) {
            qualityReport.setSkipAdFlag(1);
        }

        MediaPlayerConfig$AdConfig adConfig = null;

        if (null != this.playerVideoInfo) {
            adConfig = MediaPlayerConfig.getAdConfig(this.playerVideoInfo.getCid());
        }

        // Without an ad config for the video's cid, nothing is skipped.
        if (null == adConfig) {
			Logger.log("MediaPlayerManager.java", 0,
                    40, logTag, "onSkipAdClicked, config is null ");
			return;
		}

		// Each call handles one stage at most, in the order pre-roll, mid-roll, post-roll.
		if (MediaPlayerManager$VideoAdState.AD_STATE_DONE != preAdState
				&& MediaPlayerManager$VideoAdState.AD_STATE_NONE != preAdState) {
			try {
				if (adManager != null) {
	                // When the controller has a skip warner and the config asks for special
	                // handling, only the warner is shown. The state stays unchanged, so the next
	                // call shows the warner again.
	                if (adManager.hasSkipWarner()
	                        && adConfig.isSpecielDealForSkipWarner) {
						adManager.showSkipWarner();
	                } else {
						// The controller is stopped, then released, then set to null.
						// sendBooleanMessage(false) is called only after the state becomes DONE.
						adManager.stop();
						adManager.release();
						adManager = null;
	                	preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
			            sendBooleanMessage(false);
			        }
				} else {
					// With no controller, the stage is still marked DONE so that the flow moves
					// on.
					preAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
		            sendBooleanMessage(false);
				}
    		} catch (Exception e) {
				Logger.printException(logTag, e);
			}
		} else if (MediaPlayerManager$VideoAdState.AD_STATE_PLAYING == midAdState
                || MediaPlayerManager$VideoAdState.AD_STATE_PREPARED == midAdState) {
       		try {
				if (midRollAd != null) {
                    if (midRollAd.hasSkipWarner()
                    		&& adConfig.isSpecielDealForSkipWarner) {
						midRollAd.showSkipWarner();
                    } else {
                    	// The states are cleared before the controller is torn down. The main
                    	// player is then restarted, and its own try logs a failed start without
                    	// affecting the states already set.
                    	midAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                    	isAdShowing = false;
                   		adFinishState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
                        midRollAd.stop();
                        midRollAd.release();
                        midRollAd = null;
                        if(playerBase != null)
                        {
							try {
								playerBase.start();
							} catch (Exception e) {
								Logger.printException(logTag, e);
							}
                        	
                        }
                    }
                } else {
                	// Same clean-up as above when no mid-roll controller exists: the state is
                	// marked DONE and the main video is resumed.
                	midAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                	isAdShowing = false;
               		adFinishState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
                	if(playerBase != null)
                    {
						try {
							playerBase.start();
						} catch (Exception e) {
							Logger.printException(logTag, e);
						}
                    	
                    }
               } 
            } catch (Exception e) {
				Logger.printException(logTag, e);
			}
    
        } else if (MediaPlayerManager$VideoAdState.AD_STATE_DONE != postRollAdState
            	&& MediaPlayerManager$VideoAdState.AD_STATE_NONE != postRollAdState) {
        	try {
				if (postRollAd != null) {
                    if (postRollAd.hasSkipWarner()
                    		&& adConfig.isSpecielDealForSkipWarner) {
                        postRollAd.showSkipWarner();
                    } else {
                        postRollAd.stop(); 
                        postRollAd.release();
                        postRollAd = null;
                        postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                        stopPostrollAdAuto();
                	}
            	} else {
                	postRollAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
                	stopPostrollAdAuto();
            	}
        	} catch (Exception e) {
					Logger.printException(logTag, e);
			}
    	} else {
            // No stage is active, so the call only logs the three states.
            Logger.log("MediaPlayerManager.java", 0,
                    10,
                    logTag,
                    "skipAd, state error, preAd: " + preAdState
                        + ", mMidAdState:" + midAdState + ", postrollAd: "
                        + postRollAdState);
        }
	}

}
