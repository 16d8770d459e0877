/*
 * Handles the result of a video-info request and routes it by play id. A result for pendingPlayId
 * is a definition switch: it builds new play URLs from the play manager and passes them to the
 * running player. A result that arrives while playing, with a next video of play type 8 queued, is
 * cached for that next video. Any other result is dropped unless its id matches playId, in which
 * case it fills the quality report and reporter and then starts or delays playback depending on
 * preAdState. Shared fields such as netVideoInfo and mediaFormat are overwritten by whichever path
 * runs.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.report.ReportManager;
import com.tencent.qqlive.mediaplayer.utils.DataUtil;
import com.tencent.qqlive.mediaplayer.utils.DefinitionComparator;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.PreAdController;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdPlayer;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements TVK_IMediaPlayer {

	/**
	 * Passed as the reporting mode to qualityReport.reportPlay when the main video's info arrives.
	 */
	static int reportMode;
	PlayerHandler handler;
	VideoInfo videoInfo;
	/**
	 * Start time of the info request; the elapsed time since then is compared with the ad timeout
	 * to decide how long the main video waits.
	 */
	long cgiStartTime;
	private TVK_IMediaPlayer.OnFreeNewWorkFlowListener freeNewWorkFlowListener;
	/**
	 * Responses for queued next videos, keyed by the next video's vid; a repeated vid overwrites
	 * the earlier entry.
	 */
	private HashMap<String, VideoInfo> videoInfoCache = new HashMap<String, VideoInfo>();
	private String danmuId;
	IPlayerBase playerBase;
	PreAdController adManager;
	VideoAdPlayer postRollAd;
	private boolean forceFlag;
	/**
	 * Play id of a definition-switch request; any result carrying this id goes to
	 * handleOnPlayInfoDataForSwitchDef, whatever the other state.
	 */
	int pendingPlayId;
	/**
	 * Id of the current main play; a result matching neither this id nor the other routes is
	 * logged and discarded.
	 */
	int playId;
	IPlayManager playManager;
	TVK_PlayerVideoInfo playerVideoInfo;
	TVK_PlayerVideoInfo nextVideoInfo;
	/**
	 * Set from DefinitionHelper.getFormat, or to 6 when the response is null; in the switch path
	 * it selects which URL builders run.
	 */
	private int mediaFormat;
	private int maxRetry;
	boolean isLocal;
	/**
	 * Main flow state; only STATE_CGIING lets a result advance to STATE_CGIED and continue to
	 * playback.
	 */
	PlayerMgrState playerState3;
	/**
	 * Definition-switch state: STATE_IDLE on a null result, then STATE_CGIED, then STATE_PREPARING
	 * once URL building starts.
	 */
	private PlayerMgrState cgiState2;
	VideoAdState preAdState;
	/**
	 * Passed to reportPlay, then reset to 1 after each report.
	 */
	int adLoadCount;
	int adErrorCount;
	/**
	 * 2 after a successful response and 3 after a null one; copied into the quality report.
	 */
	private int cgiState;
	boolean isCgiTooLate;
	/**
	 * Set to true just before prepareMP4 runs in the late-response branch, so that call happens at
	 * most once.
	 */
	boolean isAdEnabled;
	private String playUrl;
	private String[] backupUrls;
	/**
	 * The capture-image URL when one was built, otherwise the play URL.
	 */
	private String lastUrl;
	private boolean isCacheReport;
	/**
	 * at, y, dt and width are copied from each response and forwarded unchanged to
	 * onVideoInfoParams.
	 */
	private int at;
	private int y;
	private int dt;
	private int width;
	private TVK_NetVideoInfo netVideoInfo;
	String logTag;
	danmuState danmuStatus;
	Context context;
	PlayerEventListener adCallback;
	/**
	 * Used only to turn a format number into a readable name for log lines.
	 */
	private SparseArray<String> formatNames2;
	PlayerQualityReport qualityReport;
	ReportManager reporter;

	/**
	 * Synchronized so that results arriving on different threads cannot interleave their updates
	 * to the shared play state.
	 */
	private synchronized void handlePlayInfoData(int playId_ret, VideoInfo data) {
		// The pending-switch check comes first, so a switch result is never mistaken for the main
		// play or the next video.
		if (pendingPlayId == playId_ret) {
			handleOnPlayInfoDataForSwitchDef(data);
		} else if (playerState3 == PlayerMgrState.STATE_RUNNING
				&& nextVideoInfo != null
				&& 8 == nextVideoInfo.getPlayType()) {
			Logger.log("MediaPlayerManager.java", 0, 40,
					logTag, "onPlayInfoData, lunbo");
			handleOnPlayInfoDataForLunbo(data);
		} else {
			// Drops stale results, such as one from an earlier play that has since been replaced.
			if (playId_ret != playId) {
				Logger
						.log("MediaPlayerManager.java", 0, 10,
								logTag,
								"handleOnPlayInfoData, id not equal error, returnID: "
										+ playId_ret);
				return;
			}
			// These values are stored even if the state check below rejects the result.
			if (data != null) {
				netVideoInfo = data.getNetVideoInfo();
				at = data.getAt();
				y = data.getY();
				dt = data.getDt();
				width = data.getWidth();
				isCacheReport = data.isCacheReport();
				forceFlag = data.isForceDefinition();

				// A non-empty danmu id turns the global danmu flag on; an empty one turns it off
				// for every player that reads UIconfig.
				if (!TextUtils.isEmpty(data.getDanmuId())) {
					danmuId = data.getDanmuId();
					danmuStatus = danmuState.STATE_CGIED;

					UIconfig.isDanmuEnabled = true;
				} else {
					UIconfig.isDanmuEnabled = false;
				}

				try {

					// Removes each definition that DataUtil.isFiltered matches against the
					// configured force_definition. Removal goes through the iterator so the list
					// can shrink while it is walked, and any exception only skips the filtering.
					if (netVideoInfo != null
							&& !TextUtils
									.isEmpty(MediaPlayerConfig.PlayerConfig.force_definition)) {
						ArrayList<DefnInfo> curDefnList = netVideoInfo
								.getDefinitionList();
						if (curDefnList != null && !curDefnList.isEmpty()) {
							for (Iterator<DefnInfo> it = curDefnList.iterator(); it
									.hasNext();) {
								DefnInfo defnInfo = it.next();
								if (DataUtil.isFiltered(
										defnInfo.getmDefn(),
										MediaPlayerConfig.PlayerConfig.force_definition)) {
									it.remove();
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.log("MediaPlayerManager.java", 0,
							20, logTag,
							"handleOnPlayInfoData, " + e.toString());
				}
			}

			// videoInfo is assigned before the state check, so a late result still replaces it.
			videoInfo = data;
			if (playerState3 != PlayerMgrState.STATE_CGIING) {
				Logger.log("MediaPlayerManager.java", 0,
						10, logTag,
						"onPlayInfoData, state error: " + playerState3
								+ " playId: " + playId_ret + ", data is null: "
								+ (data == null));

			} else {

				Logger.log("MediaPlayerManager.java", 0, 40,
						logTag, "onPlayInfoData, adState: " + preAdState
								+ " playId: " + playId_ret + ", data is: "
								+ (data == null));
				// Marks the info request finished before reporting, so a second result for the
				// same id falls into the error branch.
				playerState3 = PlayerMgrState.STATE_CGIED;
				// reset

				qualityReport.reset(0, 0, 0, 0, 0, 0);

				if (data != null) {
					qualityReport.setVideoInfo(data);
				}

				String currentPlayURL = FactoryManager.getPlayManager().getCurrentPlayURL();
				if (!TextUtils.isEmpty(currentPlayURL)) {
					qualityReport.setPlayUrl(currentPlayURL);
				}

				reporter.onCgiReturn(0, data);

				// A null response ends the main flow with error 10005 and mediaFormat 6.
				if (data == null) {
					cgiState = 3;
					mediaFormat = 6;
					handlePlayInfoError(playId_ret, 10005, "");
				} else {
					if (adCallback != null) {
						adCallback.onInfo(this, 26,
								Integer.valueOf((int) videoInfo.getDuration()));
					}

					reporter.setPlayUrl(playManager == null ? null : playManager.getCurrentPlayURL());

					// Maps the response's download type to the reporter's code: 4 gives 2, 3 gives
					// 3, and anything else gives 1.
					if (4 == data.getDownloadType()) {
						reporter.setDownloadType(2);
					} else if (3 == data.getDownloadType()) {
						reporter.setDownloadType(3);
					} else {
						reporter.setDownloadType(1);
					}

					if (isLocal) {
						reporter.setLocalFileSize(reporter.getFileSize());
					}

					reporter.setVideoId(data.getVideoId());
					reporter.setVideoType(data.getVideoType());
					cgiState = 2;
					maxRetry = data.getDownloadType();

					int format = DefinitionHelper.getFormat(data);
					Logger
							.log("MediaPlayerManager.java", 0, 40,
									logTag,
									"onPlayInfoData(playId=%d) format=(Svr=%s)",
									Integer.valueOf(playId), getFormatName(formatNames2, format));

					mediaFormat = format;

					qualityReport.setCgiState(cgiState);
					// The report gets 1 only when the response's hit state is 2; any other value
					// gives 0.
					if (data.getDefnHitState() == 2) {
						qualityReport.setDefnHitState(1);
					} else {
						qualityReport.setDefnHitState(0);
					}

					// Plays of local files are not counted; after a report, adLoadCount restarts
					// at 1.
					if (!isLocal) {
						Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报",
								"获取正片信息结束上报播放量");
						qualityReport.reportPlay(context, null, cgiState,
								8, adLoadCount, adErrorCount,
								reportMode, playerVideoInfo.getExtraRequestParamsMap());
						adLoadCount = 1;
					}

					Logger.log("MediaPlayerManager.java", 0,
							40, logTag,
							"onPlayInfoData(), start prepared download, mIsPreparedDownload: "
									+ isAdEnabled);
					try {

						// Sorting, pay type and force-definition reporting all sit inside this
						// check, so none of them happen without a callback.
						if (adCallback != null) {
							if (netVideoInfo != null
									&& netVideoInfo.getDefinitionList() != null) {

								// Sorts the response's own list in place, so the listeners called
								// below receive it already ordered.
								Collections.sort(
										netVideoInfo.getDefinitionList(),
										new DefinitionComparator());
								// Builds a log string such as "shd 3000,hd 1500," from each
								// definition name and file size.
								String showList = "";
								Iterator<DefnInfo> iter = netVideoInfo
										.getDefinitionList().iterator();
								while (iter.hasNext()) {
									DefnInfo defnInfo = iter.next();
									showList += defnInfo.getmDefn() + " ";
									showList += defnInfo.getFileSize() + ",";
								}
								DefnInfo defnInfo = netVideoInfo
										.getCurDefinition();
								if (defnInfo != null && qualityReport != null) {
									qualityReport.setDefinitionId(defnInfo
											.getmDefnId());
								}

								Logger
										.log("MediaPlayerManager.java",
												0,
												40,
												logTag,
												"handleOnPlayInfoData 1, curDef: "
														+ (defnInfo == null ? null : defnInfo
																.getmDefn())
														+ " list: "
														+ showList
														+ ", previewtime: "
														+ netVideoInfo
																.getPrePlayTime()
														+ ", duration: "
														+ netVideoInfo
																.getDuration()
														+ ", st: "
														+ netVideoInfo
																.getState());
							}

							if (reporter != null) {
								reporter.setNetVideoInfo(netVideoInfo);
							}

							if (netVideoInfo != null && qualityReport != null) {
								int chargeState = netVideoInfo.getChargeState();
								int state = netVideoInfo.getState();
								// State 8 gives pay type 1. State 2 gives 2 when chargeState is
								// above 0 and 0 when it is exactly 0. Anything else gives 9,
								// including state 2 with a negative chargeState.
								if (8 == state) {
									qualityReport
											.setPayType(1);
								} else if (chargeState > 0 && 2 == state) {
									qualityReport
											.setPayType(2);
								} else if (chargeState == 0 && 2 == state) {
									qualityReport
											.setPayType(0);
								} else {
									qualityReport
											.setPayType(9);
								}

								if (forceFlag) {
									qualityReport
											.setForceDefnState(2);
								} else {
									qualityReport
											.setForceDefnState(1);
								}
							}

							if (adCallback != null) {
								adCallback.onVideoInfoParams(this, at, y, dt, width,
										isCacheReport);
								adCallback.onNetVideoInfo(this, netVideoInfo);
							}
						}

					} catch (Exception e) {
						Logger.printException(logTag, e);
					}

					// onPlayInfoData current state is STATE_CGIING
					// 已经花费的时间
					long usedTime = System.currentTimeMillis() - cgiStartTime;

					if (preAdState == VideoAdState.AD_STATE_CGIING) {

						// The ad timeout is configured per cid in seconds; for example, 5 seconds
						// with 1200 ms already used leaves a 3800 ms wait.
						int adLimitTime = MediaPlayerConfig.getAdConfig(
								playerVideoInfo.getCid()).get_ad_timeout * 1000;

						Logger
								.log("MediaPlayerManager.java",
										0,
										40,
										logTag,
										"onPlayInfoData, ad cgiing, timeout: "
												+ adLimitTime
												+ ", use time: "
												+ usedTime);

						if (usedTime < adLimitTime) {
							Logger
									.log("MediaPlayerManager.java",
											0,
											40,
											logTag,
											"onPlayInfoData vod cgi reach，need wait:"
													+ (adLimitTime - usedTime));
							// 广告超时后继续播放正片
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (preAdState == VideoAdState.AD_STATE_CGIING && adManager != null) {
										try {
											adManager.stop();
											adManager.release();
											adManager = null;
										} catch (Exception e) {
											Logger.printException(logTag, e);
										}
									}
									preAdState = VideoAdState.AD_STATE_DONE;
									handleVideoInfoRet(videoInfo);
								}
							}, adLimitTime - usedTime);
						} else {

							// The timeout has already passed, so the pending ad is abandoned and
							// the main video starts at once.
							if (VideoAdState.AD_STATE_CGIING == preAdState
									&& adManager != null) {
								try {
									adManager.stop();
									adManager.release();
									adManager = null;
								} catch (Exception e) {
									Logger.printException(logTag, e);
								}
							}

							preAdState = VideoAdState.AD_STATE_DONE;
							handleVideoInfoRet(data);
						}

					} else if (preAdState == VideoAdState.AD_STATE_DONE
							|| preAdState == VideoAdState.AD_STATE_NONE) {
						if (adCallback != null
								&& preAdState == VideoAdState.AD_STATE_DONE) {
							adCallback.onPreAdFinished(this);
						}
						handleVideoInfoRet(data);
					} else {
						// Any other ad state only stores the response; playback later resumes from
						// videoInfo.
						this.videoInfo = data;
						// When the response is flagged as late, the main video's download is
						// prepared while the ad continues, and playVideoAfterAd(true) preloads it
						// if config and DefinitionHelper.canPreload both allow it.
						if (isCgiTooLate) {
							Logger
									.log("MediaPlayerManager.java",
											0,
											40,
											logTag,
											"onPlayInfoData, start prepared download ,getvinfo cig too late, mIsPreparedDownload: "
													+ isAdEnabled);
							if (!isAdEnabled) {
								if (playManager != null) {
									isAdEnabled = true;
									playManager.prepareMP4(playId_ret);
									if (MediaPlayerConfig.PlayerConfig.is_allow_preload_video && DefinitionHelper.canPreload(context)) {
		                                // 预加载正片
		                                playVideoAfterAd(true);
		                            }
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the info for a queued next video. On null it stops the current playId in the play
	 * manager, removes the play listener and posts event 123 with code 107. Otherwise it copies
	 * the same fields the main path uses, so they then describe the next video, and caches the
	 * response without changing player state or sending any play report.
	 */
	private void handleOnPlayInfoDataForLunbo(VideoInfo data) {
		if (data == null) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag,
					"handleOnPlayInfoData data is null, return error");
			if (playId > 0 && playManager != null) {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag,
						"mIDownloadProxy.stopPlay(mPlayID=%d)", Integer.valueOf(playId));
				playManager.stopPlay(playId);
				playManager.setPlayListener(null);
			}
			postEvent(123, 107, 0, 0, "", null);
			return;
		}

		try {
			if (data != null) {
				netVideoInfo = data.getNetVideoInfo();
				at = data.getAt();
				y = data.getY();
				dt = data.getDt();
				width = data.getWidth();
				isCacheReport = data.isCacheReport();
				forceFlag = data.isForceDefinition();

				if (!TextUtils.isEmpty(data.getDanmuId())) {
					danmuId = data.getDanmuId();
					danmuStatus = danmuState.STATE_CGIED;

					UIconfig.isDanmuEnabled = true;
				} else {
					UIconfig.isDanmuEnabled = false;
				}

				try {
					if (netVideoInfo != null
							&& !TextUtils.isEmpty(MediaPlayerConfig.PlayerConfig.force_definition)) {
						ArrayList<DefnInfo> curDefnList = netVideoInfo.getDefinitionList();
						if (curDefnList != null && !curDefnList.isEmpty()) {
							for (Iterator<DefnInfo> it = curDefnList.iterator(); it.hasNext();) {
								DefnInfo defnInfo = it.next();
								if (DataUtil.isFiltered(defnInfo.getmDefn(),
										MediaPlayerConfig.PlayerConfig.force_definition)) {
									it.remove();
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.log("MediaPlayerManager.java", 0, 20, logTag,
							"handleOnPlayInfoData, " + e.toString());
				}
			}

			// Responses for a next video that has no vid are not cached.
			if (nextVideoInfo != null && nextVideoInfo.getVid() != null) {
				videoInfoCache.put(nextVideoInfo.getVid(), data);
			}

			if (adCallback != null) {
				adCallback.onVideoInfoParams(this, at, y, dt, width, isCacheReport);
				if (netVideoInfo != null && netVideoInfo.getDefinitionList() != null) {
					String showList = "";
					Iterator<DefnInfo> iter = netVideoInfo.getDefinitionList().iterator();
					while (iter.hasNext()) {
						DefnInfo defnInfo = iter.next();
						showList += defnInfo.getmDefn() + " ";
						showList += defnInfo.getFileSize() + ",";
					}
					Logger.log("MediaPlayerManager.java", 0, 40, logTag,
							"handleOnPlayInfoData, curDef: " + (netVideoInfo.getCurDefinition() == null ? null
									: netVideoInfo.getCurDefinition().getmDefn())
									+ " list: " + showList);
				}
				adCallback.onNetVideoInfo(this, netVideoInfo);
			}
		} catch (Exception e) {
			Logger.log("MediaPlayerManager.java", 0, 20, logTag,
					"handleOnPlayInfoData, getNetVInfo throw exception:" + e.toString());
		}
	}

	/**
	 * Handles the info for a definition switch and, when possible, passes the new URLs to the
	 * existing player instead of restarting it.
	 */
	private void handleOnPlayInfoDataForSwitchDef(VideoInfo data) {
		if (data == null) {
			cgiState2 = PlayerMgrState.STATE_IDLE;
			Logger.log("MediaPlayerManager.java", 0, 10, logTag,
					"handleOnPlayInfoDataForSwitchDef,data is null");

			return;
		}
		cgiState2 = PlayerMgrState.STATE_CGIED;
		if (adCallback != null) {
			// Reads the duration from the current videoInfo field, not from this response.
			adCallback.onInfo(this, 26, Integer.valueOf((int) videoInfo.getDuration()));
		}

		reporter.setPlayUrl(playManager == null ? null : playManager.getCurrentPlayURL());

		// Only download type 8 continues; other types return with cgiState2 left at STATE_CGIED
		// after the play URL has been reported.
		if (8 != data.getDownloadType()) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag,
					"handleOnPlayInfoDataForSwitchDef,type error");
			return;
		}

		if (isLocal) {
			reporter.setLocalFileSize(reporter.getFileSize());
		}

		reporter.setVideoId(data.getVideoId());
		reporter.setVideoType(data.getVideoType());
		maxRetry = data.getDownloadType();

		int format = DefinitionHelper.getFormat(data);
		Logger.log("MediaPlayerManager.java", 0, 40, logTag,
				"handleOnPlayInfoDataForSwitchDef(playId=%d) format=(Svr=%s)", Integer.valueOf(pendingPlayId),
				getFormatName(formatNames2, format));

		mediaFormat = format;
		Logger.log("MediaPlayerManager.java", 0, 40, logTag,
				"handleOnPlayInfoDataForSwitchDef(), start prepared download, mIsPreparedDownload: " + isAdEnabled);

		String[] backupUrlArray = null;
		// Marked as preparing and reported as switch state 1 before the URLs exist, so a failure
		// below leaves these values set.
		cgiState2 = PlayerMgrState.STATE_PREPARING;
		reporter.setSwitchDefState(1);

		// 开始拿拉流url//
		if (data == null) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag,
					"handleOnPlayInfoDataForSwitchDef data is null, return error");
		} else {
			String finalUrl = "";
			String webmUrl = "";

			Logger.log("MediaPlayerManager.java", 0, 40, logTag,
					"handleOnPlayInfoDataForSwitchDef, The final streaming format: " + getFormatName(formatNames2, mediaFormat));
			if (playManager != null) {
				// The base URL for pendingPlayId; the forced-online flag of playerVideoInfo
				// decides whether an online source is required.
				finalUrl = playManager.buildPlayURLMP4(pendingPlayId, playerVideoInfo.isForeceOnline());

				// Format 6 reports type 1 and also builds capture-image and backup URLs; 5 reports
				// 3 and rebuilds the URL with backups; 7 reports 5; 8 reports 6; any other format
				// reports 0 and is logged.
				if (6 == mediaFormat) {
					qualityReport.setFormatType(1);

					webmUrl = playManager.buildCaptureImageURLMP4(pendingPlayId, false);
					backupUrlArray = playManager.buildPlayURLMP4Back(pendingPlayId);

					// When a listener is set and the play manager's DW type is 3, the listener may
					// replace the play URL.
					if (freeNewWorkFlowListener != null && playManager.getDWType() == 3) {
						finalUrl = freeNewWorkFlowListener.onFreeNewWorkFlow(this, finalUrl);
					}
				} else if (5 == mediaFormat) {
					qualityReport.setFormatType(3);
					finalUrl = playManager.buildPlayURLMP4(pendingPlayId, playerVideoInfo.isForeceOnline());
					backupUrlArray = playManager.buildPlayURLMP4Back(pendingPlayId);
					if (freeNewWorkFlowListener != null && playManager.getDWType() == 3) {
						finalUrl = freeNewWorkFlowListener.onFreeNewWorkFlow(this, finalUrl);
					}
				} else if (7 == mediaFormat) {
					qualityReport.setFormatType(5);
				} else if (8 == mediaFormat) {
					qualityReport.setFormatType(6);
				} else {
					qualityReport.setFormatType(0);
					Logger.log("MediaPlayerManager.java", 0, 10, logTag,
							"Unknown media type:" + mediaFormat);
				}

			} else {
				// Without a play manager the URL becomes null, so the check below leaves the
				// player unchanged.
				Logger.log("MediaPlayerManager.java", 0, 10, logTag,
						"download proxy is null");
				finalUrl = null;
			}

			try {
				reporter.setFormat(mediaFormat);
				// An empty URL keeps the previous playUrl, backupUrls and lastUrl.
				if (TextUtils.isEmpty(finalUrl)) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag,
							"handleOnPlayInfoDataForSwitchDef, url is null");
				} else {
					playUrl = finalUrl;
					backupUrls = backupUrlArray;
					if (TextUtils.isEmpty(webmUrl)) {
						lastUrl = playUrl;
					} else {
						lastUrl = webmUrl;
					}

					// When no player exists yet, the new URLs are only stored in fields.
					if (this.playerBase != null) {
						Logger.log("MediaPlayerManager.java", 0, 40, logTag,
								"handleOnPlayInfoDataForSwitchDef, url" + finalUrl);
						playerBase.updatePlayUrl(playUrl, backupUrlArray);
					}
				}
			} catch (InternException e1) {
				Logger.printException(logTag, e1);

				Logger.log("MediaPlayerManager.java", 0, 10, logTag,
						"handleOnPlayInfoDataForSwitchDef,open error: "
								+ e1.toString());
			} catch (Exception e2) {
				Logger.printException(logTag, e2);
				Logger.log("MediaPlayerManager.java", 0, 10, logTag,
						"handleOnPlayInfoDataForSwitchDef,open error: "
								+ e2.toString());
			}
		}
	}

}
