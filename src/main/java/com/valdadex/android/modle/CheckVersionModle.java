/*
 * Serializable result of a version check; url, version_number and forceupdate are filled only when
 * an update exists.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

/**
 * 检测版本
 */
public class CheckVersionModle implements Serializable {

    public int coding;//Int 是否有新版本
    public String message;//String    提示信息
    // ------ 有更新的时候返回的数据
    public String url;
    public String version_number;
    public String forceupdate;
}
