// Stand-in for OkGo 3 (com.lzy.net:okgo), the OkHttp wrapper; no registry serves it. Written from the callers.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Global settings shared by every request, and the entry points that create requests. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    private int retryCount = 3;
    private final HttpHeaders commonHeaders = new HttpHeaders();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    /**
     * Only stored: no request in this stub reads the cache mode or cache time. OkGo instead passes
     * both to each new request as its defaults.
     */
    public OkGo setCacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return this;
    }

    public OkGo setCacheTime(long time) {
        this.cacheTime = time;
        return this;
    }

    public OkGo setRetryCount(int count) {
        this.retryCount = Math.max(0, count);
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        OkHttpClient client = getOkHttpClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
