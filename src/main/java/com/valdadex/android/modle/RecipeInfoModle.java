/*
 * Holds a recipe's detail data as public fields and normalizes it. fix puts "-1" in empty ids,
 * replaces null lists and text fields with empty ones, and ensures some photo has state "1".
 * getFirstTagName picks a label from the tags or from level, during, cuisine and technics. isFav
 * and isZan consult UserLocalCache, and isFav also checks the server flag.
 */
package com.valdadex.android.modle;

import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeInfoModle implements Serializable{

	public String isfav;//是否收藏过
	public String message;

	public String shareurl;
	public String id;
	public String uid;
	public String c640;
	public String username;
	public String avatar;
	public String subject;
	public String title;
	public String mainingredient;
	public String showtype;
	public String state;
	public String copyright;
	public String tips;
	public String dateline;

	public String technicsid;
	public String level;
	public String levelid;
	public String technics;
	public String during;
	public String duringid;
	public String cuisine;
	public String cuisineid;
	public String eventid;
	public String r4;
	public ArrayList<RecipeTags> tags;

	public ArrayList<Title_Image> photoallpic;

	public RecipeInfoIngredientGroups ingredientgroups;
	public HashMap<String, String> cookers;
	public ArrayList<HashMap<String, String>> steps = new ArrayList<>();
	
	public List<PaiDetailUrlModle> parserurl;
	
	public void fix(){
		if (id==null||id.equals("")) {
			id="-1";
		}
		if (uid==null||uid.equals("")) {
			uid="-1";
		}
		
		if(photoallpic==null){
			photoallpic=new ArrayList<RecipeInfoModle.Title_Image>();
		}else if(photoallpic.size()>0){
			// make sure one photo is marked as selected
			boolean issel=false;
			for(Title_Image temp:photoallpic){
				if (temp.getState().equals("1")) {
					issel=true;
					break;
				}
			}
			if(!issel){
				photoallpic.get(0).state="1";
			}
		}
		if(tags==null){
			tags=new ArrayList<RecipeInfoModle.RecipeTags>();
		}
		if(technics==null){
			technics="";
		}
		if(cuisine==null){
			cuisine="";
		}
		if(level==null){
			level="";
		}
		if(during==null){
			during="";
		}
	} 
	
	/**
	 * Falls back in a fixed order: the first non-empty tagname, then level, during, cuisine and
	 * technics, and otherwise empty text.
	 */
	public String getFirstTagName(){
		if(tags!=null&&tags.size()>0){
			for(RecipeTags item:tags){
				if(item!=null&&!StringUtils.isEmpty(item.tagname)){
					return item.tagname;
				}
			}
		}
		if(!StringUtils.isEmpty(level)){
			return level;
		}else if (!StringUtils.isEmpty(during)) {
			return during;
		}else if (!StringUtils.isEmpty(cuisine)) {
			return cuisine;
		}else if (!StringUtils.isEmpty(technics)) {
			return technics;
		}else{			
			return "";
		}
	}
	public class RecipeTags implements Serializable {
		public String tagname;
		public String pinyin;
		public String id;
	}

	public class Title_Image implements Serializable {

		public String bigphoto;
		public String photoid;
		public String pic_w;
		public String state;
		public String id;
		public String pic_h;
		public String dateline;
		public String getState(){
			return state == null ? "" : state;
		}
	}

	public boolean isFav() {

		// True when the server flag is exactly "1" or when UserLocalCache reports this id as
		// favored; either source alone is enough.
		return (isfav!=null&&isfav.equals("1"))||UserLocalCache.isRecipeFavored(id);

	}

	public boolean isZan() {

		return UserLocalCache.isRecipeLiked(id);

	}

	public boolean hasVideo() {
		// Video is present only when r4 converts to an integer above 0; "0" gives false, and so
		// does anything StringUtils.toInt maps to its default of 0.
		return StringUtils.toInt(r4, 0)>0;
	}

}
