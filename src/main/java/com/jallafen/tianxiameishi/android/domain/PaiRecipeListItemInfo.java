/*
 * Public-field data holder for one list row, with every field, counts included, kept as a string.
 */
package com.jallafen.tianxiameishi.android.domain;

public class PaiRecipeListItemInfo {
    public String collnum;
    public String id;
    public String cover;
    public String title;
    public String viewnum;
    public String uid;
    public String username;
    public String likenum;
    public String replynum;
    public String avatar;
    public String create;
    public String type;
}
