/*
 * Serializable profile of one user, with public fields filled from JSON. UserSession stores it as
 * JSON and checks isValid plus a non-empty session to decide whether someone is logged in. The
 * getters mostly turn null text into "" and negative counts into 0. The three mobile getters share
 * one test that treats an empty, "null" or "0" mobiletail as no bound phone.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class UserInfoModle implements Serializable {

    public String uid;
    public String addluckdraw;
    public String avatar;
    public String bigavatar;
    public int collectcount;
    public String credit;
    public String dateline;
    public int draftrecipecount;
    public String followedcount;
    public String followingcount;
    public String guanZhu;
    public String lv;
    public String mobiletail;
    public int pendingrecipecount;
    public String plug_del;
    public String plug_rank;
    public String plug_sign;
    public int returnrecipecount;
    public int recipecount;
    /**
     * UserSession.saveUserInfo copies the stored session into a new record for the same uid when
     * that record has none.
     */
    public String session;
    public String shareurl;
    public String username;
    public String usertotal;

    /**
     * 返回用户ID
     */
    public String getUid() {
        return uid == null ? "" : uid;
    }

    public String getGuanZhu() {
        return guanZhu == null ? "" : guanZhu;
    }

    public String getPlug_del() {
        return plug_del == null ? "" : plug_del;
    }

    public String getPlug_rank() {
        return plug_rank == null ? "" : plug_rank;
    }

    public String getPlug_sign() {
        return plug_sign == null ? "" : plug_sign;
    }

    public int getRecipecount() {
        // A negative count from the server reads as 0, as in getPaicount.
        return recipecount < 0 ? 0 : recipecount;
    }

    public int getReturnrecipecount() {
        return returnrecipecount;
    }

    public int getPendingrecipecount() {
        return pendingrecipecount;
    }

    /**
     * 返回草稿箱（待审核）个数
     */
    public int getRecipeDraftCount() {
        // Negative counts are skipped, not subtracted. For example, return 2, draft -1 and pending
        // 3 give 2 + 0 + 3 = 5.
        int count = 0;
        count += returnrecipecount > 0 ? returnrecipecount : 0;
        count += draftrecipecount > 0 ? draftrecipecount : 0;
        count += pendingrecipecount > 0 ? pendingrecipecount : 0;
        return count;
    }

    /**
     * 隐去前几位的手机号，未绑定时为空字符串
     */
    public String getMobileWithXing() {
        // A literal "null" in any case, or "0", counts as no phone, the same as empty text.
        if (StringUtil.isEmpty(mobiletail) || mobiletail.equalsIgnoreCase("null") || mobiletail.equals("0")) {
            return "";
        }
        return "1** **** " + mobiletail;
    }


    /**
     * 手机
     */
    public String getMobile() {
        if (StringUtil.isEmpty(mobiletail) || mobiletail.equalsIgnoreCase("null") || mobiletail.equals("0")) {
            return "";
        }
        return mobiletail;
    }

    /**
     * 手机提醒（未绑定时候的文字，已绑定时候的文字）
     */
    public String getMobileTip() {
        if (StringUtil.isEmpty(mobiletail) || mobiletail.equalsIgnoreCase("null") || mobiletail.equals("0")) {
            // Unbound users get the prompt text in place of the masked number.
            return "去绑定";
        }
        return "1** **** " + mobiletail;
    }

    /**
     * uid和用户名均不为空
     */
    public boolean isValid() {
        if (StringUtil.isEmpty(uid)) {
            return false;
        }
        if (StringUtil.isEmpty(username)) {
            return false;
        }
        return true;
    }

    public int paicount;

    public int getPaicount() {
        return paicount < 0 ? 0 : paicount;
    }

}
