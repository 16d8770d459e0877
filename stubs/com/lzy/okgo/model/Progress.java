// Stand-in for OkGo 3's com.lzy.okgo.model.Progress: the state of one download.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** -1 while the server has not said how long the body is. */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public transient Throwable exception;
}
