/*
 * Holds one child row, reported to the adapter as item type 1, with null-safe text getters.
 * UploadChooseActivityItem is the type-0 parent.
 */
package com.valdadex.android.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class UploadChooseActivityChild implements MultiItemEntity, Serializable {
	public String	id;																			/** 活动id */
	public String	worktype;																	/** 按照菜谱上传 还是 赛事照片上传 */
	public String	parentSubject;																/** 赛事名字 */
	public String	subject;																	/** 活动内容 */
	public String	subtitle;																	/** 活动内容2 */
	
	@Override
	public int getItemType() {
		return 1;
	}
	
	public String getParentSubject() {
		return parentSubject == null ? "" : parentSubject;
	}
	
	public String getSubject() {
		// A non-blank subtitle takes priority; otherwise subject is returned, with null becoming
		// "". Example: subtitle "B" and subject "A" give "B".
		if (!StringUtil.isBlank(subtitle)) {
			return subtitle;
		}
		return subject == null ? "" : subject;
	}
}
