/*
 * Serializable data of a linked item: url, picture, title, description, quote type and quote id.
 * The description, quote type and title getters turn a null field into an empty string; the other
 * fields are read directly.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class PaiDetailUrlModle implements Serializable {
    public String url;

    public String pic;

    public String title;
    public String description;

    public String quotetype;
    public String quoteid;

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getQuotetype() {
        return quotetype == null ? "" : quotetype;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }
}
