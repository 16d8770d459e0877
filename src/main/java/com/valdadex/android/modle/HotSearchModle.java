/*
 * Search keyword paired with a type code. getTypeName maps the code to a Chinese category label,
 * and toString joins type and key.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

/**
 * 搜索modlde
 */
public class HotSearchModle implements Serializable {

    public String type;
    public String key;

    public HotSearchModle() {}
    public HotSearchModle(String key ,String type) {
        this.key = key;
        this.type = type;
    }

    /**
     * type must be non-null, which the no-argument constructor does not ensure, because equals is
     * called on it; an unknown code gives an empty label.
     */
    public String getTypeName(){
        String name = "";
        if(type.equals("recipe")){
            name = "菜谱";
        }else if(type.equals("ingredient")){
            name = "食材";
        }else if(type.equals("pai")){
            name = "帖子";
        }else if(type.equals("mofang")){
            name = "专题";
        }else if(type.equals("collect")){
            name = "菜单";
        }else if(type.equals("user")){
            name = "会员";
        }
        return name;
    }

    @Override
    public String toString(){
        // No separator is added: type "recipe" and key "egg" give "recipeegg".
        String name = type;
        return name += key;
    }
}
