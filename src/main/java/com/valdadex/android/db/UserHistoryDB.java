/*
 * Holds one history entry as a Serializable record: a type, a content id, a time value and a raw
 * JSON string, reachable through public fields or accessors. No serialVersionUID is declared, so
 * changing the fields changes the serialized form.
 */
package com.valdadex.android.db;

import java.io.Serializable;

public class UserHistoryDB implements Serializable {
    public Long id;
    /**
     * Primitive long, so it reads 0 on an entry built with the no-arg constructor.
     */
    public long dateline;
    public String type;
    /**
     * Stored as plain text; nothing here parses or validates it.
     */
    public String json;
    public String content_id;

    /**
     * Copies its arguments unchecked, so id and every String may be null.
     */
    public UserHistoryDB(Long id, long dateline, String type, String json,
            String content_id) {
        this.id = id;
        this.dateline = dateline;
        this.type = type;
        this.json = json;
        this.content_id = content_id;
    }

    public UserHistoryDB() {
    }

    public String getContent_id() {
        return content_id;
    }

    public long getDateline() {
        return dateline;
    }

    public Long getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public String getType() {
        return type;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setType(String type) {
        this.type = type;
    }
}
