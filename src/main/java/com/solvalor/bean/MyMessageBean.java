/*
 * Holds one notification record as public string fields and turns it into display text. fix()
 * replaces missing ids with "-1". The three display getters (get_title, get_recomment,
 * get_message) all follow the same precedence: a non-empty template_id is matched against a fixed
 * set of codes, and icon is consulted only when template_id is empty. Each getter has its own
 * fallback for values that match nothing, so the headline, the secondary line and the object name
 * for one record always come from the same branch.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class MyMessageBean implements Serializable {
	/**
	 * Every field is a String, including numeric ids and codes, so all matching below is done with
	 * text comparison.
	 */
	public String id;
	public String uid;
	public String username;
	public String dateline;
	public String icon;
	public String blogid;
	public String recipeid;
	public String recipename;
	public String paiid;
	public String collectid;
	public String blogname;
	public String painame;
	public String collectname;
	public String message;
	public String note;
	public String commentnote;
	public String mid;
	public String avatar;
	public String idtype;

	public String video_id;
	public String video_name;

	public String mofangid;
	public String mofangname;

	public String articleid;
	public String articlename;

	public String video_img;

	/**
	 * When non-empty, template_id takes precedence over icon in every display getter.
	 */
	public String template_id;

	public String cid;

	/**
	 * Normalizes only the eight id fields id, uid, blogid, recipeid, paiid, collectid, mofangid
	 * and articleid to "-1" when null or empty. Name fields and the other ids, such as mid, cid
	 * and video_id, are left as they are.
	 */
	public void fix() {
		if (id == null ||id.equals("")) {
			id = "-1";
		}
		if (uid == null || uid.equals("")) {
			uid = "-1";
		}
		if (blogid == null || blogid.equals("")) {
			blogid = "-1";
		}
		if (recipeid == null || recipeid.equals("")) {
			recipeid = "-1";
		}
		if (paiid == null || paiid.equals("")) {
			paiid = "-1";
		}
		if (collectid == null || collectid.equals("")) {
			collectid = "-1";
		}
		if (mofangid == null||mofangid.equals("")) {
			mofangid = "-1";
		}
		if (articleid == null||articleid.equals("")) {
			articleid = "-1";
		}
	}

	/**
	 * Builds the headline. n wraps username in an HTML font tag with a fixed color. For example,
	 * template_id "10006" with username "amy" returns "<font color='#ff6767'>amy</font>" followed
	 * by the fixed phrase. Codes 10003 and 10029 return text without the name.
	 */
	public String get_title() {
		String n ="<font color='#ff6767'>"+username+"</font>";
		// A null or empty template_id switches to the icon branch. A non-empty but unmatched code
		// does not fall back to icon; it goes straight to the final default.
		if(!StringUtils.isEmpty(template_id)){
			if(template_id.equals("10002")){
				return n+"关注了您";
			}else if(template_id.equals("10003")){
				return "您提交的菜谱通过审核，正式发布啦！";
			}else if(template_id.equals("10006")){
				return n+"评论了您的菜谱";
			}else if(template_id.equals("10007")){
				return n+"评论了您的日志";
			}else if(template_id.equals("10008")){
				return n+"评论了您的话题";
			}else if(template_id.equals("10010")){
				return n+"收藏了您的菜谱";
			}else if(template_id.equals("10011")){
				return n+"收藏了您的日志";
			}else if(template_id.equals("10012")){
				return n+"收藏了您的话题";
			}else if(template_id.equals("10014")){
				return n+"收藏了您的菜单";
			}else if(template_id.equals("10015")){
				return n+"喜欢了您的菜谱";
			}else if(template_id.equals("10016")){
				return n+"喜欢了您的日志";
			}else if(template_id.equals("10017")){
				return n+"喜欢了您的话题";
			}else if(template_id.equals("10019")){
				return n+"喜欢了您的菜单";
			}else if(template_id.equals("10029")){
				return "您提交的菜谱未通过审核";
			}else if(template_id.equals("10030")){
				return n+"回复了您的菜谱评论";
			}else if(template_id.equals("10031")){
				return n+"回复了您的话题评论";
			}else if(template_id.equals("10032")){
				return n+"回复了您的日志评论";
			}else if(template_id.equals("10038")){
				return n+"将您的菜谱加入菜单";
			}else if(template_id.equals("10039")){
				return n+"评论了您的视频";
			}else if(template_id.equals("10040")){
				return n+"回复了您的视频评论";
			}else if(template_id.equals("10054")){
				return n+"赞了您的评论";
			}else if(template_id.equals("10055")){
				return n+"评论了您的菜单";
			}else if(template_id.equals("10056")){
				return n+"回复了您的菜单评论";
			}else if(template_id.equals("10057")){
				return n+"评论了您的专题";
			}else if(template_id.equals("10058")){
				return n+"回复了您的专题评论";
			}else if (template_id.equals("10059")){
				return n+"回复了您的文章评论";
			}
		}else{
			// In this branch icon is dereferenced directly, so it must be non-null whenever
			// template_id is empty.
			if (icon.equals("digest_blog")) {
				return "您发布的日志被管理员加精了!";
			} else if (icon.equals("check_recipe")) {
				return "您发布的菜谱已通过管理员审核!";
			} else if (icon.equals("uncheck_recipe")) {
				// For uncheck_recipe the wording depends on whether note is present; the note text
				// itself is shown by get_recomment.
				if (StringUtils.isEmpty(note)) {
					return "您发布的菜谱未通过管理员审核，请修改后重新发布!";
				} else {
					return "您的菜谱未通过审核。";
				}
			} else if (icon.equals("fav_blog")) {
				// Icon-based titles pad the phrase with spaces, unlike the template-based ones.
				return n + " 收藏了您的日志 ";
			} else if (icon.equals("fav_collect")) {
				return n + " 收藏了您的菜单 ";
			} else if (icon.equals("fav_pai")) {
				return n + " 收藏了您的话题 ";
			} else if (icon.equals("fav_repice")) {
				return n + " 收藏了您的菜谱 ";
			} else if (icon.equals("comment_blog")) {
				return n + " 评论了您的日志 ";
			} else if (icon.equals("comment_pai")) {
				return n + " 评论了您的话题 ";
			} else if (icon.equals("comment_recipe")) {
				return n + " 评论了您的菜谱 ";
			} else if (icon.equals("comment_video")) {
				return n + " 评论了您的视频 ";
			} else if (icon.equals("comment_collect")) {
				return n + " 评论了您的菜单 ";
			} else if (icon.equals("comment_mofang")) {
				return n + " 评论了您的专题 ";
			} else if (icon.equals("comment_article")) {
				return n + " 评论了您的文章 ";
			} else if (icon.equals("love_blog")) {
				return n + " 喜欢了您的日志 ";
			} else if (icon.equals("love_collect")) {
				return n + " 喜欢了您的菜单 ";
			} else if (icon.equals("love_pai")) {
				return n + " 喜欢了您的话题 ";
			} else if (icon.equals("love_recipe")) {
				return n + " 喜欢了您的菜谱 ";
			} else if (icon.equals("follow_space")) {
				return n + " 关注了您";
			} else if (icon.equals("addcollect_recipe")) {
				return n + " 将您的菜谱加入到菜单 ";
			}
		}
		// Reached by any unmatched template_id or icon value, and also by a null username never
		// being checked here, since n is built first.
		return "请下载最新版本查看此类型通知";
	}
	
	/**
	 * Returns the secondary line. For most comment and reply codes this is commentnote, and for
	 * 10038 it is collectname. Anything unmatched yields "" rather than null, but a matched field
	 * that was never set is returned as null.
	 */
	public String get_recomment() {
		if(!StringUtils.isEmpty(template_id)){
			if(template_id.equals("10006")){
				return commentnote;
			}else if(template_id.equals("10007")){
				return commentnote;
			}else if(template_id.equals("10008")){
				return commentnote;
			}else if(template_id.equals("10029")){
				return commentnote;
			}else if(template_id.equals("10030")){
				return commentnote;
			}else if(template_id.equals("10031")){
				return commentnote;
			}else if(template_id.equals("10032")){
				return commentnote;
			}else if(template_id.equals("10038")){
				return collectname;
			}else if(template_id.equals("10039")){
				return commentnote;
			}else if(template_id.equals("10040")){
				return commentnote;
			}else if(template_id.equals("10055")){
				return commentnote;
			}else if(template_id.equals("10056")){
				return commentnote;
			}else if (template_id.equals("10057")){
				return commentnote;
			}else if(template_id.equals("10058")){
				return commentnote;
			}else if(template_id.equals("10059")){
				return commentnote;
			}
		}else{
			// Same non-null requirement on icon as in get_title.
			if (icon.equals("uncheck_recipe")) {
				if (StringUtils.isEmpty(note)) {
					return "";
				} else {
					// With note "blurry photo" this returns "原因：blurry photo". Without a note it
					// returns "", which pairs with the longer headline get_title gives in that
					// case.
					return "原因：" + note;
				}
			} else if (icon.equals("addcollect_recipe")) {
				return collectname;
			}
		}
		return "";
	}

	/**
	 * Guarantees a non-null result, because a matched code whose name field was never set makes
	 * getMessage return null. getMessage runs twice here, so the whole branch chain is evaluated
	 * twice.
	 */
	public String get_message() {
		if(this.getMessage()==null){
			return "";
		}
		return this.getMessage();
	}
	
	/**
	 * Picks which object name to show, using the same template_id-then-icon precedence as
	 * get_title. For example, 10007 returns blogname, 10039 and 10040 return video_name, and the
	 * follow codes return "" because they name no object.
	 */
	private String getMessage() {
		if(!StringUtils.isEmpty(template_id)){
			if(template_id.equals("10002")){
				return "";
			}else if(template_id.equals("10003")){
				return recipename;
			}else if(template_id.equals("10006")){
				return recipename;
			}else if(template_id.equals("10007")){
				return blogname;
			}else if(template_id.equals("10008")){
				return painame;
			}else if(template_id.equals("10010")){
				return recipename;
			}else if(template_id.equals("10011")){
				return blogname;
			}else if(template_id.equals("10012")){
				return painame;
			}else if(template_id.equals("10014")){
				return collectname;
			}else if(template_id.equals("10015")){
				return recipename;
			}else if(template_id.equals("10016")){
				return blogname;
			}else if(template_id.equals("10017")){
				return painame;
			}else if(template_id.equals("10019")){
				return collectname;
			}else if(template_id.equals("10029")){
				return recipename;
			}else if(template_id.equals("10030")){
				return recipename;
			}else if(template_id.equals("10031")){
				return painame;
			}else if(template_id.equals("10032")){
				return blogname;
			}else if(template_id.equals("10038")){
				return recipename;
			}else if(template_id.equals("10039")){
				return video_name;
			}else if(template_id.equals("10054")){
				// 10054 is the one template code that returns commentnote instead of an object
				// name.
				return commentnote;
			}else if(template_id.equals("10040")){
				return video_name;
			}else if(template_id.equals("10055")){
				return collectname;
			}else if(template_id.equals("10056")){
				return collectname;
			}else if(template_id.equals("10057")){
				return mofangname;
			}else if(template_id.equals("10058")){
				return mofangname;
			}else if(template_id.equals("10059")){
				return articlename;
			}
		}else{
			// As in get_title, icon must be non-null when template_id is empty.
			if (icon.equals("digest_blog")) {
				return blogname;
			} else if (icon.equals("check_recipe")) {
				return recipename;
			} else if (icon.equals("uncheck_recipe")) {
				return recipename;
			} else if (icon.equals("fav_blog")) {
				return blogname;
			} else if (icon.equals("fav_collect")) {
				return collectname;
			} else if (icon.equals("fav_pai")) {
				return painame;
			} else if (icon.equals("fav_repice")) {
				return recipename;
			} else if (icon.equals("comment_blog")) {
				return blogname;
			} else if (icon.equals("comment_pai")) {
				return painame;
			} else if (icon.equals("comment_recipe")) {
				return recipename;
			} else if (icon.equals("comment_video")) {
				return video_name;
			} else if (icon.equals("comment_collect")) {
				return collectname;
			} else if (icon.equals("comment_mofang")) {
				return mofangname;
			} else if (icon.equals("comment_article")) {
				return articlename;
			} else if (icon.equals("love_blog")) {
				return blogname;
			} else if (icon.equals("love_collect")) {
				return collectname;
			} else if (icon.equals("love_pai")) {
				return painame;
			} else if (icon.equals("love_recipe")) {
				return recipename;
			} else if (icon.equals("follow_space")) {
				return "";
			} else if (icon.equals("addcollect_recipe")) {
				return recipename;
			}
		}
		return "";
	}

}
