// Plain stand-in for the Aliyun VOD player view's screen mode.
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small, Full
}
