/*
 * Holds a detail page: header fields plus kinfo, a list of groups that each carry an info block
 * and a list of child items. Child items also carry computed fields (isTitle, isFootor,
 * parentIndex, parentTitle, parentMsg) that none of the shown methods set. fix() on a child fills
 * ids, titles, counters and flags that came back empty. The two factory methods at the end exist
 * because the nested classes are non-static and need an enclosing instance to be created.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新的详情
 * 
 */
public class MofangDetailInfoNew implements Serializable {
	public String mfid;
	public String title;
	public String summary;
	public String description;
	public String subject;
	public String state;
	public String dateline;
	public String bannerpic;
	public String c180;
	public String collnum;
	public String isfav;
	public String likenum;
	public String islike;
	public String viewnum;
	public String wapurl;
	public String domain;
	public String quote;
	public String fcover;

	/**
	 * Prefers quote and falls back to summary when quote is empty.
	 */
	public String getMsg() {
		return StringUtils.isEmpty(quote) ? summary : quote;
	}

	public ArrayList<MofangInfo_kinfo_item> kinfo;// 详情下面部分的列表

	public class MofangInfo_kinfo_item implements Serializable {
		public MofangInfo_kinfo_item_info info;
		public ArrayList<MofangInfo_kinfo_item_childitem> infoin;// 详情列表的子项
		public String parent_quote;// 小标题
		public String parent_subject;// 标题
		public String parent_dateline;
		public boolean isTitle;// 标识是标题还是子项目
	}

	public class MofangInfo_kinfo_item_info implements Serializable {
		public String kid;
		public String message;
		public String dateline;
		public String state;
		public String domain;
		public String weight;
		public String wapurl;
		public String subject;
		public String type;
		public String note;
		public String pic;
	}

	public class MofangInfo_kinfo_item_childitem implements Serializable {
		public String id;// 日志id/菜谱id等
		public String paiid;// 人气单品晒出的图片ID
		public String uid;
		public String title;// 日志标题/菜谱名称
		public String title_tag;
		public String byname;// 人气单品里面的菜谱名称(有可能为空)
		public String mainingredient;// 主要食材
		public String taobaokeid;
		public String cwapurl;
		public String curl;
		public String weight;
		public String digest;
		public String stick;
		public String cover;
		public String fcover;
		public String islike;
		public String isfav;
		public String subject;// 日志标题
		public String message;// 日志内容
		public String collnum;
		public String likenum;
		public String replynum;
		public String viewnum;
		public String date;
		public String steps;// 简单步骤
		public String username;// 用户名
		public String avatar;
		public MofangNewPaiInfoPhoto photo;
		public String copyright;
		public String idtype;
		public String dateline;
		public String type;
		public String bigpic;// 大图

		// =====计算属性
		public boolean isTitle;
		public boolean isFootor;// 标识是否是尾巴项
		public int parentIndex;// 所属第几组标题的数据
		public String parentTitle;
		public String parentMsg;

		public String cprice;
		public String mprice;
		public String painum;

		private String videoNum;

		// 判断人气单品是否有视频
		public boolean hasVideo() {
			// Parses videoNum with 0 as the fallback passed to toInt. Only a positive count means
			// the item has video: "2" gives true, "0" gives false.
			int n = StringUtils.toInt(videoNum, 0);
			return n > 0;
		}

		public class MofangNewPaiInfoPhoto implements Serializable {
			/**
			 * Both lists start empty rather than null.
			 */
			public ArrayList<String> p800 = new ArrayList<String>();
			public ArrayList<String> c180 = new ArrayList<String>();
		}

		public void fix() {
			// id and paiid fill each other in this order: an empty id takes paiid, then an empty
			// paiid takes the updated id. If both are empty, both stay empty.
			if (StringUtils.isEmpty(id)) {
				id = paiid;
			}
			if (StringUtils.isEmpty(paiid)) {
				paiid = id;
			}
			// Empty counters and the islike and isfav flags default to "0", while digest and stick
			// default to "".
			if (StringUtils.isEmpty(collnum)) {
				collnum = "0";
			}
			if (StringUtils.isEmpty(replynum)) {
				replynum = "0";
			}
			if (StringUtils.isEmpty(viewnum)) {
				viewnum = "0";
			}
			if (StringUtils.isEmpty(likenum)) {
				likenum = "0";
			}
			if (StringUtils.isEmpty(islike)) {
				islike = "0";
			}
			if (StringUtils.isEmpty(isfav)) {
				isfav = "0";
			}
			if (StringUtils.isEmpty(digest)) {
				digest = "";
			}
			if (StringUtils.isEmpty(stick)) {
				stick = "";
			}
			// title and subject fill each other in the same order as id and paiid.
			if (StringUtils.isEmpty(title)) {
				title = subject;
			}
			if (StringUtils.isEmpty(subject)) {
				subject = title;
			}
		}

		/*
		 * 获取价格
		 */
		public String getPrice() {
			// Prefers mprice and falls back to cprice when mprice is empty. The result can still
			// be empty if cprice is.
			return StringUtils.isEmpty(mprice) ? cprice : mprice;
		}

		/*
		 * 获取福利社链接
		 */
		public String getGoodsUrl() {
			// Prefers cwapurl and falls back to curl when cwapurl is empty.
			return StringUtils.isEmpty(cwapurl) ? curl : cwapurl;
		}

		public String get_yirisancan_title() {
			// Returns byname when it is non-empty, otherwise title.
			if (StringUtils.isEmpty(byname)) {
				return title;
			}
			return byname;
		}

	}

	/**
	 * The inner classes are non-static, so outside code needs an enclosing MofangDetailInfoNew to
	 * create them. These two methods create child items and groups on this instance.
	 */
	public MofangInfo_kinfo_item_childitem get_MofangInfo_kinfo_item_childitem_Instance() {
		return new MofangInfo_kinfo_item_childitem();
	}

	public MofangInfo_kinfo_item newInstance_MofangInfo_kinfo_item() {
		return new MofangInfo_kinfo_item();
	}

}
