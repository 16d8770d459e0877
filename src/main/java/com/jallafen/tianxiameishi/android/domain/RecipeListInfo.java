/*
 * One recipe row whose setters clean their input. descr and ingredients pass through
 * StringUtil.removeHtml; id, cover, name and user id are trimmed; the two counts are stored as
 * given.
 */
package com.jallafen.tianxiameishi.android.domain;

import com.jallafen.tianxiameishi.android.utils.StringUtil;

public class RecipeListInfo {
    private String id;
    private String collectNum;
    private String viewNum;
    private String recipeName;
    private String ingredients;
    private String uId;
    private String recipeCover;
    private String descr;

    public String getCollectNum() {
        return collectNum;
    }

    public String getDescr() {
        return descr;
    }

    public String getId() {
        return id;
    }

    public String getIngredients() {
        return ingredients;
    }

    public String getRecipeCover() {
        return recipeCover;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public String getViewNum() {
        return viewNum;
    }

    public String getuId() {
        return uId;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public void setDescr(String descr) {
        // Stores what StringUtil.removeHtml returns rather than the raw input.
        this.descr = StringUtil.removeHtml(descr);
    }

    public void setId(String id) {
        // trim() is called on the argument, so a null id throws NullPointerException. The same
        // holds for setRecipeCover, setRecipeName and setuId.
        this.id = id.trim();
    }

    public void setIngredients(String ingredients) {
        this.ingredients = StringUtil.removeHtml(ingredients);
    }

    public void setRecipeCover(String recipeCover) {
        this.recipeCover = recipeCover.trim();
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName.trim();
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public void setuId(String uId) {
        this.uId = uId.trim();
    }

}
