// Plain stand-in for the Sina Weibo SDK's request parameters (ordered key/value pairs).
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void add(String key, String value) {
        values.put(key, value);
    }

    public void add(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void add(String key, long value) {
        values.put(key, String.valueOf(value));
    }
}
