/*
 * Holds one parent row in an expandable list built on the adapter library's
 * AbstractExpandableItem, with UploadChooseActivityChild as its sub-item type. It reports item
 * type 0 and level 0, and offers two ways to pick a display title.
 */
package com.valdadex.android.modle;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class UploadChooseActivityItem extends AbstractExpandableItem<UploadChooseActivityChild> implements MultiItemEntity, Serializable {
	public String							id;																	/** 活动id */
	public String							pic;
	public String							wappic;
	public String							parentid;
	public String							subject;															/** 活动内容 */
	public String							subtitle;															/** 活动内容2 */
	public String							starttime;															/** 活动的开始时间 */
	public String							endtime;															/** 活动的结束时间 */
	public String							worktype;															/** 按照菜谱上传 还是 赛事照片上传 */
	public String							appurl;
	public String							url;
	public String							address;
	public String							classid;
	public String							childnum;															/** 活动数量 */
	public String							level;
	public List<UploadChooseActivityChild>	childlist;
	
	@Override
	public int getItemType() {
		return 0;
	}
	
	@Override
	public int getLevel() {
		return 0;
	}
	
	public String getSubject() {
		// Returns subject, or subtitle only when subject is null. An empty subject is returned as
		// is, and the result can be null.
		return subject == null ? subtitle : subject;
	}
	
	/**
	 * 优先显示
	 */
	public String getSubjectOrTitle() {
		// A non-blank subtitle wins; otherwise the result comes from getSubject. Example: subtitle
		// null with subject "A" gives "A".
		return StringUtil.isBlank(subtitle) ? getSubject() : subtitle;
	}
}
