// Stand-in for OkGo 3's com.lzy.okgo.callback.AbsCallback: a Callback whose onError only logs.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
        Throwable e = response == null ? null : response.getException();
        Log.w("OkGo", "request failed", e);
    }
}
