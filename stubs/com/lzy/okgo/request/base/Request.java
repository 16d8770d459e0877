// Stand-in for OkGo 3's com.lzy.okgo.request.base.Request: one HTTP request built over OkHttp, run
// synchronously (execute()) or asynchronously with results posted to the main thread (execute(Callback)).
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** The OkHttp request for this method, URL and parameters. */
    protected abstract okhttp3.Request.Builder generateRequest();

    /** The OkHttp request with the global headers, then this request's own headers, and the tag. */
    public okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = generateRequest();
        Headers.Builder hb = new Headers.Builder();
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            hb.set(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            hb.set(e.getKey(), e.getValue());
        }
        builder.headers(hb.build());
        if (tag != null) builder.tag(tag);
        return builder.build();
    }

    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(buildRequest());
    }

    /** Blocks until the server answers; a network failure is retried up to the global retry count. */
    public okhttp3.Response execute() throws IOException {
        int retries = OkGo.getInstance().getRetryCount();
        for (int attempt = 0; ; attempt++) {
            Call call = getRawCall();
            try {
                return call.execute();
            } catch (IOException e) {
                if (attempt >= retries || call.isCanceled()) throw e;
            }
        }
    }

    /** Runs in the background; the callback hears the result on the main thread, unless the call was cancelled. */
    public void execute(final Callback<T> callback) {
        enqueue(callback, 0);
    }

    private void enqueue(final Callback<T> callback, final int attempt) {
        getRawCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                // Here any IOException that is not a cancel triggers a retry. OkGo retries an
                // asynchronous call only after a SocketTimeoutException.
                if (attempt < OkGo.getInstance().getRetryCount()) {
                    enqueue(callback, attempt + 1);
                    return;
                }
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (call.isCanceled()) {
                    raw.close();
                    return;
                }
                // Every non-2xx code becomes an error here before convertResponse runs. OkGo's own
                // policy sends only 404 and 5xx codes to onError and still converts the bodies of
                // other codes.
                if (!raw.isSuccessful()) {
                    raw.close();
                    deliver(callback, Response.<T>error(new IOException("HTTP " + raw.code() + " " + raw.message())));
                    return;
                }
                Response<T> result;
                try {
                    result = Response.success(callback.convertResponse(raw));
                } catch (Throwable t) {
                    result = Response.error(t);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> result) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
