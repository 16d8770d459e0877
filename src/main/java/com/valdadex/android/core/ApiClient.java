package com.valdadex.android.core;

import android.content.Context;

import java.util.HashMap;

/**
 * Posts one named API call through MscHttp (form field "p" of api.php).
 */
public class ApiClient {

    public static void request(Context context, String apiName, HashMap<String, Object> params, ApiCallback callback) {
        MscHttp.postMap(context, apiName, params, callback);
    }

    public static void post(Context context, String apiName, HashMap<String, Object> params, ApiCallback callback) {
        MscHttp.postMap(context, apiName, params, callback);
    }
}
