/*
 * Wraps a Mofang Kankan response: an info header and a list of item records, both null until
 * assigned. Items carry raw server strings plus helpers that map codes to labels or flags. fix
 * fills avatar fallbacks and "-1" placeholders, and several getters write "" back into null
 * fields. Both inner classes are non-static, so each instance is tied to an enclosing
 * MofangKankanModle.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MofangKankanModle implements Serializable {

	public class MofangKanKanInfoModle implements Serializable {
		public String subject = null;
		public String message = null;
		/** 外部链接分享用的子话题 **/
		public String subtype = null;
	}

	public class MofangKanKanInfoinItemModle implements Serializable {

		/** id **/
		public String id = null;

		/**
		 * 分类：0=普通、1=体验、2=问答、3=投票
		 **/
		public String type = null;
		/** 标题 **/
		public String title = null;
		/** 文章简介 **/
		public String note = null;
		/** 文章简介 **/
		public String digest = null;

		public String cover = null;
		public String fcover = null;
		/** 大封面图片 **/
		public String bigpic = null;
		/** 封面混合图片 **/
		public String mpic = null;

		/** 图片名 **/
		public String picname = null;
		/** 解答内容 **/
		public String message = null;
		/** 版权：5=独家 **/
		public String copyright = null;
		/** 用户id **/
		public String uid = null;
		/** 用户名 **/
		public String username = null;
		/** 用户头像 **/
		public String avatar = null;
		/** 用户头像-小图 **/
		public String avatar_small = null;

		/** 添加时间 **/
		public String dateline = null;
		/** 点赞数 **/
		public int likenum = 0;

		/** 子op **/
		public String stepnum = null;
		/** 子op图 **/
		public String steps = null;

		public String mcover = null;
		public String mscover = null;

		public String partnum = null;
		public String weight = null;
		public String subject = null;

		/** 是否喜欢 1:喜欢 0：不喜欢 **/
		public String islike = "0";
		/** 是否收藏 1:收藏 0：未收藏 **/
		public String isfav = "0";

		/** 是否轻食谱 0否 1是 **/
		public String stick = null;

		/** 收藏数 **/
		public int collnum = 0;

		/** 评论数 **/
		public String replynum = null;

		// -----------适配视频-----------//
		/** 视频链接 **/
		public String path = null;

		/** 预约状态 0关闭 1开启 **/
		public String isshow = null;
		/** 预约用户体重要求 **/
		public String diettime = null;
		/** 预约用户时间要求 **/
		public String unote = null;

		public String mainingredient = null;

		public String wapurl = null;

		public String viewnum = null;

		/** 普通专辑 **/
		public String recipenum = "0";

		/** 运营角标：如：new 代表最新 **/
		public String flag = "";

		public ArrayList<HashMap<String, String>> c320 = null;
		public ArrayList<HashMap<String, String>> p500GIF = null;
		public ArrayList<HashMap<String, String>> p800 = null;

		/**
		 * Read only by hasVideo, which treats it as a count.
		 */
		public String r4 = null;

		/**
		 * Mirrors the avatars so either one fills the other: avatar "" with avatar_small "s.jpg"
		 * gives "s.jpg" for both. If both are empty, nothing useful is copied. A missing id, uid
		 * or replynum becomes the placeholder "-1", not "".
		 */
		public void fix() {
			if (StringUtils.isEmpty(this.avatar)) {
				this.avatar = this.avatar_small;
			}
			if (StringUtils.isEmpty(this.avatar_small)) {
				this.avatar_small = this.avatar;
			}

			if (null == this.id || this.id.equals("")) {
				this.id = "-1";
			}
			if (null == this.uid || this.uid.equals("")) {
				this.uid = "-1";
			}
			if (null == this.replynum || this.replynum.equals("")) {
				this.replynum = "-1";
			}
		}

		/**
		 * Maps codes 1, 2 and 3 to their labels; null, "0" and any other code give "".
		 */
		public String typeName() {
			if (null == this.type) return "";
			if (this.type.equals("0")) return "";
			if (this.type.equals("1")) return "体验";
			if (this.type.equals("2")) return "问答";
			if (this.type.equals("3")) return "投票";
			return "";
		}

		/**
		 * 获取标题
		 * 
		 * @return
		 */
		public String getTitle() {
			// Writes "" back into the field, so later direct reads of title are non-null as well.
			if (null == this.title) {
				this.title = "";
			}
			return this.title;
		}

		/**
		 * 获取用户名
		 * 
		 * @return
		 */
		public String getUsername() {
			// Uses the same write-back default as getTitle.
			if (null == this.username) {
				this.username = "";
			}
			return this.username;
		}

		/**
		 * 获取简介
		 * 
		 * @return
		 */
		public String get_digest() {
			// Uses the same write-back default, applied to digest.
			if (null == this.digest) {
				this.digest = "";
			}
			return this.digest;
		}

		/**
		 * Returns true for every item; no field is consulted.
		 */
		public boolean clickAble() {
			return true;
		}

		/**
		 * Only null and "0" give ""; any other value, including the "-1" that fix writes for a
		 * missing count, is returned as is.
		 */
		public String getCommentNum() {
			if (null != this.replynum && !this.replynum.equals("0")) {
				return this.replynum;
			}
			return "";
		}

		public String getVoteNum() {
			return "";
		}

		public boolean hasVideo() {
			// Uses whatever StringUtils.parseIntOrDefault yields for r4, with 0 as the default;
			// only a result above 0 counts as having video.
			int videoCount = StringUtils.parseIntOrDefault(this.r4, 0);
			return videoCount > 0;
		}

		public boolean isZan() {
			return true;
		}

		/**
		 * 是否投票信息
		 * 
		 * @return
		 */
		public boolean isVote() {
			return null != this.type && this.type.equals("3");
		}

		public boolean isshow() {
			// True when isshow is null or anything other than "1", which is the reverse of the
			// stored flag being on.
			return this.isshow == null || !this.isshow.equals("1");
		}

		/**
		 * 获取主要食材
		 * 
		 * @return
		 */
		public String getMainingredient() {
			if (null == this.mainingredient) {
				this.mainingredient = "";
			}
			return this.mainingredient;
		}

		public boolean isDujia() {
			if (null == this.copyright) return false;
			return this.copyright.equals("5");
		}

		/** 切换 isshow 状态 **/
		public void updateIsShow() {
			// Null, and any value other than "1", switch to "1"; only "1" switches to "0".
			if (null == this.isshow) {
				this.isshow = "1";
				return;
			}
			if (this.isshow.equals("1")) {
				this.isshow = "0";
			} else {
				this.isshow = "1";
			}
		}
	}

	public MofangKanKanInfoModle info = null;

	public List<MofangKanKanInfoinItemModle> infoin = null;

}
