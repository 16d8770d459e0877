/*
 * Holds one blog entry from the API plus two list display fields, banner_type and banner_data,
 * which default to 0 and null. fix() runs after parsing to reconcile the two id fields and fill
 * empty counts and flags.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

/**
 * blog 点点滴滴
 */
public class BlogItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String blogid;
    public String dateline;
    public String username;
    public String uid;
    public String classname;
    public String pic;
    public String message;
    public String note;
    public String byname;
    public String avatar;
    public String avatar_small;
    public String collnum;
    public String replynum;
    public String subject;
    public String remark;
    public String viewnum;
    public String likenum;
    public String islike;
    public String isfav;
    public String plug_cover;
    public String plug_fcover;
    public String plug_title;
    public String plug_digest;


    public int banner_type = 0;
    public Object banner_data = null;

    /** 对接口的数据字段做修正 */
    public void fix() {
        // A non-empty byname replaces subject, so anything that reads subject afterwards gets the
        // byname text.
        if (!StringUtils.isEmpty(byname)) subject = byname;
        // id and blogid each fall back to the other; if both are empty, both stay as they were.
        // Example: id null and blogid "42" gives id "42".
        if (StringUtils.isEmpty(id)) id = blogid;
        if (StringUtils.isEmpty(blogid)) blogid = id;
        // Empty counts and flags become "0", so after fix() none of these six fields is null or
        // empty.
        if (StringUtils.isEmpty(collnum)) collnum = "0";
        if (StringUtils.isEmpty(replynum)) replynum = "0";
        if (StringUtils.isEmpty(viewnum)) viewnum = "0";
        if (StringUtils.isEmpty(likenum)) likenum = "0";
        if (StringUtils.isEmpty(islike)) islike = "0";
        if (StringUtils.isEmpty(isfav)) isfav = "0";
    }
}
