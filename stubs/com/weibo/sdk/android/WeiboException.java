// Plain stand-in for the Sina Weibo SDK's request error.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    private final int statusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
