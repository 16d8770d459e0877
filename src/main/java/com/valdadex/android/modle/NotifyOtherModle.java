/*
 * Non-system notification (follows, likes and favourites on recipes, notes, comments and
 * collections) made of an id, a template id and a nested data object. Every display getter in the
 * inner class switches on the outer template_id and picks recipe, note or collection fields for
 * that id. fix() is meant to run first: it turns a null template_id into "", creates template_data
 * when missing and normalises its strings, which the getters rely on because they call equals and
 * length without null checks. isEnable() then accepts only whitelisted ids that carry a user id
 * and name.
 */
package com.valdadex.android.modle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class NotifyOtherModle implements Serializable {
	public String id;
	public String template_id;
	public NotifyOtherModleTemplateData template_data;

	/**
	 * Non-static inner class, so each instance is bound to an outer NotifyOtherModle and reads
	 * that object's template_id in every getter.
	 */
	public class NotifyOtherModleTemplateData implements Serializable {
		public long dateline;

		public String mainingredient;
		public String cover;
		public String recipename;
		public String recipe_img;
		public String pic;
		public String summary;
		public String paiid;
		public String painame;
		public String subject;
		public String uid;
		public String username;
		public String avatar;
		public String commentnote;
		public String cid;
		public String collectid;
		public String collectname;
		public String collectuid;
		public String vid;
		public String mid;
		public String recipeid;
		public String commodity;
		public String idtype;
		public String url;
		public String type;

		// 2，10002关注用户 通知模板
		// 10015，10010，10062菜谱  通知模板
		// 10017，10012，10061 心情 通知模板
		// 10014 收藏单通知模板
		public String getContentTitle() {
			// Recipe ids go through getRecipeTitle, note ids through getPaiTitle and 10014 through
			// getCollectTitle; any other id, such as "10002", yields "".
			return template_id.equals("10010") || template_id.equals("10015") || template_id.equals("10062") ? getRecipeTitle() :
					template_id.equals("10012") || template_id.equals("10017") || template_id.equals("10061") ? getPaiTitle() :
							template_id.equals("10014") ? getCollectTitle() :
									"";
		}

		// 2，10002关注用户
		// 10015，10010，10062菜谱
		// 10017，10012，10061心情
		// 10014 收藏单
		public String getContentMessage() {
			// Mirrors getContentTitle's id groups; for 10014 the raw summary is returned with no
			// fallback.
			return template_id.equals("10010") || template_id.equals("10015") || template_id.equals("10062") ? getRecipeMainingredient() :
					template_id.equals("10012") || template_id.equals("10017") || template_id.equals("10061") ? NotifyOtherModle.this.template_data.getPaiMessage() :
							template_id.equals("10014") ? summary :
									"";
		}

		// 2，10002关注用户
		// 10015，10010，10062菜谱
		// 10017，10012，10061心情
		// 10014 收藏单
		public boolean hasContentOnlyText() {
			// 10002 is always text-only; 10015 with a recipe_img has an image; every other id is
			// text-only exactly when cover is empty, which keeps this in step with getContentImg.
			return template_id.equals("10002") ? true :
					("10015".equals(template_id) && !StringUtils.isEmpty(recipe_img)) ? false :
						StringUtils.isEmpty(cover);
		}

		// 2，10002关注用户
		// 10015，10010，10062菜谱
		// 10017，10012，10061心情
		// 10014 收藏单
		public String getOnlyTextContentTitle() {
			// Uses the raw recipename and collectname, without the subject fallback that
			// getRecipeTitle and getCollectTitle apply.
			return template_id.equals("10015") ? recipename :
					template_id.equals("10010") ? recipename :
							template_id.equals("10062") ? recipename :
									template_id.equals("10061") ? getPaiTitle() :
											template_id.equals("10017") ? getPaiTitle() :
													template_id.equals("10012") ? getPaiTitle() :
															template_id.equals("10014") ? collectname :
																	"";
		}

		// 2，10002关注用户
		// 10015，10010，10062菜谱
		// 10017，10012，10061心情
		// 10014 收藏单
		public String getContentImg() {
			// Prefers recipe_img only for 10015, matching the image test in hasContentOnlyText.
			return ("10015".equals(template_id) && !StringUtils.isEmpty(recipe_img)) ? recipe_img : cover;
		}

		public SpannableString getTitle(Context context) {
			// Known ids prefix the sender's name to a fixed action text ("followed you", "liked
			// your recipe" and so on); an unknown id leaves str null.
			String str = template_id.equals("10002") ? username + " 关注了您" :
					template_id.equals("10015") ? username + " 赞了您的菜谱" :
							template_id.equals("10017") ? username + " 赞了您的笔记" :
									template_id.equals("10061") ? username + " 赞了您的笔记评论" :
											template_id.equals("10010") ? username + " 收藏了您的菜谱" :
													template_id.equals("10012") ? username + " 收藏了您的笔记" :
															template_id.equals("10014") ? username + " 收藏了您的菜单" :
																	template_id.equals("10062") ? username + " 赞了您的菜谱评论" :
																			null;

			// unknown template: plain text without the size span
			if (str == null) {
				return new SpannableString("请下载最新版本查看此类型通知");
			}

			SpannableString ss = new SpannableString(str);
			// The span starts at username.length(), so only the action text after the name gets
			// the 14dp size; e.g. name "Ann" plus " 关注了您" (5 chars) spans indices 3 to 8. username
			// must be non-null here, which fix() ensures.
			ss.setSpan(new AbsoluteSizeSpan(MscTools.dip2px(context, 14.0F)), username.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置新的字体大小
			return ss;
		}

		// 2，10002关注用户
		// 10015，10010，10062菜谱
		// 10017，10012，10061心情
		// 10014 收藏单
		public String getCommentPic() {
			// Returns null, not "", for every id except the comment-like 10061 and 10062.
			return !(template_id.equals("10061") || template_id.equals("10062")) ? null : pic;
		}

		// 2，10002关注用户
		// 10015，10010，10062菜谱
		// 10017，10012，10061心情
		// 10014 收藏单
		public String getCommentnote() {
			// Same id rule as getCommentPic: null unless the id is 10061 or 10062.
			return !(template_id.equals("10061") || template_id.equals("10062")) ? null : commentnote;
		}

		public String getCollectTitle() {
			// Falls back to subject when collectname is empty.
			return StringUtils.isEmpty(collectname) ? subject : collectname;
		}

		public String getRecipeTitle() {
			// Falls back to subject when recipename is empty.
			return StringUtils.isEmpty(recipename) ? subject : recipename;
		}

		public String getRecipeMainingredient() {
			return StringUtils.isEmpty(summary) ? mainingredient : summary;
		}

		public String getPaiTitle() {
			// Same chain as the comment template, but it starts from subject: subject, then
			// painame, then summary.
			return StringUtils.isEmpty(subject) ? (StringUtils.isEmpty(painame) ? summary : painame) : subject;
		}

		public String getPaiMessage() {
			// Never returns a value equal to getPaiTitle(); it ends with "" when summary and
			// painame are both empty or repeat the title.
			return !StringUtils.isEmpty(summary) && !summary.equals(getPaiTitle()) ? summary : !StringUtils.isEmpty(painame) && !painame.equals(getPaiTitle()) ? painame : "";
		}

		/**
		 * recipe_img, cid, collectuid, vid, mid, idtype, url, type and commodity are not
		 * normalised and may stay null.
		 */
		public void fix() {
			if (avatar == null) {
				avatar = "";
			}

			if (subject == null) {
				subject = "";
			}
			if (collectname == null) {
				collectname = "";
			}
			if (collectid == null) {
				collectid = "";
			}
			if (commentnote == null) {
				commentnote = "";
			}



			if (uid == null) {
				uid = "";
			}
			if (username == null) {
				username = "";
			}



			if (recipeid == null) {
				recipeid = "";
			}
			if (paiid == null) {
				paiid = "";
			}



			if (painame == null) {
				painame = "";
			}
			if (mainingredient == null) {
				mainingredient = "";
			}
			if (recipename == null) {
				recipename = "";
			}



			if (cover == null) {
				cover = "";
			}
			if (summary == null) {
				summary = "";
			}
			if (pic == null) {
				pic = "";
			}
		}
	}

	/**
	 * Whether this notification can be shown; returns false at the first failed check.
	 */
	public boolean isEnable() {
		if (StringUtils.isEmpty(template_id)) {
			return false;
		}
		// Membership is tested with String.contains on the comma-joined id list.
		if (!"10002,10010,10012,10014,10015,10017,10061,10062".contains(template_id)) {
			return false;
		}

		if (template_data == null) {
			return false;
		}
		// uid and username are both required; getTitle builds its text from username.
		if (StringUtils.isEmpty(template_data.uid)) {
			return false;
		}
		if (StringUtils.isEmpty(template_data.username)) {
			return false;
		}

		return true;
	}

	/**
	 * After this runs, template_data is never null, so isEnable's null check only matters for
	 * objects that skipped fix().
	 */
	public void fix() {
		if (id == null) {
			id = "";
		}
		if (template_id == null) {
			template_id = "";
		}
		if (template_data == null) {
			// Creating the inner class here binds it to this outer object.
			template_data = new NotifyOtherModleTemplateData();
		}
		template_data.fix();
	}
}
