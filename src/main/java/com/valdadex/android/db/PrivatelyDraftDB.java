package com.valdadex.android.db;

import java.io.Serializable;

/**
 * The unsent text of a private message to one user (uid), kept by UserLocalCache.
 */
public class PrivatelyDraftDB implements Serializable {
    public Long id;
    public String message;
    public String uid;

    public PrivatelyDraftDB(Long id, String message, String uid) {
        this.id = id;
        this.message = message;
        this.uid = uid;
    }

    public PrivatelyDraftDB() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
