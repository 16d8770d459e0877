/*
 * Serializable holder for one category node, with public mutable fields for ids, parent link,
 * level, ordering and names.
 */
package com.solvalor.sdk.category;

import java.io.Serializable;

/**
 * 食材详情 --> 栏目结构
 *
 */
public class CategoryInfo implements Serializable{
		
	public int id;			//分栏id
	public int cid;			//分栏所属的栏目（对照网站栏目）ID
	public String name;		//分栏名称
	public int level;		//分栏级别
	public int parentid;	//父栏目ID
	public int type;
	public String subject;	//主旨
	public int sort;		//分栏排序id
	public int red;
	public String pinyin;	//分栏名称拼音

	/**
	 * Null text fields print as the word null, and no value is quoted or escaped.
	 */
	@Override
	public String toString(){
		return " id:"+id+" cid:"+cid+" name:"+name+" level:"+level+" parentid:"+parentid+" type:"+type
				+" subject:"+subject+" sort:"+sort+" red:"+red+" pinyin:"+pinyin;
	}
}
