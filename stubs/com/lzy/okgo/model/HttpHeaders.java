// Stand-in for OkGo 3's com.lzy.okgo.model.HttpHeaders: ordered header names and values.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public static final String HEAD_KEY_USER_AGENT = "User-Agent";

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }

    public void setUserAgent(String userAgent) {
        put(HEAD_KEY_USER_AGENT, userAgent);
    }
}
