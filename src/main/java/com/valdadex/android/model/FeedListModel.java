/*
 * Serializable feed entry made of an id, a template id and a FeedListModelTemplate that holds the
 * user, target and counter fields. getTitle builds a styled line from the user name and a phrase
 * chosen by template id, with only the phrase set to 14sp. Most getters replace null with an empty
 * string, and getTemplate_data creates an empty template the first time it is read if none is set.
 * addZanNum, addFavNum and addCommentNum adjust the template's counters, keeping each at zero or
 * above and at one or more after an increase.
 */
package com.valdadex.android.model;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FeedListModel implements Serializable {

	public String id;
	public String template_id;
	public FeedListModelTemplate template_data;
	public boolean _isNotify = false; // 是否需要通知
	
    public FeedListModel() {
    }
    
	public String getId() {
		return id == null ? "" : id;
	}
	public String getTemplate_id() {
		return template_id == null ? "" : template_id;
	}
	/**
	 * Assigns a new empty template when none is set, so callers of this getter always get an
	 * object; the counter methods below use the field directly and rely on it being set already.
	 */
	public FeedListModelTemplate getTemplate_data() {
		return template_data == null ? template_data = new FeedListModelTemplate() : template_data;
	}
    /**
     * Starts with the user name plus a space, which keeps the default size.
     */
    public SpannableStringBuilder getTitle(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder(getTemplate_data().getUsername() + " ");
        // Checks the template id against fixed ids, several of which share a phrase; an unknown id
        // yields an empty phrase, leaving just the name and the space.
        String typeName = getTemplate_id().equals("10004") ? "发布了新菜谱" : //
                      getTemplate_id().equals("10019") ? "收藏了菜谱" : //
                           getTemplate_id().equals("10071") ? "赞了菜谱" : //
                             getTemplate_id().equals("10013") ? "评论了菜谱" : //
                                  getTemplate_id().equals("10073") ? "回复了菜谱评论" : //
                                       Arrays.asList("10011", "10012", "10033").contains(getTemplate_id()) ? "发布了新笔记" : //
                                            Arrays.asList("10024", "10035").contains(getTemplate_id()) ? "收藏了笔记" : //
                                                   getTemplate_id().equals("10072") ? "赞了笔记" : //
                                                       Arrays.asList("10018", "10034").contains(getTemplate_id()) ? "评论了笔记" : //
                                                           getTemplate_id().equals("10074") ? "回复了笔记评论" : //
                                                           getTemplate_id().equals("10030") ? "收藏了菜单" : //
                                                           getTemplate_id().equals("10032") ? "收藏了一篇专题" : //
                                                            "";

        // start marks where the phrase begins so the span covers only the phrase; e.g. user name
        // "Ann" puts start at 4.
        int start = sb.length();
        sb.append(typeName);
        // AbsoluteSizeSpan with an int takes pixels, so 14 sp is converted first;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        sb.setSpan(new AbsoluteSizeSpan(MscTools.sp2px(context, 14)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
	/**
	 * A non-static inner class, so each template is tied to an enclosing FeedListModel, as the one
	 * getTemplate_data creates is.
	 */
	public class FeedListModelTemplate implements Serializable {

		public String target_uid;
		public String target_username;
		public String uid;
		public String avatar;
		public String username;
		public String cuid;
		public String cuname;
		public String recipe_id;
		public String recipe_name;
		public String recipe_img;
		public String recipe_bigimg;
		public String pai_id;
		public String painame;
		public String pai_img;
		public String pai_img_num;
		public String paiid;
		public String mid;
		public String mfid;
		public String mfname;
		public String mfpic;
		public String midtype;
		public String inappurl;
		public String collect_id;
		public String collect_name;
		public String collect_img;
		public String cmessage;
		public String eventid;
		public long dateline;

		public String summary;
		public String reply_summary;
		public String commentnote;
		public String replycommentnote;
        
		
		public String aboutusers;
        public String domain;
        public List<PaiDetailUrlModel> parserurl;
        public ArrayList<HashMap<String, String>> photolist;

		
        // 发帖之类的数量
        public int commentCount;
        public int zanCount;
        public int favCount;
	
        public FeedListModelTemplate() {
    	}

		public String getTarget_uid() {
			return target_uid == null ? "" : target_uid;
		}
		public String getTarget_username() {
			return target_username == null ? "" : target_username;
		}
		public String getUid() {
			return uid == null ? "" : uid;
		}
		public String getAvatar() {
			return avatar == null ? "" : avatar;
		}
		public String getUsername() {
			return username == null ? "" : username;
		}
		public String getRecipe_id() {
			return recipe_id == null ? "" : recipe_id;
		}
		public String getRecipe_name() {
			return recipe_name == null ? "" : recipe_name;
		}
		public String getRecipe_img() {
			return recipe_img == null ? "" : recipe_img;
		}
		public String getRecipe_bigimg() {
			return recipe_bigimg == null ? "" : recipe_bigimg;
		}
		/**
		 * Two fields can hold this id: pai_id is used when non-empty, otherwise paiid is returned
		 * as is, even when it is null.
		 */
		public String getPai_id() {
			return StringUtil.isEmpty(pai_id) ? paiid : pai_id;
		}
		public String getPainame() {
			return painame == null ? "" : painame;
		}
		public String getPai_img() {
			return pai_img == null ? "" : pai_img;
		}
		public String getPai_img_num() {
			return pai_img_num == null ? "" : pai_img_num;
		}
		public String getMid() {
			return mid == null ? "" : mid;
		}
		public String getMfid() {
			return mfid == null ? "" : mfid;
		}
		public String getMfname() {
			return mfname == null ? "" : mfname;
		}
		public String getMfpic() {
			return mfpic == null ? "" : mfpic;
		}
		public String getMidtype() {
			return midtype == null ? "" : midtype;
		}
		public String getCollect_id() {
			return collect_id == null ? "" : collect_id;
		}
		public String getCollect_name() {
			return collect_name == null ? "" : collect_name;
		}
		public String getCollect_img() {
			return collect_img == null ? "" : collect_img;
		}
        public long getDateline() {
			return dateline;
		}
		public String getAboutusers() {
			return aboutusers == null ? "" : aboutusers;
		}
		public String getDomain() {
            return domain == null ? "" : domain;
        }
		public String getSummary() {
			return summary == null ? "" : summary;
		}
		public String getEventid() {
			return eventid == null ? "" : eventid;
		}

		/**
		 * Prefers reply_summary; if it is empty, uses commentnote, or an empty string when both
		 * are empty, then converts the text with StringUtil.toSpannable.
		 */
		public SpannableString getCommentnote(Activity activity) {
			String comment = StringUtil.isEmpty(reply_summary) ? (StringUtil.isEmpty(commentnote) ? "" : commentnote) : reply_summary;
			return StringUtil.toSpannable(activity, comment);
			
		}

        /**
         * Builds the text as "‖ " + cuname + "：" + replycommentnote before converting it.
         */
        public SpannableString getReplycommentnote(Activity activity) {
			return StringUtil.toSpannable(activity, "‖ " + cuname + "：" + replycommentnote);
		}
		/**
		 * Zero or negative counts give an empty string rather than a number; e.g. 3 gives "3" and
		 * 0 gives "".
		 */
		public String getZanCount() {
			return zanCount <= 0 ? "" : String.valueOf(zanCount);
		}

        /**
         * Same rule as getZanCount, applied to favCount.
         */
        public String getFavCount() {
            return favCount <= 0 ? "" : String.valueOf(favCount);
        }

        /**
         * Same rule as getZanCount, applied to commentCount.
         */
        public String getCommentCount() {
            return commentCount <= 0 ? "" : String.valueOf(commentCount);
        }
	}

	/**
	 * Adds diff, clamps a negative result to 0, and raises it to 1 if an increase still leaves it
	 * at zero or below; e.g. 2 with diff -5 gives 0, and -3 with diff +1 gives 1.
	 */
	public void addZanNum(int diff) {
		template_data.zanCount += diff;
		if(template_data.zanCount < 0) { 
			template_data.zanCount = 0;
		}
		if(template_data.zanCount <= 0 && diff > 0) { 
			template_data.zanCount = 1;
		}
	}
	/**
	 * Same clamping as addZanNum, applied to favCount.
	 */
	public void addFavNum(int diff) {
		template_data.favCount += diff;
		if(template_data.favCount < 0) { 
			template_data.favCount = 0;
		}
		if(template_data.favCount <= 0 && diff > 0) { 
			template_data.favCount = 1;
		}
	}
	/**
	 * Same clamping as addZanNum, applied to commentCount.
	 */
	public void addCommentNum(int diff) {
		template_data.commentCount += diff;
		if(template_data.commentCount < 0) { 
			template_data.commentCount = 0;
		}
		if(template_data.commentCount <= 0 && diff > 0) { 
			template_data.commentCount = 1;
		}
	}
}
