/*
 * Holds a vote with the current user's chosen option ids and enforces how many options may be
 * chosen. init() must run first: it creates empty lists, sets choosenum to "1" when missing and
 * lets the user choose only if no choice exists yet. checkBoxClick() then adds or removes ids in
 * useroption, isSelected() reads them, and getProgress() turns one option's count into a
 * percentage of all counts.
 */
package com.solvalor.bean;

import android.content.Context;

import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票及用户选项（选中/没选中），默认最多是1项。
 */
public class ItemPaiVote implements Serializable {

    public String id;
    public String pid;
    public String isdeadtime;
    public String dateline;
    public String deadline;
    public String title;
    public String choosenum;    // 能选项的个数
    public String partnum;
    public ArrayList<VoteChild> optionlist;
    public ArrayList<String> useroption;

    // 用户是否可选择, 默认没有选
    public boolean userSelectAble = true;

    /**
     * A limit of 1 gives the single-choice tag, a limit equal to the option count gives the
     * multiple-choice tag, and any other limit is shown as a number; with 4 options and choosenum
     * "2" the title ends in "(最多2项)".
     */
    public String getTitleWithChooseNum(){
        return title + (getChooseNum()==1?"(单选)":(getChooseNum()==optionlist.size()?"(多选)":"(最多"+choosenum+"项)"));
    }

    public void init(){
        if (optionlist == null) optionlist = new ArrayList<VoteChild>();
        if (useroption == null) useroption = new ArrayList<String>();
        // An existing answer locks the vote: userSelectAble becomes false whenever useroption
        // arrives non-empty.
        userSelectAble = useroption.isEmpty();
        if (choosenum == null) choosenum = "1";
        if (StringUtils.isEmpty(title)) title = "投票";
    }

    /**
     * Uses 1 as the fallback passed to StringUtils.toInt.
     */
    public int getChooseNum(){
        return StringUtils.toInt(choosenum, 1);
    }

    public boolean isdeadtime(){
        // Only the exact string "1" counts as expired; null or any other value gives false.
        return isdeadtime==null?false:(isdeadtime.equals("1")?true:false);
    }

    /** 列表的CheckBox筛选
     * @return true if 能正处理(选中和取消), 否则不能处理了 */
    public boolean checkBoxClick(Context context, int position){
        if (useroption == null) useroption = new ArrayList<>();
        // Options are matched by id, so position must be a valid index into optionlist.
        if (useroption.contains(optionlist.get(position).id)){ // 有包含此选项, 说明之前有选中

            // In single-choice mode, tapping the chosen option again does not clear it; false
            // tells the caller nothing changed.
            if (getChooseNum() <= 1){ // 只允许选择一项，之前已选中了一个
                return false;
            }
            // 取消选中
            useroption.remove(optionlist.get(position).id);
        } else { // 这之前没选中过

            // Single choice replaces the earlier pick: clearing first keeps at most one id.
            if (getChooseNum() == 1) {
                useroption.clear();
            } else if (useroption.size() == getChooseNum()){ // 已到达上限
                UiUtils.showToast(context, "最多选择"+getChooseNum()+"项");
                return false;
            }
            // 选中
            useroption.add(optionlist.get(position).id);
        }
        return true;
    }

    /** 获取进度 */
    public int getProgress(String num) {
        // Example: option counts 3, 1 and 4 give all = 8, so num "3" yields 37 through integer
        // division (300 / 8).
        int thisNum = StringUtils.toInt(num, 0);
        // A count that converts to 0 returns 0 before the total is summed.
        if (thisNum == 0) return 0;
        int all = 0;
        for (VoteChild child : optionlist) {
            all += StringUtils.toInt(child.num, 0);
        }
        return thisNum * 100 / all;
    }

    /** 判断是否有选中 */
    public boolean isSelected(int position) {
        // A null or empty choice list means nothing is selected.
        if (useroption == null || useroption.isEmpty()) return false;
        return useroption.contains(optionlist.get(position).id);
    }

    public class VoteChild implements Serializable {

        public String id;
        public String title;
        public String pid;
        public String num;
        public String idx;
    }
}
