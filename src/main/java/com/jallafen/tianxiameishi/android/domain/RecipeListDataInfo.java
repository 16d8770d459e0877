/*
 * Paged recipe-list response that adds to BaseInfo a list of RecipeListInfo, int size, count, idx
 * and total, and a title. Numeric setters take text and parse it, storing 0 when the text is null,
 * empty or not a number, so raw response values can be passed straight in.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.util.ArrayList;

public class RecipeListDataInfo extends BaseInfo {

    /**
     * Starts empty rather than null, so an empty page can be iterated at once.
     */
    public ArrayList<RecipeListInfo> data = new ArrayList<RecipeListInfo>();
    private int size;
    private int count;
    private int idx;
    private int total;
    private String title;

    public int getCount() {
        return count;
    }

    public int getIdx() {
        return idx;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Example: "15" stores 15, null or "" store 0, and "1.5" prints the stack trace and stores 0.
     * setIdx, setSize and setTotal behave the same way.
     */
    public void setCount(String count) {
        try {
            if (count == null || count.equals(""))
                this.count = 0;
            else
                this.count = Integer.valueOf(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.count = 0;
        }
    }

    public void setIdx(String idx) {
        try {
            if (idx == null || idx.equals(""))
                this.idx = 0;
            else
                this.idx = Integer.valueOf(idx);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.idx = 0;
        }
    }

    public void setSize(String size) {
        try {
            if (size == null || size.equals(""))
                this.size = 0;
            else
                this.size = Integer.valueOf(size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.size = 0;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        try {
            if (total == null || total.equals(""))
                this.total = 0;
            else
                this.total = Integer.valueOf(total);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.total = 0;
        }
    }

}
