// Stand-in for OkGo 3's com.lzy.okgo.model.Response: the converted body or the failure of one call.
package com.lzy.okgo.model;

public final class Response<T> {
    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> r = new Response<T>();
        r.body = body;
        return r;
    }

    public static <T> Response<T> error(Throwable e) {
        Response<T> r = new Response<T>();
        r.exception = e;
        return r;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
