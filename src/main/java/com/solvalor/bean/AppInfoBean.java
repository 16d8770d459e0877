/*
 * Holds an app version check response: version strings, the download url, file size and CRC32 as
 * numbers, and update flags such as forceupdate as strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class AppInfoBean implements Serializable {

    public String message;
    public String version_number;
    public String minversion;
    public int checkfile;
    public String coding;
    public String url;
    public long filesize;
    public long filecrc32;
    public String times;
    public String expired_time;
    public String forceupdate;
    public String access_token;

}
