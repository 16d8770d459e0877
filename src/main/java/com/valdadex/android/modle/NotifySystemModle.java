/*
 * System notification (welcome, recipe review result, expert application result, task review,
 * invitation, goods) wrapping a NotifySystemTemplateModle. Getters choose title and layout by
 * template_id and read template_data without null checks, so fix() must run first to replace a
 * null template_id with "" and create the data object. isEnable() accepts only listed ids that
 * carry a user id and name.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class NotifySystemModle implements Serializable {
	public String id;
	public String template_id;
	public NotifySystemTemplateModle template_data;

	// 1,10000，10001，10003，10029
	// 2,10042审核是否通过等类型
	// 3,10050,10051,10052
	// 4,商品通知
	public boolean hasContentOnlyText() {
		// 10050, 10051 and 10052 are always text-only, and 10003 or 10029 only when the cover is
		// empty; both tests use substring matching on literal lists.
		return "10050,10051\uff0c10052".contains(template_id) ||
				("10003,10029".contains(template_id) && StringUtils.isEmpty(template_data.cover));
	}

	// 1,10000，10001，10003，10029
	// 2,10042审核是否通过等类型
	// 3,10050,10051,10052
	// 4,商品通知
	public String getOnlyTextContentTitle() {
		// Task and invitation ids show subject, recipe review ids show the recipe name
		// (recipename, falling back to subject), and anything else shows "".
		return "10050".equals(template_id) ? template_data.subject :
				"10051".equals(template_id) ? template_data.subject :
						"10052".equals(template_id) ? template_data.subject :
							"10003,10029".contains(template_id) ? template_data.getRecipeName() :
									"";
	}

	// 1,有无图判断 10000，10001，10003，10029
	// 2,有无图判断 10042审核是否通过等类型
	// 3,10050,10051,10052
	// 4,商品通知
	public String getTitle() {
		// Only 10000 takes its title from the payload (with "" if it is null); the other listed
		// ids map to fixed texts; an unknown id gets a prompt to install the newest version.
		return template_id.equals("10000") ? template_data.getTitle() :
				template_id.equals("10001") ? "欢迎加入好味厨房，新人有礼" :
				template_id.equals("10003") ? "您发布的菜谱已通过审核" :
					template_id.equals("10029") ? "您发布的菜谱未通过审核" :
						template_id.equals("10042") ? "您的达人申请未通过" :
							template_id.equals("10043") ? "您的达人申请已通过" :
								template_id.equals("10050") ? "您的任务未通过审核" :
									template_id.equals("10051") ? "您的任务已通过审核" :
										template_id.equals("10052") ? "您成功邀请了一位好友" :
											"请下载最新版本查看此类型通知";
	}

	public boolean isEnable() {
		if (StringUtils.isEmpty(template_id)) {
			return false;
		}
		// Uses the same substring membership test as the other notification models.
		if (!"10000,10001,10003,10029,10042,10043,10050,10051,10052".contains(template_id)) {
			return false;
		}

		if (template_data == null) {
			return false;
		}
		if (StringUtils.isEmpty(template_data.uid)) {
			return false;
		}
		if (StringUtils.isEmpty(template_data.username)) {
			return false;
		}

		return true;
	}

	/**
	 * Sets template_id and template_data before delegating, so the template_data.fix() call cannot
	 * fail on null.
	 */
	public void fix() {
		if (id == null) {
			id = "";
		}
		if (template_id == null) {
			template_id = "";
		}
		if (template_data == null) {
			template_data = new NotifySystemTemplateModle();
		}
		template_data.fix();
	}

	public boolean hasRecipe() {
		// The complement of the 10003/10029 branch of hasContentOnlyText: a recipe review with a
		// cover shows a recipe card.
		return "10003,10029".contains(template_id) && !StringUtils.isEmpty(template_data.cover);
	}

	public boolean hasGoods() {
		// True for a non-empty goods list; fix() has normalised only the first item.
		List<NotifySystemTemplateGoodsModle> commodity = template_data.commodity;
		return commodity != null && commodity.size() > 0;
	}
}
