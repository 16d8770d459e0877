// Plain stand-in for the UpYun form-upload API's error.
package com.upyun.api.utils;

public class UpYunException extends Exception {
    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }
}
