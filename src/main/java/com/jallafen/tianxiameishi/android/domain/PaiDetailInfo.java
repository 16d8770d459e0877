/*
 * Public-field holder for one post's detail: five lists of string maps that start empty, an error
 * code and text, text fields including the follow, favourite and like flags, and int counts.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class PaiDetailInfo {
    public ArrayList<HashMap<String, String>> tips = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> likeuser = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> favuser = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> comment = new ArrayList<HashMap<String, String>>();
    /**
     * Kept here as a plain int field, unlike BaseInfo, which parses the code from text.
     */
    public int error_code;
    public String error_descr;
    public String title;
    public String hdtips;
    public String cover;
    public String sharecover;
    public String wappic;
    public String message;
    public String isfollow;
    public String isfav;
    public String islike;
    public String city;
    public int viewnum;
    public int collnum;
    public int replynum;
    public int likenum;
    public int state;
    public String uid;
    public String avatar;
    public String username;
    public String create;

}
