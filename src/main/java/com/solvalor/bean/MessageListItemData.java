/*
 * Holds one notification list entry and builds its display title from the template id. fix()
 * replaces null strings with empty ones on this object and on its nested template_data, and
 * creates template_data when it is absent. get_title() then picks a title by template_id and puts
 * the sender's username into the title where the template uses it. Call fix() before get_title(),
 * because get_title() calls equals on template_id and reads template_data.username without null
 * checks.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class MessageListItemData implements Serializable {
	public String id;//通知id
	public String template_id;//通知模板id
	public String type;//通知类型（提醒，私信）
	public String icon;//通知类型前面显示的图标
	public String befrom;//通知来源
	public String template;//通知标题模板
	public MessageListItemData_template_data template_data;//用户标题用到的参数列表

	/**
	 * Non-static inner class, so each instance needs an enclosing MessageListItemData. The outer
	 * fix() creates it from inside an instance method.
	 */
	public class MessageListItemData_template_data implements Serializable {
		public String uid;
		public String username;
		public String dateline;
		public String id;// 菜谱ID、话题id、日志ID等
		public String inviteeuid;
		public String avatar;
		public String subject;// 菜谱标题
		public String note;
		public String commentnote;
		public String recipename;
		public String recipeid;

		/**
		 * Running fix() here means a freshly constructed instance already holds "" in uid, id,
		 * username, dateline, avatar, subject, note and commentnote. inviteeuid, recipename and
		 * recipeid stay null.
		 */
		public MessageListItemData_template_data() {
			fix();
		}

		public void fix() {
			if (uid == null)
				uid = "";
			// The recipe fallbacks run before the null-to-"" defaults. An id that
			// StringUtils.isEmpty reports empty therefore takes recipeid: recipeid "123" with an
			// empty id ends as id "123". subject and recipename work the same way.
			if (!StringUtils.isEmpty(recipeid) && StringUtils.isEmpty(id))
				id = recipeid;
			if (!StringUtils.isEmpty(recipename) && StringUtils.isEmpty(subject))
				subject = recipename;
			if (id == null) {
				id = "";
			}
			if (username == null) {
				username = "";
			}
			if (dateline == null) {
				dateline = "";
			}
			if (avatar == null) {
				avatar = "";
			}
			if (subject == null) {
				subject = "";
			}
			if (note == null) {
				note = "";
			}
			if (commentnote == null) {
				commentnote = "";
			}
		}
	}

	/**
	 * 修复可能出现的null值
	 * 
	 */
	public void fix() {
		if (id == null)
			id = "";
		if (type == null)
			type = "";
		if (icon == null)
			icon = "";
		if (befrom == null)
			befrom = "";
		if (template == null)
			template = "";
		if (template_id == null)
			template_id = "";
		// A missing template_data is replaced by a new one whose constructor has already applied
		// the defaults. Only an existing one needs an explicit fix().
		if (template_data == null) {
			template_data = new MessageListItemData_template_data();
		} else {
			template_data.fix();
		}
	}

	/**
	 * 获取通知列表的标题
	 */
	public String get_title() {
		// The username is wrapped in an HTML font tag, so the resulting title is meant for a view
		// that renders HTML.
		String color = "<font color='#ff6767'>";
		String color2 = "</font>";
		// This local copy shadows the field. It must be non-null, as fix() guarantees, or the
		// equals calls below throw NullPointerException.
		String template_id = this.template_id;
		String tag_name = color + template_data.username + color2;
		// Fallback for any template_id not matched below, such as 10004 or 10005. It asks the user
		// to download the latest version to see this type of notice.
		String tip_title = "请下载最新版本查看此类型通知";

		// 模板id进行逐一判定，匹配到哪个模板就显示对应标题
		if (template_id.equals("10001")) {
			tip_title = "欢迎加入好厨房，新手有礼";
		} else if (template_id.equals("10002")) {
			tip_title = tag_name + "关注了您";
		} else if (template_id.equals("10003")) {
			tip_title = "您提交的菜谱通过审核，正式发布啦！";
		} else if (template_id.equals("10006")) {
			tip_title = tag_name + "评论了您的菜谱";
		} else if (template_id.equals("10007")) {
			tip_title = tag_name + "评论了您的日志";
		} else if (template_id.equals("10008")) {
			tip_title = tag_name + "评论了您的话题";
		} else if (template_id.equals("10010")) {
			tip_title = tag_name + "收藏了您的菜谱";
		} else if (template_id.equals("10011")) {
			tip_title = tag_name + "收藏了您的日志";
		} else if (template_id.equals("10012")) {
			tip_title = tag_name + "收藏了您的话题";
		} else if (template_id.equals("10014")) {
			tip_title = tag_name + "收藏了您的菜单";
		} else if (template_id.equals("10015")) {
			tip_title = tag_name + "喜欢了您的菜谱";
		} else if (template_id.equals("10016")) {
			tip_title = tag_name + "喜欢了您的日志";
		} else if (template_id.equals("10017")) {
			tip_title = tag_name + "喜欢了您的话题";
		} else if (template_id.equals("10019")) {
			tip_title = tag_name + "喜欢了您的菜单";
		} else if (template_id.equals("10029")) {
			tip_title = "您提交的菜谱未通过审核";
		} else if (template_id.equals("10030")) {
			tip_title = tag_name + "回复了您的菜谱评论";
		} else if (template_id.equals("10031")) {
			tip_title = tag_name + "回复了您的话题评论";
		} else if (template_id.equals("10032")) {
			tip_title = tag_name + "回复了您的日志评论";
		} else if (template_id.equals("10038")) {
			tip_title = tag_name + "将您的菜谱加入菜单";
		} else if (template_id.equals("10039")) {
			tip_title = tag_name + "评论了您的视频";
		} else if (template_id.equals("10040")) {
			tip_title = tag_name + "回复了您的视频评论";
		} else if (template_id.equals("10041")) {
			tip_title = "您的视频未通过审核";
		} else if (template_id.equals("10042")) {
			tip_title = "您的达人申请未通过";
		} else if (template_id.equals("10043")) {
			tip_title = "恭喜，您的达人申请已通过！欢迎加入好厨房达人堂，谢谢您对好厨房的信任和支持~";
		} else if (template_id.equals("10044")) {
			tip_title = "您有一个福利社订单未确认，确认订单后，小厨才能给您发货！";
		} else if (template_id.equals("10045")) {
			tip_title = "您的福利社订单已通过审核，请耐心等待，小厨马上准备给您发货～";
		} else if (template_id.equals("10046")) {
			tip_title = "您的福利社订单未通过审核";
		} else if (template_id.equals("10047")) {
			tip_title = "您的福利社订单已发货！";
		} else if (template_id.equals("10048")) {
			tip_title = "您的福利社订单已发货，收货后记得写评测～";
		} else if (template_id.equals("10049")) {
			tip_title = "您的福利社订单已收货，快去写评测吧～";
		} else if (template_id.equals("10050")) {
			tip_title = "您的任务未通过审核";
		} else if (template_id.equals("10051")) {
			tip_title = "您的任务已通过审核";
		} else if (template_id.equals("10052")) {
			tip_title = "您成功邀请了一位好友";
		} else if (template_id.equals("10053")) {
			tip_title = "接受好友邀请，获得奖励";
		}
		return tip_title;
	}
}
