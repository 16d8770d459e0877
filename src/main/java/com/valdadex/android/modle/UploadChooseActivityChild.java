/*
 * Serializable child entry for a multi-type list. getItemType always reports 1, and both getters
 * return empty text instead of null.
 */
package com.valdadex.android.modle;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class UploadChooseActivityChild implements MultiItemEntity,Serializable{
	
	public String id;
	public String subject;
	public String parentSubject;
	public String subtitle;
	public String worktype;
	public int getItemType() {
		return 1;
	}
	
	public String getParentSubject() {
		return parentSubject==null?"":parentSubject;
	}
	/**
	 * A non-empty subtitle takes precedence over subject.
	 */
	public String getSubject() {
		if (!StringUtils.isEmpty(subtitle)) {
			return subtitle;
		}
		return subject==null?"":subject;
	}
}
