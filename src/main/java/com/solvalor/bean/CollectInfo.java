/*
 * Holds one collection list entry: owner, counts, state and several cover image fields, all plain
 * strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

// 专辑合辑 列表
public class CollectInfo implements Serializable {

    public String message;
    public String subject;
    public String avatar;
    public String id;
    public String collnum;
    public String state;
    public String uid;
    public String username;
    public String replynum;
    public String type;
    public String cover;
    public String mcover;
    public String mscover;
    public String pic;

    /**
     * Kept as a raw flag string; nothing here converts it.
     */
    public String is_fav_collect;
}
