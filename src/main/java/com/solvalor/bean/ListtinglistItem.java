/*
 * Holds a named list of collection entries; fix() replaces a null subject or id with "" and a null
 * list with an empty one, so callers can iterate zhenlisting without a null check.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

// 配方清单列表
public class ListtinglistItem implements Serializable {

    public String subject;
    public String id;
    public ArrayList<UserFavCollectInfo> zhenlisting;

    public void fix() {
        if (subject == null) subject = "";
        if (id == null) id = "";
        if (zhenlisting == null) zhenlisting = new ArrayList<>();
    }

}
