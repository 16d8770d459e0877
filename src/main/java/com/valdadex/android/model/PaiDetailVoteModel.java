/*
 * Models a poll attached to a post, together with the current user's choices in it. init() must
 * run first: it creates missing lists, allows voting only when useroption arrives empty, and
 * defaults choosenum to single choice. checkBoxClick then edits useroption in place under the
 * choice limit. isSelected, getProgress and getTitleWithChooseNum read the same lists for display.
 */
package com.valdadex.android.model;

import android.content.Context;

import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class PaiDetailVoteModel implements Serializable {
    public String id;
    public String pid;
    public String title;
    public String dateline;
    public String deadline;

    public String isdeadtime;//0-进行中 1-已结束

    public String choosenum;//1-单选 其它 最多多选
    public String partnum;
    public ArrayList<VoteChild> optionlist;
    public ArrayList<String> useroption;

    public boolean userSelectAble = true;

    public void init() {
        if (optionlist == null) {
            optionlist = new ArrayList<>();
        }
        if (useroption == null) {
            useroption = new ArrayList<>();
        }
        userSelectAble = useroption.isEmpty();
        if (choosenum == null) {
            choosenum = "1";
        }
        if (StringUtil.isEmpty(title)) {
            title = "投票";
        }
    }

    public String getTitleWithChooseNum() {
        // Example: choosenum "2" with four options gives title + "(最多2项)". When the limit equals
        // the option count the suffix is "(多选)" instead.
        return title + (getChooseNum() == 1 ? "(单选)" : (getChooseNum() == optionlist.size() ? "(多选)" : "(最多" + choosenum + "项)"));
    }

    public int getChooseNum() {
        return StringUtil.toInt(choosenum, 1);
    }

    public int getProgress(String idNum) {
        int chooseSelfNum = StringUtil.toInt(idNum, 0);
        if (chooseSelfNum == 0) {
            return 0;
        }
        int totalNum = 0;
        for (VoteChild voteChild : optionlist) {
            totalNum += StringUtil.toInt(voteChild.num, 0);
        }
        // Gives a truncated integer percentage of the summed option votes; for example, 1 of 3
        // votes gives 33. A zero or unparsed idNum returns 0 before any summing.
        return (chooseSelfNum * 100) / totalNum;
    }

    public boolean isdeadtime() {
        return isdeadtime != null && isdeadtime.equals("1");
    }

    public class VoteChild implements Serializable {
        public String id;
        public String pid;
        public String title;
        public String num;//票数
        public String istrue;//是否是选项 1是
        public String idx;

        public boolean istrue() {
            return istrue != null && istrue.equals("1");
        }
    }

    /**
     * Returns true when useroption changed. In multi-choice, clicking a chosen option deselects
     * it. In single choice, clicking the chosen option does nothing, and clicking another replaces
     * the choice. Adding past the limit, for example a third pick when the limit is 2, shows a
     * toast and returns false.
     */
    public boolean checkBoxClick(Context context, int position) {
        if (useroption == null) {
            useroption = new ArrayList<>();
        }
        if (useroption.contains(optionlist.get(position).id)) {
            if (getChooseNum() > 1) {//多选
                useroption.remove(optionlist.get(position).id);
            } else { //单选 到这步已经不需要去操作 CheckBox 和1无区别
                return false;
            }
        } else {
            if (getChooseNum() == 1) {//单选
                useroption.clear();
            } else if (useroption.size() == getChooseNum()) {
                ToastUtil.show(context, "最多选择" + getChooseNum() + "项");
                return false;
            }
            useroption.add(optionlist.get(position).id);
        }
        return true;
    }

    public boolean isSelected(int position) {
        if (useroption == null || useroption.isEmpty()) {
            return false;
        }
        return useroption.contains(optionlist.get(position).id);
    }
}
