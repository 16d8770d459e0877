/*
 * Carries one ingredient list entry as nine public string fields with no logic, each null until
 * set, serializable as a whole.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class IngredientListModle implements Serializable {

    public String id = null;
    public String name = null;
    public String ename = null;
    public String pinyin = null;
    public String type = null;
    public String imgs = null;
    public String summary = null;
    public String dateline = null;
    public String viewnum = null;
}
