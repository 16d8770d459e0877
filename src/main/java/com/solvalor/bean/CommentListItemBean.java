/*
 * Holds one comment with its author, a quoted comment in the c-prefixed fields, like state and the
 * list of mentioned users. No defaults are set, so any field, including aboutusers, may be null.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentListItemBean implements Serializable {

    public String id;
    public String idtype;
    public String authorid;
    public String message;
    public String author;
    public String avatar;

    public String pic;
    public String c180;
    public String floors;
    public String cuid;

    public String ccid;
    public String cuname;
    public String cpic;
    public String cmessage;
    public String cid;
    public String iszan;
    public String dateline;
    public String dingnum;

    public ArrayList<AboutuserDeta> aboutusers;


    // 被@用户的信息
    public class AboutuserDeta implements Serializable {
        public String uid;
        public String username;
    }

}
