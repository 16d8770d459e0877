// Stand-in for OkGo 3's com.lzy.okgo.callback.Callback: what an asynchronous request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Runs on the main thread with the converted body. */
    void onSuccess(Response<T> response);

    /** Runs on the main thread when the call failed or the body could not be converted. */
    void onError(Response<T> response);

    /** Runs on the OkHttp thread: turns the raw response into T. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
