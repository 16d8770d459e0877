// Plain stand-in for the Baidu mobads SDK's native-ad error codes: ads are not rebuilt here.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    UNKNOWN, LOAD_AD_FAILED, CONFIG_ERROR, INTERNAL_ERROR
}
