/*
 * One hot or recent search term, given as a type and a name. The constructor turns type "category"
 * into "ingredient", and equals and hashCode compare both fields, which lets collections find
 * duplicate terms.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class SearchHotInfo implements Serializable {
    /** The stream id the class had before hashCode came, so stored search history stays readable. */
    private static final long serialVersionUID = 6115732493593007687L;

    public SearchHotInfo(){}
    public SearchHotInfo(String name,String type){
        // The type is normalized before it is stored, so new SearchHotInfo("egg", "category")
        // equals new SearchHotInfo("egg", "ingredient"). A null type is stored as null.
        if(type != null && type.equals("category")){
            type = "ingredient";
        }
        this.type = type;
        this.name = name;
    }

    public String type;
    public String name;

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if(!( o instanceof SearchHotInfo)){
            return false;
        }
        SearchHotInfo other = (SearchHotInfo)o;
        // Only the other object's fields are checked for null; if its type or name is null, the
        // result is false.
        if(other.type == null || other.name == null)
            return false;

        if(other.type.equals(type) == false)
            return false;

        if(other.name.equals(name) == false)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination that treats null as 0. For type "a" (97) and name "b"
        // (98), the result is 31 * 97 + 98 = 3105.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
