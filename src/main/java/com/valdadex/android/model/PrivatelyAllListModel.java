/*
 * Holds one private-message conversation entry. Server fields are kept as strings, including the
 * unread count, while the local_ fields and ptime hold client-side transfer state, progress and a
 * sort timestamp. The two getters turn a null unread or local_state into an empty string, so
 * callers can compare values without null checks.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class PrivatelyAllListModel implements Serializable {
	/** 接受信的用户uid */
	public String uid;
	/** 该条信发送者的用户名 */
	public String username;
	/** 最新未读的一封信的roomid */
	public String pid;
	/** 头像链接 */
	public String avatar;
	/** 该信的未读条数 */
	public String unread;
	public String getUnread() {
		return unread == null ? "" : unread;
	}
	/** 时间 */
	public String dateline;
	/** 消息内容 */
	public String message;
	/** 相册图片链接 */
	public String	pic;
	/** 相册图片高度 */
	public String	pic_h;
	/** 相册图片宽度 */
	public String	pic_w;
	
	/** 本地图片摄像图片路径 */
	public String	local_picPath;
	/** 本地音频图片路径 */
	public String	local_aliPath;
	
	/** 本地数据状态 */
	public String	local_state;
	public String getLocal_state() {
		return local_state == null ? "" : local_state;
	}
	
	/** 本地当前调用的状态下载或上传，当前的状态以及总大小 */
	public long	local_progress_total	= 0;
	public long	local_progress_curr		= 0;
	
	/** 本地时间戳用于数据排列 */
	public long	ptime					= 0;
}
