/*
 * Carries the template payload of a system notification: user, recipe, task, invitation and goods
 * data. fix() turns nulls into empty strings for most of the string fields. The getters fall back
 * from the recipe name to subject, and from the main ingredient to summary.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class NotifySystemTemplateModel implements Serializable {
    public String uid;
    public String username;
    public String avatar;
    public String ctid;
    public String logid;//    "log编号"

    public String inviteeuid;//    "被邀请人用户id"

    public String recipeid;
    public String recipename;
    public String cover;
    public String mainingredient;

    public String subject;
    public long dateline;
    public String id;
    public String taskid;//    "任务编号"
    public String note;
    public String urlinapp;

    public String title;
    public String commentnote;
    public String summary;
    public List<NotifySystemTemplateGoodsModel> commodity;

    public void fix() {
        if (this.uid == null) {
            this.uid = "";
        }
        if (this.username == null) {
            this.username = "";
        }
        if (this.avatar == null) {
            this.avatar = "";
        }
        if (this.username == null) {
            this.username = "";
        }
        if (inviteeuid == null) {
            this.inviteeuid = "";
        }
        if (this.recipeid == null) {
            this.recipeid = "";
        }
        if (this.recipename == null) {
            this.recipename = "";
        }
        if (this.cover == null) {
            this.cover = "";
        }
        if (this.mainingredient == null) {
            this.mainingredient = "";
        }
        if (this.note == null) {
            this.note = "";
        }
        if (this.subject == null) {
            this.subject = "";
        }
        if (this.summary == null) {
            this.summary = "";
        }

        // Only the first commodity entry is normalized; any later entries keep their null fields.
        if (commodity != null && commodity.size() > 0) {
            NotifySystemTemplateGoodsModel goods = commodity.get(0);
            goods.fix();
        }
    }


    public String getTitle() {
        // fix() does not normalize title, so this null check is what keeps the 10000 headline
        // non-null.
        return title == null ? "" : title;
    }

    public String getNote() {
        return note;
    }

    public String getRecipeName() {
        // Falls back to subject when recipename is empty; for example, recipename "" and subject
        // "Fish" gives "Fish".
        return StringUtil.isEmpty(recipename) ? subject : recipename;
    }

    public String getRecipeMainIngrrdient() {
        // Returns mainingredient when it is non-empty, and otherwise summary. A null summary is
        // first replaced with "" in the field itself, so the result is never null.
        if (StringUtil.isEmpty(mainingredient)) {
            if (summary == null) {
                summary = "";
            }
            return summary;
        }
        return mainingredient;
    }
}
