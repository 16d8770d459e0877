package com.solvalor.db;

/**
 * 	上传备份记录
 */
public class UploadBackUpInfo {
	/**
	 * id is assigned by the database on insert; save() does not use this field.
	 */
	public int id;
	//用户uid
	public String uid;
	//备份文件目录
	public String backupdir;
	//显示名称
	public String name;
	//缩放地址
	public String coverUrl;
	//备份类型
	public String type;
	//时间
	public String time;
	public int backupState;//0 正常上传 1失败
}
