/*
 * Static front end for HTTP calls that builds the JSON request envelope and unwraps keyed server
 * responses. Requests go to HttpRequests, with getHttpType choosing the branch, and their
 * callbacks are wrapped by wrapCallback. The build methods put a payload under "m" next to the
 * session fields read from UserSession. initHttpClient must run before any request, and MscApp
 * calls it in the main process.
 */
package com.valdadex.android.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valdadex.android.core.http.HttpRequests;
import com.valdadex.android.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class MscHttp {

    private static MscHttpType getHttpType() {
        // Always OkGo, so every request takes the OkGo branch and logDebug uses the OkGo log tag.
        return MscHttpType.OkGo;
    }

    private static ResponseCallback wrapCallback(final String key, final ResponseCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onFailure(String message, int code) {
                if (callback != null) {
                    // A transport failure reaches the caller only as the default message with code
                    // -97; the original message and code are dropped.
                    callback.onFailure("加载失败", -97);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback == null) {
                    return;
                }
                try {
                    // An empty key passes the raw body through. Otherwise the body must hold an
                    // object under key, such as {"k":{"error":0,"data":{...}}}, and the caller
                    // gets only the "data" text.
                    if (StringUtils.isEmpty(key)) {
                        callback.onSuccess(result);
                    } else {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject == null) {
                            callback.onFailure("加载失败", -99);
                            return;
                        }
                        JSONObject target = jsonObject.getJSONObject(key);
                        if (target == null) {
                            callback.onFailure("加载失败", -99);
                            return;
                        }
                        int error = target.getIntValue("error");
						if (error != 0) {
							String msg = target.getString("msg");
							if (StringUtils.isEmpty(msg)) {
								msg = "加载失败";
							}
							// Example: {"k":{"error":3}} with key "k" gives onFailure with the
							// default message and code 3.
							callback.onFailure(msg, error);
						} else {
							String data = target.getString("data");
							callback.onSuccess(data);
						}
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after any exception, including one thrown by the caller's own onSuccess,
                // so that caller can get onSuccess and then onFailure with -98.
                callback.onFailure("加载失败", -98);
            }
        };
    }

    public static String requestSync(Context context, String url, HashMap<String, Object> formParams) {
        try {
            // Blocks the calling thread and returns null on IOException.
            return HttpRequests.postSync(context, url, formParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildSingleJson(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        // value is inserted as raw JSON text, and the key and session fields go in without
        // escaping. Example: key "a", value "1" gives {"m":{"a":1},"openudid":...}, while an empty
        // key returns "".
        String jsonString = "{\"m\":{\"" + key + "\":" + value + "},\"openudid\":\"" + UserSession.getUdid() + "\",\"uid\":\"" + UserSession.getUid() + "\",\"session\":\"" + UserSession.getSession() + "\",\"appver\":\"" + UserSession.getVersionCode() + "\",\"device\":\"" + UserSession.getDeviceModel() + "\",\"appname\":\"" + UserSession.getClientType() + "\"}";
        StringUtils.logLong(jsonString);
        return jsonString;
    }

    public static String buildNamedMapJson(String key, HashMap<String, Object> target) {
        if (StringUtils.isEmpty(key)) {
            return buildMapJson(target);
        }
        // A null map serializes as {}. The features write null fields as empty strings, empty
        // lists, 0 or false instead of leaving them out.
        String mapJson = JSON.toJSONString(target == null ? new HashMap<String, Object>() : target, new SerializerFeature[]{SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullListAsEmpty, SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullBooleanAsFalse});
        String json = "{\"m\":{\"" + key + "\":" + mapJson + "},\"openudid\":\"" + UserSession.getUdid() + "\",\"uid\":\"" + UserSession.getUid() + "\",\"session\":\"" + UserSession.getSession() + "\",\"appver\":\"" + UserSession.getVersionCode() + "\",\"device\":\"" + UserSession.getDeviceModel() + "\",\"appname\":\"" + UserSession.getClientType() + "\"}";
        StringUtils.logLong(json);
        return json;
    }

    public static String buildMapJson(HashMap<String, Object> target) {
        // Null values are replaced in the caller's own map, so they serialize as {} and the caller
        // sees the change afterwards.
        for (String key : target.keySet()) {
            if (target.get(key) == null) {
                target.put(key, new HashMap<String, Object>());
            }
        }
        String mapJson = JSON.toJSONString(target, new SerializerFeature[]{SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullListAsEmpty, SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullBooleanAsFalse});
        String json = "{\"m\":" + mapJson + ",\"openudid\":\"" + UserSession.getUdid() + "\",\"uid\":\"" + UserSession.getUid() + "\",\"session\":\"" + UserSession.getSession() + "\",\"appver\":\"" + UserSession.getVersionCode() + "\",\"device\":\"" + UserSession.getDeviceModel() + "\",\"appname\":\"" + UserSession.getClientType() + "\"}";
        StringUtils.logLong(json);
        return json;
    }

    public static void initHttpClient(Application context) {
        HttpRequests.initNetwork(context);
    }

    public static void logDebug(String log) {
        if (UserSession.isDebugMode()) {
            Log.e(getHttpType().getLogTag(), log);
        }
    }

    public static void postKeyed(Context context, String url, String key, ResponseCallback callback) {
        if (getHttpType() == MscHttpType.Volley) {

        } else if (getHttpType() == MscHttpType.OkGo) {
            // The key picks the response object that wrapCallback unwraps.
            HttpRequests.get(context, url, wrapCallback(key, callback));
        }
    }

    public static void postText(Context context, String url, String jsonString, ResponseCallback callback) {
        if (getHttpType() == MscHttpType.Volley) {

        } else if (getHttpType() == MscHttpType.OkGo) {
            // The url doubles as the key, so the response must hold its payload under a field
            // named like the url.
            HttpRequests.post(context, url, jsonString, wrapCallback(url, callback));
        }
    }

    public static void postMap(Context context, String url, HashMap<String, Object> formParams, ResponseCallback callback) {
        if (getHttpType() == MscHttpType.Volley) {

        } else if (getHttpType() == MscHttpType.OkGo) {
            HttpRequests.postWithFiles(context, url, formParams, wrapCallback(url, callback));
        }
    }

    /** The name many screens call postMap by. */
    public static void request(Context context, String url, HashMap<String, Object> formParams, ResponseCallback callback) {
        postMap(context, url, formParams, callback);
    }

    private static enum MscHttpType {
        /**
         * getHttpType returns only OkGo, so only that entry's log tag is read by logDebug.
         */
        OkGo("msc_http_okgo", "post"), Volley("msc_http_volley", "post");

        private String logTag, requestType;

        private MscHttpType(String logTag, String requestType) {
            this.logTag = logTag;
            this.requestType = requestType;
        }

        public String getLogTag() {
            return logTag;
        }

        public String getRequestType() {
            return requestType;
        }
    }
}
