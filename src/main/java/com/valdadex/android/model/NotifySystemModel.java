/*
 * Wraps one system notification, such as a welcome, an invitation, a review result or an expert
 * application result. It maps template_id to a headline and to flags that decide how the item is
 * laid out. fix() must run first, because the other methods call methods on template_id and
 * template_data without null checks. isEnable() decides whether the item is shown at all.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class NotifySystemModel implements Serializable {

    public String id;
    public String template_id;
    public NotifySystemTemplateModel template_data;


    public void fix() {
        if (this.id == null) {
            this.id = "";
        }
        if (this.template_id == null) {
            this.template_id = "";
        }
        if (this.template_data == null) {
            this.template_data = new NotifySystemTemplateModel();
        }
        this.template_data.fix();
    }

    public String getTitle() {

        // Only 10000 takes its headline from the server data, through template_data.getTitle(),
        // which turns a null title into "". Every other known id has a fixed text, and unknown ids
        // get a prompt to download the latest version.
        if (template_id.equals("10000")) {
            return template_data.getTitle();
        } else if (template_id.equals("10001")) {
            return "欢迎加入美食天下，新人有礼";
        } else if (template_id.equals("10051")) {
            return "您的任务已通过审核";
        } else if (template_id.equals("10003")) {
            return "您发布的菜谱已通过审核";
        } else if (template_id.equals("10029")) {
            return "您发布的菜谱未通过审核";
        } else if (template_id.equals("10050")) {
            return "您的任务未通过审核";
        } else if (template_id.equals("10042")) {
            return "您的达人申请未通过";
        } else if (template_id.equals("10043")) {
            return "您的达人申请已通过";
        } else if (template_id.equals("10052")) {

            return "您成功邀请了一位好友";
        }
        return "请下载最新版本查看此类型通知";
    }

    public boolean hasContentOnlyText() {
        if ("10050,10051，10052".contains(this.template_id)) {
            return true;
        }
        // For 10003 and 10029 the item is text-only when there is no cover. hasRecipe is true in
        // exactly the opposite case, so the two flags never hold together for these ids.
        if ("10003,10029".contains(this.template_id)) {
            return StringUtil.isEmpty(this.template_data.cover);
        }
        return false;
    }

    public String getOnlyTextContentTitle() {
        if ("10050".equals(this.template_id)) {
            return this.template_data.subject;
        }
        if ("10051".equals(this.template_id)) {
            return this.template_data.subject;
        }
        if ("10052".equals(this.template_id)) {
            return this.template_data.subject;
        }
        if ("10003,10029".contains(this.template_id)) {
            return this.template_data.getRecipeName();
        }
        return "";
    }


    public boolean hasRecipe() {
        if ("10003,10029".contains(this.template_id)) {
            return !StringUtil.isEmpty(this.template_data.cover);
        }
        return false;
    }

    public boolean hasGoods() {
        // fix() leaves commodity untouched, so it can be null; both a null list and an empty list
        // count as having no goods.
        List<NotifySystemTemplateGoodsModel> goods = this.template_data.commodity;
        return goods != null && goods.size() > 0;
    }

    public boolean isEnable() {
        if (StringUtil.isEmpty(this.template_id)) {
            return false;
        }
        if (!"10000,10001,10003,10029,10042,10043,10050,10051,10052".contains(this.template_id)) {
            return false;
        }
        if (this.template_data == null) {
            return false;
        }
        if (StringUtil.isEmpty(this.template_data.uid)) {
            return false;
        }
        return !StringUtil.isEmpty(this.template_data.username);
    }
}
